/*
 * Routes scheduling calls either to one root Scheduler or to one Scheduler per partition,
 * depending on a flag that load() reads from ResourceFactory. In per-partition mode each call
 * picks the Scheduler from _oSchedMap by group id, or loops over every Scheduler in that map.
 * Job-level calls also keep _oJobMapCache (job id to partition id) current, so that getJob and
 * moveJob can find a job's partition from its id alone. The required order is initInstance, then
 * load, then startup; every instance method reads _bSchedPerPartition and _oRootScheduler, which
 * load sets. _bSuspendSched is a global suspension flag that sits on top of each scheduler's own
 * enabled state.
 */
package dranovel.jobserver.core.flow;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dranovel.common.util.Debug;
import dranovel.jobserver.util.ResourceFactory;

public class SuperScheduler
{
	/**
	 * The only instance of this singleton.
	 */
	private static SuperScheduler _oSelf = null;
	
	/**
	 * Maps JobIds to PartitionId. This is used for quick access when we know
	 * only the jobId of the job.
	 * 
	 * Key -> JobId
	 * Value -> PartitionId
	 */
	private Map _oJobMapCache = null;
	
	/**
	 * Maps PartitionId to one Scheduler instance
	 * 
	 * Key -> PartitionId
	 * Value - Scheduler instance
	 */
	private Map _oSchedMap = new ConcurrentHashMap();

	// this is used when we disable the scheduler use case
	private boolean _bSuspendSched = false;
	
	
	/**
	 * Used for every call in single mode. In per-partition mode it is the Scheduler whose name is
	 * "RootPartition", and it is the only source for the root-level getters such as getMaster,
	 * getRefTime and getTestMode.
	 */
	private Scheduler _oRootScheduler = null;
	private boolean _bSchedPerPartition = false;
	
	
	/**
	 * Constructor
	 * 
	 * @throws SQLException
	 */
	private SuperScheduler() throws SQLException
	{
	}
	
	
	/**
	 * Returns null until initInstance has run, and again after closeInstance.
	 */
	public static SuperScheduler getInstance()
	{
		return _oSelf;
	}
	
	public static void initInstance() throws SQLException
	{
		if ( _oSelf == null )
			_oSelf = new SuperScheduler();
	}
	
	public void startup()
	{
		// Per-partition mode starts every Scheduler loaded into the map; single mode starts only
		// the root.
		if ( _bSchedPerPartition == true )
		{
			Scheduler oSched = null;
			Iterator oIter = _oSchedMap.values().iterator();
			
			while ( oIter.hasNext() )
			{
				oSched = ( Scheduler ) oIter.next();
				
				oSched.startup();
			}
		}
		else
			_oRootScheduler.startup();
	}
	public static void closeInstance()
	{
		if ( _oSelf != null )
		{
			_oSelf.close();
			// Clearing the reference lets a later initInstance build a fresh instance.
			_oSelf = null;
		}
	}
	
	public void close()
	{
		if ( _bSchedPerPartition == true )
		{
			Scheduler oSched = null;
			Iterator oIter = _oSchedMap.values().iterator();
			
			while ( oIter.hasNext() )
			{
				oSched = ( Scheduler ) oIter.next();
				
				oSched.cleanUp();
			}
		}
		else
			_oRootScheduler.cleanUp();
		
	}
	
	public void load( ArrayList alcdo )
	{
		// Fixes the mode once for the life of the instance; every routing method below branches on
		// this value.
		_bSchedPerPartition = ResourceFactory.getInstance().getSchedulerPerPartition();
		
		if ( _bSchedPerPartition == true )
		{
			// Wrapped with Collections.synchronizedMap because it is written by several methods
			// that are not synchronized, such as addNewJob and removeJob.
			_oJobMapCache = Collections.synchronizedMap( new HashMap() );
			
			Iterator iter = null;
			Scheduler s = null;
			WbMgrInfo oInfo = null;
			
			// Root Scheduler assumuing that it is the one for "RootPartition"
			boolean bSearchRoot = true;
			
			for ( iter = alcdo.iterator(); iter.hasNext(); )
			{
				oInfo = ( WbMgrInfo ) iter.next();
				
				s = new Scheduler( oInfo.getName(), oInfo.getSchedulerSize(), oInfo.isSchedulerEnabled() );
				
				// Only the first WbMgrInfo named "RootPartition" becomes the root; bSearchRoot
				// stops any later match from replacing it. That Scheduler is still also put into
				// the map under its own group id.
				if ( bSearchRoot == true && oInfo.getName().equals( "RootPartition" ) == true )
				{
					_oRootScheduler = s;
					
					bSearchRoot = false;
				}
				
				// Keys are boxed Long group ids, so every lookup must box its long the same way
				// for equals and hashCode to match.
				_oSchedMap.put( new Long( oInfo.getGrpId() ), s );
			}
		}
		else
		{
			// Single mode has no partitions, so _oSchedMap and _oJobMapCache stay unused.
			_oRootScheduler = new Scheduler(
							"SingleSchedulerThread"
							,ResourceFactory.getInstance().getSchedulerDefaultThreadSize()
							,true /* assuming that it will always be enabled as we can't disable the root one */
						);
		}
		
	}

	public synchronized void addNewScheduler( long grpId, int iThreadSize, boolean skipEnable )
	{
		// Ignored in single mode, because there is no map to add to.
		if ( _bSchedPerPartition == false )
			return;
		
		// A group id that already has a Scheduler is left untouched, so a repeated call neither
		// replaces nor restarts it.
		if ( _oSchedMap.containsKey( new Long( grpId ) ) == false )
		{
			Scheduler sched = null;
			
			boolean bEnable = skipEnable;
			
			// While suspended, the new Scheduler is always built disabled, so it cannot run jobs
			// during the suspension.
			if ( _bSuspendSched == true )
				bEnable = false;
			
			sched = new Scheduler( String.valueOf( grpId ), iThreadSize, bEnable );
			
			_oSchedMap.put( new Long( grpId ), sched );
			
			// Example: suspended with skipEnable true gives a Scheduler built with false and then
			// markEnabled, which records the requested state in the same way enableSched(grpId)
			// does during suspension.
			if ( _bSuspendSched == true && skipEnable == true )
				sched.markEnabled();
			
			// Unlike schedulers created by load, which wait for startup(), this one is started and
			// woken at once.
			sched.startup(); // start the threads
			sched.wakeUpSched(); // time to schedule
		}
	}
	
	public boolean isEnabled( long grpId )
	{
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			
			// The grpId must already be in the map; the result is the Scheduler's long-term
			// setting rather than its current suspension state.
			sched = ( Scheduler ) _oSchedMap.get( new Long( grpId ) );
		
			return sched.isLongtermEnabled();
		}
		else
			return _oRootScheduler.isEnabled();
	}
	
	/**
	 * Tells whether the schedulers are currently not suspended as a whole.
	 */
	public boolean isEnabled()
	{
		// True during a suspension, so this returns false while tmpDisableSched is in effect.
		return !_bSuspendSched; // right it us inverted. While the disable process is ongoing we set this true.
	}
	
	public synchronized void removeAllEJs()
	{
		if ( _bSchedPerPartition == true )
		{
			// just delete for every scheduler
			Scheduler sched = null;
			Iterator oIter = _oSchedMap.values().iterator();
			
			while ( oIter.hasNext() )
			{
				sched = ( Scheduler ) oIter.next();
				
				sched.removeAllEJs();
			}
		}
		else
			_oRootScheduler.removeAllEJs();
	}
	
	public synchronized void rehashSchedules()
	{
		if ( _bSchedPerPartition == true )
		{
			Scheduler oSched = null;
			Iterator oIter = _oSchedMap.values().iterator();
			
			while ( oIter.hasNext() )
			{
				oSched = ( Scheduler ) oIter.next();
				
				oSched.rehashSchedules();
			}
		}
		else
			_oRootScheduler.rehashSchedules();
	}

	/**
	 * This function enables the underlying schedulers again after a temporary suspension
	 */
	public synchronized void tmpEnableSched()
	{
		// The flag makes the call a no-op unless tmpDisableSched ran first, so repeated calls are
		// harmless.
		if ( _bSuspendSched == false )
			return;
		
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			Iterator oIter = _oSchedMap.values().iterator();
			
			while ( oIter.hasNext() )
			{
				sched = ( Scheduler ) oIter.next();
				
				sched.tmpEnableSched();
			}
		}
		else
			_oRootScheduler.enableSched();
		
		// Cleared only after every Scheduler has been re-enabled.
		_bSuspendSched = false;
		
	}
	
	/*
	 * If groupSchedule is being enabled while the schedulers are suspended, it isn't enabled immediately;
	 * we just store the user choice
	 */
	public synchronized void enableSched( long grpId )
	{
		// Has no effect in single mode, where the root can't be toggled per group.
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			sched = ( Scheduler ) _oSchedMap.get( new Long( grpId ) );
			
			if ( _bSuspendSched == true ) // in case we are currently suspended, we just store the user choice
				sched.markEnabled();
			else
				sched.enableSched();
			
		}
	}
	
	/**
	 * This function temporarily suspends the schedulers
	 */
	public synchronized void tmpDisableSched()
	{
		// Guarding on the flag keeps a second suspension from running the per-scheduler
		// tmpDisableSched twice.
		if ( _bSuspendSched == true )
			return; // already suspended
			
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			Iterator oIter = _oSchedMap.values().iterator();
			
			while ( oIter.hasNext() )
			{
				sched = ( Scheduler ) oIter.next();
				
				sched.tmpDisableSched();
			}
		}
		else
			_oRootScheduler.disableSched();
		
		_bSuspendSched = true;

	}
	
	/**
	 * Per-group disable; unlike enableSched it acts immediately even during a suspension, and it
	 * has no effect in single mode.
	 */
	public synchronized void disableSched( long grpId )
	{
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			sched = ( Scheduler ) _oSchedMap.get( new Long( grpId ) );
			
			sched.disableSched();
		}
	}
	
	public void shutDown()
	{
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			Iterator oIter = _oSchedMap.values().iterator();
			
			while ( oIter.hasNext() )
			{
				sched = ( Scheduler ) oIter.next();
				
				sched.shutDown();
			}
		}
		else
			_oRootScheduler.shutDown();
	}

	public Map getAllJobs()
	{
		if ( _bSchedPerPartition == true )
		{
			// Results are merged into a new map; if two schedulers return the same key, the one
			// visited later wins, and ConcurrentHashMap iteration order is not fixed.
			HashMap retMap = new HashMap();
			
			Scheduler sched = null;
			Iterator oIter = _oSchedMap.values().iterator();
			
			while ( oIter.hasNext() )
			{
				sched = ( Scheduler ) oIter.next();
				
				retMap.putAll( sched.getAllJobs() );
			}
			
			return retMap;
		}
		else
			return _oRootScheduler.getAllJobs();
	}
	
	public WbFacade getJob( long jobID )
	{
		if ( _bSchedPerPartition == true )
		{
			// The job must be in _oJobMapCache, which only addNewJob, internalPostJob and
			// updateJobToPartitionMapping fill.
			long grpId = getPartitionId( jobID );
			Scheduler sched = ( Scheduler ) _oSchedMap.get( new Long( grpId ) );
			
			return sched.getJob( jobID );
		}
		else
			return _oRootScheduler.getJob( jobID );
	}

	/**
	 * Clears everything that all partition schedulers have
	 */
	void clearAllJobs()
	{
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			Iterator oIter = _oSchedMap.values().iterator();
			
			while ( oIter.hasNext() )
			{
				sched = ( Scheduler ) oIter.next();
				
				sched.clearAllJobs();
			}
			
			// The cache is emptied together with the schedulers, so no stale job-to-partition
			// entries remain.
			_oJobMapCache.clear();
		}
		else
			_oRootScheduler.clearAllJobs();
	}

	
	void internalPostJob( WbFacade jobFacade )
	{
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			
			sched = ( Scheduler ) _oSchedMap.get( new Long( jobFacade.getGroup() ) );
			
			// Unlike postJob, this path also records the job's partition in the cache.
			sched.internalPostJob( jobFacade );
			
			_oJobMapCache.put( new Long( jobFacade.getJobId() ), new Long( jobFacade.getGroup() ) );
		}
		else
			_oRootScheduler.internalPostJob( jobFacade );
	}

	public void postJob( WbFacade jobFacade )
	{
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			
			sched = ( Scheduler ) _oSchedMap.get( new Long( jobFacade.getGroup() ) );
			
			sched.postJob( jobFacade );
		}
		else
			_oRootScheduler.postJob( jobFacade );
	}
	
	public void postJobByID( long jobId, long grpId )
	{
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			
			// The long grpId is autoboxed to Long here, which matches the map's keys.
			sched = ( Scheduler ) _oSchedMap.get( grpId );
			
			sched.postJobByID( jobId );
		}
		else
			_oRootScheduler.postJobByID( jobId );
	}

	public void moveJob( WbFacade jobFacade )
	{
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			
			// The partition comes from the cache, not from the facade's current group.
			sched = ( Scheduler ) _oSchedMap.get( new Long( getPartitionId( jobFacade.getJobId() ) ) );
			
			sched.moveJob( jobFacade );
			
			Debug.print_1( "moveJob", this );
		}
		else
			_oRootScheduler.postJob( jobFacade );
	}

	public void addNewJob( WbFacade jobFacade )
	{		
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			
			sched = ( Scheduler ) _oSchedMap.get( new Long( jobFacade.getGroup() ) );
			
			sched.addNewJob( jobFacade );
			
			// Recorded after the Scheduler accepts the job, so getJob and moveJob can later find
			// it by id.
			_oJobMapCache.put( new Long( jobFacade.getJobId() ), new Long( jobFacade.getGroup() ) );
		}
		else
			_oRootScheduler.addNewJob( jobFacade );
	}

	public void removeJob( WbFacade jobFacade )
	{
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			
			sched = ( Scheduler ) _oSchedMap.get( new Long( jobFacade.getGroup() ) );
			
			sched.removeJob( jobFacade );
			
			// Keeps the cache in step so later lookups by this job id find nothing.
			_oJobMapCache.remove( new Long( jobFacade.getJobId() ) );
		}
		else
			_oRootScheduler.removeJob( jobFacade );
	}
	
	/**
	 * This function is called when the job automatically moves partitions. In that case
	 * we also need to update the map, in order for the rest of the functions to be consistent
	 * 
	 * @param facade the job, whose group is expected to already hold the new partition id
	 */
	void updateJobToPartitionMapping( WbFacade facade )
	{
		// Ignored in single mode, which has no cache.
		if ( _bSchedPerPartition == true )
		{
			Debug.print_1( "Moving to new Partition: " + facade.getGroup() + " jobid: " + facade.getJobId(), this );
			
			// Overwrites the old entry; the job is then added to the new partition's Scheduler,
			// and the old partition's Scheduler is not touched here.
			_oJobMapCache.put( new Long( facade.getJobId() ), new Long( facade.getGroup() ) );
			
			Scheduler sched = null;
			
			sched = ( Scheduler ) _oSchedMap.get( new Long( facade.getGroup() ) );
			
			sched.addNewJob( facade );
			
		}
	}
	
	public synchronized void wakeUpSched()
	{
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			Iterator oIter = _oSchedMap.values().iterator();
			
			while ( oIter.hasNext() )
			{
				sched = ( Scheduler ) oIter.next();
				
				sched.wakeUpSched();
			}
		}
		else
			_oRootScheduler.wakeUpSched();
	}

	public SchedMaster getMaster()
	{
		// Reads only the root, in both modes.
		return _oRootScheduler.getMaster();
	}


	public Calendar getRefTime()
	{
		return _oRootScheduler.getRefTime();
	}

	public void setTestModeRefTime( Calendar newRefValue )
	{
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			Iterator oIter = _oSchedMap.values().iterator();
			
			while ( oIter.hasNext() )
			{
				sched = ( Scheduler ) oIter.next();
				
				sched.setTestModeRefTime( newRefValue );
			}
		}
		else
			_oRootScheduler.setTestModeRefTime( newRefValue );
	}
	
	public void setTestMode( boolean enableTestMode )
	{
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			Iterator oIter = _oSchedMap.values().iterator();
			
			while ( oIter.hasNext() )
			{
				sched = ( Scheduler ) oIter.next();
				
				sched.setTestMode( enableTestMode );
			}
		}
		else
			_oRootScheduler.setTestMode( enableTestMode );
	}
	
	/**
	 * It is OK to get jobs from root instance.. .as long as they are in sync
	 */
	public boolean getTestMode()
	{
		// Reads only the root, which is accurate only while every Scheduler has received the same
		// setTestMode call.
		return _oRootScheduler.getTestMode();
	}
	
	public void setTestModeDisableJobs( boolean disableJobs )
	{
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			Iterator oIter = _oSchedMap.values().iterator();
			
			while ( oIter.hasNext() )
			{
				sched = ( Scheduler ) oIter.next();
				
				sched.setTestModeDisableJobs( disableJobs );
			}
		}
		else
			_oRootScheduler.setTestModeDisableJobs( disableJobs );
	}
	
	/**
	 * It is OK to get jobs from root instance.. .as long as they are in sync
	 */
	public boolean getTestModeDisableJobs()
	{
		return _oRootScheduler.getTestModeDisableJobs();
	}
	
	public void setTestModeTimeJump( long timeJump )
	{
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			Iterator oIter = _oSchedMap.values().iterator();
			
			while ( oIter.hasNext() )
			{
				sched = ( Scheduler ) oIter.next();
				
				sched.setTestModeTimeJump( timeJump );
			}
		}
		else
			_oRootScheduler.setTestModeTimeJump( timeJump );
	}
	
	public long getTestModeTimeJump()
	{
		return _oRootScheduler.getTestModeTimeJump();
	}
	
	public void setTestModeWaitIncrement( long timeIncr )
	{
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			Iterator oIter = _oSchedMap.values().iterator();
			
			while ( oIter.hasNext() )
			{
				sched = ( Scheduler ) oIter.next();
				
				sched.setTestModeWaitIncrement( timeIncr );
			}
		}
		else
			_oRootScheduler.setTestModeWaitIncrement( timeIncr );
	}

	public long getTestModeWaitIncrement()
	{
		return _oRootScheduler.getTestModeWaitIncrement();
	}
	
	public void setTimeMachineProperties(SchedulerInfo osci)
	{
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			Iterator oIter = _oSchedMap.values().iterator();
			
			while ( oIter.hasNext() )
			{
				sched = ( Scheduler ) oIter.next();
				
				sched.setTimeMachineProperties( osci );
			}
		}
		else
			_oRootScheduler.setTimeMachineProperties(osci);
	}

	public int getSchedThreadPoolSize( long groupId )
	{
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			
			sched = ( Scheduler ) _oSchedMap.get( new Long( groupId ) );
			return sched.getSchedThreadPoolSize();
		}
		else
			return _oRootScheduler.getSchedThreadPoolSize();
	}
	
	public boolean setSchedThreadPoolSize( long groupId, int newSize )
	{
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			
			sched = ( Scheduler ) _oSchedMap.get( new Long( groupId ) );
			// Returns whatever the partition's Scheduler reports; single mode always returns
			// false, and the int-only overload is used for the root instead.
			return sched.setSchedThreadPoolSize(newSize);
		}
		else
			return false;
	}
	
	public boolean setSchedThreadPoolSize( int newSize )
	{
		return _oRootScheduler.setSchedThreadPoolSize( newSize );
	}
	public boolean isTestModeDisableJobs()
	{
		return _oRootScheduler.isTestModeDisableJobs();
	}
	
	public ArrayList getSchedulers()
	{
		// A new list is built on every call, so changing it does not alter _oSchedMap.
		ArrayList schedList = new ArrayList();
		
		if ( _bSchedPerPartition == true )
		{
			Scheduler sched = null;
			Iterator oIter = _oSchedMap.values().iterator();
			
			while ( oIter.hasNext() )
			{
				sched = ( Scheduler ) oIter.next();
				schedList.add( sched );
			}
		}
		else
		{
			schedList.add( _oRootScheduler );
		}

		return schedList;
	}
	private long getPartitionId( long jobID )
	{
		// Unboxes the cached partition id; the caller must ensure the job id is present in
		// _oJobMapCache.
		return ( ( Long ) _oJobMapCache.get( new Long( jobID ) ) ).longValue();
	}
	
}
