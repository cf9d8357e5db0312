/*
 * Loads rows from the partition table into a list of WbMgrInfo objects while the reader is being
 * constructed, either for one group id or for all rows, ordered by id. Each constructor stores the
 * connection and calls init. init builds the query with SqlBuilder, converts the integer flag
 * columns to booleans and appends one WbMgrInfo per row. getWbMgrInfoList then returns that list
 * without querying again.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import dranovel.common.db.DbConnection;
import dranovel.common.db.SqlBuilder;
import dranovel.jobserver.core.flow.PersWbMaster;
import dranovel.jobserver.core.flow.WbMgrInfo;
import dranovel.jobserver.util.Schema;

public class WbMgrInfoReader {

   private DbConnection _oCon = null;

   /**
    * -1 means no group filter, which is the value left by the single-argument constructor.
    */
   private long _lGrpId = -1;

   /**
    * Filled once by init; it stays empty when no row matches.
    */
   private ArrayList _oList = null;

   private static String _stTableName = Schema.PARTITION;

   private WbMgrInfoReader() {
   }

   public WbMgrInfoReader( DbConnection oCon,
                           long lGrpId )
            throws SQLException {
      _oCon = oCon;
      _lGrpId = lGrpId;
      // init runs here, so the query happens during construction and any SQLException escapes from
      // the constructor.
      init();
   }

   public WbMgrInfoReader( DbConnection oCon )
            throws SQLException {
      _oCon = oCon;
      init();
   }

   private void init()
            throws SQLException {

      SqlBuilder buSql = new SqlBuilder();

      buSql.addSelect( "id" );
      buSql.addSelect( "stname" );

      buSql.addSelect( "isize" );
      buSql.addSelect( "ilocalschedsize" );
      buSql.addSelect( "ischedsize" );

      buSql.addSelect( "ischedenabled" );
      buSql.addSelect( "ifreeze" );
      buSql.addSelect( "buseremoteagents" );
      buSql.addSelect( "ifreezelocal" );

      buSql.addFrom( _stTableName );

      // A group id of -1 omits the WHERE clause, so every partition row is read.
      if ( _lGrpId != -1 ) {
         buSql.addWhere( "id=" + _lGrpId );
      }

      buSql.addOrderBy( "id" );

      Statement stmt = null;
      ResultSet rs = null;
      try {
         stmt = _oCon.getJdbcConnection().createStatement();
         rs = stmt.executeQuery( buSql.toString() );

         _oList = new ArrayList();
         WbMgrInfo oInfo = null;
         boolean bSchedEnabled = true;
         boolean bFreeze = true;
         boolean bFreezeLocal = true;
         boolean bUseRemoteAgents = true;

         // Columns are read by their upper-cased labels, for example "ISCHEDENABLED".
         while ( rs.next() ) {
            /* 2 marks scheduling disabled / freeze enabled */
            if ( rs.getInt( "ischedenabled".toUpperCase() ) == 2 ) {
               bSchedEnabled = false;
            } else {
               bSchedEnabled = true;
            }

            // Each freeze flag is true only when its column equals PersWbMaster.FROZEN; any other
            // value means not frozen.
            if ( rs.getInt( "ifreeze".toUpperCase() ) == PersWbMaster.FROZEN ) {
               bFreeze = true;
            } else {
               bFreeze = false;
            }

            if ( rs.getInt( "ifreezelocal".toUpperCase() ) == PersWbMaster.FROZEN ) {
               bFreezeLocal = true;
            } else {
               bFreezeLocal = false;
            }

            // Only the value 1 turns remote agents on; 0 or any other value leaves them off.
            if ( rs.getInt( "buseremoteagents".toUpperCase() ) == 1 ) {
               bUseRemoteAgents = true;
            } else {
               bUseRemoteAgents = false;
            }

            oInfo = new WbMgrInfo( rs.getString( "stname".toUpperCase() ),
                                   rs.getLong( "id".toUpperCase() ),
                                   rs.getInt( "isize".toUpperCase() ),
                                   rs.getInt( "ilocalschedsize".toUpperCase() ),
                                   rs
                                      .getInt( "ischedsize".toUpperCase() ),
                                   bSchedEnabled,
                                   bFreeze,
                                   bUseRemoteAgents,
                                   bFreezeLocal );
            _oList.add( oInfo );
         }
      } finally {
         // Under JDBC, closing the statement also closes its result set, so rs gets no separate
         // close.
         if ( stmt != null ) {
            stmt.close();
         }
      }
   }

   public ArrayList getWbMgrInfoList()
            throws SQLException {
      // Returns the list built at construction rather than a copy, so later database changes are
      // not reflected.
      return _oList;
   }
}
