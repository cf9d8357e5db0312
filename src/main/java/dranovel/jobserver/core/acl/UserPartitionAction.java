/*
 * Maintains the links between a user and partition ids in the table named by
 * Schema.USER_PARTITION, and the bAllPartition flag in the user table, through a DbConnection held
 * from the constructor. Specific ids are deleted or inserted row by row. addAllAssocation replaces
 * the user's rows with the flag set to UserModel.ON, and removeAllAssocation only sets the flag
 * back to UserModel.OFF. Ids are converted with toString and Long.parseLong, so non-numeric
 * elements throw NumberFormatException.
 */
package dranovel.jobserver.core.acl;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

public class UserPartitionAction {


    // the user_partition table
    private static final String _stUserPartitionTableName = Schema.USER_PARTITION;

    // the juser table
    private static final String _stUserTableName = Schema.JUSER;

    private static final String REAL_COMA = ",";

    private DbConnection _oDbCon = null;

    public UserPartitionAction(DbConnection oDbcon) {
        _oDbCon = oDbcon;
    }

    /**
     * An empty list returns at once, since an IN clause with no values cannot be built.
     */
    public void deleteAssocation(String stUserName, ArrayList arrPartitionIds) throws SQLException {
        if (arrPartitionIds.isEmpty()) return;

        StringBuffer stSql = new StringBuffer();
        PreparedStatement oStmt = null;

        try {
            stSql.append("DELETE FROM " + _stUserPartitionTableName);
            stSql.append(" WHERE stusername=?");
            stSql.append(" AND idpartition IN (");
            // One ? is written per id, with commas only between them; two ids give IN (?,?).
            Iterator iter = arrPartitionIds.iterator();
            boolean bComma = false;
            while (iter.hasNext()) {
                if (bComma)
                    stSql.append(REAL_COMA);
                else
                    bComma = true;
                // The element is read only to move the iterator forward; its value is bound in the
                // loop further down.
                iter.next();
                stSql.append("?");
            }
            stSql.append(")");

            oStmt = _oDbCon.getJdbcConnection().prepareStatement(stSql.toString());
            oStmt.setString(1, stUserName);
            // The username occupies index 1, so the first id goes to index 2 and each following id
            // to the next index.
            int i = 1;
            iter = arrPartitionIds.iterator();
            while (iter.hasNext()) {
                oStmt.setLong(++i, Long.parseLong(iter.next().toString()));
            }
            oStmt.executeUpdate();

        } finally {
            if (oStmt != null) oStmt.close();
        }
    }

    /**
     * One prepared statement serves every id: both parameters are rebound and one row is inserted
     * per element, and an empty list inserts nothing.
     */
    public void addAssocation(String stUserName, ArrayList arrPartitionIds) throws SQLException {
        StringBuffer stSql = new StringBuffer();
        PreparedStatement oPstmt = null;

        try {
            stSql.append("INSERT INTO " + _stUserPartitionTableName + " (");
            stSql.append("stusername");
            stSql.append(", idpartition");
            stSql.append(") VALUES (?");
            stSql.append(", ?)");

            oPstmt = _oDbCon.getJdbcConnection().prepareStatement(stSql.toString());

            Iterator iter = arrPartitionIds.iterator();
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
     * The explicit partition rows are removed before the flag is set, so the user ends with the
     * flag at UserModel.ON (1) and no individual rows.
     */
    public void addAllAssocation(String stUserName) throws SQLException {

        StringBuffer stSql = new StringBuffer();
        PreparedStatement oStmt = null;
        try {
            // deleting the association entries if any from user_Partition table
            stSql.append("DELETE FROM " + _stUserPartitionTableName);
            stSql.append(" WHERE stusername=?");
            oStmt = _oDbCon.getJdbcConnection().prepareStatement(stSql.toString());
            oStmt.setString(1, stUserName);
            oStmt.executeUpdate();
            // Closed before reassignment, since the finally block only closes whichever statement
            // oStmt holds last.
            oStmt.close();
            stSql.setLength(0);
            // enabling the all Partition as boolean enabler in juser table
            stSql.append("UPDATE " + _stUserTableName + " SET ");
            stSql.append("bAllPartition=" + UserModel.ON);
            stSql.append(" WHERE stusername=?");
            oStmt = _oDbCon.getJdbcConnection().prepareStatement(stSql.toString());
            oStmt.setString(1, stUserName);
            oStmt.executeUpdate();
        } finally {
            if (oStmt != null) oStmt.close();
        }
    }


    /**
     * Writes UserModel.OFF (2) into bAllPartition and touches no partition rows, so access
     * afterwards depends on rows added through addAssocation.
     */
    public void removeAllAssocation(String stUserName) throws SQLException {

        StringBuffer stSql = new StringBuffer();
        PreparedStatement oStmt = null;
        try {
            // disabling the all Partition as boolean enabler in juser table
            stSql.append("UPDATE " + _stUserTableName + " SET ");
            stSql.append("bAllPartition=" + UserModel.OFF);
            stSql.append(" WHERE stusername=?");
            oStmt = _oDbCon.getJdbcConnection().prepareStatement(stSql.toString());
            oStmt.setString(1, stUserName);
            oStmt.executeUpdate();
        } finally {
            if (oStmt != null) oStmt.close();
        }
    }
}
