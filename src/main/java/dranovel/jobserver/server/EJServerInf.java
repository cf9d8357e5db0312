/*
 * Remote interface through which clients drive a job server engine over Java RMI. It covers server
 * start, status and shutdown, logging and debug settings, scheduler and super-scheduler switches,
 * job lifecycle and runs, workbench monitoring and pool sizing, queue edits, dependency rules and
 * remote node management. Every method declares RemoteException, so any call can fail in
 * transport; many also declare ServerStateException or ServerTxException, which callers must
 * handle as well.
 */
package dranovel.jobserver.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import dranovel.jobserver.access.ServerStateException;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.AgentInfo;
import dranovel.jobserver.core.flow.DependencyRuleChangeException;
import dranovel.jobserver.core.flow.SchedulerInfo;
import dranovel.jobserver.core.flow.WbMgrDetail;
import dranovel.jobserver.core.flow.WbMgrInfo;
import dranovel.jobserver.core.flow.WbState;
import dranovel.jobserver.core.flow.dba.DepRuleModel;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.core.flow.dba.JobModelRaw;
import dranovel.jobserver.core.log.SysLog;

public interface EJServerInf extends Remote {

	// server control methods
	int startServer(int iStartNode) throws RemoteException;

	void init() throws RemoteException;

	int ping() throws RemoteException;

	int getServerMode() throws RemoteException;

	int getServerStatusAndWait() throws RemoteException;

	/**
	 * Both shutdown variants declare ServerStateException, so callers must catch it in addition to
	 * RemoteException.
	 */
	void shutdownServerGracefully() throws RemoteException, ServerStateException;

	void shutdownServerNow() throws RemoteException, ServerStateException;

	/**
	 * Unlike the two void shutdown methods, this one returns an int result.
	 */
	int shutdownContainer() throws RemoteException;

	/**
	 * Over RMI the Throwable is serialized, so its class and any cause classes must be loadable in
	 * the receiving JVM.
	 */
	void syslogProxy(SysLog.EXT_JVM_LOG_MODE mode, boolean nolabel, String sMessage, Throwable ex) throws RemoteException;

	// EJServer control utility methods
	String getEngineHostname() throws RemoteException;

	boolean getDebugCompiled() throws RemoteException;

	boolean getDebug() throws RemoteException;

	void setDebug(boolean newDebugMode) throws RemoteException;

	int getLevel() throws RemoteException;

	void setLevel(int newLogMode) throws RemoteException;

	String getDebugClasses() throws RemoteException;

	void setDebugClasses(String sLabels) throws RemoteException;

	// scheduler control methods
	void enableSched(long idScheduler) throws RemoteException, ServerTxException, ServerStateException;

	void disableSched(long idScheduler) throws RemoteException, ServerTxException, ServerStateException;

	/**
	 * This overload takes no scheduler id, so the implementation alone decides which scheduler it
	 * affects.
	 */
	void disableSched() throws RemoteException, ServerTxException, ServerStateException;

	void enableAll() throws RemoteException, ServerTxException, ServerStateException;

	/**
	 * Unlike enableAll, this declares only ServerStateException and not ServerTxException.
	 */
	void disableAll() throws RemoteException, ServerStateException;

	void reloadAllJobs() throws RemoteException, ServerTxException, ServerStateException;

	/**
	 * Returns a boolean, whereas the other scheduler switches are void.
	 */
	boolean setSchedulerThreadSize(long idScheduler, int iSize) throws RemoteException;

	// Super scheduler controls
	void setSchedulerState(long idScheduler, boolean bState) throws RemoteException;

	boolean isSuperSchedulerEnabled() throws RemoteException, ServerStateException;

	void setSuperSchedulerState(boolean bState) throws RemoteException, ServerStateException;

	void setDefaultSchedulerThreadSize(int iSize) throws RemoteException;

	// job methods
	boolean createJob(JobModelRaw newJob) throws RemoteException;

	/**
	 * Takes a transaction mode int next to the job model; the pre-commit variant below works from
	 * the job id alone.
	 */
	int updateJob(JobModelRaw newJob, int iTxMode) throws RemoteException;

	int updateJobPreCommit(long idJob) throws RemoteException;

	int deleteJob(long idJob) throws RemoteException;

	int reloadTask(long idJob, long idTask) throws RemoteException;

	int reloadAllTasks(long idJob) throws RemoteException;

	int activateJobFromPaused(long idJob) throws RemoteException;

	int pauseJob(long idJob) throws RemoteException;

	int stopJob(long idJob) throws RemoteException;

	int stopAndRetireJob(long idJob) throws RemoteException;

	int unretireJob(long idJob) throws RemoteException;

	long runJob(long idJob, Date dateStart, Date dateEnd, String sParams) throws RemoteException, ServerTxException, ServerStateException;

	/**
	 * Extends the four-argument overload with a priority and a map of script parameters. Each map
	 * value must be marshallable by RMI, meaning serializable or remote, or the call fails before
	 * it reaches the server.
	 */
	long runJob(long idJob, Date dateStart, Date dateEnd, String sParams, int iPriority, Map<String, Object> scriptParams) throws RemoteException, ServerTxException, ServerStateException;

	void killRunningJob(long idJob, long idRun, String sMsg) throws RemoteException;

	// monitor methods
	int getRunningWbs() throws RemoteException;

	int getRunningWbs(long partitionId) throws RemoteException;

	/**
	 * Raw ArrayList: the interface fixes no element type, so callers must cast each element
	 * themselves.
	 */
	ArrayList getRunningWbList() throws RemoteException;	

	ArrayList getRunningWbList(long partitionId) throws RemoteException;

	ArrayList getWbStateInfoList() throws RemoteException;

	/**
	 * Returns List, unlike the ArrayList of the no-argument overload, so callers should not cast
	 * the result to ArrayList.
	 */
	List getWbStateInfoList(long partition) throws RemoteException;

	WbMgrInfo getWbMgrInfo(long partitionId) throws RemoteException;

	/**
	 * The per-partition overload returns one WbMgrInfo, while this form returns a raw list and
	 * alone declares ServerStateException.
	 */
	ArrayList getWbMgrInfo() throws RemoteException, ServerStateException;

	int getMaxPoolSize(long partitionId) throws RemoteException;

	// adjust a workbench's max pool size on-the-fly
	int setMaxPoolSize(long partitionId, int iPoolMin, int iPoolMax) throws RemoteException;

	// add a resource group during server run-time
	int addWbResourceGrp(long partitionId, String sGroupName, int iPoolMin, int iPoolMax, boolean bEnabled) throws RemoteException;

	// freeze/thaw methods for job programs
	int freezeJp(long idJp) throws RemoteException;

	int thawJp(long idJp) throws RemoteException;

	// freeze/thaw methods for job programs
	// same as above but sets a local freeze
	int freezeLocalJp(long idJp) throws RemoteException;

	int thawLocalJp(long idJp) throws RemoteException;

	void updateJobGroupAlertAddresses(long idJobGroup, String sAddresses) throws RemoteException;

	/**
	 * Takes the alert addresses both as single strings and as raw To and CC lists, along with a
	 * retry count and a retry timeout in minutes.
	 */
	void updateSystemAlertAddressInfo(String sAddrFrom, String sAddrTo, String sAddrCC, String sAddrReplyTo, int iRetryCount, int iRetryTimeoutMinutes, ArrayList listTo, ArrayList listCC) throws RemoteException;

	void updatePartitionAttributes(WbMgrDetail obj) throws RemoteException;

	void createPartitionAttributes(WbMgrDetail obj) throws RemoteException;

	JobModelRO getSchedJobModel(long idJob) throws RemoteException, ServerStateException;

	ArrayList getSchedJobModelList(long partitionId, long idSchedule) throws RemoteException, ServerStateException;

	ArrayList getSchedJobModelList() throws RemoteException, ServerStateException;

	/**
	 * Returns an untyped Object array, so callers must know the position and type of each element.
	 */
	Object[] getSchedSleepTimeInfo() throws RemoteException, ServerStateException;

	SchedulerInfo getSchedulerInfo() throws RemoteException, ServerStateException;

	void setSchedulerInfo(SchedulerInfo schedInfo) throws RemoteException, ServerStateException;

	int editQueuedJobPriority(long partitionId, long queueJobId, int iPriority) throws RemoteException, ServerStateException;

	int editQueuedJobOrder(long partitionId, long queueJobId, boolean bMoveToTop) throws RemoteException, ServerStateException;

	int deleteQueuedJob(long partitionId, long queueJobId) throws RemoteException, ServerStateException;

	ArrayList getQueuedJobs(long partitionId) throws RemoteException, ServerStateException;

	void setMasterQueueState(boolean bState) throws RemoteException, ServerStateException;

	boolean isMasterQueueEnabled() throws RemoteException, ServerStateException;

	// job dependency rule methods
	void addRule(DepRuleModel ruleTarget) throws RemoteException, DependencyRuleChangeException;

	/**
	 * Together with addRule, these are the only methods that declare
	 * DependencyRuleChangeException.
	 */
	void changeDependRule(DepRuleModel ruleNew) throws RemoteException, DependencyRuleChangeException;

	// 	manage remote nodes
	void relayNodeJobCompleted(String partitionName, long jobId, long runId, long[] handleAry) throws RemoteException;

	void changeNodeMaxSize(long partitionId, String nodeName, int iNewValue) throws RemoteException;

	void checkNodeServerStatus(long partitionId, String nodeName) throws RemoteException;

	/**
	 * Overload that checks one node against several partitions at once, instead of the single
	 * partition id above.
	 */
	void checkNodeServerStatus(long[] partIdAry, String nodeName) throws RemoteException;

	/**
	 * Both node-partition relation methods carry a rowVer value supplied by the caller along with
	 * the change.
	 */
	void addNodePartitionRel(String nodeName, String partitionName, int iSize, boolean bEnabled, boolean bNodeInit, long rowVer) throws RemoteException;

	void deleteNodePartitionRel(String partitionName, long rowVer) throws RemoteException;

	List<AgentInfo> getNodeAgentInfo(long partitionId) throws RemoteException, ServerStateException;

	void syncNodeServerSize(long partitionId, String nodeName, long lAgentIdPart, int iSize) throws RemoteException;

	void syncNodePartitionServerState(long idPart, String nodeName, boolean bState) throws RemoteException;

	/**
	 * Array form of the per-partition state sync above; it applies one state to every listed
	 * partition.
	 */
	void syncNodeServerState(long[] partIdAry, String nodeName, boolean bState) throws RemoteException;

	boolean retryJob(WbState thisWb, long idRunRetry) throws RemoteException;

}
