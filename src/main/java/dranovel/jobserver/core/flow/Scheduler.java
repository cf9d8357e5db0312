/*
 * Runs one named scheduling partition on its own thread. Jobs are held in a map keyed by job id
 * and in a sorted set. Each scan of schedLoop walks the set in order, hands each due job to a pool
 * thread, and stops at the first job that is not due, not enabled or finds no free thread. Other
 * threads queue changes in the add, remove and move collections, and addRemoveJobs applies them
 * only between scans; reorder requests gathered during a scan are applied once the pool finishes.
 * Sleeping goes through SchedMaster, whose breakOut cuts a wait short. Nothing runs until startup
 * launches the thread and wakeUpSched sets the start flag.
 */
package dranovel.jobserver.core.flow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import dranovel.common.db.DbWrapper;
import dranovel.common.util.Debug;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.ResourceFactory;

public class Scheduler implements Runnable {

	private String _stPartitionName = null; 
	/**
	 * Set true by markEnabled and by tmpDisableSched when it actually disabled the scheduler;
	 * isLongtermEnabled counts a suspended scheduler as enabled.
	 */
	protected boolean _bIsSuspended = false;
	protected boolean _bIsEnabled = true;	
	/**
	 * Until wakeUpSched sets this, schedLoop waits on this object's monitor, and enableSched,
	 * disableSched, rehashSchedules and removeAllEJs have no effect beyond clearing the enabled
	 * flag.
	 */
	protected boolean _bTimeToStart = false;
	protected Queue _oQueue = null;
	/**
	 * Ordered by WbFacade's own comparison, so syncSortCache is called before every add, and a job
	 * is removed before its cache changes (see reorderJob).
	 */
	private SortedSet _oJobTreeSet = Collections.synchronizedSortedSet( new TreeSet() );
	/**
	 * An empty map keeps schedLoop sleeping even while enabled.
	 */
	private Map _oJobMap = Collections.synchronizedMap( new HashMap( 10000 ) );	
	/**
	 * Pending removals, applied only by addRemoveJobs.
	 */
	private List _oRmvList = Collections.synchronizedList( new LinkedList() );
	private List _oAddList = Collections.synchronizedList( new LinkedList() );
	private List _oReorderList = Collections.synchronizedList( new LinkedList() );
	/**
	 * A set, so a job passed to moveJob several times before the next drain is moved once.
	 */
	private Set _oMoveList = Collections.synchronizedSet(new HashSet());
	private Thread _oSchedulerThread = null;
	private boolean _bShutdown = false;
	private boolean _bIsTestMode = false;  //By default the Time Machine will be off
	private long _lTestModeTimeJump = 3600L * 1000L; //One hour in milliseconds
	private long _lTestModeWaitTime = 60L * 1000L;   //Sixty seconds in milliseconds
	private boolean _bIsTestModeDisableJobs = false; //By default the time machine will leave jobs enabled
	private Calendar _calReferenceTime = Calendar.getInstance();
	private SchedMaster _oMaster = null;
	/**
	 * Together with _bSleepNew: while _bSleepNew is true no next run time has been recorded this
	 * scan; calcSleepTimeMax takes the first value, then keeps the minimum.
	 */
	private long _lSleepTime = -1L;
    private boolean _bSleepNew = true;
    /**
     * Allows one recovery after a Throwable escapes schedLoop; each completed scan sets it back to
     * true.
     */
    private boolean _bKeepSchedLooping = true;
    private SchedThreadPool _oSchedThreadPool = null;
    private SimpleDateFormat _oUserDateFormat = new SimpleDateFormat("MMM d, yyyy  hh:mm:ss a");
    private SchedThread _oSchedThread = null;
    private boolean _bCheckReorderRemove = true;
    private boolean _bSharedDb = true;
    private DbWrapper _oDbWrap = null;
    private long _lMinTime = 0;
    
    private Scheduler(){
    }

    /**
     * The shared-connection setting is read before init, because init creates _oDbWrap only when
     * sharing is on.
     */
    Scheduler ( String stName, int iSchedThreads, boolean bIsEnabled ){
    	_stPartitionName = stName;
    	_bIsEnabled = bIsEnabled;
    	_bSharedDb = ResourceFactory.getInstance().isSchedulerSharedDBCon();
    	init();
    	_oSchedThreadPool = new SchedThreadPool( this, iSchedThreads );
    }
    
    private void init(){
    	if (_bSharedDb)
    		_oDbWrap = new DbWrapper(ResourceFactory.getInstance().getDBErrorRetryTime(),1,ResourceFactory.getInstance().getDriver());
    	_oQueue = Queue.getInstance();
    	_oMaster = new SchedMaster(this);
    }

    /**
     * Has an effect only after shutDown has set the shutdown flag.
     */
    public void cleanUp(){
        if (_bShutdown){
            _oJobMap.clear();
            _oJobTreeSet.clear();
            _oSchedThreadPool.cleanup();
        }
    }
 
    public boolean isEnabled(){
    	return _bIsEnabled;
    }
    
    public boolean isLongtermEnabled(){
        if ( _bIsSuspended  )
            return true;
    	else if ( _bIsEnabled )
            return true;
        else
            return false;
    }
    
    /**
     * Acts only when the scheduler has started and is disabled; jobs still waiting in the add list
     * are kept.
     */
    public synchronized void removeAllEJs() {
        if (!_bIsEnabled  && _bTimeToStart ) {
            _oJobMap.clear();
            _oJobTreeSet.clear();
        }
    }
    
    public synchronized void rehashSchedules(){
    	if ( _bIsEnabled && _bTimeToStart ){
            _oMaster.breakOut();
    	}  	
    }  
    
    synchronized void markDisabled(){
    	_bIsSuspended = false;
    }
    
    synchronized void markEnabled(){
    	_bIsSuspended = true;
    }

    /**
     * Re-enables only a scheduler left suspended by tmpDisableSched or markEnabled, and clears the
     * suspension in every case.
     */
    synchronized void tmpEnableSched(){
    	if ( _bIsSuspended ){
            enableSched();
    	}
        _bIsSuspended = false;
    }
    
    synchronized void tmpDisableSched (){
		if ( _bIsEnabled ){
			disableSched();
			_bIsSuspended = true;
		}
    }
      
    synchronized void enableSched() {
       if ( !_bIsEnabled  && _bTimeToStart  ){
           _bIsEnabled = true;
           _oMaster.breakOut();
       }
   }
    
    /**
     * In test mode the master's test mode is switched off instead of calling breakOut; either way
     * it waits for every pool thread. The suspension is cleared so isLongtermEnabled then reports
     * false.
     */
    synchronized void disableSched() {
        if ( _bIsEnabled && _bTimeToStart ){
        	_bIsEnabled = false;
            if ( _bIsTestMode ){
            	_oMaster.setTestMode(false);
            	_oSchedThreadPool.waitTillAllThreadsComplete();
            }else{
            	_oMaster.breakOut();
                _oSchedThreadPool.waitTillAllThreadsComplete();
            }
        }else{
        	_bIsEnabled = false;
        }
        _bIsSuspended = false;
    }

    
	public void shutDown(){
		// Set before breakOut so the woken loop sees the shutdown and returns.
		_bShutdown = true;
		_oMaster.breakOut();
		_oSchedThreadPool.shutdown();
	}
	
    public Map getAllJobs(){
        // The live synchronized map is returned; callers iterating it must synchronize on it.
        return _oJobMap;
    }
	
    public WbFacade getJob( long lJobId ){
        return ((WbFacade)_oJobMap.get( new Long( lJobId) ));
    }
    
    void clearAllJobs(){
    	_oJobMap.clear();
    	_oJobTreeSet.clear();

    	_oRmvList.clear();
    	_oAddList.clear();
    	_oReorderList.clear();    	
    }

    /**
     * Inserts straight into the map and set, bypassing the pending lists that addRemoveJobs
     * drains.
     */
    void internalPostJob ( WbFacade oWB ){
        _oJobMap.put( new Long( oWB.getJobId() ), oWB );
        oWB.syncSortCache();
        _oJobTreeSet.add( oWB );
    }

    public void postJob ( WbFacade oWB ){
    	// Only notifies the master outside test mode; no job list is changed here.
    	if ( !_bIsTestMode )
                _oMaster.updated(oWB);
    }
    
    public void postJobByID ( long lJobId ){
    	WbFacade oWB = this.getJob(lJobId);
        if ( oWB != null )
        	this.postJob(oWB);	
    }
    
    public void addNewJob ( WbFacade oFacade ){
    	// The job is not in the map until the next addRemoveJobs, so getJob returns null for it
    	// until then.
    	_oAddList.add( oFacade );
		if ( !_bIsTestMode )
			_oMaster.updated(oFacade);
    }
    
    public void removeJob ( WbFacade oFacade ){
        // The master is not notified, so the removal waits until the current sleep ends.
        _oRmvList.add(oFacade);
    }

    void reorderJob ( WbFacade oFacade ){
        // Removal comes before syncSortCache because the sorted set finds the element by its old
        // cached key; if it is not found, the job is put back into the map and a warning is
        // logged.
        _bCheckReorderRemove = _oJobTreeSet.remove( oFacade );
        if ( !_bCheckReorderRemove ){
            _oJobMap.put ( new Long(oFacade.getJobId()), oFacade );
            SysLog.getInstance().logWarn("reorder job in Scheduler does not find job - should never happen job id: "+oFacade.getJobId());
        }    	
        oFacade.syncSortCache();
        _oJobTreeSet.add(oFacade);
    }
    
    public void moveJob ( WbFacade oFacade ){
		_oMoveList.add(oFacade);
		_oMaster.updated();
    }
    
    /**
     * Must hold this object's monitor for notifyAll, which releases schedLoop's wait for the start
     * flag.
     */
    public synchronized void wakeUpSched() {
    	_bTimeToStart = true;
        _oMaster.breakOut();
        notifyAll();
    }
     
    public void startup(){
    	_oSchedulerThread = new Thread(this,_stPartitionName);
        _oSchedulerThread.start();
    }
    
    public SchedMaster getMaster(){
    	return _oMaster;
    }
    
    public void run(){
        try {
        	 while ( !_bShutdown ){
            	try {
            		schedLoop();
            		break;  //Processing only returns here when we are being shut down 
            	}catch ( Throwable e ){
            		// Example: a first Throwable is logged and schedLoop reruns; a second one
            		// before any scan completes logs and ends the thread.
            		if ( _bKeepSchedLooping ) {
            			_bKeepSchedLooping = false; 
            			SysLog.getInstance().logError("Severe schedLoop error - Will attempt to rerun the schedLoop",e);
            		}else{
            			SysLog.getInstance().logError("Two severe schedLoop errors - Will have to stop the scheduler",e);
            			return;
            		}
            	}
        	} 
        } finally {
            SysLog.getInstance().logMsg("Scheduler (" + _stPartitionName +") exiting processing control");
        }
    }
    
    private void schedLoop(){
        WbFacade oWB = null;
        while ( true ) {
                // Each scan starts with no recorded next run time.
                _bSleepNew = true;
                _lSleepTime = 0L;
            Debug.print_1 ("Top Of Scheduler Scan " +  _stPartitionName, this );
            if ( !_bTimeToStart ){
            	synchronized (this){
                    while ( !_bTimeToStart ) {
                            // The 60 second timeout only makes the loop recheck the flag;
                            // wakeUpSched normally ends the wait sooner.
                            try { wait(60000L); }catch ( InterruptedException x ){SysLog.getInstance().logError(x); }
                    }
            	}
            }

            // Applies pending changes each time the master wakes, so an added job or enabling the
            // scheduler ends this wait.
            while (!_bShutdown && (!_bIsEnabled || _oJobMap.size() == 0) ){
                Debug.print_1("Before putToSleep Partition: " + _stPartitionName, this );
            	
                _oMaster.putToSleep();

                addRemoveJobs(); 
            }

            Iterator itr = null;
            if ( _bShutdown ) return;

            // Advanced once per scan, so every job in the scan is compared against the same
            // reference time.
            incrementTime(); 
            _oReorderList.clear();

            itr = _oJobTreeSet.iterator();
            while(itr.hasNext()){
            	oWB = (WbFacade)itr.next();
                // The set's order makes the first declined job end the scan; later jobs are not
                // examined this time.
                boolean bRun = pushWb(oWB);
                if (!bRun)
                	break;
            }

            // Reordering waits until every thread dispatched in this scan has completed.
            _oSchedThreadPool.waitTillAllThreadsComplete();
            for ( Iterator it = _oReorderList.iterator(); it.hasNext(); ){
                oWB = (WbFacade) it.next();
                reorderJob(oWB); 
            }

            if ( _bShutdown ) return;

            waitTillReady();
            addRemoveJobs();
            if ( _bShutdown ){
                break;
            }else{
                // A completed scan restores the one-time error recovery used by run.
                _bKeepSchedLooping = true;
            }
        }        
    }
    
    private void waitTillReady(){
        // A next run time already past gives a negative value, clamped to 0. Example: a job due
        // 200 ms before the reference time gives 0, so there is no wait and the next scan starts
        // at once.
        if ( _lSleepTime < 0 )
                _lSleepTime = 0;

        if ( !_bSleepNew ){
        	if (_lSleepTime!=0)
                _oMaster.waitTillReady(_lSleepTime, _calReferenceTime);
        }else{
            // No job reported a next run time, so -1 is passed to the master.
            _oMaster.waitTillReady(-1L, _calReferenceTime );
        }
        _bSleepNew = true;
        _lSleepTime = 0;
    }
    
    /**
     * Returns true only when the job is enabled, due at the reference time, and a pool thread was
     * obtained for it.
     */
    private boolean pushWb(WbFacade oWB) {
        boolean bDone = false;
        boolean bRun = false;
        if (oWB.isEnabledSortCache()) 
            bDone = oWB.simpleCheckTimeToRunSortCache(_calReferenceTime);
        else
            return false;

        if ( bDone ) {
        	_oSchedThread = _oSchedThreadPool.getSchedThread();
        	// null when the pool was broken out while every thread was busy
        	if (_oSchedThread == null)
        		return false;
			_oSchedThread.setWB(oWB);
			bRun = true;
        } else {
            // A job that is not due yet supplies its next run time for the sleep calculation.
            calcSleepTimeMax(oWB.getNextSortCache());
            bRun = false;
        }
        return bRun;
    }    
    
	/**
	 * Lowers the time this scheduler may sleep to the time left until the
	 * given next run time.
	 * 
	 * @param  lNextRunTime - next run time in milliseconds
	 */
    public synchronized void calcSleepTimeMax (long lNextRunTime) {
    	// Example: with reference time 10000, jobs next due at 15000 and then 12000 give 5000
    	// first, then 2000, which is kept.
    	_lMinTime = lNextRunTime - _calReferenceTime.getTimeInMillis();
        if (_bSleepNew) {
            _lSleepTime = _lMinTime;
            _bSleepNew = false;
        } else {
            if ( _lMinTime < _lSleepTime ) 
              _lSleepTime = _lMinTime;
        }
    }

    public Thread getSchedulerThread (){
        return _oSchedulerThread;
    }

    void addReorderList( WbFacade oWB ){
    	_oReorderList.add(oWB);
    }
    
    /**
     * Adds are applied before removes, so a job both added and removed between scans ends up
     * absent. Each list is locked while it is drained, as iterating a synchronized collection
     * requires.
     */
    void addRemoveJobs(){
        WbFacade oWB = null;
        synchronized ( _oAddList ){
            for(Iterator it = _oAddList.iterator(); it.hasNext();){
                oWB = (WbFacade)it.next();  
                _oJobMap.put ( new Long(oWB.getJobId()), oWB );
                oWB.syncSortCache();
                _oJobTreeSet.add(oWB);
                it.remove();
            }
        }
        synchronized (_oRmvList){
            for(Iterator it = _oRmvList.iterator(); it.hasNext();){
                oWB = (WbFacade)it.next();  
                _oJobMap.remove( new Long(oWB.getJobId()));
                _oJobTreeSet.remove(oWB);
                it.remove();
            }
        }
        WbFacade oMapWB = null;
        synchronized (_oMoveList) {
            for ( Iterator it = _oMoveList.iterator(); it.hasNext(); ){
                oWB = (WbFacade)it.next();
                oMapWB = (WbFacade) _oJobMap.remove( new Long(oWB.getJobId()) );
                _oJobTreeSet.remove(oWB);
                it.remove();
                // The partition mapping is updated only for jobs that were actually present in
                // this scheduler's map.
                if ( oMapWB != null )
                	SuperScheduler.getInstance().updateJobToPartitionMapping(oMapWB);		
            }
        }    
    }
    
    private void incrementTime(){
        if ( !_bIsTestMode ){
            _calReferenceTime.setTimeInMillis( System.currentTimeMillis() );
        }else{
            // Example: reference time 10:00 with the default jump of 3600000 ms becomes 11:00 on
            // the next scan.
            _calReferenceTime.setTimeInMillis( _calReferenceTime.getTimeInMillis() + _lTestModeTimeJump );
        }
    }
    
    public Calendar getRefTime(){
    	return _calReferenceTime;
    }
    
    public void setTestModeRefTime ( Calendar calRefTime ){
    	// Ignored outside test mode.
    	if ( _bIsTestMode ){
    		_calReferenceTime.setTimeInMillis(calRefTime.getTimeInMillis());
    		_oMaster.breakOut();
    	}
    }
    
    public void setTestMode(boolean bIsOn){
       
 	   // Repeating the current mode does nothing; leaving test mode also resets the disable-jobs
 	   // flag.
 	   if ( !bIsOn && !_bIsTestMode ) return;
       if ( bIsOn && _bIsTestMode ) return;
       _bIsTestMode = bIsOn;
       if ( !_bIsTestMode )
           _bIsTestModeDisableJobs = false;
       _oMaster.setTestMode(bIsOn);
    }
    
    public boolean getTestMode(){
    	return _bIsTestMode;
    }

    public void setTestModeDisableJobs (boolean bIsOn){
		if ( !_bIsTestMode )return;
		_bIsTestModeDisableJobs = bIsOn;
    }
    
    public boolean getTestModeDisableJobs(){
    	return _bIsTestModeDisableJobs;
    }
    
    public void setTestModeTimeJump(long lTimeJump ){
		// Takes seconds and stores milliseconds, and only in test mode; 90 becomes 90000, and the
		// getter divides by 1000 again.
		if ( _bIsTestMode  )        _lTestModeTimeJump = lTimeJump * 1000;
    }
    
    public long getTestModeTimeJump() {
            return _lTestModeTimeJump / 1000;
    }
    
    public void setTestModeWaitIncrement ( long lSleepTime ){
    	// Stored in every mode but passed to the master only while test mode is on.
    	_lTestModeWaitTime = lSleepTime * 1000;
    	if (_bIsTestMode) _oMaster.setTestModeWaitIncrement(lSleepTime * 1000);
    }

    public long getTestModeWaitIncrement() {
        return _lTestModeWaitTime / 1000;
    }

    public void setTimeMachineProperties ( SchedulerInfo oInfo ) {
        // The three cases are: entering test mode with every setting copied; leaving it through
        // setTestMode; and updating settings while staying in test mode.
        if ( oInfo.bIsTestMode || _bIsTestMode ) {

            if ( oInfo.bIsTestMode && !_bIsTestMode ) {
                _bIsTestMode = true;
                _bIsTestModeDisableJobs = oInfo.bDisableJobs;
                if ( oInfo.calRefTime != null )
                    _calReferenceTime.setTimeInMillis(oInfo.calRefTime.getTimeInMillis());
                _lTestModeTimeJump = oInfo.lTestModeJumpTime * 1000;
                _lTestModeWaitTime = oInfo.lTestModeWaitTime * 1000 ;
                _oMaster.setTestModeWaitIncrementNoNotify(_lTestModeWaitTime);
                _oMaster.setTestMode(true);
            } else if (! oInfo.bIsTestMode && _bIsTestMode) {
                    setTestMode(false);
            } else if ( oInfo.bIsTestMode && _bIsTestMode ) {
                boolean bNeedBreakout = false;
                _bIsTestModeDisableJobs = oInfo.bDisableJobs;
                
                _lTestModeTimeJump = oInfo.lTestModeJumpTime * 1000;
                // step back one jump so the next time increment lands on the requested time
                if ( oInfo.calRefTime != null )
                    if ( oInfo.calRefTime.after( _calReferenceTime ) ) {
                        // Example: reference time 10:00, requested 14:00, jump one hour sets
                        // 13:00, so the next incrementTime lands on 14:00. An earlier requested
                        // time is set directly, with no breakOut.
                        _calReferenceTime.setTimeInMillis( oInfo.calRefTime.getTimeInMillis() - _lTestModeTimeJump );
                        bNeedBreakout = true;
                    } else if ( oInfo.calRefTime.before( _calReferenceTime ) ) {
                        _calReferenceTime.setTimeInMillis( oInfo.calRefTime.getTimeInMillis() );
                    }
                // Compared in seconds, the unit SchedulerInfo carries.
                if ( oInfo.lTestModeWaitTime !=  _lTestModeWaitTime/1000 ) {
                    _lTestModeWaitTime = oInfo.lTestModeWaitTime * 1000 ;
                    _oMaster.setTestModeWaitIncrementNoNotify(_lTestModeWaitTime);
                    bNeedBreakout = true;
                }
                if ( bNeedBreakout )
                    _oMaster.breakOut();
            }

        }
    }

    public boolean setSchedThreadPoolSize(int iSize){
    	return _oSchedThreadPool.setMaxPoolSize(iSize);
    }
    
    public int getSchedThreadPoolSize(){
    	return _oSchedThreadPool.getPoolSize();
    }

    public boolean isTestModeDisableJobs(){
    	return _bIsTestModeDisableJobs;
    }
    
    public boolean isSharedDb(){
    	return _bSharedDb;
    }

	public DbWrapper getDbWrapper() {
		return _oDbWrap;
	}    
}
