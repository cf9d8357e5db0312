package dranovel.jobserver.server;

/**
 * Checked exception; the two-argument form keeps the underlying cause.
 */
public class ServerStateException extends Exception {
    
    /**
     * Constructs an instance of Exception with the specified detail message.
     * @param msg the detail message.
     */
    public ServerStateException(String msg)
    {
        super(msg);
    }
    public ServerStateException(String msg, Throwable e)
    {
        super(msg, e);
    }

}
