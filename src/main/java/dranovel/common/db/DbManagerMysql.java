/*
 * Builds a MySQL JDBC URL that carries the URL-encoded user name and password as query parameters,
 * and registers the MySQL driver with DriverManager at most once per class; customSetup adds no
 * per-connection setup.
 */
package dranovel.common.db;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DbManagerMysql extends DbManager
{
    private static boolean _bHasDriverBeenSetup = false;

    public DbManagerMysql(String i_stURL, String i_stUserName, String i_stPassword) 
    {
        // credentials travel in the URL, so user and password fields stay unset
        _stURL = i_stURL 
                      + (i_stURL.indexOf('?') >= 0 ? "&" : "?")
                      + "user=" + encode(i_stUserName) + "&"
                      + "password=" + encode(i_stPassword) + "&"
                      + "relaxAutoCommit=true";
        loadDriver();
    }

    /**
     * Registers the driver once per class; failures are rethrown unchecked from the constructor.
     */
    private static synchronized void loadDriver()
    {
        try {
            if (!_bHasDriverBeenSetup) {
                DriverManager.registerDriver((Driver)(Class.forName("com.mysql.jdbc.Driver").newInstance()));
                // The flag is set only after registration succeeds, so a failed attempt is tried
                // again by the next constructor.
                _bHasDriverBeenSetup = true;
            }
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String encode(String i_st)
    {
        try {
            // String.valueOf turns a null name into "null" rather than failing, and encoding turns
            // "a b&c" into "a+b%26c".
            return URLEncoder.encode(String.valueOf(i_st), "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    protected void customSetup(Connection i_oCon) throws SQLException
    {
    }
}
