package dranovel.jobserver.core.flow;

/**
 * 
 * <p>Title: InternalOpFailureException</p>
 * <p>Description: Internal operational exception. Should only occur when the
 * engine is not functioning properly.</p>
 * 
 */
public class InternalOpFailureException extends Exception {

  /**
   * Used for faults in the engine itself, not in job or tasklet logic.
   */
  public InternalOpFailureException(String sMsg) {
    super(sMsg);
  }
  
  /**
   * Keeps the cause so its stack trace travels with this exception.
   */
  public InternalOpFailureException(String sMsg, Throwable oCause) {
    super(sMsg, oCause);
  }
}
