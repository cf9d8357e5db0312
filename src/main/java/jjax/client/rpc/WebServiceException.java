/*
 * Checked exception with an optional message and no extra fields.
 */
package jjax.client.rpc;

public class WebServiceException extends Exception {
	public WebServiceException() {
		super();
	}

	public WebServiceException(String className) {
		super(className);
	}
}
