package dranovel.jobserver.webapp.editor;

import nextapp.echo.Component;
import nextapp.echo.ContainerPane;
import nextapp.echo.Panel;
import nextapp.echo.Window;
import nextapp.echo.event.WindowEvent;
import nextapp.echo.event.WindowListener;

import dranovel.jobserver.webapp.common.EJobTitlePane;
import dranovel.jobserver.webapp.common.SearchMainPanel;
import dranovel.wgf.base.AuthEchoServer;
import dranovel.wgf.base.AuthInstance;

/**
 * The instance for the task editor
 */
class EditorInstance extends AuthInstance implements WindowListener {
	/** The application pane reference */
	private EditorAppPane _oMainAppPane = null;
	
	/** The current edit task bean ID */
	private long _lCurrentEditTaskId = -1;
	
	/** The reference to the search main panel */
	private SearchMainPanel _oSearchMainPanel = null;
	
	/** The statically selected job ID */
	private long _lSelectedJobStatic = -1;
	
	/**
	 * False means job designer mode. Only the two-argument constructor can set it to true.
	 */
	private boolean _bAppMode = false;
	
	/**
	 * The constructor, keeps a reference to the echo server
	 * @param echoServer The authenticated Echo server context
	 */
	public EditorInstance(final AuthEchoServer echoServer) {
		super(echoServer);
	}
	
	/**
	 * Alternate constructor for AppBuilder, specifies job mode
	 * @param echoServer The authenticated Echo server context
	 */
	public EditorInstance(final AuthEchoServer echoServer, boolean appMode) {
		this(echoServer);
		_bAppMode = appMode;
	}
	
	/**
	 * @param searchMainPanel The reference to the search main panel
	 */
	void setJobSelectedLookup(final SearchMainPanel searchMainPanel) {
		// Must be called before getSelectedJob, getSelectedJobs or getSelectedJobName, which all
		// go through this reference.
		_oSearchMainPanel = searchMainPanel;
	}
	
	/**
	 * @return The initialized window object
	 * @see dranovel.wgf.base.AuthInstance#init()
	 */
	public nextapp.echo.Window init() {
		// create the window to return
		
		String title = "";
		String applogo = "";
		if(isAppMode() == false) {
			title = "Job Designer";
			applogo = "jobeditor2";
		}
		else {
			title = "Application Builder";
			applogo = "appbuilder2";
		}	
		
		Window window = new Window(title);
		
		ContainerPane outerContainer = new ContainerPane();
		outerContainer.setOrientation(1);
		
		// the application title pane
		ContainerPane titleContainer = new ContainerPane();
		EJobTitlePane titlePane = null;
		if(isAppMode() == false) {
			// The last argument differs by mode: "editor2" for jobs, "appbuilder2" for
			// applications.
			titlePane = new EJobTitlePane(this, title, applogo, "editor2");
		}
		else {
			titlePane = new EJobTitlePane(this, title, applogo, "appbuilder2");
		}
		titleContainer.add(titlePane);
		
		// the main container that contains the application content
		ContainerPane mainContainer = new ContainerPane();
		
		mainContainer.setOrientation(0);
		
		// Created only here, so selectView, addView and removeView may only be used after init()
		// has run.
		_oMainAppPane = new EditorAppPane(this);
		mainContainer.add(_oMainAppPane);
		
		
		outerContainer.add(titleContainer);
		outerContainer.add(mainContainer);
		
		window.setContent(outerContainer);
		
		window.setDefaultCloseOperation(1);
		// Registering this instance routes window closing to destoryApp.
		window.addWindowListener(this);
		
		return window;
	}
	
	public boolean isAppMode() {
		return _bAppMode;
	}
	
	/**
	 * @see nextapp.echo.event.WindowListener#windowClosed(nextapp.echo.event.WindowEvent)
	 */
	public void windowClosed(final WindowEvent arg0) {
	}
	
	/**
	 * @see nextapp.echo.event.WindowListener#windowClosing(nextapp.echo.event.WindowEvent)
	 */
	public void windowClosing(final WindowEvent arg0) {
		destoryApp();
	}
	
	/**
	 * @see nextapp.echo.event.WindowListener#windowOpened(nextapp.echo.event.WindowEvent)
	 */
	public void windowOpened(final WindowEvent arg0) {
	}
	
	/**
	 * Select a view on the card view container
	 * @param viewName the name of the view to select
	 * @return The selected component container
	 */
	public Component selectView(final String viewName) {
		// Returns whatever the card container's selectView returns. ConfigTaskBeanChainPanel
		// checks it for null, and editTask uses null to mean the view has not been created yet.
		return _oMainAppPane.getCardLayoutContainer().selectView(viewName);
	}
	
	/**
	 * Add an associated view and name to the card view container
	 * @param view The view component to add (need to extend Panel)
	 * @param viewName The name the view is associated to
	 */
	public void addView(final Panel view, final String viewName) {
		_oMainAppPane.getCardLayoutContainer().addView(view, viewName);
	}
	
	/**
	 * Remove an associated view name from the card view container
	 * @param viewName The name of the view to remove
	 */
	public void removeView(final String viewName) {
		_oMainAppPane.getCardLayoutContainer().removeView(viewName);
	}
	
	/**
	 * @return The selected job ID
	 */
	public long getSelectedJob() {
		return _oSearchMainPanel.getSelectedJob();
	}
	
	public long[] getSelectedJobs() {
		return _oSearchMainPanel.getSelectedJobs();
	}
	
	public String getSelectedJobName() {
		return _oSearchMainPanel.getSelectedJobName();
	}
	
	/**
	 * @return The current selected edit taskbean ID
	 */
	public long getCurrentEditTaskId() {
		return _lCurrentEditTaskId;
	}
	
	/**
	 * Set the current selected edit taskbean ID
	 * @param cid The taskbean ID
	 */
	public void setCurrentEditTaskId(final long cid) {
		_lCurrentEditTaskId = cid;
	}
}
