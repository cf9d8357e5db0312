/*
 * Writes a partial update of one task row, keyed by task id and job id, from a TaskModelW supplied
 * at construction. execute builds the SET clause only from model fields that carry a value,
 * treating null strings and -1 integers as unset. It then binds those same fields in the same
 * order, so each placeholder position lines up with its column. When the model flags an input
 * bean, the tBlob column records whether a state bean exists, and after the statement closes the
 * bean itself is stored through BlobUtil.
 */
package dranovel.jobserver.core.flow.dba;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

public class TaskUpdate implements DbAction {

   /**
    * Connection whose JDBC connection prepares the UPDATE; execute never closes it.
    */
   private DbConnection _oDbCon;

   private static final String _stTaskTableName = Schema.TASKBEAN;

   private TaskUpdate() {
   }

   /**
    * Both arguments are stored unchecked, so a null model only fails once execute dereferences it.
    */
   public TaskUpdate( DbConnection oCon,
                      TaskModelW oTaskMw ) {
      this._oDbCon = oCon;
      this._oTask = oTaskMw;
   }
   /**
    * Task wrapper whose model fields choose both the SET columns and the WHERE keys.
    */
   private TaskModelW _oTask = null;

   /* ACTION - UPDATE: only fields that are set (non-null / not -1) are written */
   @Override
   public void execute()
            throws SQLException {

      StringBuffer stSql = new StringBuffer();
      stSql.append( "UPDATE " + TaskUpdate._stTaskTableName + "  SET " );
      // Becomes true once any column is appended, so each later column gets a leading comma; with
      // only stTaskName and iErrorDep set the clause reads "stName=? ,tErrordep=?".
      boolean bFirst = false;

      if ( _oTask.model.stTaskName != null ) {
         stSql.append( "stName=? " );
         bFirst = true;
      }
      if ( _oTask.model.iEnabled != -1 ) {
         if ( bFirst ) {
            stSql.append( "," );
         } else {
            bFirst = true;
         }
         stSql.append( "bEnabled=?" );
      }
      if ( _oTask.model.iUseMuleApi != -1 ) {
         if ( bFirst ) {
            stSql.append( "," );
         } else {
            bFirst = true;
         }
         stSql.append( "bUseMuleApi=?" );
      }
      // Only a 1/2 marker goes into tBlob here; the bean body is written separately after the
      // statement closes.
      if ( _oTask.isInputBeanPresent() == true ) {
         if ( bFirst ) {
            stSql.append( "," );
         } else {
            bFirst = true;
         }
         stSql.append( "tBlob=?" );
      }
      if ( _oTask.model.stTaskType != null ) {
         if ( bFirst ) {
            stSql.append( "," );
         } else {
            bFirst = true;
         }
         stSql.append( "stType=?" );
      }
      if ( _oTask.model.stJarName != null ) {
         if ( bFirst ) {
            stSql.append( "," );
         } else {
            bFirst = true;
         }
         stSql.append( "stJarname=?" );
      }
      if ( _oTask.model.stDescription != null ) {
         if ( bFirst ) {
            stSql.append( "," );
         } else {
            bFirst = true;
         }
         stSql.append( "stDescr=?" );
      }
      if ( _oTask.model.iErrorDep != -1 ) {
         if ( bFirst ) {
            stSql.append( "," );
         } else {
            bFirst = true;
         }
         stSql.append( "tErrordep=?" );
      }
      if ( _oTask.model.iIOSave != -1 ) {
         if ( bFirst ) {
            stSql.append( "," );
         } else {
            bFirst = true;
         }
         stSql.append( "tIOSave=?" );
      }
      if ( _oTask.model.stMuleEndpoints != null ) {
         if ( bFirst ) {
            stSql.append( "," );
         } else {
            bFirst = true;
         }
         stSql.append( "stEndpoints=?" );
      }
      if ( _oTask.model.stHtmlInject != null ) {
         if ( bFirst ) {
            stSql.append( "," );
         } else {
            bFirst = true;
         }
         stSql.append( "stHtmlInject=?" );
      }
      if ( _oTask.model.tThreadJoin != -1 ) {
         if ( bFirst ) {
            stSql.append( "," );
         } else {
            bFirst = true;
         }
         stSql.append( "tThreadJoin=?" );
      }
      // The keys are concatenated rather than bound, so they use no placeholders and the bound
      // count equals the number of set fields.
      stSql.append( " WHERE id = " + _oTask.model.lTaskId
               + " AND idJob = " + _oTask.model.lJobId );
      PreparedStatement pstmt =
               _oDbCon.getJdbcConnection().prepareStatement( stSql.toString() );
      try {

      // Binding must follow exactly the column order above, because each value goes to its running
      // position; with stTaskName and iErrorDep set they land at positions 1 and 2.
      int iPos = 0;
      if ( _oTask.model.stTaskName != null ) {
         iPos++;
         pstmt.setString( iPos, _oTask.model.stTaskName );
      }
      if ( _oTask.model.iEnabled != -1 ) {
         iPos++;
         pstmt.setInt( iPos, _oTask.model.iEnabled );
      }
      if ( _oTask.model.iUseMuleApi != -1 ) {
         iPos++;
         pstmt.setInt( iPos, _oTask.model.iUseMuleApi );
      }
      if ( _oTask.isInputBeanPresent() == true ) {
         /* 1 = no state bean blob, 2 = state bean blob present */
         if ( _oTask.model.oStateBean == null ) {
            iPos++;
            pstmt.setInt( iPos, 1 );
         } else {
            iPos++;
            pstmt.setInt( iPos, 2 );
         }
      }
      if ( _oTask.model.stTaskType != null ) {
         iPos++;
         pstmt.setString( iPos, _oTask.model.stTaskType );
      }
      if ( _oTask.model.stJarName != null ) {
         iPos++;
         pstmt.setString( iPos, _oTask.model.stJarName );
      }
      if ( _oTask.model.stDescription != null ) {
         iPos++;
         pstmt.setString( iPos, _oTask.model.stDescription );
      }
      if ( _oTask.model.iErrorDep != -1 ) {
         iPos++;
         pstmt.setInt( iPos, _oTask.model.iErrorDep );
      }
      if ( _oTask.model.iIOSave != -1 ) {
         iPos++;
         pstmt.setInt( iPos, _oTask.model.iIOSave );
      }
      if ( _oTask.model.stMuleEndpoints != null ) {
         iPos++;
         pstmt.setString( iPos, _oTask.model.stMuleEndpoints );
      }
      if ( _oTask.model.stHtmlInject != null ) {
         iPos++;
         pstmt.setString( iPos, _oTask.model.stHtmlInject );
      }
      if ( _oTask.model.tThreadJoin != -1 ) {
         iPos++;
         pstmt.setInt( iPos, _oTask.model.tThreadJoin );
      }
      // With no field set nothing was bound, and the update is skipped.
      if ( iPos > 0 ) {
         pstmt.executeUpdate();
      }
      } finally {
         pstmt.close();
      }

      // Runs only after the row update has finished without error; a null state bean leaves just
      // the marker 1 and writes no blob.
      if ( _oTask.isInputBeanPresent() == true ) {
         if ( _oTask.model.oStateBean != null ) {
            try {
               BlobUtil.updateJavaBean( _oTask.model.lJobId,
                                        _oTask.model.lTaskId,
                                        _oTask.model.oStateBean,
                                        _oTask.model.oEpochInfo.calEff );
            } catch ( IOException e ) {
               // IO failures from BlobUtil are rethrown as SQLException to fit execute's throws
               // clause, keeping only the message.
               throw new SQLException(
                              "TaskUpdate execute JobServer IO Error: "
                                       + e.getMessage() );
            }
         }
      }
   }
}
