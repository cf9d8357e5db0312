package dranovel.jobserver.webapp.common;

/**
 *  Throw this error type when you wish to signal an application warning.
 * @see AppBaseException 
 */
public class AppWarningException extends AppBaseException
{
    /**
     * AppLog shows its message with a "Warning: " prefix and does not write it to the web log.
     */
    public AppWarningException(String stMsg)
    {
        super(stMsg);
    }
    
    public AppWarningException(Exception ex)
    {
        super(ex);
    }
    
    public AppWarningException(String stMsg, Exception ex)
    {
        super(stMsg, ex);
    }
}
