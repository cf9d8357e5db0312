/*
 * AppCookie that reads from the map given at construction and records writes in a separate edit
 * map, so setCookie never changes what getCookie returns.
 */
package org.nortera.bundle.client.rpc.impl;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.HashMap;
import java.util.Map;

import org.nortera.bundle.client.rpc.AppCookie;

public class AppCookieImpl implements AppCookie, IsSerializable {
	private Map<String, String> appCookieMap  = null;
	private Map<String, String> editCookieMap = null;
	
	@SuppressWarnings("unused")
	private AppCookieImpl () {}
	
	public AppCookieImpl (Map<String, String> akmap) {
		appCookieMap = akmap;
	}
	
	public String getCookie(String key) {
		return appCookieMap == null ? null : appCookieMap.get(key);
	}

	public void setCookie(String key, String value) {
		if (editCookieMap == null) {
			editCookieMap = new HashMap<String, String>();
		}
		// The edit map is created on the first write, and a repeated key overwrites its earlier
		// edit.
		editCookieMap.put(key, value);
	}
	
	public void clearEditCookies() {
		if (editCookieMap != null) {
			editCookieMap.clear();
		}
	}
	
	/*
	 * Package-private access to the cookies set since the last clear
	 */
	Map<String, String> getEditCookieMap() {
		// Null until the first setCookie; after clearEditCookies it is an empty map, not null.
		return editCookieMap;
	}
}
