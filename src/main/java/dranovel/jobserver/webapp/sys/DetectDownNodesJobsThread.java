package dranovel.jobserver.webapp.sys;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.access.ContainerException;
import dranovel.jobserver.access.RemoteAgentServiceProxy;
import dranovel.jobserver.access.RemoteAppResourceProxy;
import dranovel.jobserver.core.flow.NodeEngineStatusTable;
import dranovel.jobserver.core.flow.PersistentQueue;
import dranovel.jobserver.core.flow.RetryJobException;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.wgf.base.WebLog;

/**
 * This class runs periodically to determine if another node is down. If it finds that it is
 * down, it will process the failed node jobs.
 * 
 */
public class DetectDownNodesJobsThread extends Thread {
	private static DetectDownNodesJobsThread _oSelf = null;

	private boolean _bActive = true;

	/**
	 * Number of milliseconds to wait between heart beat activity
	 */
	private long _lSleepTime = 30000;

	/**
	 * Number of seconds back to look back at to catalog potentially failed nodes
	 */
	private int _bHeartbeatSecondsBack = 600;

	/**
	 * Default constructor.
	 */
	private DetectDownNodesJobsThread() {
	}

	/**
	 * Constructor with time spent between cycles and heartbeat look back.
	 */
	private DetectDownNodesJobsThread(int iSecondsBetweenCycles, int iSecondsHeartbeatback) {
		_lSleepTime = iSecondsBetweenCycles * 1000;
		_bHeartbeatSecondsBack = iSecondsHeartbeatback;
	}

	/**
	 * Gets instance of the singleton
	 * 
	 * @return instance of this singleton
	 */
	public static DetectDownNodesJobsThread getInstance() {
		return _oSelf;
	}

	/**
	 * Init instance with constructor
	 * 
	 * @param iSecondsBetweenCycles
	 * @param iSecondsHeartbeatback
	 */
	public static void initInstance(int iSecondsBetweenCycles, int iSecondsHeartbeatback) {
		if (_oSelf == null) {
			_oSelf = new DetectDownNodesJobsThread(iSecondsBetweenCycles, iSecondsHeartbeatback);
		}
	}

	/**
	 * Method is driven by start()
	 */
	@Override
	public void run() {
		while (this._bActive) {
			this.loop();
		}
	}

	/**
	 * Loop
	 */
	private synchronized void loop() {
		// Do heartbeat processing in try/catch just in case
		try {
			if (!this._bActive) {
				return;
			}

			this.doTheDeedNew();

		} catch (Throwable oThrow) {
			WebLog.getInstance().logError("Problem during Node Server Heartbeat check", oThrow);
		}

		// Enter sleep state
		try {
			this.wait(this._lSleepTime);
		} catch (InterruptedException oE) {
		}
	}

	/**
	 * Finds down nodes and processes the jobs they left behind
	 */
	private synchronized void doTheDeedNew() {

		// If client server is located on the current scheduler server, don't detect down nodes.
		if (ResourceFactory.getInstance().isClientOnCurrentSchedServer()) {
			return;
		}

		NodeEngineStatusTable oStatusTable = new NodeEngineStatusTable();
		DbConnection oDb = null;
		try {
			//
			// Determine if any nodes have down with jobs that need to be queued up again
			//
			oDb = RemoteAppResourceProxy.getInstance().getDbConnection();
			Map oMapNodeIdLocations = oStatusTable.findDownAgents(oDb, this._bHeartbeatSecondsBack);
			if (oMapNodeIdLocations.size() == 0) {
				return;
			}

			// Cross check list of agents found in db which by heartbeat appear down
			// with actual runtime service. If actually up, remove from check
			Set set = new HashSet(oMapNodeIdLocations.keySet());
			Iterator itNodeIds = null;
			itNodeIds = set.iterator();
			while (itNodeIds.hasNext()) {
				Long oNodeId = (Long) itNodeIds.next();
				String sUrl = (String) oMapNodeIdLocations.get(oNodeId);
				if (RemoteAgentServiceProxy.getInstance().getSimpleAgentServerStatus(sUrl) >= -1) {
					oMapNodeIdLocations.remove(oNodeId);
				}
			}
			if (oMapNodeIdLocations.size() == 0) {
				return; // Back to sleep
			}

			// Clean up the jobs of the nodes that are really down
			oStatusTable.findDownAgentsJobsAndCleanup(oDb, oMapNodeIdLocations,
					this._bHeartbeatSecondsBack);

			// Process the retrying job runs
			String sWarnings = PersistentQueue.processRetryJobRuns(oDb, PersistentQueue.RETRY_CALL_FROM.OTHER_NODE);
			if (sWarnings.length() > 0) {
				WebLog.getInstance().logWarn("Jobs retry warnings: \n" + sWarnings);
			}
		} catch (RetryJobException oRe) {
			WebLog.getInstance().logError("Job Retry attempt failure:" + oRe.toString(), oRe);
			return;
		} catch (ContainerException oCe) {
			WebLog.getInstance().logError(oCe);
			return;
		} catch (SQLException oTe) {
			WebLog.getInstance().logError(oTe);
			return;
		} finally {
			if (oDb != null) {
				oDb.close();
			}
		}
	}

	/**
	 * Signals for thread to stop
	 */
	public synchronized void shutdownThread() {
		this._bActive = false;
		this.notifyAll();
	}

}
