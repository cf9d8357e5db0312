/*
 * Both public reads go through query, which appends a WHERE or ORDER BY tail to one fixed SELECT,
 * binds the name only when one is given, and maps each row in result order into a new
 * DepRuleModel, closing result set and statement in finally.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

/**
 * Reads dependency rules into DepRuleModel objects, flags left unset.
 */
public class DependencyRuleReader {

	private final String _stTableName = Schema.DEPRULE;
	private DbConnection _oDbCon = null;

	public DependencyRuleReader(DbConnection oDbCon) {
		_oDbCon = oDbCon;
	}

	/**
	 * Returns null when no rule has this name.
	 */
	public DepRuleModel read(String stName) throws SQLException {
		// When several rows share the name, the first the database returns is used; this SELECT
		// has no ORDER BY.
		ArrayList ar = query(" WHERE stName=?", stName);
		return ar.isEmpty() ? null : (DepRuleModel) ar.get(0);
	}

	/**
	 * All rules, ordered by name.
	 */
	public ArrayList readAll() throws SQLException {
		return query(" ORDER BY stName", null);
	}

	private ArrayList query(String stTail, String stName) throws SQLException {
		ArrayList ar = new ArrayList();
		PreparedStatement oStmt = null;
		ResultSet oRs = null;
		try {
			oStmt = _oDbCon.getJdbcConnection().prepareStatement("SELECT stName, stDescr, stType, tState, dtStart, dtEnd FROM "
					+ _stTableName + stTail);
			if (stName != null)
				oStmt.setString(1, stName);
			oRs = oStmt.executeQuery();
			while (oRs.next()) {
				DepRuleModel oModel = new DepRuleModel(oRs.getString(1));
				oModel.stDescr = oRs.getString(2);
				oModel.stType = oRs.getString(3);
				// getInt yields 0 for a NULL state and getTimestamp yields null for a NULL date,
				// so an unset side of the window stays null in the model.
				oModel.tState = oRs.getInt(4);
				oModel.dtStart = oRs.getTimestamp(5);
				oModel.dtEnd = oRs.getTimestamp(6);
				ar.add(oModel);
			}
		} finally {
			if (oRs != null)
				oRs.close();
			if (oStmt != null)
				oStmt.close();
		}
		return ar;
	}
}
