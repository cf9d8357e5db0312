package dranovel.jobserver.webapp.rights;

import nextapp.echo.Component;
import nextapp.echo.ContainerPane;
import nextapp.echo.Panel;
import nextapp.echo.Window;

import dranovel.jobserver.webapp.common.EJobTitlePane;
import dranovel.wgf.base.AuthEchoServer;
import dranovel.wgf.base.AuthInstance;

/** 
	Application instance for the user rights web application. 
*/

class RightsInstance extends AuthInstance 
{
	// -----------------------------------------------------------------------------------------
	// PRIVATE MEMBERS
	
	private Window window;
	/**
	 * Stays null until init() runs, so selectView, addView and getSelectedUser may only be called
	 * after init().
	 */
	private RightsAppPane _oMainAppPane = null;

	// -----------------------------------------------------------------------------------------
	// CONSTRUCTORS
	/**
		Application instance constructor.
		@param server authenticating server connection
	*/
	public RightsInstance(AuthEchoServer server)
	{
		super(server);

	}

	// -----------------------------------------------------------------------------------------
	// METHODS
	
	/** 
		Initializes the application, creating and assembling the UI components.
		@return Application window.
	*/
	public Window init() 
	{
		window = new Window("JobServer User Rights");

		// Outer container (vertical orientation)
		ContainerPane oOuterContainer = new ContainerPane();
		oOuterContainer.setOrientation(1);

			// Add user management heading
			ContainerPane oMainHeadingContainer = new ContainerPane();
			oMainHeadingContainer.add(new EJobTitlePane(this, "User Rights", "rights2", "rights2"));
	
			// Inner Container (horizontal orientation)
			ContainerPane oInnerContainer = new ContainerPane();
			oInnerContainer.setOrientation(0);
		
			// Right main frame with containers
			_oMainAppPane = new RightsAppPane(this);

				// Add all components
				oInnerContainer.add(_oMainAppPane);
				
			oOuterContainer.add(oMainHeadingContainer);
			oOuterContainer.add(oInnerContainer);
			window.setContent(oOuterContainer);
			
			return window;
	}
	
	/**
	 * A null result means no view is registered under that name yet; RightsMainPanel relies on
	 * this to build a rights panel only on first use.
	 */
	public Component selectView(String stComponent) {
		return _oMainAppPane.getCardLayoutContainer().selectView(stComponent);
	}
	
	public void addView(Panel oPanel, String stComponent) {
		_oMainAppPane.getCardLayoutContainer().addView(oPanel,stComponent);
		return;
	}
	
	/**
	 * Delegates to the app pane, so it reflects whatever the selector currently shows, including
	 * the prompt entries.
	 */
	public String getSelectedUser() {
		return _oMainAppPane.getSelectedUser();
	}
}
