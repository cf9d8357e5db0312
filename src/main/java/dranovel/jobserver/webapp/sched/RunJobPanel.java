/*
 * Builds the manual-run screen for one selected job and posts a run request to the job server.
 * initGUI lays out the header, a hidden optional date-range grid, a priority chooser, a
 * RunPropertyPanel of typed run-time properties and the run and clear buttons, and registers this
 * panel as listener for the buttons and the checkbox. selectionChange loads the selected job's id
 * and name when the view is shown, and actionPerformed dispatches the clicks. On the run click it
 * collects the property map, then run parses the date fields and calls JobAccess.runJobTX, turning
 * its negative return codes into exceptions that are written to the error label. Back goes either
 * to the scheduler tab's search view or to a bread crumb, depending on which constructor built the
 * panel.
 */
package dranovel.jobserver.webapp.sched;

import echopoint.ConfirmButton;
import echopoint.HorizontalPanel;
import echopoint.PushButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import nextapp.echo.Button;
import nextapp.echo.CheckBox;
import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.SelectField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.access.ServerStateException;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.webapp.common.AppBaseException;
import dranovel.jobserver.webapp.common.AppErrorException;
import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppMsgControlException;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.BreadCrum;
import dranovel.jobserver.webapp.common.JScriptDateField;
import dranovel.jobserver.webapp.common.MyTimeField;
import dranovel.jobserver.webapp.common.NameValueLabel;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.SelectableViewListener;

/**
 * RunJobPanel - Run Job screen allows user to manually run a Job Definition via JobServer
 * 
 */
public class RunJobPanel extends Panel implements ActionListener, SelectableViewListener {
	
	/**
	 * Supplies the current user's name for run requests, and the selected job id when no tab
	 * container is set.
	 */
	private AuthInstance _oAppInstance = null;		// To access common application level data and methods
	/**
	 * Set only by the second constructor; when non-null, Back selects its "search" view and the
	 * selected job id is read from it instead of from the app instance.
	 */
	private ConfigSchedTab _oMainContainer = null;	// The Scheduler tabbed panel - allows switching between panels
	/**
	 * Set only by the first constructor and used by Back when no tab container is present.
	 */
	private BreadCrum _oGoBackCrum = null;			// Bread crum - Allows you to go back to calling screen
	
	// Buttons etc.
	private ConfirmButton _oRunBtn = null;						// Run button for the job
	private Label _oModifySaveRunOrLabel = new Label(" OR ");	// For formatting 
	private PushButton _oBackBtn = null;						// Back button on the top
	
	// Labels etc.
	private long		_lCurrentJobId = -1;
	private NameValueLabel  _oJobIdLabel = new NameValueLabel("ID: ");
	private NameValueLabel  _oJobNameLabel = new NameValueLabel("Job Name: ");
	/**
	 * run() joins the date field text and the time field text with a space and parses the result
	 * with this pattern; any other layout raises ParseException, which is reported as a formatting
	 * error. With hh and AM, "12:00 AM" parses as midnight.
	 */
	private SimpleDateFormat _oDateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm a");
	private AppErrorLabel	_oMsgErrorLabel	= new AppErrorLabel();		// Error message label
	/**
	 * The text is fixed; the label is shown only after run() returns without throwing.
	 */
	private AppStatusLabel 	_oMsgStatusLabel = new AppStatusLabel("Success - Job posted to JobServer for running"); 

	// Date/time and chooser fields
	private JScriptDateField _oEffDateField = null; // Effective Date 
	private MyTimeField		_oEffTimeField = null;	// Effective Time
	/**
	 * Shown under "Effective Start Time", while _oEffDateField and _oEffTimeField are shown under
	 * "Effective End Time".
	 */
	private JScriptDateField _oEffPriorDateField = null; // Effective Prior Date 
	private MyTimeField		_oEffPriorTimeField = null;	// Effective Prior Time
	private SelectField _oPriorityChooser = new SelectField();
	private PushButton _oAddPropertyBtn = new PushButton("Add More");
	/**
	 * Starts with one empty property row; Add More appends further rows.
	 */
	private RunPropertyPanel _oRunPropertyPanel = new RunPropertyPanel(1);	// Run-time properties panel
	private Button _oClearPropertiesBtn = new PushButton("Clear");
	/**
	 * Only switches the visibility of _oDateGrid; run() reads all four date and time fields
	 * whether the grid is shown or not, so their defaults are sent when it is hidden.
	 */
	private CheckBox _oViewDateRangeCBox = new CheckBox("Configure Optional Date Range");
	private Grid _oDateGrid = null;
	
	// Run Job panel constructor 1: going back uses the bread crum
	public RunJobPanel(AuthInstance oAppInstance, BreadCrum oGoBackCrum) {
		super();
		_oAppInstance = oAppInstance;
		_oGoBackCrum = oGoBackCrum;
		initGUI();
	}
	
	// Run Job panel constructor 2: going back switches the view of the scheduler tab
	public RunJobPanel(SchedInstance oAppInstance, ConfigSchedTab oMainContainer) {
		super();
		_oAppInstance = oAppInstance;
		_oMainContainer = oMainContainer;
		initGUI();
	}
	
	// Initialize GUI
	private void initGUI() {
		setHorizontalAlignment(2);
		
		add(new HelpPanel("help-docs/jobSchedRunJob-help.html", 580, 570));

		// Back button row
		add(Filler.createVerticalStrut(5));
		_oBackBtn = new PushButton("<-- Back To Search");
		_oBackBtn.addActionListener(this);
		add(_oBackBtn);
		add(Filler.createVerticalStrut(15));
		
		// Job id and Job name data row
		Grid oIdGrid = null;
		oIdGrid = new Grid();
		oIdGrid.setCellMargin(5);
		add(oIdGrid);
		oIdGrid.add(0, 0, _oJobNameLabel).add(Filler.createHorizontalStrut(10));
		Grid.Cell transportCell = oIdGrid.add(1, 0, _oJobIdLabel);
		transportCell.add(Filler.createVerticalStrut(15));
		add(new AppTitlePanel("Manually Run Job"));
		transportCell.add(Filler.createVerticalStrut(10));
		
		// Optional date range section
		add(_oViewDateRangeCBox);
		_oDateGrid = new Grid();
		// Stays hidden until the checkbox is ticked; actionPerformed keeps its visibility in step
		// with the checkbox.
		_oDateGrid.setVisible(false);
		_oDateGrid.setCellMargin(5);
		add(_oDateGrid);
		// Both dates start at the current day and both times at 12:00 AM, the same defaults that
		// selectionChange restores when a different job is selected.
		_oEffDateField = new JScriptDateField(Calendar.getInstance());
		_oEffTimeField = new MyTimeField("12:00 AM");
		_oEffPriorDateField = new JScriptDateField(Calendar.getInstance());
		_oEffPriorTimeField = new MyTimeField("12:00 AM");
		
		Grid.Cell oCourtCell = _oDateGrid.add(0, 0, new Label("(Specify Optional Effective Time Range)"));
		oCourtCell.setInsets(new Insets (0, 0, 0, 3));
		oCourtCell.setHorizontalAlignment(4);
		oCourtCell.setColumnSpan(4);		
		_oDateGrid.add(0, 1, new Label("Effective Start Time:"));
		_oDateGrid.add(2, 1, new Label("Effective End Time:"));
		_oDateGrid.add(0, 2, _oEffPriorDateField).setInsets(new Insets(0, 0, 5, 0));
		_oDateGrid.add(1, 2, _oEffPriorTimeField).setInsets(new Insets(0, 0, 30, 0));
		_oDateGrid.add(2, 2, _oEffDateField).setInsets(new Insets(0, 0, 5, 0));
		_oDateGrid.add(3, 2, _oEffTimeField).setInsets(new Insets(0, 0, 30, 0));
		
		// Row - priority and run-time properties
		add(Filler.createVerticalStrut(15));
		HorizontalPanel oRunTimeParmRepeatHP = new HorizontalPanel();
		oRunTimeParmRepeatHP.setHorizontalAlignment(16);
		add(oRunTimeParmRepeatHP);
		
		// Priority column
		Panel oPriorityPanel = new Panel();
		oPriorityPanel.setHorizontalAlignment(16);
		oRunTimeParmRepeatHP.add(oPriorityPanel);
		oPriorityPanel.add(new Label("(Priority)"));
		oPriorityPanel.add(Filler.createVerticalStrut(1));
		oPriorityPanel.add(_oPriorityChooser);
		
		oRunTimeParmRepeatHP.add(Filler.createHorizontalStrut(20));
		
		// Specify run-time properties column
		Panel oRunTimePropTextP = new Panel();
		oRunTimePropTextP.setHorizontalAlignment(4);
		oRunTimeParmRepeatHP.add(oRunTimePropTextP);
		oRunTimePropTextP.add(new Label("(Properties Passed to JobContext at Runtime)"));
		
		oRunTimePropTextP.add(Filler.createVerticalStrut(1));
		oRunTimePropTextP.add(_oRunPropertyPanel);
		oRunTimePropTextP.add(Filler.createVerticalStrut(3));
		oRunTimePropTextP.add(_oAddPropertyBtn);
		_oAddPropertyBtn.addActionListener(this);
		
		add(Filler.createVerticalStrut(10));		
		_oRunBtn = new ConfirmButton("Run Job Now!");
		_oRunBtn.setMessage("Are you sure you want to run this Job?");
		_oRunBtn.addActionListener(this);
		_oClearPropertiesBtn.addActionListener(this);
		_oViewDateRangeCBox.addActionListener(this);
		
		// Buttons and/or button labels
		HorizontalPanel oButtonRowP = new HorizontalPanel();
		oButtonRowP.setCellSpacing(10);
		add(oButtonRowP);
		oButtonRowP.add(_oRunBtn);
		oButtonRowP.add(_oClearPropertiesBtn);
		
		add(Filler.createVerticalStrut(4));
		add(Filler.createHorizontalStrut(7));
		add(_oMsgStatusLabel);
		add(_oMsgErrorLabel);
		add(Filler.createVerticalStrut(10));

		// Setup fields for the priority chooser
		String[] prioDesc = new String[21];
		prioDesc[0] = "Default";
		// Entry 0 is "Default" and entries 1 to 20 show their own index, so the selected index
		// equals the chosen priority number; run() relies on this when it sends the index.
		for (int iX = 1; iX < prioDesc.length; iX++) {
			prioDesc[iX] = String.valueOf(iX);
		}
		DefaultSelectFieldModel oModel =  new DefaultSelectFieldModel(prioDesc);
		_oPriorityChooser.setModel(oModel);
		_oPriorityChooser.setSelectedIndex(0);  // Default
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see nextapp.echo.event.ActionListener#actionPerformed(nextapp.echo.event.ActionEvent)
	 */
	@Override
	public synchronized void actionPerformed(ActionEvent oActionEvent) {
		// Both message labels are hidden at the start of every event, so a message from an earlier
		// click never stays on screen next to a new action.
		_oMsgErrorLabel.hide();
		_oMsgStatusLabel.hide();
		
		// Handle Back Button
		if (oActionEvent.getSource() == _oBackBtn) {
			// The target depends on the constructor that was used: the tab container's search
			// view, or else the bread crumb.
			if (_oMainContainer != null) {
				_oMainContainer.selectView("search");
			} else {
				_oGoBackCrum.goBack();
			}
		}
		
		// Handle Run Button
		else if (oActionEvent.getSource() == _oRunBtn) {
			try {
				Map oRunTimeProperties = null;
				try {
					// Properties are read first, so an invalid row, such as text in an Integer
					// row, stops the run before any date parsing or server call.
					oRunTimeProperties = _oRunPropertyPanel.getPropertyMap();
				}
				catch (ProperyMapException oEx) {
					// Rethrown as the app's own exception type so that it is reported through the
					// same error-label path as other run failures.
					throw new AppErrorException(oEx.getMessage());
				}
				run(oRunTimeProperties);
				// Reached only when run() returned normally, which means the server gave back a
				// run id other than -1, -2 or -3.
				_oMsgStatusLabel.show();
			} catch (AppBaseException oEx) {
				AppLog.logMsg(_oMsgErrorLabel, oEx);
			} catch (ServerTxException oEx) {
				AppLog.logMsg(_oMsgErrorLabel, oEx);
			}
		}
		
		// Add more button
		else if (oActionEvent.getSource() == _oAddPropertyBtn) {
			_oRunPropertyPanel.addRow();
		}

		// Optional date range section checkbox
		else if (oActionEvent.getSource() == _oViewDateRangeCBox) {
			if (_oViewDateRangeCBox.isSelected()) {
				_oDateGrid.setVisible(true);
			}
			else {
				_oDateGrid.setVisible(false);
			}
		}
		
		// CLEAR button next to Add-more
		else if (oActionEvent.getSource() == _oClearPropertiesBtn) {
			// Empties the rows and resets their types, but keeps the current number of rows.
			_oRunPropertyPanel.clearProperties();
		}

	}
	

	/*
	 * (non-Javadoc)
	 * @see dranovel.wgf.base.SelectableViewListener#selectionChange(boolean)
	 */
	@Override
	public void selectionChange(boolean bSelected) {
		// Deselecting the view does nothing.
		if (bSelected) {
			// Hide error label
			if (_oMsgErrorLabel.isVisible()) {
				_oMsgErrorLabel.setVisible(false);
			}
			long lSelectedJobId = -1;
			if (_oMainContainer != null) {
				// The job id comes from the tab container when one is present, and otherwise from
				// the app instance.
				lSelectedJobId = _oMainContainer.getSelectedJob();
			}
			else  {
				lSelectedJobId = _oAppInstance.getSelectedJob();
			}

			// Only refresh contents when something different is selected vs. current
			if (_lCurrentJobId != lSelectedJobId)  {
				_lCurrentJobId = lSelectedJobId;
				
				// Set date/time fields to defaults
				_oEffDateField.setSelectedDate(Calendar.getInstance());
				_oEffPriorDateField.setSelectedDate(Calendar.getInstance());
				_oEffTimeField.setText("12:00 AM");
				_oEffPriorTimeField.setText("12:00 AM");
				
				_oJobIdLabel.setText(String.valueOf(_lCurrentJobId));
				_oJobNameLabel.setText(_oAppInstance.getSelectedJobName());
				_oPriorityChooser.setSelectedIndex(0);
				
			}
		}
	}
	
	/**
	 * Run Job NOW! (ManualRun(s))
	 * @param oRunTimeProperties
	 * @throws ServerTxException
	 * @throws AppMsgControlException
	 * @throws AppErrorException
	 */
	private void run(Map<String, Object> oRunTimeProperties) throws ServerTxException, AppMsgControlException, AppErrorException {
		long lManualRunId = -1;
		Date oEffDatePrior = null;
		Date oEffDate = null;
		try {
			// Both strings are parsed before the server is called, so a malformed field stops the
			// run without contacting JobAccess.
			oEffDate = _oDateFormat.parse(_oEffDateField.getText() + " " + _oEffTimeField.getText());
			oEffDatePrior = _oDateFormat.parse(_oEffPriorDateField.getText() + " " + _oEffPriorTimeField.getText());
		}
		catch (ParseException oEx) {
			throw new AppErrorException("Date/Time fields not formatted properly");
		}
		JobAccess oJobAccess = new JobAccess();
		try {
			// Index 0 is the Default entry and is sent as -1. Any other index is sent as the
			// priority itself; for example, choosing "5" sends 5.
			if (_oPriorityChooser.getSelectedIndex() == 0) {
				lManualRunId  = oJobAccess.runJobTX(_lCurrentJobId, oEffDate, oEffDatePrior, 
						_oAppInstance.getUser().getName(), -1, oRunTimeProperties);
			}
			else {
				lManualRunId  = oJobAccess.runJobTX(_lCurrentJobId, oEffDate, oEffDatePrior, 
						_oAppInstance.getUser().getName(), _oPriorityChooser.getSelectedIndex(), oRunTimeProperties);
			}
			// runJobTX reports failure through negative ids: -1 means the server is not running,
			// -2 means the job is missing, and -3 means the one-at-a-time restriction blocked the
			// run. Any other value counts as success.
			if (lManualRunId == -1)
				throw new AppMsgControlException("Not able to run Job: Server Not Running");
			
			else if (lManualRunId == -2)
				throw new AppErrorException("Job not found - may no longer exist");
			
			else if (lManualRunId == -3)
				throw new AppErrorException("Job not run - One-At-A-Time Restriction");
			
		}
		catch (ServerStateException oEx) {
			// A server state failure gets the same message as a -1 return code.
			throw new AppMsgControlException("Not able to run Job: Server Not Running");
		}
	}
	
}
