/*
 * A thread meant as the JVM shutdown hook. start() launches it only while the node is RUNNING,
 * after switching NodeInstance to hook mode. now() is also gated on RUNNING. It closes the
 * manager, asks each agent Wb thread to shut down quickly, records the engine's exit and runs the
 * task and job cleanup with the reason "System shutdown". Any throwable ends it silently.
 */
package dranovel.jobserver.server;

import java.util.Iterator;

import dranovel.jobserver.core.flow.NodeEngineStatusTable;
import dranovel.jobserver.core.flow.NodeWbManager;
import dranovel.jobserver.core.flow.OpStatusTable;
import dranovel.jobserver.core.flow.SharedDbCon;
import dranovel.jobserver.core.flow.StatusTable;
import dranovel.jobserver.core.flow.WbState;
import dranovel.jobserver.util.ResourceFactory;

public class NodeJSShutdownHook extends Thread {
	/**
	 * Unlike Thread.start, this does nothing unless the node is RUNNING.
	 */
	public void start() {
		if (NodeInstance.getInstance().getNodeRunState() == NodeInstance.NodeRunState.RUNNING) {
			NodeInstance.getInstance().setShutdownHook();
			super.start();
		}
	}
	
	public void run() {
		now();
	}
	
	private void now() {		
		try {
			if (NodeInstance.getInstance().getNodeRunState() != NodeInstance.NodeRunState.RUNNING)
				return;

			//we are in the shutdown hook now - set the mode
			NodeInstance.getInstance().setShutdownHook();

			NodeWbManager oWbMgr = NodeInstance.getInstance().getWbManager();

			oWbMgr.close();

			//now shutdown all AgentWbs
			Iterator<WbState> oAgentItr = oWbMgr.getWbStateSet().iterator();

			while(oAgentItr.hasNext()) {
				WbState oAgentWbState = oAgentItr.next();
				oAgentWbState.getWbThread().setShutdownQuick();
			}

			// Uses the shared writer connection, this node's id and the run id.
			NodeEngineStatusTable.exitingEngine(ResourceFactory.getInstance().getNodeID(), NodeInstance.getInstance().getNodeRunID(), 4, SharedDbCon.getInstance().getDbWrapperWriter().getCurrentCon());
	    	new OpStatusTable().shutdownAllTasksCleanup(SharedDbCon.getInstance().getDbWrapperWriter().getCurrentCon(), "System shutdown", ResourceFactory.getInstance().getNodeID());
			new StatusTable().shutdownAllJobsCleanup(SharedDbCon.getInstance().getDbWrapperWriter().getCurrentCon(), "System shutdown", ResourceFactory.getInstance().getNodeID());
		}
		catch(Throwable oThr) {
		}
	}	
}
