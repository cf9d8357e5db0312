/*
 * DbManager for Oracle that draws connections from an OracleDataSource configured in the
 * constructor rather than from DriverManager. getDbConnection() and the package-level
 * getConnection both take a connection from the data source and run customSetup, which is empty.
 */
package dranovel.common.db;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleDataSource;

public class DbManagerOracle2 extends DbManager
{
    private OracleDataSource _oOds = null;

    public DbManagerOracle2(String i_stURL, String i_stUserName, String i_stPassword)
    {
        _stUserID = i_stUserName;
        _stPassword = i_stPassword;
        _stURL = i_stURL;
        loadDriver(_stUserID, _stPassword, _stURL);
    }

    private void loadDriver(String i_stUserName, String i_stPassword, String i_stURL)
    {
        try {
            _oOds = new oracle.jdbc.pool.OracleDataSource();
            // Credentials are set on the data source only when a user ID was given; otherwise only
            // the URL is set.
            if (_stUserID != null) {
                _oOds.setUser(i_stUserName);
                _oOds.setPassword(i_stPassword);
            }
            _oOds.setURL(i_stURL);
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    
    public synchronized DbConnection getDbConnection() throws SQLException
    {
        // The one-argument DbConnection constructor leaves the wrapper neither pooled nor
        // container-managed, so its close really closes the connection.
        return new DbConnection(getConnection());
    }
    
    synchronized Connection getConnection() throws SQLException
    {
        Connection oCon = _oOds.getConnection();
        customSetup(oCon);
        return oCon;
    }
    
    protected void customSetup(Connection i_oCon) throws SQLException
    {
    }
}
