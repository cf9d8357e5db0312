package dranovel.jobserver.util;

/**
 * An Exception to wrap the classes when they cannot be made or handles or found
 * for any reason.
 */
public class TBClassloadException extends Exception {

	public TBClassloadException(String sMessage) {
		super(sMessage);
	}

	public TBClassloadException(Throwable oCause) {
		super(oCause);
	}

	public TBClassloadException(String sMessage, Throwable oCause) {
		super(sMessage, oCause);
	}
}
