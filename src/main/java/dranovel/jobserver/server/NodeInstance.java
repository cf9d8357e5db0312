/*
 * Holds node-wide state behind a lazily created singleton: run state, shutdown mode, run id, a
 * message counter, and the manager and queue handed in by startup. The shutdown setters check and
 * update state and mode under the instance lock, so a repeated request is ignored or escalated.
 * All setters except setShutdownHook can start a NodeShutdownMonitorThread.
 * checkAgentPartitionStatsRaw packs one agent's load and frozen flag, together with node data,
 * into a six-slot array.
 */
package dranovel.jobserver.server;

import dranovel.jobserver.core.flow.AgentInfo;
import dranovel.jobserver.core.flow.NodeQueue;
import dranovel.jobserver.core.flow.NodeWbManager;

public class NodeInstance {
	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static NodeInstance _oSelf = null;
	public static enum NodeRunState { IDLE, STARTING_UP, RUNNING, IN_SHUTDOWN_PROCESS, SHUTDOWN_COMPLETE };
	public static enum NodeShutdownMode { NA, SHUTDOWN_GRACEFUL, SHUTDOWN_NOW, SHUTDOWN_HOOK, SHUTDOWN_PRONTO };
	
	private NodeWbManager _oNodeMgr = null;
	private NodeQueue _oNodeQueue = null;
	
	private NodeRunState _oNodeRunningState = NodeRunState.IDLE;
	private NodeShutdownMode _oNodeShutdownHowFlag = NodeShutdownMode.NA;
	
	/**
	 * Stays -1 until setNodeRunID is called.
	 */
	private long _lNodeRunId = -1;
	public long _lMsgCounter = 0;
	
	private NodeInstance() {}
	
	/**
	 * Stores what getWbManager and getQueue return, then sets RUNNING, the only state in which
	 * setShutdownGraceful acts.
	 */
	public void startup(NodeWbManager nodeWbMgr, NodeQueue nodeQueue) {
		_oNodeMgr = nodeWbMgr; 
		_oNodeQueue = nodeQueue;
		_oNodeRunningState = NodeRunState.RUNNING;
	}
	
	static public NodeInstance getInstance() {
		if (_oSelf == null)
			_oSelf = new NodeInstance();
		
		return(_oSelf);
	}
	
	public boolean isInGracefulShutdown() {
		if (_oNodeShutdownHowFlag == NodeShutdownMode.SHUTDOWN_GRACEFUL)
			return(true);
		else
			return(false);
	}

	/**
	 * Post-increment under the instance lock gives each caller a distinct value: the first call
	 * returns 0, the next returns 1.
	 */
	public synchronized long getNextMsgCounter() {
		return(_lMsgCounter++);
	}
	public void setNodeRunID(long lRunId) {
		_lNodeRunId = lRunId;
	}
	
	public long getNodeRunID() {
		return(_lNodeRunId);
	}
	
	public void setStartingUp() {
		_oNodeRunningState = NodeRunState.STARTING_UP;		
	}
	
	/**
	 * Acts only on a RUNNING node whose mode is still NA, so a graceful request after any other
	 * shutdown request changes nothing.
	 */
	public synchronized void setShutdownGraceful() {
		if (_oNodeRunningState != NodeRunState.RUNNING)
			return;
		
		if ((_oNodeShutdownHowFlag == NodeShutdownMode.SHUTDOWN_GRACEFUL) ||
				(_oNodeShutdownHowFlag == NodeShutdownMode.SHUTDOWN_NOW) ||
				(_oNodeShutdownHowFlag == NodeShutdownMode.SHUTDOWN_HOOK) ||
				(_oNodeShutdownHowFlag == NodeShutdownMode.SHUTDOWN_PRONTO))
			return;
					
		_oNodeRunningState = NodeRunState.IN_SHUTDOWN_PROCESS;			
		_oNodeShutdownHowFlag = NodeShutdownMode.SHUTDOWN_GRACEFUL;
		
		NodeShutdownMonitorThread oShutdownThread = new NodeShutdownMonitorThread(4);
		oShutdownThread.start();

	}
	
	/**
	 * On an IDLE node this only starts a monitor thread and leaves state and mode unchanged. If
	 * the mode is already now, hook or pronto, it is raised to pronto. If the mode is NA or
	 * graceful, it becomes now. So graceful followed by now gives now, and now called twice gives
	 * pronto.
	 */
	public synchronized void setShutdownNow() {
		if (_oNodeRunningState == NodeRunState.IDLE) {
			NodeShutdownMonitorThread oShutdownThread = new NodeShutdownMonitorThread(1);
			oShutdownThread.start();
			return;
		}

		if ((_oNodeShutdownHowFlag == NodeShutdownMode.SHUTDOWN_NOW) || 
				(_oNodeShutdownHowFlag == NodeShutdownMode.SHUTDOWN_HOOK) || 
				(_oNodeShutdownHowFlag == NodeShutdownMode.SHUTDOWN_PRONTO)) {
			_oNodeShutdownHowFlag = NodeShutdownMode.SHUTDOWN_PRONTO;
			NodeShutdownMonitorThread oShutdownThread = new NodeShutdownMonitorThread(1);
			oShutdownThread.start();
		}
		else {
			_oNodeRunningState = NodeRunState.IN_SHUTDOWN_PROCESS;
			_oNodeShutdownHowFlag = NodeShutdownMode.SHUTDOWN_NOW;
		
			NodeShutdownMonitorThread oShutdownThread = new NodeShutdownMonitorThread(3);
			oShutdownThread.start();
		}
	}
	
	public synchronized void setShutdownPronto() {
		_oNodeRunningState = NodeRunState.IN_SHUTDOWN_PROCESS;		
		_oNodeShutdownHowFlag = NodeShutdownMode.SHUTDOWN_PRONTO;
		
		NodeShutdownMonitorThread oShutdownThread = new NodeShutdownMonitorThread(2);
		oShutdownThread.start();
	}

	/**
	 * Only records state and mode; unlike the other setters it starts no thread.
	 */
	public synchronized void setShutdownHook() {
		_oNodeRunningState = NodeRunState.IN_SHUTDOWN_PROCESS;
		_oNodeShutdownHowFlag = NodeShutdownMode.SHUTDOWN_HOOK;
	}
	
	public void setShutdownComplete() {
		_oNodeRunningState = NodeRunState.SHUTDOWN_COMPLETE;
	}
	
	public NodeRunState getNodeRunState() {
		return(_oNodeRunningState);
	}

	public NodeShutdownMode getNodeShutdownMode() {
		return(_oNodeShutdownHowFlag);
	}

	public NodeQueue getQueue() {
		return(_oNodeQueue);
	}
	
	public NodeWbManager getWbManager() {
		return(_oNodeMgr);
	}

	public long[] checkAgentPartitionStats(long lAgentId) {
		return(checkAgentPartitionStatsRaw(NodeInstance.getInstance().getWbManager().getAgentInfo(lAgentId)));	
	}
	
	public long[] checkAgentPartitionStatsRaw(AgentInfo oAgentInfo) {
		// Slot 0 is the running size, 1 the max size, 2 the agent partition flag, 3 the run id, 4
		// the next counter value, and 5 the manager frozen flag; both flags use 2 for frozen and 1
		// otherwise.
		long[] lNextAvail = new long[6];
		
		lNextAvail[0] = oAgentInfo.getCurrentRunningSize();
		lNextAvail[1] = oAgentInfo.getMaxSize();
		
		//2 = frozen, 1 = active
		if (oAgentInfo.isFrozenAgentPartitionRel())
			lNextAvail[2] = 2L;
		else
			lNextAvail[2] = 1L;
	
		lNextAvail[3] = NodeInstance.getInstance().getNodeRunID();
		lNextAvail[4] = NodeInstance.getInstance().getNextMsgCounter();
		
		if (NodeInstance.getInstance().getWbManager().isFrozen())
			lNextAvail[5] = 2L;
		else
			lNextAvail[5] = 1L;

		return(lNextAvail);
	}
}
