package dranovel.jobserver.webapp.sys;

import com.caucho.hessian.server.HessianServlet;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.access.AgentContainerException;
import dranovel.jobserver.access.AgentServerService;
import dranovel.jobserver.access.AgentServerStateException;
import dranovel.jobserver.access.ContainerException;
import dranovel.jobserver.access.RemoteAppResourceProxy;
import dranovel.jobserver.access.RemoteNodeResourceProxy;
import dranovel.jobserver.access.ServerStateException;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.AgentInfo;
import dranovel.jobserver.core.flow.StatusTable;
import dranovel.jobserver.core.flow.WbState;
import dranovel.jobserver.core.flow.WbStateInfo;
import dranovel.jobserver.core.flow.dba.DepRuleModel;
import dranovel.jobserver.server.EJServerInf;
import dranovel.jobserver.server.NodeServerInf;
import dranovel.jobserver.util.JobServerService;
import dranovel.jobserver.util.NodeMonitorFailoverThread;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.wsi.JobExportInfo;
import dranovel.jobserver.wsi.JobRunReport;
import dranovel.jobserver.wsi.RemoteJobActionException;

//todo: support jobServerId and partitionName in case of multiple-application-same-job-name case 
public class SimpleSOAServlet extends HessianServlet implements JobServerService, AgentServerService {

    /**
     * Fire job manually. If job name not found (can be either due to JobServer instance is not of the app sending this
     * command, or the job with the given name does not exist, no matter;  there will not be any effect.
     * Additionally if job to trigger is of BATCH type, it will be scheduled, but not executed.
     *
     * @param appName application name
     * @param partitionName job
     * @param jobName job name
     * @return jobRunID which is zero if job did not get incremented successfully in this job trigger run and is -1 if job failed to enqueu also in the db-poll repeated enqueue
     */
    public long triggerJob(String appName, String partitionName, String jobName) {
        return new JobServerServiceImpl().triggerJob(appName, partitionName, jobName);
    }

    /**
     * Fire job manually. If job name not found (can be either due to JobServer instance is not of the app sending this
     * command, or the job with the given name does not exist, no matter;  there will not be any effect.
     * Additionally if job to trigger is of BATCH type, it will be scheduled, but not executed.
     * @param appName application name
     * @param partitionName job
     * @param jobName job name
     * @param params request parameters to override the default launch GUI parameters (optional)
     *
     * @return jobRunID which is zero if job did not get incremented successfully in this job trigger run and is -1 if job failed to enqueu also in the db-poll repeated enqueue
     */
    public long triggerJob(String appName, String partitionName, String jobName, Map<String, Object> params) {
        return new JobServerServiceImpl().triggerJob(appName, partitionName, jobName, params);
    }

    /**
     * Fire job manually. If job name not found (can be either due to JobServer instance is not of the app sending this
     * command, or the job with the given name does not exist, no matter;  there will not be any effect.
     * Additionally if job to trigger is of BATCH type, it will be scheduled, but not executed.
     *
     * @param appName application name
     * @param partitionName job
     * @param jobName job name
     * @param params request parameters to override the default launch GUI parameters (optional)
     * @param startTime starttime for holiday rule, null for no start limit
     * @param endTime endtime for holiday rule, null for no end limit
     *
     * @return jobRunID which is zero if job did not get incremented successfully in this job trigger run and is -1 if job failed to enqueu also in the db-poll repeated enqueue
     */
    public long triggerJob(String appName, String partitionName, String jobName, Map<String, Object> params, Calendar startTime, Calendar endTime) {
        return new JobServerServiceImpl().triggerJob(appName, partitionName, jobName, params, startTime, endTime);
    }

    /**
     * Turn Off the Scheduling for the job
     *
     * @param appName application name
     * @param partitionName job
     * @param jobName job name
     * @return 1 if successful, else 0, if jobName not found
     */
    public int setJobSchedulingSuspended(String appName, String partitionName, String jobName) {
        return new JobServerServiceImpl().setJobSchedulingSuspended(appName, partitionName, jobName);
    }

    /**
     * Turn ON the Scheduling for the job
     *
     * @param appName application name
     * @param partitionName job
     * @param jobName job name
     * @return 1 if successful, else 0, if jobName not found
     */
    public int setJobSchedulingAllowed(String appName, String partitionName, String jobName) {
        return new JobServerServiceImpl().setJobSchedulingAllowed(appName, partitionName, jobName);
    }

    /**
     * Turn ON the Scheduling for the job
     *
     * @param appName application name
     * @param partitionName job
     * @param jobName job name
     * @param suspendStartTime starttime for holiday rule, null for no start limit
     * @param suspendEndTime A job will be automatically suspended at this time and resumed once this time passes. null for no end limit
     * @return 1 if successful, else 0, if jobName not found
     */
    public int setJobSchedulingAllowed(String appName, String partitionName, String jobName, Calendar suspendStartTime, Calendar suspendEndTime) {  //todo: timezone ??
        return new JobServerServiceImpl().setJobSchedulingAllowed(appName, partitionName, jobName, suspendStartTime, suspendEndTime);
    }

    /**
     * update that this import touched the webserver makes webserver possible to be shutdown automatically.
     * This method should be called by an Agent webservice hessian client
     */
    public void webserverHeartBeat() {
        new JobServerServiceImpl().webserverHeartBeat();
    }

    /**
     * 0 -- container status running
     * -1 -- container status stopped
     *
     * @return container status
     */
    public int jobserverContainerStatus() {
        return new JobServerServiceImpl().jobserverContainerStatus();
    }

    /**
     * Remotely Launch Startup Script (SystemStartup script)
     * @return result code from the job server service
     */
    public int remoteLaunchStartupScript() {
        return new JobServerServiceImpl().remoteLaunchStartupScript();
    }

    /**
     * set agent sever jvm status
     * @param status the int environment value to set webserver status to
     * @return int status (0: okay, -1: unable to process command)
     */
    public int setAgentServerStatus(int status) {
        NodeServerInf nodeServiceInf = null;
        try {
            nodeServiceInf = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
            switch (status) {
                case 1:
                    nodeServiceInf.start();
                    break;
                case 2:
                    nodeServiceInf.shutdownServerGracefully();
                    break;
                case 3:
                    nodeServiceInf.shutdownServerNow();
                    break;
                default:
                    break;
            }
        } catch (RemoteException e) {
            RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
            return -1;
        } catch (ContainerException e) {
            return -1;
        }
        if (status == 2 || status == 3) {
            ResourceFactory.getInstance().setWebServerNodeManualShutdownFlag(true);
        } else if (status == 1) {
            ResourceFactory.getInstance().setWebServerNodeManualShutdownFlag(false);
        }
        return 0;
    }

    /**
     * get agent sever jvm status
     * @return mapped agent server status code (4 when the node server cannot be reached or reports another status)
     */
    public int getAgentServerStatus() {
        int status;
        NodeServerInf nodeServiceInf = null;
        try {
            nodeServiceInf = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
            status = nodeServiceInf.status();
            switch (status) {
                case 1:
                    return 0;

                case 2:
                    return 1;

                case 3:
                    return 1;

                case 5:
                    return 2;

                case 6:
                    return 3;
            }
        } catch (RemoteException e) {
            RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
            return 4;
        } catch (ContainerException e) {
            return 4;
        }
        return 4;
    }

    /**
     * Report this webserver container as running or shutdown  -- for manual failover that avoids calling thread.sleep
     */
    public void triggerNodeContainerStartup() {
        NodeMonitorFailoverThread.getInstance().externalDoTheDeed();
    }

    /**
     * access to node service inf -- set agent state to inactive
     * @return result 0: success; -1: error
     */
    public int suspendAgentServerState() {
        int result;
        NodeServerInf nodeService = null;
        try {
            nodeService = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
            nodeService.setAgentStateInactive();
            result = 0;
        }

        catch (ContainerException e) {
            return -1;
        } catch (RemoteException e) {
            RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
            return -1;
        } catch (ServerStateException e) {
            return -1;
        }
        return result;
    }

    /**
     * access to node service inf -- set agent state to active
     * @return result 0: success; -1: error
     */
    public int activateAgentServerState() {
        int result;
        NodeServerInf nodeService = null;
        try {
            nodeService = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
            nodeService.setAgentStateActive();
            result = 0;
        }

        catch (ContainerException e) {
            return -1;
        } catch (RemoteException e) {
            RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
            return -1;
        } catch (ServerStateException e) {
            return -1;
        }
        return result;
    }

    /**
     * access to node service inf -- get agent statistics
     * @return result int array with agent capacity information
     * @throws AgentContainerException
     * @throws AgentServerStateException
     */
    public int[] getAgentServerStats() throws AgentContainerException, AgentServerStateException {
        int[] result = null;
        NodeServerInf nodeService = null;
        try {
            nodeService = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
            result = nodeService.getAgentStats();
        }

        catch (ContainerException e) {
            throw new AgentContainerException("Agent Container not available: " + ResourceFactory.getInstance().getHostName(), e);
        } catch (RemoteException e) {
            RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
            throw new AgentContainerException("Agent remote processing problem: " + ResourceFactory.getInstance().getHostName(), e);
        }
        return result;
    }

    /**
     *
     * @param nodeId the node id
     * @param nodeOnly run only those jobs on a node if it's true and reduce the node's JVM weight to "n" load runs
     * @param nodeMaxJvmMem max JVM mem option allowed on a node
     * @param nodeAdditionalJvmOptions additional JVM options to be applied to jvm options unless already set
     * @return 0: success
     */
    public int updateAgentWebServerState(long nodeId, boolean nodeOnly, int nodeMaxJvmMem, String nodeAdditionalJvmOptions) {
        ResourceFactory.getInstance().setNodeID(nodeId);
        ResourceFactory.getInstance().setNodeMaxJvmMem(nodeMaxJvmMem);
        ResourceFactory.getInstance().setNodeOtherJvmOptions(nodeAdditionalJvmOptions);
        ResourceFactory.getInstance().setNodeOnly(nodeOnly);
        return 0;
    }

    /**
     * access to node service inf -- set agent partition state to active
     * @param partitionId the partition job server id
     * @return 0: success
     * //todo: throw exception for any fail condition + test
     */
    public int activateAgentPartitionServerState(long partitionId) {
        int result;
        NodeServerInf nodeService = null;
        try {
            nodeService = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
            nodeService.setAgentPartitionStateActive(partitionId);
            result = 0;
        }

        catch (ContainerException e) {
            return -1;
        } catch (RemoteException e) {
            RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
            return -1;
        } catch (ServerStateException e) {
            return -1;
        }
        return result;
    }

    /**
     * access to node service inf -- set agent partition state to inactive
     * @param partitionId the partition job server id
     * @return 0: success
     * //todo: throw exception for any fail condition + test
     */
    public int suspendAgentPartitionServerState(long partitionId) {
        int result;
        NodeServerInf nodeService = null;
        try {
            nodeService = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
            nodeService.setAgentPartitionStateInactive(partitionId);
            result = 0;
        }

        catch (ContainerException e) {
            return -1;
        } catch (RemoteException e) {
            RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
            return -1;
        } catch (ServerStateException e) {
            return -1;
        }
        return result;
    }

    /**
     * access to node service inf -- update agent partition size
     * @param partitionId the partition job server id
     * @param partitionSize the new partition size to be changed to
     * @return 0: success
     * //todo: throw exception for any fail condition + test
     */
    public int updateAgentPartitionServerSize(long partitionId, int partitionSize) {
        int result;
        NodeServerInf nodeService = null;
        try {
            nodeService = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
            nodeService.updateAgentPartitionSize(partitionId, partitionSize);
            result = 0;
        } catch (ContainerException e) {
            return -1;
        } catch (RemoteException e) {
            RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
            return -1;
        } catch (ServerStateException e) {
            return -1;
        }
        return result;
    }

    /**
     * access to node service inf -- create agent partition to this node
     * @param partitionName the partition name
     * @param minMemory min memory of this partition
     * @param maxMemory max memory of this partition
     * @param maxOptions the max options in a string if any
     * @param initialSize initial size
     * @param anyLoad anyLoad choice                   todo: re-test remote partition creation
     * @return 0: success, -1: error
     * //todo: throw exception for any fail condition + test
     */
    public int createAgentPartitionServer(String partitionName, long minMemory, long maxMemory, String maxOptions, int initialSize, boolean anyLoad) {
        int result;
        NodeServerInf nodeService = null;
        try {
            nodeService = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
            nodeService.createAgentPartition(partitionName, minMemory, maxMemory, maxOptions, initialSize, anyLoad);
            result = 0;
        }

        catch (ContainerException e) {
            return -1;
        } catch (RemoteException e) {
            RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
            return -1;
        } catch (ServerStateException e) {
            return -1;
        }
        return result;
    }

    /**
     * access to node service inf -- delete agent partition server to this node
     * @param partitionId the partition job server id
     * @return 0: success, -3 if the node server reports -1 for the deletion
     * //todo: throw exception for any fail condition + test
     */
    public int deleteAgentPartitionServer(long partitionId) throws AgentServerStateException, AgentContainerException {
        int result = 0;
        NodeServerInf nodeService = null;
        try {
            nodeService = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
            int deletePartitionResult = nodeService.deleteAgentPartition(partitionId);
            if (deletePartitionResult == -1) {
                result = -3;
            }
        } catch (ContainerException e) {
            throw new AgentContainerException("Agent request processing problem", e);
        } catch (RemoteException e) {
            RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
            throw new AgentContainerException("Agent request processing problem", e);
        }
        return result;
    }

    /**
     * access to node service inf -- get all running agent partition servers info
     * @return List<AgentInfo> list of agent calcuation capacity and this mananged job servers defined on this node
     * @throws AgentContainerException exception with error message
     * @throws AgentServerStateException exception with error message
     */
    public List<AgentInfo> getAgentPartitionInfoListServer() throws AgentContainerException, AgentServerStateException {
        List<AgentInfo> result = null;
        NodeServerInf nodeService = null;
        try {
            nodeService = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
            result = nodeService.getAgentPartitionInfoList();
        } catch (ContainerException e) {
            throw new AgentContainerException("ContainerException", e);
        } catch (RemoteException e) {
            RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
            throw new AgentContainerException("RemoteException", e);
        }
        return result;
    }

    /**
     * access to node service inf -- get agent partition server info
     * @param partitionId the agent partition id
     * @return AgentInfo partition agent information if any
     */
    public AgentInfo getAgentPartitionInfoServer(long partitionId) throws AgentContainerException, AgentServerStateException {
        AgentInfo result = null;
        NodeServerInf nodeService = null;
        try {
            nodeService = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
            result = nodeService.getAgentPartitionInfo(partitionId);

        } catch (ContainerException e) {
            throw new AgentContainerException("ContainerException", e);
        } catch (RemoteException e) {
            RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
            throw new AgentContainerException("RemoteException", e);
        }
        return result;
    }

    /**
     * Checking the agent partition stats of jobs queue and running numbers, index 0 is queue number, entry 1 is running number
     * @return long array with job queue number and running number
     * @throws AgentContainerException exception with error message
     */
    public long[] checkAgentPartitionStats(long partitionId) throws AgentContainerException {
        long[] result = null;
        NodeServerInf nodeService = null;
        try {
            nodeService = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
            result = nodeService.checkAgentPartitionStats(partitionId);

        } catch (ContainerException e) {
            throw new AgentContainerException("ContainerException", e);
        } catch (ServerStateException e) {
            throw new AgentContainerException("ServerStateException", e);
        } catch (RemoteException e) {
            RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
            throw new AgentContainerException("RemoteException", e);
        }
        return result;
    }

    //todo: test
    public long[] relayJobToAgentServer(WbState wbState) throws AgentContainerException {
        long[] result = null;
        NodeServerInf nodeService = null;
        try {
            nodeService = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
            result = nodeService.relayJobToAgentServer(wbState);
        } catch (ContainerException e) {
            throw new AgentContainerException("ContainerException", e);
        } catch (RemoteException e) {
            RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
            throw new AgentContainerException("RemoteException", e);
        }
        return result;
    }

    //todo: test
    public void relayNodeJobCompleted(String jobName, long partitionId, long jobId, long[] jobRunIds) {
        try {
            RemoteAppResourceProxy.getInstance().getEJServerInf().relayNodeJobCompleted(jobName, partitionId, jobId, jobRunIds);
        } catch (RemoteException e) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
        } catch (ContainerException e) {
        }
    }

    /**
     * get running job run id list for a specific agent partition job server (falls back into normal server if not registered as agent partition server)
     * @return list of the job run id (could be empty)
     * @throws AgentContainerException exception with error message
     * @throws AgentServerStateException exception with error message
     */
    public List<WbStateInfo> getRunningJobForAgentPartitionList(long partitionId, long localJobId) throws AgentContainerException, AgentServerStateException {
        List<WbStateInfo> result = null;
        NodeServerInf nodeService = null;
        try {
            nodeService = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
            result = nodeService.getRunningJobForAgentPartitionList(partitionId, localJobId);
        } catch (ContainerException e) {
            throw new AgentContainerException("ContainerException", e);
        } catch (RemoteException e) {
            RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
            throw new AgentContainerException("RemoteException", e);
        }
        return result;
    }

    /**
     * get all running jobs from agent list
     * @return running jobs in the entire agent list
     * @throws AgentContainerException exception with error message
     * @throws AgentServerStateException exception with error message
     */
    public List<WbStateInfo> getAllRunningJobFromAgentList() throws AgentContainerException, AgentServerStateException {
        List<WbStateInfo> result = null;
        NodeServerInf nodeService = null;
        try {
            nodeService = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
            result = nodeService.getAllRunningJobFromAgentList();
        } catch (ContainerException e) {
            throw new AgentContainerException("ContainerException", e);
        } catch (RemoteException e) {
            RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
            throw new AgentContainerException("RemoteException", e);
        }
        return result;
    }

    /**
     * remotely request to kill a running job
     * @param localJobId the agent local job id
     * @param agentRunKey the agent jobRunKey if, having the agentLocalJobId as null is not ideal since many jobs might have the same jobId
     * @throws AgentContainerException exception with error message
     * @throws AgentServerStateException exception with error message
     * @throws ServerTxException if the SQL call fails
     */
    // records the kill request in the status table first, then kills the job in the agent
    public void killRunningJob(long localJobId, String agentRunKey) throws AgentContainerException, AgentServerStateException, ServerTxException {
        NodeServerInf nodeService = null;
        try {
            nodeService = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
            if (nodeService.getServerStatusAndWait() == 0) {
                DbConnection connection = RemoteAppResourceProxy.getInstance().getDbConnection();
                try {
                    connection.getJdbcConnection().setAutoCommit(false);
                    StatusTable statusTable = new StatusTable();
                    statusTable.killJobRequest(connection, localJobId, agentRunKey, new Date());
                    nodeService.killRunningJob(localJobId, agentRunKey);
                    connection.getJdbcConnection().commit();
                } finally {
                    // close hands the connection back to the pool, which rolls back unfinished work
                    connection.close();
                }
            }
        }catch (SQLException e) {
            throw new ServerTxException("SQL call failed", e);
        }catch (ContainerException e) {
            throw new AgentContainerException("ContainerException", e);
        } catch (RemoteException e) {
            RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
            throw new AgentContainerException("RemoteException", e);
        }
    }

    public void preStopWebServer() {
        ResourceFactory.getInstance().setWebServerPreStopFlag(true);
    }

    public int getSimpleAgentServerStatus() {
        int status;
        NodeServerInf nodeServiceInf = null;
        try {
            nodeServiceInf = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
            status = nodeServiceInf.getSimpleAgentServerStatus();
        } catch (RemoteException e) {
            RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
            return -3;
        } catch (ContainerException e) {
            return -3;
        }
        return status;
    }

    public long relayNodeRunJob(String jobName, long localJobId, int nodeLevel, Map<String, Object> params, Calendar startTime, Calendar endTime) throws ServerTxException, ServerStateException {
        long jobRunId = -1;
        try {
            EJServerInf ejServerInf = RemoteAppResourceProxy.getInstance().getEJServerInf();
            Date holidayRuleStartTime = null;
            Date holidayRuleEndTime = null;
            if (endTime != null) {
                holidayRuleEndTime = endTime.getTime();
            }
            if (startTime != null) {
                holidayRuleStartTime = startTime.getTime();
            }
            if (params != null) {
                jobRunId = ejServerInf.runJob(localJobId, holidayRuleStartTime, holidayRuleEndTime, "admin-tool", nodeLevel, params);
            } else {
                 jobRunId = ejServerInf.runJob(localJobId, holidayRuleStartTime, holidayRuleEndTime, "admin-tool");
            }
        } catch (RemoteException e) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(e);
        } catch (ContainerException e) {
            throw new ServerTxException(e);
        }
    return jobRunId;
    }

    public void relayNodeOrJVMChangeDependRule(DepRuleModel depRuleModel) {
        try {
            RemoteAppResourceProxy.getInstance().getEJServerInf().changeDependRule(depRuleModel);
        } catch (RemoteException e) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
        } catch (ContainerException e) {
        }
    }

    /**
     *
     * @return 0 if the node server can be reached, -1 otherwise
     */
     public int relayJobPingAgentWebServer() {
        if (RemoteNodeResourceProxy.getInstance().hasReferenceToNodeServer() == true) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     *
     * @return
     * true is success
     * false is not success
     */
    public boolean killAgentContainer() {
        NodeServerInf nodeServiceInf = null;
        try {
            nodeServiceInf = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
            return nodeServiceInf.killAgentContainer();
        } catch (ContainerException e) {
            return false;
        } catch (RemoteException e) {
            RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
            return false;
        }
    }

    public JobExportInfo exportJob(String appName, String partitionName, long jobId) throws RemoteJobActionException {
        return new JobServerServiceImpl().exportJob(appName, partitionName, jobId);
    }

    public List<JobExportInfo> exportJobGroup(String appName, String partitionName, String groupName) throws RemoteJobActionException {
        return new JobServerServiceImpl().exportJobGroup(appName, partitionName, groupName);
    }

    public List<JobExportInfo> exportJobPartition(String appName, String partitionName, String serverName) throws RemoteJobActionException {
        return new JobServerServiceImpl().exportJobPartition(appName, partitionName, serverName);
    }

    public JobRunReport getJobRunReport(String appName, String partitionName, long localJobId) throws RemoteJobActionException {
        return new JobServerServiceImpl().getJobRunReport(appName, partitionName, localJobId);
    }

    public int pauseJob(String appName, String partitionName, String jobName) {
        return new JobServerServiceImpl().pauseJob(appName, partitionName, jobName);
    }

    public int stopJob(String appName, String partitionName, String jobName) {
        return new JobServerServiceImpl().stopJob(appName, partitionName, jobName);
    }


    public int activateJob(String appName, String partitionName, String jobName) {
        return new JobServerServiceImpl().activateJob(appName, partitionName, jobName);
    }

    public long copyJob(String appName, String partitionName, String jobName) {
        return new JobServerServiceImpl().copyJob(appName, partitionName, jobName);
    }

    public int retireJob(String appName, String partitionName, String jobName) {
        return new JobServerServiceImpl().retireJob(appName, partitionName, jobName);
    }

    public int deleteJob(String appName, String partitionName, String jobName) {
        return new JobServerServiceImpl().deleteJob(appName, partitionName, jobName);
    }

    public List<JobRunReport> searchJobRunReport(String appName, String partitionName, String groupName, String applicationName, String runKey, int limit, boolean returnSuccess, boolean returnFailed, boolean returnSkipped, boolean returnSuspended, boolean returnRetired, Date flowRunFromDate, Date flowRunTillDate) throws RemoteJobActionException {
        return new JobServerServiceImpl().searchJobRunReport(appName, partitionName, groupName, applicationName, runKey, limit, returnSuccess, returnFailed, returnSkipped, returnSuspended, returnRetired, flowRunFromDate, flowRunTillDate);
    }

}
