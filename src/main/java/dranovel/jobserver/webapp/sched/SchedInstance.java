package dranovel.jobserver.webapp.sched;

import nextapp.echo.ContainerPane;
import nextapp.echo.Window;
import nextapp.echo.event.WindowEvent;
import nextapp.echo.event.WindowListener;

import dranovel.jobserver.webapp.common.EJobTitlePane;
import dranovel.jobserver.webapp.common.SearchMainPanel;
import dranovel.wgf.base.AuthEchoServer;
import dranovel.wgf.base.AuthInstance;

/**
 * SchedInstance - An instance of the Job Scheduler App.  This is equivalent
 * of the Top most container - it builds the top most window and provides
 * lookup of the job selected in the search panel.
 **/

 class SchedInstance extends AuthInstance implements WindowListener {

 	/**
	 * Saved include/exclude popup window
	 */
 	private Window _oIncludeExcludePopupWindow = null;
	
 	/**
	 * Window
	 */
	private Window _oWindow = null;
	
	/**
	 * Search Panel (for setting/lookup of selected job)
	 */
	private SearchMainPanel _oSearchMainPanel = null;
	
 	
	/**
	 * SchedInstance Constructor
	 * @param oParentServer
	 */
	public SchedInstance(AuthEchoServer oParentServer) {
		super(oParentServer);
	}
	
	/*
	 * Save search panel for job select/lookup
	 */
	void setJobSelectedLookup(SearchMainPanel oSearchMainPanel) {
		// Must run before any getSelectedJob call. Until then those calls throw
		// NullPointerException.
		_oSearchMainPanel = oSearchMainPanel;
	}
	
	/**
	 * Save Window for popup usage
	 * @param oPopupWindow;
	 */
	public void saveIncludeExcludePopupWindow(Window oPopupWindow) {
		// Only one popup is kept. Saving another replaces it, and the getter returns null until
		// one is saved.
		_oIncludeExcludePopupWindow = oPopupWindow;
	}
	
	/**
	 * Get saved popup window object
	 * @return Window
	 */
	public Window getSavedIncludeExcludePopupWindow() {
		return _oIncludeExcludePopupWindow;
	}

	/**
	 * Build the application window with the title pane and the scheduler pane.
	 * @see dranovel.wgf.base.AuthInstance
	 * @see nextapp.echo.Window
	 */
	@Override
	public Window init() {
		// Create main panel
		_oWindow = new Window("Job Scheduler");
		
		// Top level pane
		ContainerPane oTopPanel = new ContainerPane();
		oTopPanel.setOrientation(1);
		
		// Add the title pane (with logo)
		ContainerPane oHeaderPane = new ContainerPane();
		// The header pane holds the title, and the body pane below it holds the rights-dependent
		// scheduler tabs.
		oHeaderPane.add(new EJobTitlePane(this, "Job Scheduler", "jobsched2", "sched2"));
		
		// Add the personalized page (based on user's restrictions)
		ContainerPane oPageBodyPane = new ContainerPane();
		oPageBodyPane.setOrientation(0);
		oPageBodyPane.add(new SchedAppPane(this));

		// Add both to top panel
		oTopPanel.add(oHeaderPane);
		oTopPanel.add(oPageBodyPane);


		
		// Place main panel into window
		_oWindow.setContent(oTopPanel);
		
		_oWindow.setDefaultCloseOperation(1);
		// Closing the window goes through windowClosing, which calls destoryApp.
		_oWindow.addWindowListener(this);
		return _oWindow;
	}

	/* (non-Javadoc)
	 * @see nextapp.echo.event.WindowListener#windowClosed(nextapp.echo.event.WindowEvent)
	 */
	public void windowClosed(WindowEvent arg0) {
	}

	/* (non-Javadoc)
	 * @see nextapp.echo.event.WindowListener#windowClosing(nextapp.echo.event.WindowEvent)
	 */
	public void windowClosing(WindowEvent arg0) {
		destoryApp();

	}

	/* (non-Javadoc)
	 * @see nextapp.echo.event.WindowListener#windowOpened(nextapp.echo.event.WindowEvent)
	 */
	public void windowOpened(WindowEvent arg0) {
	}

	@Override
	public long getSelectedJob() {
		// The selection lives in the search panel, and this instance only forwards to it.
		return _oSearchMainPanel.getSelectedJob();
	}

	@Override
	public long[] getSelectedJobs() {
		return _oSearchMainPanel.getSelectedJobs();
	}
	
	@Override
	public String getSelectedJobName() {
		return _oSearchMainPanel.getSelectedJobName();
	}

}
