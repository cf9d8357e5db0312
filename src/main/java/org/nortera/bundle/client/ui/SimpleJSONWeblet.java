package org.nortera.bundle.client.ui;

import com.google.gwt.json.client.JSONObject;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.RootPanel;

import org.nortera.bundle.client.rpc.FetchJSONCallback;

/**
 * 
 * This class launches a ui, based on JSONObject delivery of the inputbean of a
 * tasklet.
 * 
 * Subclasses of this weblet should implement the buildUI method and possible
 * also the onSaveInputBean method. The buildUI method should build the ui to
 * display to the user. The onSaveInputBean should persist any updates to the
 * inputbean of a tasklet.
 * 
 */
public abstract class SimpleJSONWeblet extends Weblet {

	/**
	 * Stops a second call to buildUI from starting another fetch.
	 */
	private boolean uiLoaded = false;

	/**
	 * GWT children should implement this method to setup their own ui
	 * infrastructure layer - i.e. GWT layer
	 * 
	 * @param iInputJSONBean
	 *            - contains the actual inputbean for a tasklet.
	 */
	protected abstract void buildUI(JSONObject iInputJSONBean);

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

			public void onFetchJSONSuccess(JSONObject iInputJsonBean) {
				SimpleJSONWeblet.this.buildUI(iInputJsonBean);
			}

			public void onFailure(Throwable iFailure) {
				// On failure only an alert is shown, and buildUI(JSONObject) is never called.
				Window.alert("Error: Problem processing server request: " + iFailure.getMessage());
			}
		};
		getContext().fetchInputBean(callback);
	}
}
