/*
 * Removes the dependency rule rows whose stName equals the given name with one prepared DELETE,
 * closing the statement in finally.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

/**
 * Deletes a dependency rule by name.
 */
public class DependencyRuleDelete {

	private final String _stTableName = Schema.DEPRULE;
	private DbConnection _oDbCon = null;
	private String _stName = null;

	public DependencyRuleDelete(DbConnection oDbCon, String stName) {
		_oDbCon = oDbCon;
		_stName = stName;
	}

	/**
	 * Returns true when a row was deleted.
	 */
	public boolean execute() throws SQLException {
		PreparedStatement oStmt = null;
		try {
			oStmt = _oDbCon.getJdbcConnection().prepareStatement("DELETE FROM " + _stTableName + " WHERE stName=?");
			oStmt.setString(1, _stName);
			// Any count above zero gives true, so rows sharing the name are all removed and still
			// report true; zero means no such name.
			return oStmt.executeUpdate() > 0;
		} finally {
			if (oStmt != null)
				oStmt.close();
		}
	}
}
