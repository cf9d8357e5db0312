package org.nortera.bundle.client.ui;

import com.google.gwt.json.client.JSONObject;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.RootPanel;

import org.nortera.bundle.client.rpc.FetchJSONCallback;

/**
 * 
 * This class provides a container/base for an integrator view of online
 * runtime/design time data. This includes the outputbean for a tasklet. An
 * integrator will extend this class and implement the buildUI method. The
 * contents of the outputbean passed to buildUI as a JSONObject.
 * 
 */
@Deprecated
public abstract class SimpleJSONOutputViewer extends OutputViewer {

	/**
	 * Stops a second call to buildUI from starting another fetch.
	 */
	private boolean uiLoaded = false;

	/**
	 * GWT children should implement this method to setup their own ui
	 * infrastructure layer - i.e. GWT layer
	 * 
	 * @param iOutputBean
	 *            - contains the actual outputbean for a tasklet.
	 */
	protected abstract void buildUI(JSONObject iOutputBean);

	public Panel getMainPanel() {
		return RootPanel.get();
	}

	public final void buildUI() {
		if (uiLoaded == true)
			return;
		// The flag is set before the fetch, so a failed fetch is not retried by calling buildUI
		// again.
		uiLoaded = true;
		FetchJSONCallback callback = new FetchJSONCallback() {

			public void onFetchJSONSuccess(JSONObject iOutputBean) {
				SimpleJSONOutputViewer.this.buildUI(iOutputBean);
			}

			public void onFailure(Throwable ex) {
				// On failure only an alert is shown, and buildUI(JSONObject) is never called.
				Window.alert("Error: Problem processing server request: " + ex.getMessage());
			}
		};
		getContext().fetchOutputBean(callback);
	}
}
