/*
 * Holds a read-only, serializable snapshot of one job run: IDs, schedule, start and end dates,
 * error and warning flags and a custom status. The constructor turns numeric status and exit codes
 * into two enums once. There are no setters, so every value a caller sees comes from the
 * twelve-argument constructor or, through reflection, from the private no-argument one.
 */
package dranovel.jobserver.wsi;

import java.io.Serializable;
import java.util.Date;

/**
 * WSI publishable report for jobrun.
 * 
 */
public class JobRunReport implements Serializable {

  private long runID;
  private long jobID;
  private Date scheduleDate;
  private Date runDate;
  private Date endDate;
  
  /**
   * Run state derived from runStatusCode; codes 4, 6 and 7 all fold into TERMINATED, so the
   * original number cannot be recovered from it.
   */
  public static enum JobRunStatus {
    QUEUED,PROCESSING,COMPLETED,COMPELTED_FAILURE,TERMINATED,PENDING_APPROVAL
  }
  
  public static enum JobExitDetails {
    NA,
    NORMAL,
    EXIT_JOB,
    FAILURE_EXIT_JOB,
    INTERNAL_ERROR,
    KILL_JOB,
    SYSTEM_SHUTDOWN,
    DELETED_FROM_QUEUE
  }
  
  
  /**
   * Kept when runStatusCode falls outside 0 to 7, so for example code 9 reports PROCESSING.
   */
  private JobRunStatus runStatus = JobRunStatus.PROCESSING;
  /**
   * Kept when exitDetailsCode falls outside 0 to 8.
   */
  private JobExitDetails exitDetails = JobExitDetails.NA;
  private boolean error;
  private boolean warning;
  private Integer customStatusCode;
  private String customStatusMsg;
  private long partitionID;
  
  
  /**
   * Callable only by reflection; an instance built this way keeps the PROCESSING and NA defaults
   * and has zero or null in every other field.
   */
  @SuppressWarnings("unused")
  private JobRunReport() {    
  }
  
  
  public JobRunReport(long runID,long jobID,Date scheduleDate,Date runDate,Date endDate,
                      int runStatusCode,int exitDetailsCode,boolean error,boolean warning,
                      Integer customStatusCode,String customStatusMsg,long partitionID) {
    this.runID=runID;
    this.jobID=jobID;
    this.scheduleDate=scheduleDate;
    this.runDate=runDate;
    this.endDate=endDate;
    this.error=error;
    this.warning=warning;
    this.customStatusCode=customStatusCode;
    this.customStatusMsg=customStatusMsg;
    this.partitionID=partitionID;
    // Map numeric codes to enums; unknown codes keep the field defaults
    switch (runStatusCode) {
      case 0:runStatus=JobRunStatus.QUEUED;break;
      case 1:runStatus=JobRunStatus.PROCESSING;break;
      case 2:runStatus=JobRunStatus.COMPLETED;break;
      case 3:runStatus=JobRunStatus.COMPELTED_FAILURE;break;
      case 4:case 6:case 7:
             runStatus=JobRunStatus.TERMINATED;break;
      case 5:runStatus=JobRunStatus.PENDING_APPROVAL;break;
    }
    // Codes 7 and 8 both yield DELETED_FROM_QUEUE, while code 0 sets NA explicitly, matching the
    // default.
    switch (exitDetailsCode) {
      case 0:exitDetails=JobExitDetails.NA;break;
      case 1:exitDetails=JobExitDetails.NORMAL;break;
      case 2:exitDetails=JobExitDetails.EXIT_JOB;break;
      case 3:exitDetails=JobExitDetails.FAILURE_EXIT_JOB;break;
      case 4:exitDetails=JobExitDetails.INTERNAL_ERROR;break;
      case 5:exitDetails=JobExitDetails.KILL_JOB;break;
      case 6:exitDetails=JobExitDetails.SYSTEM_SHUTDOWN;break;
      case 7:case 8:exitDetails=JobExitDetails.DELETED_FROM_QUEUE;break;
    }
  }
    
  
  public Integer getCustomStatusCode() {
    return customStatusCode;
  }

  public String getCustomStatusMsg() {
    return customStatusMsg;
  }

  public Date getEndDate() {
    return endDate;
  }

  public boolean isError() {
    return error;
  }

  public JobExitDetails getExitDetails() {
    return exitDetails;
  }



  public long getJobID() {
    return jobID;
  }



  /**
   * @return the partitionID
   */
  public long getPartitionID() {
    return partitionID;
  }



  public Date getRunDate() {
    return runDate;
  }



  public long getRunID() {
    return runID;
  }



  public JobRunStatus getRunStatus() {
    return runStatus;
  }



  public Date getScheduleDate() {
    return scheduleDate;
  }



  public boolean isWarning() {
    return warning;
  }
  
}
