/*
 * Creates, updates and deletes job group rows through a connection supplied by the caller. Each
 * method first runs a check and, when it fails, returns a negative status code without writing;
 * otherwise it writes and returns 0 or the new id. Any SQLException from the queries passes to the
 * caller.
 */
package dranovel.jobserver.core.acl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;
import dranovel.jobserver.util.SeqKeeper;

/**
 * This action layer is where all actions involving the JobGroup table must go;
 * JobGroup ids should not be breached beyond this code.
 */
public class JobGroupAction
{
   private static final String _stJobGroupTableName = Schema.JOBGROUP;
   private static final String _stJobTableName = Schema.JOB;
   private static final String _stUserJobGroupTableName = Schema.USER_GROUP;
   private static final String DEFAULT_GROUP_NAME = "DEFAULT";
   
   /**
    * Statements are closed here, but this connection is not.
    */
   private DbConnection _oDbCon = null;
 
   public JobGroupAction(DbConnection dbc)
   {
      _oDbCon = dbc;
   }

   /**
    * Returns -2 for group 1, which is kept as the default group, -1 if any job still belongs to
    * the group, and 0 after deleting the group row and then its user links.
    */
   public int deleteJobGroup(long stGroupID) throws SQLException
   {
      StringBuffer sb = new StringBuffer();
      java.sql.Statement st = null;
      ResultSet rs = null;
      //you can't delete the default group
      if (stGroupID == 1) return -2;
      //you can delete who ever you want as long as there is no job
      //in the group
      sb.append("SELECT * FROM "+ _stJobTableName);
      sb.append(" WHERE idJobGroup="+stGroupID);
      try {
         st = _oDbCon.getJdbcConnection().createStatement();
         rs = st.executeQuery(sb.toString());
         // One matching job is enough to refuse; returning here still runs the finally block that
         // closes the statement.
         if (rs.next()) return -1;
      } finally {
          if (st != null) st.close();
      }
      // Both deletes run on one statement; if the first throws, the user links are left untouched.
      try {
         st = _oDbCon.getJdbcConnection().createStatement();
         sb.setLength(0);
         sb.append("DELETE FROM "+ _stJobGroupTableName);
         sb.append(" WHERE id="+stGroupID);
         st.executeUpdate(sb.toString());
         sb.setLength(0);
         sb.append("DELETE FROM "+ _stUserJobGroupTableName);
         sb.append(" WHERE idJobGroup="+stGroupID);
         st.executeUpdate(sb.toString());
      } finally {
          if (st != null) st.close();
      }
      return 0;
   }

   /**
    * Returns -1 without updating when a different group already uses stGroupName, else 0;
    * excluding this group's own id lets a save keep its current name.
    */
   public int updateJobGroup(long stGroupID, String stGroupName, String stGroupDesc, String stGroupAddresses) throws SQLException
   {
      StringBuffer sb = new StringBuffer();
      sb.append("SELECT stname FROM "+ _stJobGroupTableName);
      sb.append(" WHERE stname=?");
      sb.append(" AND id != "+stGroupID);
      PreparedStatement st = null;
      ResultSet rs = null;
      try {
         st = _oDbCon.getJdbcConnection().prepareStatement(sb.toString());
         st.setString(1, stGroupName);
         rs = st.executeQuery();
         if (rs.next()) return -1;
      } finally {
          if (st != null) st.close();
      }
      try {
         sb.setLength(0);
         sb.append("UPDATE "+ _stJobGroupTableName);
         sb.append(" SET ");
         sb.append(" stname=?,");
         sb.append(" stdesc=?,");
         sb.append(" stjobalertaddresses=?");
         sb.append(" WHERE id="+stGroupID);
         st = _oDbCon.getJdbcConnection().prepareStatement(sb.toString());
         st.setString(1, stGroupName);
         st.setString(2, stGroupDesc);
         st.setString(3, stGroupAddresses);
         st.executeUpdate();
      } finally {
          if (st != null) st.close();
      }
      return 0;
   }

   /**
    * Returns the new group id, or -1 both for the reserved name DEFAULT and for a name already
    * taken; a null name throws NullPointerException at the reserved name check.
    */
   public long createJobGroup(String stGroupName, String stGroupDesc) throws SQLException
   {
      //ensure that this job group cannot be created since it is reserved
      if (stGroupName.equals(DEFAULT_GROUP_NAME)) {
         return -1;
      }
      StringBuffer sb = new StringBuffer();
      sb.append("SELECT stname FROM "+ _stJobGroupTableName);
      sb.append(" WHERE stname=?");
      PreparedStatement st = null;
      ResultSet rs = null;
      try {
         st = _oDbCon.getJdbcConnection().prepareStatement(sb.toString());
         st.setString(1, stGroupName);
         rs = st.executeQuery();
         if (rs.next()) return -1;
      } finally {
          if (st != null) st.close();
      }
      // The id comes from SeqKeeper sequence 7 and goes into the SQL as a literal; alert addresses
      // are not set on creation and are written only by updateJobGroup.
      long retval = SeqKeeper.getNextSeq(_oDbCon, 7);
      sb.setLength(0);
      sb.append("INSERT INTO "+ _stJobGroupTableName+" (");
      sb.append("id,stname,stdesc");
      sb.append(") ");
      sb.append(" VALUES (");
      sb.append(retval+",");
      sb.append("?,");
      sb.append("?)");
      try {
         st = _oDbCon.getJdbcConnection().prepareStatement(sb.toString());
         st.setString(1, stGroupName);
         st.setString(2, stGroupDesc);
         st.executeUpdate();
      } finally {
          if (st != null) st.close();
      }
      return retval;
   }
}
