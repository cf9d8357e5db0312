package dranovel.jobserver.webapp.common;

/**
 * Application Base Exception. Abstract Class
 * @see AppErrorException 
 * @see AppFailureException 
 * @see AppWarningException 
 */
abstract public class AppBaseException extends Exception
{
    public AppBaseException(String stMsg)
    {
        super(stMsg);
    }
    
    public AppBaseException(Exception ex)
    {
        super(ex);
    }
    
    /**
     * Protected, so only subclasses can wrap a cause together with a message.
     */
    protected AppBaseException(String stMsg, Exception ex)
    {
        super(stMsg, ex);
    }
   
}
