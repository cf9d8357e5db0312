/*
 * DbManager for HSQLDB: the constructor stores the URL and credentials and then registers the
 * HSQLDB JDBC driver with DriverManager, and customSetup adds no per-connection setup.
 */
package dranovel.common.db;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DbManagerHsql extends DbManager
{
    private static boolean _bHasDriverBeenSetup = false;

    public DbManagerHsql(String i_stURL, String i_stUserName, String i_stPassword) 
    {
        _stUserID = i_stUserName;
        _stPassword = i_stPassword;
        _stURL = i_stURL;
        loadDriver();
    }

    private static synchronized void loadDriver()
    {
        try {
            // A static flag checked under a class-level lock registers the driver at most once; a
            // failure to load it reaches the constructor's caller as a RuntimeException.
            if (!_bHasDriverBeenSetup) {
                DriverManager.registerDriver((Driver)(Class.forName("org.hsqldb.jdbcDriver").newInstance()));
                _bHasDriverBeenSetup = true;
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected void customSetup(Connection i_oCon) throws SQLException
    {
        //empty, use at will
    }
}
