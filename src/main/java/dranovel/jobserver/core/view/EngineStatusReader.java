/*
 * Reads engine runs from the job server log table in one of three modes fixed by the constructor.
 * The first is a list over a date range, optionally limited to runs below a given id and capped in
 * row count. The second is a count of runs in a date range, and the third is the run or runs with
 * the latest start time. There is no node filter, and the latest-run subquery takes no parameters.
 * Callers construct, call execute, then read getModel or getRecordCount.
 */
package dranovel.jobserver.core.view;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedList;

import dranovel.common.db.DbConnection;
import dranovel.common.db.SqlBuilder;
import dranovel.common.util.Debug;
import dranovel.jobserver.util.Schema;

public class EngineStatusReader {
	// Prevent creation without initialization
	private EngineStatusReader() {
	}

	/**
	 * Passing -1 for lRunId or iMaxReturnRecordNumbers turns off the run filter or the row cap; a
	 * null dtStart selects the latest-run query instead.
	 */
	public EngineStatusReader(DbConnection oDbCon, java.util.Date dtStart,
			java.util.Date dtEnd, long lRunId, int iMaxReturnRecordNumbers) {
		_oCon = oDbCon;
		if (null != dtStart) {
			_dtStart = new java.sql.Date(dtStart.getTime());
		}
		if (null != dtEnd) {
			_dtEnd = new java.sql.Date(dtEnd.getTime());
		}

		_lRunId = lRunId;
		_iMaxRecordsToRead = iMaxReturnRecordNumbers;

	}

	public EngineStatusReader(DbConnection oDbCon, java.util.Date dtStart,
			java.util.Date dtEnd) {
		_oCon = oDbCon;
		// Count mode keeps the run filter and row cap at -1 and skips ordering.
		_bOnlyCountRecords = true;
		if (null != dtStart) {
			_dtStart = new java.sql.Date(dtStart.getTime());
		}
		if (null != dtEnd) {
			_dtEnd = new java.sql.Date(dtEnd.getTime());
		}

		_lRunId = -1;
		_iMaxRecordsToRead = -1;
	}

	/**
	 * this constructor reads the latest engine run
	 */
	public EngineStatusReader(DbConnection oDbCon) {
		// No date range, so execute takes the max(dtstart) branch.
		_oCon = oDbCon;
	}

	/**
	 * Runs the query and fills either the model list or the record count
	 */
	public void execute() throws SQLException {
		SqlBuilder sb = new SqlBuilder();

		// ------------------------------------------------------
		// Add "SELECT ... FROM <table>"
		// ------------------------------------------------------

		if (_bOnlyCountRecords) {
			sb.addSelect("COUNT(idrun) AS RECCOUNT");
		} else {
			sb.addSelect("*");
		}
		sb.addFrom(_stTableName);

		// ------------------------------------------------------
		// Add "WHERE" conditions
		// ------------------------------------------------------

		if (null != _dtStart) {

			// E.g. lRunId 120 keeps runs 119 and below, listed highest id first by the ordering.
			if (-1 != _lRunId) {
				sb.addWhere("idrun < " + _lRunId);
			}

			// Start inclusive, end exclusive.
			sb.addWhere("dtstart >= ? AND dtstart < ? ");
			if (!_bOnlyCountRecords) {
				// order the final dataset
				sb.addOrderBy("idrun desc");
			}
		} else {
			// we want to get the latest engine run
			sb.addWhere("dtstart = (SELECT max(dtstart) FROM " + _stTableName
					+ ")");
		}

		PreparedStatement oPStmt = null;
		try {
			oPStmt = _oCon.getJdbcConnection().prepareStatement(sb.toString());

			// The cap limits list rows; in count mode it stays -1.
			if (_iMaxRecordsToRead != -1) {
				oPStmt.setMaxRows(_iMaxRecordsToRead);
			}

			if (null != _dtStart) {
				oPStmt.setTimestamp(1, new java.sql.Timestamp(_dtStart
						.getTime()));
				// A set dtStart with a null dtEnd throws NullPointerException here.
				oPStmt.setTimestamp(2, new java.sql.Timestamp(_dtEnd.getTime()));
			}

			Debug.print_3(sb.toString(), this);
			_oResultSet = oPStmt.executeQuery();

			java.sql.Timestamp ts = null;
			if (!_bOnlyCountRecords) {
				while (_oResultSet.next()) {
					EngineStatusModel oModel = new EngineStatusModel();
					// Always store as timestamps in Java code. Never as
					// dates.Otherwise milliseconds are lost

					oModel.idRun = _oResultSet.getLong("idrun".toUpperCase());
					// The table's dtstart goes into dtIdle, while dtschedstart fills the model's
					// dtStart.
					oModel.dtIdle = _oResultSet.getTimestamp("dtstart"
							.toUpperCase());
					oModel.dtStart = _oResultSet.getTimestamp("dtschedstart"
							.toUpperCase());
					oModel.dtEnd = _oResultSet.getTimestamp("dtexit"
							.toUpperCase());
					oModel.iExitStatus = _oResultSet.getInt("iexitstatus"
							.toUpperCase());
					oModel.iJProcState = _oResultSet.getInt("ijprocstate"
							.toUpperCase());
					oModel.iJSchedState = _oResultSet.getInt("ijschedstate"
							.toUpperCase());

					oModel.iManualStart = _oResultSet.getInt("imanualstart"
							.toUpperCase());
					oModel.stHostname = _oResultSet.getString("sthostname"
							.toUpperCase());

					_oList.add(oModel);
				}// while
			} else { // only count records
				// An empty result leaves the count at 0.
				if (_oResultSet.next()) {
					this._iRecordCount = _oResultSet.getInt("RECCOUNT");
				}
			}

		} finally {
			// Close the statement
			if (null != oPStmt) {
				// Closing the statement also closes its result set under JDBC, so _oResultSet is
				// only valid inside execute.
				oPStmt.close();
			}
		}
	}// Execute

	/**
	 * Returns the model array after this object has retrieved the data from the
	 * database
	 */
	public LinkedList getModel() {
		// Raw LinkedList of EngineStatusModel entries that callers must cast; it stays empty until
		// execute runs in list mode.
		return _oList;
	}

	public int getRecordCount() {
		return _iRecordCount;
	}

	private static String _stTableName = Schema.JS_LOG;

	private dranovel.common.db.DbConnection _oCon = null;
	private java.sql.Date _dtStart = null;
	private java.sql.Date _dtEnd = null;
	private LinkedList _oList = new LinkedList();
	private java.sql.ResultSet _oResultSet = null;
	private long _lRunId = -1;

	// How many records to read
	private int _iMaxRecordsToRead = -1;

	private boolean _bOnlyCountRecords = false;
	private int _iRecordCount = 0;
}
