/*
 * Builds the administration tab that shows the job server engine's status and its primary and
 * secondary host roles, and lets an operator start, stop or refresh the engine. The constructor
 * lays out the status line, a host grid, an optional checkbox, the start and stop buttons, a
 * refresh button, a log link and an empty log area. It registers this panel as the action listener
 * on each of those controls and then calls updateGuiState once. updateGuiState looks up the active
 * engine host, pings the other host, reads the server mode into _iMode and enables or greys out
 * the buttons to match. actionPerformed makes the requested ServerAccess call and then calls
 * updateGuiState again, so the start-failure check and the scheduling button both rely on the
 * _iMode that refresh stores; selectionChange runs the same refresh whenever the tab is selected.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.ConfirmButton;
import echopoint.PushButton;
import echopoint.Separator;

import java.rmi.RemoteException;

import nextapp.echo.CheckBox;
import nextapp.echo.Color;
import nextapp.echo.Container;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.ContainerException;
import dranovel.jobserver.access.DomainProcAccess;
import dranovel.jobserver.access.RemoteAppResourceProxy;
import dranovel.jobserver.access.ServerAccess;
import dranovel.jobserver.access.ServerStateException;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.SystemDetails;
import dranovel.jobserver.util.MuleWebServerMuleClientAccess;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.SelectableViewListener;
import dranovel.wgf.base.WebLog;

/**
 * Panel tab that provides start-up/shutdown GUI interface of JobServer.
 *
 * @see SysAdminInstance
 * 
 */

//package scope implementation

class StartStopPanelTab extends Panel
    implements ActionListener, SelectableViewListener
{

    /**
     * Font for the status caption; STATUS_LABEL_FONT differs only in its style value and its size
     * of 12.
     */
    public static final Font LABEL_FONT = new Font(Font.VERDANA, 1, 14);

    /**
     * Font for the startup log heading that appears above a StartupLogPanel after a start request.
     */
    public static final Font STATUS_LABEL_FONT = new Font(Font.VERDANA, 0, 12);


    /**
     * Status text used when ServerAccess.getServerMode throws ServerTxException; the start buttons
     * stay enabled in that case.
     */
    public static final String ENV_UNAVAILABLE =
        "Container Not Available";
    /**
     * Text for mode 1, the only mode in which both start buttons are enabled.
     */
    public static final String SERVER_NOT_STARTED =
        "IDLING";
    /**
     * Text for mode 5; only the immediate shutdown button stays enabled while it is shown.
     */
    public static final String SERVER_GSHUTDOWN =
        "Graceful Shutdown in Progress (click Refresh for update)....";
    /**
     * Text for mode 6, in which all four start and stop buttons are disabled.
     */
    public static final String SERVER_XSHUTDOWN =
        "Immediate Shutdown in Progress (click Refresh for update)....";
    /**
     * Text for mode 2; it is also the mode in which the scheduling button calls disableAll.
     */
    public static final String SERVER_NORMAL =
        "RUNNING";
    /**
     * Text for mode 8.
     */
    public static final String RUNNING_JOB_PROC_SUSPENDED = 
        "RUNNING (Job Processing Suspended)";
    /**
     * Text for mode 3.
     */
    public static final String RUNNING_JOB_PROC_SCHED_SUSPENDED = 
        "RUNNING (Scheduling & Job Processing Suspended)";
    /**
     * Text for mode 4.
     */
    public static final String RUNNING_SCHEDULER_SUSPENDED = 
        "RUNNING (Scheduling Suspended)";


    /**
     * actionPerformed casts this to SysAdminInstance for the log panel, so an AuthInstance of any
     * other type fails there with a ClassCastException.
     */
    private AuthInstance _oAppInstance = null;
    private Label _oStatusLabel = null;
    /**
     * The constructor's "ON" is overwritten by updateGuiState before the tab is shown; a mode
     * outside 1 to 6 and 8 sets the text to null.
     */
    private Label _oStatusInfo = null;

    /**
     * Area below the separator; actionPerformed empties it on every event and refills it with
     * either the syslog panel or the startup log.
     */
    private Container _oStartupLogContainer = new Container();
    /**
     * One label instance is re-added after each removeAll, so it is created once and never copied.
     */
    private Label _oStartupLogLabel = null;

    private PushButton _oGStartBtn = null;
    private PushButton _oStartBtn = null;

    private ConfirmButton _oGStopBtn = null;
    private ConfirmButton _oXStopBtn = null;

    /**
     * actionPerformed handles its click by _iMode: mode 2 calls disableAll, modes 3 and 4 call
     * enableAll, and any other mode does nothing.
     */
    private ConfirmButton _oSchedQueueBtn = new ConfirmButton(
           "This text gets set dynamically");

    /**
     * Created only when the factory reports both the config GUI and the feature as available;
     * every later use checks it for null.
     */
    private CheckBox _oMuleEnabledCBox = null;
    /**
     * Last value read from the system details or saved; saveMuleSettings compares the checkbox
     * with it, so only a real change is written.
     */
    private boolean _bOldMuleEnabledState = false;

    /**
     * Filled by updateGuiState with a host name plus a role suffix, for example "a (active)".
     */
    private Label _oPrimaryLabel = new Label();
    private Label _oSecondaryLabel = new Label();

    private PushButton _oRefreshBtn = null;

    /**
     * Hidden until updateGuiState finds the license invalid; the next action hides it again before
     * that action is processed.
     */
    private Label _oLicenseLabel = new Label();    
    /**
     * Shared label for read errors, the checkbox note and start or stop failures; it is hidden at
     * the start of every action.
     */
    private Label _oErrorLabel = new Label();


    /**
     * Clicking it shows the syslog panel and skips both the server calls and the state refresh.
     */
    private PushButton _oShowLogBtn = new PushButton("Show Startup/Runtime Logs");

    // last server mode read in updateGuiState
    private int _iMode = 0;


    /**
     * Default Constructor -- should never be invoked
     */
    private StartStopPanelTab()
    { }

    /**
     * Use this constructor to create and initialize object.
     */

    public StartStopPanelTab(AuthInstance poAppInstance)
    {
        // Stored first so that the log link handler can pass it on later.
        _oAppInstance = poAppInstance; 
        //add general help info
        this.setInsets(new Insets(10,10));
        // Help link shown at the top of the tab, with a width and height of 580 and 570.
        this.add( new HelpPanel(
            "help-docs/startStop-help.html",
            580, 570 ) );

        setHorizontalAlignment(4);

        Container oContainer = null;

        // Main Grid
        Grid oMainGrid = new Grid();
        oMainGrid.setCellMargin(5);

        // Column counter var
        int iCol = 0;
        // Row cursor: each block below increments it before it places its row, and the checkbox
        // block adds two extra rows only when the checkbox exists.
        int iRow = 0;

        // ------------------------------------------
        //  Add Server Status field 
        // ------------------------------------------
     
        add( Filler.createVerticalStrut(5) );

        //oStatusLabel
        oContainer = new Container();
        // The caption and the value sit side by side in one container; only _oStatusInfo's text
        // changes afterwards.
        _oStatusLabel = new Label("JobServer Engine Status:  ");
        _oStatusLabel.setFont(LABEL_FONT);
        _oStatusInfo = new Label("ON");
        oContainer.add(_oStatusLabel);
        oContainer.add(_oStatusInfo);
        
        add(oContainer); 

        add( Filler.createVerticalStrut(5) );

        
        // Host grid with labels in column 0 and values in column 1, row 0 for the primary host and
        // row 1 for the secondary.
        Grid config = new Grid();

        Label oPrimaryHostLabel = new Label("Primary Host: ");
        config.add(0,0,oPrimaryHostLabel); 
        config.add(1,0,_oPrimaryLabel);

        Label oSecondaryHostLabel = new Label("Secondary Host: ");
        config.add(0,1,oSecondaryHostLabel); 
        config.add(1,1,_oSecondaryLabel);
        
        
        //HOT STANDBY -- if it is not standard product than allow this display
        if ( !ResourceFactory.getInstance().getMuftah().isStandardProduct() ) 
        {
            // The grid is built in every case but attached only for a non-standard product;
            // updateGuiState still sets its labels when it is not shown.
            add( config );
            add( Filler.createVerticalStrut(5) );
        }


        // The error label starts hidden; the empty label added just before it serves as a spacer
        // line.
        _oErrorLabel.setVisible(false);
        _oErrorLabel.setForeground( Color.RED );
        add(new Label(""));
        add(_oErrorLabel);

        // ------------------------------------------------------
        // add layout spacer
        // ------------------------------------------------------

        oMainGrid.add(0, iRow, Filler.createVerticalStrut(15) );

        
        //insert checkboxes for enabling mule
        
        if(ResourceFactory.getInstance().isMuleConfigGUIEnabled() && 
                                ResourceFactory.getInstance().isMuleAvailable()) {

            // This checkbox reports to actionPerformed, which saves its value and returns without
            // a state refresh.
            _oMuleEnabledCBox = new CheckBox(
                "Initialize Mule Server/Container when JobServer is Started");
            iRow++;
            Grid.Cell oMuleCbCell = oMainGrid.add(0,iRow, _oMuleEnabledCBox);
            oMuleCbCell.setHorizontalAlignment(4);
            // Spans both columns so that it sits above the pair of start buttons.
            oMuleCbCell.setColumnSpan(2);

            // point listener to this object
            _oMuleEnabledCBox.addActionListener(this);
            iRow++;

            oMainGrid.add(0,iRow, Filler.createVerticalStrut(10) );
        
        }


        // ---------------------------------------------------------
        // add Gradual Startup and Normal Startup buttons
        // ---------------------------------------------------------
        
        _oGStartBtn = new PushButton("Gradual Startup");
        _oStartBtn = new PushButton("Normal Startup");

        iRow++;
        // Gradual start goes in column 0 and normal start in column 1 of the same row.
        oMainGrid.add(0,iRow, _oGStartBtn).setHorizontalAlignment(4);
        oMainGrid.add(1,iRow, _oStartBtn).setHorizontalAlignment(4);

        iRow++;
        oMainGrid.add(0,iRow, Filler.createVerticalStrut(5) );


        // place the enable/ disable button here
        // ----------------------------------------------------------------
        // if we are in scheduling suspended mode we have the option to
        // immed. queue from here
        // ----------------------------------------------------------------
        iRow++;
         // Starts hidden; its confirmation message is set here, so the click handler needs no
         // further setup.
         _oSchedQueueBtn.setVisible(false);
        _oSchedQueueBtn.setMessage("Are you sure you want to fully startup JobServer?");
            Grid.Cell oEnableBtnCell = 
                oMainGrid.add(0,iRow, _oSchedQueueBtn);
            oEnableBtnCell.setHorizontalAlignment(4);
            oEnableBtnCell.setColumnSpan(2);
        iRow++;
        oMainGrid.add(0, iRow, Filler.createVerticalStrut(5) );
        

        // ---------------------------------------------------------
        // add Graceful Stop and XStop buttons
        // ---------------------------------------------------------

        _oGStopBtn = new ConfirmButton("Graceful Shutdown");
        // ConfirmButton shows this message and asks for confirmation before the click reaches
        // actionPerformed.
        _oGStopBtn.setMessage("Are you sure you want to initiate a Graceful Shutdown?");

        _oXStopBtn = new ConfirmButton("Immediate Shutdown");
        _oXStopBtn.setMessage("Are you sure you want to initiate an Immediate Shutdown?");


        iRow++;
        // Same two-column layout as the start buttons, graceful stop on the left and immediate
        // stop on the right.
        oMainGrid.add(0,iRow, _oGStopBtn).setHorizontalAlignment(4);
        oMainGrid.add(1,iRow, _oXStopBtn).setHorizontalAlignment(4);


        iRow++;
        oMainGrid.add(0,iRow, Filler.createVerticalStrut(20) );



        // -------------------------------------------------------
        // Add Refresh Button and point event listener to this panel
        // -------------------------------------------------------
        _oRefreshBtn = new PushButton("Refresh");
        // actionPerformed has no branch of its own for Refresh, so its click falls through to the
        // shared updateGuiState call.
        _oRefreshBtn.addActionListener(this);

        iRow++;
        Grid.Cell oRefreshCell = oMainGrid.add(0,iRow, _oRefreshBtn);
        oRefreshCell.setHorizontalAlignment(4);
        // Spans both columns so that it sits under the stop buttons.
        oRefreshCell.setColumnSpan(2);
        iRow++;


        // finally add the grid
        add(oMainGrid);

        
        // A separate panel lets the log link take its own alignment instead of the tab's.
        Panel oLogPanel = new Panel();
        
        // Plain rendering in blue with the link font makes the button look like a text link.
        _oShowLogBtn.setComplexRendering(false);
        _oShowLogBtn.setForeground(Color.BLUE);
        _oShowLogBtn.setFont(LookFeel.LINK_TEXT);
        oLogPanel.setHorizontalAlignment(2);
        add(oLogPanel);
        oLogPanel.add(_oShowLogBtn);
        _oShowLogBtn.addActionListener(this);

        _oLicenseLabel.setVisible(false);
        _oLicenseLabel.setForeground( Color.RED );
        // Puts a spacer in the row after the refresh button; the grid is already attached to the
        // panel, so it still appears there.
        oMainGrid.add(0, iRow, Filler.createVerticalStrut(10) );
        add(_oLicenseLabel);
        
        // ------------------------------------------------------
        //add logs
        // ------------------------------------------------------
        add( new Separator() );
        add( Filler.createVerticalStrut(10) );

        // Empty at construction; only actionPerformed fills it.
        add( _oStartupLogContainer );

        _oStartupLogLabel = new Label("JobServer Startup Log");
        _oStartupLogLabel.setFont( STATUS_LABEL_FONT);

        // ------------------------------------------------------
        //  Add listeners.
        // ------------------------------------------------------

        _oGStartBtn.addActionListener(this);
        _oStartBtn.addActionListener(this);
        _oGStopBtn.addActionListener(this);
        _oXStopBtn.addActionListener(this);
        _oSchedQueueBtn.addActionListener(this);
        // Start, stop and scheduling clicks all go through the single actionPerformed, which tells
        // them apart by event source.
        _oRefreshBtn.addActionListener(this);

         // trigger the gui status check
        updateGuiState();
        
    }

    /**
     * updates the gui according to jobserver state/mode
     */
    private void updateGuiState()
    {        
        // Configured host names; either can be null, and that choice selects the branches below.
        String stPrimaryServer = ResourceFactory.getInstance().getPrimaryServer();

        String stSecondaryServer = ResourceFactory.getInstance().getSecondaryServer();

        // The local host name is used only when no primary server is configured.
        String stLocalHost = ResourceFactory.getInstance().getHostName();

        //HOT STANDBY
        String stActive = null;

        //first attempt to recreate a broken connection -- this is first check
        //if environment running/accessible
        try {
            // Looks up the active engine host. A remote or container failure flags the proxy for
            // reset and leaves stActive null.
            stActive =  RemoteAppResourceProxy.getInstance().getEJServerInf().getEngineHostname();
        } catch (RemoteException e) { 
            // Flagging the reset lets the next getEJServerInf call rebuild the connection, which
            // the retry below depends on.
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset(); 
        } catch (ContainerException e) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset(); 
        }

        // the stActive may have been initially reset so we allow
        // one attempt
        if ( stActive == null ) {

            try {
                // Second attempt after a reset flag; if it also fails, stActive stays null and
                // both configured hosts are shown as not responding.
                stActive =  RemoteAppResourceProxy.getInstance().getEJServerInf().getEngineHostname();
            } catch (RemoteException e) {
                RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            } catch (ContainerException e) {
                RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            }            
        }

        
        // Empty strings rather than null, so an unconfigured host clears its label instead of
        // keeping older text.
        String stPrimaryInfo = "";
        String stSecondaryInfo = "";
        // Example: primary "a", secondary "b" and no engine reached give "a(not responding)" and
        // "b(not responding)", with no space before the parenthesis, unlike the other suffixes.
        if ( stActive == null ) { //JS not running
            if ( stPrimaryServer != null) {
                stPrimaryInfo = stPrimaryServer + "(not responding)";
            }
            if ( stSecondaryServer != null ) {
                stSecondaryInfo = stSecondaryServer + "(not responding)";
            }
            
        } else if ( stPrimaryServer == null) {
            //only one server registered
            stPrimaryInfo = stLocalHost;
            if (stActive !=null)
                stPrimaryInfo += " (active)";
            
        }
        else {
        
            // Both names are configured here; the code starts from the plain names and then
            // appends role suffixes.
            stPrimaryInfo = stPrimaryServer;
            if (stSecondaryServer !=null)
                stSecondaryInfo = stSecondaryServer;
            
            // Example: active "a" equals primary "a" and a ping of secondary "b" returns 0, giving
            // "a (active)" and "b (standby)"; a nonzero ping code gives "b (not responding)".
            if ( stActive.equals( stPrimaryServer ) ) {
                
                stPrimaryInfo += " (active)";
                
                if (stSecondaryServer != null) {
                    //test secondary connection
                    int iRetCode = MuleWebServerMuleClientAccess.getInstance().invokePing(stSecondaryServer);
                    if ( iRetCode != 0 )
                        stSecondaryInfo += " (not responding)";
                    else
                        stSecondaryInfo += " (standby)";
                    
                }
            }
            else if ( ( stSecondaryServer!=null ) && (stActive.equals( stSecondaryServer ) ) ) {
                    
                // The secondary is active, so the primary is pinged to choose between standby and
                // not responding; if the active name matches neither host, both keep their plain
                // names.
                stSecondaryInfo += " (active)";

                //test primary connection
                int iRetCode = MuleWebServerMuleClientAccess.getInstance().invokePing(stPrimaryServer);
                if ( iRetCode != 0 )
                    stPrimaryInfo += " (not responding)";
                else 
                    stPrimaryInfo += " (standby)";
            
            }

        }        
        
        // Set even when the host grid is not attached.
        _oPrimaryLabel.setText(stPrimaryInfo); 
        _oSecondaryLabel.setText(stSecondaryInfo); 
        
        // Status text chosen by mode; it stays null for any mode that the branches below do not
        // list.
        String offline = null;
        // set state
        ServerAccess oServer = new ServerAccess();

        try {

                // Stored in the field so that actionPerformed can read this value after its own
                // server call and refresh.
                _iMode = oServer.getServerMode();
                // Mode 5: a graceful shutdown is running, so only an immediate shutdown can still
                // be requested.
                if (_iMode == 5) 
			{
                offline = SERVER_GSHUTDOWN;

                _oGStartBtn.setEnabled(false);
                _oGStartBtn.setForeground(Color.LIGHTGRAY);

                _oStartBtn.setEnabled(false);
                _oStartBtn.setForeground(Color.LIGHTGRAY);

                _oGStopBtn.setEnabled(false);
                _oGStopBtn.setForeground(Color.LIGHTGRAY);

                _oXStopBtn.setEnabled(true);
                _oXStopBtn.setForeground(Color.BLACK);
					
            } else if (_iMode == 6) 
            {
                // Mode 6: an immediate shutdown is running, so every start and stop button is
                // disabled.
                offline = SERVER_XSHUTDOWN;

                _oGStartBtn.setEnabled(false);
                _oGStartBtn.setForeground(Color.LIGHTGRAY);

                _oStartBtn.setEnabled(false);
                _oStartBtn.setForeground(Color.LIGHTGRAY);

                _oGStopBtn.setEnabled(false);
                _oGStopBtn.setForeground(Color.LIGHTGRAY);

                _oXStopBtn.setEnabled(false);
                _oXStopBtn.setForeground(Color.LIGHTGRAY);

            } 
            else if (_iMode == 4 ||
                    _iMode == 3 || 
                    _iMode == 2 ||  
                    _iMode == 8)
            {
                // Modes 2, 3, 4 and 8 are running states: the start buttons are disabled, the stop
                // buttons are enabled, and the mode chooses the status text.
                _oGStartBtn.setEnabled(false);
                _oGStartBtn.setForeground(Color.LIGHTGRAY);
                _oStartBtn.setEnabled(false);
                _oStartBtn.setForeground(Color.LIGHTGRAY);
                _oGStopBtn.setEnabled(true);
                _oGStopBtn.setForeground(Color.BLACK);
                _oXStopBtn.setEnabled(true);
                _oXStopBtn.setForeground(Color.BLACK);

                if (_iMode == 2)
                    offline = SERVER_NORMAL;
                else if (_iMode == 3)
                    offline = RUNNING_JOB_PROC_SCHED_SUSPENDED;
                else if (_iMode == 4)
                    offline = RUNNING_SCHEDULER_SUSPENDED;
                else if (_iMode == 8)
                    offline = RUNNING_JOB_PROC_SUSPENDED;
            }
            else if (_iMode == 1) 
			{
                // Mode 1 is idle: the start buttons are enabled and the stop buttons are disabled.
                offline = SERVER_NOT_STARTED;

                _oGStartBtn.setEnabled(true);
                _oGStartBtn.setForeground(Color.BLACK);

                _oStartBtn.setEnabled(true);
                _oStartBtn.setForeground(Color.BLACK);

                _oGStopBtn.setEnabled(false);
                _oGStopBtn.setForeground(Color.LIGHTGRAY);

                _oXStopBtn.setEnabled(false);
                _oXStopBtn.setForeground(Color.LIGHTGRAY);
            }

            // Runs inside the try, so a ServerTxException leaves the text to the catch block; an
            // unlisted mode sets null and leaves the buttons as they were last set.
            _oStatusInfo.setText(offline);
        }
        catch (ServerTxException e)
        {
            // indicates container was not bound. 
            // set the status to "Container Not Available"
            _oGStartBtn.setEnabled(true);
            // An unbound container is handled like idle, with the start buttons enabled and the
            // stop buttons disabled, so an operator can still start the server.
            _oGStartBtn.setForeground(Color.BLACK);

            _oStartBtn.setEnabled(true);
            _oStartBtn.setForeground(Color.BLACK);

            _oGStopBtn.setEnabled(false);
            _oGStopBtn.setForeground(Color.LIGHTGRAY);

            _oXStopBtn.setEnabled(false);
            _oXStopBtn.setForeground(Color.LIGHTGRAY);

            _oStatusInfo.setText(ENV_UNAVAILABLE);
        }
        
        // The checkbox is reloaded from the stored system details on every refresh; a read failure
        // shows an error and falls back to unchecked.
        if (_oMuleEnabledCBox != null )
        {
            //find out if MULE enabled in system details
                    
            DomainProcAccess oDomainProc = new DomainProcAccess();
            SystemDetails sysDetails = null;

            try{ 
                sysDetails = oDomainProc.getSystemDetailsRO(); 
             } catch (ServerTxException e){ 
                _oErrorLabel.setVisible(true);
                _oErrorLabel.setText(
                "Problem reading System details from database");
                // Logged as well as shown, because the label text does not include the exception.
                WebLog.getInstance().logError(e);
            }
                    
            // Null details, which means the read failed, count as disabled; the old-state field is
            // reset along with the box, so saveMuleSettings sees no pending change.
            if ( sysDetails != null && sysDetails.isMuleEnabled() ) {
                _oMuleEnabledCBox.setSelected(true);
                _bOldMuleEnabledState = true;
            } else {
                _oMuleEnabledCBox.setSelected(false);
                _bOldMuleEnabledState = false;                        
            }
        }
         
        // This code only ever shows the warning; actionPerformed hides it at the next action, and
        // this check shows it again if it still applies.
        if(!ResourceFactory.getInstance().getMuftah().isMuftahValid() ) {
            _oLicenseLabel.setVisible(true);       
            _oLicenseLabel.setText(
                "Warning your license is not valid. " +
                "This will limit product functionality. " +
                "Contact customer service for assistance");
        }
         
    }

    /**
     *  saveMuleSettings() Save Gui settings for mule/jobserver integration 
     */
    private void saveMuleSettings() throws ServerTxException
    {
    
        // Writes only when the box exists and differs from the last known state; for example, old
        // false with the box checked calls saveMuleServerState(true) and sets old to true, so a
        // repeat event writes nothing.
        if(_oMuleEnabledCBox != null && 
                    _bOldMuleEnabledState != _oMuleEnabledCBox.isSelected() )
        {
    
            ServerAccess oServer = new ServerAccess();
            // If this throws ServerTxException, the old state is not updated, so the next checkbox
            // event tries the save again.
            oServer.saveMuleServerState( _oMuleEnabledCBox.isSelected() );
    
            //reset the old state so we know we can allow or disallow
            //a new save
            _bOldMuleEnabledState = _oMuleEnabledCBox.isSelected();
        }
    
    
    }

    /**
    * Interface method implementation, capture user action event here
    *
    */
    public void actionPerformed(ActionEvent poEvent)
    {

        // Clears the messages from the previous action first; the refresh at the end brings back
        // any message that still applies.
        if (_oLicenseLabel.isVisible() ) {
            _oLicenseLabel.setVisible(false);       
        }
        if (_oErrorLabel.isVisible() ) {
            _oErrorLabel.setVisible(false);       
        }

        // start up logs may or may not be visible -- we don't know
        _oStartupLogContainer.removeAll();

        // Log link: adds a new syslog panel, marks it selected at once and returns before any
        // server call or state refresh.
        if (poEvent.getSource() == _oShowLogBtn)
        {
            SyslogPanelTab oLogPanel = new SyslogPanelTab(
                                            (SysAdminInstance)_oAppInstance);
            oLogPanel.selectionChange(true);
            _oStartupLogContainer.add(oLogPanel);
            return;
        }


        try
        {
            // One ServerAccess serves every branch below; its exceptions go to the catch blocks at
            // the end.
            ServerAccess oServer = new ServerAccess();
            
            //second test, so we can avoid sending out error message
            if (poEvent.getSource() == _oMuleEnabledCBox)
            {
                // The note appears only when the option is turned on; turning it off saves without
                // a message.
                if(_oMuleEnabledCBox.isSelected())
                {
                    _oErrorLabel.setVisible(true);
                    _oErrorLabel.setText(
                        "Note: This change will only take effect when " +
                        "JobServer is started or restarted.");
                }


                // A ServerTxException thrown by the save goes to the catch below, which reports it
                // as a startup failure and then refreshes the state.
                saveMuleSettings();
                //return so we don't refind our gui state!
                return;

            }
            
            // edit can be enabe/disable scheduling or job processing 
            // depending on what mode/state we are in
            if (poEvent.getSource() == _oSchedQueueBtn) 
            {
                // Uses the mode from the last refresh, not a fresh read: 2 calls disableAll, 3 or
                // 4 call enableAll, and other modes do nothing.
                if ( _iMode == 2 ) 
                    oServer.disableAll(); 
                else if(_iMode == 3 ||  
                        _iMode == 4)
                {
                    oServer.enableAll(); 
                }
            }
            else if (poEvent.getSource() == _oGStartBtn)
            {
                
                // Gradual start passes 3 and normal start passes 1; either one then shows the
                // startup log below the buttons.
                oServer.start( 3 );

                _oStartupLogContainer.add(new Separator() );
                _oStartupLogContainer.add(_oStartupLogLabel);
                // A new StartupLogPanel reads the log file when it is constructed, so each click
                // shows the file as it is at that moment.
                _oStartupLogContainer.add(new StartupLogPanel());

            }
            else if (poEvent.getSource() == _oStartBtn)
            {

                oServer.start( 1 );

                _oStartupLogContainer.add(new Separator() );
                _oStartupLogContainer.add(_oStartupLogLabel);
                _oStartupLogContainer.add(new StartupLogPanel());

            }
            else if (poEvent.getSource() == _oGStopBtn)
            {
                
                // The status then reads mode 5 if the server reports it, which leaves only the
                // immediate shutdown button enabled.
                oServer.shutdownGracefully();
                
            }
            else if (poEvent.getSource() == _oXStopBtn)
            {
                
                // The status then reads mode 6 if the server reports it, which disables every
                // start and stop button.
                oServer.shutdownNow();
                
            }

            // always refresh the gui state at the end of event handling
            updateGuiState();

            // a server still idling after a start request means the
            // startup failed
            if ( ( poEvent.getSource() == _oGStartBtn || poEvent.getSource() == _oStartBtn )
            && _iMode == 1) 
            {
                // Example: Normal Startup calls start(1), the refresh still reads mode 1 (idle),
                // and this message appears; any other mode leaves the label hidden.
                _oErrorLabel.setVisible(true);
                _oErrorLabel.setText("Startup Failed: Check Startup Log for details");
            }
        }
        catch (ServerTxException e) 
        {
            // The failure is logged with its exception before the short message is shown.
            WebLog.getInstance().logError( "Failure accessing JobServer", e);
            // the following reports a shutdown failure for the stop buttons and a
            // startup failure otherwise (we get exception when calling master db)
            _oErrorLabel.setVisible(true);
            // The two stop buttons produce "Shutdown Failed"; every other source, including the
            // checkbox, Refresh and the scheduling button, produces "Startup Failed".
            _oErrorLabel.setText(
                    ((poEvent.getSource() == _oGStopBtn || poEvent.getSource() == _oXStopBtn)
                        ? "Shutdown Failed" : "Startup Failed") +
                    ": Problem accessing JobServer process" +
                    " - Check Startup Log for details");

            // Refreshes after the failure so that the buttons match whatever mode the server
            // reports now.
            updateGuiState();
        }
        catch (ServerStateException e) 
        {
            // A state error shows no message; the refresh alone displays the current mode and
            // button states.
            updateGuiState();
        } 

    }

    /**
     * Method implementation from SelectableViewListener interface.
     * Refreshes the gui state when the tab is selected.
     */
    public void selectionChange (boolean pbSelected)
    {
        // Only selection triggers a refresh; deselection does nothing.
        if (pbSelected)
        {
            this.updateGuiState();

        }

    } //end selectionChange
}
