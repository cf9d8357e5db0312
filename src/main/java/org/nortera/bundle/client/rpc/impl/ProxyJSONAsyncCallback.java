/*
 * Wraps a FetchJSONCallback so that each fetched JSON input bean is first attached to the
 * BundleDataAccess and then forwarded to the wrapped callback; failures skip the access object.
 */
package org.nortera.bundle.client.rpc.impl;

import com.google.gwt.json.client.JSONObject;

import org.nortera.bundle.client.rpc.FetchJSONCallback;

public class ProxyJSONAsyncCallback extends FetchJSONCallback {

	private FetchJSONCallback _oNestedCallback = null;
	private BundleDataAccess _oTbAccess = null;

	/**
	 * Leaves both fields null, so only the two-argument constructor yields a usable proxy.
	 */
	private ProxyJSONAsyncCallback() {
	}

	public ProxyJSONAsyncCallback(FetchJSONCallback iCallback, BundleDataAccess iTbAccess) {
		_oNestedCallback = iCallback;
		_oTbAccess = iTbAccess;
	}

	public final void onFetchJSONSuccess(JSONObject iJavaBean) {
		_oTbAccess.attachedInputBeanJSON(iJavaBean);
		_oNestedCallback.onFetchJSONSuccess(iJavaBean);
	}

	public final void onFailure(Throwable caught) {
		_oNestedCallback.onFailure(caught);
	}
}
