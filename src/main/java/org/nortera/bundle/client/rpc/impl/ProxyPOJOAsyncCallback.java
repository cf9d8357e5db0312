/*
 * Wraps a FetchPOJOCallback so that each fetched input bean is attached to the BundleDataAccess
 * before the wrapped callback sees it; failures are forwarded to the wrapped callback only.
 */
package org.nortera.bundle.client.rpc.impl;

import com.google.gwt.user.client.rpc.IsSerializable;

import org.nortera.bundle.client.rpc.FetchPOJOCallback;

public class ProxyPOJOAsyncCallback extends FetchPOJOCallback {

	private FetchPOJOCallback _oNestedCallback = null;
	private BundleDataAccess _oTbAccess = null;

	private ProxyPOJOAsyncCallback() {
	}

	public ProxyPOJOAsyncCallback(FetchPOJOCallback iCallback, BundleDataAccess iTbAccess) {
		_oNestedCallback = iCallback;
		_oTbAccess = iTbAccess;
	}

	/**
	 * Attaching first means the access object holds the bean while the nested success handler
	 * runs.
	 */
	public final void onFetchPOJOSuccess(IsSerializable iJavaBean) {
		_oTbAccess.attachedInputBeanPOJO(iJavaBean);
		_oNestedCallback.onFetchPOJOSuccess(iJavaBean);
	}

	public final void onFailure(Throwable caught) {
		_oNestedCallback.onFailure(caught);
	}
}
