/*
 * String key/value cookie store that GWT RPC can carry between client and server.
 */
package org.nortera.bundle.client.rpc;

import com.google.gwt.user.client.rpc.IsSerializable;

public interface AppCookie extends IsSerializable {
	public String getCookie (String key);
	public void setCookie (String key, String value);
}
