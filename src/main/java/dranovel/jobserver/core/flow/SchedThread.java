package dranovel.jobserver.core.flow;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Calendar;

import dranovel.common.db.DbWrapper;
import dranovel.jobserver.core.flow.dba.DateReader;
import dranovel.jobserver.core.flow.dba.JobModelRaw;
import dranovel.jobserver.core.flow.dba.SupSchedContainer;
import dranovel.jobserver.core.flow.dba.TaskFactory;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.ResourceFactory;

/**
 * Pooled worker thread that schedules one job (workbench) at a time.
 */
public class SchedThread extends Thread {
	
	// status table for logging
	private StatusTable _oStatusTable = new StatusTable();
	
	// cause the workbench to die
	private boolean _bBreakOut = false;
	
	// cut down on the number of prepared statements thus reducing connection creation
	private PreparedStatement _oUpdateStmt = null;
	
	// current workbench to execute
	private WbFacade _oWbFacade = null;
	
	// current database wrapper
	private DbWrapper _oDbWrap = null;
	
	// expired mode 
	private boolean _bIsExpired = false;
	
	// pointer to scheduler
	private Scheduler _oScheduler = null;
	
	// pool pointer
	private SchedThreadPool _oPool = null;
	
	// queue pointer
	private Queue _oQueue = null;
	
	// infinite time constant
	private Calendar _calInfinite = null;
	
	/**
	 * The configured retry time is multiplied by 1000 to get milliseconds. It serves both as the
	 * DbWrapper retry wait and as the pause after repeated errors.
	 */
	private long REPEATING_ERROR_WAIT = 1000L* ResourceFactory.getInstance().getDBErrorRetryTime();
	private int MAX_REPEATING_ERRORS = ResourceFactory.getInstance().getDBErrorRetryCount();
	
	// guards the pool-wide error count shared by all worker threads
	private static final Object ERROR_COUNT_LOCK = new Object();
	
	/**
	 * Constructor
	 * 
	 */
	public SchedThread(Scheduler oScheduler, SchedThreadPool oPool) {
		super();
		// Without a shared database, each worker owns its connection and commits or rolls back
		// here. With sharing, those commits and rollbacks are skipped in this class.
		if(!oScheduler.isSharedDb()) {
			_oDbWrap = new DbWrapper(REPEATING_ERROR_WAIT, false, ResourceFactory.getInstance().getDriver());
		} else {
			// share the underlying database connection
			_oDbWrap = oScheduler.getDbWrapper();
		}
		_oQueue = Queue.getInstance();
		_oScheduler = oScheduler;
		_oPool = oPool;
		_calInfinite = Calendar.getInstance();
		// This far-future date stands for "never". It is used when a blocking dependency gives no
		// time it will be satisfied, or when a one-at-a-time job is running.
		_calInfinite.set(2222, 1, 1);
		// Calling getTime makes the Calendar recompute its fields after set.
		_calInfinite.getTime();
	}
	
	private SchedThread() {
		super();
	}
	
	public synchronized void shutdown() {
		_bBreakOut = true;
		_oDbWrap.close();
		this.notifyAll();
	}
	
	/**
	 * Break out and sever any database connections that are idle
	 */
	public synchronized void breakOut() {
		_bBreakOut = true;
		_oDbWrap.breakOut();
		this.notifyAll();
	}
	
	public void cleanup() {

	}
	
	/**
	 * Executer later a job with the associated db con
	 */
	public synchronized void setWB(WbFacade oFacade) {
		_oWbFacade = oFacade;
		this.notifyAll();
	}
	
	/**
	 * Basic wait / run loop, will be kept alive
	 * until told to break out
	 */
	@Override
	public synchronized void run() {
		_bBreakOut = false;
		try {
			while(!_bBreakOut) {
				// The thread sleeps until setWB, breakOut or shutdown notifies. The monitor is
				// released while waiting, so setWB can enter.
				while(_oWbFacade == null && !_bBreakOut) {
					this.wait();
				}
				
				// in some cases, launchWB can throw an exception
				// in other cases this routine can't throw an scheduling
				// exception
				if(_bBreakOut) {
					return;
				}
				launchWB();
				_oWbFacade = null;
				// The thread returns itself to the pool only after the job attempt finishes.
				_oPool.putBackSchedThread(this);
			}
		} catch(InterruptedException ex) {
			SysLog.getInstance().logError("SchedThread Interrupted", ex);
		} catch(Exception e) {
			SysLog.getInstance().logError("SchedThread dying", e);
		}
	}
	
	/**
	 * Tries to execute the job if it conforms to the scheduling rules.
	 */
	private void launchWB() {
		
		// Holding the facade lock keeps other threads from changing this workbench while it is
		// being scheduled.
		synchronized(_oWbFacade) {
			// check if enabled and the first preliminary check
			if(_oWbFacade.isEnabled() && _oWbFacade.getTimeKeeper().simpleCheckTimeToRun(_oScheduler.getRefTime())) {
				_bBreakOut = false;
				WbState oState = null;
				Calendar oDependConstraint = null;
				long lRunId = -1;
				
				try {
					// check to see if the dependency rules allow for the jobs to
					// execute
					oDependConstraint = checkDependencyRule(_oWbFacade); 
					// A non-null result means a dependency or a running one-at-a-time job blocks
					// this run. The scheduler is told to wake by that time, and nothing is queued
					// or written.
					if(oDependConstraint != null) {
						// returns values
						_oScheduler.calcSleepTimeMax(oDependConstraint.getTimeInMillis());
						return;
					}
					// This may block after repeated errors, and it rebuilds the update statement
					// on the current connection.
					dbErrorCheck();
													
					// find only the custom date model if not in memory already
					if(_oWbFacade.isDateInfoNeedLoading()) {
						DateReader oReader = null;
						ArrayList oCustomModel = null;
						SupSchedContainer oContainer = null;
						oReader = new DateReader(_oWbFacade.getJobModel().lJobId, _oDbWrap.getCurrentCon());
						oReader.execute();
						
						oCustomModel = oReader.getCustomDateModel();
						oContainer = oReader.getSupSchedContainer();
						_oWbFacade.updateJobDateInfo(oCustomModel, oContainer);
					}

					// Can come from three places:
					//  The initial reload, the lazy loader or something
					// changed one of the conditions or state
					if(_oWbFacade.isAllTasksNeedLoading() || 
							_oWbFacade.isExpiredBeanEpoch(_oScheduler.getRefTime())) {
						
						// mark all wbs as dirty and take down each wb op and
						// load
						_oWbFacade.markAllTasksDirty();
						ArrayList oWorkBenchOpDataList = TaskFactory.getAllOpDataList(_oDbWrap.getCurrentCon(), _oWbFacade.getJobModel().lJobId, true);
						_oWbFacade.updateAllTasks(oWorkBenchOpDataList);
					} else {
						if(_oWbFacade.isTaskNeedLoading()) {
							// load all the ops for this workbench in a list and shove it into the workbench
							ArrayList oWorkBenchOpDataList = TaskFactory.getOpDataList(_oDbWrap.getCurrentCon(), _oWbFacade.getJobModel().lJobId, _oWbFacade.getDirtyTasks(), true);
							_oWbFacade.updateTasks(oWorkBenchOpDataList);
						}
					}
									
					//////////////////////////////////////////////////////////////////////////////////////////
						
					// check to see if the expired state
					_bIsExpired = _oWbFacade.getTimeKeeper().isExpired(_oScheduler.getRefTime());
					lRunId = RunIdCounter.getInstance().getNextRunIdFast(_oDbWrap.getCurrentCon());
					
					// construct only if needed (4 = expired state, 1 = normal state)
					if(_bIsExpired) {
						oState = new WbState(_oWbFacade, 4, lRunId);
					} else {
						oState = new WbState(_oWbFacade, 1, lRunId);
					}

					// special case
					if(_oWbFacade.hasNextNextDate()) {
						// If the next run is already in the future, only a fast estimate is
						// stored. Otherwise the next run is fully recalculated from the reference
						// time.
						if(_oWbFacade.getTimeKeeper().getNextRunDate().getTime() > _oScheduler.getRefTime().getTimeInMillis()) {
							// next next needs to wait more time
							_oWbFacade.getTimeKeeper().updateNextRunFast(_oWbFacade);
							_oWbFacade.clearNextNext();
							// The statement is created lazily and dropped after any error, so it
							// is rebuilt on a fresh connection.
							if(_oUpdateStmt == null) 
								_oUpdateStmt = WbFacade.createJobSchedUpdateStatement(_oDbWrap.getCurrentCon().getJdbcConnection());
							
							_oWbFacade.syncWithDb(_oUpdateStmt);
						} else {
							_oWbFacade.clearNextNext();
							_oWbFacade.getTimeKeeper().updateNextRun(_oScheduler.getRefTime());
							if(_oUpdateStmt == null) 
								_oUpdateStmt = WbFacade.createJobSchedUpdateStatement(_oDbWrap.getCurrentCon().getJdbcConnection());
							
							_oWbFacade.syncWithDb(_oUpdateStmt);
						}
						
					} else {
						_oWbFacade.getTimeKeeper().updateNextRun(_oScheduler.getRefTime());
						if(_oUpdateStmt == null) 
							_oUpdateStmt = WbFacade.createJobSchedUpdateStatement(_oDbWrap.getCurrentCon().getJdbcConnection());
						
						_oWbFacade.syncWithDb(_oUpdateStmt);
					}
					
					// if job was enabled during scheduler runtime, the lazy loader needs
					// to be scheduled to index this job
					if(_oWbFacade.isEnabled()) {
						LazyLoader.getInstance().add(_oWbFacade.getJobId());
					}
					
					/////////////////////////////////////////////////////////////////////////////////
					
					// place into database for later operation
					// as well as one concurrent per job start
					if(!_oScheduler.isTestModeDisableJobs()) {
						
						// this is neglible overhead to improve the 
						// log table size in the case of submitted 
						// logging or non-expired history logging
						if(!(_bIsExpired && !_oWbFacade.isExpiredLoggingRequired())) {
							_oQueue.push(oState, _oDbWrap.getCurrentCon(), _oScheduler.isSharedDb());
							oState.oneAtTimeJobStartCheck();
						} else {
							if(!_oScheduler.isSharedDb()) {
								_oDbWrap.getCurrentCon().getJdbcConnection().commit();
							}
						}
					} else {
						_oStatusTable.testModeJobLogging(oState, _oDbWrap.getCurrentCon());
						if(!_oScheduler.isSharedDb()) {
							_oDbWrap.getCurrentCon().getJdbcConnection().commit();
						}
					}
					
					_oScheduler.addReorderList(_oWbFacade);
					_oScheduler.calcSleepTimeMax(_oWbFacade.getTimeKeeper().getNextRunDate().getTime());
					// Any success resets the pool-wide count that dbErrorCheck compares to the
					// retry limit.
					synchronized(ERROR_COUNT_LOCK) {
						_oPool._iErrorCount = 0; // sucessfully reset of the error count
					}
				} catch(SchedNextDateCalcException ex) {
					// will prevent it executing again without disable job
					_oWbFacade.pause();
					SysLog.getInstance().logError(ex);
				} catch(Throwable j) {
					// semi-critical exception so schedule it right away when possible
					// though this job scheduling didn't work, something else might have succeeded
					_oScheduler.calcSleepTimeMax(_oWbFacade.getTimeKeeper().getNextRunDate().getTime());
					synchronized(ERROR_COUNT_LOCK) {
						_oPool._iErrorCount++;
					}
					if(_oUpdateStmt != null) {
						try {
							_oUpdateStmt.close();
						} catch(Throwable c) {
							SysLog.getInstance().logError("Scheduler: Error closing update statement", c);
						}
					}
					_oUpdateStmt = null; // force re-creation
					SysLog.getInstance().logError("Scheduler: Problem scheduling job id: " + _oWbFacade.getJobId(), j);
					
					try {
						// rollback time keeper and the overall connection
						if(!_oScheduler.isSharedDb()) {
							// The time keeper is rolled back only once the state exists, meaning
							// the run id had been obtained and WbState constructed.
							if(oState != null)
								_oWbFacade.getTimeKeeper().rollback();
						}
						if(!_oScheduler.isSharedDb())
							_oDbWrap.getCurrentCon().getJdbcConnection().rollback();
					} catch(Throwable t) {
						SysLog.getInstance().logError("Scheduler: Error during exception handling", t);
					}
				}
			} else {
				_oScheduler.addReorderList(_oWbFacade);
				// A disabled job, or one not yet due, is only reordered, with the wake time taken
				// from its sort cache.
				_oScheduler.calcSleepTimeMax(_oWbFacade.getNextSortCache());					
			}
		}
	}
	
	/**
	 * Checks to see if the dependency rule if present will maybe cause
	 * a skip of the current job run.
	 * @param oFacade
	 */
	private Calendar checkDependencyRule(WbFacade oFacade) {
		// Rules 1 to 3 are checked in order. A blocking rule with a known time raises the result
		// to the latest such time. A blocking rule with no known time gives the infinite date only
		// if nothing earlier set a value. A null result lets the job run.
		Calendar oFarSched = null;
		Calendar oSched = null;
		DependRuleImp oDepend = null;
		JobModelRaw oJob = oFacade.getJobModel();
		
		oSched = null;
		oDepend = null;
		if(oJob.stDepend1 != null) {
			oDepend = (DependRuleImp)DependRuleFinder.getInstance().findRule(oJob.stDepend1);
			
			if(oDepend != null) {
				// The shared rule is locked so its state cannot change between the allowed check
				// and the satisfied-time lookup.
				synchronized(oDepend) {
					if(oDepend.isJobSchedulingAllowed(_oScheduler.getRefTime()) == false) {
						oSched = oDepend.whenRuleSatisified(_oScheduler.getRefTime());
						if(oSched == null) {
							oFarSched = _calInfinite;
						} else {
							oFarSched = oSched;
						}
					}
				}
			}
		}

		oSched = null;
		oDepend = null;
		if(oJob.stDepend2 != null) {
			oDepend = (DependRuleImp)DependRuleFinder.getInstance().findRule(oJob.stDepend2);
			
			if(oDepend != null) {
				synchronized(oDepend) {
					if(oDepend.isJobSchedulingAllowed(_oScheduler.getRefTime()) == false) {
						oSched = oDepend.whenRuleSatisified(_oScheduler.getRefTime());
						if(oSched == null) {
							if(oFarSched == null)
								oFarSched = _calInfinite;
						} else {
							if(oFarSched == null)
								oFarSched = oSched;
							else
								if(oSched.after(oFarSched))
									oFarSched = oSched;
						}
					}
				}
			}
		}
		
		oSched = null;
		oDepend = null;
		if(oJob.stDepend3 != null) {
			oDepend = (DependRuleImp)DependRuleFinder.getInstance().findRule(oJob.stDepend3);

			if(oDepend != null) {
				synchronized(oDepend) {
					if(oDepend.isJobSchedulingAllowed(_oScheduler.getRefTime()) == false) {
						oSched = oDepend.whenRuleSatisified(_oScheduler.getRefTime());
						if(oSched == null) {
							if(oFarSched == null)
								oFarSched = _calInfinite;
						} else {
							if(oFarSched == null)
								oFarSched = oSched;
							else
								if(oSched.after(oFarSched))
									oFarSched = oSched;
						}
					}
				}
			}			
		}
		
		// if a one to time job running don't start
		if(oFacade.isOneAtTimeJobAlreadyRunning()) {
			// A running one-at-a-time job overrides every dependency result.
			oFarSched = _calInfinite;
		}
				
		// no state change
		if(oFarSched != null) {			
			// This compares object identity: a rule that returns the scheduler's own reference
			// Calendar counts as not blocking.
			if(oFarSched == _oScheduler.getRefTime()) {
				oFarSched = null;
			}
		}
		
		return oFarSched;
	}
	
	/**
	 * Checks if the counter threashold is hit and then waits.
	 */
	private void dbErrorCheck() throws Exception {
		// run a DB error check to pause if errors have been repeating
		if(_oPool._iErrorCount > 0) {
			// Below the threshold there is no pause, but the thread still waits for a valid
			// connection.
			if(_oPool._iErrorCount >= MAX_REPEATING_ERRORS) {
				SysLog.getInstance().logWarn("SchedThread.ErrorCheck: Max repeating error threashold is hit when trying to schedule jobs.");
				synchronized(this) {
					if(_bBreakOut) 
						return;
					
					// The wait is on this thread's monitor, so breakOut or shutdown can end the
					// pause early.
					this.wait(REPEATING_ERROR_WAIT);
					if(_bBreakOut)
						return;
				}
			}
			_oDbWrap.waitTillValidCon();
			
			if(_bBreakOut)
				return;
					
			// The old statement belongs to a connection that may be dead, so it is replaced.
			if(_oUpdateStmt != null)
				_oUpdateStmt.close();
			
			_oUpdateStmt = WbFacade.createJobSchedUpdateStatement(_oDbWrap.getCurrentCon().getJdbcConnection());
		}		
	}
}
