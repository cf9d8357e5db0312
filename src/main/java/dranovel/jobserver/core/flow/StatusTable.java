/*
 * Keeps the job log table in step with each job run's life, keyed by run id. A run row is first
 * inserted queued, as processing, or already completed, and later UPDATE calls record its start,
 * node, user exit values, exit status and warning flags. Bulk updates close out runs left
 * processing on a node, or queued runs whose queue is gone or which are missing from the queue
 * table. Runs closed as TERMINATED with REASON_SYSTEM_SHUTDOWN are what findRetryJobRuns returns,
 * and the mark methods then move them to TERMINATED_RETRY or TERMINATED_NOT_RETRY. The class has
 * no instance state: each method builds its SQL, runs it on the caller's connection and closes the
 * statement in a finally block.
 */
package dranovel.jobserver.core.flow;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import dranovel.common.db.DbConnection;
import dranovel.common.util.Debug;
import dranovel.jobserver.util.DbPropUtil;
import dranovel.jobserver.util.Schema;

/**
 * Class responsible for keeping the status table updated. 
 */
public class StatusTable 
{
	//-- Constants
	public static final long ONETIME_JP = -1;

	/**
	 * Values of the iexitstatus field 
	 */
	public static final int QUEUED  = 0;
	/**
	 * PROCESSING is written when a run enters processing, and it is the state the startup,
	 * shutdown and kill-request updates match on.
	 */
	public static final int PROCESSING  = 1;
	public static final int COMPLETED = 2;
	public static final int FAILURE = 3;
	public static final int TERMINATED = 4;
	public static final int PENDING_APPROVAL = 5;
	/**
	 * The two retry states replace TERMINATED on runs stopped by a system shutdown, once the retry
	 * decision is made by the mark methods.
	 */
	public static final int TERMINATED_NOT_RETRY = 6;
	public static final int TERMINATED_RETRY = 7;

	/**
	 * Values of the iexitreason field
	 */
	public static final int REASON_NA = 0;
	public static final int REASON_NORMAL = 1;
	public static final int REASON_EXIT_JOB = 2;
	public static final int REASON_FAILURE_EXIT_JOB = 3;
	public static final int REASON_INTERNAL_ERROR = 4;
	public static final int REASON_KILL_JOB = 5;
	//unplanned shutdown while this job was processing
	public static final int REASON_SYSTEM_SHUTDOWN = 6;
	//re-deployed queue while this job was idle
	public static final int REASON_DELETED_QUEUE = 7;
	//job attempted to start on a queue that had some exception occur
	public static final int REASON_QUEUE_FAILURE = 8;
  
  /**
   * Retry information about a job run (the word "run" here corresponds to an
   * occurrence of a job).
   */
  public static class JobRunRetryStruct
  {
  	/**
  	 * Keeps -1 only when built through the no-argument constructor; findRetryJobRuns always passes
  	 * the idrun it read.
  	 */
  	private long lRunID = -1;
  	/**
  	 * The run's own retry setting, read from the job log row, where 0 turns retry off.
  	 */
  	private int tRunRetryConfig = 1;
  	/**
  	 * The job's retry setting, read from the job table, where 0 turns retry off as well.
  	 */
  	private int tJobRetryConfig = 1;

  	/**
  	 * The no-argument constructor leaves the defaults, so such an instance reports run id -1 and
  	 * retry allowed (both configs are 1).
  	 */
  	private JobRunRetryStruct() {}

  	public JobRunRetryStruct(long lRunID, int tRunRetryConfig, int tJobRetryConfig)
  	{
  		this.lRunID = lRunID;
  		this.tRunRetryConfig = tRunRetryConfig;
  		this.tJobRetryConfig = tJobRetryConfig;
  	}

  	public long getRunID() { return lRunID; }

  	/**
  	 * A run is retried only if neither the job nor the run has a retry config of 0.
  	 */
  	public boolean isRetryJobRun()
  	{
  		// Example: job config 2 with run config 0 gives false at the second check, while 2 and 1
  		// reach true; the checks only compare with 0, so negative values also mean retry.
  		if (tJobRetryConfig == 0)
  			return false;
  		
  		if (tRunRetryConfig == 0)
  			return false;
  			
  		return true;
  	}

  	/**
  	 * Returns the run's setting only, not the job's, so a caller wanting both must also use
  	 * isRetryJobRun.
  	 */
  	public int getRetryJobRunType() { return tRunRetryConfig; }  	
  }
    
    
  /**
   * Logs a complete test-mode run in a single insert.
   */
  public void testModeJobLogging(WbState wbState, DbConnection con) throws SQLException
  {
    // All twelve columns are written at once, so a test-mode run never passes through the queued
    // or processing states.
    String q = "INSERT INTO " + Schema.JOB_LOG + " (idrun,idjob,dtenterq,dtsched"
	     + ",istatus,iresgrp,iexitstatus,dtrun,stuser,dtenterwp,dtexitwp,iexitreason"
      + ") values (?,?,?,?,?,?,?,?,?,?,?,?)";
    PreparedStatement stmt = null;
    try
    {
	    stmt = con.getJdbcConnection().prepareStatement(q);
	    stmt.setLong(1,wbState.getRunId());
	    stmt.setLong(2,wbState.getId());
	    // Enter-queue, run, enter and exit times all take the run date, so the logged run has zero
	    // wait and zero duration.
	    stmt.setLong(3, wbState.getRunDate().getTime() );
	    stmt.setLong(4,wbState.getSchedTime().getTime());
	    stmt.setInt(5, wbState.getForcedStatus());
	    stmt.setLong(6, wbState.getResourceGroup());
	    stmt.setInt(7, COMPLETED);
      stmt.setLong(8, wbState.getRunDate().getTime());
	    stmt.setString(9, wbState.getUserName());
	    stmt.setLong(10, wbState.getRunDate().getTime());
	    stmt.setLong(11, wbState.getRunDate().getTime());
	    stmt.setInt(12, REASON_NORMAL);
      stmt.executeUpdate();
    }
    finally
    {
      if (stmt != null)
        stmt.close();
    } 
  }

  public void scheduledDirectToJP(WbState wbState, DbConnection con) throws SQLException
  {
  	// One timestamp is read once and used for both the enter-queue and enter-worker times, so the
  	// two values are equal for a run that skips the queue.
  	long tval = System.currentTimeMillis();
  	// The column list and placeholder list are built in parallel, and the setter sequence below
  	// must follow the placeholder order exactly.
  	StringBuffer buff = new StringBuffer("INSERT INTO " + Schema.JOB_LOG);
  	buff.append(" (idrun,idjob,dtenterq,");
  	// With a null scheduled time both the dtsched column and its placeholder are left out, and the
  	// setter is skipped, keeping the positions aligned.
  	if (wbState.getSchedTime() != null)
  		buff.append("dtsched,");
  	
  	buff.append("istatus,iresgrp,iexitstatus,dtrun,stuser,dtenterwp,idnode,tretryconfig ");
  	// The external JVM mode and the original run id of a retry are written as literals in the SQL
  	// text, so they use no bind position.
  	if (wbState.isExternalJVM())
  		buff.append(",tjvmmode");
  	if (wbState.getRetryOrigRunID() != -1)
  		buff.append(",idrunorig");
  	
  	buff.append(") ");
  	buff.append("values (?,?,?,");
  	if (wbState.getSchedTime() != null)
    	buff.append("?,");
  	buff.append("?,?,?,?,?,?,?,?");
  	if (wbState.isExternalJVM())
    	buff.append(",1");
  	if (wbState.getRetryOrigRunID() != -1)
  		buff.append("," + wbState.getRetryOrigRunID());
  	
  	buff.append(")");
    
    PreparedStatement stmt = null;
    try
    {
    	Debug.print_3("scheduledDirectToJP: " + buff.toString(), this);
    	
      stmt = con.getJdbcConnection().prepareStatement(buff.toString());
	    // Positions are counted, not fixed, because dtsched may or may not hold a placeholder.
	    int counter = 1;
      stmt.setLong(counter++,wbState.getRunId());
      stmt.setLong(counter++,wbState.getId());
      stmt.setLong(counter++, tval );
	    if (wbState.getSchedTime() != null)
	    	stmt.setLong(counter++,wbState.getSchedTime().getTime());
      stmt.setInt(counter++, wbState.getForcedStatus());
      stmt.setLong(counter++, wbState.getResourceGroup());
      // The row starts in PROCESSING straight away, unlike scheduledWbStarting which starts it
      // QUEUED.
      stmt.setInt(counter++, PROCESSING);
      stmt.setLong(counter++, wbState.getRunDate().getTime());
      stmt.setString(counter++, wbState.getUserName());
	    stmt.setLong(counter++, tval);
	    stmt.setLong(counter++, wbState.getNodeID());
	    stmt.setInt(counter++, wbState.getRetryConfig());
      stmt.executeUpdate();
    }
    finally
    {
      if (stmt != null)
        stmt.close();
    }      
  }
    
  /**
   * Records in JobLog a run that enters the queue.
  */
  public void scheduledWbStarting(WbState wbState, DbConnection con) throws SQLException
  {
  	StringBuffer buff = new StringBuffer("INSERT INTO " + Schema.JOB_LOG);
  	buff.append(" (idrun,idjob,dtenterq,");
  	// The optional columns come before the fixed ones here, and the value list follows that order:
  	// e.g. with a scheduled time, an external JVM and an original run 55, values read
  	// (?,?,?,?,1,55,?,?,?,?,?,?).
  	if (wbState.getSchedTime() != null)
  		buff.append("dtsched,");
  	
  	if (wbState.isExternalJVM())
  		buff.append("tjvmmode,");
  	if (wbState.getRetryOrigRunID() != -1)
  		buff.append("idrunorig,");
  	
  	buff.append("istatus,iresgrp,iexitstatus,dtrun,stuser,tretryconfig) ");
  	buff.append("values (?,?,?,");
  	if (wbState.getSchedTime() != null)
  		buff.append("?,");
  	if (wbState.isExternalJVM())
    	buff.append("1,");
  	if (wbState.getRetryOrigRunID() != -1)
  		buff.append(wbState.getRetryOrigRunID() + ",");
  	
    // Six placeholders for istatus, iresgrp, iexitstatus, dtrun, stuser and tretryconfig, matching
    // the last six setters.
    buff.append("?,?,?,?,?,?)");
    
    PreparedStatement stmt = null;
    try
    {
    	Debug.print_3("scheduledWbStarting: " + buff.toString(), this);
    	stmt = con.getJdbcConnection().prepareStatement(buff.toString());
	    int counter = 1;
      stmt.setLong(counter++,wbState.getRunId());
      stmt.setLong(counter++,wbState.getId());
      stmt.setLong(counter++, System.currentTimeMillis());
	    if (wbState.getSchedTime() != null)
	    	stmt.setLong(counter++,wbState.getSchedTime().getTime());
      stmt.setInt(counter++, wbState.getForcedStatus());
      stmt.setLong(counter++, wbState.getResourceGroup());
      // A forced status equal to 4 writes the run as COMPLETED from the start; any other forced
      // status writes it QUEUED.
      if (wbState.getForcedStatus() == 4)
      	stmt.setInt(counter++, COMPLETED);
      else
      	stmt.setInt(counter++, QUEUED);
      stmt.setLong(counter++, wbState.getRunDate().getTime());
      stmt.setString(counter++, wbState.getUserName());
      stmt.setInt(counter++, wbState.getRetryConfig());
      stmt.executeUpdate();
    }
    finally
    {
      if (stmt != null)
        stmt.close();
    }      
  }  
  
  /**
   * Moves an already inserted run row into processing; resourceID replaces the resource group set
   * at insert time.
   */
  public void jpStartingViaQueue(WbState wbState, DbConnection con, long resourceID) throws SQLException
  {
  	StringBuffer buff = new StringBuffer();
  	// Only the enter time is bound; the resource id, status, node id and run id are joined into
  	// the SQL text.
  	buff.append("UPDATE " + Schema.JOB_LOG + " SET dtenterwp=?");
  	buff.append(" , iresgrp=" + resourceID);
  	buff.append(" , iexitstatus=" + PROCESSING);
  	// -3 means the source node is unknown
  	if (wbState.getNodeID() != -3L)
  	  buff.append(" , idnode=" + wbState.getNodeID());
  	    	 
  	buff.append(" WHERE idrun=" + wbState.getRunId());
  	  	
    PreparedStatement stmt = null;
    try
    {
      stmt = con.getJdbcConnection().prepareStatement(buff.toString());
      stmt.setLong(1, System.currentTimeMillis());
      stmt.executeUpdate();
    }
    finally
    {
      if (stmt != null)
        stmt.close();
    } 
  }
  
  /**
   * Sets the node (and optionally its host name) that processes the given run.
  */
  public void updateSourceNode(long runID, DbConnection con, long resourceID, long nodeID, String hostname) throws SQLException
  {
  	// resourceID takes no part in this update; only the node id and, if given, the host name
  	// change.
  	StringBuffer buff = new StringBuffer();
  	buff.append("UPDATE " + Schema.JOB_LOG);
  	buff.append(" SET idnode=?");
  	// A null host name leaves stnodename unchanged and keeps the statement at one bind position.
  	if (hostname != null)
  		buff.append(", stnodename=?");
  	buff.append(" WHERE idrun=" + runID);
  	    	 
    PreparedStatement stmt = null;
    try
    {
      stmt = con.getJdbcConnection().prepareStatement(buff.toString());
      stmt.setLong(1, nodeID);
	    if (hostname != null)
	    	stmt.setString(2, hostname);
      stmt.executeUpdate();
    }
    finally
    {
      if (stmt != null)
        stmt.close();
    } 
  }
  
	/**
	 * Stores the user exit message and, if given, the user exit value of a run.
	 */ 
  public void updateJobCustomValueMsg(long runID, DbConnection con, Integer customValue, String customMessage) throws SQLException
  {
  	StringBuffer buff = new StringBuffer();
  	buff.append("UPDATE " + Schema.JOB_LOG + " SET");
    // The message goes through DbPropUtil.trimField with a limit of 255 before binding, and it is
    // always written, whereas the exit value is written only when given.
    customMessage = DbPropUtil.trimField(customMessage, 255);
    buff.append(" stuserexitmsg=?");
    
    if (customValue != null)
    	buff.append(", iuserexitvalue=?");
    
  	buff.append(" WHERE idrun=" + runID);
  	    	 
    PreparedStatement stmt = null;
    // Pre-increment makes the first bind position 1; the message is always first and the value, if
    // any, second.
    int paramCounter = 0;
    try
    {
      stmt = con.getJdbcConnection().prepareStatement(buff.toString());
      
    	Debug.print_3(buff.toString(), this);
      
      stmt.setString(++paramCounter, customMessage);
      
      if (customValue != null)
      	stmt.setInt(++paramCounter, customValue.intValue());
      stmt.executeUpdate();
    }
    finally
    {
      if (stmt != null)
        stmt.close();
    }  	
  }
  
	/**
   * Records the exit of a run: exit time, status, reason and messages.
   */
  public void jpExiting(WbState wbState, DbConnection con, int state, int reason, String failMsg, Integer customValue, String customMessage) throws SQLException
  {
  	// The exit time, fail message, exit value and user message are bound in the same order their
  	// SET clauses are added; state and reason go into the SQL text.
  	StringBuffer buff = new StringBuffer();
  	buff.append("UPDATE " + Schema.JOB_LOG + " SET dtexitwp=?");
  	buff.append(" ,iexitstatus=" + state);
  	buff.append(" ,iexitreason=" + reason);
  	// The fail message is trimmed only when present; when null the stfailmsg column is left
  	// untouched.
  	if (failMsg != null)
  	{
  		failMsg = DbPropUtil.trimField(failMsg, 255);
  		buff.append(" ,stfailmsg=?");
  	}
  	
  	if (customValue != null)
  		buff.append(", iuserexitvalue=?");
  	
    // The user message is always written, so an exit with a null custom message still writes that
    // result to stuserexitmsg.
    customMessage = DbPropUtil.trimField(customMessage, 255);
    buff.append(", stuserexitmsg=?");
  	
  	buff.append(" WHERE idrun=" + wbState.getRunId());
  	    	 
    PreparedStatement stmt = null;
    int paramCounter = 0;
    try
    {
      stmt = con.getJdbcConnection().prepareStatement(buff.toString());
      
    	Debug.print_3(buff.toString(), this);
      
      // Example: failMsg null and customValue 7 gives positions 1 exit time, 2 value 7, 3 user
      // message.
      stmt.setLong(++paramCounter, System.currentTimeMillis());
      
    	if (failMsg != null)
    		stmt.setString(++paramCounter, failMsg);
    	
    	if (customValue != null)
      	stmt.setInt(++paramCounter, customValue.intValue());
    	
      stmt.setString(++paramCounter, customMessage);
      
      stmt.executeUpdate();
    }
    finally
    {
      if (stmt != null)
        stmt.close();
    }  	
  }
  
  /**
   * Terminate any processing jobs of the node that are found during startup
  */
  public void cleanUpOnStartUp(DbConnection con, long nodeID) throws SQLException
  {
  	StringBuffer buff = new StringBuffer();
  	  
  	// Only rows still PROCESSING with no exit time are closed, so runs that already exited keep
  	// their own status and reason.
  	buff.append("UPDATE " + Schema.JOB_LOG + " SET dtexitwp=?, iexitstatus=" + TERMINATED);
  	buff.append(", iexitreason=" + REASON_SYSTEM_SHUTDOWN);
  	buff.append(" WHERE iexitstatus =" + PROCESSING + " AND dtexitwp IS NULL");
  	// A negative node id matches every row whose idnode is negative rather than one node; a
  	// non-negative id matches that node only.
  	if (nodeID < 0)
  		buff.append(" AND idnode < 0");
  	else
  		buff.append(" AND idnode = " + nodeID);
    
    PreparedStatement stmt = null;
    try
    {
      stmt = con.getJdbcConnection().prepareStatement(buff.toString());
      stmt.setLong(1, System.currentTimeMillis());
      stmt.executeUpdate();
    }
    finally
    {
      if (stmt != null)
        stmt.close();
    }   	  	
  }
  
  /**
   * terminate all processing jobs of the node
  */
  public void shutdownAllJobsCleanup(DbConnection con, String shutdownMessage, long nodeID) throws SQLException
  {
  	// Same selection as cleanUpOnStartUp, with an optional fail message stored on every matching
  	// row.
  	StringBuffer buff = new StringBuffer();
  	  
  	buff.append("UPDATE " + Schema.JOB_LOG + " SET dtexitwp=?, iexitstatus=" + TERMINATED);
  	buff.append(", iexitreason=" + REASON_SYSTEM_SHUTDOWN);
    if (shutdownMessage != null)
    {
      shutdownMessage = DbPropUtil.trimField(shutdownMessage, 255);
      buff.append(" ,stfailmsg=?");
    }
    
  	buff.append(" WHERE iexitstatus=" + PROCESSING + " AND dtexitwp IS NULL");
  	if (nodeID < 0)
  		buff.append(" AND idnode < 0");
  	else
  		buff.append(" AND idnode = " + nodeID);
    
    PreparedStatement stmt = null;
    try
    {
      stmt = con.getJdbcConnection().prepareStatement(buff.toString());
      stmt.setLong(1, System.currentTimeMillis());
      // Bind position 2 exists only when the message clause was added above.
      if (shutdownMessage != null)
        stmt.setString(2, shutdownMessage);
      stmt.executeUpdate();
    }
    finally
    {
      if (stmt != null)
        stmt.close();
    }   	  	
  }
  
  
  /**
   * Terminates the queued runs of a deleted queue.
   * A runID of -1 applies to all queued runs of the queue.
   */
  public void cleanUpOnQueuedDelete(DbConnection con, long queueID, long runID) throws SQLException
  {
  	StringBuffer buff = new StringBuffer();
  	  
  	// Only QUEUED rows of the given resource group are touched, so runs already processing on that
  	// queue are not affected.
  	buff.append("UPDATE " + Schema.JOB_LOG + " SET dtexitwp=?, iexitstatus=" + TERMINATED);
  	buff.append(", iexitreason=" + REASON_DELETED_QUEUE);
  	buff.append(" WHERE iexitstatus =" + QUEUED);
    buff.append(" AND iresgrp=" + queueID);
  	// -1 drops the run filter; any other value limits the update to that one run.
  	if (runID != -1)
  		buff.append(" AND idrun=" + runID);
    
    PreparedStatement stmt = null;
    try
    {
      stmt = con.getJdbcConnection().prepareStatement(buff.toString());
      stmt.setLong(1, System.currentTimeMillis());
      stmt.executeUpdate();
    }
    finally
    {
      if (stmt != null)
        stmt.close();
    }   	  	
  }
  
  /**
   * any jobs that are Q'd that are in the JobLog table should be in the Queue table 
  */
  public void cleanupQueuedJobsThatDontExist(DbConnection con) throws SQLException
  {
  	StringBuffer buff = new StringBuffer();
  	
  	Statement stmt = null;
  	ResultSet rs = null;
  	// A count is read first so that the subquery update below is skipped when no run is queued.
  	buff.append("SELECT COUNT(idrun) AS NUM_REC FROM " + Schema.JOB_LOG);
  	buff.append(" WHERE iexitstatus=" + QUEUED);
  	try
  	{
  		stmt = con.getJdbcConnection().createStatement();
  		rs = stmt.executeQuery(buff.toString());
  		// If the count query returns no row, the method goes on to the update rather than
  		// returning.
  		if (rs.next())
  		{
      	int totalRows = rs.getInt("NUM_REC");
      	//nothing to process
      	if (totalRows == 0)
          return;
  		}
  	}
    finally
    {
      if (stmt != null)
        stmt.close();
    }   	
  	
  	PreparedStatement pstmt = null;
  	
  	buff.setLength(0);
  	// Queued log rows whose run id is absent from the queue table are closed as not retried, with
  	// reason REASON_QUEUE_FAILURE.
  	buff.append("UPDATE " + Schema.JOB_LOG + " SET dtexitwp=?, iexitstatus=" + TERMINATED_NOT_RETRY);
  	buff.append(", iexitreason=" + REASON_QUEUE_FAILURE);
  	buff.append(" WHERE iexitstatus =" + QUEUED);
    buff.append(" AND idrun NOT IN (SELECT IDRUN FROM " + Schema.QUEUE + ")");
    
    try
    {
      pstmt = con.getJdbcConnection().prepareStatement(buff.toString());
      pstmt.setLong(1, System.currentTimeMillis());
      pstmt.executeUpdate();
    }
    finally
    {
      if (pstmt != null)
        pstmt.close();
    }   	  	
  }
    
  /**
   * return a string set of runIDs that have iexitstatus PENDING_APPROVAL, i.e. need to be approved
  */
  public Set pendingEJs(DbConnection con) throws SQLException
  {
  	StringBuffer buff = new StringBuffer();
  	 
  	// The set holds run ids converted to String, not Long, so callers must look them up as
  	// strings.
  	Set returnSet = new HashSet();
  	buff.append("SELECT idrun FROM " + Schema.JOB_LOG + " WHERE iexitstatus=" + PENDING_APPROVAL);
  	  
  	Statement stmt = null;
  	ResultSet rs = null;
  	try
  	{
  		stmt = con.getJdbcConnection().createStatement();
  		rs = stmt.executeQuery(buff.toString());
  		// The set's type removes duplicate ids, and its iteration order has no relation to the
  		// table.
  		while (rs.next())
  			returnSet.add(String.valueOf(rs.getLong(1)));
  			
  	}
    finally
    {
      if (stmt != null)
        stmt.close();
    }  
    
    return returnSet;
  }
  
  /**
   * if user stored any "warning" type messages, this flag will inform user of this in JobLog
   */
  public void errorWarnUpdate(RunContextImp context, DbConnection con, int messageType) throws SQLException
  {
  	StringBuffer buff = new StringBuffer();
  	// Both flags are only ever set to 1 here, never cleared, and the row must match both run id
  	// and job id.
  	buff.append("UPDATE " + Schema.JOB_LOG + " SET ");
  	// message type 0 is a warning, anything else an error
  	if (messageType == 0)
  		buff.append("iwarn=1");
  	else
  		buff.append("ierror=1");
  	
  	buff.append(" WHERE idrun=?");
  	buff.append(" AND idjob=?");
  	    	 
    PreparedStatement stmt = null;
    try
    {
      stmt = con.getJdbcConnection().prepareStatement(buff.toString());
      stmt.setLong(1, context.getRunID());
      stmt.setLong(2, context.getID());
      stmt.executeUpdate();
    }
    finally
    {
      if (stmt != null)
        stmt.close();
    } 	
  }
  /**
   * Replays saved warning and error flags for a run; with both false no statement is prepared and
   * nothing is written.
   */
  public void retryErrorWarnUpdate(RunContextImp context, DbConnection con, boolean warn, boolean error) throws SQLException
  {
  	StringBuffer buff = new StringBuffer();
  	buff.append("UPDATE " + Schema.JOB_LOG + " SET ");
  	
  	boolean finish = false;
  	// Example: warn true and error false sets only iwarn=1, leaving ierror as it is.
  	if ( (warn == true) && (error == true) )
  		buff.append("iwarn=1, ierror=1");
  	else if ( error == true )
  		buff.append("ierror=1");
  	else if ( warn == true )
  		buff.append("iwarn=1");
  	else
  		finish = true;
  	
  	if (!finish)
  	{
  		buff.append(" WHERE idrun=?");
  		buff.append(" AND idjob=?");
  	    	 
  		PreparedStatement stmt = null;
  		try
  		{
  			stmt = con.getJdbcConnection().prepareStatement(buff.toString());
  			stmt.setLong(1, context.getRunID());
  			stmt.setLong(2, context.getID());
  			stmt.executeUpdate();
  		}
  		finally
  		{
  			if (stmt != null)
  				stmt.close();
  		}
  	} 	
  }
  
  /**
   * Records who asked for a kill and when; the run's status is not changed here, and dt must be
   * non-null because its time is read first.
   */
  public void killJobRequest(DbConnection con, long runID, String user, Date dt) throws SQLException
  {
  	StringBuffer query = new StringBuffer();
  	long value = dt.getTime();
  	query.append("UPDATE " + Schema.JOB_LOG + " SET dtkillrequest=?, stkilluser=?");
  	// Only a run still PROCESSING takes the request, so a request for a queued or finished run
  	// updates no row.
  	query.append(" WHERE idrun=" + runID + " AND iexitstatus =" + PROCESSING);
  	    	 
    PreparedStatement stmt = null;
    try
    {
      stmt = con.getJdbcConnection().prepareStatement(query.toString());
      stmt.setLong(1, value);
      stmt.setString(2, user);
      stmt.executeUpdate();
    }
    finally
    {
      if (stmt != null)
        stmt.close();
    } 	
  }
  
  /**
   * find any job runs with associated job that were terminated by a system shutdown,
   * order by idrun DESC so callers can take the first one if necessary
   */
  public List<JobRunRetryStruct> findRetryJobRuns(DbConnection con, long nodeID) throws SQLException
  {
  	StringBuffer query = new StringBuffer();
  	List rList = new ArrayList();
  	// Joins each shutdown-terminated run to its job so both retry settings come back in one row:
  	// column 2 from the run, column 3 from the job.
  	query.append("SELECT jl.idrun, jl.tretryconfig, j.tretryconfig FROM " + Schema.JOB_LOG + " jl," + Schema.JOB + " j");
  	query.append(" WHERE jl.iexitstatus=" + StatusTable.TERMINATED);
  	query.append(" AND jl.iexitreason=" + StatusTable.REASON_SYSTEM_SHUTDOWN);
  	query.append(" AND j.idjob=jl.idjob");
  	// -101 selects runs of every non-negative node, other negative ids select rows whose idnode is
  	// negative, and any other id selects that node.
  	if (nodeID == -101L)
  		query.append(" AND idnode >= 0");
  	else if (nodeID < 0)
  		query.append(" AND idnode < 0");
  	else
  		query.append(" AND idnode = " + nodeID);
  	// Ordering by the first column sorts by idrun descending, so the newest run comes first.
  	query.append(" ORDER BY 1 DESC");

    Statement stmt = null;
    try
    {
      stmt = con.getJdbcConnection().createStatement();
      
      ResultSet rs = stmt.executeQuery(query.toString());
      while (rs.next())
      {
      	// Only the run id and two retry settings are kept; the retry decision is left to
      	// isRetryJobRun on each entry.
      	rList.add(new JobRunRetryStruct(rs.getLong(1), rs.getInt(2), rs.getInt(3) ) );
      }
    }
    finally
    {
      if (stmt != null)
        stmt.close();
    }     	
    
    return rList;
  }
  
  /**
   * Marks runs terminated by a system shutdown as not to be retried, in JobLog
   * and through OpStatusTable.
   */
  public void cleanUpOnStartUpMarkAsNotRetry(DbConnection con, long nodeID) throws SQLException
  {
  	StringBuffer query = new StringBuffer();
  	query.append("UPDATE " + Schema.JOB_LOG);
  	// Every shutdown-terminated run on the node is marked not to retry here, regardless of its
  	// retry settings.
  	query.append(" SET iexitstatus=" + TERMINATED_NOT_RETRY);
  	query.append(" WHERE iexitstatus=" + TERMINATED);
  	query.append(" AND iexitreason=" + REASON_SYSTEM_SHUTDOWN);
  	// Negative node ids match all rows whose idnode is negative, the same rule as the startup
  	// cleanups.
  	if (nodeID < 0)
  		query.append(" AND idnode < 0");
  	else
  		query.append(" AND idnode = " + nodeID );
  	
    Statement stmt = null;
    try
    {
      stmt = con.getJdbcConnection().createStatement();
      stmt.executeUpdate(query.toString());
    }
    finally
    {
      if (stmt != null)
        stmt.close();
    }  
    
    // The operation status table is updated after the job log, and only if the job log update did
    // not throw.
    OpStatusTable opStatusTable = new OpStatusTable();
    opStatusTable.cleanUpOnStartUpMarkAsNotRetry(con, nodeID);
  } 
  
  public void markJobRunAsRetry(DbConnection con, long runID) throws SQLException
  {
  	StringBuffer query = new StringBuffer();
  	query.append("UPDATE " + Schema.JOB_LOG);
  	// The same new status goes to the job log and to the TB_LOG table for the run, one statement
  	// after the other.
  	query.append(" SET iexitstatus=" + TERMINATED_RETRY);
  	query.append(" WHERE idrun=" + runID);
  	
  	StringBuffer opQuery = new StringBuffer();
  	opQuery.append("UPDATE " + Schema.TB_LOG);
  	opQuery.append(" SET iexitstatus=" + TERMINATED_RETRY);
  	opQuery.append(" WHERE idrun=" + runID);
  	
    Statement stmt = null;
    try
    {
      stmt = con.getJdbcConnection().createStatement();
      // Both updates share one Statement; if the first throws, the second is not run.
      stmt.executeUpdate(query.toString());
      stmt.executeUpdate(opQuery.toString());
    }
    finally
    {
      if (stmt != null)
        stmt.close();
    }  
  }
  
  public void markJobRunAsNotRetry(DbConnection con, long runID) throws SQLException
  {
  	StringBuffer query = new StringBuffer();
  	query.append("UPDATE " + Schema.JOB_LOG);
  	// Mirrors markJobRunAsRetry with TERMINATED_NOT_RETRY, again updating both tables for the run.
  	query.append(" SET iexitstatus=" + TERMINATED_NOT_RETRY);
  	query.append(" WHERE idrun=" + runID);
  	
  	StringBuffer opQuery = new StringBuffer();
  	opQuery.append("UPDATE " + Schema.TB_LOG);
  	opQuery.append(" SET iexitstatus=" + TERMINATED_NOT_RETRY);
  	opQuery.append(" WHERE idrun=" + runID);
  	
    Statement stmt = null;
    try
    {
      stmt = con.getJdbcConnection().createStatement();
      // As in markJobRunAsRetry, a failure in the job log update leaves TB_LOG unchanged.
      stmt.executeUpdate(query.toString());
      stmt.executeUpdate(opQuery.toString());
    }
    finally
    {
      if (stmt != null)
        stmt.close();
    }  
  }  
}
