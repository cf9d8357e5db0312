/*
 * Loads serialized WbState objects from the queue table's binary "data" column. getWb stores the
 * run id and runs one query filtered on idrun. It decodes each row with Java serialization,
 * collects the states in a list that getAllWb returns afterwards, and returns the state decoded
 * last. A row that fails to decode or close is logged and skipped, so the list can hold fewer
 * states than there are rows.
 */
package dranovel.jobserver.core.flow.dba;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.core.flow.WbState;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.Schema;

/**
 * Reads the data from a job run in a queue
 */
public class QueueReader {
    private static final String _stDateTableName = Schema.QUEUE;
    private DbConnection _oCon = null;
    private long _lRunId = -1L;
    /**
     * Stays null until a query runs with a run id other than -1.
     */
    private ArrayList _arList = null;
    /**
     * Not reset at the start of a query, so it keeps its earlier value when a query decodes
     * nothing.
     */
    private WbState _oWbState = null;

    public QueueReader(DbConnection oCon) {
        _oCon = oCon;
    }

    /**
     * Returns the list from the most recent getWb call, or null if there was none.
     */
    public ArrayList getAllWb() throws SQLException {
        return _arList;
    }

    /**
     * Stores the run id and reads that run's rows from the table. It returns the state decoded
     * last.
     */
    public WbState getWb(long lRunId) throws SQLException {
        _lRunId = lRunId;
        executeQuery();
        return _oWbState;
    }

    private void executeQuery() throws SQLException {
        // With a run id of -1, no new list is made and no WHERE clause is added, so every row is
        // read and only the last decoded state remains in _oWbState.
        if (_lRunId != -1)
            _arList = new ArrayList();

        StringBuffer oSQL = new StringBuffer();
        oSQL.append("SELECT * from " + _stDateTableName + " ");

        if (_lRunId != -1) {
            oSQL.append(" WHERE idrun=" + _lRunId);
        }

        Statement oStmt = null;
        ResultSet oRecSet = null;
        try {
            java.sql.Connection oCon = _oCon.getJdbcConnection();
            oStmt = oCon.createStatement();
            oRecSet = oStmt.executeQuery(oSQL.toString());
            InputStream oIStream = null;
            while (oRecSet.next()) {
                try {
                    oIStream = oRecSet.getBinaryStream("data");
                    if (oIStream != null) {
                        // A row whose object is not a WbState throws ClassCastException, which the
                        // catch below logs like any other decode failure.
                        _oWbState = (WbState) new ObjectInputStream(oIStream).readObject();
                        if (_lRunId != -1)
                            _arList.add(_oWbState);
                    }
                } catch (Exception e) {
                    SysLog.getInstance().logError(e);
                } finally {
                    try {
                        if (oIStream != null)
                            oIStream.close();
                    } catch (IOException e) {
                        SysLog.getInstance().logError(e);
                    }
                }
            }
        } finally {
            // Closing the statement also closes the result set.
            if (oStmt != null)
                oStmt.close();
        }
    }
}
