/*
 * Wraps a FetchAppCookieCallback so that a fetched AppCookie is first handed to the
 * BundleDataAccess and then forwarded to the wrapped callback; failures are forwarded unchanged.
 */
package org.nortera.bundle.client.rpc.impl;

import org.nortera.bundle.client.rpc.AppCookie;
import org.nortera.bundle.client.rpc.FetchAppCookieCallback;

public class ProxyAppCookieCallback extends FetchAppCookieCallback {

	private FetchAppCookieCallback _oNestedCallback = null;
	private BundleDataAccess _oTbAccess = null;

	private ProxyAppCookieCallback() {
	}

	public ProxyAppCookieCallback(FetchAppCookieCallback iCallback, BundleDataAccess iTbAccess) {
		_oNestedCallback = iCallback;
		_oTbAccess = iTbAccess;
	}

	/**
	 * The cookie is attached before forwarding, so the access object already holds it when the
	 * nested callback runs.
	 */
	public final void onFetchAppCookieSuccess(AppCookie iAppCookie) {
		_oTbAccess.attachedAppCookie(iAppCookie);
		_oNestedCallback.onFetchAppCookieSuccess(iAppCookie);
	}

	public final void onFailure(Throwable caught) {
		_oNestedCallback.onFailure(caught);
	}
}
