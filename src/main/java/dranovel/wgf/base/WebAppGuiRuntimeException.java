/*
 * Unchecked exception for the web GUI layer, with constructors for each message and cause
 * combination of RuntimeException.
 */
package dranovel.wgf.base;

public class WebAppGuiRuntimeException extends RuntimeException {

	public WebAppGuiRuntimeException(String msg){
		super(msg);
	}

	public WebAppGuiRuntimeException(String msg, Throwable e){
		super(msg,e);
	}

	public WebAppGuiRuntimeException(Throwable e){
		super(e);
	}

	public WebAppGuiRuntimeException(){
		super();
	}
}
