/*
 * Wraps a DbHolder, built either with a persistent flag or with a pool size, and lets a caller
 * block in waitTillValidCon until the holder yields a connection that passes its test. Every
 * public method synchronizes on the wrapper, and breakOut or close wakes a blocked waiter.
 */
package dranovel.common.db;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DbWrapper
{
  private DbHolder _oDbHolder  = null;
  private long     _iSleepSecs = 0;
  private boolean  _bBreakOut  = false;
  private boolean  _bShared  = false;

  public DbWrapper ( long secs,
                     boolean persistent,
                     DbManager dbManager )
  {
    // Seconds become milliseconds, e.g. 5 gives 5000; 0 makes wait(0) in waitTillValidCon block
    // until notified.
    _iSleepSecs     = secs * 1000;

    _oDbHolder = new DbHolder(persistent, dbManager);
  }

  public DbWrapper ( long secs, int poolSize, DbManager dbManager )
  {
    _iSleepSecs     = secs * 1000;
    _bShared        = true;

    _oDbHolder = new DbHolder(poolSize, dbManager);
  }

  private DbWrapper()
  {
  }

  public synchronized DbConnection getTestedCon()
    throws Exception
  {
    return _oDbHolder.getTestedCon();
  }

  public synchronized DbConnection getCurrentCon()
    throws SQLException
  {
    return _oDbHolder.getCurrentCon();
  }

  public synchronized void breakOut()
  {
    _bBreakOut = true;
    notifyAll();
  }

  /**
   * Returns false if the first test succeeds. Otherwise it retests every _iSleepSecs ms until a
   * test passes, breakOut is called or the thread is interrupted (the flag is kept), then returns
   * true.
   */
  public synchronized boolean waitTillValidCon()
  {
    int iTestResult = testDbCon();
    // Cleared after the first test, so a breakOut from an earlier call does not cut this wait
    // short.
    _bBreakOut = false;

    if (iTestResult == 0) return false;

    while (iTestResult == 1 && _bBreakOut == false)
    {
      Logger.getLogger("js_container_log").log(Level.SEVERE, "DbWrapper is failing to get DB Connection" );

      try
      {
        wait(_iSleepSecs);
      }
      catch (InterruptedException ie)
      {
        Logger.getLogger("js_container_log").log(Level.SEVERE, "Monitor interrupted while waiting before retrying to get new connection", ie);
        Thread.currentThread().interrupt();
        return true;
      }

      iTestResult = testDbCon();

      // In pooled mode, other threads waiting on this wrapper are woken once a retest succeeds.
      if (iTestResult == 0 && _bShared == true) notifyAll();
    }

    return true;
  }

  private int testDbCon()
  {
    // 0 means the holder returned a tested connection, 1 means it threw.
    int iStatus = 0;

    try
    {
      _oDbHolder.getTestedCon();
    }
    catch (Exception e)
    {
      iStatus = 1;
      Logger.getLogger("js_container_log").log(Level.SEVERE, "Problem while testing a db connection", e );
    }

    return iStatus;
  }

  public synchronized void close()
  {
    breakOut();

    if (_oDbHolder != null)
    {
      _oDbHolder.close();
    }
  }

}
