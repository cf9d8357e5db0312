package dranovel.jobserver.core.view;

import java.io.Serializable;
import java.util.Date;

/**
 * Model class to hold info needed for the wait box displays.
 */
public class WbStatusModel implements Serializable {
    //Constants 
    public static final int STATUS_SCHED = 1;
    /**
     * iStatus holds one of these STATUS_ values and defaults to STATUS_SCHED.
     */
    public static final int STATUS_FORCED = 2;
    public static final int STATUS_EXTREME = 3;
    public static final int STATUS_EXPIRED = 4;
    
    /**
     * iExitStatus holds one of these STATE_ values. RunStatsSummaryReader counts only
     * iexitstatus=2, the value of STATE_COMPLETED.
     */
    public static final int STATE_QUEUED = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_COMPLETED = 2;
    public static final int STATE_FAILURE = 3;
    public static final int STATE_TERMINATED = 4;
    public static final int STATE_APPROVAL = 5;
    public static final int STATE_TERMINATED_NOT_RETRY = 6;
    public static final int STATE_TERMINATED_RETRY = 7;
    
    /**
     * iExitReason holds one of these REASON_ values. When failures are not ignored,
     * RunStatsSummaryReader accepts only 1 and 2, REASON_NORMAL and REASON_EXIT_JOB.
     */
    public static final int REASON_NA = 0;
    public static final int REASON_NORMAL = 1;
    public static final int REASON_EXIT_JOB = 2;
    public static final int REASON_FAILURE_EXIT_JOB = 3;
    public static final int REASON_INTERNAL_ERROR = 4;
    public static final int REASON_KILL_JOB = 5;
    public static final int REASON_SYSTEM_SHUTDOWN = 6;
    public static final int REASON_DELETED_QUEUE = 7;
    public static final int REASON_QUEUE_FAILURE = 8;
    
    /**
     * tRetryConfig holds one of these RETRY_ values and defaults to RETRY_JOB_NO.
     */
    public static final int RETRY_JOB_NO = 0;
    public static final int RETRY_JOB_FROM_LAST_INCOMPLETE = 1;
    public static final int RETRY_JOB_FROM_START = 2;
    
    public String stJobName = null;
    /**
     * -1 ids and null references mark values not supplied. The private constructor leaves these
     * defaults in place.
     */
    public long lIdRun = -1;
    public long lIdJob = -1;
    public String stUser = null;
    public Date dtRun = null;
    public Date dtSched = null;
    public Date dtEnterq = null;
    public Date dtEnterwp = null;
    public Date dtExitwp = null;
    public int iStatus = STATUS_SCHED;
    public long lResGrp = -1;
    public int iExitStatus = STATE_QUEUED;
    public int iExitReason = REASON_NA;
    public boolean bError = false;
    public boolean bWarn = false;
    public String stFailMsg = null;    
    public boolean bIsExtJVM = false;
    public String stKillUser = null;
    public Date dtKillRequest = null;
    /**
     * An Integer rather than an int, so null can stand for no user exit status.
     */
    public Integer iUserExitStatus = null; // User defined exit status.
    public String stUserExitMsg = null; // User messages returned by jobs.
    public long lAgentId = -1; //Identifies the agent executing this run.
    public int tRetryConfig = RETRY_JOB_NO;
    public long lRunOrig = -1;
    
    /**
     * Constructs an instance of WbStatusModel.
     * 
     * @param stJobName job name
     * @param lIdRun job's run id
     * @param lIdJob job's id
     * @param stUser job's user name
     * @param dtRun job's run time
     * @param dtSched job's sched time
     * @param dtEnterq job's enterq time
     * @param dtEnterwp job's enterwp time
     * @param dtExitwp job's exitwp time
     * @param iStatus job's status
     * @param lResGrp id of the partition in which the job was run
     * @param iExitStatus job's exit status
     * @param iExitReason job's reason for exiting, job failure, normal
     * @param bError true if error messages exist in joblog
     * @param bWarn true if warning messages exist in joblog
     * @param stFailMsg job's failure reason
     * @param bIsExtJVM True if this is a case where JVM needs to be externalized.
     * @param stKillUser user name who killed the job.
     * @param dtKillRequest time when user requested to kill the job.
     * @param iUserExitStatus The exit status returned by the user.
     * @param stUserExitMsg The user message returned by the job.
     * @param lAgentId identifies the agent running this job.
     * @param tRetryConfig retry configuration of the job.
     * @param lRunOrig original run id.
     */
    public WbStatusModel(String stJobName, long lIdRun, long lIdJob, String stUser, Date dtRun, Date dtSched, Date dtEnterq, Date dtEnterwp, Date dtExitwp, int iStatus, long lResGrp, int iExitStatus, int iExitReason, boolean bError, boolean bWarn, String stFailMsg, boolean bIsExtJVM, String stKillUser, Date dtKillRequest, Integer iUserExitStatus, String stUserExitMsg, long lAgentId, int tRetryConfig, long lRunOrig) {
    // Each of the 24 arguments is stored exactly as given, with no checks. Date arguments are kept
    // by reference, so later changes to them show through here.
    this.stJobName = stJobName; 
    this.lIdRun = lIdRun; 
    this.lIdJob = lIdJob; 
    this.stUser = stUser; 
    this.dtRun = dtRun; 
    this.dtSched = dtSched; 
    this.dtEnterq = dtEnterq; 
    this.dtEnterwp = dtEnterwp; 
    this.dtExitwp = dtExitwp; 
    this.iStatus = iStatus; 
    this.lResGrp = lResGrp;  
    this.iExitStatus = iExitStatus;
    this.iExitReason = iExitReason; 
    this.bError = bError; 
    this.bWarn = bWarn; 
    this.stFailMsg = stFailMsg;
    this.bIsExtJVM = bIsExtJVM;
    this.stKillUser = stKillUser;
    this.dtKillRequest = dtKillRequest;
    this.iUserExitStatus = iUserExitStatus;
    this.stUserExitMsg = stUserExitMsg; 
    this.lAgentId = lAgentId;
    this.tRetryConfig = tRetryConfig;
    this.lRunOrig = lRunOrig;
    }
    
    /*
     * Default constructor. Private so it cannot be called.
     */
    private WbStatusModel() { }
}
