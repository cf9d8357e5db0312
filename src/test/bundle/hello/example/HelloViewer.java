/*
 * Renders three labels on the root panel from a run's JSON beans and status: the input bean, the
 * output bean, and the end time with the "greeted" cookie.
 */
package example;

import com.google.gwt.json.client.JSONObject;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;

import org.nortera.bundle.client.rpc.TaskletStatus;
import org.nortera.bundle.client.ui.SimpleJSONRuntimeViewer;

/** Shows a run's input and output bean and its status (end time, run cookie). */
public class HelloViewer extends SimpleJSONRuntimeViewer {

	protected void buildUI(JSONObject iInputJsonBean, JSONObject iOutputJsonBean, TaskletStatus iTaskletStatus) {
		RootPanel.get().add(new Label("input " + iInputJsonBean));
		RootPanel.get().add(new Label("output " + iOutputJsonBean));
		// The cookie is read in RUN_SCOPE, the scope HelloTasklet stores it in, so it holds the
		// input name.
		RootPanel.get().add(new Label("status end=" + iTaskletStatus.getEndTime() + " greeted="
				+ iTaskletStatus.getCookie("greeted", TaskletStatus.Scope.RUN_SCOPE)));
	}
}
