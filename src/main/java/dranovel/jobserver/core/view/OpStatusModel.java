/*
 * Holds one task's status record for a run, with integer codes for its state, exit reason, I/O
 * saving and retry settings. Three predicates classify a record by its exit status or its
 * retry-tasklet code. OpStatusReader builds these objects from Schema.TB_LOG rows through the
 * all-argument constructor, since the no-argument one is private.
 */
package dranovel.jobserver.core.view;

import java.io.Serializable;
import java.util.Date;

/**
 * Task details model
 */
public class OpStatusModel implements Serializable
{
    //constants follow the task states

    /* \todo Need to standardize if state and reason should be got from the table
    they themselves, or define the constants here, and populate the corressponding
    table this value is used as key.*/

	//status
	public static final int   STATE_RUNNING           = 0;
    public static final int   STATE_COMPLETED         = 1;
    public static final int   STATE_FAILURE           = 2;
    public static final int   STATE_DISALBED          = 3;
    public static final int   STATE_TERMINATED        = 4;
    public static final int   STATE_APPROVAL          = 5;
	public static final int   STATE_TERMINATED_NOT_RETRY= 6;
	public static final int   STATE_TERMINATED_RETRY    = 7;

	//exit reason
    public static final int   REASON_NA               = 0;
    public static final int   REASON_NORMAL           = 1;
    public static final int   REASON_EXIT_JOB         = 2;
    public static final int   REASON_FAILURE_CONTINUE = 3;
    public static final int   REASON_FAILURE_EXIT_JOB = 4;
    public static final int   REASON_INTERNAL_ERROR   = 5;
	public static final int   REASON_KILL_JOB         = 6;
    public static final int   REASON_SYSTEM_SHUTDOWN  = 7;

	/**
	 * Codes for iIOSave; the field's default of -1 matches none of them until a value is assigned.
	 */
	public static final int	  IO_SAVE_NONE            = 1;
	public static final int	  IO_SAVE_OUTONLY         = 2;
	public static final int	  IO_SAVE_INONLY          = 3;
	public static final int   IO_SAVE_ALL             = 4;
	
	/**
	 * Codes for tRetryJobConfig.
	 */
	public static final int	  RETRY_JOB_NOT                    = 0;
	public static final int	  RETRY_JOB_FROM_LAST_INCOMPLETE   = 1;
	public static final int	  RETRY_JOB_FROM_START             = 2;
	
	/**
	 * Codes for tRetryTasklet, tested by the two retry predicates at the end of the class.
	 */
	public static final int	  RETRY_TASKLET_RUN_NOT            = 0;
	public static final int	  RETRY_TASKLET_RUN_COPY           = 1;
	public static final int	  RETRY_TASKLET_RUN_RETRY          = 2;
	
    //properties
    public long     lIdRun        = -1;
    public long     lIdJob        = -1;
    public long     lIdOp         = -1;
    public String   stTaskName    = null;
    public Date     dtEnter       = null;
    public Date     dtExit        = null;
	public int      iExitStatus   = 0;  
    public int      iExitReason   = 0;
    public boolean  bError        = false;
    public boolean  bWarn         = false;
	public String	stFailMsg	  = null;
	public String   stVersion     = null;
	public int      iIOSave       = -1;
	/**
	 * Kept as an Integer so that null can mark a missing user exit value; OpStatusReader passes
	 * null when the column is SQL NULL rather than 0.
	 */
	public Integer  iUserExitStatus	= null;
	public String	stUserExitMsg	= null;
	public int      tRetryJobConfig = 0;
    public int      tRetryTasklet = 0;

     /**
     * Constructor with all properties
     */
    public OpStatusModel(long lIdRun,
                         long lIdJob,
                         long lIdOp,
						 String stTaskName,
						 Date dtEnter,
						 Date dtExit,
                         int  iExitStatus,
                         int  iExitReason,
                         boolean bError,
						 boolean bWarn,
						 String stFailMsg,
						 int iIOSave,
						 String stVersion,
						 Integer iUserExitStatus,
						 String stUserExitMsg,
						 int      tRetryJobConfig,
						 int      tRetryTasklet)
    {
        // The parameters come in a different order from the field declarations (iIOSave before
        // stVersion), so callers must follow the parameter list, not the field list.
        this.lIdRun         = lIdRun;
        this.lIdJob         = lIdJob;
        this.lIdOp          = lIdOp;
        this.stTaskName     = stTaskName;
        this.dtEnter        = dtEnter;
        this.dtExit         = dtExit;
        this.iExitStatus    = iExitStatus;
        this.iExitReason    = iExitReason;
        this.bError         = bError;
        this.bWarn          = bWarn;
		this.stFailMsg      = stFailMsg;
		this.iIOSave        = iIOSave;
		this.stVersion      =stVersion;
		this.iUserExitStatus = iUserExitStatus;
		this.stUserExitMsg   = stUserExitMsg;
		this.tRetryJobConfig = tRetryJobConfig;
		this.tRetryTasklet   = tRetryTasklet;
    }

    //private constructor
    private OpStatusModel()
    {
    }
    
    /**
     * Incomplete means iExitStatus is STATE_RUNNING (0) or STATE_TERMINATED (4). Every other state
     * returns false, including STATE_TERMINATED_NOT_RETRY (6) and STATE_TERMINATED_RETRY (7).
     */
    public boolean isIncompleteTasklet()
    {
		if(		iExitStatus == STATE_TERMINATED ||
				iExitStatus == STATE_RUNNING)
			return true;
		else
			return false;
    }
    
    /**
     * True only when tRetryTasklet equals RETRY_TASKLET_RUN_COPY (1); the default of 0 gives
     * false.
     */
    public boolean isCopiedFromParentForReporting()
    {
		if(tRetryTasklet == RETRY_TASKLET_RUN_COPY)
		   return true;
		return false;
    }
    /**
     * True only when tRetryTasklet equals RETRY_TASKLET_RUN_RETRY (2), so at most one of this
     * predicate and the previous one holds for a record.
     */
    public boolean isPreviouslyRunBeforeAndToBeTriedAgain()
    {    
		if(tRetryTasklet == RETRY_TASKLET_RUN_RETRY)
		   return true;
		return false;
    }    

}
