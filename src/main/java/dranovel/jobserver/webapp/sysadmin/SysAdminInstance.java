package dranovel.jobserver.webapp.sysadmin;

import nextapp.echo.ContainerPane;
import nextapp.echo.Window;
import nextapp.echo.event.WindowEvent;
import nextapp.echo.event.WindowListener;

import dranovel.jobserver.webapp.common.EJobTitlePane;
import dranovel.wgf.base.AuthEchoServer;
import dranovel.wgf.base.AuthInstance;

/**
 * Wrapper for application, displays application UI and maintains
 * reference to SysAdminAppPane, which in turn has references to the
 * root ContentPane of all the components.
 *
 */
class SysAdminInstance extends AuthInstance implements WindowListener
{
	/**
	 * _oMainAppPane stays null until init() runs, so the goto methods must not be called before
	 * it.
	 */
	private Window _oWindow = null;
	private SysAdminAppPane _oMainAppPane = null;
	

	/**
	 * Creates a new SysAdminInstance object
	 *
	 * @param oAuth  Reference to web server listener
	 */
	public SysAdminInstance(AuthEchoServer oAuth)
	{
		super(oAuth);
	}
	

	/**
	 * Build the screens required for the JobServer Admin GUI
	 *
	 */
	public Window init()
	{
		_oWindow = new Window("JobServer System Admin");

		ContainerPane oCntPane1 = new ContainerPane();
		// The outer pane stacks the title pane above the pane that holds the application tabs.
		oCntPane1.setOrientation(1);

		nextapp.echo.ContainerPane oCntPane2 = new ContainerPane();
		oCntPane2.add(new EJobTitlePane(
			this, "System Administration", "jobsysadmin2", "sysadmin2"));

		ContainerPane oCntPane3 = new ContainerPane();
		oCntPane3.setOrientation(0);
 
		// Building the pane runs every rights lookup, and it throws if the server cannot be
		// reached.
		_oMainAppPane = new SysAdminAppPane(this);
		oCntPane3.add(_oMainAppPane);
		
		oCntPane1.add(oCntPane2);
		oCntPane1.add(oCntPane3);
		
		_oWindow.setContent(oCntPane1);

		// ensure proper shutdown when end-user closes browser window
		_oWindow.setDefaultCloseOperation(1); 
		_oWindow.addWindowListener(this);
		
		return _oWindow;
	}
		



	/**
	 * Use this method to display the System Log View
	 *
	 */
	public void gotoSystemLogTab()
	{
		_oMainAppPane.gotoSystemLogTab();
	}
	
	

	/**
	 * Use this method to display the Start/Stop View
	 *
	 */
	public void gotoStartStopTab()
	{
		_oMainAppPane.gotoStartStopTab();
	}
	
	

	public void windowClosed(WindowEvent e)
	{
		// not used
	}

   
	/**
	 * Closing the browser window tears down this application instance through destoryApp().
	 */
	public void windowClosing(WindowEvent oWindowEvent)
	{
		destoryApp();
	}
  

	public void windowOpened(WindowEvent e)
	{
		// not used
	}

}
