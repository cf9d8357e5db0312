package dranovel.jobserver.access;

/**
 * Signals a problem with the state of a server.
 *
 */
public class ServerStateException extends Exception {
	
	public ServerStateException(String strPartialSolutionExMsg) {
		super(strPartialSolutionExMsg);
	}
	
	/**
	 * Keeps the underlying failure as the cause.
	 */
	public ServerStateException(String strPartialSolutionExMsg, Throwable cause) {
		super(strPartialSolutionExMsg, cause);
	}

}
