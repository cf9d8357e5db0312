package dranovel.jobserver.access;

/**
 * 
 * Used instead of SQLException in the interfaces
 * so that Sql errors do not bubble up through the Tx layers that reside in RMI.
 *
 */
public class ServerTxException extends Exception {
	
	public ServerTxException(String strPartialSolutionExMsg) {
		super(strPartialSolutionExMsg);
	}
	
	public ServerTxException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * Carries neither message nor cause, so getMessage returns null.
	 */
	public ServerTxException() {
		
	}
	
	/**
	 * The message becomes cause.toString(), or null when cause is null.
	 */
	public ServerTxException(Throwable cause) {
		super(cause);
	}
	
}
