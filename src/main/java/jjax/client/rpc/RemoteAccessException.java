/*
 * Checked exception with a message and an integer type code that callers read through getType().
 */
package jjax.client.rpc;

public class RemoteAccessException extends Exception {

	/**
	 * Stays 1 unless the two-argument constructor sets it.
	 */
	private int _iType = 1;

	public RemoteAccessException() {
		super();
	}

	public RemoteAccessException(String className) {
		super(className);
	}

	public RemoteAccessException(String className, int iType) {
		super(className);
		_iType = iType;
	}

	public int getType() {
		return _iType;
	}

}
