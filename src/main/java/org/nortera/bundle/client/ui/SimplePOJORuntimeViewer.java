package org.nortera.bundle.client.ui;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.IsSerializable;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.RootPanel;

import org.nortera.bundle.client.rpc.FetchPOJOCallback;
import org.nortera.bundle.client.rpc.FetchTaskletStatusCallback;
import org.nortera.bundle.client.rpc.TaskletStatus;

/**
 * 
 * This class provides a container/base for an integrator view of online
 * runtime/design time data. This includes the inputbean, the outputbean of a
 * tasklet, and TaskletStatus. An integrator will extend this class and
 * implement the buildUI method. The contents of the inputbean is passed to
 * buildUI as an IsSerializable.
 * 
 */
public abstract class SimplePOJORuntimeViewer extends RuntimeViewer {

	/**
	 * Holds the input bean until the later fetches finish, so the innermost callback can pass all
	 * three results together.
	 */
	private IsSerializable inputBean = null;
	private IsSerializable outputBean = null;
	private boolean uiLoaded = false;

	/**
	 * GWT children should implement this method to setup their own ui
	 * infrastructure layer - i.e. GWT layer
	 * 
	 * @param iInputBean
	 *            - contains the actual inputbean for a tasklet.
	 * @param iOutputBean
	 *            - contains the actual outputbean for a tasklet.
	 * @param iTaskletStatus
	 */
	protected abstract void buildUI(IsSerializable iInputBean, IsSerializable iOutputBean, TaskletStatus iTaskletStatus);

	public Panel getMainPanel() {
		return RootPanel.get();
	}

	/**
	 * The fetches run strictly in order: input bean, then output bean, then status. The subclass
	 * hook runs only after all three succeed.
	 */
	public final void buildUI() {
		if (uiLoaded == true)
			return;
		// The flag is set before any fetch, so a failure at any step is not retried by calling
		// buildUI again.
		uiLoaded = true;
		FetchPOJOCallback inputBeanCallback = new FetchPOJOCallback() {

			public void onFetchPOJOSuccess(IsSerializable iInputBean) {
				inputBean = iInputBean;
				FetchPOJOCallback outputBeanCallback = new FetchPOJOCallback() {

					public void onFetchPOJOSuccess(IsSerializable iOutputBean) {
						outputBean = iOutputBean;
						FetchTaskletStatusCallback statusCallback = new FetchTaskletStatusCallback() {

							public void onFetchTaskletStatusSuccess(TaskletStatus iStatus) {
								SimplePOJORuntimeViewer.this.buildUI(inputBean, outputBean, iStatus);
							}

							public void onFailure(Throwable iFailure) {
								// A failure at any step stops the chain there with an alert, and
								// the subclass hook is never called.
								Window.alert("Error: Problem fetching TaskletStatus from server: "
										+ iFailure.getMessage());
							}
						};
						getContext().fetchTaskletStatus(statusCallback);
					}

					public void onFailure(Throwable iFailure) {
						Window.alert("Error: Problem fetching output javabean from server: " + iFailure.getMessage());
					}
				};
				getContext().fetchOutputBean(outputBeanCallback);
			}

			public void onFailure(Throwable iFailure) {
				Window.alert("Error: Problem fetching input javabean from server: " + iFailure.getMessage());
			}
		};
		// Only the input fetch starts here. The output and status fetches are started from the
		// success callbacks.
		getContext().fetchInputBean(inputBeanCallback);
	}
}
