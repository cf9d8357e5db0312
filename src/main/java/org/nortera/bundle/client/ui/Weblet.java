package org.nortera.bundle.client.ui;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.ui.Panel;

import org.nortera.bundle.client.rpc.SuccessFailCallback;
import org.nortera.bundle.client.rpc.WebletContext;
import org.nortera.bundle.client.rpc.impl.ApplicationBoot;

/**
 * 
 * This class allows an integrator the enormous flexibility to define the
 * Mashface-Bundle 'inputbean' editor that fits any tasklet usage. This could be
 * primitive like Radio Buttons, Check Boxes, or spaning a block of a web site
 * or even all the content to define a 'WebPage via ServerVariables' is another
 * option.
 * 
 * This class passes the necessary hooks to the 'subclass' so that the sub-class
 * has access to defined ServerVariables. Also this class manages the
 * ServerVariables and persists them after user interaction and logic within the
 * weblet.
 * 
 * This class is designed to be overriden by sub-classes that defined the
 * buildUI() and onSaveInputBean() methods.
 * 
 */
public abstract class Weblet implements EntryPoint {

	/**
	 * Mapped to codes as DEMO 0, EDIT 1, READONLY 2 and DESIGN 3 in MapWebletViewerEnums. Unknown
	 * codes decode to DEMO, although the field default here is EDIT. A new constant needs a
	 * mapping there.
	 */
	public enum Mode {
		EDIT, READONLY, DESIGN, DEMO
	}

	private Mode _iMode = Mode.EDIT;
	private WebletContext _oContext = null;

	/**
	 * Protected, unlike the viewer constructors, so weblets outside this package can extend it.
	 */
	protected Weblet() {
	}

	/**
	 * This method is called by the startup framework to initialize the page
	 * that display the weblet. This method should rarely be overidded by sub
	 * classes.
	 * 
	 * @param iContext
	 * @param iMode
	 */
	public final void initUI(WebletContext iContext, Mode iMode) {
		// Once a context is stored, later calls are ignored, so buildUI runs at most once from
		// here. A null context leaves the weblet open to another initUI.
		if (_oContext != null)
			return;
		// Mode and context are set before buildUI, so it can already read getMode and getContext.
		_iMode = iMode;
		_oContext = iContext;
		buildUI();
	}

	/**
	 * This method should be called by the Weblet class to retrieve the panel
	 * for the main ui
	 * 
	 * @return Panel
	 */
	public abstract Panel getMainPanel();

	/**
	 * This method is implemented by sub-classes of the weblet and should be
	 * called from the onModuleLoad() method.
	 */
	protected abstract void buildUI();

	/**
	 * 
	 * @return WebletContext
	 */
	public final WebletContext getContext() {
		return _oContext;
	}

	/**
	 * This method can be overriden by sub-classes to extend the ability to save
	 * inputbean data prior to navigating away from a Tasklet page. This method
	 * should be called by the containing page when a save is initiated from the
	 * ui.
	 * 
	 * Sub-classes of Weblet can override here to provide logic to save
	 * inputbean changes. The work required here is to persist any changes to
	 * 'extended-data' that belong to the inputbean of a tasklet. The
	 * persistance is complete once a call to iSuccessFailCallback.returnSuccess() 
	 * has been made - upon a failure, a call to iSuccessFailCallback.returnFailure( message ) 
	 * will cause the subsequent navigation away from this page to be halted.
	 * 
	 * @param iSuccessFailCallback
	 */
	public void onSaveInputBean(SuccessFailCallback iSuccessFailCallback) {
		// The default reports success at once. An override must finish through the callback
		// itself, since the save is complete only once returnSuccess or returnFailure is called.
		iSuccessFailCallback.returnSuccess();
	}

	/**
	 * This method returns the weblet MODE
	 * 
	 * @return Weblet.Mode - possible values are EDIT, READONLY, DESIGN, DEMO.
	 *         Default is EDIT.
	 */
	public final Mode getMode() {
		return _iMode;
	}

	/**
	 * This method provides the EntryPoint main method to kick off the weblet.
	 * GWT sub classes do not need to implement this - it can run program level
	 * logic as needed before display the main gui
	 */
	public final void onModuleLoad() {
		// Start-up is handed to ApplicationBoot. This class never calls initUI on itself.
		new ApplicationBoot().createApplication(this);
	}

}
