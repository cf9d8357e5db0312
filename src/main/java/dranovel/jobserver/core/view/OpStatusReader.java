/*
 * Reads Schema.TB_LOG rows for one run as a forward cursor. A constructor sets the run id and,
 * optionally, job and task ids, and execute builds and runs the query. The caller then alternates
 * next() and getModel() to turn each row into an OpStatusModel, and finally calls close(). The
 * statement and result set stay open between these calls, so close must follow the last read;
 * under JDBC, closing the statement also closes its result set. The run id condition is always
 * added, while a job or task id left at -1 adds no condition.
 */
package dranovel.jobserver.core.view;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import dranovel.common.db.DbConnection;
import dranovel.common.db.SqlBuilder;
import dranovel.common.util.Debug;
import dranovel.jobserver.util.Schema;

/**
 * Reader for fetching statistical info about a given or all tasks in a workbook
 * for a particular run
 */
public class OpStatusReader
{

    // *****************
    // CONSTANTS
    // *****************

    private static String _stTableName = Schema.TB_LOG;

    //*****************
    // Attributes
    //*****************

    private DbConnection     _oCon            = null;
	private ResultSet        _oResultSet      = null;
	private Statement        _oStmt           = null;
    private long             _lWbId           = -1L;
    private long             _lRunId          = -1L;
    private long             _lOpId           = -1L;

    //*****************
    // Contructors
    //*****************

    public OpStatusReader(DbConnection oCon, long lRunId, long lWbId, long lOpId)
    {
        _oCon                = oCon;
        _lRunId              = lRunId;
        _lWbId               = lWbId;
        _lOpId               = lOpId;
    }

    /**
     * This form filters by task only; the job id stays -1, so no idjob condition is added.
     */
    public OpStatusReader(DbConnection oCon, long lRunId, long lOpId)
    {
        _oCon                = oCon;
        _lRunId              = lRunId;
        _lOpId               = lOpId;
    }

    public OpStatusReader(DbConnection oCon, long lRunId)
    {
        _oCon                = oCon;
        _lRunId              = lRunId;
    }

    private OpStatusReader()
    {
    }

    // ******************
	// Mandatory Methods
	// ******************

    public void execute() throws SQLException
    {
        SqlBuilder oSqlBuilder = new SqlBuilder();

        oSqlBuilder.addSelect("*");
		oSqlBuilder.addFrom(_stTableName);
		oSqlBuilder.addWhere("idrun="+_lRunId);
		if(_lWbId!=-1L)
        {
            oSqlBuilder.addWhere("idjob="+_lWbId);
		}
			// With a task id the rows come in no set order; without one they are sorted by
			// ibeanseq and then dtenter.
			if(_lOpId!=-1L)
			{
				oSqlBuilder.addWhere("idtask="+_lOpId);
			}
			else
			{
				oSqlBuilder.addOrderBy("ibeanseq, dtenter");
			}

		_oStmt = _oCon.getJdbcConnection().createStatement();

		Debug.print_3(oSqlBuilder.toString(), this);
		_oResultSet = _oStmt.executeQuery(oSqlBuilder.toString());
    }

    /**
     * Must follow execute; each true return positions the cursor on the row that getModel reads
     * next.
     */
    public boolean next() throws SQLException
    {
		return _oResultSet.next();
	}

	/**
	 * An SQLException from closing is ignored and the field is cleared, so calling close twice, or
	 * before execute, does nothing.
	 */
	public void close(){
		if(_oStmt != null)
		{
		    try
		    {
				_oStmt.close();
		    }
		    catch(SQLException oEx)
		    {
		    }
		    _oStmt = null;
		}
	}


    // ******************
	// Model Methods
	// ******************

    public OpStatusModel getModel() throws SQLException
    {
        boolean bError = false;
        boolean bWarn = false;
        Integer iUserExitValue = null;

        // Any non-zero value counts as set: an ierror of 3 gives bError true, and 0 gives false;
        // iwarn is treated the same way.
        if(_oResultSet.getInt("ierror".toUpperCase()) != 0)
        {
          bError = true;
        }
        if(_oResultSet.getInt("iwarn".toUpperCase()) != 0)
                {
          bWarn = true;
        }
        // getInt returns 0 for SQL NULL, so getObject is checked first to keep a missing value as
        // null instead of 0.
        if(_oResultSet.getObject("iuserExitValue".toUpperCase()) != null)
        {
          iUserExitValue = new Integer(_oResultSet.getInt("iuserExitValue".toUpperCase()));
                }

		// The arguments follow the constructor's parameter order, which is why tIOSave comes
		// before stVersion here.
		OpStatusModel oOpStatusModel = new OpStatusModel(
                    _oResultSet.getLong("idrun".toUpperCase()),
					_oResultSet.getLong("idjob".toUpperCase()),
					_oResultSet.getLong("idtask".toUpperCase()),
					_oResultSet.getString("sttaskname".toUpperCase()),
					_oResultSet.getTimestamp("dtenter".toUpperCase()),
					_oResultSet.getTimestamp("dtexit".toUpperCase()),
                    _oResultSet.getInt("iexitstatus".toUpperCase()),
					_oResultSet.getInt("iexitreason".toUpperCase()),
                    bError,
					bWarn,
					_oResultSet.getString("stFailMsg".toUpperCase()),
					_oResultSet.getInt("tIOSave".toUpperCase()),
					_oResultSet.getString("stVersion".toUpperCase()),
					iUserExitValue,
					_oResultSet.getString("stuserExitMsg".toUpperCase()),
					_oResultSet.getInt("tRetryJobConfig".toUpperCase()),
					_oResultSet.getInt("tRetryTasklet".toUpperCase()));

        return oOpStatusModel;
    }
}
