package dranovel.jobserver.access;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import dranovel.jobserver.core.flow.AgentInfo;
import dranovel.jobserver.core.flow.WbState;
import dranovel.jobserver.core.flow.WbStateInfo;
import dranovel.jobserver.core.flow.dba.DepRuleModel;

/**
 * Operations on the agent server and its partition servers, plus relay calls used by agents on
 * other nodes.
 */
public interface AgentServerService
{
    /**
	*
	* Administrative access for various settings.
	**/
	/** AGENT SERVER ENABLED **/
	public int setAgentServerStatus(int status);

	public int getAgentServerStatus();

	/** AGENT SERVER STATE **/
	public int suspendAgentServerState();

	public int activateAgentServerState();

	public int[] getAgentServerStats() throws AgentContainerException, AgentServerStateException;

	/** AGENT WEB SERVER STATE (COMMON) **/
	public int updateAgentWebServerState(long lAgentWebId, boolean enabled, int iServerSize, String contextPath);

	/** AGENT ENGINE SERVERS **/	
	public void triggerNodeContainerStartup();		
	
	public int activateAgentPartitionServerState(long lPartitionId);

	public int suspendAgentPartitionServerState(long lPartitionId);

	public int updateAgentPartitionServerSize(long lPartitionId, int newPoolSize);

	/**
	 * The caller supplies lPartitionId along with the name, owning agent, JNDI path and pool size.
	 */
	public int createAgentPartitionServer(String partName, long lPartitionId, long lAgentId, String jndiPath, int poolSize, boolean enabled);
	
	/**
	 * Deletion can fail on server state or container access, and each is reported with its own
	 * exception type.
	 */
	public int deleteAgentPartitionServer(long lPartitionId) throws AgentServerStateException, AgentContainerException;

	public List<AgentInfo> getAgentPartitionInfoListServer() throws AgentContainerException, AgentServerStateException;

	public AgentInfo getAgentPartitionInfoServer(long lPartitionId) throws AgentContainerException, AgentServerStateException;

	/** 
	*
	* Internal access methods for agent server which are acessed by agents on other nodes. 
	*
	*/

	/** 
	*
	* The connection between the agentServer and the agentWebServer
	*
	**/
	public long[] checkAgentPartitionStats(long lAgentPartitionId) throws AgentContainerException;

	public int relayJobPingAgentWebServer();

	/**
	 * The state is handed to the agent server, and a long array is returned.
	 */
	public long[] relayJobToAgentServer(WbState wbState) throws AgentContainerException;

	/** Agent engine communication via node container **/
	public void relayNodeJobCompleted(String nodeId, long jobId, long agentId, long[] values);

	/** Monitoring: interface for viewing running agent jobs **/
	public List<WbStateInfo> getRunningJobForAgentPartitionList(long agentId, long partitionId)
			throws AgentContainerException, AgentServerStateException;

	public List<WbStateInfo> getAllRunningJobFromAgentList() throws AgentContainerException, AgentServerStateException;

	/**
	 * Unlike the other monitoring calls, this can also fail with ServerTxException.
	 */
	public void killRunningJob(long lRunId, String reason)
			throws AgentContainerException, AgentServerStateException, ServerTxException;
			
	/** Monitoring: interface for retrieving service summary info **/	
	public int getSimpleAgentServerStatus();		

	/**
	 * Both when and timeout are Calendar values, and params is passed as a name-to-object map.
	 */
	public long relayNodeRunJob(String nodeId, long  jobId, int  priority, Map<String, Object>  params, Calendar  when, Calendar  timeout)
			throws ServerTxException, ServerStateException;

	/** Notify agent container of change in dependency rule **/
	public void relayNodeOrJVMChangeDependRule(DepRuleModel depRuleModel);

	public boolean killAgentContainer();
}
