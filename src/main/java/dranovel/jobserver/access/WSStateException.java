/*
 * Checked exception that carries a message and, optionally, the underlying cause.
 */
package dranovel.jobserver.access;

public class WSStateException extends Exception
{

	public WSStateException(String message)
	{
		super(message);
	}
	public WSStateException(String message, Throwable t)
	{
		super(message, t);
	}

}
