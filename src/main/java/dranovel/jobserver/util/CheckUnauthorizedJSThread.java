/*
 * Periodically checks that the hostname recorded in the SYSCHECK table still matches this host,
 * and shuts the server down when another name appears there. run() repeats loop(), which runs the
 * check first and then waits the configured interval, so the first check happens as soon as the
 * thread starts. Each check opens a statement on the shared reader connection, reads sthostname
 * from the first row, and closes the result set and statement afterwards. shutdownThread() clears
 * the active flag and wakes the waiting thread.
 */
package dranovel.jobserver.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import dranovel.jobserver.core.flow.SharedDbCon;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.server.ServerContainer;

public class CheckUnauthorizedJSThread extends Thread {
    private boolean _bActive = true;
    private long _lSleepTime = 30000; // 30 seconds
    /**
     * Captured once at construction and compared on every check.
     */
    private String _stHostname = ResourceFactory.getInstance().getHostName();
    /**
     * WHERE 1=1 filters nothing; only the first returned row is read.
     */
    private static final String CHECK_SQL = "SELECT sthostname FROM " + Schema.SYSCHECK + " WHERE 1=1";

    private CheckUnauthorizedJSThread() {

    }

    public CheckUnauthorizedJSThread(int secs) {
        // Converts seconds to milliseconds, e.g. 30 becomes 30000.
        _lSleepTime = secs * 1000;
    }

    public void run() {
        while (_bActive) {
            loop();
        }
    }

    private synchronized void loop() {
        try {
            if (!_bActive) return;
            doTheDeed();
            // Waiting after the check means a notifyAll() from shutdownThread() cuts the interval
            // short and lets run() see the cleared flag.
            wait(_lSleepTime);
        } catch (InterruptedException ie) {
            // fall through
        } catch (Throwable t) {
            SysLog.getInstance().logError("Problem during unauthorized JS instance detection checking", t);
        }
    }

    private void doTheDeed() {
        Statement stat = null;
        ResultSet rs = null;
        String stName;
        try {
            // The connection belongs to SharedDbCon; only the statement and result set opened here
            // are closed in finally.
            stat = SharedDbCon.getInstance().getDbWrapperReader().getCurrentCon().getJdbcConnection().createStatement();
            rs = stat.executeQuery(CHECK_SQL);
            // If the table has no row, the following getString throws SQLException, which is
            // logged below rather than treated as a mismatch.
            rs.next();
            stName = rs.getString(1);
            if (stName == null) {
                SysLog.getInstance().logError("Problem during checking for dual JS instances: name is null");
            } else {
                // The comparison is exact and case-sensitive; a null value is only logged, never
                // treated as another instance.
                if (!stName.equals(_stHostname)) {
                    SysLog.getInstance().logError("Detected possible dual instance of server. Shutting current instance down now! Dual server name=" + stName);
                    // short pause before shutting down
                    synchronized (this) {
                        try {
                            wait(100);
                        } catch (InterruptedException e) {
                            //ignore
                        }
                    }
                    ServerContainer.getInstance().shutdownDueToMultipleJsDetected();

                }
            }
        } catch (SQLException e) {
            SysLog.getInstance().logError("Problem during checking for dual JS instances", e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    SysLog.getInstance().logError("Problem during checking for dual JS instances", e);
                }
            }

            if (stat != null) {
                try {
                    stat.close();
                } catch (SQLException e) {
                    SysLog.getInstance().logError("Problem during checking for dual JS instances", e);
                }
            }
        }

    }

    public synchronized void shutdownThread() {
        _bActive = false;
        notifyAll();
    }
}
