/*
 * Checked exception carrying a message and an optional underlying cause.
 */
package dranovel.jobserver.access;

public class AgentContainerException extends Exception
{
	public AgentContainerException(String s)
	{
		super(s);
	}

	public AgentContainerException(String s, Throwable th)
	{
		super(s, th);
	}
}
