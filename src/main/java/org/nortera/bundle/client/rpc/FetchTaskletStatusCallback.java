/*
 * RPC callback that casts its result to TaskletStatus and passes it to
 * onFetchTaskletStatusSuccess.
 */
package org.nortera.bundle.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

public abstract class FetchTaskletStatusCallback implements AsyncCallback{
	public abstract void onFetchTaskletStatusSuccess(TaskletStatus status);
	public final void onSuccess (Object obj) {
		onFetchTaskletStatusSuccess((TaskletStatus)obj);
	}
}
