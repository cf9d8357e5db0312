package org.nortera.bundle.client.ui;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.ui.Panel;

import org.nortera.bundle.client.rpc.IOViewerContext;
import org.nortera.bundle.client.rpc.impl.ApplicationBoot;

/**
 * 
 * This class provides a container/base for an integrator view of runtime data.
 * This includes the inputbean and the outputbean of a tasklet. An integrator
 * can define a custom ui-for this data and pass the custom ui class name to the
 * studio for deployment. Along with the ui an associated GWT module can be
 * contained in an OSGi bundle that can be fetched and displayed in the studio
 * development tool.
 * 
 * This is now deprecated in place of the RuntimeViewer
 * 
 * @see RuntimeViewer
 * 
 */
@Deprecated
public abstract class BaseIOViewer implements EntryPoint {

	/**
	 * Mapped to codes as DEMO 0 and NORMAL 1 in MapWebletViewerEnums. A new constant needs a
	 * mapping there too.
	 */
	public enum Mode {
		NORMAL, DEMO
	}

	private IOViewerContext _oContext = null;
	private Mode _iMode = Mode.NORMAL;

	/**
	 * The package-private constructor limits direct subclasses to this package.
	 */
	BaseIOViewer() {
	}

	/**
	 * This method is called by the startup framework to initialize the page
	 * that display the viewer. This method should rarely be overridden by sub
	 * classes.
	 * 
	 * @param iContext
	 * @param iMode
	 */
	public final void initUI(IOViewerContext iContext, Mode iMode) {
		// Once a context is stored, later calls are ignored, so buildUI runs at most once from
		// here. A null context leaves the viewer open to another initUI.
		if (_oContext != null)
			return;
		// Mode and context are set before buildUI, so it can already read getMode and getContext.
		_iMode = iMode;
		_oContext = iContext;
		buildUI();
	}

	/**
	 * This method is implemented by sub-classes of the viewer and should be
	 * called from the onModuleLoad() method.
	 */
	protected abstract void buildUI();

	/**
	 * This method should be called by the Weblet class to retrieve the panel
	 * for the main ui
	 * 
	 * @return Panel
	 */
	public abstract Panel getMainPanel();

	/**
	 * This method provides the EntryPoint main method to kick off the viewer.
	 * GWT sub classes do not need to implement this - it can run program level
	 * logic as needed before display the main gui
	 */
	public final void onModuleLoad() {
		// Start-up is handed to ApplicationBoot. This class never calls initUI on itself.
		new ApplicationBoot().createApplication(this);
	}

	/**
	 * 
	 * @return IOViewerContext
	 */
	public final IOViewerContext getContext() {
		return _oContext;
	}

	/**
	 * This method returns the Viewer MODE
	 * 
	 * @return Mode - possible values are NORMAL, DEMO. Default is NORMAL.
	 */
	public final Mode getMode() {
		return _iMode;
	}
}
