package org.nortera.bundle.client.ui;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.RootPanel;

import org.nortera.bundle.client.rpc.FetchPOJOCallback;

/**
 * 
 * This class provides a container/base for an integrator view of online
 * runtime/design time data. This includes the inputbean for a tasklet. An
 * integrator will extend this class and implement the buildUI method. The
 * contents of the inputbean passed to buildUI as a JavaBean that implements
 * IsSerializable, Serializable interface.
 * 
 */
@Deprecated
public abstract class SimplePOJOInputViewer extends InputViewer {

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
				SimplePOJOInputViewer.this.buildUI(iInputBean);
			}

			public void onFailure(Throwable ex) {
				// On failure only an alert is shown, and buildUI(IsSerializable) is never called.
				Window.alert("Error: Problem processing server request: " + ex.getMessage());
			}
		};
		getContext().fetchInputBean(callback);
	}
}
