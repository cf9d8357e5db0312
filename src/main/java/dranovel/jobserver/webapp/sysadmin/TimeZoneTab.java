/*
 * Tab that shows the server's available time zones and the currently active one, and lets the user
 * switch to a listed zone or to a custom GMT zone. Widgets are built lazily on the first
 * selection, and every load, save and refresh goes through a new ServerAccess. List entries take
 * the form ID -- display name: refreshModel builds that string to find and select the active zone,
 * and changeTimeZone cuts it back to the ID before saving. A save that returns false is reported
 * as the server not being in IDLE state, and ServerTxException failures are shown in the error
 * label.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.PushButton;

import java.util.TimeZone;

import nextapp.echo.DefaultListModel;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.ListBox;
import nextapp.echo.Panel;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.ServerAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.NameValueLabel;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.SelectableViewListener;
import dranovel.wgf.base.WebLog;

public class TimeZoneTab extends Panel implements ActionListener, SelectableViewListener
{

	private AuthInstance _oAppInstance = null;
	
	private ListBox                 _oListBox = null;
	private DefaultListModel      _oListModel = null;
	private PushButton              _oSaveBtn = null;
	private PushButton           _oRefreshBtn = null;
	private PushButton       _oCustomZoneBtn = null;
	private NameValueLabel _oCurrentActiveTimeZoneName = null;
        
    private TextField _oCustomZoneField = new TextField();
    
	private AppErrorLabel _oErrorLabel = new AppErrorLabel();
	private AppStatusLabel _oStatusLabel = new AppStatusLabel();

	private boolean _bGuiInitialized = false;
	
	
	/**
	 * Only usable inside this class; outside callers must supply the AuthInstance.
	 */
	private TimeZoneTab()
	{
		super();   
	}
		
	
	public TimeZoneTab(AuthInstance oAppInstance)
	{
		super();

		_oAppInstance = oAppInstance;
	}	


	private void initGUI()
	{
        setInsets(new Insets(10, 10));
		setHorizontalAlignment(2);
		
		HelpPanel oHelpPanel = new HelpPanel("help-docs/timezoneView-help.html", 580, 570);
		add(oHelpPanel);
		
		add(new AppTitlePanel("TimeZone Setting"));
		
		// Must run before the add calls below, since the widget fields stay null until it creates
		// them.
		setupWidgets();

		add(Filler.createVerticalStrut(10));
		
		Label oLabel = new Label("Available TimeZones");
		oLabel.setFont(new Font(Font.TIMES_ROMAN, 2, 14));
		add(oLabel);

		add(Filler.createVerticalStrut(1));
		add(_oListBox);
		
		add(Filler.createVerticalStrut(20));
		add(_oSaveBtn);
		add(Filler.createVerticalStrut(20));
		
		add(_oCustomZoneBtn);
		add(Filler.createHorizontalStrut(5));
		add(_oCustomZoneField);
		add(Filler.createVerticalStrut(20));
        
		add(_oCurrentActiveTimeZoneName);
		add(Filler.createVerticalStrut(20));
		add(_oRefreshBtn);

		add(Filler.createVerticalStrut(5));
		add(_oErrorLabel);
		add(_oStatusLabel);
			
		
		try
		{
			// Order matters: refreshModel searches _oListModel for the active zone, and
			// buildZoneModel is what creates that model.
			buildZoneModel();
		    refreshModel();	
		}
		catch(ServerTxException oTxEx)
		{
			AppLog.logMsg(_oErrorLabel, oTxEx);
		}

	}
	
	
	/**
	 * Registers this tab as the listener on all three buttons; actionPerformed tells them apart by
	 * event source.
	 */
	private void setupWidgets()
	{
		_oListBox = new ListBox();
		_oListBox.setSelectionMode(0);
		_oListBox.setWidth(80); _oListBox.setWidthUnits(2);
		_oListBox.setVisibleRowCount(20);
		
		_oCurrentActiveTimeZoneName = new NameValueLabel("Currently Active TimeZone: ");
		
		_oSaveBtn = new PushButton("Change To Selected TimeZone");
		_oSaveBtn.addActionListener(this);
		
		_oRefreshBtn = new PushButton("Refresh");
		_oRefreshBtn.addActionListener(this);
                
        _oCustomZoneBtn = new PushButton("Change To Custom GMT TimeZone ->");
		_oCustomZoneBtn.addActionListener(this);
	}


	public void selectionChange(boolean bSelected)
	{
		if (bSelected && !_bGuiInitialized)
		{
			_bGuiInitialized = true;
			
			initGUI();
		}	
	}
	
	
    /**
     * Both labels are hidden first, so a message from an earlier click does not linger; each
     * branch then shows at most one of them.
     */
    public synchronized void actionPerformed(ActionEvent oActionEvent)
	{
		_oErrorLabel.hide();
		_oStatusLabel.hide();
		
		if (oActionEvent.getSource() == _oSaveBtn)
		{
		   try
		   {
				if (_oListBox.getSelectedValue() == null)
				{
					_oErrorLabel.showText("No timezone selected");
					return;
				}

				// After a successful save, the list is reloaded and the new active zone
				// reselected. After a refused save, only the selection and the active-zone label
				// are refreshed.
				if (changeTimeZone())
				{
				   buildZoneModel();
				   refreshModel();
				   _oStatusLabel.show();
				}
				else
				{
					refreshModel();
					
					_oErrorLabel.showText(
					   "JobServer must be in IDLE state for changes to be allowed");
				}
		   }
		   catch(ServerTxException oTxEx)
		   {
			   AppLog.logMsg(_oErrorLabel, oTxEx);
		   }
		}
		  else if (oActionEvent.getSource() == _oCustomZoneBtn)
		  {
		   try
		   {
				// A blank or whitespace-only field stops here, before any server call.
				if ( !validateCustomTimeZoneField() )
				{
					_oErrorLabel.showText(
					   "No custom GMT timezone specified");
                    return;
				}


				if (changeCustomTimeZone())
				{
				   buildZoneModel();
				   refreshModel();
				   _oStatusLabel.show();
				}
				else
				{
					refreshModel();
					
					_oErrorLabel.showText(
					   "JobServer must be in IDLE state for changes to be allowed");
				}
		   }
		   catch(ServerTxException oTxEx)
		   {
				AppLog.logMsg(_oErrorLabel, oTxEx);
		   }
		}
		else
		if (oActionEvent.getSource() == _oRefreshBtn)
		{
 		   try
		   {
				buildZoneModel();
		        refreshModel();	
		   }
		   catch(ServerTxException oTxEx)
		   {
			   AppLog.logMsg(_oErrorLabel, oTxEx);
		   }
		}
	}

	
	private void buildZoneModel()
		throws ServerTxException
	{
		ServerAccess oAccess = new ServerAccess();
		String[] arTimezones = 
			   oAccess.getDisplayableAvailableTimeZones();
		
		_oListModel = new DefaultListModel(arTimezones);
		_oListBox.setModel(_oListModel);
	}
	
	
	private void refreshModel()
		throws ServerTxException
	{
		ServerAccess oAccess = new ServerAccess();
		String oActiveZoneName = oAccess.getCurrentActiveTimeZone();
	   
		// Rebuilds the list's entry format so the same string can be found by indexOf below. For
		// example, ID GMT gives GMT -- Greenwich Mean Time in an English default locale.
		String oTimeZoneName = TimeZone.getTimeZone(oActiveZoneName).getDisplayName();
		   
		String oActive = oActiveZoneName + " -- " + oTimeZoneName;
		   
		_oCurrentActiveTimeZoneName.setText(oActive);
           
        // clear custom field after refresh
        _oCustomZoneField.setText("");
		   
		int iIndex = _oListModel.indexOf(oActive);
		   
		// A miss leaves the list selection as it was. In debug mode, the active string and every
		// available name are logged so the mismatch can be compared.
		if (iIndex >= 0)
		   _oListBox.setSelectedIndex(iIndex);
		else
		   if (WebLog.getInstance().isDebugMode())
		   {
		      WebLog.getInstance().logMsg("Selected timezone name: " + oActive);
			   	
			  String[] arTimezones = oAccess.getDisplayableAvailableTimeZones();
			   
			  for (int i=0; i<arTimezones.length; i++)
			     WebLog.getInstance().logMsg("All timezone names: " + arTimezones[i]);
		   }
	}
	

	private boolean changeTimeZone()
		throws ServerTxException
	{
		ServerAccess oAccess = new ServerAccess();
		
		String oZone = (String)_oListBox.getSelectedValue();
		// Assumes the selected entry contains " -- "; the part before it is the zone ID sent to
		// the server.
		int iIndex = oZone.indexOf(" -- ");
		
		String oActive = oZone.substring(0, iIndex);
		
		return(oAccess.saveNewTimeZone(oActive));	
	}
    
    
    private boolean changeCustomTimeZone()
        throws ServerTxException
    {
    	ServerAccess oAccess = new ServerAccess();
		
		String oZone = _oCustomZoneField.getText();
		// TimeZone.getTimeZone normalizes custom IDs, so a field of " GMT+5 " becomes GMT+05:00.
		// Any unrecognized text falls back to GMT, which is then saved.
		String oActive = TimeZone.getTimeZone(oZone.trim()).getID();
		return(oAccess.saveNewTimeZone(oActive));
    }

    
    private boolean validateCustomTimeZoneField()
    {
    	return (_oCustomZoneField != null &&
                _oCustomZoneField.getText().trim().length() != 0);
    }
}
