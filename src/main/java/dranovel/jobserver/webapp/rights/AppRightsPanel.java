/*
 * Lets an administrator view and change which application rights (regions) one user holds, using
 * one On/Off radio pair per right laid out in a three-column grid. The owning RightsInstance
 * supplies the selected user; when this view becomes selected for a new user, populateWidgets asks
 * UserAccess for that user's region list and sets every pair from it. The user edits the radios,
 * and some clicks cascade: turning a parent right Off forces its child rows Off, and the
 * editor/view-only rows for the scheduler and for bundles turn each other Off. Save gathers the
 * region constant of each pair whose On button is selected and writes that list back through
 * UserAccess. Refresh reloads from the server and discards unsaved edits.
 */
package dranovel.jobserver.webapp.rights;

import echopoint.PushButton;

import java.util.ArrayList;

import nextapp.echo.ButtonGroup;
import nextapp.echo.Color;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.RadioButton;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.core.acl.RegionView;
import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.SelectableViewListener;

/**
* Provides a user interface for updating a user's application-wide
* integrity rights
*/
public class AppRightsPanel extends Panel implements ActionListener, SelectableViewListener
{
	/**
	 * Owner of this panel, set once by the public constructor; it supplies the currently selected
	 * user name in selectionChange and switches views when Back is pressed.
	 */
	private RightsInstance _oAppInstance = null;
	/**
	 * The three command buttons are told apart in actionPerformed by comparing object identity
	 * with the event source, so each must stay the single instance registered in the constructor.
	 */
	private PushButton _oBackBtn = new PushButton("<--Back");
	private PushButton _oRefreshBtn = new PushButton("Refresh");
	private PushButton _oSaveBtn = new PushButton("Save");

	/**
	 * Job Designer rights, one On/Off pair per right; the constructor puts each pair in its own
	 * ButtonGroup so picking one deselects the other. Only the On button is read by save, and the
	 * Off button matters for the parent row alone, where its click resets the child rows.
	 */
	private RadioButton _oJEditorRadioOn = new RadioButton("On");
	private RadioButton _oJEditorRadioOff = new RadioButton("Off");
	private RadioButton _oJEditorRetireDeleteRadioOn = new RadioButton("On");
	private RadioButton _oJEditorRetireDeleteRadioOff = new RadioButton("Off");
	private RadioButton _oJEditorRetireOnlyRadioOn = new RadioButton("On");
	private RadioButton _oJEditorRetireOnlyRadioOff = new RadioButton("Off");
	private RadioButton _oJEditorRunRadioOn = new RadioButton("On");
	private RadioButton _oJEditorRunRadioOff = new RadioButton("Off");
	private RadioButton _oJEditorTrackRadioOn = new RadioButton("On");
	private RadioButton _oJEditorTrackRadioOff = new RadioButton("Off");
	private RadioButton _oJEditorImportRadioOn = new RadioButton("On");
	private RadioButton _oJEditorImportRadioOff = new RadioButton("Off");
	private RadioButton _oJEditorExportRadioOn = new RadioButton("On");
	private RadioButton _oJEditorExportRadioOff = new RadioButton("Off");

	/**
	 * Job Scheduler rights: the parent pair plus eight child pairs, including the Edit/View and
	 * View Only pairs that actionPerformed keeps from both being On.
	 */
	private RadioButton _oJSchedulerRadioOn = new RadioButton("On");
	private RadioButton _oJSchedulerRadioOff = new RadioButton("Off");
	private RadioButton _oJSchedulerEditorRadioOn = new RadioButton("On");
	private RadioButton _oJSchedulerEditorRadioOff = new RadioButton("Off");
	private RadioButton _oJSchedulerViewSchedRadioOn = new RadioButton("On");
	private RadioButton _oJSchedulerViewSchedRadioOff = new RadioButton("Off");
	private RadioButton _oJSchedulerRunRadioOn = new RadioButton("On");
	private RadioButton _oJSchedulerRunRadioOff = new RadioButton("Off");
	private RadioButton _oJSchedulerForecastRadioOn = new RadioButton("On");
	private RadioButton _oJSchedulerForecastRadioOff = new RadioButton("Off");
	private RadioButton _oJSchedulerStatsRadioOn = new RadioButton("On");
	private RadioButton _oJSchedulerStatsRadioOff = new RadioButton("Off");
	private RadioButton _oJSchedulerTrackRadioOn = new RadioButton("On");
	private RadioButton _oJSchedulerTrackRadioOff = new RadioButton("Off");
	private RadioButton _oJSchedulerDashViewRadioOn = new RadioButton("On");
	private RadioButton _oJSchedulerDashViewRadioOff = new RadioButton("Off");
	private RadioButton _oJSchedulerDashEditRadioOn = new RadioButton("On");
	private RadioButton _oJSchedulerDashEditRadioOff = new RadioButton("Off");

	/**
	 * Tasklet/Weblet bundle rights: the parent pair under the JBeanMgr name and two child pairs
	 * under the Taskbean names; the edit and view-only children exclude each other when clicked.
	 */
	private RadioButton _oJBeanMgrRadioOn = new RadioButton("On");
	private RadioButton _oJBeanMgrRadioOff = new RadioButton("Off");
	private RadioButton _oTaskbeanMgrEditRadioOn = new RadioButton("On");
	private RadioButton _oTaskbeanMgrEditRadioOff = new RadioButton("Off");
	private RadioButton _oTaskbeanMgrViewRadioOn = new RadioButton("On");
	private RadioButton _oTaskbeanMgrViewRadioOff = new RadioButton("Off");

	/**
	 * Job Tracker rights; unlike the other parent rows, no listener is attached to these buttons,
	 * so turning the parent Off does not reset Kill or Delete.
	 */
	private RadioButton _oJTrackerRadioOn = new RadioButton("On");
	private RadioButton _oJTrackerRadioOff = new RadioButton("Off");
	private RadioButton _oJTrackerKillRadioOn = new RadioButton("On");
	private RadioButton _oJTrackerKillRadioOff = new RadioButton("Off");
	private RadioButton _oJTrackerDeleteRadioOn = new RadioButton("On");
	private RadioButton _oJTrackerDeleteRadioOff = new RadioButton("Off");

	/**
	 * App Builder rights: the parent pair plus four child pairs that are forced Off when the
	 * parent's Off button is clicked.
	 */
	private RadioButton _oJAppBuilderRadioOn = new RadioButton("On");
	private RadioButton _oJAppBuilderRadioOff = new RadioButton("Off");
	private RadioButton _oJAppBuilderEditRadioOn = new RadioButton("On");
	private RadioButton _oJAppBuilderEditRadioOff = new RadioButton("Off");
	private RadioButton _oJAppBuilderRunRadioOn = new RadioButton("On");
	private RadioButton _oJAppBuilderRunRadioOff = new RadioButton("Off");
	private RadioButton _oJAppBuilderImportRadioOn = new RadioButton("On");
	private RadioButton _oJAppBuilderImportRadioOff = new RadioButton("Off");
	private RadioButton _oJAppBuilderExportRadioOn = new RadioButton("On");
	private RadioButton _oJAppBuilderExportRadioOff = new RadioButton("Off");

	/**
	 * System Admin rights: the parent pair plus fourteen child pairs. Several field names differ
	 * from their row labels, for example the Partition pairs sit on rows labelled Dashboard View
	 * Only, Dashboard Edit and Dashboard Advanced.
	 */
	private RadioButton _oJSysAdminRadioOn = new RadioButton("On");
	private RadioButton _oJSysAdminRadioOff = new RadioButton("Off");
	private RadioButton _oJSysAdminServerControlRadioOn = new RadioButton("On");
	private RadioButton _oJSysAdminServerControlRadioOff = new RadioButton("Off");
	private RadioButton _oJSysAdminSysLogRadioOn = new RadioButton("On");
	private RadioButton _oJSysAdminSysLogRadioOff = new RadioButton("Off");
	private RadioButton _oJSysAdminPartitionRadioOn = new RadioButton("On");
	private RadioButton _oJSysAdminPartitionRadioOff = new RadioButton("Off");
	private RadioButton _oJSysAdminPartitionEditRadioOn = new RadioButton("On");
	private RadioButton _oJSysAdminPartitionEditRadioOff = new RadioButton("Off");
	private RadioButton _oJSysAdminPartitionAdvRadioOn = new RadioButton("On");
	private RadioButton _oJSysAdminPartitionAdvRadioOff = new RadioButton("Off");
	private RadioButton _oJSysAdminJobGroupRadioOn = new RadioButton("On");
	private RadioButton _oJSysAdminJobGroupRadioOff = new RadioButton("Off");
	private RadioButton _oJSysAdminDependRuleRadioOn = new RadioButton("On");
	private RadioButton _oJSysAdminDependRuleRadioOff = new RadioButton("Off");
	private RadioButton _oJSysAdminSchedulerRadioOn = new RadioButton("On");
	private RadioButton _oJSysAdminSchedulerRadioOff = new RadioButton("Off");
	private RadioButton _oJSysAdminTimeZoneRadioOn = new RadioButton("On");
	private RadioButton _oJSysAdminTimeZoneRadioOff = new RadioButton("Off");
	private RadioButton _oJSysAdminAlertsRadioOn = new RadioButton("On");
	private RadioButton _oJSysAdminAlertsRadioOff = new RadioButton("Off");
	private RadioButton _oJSysAdminAgentViewRadioOn = new RadioButton("On");
	private RadioButton _oJSysAdminAgentViewRadioOff = new RadioButton("Off");
	private RadioButton _oJSysAdminAgentEditRadioOn = new RadioButton("On");
	private RadioButton _oJSysAdminAgentEditRadioOff = new RadioButton("Off");
	private RadioButton _oJSysAdminRemoteExportAPIRadioOn = new RadioButton("On");
	private RadioButton _oJSysAdminRemoteExportAPIRadioOff = new RadioButton("Off");
	private RadioButton _oJSysAdminImportExportRadioOn = new RadioButton("On");
	private RadioButton _oJSysAdminImportExportRadioOff = new RadioButton("Off");

	/**
	 * Stand-alone rights with no child rows and no listeners: User Rights, User Audit Trail and
	 * Product Configuration.
	 */
	private RadioButton _oJRightsRadioOn = new RadioButton("On");
	private RadioButton _oJRightsRadioOff = new RadioButton("Off");

	private RadioButton _oAuditRadioOn = new RadioButton("On");
	private RadioButton _oAuditRadioOff = new RadioButton("Off");

	private RadioButton _oJConfigRadioOn = new RadioButton("On");
	private RadioButton _oJConfigRadioOff = new RadioButton("Off");

	/**
	 * User whose rights are shown; it stays null until the first selectionChange with a selected
	 * view, and populateWidgets and save both pass it to UserAccess as the key.
	 */
	private String _stUsername = null;
	/**
	 * Target for messages from failed server calls; AppLog.logMsg receives it together with the
	 * exception.
	 */
	private AppErrorLabel _oErrorMsg = new AppErrorLabel();
	/**
	 * Shown only after save returns without throwing, reminding the admin that logged-in users
	 * keep their old rights until they log off.
	 */
	private AppStatusLabel _oStatusMsg =
		new AppStatusLabel("Changes applied! - Active users must log off for changes to take effect");
	/**
	 * The two row colours alternate by section, not by row: App Builder, Job Scheduler, Job
	 * Tracker, User Rights and Product Configuration use the second colour, and the others use the
	 * first.
	 */
	private Color _oColorOne = LookFeel.EVEN_COLOR;
	private Color _oColorTwo = LookFeel.ODD_COLOR;

	/**
	 * Kept private so the panel cannot be built without a RightsInstance, which the Back button
	 * and selectionChange dereference.
	 */
	private AppRightsPanel()
	{
	}

	/**
	 * Create a View containing Buttons for managing user rights
	 */
	public AppRightsPanel(RightsInstance oAppInstance)
	{
		// Must be stored before any event can arrive, because both the Back branch and
		// selectionChange call into it.
		_oAppInstance = oAppInstance;

		setInsets( new Insets(10,5) );
		// left alignment
		setHorizontalAlignment(2);

		// The help panel is added first, so it comes ahead of the command buttons in the panel's
		// child order.
		HelpPanel helpPanel = new HelpPanel("help-docs/aclAppRights-help.html", 580, 570);
		this.add(helpPanel);

		// This panel is the single listener for every button it watches; actionPerformed branches
		// on which component raised the event.
		_oBackBtn.addActionListener(this);
		_oRefreshBtn.addActionListener(this);
		_oSaveBtn.addActionListener(this);

		/**
		* Add a panel of buttons for managing items
		*/
		this.add(_oBackBtn);
		// Narrow horizontal struts space the Back, Refresh and Save buttons apart, and the
		// vertical strut and blank label that follow push the message labels onto the next line.
		this.add( Filler.createHorizontalStrut(5) );
		this.add(_oRefreshBtn);
		this.add( Filler.createHorizontalStrut(5) );
		this.add(_oSaveBtn);
		this.add( Filler.createVerticalStrut(4) );
		this.add( new Label(" ") );
		// Both message labels are added once here, and actionPerformed hides them at the start of
		// every click, so a message only stays visible until the next action.
		this.add(_oErrorMsg);
		this.add(_oStatusMsg);

		// Leaves a gap between the messages and the rights grid.
		this.add( Filler.createVerticalStrut(20) );

		/**
		* Layout Widget GUI
		*/
		Grid.Cell oCell = null;
		// Current grid row. It is incremented before each right's row is added, so the header is
		// row 0, App Builder takes rows 1 to 5, Job Designer 6 to 12, Job Scheduler 13 to 21,
		// bundles 22 to 24, Job Tracker 25 to 27, System Admin 28 to 42, and the last three rights
		// rows 43 to 45.
		int iTable = 0;
		Grid oTable = new Grid();

		// Grid border, cell margin and border colour apply to every cell added below.
		oTable.setBorderSize(2);
		oTable.setCellMargin(4);
		oTable.setBorderColor(Color.DARKGRAY);
		this.add(oTable);
		// Header cell in column 0 of row 0, styled with the table header colour and font from
		// LookFeel.
		oCell = oTable.add(0, iTable, new Label("Application Rights"));
		oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
		oCell.setFont(LookFeel.HEADER_FONT);
		// centered header
		oCell.setHorizontalAlignment(4);
		// Spanning three columns stretches the header over the label, On and Off columns that
		// every later row fills.
		oCell.setColumnSpan(3);
		++iTable;

		// A fresh ButtonGroup is created for every pair; reusing one group across pairs would make
		// all the radios in it mutually exclusive, so only one right in the group could be On.
		ButtonGroup oGroup = null;
		oGroup = new ButtonGroup();
		oGroup.add(_oJAppBuilderRadioOn);
		oGroup.add(_oJAppBuilderRadioOff);

		// Each row puts the label in column 0, the On radio in column 1 and the Off radio in
		// column 2, and gives all three cells the section colour.
		oTable.add(0, iTable, new Label("App Builder"))
			.setBackground(_oColorTwo);
		oTable.add(1, iTable, _oJAppBuilderRadioOn)
			.setBackground(_oColorTwo);
		oTable.add(2, iTable, _oJAppBuilderRadioOff)
			.setBackground(_oColorTwo);
		// Only the parent's Off button gets a listener: clicking it makes actionPerformed force
		// the four App Builder child rows Off.
		_oJAppBuilderRadioOff.addActionListener(this);

		// Child rows follow their parent; the leading spaces and dash in their labels indent them
		// under the parent label.
		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJAppBuilderEditRadioOn);
		oGroup.add(_oJAppBuilderEditRadioOff);

		oTable.add(0, iTable, new Label("     -Design Apps"))
			.setBackground(_oColorTwo);
		oTable.add(1, iTable, _oJAppBuilderEditRadioOn)
			.setBackground(_oColorTwo);
		oTable.add(2, iTable, _oJAppBuilderEditRadioOff)
			.setBackground(_oColorTwo);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJAppBuilderRunRadioOn);
		oGroup.add(_oJAppBuilderRunRadioOff);

		oTable.add(0, iTable, new Label("     -Launch Apps"))
			.setBackground(_oColorTwo);
		oTable.add(1, iTable, _oJAppBuilderRunRadioOn)
			.setBackground(_oColorTwo);
		oTable.add(2, iTable, _oJAppBuilderRunRadioOff)
			.setBackground(_oColorTwo);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJAppBuilderImportRadioOn);
		oGroup.add(_oJAppBuilderImportRadioOff);

		oTable.add(0, iTable, new Label("     -Import Apps"))
			.setBackground(_oColorTwo);
		oTable.add(1, iTable, _oJAppBuilderImportRadioOn)
			.setBackground(_oColorTwo);
		oTable.add(2, iTable, _oJAppBuilderImportRadioOff)
			.setBackground(_oColorTwo);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJAppBuilderExportRadioOn);
		oGroup.add(_oJAppBuilderExportRadioOff);

		oTable.add(0, iTable, new Label("     -Export Apps"))
			.setBackground(_oColorTwo);
		oTable.add(1, iTable, _oJAppBuilderExportRadioOn)
			.setBackground(_oColorTwo);
		oTable.add(2, iTable, _oJAppBuilderExportRadioOff)
			.setBackground(_oColorTwo);

		// Job Designer section starts at row 6 and uses the first colour so it stands apart from
		// App Builder above it.
		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJEditorRadioOn);
		oGroup.add(_oJEditorRadioOff);

		oTable.add(0, iTable, new Label("Job Designer")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oJEditorRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oJEditorRadioOff).setBackground(_oColorOne);
		// Clicking Job Designer Off makes actionPerformed set all six Job Designer child rows Off.
		_oJEditorRadioOff.addActionListener(this);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJEditorRetireDeleteRadioOn);
		oGroup.add(_oJEditorRetireDeleteRadioOff);
		oTable.add(0, iTable, new Label("     -Delete & Retire Jobs")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oJEditorRetireDeleteRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oJEditorRetireDeleteRadioOff).setBackground(_oColorOne);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJEditorRetireOnlyRadioOn);
		oGroup.add(_oJEditorRetireOnlyRadioOff);
		oTable.add(0, iTable, new Label("     -Retire Jobs")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oJEditorRetireOnlyRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oJEditorRetireOnlyRadioOff).setBackground(_oColorOne);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJEditorRunRadioOn);
		oGroup.add(_oJEditorRunRadioOff);
		oTable.add(0, iTable, new Label("     -Manually Run Jobs")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oJEditorRunRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oJEditorRunRadioOff).setBackground(_oColorOne);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJEditorTrackRadioOn);
		oGroup.add(_oJEditorTrackRadioOff);
		oTable.add(0, iTable, new Label("     -Track Jobs")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oJEditorTrackRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oJEditorTrackRadioOff).setBackground(_oColorOne);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJEditorImportRadioOn);
		oGroup.add(_oJEditorImportRadioOff);

		oTable.add(0, iTable, new Label("     -Import Jobs")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oJEditorImportRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oJEditorImportRadioOff).setBackground(_oColorOne);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJEditorExportRadioOn);
		oGroup.add(_oJEditorExportRadioOff);
		oTable.add(0, iTable, new Label("     -Export Jobs")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oJEditorExportRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oJEditorExportRadioOff).setBackground(_oColorOne);

		// Job Scheduler section, rows 13 to 21 in the second colour.
		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSchedulerRadioOn);
		oGroup.add(_oJSchedulerRadioOff);

		oTable.add(0, iTable, new Label("Job Scheduler"))
			.setBackground(_oColorTwo);
		oTable.add(1, iTable, _oJSchedulerRadioOn)
			.setBackground(_oColorTwo);
		oTable.add(2, iTable, _oJSchedulerRadioOff)
			.setBackground(_oColorTwo);
		// Parent Off click resets all eight scheduler child rows, including both the View Only and
		// Edit/View rows.
		_oJSchedulerRadioOff.addActionListener(this);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSchedulerViewSchedRadioOn);
		oGroup.add(_oJSchedulerViewSchedRadioOff);
		oTable.add(0, iTable, new Label("     -Scheduler View Only"))
			.setBackground(_oColorTwo);
		oTable.add(1, iTable, _oJSchedulerViewSchedRadioOn)
			.setBackground(_oColorTwo);
		oTable.add(2, iTable, _oJSchedulerViewSchedRadioOff)
			.setBackground(_oColorTwo);
		// Listening on View Only's On button lets actionPerformed switch Edit/View Off when View
		// Only is chosen.
		_oJSchedulerViewSchedRadioOn.addActionListener(this);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSchedulerEditorRadioOn);
		oGroup.add(_oJSchedulerEditorRadioOff);
		oTable.add(0, iTable, new Label("     -Scheduler Edit/View"))
			.setBackground(_oColorTwo);
		oTable.add(1, iTable, _oJSchedulerEditorRadioOn)
			.setBackground(_oColorTwo);
		oTable.add(2, iTable, _oJSchedulerEditorRadioOff)
			.setBackground(_oColorTwo);
		// The matching listener for Edit/View's On button switches View Only Off, so at most one
		// of the two ends up On through clicks.
		_oJSchedulerEditorRadioOn.addActionListener(this);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSchedulerRunRadioOn);
		oGroup.add(_oJSchedulerRunRadioOff);
		oTable.add(0, iTable, new Label("     -Manually Run Jobs"))
			.setBackground(_oColorTwo);
		oTable.add(1, iTable, _oJSchedulerRunRadioOn)
			.setBackground(_oColorTwo);
		oTable.add(2, iTable, _oJSchedulerRunRadioOff)
			.setBackground(_oColorTwo);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSchedulerTrackRadioOn);
		oGroup.add(_oJSchedulerTrackRadioOff);
		oTable.add(0, iTable, new Label("     -Track Jobs"))
			.setBackground(_oColorTwo);
		oTable.add(1, iTable, _oJSchedulerTrackRadioOn)
			.setBackground(_oColorTwo);
		oTable.add(2, iTable, _oJSchedulerTrackRadioOff)
			.setBackground(_oColorTwo);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSchedulerDashViewRadioOn);
		oGroup.add(_oJSchedulerDashViewRadioOff);
		oTable.add(0, iTable, new Label("     -Dashboard View Only"))
			.setBackground(_oColorTwo);
		oTable.add(1, iTable, _oJSchedulerDashViewRadioOn)
			.setBackground(_oColorTwo);
		oTable.add(2, iTable, _oJSchedulerDashViewRadioOff)
			.setBackground(_oColorTwo);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSchedulerDashEditRadioOn);
		oGroup.add(_oJSchedulerDashEditRadioOff);
		oTable.add(0, iTable, new Label("     -Dashboard Edit"))
			.setBackground(_oColorTwo);
		oTable.add(1, iTable, _oJSchedulerDashEditRadioOn)
			.setBackground(_oColorTwo);
		oTable.add(2, iTable, _oJSchedulerDashEditRadioOff)
			.setBackground(_oColorTwo);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSchedulerForecastRadioOn);
		oGroup.add(_oJSchedulerForecastRadioOff);
		oTable.add(0, iTable, new Label("     -Schedule Forecast Reports"))
			.setBackground(_oColorTwo);
		oTable.add(1, iTable, _oJSchedulerForecastRadioOn)
			.setBackground(_oColorTwo);
		oTable.add(2, iTable, _oJSchedulerForecastRadioOff)
			.setBackground(_oColorTwo);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSchedulerStatsRadioOn);
		oGroup.add(_oJSchedulerStatsRadioOff);
		oTable.add(0, iTable, new Label("     -Run Statistics Reports"))
			.setBackground(_oColorTwo);
		oTable.add(1, iTable, _oJSchedulerStatsRadioOn)
			.setBackground(_oColorTwo);
		oTable.add(2, iTable, _oJSchedulerStatsRadioOff)
			.setBackground(_oColorTwo);

		// Bundle section, rows 22 to 24; its parent uses the JBeanMgr pair and its two children
		// the Taskbean pairs.
		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJBeanMgrRadioOn);
		oGroup.add(_oJBeanMgrRadioOff);

		oTable.add(0, iTable, new Label("Tasklet/Weblet Bundles"))
			.setBackground(_oColorOne);
		oTable.add(1, iTable, _oJBeanMgrRadioOn)
			.setBackground(_oColorOne);
		oTable.add(2, iTable, _oJBeanMgrRadioOff)
			.setBackground(_oColorOne);
		// Clicking the bundle parent Off forces both bundle child rows Off.
		_oJBeanMgrRadioOff.addActionListener(this);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oTaskbeanMgrViewRadioOn);
		oGroup.add(_oTaskbeanMgrViewRadioOff);
		oTable.add(0, iTable, new Label("     -Bundle View Only "))
			.setBackground(_oColorOne);
		oTable.add(1, iTable, _oTaskbeanMgrViewRadioOn)
			.setBackground(_oColorOne);
		oTable.add(2, iTable, _oTaskbeanMgrViewRadioOff)
			.setBackground(_oColorOne);
		// View Only On and Edit/View On exclude each other through these two listeners, mirroring
		// the scheduler pair above.
		_oTaskbeanMgrViewRadioOn.addActionListener(this);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oTaskbeanMgrEditRadioOn);
		oGroup.add(_oTaskbeanMgrEditRadioOff);
		oTable.add(0, iTable, new Label("     -Bundle Edit/View"))
			.setBackground(_oColorOne);
		oTable.add(1, iTable, _oTaskbeanMgrEditRadioOn)
			.setBackground(_oColorOne);
		oTable.add(2, iTable, _oTaskbeanMgrEditRadioOff)
			.setBackground(_oColorOne);
		_oTaskbeanMgrEditRadioOn.addActionListener(this);

		// Job Tracker section, rows 25 to 27; no listeners are attached, so its three pairs change
		// only through direct clicks or populateWidgets.
		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJTrackerRadioOn);
		oGroup.add(_oJTrackerRadioOff);

		oTable.add(0, iTable, new Label("Job Tracker"))
			.setBackground(_oColorTwo);
		oTable.add(1, iTable, _oJTrackerRadioOn)
			.setBackground(_oColorTwo);
		oTable.add(2, iTable, _oJTrackerRadioOff)
			.setBackground(_oColorTwo);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJTrackerKillRadioOn);
		oGroup.add(_oJTrackerKillRadioOff);
		oTable.add(0, iTable, new Label("     -Kill Jobs"))
			.setBackground(_oColorTwo);
		oTable.add(1, iTable, _oJTrackerKillRadioOn)
			.setBackground(_oColorTwo);
		oTable.add(2, iTable, _oJTrackerKillRadioOff)
			.setBackground(_oColorTwo);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJTrackerDeleteRadioOn);
		oGroup.add(_oJTrackerDeleteRadioOff);
		oTable.add(0, iTable, new Label("     -Delete Jobs"))
			.setBackground(_oColorTwo);
		oTable.add(1, iTable, _oJTrackerDeleteRadioOn)
			.setBackground(_oColorTwo);
		oTable.add(2, iTable, _oJTrackerDeleteRadioOff)
			.setBackground(_oColorTwo);

		// System Admin section, rows 28 to 42 in the first colour.
		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSysAdminRadioOn);
		oGroup.add(_oJSysAdminRadioOff);

		oTable.add(0, iTable, new Label("System Admin"))
			.setBackground(_oColorOne);
		oTable.add(1, iTable, _oJSysAdminRadioOn)
			.setBackground(_oColorOne);
		oTable.add(2, iTable, _oJSysAdminRadioOff)
			.setBackground(_oColorOne);
		// Clicking System Admin Off resets the seven child rows listed in actionPerformed: Start
		// Stop, System Log, the three Dashboard rows, JobGroups and Dependency Rules.
		_oJSysAdminRadioOff.addActionListener(this);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSysAdminServerControlRadioOn);
		oGroup.add(_oJSysAdminServerControlRadioOff);
		oTable.add(0, iTable, new Label("     -Start Stop")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oJSysAdminServerControlRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oJSysAdminServerControlRadioOff).setBackground(_oColorOne);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSysAdminSysLogRadioOn);
		oGroup.add(_oJSysAdminSysLogRadioOff);
		oTable.add(0, iTable, new Label("     -System Log")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oJSysAdminSysLogRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oJSysAdminSysLogRadioOff).setBackground(_oColorOne);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSysAdminPartitionRadioOn);
		oGroup.add(_oJSysAdminPartitionRadioOff);
		// The three Dashboard rows under System Admin are driven by the Partition pairs, which map
		// to the REGION_PARTITION, REGION_PARTITION_EDIT and REGION_PARTITION_ADV constants in
		// populateWidgets and save.
		oTable.add(0, iTable, new Label("     -Dashboard View Only")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oJSysAdminPartitionRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oJSysAdminPartitionRadioOff).setBackground(_oColorOne);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSysAdminPartitionEditRadioOn);
		oGroup.add(_oJSysAdminPartitionEditRadioOff);
		oTable.add(0, iTable, new Label("     -Dashboard Edit")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oJSysAdminPartitionEditRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oJSysAdminPartitionEditRadioOff).setBackground(_oColorOne);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSysAdminPartitionAdvRadioOn);
		oGroup.add(_oJSysAdminPartitionAdvRadioOff);
		oTable.add(0, iTable, new Label("     -Dashboard Advanced")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oJSysAdminPartitionAdvRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oJSysAdminPartitionAdvRadioOff).setBackground(_oColorOne);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSysAdminJobGroupRadioOn);
		oGroup.add(_oJSysAdminJobGroupRadioOff);
		oTable.add(0, iTable, new Label("     -JobGroups")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oJSysAdminJobGroupRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oJSysAdminJobGroupRadioOff).setBackground(_oColorOne);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSysAdminDependRuleRadioOn);
		oGroup.add(_oJSysAdminDependRuleRadioOff);
		oTable.add(0, iTable, new Label("     -Dependency Rules")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oJSysAdminDependRuleRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oJSysAdminDependRuleRadioOff).setBackground(_oColorOne);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSysAdminSchedulerRadioOn);
		oGroup.add(_oJSysAdminSchedulerRadioOff);
		// The Engine Controls row is the SysAdminScheduler pair, read and written as
		// REGION_SCHEDULER_ADMIN.
		oTable.add(0, iTable, new Label("     -Engine Controls")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oJSysAdminSchedulerRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oJSysAdminSchedulerRadioOff).setBackground(_oColorOne);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSysAdminTimeZoneRadioOn);
		oGroup.add(_oJSysAdminTimeZoneRadioOff);
		oTable.add(0, iTable, new Label("     -TimeZone")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oJSysAdminTimeZoneRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oJSysAdminTimeZoneRadioOff).setBackground(_oColorOne);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSysAdminAlertsRadioOn);
		oGroup.add(_oJSysAdminAlertsRadioOff);
		oTable.add(0, iTable, new Label("     -Alerts")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oJSysAdminAlertsRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oJSysAdminAlertsRadioOff).setBackground(_oColorOne);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSysAdminAgentViewRadioOn);
		oGroup.add(_oJSysAdminAgentViewRadioOff);
		oTable.add(0, iTable, new Label("     -Agent View")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oJSysAdminAgentViewRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oJSysAdminAgentViewRadioOff).setBackground(_oColorOne);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSysAdminAgentEditRadioOn);
		oGroup.add(_oJSysAdminAgentEditRadioOff);
		oTable.add(0, iTable, new Label("     -Agent Edit")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oJSysAdminAgentEditRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oJSysAdminAgentEditRadioOff).setBackground(_oColorOne);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSysAdminImportExportRadioOn);
		oGroup.add(_oJSysAdminImportExportRadioOff);
		oTable.add(0, iTable, new Label("     -Export/Import")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oJSysAdminImportExportRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oJSysAdminImportExportRadioOff).setBackground(_oColorOne);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJSysAdminRemoteExportAPIRadioOn);
		oGroup.add(_oJSysAdminRemoteExportAPIRadioOff);
		oTable.add(0, iTable, new Label("     -Remote Export API")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oJSysAdminRemoteExportAPIRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oJSysAdminRemoteExportAPIRadioOff).setBackground(_oColorOne);

		// Row 43 in the second colour; the remaining three single-row rights keep alternating
		// colours row by row.
		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJRightsRadioOn);
		oGroup.add(_oJRightsRadioOff);

		oTable.add(0, iTable, new Label("User Rights"))
			.setBackground(_oColorTwo);
		oTable.add(1, iTable, _oJRightsRadioOn)
			.setBackground(_oColorTwo);
		oTable.add(2, iTable, _oJRightsRadioOff)
			.setBackground(_oColorTwo);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oAuditRadioOn);
		oGroup.add(_oAuditRadioOff);
		// User Audit Trail, row 44, maps to REGION_JOB_AUDITTRAIL.
		oTable.add(0, iTable, new Label("User Audit Trail")).setBackground(_oColorOne);
		oTable.add(1, iTable, _oAuditRadioOn).setBackground(_oColorOne);
		oTable.add(2, iTable, _oAuditRadioOff).setBackground(_oColorOne);

		++iTable;
		oGroup = new ButtonGroup();
		oGroup.add(_oJConfigRadioOn);
		oGroup.add(_oJConfigRadioOff);

		// Product Configuration, row 45 and the last grid row, maps to REGION_JOB_CONFIG.
		oTable.add(0, iTable, new Label("Product Configuration"))
			.setBackground(_oColorTwo);
		oTable.add(1, iTable, _oJConfigRadioOn)
			.setBackground(_oColorTwo);
		oTable.add(2, iTable, _oJConfigRadioOff)
			.setBackground(_oColorTwo);

		/**
		* Add some space at bottom of the app
		*/
		this.add( Filler.createVerticalStrut(25) );
	}
	/**
	* Handle Button Clicks
	*/
	public void actionPerformed(ActionEvent oEvent)
	{
		// Hiding both labels first clears any message left from the previous action; a branch that
		// succeeds or fails shows only the label it needs.
		_oErrorMsg.hide();
		_oStatusMsg.hide();

		// Refresh reloads the same user from the server, overwriting every radio and so discarding
		// any unsaved edits on screen.
		if ( oEvent.getSource() == _oRefreshBtn )
		{

			try
			{
				// populateWidgets runs before update, so update is reached only when the region
				// list loaded; on a ServerTxException the radios may be partly reset and the error
				// is shown instead.
				populateWidgets();
				update();
			}
			catch (ServerTxException oException)
			{
				// Server failures are handed to AppLog with the error label rather than thrown out
				// of the event handler.
				AppLog.logMsg(_oErrorMsg,oException);
			}
		}
		else if ( oEvent.getSource() == _oBackBtn )
		{
			// Returns to the view registered as "main" on the owner without saving; edits stay on
			// the radios, and selectionChange does not reload them if the same user is chosen
			// again.
			_oAppInstance.selectView("main");
		}
		else if ( oEvent.getSource() == _oSaveBtn )
		{
			try
			{
				// The status label is shown only when save returns normally, because a thrown
				// ServerTxException skips straight to the catch.
				save();
				_oStatusMsg.show();
			}
			catch (ServerTxException oException)
			{
				AppLog.logMsg(_oErrorMsg,oException);
			}
		}
		/**
		* If Admin Authority turned off, then delete child rights
		*/
		else if ( oEvent.getSource() == _oJSysAdminRadioOff )
		{
			// Each child is set Off by deselecting its On radio and selecting its Off radio, so
			// both buttons of the pair agree even if the group does not deselect the partner by
			// itself.
			_oJSysAdminServerControlRadioOn.setSelected(false);
			_oJSysAdminServerControlRadioOff.setSelected(true);
			_oJSysAdminSysLogRadioOn.setSelected(false);
			_oJSysAdminSysLogRadioOff.setSelected(true);
			_oJSysAdminPartitionRadioOn.setSelected(false);
			_oJSysAdminPartitionRadioOff.setSelected(true);
			_oJSysAdminPartitionEditRadioOn.setSelected(false);
			_oJSysAdminPartitionEditRadioOff.setSelected(true);
			_oJSysAdminPartitionAdvRadioOn.setSelected(false);
			_oJSysAdminPartitionAdvRadioOff.setSelected(true);
			_oJSysAdminJobGroupRadioOn.setSelected(false);
			_oJSysAdminJobGroupRadioOff.setSelected(true);
			_oJSysAdminDependRuleRadioOn.setSelected(false);
			_oJSysAdminDependRuleRadioOff.setSelected(true);
		}
		/**
		* If App Builder off, then turn off all child rights
		*/
		else if ( oEvent.getSource() == _oJAppBuilderRadioOff )
		{
			// For example, with Launch Apps On, clicking App Builder Off leaves Design, Launch,
			// Import and Export all Off, so a following Save sends none of the App Builder
			// regions.
			_oJAppBuilderEditRadioOn.setSelected(false);
			_oJAppBuilderEditRadioOff.setSelected(true);
			_oJAppBuilderRunRadioOn.setSelected(false);
			_oJAppBuilderRunRadioOff.setSelected(true);
			_oJAppBuilderImportRadioOn.setSelected(false);
			_oJAppBuilderImportRadioOff.setSelected(true);
			_oJAppBuilderExportRadioOn.setSelected(false);
			_oJAppBuilderExportRadioOff.setSelected(true);
		}
		/**
		* If Job Scheduler Authority off, then delete all priveleges
		*/
		else if ( oEvent.getSource() == _oJSchedulerRadioOff )
		{
			// Clears every scheduler child, both View Only and Edit/View included, so no scheduler
			// sub-right is saved once the parent is Off unless the admin turns one back On
			// afterwards.
			_oJSchedulerEditorRadioOn.setSelected(false);
			_oJSchedulerEditorRadioOff.setSelected(true);
			_oJSchedulerViewSchedRadioOn.setSelected(false);
			_oJSchedulerViewSchedRadioOff.setSelected(true);
			_oJSchedulerRunRadioOn.setSelected(false);
			_oJSchedulerRunRadioOff.setSelected(true);
			_oJSchedulerForecastRadioOn.setSelected(false);
			_oJSchedulerForecastRadioOff.setSelected(true);
			_oJSchedulerStatsRadioOn.setSelected(false);
			_oJSchedulerStatsRadioOff.setSelected(true);
			_oJSchedulerTrackRadioOn.setSelected(false);
			_oJSchedulerTrackRadioOff.setSelected(true);
			_oJSchedulerDashViewRadioOn.setSelected(false);
			_oJSchedulerDashViewRadioOff.setSelected(true);
			_oJSchedulerDashEditRadioOn.setSelected(false);
			_oJSchedulerDashEditRadioOff.setSelected(true);
		}
		/**
		* If Job Scheduler Editor Authority is on, then turn off Scheduler View Only
		*/
		else if ( oEvent.getSource() == _oJSchedulerEditorRadioOn )
		{
			// Editor and View Only exclude each other: if View Only was On and Edit/View is
			// clicked On, View Only flips Off here and Save sends REGION_SCHED_EDITOR but not
			// REGION_SCHED_VIEWER.
			_oJSchedulerViewSchedRadioOn.setSelected(false);
			_oJSchedulerViewSchedRadioOff.setSelected(true);
		}
		/**
		* If Job Scheduler View Only Authority is on, then turn off Scheduler Editor
		*/
		else if ( oEvent.getSource() == _oJSchedulerViewSchedRadioOn )
		{
			// The reverse case: choosing View Only On forces Edit/View Off, so only
			// REGION_SCHED_VIEWER is saved.
			_oJSchedulerEditorRadioOn.setSelected(false);
			_oJSchedulerEditorRadioOff.setSelected(true);
		}
		/**
		* If Job Editor privelege is turned off then delete all sub-privelges
		*/
		else if ( oEvent.getSource() == _oJEditorRadioOff )
		{
			// Resets all six Job Designer children, Delete & Retire and Retire both included, when
			// the parent is clicked Off.
			_oJEditorRetireDeleteRadioOn.setSelected(false);
			_oJEditorRetireDeleteRadioOff.setSelected(true);
			_oJEditorRetireOnlyRadioOn.setSelected(false);
			_oJEditorRetireOnlyRadioOff.setSelected(true);
			_oJEditorRunRadioOn.setSelected(false);
			_oJEditorRunRadioOff.setSelected(true);
			_oJEditorTrackRadioOn.setSelected(false);
			_oJEditorTrackRadioOff.setSelected(true);
			_oJEditorImportRadioOn.setSelected(false);
			_oJEditorImportRadioOff.setSelected(true);
			_oJEditorExportRadioOn.setSelected(false);
			_oJEditorExportRadioOff.setSelected(true);
		}
		/**
		* If Bean manager is turned off, then kill the two Edit-view privileges
		*/
		else if ( oEvent.getSource() == _oJBeanMgrRadioOff )
		{
			// Both bundle child rights go Off with the parent; re-enabling the parent does not
			// turn them back On.
			_oTaskbeanMgrEditRadioOn.setSelected(false);
			_oTaskbeanMgrEditRadioOff.setSelected(true);
			_oTaskbeanMgrViewRadioOn.setSelected(false);
			_oTaskbeanMgrViewRadioOff.setSelected(true);
		}
		/**
		* If task bean manager editor privelge is on, then the view-only is off
		*/
		else if ( oEvent.getSource() == _oTaskbeanMgrEditRadioOn )
		{
			// Edit/View chosen, so View Only is cleared; the two bundle branches mirror the
			// scheduler pair.
			_oTaskbeanMgrViewRadioOn.setSelected(false);
			_oTaskbeanMgrViewRadioOff.setSelected(true);
		}
		/**
		* If taskbean manager view-only privelge is on, then editor privelege is off
		*/
		else if ( oEvent.getSource() == _oTaskbeanMgrViewRadioOn )
		{
			// View Only chosen, so Edit/View is cleared.
			_oTaskbeanMgrEditRadioOn.setSelected(false);
			_oTaskbeanMgrEditRadioOff.setSelected(true);
		}
	}
	/**
	* Handle view selection events
	*/
	public void selectionChange(boolean bSelected)
	{
		// Nothing happens when the view is deselected; loading happens only when it becomes
		// selected.
		if (bSelected)
		{
			// The owner decides which user this panel edits; the panel does not keep its own list
			// of users.
			String stSelectedUser = _oAppInstance.getSelectedUser();

			// Reload only on the first selection or when a different user is chosen; returning to
			// the same user keeps on-screen edits, which only Refresh discards.
			if ( (_stUsername == null) ||
			    !stSelectedUser.equals(_stUsername)
			   )
			{
				// Assigned before populateWidgets because that method reads the user from this
				// field; if loading fails the field still holds the new user, so Save would write
				// to that user.
				_stUsername = stSelectedUser;

				try
				{
					populateWidgets();
				}
				catch (ServerTxException oException)
				{
					// Load failures go to the error label, and the radios keep whatever state they
					// had before the failed call.
					AppLog.logMsg(_oErrorMsg,oException);
				}
			}
		}
	}
	/**
	* Populate Widgets with current user app rights
	*/
	private void populateWidgets() throws ServerTxException
	{
		// A new UserAccess is created per call; it returns the selected user's region list, which
		// is only read here.
		UserAccess oUserAccess = new UserAccess();
		ArrayList oArray = null;
		// Each right below is tested by ArrayList.indexOf, which matches by equals, so a right is
		// On when its RegionView constant appears anywhere in the list and Off otherwise; repeats
		// in the list change nothing.
		oArray = oUserAccess.getUserRegions(_stUsername);

		/**
		* Handle Editor Privileges
		*/

		if ( oArray.indexOf(RegionView.REGION_JOB_EDITOR) != -1 )
		{
			// Both radios of a pair are set explicitly on every load, so no pair is left with its
			// previous user's value.
			_oJEditorRadioOn.setSelected(true);
			_oJEditorRadioOff.setSelected(false);
		}
		else
		{
			_oJEditorRadioOn.setSelected(false);
			_oJEditorRadioOff.setSelected(true);
		}
		// The Delete & Retire and Retire Only rows are loaded independently; both can show On if
		// the server list holds both constants.
		if ( oArray.indexOf(RegionView.REGION_JOB_EDITOR_DELETE) != -1 )
		{
			_oJEditorRetireDeleteRadioOn.setSelected(true);
			_oJEditorRetireDeleteRadioOff.setSelected(false);
		}
		else
		{
			_oJEditorRetireDeleteRadioOn.setSelected(false);
			_oJEditorRetireDeleteRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_JOB_EDITOR_RETIRE) != -1 )
		{
			_oJEditorRetireOnlyRadioOn.setSelected(true);
			_oJEditorRetireOnlyRadioOff.setSelected(false);
		}
		else
		{
			_oJEditorRetireOnlyRadioOn.setSelected(false);
			_oJEditorRetireOnlyRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_JOB_EDITOR_RUN) != -1 )
		{
			_oJEditorRunRadioOn.setSelected(true);
			_oJEditorRunRadioOff.setSelected(false);
		}
		else
		{
			_oJEditorRunRadioOn.setSelected(false);
			_oJEditorRunRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_JOB_EDITOR_TRACK) != -1 )
		{
			_oJEditorTrackRadioOn.setSelected(true);
			_oJEditorTrackRadioOff.setSelected(false);
		}
		else
		{
			_oJEditorTrackRadioOn.setSelected(false);
			_oJEditorTrackRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_JOB_EDITOR_IMPORT) != -1 )
		{
			_oJEditorImportRadioOn.setSelected(true);
			_oJEditorImportRadioOff.setSelected(false);
		}
		else
		{
			_oJEditorImportRadioOn.setSelected(false);
			_oJEditorImportRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_JOB_EDITOR_EXPORT) != -1 )
		{
			_oJEditorExportRadioOn.setSelected(true);
			_oJEditorExportRadioOff.setSelected(false);
		}
		else
		{
			_oJEditorExportRadioOn.setSelected(false);
			_oJEditorExportRadioOff.setSelected(true);
		}
		/**
		* Handle Scheduler privileges
		*/
		if ( oArray.indexOf(RegionView.REGION_JOB_SCHEDULER) != -1 )
		{
			_oJSchedulerRadioOn.setSelected(true);
			_oJSchedulerRadioOff.setSelected(false);
		}
		else
		{
			_oJSchedulerRadioOn.setSelected(false);
			_oJSchedulerRadioOff.setSelected(true);
		}

		// Editor and viewer are read independently of each other and of the parent, so loaded data
		// can show combinations the click handlers would not produce, such as both On.
		if ( oArray.indexOf(RegionView.REGION_SCHED_EDITOR) != -1 )
		{
			_oJSchedulerEditorRadioOn.setSelected(true);
			_oJSchedulerEditorRadioOff.setSelected(false);
		}
		else
		{
			_oJSchedulerEditorRadioOn.setSelected(false);
			_oJSchedulerEditorRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_SCHED_VIEWER) != -1 )
		{
			_oJSchedulerViewSchedRadioOn.setSelected(true);
			_oJSchedulerViewSchedRadioOff.setSelected(false);
		}
		else
		{
			_oJSchedulerViewSchedRadioOn.setSelected(false);
			_oJSchedulerViewSchedRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_SCHED_RUNJOB) != -1 )
		{
			_oJSchedulerRunRadioOn.setSelected(true);
			_oJSchedulerRunRadioOff.setSelected(false);
		}
		else
		{
			_oJSchedulerRunRadioOn.setSelected(false);
			_oJSchedulerRunRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_SCHED_FORECAST) != -1 )
		{
			_oJSchedulerForecastRadioOn.setSelected(true);
			_oJSchedulerForecastRadioOff.setSelected(false);
		}
		else
		{
			_oJSchedulerForecastRadioOn.setSelected(false);
			_oJSchedulerForecastRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_SCHED_STATS) != -1 )
		{
			_oJSchedulerStatsRadioOn.setSelected(true);
			_oJSchedulerStatsRadioOff.setSelected(false);
		}
		else
		{
			_oJSchedulerStatsRadioOn.setSelected(false);
			_oJSchedulerStatsRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_SCHED_TRACK) != -1 )
		{
			_oJSchedulerTrackRadioOn.setSelected(true);
			_oJSchedulerTrackRadioOff.setSelected(false);
		}
		else
		{
			_oJSchedulerTrackRadioOn.setSelected(false);
			_oJSchedulerTrackRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_SCHED_DASH_VIEW) != -1 )
		{
			_oJSchedulerDashViewRadioOn.setSelected(true);
			_oJSchedulerDashViewRadioOff.setSelected(false);
		}
		else
		{
			_oJSchedulerDashViewRadioOn.setSelected(false);
			_oJSchedulerDashViewRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_SCHED_DASH_EDIT) != -1 )
		{
			_oJSchedulerDashEditRadioOn.setSelected(true);
			_oJSchedulerDashEditRadioOff.setSelected(false);
		}
		else
		{
			_oJSchedulerDashEditRadioOn.setSelected(false);
			_oJSchedulerDashEditRadioOff.setSelected(true);
		}
		/**
		* Handle Task Bundle Manager Privileges
		*/
		if ( oArray.indexOf(RegionView.REGION_JOB_BEAN_MGR) != -1 )
		{
			_oJBeanMgrRadioOn.setSelected(true);
			_oJBeanMgrRadioOff.setSelected(false);
		}
		else
		{
			_oJBeanMgrRadioOn.setSelected(false);
			_oJBeanMgrRadioOff.setSelected(true);
		}
		// Bundle Edit/View is stored as REGION_JOBMGR_EDITOR and View Only as
		// REGION_JOBMGR_VIEWER; the bundle parent itself is REGION_JOB_BEAN_MGR.
		if ( oArray.indexOf(RegionView.REGION_JOBMGR_EDITOR) != -1 )
		{
			_oTaskbeanMgrEditRadioOn.setSelected(true);
			_oTaskbeanMgrEditRadioOff.setSelected(false);
		}
		else
		{
			_oTaskbeanMgrEditRadioOn.setSelected(false);
			_oTaskbeanMgrEditRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_JOBMGR_VIEWER) != -1 )
		{
			_oTaskbeanMgrViewRadioOn.setSelected(true);
			_oTaskbeanMgrViewRadioOff.setSelected(false);
		}
		else
		{
			_oTaskbeanMgrViewRadioOn.setSelected(false);
			_oTaskbeanMgrViewRadioOff.setSelected(true);
		}
		/**
		* Handle Job Tracker Privileges
		*/
		if ( oArray.indexOf(RegionView.REGION_JOB_TRACKER) != -1 )
		{
			_oJTrackerRadioOn.setSelected(true);
			_oJTrackerRadioOff.setSelected(false);
		}
		else
		{
			_oJTrackerRadioOn.setSelected(false);
			_oJTrackerRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_JOB_TRACKER_KILL) != -1 )
		{
			_oJTrackerKillRadioOn.setSelected(true);
			_oJTrackerKillRadioOff.setSelected(false);
		}
		else
		{
			_oJTrackerKillRadioOn.setSelected(false);
			_oJTrackerKillRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_JOB_TRACKER_DEL) != -1 )
		{
			_oJTrackerDeleteRadioOn.setSelected(true);
			_oJTrackerDeleteRadioOff.setSelected(false);
		}
		else
		{
			_oJTrackerDeleteRadioOn.setSelected(false);
			_oJTrackerDeleteRadioOff.setSelected(true);
		}
		/**
		* Handle App Builder Privileges
		*/
		if ( oArray.indexOf(RegionView.REGION_APP_BUILDER) != -1 )
		{
			_oJAppBuilderRadioOn.setSelected(true);
			_oJAppBuilderRadioOff.setSelected(false);
		}
		else
		{
			_oJAppBuilderRadioOn.setSelected(false);
			_oJAppBuilderRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_APP_EDIT) != -1 )
		{
			_oJAppBuilderEditRadioOn.setSelected(true);
			_oJAppBuilderEditRadioOff.setSelected(false);
		}
		else
		{
			_oJAppBuilderEditRadioOn.setSelected(false);
			_oJAppBuilderEditRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_APP_RUN) != -1 )
		{
			_oJAppBuilderRunRadioOn.setSelected(true);
			_oJAppBuilderRunRadioOff.setSelected(false);
		}
		else
		{
			_oJAppBuilderRunRadioOn.setSelected(false);
			_oJAppBuilderRunRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_APP_IMPORT) != -1 )
		{
			_oJAppBuilderImportRadioOn.setSelected(true);
			_oJAppBuilderImportRadioOff.setSelected(false);
		}
		else
		{
			_oJAppBuilderImportRadioOn.setSelected(false);
			_oJAppBuilderImportRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_APP_EXPORT) != -1 )
		{
			_oJAppBuilderExportRadioOn.setSelected(true);
			_oJAppBuilderExportRadioOff.setSelected(false);
		}
		else
		{
			_oJAppBuilderExportRadioOn.setSelected(false);
			_oJAppBuilderExportRadioOff.setSelected(true);
		}
		/**
		* Handle System Admin (parent rights) privileges
		*/
		if ( oArray.indexOf(RegionView.REGION_JOB_SYSADMIN) != -1 )
		{
			_oJSysAdminRadioOn.setSelected(true);
			_oJSysAdminRadioOff.setSelected(false);
		}
		else
		{
			_oJSysAdminRadioOn.setSelected(false);
			_oJSysAdminRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_SERVERCONTROL) != -1 )
		{
			_oJSysAdminServerControlRadioOn.setSelected(true);
			_oJSysAdminServerControlRadioOff.setSelected(false);
		}
		else
		{
			_oJSysAdminServerControlRadioOn.setSelected(false);
			_oJSysAdminServerControlRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_SYSLOG) != -1 )
		{
			_oJSysAdminSysLogRadioOn.setSelected(true);
			_oJSysAdminSysLogRadioOff.setSelected(false);
		}
		else
		{
			_oJSysAdminSysLogRadioOn.setSelected(false);
			_oJSysAdminSysLogRadioOff.setSelected(true);
		}
		// The Partition pairs feed the System Admin rows labelled Dashboard View Only, Dashboard
		// Edit and Dashboard Advanced.
		if ( oArray.indexOf(RegionView.REGION_PARTITION) != -1 )
		{
			_oJSysAdminPartitionRadioOn.setSelected(true);
			_oJSysAdminPartitionRadioOff.setSelected(false);
		}
		else
		{
			_oJSysAdminPartitionRadioOn.setSelected(false);
			_oJSysAdminPartitionRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_PARTITION_EDIT) != -1 )
		{
			_oJSysAdminPartitionEditRadioOn.setSelected(true);
			_oJSysAdminPartitionEditRadioOff.setSelected(false);
		}
		else
		{
			_oJSysAdminPartitionEditRadioOn.setSelected(false);
			_oJSysAdminPartitionEditRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_PARTITION_ADV) != -1 )
		{
			_oJSysAdminPartitionAdvRadioOn.setSelected(true);
			_oJSysAdminPartitionAdvRadioOff.setSelected(false);
		}
		else
		{
			_oJSysAdminPartitionAdvRadioOn.setSelected(false);
			_oJSysAdminPartitionAdvRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_JOBGROUP) != -1 )
		{
			_oJSysAdminJobGroupRadioOn.setSelected(true);
			_oJSysAdminJobGroupRadioOff.setSelected(false);
		}
		else
		{
			_oJSysAdminJobGroupRadioOn.setSelected(false);
			_oJSysAdminJobGroupRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_DEPENDRULE) != -1 )
		{
			_oJSysAdminDependRuleRadioOn.setSelected(true);
			_oJSysAdminDependRuleRadioOff.setSelected(false);
		}
		else
		{
			_oJSysAdminDependRuleRadioOn.setSelected(false);
			_oJSysAdminDependRuleRadioOff.setSelected(true);
		}
		// Engine Controls row, stored as REGION_SCHEDULER_ADMIN.
		if ( oArray.indexOf(RegionView.REGION_SCHEDULER_ADMIN) != -1 )
		{
			_oJSysAdminSchedulerRadioOn.setSelected(true);
			_oJSysAdminSchedulerRadioOff.setSelected(false);
		}
		else
		{
			_oJSysAdminSchedulerRadioOn.setSelected(false);
			_oJSysAdminSchedulerRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_TIMEZONE) != -1 )
		{
			_oJSysAdminTimeZoneRadioOn.setSelected(true);
			_oJSysAdminTimeZoneRadioOff.setSelected(false);
		}
		else
		{
			_oJSysAdminTimeZoneRadioOn.setSelected(false);
			_oJSysAdminTimeZoneRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_ALERTS) != -1 )
		{
			_oJSysAdminAlertsRadioOn.setSelected(true);
			_oJSysAdminAlertsRadioOff.setSelected(false);
		}
		else
		{
			_oJSysAdminAlertsRadioOn.setSelected(false);
			_oJSysAdminAlertsRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_AGENT_VIEW) != -1 )
		{
			_oJSysAdminAgentViewRadioOn.setSelected(true);
			_oJSysAdminAgentViewRadioOff.setSelected(false);
		}
		else
		{
			_oJSysAdminAgentViewRadioOn.setSelected(false);
			_oJSysAdminAgentViewRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_AGENT_EDIT) != -1 )
		{
			_oJSysAdminAgentEditRadioOn.setSelected(true);
			_oJSysAdminAgentEditRadioOff.setSelected(false);
		}
		else
		{
			_oJSysAdminAgentEditRadioOn.setSelected(false);
			_oJSysAdminAgentEditRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_EXPORT_IMPORT) != -1 )
		{
			_oJSysAdminImportExportRadioOn.setSelected(true);
			_oJSysAdminImportExportRadioOff.setSelected(false);
		}
		else
		{
			_oJSysAdminImportExportRadioOn.setSelected(false);
			_oJSysAdminImportExportRadioOff.setSelected(true);
		}
		if ( oArray.indexOf(RegionView.REGION_REMOTE_EXPORT_API) != -1 )
		{
			_oJSysAdminRemoteExportAPIRadioOn.setSelected(true);
			_oJSysAdminRemoteExportAPIRadioOff.setSelected(false);
		}
		else
		{
			_oJSysAdminRemoteExportAPIRadioOn.setSelected(false);
			_oJSysAdminRemoteExportAPIRadioOff.setSelected(true);
		}

		/**
		* Handle Integrity Privileges
		*/
		if ( oArray.indexOf(RegionView.REGION_JOB_RIGHTS) != -1 )
		{
			_oJRightsRadioOn.setSelected(true);
			_oJRightsRadioOff.setSelected(false);
		}
		else
		{
			_oJRightsRadioOn.setSelected(false);
			_oJRightsRadioOff.setSelected(true);
		}
		/**
		* Handle Audit Trail Privileges
		*/
		if ( oArray.indexOf(RegionView.REGION_JOB_AUDITTRAIL) != -1 )
		{
			_oAuditRadioOn.setSelected(true);
			_oAuditRadioOff.setSelected(false);
		}
		else
		{
			_oAuditRadioOn.setSelected(false);
			_oAuditRadioOff.setSelected(true);
		}
		/**
		* Handle Job Configuration Privileges
		*/
		if ( oArray.indexOf(RegionView.REGION_JOB_CONFIG) != -1 )
		{
			_oJConfigRadioOn.setSelected(true);
			_oJConfigRadioOff.setSelected(false);
		}
		else
		{
			_oJConfigRadioOn.setSelected(false);
			_oJConfigRadioOff.setSelected(true);
		}
	}
	/**
	* Save current settings of the Rights panel back to the server
	*/
	private void save() throws ServerTxException
	{
		// Built from scratch on each save: the list holds exactly the regions whose On radio is
		// selected now, so a right missing from it is being removed and nothing is merged with the
		// server's previous list.
		ArrayList oArray = new ArrayList();

		/**
		* Collect the selected privileges
		*/
		if ( _oJEditorRadioOn.isSelected() )
		{
			// Each pair is tested once, so each region constant appears at most once in the list;
			// the order of these checks differs from the grid order and is the order in which
			// regions are appended.
			oArray.add(RegionView.REGION_JOB_EDITOR);
		}
		// Parent and child rows are saved independently: a child that is On is saved even if its
		// parent row is Off, because the cascade only runs when the parent's Off button is
		// clicked.
		if ( _oJEditorRunRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_JOB_EDITOR_RUN);
		}
		if ( _oJEditorTrackRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_JOB_EDITOR_TRACK);
		}
		if ( _oJEditorRetireDeleteRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_JOB_EDITOR_DELETE);
		}
		if ( _oJEditorRetireOnlyRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_JOB_EDITOR_RETIRE);
		}
		if ( _oJEditorImportRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_JOB_EDITOR_IMPORT);
		}
		if ( _oJEditorExportRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_JOB_EDITOR_EXPORT);
		}
		if ( _oJSchedulerRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_JOB_SCHEDULER);
		}
		// With the click rules above, Edit/View and View Only are normally not both On, but if
		// both were loaded that way and left alone, both constants are sent.
		if ( _oJSchedulerEditorRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_SCHED_EDITOR);
		}
		if ( _oJSchedulerViewSchedRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_SCHED_VIEWER);
		}
		if ( _oJSchedulerRunRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_SCHED_RUNJOB);
		}
		if ( _oJSchedulerForecastRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_SCHED_FORECAST);
		}
		if ( _oJSchedulerStatsRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_SCHED_STATS);
		}
		if ( _oJSchedulerTrackRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_SCHED_TRACK);
		}
		if ( _oJSchedulerDashViewRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_SCHED_DASH_VIEW);
		}
		if ( _oJSchedulerDashEditRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_SCHED_DASH_EDIT);
		}
		// The bundle parent and its two children go out as REGION_JOB_BEAN_MGR,
		// REGION_JOBMGR_EDITOR and REGION_JOBMGR_VIEWER.
		if ( _oJBeanMgrRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_JOB_BEAN_MGR);
		}
		if ( _oTaskbeanMgrEditRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_JOBMGR_EDITOR);
		}
		if ( _oTaskbeanMgrViewRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_JOBMGR_VIEWER);
		}
		if ( _oJTrackerRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_JOB_TRACKER);
		}
		if ( _oJTrackerKillRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_JOB_TRACKER_KILL);
		}
		if ( _oJTrackerDeleteRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_JOB_TRACKER_DEL);
		}
		if ( _oJAppBuilderRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_APP_BUILDER);
		}
		if ( _oJAppBuilderEditRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_APP_EDIT);
		}
		if ( _oJAppBuilderRunRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_APP_RUN);
		}
		if ( _oJAppBuilderImportRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_APP_IMPORT);
		}
		if ( _oJAppBuilderExportRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_APP_EXPORT);
		}
		// System Admin parent and its fourteen children follow; as in populateWidgets, the
		// Partition pairs carry the Dashboard rows and the SysAdminScheduler pair carries Engine
		// Controls.
		if ( _oJSysAdminRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_JOB_SYSADMIN);
		}
		if ( _oJSysAdminServerControlRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_SERVERCONTROL);
		}
		if ( _oJSysAdminSysLogRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_SYSLOG);
		}
		if ( _oJSysAdminPartitionRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_PARTITION);
		}
		if ( _oJSysAdminPartitionEditRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_PARTITION_EDIT);
		}
		if ( _oJSysAdminPartitionAdvRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_PARTITION_ADV);
		}
		if ( _oJSysAdminJobGroupRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_JOBGROUP);
		}
		if ( _oJSysAdminDependRuleRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_DEPENDRULE);
		}
		if ( _oJSysAdminSchedulerRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_SCHEDULER_ADMIN);
		}
		if ( _oJSysAdminTimeZoneRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_TIMEZONE);
		}
		if ( _oJSysAdminAlertsRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_ALERTS);
		}
		if ( _oJSysAdminAgentViewRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_AGENT_VIEW);
		}
		if ( _oJSysAdminAgentEditRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_AGENT_EDIT);
		}
		if ( _oJSysAdminImportExportRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_EXPORT_IMPORT);
		}
		if ( _oJSysAdminRemoteExportAPIRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_REMOTE_EXPORT_API);
		}
		// The last three stand-alone rights are appended after all the grouped ones.
		if ( _oJRightsRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_JOB_RIGHTS);
		}
		if ( _oAuditRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_JOB_AUDITTRAIL);
		}
		if ( _oJConfigRadioOn.isSelected() )
		{
			oArray.add(RegionView.REGION_JOB_CONFIG);
		}
		/**
		* Write to server
		*/
		UserAccess oUserAccess = new UserAccess();
		// Writes the whole list for the current user in one call; a ServerTxException propagates
		// to actionPerformed, which shows the error instead of the status label.
		oUserAccess.setUserRegionRights(_stUsername,oArray);
	}
}
