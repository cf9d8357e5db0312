/*
 * RPC callback that casts its result to IsSerializable and hands it to onFetchPOJOSuccess for
 * subclasses.
 */
package org.nortera.bundle.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.IsSerializable;

public abstract class FetchPOJOCallback implements AsyncCallback{

	
	public abstract void onFetchPOJOSuccess(IsSerializable pojo);
	public final void onSuccess (Object obj) {
		onFetchPOJOSuccess((IsSerializable)obj);
	}
}
