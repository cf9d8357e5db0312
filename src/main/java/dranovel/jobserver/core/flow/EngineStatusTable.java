/*
 * Records the life of one engine run in the run log table, keyed by idrun, and records the host
 * acting as master in the syscheck table. A run row is inserted either as idling or as running,
 * and updateEngineToRunning later moves an idling row to running. The two state methods flip the
 * schedule and processing flags, exitingEngine stamps the exit time and code, and cleanUpOnStartUp
 * closes rows left open by an earlier run. The updates match rows by idrun, so they change nothing
 * unless an insert for that id came first. Callers supply the connection; each method closes only
 * its own statement.
 */
package dranovel.jobserver.core.flow;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

// This class manages the js_log record for the current engine process
public class EngineStatusTable {

    /**
     * Exit status codes stored in iexitstatus. cleanUpOnStartUp writes 0, 99 and 3 as literals, so
     * those must stay in step with RUNNING, IDLING and CLEANUP.
     */
    public static final int RUNNING = 0;
    public static final int SHUTDOWN_GRACE = 1;
    public static final int SHUTDOWN_ABRUPT = 2;
    public static final int CLEANUP = 3;
    public static final int SHUTDOWN_HOOK_CALLED = 4;
    public static final int IDLING = 99;


    /**
     * Inserts the run row with IDLING status and a start time but no schedule start and no state
     * flags; imanualstart is 1 for a manual start and 0 otherwise.
     */
    public void startEngineIdling(long lIdRun,
                                  DbConnection dbc,
                                  String stMaster,
                                  boolean bManualStart) throws Exception {

        // take care of the syscheck table
        updateSysCheckRecord(dbc, stMaster);

        StringBuffer sb = new StringBuffer();
        sb.append("INSERT INTO " + Schema.JS_LOG);
        sb.append(" (idrun,dtstart,sthostname,iexitstatus,imanualstart) values (?,?,?,?,?)");
        Timestamp oNow = new Timestamp(System.currentTimeMillis());
        PreparedStatement psInsert = null;

        try {
            // perform insert
            Connection oConn = dbc.getJdbcConnection();
            psInsert = oConn.prepareStatement(sb.toString());

            // day schedule start 
            psInsert.setLong(1, lIdRun);
            psInsert.setTimestamp(2, oNow);
            psInsert.setString(3, stMaster);
            psInsert.setInt(4, EngineStatusTable.IDLING);
            if (bManualStart) {
                psInsert.setInt(5, 1);
            } else {
                psInsert.setInt(5, 0);
            }
            psInsert.execute();
        } finally {
            if(psInsert != null) psInsert.close();
        }
    }


    /**
     * Inserts the run row already running, using one timestamp for both schedule start and start,
     * and stores each boolean flag as 1 or 0.
     */
    public void startEngineRunning(long lIdRun,
                                   DbConnection dbc,
                                   String stMaster,
                                   boolean bJSchedState,
                                   boolean bJProcState,
                                   boolean bManualStart) throws Exception {

        // take care of the syscheck table
        updateSysCheckRecord(dbc, stMaster);

        StringBuffer sb = new StringBuffer();
        sb.append("INSERT INTO " + Schema.JS_LOG);
        sb.append(" (idrun,dtschedstart,dtstart,sthostname,iexitstatus,imanualstart,ijschedstate,ijprocstate)");
        sb.append(" values (?,?,?,?,?,?,?,?)");
        Timestamp oNow = new Timestamp(System.currentTimeMillis());
        PreparedStatement psInsert = null;

        try {
            // perform insert
            Connection oConn = dbc.getJdbcConnection();
            psInsert = oConn.prepareStatement(sb.toString());

            // day schedule start 
            psInsert.setLong(1, lIdRun);
            psInsert.setTimestamp(2, oNow);
            psInsert.setTimestamp(3, oNow);
            psInsert.setString(4, stMaster);
            psInsert.setInt(5, EngineStatusTable.RUNNING);
            if (bManualStart) {
                psInsert.setInt(6, 1);
            } else {
                psInsert.setInt(6, 0);
            }
            
            if (!bJSchedState) {
                psInsert.setInt(7, 0);
            } else {
                psInsert.setInt(7, 1);
            }

            if (!bJProcState) {
                psInsert.setInt(8, 0);
            } else {
                psInsert.setInt(8, 1);
            }

            psInsert.execute();
        } finally {
            if(psInsert != null) psInsert.close();
        }
    }
   
  
    /**
     * Moves an existing row to RUNNING and sets its schedule start to now, so a run that began
     * idling has a dtschedstart later than its dtstart. The run id is appended to the SQL text
     * rather than bound as a parameter.
     */
    public void updateEngineToRunning(long lIdRun,
                                      DbConnection dbc,
                                      boolean bJSchedDoneState,
                                      boolean bJProcDoneState) throws Exception {

        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE " + Schema.JS_LOG);
        sb.append(" SET iexitstatus=?,dtschedstart=?,ijschedstate=?,ijprocstate=?");
        sb.append(" WHERE idrun=" + lIdRun);

        PreparedStatement oPreStmt = null;
        Timestamp oNow = new Timestamp(System.currentTimeMillis());

        try {
            Connection oConn = dbc.getJdbcConnection();
            oPreStmt = oConn.prepareStatement(sb.toString());
            oPreStmt.setInt(1, EngineStatusTable.RUNNING);
            oPreStmt.setTimestamp(2, oNow);
            if (!bJSchedDoneState) {
                oPreStmt.setInt(3, 0);
            } else {
                oPreStmt.setInt(3, 1);
            }
            if (!bJProcDoneState) {
                oPreStmt.setInt(4, 0);
            } else {
                oPreStmt.setInt(4, 1);
            }
            oPreStmt.execute();
        } finally {
            if(oPreStmt != null) oPreStmt.close();
        }
    }


    /**
     * WHERE 1=1 matches every row, so each syscheck row receives the master host name; both start
     * methods call this before their insert.
     */
    private static void updateSysCheckRecord(DbConnection dbc, String stMaster) throws SQLException {

        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE " + Schema.SYSCHECK);
        sb.append(" SET sthostname=? WHERE 1=1");
        PreparedStatement oPreStmt = null;

        try {
            // update startup table with info on who is the active master
            Connection oConn = dbc.getJdbcConnection();
            oPreStmt = oConn.prepareStatement(sb.toString());
            oPreStmt.setString(1, stMaster);
            oPreStmt.executeUpdate();
        } finally {
            if (oPreStmt != null) oPreStmt.close();
        }
    }


    /**
     * Sets ijprocstate to 1 or 0 for the run; no row changes if the id has no row.
     */
    public static void updateEngineJProcState(long idRun, DbConnection dbc, boolean bProcState)
    throws SQLException {

        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE " + Schema.JS_LOG + " SET ijprocstate=?");
        sb.append(" WHERE idrun=?");

        PreparedStatement oPreStmt = null;
        try {
            oPreStmt = dbc.getJdbcConnection().prepareStatement(sb.toString());
            if (bProcState) {
                oPreStmt.setInt(1, 1);
            } else {
                oPreStmt.setInt(1, 0);
            }
            oPreStmt.setLong(2, idRun);
            oPreStmt.execute();
        } finally {
            if(oPreStmt != null) oPreStmt.close();
        }
    }


    /**
     * Works the same way as updateEngineJProcState, for the ijschedstate column.
     */
    public static void updateEngineJSchedState(long idRun, DbConnection dbc, boolean bSchedState)
    throws SQLException {

        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE " + Schema.JS_LOG + " SET ijschedstate=?");
        sb.append(" WHERE idrun=?");

        PreparedStatement oPreStmt = null;

        try {
            oPreStmt = dbc.getJdbcConnection().prepareStatement(sb.toString());
            if (bSchedState) {
                oPreStmt.setInt(1, 1);
            } else {
                oPreStmt.setInt(1, 0);
            }
            oPreStmt.setLong(2, idRun);          
            oPreStmt.execute();
        } finally {
            if (oPreStmt != null) oPreStmt.close();
        }    
    }


    // records the exit time and exit status of the engine run
    public static void exitingEngine(long idRun, int piExitCode, DbConnection dbc) throws SQLException {

        Timestamp oNow = new Timestamp(System.currentTimeMillis());
        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE " + Schema.JS_LOG + " SET dtexit=?");
        sb.append(" ,iexitstatus=?");
        sb.append(" WHERE idrun=?");
        PreparedStatement oPreStmt = null;
        try {
            oPreStmt = dbc.getJdbcConnection().prepareStatement(sb.toString());
            oPreStmt.setTimestamp(1, oNow);
            // Stores the caller's code as given, for example SHUTDOWN_GRACE or SHUTDOWN_ABRUPT;
            // nothing checks it against the constants.
            oPreStmt.setInt(2, piExitCode);
            oPreStmt.setLong(3, idRun);
            oPreStmt.execute();
        } finally {
            if(oPreStmt != null) oPreStmt.close();
        }
    }


    // on startup, log records with the following conditions were left by an
    // incomplete or unexpected engine shutdown and are marked as cleaned up:
    //
    // iexitstatus = 0 || iexitstatus = 99 (idling) && 
    // dtexit is null
    public void cleanUpOnStartUp(DbConnection dbc) throws Exception {

        Timestamp oNow = new Timestamp(System.currentTimeMillis());
        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE " + Schema.JS_LOG + " SET dtexit=?");
        sb.append(", iexitstatus=3");
        // The parentheses matter: without them AND binds first, and any row with status 0 would be
        // closed even if it already had an exit time.
        sb.append(" WHERE (iexitstatus=0 OR iexitstatus=99)");
        sb.append(" AND dtexit IS NULL");

        PreparedStatement oPreStmt = null;
        try {
            oPreStmt = dbc.getJdbcConnection().prepareStatement(sb.toString());
            oPreStmt.setTimestamp(1, oNow);
            oPreStmt.execute();
            // Closing and nulling the statement here keeps the finally block from closing it a
            // second time.
            oPreStmt.close();
            oPreStmt = null;
        } finally {
            if (oPreStmt != null) oPreStmt.close();
        }
    }
}
