/*
 * Process-wide singleton mapping job ids to -1 (running on default) or 1 (running on node). A job
 * counts as running whenever its id is present, and getCopyOfCache reports just the ids marked as
 * on a node.
 */
package dranovel.jobserver.core.flow;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class OneAtTimeCache
{
	private static volatile OneAtTimeCache _oSelf = null;
	private static Object _oSyncObj = new Object();

	// this is the 'running' jobs cache-map
	// -1: running on default
	// 1: running on node
	private Map _oMap = Collections.synchronizedMap(new HashMap());

	private OneAtTimeCache()
	{
	}

	public static OneAtTimeCache getInstance()
	{
		// Double-checked locking: the volatile field makes the instance built inside the lock
		// visible to threads that skip the lock.
		if (_oSelf == null)
		{
			synchronized (_oSyncObj)
			{
				if (_oSelf == null)
				{
					_oSelf = new OneAtTimeCache();
				}
			}
		}
		return _oSelf;
	}

	// returns the ids of the jobs running on a node
	public Set<Long> getCopyOfCache()
	{
		Map oCopyMap;
		// Copying under the map's own lock keeps the iteration below clear of concurrent puts and
		// removes.
		synchronized (_oMap)
		{
			oCopyMap = new HashMap(_oMap);
		}
		Iterator itr = oCopyMap.keySet().iterator();
		Set oSet = new HashSet();
		Object obj = null;
		while (itr.hasNext())
		{
			obj = itr.next();
			if (((Long) oCopyMap.get(obj)).longValue() > 0)
			{
				oSet.add(obj);
			}
		}
		return oSet;
	}

	public void addJob(long lJobId)
	{
		_oMap.put(new Long(lJobId), -1L);
	}

	public void updateJobOnNode(long lJobId)
	{
		synchronized (_oMap)
		{
			// Only ids already added are switched, so an unknown job is not started here; check
			// and put share the lock so a concurrent removeJob cannot fall between them.
			if (_oMap.keySet().contains(lJobId))
			{
				_oMap.put(new Long(lJobId), 1L);
			}
		}
		return;
	}

	public void updateJobOnDefault(long lJobId)
	{
		synchronized (_oMap)
		{
			if (_oMap.keySet().contains(lJobId))
			{
				_oMap.put(new Long(lJobId), -1L);
			}
		}
		return;
	}

	public void removeJob(long lJobId)
	{
		_oMap.remove(new Long(lJobId));
	}

	public boolean isJobRunning(long lJobId)
	{
		// True for either stored value, so jobs on default and on a node both count as running.
		if (_oMap.keySet().contains(lJobId))
			return true;

		return false;
	}
}
