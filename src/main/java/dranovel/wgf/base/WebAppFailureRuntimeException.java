package dranovel.wgf.base;

/**
 * Throwed by the weblet, if it has an error that should terminate the weblet 
 */
public class WebAppFailureRuntimeException extends java.lang.RuntimeException {
    
    /**
     * Creates a new instance of <code>WebAppFailureRuntimeException</code> without detail message.
     */
    public WebAppFailureRuntimeException() {
    }
    
    /**
     * Constructs an instance of <code>WebAppFailureRuntimeException</code> with the specified detail message.
     * @param msg the detail message.
     */
    public WebAppFailureRuntimeException(String msg) {
        super(msg);
    }
    
    public WebAppFailureRuntimeException(String msg, Throwable t) {
        super(msg,t);
    }

    public WebAppFailureRuntimeException(Throwable t) {
        super(t);
    }
}
