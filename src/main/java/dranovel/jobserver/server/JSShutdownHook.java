package dranovel.jobserver.server;

import java.util.Iterator;

import dranovel.jobserver.core.flow.EngineStatusTable;
import dranovel.jobserver.core.flow.OpStatusTable;
import dranovel.jobserver.core.flow.SharedDbCon;
import dranovel.jobserver.core.flow.StatusTable;
import dranovel.jobserver.core.flow.WbMaster;
import dranovel.jobserver.core.flow.WbState;
import dranovel.jobserver.util.ResourceFactory;

/**
 * JVM shutdown hook: marks local workbenches for quick shutdown, records the engine as exiting,
 * and unless minimal logic is set, marks running tasks and jobs as errored.
 */
public class JSShutdownHook extends Thread {

	public JSShutdownHook() {
	}

	@Override
	public void run() {
		this.now();
	}

	private void now() {
		Iterator itDownNodes;
		WbState oWb;

		try { 
			if (!ServerContainer.getInstance().isServerRunningNotSync()) { // if server is not running or already shutdown then return
				return;
			}

			// Running states 2 and 3 skip all cleanup.
			if (ServerContainer.getInstance().getRunning() == 3 || ServerContainer.getInstance().getRunning() == 2) {
				return;
			}

			// tell all local workbenches to shut down quickly
			itDownNodes = WbMaster.getInstance().getAllWbsRunningList().iterator();
			while (itDownNodes.hasNext()) {
				oWb = (WbState) itDownNodes.next();
				// Remote node workbenches are not touched; only local workbench threads are told
				// to stop quickly.
				if (!oWb.isRemoteNode()) {
					oWb.getWbThread().setShutdownQuick();
				}
			}

			// also write to db that the engine is now offline
			EngineStatusTable.exitingEngine(ServerContainer.getInstance().getEngineStartupID(), 4, SharedDbCon.getInstance().getDbWrapperWriter().getCurrentCon());

			// Minimal mode still records the engine exit but skips the task and job status
			// cleanup.
			if (!ServerContainer.getInstance().isMinimalShutdownHookLogic()) {
				// clean up all tasks on server -
				// if task was running, need to set task status as error
				OpStatusTable oOpStatus = new OpStatusTable();
				oOpStatus.shutdownAllTasksCleanup(SharedDbCon.getInstance().getDbWrapperWriter().getCurrentCon(), "System shutdown", ResourceFactory.getInstance().getNodeID());

				// clean up all jobs on server -
				// if job was running, need to set job status as error
				StatusTable oJobStatus = new StatusTable();
				oJobStatus.shutdownAllJobsCleanup(SharedDbCon.getInstance().getDbWrapperWriter().getCurrentCon(), "System shutdown", ResourceFactory.getInstance().getNodeID());
			}

		} catch (Throwable e) {
		}
	}
}
