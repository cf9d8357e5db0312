/*
 * Queries the node status table for one node's engine runs; execute runs the query and the results
 * are then read through getModel or getRecordCount. The constructor chosen fixes the mode. The
 * date-range form lists runs, optionally only those below a run id and capped in row count. The
 * counting form returns how many runs started in the range. The node-only form fetches the run or
 * runs with the latest start time.
 */
package dranovel.jobserver.core.view;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

import dranovel.common.db.DbConnection;
import dranovel.common.db.SqlBuilder;
import dranovel.common.util.Debug;
import dranovel.jobserver.util.Schema;

public class AgentEngineStatusReader {
	// Prevent creation without initialization
	private AgentEngineStatusReader() {
	}

	/**
	 * List mode; passing -1 for lRunId or iMaxReturnRecordNumbers turns off the run filter or the
	 * row cap.
	 */
	public AgentEngineStatusReader(DbConnection oDbCon, java.util.Date dtStart,
			java.util.Date dtEnd, long idNode, long lRunId, int iMaxReturnRecordNumbers) {
		_oCon = oDbCon;
		// A null dtStart makes execute use the latest-run query, where dtEnd and lRunId play no
		// part.
		if (null != dtStart) {
			_dtStart = new java.sql.Date(dtStart.getTime());
		}
		if (null != dtEnd) {
			_dtEnd = new java.sql.Date(dtEnd.getTime());
		}

		_lRunId = lRunId;
		_iMaxRecordsToRead = iMaxReturnRecordNumbers;
		_lNodeId = idNode;
	}

	/**
	 * Count mode: execute selects COUNT(idrun) and adds no ordering, run filter or row cap.
	 */
	public AgentEngineStatusReader(DbConnection oDbCon, long idNode,
			java.util.Date dtStart, java.util.Date dtEnd) {
		_oCon = oDbCon;
		_bOnlyCountRecords = true;
		if (null != dtStart) {
			_dtStart = new java.sql.Date(dtStart.getTime());
		}
		if (null != dtEnd) {
			_dtEnd = new java.sql.Date(dtEnd.getTime());
		}

		_lRunId = -1;
		_iMaxRecordsToRead = -1;
		_lNodeId = idNode;
	}

	/**
	 * this constructor reads the latest engine run of the given node
	 */
	public AgentEngineStatusReader(DbConnection oDbCon, long idNode) {
		// With _dtStart left null, execute takes the latest-run branch.
		_oCon = oDbCon;
		_lNodeId = idNode;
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
		// The node id is inlined here; the latest-run subquery binds it again as its only
		// parameter.
		sb.addWhere("idnode=" + _lNodeId);

		// ------------------------------------------------------
		// Add "WHERE" conditions
		// ------------------------------------------------------

		if (null != _dtStart) {

			// The run filter applies only with a date range; e.g. lRunId 500 keeps runs 499 and
			// below, listed highest id first by the ordering.
			if (_lRunId != -1) {
				sb.addWhere("idrun < " + _lRunId);
			}

			// Start bound inclusive, end bound exclusive, so a run starting exactly at dtEnd is
			// left out.
			sb.addWhere("dtstart >= ? AND dtstart < ? ");
			if (!_bOnlyCountRecords) {
				// order the final dataset
				sb.addOrderBy("idrun desc");
			}
		} else {
			// we want to get the latest engine run
			sb.addWhere("dtstart = (SELECT max(dtstart) FROM " + _stTableName
					+ " WHERE idnode=?)");
		}

		PreparedStatement oPStmt = null;
		try {
			oPStmt = _oCon.getJdbcConnection().prepareStatement(sb.toString());

			if (_iMaxRecordsToRead != -1) {
				oPStmt.setMaxRows(_iMaxRecordsToRead);
			}

			if (null != _dtStart) {
				oPStmt.setTimestamp(1, new java.sql.Timestamp(_dtStart
						.getTime()));
				// dtEnd must be non-null whenever dtStart is, or getTime throws
				// NullPointerException.
				oPStmt.setTimestamp(2, new java.sql.Timestamp(_dtEnd.getTime()));
			} else {
				oPStmt.setLong(1, _lNodeId);
			}

			Debug.print_3(sb.toString(), this);
			_oResultSet = oPStmt.executeQuery();

			java.sql.Timestamp ts = null;
			if (!_bOnlyCountRecords) {
				while (_oResultSet.next()) {
					AgentEngineStatusModel oModel = new AgentEngineStatusModel();

					// Column labels are upper-cased before lookup; the idnode column fills
					// idAgent.
					oModel.idAgent = _oResultSet.getLong("idnode"
							.toUpperCase());
					oModel.idRun = _oResultSet.getLong("idrun".toUpperCase());
					oModel.dtStart = _oResultSet.getTimestamp("dtstart"
							.toUpperCase());
					oModel.dtEnd = _oResultSet.getTimestamp("dtexit"
							.toUpperCase());
					oModel.iExitStatus = _oResultSet.getInt("iexitstatus"
							.toUpperCase());

					oModel.iManualStart = _oResultSet.getInt("imanualstart"
							.toUpperCase());
					oModel.stHostname = _oResultSet.getString("sthostname"
							.toUpperCase());

					_oList.add(oModel);
				}// while
			} else { // only count records
				// With no row returned the count keeps its initial 0.
				if (_oResultSet.next()) {
					this._iRecordCount = _oResultSet.getInt("RECCOUNT");
				}
			}

		} finally {
			// Close the statement
			if (null != oPStmt) {
				// Under JDBC, closing the statement also closes its result set, so _oResultSet is
				// only usable inside execute.
				oPStmt.close();
			}
		}
	}// Execute

	/**
	 * Returns the model array after this object has retrieved the data from the
	 * database
	 */
	public List<AgentEngineStatusModel> getModel() {
		// Returns the internal list itself, empty until execute runs in list mode.
		return _oList;
	}

	public int getRecordCount() {
		return _iRecordCount;
	}

	private static String _stTableName = Schema.NODE_STATUS;

	private dranovel.common.db.DbConnection _oCon = null;
	private java.sql.Date _dtStart = null;
	private java.sql.Date _dtEnd = null;
	private List<AgentEngineStatusModel> _oList = new LinkedList<AgentEngineStatusModel>();
	private java.sql.ResultSet _oResultSet = null;
	private long _lRunId = -1;

	private long _lNodeId = -1;;

	// How many records to read
	private int _iMaxRecordsToRead = -1;

	private boolean _bOnlyCountRecords = false;
	private int _iRecordCount = 0;
}
