/*
 * Builds one INSERT of all six rule columns from the model and runs it on the caller's connection,
 * closing the statement in finally even when the insert fails.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

/**
 * Inserts a dependency rule with all its values; the flags are not looked at.
 */
public class DependencyRuleCreator implements DbAction {

	/**
	 * Copied when the object is built, so a schema prefix set later is not seen by this instance.
	 */
	private final String _stTableName = Schema.DEPRULE;
	private DbConnection _oDbCon = null;
	private DepRuleModel _oModel = null;

	public DependencyRuleCreator(DbConnection oDbCon, DepRuleModel oModel) {
		_oDbCon = oDbCon;
		_oModel = oModel;
	}

	public void execute() throws SQLException {
		PreparedStatement oStmt = null;
		try {
			oStmt = _oDbCon.getJdbcConnection().prepareStatement("INSERT INTO " + _stTableName
					+ " (stName, stDescr, stType, tState, dtStart, dtEnd) VALUES (?,?,?,?,?,?)");
			oStmt.setString(1, _oModel.stName);
			oStmt.setString(2, _oModel.stDescr);
			oStmt.setString(3, _oModel.stType);
			oStmt.setInt(4, _oModel.tState);
			setDate(oStmt, 5, _oModel.dtStart);
			setDate(oStmt, 6, _oModel.dtEnd);
			oStmt.executeUpdate();
		} finally {
			if (oStmt != null)
				oStmt.close();
		}
	}

	/**
	 * Shared with DependencyRuleUpdate; converts through epoch milliseconds, and a null date binds
	 * SQL NULL typed TIMESTAMP, which DependencyRuleMatchReader treats as an open side of the
	 * window.
	 */
	static void setDate(PreparedStatement oStmt, int iIndex, java.util.Date dt) throws SQLException {
		if (dt != null)
			oStmt.setTimestamp(iIndex, new Timestamp(dt.getTime()));
		else
			oStmt.setNull(iIndex, Types.TIMESTAMP);
	}
}
