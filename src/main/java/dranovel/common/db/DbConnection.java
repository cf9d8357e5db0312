/*
 * Wraps a JDBC Connection and ends it according to how the wrapper was built: container-managed
 * wrappers ignore close and are shut only by rawClose, pooled wrappers return their connection to
 * the DbPoolMgr on close, and plain wrappers close it directly. Temp-table and statement
 * registration is forwarded to the pool only when one is attached.
 */
package dranovel.common.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DbConnection
{
    private Connection _oCon = null;
    private boolean _bJdbcClosed = false;
    private DbPoolMgr _oPool = null;
    private boolean _bContainerManaged = false;
    private Statement _oTestStmt = null;
    
    public DbConnection(Connection i_oCon, boolean i_bContainerManaged)
    {
        _bContainerManaged = i_bContainerManaged;
        _oCon = i_oCon;
    }

    public DbConnection(Connection i_oCon)
    {
        _oCon = i_oCon;
    }

    DbConnection(Connection i_oCon, DbPoolMgr i_oPool)
    {
        _oCon = i_oCon;
        _oPool = i_oPool;
    }

    /**
     * Only a container-managed, still-open connection is closed here; the finally block still
     * marks the wrapper closed and drops its connection when an early return is taken, and
     * failures are logged rather than thrown.
     */
    public synchronized void rawClose()
    {   
        try {
            if (!_bContainerManaged || _oCon == null || _bJdbcClosed || _oCon.isClosed()) {
                return;
            }
            _oCon.close();
        }
        catch (Throwable e) {
            Logger.getLogger("js_container_log").log(Level.SEVERE, "Not able to close raw DbConnection", e);
        }
        finally {
            _bJdbcClosed = true;
            _oCon = null;
        }
    }

    public synchronized void close()
    {       
        // Container-managed connections are left open and usable by close; rawClose ends them.
        if (_bContainerManaged) {
            return;
        }
        try {
            // pooled connections are handed back to the pool instead of being closed
            if (_oCon == null || _oPool != null || _bJdbcClosed || _oCon.isClosed()) {
                // A second close on a pooled wrapper returns here because the finally block set
                // _bJdbcClosed, so the connection is put back only once.
                if (_oPool == null || _bJdbcClosed) {
                    return;
                }
                _oPool.putBack(this.getJdbcConnection());
                return;
            }
            _oCon.close();
        }
        catch (Throwable e) {
            Logger.getLogger("js_container_log").log(Level.SEVERE, "Not able to close DbConnection", e);
        }
        finally {
            _bJdbcClosed = true;
            _oCon = null;
        }
    }
    
    /**
     * Garbage collection calls close, so a pooled wrapper that was never released still gives its
     * connection back.
     */
    protected void finalize() throws Throwable
    {
        try {
            close();
        }
        finally {
            super.finalize();
        }
    }

    public Connection getJdbcConnection()
    {
        return _oCon;
    }

    public void registerTempTable(String i_stTableName)
    {
        if (_oPool != null) {
            _oPool.registerTempTable(_oCon, i_stTableName);
        }
    }

    public void removeTempTable(String i_stTableName)
    {
        if (_oPool != null) {
            _oPool.removeTempTable(_oCon, i_stTableName);
        }
    }
    
    public void registerStatement(Statement i_oStmt)
    {
        if (_oPool != null) {
            _oPool.registerStatement(_oCon, i_oStmt);
        }
    }
    
    /**
     * Creates one Statement on the first call and returns that same one on every later call.
     */
    public Statement getTestStatment() throws SQLException
    {
       if (_oTestStmt == null) {
           _oTestStmt = _oCon.createStatement();
       }
       return _oTestStmt;
    }
}
