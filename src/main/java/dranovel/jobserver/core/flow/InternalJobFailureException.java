package dranovel.jobserver.core.flow;

// This class is intended to be thrown within the engine when there is a
// failure that is not the direct cause of the task processing failure but is
// the cause of something such as the database being unavailable so the task
// cannot be updated with completion status or marked for a retry

public class InternalJobFailureException extends Exception {

    
    /**
     * Checked exception, so callers must catch or declare it.
     */
    public InternalJobFailureException(String stMsg) {
        super(stMsg);
    }
 
    /**
     * Keeps the underlying failure as the cause.
     */
    public InternalJobFailureException(String stMsg, Throwable e) {
        super(stMsg, e);
    }
    
}
