package dranovel.jobserver.webapp.sysadmin;

import echopoint.ConfirmButton;
import echopoint.GroupBox;
import echopoint.PushButton;
import echopoint.Separator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import nextapp.echo.ButtonGroup;
import nextapp.echo.CheckBox;
import nextapp.echo.Color;
import nextapp.echo.Container;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.RadioButton;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.QueueAccess;
import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.access.ServerAccess;
import dranovel.jobserver.access.ServerStateException;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.SchedulerInfo;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.JScriptDateTimeSecField;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.SelectableViewListener;
import dranovel.wgf.base.WebAppConfig;

//--------------------------------------------------------------------------------------
/**
 * Panel that edits Scheduler properties.<br>
 * IMPORTANT: We use Scheduler's model for GUI widgets update so instead of caching
 * model data, we go back to the model on each display refresh. This is because server
 * model can be changed dynamically and this makes caching data locally very messy.
 *
 */
public class SchedulerTab extends Panel
                          implements ActionListener, SelectableViewListener
{
  /**
   * Used both to display times and to parse the user's clock entry, so its pattern must match what
   * the clock field returns, or parsing fails and the save is refused with an error.
   */
  private SimpleDateFormat      _oUserDateFormat = new SimpleDateFormat("MMM d, yyyy  hh:mm:ss a z");
  private AuthInstance         _oAppInstance = null;


  private Label                 _oServerStatusLabel = new Label();
  private Label                 _oSchedulerClockLabel = null;
  private Label                 _oErrorLabel = null;
  private AppStatusLabel        _oStatusLabel = new AppStatusLabel();
  private PushButton            _oRefreshTopBtn = null;
  private ConfirmButton         _oSaveEngineStatusBtn = null;

  // Widgets related to Time Machine feature
  private Label        _oSchedWakeupTimeLabel = null;
  private CheckBox              _oSchedTestModeBox = null;
  private TextField             _oJobServerClock = null;
  private CheckBox              _oDisableJobsBox = null;
  private TextField             _oJumpIncrementField = null;
  private TextField             _oSleepIncrementField = null;
  private PushButton            _oSaveBtn = null;
  private PushButton            _oRefreshBottomBtn = null;
  private Container             _oTimeMachineContainer = null;

  /**
   * Holds the clock text last shown in _oJobServerClock. It starts empty and is set only by
   * refreshModel in dev mode.
   */
  private String                _stClockChangeValue = "";
  private boolean               _bGuiInitialized = false;

  private GroupBox        _oSchedulerGroupBox = new GroupBox();
  private RadioButton     _oSchedAllowBox = new RadioButton("Allow System Wide Job Scheduling");
  private RadioButton     _oSchedSuspendBox = new RadioButton("Suspend System Wide Job Scheduling");


  private GroupBox        _oQueueGroupBox = new GroupBox();
  private RadioButton     _oQueueAllowBox = new RadioButton("Allow System Wide Job Processing");
  private RadioButton     _oQueueSuspendBox = new RadioButton("Suspend System Wide Job Processing");

 //constructors

 private SchedulerTab()
 {
   //hide default constructor
 }

 /**
  * Widgets are not built here. initGUI runs on the first selectionChange(true).
  */
 public SchedulerTab(AuthInstance oAppInstance)
 {
   _oAppInstance = oAppInstance;

 } // end of constructor


 //Initialize GUI

 private void initGUI()
 {
   Font oBoldFont = null;

   setInsets(new Insets(10, 10));
   setHorizontalAlignment(2);

   HelpPanel oHelpPanel = new HelpPanel("help-docs/schedulerView-help.html", 580, 570);
   add(oHelpPanel);

   AppTitlePanel oAppTitlePanel =
   new AppTitlePanel("Job Scheduling and Processing");
   add(oAppTitlePanel);


   oBoldFont = new Font(Font.ARIAL, 1, 12);

   // build the widgets
   setupWidgets(oBoldFont);

   add(Filler.createVerticalStrut(5));

   add(_oRefreshTopBtn);

   add(Filler.createHorizontalStrut(5));

   add(_oSaveEngineStatusBtn);

   add(Filler.createHorizontalStrut(5));

   add(_oErrorLabel);

   add(_oStatusLabel);

   add(Filler.createVerticalStrut(20));

   Label  oStateLabel = new Label("JobServer Engine Status: ");
   oStateLabel.setFont(oBoldFont);
   add(oStateLabel);
   add(_oServerStatusLabel);

   add(Filler.createVerticalStrut(15));

   Label  oSysClockLabel = new Label("System Clock: ");
   oSysClockLabel.setFont(oBoldFont);
   add(oSysClockLabel);
   add(_oSchedulerClockLabel);

   add(Filler.createVerticalStrut(20));

   Grid goGridBox = new Grid();
   add(goGridBox);
   goGridBox.setBorderSize(0);
   goGridBox.setCellMargin(10);
   goGridBox.add(0, 0, _oSchedulerGroupBox);
   goGridBox.add(1, 0, _oQueueGroupBox);

   add(Filler.createVerticalStrut(20));

   // The time machine widgets exist only in dev mode, because setupWidgets returns before creating
   // them otherwise.
   if (WebAppConfig.getInstance().isDevMode())
   {
     // Add Time Machine to GUI
     add(_oTimeMachineContainer);

     _oTimeMachineContainer.add(Filler.createVerticalStrut(20));

     Separator sep = new Separator();
     _oTimeMachineContainer.add(sep);

     _oTimeMachineContainer.add(Filler.createVerticalStrut(10));

     Label oMachineTitle = new Label("Schedule Time Simulator");
     oMachineTitle.setFont(oBoldFont);
     _oTimeMachineContainer.add(oMachineTitle);

     _oTimeMachineContainer.add(Filler.createVerticalStrut(20));

     Label oWakeupTime = new Label("Scheduler Wakeup Time: ");
     oWakeupTime.setFont(oBoldFont);
     _oTimeMachineContainer.add(oWakeupTime);
     _oTimeMachineContainer.add(_oSchedWakeupTimeLabel);

     _oTimeMachineContainer.add(Filler.createVerticalStrut(10));

     _oTimeMachineContainer.add(_oSchedTestModeBox);

     _oTimeMachineContainer.add(Filler.createVerticalStrut(10));

     _oTimeMachineContainer.add(_oDisableJobsBox);

     _oTimeMachineContainer.add(Filler.createVerticalStrut(10));

     Label oServerClock = new Label("Change Scheduler Clock: ");
     oServerClock.setFont(oBoldFont);
     _oTimeMachineContainer.add(oServerClock);
     _oTimeMachineContainer.add(_oJobServerClock);

     _oTimeMachineContainer.add(Filler.createVerticalStrut(10));

     Label oJumpIncr = new Label("Jump Increment: ");
     oJumpIncr.setFont(oBoldFont);
     _oTimeMachineContainer.add(oJumpIncr);
     _oTimeMachineContainer.add(_oJumpIncrementField);
     _oTimeMachineContainer.add(new Label(" seconds"));

     _oTimeMachineContainer.add(Filler.createVerticalStrut(10));

     Label oSleepIncr = new Label("Wait Time (between jumps): ");
     oSleepIncr.setFont(oBoldFont);
     _oTimeMachineContainer.add(oSleepIncr);
     _oTimeMachineContainer.add(_oSleepIncrementField);
     _oTimeMachineContainer.add(new Label(" seconds"));

     _oTimeMachineContainer.add(Filler.createVerticalStrut(20));

     _oTimeMachineContainer.add(_oSaveBtn);
     _oTimeMachineContainer.add(_oRefreshBottomBtn);
   }

   add(Filler.createVerticalStrut(5));

   // Load the server state once the widgets exist. A transfer failure is shown in the error label
   // instead of stopping the build.
   try
   {
     // update GUI widgets with model data
     refreshModel();
   }
   catch(ServerTxException txe)
   {
     AppLog.logMsg(_oErrorLabel, txe);
   }

 } // end of initGUI

 /**
  * Utility to initialize widgets used for this view, called from a single place,<br>
  * and GUI layout does NOT belong here. IMPORTANT: The time machine set of widgets<br>
  * is only instantiated when the user operates in developer testing mode.
  *
  */
 private void setupWidgets( Font oFont)
 {
   _oSchedulerClockLabel = new Label();

   // Set alert message label
   _oErrorLabel = new Label();
   _oErrorLabel.setForeground(Color.RED);
   _oErrorLabel.setVisible(false);

   // Set System Job Scheduling sub-panel
   ButtonGroup oSchedButtonGroup = new ButtonGroup();
   oSchedButtonGroup.add(_oSchedAllowBox);
   oSchedButtonGroup.add(_oSchedSuspendBox);

   _oSchedulerGroupBox.setTitle("System Job Scheduling Control");
   _oSchedulerGroupBox.setInsets(new Insets(5, 5));

   _oSchedulerGroupBox.add(_oSchedAllowBox);
   _oSchedulerGroupBox.add(_oSchedSuspendBox);

   // Set System Job Processing sub-panel

   ButtonGroup oqueueButtonGroup = new ButtonGroup();
   oqueueButtonGroup.add(_oQueueAllowBox);
   oqueueButtonGroup.add(_oQueueSuspendBox);

   _oQueueGroupBox.setTitle("System Job Processing Control");
   _oQueueGroupBox.setInsets(new Insets(5, 5));

   _oQueueGroupBox.add(_oQueueAllowBox);
   _oQueueGroupBox.add(_oQueueSuspendBox);

   // Initialize PushButtons
   _oRefreshTopBtn = new PushButton("Refresh");
   _oRefreshTopBtn.addActionListener(this);

   _oSaveEngineStatusBtn = new ConfirmButton("Save");
   _oSaveEngineStatusBtn.setMessage("Are you sure you want to apply these changes?");
   _oSaveEngineStatusBtn.addActionListener(this);

   // Non-dev mode stops here, which leaves every time machine field null. Callers check isDevMode
   // before using them.
   if (WebAppConfig.getInstance().isDevMode() == false)
   {
     return;
   }

   // Set time machine widgets that are only for testing purposes
   _oSchedWakeupTimeLabel = new Label();

   _oSchedTestModeBox = new CheckBox("Test Mode");

   _oJobServerClock = new JScriptDateTimeSecField();

   _oDisableJobsBox = new CheckBox("Run Jobs in Test Mode");

   _oJumpIncrementField = new TextField();

   _oSleepIncrementField = new TextField();

   _oTimeMachineContainer = new Container();

   _oSaveBtn = new PushButton("Save");
   _oSaveBtn.addActionListener(this);

   _oRefreshBottomBtn = new PushButton("Refresh");
   _oRefreshBottomBtn.addActionListener(this);

 } // end of setupWidgets


 //-- interface SelectableViewListener methods ---------////////

 /**
  * Handle current view selected or un-selected
  */
 public void selectionChange(boolean bIsSelected)
 {
   // The first selection builds the GUI, and initGUI already calls refreshModel. Later selections
   // only re-read the server.
   if (bIsSelected == true && _bGuiInitialized == false)
   {
     // Delay Gui construction until first use
     _bGuiInitialized = true;

     initGUI();
   }
   else if (bIsSelected == true)
   {
     try
     {
       refreshModel();
     }
     catch(ServerTxException txe)
     {
       AppLog.logMsg(_oErrorLabel, txe);
     }
   }

 } // end of selectionChange



 //-- Implement ActionListener methods -----------------//

 /**
  * Handle refresh and save button events
  */
 public synchronized void actionPerformed(ActionEvent event)
 {
   // Clear the previous error and status so that they reflect only this action.
   if (_oErrorLabel.isVisible() == true)
   {
     _oErrorLabel.setVisible(false);
   }

   _oStatusLabel.hide();


   // _oRefreshBottomBtn and _oSaveBtn are null outside dev mode, so these comparisons never match
   // there.
   if (event.getSource() == _oRefreshTopBtn ||
       event.getSource() == _oRefreshBottomBtn)
   {
     try
     {
       // de-couple from scheduler model and use its model as source
       // of truth for widget data
       refreshModel();
     }
     catch(ServerTxException txe)
     {
       AppLog.logMsg(_oErrorLabel, txe);
     }
   }
   else if (event.getSource() == _oSaveBtn)
   {
     // Save time machine settings

     try
     {
       saveChanges();

       // Re-reading after the save replaces the user's entries with the server's values. This
       // includes _stClockChangeValue, which resets the clock change detection.
       refreshModel();
     }
     catch(ServerTxException txe)
     {
       AppLog.logMsg(_oErrorLabel, txe);
     }
     catch (ServerStateException sse)
     {
       _oErrorLabel.setVisible(true);
       _oErrorLabel.setText("Can't save Scheduler settings when JobServer NOT running");
     }
   } // end of if

   else if (event.getSource() == _oSaveEngineStatusBtn)
   {
     QueueAccess oQueueAccess = new QueueAccess();
     SchedulerAccess oSchedAccess = new SchedulerAccess();

     try
     {
       // The two radios share a ButtonGroup, so "not Allow" means Suspend.
       if (_oSchedAllowBox.isSelected() == true)
       {
          // Allow system to Schedule new jobs
          oSchedAccess.setSuperSchedulerState(true);
       }
       else
       {
         // suspend Scheduling
         oSchedAccess.setSuperSchedulerState(false);
       }

       if (_oQueueAllowBox.isSelected() == true)
       {
          // Allow Queue Service to process pending JobInfos
          oQueueAccess.setMasterQueueState(true);
       }
       else
       {
         // suspend Queue Service
         oQueueAccess.setMasterQueueState(false);
       }

       // Re-read from the server so the radios show the state the server actually accepted. The
       // status label shows only if both calls and the refresh succeed.
       refreshModel();

       _oStatusLabel.show();
     }
     catch(ServerTxException txe)
     {
       AppLog.logMsg(_oErrorLabel, txe);
     }
     catch (ServerStateException sse)
     {
       _oErrorLabel.setVisible(true);
       _oErrorLabel.setText("Can't Change Engine State - JobServer not in proper state");
     }
   }

 } // end of actionPerformed

 /**
  * Set widgets legal values, i.e. attempt to keep them in sync with server
  *
  */
 private void refreshModel() throws ServerTxException
 {
   SchedulerAccess  oScheduler = new SchedulerAccess();
   QueueAccess      oQueue = new QueueAccess();


   boolean          bSuperSchedEnabled = false;
   boolean          bMasterQEnabled = false;

   // Starts at 1 so that a ServerStateException thrown before getServerMode returns still sets the
   // widgets and the label to the idle state.
   int              iServerState = 1;
   ServerAccess     oServerInstance = null;


   try
   {
     // get server state
     oServerInstance = new ServerAccess();
     iServerState = oServerInstance.getServerMode();

     // not initialized, graceful shutdown or immediate shutdown
     if (iServerState == 1 ||
         iServerState == 5 ||
         iServerState == 6)
     {
       serverNotRunningWidgetsSetting(iServerState);

       return;
     } // end of if

     // try to get schedule and queue states from server
     bSuperSchedEnabled = oScheduler.isSuperSchedulerEnabled();

     bMasterQEnabled = oQueue.isMasterQueueEnabled();
   } // end of try
   catch (ServerStateException sse)
   {
     //disable widgets
     serverNotRunningWidgetsSetting(iServerState);

     return;
   }


   refreshServerStateUI(iServerState);


   // Re-enable the controls that serverNotRunningWidgetsSetting may have disabled on an earlier
   // refresh.
   if (_oSaveEngineStatusBtn.isEnabled() == false)
   {
     _oSaveEngineStatusBtn.setEnabled(true);
   }

   if (_oSchedAllowBox.isEnabled() == false)
   {
     _oSchedAllowBox.setEnabled(true);
   }

   if (_oSchedSuspendBox.isEnabled() == false)
   {
     _oSchedSuspendBox.setEnabled(true);
   }

   if (_oQueueAllowBox.isEnabled() == false)
   {
     _oQueueAllowBox.setEnabled(true);
   }

   if (_oQueueSuspendBox.isEnabled() == false)
   {
     _oQueueSuspendBox.setEnabled(true);
   }

   if (bSuperSchedEnabled == false)
   {
     _oSchedAllowBox.setSelected(false);
     _oSchedSuspendBox.setSelected(true);
   }
   else
   {
     _oSchedAllowBox.setSelected(true);
     _oSchedSuspendBox.setSelected(false);
   }

   if (bMasterQEnabled == false)
   {
     _oQueueAllowBox.setSelected(false);
     _oQueueSuspendBox.setSelected(true);
   }
   else
   {
     _oQueueAllowBox.setSelected(true);
     _oQueueSuspendBox.setSelected(false);
   }

   // Outside dev mode the time machine widgets were never created and are still null, so return
   // before touching them. The clock shows the local time instead of the scheduler's time.
   if (WebAppConfig.getInstance().isDevMode() == false)
   {
     // update scheduler reference time display
     Date oCurrTime = new Date();
     _oSchedulerClockLabel.setText(_oUserDateFormat.format(oCurrTime));

     return;
   }

   SchedulerInfo oSchedInfo = null;

   try
   {
     oSchedInfo = oScheduler.getSchedulerInfo();
   }
   catch (ServerStateException sse)
   {
     //disable widgets
     serverNotRunningWidgetsSetting(iServerState);

     return;
   }

   // Set time machine settings

   Calendar oRefTime = oSchedInfo.calRefTime;

   // Fall back to the local current time when the scheduler reports no reference time.
   if (oRefTime == null)
   {
     oRefTime = Calendar.getInstance();
   }

   // update scheduler reference time display
   _oSchedulerClockLabel.setText(_oUserDateFormat.format(oRefTime.getTime()));

   // update scheduler Scheduling sub-panel

   if (oSchedInfo.calSchedWakupTime == null)
   {
     _oSchedWakeupTimeLabel.setText("NA");
   }
   else
   {
     _oSchedWakeupTimeLabel.setText(_oUserDateFormat.format(oSchedInfo.calSchedWakupTime.getTime()));
   }

   //schedTestModeBox

   if (oSchedInfo.bIsTestMode == true)
   {
     _oSchedTestModeBox.setSelected(true);
   }
   else
   {
     _oSchedTestModeBox.setSelected(false);
   }

   // update jobServerClock
   _stClockChangeValue = _oUserDateFormat.format(oRefTime.getTime());
   _oJobServerClock.setText(_oUserDateFormat.format(oRefTime.getTime()));

   // Update disableJobs widget
   if (oSchedInfo.bDisableJobs == true)
   {
     _oDisableJobsBox.setSelected(true);
   }
   else
   {
     _oDisableJobsBox.setSelected(false);
   }

   // Update JumpIncrementField
   _oJumpIncrementField.setText(String.valueOf(oSchedInfo.lTestModeJumpTime));

   // Update SleepIncrementField
   _oSleepIncrementField.setText(String.valueOf(oSchedInfo.lTestModeWaitTime));

 } // end of refreshModel

  /**
   * Disable Engine state widgets when server is NOT running
   *
   * @param iServerState indicates actual state
   */
 private void serverNotRunningWidgetsSetting(int iServerState)
 {
   // The radios are forced to Suspend and disabled, so the engine Save button cannot submit while
   // the server is not running.
   refreshServerStateUI(iServerState);

   if (_oSaveEngineStatusBtn.isEnabled() == true)
   {
     _oSaveEngineStatusBtn.setEnabled(false);
   }

   if (_oSchedAllowBox.isEnabled() == true)
   {
     _oSchedAllowBox.setEnabled(false);
   }

   if (_oSchedSuspendBox.isEnabled() == true)
   {
     _oSchedSuspendBox.setEnabled(false);
   }

   if (_oQueueAllowBox.isEnabled() == true)
   {
     _oQueueAllowBox.setEnabled(false);
   }

   if (_oQueueSuspendBox.isEnabled() == true)
   {
     _oQueueSuspendBox.setEnabled(false);
   }

   _oSchedAllowBox.setSelected(false);
   _oSchedSuspendBox.setSelected(true);

   _oQueueAllowBox.setSelected(false);
   _oQueueSuspendBox.setSelected(true);


   Date oCurrTime = new Date();
   _oSchedulerClockLabel.setText(_oUserDateFormat.format(oCurrTime));

   // The time machine widgets are null outside dev mode.
   if (WebAppConfig.getInstance().isDevMode() == false)
   {
     return;
   }

   // Reset Time Machine widgets

   _oSchedWakeupTimeLabel.setText("NA");

   _oSchedTestModeBox.setSelected(false);

   _oJobServerClock.setText(_oUserDateFormat.format(oCurrTime));

   _oDisableJobsBox.setSelected(false);

   // Reset values in seconds: a jump of 3600 and a wait of 300.
   _oJumpIncrementField.setText("3600");

   _oSleepIncrementField.setText("300");


 } // end of serverNotRunningWidgetsSetting

 /**
  * Save Scheduler data widgets into server<br>
  * NOTE:Ideally we should also check for changes to widget that<br>
  * have been disabled due to server state.NOT DONE!!!
  *
  */
 private void saveChanges() throws ServerTxException, ServerStateException
 {
   SchedulerAccess  oScheduler = new SchedulerAccess();
   // A fresh SchedulerInfo is used, so bIsTestMode and bDisableJobs keep their default values
   // unless the boxes are checked. Every field is sent, not just the edited ones.
   SchedulerInfo     oSchedInfo = new SchedulerInfo();

   String           stTimeValue = ""; // holds intermediate widgets values
   Date             oClockDate = null;

   if (_oSchedTestModeBox.isSelected() == true)
   {
     oSchedInfo.bIsTestMode = true;
   }

   // A blank entry keeps the default of 60 * 60 = 3600 seconds. Non-numeric text is reported and
   // nothing is saved.
   stTimeValue = _oJumpIncrementField.getText().trim();
   long lTestJump = 60 * 60; // default jump increment is 60 minutes

   if (stTimeValue == null || stTimeValue.equals("") == true)
   {
   }
   else
   {
     try
     {
       lTestJump = Long.parseLong(stTimeValue);
     }
     catch (NumberFormatException nfe)
     {
       _oErrorLabel.setVisible(true);
       _oErrorLabel.setText("Jump Increment must be a whole number of seconds");
       return;
     }
   }

   oSchedInfo.lTestModeJumpTime = lTestJump;

   // Same handling as the jump field: blank text gives 3600 seconds, non-numeric text is reported.
   stTimeValue = _oSleepIncrementField.getText().trim();
   long lTestSleep = 60 * 60; // default wait increment is 60 minutes

   if (stTimeValue == null || stTimeValue.equals("") == true)
   {
   }
   else
   {
     try
     {
       lTestSleep = Long.parseLong(stTimeValue);
     }
     catch (NumberFormatException nfe)
     {
       _oErrorLabel.setVisible(true);
       _oErrorLabel.setText("Wait Time must be a whole number of seconds");
       return;
     }
   }

   oSchedInfo.lTestModeWaitTime = lTestSleep;

   Calendar oTargetClk = null;

   stTimeValue = _oJobServerClock.getText();
   // An empty clock field sends the local current time rather than null.
   if (stTimeValue == null || stTimeValue.equals("") == true)
   {
     oTargetClk = Calendar.getInstance();
   }
   else
   {
     try
     {
       // check if user changed date-time; an unchanged clock is sent as null
       if (_stClockChangeValue.equals(stTimeValue) == false )
       {
         // get a Date object out of user entered date string
         oClockDate = _oUserDateFormat.parse(stTimeValue);

         oTargetClk = Calendar.getInstance();
         oTargetClk.setTime(oClockDate);
       }
     }
     catch (ParseException oPE)
     {
       _oErrorLabel.setVisible(true);
       _oErrorLabel.setText("Scheduler Clock must match the format " + _oUserDateFormat.toPattern());
       return;
     }
   } // end of if-else

   oSchedInfo.calRefTime = oTargetClk;

   if (_oDisableJobsBox.isSelected() == true)
   {
     oSchedInfo.bDisableJobs = true;
   }

   oScheduler.setSchedulerInfo(oSchedInfo);

 } // end of saveChanges

 /**
  * Utility designed to enhance Server's running state labels
  * Any un-handled state leaves the label unchanged.
  *
  * @param iCurrentState is the Server's current state<br>
  */
 private void refreshServerStateUI(int iCurrentState)
 {
   // Any other state leaves the label text unchanged.
   if (iCurrentState == 1)
   {
     _oServerStatusLabel.setText("IDLING");
   }
   else if (iCurrentState == 2)
   {
     _oServerStatusLabel.setText("RUNNING");
   }
   else if (iCurrentState == 3)
   {
     _oServerStatusLabel.setText("RUNNING (Scheduling & Job Processing Suspended)");
   }
   else if (iCurrentState == 5)
   {
     _oServerStatusLabel.setText("Graceful Shutdown in Progress (click Refresh for update)....");
   }
   else if (iCurrentState == 6)
   {
     _oServerStatusLabel.setText("Immediate Shutdown in Progress (click Refresh for update)....");
   }
   else if (iCurrentState == 4)
   {
     _oServerStatusLabel.setText("RUNNING (Scheduling Suspended)");
   }
   else if (iCurrentState == 8)
   {
     _oServerStatusLabel.setText("RUNNING (Job Processing Suspended)");
   }

 } // end of refreshServerStateUI

} // end of class SchedulerTab
//--------------------------------------------------------------------------------------
