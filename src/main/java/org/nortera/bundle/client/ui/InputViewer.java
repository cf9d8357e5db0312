package org.nortera.bundle.client.ui;

import com.google.gwt.user.client.ui.Panel;

/**
 * 
 * This class provides a container/base for an integrator view of input data. An
 * integrator can define a custom ui-for this data and pass the custom ui class
 * name to the studio for deployment. Along with the ui an associated GWT module
 * can be contained in an OSGi bundle that can be fetched and displayed in the
 * studio development tool.
 * 
 */
@Deprecated
public abstract class InputViewer extends BaseIOViewer {

	/**
	 * Redeclared without change. Concrete subclasses must still implement both methods.
	 */
	protected abstract void buildUI();

	public abstract Panel getMainPanel();

}
