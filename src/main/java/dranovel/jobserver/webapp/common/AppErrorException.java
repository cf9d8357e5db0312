package dranovel.jobserver.webapp.common;

/**
 *  Throw this error type when you wish to signal an Application Level Error.
 * @see AppBaseException 
 */
public class AppErrorException extends AppBaseException
{
    /**
     * Offers only a message constructor, so this type never carries a cause.
     */
    public AppErrorException(String stMsg)
    {
        super(stMsg);
    }
}
