/*
 * Exposes a node's control and agent-partition operations as an RMI remote object. Nearly every
 * method reads the shared NodeInstance singleton and its getWbManager() result, and checks the
 * node run state and a non-null manager before delegating to it. Lifecycle calls (start, shutdown
 * flags) change NodeInstance state. Status methods all derive from statusAndState and remap its
 * codes. relayJobToAgentServer hands a remote job to the node queue and packs the outcome into a
 * seven-slot array through populateJobRunResult.
 */
package dranovel.jobserver.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

import dranovel.common.db.DbConnection;
import dranovel.common.util.Debug;
import dranovel.jobserver.access.AgentServerStateException;
import dranovel.jobserver.access.ServerStateException;
import dranovel.jobserver.core.flow.AgentInfo;
import dranovel.jobserver.core.flow.WbState;
import dranovel.jobserver.core.flow.WbStateInfo;
import dranovel.jobserver.core.log.StartupLog;
import dranovel.jobserver.server.NodeInstance.NodeRunState;
import dranovel.jobserver.util.ResourceFactory;

/**
 * Implementation of the <code>NodeServerInf</code> interface.
 * 
 */
public class NodeServerImp extends UnicastRemoteObject implements NodeServerInf {

	/**
	 * The UnicastRemoteObject super constructor exports this object on an anonymous port, so it
	 * can take remote calls as soon as construction finishes.
	 */
	public NodeServerImp() throws RemoteException {
		super();
		
		
	}

	/** This method does nothing and immediately returns if called
	 * 
	 */
	public void init() throws RemoteException {
	}

	public void checkContainerResponding()  throws RemoteException{
		// nothing to do
	}
	
	/**
	 * Synchronized so concurrent remote start calls run one at a time; startup only proceeds from
	 * IDLE, and any other run state returns silently without an error.
	 */
	public synchronized void start() throws RemoteException {
		if (NodeInstance.getInstance().getNodeRunState() == NodeRunState.IDLE) {

			DbConnection dbConnection = null;

			try {
				dbConnection = ResourceFactory.getInstance()
						.getDriver().getDbConnection();

				StartupLog.getInstance().logMsg("Grabbed new DB connection one");
				NodeServerContainer nodeServer = new NodeServerContainer();
				
				// The connection is closed in the finally block once startServer returns or
				// throws, so it serves only for the duration of this call.
				nodeServer.startServer(dbConnection);

			} catch (Exception ex) {
				StartupLog.getInstance().logError(
						"Failed to get db con for startup usage", ex);
				// The cause is only written to the startup log; the RemoteException carries no
				// message or cause, so the remote caller sees a bare failure.
				throw new RemoteException();

			} finally {
				if (dbConnection != null) {
					dbConnection.close();
				}
			}
		}

	}

	
	/*
	 * Returns the server status derived from the node run state, the agent's
	 * frozen flag and the graceful shutdown flag:
	 * 1 idle, 2 starting up, 3 running, 4 running but frozen,
	 * 5 in graceful shutdown, 6 otherwise
	 */
	public int statusAndState() throws RemoteException {
		// The order of checks decides the code: graceful shutdown is reported only when the run
		// state is not IDLE, STARTING_UP or RUNNING. For example, RUNNING plus frozen plus
		// graceful shutdown yields 4, not 5.
		NodeRunState currentNodeRunState = NodeInstance.getInstance().getNodeRunState();
		boolean agentFrozen = false;
		
		// With no manager, agentFrozen stays false, so a RUNNING node without a manager reports 3.
		if (NodeInstance.getInstance().getWbManager() != null) {
			agentFrozen = NodeInstance.getInstance().getWbManager().isFrozen();
		}
		boolean gracefullShutdown = NodeInstance.getInstance().isInGracefulShutdown();

		if (currentNodeRunState == NodeRunState.IDLE) {
			return 1;
		}

		if (currentNodeRunState == NodeRunState.STARTING_UP) {
			return 2;
		}

		if (currentNodeRunState == NodeRunState.RUNNING && agentFrozen == false) {
			return 3;
		}

		if (currentNodeRunState == NodeRunState.RUNNING && agentFrozen == true) {
			return 4;
		}

		if (gracefullShutdown) {
			return 5;
		}

		return 6;
	}
	
	/**
	 * Can only return 1, 3, 5 or 6; for example, a node that is starting up reports 3, the same as
	 * a running one.
	 */
	public int status() throws RemoteException{
		int status = statusAndState();
		
		// Here we want to norm frozen and starting up back to running so client does not know about internal states
		if (status == 4 || status == 2) {
			return 3;
		}
		
		return status;
	}

	/**
	 * Collapses the six codes to four: 1 or 2 gives 0, 3 or 4 gives 1, 5 gives 2 and 6 gives 3.
	 * The checks are independent ifs, but each input matches exactly one, so the initial 0 is only
	 * kept for codes 1 and 2.
	 */
	public int statusSimple() throws RemoteException{
		int statusComplex = statusAndState();
		int statusSimpleReturn = 0;
		
		if (statusComplex == 1 || statusComplex == 2) {
			statusSimpleReturn = 0;
		}
		
		if (statusComplex == 3 || 
				statusComplex == 4) {
			statusSimpleReturn = 1;
		}
		
		if (statusComplex == 5) {
			//in graceful shutdown
			statusSimpleReturn = 2;
		}
		
		if (statusComplex == 6) {
			statusSimpleReturn = 3;
		}
			
		return statusSimpleReturn;
	}

	/**
	 * Only the manager's presence is checked, not the run state, so thawing works in any run state
	 * once a manager exists.
	 */
	public void setAgentStateActive() throws RemoteException, ServerStateException {
			
			if (NodeInstance.getInstance().getWbManager() == null) {
				throw new ServerStateException("Agent not running");
			}
			
			NodeInstance.getInstance().getWbManager().thaw();		
	}

	public void setAgentStateInactive() throws RemoteException, ServerStateException {
			
			if (NodeInstance.getInstance().getWbManager() == null) {
				throw new ServerStateException("Agent not running");
			}
			
			NodeInstance.getInstance().getWbManager().freeze();
	       
	}

	/**
	 * Active is defined as the manager not being frozen; without a manager this throws rather than
	 * returning false.
	 */
	public boolean isAgentStateActive()  throws RemoteException, ServerStateException{
	    
		if (NodeInstance.getInstance().getWbManager() == null) {
			throw new ServerStateException("Agent not running");
		}
			
	    return !NodeInstance.getInstance().getWbManager().isFrozen();
		
	}


	/**
	 * Returns immediately without blocking: 0 when the node is RUNNING and has a manager, 1
	 * otherwise.
	 */
	public int getServerStatusAndWait()  throws RemoteException{
		if (NodeInstance.getInstance().getNodeRunState() == NodeRunState.RUNNING &&
			NodeInstance.getInstance().getWbManager() != null) {
			return 0;
		}
		
	    return 1;
		
	}

	/**
	 * Only sets a flag on NodeInstance and returns at once; it does not wait for running jobs to
	 * finish.
	 */
	public void shutdownServerGracefully()  throws RemoteException{
		NodeInstance.getInstance().setShutdownGraceful();
	}

	/**
	 * Like the graceful variant, this only sets the flag and returns without waiting.
	 */
	public void shutdownServerNow()  throws RemoteException{
		
		NodeInstance.getInstance().setShutdownNow();

	}

	public int shutdownContainer() throws RemoteException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * Reports 0 both when the node is not running and when it has no manager, so callers cannot
	 * tell those apart from an idle agent.
	 */
	public int getCurrentRunningJobs()  throws RemoteException{
		
		if (NodeInstance.getInstance().getNodeRunState() != NodeRunState.RUNNING) {
			return 0;
		}
		
		if (NodeInstance.getInstance().getWbManager() == null) {
			return 0;
		}
			
		return NodeInstance.getInstance().getWbManager().getAgentCurrentRunningSize();
		
	}

	/**
	 * Uses -1 as the not-available value, unlike getCurrentRunningJobs, which returns 0 in the
	 * same states.
	 */
	public int getMaxAllowedJobs() throws RemoteException{
		
		if (NodeInstance.getInstance().getNodeRunState() != NodeRunState.RUNNING) {
			return -1;
		}
		
		if (NodeInstance.getInstance().getWbManager() == null) {
			return -1;
		}
				
		return NodeInstance.getInstance().getWbManager().getAgentMaxEffPoolSize();
		
	}


	/**
	 * Three outcomes: 0 when not running or without a manager, -1 when the partition id is
	 * unknown, otherwise that partition's current running count.
	 */
	public int getCurrentRunningJobs(long agentPartitionId) throws RemoteException{
		
		if (NodeInstance.getInstance().getNodeRunState() != NodeRunState.RUNNING) {
			return 0;
		}
		
		if (NodeInstance.getInstance().getWbManager() == null) {
			return 0;
		}
		
		AgentInfo info = NodeInstance.getInstance().getWbManager().getAgentInfo(agentPartitionId);
		if (info != null) {
			return info.getCurrentRunningSize();
		}
		else {
			return -1;
		}
		
		
	}

	/**
	 * Returns 0 when not running, whereas the no-argument overload returns -1 in that state; an
	 * unknown partition gives -1.
	 */
	public int getMaxAllowedJobs(long agentPartitionId) throws RemoteException{

		if (NodeInstance.getInstance().getNodeRunState() != NodeRunState.RUNNING) {
			return 0;
		}
		
		if (NodeInstance.getInstance().getWbManager() == null) {
			return 0;
		}
		
		AgentInfo info = NodeInstance.getInstance().getWbManager().getAgentInfo(agentPartitionId);
		if (info != null) {
			return info.getMaxSize();
		}
		else {
			return -1;
		}
		
		
	}
	
	/**
	 * Thaws only the given resource group; the whole-agent frozen flag is left as it is.
	 */
	public void setAgentPartitionStateActive(long resourceGroup) throws RemoteException, ServerStateException {
		
		if (NodeInstance.getInstance().getWbManager() == null) {
			throw new ServerStateException("Agent not running");
		}
		
		NodeInstance.getInstance().getWbManager().thaw(resourceGroup);
		
	}

	/**
	 * Freezes only the given resource group, leaving other partitions able to take jobs.
	 */
	public void setAgentPartitionStateInactive(long resourceGroup) throws RemoteException, ServerStateException {
		
		if (NodeInstance.getInstance().getWbManager() == null) {
			throw new ServerStateException("Agent not running");
		}
		
		NodeInstance.getInstance().getWbManager().freeze(resourceGroup);
		
	}

	public void updateAgentPartitionSize(long resourceGroup, int size) throws RemoteException, ServerStateException {
		
		if (NodeInstance.getInstance().getWbManager() == null) {
			throw new ServerStateException("Agent not running");
		}
		
		// The new maximum is passed through unchecked; any validation of size is left to the
		// manager.
		NodeInstance.getInstance().getWbManager().setMaxSize(resourceGroup, size);
	}

	public void createAgentPartition(String hostName, long resoruceGroup, long clientKey, String partitionName, int partitionSize, boolean paused) 
			throws RemoteException, ServerStateException {
		
		if (NodeInstance.getInstance().getWbManager() == null) {
			throw new ServerStateException("Agent not running");
		}
		
		// The fifth argument is the negation of paused, so a partition created with paused true
		// gets false there; the fourth argument starts at 0.
		AgentInfo newAgentInfo = new AgentInfo(resoruceGroup, clientKey, partitionSize, 0, !paused );
		newAgentInfo.setPartitionName(partitionName);
		newAgentInfo.setHostname(hostName);
		NodeInstance.getInstance().getWbManager().addAgentPartition(newAgentInfo);
		
	}

	/**
	 * Return codes: -2 when the partition is unknown, -1 when it is not frozen, a positive count
	 * of running jobs when some are still running, and 0 after removal. For example, a frozen
	 * partition with 3 running jobs returns 3 and stays in place until the caller tries again.
	 */
	public int deleteAgentPartition(long resourceGroup) throws RemoteException, AgentServerStateException {
		
		if (NodeInstance.getInstance().getWbManager() == null) {
			throw new AgentServerStateException("Agent not running");
		}
		
		AgentInfo info = NodeInstance.getInstance().getWbManager().getAgentInfo(resourceGroup);
		if (info != null) {
			
			if (!info.isFrozenAgentPartitionRel()) {
				// it must be paused
				return -1;
			}
			
			if (info.getCurrentRunningSize() > 0) {
				return info.getCurrentRunningSize(); 
			}
			
			// alright we can do it

			NodeInstance.getInstance().getWbManager().removeAgentPartition(resourceGroup);
			
			return 0;
		}
		
		// it was not found
		return -2;
	}
	
	/**
	 * Unlike the setters, this requires both a manager and the RUNNING state before returning the
	 * list.
	 */
	public List<AgentInfo> getAgentPartitionInfoList() throws RemoteException, AgentServerStateException  {
		
		if (NodeInstance.getInstance().getWbManager() != null &&
			NodeInstance.getInstance().getNodeRunState() == NodeRunState.RUNNING) {
			
			return NodeInstance.getInstance().getWbManager().getAgentInfoList();	
		}
		
		throw new AgentServerStateException("Agent not running");
	}
	
	public AgentInfo getAgentPartitionInfo(long resoruceGroup) throws RemoteException, AgentServerStateException  {
		
		if (NodeInstance.getInstance().getWbManager() != null &&
			NodeInstance.getInstance().getNodeRunState() == NodeRunState.RUNNING) {
			
			return NodeInstance.getInstance().getWbManager().getAgentInfoStatus(resoruceGroup);	
		}
		
		throw new AgentServerStateException("Agent not running");
	}

	/**
	 * Checks only for a manager, not the run state, and reads the stats from NodeInstance rather
	 * than from the manager.
	 */
	public long[] checkAgentPartitionStats(long resourceGroup)  throws RemoteException, ServerStateException {
		
		if (NodeInstance.getInstance().getWbManager() == null) {
			throw new ServerStateException("Agent not running");
		}
		
		return NodeInstance.getInstance().checkAgentPartitionStats(resourceGroup);

	}
	
	public int[] getAgentStats() throws RemoteException, AgentServerStateException {
		// 0 - current running size
		// 1 - agent's max size
		// 2 - state: 1 ready, 2 frozen

		Debug.print_1("getAgentStats(): enter", this);	
		
		// Both guard failures throw the same exception with the same message, so callers cannot
		// tell which condition failed.
		if (NodeInstance.getInstance().getNodeRunState() != NodeRunState.RUNNING) {
			throw new AgentServerStateException("Agent not running");
		}
		
		if (NodeInstance.getInstance().getWbManager() == null) {
			throw new AgentServerStateException("Agent not running");
		}
		
		int data[] = new int[3];
		data[0] = NodeInstance.getInstance().getWbManager().getAgentCurrentRunningSize();
		
		data[1] = NodeInstance.getInstance().getWbManager().getAgentMaxEffPoolSize();
		
		if (NodeInstance.getInstance().getWbManager().isFrozen()) {
			data[2] = 2;
		}
		else {
			data[2] = 1;
		}
		
		Debug.print_1("getAgentStats(): exit", this);
		return data;
	}

	/**
	 * Slot 0 is the return code: 1 for accepted, -1 or -2 for the queue refusals below, and -5
	 * when the node cannot take the job.
	 */
	public long[] relayJobToAgentServer(WbState state)  throws RemoteException {
		
		
		// 0 return code
		// 1 current size
		// 2 max partition size
		// 3 state: free 1 , pause 2
		// 4 this server's run id
		// 5 also we provide this servers incremental seq number
		// 6 agent's state - is it frozen or not
		
		long returnStats[] = new long[7];
		
		if (NodeInstance.getInstance().getNodeRunState() != NodeRunState.RUNNING ||
				NodeInstance.getInstance().getWbManager() == null) {
			// Only slot 0 is set here; the remaining six slots stay 0.
			returnStats[0] = -5;
			return returnStats;
		}
		
		Debug.print_1("relayJobToAgentServer(): Agent got job runid: " + state.getRunId(), this);
		// we want to pass the node name in state responses, so set here from invoking server
		state.setNodeName(NodeInstance.getInstance().getWbManager().getNodeHostname());
		
		AgentInfo agentInfo = NodeInstance.getInstance().getWbManager().getAgentInfo(state.getResourceGroup());
		
		if (agentInfo != null) {
			// we want also the parition name to show in state responses, so set here from server's partition
			state.setPartitionName(agentInfo.getPartitionName());
		}
		
		// Codes from addRemoteNodeJob map as follows: 0 or more gives slot 0 = 1 with the code in
		// slot 1; -1 and -4 give -5; -2 gives -2; -3 gives -1. Any other negative code leaves the
		// array all zeros.
		int agentReturnCode = NodeInstance.getInstance().getQueue().addRemoteNodeJob(state);
		
		if (agentReturnCode >= 0) {
			// The partition is looked up again rather than reusing agentInfo, so this uses the
			// manager's entry at that moment.
			populateJobRunResult(returnStats, NodeInstance.getInstance().getWbManager().getAgentInfo(state.getResourceGroup()), 
					agentReturnCode, 1);
		}
		else if (agentReturnCode == -1) {
			returnStats[0] = -5;
		}
		else if (agentReturnCode == -2) {
			// Assumes the partition exists; slot 1 receives its current running size instead of
			// the queue return code.
			AgentInfo thisAgent = NodeInstance.getInstance().getWbManager().getAgentInfo(state.getResourceGroup());
			populateJobRunResult(returnStats, thisAgent, thisAgent.getCurrentRunningSize(), -2);
		}
		else if (agentReturnCode == -3) {
			AgentInfo thisAgent = NodeInstance.getInstance().getWbManager().getAgentInfo(state.getResourceGroup());
			populateJobRunResult(returnStats, thisAgent, thisAgent.getCurrentRunningSize(), -1);
		}
		else if (agentReturnCode == -4) {
			returnStats[0] = -5;
		}
		
		return returnStats;

	}
	
	/**
	 * Fills slots 0 to 6 in place: the warning goes to slot 0, the status code to slot 1, and
	 * slots 3 and 6 use 2 for frozen and 1 for free. Slot 5 takes getNextMsgCounter's value each
	 * time a result is populated.
	 */
	private void populateJobRunResult(long[] returnStats, AgentInfo thisAgent, int statusCode, int statusWarning) {
		returnStats[0] = statusWarning;
		returnStats[1] = statusCode;
		returnStats[2] = thisAgent.getMaxSize();
		if (thisAgent.isFrozenAgentPartitionRel()) {
			returnStats[3] = 2;
		}
		else {
			returnStats[3] = 1;
		}
		
		// this servers run id
		returnStats[4] = NodeInstance.getInstance().getNodeRunID();
		// also we provide this servers incremental seq number
		returnStats[5] = NodeInstance.getInstance().getNextMsgCounter();
		
		if (NodeInstance.getInstance().getWbManager().isFrozen()) {
			returnStats[6] = 2;
		}
		else {
			returnStats[6] = 1;
		}
	}
	
	
	/**
	 * Requires RUNNING and a manager; the list is selected by partitionId alone.
	 */
	public List<WbStateInfo> getRunningJobForAgentPartitionList(long partitionId, long resoruceGroup) throws RemoteException, AgentServerStateException {
		
		if (NodeInstance.getInstance().getNodeRunState() != NodeRunState.RUNNING ||
				NodeInstance.getInstance().getWbManager() == null) {
			throw new AgentServerStateException("Agent not running");
		}
		
		return NodeInstance.getInstance().getWbManager().getWbStateInfoListForPartition(partitionId);
		
	}
	
	public List<WbStateInfo> getAllRunningJobFromAgentList() throws RemoteException, AgentServerStateException {
		
		if (NodeInstance.getInstance().getNodeRunState() != NodeRunState.RUNNING ||
				NodeInstance.getInstance().getWbManager() == null) {
			throw new AgentServerStateException("Agent not running");
		}
	
		return NodeInstance.getInstance().getWbManager().getWbStateInfoList();
		
	}
	
	/**
	 * Delegates with the given partition and name once RUNNING and a manager are confirmed; the
	 * outcome is not reported back.
	 */
	public void killRunningJob(long partitionId,String bankName) throws RemoteException, AgentServerStateException {
		
		if (NodeInstance.getInstance().getNodeRunState() != NodeRunState.RUNNING ||
				NodeInstance.getInstance().getWbManager() == null) {
			throw new AgentServerStateException("Agent not running");
		}
		
		NodeInstance.getInstance().getWbManager().killRunningJob(partitionId,bankName);
		
	}

	/**
	 * Returns the count of running jobs, which can be 0, when healthy, and -1 when there is no
	 * manager or the node is not running.
	 */
	public int getSimpleAgentServerStatus() throws RemoteException {
		
		
		if (NodeInstance.getInstance().getWbManager() != null &&
				NodeInstance.getInstance().getNodeRunState() == NodeRunState.RUNNING) {
			// for this method the "healthy" return state is simply the number of running jobs.
			return NodeInstance.getInstance().getWbManager().getAgentCurrentRunningSize();
		}
		
		return -1;
		
	}

	/**
	 * Sets shutdown-now and returns true only from IDLE; any other run state returns false and
	 * changes nothing.
	 */
	public boolean killAgentContainer()throws RemoteException {
			
		if (NodeInstance.getInstance().getNodeRunState() != NodeRunState.IDLE) {
			// we do not think it is completely shutdown so we return false
			return false;
		}
				
		NodeInstance.getInstance().setShutdownNow();
		return true;
	}
	  	

}
