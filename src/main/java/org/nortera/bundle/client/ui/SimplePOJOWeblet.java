package org.nortera.bundle.client.ui;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.RootPanel;

import org.nortera.bundle.client.rpc.FetchPOJOCallback;

/**
 * 
 * This class launches a ui, based on JavaBean delivery of the inputbean of a
 * tasklet that implements IsSerializable, Serializable.
 * 
 * Subclasses of this weblet should implement the buildUI method and possible
 * also the onSaveInputBean method. The buildUI method should build the ui to
 * display to the user. The onSaveInputBean should persist any updates to the
 * inputbean of a tasklet.
 */
public abstract class SimplePOJOWeblet extends Weblet {

	/**
	 * Stops a second call to buildUI from starting another fetch.
	 */
	private boolean uiLoaded = false;

	/**
	 * GWT children should implement this method to setup their own ui
	 * infrastructure layer - i.e. GWT layer
	 * 
	 * @param iInputBean
	 *            - contains the actual inputbean for a tasklet.
	 */
	protected abstract void buildUI(IsSerializable iInputBean);

	public Panel getMainPanel() {
		return RootPanel.get();
	}

	public final void buildUI() {
		if (uiLoaded == true)
			return;
		// The flag is set before the fetch, so a failed fetch is not retried by calling buildUI
		// again.
		uiLoaded = true;
		FetchPOJOCallback callback = new FetchPOJOCallback() {

			public void onFetchPOJOSuccess(IsSerializable iInputBean) {
				SimplePOJOWeblet.this.buildUI(iInputBean);
			}

			public void onFailure(Throwable ex) {
				// On failure only an alert is shown, and buildUI(IsSerializable) is never called.
				Window.alert("Error: Problem processing server request: " + ex.getMessage());
			}
		};
		getContext().fetchInputBean(callback);
	}
}
