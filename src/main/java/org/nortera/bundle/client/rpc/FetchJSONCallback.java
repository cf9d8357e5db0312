/*
 * RPC callback that parses a string result into a JSONObject for onFetchJSONSuccess, which
 * subclasses implement.
 */
package org.nortera.bundle.client.rpc;

import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;

public abstract class FetchJSONCallback implements AsyncCallback {

	public abstract void onFetchJSONSuccess (JSONObject jobj);
	public final void onSuccess (Object obj) {
		JSONObject jobj = null;
		try {
			// A null result is passed on as null; a parse or cast failure shows an alert and skips
			// the handler.
			if (obj != null) {
				jobj = (JSONObject)JSONParser.parse((String)obj);
			}
		}
		catch (Throwable t) {
			Window.alert("Problem parsing JSON string: " + obj);
			return;
		}
		onFetchJSONSuccess(jobj);
	}
}
