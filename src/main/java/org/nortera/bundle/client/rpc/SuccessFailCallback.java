/*
 * Callback with one success path and two failure paths; the final return methods forward to the
 * protected handlers that subclasses implement.
 */
package org.nortera.bundle.client.rpc;

public abstract class SuccessFailCallback {
	
	public final void returnSuccess() {
		onSuccess();
	}
	
	public final void returnFailure(String errmsg) {
		onFailure(errmsg);
	}
	
	public final void returnFailure() {
		onFailure();
	}
	
	/*
	 * abstract methods
	 */
	protected abstract void onSuccess();
	protected abstract void onFailure();
	protected abstract void onFailure(String errmsg);
}
