/*
 * Panel for viewing server and web-app logs: a select field names the log types, and a card
 * container holds one view per type, keyed by the same strings. The widgets are built lazily on
 * the first selectionChange(true), so construction only stores the application instance. Choosing
 * a type in the select field shows its card, while the Refresh button asks the card container to
 * update. Both events arrive through the single actionPerformed listener.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.HtmlTemplatePanel;
import echopoint.PushButton;

import java.io.File;
import java.io.IOException;

import nextapp.echo.Component;
import nextapp.echo.Filler;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.SelectField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.common.util.Debug;
import dranovel.jobserver.util.EJobServerProxy;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.wgf.base.CardLayoutContainer;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.PreTagContainer;
import dranovel.wgf.base.SelectableViewListener;

/**
 * Used for displaying the system log and debug log.
 *
 */
class  SyslogPanelTab extends Panel implements ActionListener, SelectableViewListener
{ 

    private static final String SERVER_STARTUP_LOG = "JobServer Startup Log";
    private static final String SERVER_RUNTIME_LOG = "JobServer Runtime Log";
    private static final String SERVER_DEBUG_LOG   = "JobServer Debug Log";
    private static final String WEB_APP_LOG        = "Web App Log";
    private static final String WEB_CONTAINER_LOG  = "Web Container Log";
	
	private Object[] objtest = null;
	private CardLayoutContainer _oCardLayout = null;
	private String arLogTypes[] = null;

	private Component _oStartuplogPanel = null;
	private Component _oServerlogPanel = null;
	private Component _oWebServerLogMasterPanel = null;
	private Component _oDebuglogPanel  = null;
	
	private SelectField    _oChooser = null;
	private PushButton _oRefreshBtn = null;
		
	private SysAdminInstance _oAppInstance = null;

	/**
	 * Set before initGUI runs, so later selections of the tab never add the widgets a second time.
	 */
	private boolean _bGuiInitialized = false;
	
	
	public SyslogPanelTab(SysAdminInstance oAppInstance)
	{
		_oAppInstance = oAppInstance;
	}
	
		
	public void selectionChange(boolean bSelected)
	{
		if (bSelected)
		if (!_bGuiInitialized)
		{
			_bGuiInitialized = true;
			
			initGUI();
		}
	}

	
	private void initGUI()
	{		
		setInsets(new Insets(10, 10));
		
		// The debug entry is offered in the chooser only when Debug.getDebug() is true. The order
		// here is the chooser's order, with the runtime log first.
		if (Debug.getDebug())
		{
			arLogTypes = new String[] 
				{
					SERVER_RUNTIME_LOG,
					SERVER_STARTUP_LOG,
					WEB_APP_LOG,
					SERVER_DEBUG_LOG
				};
		}
		else
		{
			arLogTypes = new String[] 
				{
					SERVER_RUNTIME_LOG,
					SERVER_STARTUP_LOG,
					WEB_APP_LOG
				};
		}	
		
		
		add(Filler.createVerticalStrut(5));
		
		
		add(new AppTitlePanel("System Log"));
		setHorizontalAlignment(2);
		
					
		add(Filler.createVerticalStrut(10));
		
		add(Filler.createHorizontalStrut(30));
		
		// The chooser's item strings double as the card keys in actionPerformed, so a new log type
		// needs matching entries in both places.
		_oChooser = new SelectField(arLogTypes);
		_oChooser.addActionListener(this);

		add(new Label("(Choose Log Type To View)"));
		add(Filler.createVerticalStrut(1));
		add(Filler.createHorizontalStrut(30));
		
		add(_oChooser);
		
		_oRefreshBtn = new PushButton("Refresh");
		_oRefreshBtn.addActionListener(this);
		
		add(Filler.createHorizontalStrut(20));
		add(_oRefreshBtn);
		
		_oCardLayout = new CardLayoutContainer();
		
		_oStartuplogPanel = new StartupLogPanel();
		_oCardLayout.addView(_oStartuplogPanel, SERVER_STARTUP_LOG);
		
		_oServerlogPanel = new ServerLogPanel(_oAppInstance);
		_oCardLayout.addView(_oServerlogPanel, SERVER_RUNTIME_LOG);
		
		_oWebServerLogMasterPanel = new WebServerLogMasterPanel();
		_oCardLayout.addView(_oWebServerLogMasterPanel, WEB_APP_LOG);
		

		// The debug card is built only when Debug.getDebugCompiled() is true, independently of the
		// chooser list above. It combines a help panel with the debug log file loaded as a
		// template.
		if (Debug.getDebugCompiled())
		{
			_oDebuglogPanel = new Panel();
			
			HelpPanel oHelpPanel = new HelpPanel(
				     "help-docs/serverDebugLog-help.html", 580, 570);
					
			_oDebuglogPanel.add(oHelpPanel);
		  
			HtmlTemplatePanel oTemplatePanel = null;
			oTemplatePanel = new HtmlTemplatePanel();
			oTemplatePanel.setInsets(new Insets(10,5));
			
			// If reading the debug log file throws IOException, the exception is dropped and the
			// card is still added with its help panel.
			try
			{
				oTemplatePanel.setFileCacheSizeLimit(0);
				oTemplatePanel.setTemplate(this.getDebugLogFile());
			}
			catch(IOException oEx)
			{
				// no action on purpose
			}
			
			PreTagContainer oContainer = new PreTagContainer();
			oContainer.add(oTemplatePanel);
			
			_oDebuglogPanel.add(oContainer);
			
 		   _oCardLayout.addView(_oDebuglogPanel, SERVER_DEBUG_LOG);
		}
		
		// Starts on the runtime log to match the chooser's first entry, so the visible card and
		// the selected name agree before any event arrives.
		_oCardLayout.selectView(SERVER_RUNTIME_LOG);
		add(_oCardLayout);
			
	}
	
	
	public void actionPerformed(ActionEvent oActionEvent)
	{
		// The current chooser value picks the branch; the event source then decides between
		// refreshing the shown card and switching to the chosen one.
		String oThisName = (String)_oChooser.getSelectedItem();

		if (oThisName.equals(SERVER_RUNTIME_LOG))
		{
		    if (oActionEvent.getSource() == _oRefreshBtn)
				_oCardLayout.update();
			else
				_oCardLayout.selectView(SERVER_RUNTIME_LOG);
		}
		else if (oThisName.equals(SERVER_STARTUP_LOG))
		{
		    if (oActionEvent.getSource() == _oRefreshBtn)
				_oCardLayout.update();
			else
				_oCardLayout.selectView(SERVER_STARTUP_LOG);
		}
		else if (oThisName.equals(WEB_APP_LOG))
		{
		    if (oActionEvent.getSource() == _oRefreshBtn)
				_oCardLayout.update();
			else
				_oCardLayout.selectView(WEB_APP_LOG);
		}
		else if (oThisName.equals(SERVER_DEBUG_LOG))
		{
		    if (oActionEvent.getSource() == _oRefreshBtn)
				_oCardLayout.update();
			else
				_oCardLayout.selectView(SERVER_DEBUG_LOG);
		}
	}


	private File getDebugLogFile()
	{
		return(EJobServerProxy.getInstance().getDebugLogFile());
	}
}
