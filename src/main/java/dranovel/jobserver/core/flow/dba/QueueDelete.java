/*
 * Deletes rows from the queue table and then removes each deleted run's stored state through
 * BlobUtil. The rows can be every row, one resource group's rows, one run within a group, or a
 * list of run ids. When no run id or list is given, it first selects the matching idrun values so
 * their state can be removed after the rows are gone.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import dranovel.common.db.DbConnection;
import dranovel.common.util.Debug;
import dranovel.jobserver.util.Schema;

public class QueueDelete implements DbAction{

    final String _stTableName = Schema.QUEUE;
    
    private DbConnection _oDbCon = null;
    private long _lRunId = -1;
    /**
     * A value of -1 means no group condition.
     */
    private long _lGrpId = -1;
    /**
     * Comma-separated run ids placed directly inside IN (...).
     */
    private String _stRunIdList = null;
    
    public QueueDelete(DbConnection aoDbCon) {
        _oDbCon = aoDbCon;
    }

    public QueueDelete(DbConnection aoDbCon,long alGrpId) {
        _oDbCon = aoDbCon;
        _lGrpId = alGrpId;
    }
        
    public QueueDelete(DbConnection aoDbCon,String aoRunIdList) {
        _oDbCon = aoDbCon;
        _stRunIdList = aoRunIdList;
    }
    
    /**
     * Both the group and the run id go into the WHERE clause, joined by AND.
     */
    public QueueDelete(DbConnection aoDbCon,long alRunId,long alGrpId) {
        _oDbCon = aoDbCon;
        _lRunId = alRunId;
        _lGrpId = alGrpId;
    }
        
    public void execute() throws SQLException {
        deleteWbFromQueue();
    }
    
    private void deleteWbFromQueue() throws SQLException{
        Statement oStmt = null;
        StringBuffer stBuff = null;

        // Pre-selects run ids only when neither a run id nor a list was given. For group 7 this
        // gives "SELECT idrun FROM <table> WHERE iresgrp = 7", and the delete below becomes
        // "DELETE FROM <table> WHERE iresgrp = 7".
        if ((_lRunId == -1) && (_stRunIdList == null)) { 
             stBuff = new StringBuffer();
             stBuff.append("SELECT idrun FROM " + _stTableName);
             if (_lGrpId != -1) { 
                 stBuff.append(" WHERE iresgrp = " + _lGrpId);
             }
        }

        StringBuffer stBuff2 = new StringBuffer();

        stBuff2.append("DELETE FROM "+_stTableName);
        // first condition is introduced by WHERE, the following ones by AND
        String stJoin = " WHERE";
        if (_lGrpId != -1) {
            stBuff2.append(stJoin + " iresgrp = " + _lGrpId);
            stJoin = " AND";
        }
        if (_lRunId != -1) { 
            stBuff2.append(stJoin + " idrun = " + _lRunId);
            stJoin = " AND";
        }
        if (_stRunIdList != null) { 
            stBuff2.append(stJoin + " idrun IN (" + _stRunIdList + ")");
        }

        List oRunIdList = null;
        ResultSet oRs = null;
        
        try {
            oStmt =_oDbCon.getJdbcConnection().createStatement();
            // The ids must be read before the DELETE runs on the same statement, or the rows would
            // already be gone.
            if (stBuff != null) { 
                oRunIdList = new ArrayList();
                oRs = oStmt.executeQuery(stBuff.toString());
                while (oRs.next()) { 
                    oRunIdList.add(Long.valueOf(oRs.getLong(1)));
                }
            }
            oStmt.execute(stBuff2.toString());
            Debug.print_1("WB(s) delete from pers queue",this);
            // State cleanup comes after the DELETE and follows whichever input selected the rows:
            // the single run, the parsed list, or the pre-selected ids.
            if (_lRunId != -1) { 
                BlobUtil.deletePersQueueWbState(_lRunId);
            } else if (_stRunIdList != null) { 
                long lRunId = -1;
                // Splits on commas and spaces, so "4, 9" yields 4 and 9. A non-numeric token
                // throws NumberFormatException after the rows are already deleted.
                StringTokenizer oTokenizer = new StringTokenizer(_stRunIdList, ", ");
                while  (oTokenizer.hasMoreElements()) { 
                     BlobUtil.deletePersQueueWbState(Long.parseLong((String)oTokenizer.nextElement()));
                }
            } else if (oRunIdList != null) { 
                Iterator oIt = oRunIdList.iterator();
                while (oIt.hasNext()) { 
                    BlobUtil.deletePersQueueWbState(((Long)oIt.next()).longValue());
                }
            } else { 
                BlobUtil.deletePersQueueWbStateAll();
            }
        } finally {
            // Closed in finally, so the statement is released even when a query, the delete or the
            // state cleanup throws.
            if (oStmt != null)
                oStmt.close();
        }
    }
}
