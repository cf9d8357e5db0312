/*
 * Holds one lazily opened container-managed DbConnection from a DbManager, plus a reusable
 * Statement that pings it with the manager's test SQL. getTestedCon pings an existing connection
 * and, on failure, discards it and opens one replacement, rethrowing if that also fails;
 * getCurrentCon only opens a connection when none exists. Whether a discarded connection is closed
 * or just dropped depends on the shared flag that the profile-row constructor sets.
 */
package dranovel.common.db;

import java.sql.SQLException;
import java.sql.Statement;

public class DbHolder
{
    private DbConnection _oCon = null;
    private Statement _oStmt = null;
    private boolean _bAutoCommit = true;
    private boolean _bShared = false;
    private DbManager _oDbManager = null;

    private DbHolder() {}

    public DbHolder(boolean i_bAutoCommit, DbManager i_oDbManager)
    {
        _bAutoCommit = i_bAutoCommit;
        _oDbManager = i_oDbManager;
    }

    public DbHolder(int i_iProfileRowID, DbManager i_oDbManager)
    {
        // Only profile row 1 marks the holder shared; any other value leaves it unshared, so reset
        // closes its connection.
        if (i_iProfileRowID == 1) _bShared = true;
        _oDbManager = i_oDbManager;
    }

    public synchronized DbConnection getTestedCon() throws Exception
    {        
        if (_oCon == null) createNewCon();
        else {
            testCon();
        }
        return _oCon;
    }

    public void close()
    {
        if (_oCon != null) {
            try {
                _oCon.rawClose();
            }
            catch (Exception e) {}
        }
    }

    public synchronized DbConnection getCurrentCon() throws SQLException
    {
        if (_oCon == null) {
            createNewCon();
        }
        return _oCon;
    }

    private void createNewCon() throws SQLException
    {
        _oCon = _oDbManager.getDbConnection(true);
        _oStmt = null;
        // This runs on every fresh connection, so a holder built with autocommit false keeps it
        // off after a reconnect; clearing _oStmt first makes pingDb build its statement on the new
        // connection.
        if (!_bAutoCommit) _oCon.getJdbcConnection().setAutoCommit(false);
    }

    private void testCon() throws Exception
    {
        try {
            pingDb();
        }
        catch (Exception e) {
            reset();
            try {
                createNewCon();
                pingDb();
            }
            catch (Exception e2) {
                reset();
                throw e2;
            }
        }
    }

    public boolean conStillValid()
    {
        boolean bReturn = true;
        try {
            // Returns false without pinging unless a connection exists and has been pinged before,
            // since only pingDb sets _oStmt.
            if (_oCon == null || _oStmt == null) return false;
            pingDb();
        }
        catch (Exception e) {
            bReturn = false;
        }
        return bReturn;
    }

    private void pingDb() throws SQLException
    {
        if (_oStmt == null) _oStmt = _oCon.getJdbcConnection().createStatement();
        _oStmt.executeQuery(_oDbManager.getTestSql());
    }

    private void reset()
    {
        // a shared connection is only dropped, never closed here
        if (_bShared) {
            _oStmt = null;
            _oCon = null;
        }
        else {
            _oStmt = null;
            if (_oCon != null) {
                try {
                    _oCon.rawClose();
                }
                catch (Exception e) {}
                _oCon = null;
            }
        }
    }
}
