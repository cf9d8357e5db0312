/*
 * Maintains the links between a user and job group ids in the table named by Schema.USER_GROUP,
 * and the bAllJobGroup flag in the user table, through a DbConnection held from the constructor.
 * deleteAssocation and addAssocation remove or insert rows for the ids given. addAllAssocation
 * clears the user's rows and sets the flag to UserModel.ON. removeAllAssocation sets the flag to
 * UserModel.OFF and leaves the rows untouched. Ids may be any objects whose toString parses as a
 * long.
 */
package dranovel.jobserver.core.acl;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

public class UserJobGroupAction {


    // the user jobgroup table
    private static final String _stUserJobGroupTableName = Schema.USER_GROUP;

    // the juser table
    private static final String _stUserTableName = Schema.JUSER;

    private static final String REAL_COMA = ",";

    private DbConnection _oDbCon = null;

    public UserJobGroupAction(DbConnection oDbcon) {
        _oDbCon = oDbcon;
    }

    /**
     * Deletes only the listed ids for this user, in one statement. Returns early on an empty list,
     * because the IN clause would otherwise hold no values.
     */
    public void deleteAssocation(String stUserName, ArrayList arrJobGroupIds) throws SQLException {
        if (arrJobGroupIds.isEmpty()) return;

        StringBuffer stSql = new StringBuffer();
        PreparedStatement oStmt = null;

        try {
            stSql.append("DELETE FROM " + _stUserJobGroupTableName);
            stSql.append(" WHERE stusername=?");
            stSql.append(" AND idjobgroup IN (");
            // The first pass writes one ? per id, separated by commas; three ids give IN (?,?,?).
            Iterator iter = arrJobGroupIds.iterator();
            boolean bComma = false;
            while (iter.hasNext()) {
                if (bComma)
                    stSql.append(REAL_COMA);
                else
                    bComma = true;
                // The element is read only to move the iterator forward; the values are bound in
                // the second pass.
                iter.next();
                stSql.append("?");
            }
            stSql.append(")");

            oStmt = _oDbCon.getJdbcConnection().prepareStatement(stSql.toString());
            oStmt.setString(1, stUserName);
            // Index 1 holds the username, so ids bind from index 2; three ids take indexes 2, 3
            // and 4.
            int i = 1;
            iter = arrJobGroupIds.iterator();
            while (iter.hasNext()) {
                // Using toString and then parseLong accepts Long, Integer or numeric String
                // elements; any other text throws NumberFormatException.
                oStmt.setLong(++i, Long.parseLong(iter.next().toString()));
            }
            oStmt.executeUpdate();

        } finally {
            if (oStmt != null) oStmt.close();
        }
    }

    /**
     * Inserts one row per id, reusing one prepared statement and rebinding both parameters each
     * time. An empty list inserts nothing.
     */
    public void addAssocation(String stUserName, ArrayList arrJobGroupIds) throws SQLException {
        StringBuffer stSql = new StringBuffer();
        PreparedStatement oPstmt = null;

        try {
            stSql.append("INSERT INTO " + _stUserJobGroupTableName + " (");
            stSql.append("stusername");
            stSql.append(", idjobgroup");
            stSql.append(") VALUES (?");
            stSql.append(", ?)");

            oPstmt = _oDbCon.getJdbcConnection().prepareStatement(stSql.toString());

            Iterator iter = arrJobGroupIds.iterator();
            while (iter.hasNext()) {
                oPstmt.setString(1, stUserName);
                oPstmt.setLong(2, Long.parseLong(iter.next().toString()));
                oPstmt.executeUpdate();
            }

        } finally {
            if (oPstmt != null) oPstmt.close();
        }

    }

    /**
     * Rows are deleted first, and then the flag is set to UserModel.ON (1), which is concatenated
     * into the SQL text instead of bound.
     */
    public void addAllAssocation(String stUserName) throws SQLException {

        StringBuffer stSql = new StringBuffer();
        PreparedStatement oStmt = null;
        try {
            // deleting the association entries if any from the user jobgroup table
            stSql.append("DELETE FROM " + _stUserJobGroupTableName);
            stSql.append(" WHERE stusername=?");
            oStmt = _oDbCon.getJdbcConnection().prepareStatement(stSql.toString());
            oStmt.setString(1, stUserName);
            oStmt.executeUpdate();
            // Closed before oStmt is reassigned, because the finally block closes only the update
            // statement.
            oStmt.close();
            stSql.setLength(0);
            // enabling the all groups as boolean enabler in juser table
            stSql.append("UPDATE " + _stUserTableName + " SET ");
            stSql.append("bAllJobGroup=" + UserModel.ON);
            stSql.append(" WHERE stusername=?");
            oStmt = _oDbCon.getJdbcConnection().prepareStatement(stSql.toString());
            oStmt.setString(1, stUserName);
            oStmt.executeUpdate();
        } finally {
            if (oStmt != null) oStmt.close();
        }
    }


    /**
     * Only sets the flag to UserModel.OFF (2). Rows removed by addAllAssocation are not restored,
     * so the user has no job group rows until addAssocation adds some.
     */
    public void removeAllAssocation(String stUserName) throws SQLException {

        StringBuffer stSql = new StringBuffer();
        PreparedStatement oStmt = null;
        try {
            // disabling the all groups as boolean enabler in juser table
            stSql.append("UPDATE " + _stUserTableName + " SET ");
            stSql.append("bAllJobGroup=" + UserModel.OFF);
            stSql.append(" WHERE stusername=?");
            oStmt = _oDbCon.getJdbcConnection().prepareStatement(stSql.toString());
            oStmt.setString(1, stUserName);
            oStmt.executeUpdate();
        } finally {
            if (oStmt != null) oStmt.close();
        }
    }
}
