package org.nortera.services.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.IsSerializable;

public abstract class UniversalClientPOJOCallback implements AsyncCallback {

	public abstract void onSendPOJOSuccess(IsSerializable pojo);
	/**
	 * Final, so subclasses get the reply bean; a null reply passes through as null.
	 */
	public final void onSuccess (Object obj) {
		onSendPOJOSuccess(obj == null ? null : ((GenericDataWrapper)obj).getPOJO());
	}
}
