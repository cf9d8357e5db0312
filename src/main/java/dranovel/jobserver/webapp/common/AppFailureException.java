package dranovel.jobserver.webapp.common;

/**
 *  Throwing this error type when you wish to signal an Application unrecoverable error
 *  - like 'ejb create failed'.
 * @see AppBaseException 
 */
public class AppFailureException extends AppBaseException
{
    public AppFailureException(String stMsg)
    {
        super(stMsg);
    }
    
    /**
     * AppLog writes this type to the web log as well as to the label, so the cause is recorded.
     */
    public AppFailureException(Exception ex)
    {
        super(ex);
    }
    
    public AppFailureException(String stMsg, Exception ex)
    {
        super(stMsg, ex);
    }
}
