/*
 * Builds and runs one SQL query over the job log table joined with the job table. The query is
 * narrowed by partition, job group, the user's partition and group grants, run date range, run id,
 * node, exit status and job name or id. The constructor only stores these filters; execute() must
 * run before next(), getModel() or getRecordCount(), and close() releases the statement. With run
 * id -2 the query returns a single RECCOUNT column, read through getRecordCount(). With any other
 * run id it returns full rows, newest idrun first, which callers step through with next() and
 * getModel().
 */
package dranovel.jobserver.core.view;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import dranovel.common.db.AndClause;
import dranovel.common.db.DbConnection;
import dranovel.common.db.InClause;
import dranovel.common.db.OrClause;
import dranovel.common.db.SqlBuilder;
import dranovel.common.util.Debug;
import dranovel.jobserver.util.DateUtil;
import dranovel.jobserver.util.Schema;

public class WbStatusReader {
  
  private DbConnection _oCon = null;
  private ResultSet _oResultSet = null;
  private PreparedStatement _oStmt = null;
  
  private Date _dtStart = null;
  private Date _dtEnd =  null;
  /**
   * -1 means no single job; any other value restricts both job and log rows to that id and the
   * name pattern is ignored.
   */
  private long _lWbId = -1;
  /**
   * Node selector: -1 adds no filter, -2 to -5 pick the fixed idnode conditions built in
   * execute(), and 0 or more matches that idnode; other negative values add no filter.
   */
  private long _lAgentId = -1;
  private String _stPattern = null; // name pattern or groupid
  private long _lPartitionId = -1;
  private long _lGroupId = -1;
  private String _stUsername = null;
  private boolean _bError = false;
  private boolean _bWarn = false;
  private boolean _bIncomp = false;
  private boolean _bNormal = false;
  private boolean _bExpired = false;
  /**
   * Changes which exit statuses count as running, finished, incomplete and normal in execute().
   */
  private boolean _bIsServerRunning = true;
  private boolean _bShowRunningJobsOnly = false;
  private boolean _bShowQueuedJobsOnly = false;
  private boolean _bFinishedJobsOnly = false;
  /**
   * -1 adds no run limit, -2 switches to the count query, and any other value is a paging cursor
   * that keeps only runs with a smaller idrun.
   */
  private long _lRunId = -1;
  private int _iMaxRecordsToRead = -1;
  /**
   * -1 means the count has not been read yet.
   */
  private int _iRecordCount = -1;
  
  public WbStatusReader(DbConnection con, String stUserName, long lWbId, long lAgentId,
    String stPattern, long lPartitionId, long lGroupId, Date start, Date end,
    boolean bNormal, boolean bError, boolean bWarn, boolean bIncomp,
    boolean bExpired, boolean bIsServerRunning, boolean bShowRunningJobsOnly,
      boolean bShowQueuedJobsOnly, boolean bFinishedJobsOnly) {
    // Passes run id -2, so readers built this way run the count query, and -1 for an unlimited row
    // count.
    this(con, stUserName, lWbId, lAgentId, stPattern,
        lPartitionId, lGroupId, start, end,
        bNormal, bError, bWarn, bIncomp,
        bExpired, bIsServerRunning, bShowRunningJobsOnly,
        bShowQueuedJobsOnly, bFinishedJobsOnly,
        -2L, -1);
  }

  public WbStatusReader(DbConnection con, String stUserName, long lWbId, long lAgentId,
    String stPattern, long lPartitionId, long lGroupId, Date start, Date end,
    boolean bNormal, boolean bError, boolean bWarn, boolean bIncomp,
    boolean bExpired, boolean bIsServerRunning, boolean bShowRunningJobsOnly,
      boolean bShowQueuedJobsOnly, boolean bFinishedJobsOnly, long lRunId,
      int iMaxRecordsToRead) {
    _oCon = con;
    _lWbId = lWbId;
    _lAgentId = lAgentId;
    // stPattern must not be null because it is trimmed here.
    _stPattern = stPattern.trim();
    _lPartitionId = lPartitionId;
    _lGroupId = lGroupId;
    _dtStart = start;
    _dtEnd = end;
    _bNormal = bNormal;
    _bError = bError;
    _bWarn = bWarn;
    _bIncomp = bIncomp;
    _bExpired = bExpired;
    _iMaxRecordsToRead = iMaxRecordsToRead;
    _stUsername = stUserName;
    _bIsServerRunning = bIsServerRunning;
    _bShowQueuedJobsOnly = bShowQueuedJobsOnly;
    _bShowRunningJobsOnly = bShowRunningJobsOnly;
    _bFinishedJobsOnly = bFinishedJobsOnly;
    _lRunId = lRunId;
  }
  
  private WbStatusReader() {
  }

  /**
   * Builds the where clause step by step; numeric filters are written into the SQL text, and only
   * the date bounds are bound as parameters.
   */
  public void execute() throws SQLException {
    SqlBuilder oSqlBuilder = new SqlBuilder();
    boolean bAllPartition = false;
    boolean bAllGroup = false;
    // run id -2 requests only the record count
    if (_lRunId == -2L) {
      oSqlBuilder.addSelect("COUNT(idrun) AS RECCOUNT");
    }
    else {
      oSqlBuilder.addSelect("*");
    }
    oSqlBuilder.addFrom(Schema.JOB_LOG+" jl");

    // Partition and group ids of -1 leave that filter open, and the grant checks below then limit
    // it.
    if (_lPartitionId != -1) {
      oSqlBuilder.addWhere("iresgrp="+_lPartitionId);
    }
    oSqlBuilder.addFrom(Schema.JOB+" j");
    oSqlBuilder.addWhere("j.idjob=jl.idjob");
    if (_lGroupId != -1) {
      oSqlBuilder.addWhere("j.idjobgroup="+_lGroupId);
    }
    // Grant checks run only when partition or group is open and a user name other than admin is
    // given; admin and a null user get no grant restriction.
    if ((_lPartitionId == -1 || _lGroupId == -1) && _stUsername != null)
      if (!_stUsername.equals("admin")) {
        PreparedStatement stmt = _oCon.getJdbcConnection().prepareStatement(
          "SELECT bAllPartition, bAllJobGroup FROM "+Schema.JUSER+" WHERE stUserName=?");
        stmt.setString(1, _stUsername);
        ResultSet rs = stmt.executeQuery();
        if (rs.next()) {
          if (rs.getInt("BALLPARTITION") == 1)
            bAllPartition = true;
          if (rs.getInt("BALLJOBGROUP") == 1)
            bAllGroup = true;
        }
        else {
          stmt.close();
          // An unknown user name fails the whole query instead of returning no rows.
          throw new SQLException("User "+_stUsername+" not found in db");
        }
        stmt.close();

        // The name goes into the SQL as a literal, so each single quote is doubled; O'Neil becomes
        // O''Neil.
        String stUserSql = _stUsername.replace("'", "''");
        // Without an all-groups grant, joins the user's group assignments so only jobs in the
        // user's groups remain; partitions below are matched the same way against iresgrp.
        if (_lGroupId == -1 && !bAllGroup) {
          oSqlBuilder.addFrom(Schema.USER_GROUP);
          oSqlBuilder.addWhere(Schema.USER_GROUP+".stUsername="+"'"+
            stUserSql+"'");
          oSqlBuilder.addWhere(Schema.USER_GROUP+".idJobGroup="+
            "j.idJobGroup");
        }
        if (_lPartitionId == -1 && !bAllPartition) {
          oSqlBuilder.addFrom(Schema.USER_PARTITION);
          oSqlBuilder.addWhere(Schema.USER_PARTITION+".stUsername="+"'"+
            stUserSql+"'");
          oSqlBuilder.addWhere(Schema.USER_PARTITION+".idPartition="+
            "iresgrp");
        }
      }

    // The run date range applies unless only queued or running runs are shown, and only when
    // both bounds are given.
    boolean bDateRange = !(_bShowQueuedJobsOnly || _bShowRunningJobsOnly) && _dtStart != null && _dtEnd != null;
    // The bounds become parameters 1 and 2, the only placeholders added, so the indices set after
    // prepare stay fixed; the start is included and the end excluded.
    if (bDateRange) {
      oSqlBuilder.addWhere("dtrun >= ? AND dtrun < ? ");
    }
    // With run id 500 and 50 max rows, the query returns up to 50 runs with idrun below 500,
    // newest first.
    if (_lRunId != -1 && _lRunId != -2L)
    {
      oSqlBuilder.addWhere("idrun < "+_lRunId);
    }

    if (_lAgentId != -1) {
      if ( _lAgentId == -2L)
        oSqlBuilder.addWhere("(idnode=-2 OR idnode=-1)");
      else if (_lAgentId == -3L)
        oSqlBuilder.addWhere("idnode=-1");
      else if (_lAgentId == -4L)
        oSqlBuilder.addWhere("idnode=-2");
      else if (_lAgentId == -5L)
        oSqlBuilder.addWhere("idnode >=0");
      else if (_lAgentId >= 0)
        oSqlBuilder.addWhere("idnode="+_lAgentId);
    }
    // Queued-only adds exit status 0 and skips all status-flag filtering below.
    if (_bShowQueuedJobsOnly) {
      oSqlBuilder.addWhere("iexitstatus=0");
    }
    else {
      // Running-only with the server down matches exit status -8 instead of 1 and also skips the
      // status-flag filtering.
      if (_bShowRunningJobsOnly && !_bIsServerRunning)
        oSqlBuilder.addWhere("iexitstatus=-8");

      else {  // ! _bShowQueuedJobsOnly
        if (_bShowRunningJobsOnly && _bIsServerRunning) {
          oSqlBuilder.addWhere("iexitstatus=1");
        }
        else if (_bFinishedJobsOnly) {
          if (_bIsServerRunning)
            oSqlBuilder.addWhere("dtexitwp IS NOT NULL");
          else
            oSqlBuilder.addWhere("iexitstatus!=0");
        }

        // With all five flags set no status filter is added; otherwise each selected flag adds one
        // alternative, and a row matching any of them is kept.
        if (!(_bNormal && _bError && _bWarn && _bIncomp && _bExpired)) {
          OrClause oWhereOr = new OrClause();

          if (_bError) {
            oWhereOr.addOr("iexitstatus=3");
            oWhereOr.addOr("ierror=1");
          }
          if (_bExpired) {
            oWhereOr.addOr("istatus=4");
          }
          if (_bIncomp) {
            oWhereOr.addOr("(iexitstatus=4 OR iexitstatus=6 OR iexitstatus=7)");
            // While the server is down, exit status 1 counts as incomplete rather than normal.
            if (!_bIsServerRunning)
              oWhereOr.addOr("iexitstatus=1");
          }
          if (_bWarn) {
            oWhereOr.addOr("iwarn=1");
          }
          if (_bNormal) {
            AndClause oWhereAnd = new AndClause();
            oWhereAnd.addAnd("iwarn=0");
            oWhereAnd.addAnd("ierror=0");
            if (_bIsServerRunning)
              oWhereAnd.addAnd("(iexitstatus =1 OR iexitstatus =0 OR iexitstatus =2)");
            else
              oWhereAnd.addAnd("(iexitstatus =2 OR iexitstatus =0)");

            oWhereOr.addOr(oWhereAnd.toString());
          }
          oSqlBuilder.addWhere(oWhereOr.toString());
        }
      }
    } // not showQueuedJobsOnly

    if (_lWbId != -1) {
      oSqlBuilder.addWhere("j.idjob="+
        _lWbId+" AND jl.idjob="+_lWbId);
    }
    else {
      // A lone star adds no filter, leading or trailing stars become SQL wildcards, digits alone
      // select one job id, and a comma list of digits selects several.
      boolean bBeginWith = _stPattern.startsWith("*");
      boolean bEndWith = _stPattern.endsWith("*");

      if (!_stPattern.equals("*")) {
        if (bBeginWith && bEndWith) {
          // The stripped pattern is written back into the field, so a second execute() would see
          // it without its stars.
          _stPattern = _stPattern.substring(1, _stPattern.length() - 1);
          // For example *load* becomes like '%load%', and load* becomes like 'load%'.
          oSqlBuilder.addWhere("j.stName like "+"'%"+_stPattern.replace("'", "''")+"%'");
        }
        else if (bBeginWith) {
          _stPattern = _stPattern.substring(1, _stPattern.length());
          oSqlBuilder.addWhere("j.stName like "+"'%"+_stPattern.replace("'", "''")+"'");
        }
        else if (bEndWith) {
          _stPattern = _stPattern.substring(0, _stPattern.length() - 1);
          oSqlBuilder.addWhere("j.stName like "+"'"+_stPattern.replace("'", "''")+"%'");
        }
        else if (_stPattern.matches("[0-9]+")) {
          oSqlBuilder.addWhere("j.idjob="+_stPattern+" AND jl.idjob="+_stPattern);
        }
        else if (_stPattern.indexOf(",") != -1) {
          // 3,8,12 becomes an IN list on j.idjob; a part with a non-digit, as in 3,abc, makes the
          // whole text a name match instead, while empty parts between commas pass the digit
          // check.
          String args[] = _stPattern.split(",");
          boolean toLongTypeNumber = true;
          InClause oIn = new InClause("j.idjob", false);
          for (int i = 0; i < args.length; i++) {
            if (!args[i].matches("[0-9]*")) {
              toLongTypeNumber = false;
              break;
            }
            oIn.addIn(args[i]);
          }
          if (!toLongTypeNumber)
            oSqlBuilder.addWhere("j.stName like "+"'"+_stPattern.replace("'", "''")+"'");
          else
            oSqlBuilder.addWhere(oIn.toString());
        }
        else {
          // No wildcards are added here, so a name without stars must match exactly.
          oSqlBuilder.addWhere("j.stName like "+"'"+_stPattern.replace("'", "''")+"'");
        }
      }
    }
    if (_lRunId != -2L) {
      oSqlBuilder.addOrderBy("idrun desc");
    }

    _oStmt = _oCon.getJdbcConnection().prepareStatement(oSqlBuilder.toString());
    // With the descending idrun order, this limit keeps the newest runs.
    if (_iMaxRecordsToRead != -1) {
      _oStmt.setMaxRows(_iMaxRecordsToRead);
    }
    if (bDateRange) {
      // Dates are stored as millisecond numbers, so the bounds are bound as longs.
      _oStmt.setLong(1, _dtStart.getTime());
      _oStmt.setLong(2, _dtEnd.getTime());
    }
    Debug.print_3(oSqlBuilder.toString(), this);
    _oResultSet = _oStmt.executeQuery();
  }
  
  public boolean next() throws SQLException {
    return _oResultSet.next();
  }
  
  public void close() {
    // Under JDBC, closing the statement also closes its result set; close errors are ignored and
    // clearing the field makes repeated calls do nothing.
    if (_oStmt !=null) {
      try {
        _oStmt.close();
      } catch (SQLException e) {
      }
      _oStmt=null;
    }  
  }
  
  /**
   * Reads the current row, so next() must have returned true first.
   */
  public WbStatusModel getModel() throws SQLException {
    boolean isTjvmMode = false;
    boolean bError = false;
    boolean bWarn = false;
    Integer iUserExitCode = null;
    // Nonzero ierror or iwarn counts as set, while tjvmmode counts only when it equals 1.
    if(_oResultSet.getInt("ierror".toUpperCase()) != 0)
      bError = true;
    if(_oResultSet.getInt("iwarn".toUpperCase()) != 0)
      bWarn = true;
    if(_oResultSet.getInt("tjvmmode".toUpperCase()) == 1)
      isTjvmMode = true;
    // getInt reports SQL NULL as 0, so getObject is checked first and a NULL exit value stays
    // null.
    if (_oResultSet.getObject("iuserExitValue".toUpperCase()) != null) {
      iUserExitCode = new Integer(_oResultSet.getInt("iuserExitValue".toUpperCase()));
    }
    WbStatusModel oJobInfo = new WbStatusModel(
      _oResultSet.getString("stname".toUpperCase()) ,
      _oResultSet.getLong("idrun".toUpperCase()),
      _oResultSet.getLong("idjob".toUpperCase()),
      _oResultSet.getString("stuser".toUpperCase()),
      DateUtil.getTimestamp(_oResultSet.getLong("dtrun".toUpperCase())),
      DateUtil.getTimestamp(_oResultSet.getLong("dtsched".toUpperCase())),
      DateUtil.getTimestamp(_oResultSet.getLong("dtenterq".toUpperCase())),
      DateUtil.getTimestamp(_oResultSet.getLong("dtenterwp".toUpperCase())),
      DateUtil.getTimestamp(_oResultSet.getLong("dtexitwp".toUpperCase())),
      _oResultSet.getInt("istatus".toUpperCase()),
      _oResultSet.getLong("iresgrp".toUpperCase()),
      _oResultSet.getInt("iexitstatus".toUpperCase()),
      _oResultSet.getInt("iexitreason".toUpperCase()),
      bError,
      bWarn,
      _oResultSet.getString("stfailmsg".toUpperCase()),
      isTjvmMode,
      _oResultSet.getString("stkilluser".toUpperCase()),
      DateUtil.getTimestamp(_oResultSet.getLong("dtkillrequest".toUpperCase())),
      iUserExitCode,
      _oResultSet.getString("stuserexitmsg".toUpperCase()),
      _oResultSet.getLong("idnode".toUpperCase()),
      _oResultSet.getInt("tRetryConfig".toUpperCase()),
      _oResultSet.getLong("idRunOrig".toUpperCase())
    );
    return oJobInfo;
  }
  /**
   * Method for using with a run id of -2 (count query).
   */
  public int getRecordCount() throws SQLException {
    // Reads the single count row once and caches it, with 0 when no row comes back; it advances
    // the result set itself, so it must not be mixed with next().
    if (_iRecordCount == -1) {
      if (_oResultSet.next())
        _iRecordCount = _oResultSet.getInt("RECCOUNT");
      else
        _iRecordCount = 0;
    }
    return _iRecordCount;
  }
}
