/*
 * Background singleton thread that fills in a scheduled job's date information, task data and
 * advance run date from the database, one queued job id at a time. Callers add ids; the thread
 * blocks in waitForMore, peeks at the head id, loads whatever the job facade reports as needing
 * loading while holding the facade's lock, and removes the id only after success. A failed id goes
 * to the back of the queue and raises an error count that slows later attempts. getInstance
 * replaces a loader thread that died while started and not closed, and hands the replacement the
 * same queue.
 */
package dranovel.jobserver.core.flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dranovel.common.db.DbWrapper;
import dranovel.common.util.Debug;
import dranovel.jobserver.core.flow.dba.DateReader;
import dranovel.jobserver.core.flow.dba.SupSchedContainer;
import dranovel.jobserver.core.flow.dba.TaskFactory;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.ResourceFactory;

public class LazyLoader extends Thread {
  static private LazyLoader _oSelf = null;
  /**
   * Holds ids as Long; the list is shared with any replacement loader, so queued ids survive a
   * restart.
   */
  private List _arList = Collections.synchronizedList(new ArrayList());
  private boolean _bClose = false;
  private DbWrapper _oDbWrap = null;
  /**
   * Counts consecutive failures and is reset to 0 by each success.
   */
  private int _iErrorCount = 0;
  private static boolean _bLazyLoaderStarted = false;
  /**
   * The configured retry time multiplied by 1000 and used as the wait in milliseconds; for
   * example, 30 gives 30000.
   */
  private long REPEATING_ERROR_WAIT = 1000L * ResourceFactory.getInstance().getDBErrorRetryTime();
  private int MAX_REPEATING_ERRORS = ResourceFactory.getInstance().getDBErrorRetryCount();
  private long _lJobId = -1;
  private SuperScheduler _oSched = SuperScheduler.getInstance();

  /*******************/
  /* static accessor */
  /*******************/
  public synchronized static LazyLoader getInstance() {
    // The first call only builds the loader; start is not called on this path, so starting it is
    // left to the caller.
    if (null == _oSelf) {
      _oSelf = new LazyLoader("LazyLoader"); // singleton format
    } else if (_bLazyLoaderStarted && !_oSelf.isClosed() && !_oSelf.isAlive()) { // singleton format
      SysLog.getInstance().logMsg("Restarting lazy load of operation data - thread must have died");
      _oSelf.close();
      _oSelf = new LazyLoader("LazyLoader", _oSelf._arList);
      _oSelf.start();
    }
    return _oSelf;
  }

  /****************/
  /* constructors */
  /****************/
  private LazyLoader() {
  } // singleton format

  private LazyLoader(String n, List l) {
    super(n);
    _arList = l;
    _oDbWrap = SharedDbCon.getInstance().getDbWrapperReader();
  }

  protected LazyLoader(String s) {
    super(s);
    _oDbWrap = SharedDbCon.getInstance().getDbWrapperReader();
  }

  @Override
  public void start() {
    super.start();
  }

  public synchronized void add(long jobInfoId) {
    _arList.add(new Long(jobInfoId));
    // Wakes the loader thread blocked in waitForMore.
    this.notifyAll();
  }

  public synchronized void waitForMore() {
    // Loops rather than waiting once, so wakeups and interrupts go back to waiting until an id
    // arrives or close is called.
    while (_arList.size() == 0 && !_bClose) {
      try {
        wait();
      } catch (InterruptedException e) {
        SysLog.getInstance().logError("LazyLoader Thread interrupted", e);
      }
    }
  }

  public synchronized WbFacade getNext() {
    // Peeks without removing, so the head stays queued until rmvNext or moveToEnd and a failure
    // never loses the id; the list must be non-empty, which waitForMore ensures for the loader
    // thread.
    _lJobId = ((Long) _arList.get(0)).longValue();
    return _oSched.getJob(_lJobId);
  }

  public synchronized void rmvNext() {
    _arList.remove(0);
  }

  public synchronized void moveToEnd() {
    // With one entry nothing moves, so the same id is retried next, subject only to the error
    // waits.
    if (_arList.size() < 2) {
      return; //nothing to move to
    }
    Object o = _arList.remove(0);
    _arList.add(o);
  }

  /*******************/
  /* thread specific */
  /*******************/
  @Override
  public void run() {
    try {
      doIt();
    } catch (Throwable t) {
      _oDbWrap.close(); // release the db resources of this thread
    }
  }

  private void doIt() {
    _bLazyLoaderStarted = true;
    SysLog.getInstance().logMsg("Starting lazy load of operation data");
    ArrayList lTaskList = null;
    WbFacade wbFacade = null;
    SupSchedContainer oSupSchedContainer = null;
    boolean bWarnLogged = false;
    for (;;) {
      try {
        waitForMore();
        if (_bClose) {
          SysLog.getInstance().logMsg("LazyLoader thread is exiting");
          return;
        }

        // Once the error count passes the limit, each attempt is preceded by a timed wait; for
        // example, with a limit of 3 the fourth consecutive failure makes every later attempt wait
        // first, and the warning is logged only once per run.
        if (_iErrorCount > 0) {
          if (_iErrorCount > MAX_REPEATING_ERRORS) {
            if (bWarnLogged == false) {
              SysLog.getInstance().logWarn("LazyLoader.run: Max repeating error threashold is hit when trying to get jobs.");
              bWarnLogged = true;
            }
            synchronized (this) {
              this.wait(REPEATING_ERROR_WAIT);
            }
          }

          _oDbWrap.waitTillValidCon(); // don't build with a null connection (or at least limit risk)
        }

        wbFacade = null;
        _oDbWrap.getCurrentCon();

        wbFacade = getNext();

        if (wbFacade != null) {
          // Locks the facade so that each needs-loading check and its matching update happen
          // together.
          synchronized (wbFacade) {
            // load this job's date info
            if (wbFacade.isDateInfoNeedLoading()) {
              DateReader oDateR = new DateReader(wbFacade.getJobModel().lJobId, _oDbWrap.getCurrentCon());
              oDateR.execute();
              oDateR.getCustomDateModel();
              oSupSchedContainer = oDateR.getSupSchedContainer();
              wbFacade.updateJobDateInfo(oDateR.getCustomDateModel(), oSupSchedContainer);
            }

            // load the job's task data
            if (wbFacade.isAllTasksNeedLoading()) {
              Debug.print_1("Loading ALL TaskBeans", this);
              lTaskList
                  = TaskFactory.getAllOpDataList(_oDbWrap.getCurrentCon(), wbFacade.getJobModel().lJobId, true);
              wbFacade.updateAllTasks(lTaskList);
            } else if (wbFacade.isTaskNeedLoading()) {
              Debug.print_1("Loading some TaskBeans", this);
              lTaskList = TaskFactory.getOpDataList(_oDbWrap.getCurrentCon(), wbFacade.getJobModel().lJobId, wbFacade.getDirtyTasks(), true);
              wbFacade.updateTasks(lTaskList);
            }

            // calc advance date
            if (!wbFacade.hasNextNextDate()) {
              Debug.print_1("Calculate nextnextnextnextdate", this);
              wbFacade.calcNextNextDate();
            }
          }
        } else {
          Debug.print_3("LazyLoader.run: WbFacade not found in Scheduler", this);
        }
        // A missing facade also counts as success, so ids of jobs no longer in the scheduler are
        // dropped.
        rmvNext(); // success! move to next
        _iErrorCount = 0;
      } catch (SchedNextDateCalcException e) {
        // A next-date failure pauses the job and drops its id instead of retrying it.
        wbFacade.pause();
        rmvNext(); // give up on this one and move on
        SysLog.getInstance().logError(e);
      } catch (Throwable t) {
        ++_iErrorCount;
        moveToEnd(); // give this guy back we'll try again
        SysLog.getInstance().logError("Problem lazy loading wbs id=" + (wbFacade != null ? String.valueOf(wbFacade.getJobId()) : "?"), t);
      }
    }  // ends for(;;)
  }

  public synchronized void close() {
    _bLazyLoaderStarted = false;
    // Setting the flag and notifying lets doIt leave waitForMore and return.
    _bClose = true;
    notifyAll();
    SysLog.getInstance().logMsg("LazyLoader closing");
  }

  public boolean isClosed() {
    return _bClose;
  }

  /**
   * Waits for the loader thread to end, which happens only after close, so close must come first
   * or this blocks while the queue is idle.
   */
  public void shutdown() {
    try {
      this.join();
    } catch (InterruptedException e) {
      SysLog.getInstance().logError(e);
    }
  }
}
