/*
 * Moves one queued job run within its resource group, either to the top or bottom of the queue
 * order or to a new priority. A caller builds the object with a connection, run id and group id,
 * then calls changeOrder or changePriority to choose the operation. Whichever of the two was
 * called last decides what execute does. execute reads the current MIN or MAX order for the group
 * from the queue table, derives a new order one step beyond it, and hands it to PersistentQueue to
 * write.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.core.flow.PersistentQueue;
import dranovel.jobserver.util.Schema;

/**
 * Changes the order or the priority of a job run in a PersistentQueue
 */
public class QueueEdit implements DbAction {

    final String _stTableName = Schema.QUEUE;
    private DbConnection _oDbCon = null;
    private long _lRunId = -1L;
    private long _lGrpId = -1L;
    private int _iNewPriority = -1;
    private boolean _bTop = true;
    /**
     * -1 means no operation chosen yet, 1 means change priority and 2 means change order.
     */
    private int _iOperationType = -1;


    public QueueEdit(DbConnection oCon, long lRunId, long lGrpId) {
        _oDbCon = oCon;
        _lGrpId = lGrpId;
        _lRunId = lRunId;
    }


    /**
     * Any operation value other than 1 takes the order branch.
     */
    public void execute() throws SQLException {
        if (_iOperationType == -1)
            throw new SQLException("No operations specified");
        // 1 = change priority, 2 = change order
        if (_iOperationType == 1) {
            changePriorityFunc();
        } else {
            changeOrderFunc();
        }
    }

    /**
     * Only records the choice; nothing touches the database until execute runs.
     */
    public void changeOrder(boolean bTop) throws SQLException {
        _bTop = bTop;
        _iOperationType = 2;
    }

    public void changePriority(int iNewPriority) throws SQLException {
        _iNewPriority = iNewPriority;
        _iOperationType = 1;
    }

    /**
     * Builds a new order one place beyond the group's end. For example, with orders 5 to 9, top
     * gives 4 and bottom gives 10. An aggregate without GROUP BY returns one row even for an empty
     * group, and getInt reads SQL NULL as 0, so an empty group gives -1 or 1.
     */
    private void changeOrderFunc() throws SQLException {
        Statement oStmt = null;
        ResultSet oRecSet = null;

        StringBuffer oSQL = new StringBuffer();
        if (_bTop)
            oSQL.append("Select MIN(iorder) AS new_order  FROM " + _stTableName + " WHERE");
        else
            oSQL.append("Select MAX(iorder) AS new_order  FROM " + _stTableName + " WHERE");

        oSQL.append(" iresgrp = " + _lGrpId);

        int iNewOrder = 0;
        try {
            java.sql.Connection oCon = _oDbCon.getJdbcConnection();
            oStmt = oCon.createStatement();
            oRecSet = oStmt.executeQuery(oSQL.toString());
            while (oRecSet.next()) {
                //read the data from the record set
                iNewOrder = oRecSet.getInt("new_order".toUpperCase());
                if (_bTop)
                    iNewOrder--;
                else
                    iNewOrder++;

            }
        } finally {
            // Closing the statement also closes its result set.
            if (oStmt != null)
                oStmt.close();
        }

        PersistentQueue oQueue = new PersistentQueue();
        oQueue.editOrder(_oDbCon, _lRunId, iNewOrder);

    }


    /**
     * Places the run after the last run that already has the target priority in the group. For
     * example, if those runs sit at orders 2, 4 and 7, the new order is 8; if there are none, the
     * NULL maximum reads as 0 and the order is 1.
     */
    private void changePriorityFunc() throws SQLException {
        Statement oStmt = null;
        ResultSet oRecSet = null;

        StringBuffer oSQL = new StringBuffer();
        oSQL.append("Select MAX(iorder) AS max_order  FROM " + _stTableName + " WHERE");
        oSQL.append(" iresgrp = " + _lGrpId);
        oSQL.append(" AND ipriority = " + _iNewPriority);

        int iNewOrder = 0;
        try {
            java.sql.Connection oCon = _oDbCon.getJdbcConnection();
            oStmt = oCon.createStatement();
            oRecSet = oStmt.executeQuery(oSQL.toString());
            while (oRecSet.next()) {
                //read the data from the record set
                iNewOrder = oRecSet.getInt("max_order".toUpperCase());
                iNewOrder++;

            }
        } finally {
            if (oStmt != null)
                oStmt.close();
        }

        PersistentQueue oQueue = new PersistentQueue();
        // Both the new priority and the computed order are passed so the run lands at the end of
        // that priority band.
        oQueue.editPriority(_oDbCon, _lRunId, _iNewPriority, iNewOrder);

    }


}
