/*
 * Declares the calls other JVMs make on an agent server over RMI: server control and status, job
 * counts, agent partition management, and relaying, listing and killing running jobs. Every method
 * declares RemoteException, so callers must handle network and server failures; some also declare
 * ServerStateException or AgentServerStateException as checked failures. Arguments and results
 * such as WbState, AgentInfo and the lists cross the RMI boundary by value and so must be
 * serializable.
 */
package dranovel.jobserver.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

import dranovel.jobserver.access.AgentServerStateException;
import dranovel.jobserver.access.ServerStateException;
import dranovel.jobserver.core.flow.AgentInfo;
import dranovel.jobserver.core.flow.WbState;
import dranovel.jobserver.core.flow.WbStateInfo;

/**
 * RMI remote interface of the agent (node) server, bound as JSNODESERVER.
 */
public interface NodeServerInf extends Remote {

	// server control methods
	void init() throws RemoteException;

	void checkContainerResponding() throws RemoteException;

	void start() throws RemoteException;

	int statusAndState() throws RemoteException;

	int status() throws RemoteException;

	int statusSimple() throws RemoteException;

	void setAgentStateActive() throws RemoteException, ServerStateException;

	void setAgentStateInactive() throws RemoteException, ServerStateException;

	boolean isAgentStateActive() throws RemoteException, ServerStateException;

	int getServerStatusAndWait() throws RemoteException;

	void shutdownServerGracefully() throws RemoteException;

	void shutdownServerNow() throws RemoteException;

	int shutdownContainer() throws RemoteException;

	boolean killAgentContainer() throws RemoteException;

	int getSimpleAgentServerStatus() throws RemoteException;

	// job counts and stats
	int getCurrentRunningJobs() throws RemoteException;

	int getMaxAllowedJobs() throws RemoteException;

	/**
	 * Overloads of the two calls above that take an agent partition id; RMI dispatches by
	 * signature, so both forms stay distinct remotely.
	 */
	int getCurrentRunningJobs(long agentPartitionId) throws RemoteException;

	int getMaxAllowedJobs(long agentPartitionId) throws RemoteException;

	long[] checkAgentPartitionStats(long resourceGroup) throws RemoteException, ServerStateException;

	int[] getAgentStats() throws RemoteException, AgentServerStateException;

	// agent partitions
	void setAgentPartitionStateActive(long resourceGroup) throws RemoteException, ServerStateException;

	void setAgentPartitionStateInactive(long resourceGroup) throws RemoteException, ServerStateException;

	void updateAgentPartitionSize(long resourceGroup, int size) throws RemoteException, ServerStateException;

	void createAgentPartition(String hostName, long resoruceGroup, long clientKey, String partitionName, int partitionSize, boolean paused)
			throws RemoteException, ServerStateException;

	/**
	 * Unlike the other partition changes this returns an int and declares
	 * AgentServerStateException rather than ServerStateException.
	 */
	int deleteAgentPartition(long resourceGroup) throws RemoteException, AgentServerStateException;

	List<AgentInfo> getAgentPartitionInfoList() throws RemoteException, AgentServerStateException;

	AgentInfo getAgentPartitionInfo(long resoruceGroup) throws RemoteException, AgentServerStateException;

	// jobs
	long[] relayJobToAgentServer(WbState state) throws RemoteException;

	List<WbStateInfo> getRunningJobForAgentPartitionList(long partitionId, long resoruceGroup) throws RemoteException, AgentServerStateException;

	List<WbStateInfo> getAllRunningJobFromAgentList() throws RemoteException, AgentServerStateException;

	/**
	 * Targets a job by partition id and bank name, not by a job id.
	 */
	void killRunningJob(long partitionId, String bankName) throws RemoteException, AgentServerStateException;
}
