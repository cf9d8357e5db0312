package dranovel.jobserver.core.acl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

/**
 * Static read-only queries over the jobgroup and user-jobgroup tables; the private constructor
 * prevents instances.
 */
public class JobGroupView {


    private static final String _stUserJobGroupTableName = Schema.USER_GROUP;
    private static final String _stJobGroupTableName = Schema.JOBGROUP;

    private JobGroupView() {
    }

    /**
     * For the specified username retrieve the ids of the jobgroups the user is related to
     * @param oDbCon
     * @param stUsername
     * @return
     * @throws java.sql.SQLException
     */
    public static ArrayList getJobGroup(DbConnection oDbCon, String stUsername) throws SQLException {
        PreparedStatement oPstmt = null;
        ResultSet rs = null;

        StringBuffer stSql = new StringBuffer();
        stSql.append("SELECT idjobgroup FROM " + _stUserJobGroupTableName);
        stSql.append(" WHERE stusername=?");

        // Holds one Long per matching row; empty, not null, when the user has no jobgroups.
        ArrayList arrJobGroup = new ArrayList();
        try {
            oPstmt = oDbCon.getJdbcConnection().prepareStatement(stSql.toString());
            oPstmt.setString(1, stUsername);
            rs = oPstmt.executeQuery();
            while (rs.next()) {
                arrJobGroup.add(new Long(rs.getLong(1)));
            }

        } finally {
            if (oPstmt != null) {
                oPstmt.close();
            }
        }

        return arrJobGroup;
    }

    /**
     * Retrieves the jobgroups the specified user is related to;
     * all jobgroups for the superuser or a null username.
     * @param oDbCon
     * @param stUsername to filter
     * @return
     * @throws java.sql.SQLException
     */
    public static ArrayList getAvailableJobGroups(DbConnection oDbCon, String stUsername)
        throws SQLException {
        return getAvailableJobGroups(oDbCon, stUsername, null);
    }

    /**
     * Retrieves the jobgroups the specified user is related to;
     * all jobgroups for the superuser or a null username.
     * @param oDbCon
     * @param stUsername to filter
     * @param stFilter jobgroup name filter
     * @return
     * @throws java.sql.SQLException
     */
    public static ArrayList getAvailableJobGroups(DbConnection oDbCon, String stUsername, String stFilter) throws SQLException {

        StringBuffer stSql = new StringBuffer();
        // A null username or "admin" reads the jobgroup table unfiltered; any other name joins
        // through the user-jobgroup table.
        boolean bUserFilter = stUsername != null && !stUsername.equals("admin");
        if (!bUserFilter) {
            stSql.append("SELECT id, stname, stjobalertaddresses FROM " + _stJobGroupTableName);
            // The name filter is an exact match on stname, not a pattern.
            if (stFilter != null)
                stSql.append(" WHERE stname=?");
        } else {
            stSql.append("SELECT id, stname, stjobalertaddresses FROM " + _stJobGroupTableName
                         + " g, " + _stUserJobGroupTableName + " ug");
            stSql.append(" WHERE ug.stUsername=?");
            stSql.append(" AND g.id=ug.idJobGroup");
            if (stFilter != null)
                stSql.append(" AND g.stname=?");
        }

        PreparedStatement oPstmt = null;
        ResultSet rs = null;
        ArrayList arrJobGroups = new ArrayList();

        try {
            oPstmt = oDbCon.getJdbcConnection().prepareStatement(stSql.toString());
            // Placeholders are bound in the order they were appended: username first, then filter.
            // For "bob" with filter "x", index 1 is "bob" and 2 is "x"; for "admin" with filter
            // "x", "x" is index 1.
            int i = 0;
            if (bUserFilter)
                oPstmt.setString(++i, stUsername);
            if (stFilter != null)
                oPstmt.setString(++i, stFilter);
            rs = oPstmt.executeQuery();
            while (rs.next()) {
                // Description is not selected here, so stDescription stays null in these models.
                arrJobGroups.add(new JobGroupModel(rs.getLong(1), rs.getString(2), rs.getString(3)));
            }

        } finally {
            if (oPstmt != null) {
                oPstmt.close();
            }
        }

        return arrJobGroups;
    }

    /**
     * get jobgroup info
     * @param oDbCon
     * @param currentValue
     * @return
     */
    public static JobGroupModel getJobGroupInfo(DbConnection oDbCon, long currentValue) throws SQLException {

        StringBuffer stSql = new StringBuffer();
        stSql.append("SELECT id, stname, stdesc, stjobalertaddresses FROM " + _stJobGroupTableName);
        // The id is a long, so it is appended into the SQL text directly instead of bound.
        stSql.append(" WHERE id=" + currentValue);

        Statement oStmt = null;
        ResultSet rs = null;
        // Stays null when no row has this id; callers get null, not an exception.
        JobGroupModel modelJobGroup = null;

        try {
            oStmt = oDbCon.getJdbcConnection().createStatement();
            rs = oStmt.executeQuery(stSql.toString());
            if (rs.next()) {
                modelJobGroup = new JobGroupModel(rs.getLong(1), rs.getString(2),
                                                  rs.getString(3),
                                                  rs.getString(4));
            }

        } finally {
            if (oStmt != null) {
                oStmt.close();
            }
        }

        return modelJobGroup;
    }

}
