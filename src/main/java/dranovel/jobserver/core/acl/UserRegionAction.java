/*
 * Manages a user's rows in the user-region table through the caller's DbConnection: removing all
 * of them, removing a chosen subset, or replacing the whole set. Each method builds its SQL in a
 * StringBuffer and prepares it on the connection's JDBC connection. It binds the user name as
 * parameter 1 and closes the statement in a finally block, so the statement is released even when
 * executeUpdate throws.
 */
package dranovel.jobserver.core.acl;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

public class UserRegionAction {
	private static final String _stUserRegionTableName = Schema.USER_REGION;
	private static final String REAL_COMA = ",";
	/**
	 * Shared by every method; nothing in this class opens or closes the connection itself.
	 */
	private DbConnection _oDbCon = null;

	public UserRegionAction(DbConnection oDbCon) {
		_oDbCon = oDbCon;
	}

	public void deleteAllAssocation(String stUserName) throws SQLException {
		StringBuffer oSb = new StringBuffer();
		PreparedStatement oUpdateStatement = null;
		try {
			oSb.append("DELETE FROM " + _stUserRegionTableName);
			oSb.append(" WHERE stusername=?");
			oUpdateStatement = _oDbCon.getJdbcConnection().prepareStatement(oSb.toString());
			oUpdateStatement.setString(1, stUserName);
			oUpdateStatement.executeUpdate();

		} finally {
			if (oUpdateStatement != null) {
				oUpdateStatement.close();
			}
		}
		return;
	}

	public void deleteAssocation(String stUserName, ArrayList regions) throws SQLException {
		// An empty list returns before any SQL is built, which also keeps the statement from
		// ending in an empty IN ().
		if (regions.isEmpty()) return;
		StringBuffer oSb = new StringBuffer();
		PreparedStatement oUpdateStatement = null;
		try {
			oSb.append("DELETE FROM " + _stUserRegionTableName);
			oSb.append(" WHERE stusername=?");
			oSb.append(" AND stRegionName IN (");
			boolean bEnterLoop = false;
			// Emits one placeholder per region, comma-separated; next() only advances the
			// iterator. With three regions the clause becomes IN (?,?,?).
			for (Iterator oIter = regions.iterator();oIter.hasNext();) {
				if (bEnterLoop) {
					oSb.append(REAL_COMA);
				} else {
					bEnterLoop = true;
				}
				oIter.next();
				oSb.append("?");
			}
			oSb.append(")");
			oUpdateStatement = _oDbCon.getJdbcConnection().prepareStatement(oSb.toString());
			oUpdateStatement.setString(1, stUserName);
			// region parameters follow the user name parameter
			int iParam = 2;
			// With three regions these bind parameters 2, 3 and 4, in the same iteration order
			// used to emit the placeholders; each element is bound through its toString().
			for (Iterator oIter = regions.iterator();oIter.hasNext();) {
				oUpdateStatement.setString(iParam++, oIter.next().toString());
			}
			oUpdateStatement.executeUpdate();
		} finally {
			if (oUpdateStatement != null) {
				oUpdateStatement.close();
			}
		}
		return;
	}

	/**
	 * Replaces rather than appends: all existing rows for the user are deleted first, then one row
	 * is inserted per region, so an empty list leaves the user with no regions.
	 */
	public void addAssocation(String stUserName, ArrayList regions) throws SQLException {
		StringBuffer oSb = new StringBuffer();
		PreparedStatement oInPreparedStatement = null;
		PreparedStatement oUpdateStatement = null;
		try {
			oSb.append("DELETE FROM " + _stUserRegionTableName);
			oSb.append(" WHERE stusername=?");
			oUpdateStatement = _oDbCon.getJdbcConnection().prepareStatement(oSb.toString());
			oUpdateStatement.setString(1, stUserName);
			oUpdateStatement.executeUpdate();
			oSb.setLength(0);
			oSb.append("INSERT INTO " + _stUserRegionTableName + " (");	
			oSb.append("stusername");
			oSb.append(", stRegionName");
			oSb.append(") VALUES " + "(?, ?)");
			// One INSERT is prepared once and re-executed per region, with both parameters rebound
			// on each pass.
			oInPreparedStatement = _oDbCon.getJdbcConnection().prepareStatement(oSb.toString());
			for (Iterator oIter = regions.iterator(); oIter.hasNext();) {
				oInPreparedStatement.setString(1, stUserName);
				oInPreparedStatement.setString(2, oIter.next().toString());
				oInPreparedStatement.executeUpdate();
			}
		} finally {
			if (oInPreparedStatement != null) {
				oInPreparedStatement.close();
			}
			if (oUpdateStatement != null) {
				oUpdateStatement.close();
			}
		}
		return;
	}

}
