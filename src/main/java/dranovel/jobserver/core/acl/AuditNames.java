/*
 * Integer codes for audited user actions, written to the taction column by AuditAction.logAction
 * and matched in AuditView's OR filters. Each value from 1 to 62 is used exactly once, but
 * numbering follows the order in which codes were added rather than their group, so the codes in
 * one group are not contiguous.
 */
package dranovel.jobserver.core.acl;

public class AuditNames
{
   public static final int JOB_ADD = 1;
   public static final int JOB_DELETE = 2;
   public static final int JOB_COPY = 3;
   public static final int JOB_EDIT_PROPS = 4;
   public static final int JOB_EDIT_SCHED = 5;
   public static final int JOB_EDIT_CHAIN = 6;
   public static final int JOB_TRIGGER = 7;
   /**
    * Job retire codes sit at 55 and 56, far from the other job codes 1 to 7; because stored rows
    * keep these numbers, an existing value must not be changed or reused, and a new code would
    * take 63, the next unused value.
    */
   public static final int JOB_RETIRE = 55;
   public static final int JOB_UNRETIRE = 56;

   public static final int APP_ADD = 44;
   public static final int APP_DELETE = 45;
   public static final int APP_COPY = 46;
   public static final int APP_EDIT_PROPS = 47;
   public static final int APP_EDIT_BASIC = 48;
   
   public static final int TASKBEAN_ADD = 8;
   public static final int TASKBEAN_DELETE = 9;
   public static final int TASKBEAN_EDIT_BASIC = 10;
   public static final int TASKBEAN_EDIT_PROPS = 11;
   public static final int TASKBEAN_EDIT_IO_MAPPING = 12;

   /**
    * Repository reload is 13 while the other repository codes run from 40 to 43, so a range test
    * cannot pick out this group; list each code.
    */
   public static final int TASKBEAN_REPO_RELOAD = 13;
   public static final int TASKBEAN_REPO_DELETE = 40;
   public static final int TASKBEAN_REPO_UPLOAD = 41;
   public static final int TASKBEAN_REPO_RECOMPILE_ALL = 42;
   public static final int TASKBEAN_REPO_RECOMPILE = 43;
   
   public static final int RULE_ADD = 14;
   public static final int RULE_EDIT = 15;
   public static final int RULE_DELETE = 16;

   public static final int PARTITION_ADD = 17;
   public static final int PARTITION_EDIT = 18;
   public static final int PARTITION_DELETE = 19;

   public static final int GROUP_ADD = 20;
   public static final int GROUP_EDIT = 21;
   public static final int GROUP_DELETE = 22;

   public static final int SERVER_START = 23;
   public static final int SERVER_START_QUIESCENT = 37;
   public static final int SERVER_STOP = 24;
   public static final int SERVER_SCHED_ENABLE = 25;
   public static final int SERVER_SCHED_DISABLE = 26;
   public static final int SERVER_PROCESSING_ENABLE = 38;
   /**
    * Processing disable is 36 and enable is 38, with quiescent start at 37 between them.
    */
   public static final int SERVER_PROCESSING_DISABLE = 36;

   public static final int USER_ADD = 27;
   public static final int USER_DELETE = 28;
   public static final int USER_EDIT_INFO = 29;
   public static final int USER_EDIT_PASSWORD = 30;
   public static final int USER_EDIT_RIGHTS_GROUP = 31;
   public static final int USER_EDIT_RIGHTS_PARTITION = 32;
   public static final int USER_EDIT_RIGHTS_REGION = 33;

   public static final int QUEUE_DELETE = 34;
   public static final int QUEUE_EDIT = 35;

   public static final int APP_LOGIN = 39;

   public static final int AGENT_CREATE = 49;
   public static final int AGENT_UPDATE = 50;
   public static final int AGENT_DELETE = 51;
   public static final int AGENT_PARTITION_ADD = 52;
   public static final int AGENT_PARTITION_RMV = 53;
   public static final int AGENT_PARTITION_UPDATE = 54;
   
   public static final int IO_JOB_IMPORT = 57;
   public static final int IO_PARTITION_IMPORT = 58;
   public static final int IO_GROUP_IMPORT = 59;
   
   public static final int IO_JOB_EXPORT = 60;
   public static final int IO_PARTITION_EXPORT = 61;
   public static final int IO_GROUP_EXPORT = 62;
   
   /**
    * Private constructor: the class only holds constants.
    */
   private AuditNames() { }
}
