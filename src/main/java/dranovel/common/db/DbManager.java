/*
 * Base for database-specific managers: it holds the URL, credentials and test SQL, opens
 * connections through DriverManager, and passes each new JDBC connection to the subclass hook
 * customSetup before handing it out, either wrapped in a DbConnection or raw.
 */
package dranovel.common.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public abstract class DbManager
{
    protected String _stUserID = null;
    protected String _stPassword = null;
    protected String _stURL = null;
    protected String _stCatalogName = null;
    protected String _stTestSql = null;

    public synchronized DbConnection getDbConnection(boolean i_bContainerManaged) throws SQLException
    {
        Connection oCon = null;
        // A null user ID means only the URL is passed to DriverManager.
        if (_stUserID != null) {
            oCon = DriverManager.getConnection(_stURL, _stUserID, _stPassword);
        }
        else {
            oCon = DriverManager.getConnection(_stURL);
        }
        // The wrapper is built before customSetup runs, so if customSetup throws, the opened
        // connection is never handed to the caller.
        DbConnection oReturn = new DbConnection(oCon, i_bContainerManaged);
        customSetup(oCon);
        return oReturn;
    }
    
    public synchronized DbConnection getDbConnection() throws SQLException
    {
        return getDbConnection(false);
    }

    synchronized Connection getConnection() throws SQLException
    {
        Connection oCon = DriverManager.getConnection(this._stURL, _stUserID, _stPassword);
        customSetup(oCon);
        return oCon;
    }

    public void setTestSql(String i_i_stSql)
    {
        _stTestSql =  i_i_stSql;
    }

    public String getTestSql()
    {
        return _stTestSql;
    }

    public void setCatalog(String i_stCatalogName)
    {
        _stCatalogName = i_stCatalogName;
    }

    protected abstract void customSetup(Connection i_oCon) throws SQLException;
}
