/*
 * Checked authentication exception; constructors accept nothing, a message, a cause, or a message
 * with its cause.
 */
package dranovel.jobserver.access;

public class JSAuthException extends Exception{

	public JSAuthException(){
		
	}
	public JSAuthException(String msg){
		super(msg);
	}
	public JSAuthException(String msg, Throwable cause){
		super(msg, cause);
	}
	public JSAuthException(Throwable cause){
		super(cause);
	}
}
