package example;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextBox;

import org.nortera.bundle.client.ui.SimpleJSONWeblet;

/**
 * Edits the input bean's name. The bean comes as XStream JSON, {"example.HelloInput":{...}};
 * the edit goes into that object, which the editor's Update/Save sends back.
 */
public class HelloWeblet extends SimpleJSONWeblet {

	protected void buildUI(JSONObject iInputJSONBean) {
		String type = iInputJSONBean.keySet().iterator().next();
		// a bean with no field set comes as {"example.HelloInput":""}
		if (iInputJSONBean.get(type).isObject() == null)
			iInputJSONBean.put(type, new JSONObject());
		final JSONObject bean = iInputJSONBean.get(type).isObject();
		final TextBox name = new TextBox();
		name.getElement().setId("hello-name");
		// as the attribute, so the value shows in the page's markup too
		name.getElement().setAttribute("value", bean.get("name") == null ? "" : bean.get("name").isString().stringValue());
		name.setReadOnly(getMode() == Mode.READONLY);
		name.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				bean.put("name", new JSONString(name.getValue()));
			}
		});
		RootPanel.get().add(new Label("Name"));
		RootPanel.get().add(name);
	}
}
