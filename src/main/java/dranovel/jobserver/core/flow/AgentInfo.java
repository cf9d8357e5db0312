/*
 * Tracks one agent's job capacity within a partition: a maximum size, a running counter, and the
 * IDs and WbState objects of jobs currently assigned. Callers reserve a slot with increment, which
 * succeeds only while hasCapacity holds, and release it with decrement. Those methods and
 * getAvailableSize are synchronized on the instance, so the check and the update happen together.
 * clone gives the copy its own job list and state map, so later changes to one object do not show
 * in the other. The active and frozen flags combine in isMasterActive.
 */
package dranovel.jobserver.core.flow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 
 * Class to store agent info. The agent is registered in given partition with a size of 
 * simultanously running job.
 * Such an agent info is managed and visible by the master internally only. It contains
 * information about the availability of the agent to run given number of the jobs.
 * The number of registered jobs to the agent has to be managed appropriatey.
 *  
 */
public class AgentInfo implements Serializable, Cloneable {

	/**
	 * Sets the running count directly while the job list and state map start empty, so the count
	 * can differ from the number of tracked jobs.
	 */
	public AgentInfo(long lNodeID, long lPartititionID, int iMaxSize,
			int iCurrentSize, boolean bFrozenAgentPartitionRel) {
		super();
		_lNodeID = lNodeID;
		_lPartitionID = lPartititionID;
		_iMaxSize = iMaxSize;
		_iCurrentRunningSize = iCurrentSize;
		_bFrozenAgentPartitionRel = bFrozenAgentPartitionRel;
	}

	/**
	 * Delegates to the four-argument constructor, so the running count starts at 0, then records
	 * the host name.
	 */
	public AgentInfo(long lNodeID, long lPartititionID, int iMaxSize,
			boolean bFrozenAgentPartitionRel, String stHostName) {
		this(lNodeID, lPartititionID, iMaxSize, bFrozenAgentPartitionRel);
		this.stHostname = stHostName;
	}
	
	public AgentInfo(long lNodeID, long lPartititionID, int iMaxSize,
			 boolean bFrozenAgentPartitionRel) {
		super();
		_lNodeID = lNodeID;
		_lPartitionID = lPartititionID;
		_iMaxSize = iMaxSize;
		_bFrozenAgentPartitionRel = bFrozenAgentPartitionRel;
	}

	/**
	 * super.clone copies fields shallowly, so the list and map are replaced with new synchronized
	 * copies. The map is copied while holding its lock because copying iterates it, and a
	 * synchronized map does not lock iteration by itself.
	 */
	@Override
	public AgentInfo clone() {
		try {
			AgentInfo oClone = (AgentInfo) super.clone();
			oClone._oJobList = Collections.synchronizedList(new ArrayList<Long>(_oJobList));
			synchronized (_oWbStateMap) {
				oClone._oWbStateMap = Collections.synchronizedMap(new HashMap<Long, WbState>(_oWbStateMap));
			}
			return oClone;
		} catch (CloneNotSupportedException oEx) {
			// Can't happen
			return null;
		}
	}

	public void setResponding(boolean bResponding) {
		this.bResponding = bResponding;
	}

	public boolean isResponding() {
		return bResponding;
	}

	public void setPartitionName(String stPartitionName) {
		_stPartitionName = stPartitionName;
	}

	public String getPartitionName() {
		return _stPartitionName;
	}

	public String getHostname() {
		return stHostname;
	}

	public void setHostname(String stHostname) {
		this.stHostname = stHostname;
	}

	public long getNodeID() {
		return _lNodeID;
	}

	public long getPartitionID() {
		return _lPartitionID;
	}

	public int getMaxSize() {
		return _iMaxSize;
	}

	public void setMaxSize(int iMaxSize) {
		_iMaxSize = iMaxSize;
	}
	
	public void setCurrentRunningSize(int iCurrentSize) {
		_iCurrentRunningSize = iCurrentSize;
	}	
	
	public int getCurrentRunningSize() {
		return _iCurrentRunningSize;
	}
	
	/**
	 * Returns a snapshot copy; changes to it do not affect the agent.
	 */
	public List<Long> getRunningJobList() {
		return new ArrayList<Long>(_oJobList);
	}
	
	/**
	 * Reserves a slot only if hasCapacity is true at that moment; with max 3 and 3 running it
	 * returns false and records nothing.
	 */
	public synchronized boolean increment(long lJobID, WbState oState) {
		boolean b = hasCapacity();
		if(b) {
			_iCurrentRunningSize++;
			_oWbStateMap.put(lJobID, oState);
			_oJobList.add(lJobID);
		}
		return b;
	}
	
	/**
	 * Removes the job from the map and list, but lowers the counter whenever it is above zero even
	 * if the ID was not tracked; returns false only when the counter was already 0. The long ID is
	 * boxed, so List.remove(Object) removes the matching value rather than an index.
	 */
	public synchronized boolean decrement(long lJobID) {
		_oWbStateMap.remove(lJobID);
		_oJobList.remove(lJobID);
		if (_iCurrentRunningSize > 0) {
			_iCurrentRunningSize--;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Full once the running count reaches or passes the maximum; a maximum of 0 means no capacity
	 * at all.
	 */
	public synchronized boolean hasCapacity() {
		if (_iMaxSize <= _iCurrentRunningSize)
			return false;
		else
			return true;
	}

	/**
	 * Membership is decided by the state map only, not the job list.
	 */
	public boolean isAlreadyContainsJobRun(long lJobID) {
			if(_oWbStateMap.containsKey(lJobID)) {
				return(true);
			} else {
				return(false);
			}
	}
	
	/**
	 * Returns the live synchronized map, not a copy; callers iterating it must synchronize on it.
	 */
	public Map<Long, WbState> getWbStateRunningMap() {
		return _oWbStateMap;
	}

	/**
	 * Maximum minus running, e.g. 5 - 2 = 3; negative if the running count was set above the
	 * maximum.
	 */
	public synchronized int getAvailableSize() {
		return this._iMaxSize - this._iCurrentRunningSize;
	}
	
	public boolean isFrozenAgentPartitionRel() {
		return _bFrozenAgentPartitionRel;
	}

	public void setFrozenAgentPartitionRel(boolean bFrozen) {
		_bFrozenAgentPartitionRel =bFrozen;
	}
	
	public void setActiveAgent(boolean bActiveAgent) {
		_bActiveAgent = bActiveAgent;
	}
	
	public boolean isActiveAgent() {
		return _bActiveAgent;
	}
	
	/**
	 * True only for an active agent whose partition relation is not frozen.
	 */
	public boolean isMasterActive() {
		return(_bActiveAgent && ! _bFrozenAgentPartitionRel);
	}
	
	private long _lNodeID = -1;
	private String _stPartitionName =null;
	private long _lPartitionID = -1;
	private int _iMaxSize = 0;
	private int _iCurrentRunningSize = 0;
	private boolean _bFrozenAgentPartitionRel = false;
	private String stHostname = null;
	private boolean bResponding = false;
	private boolean _bActiveAgent = false;
	private String _stAgentName =null;
	private List<Long> _oJobList = Collections.synchronizedList(new ArrayList<Long>());
	
	private Map<Long, WbState> _oWbStateMap = Collections.synchronizedMap(new HashMap<Long, WbState>());
	

}
