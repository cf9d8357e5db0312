/*
 * Keeps queued job runs in a database queue table plus one serialized WbState blob file per run,
 * so the queue can be rebuilt after a restart. Table rows hold group, priority, order and freeze
 * flag, while the blob holds the workbook itself; loading reads both and lets the row's values
 * override the blob. At startup loadData pushes every restorable run into the Queue singleton and
 * deletes blob files that have no row. Other methods insert, freeze, thaw, reorder and delete
 * rows, touching blobs only where shown. processRetryJobRuns rebuilds workbooks of runs flagged
 * for retry under new run ids and either queues them locally, hands them to another node, or
 * inserts them at the front of their group.
 */
package dranovel.jobserver.core.flow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.access.ContainerException;
import dranovel.jobserver.access.RemoteAppResourceProxy;
import dranovel.jobserver.core.flow.dba.BlobUtil;
import dranovel.jobserver.core.flow.dba.QueueDelete;
import dranovel.jobserver.core.log.StartupLog;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.core.view.OpStatusModel;
import dranovel.jobserver.core.view.OpStatusReader;
import dranovel.jobserver.server.EJServerInf;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.Schema;

public class PersistentQueue {
	
	/**
	 * Resource group used to scope the instance methods that filter by iresgrp; stays -1 when the
	 * public no-argument constructor is used.
	 */
	private long _lGrpId = -1;
	
	//ifreeze values
	public static final int QUEUE_THAW = 1;
	/**
	 * Values stored in the ifreeze column; on load only QUEUE_FROZEN marks a workbook frozen, any
	 * other value leaves it thawed.
	 */
	public static final int QUEUE_FROZEN = 2;
	
	/**
	 * Binds the instance to one resource group for the group-scoped deletes, lookups and order
	 * shifts.
	 */
	PersistentQueue(long lGrpId) {
		_lGrpId = lGrpId;
	}
	
	public PersistentQueue() {} 
	
	public WbState loadWbFromPQueue(DbConnection con, long idRun) throws java.sql.SQLException
	{
		Queue.getInstance();
		WbState wb = null;

		String sSQL = "SELECT ifreeze, ipriority, iorder FROM " + Schema.QUEUE
		+ " WHERE idrun="+idRun;

		Statement loadStatement = null;
		int iFrozen = QUEUE_THAW;
		long iOrder = 0;
		long idJob = 0;
		long lResGroup = 0;
		int iPriority = 0;

		try
		{

			loadStatement = con.getJdbcConnection().createStatement();
			ResultSet rs = loadStatement.executeQuery(sSQL);

			rs.next();

			// The freeze flag is read from the row before the blob is deserialized, so the row
			// must exist for this run.
			iFrozen = rs.getInt("ifreeze".toUpperCase());

			// Deserialize workbook from the disk
			wb = BlobUtil.readPersQueueWbState(idRun);

			// When BlobUtil yields no workbook, null is returned as is and no row values are
			// applied; IO and class errors also end with null after logging.
			if(wb != null)
			{
			// Load persistent queue attributes into the workbook
			if(iFrozen == QUEUE_FROZEN)
				wb.setFrozen(true);

			// Order and priority come from the table, not the blob, because editOrder,
			// editPriority and activateWb change only the table row.
			wb.setOrder(rs.getLong("iorder".toUpperCase()));
			// Note: iResGroup and idJob should not have changed
			wb.setPriority(rs.getInt("IPRIORITY"));
			}
		}
		catch (IOException exc)
		{
			SysLog.getInstance().logError("Error loading from Persistent Q for idRun="+idRun, exc);
			// Fault tolerance - leave wb to null
		}
		catch(ClassNotFoundException exc)
		{
			SysLog.getInstance().logError("Error loading from Persistent Q for idRun="+idRun, exc);
			// Fault tolerance - leave wb to null
		}
		finally
		{
			SysLog.getInstance().logError("Loaded All WBs from Persistent Queue");
			if(loadStatement != null)
				loadStatement.close(); // Throws SQLE to calling code
		}

		return wb;
	}

	// Load persistence info from queue table and all serialized workbooks from disk
	public synchronized void loadData(DbConnection con) throws java.sql.SQLException
	{
		// Runs once over the whole table: every row's blob is deserialized and simple-pushed,
		// names of blobs with a row are crossed off, and whatever blob names remain are deleted as
		// orphans.
		Queue q = Queue.getInstance();

		Object dummy = null;
		// Ordering by group, then priority, then order means simplePush receives runs already in
		// scheduling sequence within each group.
		String sSQL = "SELECT iresgrp, ipriority, iorder, idrun, ifreeze FROM " + Schema.QUEUE
		+ " order by 1, 2, 3";

		Statement loadStatement = null;
		int iFrozen = 1;
		long iOrder = 0;
		long idJob = 0;
		long idRun = 0;
		long lResGroup = 0;
		int iPriority = 0;

		try
		{
			// Loop through each row of the persistent queue table
			loadStatement = con.getJdbcConnection().createStatement();
			ResultSet rs = loadStatement.executeQuery(sSQL);

			//Read all files in the PERQ blob directory.
			//this gives me the list of wbstates to restart
			File filePersQ = null;

			ResourceFactory factory = ResourceFactory.getInstance();

			// The directory is root/EJS-DATA/PERQ_BLOB_DIR; mkdirs runs first so that listFiles
			// has an existing directory to read and can return a usable array.
			filePersQ = new File(factory.getRootPath() + ResourceFactory.FILESEP + "EJS-DATA" + ResourceFactory.FILESEP + ResourceFactory.PERQ_BLOB_DIR);

			filePersQ.mkdirs();
			File[] files = filePersQ.listFiles();

			// Holds plain file names only; directories are skipped so they are never treated as
			// orphaned blobs.
			Set fileNames = new HashSet();

			for(int i = 0; i < files.length; i++) {
				if(files[i].isDirectory()) {
					continue;
				}
				fileNames.add(files[i].getName());
			}

			while (rs.next())
			{

				idRun = -1;

				idRun = rs.getLong("idrun".toUpperCase());

				StartupLog.getInstance().logMsg("Attempting to load from pQ --> Q idrun="+idRun);

				
				iFrozen = rs.getInt("ifreeze".toUpperCase());
				// From this point on, if we need to stop queueing this line, we
				// throw SQL Exception.
				
				//here we are reading the idrun from the query
				//we remove the idrun from the set of blob file names
				//so that only the files without a queue row are left;
				//those leftovers are deleted as orphans below
				fileNames.remove(idRun+".blob");
				
				// Deserialize workbook from the disk
				WbState wb = BlobUtil.readPersQueueWbState(idRun);

				// A missing or unreadable blob leaves the row in the table and only logs a
				// warning, so later rows still load.
				if (wb != null) // In rare situations, a blob file
				// deserialization fails.(OUT of SYNC queue?)
				{

					// Load persistent queue attributes into the workbook
					if (iFrozen == QUEUE_FROZEN)
						wb.setFrozen(true);

					wb.setOrder(rs.getLong("iorder".toUpperCase()));
					// Note: iResGroup and idJob should not have changed
					wb.setPriority(rs.getInt("IPRIORITY"));
					// simplePush places the workbook without the side effects of push; the
					// one-at-a-time check then runs on a workbook already in the queue.
					q.simplePush(wb); // Add this wb to the queue (without
					// push side effects)

					wb.oneAtTimeJobStartCheck();

					StartupLog.getInstance().logMsg("Successfully loaded from pQ --> Q idrun="+idRun);
					SysLog.getInstance().logMsg("Successfully loaded from pQ --> Q idrun="+idRun);
				}
				else
				{
					// OUT OF SYNC!!
					StartupLog.getInstance().logWarn("Blob for job not found when attempting load from pQ --> Q idrun="+idRun);
					SysLog.getInstance().logWarn("Blob for job not found when attempting load from pQ --> Q idrun="+idRun);
				}
			}
			
			// Orphan deletion happens only after every row has been read; if any row throws, the
			// catch blocks rethrow and no orphan is deleted.
			Iterator itr = fileNames.iterator();
			while(itr.hasNext()) {
				String fileNameToDelete = (String)itr.next();
				BlobUtil.deletePersQueueWbState(fileNameToDelete);
				SysLog.getInstance().logWarn("Deleting orphaned queued blob file from directory: " + fileNameToDelete);
				StartupLog.getInstance().logWarn("Deleting orphaned queued blob file from directory: " + fileNameToDelete);
				
			}
		}
		catch (FileNotFoundException exc) 
		{

			// FileNotFoundException is caught before its superclass IOException; all three
			// handlers stop restoration with an SQLException naming the last idRun, while runs
			// pushed earlier stay in the Queue.
			SysLog.getInstance().logWarn("Error loading from Persistent Q for idRun="+idRun, exc);
			StartupLog.getInstance().logWarn("Error loading from Persistent Q for idRun="+idRun, exc);
			// Throw SQLE to stop more Q restoration
			throw new SQLException("Error loading from Persistent Q for idRun="+idRun);
		}
		catch (IOException exc)
		{
			SysLog.getInstance().logWarn("Error loading from Persistent Q for idRun="+idRun, exc);
			StartupLog.getInstance().logWarn("Error loading from Persistent Q for idRun="+idRun, exc);
			// Throw SQLE to stop more Q restoration
			throw new SQLException("Error loading from Persistent Q for idRun="+idRun);
		}
		catch (ClassNotFoundException exc)
		{
			SysLog.getInstance().logWarn("Error loading from Persistent Q for idRun="+idRun, exc);
			StartupLog.getInstance().logWarn("Error loading from Persistent Q for idRun="+idRun, exc);
			// Throw SQLE to stop more Q restoration
			throw new SQLException("Error loading from Persistent Q for idRun="+idRun);
		}
		finally
		{
			if(loadStatement != null)
				loadStatement.close(); // Throws SQLE to calling code

		}
	}

	/**
	 * Lists rows of this group whose idrun is not in validList, a comma-separated id list placed
	 * directly into the SQL; e.g. "5,7" returns every other run of the group, and null returns all
	 * of them. Nothing is deleted.
	 */
	public synchronized ArrayList getFailedWbList(DbConnection con, String validList) throws java.sql.SQLException
	{
		Object dummy = null;
		Statement qStatement = null;
		long iOrder = 0;
		long idJob = 0;
		long idRun = 0;
		long lResGroup = 0;
		ArrayList failedWbList = new ArrayList();

		String sSQL = "SELECT idrun, idjob FROM " + Schema.QUEUE +" WHERE iresgrp="+_lGrpId;
			if(validList != null)
				sSQL = sSQL + " AND idrun NOT IN (" + validList + ")";

		try 
		{
			// Loop through each row returned
			qStatement = con.getJdbcConnection().createStatement();
			ResultSet rs = qStatement.executeQuery(sSQL);

			while (rs.next())
			{
				idRun = rs.getLong("idrun".toUpperCase());
				idJob = rs.getLong("idjob".toUpperCase());

				QueueErrorInfo errInfo = new QueueErrorInfo(idRun,idJob);
				failedWbList.add(errInfo);
			}
		}
		finally
		{
			if(qStatement != null)
				qStatement.close(); // Throws SQLE to calling code
		}
		return failedWbList;
	}

	// Load persistence info from queue table
	// Does NOT delete them from the queue table
	public static ArrayList getQueuedJobsFromDB(DbConnection con, long lResGroup) throws java.sql.SQLException
	{
		Statement qStatement = null;
		long idJob = 0;
		long idRun = 0;
		long iOrder = 0;
		String stname = null;
		int iFrozen = QUEUE_THAW;
		Timestamp dtEnterQ = null;
		int iPriority = 0;
		int iOrigPriority = 0;
		ArrayList qJobs = new ArrayList();

		String sSQL = "SELECT idrun, stname, idjob, iresgrp, iorder, ifreeze, dtenterq, ipriority, iorigpriority FROM " + Schema.QUEUE;
		// A group of -1 drops the WHERE clause, so rows from every group are returned, still
		// sorted by group, priority and order.
		if (lResGroup != -1)
			sSQL = sSQL + " WHERE iresgrp="+lResGroup;
		sSQL = sSQL + " ORDER BY iresgrp, ipriority, iorder";

		try
		{

			// Loop through each row returned
			qStatement = con.getJdbcConnection().createStatement();
			ResultSet rs = qStatement.executeQuery(sSQL);

			while (rs.next())
			{

				idRun = rs.getLong("idrun".toUpperCase());
				idJob = rs.getLong("idjob".toUpperCase());
				stname = rs.getString("stname".toUpperCase());
				lResGroup = rs.getLong("iresgrp".toUpperCase());
				iOrder = rs.getLong("iorder".toUpperCase());
				iFrozen = rs.getInt("ifreeze".toUpperCase());
				dtEnterQ = rs.getTimestamp("dtenterq".toUpperCase());
				iPriority = rs.getInt("ipriority".toUpperCase());
				iOrigPriority = rs.getInt("iorigpriority".toUpperCase());

				// The workbook is built only from table columns; no blob is read here, so the
				// result reflects the table state alone.
				WbState wb = new WbState(idRun, stname, idJob, lResGroup, iOrder, iFrozen, dtEnterQ, iPriority, iOrigPriority, true);
				qJobs.add(wb);

			}
		}
		finally
		{
			if(qStatement != null)
				qStatement.close(); // Throws SQLE to calling code
		}

		return qJobs;
	}

	public void addWbToPerQueue(DbConnection con, WbState wb, long rskOrder) throws java.sql.SQLException, java.io.IOException
	{

		Object dummy = null;
		PreparedStatement pstmt = null;

		try
		{
			Timestamp dtEnterQ = new Timestamp(System.currentTimeMillis());

			String sSQL = "INSERT INTO " + Schema.QUEUE + " (idrun,idjob,iresgrp,iorder,dtenterq,stname,ipriority,iorigpriority) values (?,?,?,?,?,?,?,?)";
			// The row is inserted before the blob is written; if writing the blob throws
			// IOException, the row is already in the table. ifreeze is not set, so the column
			// default applies.
			pstmt = con.getJdbcConnection().prepareStatement(sSQL);
			pstmt.setLong(1, wb.getRunId());
			pstmt.setLong(2, wb.getId());
			pstmt.setLong(3, wb.getResourceGroup());
			pstmt.setLong(4, rskOrder);
			pstmt.setTimestamp(5, dtEnterQ);
			pstmt.setString(6, wb.getName());
			pstmt.setInt(7, wb.getPriority());
			pstmt.setInt(8, wb.getPriority()); // Assume orig priority the same
			// as current

			pstmt.execute();

			// Serialize the workbook to the disk
			BlobUtil.writePersQueueWbState(wb);
		}
		finally
		{
			if(pstmt != null)
				pstmt.close(); 
		}
	}

	/**
	 * Only the table flag changes; the in-memory Queue is not touched here, and an idrun with no
	 * row updates nothing.
	 */
	public static void pauseWb(DbConnection con, long idRun) throws java.sql.SQLException
	{
		Statement pstmt = null;
		String sSQL = "UPDATE " + Schema.QUEUE + " SET ifreeze="+QUEUE_FROZEN+ " WHERE idrun="+idRun;

		try
		{
			pstmt = con.getJdbcConnection().createStatement();
			pstmt.execute(sSQL);
		}
		finally
		{	
			if(pstmt != null)
				pstmt.close(); // Throws SQLE to calling code
		}
	}

	/**
	 * The WHERE on ifreeze makes this a no-op for a run that is already thawed, so its order is
	 * not overwritten.
	 */
	public void activateWb(DbConnection con, long idRun, long lOrder) throws java.sql.SQLException
	{
		Object dummy = null;
		Statement pstmt = null;

		try
		{
			pstmt = con.getJdbcConnection().createStatement();
			pstmt.execute("UPDATE " + Schema.QUEUE + " SET iorder="+lOrder +", ifreeze="+QUEUE_THAW+" WHERE idrun="+idRun+" AND ifreeze="+QUEUE_FROZEN);
		}
		finally
		{	
			if(pstmt != null)
				pstmt.close(); // Throws SQLE to calling code
		}
	}

	public void activateWbOffline(DbConnection con, long idRun, long idResGrp) throws java.sql.SQLException
	{
		Object dummy = null;
		Statement pstmt = null;
		long lOrder = 0;

		try
		{
			pstmt = con.getJdbcConnection().createStatement();
			// The thawed run takes the largest order among thawed rows of the group; e.g. thawed
			// orders 3, 5, 8 give it 8, tying with the current last.
			ResultSet rs = pstmt.executeQuery("SELECT max(iorder) maxorder FROM " + Schema.QUEUE + " WHERE ifreeze="+QUEUE_THAW+" AND iresgrp="+idResGrp);
			if(!rs.next())
				return;

			// An aggregate over no thawed rows yields SQL NULL, which getLong reads as 0, so the
			// run gets order 0.
			lOrder = rs.getLong("maxorder".toUpperCase());		

			pstmt.execute("UPDATE " + Schema.QUEUE + " SET iorder="+lOrder +", ifreeze="+QUEUE_THAW+" WHERE idrun="+idRun+" AND ifreeze="+QUEUE_FROZEN);
		}
		finally
		{	
			if(pstmt != null)
				pstmt.close(); // Throws SQLE to calling code
		}
	}

	public void deleteWbInError(DbConnection con, String notInList) throws java.sql.SQLException
	{
		Statement qDelStmt = null;
		// The same WHERE clause drives both the id lookup and the delete, so the blobs removed
		// match exactly the rows deleted.
		String sSQL = "DELETE FROM " + Schema.QUEUE +" WHERE iresgrp="+_lGrpId;
		if(notInList != null) {
			sSQL = sSQL + " AND idrun NOT IN (" + notInList + ")";
		}
		
		try{
			qDelStmt = con.getJdbcConnection().createStatement();
			List runIds = new ArrayList();
			// Swaps the DELETE keyword for "SELECT idrun"; e.g. "DELETE FROM Q WHERE iresgrp=4"
			// becomes "SELECT idrun FROM Q WHERE iresgrp=4". Ids are collected before the delete
			// because the rows are gone afterwards.
			ResultSet rs = qDelStmt.executeQuery("SELECT idrun" + sSQL.substring("DELETE".length()));
			while(rs.next())
				runIds.add(Long.valueOf(rs.getLong("idrun".toUpperCase())));
			qDelStmt.execute(sSQL);
			long idRun = -1;
			
			for(int i = 0; i < runIds.size(); i++) {
				// The result of each blob deletion is not checked, so a blob that cannot be
				// removed does not stop the rest.
				BlobUtil.deletePersQueueWbState(((Long)runIds.get(i)).longValue());
			}
		}finally {
			if(qDelStmt != null)
				qDelStmt.close(); // Throws SQLE to calling code

		}
	}

	public void deleteAllWb(DbConnection con) throws java.sql.SQLException
	{
		Object dummy = null;
		// Removes every row of this group; the blob handling lives in QueueDelete.
		new QueueDelete(con, _lGrpId).execute();
	}

	public void deleteWb(DbConnection con, long idRun) throws java.sql.SQLException
	{
		Object dummy = null;
		// Removes one run, passing the group as well as the run id to QueueDelete.
		new QueueDelete(con, idRun, _lGrpId).execute();
	}

	/**
	 * Deletes the run's row, then handles its blob: null leaves it, TRUE moves it to the job-run
	 * location, FALSE deletes it. A failed move or delete throws SQLException after the row is
	 * already gone.
	 */
	public void rmvNextToRun(DbConnection con, WbState wb, Boolean removeOrDeleteBlob) throws java.sql.SQLException
	{
		Statement qDelStmt = null;
		String sSQL = "DELETE FROM " + Schema.QUEUE + " WHERE idrun="+wb.getRunId();

		try
		{
			qDelStmt = con.getJdbcConnection().createStatement();
			qDelStmt.execute(sSQL);
			// Also move or delete the blob file
			if(removeOrDeleteBlob != null)
			{
				if(removeOrDeleteBlob.booleanValue())
				{
					if(!BlobUtil.moveJobRunWbState(wb.getRunId())) {
						throw new java.sql.SQLException("Not able to move WbState blob file for run id="+wb.getRunId());
					}
				}
				else {
					if(!BlobUtil.deletePersQueueWbState(wb.getRunId())) {
						throw new java.sql.SQLException("Not able to delete WbState blob file for run id="+wb.getRunId());
					}
				}
			}
		}
		finally
		{
			if(qDelStmt != null)
				qDelStmt.close(); // Throws SQLE to calling code

		}
	}

	//Edit = re-order; the iorder col is changed

	public void editOrder(DbConnection con, long idRun, long lOrder) throws java.sql.SQLException
	{
		Object dummy = null;
		Statement pstmt = null;

		try
		{
			pstmt = con.getJdbcConnection().createStatement();
			// Only iorder changes; priority and freeze flag stay as they are.
			pstmt.execute("UPDATE " + Schema.QUEUE + " SET iorder="+lOrder+" WHERE idrun="+idRun);
		}
		finally
		{
			if(pstmt != null)
				pstmt.close(); // Throws SQLE to calling code
		}
	}

	//Edit the priority of the idrun, and order to lOrder
	public void editPriority(DbConnection con, long idRun, long lPriority, long lOrder) throws java.sql.SQLException
	{
		Object dummy = null;
		Statement pstmt = null;

		try
		{
			pstmt = con.getJdbcConnection().createStatement();
			// Sets priority and order in one statement; iorigpriority keeps the value written when
			// the row was inserted.
			pstmt.execute("UPDATE " + Schema.QUEUE + " SET iorder="+lOrder+" , ipriority="+lPriority+" WHERE idrun="+idRun);
		}
		finally
		{
			if(pstmt != null)
				pstmt.close(); // Throws SQLE to calling code
		}
	}

	//Move the idrun to lOrder, shifting the thawed runs in between by one
	public void editPriorityCustom(DbConnection con, long idRun, long lOrder, long lOldOrder, long lNewOrder, boolean bLower) throws java.sql.SQLException
	{
		Object dummy = null;
		Statement pstmt = null;
		//Shift existing orders between oldorder and neworder by 1 
		String sSQL = "-1";
		if(bLower == true)
			sSQL = "+1";
		
		// Only thawed rows of this group are shifted; frozen rows and other groups keep their
		// orders. Both bounds are exclusive.
		sSQL = "UPDATE " + Schema.QUEUE + " SET iorder=iorder"+sSQL+" WHERE iresgrp="+_lGrpId+" AND ifreeze="+QUEUE_THAW;
		// Traced: bLower true, old 2, new 7 turns orders 3 to 6 into 4 to 7; bLower false, old 7,
		// new 2 turns orders 3 to 6 into 2 to 5.
		if(bLower == true)
			sSQL = sSQL + " AND iorder >"+lOldOrder+" AND iorder <"+lNewOrder;
		else
			sSQL = sSQL + " AND iorder <"+lOldOrder+" AND iorder >"+lNewOrder;
		try
		{
			pstmt = con.getJdbcConnection().createStatement();
			pstmt.execute(sSQL);
			// The run's own order is then set to lOrder, a separate argument from lNewOrder; the
			// two updates run as separate statements with no transaction handled here.
			pstmt.execute("UPDATE " + Schema.QUEUE + " SET iorder="+lOrder+" WHERE idrun="+idRun);
		}
		finally
		{
			if(pstmt != null)
				pstmt.close(); // Throws SQLE to calling code
		}
	}

	//when retry job is rsk on container start up
	public static void addRetryJobAttemptAtStartup(DbConnection con, WbState wb) throws SQLException {
		Object dummy = null;
		Statement stmnt = null;
		PreparedStatement pstmtIns = null;
		long iOrder = 0;
		try
		{
			stmnt = con.getJdbcConnection().createStatement();
			// Takes the smallest order among thawed rows of the workbook's group and inserts one
			// below it, so the retry sorts first; e.g. min 4 gives 3, and no thawed rows gives
			// NULL read as 0, hence -1.
			ResultSet rs = stmnt.executeQuery("SELECT min(iorder) myorder FROM " + Schema.QUEUE + " WHERE ifreeze="+QUEUE_THAW+" AND iresgrp="+wb.getResourceGroup());
			if(rs.next())
				iOrder = rs.getLong("myorder".toUpperCase());
			
			Timestamp dtEnterQ = new Timestamp(System.currentTimeMillis());

			String sSQL = "INSERT INTO " + Schema.QUEUE + " (idrun,idjob,iresgrp,iorder,dtenterq,stname,ipriority,iorigpriority) values (?,?,?,?,?,?,?,?)";
			pstmtIns = con.getJdbcConnection().prepareStatement(sSQL);
			pstmtIns.setLong(1, wb.getRunId());
			pstmtIns.setLong(2, wb.getId());
			pstmtIns.setLong(3, wb.getResourceGroup());
			pstmtIns.setLong(4, iOrder-1);
			pstmtIns.setTimestamp(5, dtEnterQ);
			pstmtIns.setString(6, wb.getName());
			// Current priority is written as 1 while iorigpriority keeps the workbook's own
			// priority. No blob is written here; callers place the blob in the queue directory
			// first.
			pstmtIns.setInt(7, 1);
			pstmtIns.setInt(8, wb.getPriority()); // Keep the original priority

			pstmtIns.execute();
		}
		finally
		{
			if(pstmtIns != null)
				pstmtIns.close();
			if(stmnt != null)
				stmnt.close(); // Throws SQLE to calling code

		}
	}
	
	public static String processRetryJobRuns(DbConnection con, RETRY_CALL_FROM wbRunType) throws SQLException, ContainerException, RetryJobException {
		StatusTable stblRtyRuns = new StatusTable();
		long lRunId = -1;
		// OTHER_NODE passes -101 to findRetryJobRuns, every other caller -1.
		if(wbRunType == RETRY_CALL_FROM.OTHER_NODE)
			lRunId = -101;
		List jobStatusList = stblRtyRuns.findRetryJobRuns(con, lRunId);
		
		return processRetryJobRuns(con, wbRunType, jobStatusList);
	}
	
	/**
	 * Chooses where each rebuilt workbook goes at the end of processRetryJobRuns: the local table
	 * at startup, another node, or the in-memory Queue.
	 */
	public static enum RETRY_CALL_FROM {
		JS_CONTAINER_STARTUP,
		OTHER_NODE,
		MAIN_NODE_JVM
	}
	
	public static String processRetryJobRuns(DbConnection con, RETRY_CALL_FROM wbRunType, List<StatusTable.JobRunRetryStruct> jobStatusList) throws SQLException, ContainerException, RetryJobException {
		StatusTable stblRtyRuns = new StatusTable();
		OpStatusTable otblTskRuns = new OpStatusTable();
		StatusTable.JobRunRetryStruct jobStatus = null;
		// Newline-separated notes for runs whose blob was missing; returned on success and
		// appended to the exception message on failure.
		StringBuffer stbBadRuns = new StringBuffer();
		long lCurrentRunId = -1;
		EJServerInf rmtServer = null;
		// The remote server is looked up once, before the loop, and only for OTHER_NODE.
		if(wbRunType == RETRY_CALL_FROM.OTHER_NODE)
			rmtServer = RemoteAppResourceProxy.getInstance().getEJServerInf();
		
		try {
			for(Iterator jobStatusEntrs = jobStatusList.iterator(); jobStatusEntrs.hasNext();) {
				jobStatus = (StatusTable.JobRunRetryStruct)jobStatusEntrs.next();
				// Runs not flagged for retry are unmarked and their job-run blob removed before
				// any new run id is taken.
				if(!jobStatus.isRetryJobRun()) { 
					stblRtyRuns.markJobRunAsNotRetry(con, jobStatus.getRunID());
					BlobUtil.deleteJobRunWbState(jobStatus.getRunID());
					continue;
				}
				// Set only for runs that reach retry processing, so the exception message names
				// the last run actually being retried.
				lCurrentRunId = jobStatus.getRunID();
				
				WbState wb = BlobUtil.readJobRunWbState(jobStatus.getRunID());
				if(wb == null) {
					if(stbBadRuns.length() > 0) {
						stbBadRuns.append("\n");
					}
					stbBadRuns.append("Not able to find blob file for retry job runid:"+lCurrentRunId);
					stblRtyRuns.markJobRunAsNotRetry(con, jobStatus.getRunID());
					continue;
				}
				
				long lNewRunId = RunIdCounter.getInstance().getNextRunIdFast(con);
				// The workbook gets a fresh run id; if updateJobForRetry refuses, the old run is
				// unmarked and its blob dropped, and the new id goes unused.
				boolean bRet = wb.updateJobForRetry(new Date(), lNewRunId);
				if(!bRet) {
					stblRtyRuns.markJobRunAsNotRetry(con, jobStatus.getRunID());
					BlobUtil.deleteJobRunWbState(jobStatus.getRunID());
					continue;
				}
				OpStatusTable.JobIdTaskIdStruct jobTaskIds;
				
				// Each tasklet run of the old run reapplies its saved cookie properties; retry
				// types other than 1 and 2 leave that tasklet unchanged.
				for(Iterator itrTaskIds = otblTskRuns.findRetryTaskletRuns(con, lCurrentRunId).iterator(); itrTaskIds.hasNext();) {
					jobTaskIds = (OpStatusTable.JobIdTaskIdStruct)itrTaskIds.next();
					Map mProperties = BlobUtil.readTaskletRunCookie(jobTaskIds.lJobID, jobTaskIds.lTaskID, lCurrentRunId);
					
					// retry type 2: from start of job, 1: from last stop
					if(jobStatus.getRetryJobRunType() == 2) {
						wb.updateForJobRetryFromStart(jobTaskIds.lTaskID, mProperties);
					} else if(jobStatus.getRetryJobRunType() == 1) {
						// Restarting from the last stop also needs the tasklet's input and output
						// beans as chars, its Java log as bytes, and the status model from the
						// first OpStatusReader row.
						char[] input = BlobUtil.writeRuntimeFileToArrayChar(lCurrentRunId, 
																							jobTaskIds.lJobID, 
																							jobTaskIds.lTaskID, 
																							BlobUtil.TASKLET_RUNLOG_FILE_TYPE.INPUTBEAN);
						char[] output = BlobUtil.writeRuntimeFileToArrayChar(lCurrentRunId, 
																							jobTaskIds.lJobID, 
																							jobTaskIds.lTaskID, 
																							BlobUtil.TASKLET_RUNLOG_FILE_TYPE.OUTPUTBEAN);
						
						byte[] javaLog = BlobUtil.writeRuntimeFileToArray(lCurrentRunId, 
																							jobTaskIds.lJobID, 
																							jobTaskIds.lTaskID, 
																							BlobUtil.TASKLET_RUNLOG_FILE_TYPE.JAVALOG);
						OpStatusReader statusRdr = new OpStatusReader(con, lCurrentRunId, jobTaskIds.lJobID, jobTaskIds.lTaskID);
						statusRdr.execute();
						statusRdr.next();
						OpStatusModel opStatus = statusRdr.getModel();
						wb.updateForJobRetryFromLastStop(jobTaskIds.lTaskID, opStatus, mProperties, input, output, javaLog);
						
					}
				}
				// The run is marked as retry before dispatch; each dispatch path unmarks it if the
				// blob cannot be moved.
				stblRtyRuns.markJobRunAsRetry(con, jobStatus.getRunID());
				if(wbRunType == RETRY_CALL_FROM.JS_CONTAINER_STARTUP) {
					// The blob moves into the queue directory first; only when that succeeds is
					// the row inserted ahead of the group and the start recorded.
					bRet = BlobUtil.moveJobRunWbStateToPersq(jobStatus.getRunID(), wb);
					if(!bRet) { //then we need to unmark the job
						stblRtyRuns.markJobRunAsNotRetry(con, jobStatus.getRunID());
					} else { //it is in perq dir as a blob and in the table and ready for scheduling
						PersistentQueue.addRetryJobAttemptAtStartup(con, wb);
						stblRtyRuns.scheduledWbStarting(wb, con);
					}
				} else if(wbRunType ==  RETRY_CALL_FROM.OTHER_NODE){
					// send to other node
					bRet = rmtServer.retryJob(wb, jobStatus.getRunID());
					// If the other node does not accept the workbook, it falls back to the same
					// local path as startup.
					if(!bRet) {
						bRet = BlobUtil.moveJobRunWbStateToPersq(jobStatus.getRunID(), wb);
						if(!bRet) { //then we need to unmark the job
							stblRtyRuns.markJobRunAsNotRetry(con, jobStatus.getRunID());
						} else { //it is in perq dir as a blob and in the table and ready for scheduling
							PersistentQueue.addRetryJobAttemptAtStartup(con, wb);
							stblRtyRuns.scheduledWbStarting(wb, con);
						}
					}
				}
				else {
					// For MAIN_NODE_JVM the workbook is pushed straight into the in-memory Queue,
					// then the old job-run blob is deleted.
					Queue.getInstance().push(wb, con, false);
					BlobUtil.deleteJobRunWbState(jobStatus.getRunID());
				}
			}
		} catch(Exception e) {
			// Any exception stops the remaining entries; entries handled earlier keep their table
			// and blob changes, and the failure is rethrown with the last retry run id and any
			// missing-blob notes.
			String sAppend = "";
			if(stbBadRuns.length() > 0) {
				sAppend = "\nRetry warning for jobs: " +stbBadRuns.toString();
			}
			throw new RetryJobException("Failed at retry job runid:"+lCurrentRunId+sAppend, e);
		}
		return stbBadRuns.toString();
	}
}
