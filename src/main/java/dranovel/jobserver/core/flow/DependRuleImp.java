/*
 * Holds one named dependency rule in memory: whether it is satisfied, plus an optional start and
 * end date window, and answers whether and when jobs that depend on it may run. The two query
 * methods first call loadFromDB and then read the cached fields. The public setters go through
 * setScheduleState, which writes the rule's state (and, for the allow variants, the dates) to the
 * database before updating the cache. It then calls notifyChanges, which asks SuperScheduler to
 * rehash schedules only when the rule ends up satisfied. updateDependRuleCache changes only the
 * cached fields.
 */
package dranovel.jobserver.core.flow;

import java.util.Calendar;

import org.nortera.bundle.workflow.JobDependencyRule;
import org.nortera.bundle.workflow.TaskletProcessingError;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.core.flow.dba.DepRuleModel;
import dranovel.jobserver.core.flow.dba.DependencyRuleUpdate;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.ResourceFactory;

// The flow object Dependency Rule class is used to track information about
// external conditions (i.e. they are not stored in the fw) that job execution
// depends on.
class DependRuleImp implements JobDependencyRule {

    /**
     * Cached satisfied flag; the stored state code 1 maps to true and every other code maps to
     * false.
     */
    protected boolean _bDepRuleSatisifed = false;
    /**
     * Optional window bounds; a null on either side leaves that side open.
     */
    protected Calendar _calStart = null;
    protected Calendar _calEnd = null;
    protected String _stName = null;
    protected boolean _bLoadedFromDB = false;
    
    /**
     * Builds a cached rule from stored values: tState 1 gives satisfied, any other value (the
     * setters write 2) gives not satisfied, and the calendars are kept exactly as passed.
     */
    DependRuleImp(String stName,
                   int tState,
                   Calendar calStart,
                   Calendar calEnd) {
        
        // used when caching the dependency rules
        _stName = stName;
        if (tState == 1) {
            _bDepRuleSatisifed = true;
        } else {
            _bDepRuleSatisifed = false;
        }
        _calStart = calStart;
        _calEnd = calEnd;
    }

    
    /**
     * Leaves the rule unsatisfied, with no name and no window.
     */
    DependRuleImp() {
    }
    
    // This method is used when each task is started to check whether the task
    // can execute.
    public synchronized boolean isJobSchedulingAllowed(Calendar calNow) {

        // make sure everything is in memory from DB
        loadFromDB();
        
        // no execution if rule not satisfied
        if (!_bDepRuleSatisifed) return false;
        
        // With both bounds set, scheduling is allowed only strictly inside the window. With start
        // 09:00 and end 17:00, 12:00 gives true, while exactly 09:00 or exactly 17:00 gives false.
        if(_calStart != null && _calEnd != null) {
            if (_calStart.before(calNow) && calNow.before(_calEnd)) {
                return true;
            } else {
                return false;
            }
        } else if (_calStart == null && _calEnd == null) {
            // no dates defined
            return true;
        }
        
        // With only a start, scheduling is allowed once now is strictly after it.
        if (_calStart != null && _calEnd == null) {          
            if (_calStart.before(calNow)) {
                return true;
            } else {
                return false;
            }               
        }

        // Only an end can remain at this point, so scheduling is allowed while now is strictly
        // before it.
        if (calNow.before(_calEnd)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Marks the rule unsatisfied in the DB and the cache but keeps the cached date window.
     */
    public void setJobSchedulingSuspended() {
        setScheduleState(false);
    }

    /**
     * Marks the rule satisfied and clears both dates, since null calendars are written as null
     * dates.
     */
    public void setJobSchedulingAllowed() {
        setScheduleState(true, null, null);
    }
    
    public void setJobSchedulingAllowed(Calendar calStart, Calendar calEnd) {
        setScheduleState(true, calStart, calEnd);
    }

    /**
     * Writes only the state code (1 satisfied, 2 not) for the named rule. The cache changes only
     * after the update succeeds. If the update fails, the flag stays as it was, the problem is
     * logged, the connection is closed and TaskletProcessingError is thrown.
     */
    private synchronized void setScheduleState(boolean bSatisified) {

        DbConnection dbc = null;
        try {
            // get DB connection
            dbc = ResourceFactory.getInstance().getPool().getDbConnection();

            // perform the DB change
            DepRuleModel mod = new DepRuleModel(_stName);
            int ts = 1;
            if (!bSatisified) ts = 2;
            mod.tState = ts;
            DependencyRuleUpdate depUpd = new DependencyRuleUpdate(dbc, mod);

            depUpd.execute();
            dbc.close();

            // update the in memory cache
            _bDepRuleSatisifed = bSatisified;
            // Passes false because the date window was not touched; schedules are rehashed only if
            // the rule is now satisfied.
            notifyChanges(false);
        } catch (Exception e) {

            // log the error
            SysLog.getInstance().logError("Problem trying to change state of dependency rule " +
                                          "name=" + _stName, e);

            // clean up resources
            if (dbc != null) dbc.close();

            // throw the error
            String st = "Not able to change state of dependency " + "name=" + _stName;
            throw new TaskletProcessingError(st);
        }
    }


    /**
     * Same flow as the one-argument version, but it also writes both dates. The date flags are set
     * for both ends, so a null calendar is written as a null date and clears that bound.
     */
    private synchronized void setScheduleState(boolean bSatisified,
                                               Calendar calStart,
                                               Calendar calEnd) {

        DbConnection dbc = null;
        try {
            // get DB connection
            dbc = ResourceFactory.getInstance().getPool().getDbConnection();

            // perform the DB change
            DepRuleModel mod = new DepRuleModel(_stName);
            
            // dependency state
            int ts = 1;
            if (!bSatisified) ts = 2;
            mod.tState = ts;
            
            // now the dates
            mod.bStart = mod.bEnd = true;
            if (calStart != null) {
                mod.dtStart = calStart.getTime();
            } else {
                mod.dtStart = null;
            }
            if (calEnd != null) {
                mod.dtEnd = calEnd.getTime();
            } else {
                mod.dtEnd = null;
            }
            
            // perform DB update
            DependencyRuleUpdate depUpd = new DependencyRuleUpdate(dbc, mod);

            depUpd.execute();
            dbc.close();

            // update the in memory cache
            _bDepRuleSatisifed = bSatisified;
            // Caches the caller's calendar objects themselves, so later changes the caller makes
            // to them also change the window.
            _calStart = calStart;
            _calEnd = calEnd;
            notifyChanges(true);
        } catch (Exception e) {

            // log the error
            SysLog.getInstance().logError("Problem trying to change state of dependency rule " +
                                          "name=" + _stName, e);

            // clean up resources
            if (dbc != null) dbc.close();

            // throw the error
            String st = "Not able to change state of dependency " + "name=" + _stName;
            throw new TaskletProcessingError(st);
        }
    }


    /**
     * Returns the earliest time a job may start, or null if it cannot: null when the rule is
     * unsatisfied or the end has passed, the start when it lies in the future, and otherwise
     * calNow itself. With start 09:00 and end 17:00, 08:00 gives 09:00, 12:00 gives 12:00 and
     * 18:00 gives null. Here a time equal to either bound counts as inside, while
     * isJobSchedulingAllowed returns false for such a time.
     */
    public final synchronized Calendar whenRuleSatisified(Calendar calNow) {

        // make sure everything is in memory from DB
        loadFromDB();
        
        // no execution if rule not satisfied
        if (!_bDepRuleSatisifed) return null;
        
       if(_calStart != null && _calEnd != null) {
            if (_calStart.after(calNow)) {
                return _calStart;
            }
            
            if (_calEnd.before(calNow)) {
                return null;
            } else {
                return calNow;
            }
            
        } else if (_calStart == null && _calEnd == null) {
            return calNow;
        } else if (_calStart != null && _calEnd == null) {
            if (_calStart.after(calNow)) {
                return _calStart;
            } else {
                return calNow;
            }            
        } else if (_calEnd.before(calNow)) {
            return null;
        } else {
            return calNow;
        }
    }
    

    /**
     * Empty in this class; both query methods call it before reading the cached fields, so an
     * overriding class can refresh them first.
     */
    protected void loadFromDB() {
    	
    }    
    
    /**
     * Also empty in this class.
     */
    protected void loadFromDB(DbConnection dbc) {
    	
    }    

    
    /**
     * Asks SuperScheduler to rehash schedules only when the rule is satisfied; after a suspension
     * nothing is rehashed.
     */
    protected void notifyChanges(boolean bJobDateRangeChange) {

        if (_bDepRuleSatisifed) {
            SuperScheduler.getInstance().rehashSchedules();
        }
    }


    /**
     * Sets the cached state and window without writing to the DB or notifying the scheduler.
     */
    synchronized void updateDependRuleCache(boolean bSatisified,
                    Calendar calStart,
                    Calendar calEnd) {
                
        _bDepRuleSatisifed = bSatisified;
        _calStart = calStart;
        _calEnd = calEnd;
    }

}
