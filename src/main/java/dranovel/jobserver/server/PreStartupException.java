/*
 * This is a checked exception that can carry a message, a cause, or both, each passed straight to
 * the matching Exception constructor.
 */
package dranovel.jobserver.server;

public class PreStartupException extends Exception
{

    public PreStartupException(String message)
    {
        super(message);
    }

    public PreStartupException(Throwable cause)
    {
        super(cause);
    }

    public PreStartupException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
