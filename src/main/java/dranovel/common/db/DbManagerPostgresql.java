/*
 * DbManager for PostgreSQL that stores the URL and credentials and registers the PostgreSQL JDBC
 * driver with DriverManager on first construction; customSetup is a no-op.
 */
package dranovel.common.db;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DbManagerPostgresql extends DbManager
{
    private static boolean _bHasDriverBeenSetup = false;

    public DbManagerPostgresql(String i_stURL, String i_stUserName, String i_stPassword) 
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
            // load failure becomes an unchecked RuntimeException.
            if (!_bHasDriverBeenSetup) {
                DriverManager.registerDriver((Driver)(Class.forName("org.postgresql.Driver").newInstance()));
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
