package dranovel.jobserver.webapp.common;

/**
 *  Throw this error type when you wish to signal stdout type messages.
 * @see AppBaseException 
 */
public class AppMsgControlException extends AppBaseException
{
    /**
     * AppLog shows its message on the label without any prefix.
     */
    public AppMsgControlException(String stMsg)
    {
        super(stMsg);
    }
    
}
