package dranovel.jobserver.core.flow;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

// This class manages the node_status record of each agent engine process. iexitstatus takes the
// EngineStatusTable values; dtheartbeat is refreshed by the running agent, and tshutdownreq=1
// asks it to shut down (2 = no request).
public class NodeEngineStatusTable {

    /**
     * Inserts the row of an agent run that starts idle. stMaster is not stored: the row has one
     * host column, filled from stHostname.
     */
    public void startEngineIdling(long lIdRun, DbConnection dbc, String stMaster, boolean bManualStart,
                                  String stHostname, long idNode) throws SQLException {
        insertEngine(lIdRun, dbc, EngineStatusTable.IDLING, bManualStart, stHostname, idNode);
    }

    /**
     * Inserts the row of an agent run that starts directly in running mode.
     */
    public void startEngineRunning(long lIdRun, DbConnection dbc, String stMaster, boolean bManualStart,
                                   String stHostname, long idNode) throws SQLException {
        insertEngine(lIdRun, dbc, EngineStatusTable.RUNNING, bManualStart, stHostname, idNode);
    }

    private void insertEngine(long lIdRun, DbConnection dbc, int iStatus, boolean bManualStart,
                              String stHostname, long idNode) throws SQLException {

        StringBuffer sb = new StringBuffer();
        sb.append("INSERT INTO " + Schema.NODE_STATUS);
        sb.append(" (idrun,idnode,dtstart,dtheartbeat,sthostname,iexitstatus,imanualstart,tshutdownreq)");
        sb.append(" values (?,?,?,?,?,?,?,2)");
        Timestamp oNow = new Timestamp(System.currentTimeMillis());
        PreparedStatement psInsert = null;

        try {
            psInsert = dbc.getJdbcConnection().prepareStatement(sb.toString());
            psInsert.setLong(1, lIdRun);
            psInsert.setLong(2, idNode);
            psInsert.setTimestamp(3, oNow);
            psInsert.setTimestamp(4, oNow);
            psInsert.setString(5, stHostname);
            psInsert.setInt(6, iStatus);
            psInsert.setInt(7, bManualStart ? 1 : 0);
            psInsert.execute();
        } finally {
            if(psInsert != null) psInsert.close();
        }
    }

    /**
     * Moves an idling run to running and stamps the heartbeat.
     */
    public void updateEngineToRunning(long lIdRun, DbConnection dbc) throws SQLException {

        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE " + Schema.NODE_STATUS);
        sb.append(" SET iexitstatus=?,dtheartbeat=? WHERE idrun=?");
        PreparedStatement oPreStmt = null;

        try {
            oPreStmt = dbc.getJdbcConnection().prepareStatement(sb.toString());
            oPreStmt.setInt(1, EngineStatusTable.RUNNING);
            oPreStmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            oPreStmt.setLong(3, lIdRun);
            oPreStmt.execute();
        } finally {
            if(oPreStmt != null) oPreStmt.close();
        }
    }

    // records the exit time and exit status of the agent run
    public static void exitingEngine(long idNode, long idRun, int piExitCode, DbConnection dbc) throws SQLException {

        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE " + Schema.NODE_STATUS + " SET dtexit=?,iexitstatus=?");
        sb.append(" WHERE idrun=? AND idnode=?");
        PreparedStatement oPreStmt = null;
        try {
            oPreStmt = dbc.getJdbcConnection().prepareStatement(sb.toString());
            oPreStmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            oPreStmt.setInt(2, piExitCode);
            oPreStmt.setLong(3, idRun);
            oPreStmt.setLong(4, idNode);
            oPreStmt.execute();
        } finally {
            if(oPreStmt != null) oPreStmt.close();
        }
    }

    // on startup, rows of this node still running (0) or idling (99) without dtexit were left by
    // an unexpected shutdown and are closed as CLEANUP (3)
    public void cleanUpOnStartUp(DbConnection dbc, long idNode) throws SQLException {

        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE " + Schema.NODE_STATUS + " SET dtexit=?, iexitstatus=" + EngineStatusTable.CLEANUP);
        sb.append(" WHERE (iexitstatus=0 OR iexitstatus=99) AND dtexit IS NULL AND idnode=?");
        PreparedStatement oPreStmt = null;
        try {
            oPreStmt = dbc.getJdbcConnection().prepareStatement(sb.toString());
            oPreStmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            oPreStmt.setLong(2, idNode);
            oPreStmt.execute();
        } finally {
            if (oPreStmt != null) oPreStmt.close();
        }
    }

    /**
     * Returns tshutdownreq of the node's open run (1 = shut down), -1 when it has none.
     */
    public int readAgentEngineHeartbeat(DbConnection dbc, long idNode) throws SQLException {

        StringBuffer sb = new StringBuffer();
        sb.append("SELECT tshutdownreq FROM " + Schema.NODE_STATUS);
        sb.append(" WHERE idnode=? AND dtexit IS NULL ORDER BY idrun DESC");
        PreparedStatement oPreStmt = null;
        try {
            oPreStmt = dbc.getJdbcConnection().prepareStatement(sb.toString());
            oPreStmt.setLong(1, idNode);
            ResultSet rs = oPreStmt.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            }
            return -1;
        } finally {
            if (oPreStmt != null) oPreStmt.close();
        }
    }

    // stamps dtheartbeat of the node's open run with the current time
    public void updateAgentHeartbeatRecord(DbConnection dbc, long idNode) throws SQLException {

        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE " + Schema.NODE_STATUS + " SET dtheartbeat=?");
        sb.append(" WHERE idnode=? AND dtexit IS NULL");
        PreparedStatement oPreStmt = null;
        try {
            oPreStmt = dbc.getJdbcConnection().prepareStatement(sb.toString());
            oPreStmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            oPreStmt.setLong(2, idNode);
            oPreStmt.execute();
        } finally {
            if (oPreStmt != null) oPreStmt.close();
        }
    }

    /**
     * Ids of the one-at-a-time jobs (toneattime=2) processing on an agent whose heartbeat is at
     * most iSecondsBack old.
     */
    public Set<Long> findOneAtTimeJobsOnAgents(DbConnection dbc, int iSecondsBack) throws SQLException {

        StringBuffer sb = new StringBuffer();
        sb.append("SELECT DISTINCT jl.idjob FROM " + Schema.JOB_LOG + " jl," + Schema.JOB + " j,");
        sb.append(Schema.NODE_STATUS + " ns WHERE j.idjob=jl.idjob AND j.toneattime=2");
        sb.append(" AND jl.iexitstatus=" + StatusTable.PROCESSING + " AND jl.dtexitwp IS NULL");
        sb.append(" AND jl.idnode >= 0 AND ns.idnode=jl.idnode AND ns.dtexit IS NULL");
        sb.append(" AND ns.iexitstatus=" + EngineStatusTable.RUNNING + " AND ns.dtheartbeat >= ?");
        Set<Long> oSet = new HashSet<Long>();
        PreparedStatement oPreStmt = null;
        try {
            oPreStmt = dbc.getJdbcConnection().prepareStatement(sb.toString());
            oPreStmt.setTimestamp(1, secondsBack(iSecondsBack));
            ResultSet rs = oPreStmt.executeQuery();
            while (rs.next()) {
                oSet.add(rs.getLong(1));
            }
        } finally {
            if (oPreStmt != null) oPreStmt.close();
        }
        return oSet;
    }

    /**
     * Running agent runs whose heartbeat is older than iSecondsBack: node id (Long) to host name.
     */
    public Map findDownAgents(DbConnection dbc, int iSecondsBack) throws SQLException {

        StringBuffer sb = new StringBuffer();
        sb.append("SELECT idnode, sthostname FROM " + Schema.NODE_STATUS);
        sb.append(" WHERE dtexit IS NULL AND iexitstatus=" + EngineStatusTable.RUNNING);
        sb.append(" AND (dtheartbeat IS NULL OR dtheartbeat < ?)");
        Map<Long, String> oMap = new LinkedHashMap<Long, String>();
        PreparedStatement oPreStmt = null;
        try {
            oPreStmt = dbc.getJdbcConnection().prepareStatement(sb.toString());
            oPreStmt.setTimestamp(1, secondsBack(iSecondsBack));
            ResultSet rs = oPreStmt.executeQuery();
            while (rs.next()) {
                oMap.put(rs.getLong(1), rs.getString(2));
            }
        } finally {
            if (oPreStmt != null) oPreStmt.close();
        }
        return oMap;
    }

    /**
     * Closes the run of each given node as CLEANUP if it is still down, then terminates its
     * processing jobs and tasks (system shutdown reason, so they can be retried).
     */
    public void findDownAgentsJobsAndCleanup(DbConnection dbc, Map oMapNodes, int iSecondsBack) throws SQLException {

        StringBuffer sb = new StringBuffer();
        sb.append("UPDATE " + Schema.NODE_STATUS + " SET dtexit=?, iexitstatus=" + EngineStatusTable.CLEANUP);
        sb.append(" WHERE idnode=? AND dtexit IS NULL AND iexitstatus=" + EngineStatusTable.RUNNING);
        sb.append(" AND (dtheartbeat IS NULL OR dtheartbeat < ?)");
        PreparedStatement oPreStmt = null;
        try {
            oPreStmt = dbc.getJdbcConnection().prepareStatement(sb.toString());
            for (Iterator itr = oMapNodes.keySet().iterator(); itr.hasNext();) {
                long idNode = ((Long) itr.next()).longValue();
                oPreStmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
                oPreStmt.setLong(2, idNode);
                oPreStmt.setTimestamp(3, secondsBack(iSecondsBack));
                // only the caller that closes the run cleans up its jobs
                if (oPreStmt.executeUpdate() > 0) {
                    new OpStatusTable().shutdownAllTasksCleanup(dbc, "Agent down", idNode);
                    new StatusTable().shutdownAllJobsCleanup(dbc, "Agent down", idNode);
                }
            }
        } finally {
            if (oPreStmt != null) oPreStmt.close();
        }
    }

    private static Timestamp secondsBack(int iSecondsBack) {
        return new Timestamp(System.currentTimeMillis() - iSecondsBack * 1000L);
    }
}
