/*
 * Panel whose error handler replaces all child components with one error label.
 */
package dranovel.wgf.base;

import nextapp.echo.Label;
import nextapp.echo.Panel;

public class SecurePanel extends Panel {

	public void handleGuiError() {
		removeAll();
		add(new Label("Error has occured"));
	}	
	
}
