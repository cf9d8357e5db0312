/*
 * Writes user records in the table named by Schema.JUSER through one DbConnection that is passed
 * to the constructor and held for every call. createUser checks whether the username exists and
 * inserts only if it does not. updateUser changes selected columns of an existing row. deleteUser
 * removes the user row and then the user's rows in the region, partition and job group association
 * tables. Insert and update build their SQL from whichever UserModel fields are non-null,
 * appending columns and binding parameters in the same fixed order, and any password passes
 * through UserView.howilSir before it is bound.
 */
package dranovel.jobserver.core.acl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

/**
 * This class is responsible for user creation, update and deletion.
 */
public class UserAction {

    // the juser table
    private static final String _stUserTableName = Schema.JUSER;
    // the user region table
    private static final String _stUserRegionTableName = Schema.USER_REGION;
    // the user_partition table
    private static final String _stUserPartitionTableName = Schema.USER_PARTITION;

    // the user jobgroup table
    private static final String _stUserJobGroupTableName = Schema.USER_GROUP;

    /**
     * Separator placed between SET assignments in updateUser once a first assignment has been
     * written.
     */
    private static final String REAL_COMMA = ",";

    private DbConnection _oDbCon = null;
    private String stComma = "";

    /**
     * The connection is kept for the object's lifetime and used by every method; no method here
     * closes it.
     */
    public UserAction(DbConnection oDbcon) {
        _oDbCon = oDbcon;
    }

    /**
     * Delete a runtime user in juser table together with its region, partition
     * and jobgroup associations. If the user is not in juser table it has no effect.
     * @param stUserName
     */
    public void deleteUser(String stUserName) throws SQLException {

        // One buffer and one statement variable are reused for all four deletes. Each step closes
        // its statement and clears the buffer before building the next one.
        StringBuffer stSql = new StringBuffer();
        PreparedStatement oPstmt = null;
        try {
            // deleting the user from juser table
            stSql.append("DELETE FROM " + _stUserTableName);
            stSql.append(" WHERE stusername=?");
            oPstmt = _oDbCon.getJdbcConnection().prepareStatement(stSql.toString());
            oPstmt.setString(1, stUserName);
            oPstmt.executeUpdate();
            // The statement is closed here because oPstmt is reassigned next; the finally block
            // only sees the statement from the step it was in.
            oPstmt.close();
            stSql.setLength(0);
            // deleting correlation with region
            stSql.append("DELETE FROM " + _stUserRegionTableName);
            stSql.append(" WHERE stusername=?");
            oPstmt = _oDbCon.getJdbcConnection().prepareStatement(stSql.toString());
            oPstmt.setString(1, stUserName);
            oPstmt.executeUpdate();
            oPstmt.close();
            stSql.setLength(0);
            // deleting correlation with partition
            stSql.append("DELETE FROM " + _stUserPartitionTableName);
            stSql.append(" WHERE stusername=?");
            oPstmt = _oDbCon.getJdbcConnection().prepareStatement(stSql.toString());
            oPstmt.setString(1, stUserName);
            oPstmt.executeUpdate();
            oPstmt.close();
            stSql.setLength(0);
            // deleting correlation with jobgroup
            stSql.append("DELETE FROM " + _stUserJobGroupTableName);
            stSql.append(" WHERE stusername=?");
            oPstmt = _oDbCon.getJdbcConnection().prepareStatement(stSql.toString());
            oPstmt.setString(1, stUserName);
            oPstmt.executeUpdate();
        } finally {
            // This closes the statement of the last step reached. If an earlier delete throws, the
            // later deletes are not run.
            if (oPstmt != null) oPstmt.close();
        }
    }

    /**
     * Update a user. only these items are modifiable
     */
    public void updateUser(UserModel user) throws SQLException {
        StringBuffer stSql = new StringBuffer();
        stSql.append("UPDATE " + _stUserTableName);
        stSql.append(" SET ");

        PreparedStatement oPstmt = null;
        // Parameter index, advanced with ++i so that the first bound value lands at index 1.
        int i = 0;
        // Records whether an assignment is already in the SET list, so a comma goes only between
        // assignments. For example, with password null and last name and email set, the SQL
        // becomes SET stlastname=?,stemail=? WHERE stusername=?, bound at indexes 1, 2 and 3.
        boolean bComma = false;
        try {
            // The username is the WHERE key, so a missing username fails with SQLException before
            // any SQL is prepared.
            if (user.stUsername == null)
                throw new SQLException("username column must be set");

            if (user.stPassword != null) {
                stSql.append("stpassword=?");
                bComma = true;
            }
            if (user.stLastname != null) {
                if (bComma)
                    stSql.append(REAL_COMMA);
                stSql.append("stlastname=?");
                bComma = true;
            }
            if (user.stFirstname != null) {
                if (bComma)
                    stSql.append(REAL_COMMA);
                stSql.append("stfirstname=?");
                bComma = true;
            }
            if (user.stEmail != null) {
                if (bComma)
                    stSql.append(REAL_COMMA);
                stSql.append("stemail=?");
                bComma = true;
            }
            if (user.stPhone != null) {
                if (bComma)
                    stSql.append(REAL_COMMA);
                stSql.append("stphone=?");
                bComma = true;
            }
            // benabled is the last optional column, so bComma is not set after it.
            if (user.iEnabled != null) {
                if (bComma)
                    stSql.append(REAL_COMMA);
                stSql.append("benabled=?");
            }

            // Only the row with this username is changed. An unknown username updates no row and
            // raises no error here.
            stSql.append(" WHERE stusername=?");

            oPstmt = _oDbCon.getJdbcConnection().prepareStatement(stSql.toString());

            // Bindings follow the same null checks in the same order as the SET list above.
            // Changing one without the other shifts every later index.
            if (user.stPassword != null)
                oPstmt.setString(++i, UserView.howilSir(user.stPassword));
            if (user.stLastname != null)
                oPstmt.setString(++i, user.stLastname);
            if (user.stFirstname != null)
                oPstmt.setString(++i, user.stFirstname);
            if (user.stEmail != null)
                oPstmt.setString(++i, user.stEmail);
            if (user.stPhone != null)
                oPstmt.setString(++i, user.stPhone);
            if (user.iEnabled != null)
                oPstmt.setInt(++i, user.iEnabled.intValue());

            // The username always takes the last index, after all optional columns.
            oPstmt.setString(++i, user.stUsername);

            oPstmt.executeUpdate();

        } finally {
            if (oPstmt != null) oPstmt.close();
        }

    }

    /**
     * Creates a user. Returns -1 if the username already exists, otherwise 0.
     */
    public int createUser(UserModel user) throws SQLException {

        // Existence check on the same username that the insert below will write.
        StringBuffer stSql = new StringBuffer();
        stSql.append("SELECT stusername FROM " + _stUserTableName);
        stSql.append(" WHERE stusername=?");

        PreparedStatement oStmt = null;
        ResultSet rs = null;
        try {
            oStmt = _oDbCon.getJdbcConnection().prepareStatement(stSql.toString());
            oStmt.setString(1, user.stUsername);
            rs = oStmt.executeQuery();
            // Returning -1 inside the try block still runs the finally block, so the lookup
            // statement is closed.
            if (rs.next())
                // existed user
                return (-1);
        } finally {
            if (oStmt != null) oStmt.close();
        }

        // The buffer is cleared so the INSERT can reuse it.
        stSql.setLength(0);
        // The column list and the VALUES list are built from the same null tests in the same
        // order, so each ? matches its column. For example, with only password and email set, the
        // columns are stusername, stpassword and stemail, with three placeholders.
        stSql.append("INSERT INTO " + _stUserTableName + " (");
        stSql.append("stusername");
        if (user.stPassword != null)
            stSql.append(", stpassword");
        if (user.stLastname != null)
            stSql.append(", stlastname");
        if (user.stFirstname != null)
            stSql.append(", stfirstname");
        if (user.stEmail != null)
            stSql.append(", stemail");
        if (user.stPhone != null)
            stSql.append(", stphone");
        if (user.iEnabled != null)
            stSql.append(", benabled");
        stSql.append(") ");
        stSql.append(" VALUES (");
        stSql.append("?");
        if (user.stPassword != null)
            stSql.append(", ?");
        if (user.stLastname != null)
            stSql.append(", ?");
        if (user.stFirstname != null)
            stSql.append(", ?");
        if (user.stEmail != null)
            stSql.append(", ?");
        if (user.stPhone != null)
            stSql.append(", ?");
        if (user.iEnabled != null)
            stSql.append(", ?");
        stSql.append(")");

        PreparedStatement oPstmt = null;

        int i = 0;

        try {
            oPstmt = _oDbCon.getJdbcConnection().prepareStatement(stSql.toString());

            // user must be set.
            oPstmt.setString(++i, user.stUsername);

            // The password is bound as the value returned by UserView.howilSir, as in updateUser.
            if (user.stPassword != null)
                oPstmt.setString(++i, UserView.howilSir(user.stPassword));
            if (user.stLastname != null)
                oPstmt.setString(++i, user.stLastname);
            if (user.stFirstname != null)
                oPstmt.setString(++i, user.stFirstname);
            if (user.stEmail != null)
                oPstmt.setString(++i, user.stEmail);
            if (user.stPhone != null)
                oPstmt.setString(++i, user.stPhone);
            if (user.iEnabled != null)
                oPstmt.setInt(++i, user.iEnabled.intValue());
            oPstmt.executeUpdate();
        } finally {
            if (oPstmt != null) oPstmt.close();
        }

        // A return of 0 means the insert ran. Fields left null are not named in the INSERT, so the
        // database decides their stored values.
        return 0;
    }

}
