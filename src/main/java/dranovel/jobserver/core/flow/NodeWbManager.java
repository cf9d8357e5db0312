/*
 * Keeps the agent partitions of one node in a map keyed by "nodeid-partitionid" and decides
 * whether a job run may be placed on one of them. addRemoteNodeJobToAgent checks the node run
 * state, the partition entry, a repeated run id and both frozen flags before incrementing the
 * partition. removeRemoteNodeJobToAgent decrements it and relays the completion, with partition
 * stats, to the remote agent service. Freeze, thaw, size changes and the summing methods work on
 * the same entries under this manager's lock, while lookups by partition id build the key from
 * this manager's node id.
 */
package dranovel.jobserver.core.flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import dranovel.common.util.Debug;
import dranovel.jobserver.access.RemoteAgentServiceProxy;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.server.NodeInstance;

// Work bench manager of a single node, tracking the agent partitions
// of that node

public class NodeWbManager extends WbManager
{

	// the node name of this manager
	private String _stNodeHostname = null;

	// the corresponding node id of this manager
	private long _lNode = -1;

	// "nodeid-partitionid" -> agent partition info
	private Map _oAgentMap = Collections.synchronizedMap(new HashMap());

	/**
	 * Stores the hostname and the node id that becomes the key prefix for every partition lookup
	 * by id; the base class gets the fixed name "NodePartition" and the alive flag.
	 */
	public NodeWbManager(String stNodeHostname, long lNode, boolean isAlive)
	{
		super("NodePartition", 1, Integer.MAX_VALUE, Integer.MAX_VALUE, isAlive, false);
		_stNodeHostname = stNodeHostname;
		_lNode = lNode;
	}

	@Override
	public void setup()
	{
		Debug.print_2("setup: enter", this);
		super.setup();
	}

	/**
	 * Keys each entry by the AgentInfo's own node id rather than this manager's, so an entry is
	 * reachable through partition-id lookups only when that id equals this manager's node id; a
	 * later entry with the same key replaces an earlier one.
	 */
	public void loadAgents(List<AgentInfo> agents)
	{
		for (Iterator it = agents.iterator(); it.hasNext();)
		{
			AgentInfo agentInfo = (AgentInfo) it.next();
			_oAgentMap.put(agentInfo.getNodeID() + "-" + agentInfo.getPartitionID(), agentInfo);
		}
	}

	/**
	 * Add additional partition to existing active Agent Server
	 */
	public synchronized void addAgentPartition(AgentInfo agentInfo)
	{
		// A partition already registered for this node is left untouched, so the first AgentInfo
		// stored for a partition id is the one kept.
		if (_oAgentMap.containsKey(_lNode + "-" + agentInfo.getPartitionID()))
			return; // already exists
		else
			_oAgentMap.put(_lNode + "-" + agentInfo.getPartitionID(), agentInfo);
	}

	/**
	 * Removes the partition and returns true only when it has no job runs counted; with any run
	 * still counted the entry stays and false is returned.
	 */
	public synchronized boolean removeAgentPartition(long partid)
	{
		if (((AgentInfo) _oAgentMap.get(_lNode + "-" + partid)).getCurrentRunningSize() == 0)
		{
			_oAgentMap.remove(_lNode + "-" + partid);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Unknown partition ids are ignored; a frozen partition makes addRemoteNodeJobToAgent return
	 * -2 and drops its max size from getAgentMaxEffPoolSize.
	 */
	public synchronized void freeze(long partid)
	{
		AgentInfo ai = (AgentInfo) _oAgentMap.get(_lNode + "-" + partid);
		if (ai != null)
			ai.setFrozenAgentPartitionRel(true);
	}

	public synchronized void thaw(long partid)
	{
		AgentInfo ai = (AgentInfo) _oAgentMap.get(_lNode + "-" + partid);
		if (ai != null)
			ai.setFrozenAgentPartitionRel(false);
	}

	public synchronized void setMaxSize(long partid, int maxSize)
	{
		AgentInfo ai = (AgentInfo) _oAgentMap.get(_lNode + "-" + partid);
		if (ai != null)
			ai.setMaxSize(maxSize);
	}

	public AgentInfo getAgentInfo(long agentId)
	{
		return (AgentInfo) _oAgentMap.get(_lNode + "-" + agentId);
	}


	/**
	 * Calls setResponding(true) on the result of clone() rather than on the stored entry, and
	 * returns null for a partition id that is not registered.
	 */
	public AgentInfo getAgentInfoStatus(long agentId)
			{
		AgentInfo agentInfo = (AgentInfo) _oAgentMap.get(_lNode + "-" + agentId);
		if (agentInfo == null)
		{
			return null;
		}
		else
		{
			agentInfo = agentInfo.clone();
			agentInfo.setResponding(true);
		}
		return agentInfo;
			}

	/**
	 * Builds a new list that holds the stored AgentInfo objects themselves, each with its active
	 * flag overwritten by the negation of this manager's frozen state.
	 */
	public synchronized List<AgentInfo> getAgentInfoList()
	{
		List agentList = new ArrayList();
		for (Iterator it = _oAgentMap.values().iterator(); it.hasNext();)
		{
			AgentInfo agent = (AgentInfo) it.next();
			agent.setActiveAgent(!isFrozen());
			agentList.add(agent);
		}
		return agentList;
	}

	public long getNodeID()
	{
		return _lNode;
	}

	public String getNodeHostname()
	{
		return _stNodeHostname;
	}

	/**
	 *  Updates the node of the job run
	 */
	public void updateNodeName(WbState wbState)
			throws InternalJobFailureException
	{
		// Passes this manager's node id together with the run's id, run id, resource group and
		// node name to the inherited count monitor.
		_oCountMonitor.updateNodeName(wbState.getId(),
				wbState.getRunId(),
				wbState.getResourceGroup(),
				_lNode,
				wbState.getNodeName());
	}

	/**
	 * Registers a job run with the agent partition of its resource group
	 *
	 * -1: Dispatch failed
	 * -2: Node or agent partition frozen
	 * -3: Agent partition rejected the job run
	 * >0: Current running size of the agent partition
	 */
	public synchronized int addRemoteNodeJobToAgent(WbState wbState)
	{

		// first check if the node is running
		if (NodeInstance.getInstance().getNodeRunState() != NodeInstance.NodeRunState.RUNNING)
		{
			// A node that is not RUNNING is refused before any partition lookup, giving the same
			// -1 as a failed dispatch.
			return -1;
		}

		// The run's resource group serves as the partition id in the key, e.g. node 7 and group 3
		// look up "7-3".
		AgentInfo xmasterInfo = (AgentInfo) _oAgentMap.get(_lNode + "-" + wbState.getResourceGroup());
		boolean bAlreadyRunning = xmasterInfo != null && xmasterInfo.isAlreadyContainsJobRun(wbState.getRunId());
		if (xmasterInfo != null && !bAlreadyRunning)
		{
			// A frozen manager or a frozen partition yields -2 without touching the count;
			// otherwise the result is the partition's running size read right after a successful
			// increment.
			if (!isFrozen() && !xmasterInfo.isFrozenAgentPartitionRel())
			{
				if (xmasterInfo.increment(wbState.getRunId(), wbState))
				{
					return xmasterInfo.getCurrentRunningSize();
				}
				else
				{
					return -3;
				}
			}
			else
			{
				return -2;
			}
		}
		else
		{
			// Both paths here end in -1: a run id the partition already holds is logged as an
			// error, a missing partition only as a warning.
			if (bAlreadyRunning)
			{
				SysLog.getInstance().logError("Serious problem on Agent Server: Job sent twice in a row to Agent - runid:" + wbState.getRunId());
			}
			else
			{
				SysLog.getInstance().logWarn("Agent Server: Partition association not found");
			}
		}
		return -1;
	}

	@Override
	protected synchronized void removeRemoteNodeJobToAgent(WbState state)
	{

		// A resource group without a partition entry is skipped, so no completion is relayed for
		// it.
		AgentInfo xmasterInfo = (AgentInfo) _oAgentMap.get(_lNode + "-" + state.getResourceGroup());
		if (xmasterInfo != null)
		{
			xmasterInfo.decrement(state.getRunId());
			notifyPartitionJobDone(state.getRunId(), xmasterInfo);
		}
	}

	private void notifyPartitionJobDone(long lJobRunId, AgentInfo ai)
	{
		Debug.print_2("notifyPartitinJobDone: enter: runid=" + lJobRunId, this);
		// Runs inside the caller's synchronized block, so the stats gathering and the remote relay
		// keep every other synchronized method of this manager waiting until they return.
		long[] partitionStats = NodeInstance.getInstance().checkAgentPartitionStatsRaw(ai);
		RemoteAgentServiceProxy.getInstance().relayNodeJobCompleted(ai.getHostname(), ai.getPartitionID(), lJobRunId, partitionStats);
	}

	public synchronized int getAgentMaxEffPoolSize()
	{
		// Frozen partitions are left out of the sum but the manager-level frozen flag is not
		// checked, e.g. partitions with max sizes 4 and 6, the second frozen, give 4.
		int max = 0;
		AgentInfo agentInfo = null;
		for (Iterator it = _oAgentMap.values().iterator(); it.hasNext();)
		{
			agentInfo = (AgentInfo) it.next();
			if (!agentInfo.isFrozenAgentPartitionRel())
			{
				max += agentInfo.getMaxSize();
			}
		}
		return max;
	}

	public synchronized int getAgentCurrentRunningSize()
	{
		// Unlike the pool size, running counts of frozen partitions are included.
		int current = 0;
		AgentInfo agentInfo = null;
		for (Iterator it = _oAgentMap.values().iterator(); it.hasNext();)
		{
			agentInfo = (AgentInfo) it.next();
			current += agentInfo.getCurrentRunningSize();
		}
		return current;
	}

	public List<WbStateInfo> getWbStateInfoListForPartition(long partid)
	{
		// Expects partid to be registered for this node, since the running-state map is read
		// straight from the looked-up AgentInfo and its values passed to the inherited conversion.
		return getWbStateInfoListInternal(getAgentInfo(partid).getWbStateRunningMap().values());
	}

}
