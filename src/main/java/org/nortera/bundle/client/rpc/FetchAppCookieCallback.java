/*
 * RPC callback that casts its result to AppCookie and passes it to onFetchAppCookieSuccess;
 * subclasses still supply onFailure.
 */
package org.nortera.bundle.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

public abstract class FetchAppCookieCallback implements AsyncCallback{
	public abstract void onFetchAppCookieSuccess(AppCookie cookie);
	public final void onSuccess (Object obj) {
		onFetchAppCookieSuccess((AppCookie)obj);
	}
}
