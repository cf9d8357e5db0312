/*
 * Serializable tasklet status: timing, a custom code and message, and cookies read by key in app
 * or run scope.
 */
package org.nortera.bundle.client.rpc;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;

public interface TaskletStatus extends IsSerializable {
	
	public static enum Scope {APP_SCOPE, RUN_SCOPE};
	
	public Date getStartTime ();
	public Date getEndTime ();
	public Integer getCustomStatusCode();
	public String getCustomStatusMessage();
	
	public String getCookie (String key, Scope scope);
}
