/*
 * Carries a failure category from the remote job actions as an enum fixed at construction. Each
 * getMessage call builds the exception text from that category instead of passing text to the
 * superclass.
 */
package dranovel.jobserver.wsi;

/**
 * Exception thrown by the remote actions.
 * 
 */
public class RemoteJobActionException extends Exception {

  private ActionErrorType errorType;
  
  public static enum ActionErrorType {
    INVALID_USER,INADEQUATE_RIGHTS_JOB,INADEQUATE_RIGHTS_API,
    INTERNAL_ERROR,JOB_NOT_FOUND,GROUP_NOT_FOUND,PARTITION_NOT_FOUND,
    URL_PROBLEM,REMOTE_RUNTIME_ERROR
  } 
  
  public RemoteJobActionException(ActionErrorType errorType) {
    super();
    this.errorType=errorType;
  }
  
  public ActionErrorType getReportErrorType() {
    return errorType;
  }
  
  /**
   * Each enum constant maps to one fixed English text, and the message from super() is never used,
   * so the category alone decides what callers and logs show.
   */
  @Override
  public String getMessage() {
    String errorMsg=null;
    switch (errorType) {
    case INVALID_USER:errorMsg="Invalid username/password";break;
    case INADEQUATE_RIGHTS_JOB:errorMsg="Inadequate rights to job";break;
    case INADEQUATE_RIGHTS_API:errorMsg="Inadequate rights to remote service/API";break;
    case INTERNAL_ERROR:errorMsg="Internal error";break;
    case JOB_NOT_FOUND:errorMsg="Job not found";break;
    case GROUP_NOT_FOUND:errorMsg="Group not found";break;
    case PARTITION_NOT_FOUND:errorMsg="Partition not found";break;
    case URL_PROBLEM:errorMsg="Malformed URL";break;
    case REMOTE_RUNTIME_ERROR:errorMsg="Runtime problem communicating with remote service";break;
    default:errorMsg="";break;
    }
    return errorMsg;
  }
  
  
}
