/*
 * Keeps a pool of JDBC connections obtained from a DbManager, split into an available list and a
 * used list, and hands them out wrapped in DbConnection objects. getDbConnection moves a
 * connection from available to used, testing it first with the manager's test SQL. putBack either
 * returns it to the available list, after rolling back unfinished work, or closes it when the pool
 * already holds enough. Each open connection has an entry in a map of tracked temp tables and
 * statements, filled through the package-level register methods. Every method that changes the
 * lists is synchronized on the pool, and putBack wakes a borrower that is waiting.
 */
package dranovel.common.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import dranovel.common.util.Debug;

public class DbPoolMgr
{
  /**
   * Source of new connections and of the test SQL; a constructor sets it before createPool runs.
   */
  protected DbManager _dbMgr                  = null;
  /**
   * max caps the used list before a borrower must wait; init is how many connections createPool
   * opens; hold is the total at or above which putBack closes a returned connection instead of
   * keeping it.
   */
  protected int       _iMaxConPool            = 5;
  protected int       _iInitConPool           = 5;
  protected int       _iHoldConPool           = 5;

  protected boolean   _bDestroyed             = false;

  /**
   * Milliseconds a borrower waits once for a free connection when the pool is at max; zero or less
   * skips the wait, so the request times out at once.
   */
  protected long      _iSleepTime             = 3000;


  /**
   * Maps each open connection to its ConResource; an entry is added whenever a connection is
   * opened and removed whenever it is discarded.
   */
  protected HashMap    _oConCleanupMap       = new HashMap();
  private   class ConResource
  {
    public HashSet tempTableSet = new HashSet();
    public HashSet statementSet = new HashSet();
  }

  /**
   * Connections are taken from and returned to the head of the available list, so the most
   * recently returned one is reused first.
   */
  protected LinkedList _vConPoolAvail   = new LinkedList();
  protected LinkedList _vConPoolUsed    = new LinkedList();


  private String _stTestSql = null;

  private DbPoolMgr()
  {
  }


  public DbPoolMgr(DbManager dbMgr, int conPoolSize)
  {
    // A size below 1 becomes 1, and max, init and hold all take that value; e.g. 10 opens 10
    // connections up front and allows 10 in use before waiting.
    if (conPoolSize < 1) conPoolSize = 1;
    _iMaxConPool = conPoolSize;
    _iInitConPool = conPoolSize;
    _iHoldConPool = conPoolSize;
    _stTestSql = dbMgr.getTestSql();

    _dbMgr = dbMgr;

    createPool();
  }

  public DbPoolMgr(DbManager dbMgr, int max, int init, int hold)
  {
      _iMaxConPool = max;
      _iInitConPool = init;
      _iHoldConPool = hold;
      _stTestSql = dbMgr.getTestSql();

      // Only max is checked; below 1 all three sizes fall back to 5, otherwise init and hold are
      // kept exactly as passed.
      if (max < 1)
      {
        _iMaxConPool = 5;
        _iInitConPool = 5;
        _iHoldConPool = 5;
      }

      _dbMgr = dbMgr;

      createPool();

  }

  public int getUsedSize()
  {
    return _vConPoolUsed.size();
  }

  public int getAvailSize()
  {
    return _vConPoolAvail.size();
  }

  private void createPool()
  {
    Connection   con = null;

    // A connection that fails to open is logged and skipped, so the pool may start smaller than
    // init; getDbConnection opens more on demand.
    for (int i = 0; i < _iInitConPool; i++)
    {
      try
      {
        con = _dbMgr.getConnection();
        _vConPoolAvail.add(con);

        _oConCleanupMap.put(con, new ConResource());
      }
      catch (SQLException exp)
      {
        Logger.getLogger("js_container_log").log(Level.SEVERE, "Not able to add db connection to pool con#=" + i, exp );
      }
    }
  }


  protected void finalize() throws Throwable
  {
    destroy();
  }

  public synchronized void destroy()
  {
    // Once both lists have been emptied, repeat calls do nothing; finalize also calls this.
    if (_bDestroyed == true) return;

    Connection   con    = null;

    while (_vConPoolAvail.size() > 0)
    {
      con = (Connection) _vConPoolAvail.remove(0);
      removeConResource(con);

      try
      {
        con.close();
      }
      catch (Throwable thr)
      {
        Logger.getLogger("js_container_log").log(Level.SEVERE, "Unable to close connection in avail list", thr );
      }
    }

    // Connections still lent out are closed as well, so a caller still holding a DbConnection is
    // left with a closed connection.
    while (_vConPoolUsed.size() > 0)
    {
      con = (Connection) _vConPoolUsed.remove(0);
      removeConResource(con);

      try
      {
        con.close();
      }
      catch (Throwable thr)
      {
        Logger.getLogger("js_container_log").log(Level.SEVERE, "Unable to close connection in used list", thr );
      }
    }


    _bDestroyed = true;
  }

  public synchronized DbConnection getDbConnection()
    throws SQLException

  {
    Debug.print_1("getDbConnection: enter", this);

    DbConnection dbCon      = null;
    Connection   con        = null;

    // check for max pool - wait, and if still cannot get one then get out with exception

    if ( _vConPoolAvail.size() == 0 && _vConPoolUsed.size() >= _iMaxConPool)
    {
      // need to wait till next con .. or failure timeout

      Logger.getLogger("js_container_log").log(Level.WARNING, "Reached max pool size, will wait till one becomes available" );

      try
      {
        if (_iSleepTime > 0)
        {
          // wait releases the pool's lock so putBack can run; its notify ends the wait early,
          // otherwise it lasts _iSleepTime ms.
          wait(_iSleepTime);
        }
      }
      catch (InterruptedException exp)
      {
        throw new ConPoolFailureException("Waiting on new next avail con failed");
      }

      // The state is checked only once after waking, so if another borrower took the freed
      // connection first, this call fails instead of waiting again.
      if (_vConPoolAvail.size() == 0 && _vConPoolUsed.size() >= _iMaxConPool)
      {
        throw new ConPoolFailureException("Connection Pool timeout");
      }
    }

    // if no more connections to get then try to add one more

    if (_vConPoolAvail.size() == 0 )
    {
      Debug.print_1("getDbConnection: create new con - max not reached", this);

      // Reached with no available connection and fewer than max in use, so a fresh one is opened
      // and tracked; an SQLException from the manager goes to the caller.
      con = _dbMgr.getConnection();
      _oConCleanupMap.put(con, new ConResource());
      dbCon = new DbConnection(con, this);
      _vConPoolUsed.add(con);

      return dbCon;
    }

    // get next available connection
    boolean found = false;

    while (_vConPoolAvail.size() > 0)
    {
      // A candidate that fails the test SQL is closed and untracked, and the loop moves on to the
      // next one.
      con = (Connection) _vConPoolAvail.remove(0);

      if (isConnectionWorking(con) == false)
      {
        removeConResource(con);
        try
        {
          if (con != null) con.close();
        }
        catch (SQLException thr)
        {
        }

        continue;
      }

     Debug.print_1("getDbConnection: get from pool", this);
     dbCon = new DbConnection(con, this);

     _vConPoolUsed.add(con);
     found = true;
     break;
    }

    if (found == false)
    {
      Debug.print_1("getDbConnection: could not find good con - creatig new one", this);

      Logger.getLogger("js_container_log").log(Level.WARNING, "Will attempt to get new con from pool as all cons in avail pool are bad" );

      // Every available connection failed the test; e.g. with 3 stale ones, all 3 are closed and
      // this single new connection is lent out.
      con = _dbMgr.getConnection();
      _oConCleanupMap.put(con, new ConResource());
      dbCon = new DbConnection(con, this);
      _vConPoolUsed.add(con);
    }

    return dbCon;
  }

  public synchronized void putBack(Connection con)
  {
    Debug.print_1("putBack: enter", this);

    // The returned connection is removed before counting, so it is not part of the total; e.g.
    // hold 5 with 2 available and 3 still used gives 5, and it is closed.
    _vConPoolUsed.remove(con);

    int curPoolSize = _vConPoolAvail.size() + _vConPoolUsed.size();

    // The woken borrower resumes only after this synchronized method returns, by which time the
    // connection has been pooled or closed.
    notify();

    // A returned connection is always kept when the available list is empty, even above hold.
    if (_vConPoolAvail.size() >= 1 && curPoolSize >= _iHoldConPool)
    {
      Debug.print_1("putBack: Pool full - remove con", this);
      try
      {
        removeConResource(con);
        if (con.isClosed() == false)
        {
          con.close();
        }

        Logger.getLogger("js_container_log").log(Level.WARNING,
              "Hold size threashold reached - con removed " +
              getPoolStats() );

      }
      catch (Exception exp)
      {
        Logger.getLogger("js_container_log").log(Level.SEVERE,
               "Hold size threashold reached but unable to close connection - con removed " +
               getPoolStats(), exp);
      }

      return;
    }

    // check if connection has been closed or not .. if so then do not put back in pool

    try
    {
      if (con.isClosed() == false)
      {
          // Work the borrower left uncommitted is rolled back and autocommit is restored, so the
          // next borrower does not inherit it.
          if (con.getAutoCommit() == false)
          {
            con.rollback();
            con.setAutoCommit(true);
          }

          cleanupResources(con);
          _vConPoolAvail.add(0, con);

      }
      else
      {
        removeConResource(con);
        Logger.getLogger("js_container_log").log(Level.WARNING,
               "Connection is bad can't be put back in pool - con removed " +
                getPoolStats()                 );

      }
    }
    catch ( Throwable thr )
    {
      // Any failure while resetting, such as a rollback error, untracks and closes the connection
      // instead of pooling it.
      try
      {
        removeConResource(con);
        if (con.isClosed() == false) con.close();

        Logger.getLogger("js_container_log").log(Level.WARNING,
              "Problem trying to put con back in pool - con removed " +
                getPoolStats(), thr);
      }
      catch (SQLException exp)
      {
        Logger.getLogger("js_container_log").log(Level.SEVERE,
              "Problem trying to close connection that could not be put back in pool - con removed " +
               getPoolStats() );
      }
    }

  }

  private boolean isConnectionWorking(Connection con)
  {
      // Any exception from creating the statement or running the test SQL marks the connection as
      // not working.
      boolean bWorking = true;
      Statement   stmt = null;
    try
    {
       stmt = con.createStatement();
       stmt.executeQuery(_stTestSql);
       stmt.close();
       stmt = null;
    }
    catch (Exception thr)
    {
      bWorking = false;
      if (stmt != null)try{stmt.close();}catch(Exception exp){}
    }
     return bWorking;
  }

  private void cleanupResources(Connection con)
    throws Throwable
  {
    // A connection with no map entry makes this throw, which putBack treats as a bad connection.
    ConResource res = (ConResource) _oConCleanupMap.get(con);

    res.tempTableSet.clear();
    res.statementSet.clear();
  }

  synchronized void registerTempTable(Connection con, String stTemp)
  {
    // The connection must still be tracked; once it has been discarded the lookup returns null and
    // the add throws.
    ConResource res = (ConResource) _oConCleanupMap.get(con);
    res.tempTableSet.add(stTemp);
  }

  synchronized void removeTempTable(Connection con, String stTemp)
  {
    ConResource res = (ConResource) _oConCleanupMap.get(con);
    res.tempTableSet.remove(stTemp);
  }

  synchronized void registerStatement(Connection con, Statement stmt)
  {
    ConResource res = (ConResource) _oConCleanupMap.get(con);
    res.statementSet.add(stmt);
  }

  private void removeConResource(Connection con)
  {
    _oConCleanupMap.remove(con);
  }

  private synchronized String getPoolStats()
  {
    return "(available cons=" + _vConPoolAvail.size() +
           "  used cons=" + _vConPoolUsed.size() + ")";
  }

}
