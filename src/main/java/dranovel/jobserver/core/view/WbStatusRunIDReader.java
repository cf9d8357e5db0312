/*
 * Loads every log row whose run id or original run id equals a given run, joined to its job. The
 * rows come back as a list of models, newest run date first. Partition, group and the user's
 * partition and group grants narrow the rows in the same way as in WbStatusReader. The statement
 * is opened and closed inside execute(), so no cursor stays open after it returns.
 */
package dranovel.jobserver.core.view;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import dranovel.common.db.DbConnection;
import dranovel.common.db.SqlBuilder;
import dranovel.common.util.Debug;
import dranovel.jobserver.util.DateUtil;
import dranovel.jobserver.util.Schema;

public class WbStatusRunIDReader {

  private DbConnection _oCon = null;
  private ResultSet _oResultSet = null;
  private Statement _oStmt = null;
  private long _lRunId = -1;
  private long _lPartitionId = -1;
  private long _lGroupId = -1;
  private String _stUsername = null;

  /**
   * A partition or group id of -1 leaves that filter open, and a null user name skips the grant
   * lookup.
   */
  public WbStatusRunIDReader(DbConnection con,
                   long lRunId,
                   String stUserName,
                   long lPartitionId,
                   long lGroupId) {
    _oCon = con;
    _lRunId = lRunId;
    _lPartitionId = lPartitionId;
    _lGroupId = lGroupId;
    _stUsername = stUserName;
  }

  private WbStatusRunIDReader() {
  }
  
  public java.util.List<WbStatusModel> execute() throws SQLException {
    SqlBuilder oSqlBuilder = new SqlBuilder();
    boolean bAllPartition = false;
    boolean bAllGroup = false;
    {
      oSqlBuilder.addSelect("*");
    }
    oSqlBuilder.addFrom(Schema.JOB_LOG+" jl");

    if (_lPartitionId != -1) {
      oSqlBuilder.addWhere("iresgrp="+_lPartitionId);
    }
    oSqlBuilder.addFrom(Schema.JOB+" j");
    oSqlBuilder.addWhere("j.idjob=jl.idjob");
    if (_lGroupId != -1) {
      oSqlBuilder.addWhere("j.idjobgroup="+_lGroupId);
    }
    // Non-admin users without all-partitions or all-groups grants are limited through extra joins
    // to their assigned partitions and groups; an unknown user name raises SQLException.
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
          throw new SQLException("User "+_stUsername+" not found in db");
        }
        stmt.close();

        // Quotes are doubled because the name is placed in the SQL as a literal.
        String stUserSql = _stUsername.replace("'", "''");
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

    // Matches the run and every run recording it as its original, so run id 100 returns run 100
    // plus rows whose idrunorig is 100. All values here are numbers or escaped literals, so a
    // plain Statement runs the query.
    oSqlBuilder.addWhere("(idrun="+_lRunId+" OR idrunorig="+_lRunId+")");

    oSqlBuilder.addOrderBy("dtrun DESC");

    Debug.print_3(oSqlBuilder.toString(), this);
    WbStatusModel oJobInfo = null;
    java.util.List<WbStatusModel> arListJobInfo =
      new java.util.ArrayList<WbStatusModel>();
    int iRecCount = 0;
    int iOpCount = 0;
    int iStatus = 0;
     
    try {
      _oStmt = _oCon.getJdbcConnection().createStatement();
      _oResultSet = _oStmt.executeQuery(oSqlBuilder.toString());
      // Each row becomes one model, read the same way as in WbStatusReader.getModel(); no rows
      // give an empty list.
      while (_oResultSet.next()) {
        boolean isTjvmMode = false;
        boolean bError = false;
        boolean bWarn = false;
        if(_oResultSet.getInt("ierror".toUpperCase()) != 0)
          bError = true;
        if(_oResultSet.getInt("iwarn".toUpperCase()) != 0)
          bWarn = true;
        if(_oResultSet.getInt("tjvmmode".toUpperCase()) == 1)
          isTjvmMode = true;
        Integer iUserExitCode = null;
        // getObject guards against SQL NULL, which getInt would report as 0.
        if (_oResultSet.getObject("iuserExitValue".toUpperCase()) != null) {
          iUserExitCode = new Integer(_oResultSet.getInt("iuserExitValue".toUpperCase()));
        }
        oJobInfo =
            new WbStatusModel(_oResultSet.getString("stname".toUpperCase()) ,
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
        arListJobInfo.add(oJobInfo);
      } // while
    }
    finally {
      // Runs on success and on failure, so the statement is closed even when a row fails to read.
      close();
    }
    return arListJobInfo;
  }

  /**
   * Close errors are ignored; clearing the field makes repeated calls do nothing.
   */
  public void close() {
    if (_oStmt !=null) {
      try {
        _oStmt.close();
      } catch (SQLException e) {
      }
      _oStmt=null;
    }
  }
}
