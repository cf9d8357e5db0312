/*
 * Keeps table names as public static strings that SQL builders concatenate into statements;
 * setSchemaName rewrites each one by stripping any earlier prefix with base and adding the new
 * one, so repeated calls never stack prefixes.
 */
package dranovel.jobserver.util;

/**
 * Table names. Not final: ResourceFactory.createDriver calls setSchemaName before any SQL is built,
 * and classes that copy a name must run after that.
 */
public class Schema {
    public static String JOB = "js_job";
    public static String JOBDATE = "js_jobdate";
    public static String JOB_LOG = "js_job_log";
    public static String TB_LOG = "js_tb_log";
    public static String TASKBEAN = "js_taskbean";
    public static String TASKBEAN_REL = "js_taskbean_rel";
    public static String TB_PROP_REL = "js_tb_prop_rel";
    public static String QUEUE = "js_queue";
    public static String PARTITION = "js_partition";
    public static String NODE = "js_node";
    public static String NODE_PART_REL = "js_node_part_rel";
    public static String NODE_STATUS = "js_node_status";
    public static String JS_LOG = "js_log";
    public static String SYSCHECK = "js_syscheck";
    public static String JS_PROPS = "js_props";
    public static String JS_SYSTEMINFO = "js_systeminfo";
    public static String JUSER = "js_juser";
    public static String USER_GROUP = "js_user_group";
    public static String USER_PARTITION = "js_user_partition";
    public static String USER_REGION = "js_user_region";
    public static String JOBGROUP = "js_jobgroup";
    public static String ATRAIL = "js_atrail";
    public static String LOCK_TBL = "js_lock_tbl";
    /**
     * The dependency rule classes copy this into a field when constructed, while SeqKeeper reads
     * SEQKEEPER on every call and so follows later changes.
     */
    public static String DEPRULE = "js_deprule";
    public static String SEQKEEPER = "js_seqkeeper";

    private Schema() {
    }

    /**
     * Puts "schema." in front of every table name; null or blank means no schema. A later call
     * replaces the earlier prefix.
     */
    public static void setSchemaName(String stSchema) {
        // Example: " app " trims to the prefix "app.", so JOB becomes "app.js_job"; an empty or
        // all-blank value gives an empty prefix.
        String p = (stSchema == null || stSchema.trim().length() == 0) ? "" : stSchema.trim() + ".";
        // A second call with "other" turns "app.js_job" back into "js_job" before prefixing,
        // giving "other.js_job".
        JOB = p + base(JOB);
        JOBDATE = p + base(JOBDATE);
        JOB_LOG = p + base(JOB_LOG);
        TB_LOG = p + base(TB_LOG);
        TASKBEAN = p + base(TASKBEAN);
        TASKBEAN_REL = p + base(TASKBEAN_REL);
        TB_PROP_REL = p + base(TB_PROP_REL);
        QUEUE = p + base(QUEUE);
        PARTITION = p + base(PARTITION);
        NODE = p + base(NODE);
        NODE_PART_REL = p + base(NODE_PART_REL);
        NODE_STATUS = p + base(NODE_STATUS);
        JS_LOG = p + base(JS_LOG);
        SYSCHECK = p + base(SYSCHECK);
        JS_PROPS = p + base(JS_PROPS);
        JS_SYSTEMINFO = p + base(JS_SYSTEMINFO);
        JUSER = p + base(JUSER);
        USER_GROUP = p + base(USER_GROUP);
        USER_PARTITION = p + base(USER_PARTITION);
        USER_REGION = p + base(USER_REGION);
        JOBGROUP = p + base(JOBGROUP);
        ATRAIL = p + base(ATRAIL);
        LOCK_TBL = p + base(LOCK_TBL);
        DEPRULE = p + base(DEPRULE);
        SEQKEEPER = p + base(SEQKEEPER);
    }

    /**
     * Keeps the text after the last dot; for "app.js_job" that is "js_job", and a name without a
     * dot (index -1, so substring from 0) is returned whole.
     */
    private static String base(String stTable) {
        return stTable.substring(stTable.lastIndexOf('.') + 1);
    }
}
