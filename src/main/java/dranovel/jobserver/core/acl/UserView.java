/*
 * Runs static read-only queries on the user tables through a caller-supplied DbConnection:
 * credential checks, job-access checks, single-user lookup and listing. Each method prepares its
 * SQL, binds the user name as a parameter, and closes the statement in a finally block. ifhasSir
 * does not compare the plain password. It first transforms the supplied password with howilSir and
 * matches the result against the stored stpassword column, so stored values must have been
 * produced by the same transformation.
 */
package dranovel.jobserver.core.acl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Hasher;
import dranovel.jobserver.util.Schema;

public class UserView {
	// mapping
	private static final String _stUserTableName = Schema.JUSER;
	private static final String DANDOONY = "dandoony";

	/**
	 * Private constructor; every member is static, so no instance is needed.
	 */
	private UserView() {
		super();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Login support
	///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static boolean ifhasSir(DbConnection oDbCon, String stUserName, String stPassword) throws SQLException {
		// Returns true only when a row matches the user name, the transformed password and
		// bEnabled = 1, so a correct password on a disabled account still yields false.
		StringBuffer oSb = new StringBuffer();
		String stNacl = howilSir(stPassword);
		oSb.append("SELECT * FROM " + _stUserTableName);
		oSb.append(" WHERE stusername=?");
		oSb.append(" AND stpassword=?");
		oSb.append(" AND bEnabled = 1");
		PreparedStatement oSelectStatement = null;

		boolean isOk = false;
		try {
			oSelectStatement = oDbCon.getJdbcConnection().prepareStatement(oSb.toString());
			oSelectStatement.setString(1, stUserName);
			oSelectStatement.setString(2, stNacl);
			ResultSet oRes = oSelectStatement.executeQuery();
			if (oRes.next()) {
				isOk = true;
			}
		} finally {
			if (oSelectStatement != null) {
				oSelectStatement.close();
			}
		}
		return isOk;
	}

	/**
	 * True when the user is linked both to the job's job group (through USER_GROUP) and to the
	 * partition held in the job's iresourcegrp column (through USER_PARTITION); a missing link or
	 * an unknown job ID gives no row and false.
	 */
	public static boolean checkUserJobRights(DbConnection oDbCon, String stUserName, long lJobID) throws SQLException {
		StringBuffer oSb = new StringBuffer();
		oSb.append("SELECT * FROM " + Schema.USER_GROUP + ", " + Schema.USER_PARTITION + ", " + Schema.JOB);
		oSb.append(" WHERE " + Schema.USER_GROUP + ".stusername=?");
		oSb.append(" AND " + Schema.USER_PARTITION + ".stusername=?");
		oSb.append(" AND " + Schema.JOB + ".idjob=" + lJobID);
		oSb.append(" AND " + Schema.USER_PARTITION + ".idpartition=" + Schema.JOB + ".iresourcegrp");
		oSb.append(" AND " + Schema.USER_GROUP + ".idjobgroup=" + Schema.JOB + ".idjobgroup");

		PreparedStatement oSelectStatement = null;
		boolean isOk = false;
		try {
			oSelectStatement = oDbCon.getJdbcConnection().prepareStatement(oSb.toString());
			oSelectStatement.setString(1, stUserName);
			// The same user name fills both placeholders, one for each association table.
			oSelectStatement.setString(2, stUserName);
			ResultSet oRes = oSelectStatement.executeQuery();
			if (oRes.next()) {
				isOk = true;
			}
		} finally {
			if (oSelectStatement != null) {
				oSelectStatement.close();
			}
		}
		return isOk;

	}

	/**
	 * Returns null when no row matches; otherwise fills a UserModel from the first row.
	 */
	public static UserModel getUser(DbConnection oDbCon, String stUserName) throws SQLException {
		StringBuffer oSb = new StringBuffer();
		oSb.append("SELECT * FROM " + _stUserTableName);
		oSb.append(" WHERE stusername=?");
		PreparedStatement oSelectStatement = null;
		UserModel oUser = null;
		try {
			oSelectStatement = oDbCon.getJdbcConnection().prepareStatement(oSb.toString());
			oSelectStatement.setString(1, stUserName);
			ResultSet oRes = oSelectStatement.executeQuery();
			if (oRes.next()) {
				oUser = new UserModel();
				// Column labels are passed upper-cased, e.g. "STUSERNAME".
				oUser.stUsername = oRes.getString("stusername".toUpperCase());
				oUser.stPassword = oRes.getString("stpassword".toUpperCase());
				oUser.stLastname = oRes.getString("stlastname".toUpperCase());
				oUser.stFirstname = oRes.getString("stfirstname".toUpperCase());
				oUser.stEmail = oRes.getString("stemail".toUpperCase());
				oUser.stPhone = oRes.getString("stphone".toUpperCase());
				// The three flag columns are read as int and boxed; getInt yields 0 for an SQL
				// NULL.
				oUser.iEnabled = new Integer(oRes.getInt("benabled".toUpperCase()));
				oUser.iAllPartitions = new Integer(oRes.getInt("bAllPartition".toUpperCase()));
				oUser.iAllJobGroups = new Integer(oRes.getInt("bAllJobGroup".toUpperCase()));
			}
		} finally {
			if (oSelectStatement != null) {
				oSelectStatement.close();
			}
		}
		return oUser;
	}

	/**
	 * Only tests existence, so it selects just the user name column; disabled users still count.
	 */
	public static boolean isUser(DbConnection oDbCon, String stUserName) throws SQLException {
		StringBuffer oSb = new StringBuffer();
		oSb.append("SELECT stusername FROM " + _stUserTableName);
		oSb.append(" WHERE stusername=?");
		PreparedStatement oSelectStatement = null;
		try {
			oSelectStatement = oDbCon.getJdbcConnection().prepareStatement(oSb.toString());
			oSelectStatement.setString(1, stUserName);
			ResultSet oRes = oSelectStatement.executeQuery();
			if (oRes.next()) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (oSelectStatement != null) {
				oSelectStatement.close();
			}
		}
	}

	/**
	 * Returns every user name in the table, or an empty list when there are none; order is
	 * whatever the database returns.
	 */
	public static ArrayList getAllUsers(DbConnection oDbCon) throws SQLException {
		StringBuffer oSb = new StringBuffer();
		oSb.append("SELECT stusername FROM " + _stUserTableName);
		Statement oSelectStatement = null;
		ArrayList oList = new ArrayList();
		try {
			oSelectStatement = oDbCon.getJdbcConnection().createStatement();
			ResultSet oRes = oSelectStatement.executeQuery(oSb.toString());
			while (oRes.next()) {
				oList.add(oRes.getString(1));
			}
		} finally {
			if (oSelectStatement != null) {
				oSelectStatement.close();
			}
		}
		return oList;
	}

	/**
	 * Appends the fixed DANDOONY suffix to the password before hashing with
	 * Hasher.getQuickHexHash. Changing either the suffix or the hash call would stop stored
	 * passwords made in the current form from matching in ifhasSir.
	 */
	public static String howilSir(String stPassword) {
		return Hasher.getQuickHexHash(stPassword + DANDOONY);
	}

}
