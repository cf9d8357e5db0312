/*
 * DbManager for MySQL that stores the URL and credentials and registers the MySQL JDBC driver with
 * DriverManager on first construction; customSetup leaves connections untouched.
 */
package dranovel.common.db;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DbManagerMysql2 extends DbManager
{
    private static boolean _bHasDriverBeenSetup = false;

    public DbManagerMysql2(String i_stURL, String i_stUserName, String i_stPassword) 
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
            // missing driver class becomes an unchecked RuntimeException thrown from the
            // constructor.
            if (!_bHasDriverBeenSetup) {
                DriverManager.registerDriver((Driver)(Class.forName("com.mysql.jdbc.Driver").newInstance()));
                _bHasDriverBeenSetup = true;
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected void customSetup(Connection i_oCon) throws SQLException
    {
        
    }
}
