/*
 * Records and updates one row per task entry in the task log table (Schema.TB_LOG), keyed by run
 * id, job id and task id. A row is opened by enteringTask, or inserted with its entry and exit
 * fields already filled by enteringTaskRetry. exitTask later fills in the exit time, status,
 * reason and messages for that row, and can also flag the job log row with an error. Rows still
 * open (iexitstatus 0 and a NULL dtexit) are closed in bulk by exitTaskBlind, cleanUpOnStartUp and
 * shutdownAllTasksCleanup. cleanUpOnStartUpMarkAsNotRetry then reclassifies the rows those
 * cleanups terminated. Each method closes its own statement but leaves commit and the connection's
 * lifetime to the caller.
 */
package dranovel.jobserver.core.flow;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.core.view.OpStatusModel;
import dranovel.jobserver.util.DbPropUtil;
import dranovel.jobserver.util.Schema;

/**
 * Persists task (tasklet) entry/exit status rows of a job run.
 *
 * Exit status codes:
 *
 *                 TERMINATED               4
 *                 PENDING_APPROVAL         5
 *                 TERMINATED_NOT_RETRY     6
 *                 TERMINATED_RETRY         7
 *
 * Column tretrytasklet indicates whether a log entry is due to a retry run.
 */
public class OpStatusTable {
    /**
     * Values stored in iexitstatus. 0 (PROCESSING) is the value every bulk cleanup matches on to
     * find rows that never received an exit.
     */
    public final static int PROCESSING               = 0;
    public final static int COMPLETED                = 1;
    public final static int FAILURE                  = 2;
    public final static int DISABLED                 = 3;
    public final static int TERMINATED               = 4;
    public final static int PENDING_APPROVAL         = 5;
    public final static int TERMINATED_NOT_RETRY     = 6;
    public final static int TERMINATED_RETRY         = 7;

    /**
     * Values stored in iexitreason. The startup and shutdown cleanups write 7
     * (REASON_SYSTEM_SHUTDOWN) as a literal in their SQL rather than through this constant.
     */
    public final static int REASON_NA                 = 0;
    public final static int REASON_NORMAL            = 1;
    public final static int REASON_EXIT_JOB           = 2;
    public final static int REASON_FAILURE_CONTINUE   = 3;
    public final static int REASON_FAILURE_EXIT_JOB   = 4;
    public final static int REASON_INTERNAL_ERROR     = 5;
    public final static int REASON_KILL_JOB           = 6;
    public final static int REASON_SYSTEM_SHUTDOWN    = 7;

    /**
     * One (job id, task id) pair per log row, as returned by findRetryTaskletRuns. The public
     * constructor sets both fields, replacing the defaults.
     */
    public static class JobIdTaskIdStruct {
        private JobIdTaskIdStruct() {}

        public JobIdTaskIdStruct(long lJobID, long lTaskID) {
            this.lJobID = lJobID;
            this.lTaskID = lTaskID;
        }

        public long lJobID         = -1;
        public long lTaskID        = 1;
    }

    public void cloneRetryTask() {
    }

    public void startIncompleteRetryTask() {
    }

    /**
     * Inserts the open row for a task. The run id and job id come from the run context, and the
     * id, name, IO-save flag, type and sequence come from the task model. The exit columns are
     * left unset, so exitTask or a cleanup must later fill them.
     */
    public void enteringTask(OpData opData, RunContextImp runContext, long idNode,
                             DbConnection conn) throws Exception {

        String insertOper = "INSERT INTO " + Schema.TB_LOG +
                             " (idrun,idjob,idtask,sttaskname,dtenter,tiosave,stversion,"+
                             "idnode,ibeanseq,tretryjobconfig,tretrytasklet) "+
                             "values (?,?,?,?,?,?,?,?,?,?,?)";

        // Entry time is taken from the server clock at insert, not from the task model.
        Timestamp dtEnter = new Timestamp(System.currentTimeMillis());
        PreparedStatement st = null;

        try {
          st = conn.getJdbcConnection().prepareStatement(insertOper);
          st.setLong(1, runContext.getRunID());
          st.setLong(2, runContext.getID());
          st.setLong(3, opData.getTaskModelRO().getId());
          st.setString(4, opData.getTaskModelRO().getName());
          st.setTimestamp(5, dtEnter);
          st.setInt(6, opData.getTaskModelRO().getIOSave());
          st.setString(7, opData.getTaskModelRO().getType());
          st.setLong(8, idNode);
          st.setInt(9, opData.getTaskModelRO().getSequence());  // Bean seq
          st.setInt(10, runContext.getRetryConfig());        // Pass Tasklet retry config
          // Set retry flag for tasklet run
          if(opData.isRetryTaskletRun())
             st.setInt(11, 2);
          else
             st.setInt(11, 0);
          st.executeUpdate();
        }finally {
          if(st != null)
            st.close();
        }
    }

    /**
     * Inserts a complete row from a saved OpStatusModel, copying its entry time and exit fields
     * instead of reading the clock. This lets a row be written in one statement, with its exit
     * status already set, rather than through enteringTask followed by exitTask.
     */
    public void enteringTaskRetry(
            OpData opData,
            RunContextImp runContext,
            long idNode,
            DbConnection conn,
            OpStatusModel opStatus)
            throws Exception {

        String insertOper = "INSERT INTO " + Schema.TB_LOG +
                             " (idrun,idjob,idtask,sttaskname,dtenter,tiosave,"+
                             "stversion,idnode,ibeanseq,tretryjobconfig,tretrytasklet,"+
                             "iuserexitvalue,stuserexitmsg,dtexit,iexitstatus,iexitreason,"+
                             "ierror,iwarn,stfailmsg"+
                             ") values "+
                             "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

        PreparedStatement st = null;

        try {
          st = conn.getJdbcConnection().prepareStatement(insertOper);
          // i is pre-incremented before each set call, so the 19 binds follow the column list in
          // order. A column added to the SQL must be bound at the same position here.
          int i = 0;
          st.setLong(++i, runContext.getRunID());
          st.setLong(++i, runContext.getID());
          st.setLong(++i, opData.getTaskModelRO().getId());
          st.setString(++i, opData.getTaskModelRO().getName());
          st.setTimestamp(++i, new Timestamp(opStatus.dtEnter.getTime()));
          st.setInt(++i, opData.getTaskModelRO().getIOSave());
          st.setString(++i, opData.getTaskModelRO().getType());
          st.setLong(++i, idNode);
          st.setInt(++i, opData.getTaskModelRO().getSequence());  // Bean seq
          st.setInt(++i, runContext.getRetryConfig());        // Pass Tasklet retry config
          // Fixed tretrytasklet value for rows written by this method.
          st.setInt(++i, 1);
          // Nullable fields use setNull with their SQL type. Passing a null Integer to setInt
          // would throw when it is unboxed.
          if(opStatus.iUserExitStatus == null)
            st.setNull(++i, Types.INTEGER);
          else
            st.setInt(++i, opStatus.iUserExitStatus);
          if(opStatus.stUserExitMsg == null)
            st.setNull(++i, Types.VARCHAR);
          else
            st.setString(++i, opStatus.stUserExitMsg);
          if(opStatus.dtExit == null)
            st.setNull(++i, Types.TIMESTAMP);
          else
            st.setTimestamp(++i, new Timestamp(opStatus.dtExit.getTime()));
          st.setInt(++i, opStatus.iExitStatus);
          st.setInt(++i, opStatus.iExitReason);
          // The boolean error and warning flags are stored as 1 or 0.
          if(opStatus.bError)
            st.setInt(++i, 1);
          else
            st.setInt(++i, 0);
          if(opStatus.bWarn)
            st.setInt(++i, 1);
          else
            st.setInt(++i, 0);
          if(opStatus.stFailMsg == null)
            st.setNull(++i, Types.VARCHAR);
          else
            st.setString(++i, opStatus.stFailMsg);
          st.executeUpdate();
        }finally {
          if(st != null)
            st.close();
        }
    }

    /**
     * Closes every still-open row for a job in a run without needing a task id. Rows that already
     * have an exit time or a nonzero status are left unchanged by the WHERE clause.
     */
    public void exitTaskBlind( long lIDRun,
                               long lIDJob,
                               DbConnection conn,
                               int iExitStatus,
                               int iExitReason,
                               String stFailMsg) throws SQLException {

        Timestamp dtExit = new Timestamp(System.currentTimeMillis());

        StringBuffer sbUpdOper = new StringBuffer();
        sbUpdOper.append("UPDATE " + Schema.TB_LOG + " SET dtexit=?");
        sbUpdOper.append(", iexitstatus=?");
        sbUpdOper.append(", iexitreason=?");
        // The SET fragment and its bind are both conditional on stFailMsg, so the placeholder
        // count always matches. The message is passed through DbPropUtil.trimField with limit 255
        // first.
        if(stFailMsg != null) {
          stFailMsg = DbPropUtil.trimField(stFailMsg,255);
          sbUpdOper.append(", stfailmsg=?");
        }
        sbUpdOper.append(" WHERE idrun=?");
        sbUpdOper.append(" AND idjob=?");
        sbUpdOper.append(" AND iexitstatus=0 AND dtexit is NULL");

        PreparedStatement st = null;
        int i = 0;

        try {
          st = conn.getJdbcConnection().prepareStatement(sbUpdOper.toString());
          st.setTimestamp(++i, dtExit);
          st.setInt(++i, iExitStatus);
          st.setInt(++i, iExitReason);
          if(stFailMsg != null)
            st.setString(++i, stFailMsg);
          st.setLong(++i, lIDRun);
          st.setLong(++i, lIDJob);
          st.executeUpdate();
        }finally {
          if(st != null)
            st.close();
        }
    }

    /**
     * Sets the user exit message, and the user exit value only when non-null, on every row of the
     * given run, job and task. Unlike exitTask, it does not require the row to be open or touch
     * the exit status.
     */
    public void updateTaskCustomValueMsg(long lIDRun,
                                          long lIDJob,
                                          long lIDTask,
                                          DbConnection conn,
                                          Integer iUserExitValue,
                                          String stUserExitMsg) throws SQLException {

        Timestamp dtExit = new Timestamp(System.currentTimeMillis());
        StringBuffer sbUpdOper = new StringBuffer();
        sbUpdOper.append("UPDATE " + Schema.TB_LOG + " SET" );
        // The message column is always written, with whatever trimField returns, even when
        // stUserExitMsg is null.
        String stTempUserExitMsg = DbPropUtil.trimField(stUserExitMsg,255);
        sbUpdOper.append(" stuserexitmsg=?");
        if(iUserExitValue != null) {
          sbUpdOper.append(", iuserexitvalue=?");
        }
        sbUpdOper.append(" WHERE idrun=?");
        sbUpdOper.append(" AND idjob=?");
        sbUpdOper.append(" AND idtask=?");

        PreparedStatement st = null;
        int i = 0;

        try {
          st = conn.getJdbcConnection().prepareStatement(sbUpdOper.toString());
          st.setString(++i, stTempUserExitMsg);
          if(iUserExitValue != null) {
            st.setInt(++i, iUserExitValue);
          }
          st.setLong(++i, lIDRun);
          st.setLong(++i, lIDJob);
          st.setLong(++i, lIDTask);
          st.executeUpdate();
        }finally {
          if(st != null)
            st.close();
        }

    }

    /**
     * Closes the task's own row, which is matched by the run and job ids from runContext and the
     * task id from opContext. It writes the current time, the status and reason, and the optional
     * failure message and user value. With both optional values non-null, the placeholders are:
     * dtexit 1, status 2, reason 3, failmsg 4, user value 5, user msg 6, then idrun 7, idjob 8 and
     * idtask 9. With both null, user msg is 4 and idrun 5.
     */
    public void exitTask(OperationContextImp opContext,
                          RunContextImp runContext,
                          DbConnection conn,
                          int iExitStatus,
                          int iExitReason,
                          String stFailMsg,
                          boolean bSetJobError,
                          Integer iUserExitValue,
                          String stUserExitMsg) throws SQLException {

        Timestamp dtExit = null;
        dtExit = new Timestamp(System.currentTimeMillis());

        StringBuffer sbUpdOper = new StringBuffer();
        sbUpdOper.append("UPDATE " + Schema.TB_LOG + " SET dtexit=?");
        sbUpdOper.append(", iexitstatus=?");
        sbUpdOper.append(", iexitreason=?");
        if(stFailMsg != null) {
          stFailMsg = DbPropUtil.trimField(stFailMsg,255);
          sbUpdOper.append(", stfailmsg=?");
        }
        if(iUserExitValue != null) {
          sbUpdOper.append(", iuserexitvalue=?");
        }
        // Unlike stFailMsg and iUserExitValue, stuserexitmsg is always in the SET list, so a null
        // message overwrites an earlier one.
        String stTempUserExitMsg = DbPropUtil.trimField(stUserExitMsg,255);
        sbUpdOper.append(", stuserexitmsg=?");
        sbUpdOper.append(" WHERE idrun=?");
        sbUpdOper.append(" AND idjob=?");
        sbUpdOper.append(" AND idtask=?");

        PreparedStatement st = null;
        int i = 0;

        try {
          st = conn.getJdbcConnection().prepareStatement(sbUpdOper.toString());
          st.setTimestamp(++i, dtExit);
          st.setInt(++i, iExitStatus);
          st.setInt(++i, iExitReason);
          if(stFailMsg != null)
            st.setString(++i, stFailMsg);
          if(iUserExitValue != null) {
            st.setInt(++i, iUserExitValue);
          }
          st.setString(++i, stTempUserExitMsg);
          st.setLong(++i, runContext.getRunID());
          st.setLong(++i, runContext.getID());
          st.setLong(++i, opContext.getID());
          st.executeUpdate();
        }finally {
          if(st != null)
            st.close();
        }

        // The job log update runs only after the task row update has succeeded, because an
        // exception from the first statement propagates before this point. The ids are long values
        // concatenated directly into the SQL.
        if(bSetJobError) {
          // Clears the buffer so it can be reused for the second statement.
          sbUpdOper.setLength(0);
          Statement st1 = null;
          sbUpdOper.append("UPDATE " + Schema.JOB_LOG + " SET ");
          sbUpdOper.append("ierror=1");
          sbUpdOper.append(" WHERE idrun=" + runContext.getRunID());
          sbUpdOper.append(" AND idjob=" + runContext.getID());

          try {
            st1 = conn.getJdbcConnection().createStatement();
            st1.executeUpdate(sbUpdOper.toString());
          }finally {
            if(st1 != null)
              st1.close();
          }
        }
    }

    /**
     * At startup, marks the open rows of a node as TERMINATED with REASON_SYSTEM_SHUTDOWN (4 and
     * 7), stamped with the current time.
     */
    public void cleanUpOnStartUp(DbConnection conn, long lNodeID) throws SQLException {

        Timestamp dtExit = new Timestamp(System.currentTimeMillis());
        StringBuffer sbUpdOper = new StringBuffer();
        sbUpdOper.append("UPDATE " + Schema.TB_LOG + " SET dtexit=?");
        sbUpdOper.append(" ,iexitstatus=4");
        sbUpdOper.append(", iexitreason=7");
        sbUpdOper.append(" WHERE iexitstatus=0 AND dtexit IS NULL");
        // A negative node id selects every row with any negative idnode, not just the one value.
        // For example, -1 also matches rows whose idnode is -5.
        if(lNodeID < 0) {
           sbUpdOper.append(" AND idnode < 0");
        }else {
           sbUpdOper.append(" AND idnode = " + lNodeID);
        }

        PreparedStatement st = null;

        try {
          st = conn.getJdbcConnection().prepareStatement(sbUpdOper.toString());
          st.setTimestamp(1, dtExit);
          st.executeUpdate();
        }finally {
          if(st != null)
            st.close();
        }
    }

    /**
     * Same selection and exit values as cleanUpOnStartUp, but also stores an optional failure
     * message, trimmed and bound only when non-null.
     */
    public void shutdownAllTasksCleanup(DbConnection conn, String stFailMsg, long lNodeID) throws SQLException {
        Timestamp dtExit = new Timestamp(System.currentTimeMillis());
        StringBuffer sbUpdOper = new StringBuffer();
        sbUpdOper.append("UPDATE " + Schema.TB_LOG + " SET dtexit=?");
        sbUpdOper.append(", iexitstatus=4");
        sbUpdOper.append(", iexitreason=7");
        if(stFailMsg != null) {
          stFailMsg = DbPropUtil.trimField(stFailMsg,255);
          sbUpdOper.append(", stfailmsg=?");
        }
        sbUpdOper.append(" WHERE iexitstatus=0 AND dtexit is NULL");
        if(lNodeID < 0) {
           sbUpdOper.append(" AND idnode < 0");
        }else {
           sbUpdOper.append(" AND idnode = " + lNodeID);
        }

        PreparedStatement st = null;
        int i = 0;

        try {
          st = conn.getJdbcConnection().prepareStatement(sbUpdOper.toString());
          st.setTimestamp(++i, dtExit);
          if(stFailMsg != null)
            st.setString(++i, stFailMsg);
          st.executeUpdate();
        }finally {
          if(st != null)
            st.close();
        }
    }

    /**
     * 0 sets iwarn; any other value sets ierror, so 1 and -1 both flag an error. Only the flag
     * column is changed, and the exit fields are untouched.
     */
    public void errorWarnUpdate(OperationContextImp opContext,
                                 RunContextImp runContext,
                                 DbConnection conn,
                                 int iErrorOrWarn) throws SQLException {

        StringBuffer sbUpdOper = new StringBuffer();
        sbUpdOper.append("UPDATE " + Schema.TB_LOG + " SET ");
        if(iErrorOrWarn == 0) {
          sbUpdOper.append(" iwarn=1");
        } else {
          sbUpdOper.append(" ierror=1");
        }
        sbUpdOper.append(" WHERE idrun=?");
        sbUpdOper.append(" AND idjob=?");
        sbUpdOper.append(" AND idtask=?");

        PreparedStatement st = null;

        try {
          st = conn.getJdbcConnection().prepareStatement(sbUpdOper.toString());
          st.setLong(1, runContext.getRunID());
          st.setLong(2, runContext.getID());
          st.setLong(3, opContext.getID());
          st.executeUpdate();
        }finally {
          if(st != null)
            st.close();
        }
    }

    /**
     * Returns the job and task ids of every log row of the run, in the order the database returns
     * them. A task with several rows, such as one written by enteringTaskRetry next to an earlier
     * one, appears once per row. A run with no rows yields an empty list.
     */
    public List<OpStatusTable.JobIdTaskIdStruct> findRetryTaskletRuns(DbConnection conn, long lRunID) throws SQLException {
       StringBuffer sSQL = new StringBuffer();
       List<OpStatusTable.JobIdTaskIdStruct> jobIdTaskIdList = new ArrayList<OpStatusTable.JobIdTaskIdStruct>();

       sSQL.append("SELECT idjob, idtask FROM " + Schema.TB_LOG + " WHERE idrun=" + lRunID);
       ResultSet rs = null;
       Statement statement = null;

       try {
         statement = conn.getJdbcConnection().createStatement();
         rs = statement.executeQuery(sSQL.toString());
         while(rs.next()) {
            OpStatusTable.JobIdTaskIdStruct jobTask = new OpStatusTable.JobIdTaskIdStruct(rs.getLong(1),rs.getLong(2));
            jobIdTaskIdList.add(jobTask);
         }
       }finally {
         if(statement != null)
           statement.close();
       }

       return jobIdTaskIdList;
    }


    /**
     * Changes rows already terminated by system shutdown (status 4, reason 7) to
     * TERMINATED_NOT_RETRY (6) for the node, keeping reason 7. Node selection follows the same
     * negative-id rule as cleanUpOnStartUp.
     */
    public void cleanUpOnStartUpMarkAsNotRetry(DbConnection conn, long lNodeID) throws SQLException {

        StringBuffer sbUpdOper = new StringBuffer();
        sbUpdOper.append("UPDATE " + Schema.TB_LOG);
        sbUpdOper.append(" SET iexitstatus=6");
        sbUpdOper.append(" WHERE iexitstatus=4 AND iexitreason=7");
        if(lNodeID < 0) {
           sbUpdOper.append(" AND idnode < 0");
        }else {
           sbUpdOper.append(" AND idnode = " + lNodeID);
        }

        Statement stmt = null;

        try {
          stmt = conn.getJdbcConnection().createStatement();
          stmt.executeUpdate(sbUpdOper.toString());
        }finally {
          if(stmt != null)
            stmt.close();
        }
    }

    public OpStatusTable(){};
}
