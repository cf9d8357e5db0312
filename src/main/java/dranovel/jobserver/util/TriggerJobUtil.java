/*
 * Starts one on-demand run of a scheduled job and reports the outcome as a number. runJob checks
 * the server state, takes a pooled connection with auto-commit off and passes it to run. run looks
 * up the job, reloads its cached dates and tasks when they are stale, draws a run id, builds the
 * run state and pushes it onto the queue. The connection is closed in every case.
 */
package dranovel.jobserver.util;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.ArrayList;
import java.util.Map;

import dranovel.common.db.DbConnection;
import dranovel.common.util.Debug;
import dranovel.jobserver.access.ServerStateException;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.Queue;
import dranovel.jobserver.core.flow.RunIdCounter;
import dranovel.jobserver.core.flow.SuperScheduler;
import dranovel.jobserver.core.flow.WbFacade;
import dranovel.jobserver.core.flow.WbState;
import dranovel.jobserver.core.flow.dba.DateReader;
import dranovel.jobserver.core.flow.dba.TaskFactory;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.server.ServerContainer;

public class TriggerJobUtil {

	/**
	 * Returns the new run id, -2 for an unknown or retired job, -3 when a one-at-a-time job is
	 * already running, or -1 when queuing fails. Only failures outside run's own handling, such as
	 * getting the connection, surface as ServerTxException.
	 */
	public long runJob(long jobId, Date custDate1, Date custDate2, String name, int priority, Map<String, Object> jpMap) throws ServerTxException, ServerStateException {
		if (!ServerContainer.getInstance().isServerRunningNormal()) {
			throw new ServerStateException( "Server not Running");
		}
		DbConnection dbcon = null;
		try {
			dbcon = ResourceFactory.getInstance().getPool().getDbConnection();
			dbcon.getJdbcConnection().setAutoCommit(false);
			return run(dbcon, jobId ,custDate1, custDate2, name, priority, jpMap);
		} catch (Exception aEx) {
			SysLog.getInstance().logError("Error when running job id=" + jobId, aEx);
			throw new ServerTxException(aEx);
		} finally {
			if (null != dbcon) {
				dbcon.close();
			}
		}
	}

	private long run(DbConnection dbcon, long jobId, Date aCustDate1, Date aCustDate2, String aSession, int iClientPriority, Map<String, Object> mJP) {
		Queue oQueue = null;
		WbFacade oFacade = null;
		WbState oState = null;

		long lRunId = -2;

		oFacade = SuperScheduler.getInstance().getJob(jobId);

		if (oFacade == null) {
			return -2;
		}
		
		// retired job
		if(oFacade.getJobModel().tRetired == 2){
			return -2;
		}

		// ONE-AT-TIME-CHECK EARLY TERMINATE..
		if (oFacade.isOneAtTimeJobAlreadyRunning()) {
			// This check comes before any database work, so a busy one-at-a-time job costs neither
			// a reload nor a run id.
			return -3;
		}

		try {

			// Is Dt refresh required or cached dates stale - YES reload from
			// datestring db
			if (oFacade.isDateInfoNeedLoading()) {
				DateReader aDt = new DateReader(oFacade.getJobModel().lJobId, dbcon);
				aDt.execute();
				oFacade.updateJobDateInfo(aDt.getCustomDateModel(), aDt.getSupSchedContainer());
			}

			// Is Task refresh required or cached Tasks stale -YES reload from
			// task db
			if (oFacade.isAllTasksNeedLoading() || oFacade.isTaskNeedLoading() || oFacade.isExpiredBeanEpoch(Calendar.getInstance())) {

				Debug.print_1("isExpiredBeanEpoch is true", this);
				oFacade.markAllTasksDirty();

				ArrayList aNewTasks = TaskFactory.getAllOpDataList(dbcon, oFacade.getJobModel().lJobId, true);
				oFacade.updateAllTasks(aNewTasks);
			}

			lRunId = RunIdCounter.getInstance().getNextRunIdFast(dbcon);
			
			oState = new WbState(oFacade, 2, lRunId);

			Date oDate = new Date();
			oState.setRunDate(oDate);
			oState.setSchedTime(oDate);

			oState.setStartDateRange(aCustDate2);
			oState.setEndDateRange(aCustDate1);
			oState.setJobProperties(mJP);
			oState.setUserName(aSession);
			// -1 means no client priority
			if (iClientPriority != -1) {
				oState.setPriority(iClientPriority);
				oState.setOrigPriority(iClientPriority);
			}
			oQueue = Queue.getInstance();
			// Repeated after the reloads and the run id draw, so a run of the same job that
			// started in the meantime still blocks this one; the run id already drawn is then left
			// unused.
			if (oFacade.isOneAtTimeJobAlreadyRunning()) // DOUBLE LOCK CHK
			{
				return -3;
			}
			oQueue.push(oState, dbcon);
			oState.oneAtTimeJobStartCheck(); // ONE-AT-TIME-CHECK LATE

		} catch (Exception aEx) {
			SysLog.getInstance().logError(aEx);
			try {
				if (dbcon != null) {
					// Because runJob turned auto-commit off, a failure rolls back the open
					// transaction, and run returns -1 instead of throwing.
					dbcon.getJdbcConnection().rollback();
				}
			} catch (SQLException aE) {
				SysLog.getInstance().logError(aE);

			}
			return -1;
		}

		return lRunId;
	}

}
