package org.nortera.services.client.rpc;

import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;

public abstract class UniversalClientJSONCallback implements AsyncCallback {

	public abstract void onSendJSONSuccess (JSONObject jobj);
	/**
	 * A null reply reaches onSendJSONSuccess as null. A parse or cast failure alerts the user and
	 * skips the subclass callback.
	 */
	public final void onSuccess (Object obj) {
		JSONObject jobj = null;
		String json = obj == null ? null : ((GenericDataWrapper)obj).getJSON();
		try {
			if (json != null) {
				jobj = (JSONObject)JSONParser.parse(json);
			}
		}
		catch (Throwable t) {
			Window.alert("Problem parsing JSON string: " + json);
			return;
		}
		onSendJSONSuccess(jobj);
	}
}
