/*
 * Wraps one job's JobModelRaw, its TimeKeeper and its list of OpData tasks for the scheduler.
 * Callers mark parts dirty through the mark methods. Each update method then applies a freshly
 * loaded copy only when its matching flag is set, and clears that flag afterwards. compareTo
 * orders facades by a snapshot of enabled state and next run time taken in syncSortCache, so the
 * snapshot must be refreshed before sorting. Run state is written back through the statements
 * built by the two static factories, and calcNextNextDate caches the run after next.
 */
package dranovel.jobserver.core.flow;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import dranovel.jobserver.core.flow.dba.JobModelRaw;
import dranovel.jobserver.core.flow.dba.SupSchedContainer;
import dranovel.jobserver.util.Schema;

public class WbFacade implements Comparable
   {
   private ArrayList _arOpDataList = new ArrayList();

   /**
    * Earliest non-null task term epoch across _arOpDataList. It is recomputed whenever the task
    * list changes and is null when no task has one.
    */
   private Calendar _oEarlyiestTaskBeanEpoch = null;

   private JobModelRaw _oJobModel = null;
  
// next's next cache
   private Date   _dtNextNextCache = null;

   private TimeKeeper _oTimeKeeper = null;

// Reused by the sync methods to write last and next run
   private Timestamp _oLastStamp = new Timestamp( Calendar.getInstance().getTimeInMillis() );
   private Timestamp _oNextStamp = new Timestamp( Calendar.getInstance().getTimeInMillis() );

   private boolean _bLoadJobBasicOnly = false;
   private boolean _bLoadJob = false;
   private boolean _bLoadDateInfo = false;
   private boolean _bLoadTasks = false;

   /**
    * Ids of tasks awaiting reload. The list is null rather than empty when nothing is pending, and
    * isTaskNeedLoading relies on that.
    */
   private LinkedList _listDirtyTasks = null;


////////////////////////////////////////////////////////////////////////////////
   private WbFacade()
      {
      }

   /**
    * Leaves every load flag false, unlike the single-argument constructor, so no update method
    * applies until something is marked dirty.
    */
   public WbFacade( JobModelRaw oJob, boolean isConfigureForScheduler )
      {
      init( oJob );
      }

   /**
    * Starts with date info and all tasks flagged, so the first updateJobDateInfo and
    * updateAllTasks calls take effect.
    */
   public WbFacade( JobModelRaw oJob )
      {
      _bLoadDateInfo = true;
      _bLoadTasks = true;
      init( oJob );
      }

   private void init( JobModelRaw oJob )
      {
      _oJobModel  = oJob;
      _oTimeKeeper = new TimeKeeper( oJob );
      }


   /**
    * Disabled facades sort after enabled ones. Two disabled facades, or enabled ones with equal
    * next times, fall back to hashCode order. For example, enabled A at 1000 ms, enabled B at 2000
    * ms and disabled C sort as A, B, C. Only the cached fields are read, so the order follows the
    * last syncSortCache call rather than the live job model.
    */
   @Override
   public int compareTo( Object oOther )
      {
      WbFacade wb = (WbFacade)oOther;

      if( ( _bIsEnabledSortCache == false ) && ( wb._bIsEnabledSortCache == false ) )
         {
         if( this.hashCode() < wb.hashCode() )
            return -1;
         else if( this.hashCode() > wb.hashCode() )
            return 1;

         return 0;
         }
      else if( _bIsEnabledSortCache == false )
         return 1;
      else if( wb._bIsEnabledSortCache == false )
         return -1;


   // Compare next run times as long
      if( _lNextSortCache < wb._lNextSortCache )
         return -1;
      else if( _lNextSortCache > wb._lNextSortCache )
         return 1;

   // Time equals. Fall back to hash code.
      if( this.hashCode() < wb.hashCode() )
         return -1;
      else if( this.hashCode() > wb.hashCode() )
         return 1;

      return 0;
      }

////////////////////////////////////////////////////////////////////////////////
// Sort Cache
   private long     _lNextSortCache = -1;
   private boolean  _bIsEnabledSortCache = false;

   /**
    * Reads status through isEnabledNoSync while this method already holds the object's lock.
    */
   synchronized void syncSortCache()
      {
      _lNextSortCache = _oTimeKeeper.getNextRunDate().getTime();
      _bIsEnabledSortCache = isEnabledNoSync();
      }

   long getNextSortCache()
      {
      return _lNextSortCache;
      }

   boolean isEnabledSortCache()
      {
      return _bIsEnabledSortCache;
      }

   /**
    * Compares against the cached value, which is -1 until syncSortCache first runs, so any
    * non-negative time counts as due before then.
    */
   public boolean simpleCheckTimeToRunSortCache( Calendar calOff )
      {
   // returns false if not time to run

      if( ( calOff.getTimeInMillis() < _lNextSortCache ) )
         return false;

      return true;
      }

////////////////////////////////////////////////////////////////////////////////

   public long getJobId() { return _oJobModel.lJobId; }
   public long getGroup() { return _oJobModel.lResourceGrp; }

   public synchronized void markJobBasicDirty()
      {
      _bLoadJobBasicOnly = true;
      }

   public synchronized void markJobDirty()
      {
      _bLoadJob = true;
      }

   public synchronized void markDateInfoDirty()
      {
      _bLoadDateInfo = true;
      }

   public synchronized boolean isDateInfoNeedLoading()
      {
      return _bLoadDateInfo;
      }

   public synchronized void markAllTasksDirty()
      {
      _bLoadTasks = true;
      }

   public synchronized boolean isAllTasksNeedLoading()
      {
      return _bLoadTasks;
      }

   public synchronized void markTaskDirty( long lIdTask )
      {
      if( _listDirtyTasks == null )
         _listDirtyTasks = new LinkedList();

      _listDirtyTasks.add( new Long( lIdTask ) );
      }

   /**
    * True while any task id is pending. updateTasks sets the list back to null once it is drained.
    */
   public synchronized boolean isTaskNeedLoading()
      {
      if( _listDirtyTasks == null )
         return false;  

      return true;
      }

   public synchronized TimeKeeper getTimeKeeper()
      {
      return _oTimeKeeper;
      }

   public ArrayList getOpDataChain()
      {
      return _arOpDataList;
      }

   public JobModelRaw getJobModel() { return _oJobModel; }

// Status 3 = enabled
   public synchronized boolean isEnabled()
      {
      if( _oJobModel.tStatus == 3 )
         return true;

      return false;
      }

// Unsynchronized variant used by the sort cache
   private boolean isEnabledNoSync()
      {
      if( _oJobModel.tStatus == 3 )
         return true;

      return false;
      }

// Status 1 = paused
   public synchronized void activateFromPaused()
      {
      if( _oJobModel.tStatus == 1 )
         _oJobModel.tStatus = 3;
      }

   public synchronized void pause()
      {
      if( _oJobModel.tStatus == 3 )
         _oJobModel.tStatus = 1;
      }

   public synchronized void stop()
      {
      _oJobModel.tStatus = 2;
      }

   public synchronized void retire()
      {
      _oJobModel.tRetired = 2;
      }

   public synchronized void unretire()
      {
      _oJobModel.tRetired = 1;
      }


   /**
    * Custom dates and the sup sched container are carried over from the current model, so a basic
    * reload keeps them. setJobModelSimple then keeps the existing rule when tSched is unchanged.
    */
   public synchronized void updateJobBasicOnly( JobModelRaw oJob )
      {
      if( !_bLoadJobBasicOnly )
         return;

// Transfer pointers of remaining info from old copy
      oJob.arCustomDates = _oJobModel.arCustomDates;
      oJob.oSupSchedContainer = _oJobModel.oSupSchedContainer;

// Now save new job
      _oJobModel = oJob;
      _oTimeKeeper.setJobModelSimple( oJob );

      _bLoadJobBasicOnly = false;
      }


   /**
    * Clears the basic and date-info flags as well, since the whole model is replaced. The task
    * flags are left alone.
    */
   public synchronized void updateJob( JobModelRaw oJob )
      {
      if( !_bLoadJob )
         return;

      _oJobModel = oJob;
      _oTimeKeeper.setJobModel( oJob );

      _bLoadJob = false;
      _bLoadJobBasicOnly = false;
      _bLoadDateInfo = false;
      }


   public synchronized void updateJobDateInfo( ArrayList arCustomDates, SupSchedContainer oSupSchedContainer )
      {
      if( !_bLoadDateInfo )
         return;

      _oJobModel.arCustomDates = arCustomDates;
      _oJobModel.oSupSchedContainer = oSupSchedContainer;

      _bLoadDateInfo = false;
      }

   /**
    * Each incoming task removes one occurrence of its id from the dirty list and replaces the task
    * with the same id in place. Tasks with no match in _arOpDataList are not added. An id marked
    * dirty twice needs two matching entries before the list empties.
    */
   public synchronized void updateTasks( ArrayList arOpData )
      {
      if( _listDirtyTasks == null )
         return;

      OpData oOpData = null;
      int iPos = -1;

      for( Iterator itBean = arOpData.iterator(); itBean.hasNext(); )
         {
         oOpData = (OpData)itBean.next();

         _listDirtyTasks.remove( new Long( oOpData.getTaskModelRO().getId() ) );

         iPos = findMatch( oOpData.getTaskModelRO().getId() );
         if( iPos != -1 )
            _arOpDataList.set( iPos, oOpData );
         }

      resetEarliestTaskBeanEpoch();

      if( _listDirtyTasks.isEmpty() )
         _listDirtyTasks = null;
      }

   /**
    * Replaces the whole list and also drops pending per-task reloads, since every task is now
    * fresh.
    */
   public synchronized void updateAllTasks( ArrayList arOpData )
      {
      if( !_bLoadTasks )
         return;

      _arOpDataList = arOpData;

      resetEarliestTaskBeanEpoch();

      _bLoadTasks = false;
      _listDirtyTasks = null;
      }

   public synchronized LinkedList getDirtyTasks()
      {
      return _listDirtyTasks;
      }

   public synchronized void addDirtyTask( long lTaskId )
      {
      if( _listDirtyTasks == null )
         _listDirtyTasks = new LinkedList();

      _listDirtyTasks.add( new Long( lTaskId ) );
      }

   /**
    * Parameter order follows createJobSchedUpdateStatement: status, next run, last run, job id,
    * and the statement itself adds one to both schedule counters. dtNext and dtLast must be
    * non-null. The reused Timestamps are refreshed before each bind.
    */
   public synchronized void syncWithDb( PreparedStatement oPS ) throws SQLException
      {
      oPS.setInt( 1, _oJobModel.tStatus );
      _oNextStamp.setTime( _oJobModel.dtNext.getTime() );
      oPS.setTimestamp( 2, _oNextStamp  );
      _oLastStamp.setTime( _oJobModel.dtLast.getTime() );
      oPS.setTimestamp( 3, _oLastStamp  );
      oPS.setLong( 4, _oJobModel.lJobId );

      oPS.executeUpdate();
      }

   /**
    * Binds status, next run and job id for createJobSchedUpdateStatementOffline, leaving last run
    * and the counters untouched.
    */
   public void syncWithDbOffline( PreparedStatement oPS  ) throws SQLException
      {
      oPS.setInt( 1, _oJobModel.tStatus );
      _oNextStamp.setTime( _oJobModel.dtNext.getTime() );
      oPS.setTimestamp( 2, _oNextStamp  );
      oPS.setLong( 3, _oJobModel.lJobId );

      oPS.executeUpdate();
      }

   /**
    * Linear scan returning the first list index whose task id matches, or -1.
    */
   private int findMatch( long lIdTask )
      {
      OpData oOpData = null;

      int iIndex = 0;

      for( Iterator itBean = _arOpDataList.iterator(); itBean.hasNext(); )
         {
         oOpData = (OpData)itBean.next();

         if( lIdTask == oOpData.getTaskModelRO().getId() )
            return iIndex;

         iIndex++;
         }

      return -1;
      }


   static PreparedStatement createJobSchedUpdateStatement( Connection oCon ) throws SQLException
      {
      PreparedStatement oPS =
         oCon.prepareStatement( "UPDATE " + Schema.JOB + " set tStatus=?, dtNext=?, " +
            "dtLast=?, iSchedCounter=iSchedCounter+1, iSchedTotal=iSchedTotal+1 WHERE idJob=?" );
      return oPS;
      }

   public static PreparedStatement createJobSchedUpdateStatementOffline( Connection oCon ) throws SQLException
      {
      PreparedStatement oPS =
         oCon.prepareStatement( "UPDATE " + Schema.JOB + " set tStatus=? " +
            ", dtNext=?  " +
            "WHERE idJob=?" );
      return oPS;
      }

   /**
    * True once the earliest epoch is at or before calNow. With no task epoch it never reports
    * expiry.
    */
   public boolean isExpiredBeanEpoch( Calendar calNow )
      {
      if( _oEarlyiestTaskBeanEpoch == null )
         return false;

      if( _oEarlyiestTaskBeanEpoch.after( calNow ) )
         return false;

      return true;
      }

   /**
    * Keeps the smallest non-null term epoch, so tasks without one never affect isExpiredBeanEpoch.
    */
   private void resetEarliestTaskBeanEpoch()
      {
      Calendar calEarliest = null;

      OpData oOpData = null;

      for( Iterator itBean = _arOpDataList.iterator(); itBean.hasNext(); )
         {
         oOpData = (OpData)itBean.next();

// Task could have no expiry
         if( oOpData.getTaskModelRO().getTermBeanEpoch() == null )
            continue;

         if( calEarliest == null )
            calEarliest = oOpData.getTaskModelRO().getTermBeanEpoch();
         else if( oOpData.getTaskModelRO().getTermBeanEpoch().before( calEarliest ) )
            calEarliest = oOpData.getTaskModelRO().getTermBeanEpoch();
         }

      _oEarlyiestTaskBeanEpoch = calEarliest;
      }



////////////////////////////////////////////////////////////////////////////////




   public synchronized boolean hasNextNextDate()
      {
      if( _dtNextNextCache == null )
         return false;

      return true;
      }

   /**
    * Runs only when dtNext is set and the job is enabled; otherwise the cache keeps its earlier
    * value. The true flag asks the rule for a test calculation, and its result is read back from
    * getTestNextNextDate.
    */
   public synchronized void calcNextNextDate()
      throws SchedNextDateCalcException
      {
      Calendar calNext = Calendar.getInstance();

      if( _oJobModel.dtNext != null )
         {
         if( isEnabled() )
            {
            calNext.setTime( _oJobModel.dtNext );
            _oTimeKeeper.updateNextRun( calNext, true );

            _dtNextNextCache = _oTimeKeeper.getSchedRule().getTestNextNextDate();
            }
         }
      }

   public synchronized void clearNextNext()
      {
      _dtNextNextCache = null;
      }

   public Date getNextNextDate()
      {
      return _dtNextNextCache;
      }

////////////////////////////////////////////////////////////////////////////////

// Flag value 2 = true
   public boolean isExpiredLoggingRequired()
      {
      if( _oJobModel.tExpireLogging == 2 )
         return true;

      return false;
      }

   /**
    * Only jobs flagged one-at-a-time (value 2) consult OneAtTimeCache; all others report false.
    */
   public boolean isOneAtTimeJobAlreadyRunning()
      {
      if( _oJobModel.tOneAtTime == 2 )
         {
         if( OneAtTimeCache.getInstance().isJobRunning( getJobId() ) )
            return true;

         return false;
         }

      return false;
      }


   public boolean isOneAtTime()
      {
      if( _oJobModel.tOneAtTime == 2 )
         return true;

      return false;
      }

   public boolean isExternalJVM()
      {
      if( _oJobModel.tExternalJVM == 2 )
         return true;

      return false;
      }

   public int getExtJVMMaxMem()
      {
      return _oJobModel.iExtJvmMaxMem;
      }

   public boolean isExtJvmUseContainerStartupListener()
      {
      if( _oJobModel.tExtJvmUseContainerStartupListener == 2 )
         return true;

      return false;
      }

   public boolean isExtJvmUseMule()
      {
      if( _oJobModel.tExtJvmUseMule == 2 )
         return true;

      return false;
      }

   public int getRetryConfig()
      {
      return _oJobModel.tRetryConfig;
      }

   public int getRetryLimit()
      {
      return _oJobModel.iRetryLimit;
      }


   }
