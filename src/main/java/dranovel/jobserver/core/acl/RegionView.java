/*
 * Defines the region name strings used as access keys, and reads which regions a user may enter
 * from the user-region table named by Schema.USER_REGION. getRegions returns a fixed list of
 * top-level names for the user "admin" and returns the stored rows for anyone else.
 * hasRightToRegion checks one user and region pair against the same table. Both methods use a
 * DbConnection supplied by the caller and close their prepared statement before returning.
 */
package dranovel.jobserver.core.acl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

/**
 * Retrieves the available regions from the ACL.
 */
public class RegionView {

    // job rights
    public static String REGION_JOB_RIGHTS = "Rights";
    // job config i.e. machine/os/launch
    public static String REGION_JOB_CONFIG = "Prodconfig";
    // job auditTrail
    public static String REGION_JOB_AUDITTRAIL = "Audittrail";

    // APP builder
    public static String REGION_APP_BUILDER = "AppBuilder";
    /**
     * These finer-grained names reach a non-admin user from getRegions only when a matching row is
     * stored. None of them is in the fixed admin list.
     */
    public static String REGION_APP_EDIT = "appbuilder-edit";
    public static String REGION_APP_RUN = "appbuilder-launch";
    public static String REGION_APP_IMPORT = "appbuilder-import";
    public static String REGION_APP_EXPORT = "appbuilder-export";
    // JOB Editor
    public static String REGION_JOB_EDITOR = "Editor";
    /**
     * The editor sub-regions work the same way: each is an exact string compared against
     * stregionname.
     */
    public static String REGION_EDIT_JOB = "editor-editjob";
    public static String REGION_VIEW_JOB = "editor-viewjob";
    public static String REGION_JOB_EDITOR_RUN = "editor-runjob";
    public static String REGION_JOB_EDITOR_TRACK = "editor-trackjob";
    public static String REGION_JOB_EDITOR_DELETE = "editor-delete";
    public static String REGION_JOB_EDITOR_RETIRE = "editor-retire";
    public static String REGION_JOB_EDITOR_IMPORT = "editor-import";
    public static String REGION_JOB_EDITOR_EXPORT = "editor-export";
    // Job Scheduler
    public static String REGION_JOB_SCHEDULER = "Sched";
    public static String REGION_SCHED_EDITOR = "schededitor";
    public static String REGION_SCHED_VIEWER = "schedviewonly";
    public static String REGION_SCHED_RUNJOB = "schedrunjob";
    public static String REGION_SCHED_FORECAST = "schedforecast";
    public static String REGION_SCHED_STATS = "schedstats";
    public static String REGION_SCHED_TRACK = "schedtrack";
    // Dashboard (monitor/edit)
    public static String REGION_SCHED_DASH_VIEW = "Sched.dash_view";
    /**
     * The dashboard names begin with the scheduler name and a dot, but nothing here builds them
     * from REGION_JOB_SCHEDULER. Each name is matched as a whole string.
     */
    public static String REGION_SCHED_DASH_EDIT = "Sched.dash_edit";
    // job bean mgr
    public static String REGION_JOB_BEAN_MGR = "Jbmgr";
    public static String REGION_JOBMGR_EDITOR = "Jbmgr.editor";
    public static String REGION_JOBMGR_VIEWER = "Jobmgr.viewer";
    // job tracker
    public static String REGION_JOB_TRACKER = "Track";
    public static String REGION_JOB_TRACKER_KILL = "track.kill";
    public static String REGION_JOB_TRACKER_DEL = "track.delete";
    // main admin
    public static String REGION_JOB_SYSADMIN = "Sysadmin";
    public static String REGION_SERVERCONTROL = "servercontrol";
    // system log
    public static String REGION_SYSLOG = "syslog";
    // configuration
    public static String REGION_JOBGROUP = "jobgroup";
    public static String REGION_DEPENDRULE = "dependrule";
    public static String REGION_QUEUE = "queue";
    public static String REGION_SCHEDULER_ADMIN = "schedadmin";
    public static String REGION_TIMEZONE = "timzone";
    // alert
    public static String REGION_ALERTS = "alerts";

    // partition
    public static String REGION_PARTITION = "partition";
    public static String REGION_PARTITION_EDIT = "partition_edit";
    public static String REGION_PARTITION_ADV = "paritiion_adv";


    // distributed partition
    public static String REGION_AGENT_VIEW = "agent_view";
    public static String REGION_AGENT_EDIT = "agent_edit";

    public static String REGION_REMOTE_EXPORT_API = "export_remote";
    // export/import enable feature
    public static String REGION_EXPORT_IMPORT = "export_import";

    /**
     * This table holds rows pairing a username with a region name, and both lookup methods read
     * it.
     */
    private static final String _stUserRegionTableName = Schema.USER_REGION;

    /**
     * The constructor is private, so callers reach the class only through its static members.
     */
    private RegionView() {
    }

    /**
     *
     * @param oDbCon
     * @return
     * @throws java.sql.SQLException
     */
    public static ArrayList getRegions(DbConnection oDbCon, String stUsername) throws SQLException {

        // stUsername must not be null, because equals is called on it. Names are kept in the order
        // they are added. For a non-admin user that is the order the query returns, and duplicate
        // rows give duplicate entries.
        ArrayList arrRegions = new ArrayList();
        // superuser has access to all regions
        if (stUsername.equals("admin")) {
            // The admin list is fixed at eight top-level names and built without touching the
            // database.
            arrRegions.add(REGION_APP_BUILDER);
            arrRegions.add(REGION_JOB_EDITOR);
            arrRegions.add(REGION_JOB_SCHEDULER);
            arrRegions.add(REGION_JOB_BEAN_MGR);
            arrRegions.add(REGION_JOB_TRACKER);
            arrRegions.add(REGION_JOB_SYSADMIN);
            arrRegions.add(REGION_JOB_RIGHTS);
            arrRegions.add(REGION_JOB_CONFIG);
        } else {

            StringBuffer stSql = new StringBuffer();
            stSql.append("SELECT stregionname FROM " + _stUserRegionTableName);
            stSql.append(" WHERE stusername=?");

            PreparedStatement oPstmt = null;
            ResultSet rs = null;
            try {
                // The username is bound as a parameter, not concatenated into the SQL text.
                oPstmt = oDbCon.getJdbcConnection().prepareStatement(stSql.toString());
                oPstmt.setString(1, stUsername);
                rs = oPstmt.executeQuery();
                while (rs.next()) {
                    arrRegions.add(rs.getString(1));
                }

            } finally {
                // Only the statement is closed here; under JDBC, closing a statement also closes
                // its current ResultSet.
                if (oPstmt != null) {
                    oPstmt.close();
                }
            }
        }
        // A user with no stored rows gets an empty list, never null.
        return arrRegions;
    }

    /**
     * Returns true when at least one row matches both the user and the region. Unlike getRegions,
     * there is no case for "admin", so the answer depends only on the table contents.
     */
    public static boolean hasRightToRegion(DbConnection oDbCon, String stUsername,
                                           String stRegionName) throws SQLException {

        StringBuffer stSql = new StringBuffer();
        stSql.append("SELECT * FROM " + _stUserRegionTableName);
        stSql.append(" WHERE stusername=?");
        stSql.append(" AND stregionname=?");

        PreparedStatement oPstmt = null;
        ResultSet rs = null;
        // This stays false when the query returns no row, so a missing grant and an unknown user
        // give the same answer.
        boolean bResult = false;
        try {
            oPstmt = oDbCon.getJdbcConnection().prepareStatement(stSql.toString());
            oPstmt.setString(1, stUsername);
            oPstmt.setString(2, stRegionName);
            rs = oPstmt.executeQuery();
            // there is result tuple
            if (rs.next()) bResult = true;
        } finally {
            if (oPstmt != null) {
                oPstmt.close();
            }
        }

        return bResult;
    }
}
