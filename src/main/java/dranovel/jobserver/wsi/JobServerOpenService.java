package dranovel.jobserver.wsi;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Interface for the Standard-JOBServer Open Service provided by JOBServer Web Server.
 * 
 */
public interface JobServerOpenService {
  
  
  /** 
   * This method will test and return the status of the JOBServer.
   * @return
   * The status of the JOBServer.
   */
  public abstract int jobserverContainerStatus();
  
  /** 
   * This method sends a heartbeat from the web server to the JOBServer.
   */
  public abstract void webserverHeartBeat();
  
  /**
   * This method retrieves the report of a particular job run
   * @param username
   * The username of the requester.
   * @param password
   * The password of the requester.
   * @param jobRunID
   * The ID of the job run.
   * @return
   * JobRunReport if the job run was found, null otherwise.
   * @throws RemoteJobActionException
   * Exception thrown if the action could not be performed. 
   */
  public abstract JobRunReport getJobRunReport(String username,String password,
                                     long jobRunID) throws RemoteJobActionException;
  
  
  /**
   * This method returns a list of JobrunReports specified by the criterias.
   * @param username
   * The username of the requester. 
   * @param password
   * The password of the requester.
   * @param jobNameFilterCriteria
   * This is an optional String of job name to be used as filter.
   * @param groupFilterCriteria
   * The name of group to be used as filter.
   * @param partitonFilterCriteria
   * The name of the partition to be used as filter.
   * @param runStatusFilterCriteria
   * The status number to be used as filter.
   * @param errorFilterCriteria
   * Filter for jobruns with error.
   * @param warningFilterCriteria 
   * Filter for jobruns with warning.
   * @param queuedFilterCriteria
   * Filter for queued jobruns.
   * @param processingFilterCriteria
   * Filter for processing jobruns.
   * @param completedFilterCriteria
   * Filter for completed jobruns.
   * @param scheduleDateFromFilterCriteria
   * Filter for jobruns with schedule date from.
   * @param scheduleDateToFilterCriteria
   * Filter for jobruns with schedule date to.
   * @return
   * List of matching JobRuns in JobRunReport form.
   * @throws RemoteJobActionException 
   * Exception thrown if the action could not be performed.
   */
  public abstract List<JobRunReport> searchJobRunReport(String username,String password,
                                     String jobNameFilterCriteria,String groupFilterCriteria,
                                     String partitonFilterCriteria,int runStatusFilterCriteria,
                                     boolean errorFilterCriteria,boolean warningFilterCriteria,
                                     boolean queuedFilterCriteria,boolean processingFilterCriteria,
                                     boolean completedFilterCriteria,Date scheduleDateFromFilterCriteria,
                                     Date scheduleDateToFilterCriteria) 
                                     throws RemoteJobActionException;
  
  
  /**
   * This method returns 0 job successfully set to PAUSED status.
   * This method returns -1 if username/password auth failed.
   * This method returns -2 if the specified job name is empty or not found.
   * This method returns -4 if inadequate rights to job.
   * This method returns -3 if an exception occured.
   */
  public abstract int pauseJob(String username,String password,String jobName);
  
 
  /**
   * This method returns:
   * 0: Successfully stopped job. 
   * 1: Job already stopped. 
   * -1 if username/password auth failed.
   * -2 if the specified job name is empty or not found.
   * -4 if inadequate rights to job.
   * -3 if an exception occured.
   */
  public abstract int stopJob(String username,String password,String jobName);
  
   /**
    * This method returns 0 job successfully set to ACTIVE status.
    * This method returns -1 if username/password auth failed.
    * This method returns -2 if the specified job name is empty or not found.
    * This method returns -4 if inadequate rights to job.  
    * This method returns -3 if an exception occured.
    */
   public abstract int activateJob(String username,String password,String jobName);
   
   /**
    * This method returns the new jobid.
    * This method returns -1 if username/password auth failed.
    * This method returns -2 if the specified job name is empty or not found.
    * This method returns -4 if inadequate rights to job.
    * This method returns -3 if an exception occured.
    */
   public abstract long copyJob(String username,String password,String jobName);
   
   /**
    * This method returns 0 job successfully set to RETIRED status.
    * This method returns -1 if username/password auth failed.
    * This method returns -2 if the specified job name is empty or not found.
    * This method returns -4 if inadequate rights to job.
    * This method returns -3 if an exception occured.
    */
   public abstract int retireJob(String username,String password,String jobName);
   
   /**
    * This method returns 0 if successfully deleted Job.
    * This method returns -1 if username/password auth failed.
    * This method returns -2 if the specified job name is empty or not found.
    * This method returns -4 if inadequate rights to job.
    * This method returns -3 if an exception occured.
    */
   public abstract int deleteJob(String username,String password,String jobName);
   
   /**
    * This method tells the queue to trigger the immediate processing of a job. 
    * It allows no alteration of the job's specifications.
    * This method returns -1 if username/password auth failed.
    * This method returns -2 if the specified job name is empty or not found.
    * This method returns -4 if inadequate rights to job. 
    * This method returns -3 if an exception occured.
    */
   public abstract long triggerJob(String username,String password,String jobName);
   
   /**
    * This method tells the queue to trigger the immediate processing of a job. 
    * It allows no alteration of the job's specifications.
    * This method returns -1 if username/password auth failed.
    * This method returns -2 if the specified job name is empty or not found.
    * This method returns -4 if inadequate rights to job.
    * This method returns -3 if an exception occured.
    */
   public abstract long triggerJob(String username,String password,String jobName,Map<String,Object> jobParameters);  

   /**
    * This method tells the queue to trigger the immediate processing of a job. 
    * It allows no alteration of the job's specifications.
    * This method returns -1 if username/password auth failed.
    * This method returns -2 if the specified job name is empty or not found.
    * This method returns -4 if inadequate rights to job.
    * This method returns -3 if an exception occured.
    */
   public abstract long triggerJob(String username,String password,String jobName,Map<String,Object> jobParameters,Calendar startTime,Calendar endTime);
   
   /**
    * This method tells the scheduler to stop honoring a job's scheduling policy.
    * This method returns -1 if username/password auth failed.
    * This method returns -2 if the specified job name is empty or not found.
    * This method returns -4 if inadequate rights to job.
    * This method returns -3 if an exception occured.
    */
   public abstract int setJobSchedulingSuspended(String username,String password,String jobName);
   
   /**
    * This method tells the scheduler to honor a job's scheduling policy.
    * This method returns -1 if username/password auth failed.
    * This method returns -2 if the specified job name is empty or not found.
    * This method returns -4 if inadequate rights to job.
    * This method returns -3 if an exception occured.
    */
   public abstract int setJobSchedulingAllowed(String username,String password,String jobName);
   
   /**
    * This method tells the scheduler to honor a job's scheduling policy of a job partially  between the from and to date.
    * This method returns -1 if username/password auth failed.
    * This method returns -2 if the specified job name is empty or not found.
    * This method returns -4 if inadequate rights to job.
    * This method returns -3 if an exception occured.
    */
   
   public abstract int setJobSchedulingAllowed(String username,String password,String jobName,Calendar from,Calendar To);
  
   /**
    * This method exports a job as a .JXML string
    * to be used by e.g. a repository. 
    * @throws RemoteJobActionException
    *Various problem occuring during export.
    */
   public abstract JobExportInfo exportJob
      (String username,String password,long jobID) throws RemoteJobActionException;

   /**
    * This method exports jobs as list of .JXML strings
    * for a certain group to be used by e.g. a repository. 
    * @throws RemoteJobActionException
    *Various problem occuring during export.
    */
   
   public abstract List<JobExportInfo> exportJobGroup
           (String username,String password,String groupName) throws RemoteJobActionException;
      
   /**
    * This method exports jobs as list of .JXML strings
    * for a certain partition to be used by e.g. a repository. 
    * @throws RemoteJobActionException
    *Various problem occuring during export.
    */   
   public abstract List<JobExportInfo> exportJobPartition
         (String username,String password,String partitionName) throws RemoteJobActionException;   
   
   

}
