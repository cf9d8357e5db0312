package dranovel.jobserver.access;

/**
	Thrown when there is a problem with the state of the agent server.
*/
public class AgentServerStateException  extends Exception
{
	/**
	 * Message-only form. Use the two-argument form to keep the cause.
	 */
	public AgentServerStateException(String s)
	{
		super(s);
	}

	public AgentServerStateException(String s, Throwable th)
	{
		super(s, th);
	}
}
