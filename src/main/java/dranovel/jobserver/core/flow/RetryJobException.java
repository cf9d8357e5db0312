package dranovel.jobserver.core.flow;

/**
 * Thrown to indicate that a retry of the current job should be initiated.
 */
public class RetryJobException extends Exception
{



    /**
     * Constructor.
     *
     * @param msg The error message.
     */
    public RetryJobException (String msg)
    {
        super (msg);
    }

    /**
     * Constructor.
     *
     * @param msg The error message.
     * @param e The Throwable related to the condition.
     */
    public RetryJobException (String msg,
                                  Throwable e)
    {
        // Keeps the cause so getCause returns it.
        super (msg, e);
    }


  }
