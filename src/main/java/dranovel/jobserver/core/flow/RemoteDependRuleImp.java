/*
 * Reads a dependency rule's state and time window by name the first time it is needed, then caches
 * them in the inherited fields. The no-argument loadFromDB borrows a pooled connection and
 * delegates to the connection variant. That variant maps stored state 1 to satisfied and converts
 * the start and end dates into Calendars. notifyChanges builds a DepRuleModel from the current
 * fields, writes it through DependencyRuleUpdate, and relays it only when the rule is satisfied.
 * SQL failures are logged and rethrown as TaskletProcessingError.
 */
package dranovel.jobserver.core.flow;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import org.nortera.bundle.workflow.TaskletProcessingError;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.access.RemoteAgentServiceProxy;
import dranovel.jobserver.core.flow.dba.DepRuleModel;
import dranovel.jobserver.core.flow.dba.DependencyRuleReader;
import dranovel.jobserver.core.flow.dba.DependencyRuleUpdate;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.ResourceFactory;

/**
 * Dependency rule whose state is read from and written to the database;
 * a satisfied rule is relayed to the remote nodes
 */
public final class RemoteDependRuleImp extends DependRuleImp {
    
        
    /**
     * Only the name is set here; state and dates stay unread until a loadFromDB call.
     */
    RemoteDependRuleImp(String stName) {
        _stName = stName;
    }

    //lazy loading: the state is read only the first time
    //a method is called upon the object
    
    protected void loadFromDB() {
        if (_bLoadedFromDB) {
            return;
        }
        // The pooled connection is closed in finally, whether the read succeeds or throws.
        DbConnection oCon = null;
        try {
            oCon = ResourceFactory.getInstance().
                getPool().getDbConnection();
            loadFromDB(oCon);
        } catch(SQLException oSQLe) {
            SysLog.getInstance().logError(
                    "Problem getting db con during read state of dependency rule name="+
                    _stName,oSQLe);
            throw new TaskletProcessingError("Not able to read state of dependency name="+
                    _stName);
        } finally {
            if (oCon != null) {
                oCon.close();
            }
        }
    }
    
    /**
     * _bLoadedFromDB is set only after every field is assigned, so a failed read leaves it false
     * and the next call reads again.
     */
    protected void loadFromDB(DbConnection oCon) {
        if (_bLoadedFromDB) {
            return;
        }
        try {  
            DepRuleModel oDepModel = new DependencyRuleReader(oCon).read(_stName);
            // State 1 means satisfied, any other value suspended (as in DependRuleImp).
            if (oDepModel.tState != 1) {
                _bDepRuleSatisifed = false;
            } else {
                _bDepRuleSatisifed = true;
            }
            
            // A null date clears the bound; a non-null date becomes a Calendar in the default time
            // zone.
            if (oDepModel.dtStart == null) {
                _calStart = null;
            } else {
                Calendar calNew = Calendar.getInstance();
                calNew.setTime(oDepModel.dtStart);                
                _calStart = calNew;
            }
            
            if (oDepModel.dtEnd == null) {
                _calEnd = null;
            } else {
                Calendar calNew = Calendar.getInstance();
                calNew.setTime(oDepModel.dtEnd);
                _calEnd = calNew;
            }
            _bLoadedFromDB = true;            
        } catch(SQLException oSQLe) {
            SysLog.getInstance().logError(
                    "Problem trying to read state of dependency rule name="+
                    _stName,oSQLe);
            throw new TaskletProcessingError("Not able to read state of dependency name="+
                    _stName);
        }      
    }
    
    /**
     * bState is always flagged for update, while start and end are flagged only when bDateTimes is
     * true; otherwise the stored dates are left unchanged.
     */
    protected void notifyChanges(boolean bDateTimes) {
        DepRuleModel oModel = new DepRuleModel(_stName);
        oModel.bState = true;
        if (bDateTimes) {
            oModel.bStart = true;
            oModel.bEnd = true;
        } 
        
        // Writes 1 when satisfied and 2 otherwise, the inverse of the mapping in loadFromDB.
        int iNewState = 1;
        if (_bDepRuleSatisifed == false) {
            iNewState = 2;
        }        
        oModel.tState = iNewState;
        
        if (bDateTimes) {
            if (_calStart != null) {
                Date dtNew = _calStart.getTime();
                oModel.dtStart = dtNew;
            } else {
                oModel.dtStart = null;
            }

            if (_calEnd != null) {
                Date dtNew = _calEnd.getTime();
                oModel.dtEnd = dtNew;
            } else {
                oModel.dtEnd = null;
            }
        }
        DbConnection oCon = null;
        try {
            oCon = ResourceFactory.getInstance().getPool().getDbConnection();
            DependencyRuleUpdate oUpdate =
                new DependencyRuleUpdate(oCon,oModel);
            oUpdate.execute();
        } catch(SQLException oe) {            
            SysLog.getInstance().logError(
                    "Problem trying to change state of dependency rule name="+
                    _stName,oe);
            throw new TaskletProcessingError("Not able to change state of dependency name="+
                    _stName);
        } finally {
            if (oCon != null) {
                oCon.close();
            }
        }

        // Reached only when the update succeeded, because the catch rethrows; a suspended rule is
        // written but not relayed.
        if (_bDepRuleSatisifed) {
            RemoteAgentServiceProxy.getInstance().
                relayNodeOrJVMChangeDependRule(oModel);
        }
    }
}
