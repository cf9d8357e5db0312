package dranovel.jobserver.core.flow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.ResourceFactory;

/**
 * Provides the central meeting point for the Scheduler to execute its
 * logic on.
 */
public class SchedMaster {

	// location to buffer wb trigger events
	private boolean _bSomethingChanged = false;
	private boolean _bBreakOut = false;
	
	private ArrayList _oList = new ArrayList();
	private long _lCurrentMilliSec = 0; 
	private long _lRefTime = 0;
	private long _lSleepTime = 0;
	private Scheduler _oSched = null;
	/**
	 * The configured scan time is multiplied by 1000, so this cap is in milliseconds. A finite
	 * sleep never exceeds it, and a sleep of -1 is replaced by it.
	 */
	private long MAX_SLEEP_TIME = 1000* ResourceFactory.getInstance().getSchedulerScanTime(); // in milliseconds
	private volatile long _lTestModeWaitTime = 60000; // 1 minute
	
	private static long PUT_TO_SLEEP_TIME = 0; // wait till notified when zero
	
	private Iterator _oItor = null;
	private long _lMinTime = 0L;
	private WbFacade _oWb = null;
	private boolean _bTestMode = false;
	
	/**
	 * Constructor
	 * @param s
	 */
	public SchedMaster(Scheduler s) {
		_oSched = s;
	}
	
	public long getSleepTime() {
		// A pending breakout reports zero so the caller does not sleep at all.
		return _bBreakOut ? 0 : _lSleepTime;
	}
	
	public long getRefTime() {
		return _lRefTime;
	}
	
	/**
	 * This clears the list of updated facades, so anything added during the wait that was not
	 * recalculated is dropped.
	 */
	private void reset() {
		_bSomethingChanged = false;
		_bBreakOut = false;
		_oList.clear();
		_lSleepTime = 0;
	}
	
	/**
	 * Unlike reset, this keeps the updated-facade list so those facades are still reordered on the
	 * next recalculate.
	 */
	private void resetQuick() {
		_bSomethingChanged = false;
		_bBreakOut = false;
		_lSleepTime = 0;
	}
	
	public synchronized void putToSleep() {
		
		// blocks until something happens and there is sometime to wait
		if(!_bSomethingChanged && !_bBreakOut) {
			try {
				wait(PUT_TO_SLEEP_TIME);
			} catch (InterruptedException ex) {
				SysLog.getInstance().logError(ex);
			} finally {
				resetQuick();
			}
		} else {
			resetQuick();
		}
	}
		
	/**
	 * A sleep time of -1 means no deadline, and recalculate caps it at MAX_SLEEP_TIME. The method
	 * returns on breakout, when nothing is left to wait for, or after a wait that saw no update.
	 */
	public synchronized void waitTillReady(long lSleepTime, Calendar oRefTime) {

		// need to set so the recalc routined will work
		_lSleepTime = lSleepTime;
		_lRefTime = oRefTime.getTimeInMillis();
		
		// should not even wait at all in this case
		if(_bBreakOut) {
			resetQuick();
			return;
		}
		

		// basic loop that set the waiting time
		// the sleep time is devoted to this thread 
		// and thus, no other activities can happen during
		// this sleep time, unless there is an interrupt
		// loop ends when breakout flag triggered, this is an error threshold
		// trigger (which is part of the abort process) or NO MORE WORK
		// to do at this time (meaning sleep loop time is zero)
		
		// this process loops IFF an event (some activity) happens and 
		// just looking for a reason to either break out or do something
		// (IE something changed is set so that the recalculation 
		// will returns immediately)
		try {
			do {
				recalculate();
				if(_bBreakOut || _lSleepTime == 0) {
					return;
				}
				// The reference time stays at this pass's "now", so the next recalculate subtracts
				// only the time spent waiting here.
				wait(_lSleepTime);
			} while(_bSomethingChanged && !_bBreakOut);
		} catch(InterruptedException ex) {
			SysLog.getInstance().logError(ex);
		} finally {
			resetQuick();
		}		
	}
	

	private void recalculate() {
		_lCurrentMilliSec = System.currentTimeMillis();
		_bSomethingChanged = false;
		
		_oSched.addRemoveJobs();
		
		// if in test mode, the waiting time dominates
		// all other factors 
		if(_bTestMode) {
			_lSleepTime = _lTestModeWaitTime; // set by outside thread
			_oList.clear();
			return;
		}
		
		if(_lSleepTime != -1) {
			// Time already elapsed since the reference is removed. For example, 5000 ms requested
			// with 1200 ms elapsed leaves 3800; the result is floored at 0.
			_lSleepTime -= (_lCurrentMilliSec - _lRefTime);
			if(_lSleepTime < 0) _lSleepTime = 0;
		}
						
		if(MAX_SLEEP_TIME < _lSleepTime || _lSleepTime == -1) {
			_lSleepTime = MAX_SLEEP_TIME;
		}					
				
		if(_oList.size() == 0) {
			// The reference moves to now so the next pass counts only time elapsed after this one.
			_lRefTime = _lCurrentMilliSec;
			return;
		}
		
		_oItor = _oList.iterator();
		_lMinTime = 0L;
		
		while(_oItor.hasNext()) {
			_oWb = (WbFacade)_oItor.next();
			_oSched.reorderJob(_oWb);
			
			if(_oWb.isEnabledSortCache()) {
				// This goes negative for a past-due facade and is clamped to zero below.
				_lMinTime = _oWb.getNextSortCache() - _lCurrentMilliSec;
				if(_lMinTime < _lSleepTime) {
					_lSleepTime = _lMinTime;
				}
			}
		}
		
		if(_lSleepTime < 0) {
			// job is past due
			_lSleepTime = 0;
		}
		
		_lRefTime = _lCurrentMilliSec;
		_oList.clear();
	}
		
		
	/**
	 * Usually workbench facade will trigger this if a relavent
	 * changed as happened that requires the sched thread above to
	 * take action
	 */
	public synchronized void updated(WbFacade oFacade) {
		// if the underlying workbench got updated, the next time this
		// workbench can fire again is recalculated on the next pass
		_bSomethingChanged = true;
		// Duplicates are allowed; each entry is reordered on the next recalculate.
		_oList.add(oFacade);
		notifyAll();
	}
	
	/**
	 * Used to trigger when one of the dependency rules has a change of state
	 */
	public synchronized void updated() {
		_bSomethingChanged = true;
		notifyAll();
	}
	
	/*
	 * Requests from outside to break out of sleep loop
	 */
	public synchronized void breakOut() {
		_bBreakOut = true;
		notifyAll();
	}
	
	/**
	 * Changes the test mode wait increment while it waiting for a job to schedule
	 */
	public synchronized void setTestModeWaitIncrement(long lNewWaitTime) {
		// Outside test mode the call is ignored, so a normal wait is not interrupted.
		if(!_bTestMode) return;
		// force sched to recalc its next sleep time
		_bBreakOut = true; 
		_lTestModeWaitTime = lNewWaitTime;
		notifyAll();
	}
	
	/**
	 * This is a hard int set method that doesn't trigger the waitTillReady
	 */
	public void setTestModeWaitIncrementNoNotify(long lNewWaitTime) {
		// This is not synchronized and wakes no one; the value is used at the next recalculate
		// while in test mode.
		_lTestModeWaitTime = lNewWaitTime;
	}
	
	/**
	 * Changes the test mode state
	 */
	public synchronized void setTestMode(boolean bTestMode) {
		// force sched to recalc its next sleep time
		_bBreakOut = true;
		_bTestMode = bTestMode;
		notifyAll();
	}
}
