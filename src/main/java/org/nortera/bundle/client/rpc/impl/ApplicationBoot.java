/*
 * Boots one UI entry point per page from parameters the host page supplies in the NorteRaAppParams
 * dictionary. On its first call createApplication runs loadServices, which installs an
 * uncaught-exception alert, registers window-level JavaScript hooks and builds the
 * BundleDataAccess from the parsed parameters. It then initializes the entry point only when its
 * type matches the uitype parameter, attaches its main panel and hides the loading element. All
 * state is static, so the static save methods called from JavaScript use the same accessor.
 */
package org.nortera.bundle.client.rpc.impl;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Dictionary;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.RootPanel;

import org.nortera.bundle.client.ui.BaseIOViewer;
import org.nortera.bundle.client.ui.InputViewer;
import org.nortera.bundle.client.ui.OutputViewer;
import org.nortera.bundle.client.ui.RuntimeViewer;
import org.nortera.bundle.client.ui.Weblet;

public class ApplicationBoot {
	
	//////////////////////////////////////////////////////////////
	// viewer names
	//////////////////////////////////////////////////////////////
	public static final String WEBLET        = "weblet";
	/**
	 * These names, with weblet above, are the accepted uitype values; each selects one branch in
	 * createApplication.
	 */
	public static final String INPUTVIEWER   = "inputviewer";
	public static final String OUTPUTVIEWER  = "outputviewer";
	public static final String RUNTIMEVIEWER = "runtimeviewer";
	
	//////////////////////////////////////////////////////////////
	// static members
	//////////////////////////////////////////////////////////////
	private static int    _iAppJobType        = 0;
	private static String _stUsername         = null;
	private static String _stUIType          = null;
	private static long   _idJob              = -1;
	private static long   _idRun              = -1;
	private static long   _idTask             = -1;
	private static int    _iMode              = -1;
	private static long   _lEffDate           = -1;
	private static String _stTaskPackageName  = null;
	private static String _stContext          = null;
	/**
	 * Null until loadServices runs; the static save methods below dereference it, so they depend
	 * on that having happened.
	 */
	private static BundleDataAccess _oTBAccess = null; 
	
	/**
	 * Set only after a matching branch initializes its viewer, so once true every later call
	 * returns at once.
	 */
	private static boolean _bIsEntryPointLoaded = false;
	private static boolean _bServicesLoaded     = false;
	
	/**
	 * Initializes the given entry point as the viewer selected by the page parameters
	 * and attaches its main panel to the root panel.
	 */
	public void createApplication (EntryPoint eParam) {
		// A call with a non-matching entry point leaves the flag false, so a later matching entry
		// point can still load.
		if (isEntryPointLoaded()) return;
		
		if (!_bServicesLoaded) loadServices();
		
		EntryPoint eobj = eParam;
	    
		Panel panel = null;

		try {
			// Both the uitype parameter and the entry point's class must agree; a null uitype
			// throws here and ends in the alert below.
			if (_stUIType.equals(WEBLET) && eParam instanceof Weblet) {
			    Weblet.Mode enumObj = MapWebletViewerEnums.getWebletEnum(_iMode);
				
		    	// Only the weblet branch associates the entry point with the accessor, and it does
		    	// so before initUI.
		    	_oTBAccess.associateCustomizer((Weblet)eobj);
		    	
		    	((Weblet)eobj).initUI(_oTBAccess, enumObj);
		    	
		    	panel = ((Weblet)eobj).getMainPanel();
		    	_bIsEntryPointLoaded = true;
			}
			else if (_stUIType.equals(RUNTIMEVIEWER) && eParam instanceof RuntimeViewer) {
			    RuntimeViewer.Mode enumObj = MapWebletViewerEnums.getRuntimeViewerEnum(_iMode);
		    	
		    	((RuntimeViewer)eobj).initUI(_oTBAccess, enumObj);
		    	
		    	panel = ((RuntimeViewer)eobj).getMainPanel();
		    	_bIsEntryPointLoaded = true;
			}
			else if (_stUIType.equals(INPUTVIEWER) && eParam instanceof InputViewer) {
			    // Input and output viewers share BaseIOViewer and the same mode mapping; only the
			    // uitype value and entry point class differ.
			    BaseIOViewer.Mode enumObj = MapWebletViewerEnums.getViewerEnum(_iMode);

		    	((BaseIOViewer)eobj).initUI(_oTBAccess, enumObj);
		    	
		    	panel = ((BaseIOViewer)eobj).getMainPanel();
		    	_bIsEntryPointLoaded = true;
			}
			else if (_stUIType.equals(OUTPUTVIEWER) && eParam instanceof OutputViewer) {
			    BaseIOViewer.Mode enumObj = MapWebletViewerEnums.getViewerEnum(_iMode);

		    	((BaseIOViewer)eobj).initUI(_oTBAccess, enumObj);
		    	
		    	panel = ((BaseIOViewer)eobj).getMainPanel();
		    	_bIsEntryPointLoaded = true;
			}
			else {
				return;
			}
			
			// Skips adding when there is no panel or the main panel is the root panel itself,
			// which cannot be added to itself.
			if (panel != null && panel != RootPanel.get()) {
				RootPanel.get().add(panel);
			}
			
			// RootPanel.get returns null when the page has no element with this id, so hiding is
			// skipped then.
			Panel lpanel = RootPanel.get("go-loadingdiv");
			if (lpanel != null) {
				lpanel.setVisible(false);
			}
		}
		catch (Throwable t) {
			Window.alert("sofaces loading error: " + t.getMessage());
		}
	}
	
	/**
	 * Reads the page parameters and creates the bundle data accessor.
	 */
	private void loadServices () {
		// Set before any parsing, so loading runs at most once even if a parameter below fails.
		_bServicesLoaded = true;
		
		GWT.setUncaughtExceptionHandler (new GWT.UncaughtExceptionHandler() {
			public void onUncaughtException (Throwable e) {
				Window.alert ("nortera error: App Runtime Error - " + e.getMessage());
			}
		});
		
		// jsInitOne must run first: the handlers jsInitTwo registers end in
		// window.echoSaveAndReturn and window.echoAppExecuteAndReturn, which jsInitOne defines.
		jsInitOne();
		jsInitTwo();
		
		Dictionary dParam = Dictionary.getDictionary("NorteRaAppParams");

		_stUIType          = dParam.get("uitype");
		// Numeric parameters are parsed directly; a missing or non-numeric value makes this throw.
		_iAppJobType       = Integer.parseInt(dParam.get("appjobtype"));
		_idJob             = Long.parseLong(dParam.get("jobid"));
		_idRun             = Long.parseLong(dParam.get("runid"));
		_idTask            = Long.parseLong(dParam.get("taskid"));
		_iMode             = Integer.parseInt(dParam.get("mode"));
		_lEffDate          = Long.parseLong(dParam.get("effdate"));
		_stTaskPackageName = dParam.get("tasktype");
		_stContext         = dParam.get("context");
    	
		BundleUniversalClient oUniClient = new BundleUniversalClient(
					_idJob, _idTask, _stContext, _stTaskPackageName);

    	/*
    	 * Create bundle data accessor; app job type 1 is not app scoped
    	 */
    	boolean bAppScope = true;
    	// Example: appjobtype 1 gives bAppScope false; 0, 2 or any other value keeps it true.
    	if (_iAppJobType == 1) {
    		bAppScope = false;
    	}
    	_oTBAccess = new BundleDataAccess (
    			_stContext, _iMode, _idJob, _idRun, _idTask, bAppScope, _lEffDate
    			, _stUIType, _stUsername, _stTaskPackageName, oUniClient);
    	
	}

	/**
	 * isEntryPointLoaded
	 * @return boolean
	 */
	private static boolean isEntryPointLoaded () {
		return _bIsEntryPointLoaded;
	}
	
	/*
	 * static method to save input bean
	 */
	public static int saveInputBean () {
		// Reached from window.NorteRaApplication_saveInputBean, returning the accessor's integer
		// result to the JavaScript caller.
		return _oTBAccess.saveInputBeanInternal();
	}
	
	public static int saveCacheInputBean () {
		return _oTBAccess.saveCacheInputBean();
	}
	
	/******************************************************************************************************
	 * Native methods follow:
	 * these methods define callbacks into JavaScript.
	 ******************************************************************************************************/
	private static native void jsInitOne ( /*json callbacks*/ ) /*-{
		// echoSaveAndReturn ( ) callback
		$wnd.echoSaveAndReturn = function ( ) {
			$wnd.sUtl.propagateVoid("saveandreturn");
		};
		
		// called by the editor's Update/Save buttons on this frame
		$wnd.NorteRaApplication_saveInputBean = $entry(function ( ) {
			return @org.nortera.bundle.client.rpc.impl.ApplicationBoot::saveInputBean()();
		});
		$wnd.NorteRaApplication_saveCacheInputBean = $entry(function ( ) {
			return @org.nortera.bundle.client.rpc.impl.ApplicationBoot::saveCacheInputBean()();
		});
		
		// echoAppExecuteAndReturn ( ) callback
		$wnd.echoAppExecuteAndReturn = function ( ) {
			alert ("nortera error: echoAppExecuteAndReturn not yet implemented");
		};
	}-*/;
	
	/**
	 * Requires window.$kntxt to exist already; it replaces its $cbroot with a new object whose
	 * handlers ignore their argument and call back into Java.
	 */
	private static native void jsInitTwo ( /*json callbacks*/ ) /*-{
		var cb = $wnd.$kntxt.$cbroot = {};
		cb.$saveandreturn = function (date) {
			@org.nortera.bundle.client.rpc.impl.ApplicationBoot::echoSaveAndReturn()();
		};
		cb.$appexecuteandreturn = function (date) {
			@org.nortera.bundle.client.rpc.impl.ApplicationBoot::echoAppExecuteAndReturn()();
		};
	}-*/;
	
	/**
	 * Calls the window function from jsInitOne, which forwards saveandreturn through
	 * window.sUtl.propagateVoid.
	 */
	static native void echoSaveAndReturn ( ) /*-{
		$wnd.echoSaveAndReturn ( );
	}-*/;

	static native void echoAppExecuteAndReturn ( ) /*-{
		$wnd.echoAppExecuteAndReturn ( );
	}-*/;
}
