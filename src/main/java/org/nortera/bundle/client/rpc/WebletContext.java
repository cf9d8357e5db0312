/*
 * Context handed to a weblet: its own and its bundle's identifiers, the user, the page's URL
 * parameters, and asynchronous save and fetch of its input bean and app cookie.
 */
package org.nortera.bundle.client.rpc;

import com.google.gwt.i18n.client.Dictionary;
import com.google.gwt.user.client.rpc.AsyncCallback;

import org.nortera.services.client.rpc.UniversalClient;

public interface WebletContext {
	public long getID();
	public String getName();
	public long getBundleID();
	public String getBundleName();
	public String getUsername();
	public Dictionary getURLParameters();
	public void saveInputBean (AsyncCallback callback);
	public void fetchInputBean (FetchPOJOCallback callback);
	public void fetchInputBean (FetchJSONCallback callback);
	public void fetchAppCookie (FetchAppCookieCallback callback);
	public void saveAppCookie (FetchAppCookieCallback callback);
	
	public UniversalClient getUniversalClient ();
}
