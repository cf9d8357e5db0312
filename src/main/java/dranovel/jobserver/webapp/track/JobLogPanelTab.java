/*
 * Builds and drives a job run tracking panel: the user types a job name or id pattern, or a "++"
 * run id, and picks a job from a generated dropdown. The user can also filter by condition, state,
 * group, partition, agent and time range, and gets either a paged result grid or a tab-separated
 * download. The buttons and the search field send their events to actionPerformed, which
 * dispatches to searchForJobs (fills the job dropdown), trackJob (validates and starts a fresh
 * result), paging, kill or delete of checked rows, or download. A result is built by
 * generateResult, then getWbStatusModelListCount, then buildResultGrid, which share paging state:
 * the page index, the cursor for the next page and an array of per-page start cursors. The same
 * row loop either draws grid cells or, when a download buffer exists, writes tab-separated text,
 * and agent running states are cached per agent name between tracks.
 */
package dranovel.jobserver.webapp.track;

import echopoint.GroupBox;
import echopoint.PushButton;
import echopoint.TimeField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import nextapp.echo.Button;
import nextapp.echo.ButtonGroup;
import nextapp.echo.CheckBox;
import nextapp.echo.Color;
import nextapp.echo.Component;
import nextapp.echo.Container;
import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.RadioButton;
import nextapp.echo.SelectField;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;
import nextapp.echo.filetransfer.Download;

import dranovel.jobserver.access.AgentAccess;
import dranovel.jobserver.access.AgentContainerException;
import dranovel.jobserver.access.AgentServerStateException;
import dranovel.jobserver.access.DomainProcAccess;
import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.access.LogAccess;
import dranovel.jobserver.access.QueueAccess;
import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.access.ServerAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.access.WSStateException;
import dranovel.jobserver.core.acl.RegionView;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.core.view.WbStatusModel;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.BreadCrum;
import dranovel.jobserver.webapp.common.JScriptDateField;
import dranovel.jobserver.webapp.common.JobGuiUtil;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.jobserver.webapp.common.MyTimeField;
import dranovel.jobserver.webapp.editor.JSDownloadProvider;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.LabelWrapper;
import dranovel.wgf.base.MoreToolTipLabel;
import dranovel.wgf.base.SelectableViewListener;
import dranovel.wgf.base.ToolTipLabel;

/**
 * Job Tracker UI
 */
public class JobLogPanelTab extends nextapp.echo.Panel implements ActionListener, SelectableViewListener {
    /**
     * Supplies the current user name for every query, the selected jobs read by selectionChange,
     * and is handed to each run id link button; set once in initUI.
     */
    AuthInstance _oAppInstance = null;
    private Container _oRunContainer = null;
    /**
     * Cleared at the start of every generateListModel and used as the empty result when no search
     * pattern is given; the search calls replace it with their own lists.
     */
    private List _oSearchList = new LinkedList();
    private Label _oMsgLabel = null, _oErrorLabel = new Label();
    /**
     * Parses the date field text, a space and the time field text together, so input must match
     * this pattern to the minute; the display format below adds seconds and is used for every date
     * shown or downloaded.
     */
    private SimpleDateFormat _oDateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm a");
    private SimpleDateFormat _oDateFormatDisplay = new SimpleDateFormat("MMM d, yyyy hh:mm:ss a");
    private Color _oOddColor = LookFeel.ODD_COLOR;
    private Color _oEvenColor = LookFeel.EVEN_COLOR;

    private WindowActionAdapter _oWindowActionAdapter = null;
    private DisplayWindowAdapter _oDisplayWindowAdapter = null;

    /**
     * Condition filters, all selected in initUI; generateResult refuses to search when all five
     * are cleared unless Running is chosen, and their states go to both the count query and the
     * page query.
     */
    private CheckBox _oMsgBox = new CheckBox("no issues"),
            _oWarnBox = new CheckBox("warn"),
            _oErrorBox = new CheckBox("error"),
            _oIncompBox = new CheckBox("terminated"),
            _oExpiredBox = new CheckBox("expired");

    /**
     * State radio buttons, grouped in initUI so only one is selected; Running, Queued and Finished
     * are sent to the backend as flags, and All means all three flags are false.
     */
    private RadioButton _oShowAllJobsOnlyBox = new RadioButton("All"),
            _oShowFinishedJobsOnlyBox = new RadioButton("Finished"),
            _oShowRunningJobsOnlyBox = new RadioButton("Running"),
            _oShowQueuedJobsOnlyBox = new RadioButton("Queued");


    private Button _oDisplayFieldsBtn = new PushButton("Edit Columns");
    DisplayFieldsConfig _oDisplayFieldsConfig = new DisplayFieldsConfig();

    /**
     * Set only by a "++" run id search that matched; while non-null, the count and the grid use
     * _oRunIdJobModelList directly instead of querying the log backend.
     */
    private WbStatusModel _oRunIdJobModel = null;
    private List<WbStatusModel> _oRunIdJobModelList = null;

    private Grid _oDateGrid = null;
    private GroupBox _oJobFilterBox = null;
    private nextapp.echo.TextField _oSearchField = new nextapp.echo.TextField(45);

    private PushButton _oSearchBtn = new PushButton("go"),
            _oTrackBtn = new PushButton("Search"),
            _oKillBtn = new PushButton("Kill Running"),
            _oDeleteQueuedBtn = new PushButton("Delete Queued"),
            _oDownloadBtn = new PushButton("Download");

    /**
     * Index 0 ("Selected") downloads only the displayed columns and index 1 ("All") every column;
     * actionPerformed turns the choice into _bDwnldAllCols.
     */
    private SelectField _oDownloadSelector = new SelectField();
    private String[] _arDownloadModel = {"Selected", "All"};
    /**
     * Non-null only while a download is being built; its presence switches buildResultGrid from
     * drawing cells to writing text and makes applyPagingSize leave the enlarged page size alone.
     * actionPerformed sets it back to null before every action.
     */
    private StringBuffer _oDownloadBuf = null;
    private Container _oDownloadContainer = new Container();
    private boolean _bDwnldAllCols = false;

    /**
     * The id arrays are parallel to their dropdowns, so a field's selected index picks the id. The
     * agent selector, its ids and its name map stay null in the standard product, which is how the
     * queries fall back to agent -1.
     */
    private SelectField _oAgentSelector = null;
    private long[] _arAgentId = null;
    private Map<Long, String> _oAgentIdNameMap = null;


    private SelectField _oGroupSelector = null;
    private long[] _arGroupId = null;

    private SelectField _oDomainSelector = null;
    private long[] _arDomainId = null;

    /**
     * Maps each job dropdown entry to an id: -4 no search yet or no matches, -2 the prompt, -3 all
     * listed jobs, -22 the "More..." entry, otherwise a job id.
     */
    private SelectField _oSelectWB = null;
    private long[] _arWbIds = null;

    private nextapp.echo.TextField _oStartDateField = null;
    private TimeField _oStartTimeField = null;

    private nextapp.echo.TextField _oEndDateField = null;
    private TimeField _oEndTimeField = null;

    /**
     * Parsed in generateResult and reused by every later page fetch, so paging keeps the range
     * that was in effect when the search ran even if the fields are edited afterwards.
     */
    private Date _dtStart = null;
    private Date _dtEnd = null;
    /**
     * Checkboxes of the rows on the current page, cleared at the start of each buildResultGrid;
     * kill and delete walk this list, so they act only on the page last drawn.
     */
    private List<SmartCheckBox> _oSmartCBoxList = new ArrayList<SmartCheckBox>();
    private PushButton _oBackBtn = null;
    private BreadCrum _oBreadCrum = null;
    private Label _oStatusInfo = new Label();
    /**
     * Backend server running flag refreshed by getServerStatus; it answers for jobs on agent ids
     * -1 and -2, for unknown agents, and for every job when no agent map exists.
     */
    boolean _bIsServerRunning = true;

    private Label _oStatsLabel = new Label();
    private Button _oMoreBtn = new Button("Next >");
    private Button _oPreviousBtn = new Button("< Previous");
    /**
     * Cursor passed to the page query: -1 for the first page, otherwise the value taken from the
     * first row that did not fit on the previous page. _lPreviousCurrentMoreCount keeps the cursor
     * the current page was drawn with, so kill and delete can redraw the same page.
     */
    private long _lCurrentMoreCount = -1;
    private long _lPreviousCurrentMoreCount = -1;
    private static final int DEFAULT_MAX_MORE_SIZE = 50;
    /**
     * Rows per page, clamped to 5..500 by applyPagingSize; a download raises it temporarily so
     * every record lands on one page, then restores it from _iPagingSizeSave.
     */
    private int _iPagingSize = DEFAULT_MAX_MORE_SIZE;
    private int _iPagingSizeSave = 0;
    private TextField _oPagingField = new TextField(String.valueOf(DEFAULT_MAX_MORE_SIZE), 5);

    /**
     * Job id passed to the queries: -1 tracks all jobs matching the search text, and any other
     * value is the entry chosen in the dropdown.
     */
    private long _lTrackJob = -1;
    /**
     * _iRecordCount comes from the count query or from the run id list, _iMoreMultiple is the
     * zero-based page index, and the two tmp sizes hold the first and last record numbers shown in
     * the paging message.
     */
    private int _iRecordCount = 0;
    private int _iMoreMultiple = 0;
    private int _iTmpStartSize = 0;
    private int _iTmpEndSize = 0;
    // lazy initialization for optimal .. may never be needed
    private HashMap _hmPartitionNameLookup = null;

    /**
     * Running state per agent name, filled lazily by isAgentServerRunning and emptied at each
     * trackJob, so one track asks each agent at most once.
     */
    private Map<String, Boolean> _oAgentRunningMap = new HashMap<String, Boolean>();

    /**
     * Limit the number of entries in search box. If more MUST consider special UI control.
     */
    private static final int MAX_JOB_SEARCH_DROPDOWN = 100;

    // 0 index since 1st search is start when "previous" is disabled
    private long[] _lArPrevCurrentMoreCount = null;

    /**
     * To get the action listener of search result
     *
     * @return WindowActionAdapter
     */
    public WindowActionAdapter getActionAdapter() {
        return _oWindowActionAdapter;
    }

    /**
     * To get app instance
     *
     * @return AuthInstance
     */
    public AuthInstance getAppInstance() {
        return _oAppInstance;
    }

    /**
     * Constructor is private so it must always be used with an instance
     */
    private JobLogPanelTab() {
    }


    /**
     * Use this
     *
     * @param instance class containing utility methods
     * @param crum     Used as reference to return back to search
     */
    public JobLogPanelTab(AuthInstance instance, BreadCrum crum) {
        // The back button and the breadcrumb are set before initUI runs, because initUI adds the
        // title panel and the back button only when they are non-null.
        _oBackBtn = new PushButton("<-- Back");
        _oBackBtn.addActionListener(this);
        _oBreadCrum = crum;
        initUI(instance);
    }

    /**
     * Constructor
     *
     * @param instance Contains useful objects and methods
     */
    public JobLogPanelTab(AuthInstance instance) {
        // Without a breadcrumb no title panel or back button is added, so the Back branch of
        // actionPerformed cannot be taken.
        initUI(instance);
    }


    /**
     * Generate UI components for job TabHelper
     *
     * @param instance Contains useful objects and methods
     */
    private void initUI(AuthInstance instance) {
        // The action adapter is created from this panel; the components below are added to the
        // panel top to bottom in the order they appear on screen.
        this._oAppInstance = instance;
        _oWindowActionAdapter = new WindowActionAdapter(this);

        add(new HelpPanel("help-docs/jobTrackerSearch-help.html", 580, 570));

        _oMoreBtn.addActionListener(this);
        _oMoreBtn.setForeground(Color.BLUE);
        _oPreviousBtn.addActionListener(this);
        _oPreviousBtn.setForeground(Color.BLUE);

        // Both date fields start at the current day and the times cover the whole day, 12:00 AM to
        // 11:59 PM, so an untouched range spans today.
        _oStartDateField = new JScriptDateField(Calendar.getInstance());
        _oStartTimeField = new MyTimeField("12:00 AM");

        _oEndDateField = new JScriptDateField(Calendar.getInstance());
        _oEndTimeField = new MyTimeField("11:59 PM");

        setHorizontalAlignment(2);

        add(Filler.createVerticalStrut(1));

        if (_oBreadCrum != null) {
            add(new AppTitlePanel("Job Tracker"));
        }
        if (_oBackBtn != null) {
            add(_oBackBtn);
            add(Filler.createVerticalStrut(5));
        }

        GroupBox groupBox = null;
        Grid grid = null;
        int cellIndex = 0;
        int iVertAlignmentForStateflag = 0;

        Grid searchByGrid = new Grid();
        add(searchByGrid);

        // Filters Search results by job state
        _oJobFilterBox = new GroupBox();
        _oJobFilterBox.setTitle("Filter By Condition");
        // grid and col is for job state
        grid = new Grid();
        grid.setCellMargin(4);
        _oJobFilterBox.add(grid);

        // All five condition boxes start selected, so the first search includes every outcome.
        _oMsgBox.setSelected(true);
        _oExpiredBox.setSelected(true);
        _oErrorBox.setSelected(true);
        _oIncompBox.setSelected(true);
        _oWarnBox.setSelected(true);
        cellIndex = 0;
        grid.add(cellIndex++, 0, _oMsgBox);
        grid.add(cellIndex++, 0, _oErrorBox);
        grid.add(cellIndex++, 0, _oIncompBox);
        cellIndex = 0;
        grid.add(cellIndex++, 1, _oExpiredBox);
        grid.add(cellIndex++, 1, _oWarnBox);

        cellIndex = 0;
        searchByGrid.add(cellIndex++, 0, _oJobFilterBox).setVerticalAlignment(4);

        // All, Running, Finished
        ButtonGroup buttonGroup = new ButtonGroup();
        // Grouping makes the four state options exclusive, with All selected by default.
        buttonGroup.add(_oShowAllJobsOnlyBox);
        buttonGroup.add(_oShowQueuedJobsOnlyBox);
        buttonGroup.add(_oShowRunningJobsOnlyBox);
        buttonGroup.add(_oShowFinishedJobsOnlyBox);
        _oShowAllJobsOnlyBox.setSelected(true);
        groupBox = new GroupBox();
        grid = new Grid();
        grid.setCellMargin(4);
        groupBox.setTitle("Filter By State");
        groupBox.add(grid);
        grid.add(0, 0, _oShowAllJobsOnlyBox);
        grid.add(0, 1, _oShowFinishedJobsOnlyBox);
        grid.add(1, 0, _oShowRunningJobsOnlyBox);
        grid.add(1, 1, _oShowQueuedJobsOnlyBox);
        searchByGrid.add(cellIndex++, 0, Filler.createHorizontalStrut(10));
        searchByGrid.add(cellIndex++, 0, groupBox).setVerticalAlignment(4);

        add(_oDownloadContainer);
        add(Filler.createVerticalStrut(12));

        grid = new Grid();
        add(grid);
        cellIndex = 0;
        grid.add(cellIndex++, 0, new nextapp.echo.Label("Search by Job Name/ID (wildcard: *)"));
        grid.add(cellIndex++, 0, Filler.createHorizontalStrut(2));
        grid.add(cellIndex++, 0, Filler.createHorizontalStrut(2));
        grid.add(cellIndex++, 0, new nextapp.echo.Label("Groups"));
        grid.add(cellIndex++, 0, Filler.createHorizontalStrut(10));
        grid.add(cellIndex++, 0, new nextapp.echo.Label("Partitions"));

        // Outside the standard product an Agents heading and selector are added; in the standard
        // product _oAgentSelector stays null, so buildAgentSelectorAndMapCache leaves _arAgentId
        // and the agent map null as well.
        if (!ResourceFactory.getInstance().getMuftah().isStandardProduct())
        {
            grid.add(cellIndex++, 0, Filler.createHorizontalStrut(10));
            grid.add(cellIndex++, 0, new nextapp.echo.Label("Agents"));
        }

        _oSearchField.setColumns(45);
        _oSearchField.setFocused(true);
        // hitting enter is same as hitting search
        _oSearchField.addActionListener(this);
        cellIndex = 0;
        grid.add(cellIndex++, 1, _oSearchField).setVerticalAlignment(16);
        grid.add(cellIndex++, 1, _oSearchBtn).setVerticalAlignment(16);
        grid.add(cellIndex++, 1, Filler.createHorizontalStrut(10));
        _oGroupSelector = new SelectField();
        grid.add(cellIndex++, 1, _oGroupSelector).setVerticalAlignment(16);
        _oDomainSelector = new SelectField();
        grid.add(cellIndex++, 1, Filler.createHorizontalStrut(5));
        grid.add(cellIndex++, 1, _oDomainSelector).setVerticalAlignment(16);

        if (!ResourceFactory.getInstance().getMuftah().isStandardProduct())
        {
            _oAgentSelector = new SelectField();
            grid.add(cellIndex++, 1, Filler.createHorizontalStrut(10));
            grid.add(cellIndex++, 1, _oAgentSelector).setVerticalAlignment(16);
        }


        add(Filler.createVerticalStrut(5));

        _oSearchBtn.addActionListener(this);

        // drop down
        // *** SELECT JOB - drop down levels ***
        _oSelectWB = new nextapp.echo.SelectField();
        // Seeds the job dropdown with a single placeholder whose id is -4, so tracking with typed
        // text but before any search reports no matches.
        generateSelectWBList();
        add(new Label("Refine Job Search"));
        add(Filler.createVerticalStrut(1));
        add(_oSelectWB);
        _oDisplayFieldsBtn.addActionListener(this);
        // *** SELECT JOB - drop down levels end ***

        add(Filler.createVerticalStrut(10));

        // *** SPECIFY DATE RANGE BOX ***
        _oDateGrid = new Grid();
        add(_oDateGrid);

        // 1st row - more info - info format
        nextapp.echo.Grid.Cell cell = _oDateGrid.add(0, 0, new nextapp.echo.Label("(Specify Time Range)"));
        cell.setInsets(new Insets(0, 0, 0, 6));
        cell.setHorizontalAlignment(4);
        cell.setColumnSpan(4);
        // 2nd row - more info - label real
        _oDateGrid.add(0, 1, new nextapp.echo.Label("Start Time:")).setColumnSpan(2);
        _oDateGrid.add(2, 1, new nextapp.echo.Label("End Time:")).setColumnSpan(2);

        // very tedious but way to do a merely thin row padding on last row
        _oDateGrid.setRowHeight(2, 15);
        _oDateGrid.add(0, 2, _oStartDateField).setInsets(new Insets(0, 0, 8, 0));
        _oDateGrid.add(1, 2, _oStartTimeField).setInsets(new Insets(0, 0, 30, 0));
        _oDateGrid.add(2, 2, _oEndDateField).setInsets(new Insets(0, 0, 8, 0));
        _oDateGrid.add(3, 2, _oEndTimeField).setInsets(new Insets(0, 0, 30, 0));
        // The status label shares the time range row and later shows the server state text set by
        // getServerStatus.
        _oDateGrid.add(4, 2, _oStatusInfo).setLineWrap(false);
        // *** SPECIFY DATE RANGE DONE ***

        add(Filler.createVerticalStrut(10));

        Grid trackJobGrid = null;
		Grid.Cell trackJobCell = null;

		/* -------------------------------------------------
        	TRACK AND SHOW BUTTONS
           ------------------------------------------------- */

        trackJobGrid = new Grid();
        trackJobGrid.setWidth(98);
        trackJobGrid.setWidthUnits(2);
        add(trackJobGrid);

        _oStatusInfo.setFont(LookFeel.FOOTNOTE_FONT);
        _oStatusInfo.setForeground(Color.BLUE);
        Grid buttonsGrid1 = new Grid();
        trackJobCell = null;

        trackJobCell = trackJobGrid.add(0,0,buttonsGrid1);

        //  trackJobGrid eats horizontal to right justify
        trackJobCell = trackJobGrid.add(1,0, Filler.createHorizontalStrut(1));
        trackJobCell.setHorizontalAlignment(4);
        trackJobCell.setVerticalAlignment(1);
        trackJobCell.setLineWrap(false);  // let all items in cell be on same row

        _oTrackBtn.addActionListener(this);
        buttonsGrid1.add(0, 0, _oTrackBtn);

        buttonsGrid1.add(0, 1, Filler.createVerticalStrut(3));
        _oMsgLabel = new Label("No Results");
        _oMsgLabel.setVisible(false);
        _oMsgLabel.setForeground(Color.BLUE);

        trackJobCell = buttonsGrid1.add(0, 2, _oMsgLabel);
        trackJobCell.setLineWrap(false);

        _oErrorLabel.setVisible(false);
        _oErrorLabel.setForeground(Color.RED);
        // The error label shares the message label's cell and shows red text for date errors and
        // for backend failures logged through AppLog.
        trackJobCell.add(_oErrorLabel);

        cellIndex = 0;
        Grid optionsGrid = new Grid();
        trackJobCell = trackJobGrid.add(2,0, optionsGrid);
        trackJobCell.setHorizontalAlignment(8);
        trackJobCell.setLineWrap(false);

        // *** download ***

        _oDownloadBtn.addActionListener(this);
        _oDownloadSelector.setModel(new DefaultSelectFieldModel(_arDownloadModel));
        groupBox = new GroupBox();
        grid = new Grid();
        grid.setCellMargin(4);
        groupBox.setTitle("Download Report");
        groupBox.setFont( LookFeel.TEXT_FONT_7 );
		groupBox.add(grid);
        grid.add(0, 0, _oDownloadSelector).setVerticalAlignment(4);
        grid.add(1, 0, _oDownloadBtn).setVerticalAlignment(4);
        optionsGrid.add(cellIndex++,0,groupBox).setLineWrap(false);
        optionsGrid.add(cellIndex++,0, Filler.createHorizontalStrut(3));

        // *** display/paging ***
        groupBox = new GroupBox();
        grid = new Grid();
        grid.setCellMargin(4);
        groupBox.setTitle("Display");
        groupBox.setFont( LookFeel.TEXT_FONT_7 );
        groupBox.add(grid);
        cell = grid.add(0, 0, _oDisplayFieldsBtn);
        cell.setVerticalAlignment(4);
        cell.setLineWrap(false);

        cell = grid.add(1, 0, new Label("Paging:"));
        cell.add(_oPagingField);
        cell.setVerticalAlignment(4);
        cell.setLineWrap(false);

        optionsGrid.add(cellIndex++,0, groupBox).setLineWrap(false);


        // The Actions box is added only when the user holds the kill or the delete right, and each
        // button only for its own right; a ServerTxException here leaves the box out and reports
        // on the error label.
        UserAccess userAccess = new UserAccess();
        try {
            boolean bKill = userAccess.haveRightsToRegionCache(RegionView.REGION_JOB_TRACKER_KILL);
            boolean bDel = userAccess.haveRightsToRegionCache(RegionView.REGION_JOB_TRACKER_DEL);
            if (bKill || bDel) {
                // *** actions ***
                groupBox = new GroupBox();
                grid = new Grid();
                grid.setCellMargin(4);
                groupBox.setFont( LookFeel.TEXT_FONT_7 );
                groupBox.setTitle("Actions");
                groupBox.add(grid);

                optionsGrid.add(cellIndex++,0, Filler.createHorizontalStrut(3));
                optionsGrid.add(cellIndex++,0, groupBox).setLineWrap(false);
                int gridCt = 0;

                //*** DELETE AND KILL ***
                if (bKill) {
                    cell = grid.add(gridCt++, 0, _oKillBtn);
                    cell.setVerticalAlignment(4);
                    cell.setLineWrap(false);
                }
                if (bDel) {
                    cell = grid.add(gridCt++, 0, _oDeleteQueuedBtn);
                    cell.setVerticalAlignment(4);
                    cell.setLineWrap(false);
                }
                //*** DELETE AND KILL - END ***
            }
        } catch (ServerTxException ste) {
            AppLog.logMsg(_oErrorLabel, ste);
        }

        _oKillBtn.addActionListener(this);
        _oDeleteQueuedBtn.addActionListener(this);

        add(Filler.createVerticalStrut(10));

        // *** UI RESULT PANEL ***

        _oRunContainer = new Container();
        add(_oRunContainer);
        add(Filler.createVerticalStrut(20));
        // *** UI RESULT PANEL END ***

        try {
            // Fills the group, partition and agent dropdowns and keeps their id arrays;
            // lookupPartitionName later reads the partition dropdown to label result rows. A
            // backend failure is shown on the error label and leaves the arrays not yet filled
            // unset.
            _arGroupId = JobGuiUtil.generateJobGroupModel(_oGroupSelector, true);
            _arDomainId = JobGuiUtil.generateProcDomainModel(_oDomainSelector, true);
            buildAgentSelectorAndMapCache();
        } catch (ServerTxException ste) {
            AppLog.logMsg(_oErrorLabel, ste);
        }
    }

    /**
     * Builds the agent id to name map used by lookupAgentName and isAgentServerRunning. Ids -1 and
     * -2 are named Primary and Secondary directly; dropdown entries from index 5 on are mapped by
     * their own id and label, and the first five entries are not mapped. In the standard product
     * nothing is built and the map stays null.
     */
    private void buildAgentSelectorAndMapCache() throws ServerTxException {

        if (!ResourceFactory.getInstance().getMuftah().isStandardProduct()) {

        _arAgentId = JobGuiUtil.generateAgentModel(_oAgentSelector);
        // constants: just the way we make dropdown
        _oAgentIdNameMap = new HashMap<Long, String>();
        _oAgentIdNameMap.put(new Long(-1), "Primary");
        _oAgentIdNameMap.put(new Long(-2), "Secondary");
        for (int i = 5; i < _arAgentId.length; i++) {
            _oAgentIdNameMap.put(_arAgentId[i], (String) _oAgentSelector.getModel().get(i));
        }
        }
    }

    /**
     * Performs appropriate functioning when buttons clicked
     *
     * @param ae nextapp.echo.event.ActionEvent
     */
    public synchronized void actionPerformed(ActionEvent ae) {
        // Every action first hides old messages and drops any earlier download link, so a download
        // link appears only from the Download button in this same event.
        if (_oMsgLabel.isVisible()) {
            _oMsgLabel.setVisible(false);
        }
        if (_oErrorLabel.isVisible()) {
            _oErrorLabel.setVisible(false);
        }


        // Don't print out to download unless user selects it
        _oDownloadBuf = null;
        _oDownloadContainer.removeAll();
        try {
            if (_oBackBtn != null && ae.getSource() == _oBackBtn) {
                _oBreadCrum.goBack();
            } else if (ae.getSource() == _oMoreBtn) {
                _oRunContainer.removeAll();
                _iMoreMultiple++;
                buildResultGrid();
            } else if (ae.getSource() == _oPreviousBtn) {
                _oRunContainer.removeAll();
                _iMoreMultiple--;
                _lCurrentMoreCount = _lArPrevCurrentMoreCount[_iMoreMultiple];
                buildResultGrid();
            } else if (ae.getSource() == _oSearchField || ae.getSource() == _oSearchBtn) {
                searchForJobs();
            } else if (ae.getSource() == _oTrackBtn) {
                // Search tracks with mode -1, which means the dropdown selection decides what is
                // shown.
                trackJob(-1);
            } else if (ae.getSource() == _oDisplayFieldsBtn) {
                // if no windows open or all are closed
                if (_oDisplayWindowAdapter == null) {
                    _oDisplayWindowAdapter = new DisplayWindowAdapter(this);
                } else if (_oDisplayWindowAdapter.isWindowClosed()) {
                    _oDisplayWindowAdapter.reopen();
                } else {
                    _oDisplayWindowAdapter.popToTop();
                }
            }
            // when one changes, unlock the other
            else if (ae.getSource() == _oShowQueuedJobsOnlyBox) {
                // Queued and Running hide the condition filters and the date range and clear each
                // other; unselecting shows them again.
                if (_oShowQueuedJobsOnlyBox.isSelected()) {
                    _oJobFilterBox.setVisible(false);
                    _oDateGrid.setVisible(false);
                    _oShowRunningJobsOnlyBox.setSelected(false);
                } else {
                    _oJobFilterBox.setVisible(true);
                    _oDateGrid.setVisible(true);
                }
            }
            // when one changes, unlock the other
            else if (ae.getSource() == _oShowRunningJobsOnlyBox) {
                if (_oShowRunningJobsOnlyBox.isSelected()) {
                    _oJobFilterBox.setVisible(false);
                    _oDateGrid.setVisible(false);
                    _oShowQueuedJobsOnlyBox.setSelected(false);
                } else {
                    _oJobFilterBox.setVisible(true);
                    _oDateGrid.setVisible(true);
                }
            } else if (ae.getSource() == _oDeleteQueuedBtn) {
                // After deleting or killing, the page is redrawn from the cursor it was built
                // with, so the user stays on the same page and sees the new states.
                deleteQueuedJobs();
                _oRunContainer.removeAll();
                _lCurrentMoreCount = _lPreviousCurrentMoreCount;
                buildResultGrid();
            } else if (ae.getSource() == _oKillBtn) {
                killRunningJobs();
                _oRunContainer.removeAll();
                _lCurrentMoreCount = _lPreviousCurrentMoreCount;
                buildResultGrid();
            } else if (ae.getSource() == _oDownloadBtn) {
                // Picks the column scope and creates the buffer that turns the next build into
                // text. The page size is lifted near Integer.MAX_VALUE so every record lands on
                // one page; the fetch asks for one more than that, which still fits in an int.
                // applyPagingSize skips its reset while the buffer exists, and the old size is put
                // back after trackJob returns.
                if (_oDownloadSelector.getSelectedIndex() == 0) {
                    _bDwnldAllCols = false;
                } else {
                    _bDwnldAllCols = true;
                }

                _oDownloadBuf = new StringBuffer();
                _iPagingSizeSave = _iPagingSize;
                // kludge
                _iPagingSize = Integer.MAX_VALUE - 1000;
                trackJob(-1);
                // and put back again
                _iPagingSize = _iPagingSizeSave;
            }
        } catch (ServerTxException ste) {
            // Backend failures from any branch are logged to the error label instead of
            // propagating to the framework.
            AppLog.logMsg(_oErrorLabel, ste);
        }
    }

    /**
     * Based on searching within jobs by name and date range we track the job
     *
     * @param searchMode if -1 specifically searched for, of any other flag for non-job id based searches
     * @throws ServerTxException
     */
    private void trackJob(int searchMode) throws ServerTxException {
        // Refreshes the backend server state and drops cached agent states, so the run states
        // drawn in this track are current.
        getServerStatus();
        clearAgentServerRunningCache();

        // size has to be changed too!
        applyPagingSize();

        // starting point
        _iMoreMultiple = 0;

        // various possiblities check
        long lWbID = -1;
        // Only mode -1 reads the dropdown; any other mode leaves lWbID at -1, which falls to the
        // last branch and tracks all jobs matching the text. Example: selectionChange and the run
        // id path call trackJob(-3), which ends with _lTrackJob set to -1.
        if (searchMode == -1) {
            lWbID = _arWbIds[_oSelectWB.getSelectedIndex()];
        }
        // no search pattern
        if (_oSearchField.getText() == null || _oSearchField.getText().trim().equals("")) {
            _oMsgLabel.setVisible(true);
            _oMsgLabel.setText("No search pattern specified");
            return;
        }
        // Ids from _arWbIds: -4 means no search or no matches, -2 the "Choose" prompt, -3 all
        // listed jobs; any other id, the -22 of the "More..." entry included, is stored as the job
        // to track.
        if (lWbID == -4) {
            _oMsgLabel.setVisible(true);
            _oMsgLabel.setText("No matches found");
        } else if (lWbID == -2) {
            _oMsgLabel.setVisible(true);
            _oMsgLabel.setText("Make a selection from above before proceeding");
        } else if (lWbID == -3) {
            // list of jobs
            _lTrackJob = -1;
            // generateResult sets _iRecordCount from the count query, so 0 here means the filters
            // matched nothing.
            generateResult();
            if (_iRecordCount == 0) {
                _oMsgLabel.setVisible(true);
                _oMsgLabel.setText("No records found");
            }
        } else {
            // job has been selected/jobID
            _lTrackJob = lWbID;
            generateResult();
            if (_iRecordCount == 0) {
                _oMsgLabel.setVisible(true);
                _oMsgLabel.setText("No records found");
            }
        }
    }


    /*-----------------------------------------------------------------
    * getWbStatusModelList
    *
    * Purpose: To get the back object
    * @return WbStatusModelList
    * @exception ServerTxException
    * @see
    *
    -----------------------------------------------------------------*/
    private List<WbStatusModel> getWbStatusModelList(long lIdJob,
                                                     Date dtBegin,
                                                     Date dtEnd,
                                                     boolean bNormal,
                                                     boolean bError,
                                                     boolean bWarn,
                                                     boolean bTerminate,
                                                     boolean bExpired,
                                                     boolean bIsRunning,
                                                     boolean bIsQueued,
                                                     boolean bIsFinished) throws ServerTxException {
        // Runs one page query against the log backend. The agent comes from the selector when
        // agent ids exist, else -1. Ids -1 through -5 are judged by the backend server flag, any
        // other id by that agent's cached state, and the result is passed as the server running
        // flag. It asks for _iPagingSize + 1 rows from _lCurrentMoreCount, where the extra row
        // tells buildResultGrid another page exists and gives its cursor.
        LogAccess logAccess = null;

        logAccess = new LogAccess();
        // get based on job

        // -1 - all agents
        // >0 a specific agent
        long lAgentId = -1;
        if (_arAgentId != null)
        // first one "0" is title "choose" - side effect if modify dropdown have to change this
        {
            lAgentId = _arAgentId[_oAgentSelector.getSelectedIndex()];
        }

        // are we even checking?
        int ct = 0;
        boolean bIsServerRunning = true;
        if ( (lAgentId <= -1 && lAgentId >= -5) )
        {
        	// easy - backend server
            bIsServerRunning = _bIsServerRunning;
        }
        else // it's an agent id passed in
        {
            bIsServerRunning = isAgentServerRunning(lAgentId);
        }


        // Group and partition ids are read from the selectors at each page fetch, unlike the
        // dates, which were saved by generateResult.
        return logAccess.getJobStatusModelSearch(_oAppInstance.getUser().getName(),
                lIdJob,
                lAgentId,
                _oSearchField.getText(),
                _arDomainId[_oDomainSelector.getSelectedIndex()],
                _arGroupId[_oGroupSelector.getSelectedIndex()],
                dtBegin,
                dtEnd,
                bNormal,
                bError,
                bWarn,
                bTerminate,
                bExpired,
                bIsServerRunning,
                bIsRunning,
                bIsQueued,
                bIsFinished,
                _lCurrentMoreCount,
                _iPagingSize + 1);

    }


    /*-----------------------------------------------------------------
    * getWbStatusModelListCount
    *
    * Purpose: To get the model list count
    *
    * @exception ServerTxException
    * @see
    *
    -----------------------------------------------------------------*/
    private void getWbStatusModelListCount() throws ServerTxException {
        // A run id search already holds its rows, so the count is the list size and no query is
        // made.
        if (_oRunIdJobModel != null) {
            _iRecordCount = _oRunIdJobModelList.size();
            // begin array at 0 and + 1 for the "0" next button
            _lArPrevCurrentMoreCount = new long[_iRecordCount / _iPagingSize + 1];
            // beginning for 1st page
            _lArPrevCurrentMoreCount[0] = -1;
            return;
        }
        // Otherwise the count query gets the same job, dates, filters and agent status as the page
        // query.
        long lIdJob = _lTrackJob;
        Date dtBegin = _dtStart;
        Date dtEnd = _dtEnd;
        boolean bNormal = _oMsgBox.isSelected();
        boolean bError = _oErrorBox.isSelected();
        boolean bWarn = _oWarnBox.isSelected();
        boolean bTerminate = _oIncompBox.isSelected();
        boolean bExpired = _oExpiredBox.isSelected();
        boolean bIsRunning = _oShowRunningJobsOnlyBox.isSelected();
        boolean bIsQueued = _oShowQueuedJobsOnlyBox.isSelected();
        boolean bIsFinished = _oShowFinishedJobsOnlyBox.isSelected();

        LogAccess logAccess = new LogAccess();

        // -1 - all agents
        // >0 a specific agent
        long lAgentId = -1;
        if (_arAgentId != null)
            // first one "0" is title "choose" - side effect if modify dropdown have to change this
            lAgentId = _arAgentId[_oAgentSelector.getSelectedIndex()];

        // are we even checking?
        int ct = 0;
        boolean bIsServerRunning = true;
        if ((lAgentId <= -1 && lAgentId >= -5)) {
            // easy - backend server
            bIsServerRunning = _bIsServerRunning;
        } else // it's an agent id passed in
        {
            bIsServerRunning = isAgentServerRunning(lAgentId);
        }

        // The count sizes _lArPrevCurrentMoreCount with one slot per page start: with 120 records
        // and 50 per page, 120 / 50 + 1 = 3 slots, slot 0 holding -1 for the first page and slots
        // 1 and 2 filled as Next reaches them.
        _iRecordCount = logAccess.getJobStatusModelSearchCount(_oAppInstance.getUser().getName(), lIdJob, lAgentId, _oSearchField.getText(), _arDomainId[_oDomainSelector.getSelectedIndex()], _arGroupId[_oGroupSelector.getSelectedIndex()], dtBegin, dtEnd, bNormal, bError, bWarn, bTerminate, bExpired, bIsServerRunning, bIsRunning, bIsQueued, bIsFinished);

        // begin array at 0 and + 1 for the "0" next button
        _lArPrevCurrentMoreCount = new long[_iRecordCount / _iPagingSize + 1];
        // beginning for 1st page
        _lArPrevCurrentMoreCount[0] = -1;
    }


    /*-----------------------------------------------------------------
    * getOuterActionListner
    *
    * Purpose: To getting the ActionListener
    * @return ActionListener
    * @see
    *
    -----------------------------------------------------------------*/
    ActionListener getOuterActionListner() {
        return this;
    }

    /**
     * Create a placeholder, ready to accept a search
     */
    private void generateSelectWBList() {
        // The placeholder's id -4 makes trackJob report no matches until a search rebuilds the
        // list.
        String[] names = {"No Search Pattern Entered Yet"};
        DefaultSelectFieldModel model = new nextapp.echo.DefaultSelectFieldModel(names);

        _arWbIds = new long[]{-4};
        _oSelectWB.setModel(model);
    }

    /**
     * Conditions must be met before the specified start and end times can be determined
     *
     * @throws ServerTxException when backend irregularities
     */
    private void generateResult() throws ServerTxException {
        // A fresh result always starts from the first page: the container is cleared and the
        // cursor is reset to -1.
        _oRunContainer.removeAll();
        // for "next" click (none by default)
        _lCurrentMoreCount = -1;

        if (_oMsgLabel.isVisible()) {
            _oMsgLabel.setVisible(false);
        }

        // **** checks ****
        boolean bDateCheckError = false;
        String stDateError = null;
        // Date and time texts are trimmed, joined with a space and parsed with _oDateFormat; a
        // null field or text that does not match the pattern shows a red error and hides the
        // result area.
        if (_oStartDateField.getText() == null || _oEndDateField.getText() == null) {
            bDateCheckError = true;
            stDateError = "Error: No Dates Entered";
        } else {
            try {
                _dtStart = _oDateFormat.parse(_oStartDateField.getText().trim() + " " + _oStartTimeField.getText().trim());
                _dtEnd = _oDateFormat.parse(_oEndDateField.getText().trim() + " " + _oEndTimeField.getText().trim());
            } catch (ParseException pe) {
                bDateCheckError = true;
                stDateError = "Error: Dates not in valid format";
            }
        }

        if (bDateCheckError) {
            if (!_oErrorLabel.isVisible()) {
                _oErrorLabel.setVisible(true);
            }
            _oErrorLabel.setText(stDateError);

            if (_oRunContainer.isVisible()) {
                _oRunContainer.setVisible(false);
            }
            return;
        } else if (!_oMsgBox.isSelected() && !_oErrorBox.isSelected() && !_oWarnBox.isSelected() && !_oIncompBox.isSelected() && !_oExpiredBox.isSelected() && !_oShowRunningJobsOnlyBox.isSelected()) {
            _oMsgLabel.setVisible(true);
            _oMsgLabel.setText("Select status filter settings - error, warning...etc");
            return;
        } else {
            // good to go: goal is to get total count before showing 1st page
            getWbStatusModelListCount();
            // The count runs first so the paging message and the page cursor array are ready
            // before the first page is drawn.
            buildResultGrid();
        }
    }

    /**
     * Displays selected table with results
     *
     * @throws ServerTxException when backend irregularities
     */
    private void buildResultGrid() throws ServerTxException {
        // Rebuilds the checkbox list for this page only. Rows come from the run id search when one
        // matched, otherwise from one page query with the current cursor and filters.
        _oSmartCBoxList.clear();
        WbStatusModel oWbStatusModel = null;
        Iterator it = null;
        List<WbStatusModel> list = null;

        // handle self-referral of a specific result - of course only via the job id based searches
        if (_oRunIdJobModel != null) {
            // we already have it - pass it in directly
            list = new ArrayList(_oRunIdJobModelList);
        } else {
            list = getWbStatusModelList(
                    _lTrackJob,
                    _dtStart,
                    _dtEnd,
                    _oMsgBox.isSelected(),
                    _oErrorBox.isSelected(),
                    _oWarnBox.isSelected(),
                    _oIncompBox.isSelected(),
                    _oExpiredBox.isSelected(),
                    _oShowRunningJobsOnlyBox.isSelected(),
                    _oShowQueuedJobsOnlyBox.isSelected(),
                    _oShowFinishedJobsOnlyBox.isSelected()
            );
        }

        // An empty or null page hides the result area and sets "No Records Found" on the message
        // label.
        if (list != null && list.size() != 0) {
            Grid resultGrid = new Grid();

            Grid.Cell cellTemp = null;
            resultGrid.setWidth(100);
            resultGrid.setWidthUnits(2);
            resultGrid.setBorderSize(1);
            resultGrid.setCellMargin(5);
            int runGridRowCt = 0;
            int runGridColCt = 0;
            if (!_oRunContainer.isVisible()) {
                _oRunContainer.setVisible(true);
            }
            _oRunContainer.add(resultGrid);
            String stSchedule = null;
            String stException = null;
            // start mode text; keeps its last value for unlisted start modes
            String stMode = null;
            String stStatus = null;
            boolean bColors = true;
            Color cColor = null;
            String stRowBuilder = null;
            String stConst = null;

            // when generating file download, don't draw cells
            boolean bDrawCells = true;
            // In download mode the same header and row code runs but only writes text, so the text
            // columns follow the grid's column order.
            if (_oDownloadBuf != null) {
                bDrawCells = false;
            }

            // --- remainder of method just populates the dynamically built grid ---

            ///////// HEADERS /////////

            // must always be first
            stConst = "RunID";
            // Each optional header is written to the download when the column is shown or the All
            // scope is chosen, and drawn only when shown; the row code below uses matching tests
            // so text headers and values line up.
            dwnldFirstCol(stConst);
            if (bDrawCells) {
                cellTemp = resultGrid.add(runGridColCt++, runGridRowCt, new nextapp.echo.Label(stConst));
                cellTemp.setHorizontalAlignment(4);
                cellTemp.setBackground(LookFeel.TABLE_HEADER_COLOR);
                cellTemp.setFont(LookFeel.TABLE_HEADER_FONT);
            }

            // optional
            stConst = "JobID";
            if (_oDisplayFieldsConfig.bJobID || _bDwnldAllCols) {
                dwnldCol(stConst);
            }
            if (_oDisplayFieldsConfig.bJobID && bDrawCells) {
                cellTemp = resultGrid.add(runGridColCt++, runGridRowCt, new nextapp.echo.Label(stConst));
                cellTemp.setHorizontalAlignment(4);
                cellTemp.setBackground(LookFeel.TABLE_HEADER_COLOR);
                cellTemp.setFont(LookFeel.TABLE_HEADER_FONT);
            }

            // must always be there (frankly no way to turn that off)
            stConst = "Job Name";
            dwnldCol(stConst);
            if (bDrawCells) {
                cellTemp = resultGrid.add(runGridColCt++, runGridRowCt, new nextapp.echo.Label(stConst));
                cellTemp.setHorizontalAlignment(4);
                cellTemp.setBackground(LookFeel.TABLE_HEADER_COLOR);
                cellTemp.setFont(LookFeel.TABLE_HEADER_FONT);
            }

            // optional
            stConst = "User";
            if (_oDisplayFieldsConfig.bUserName || _bDwnldAllCols) {
                dwnldCol(stConst);
            }
            if (_oDisplayFieldsConfig.bUserName && bDrawCells) {
                cellTemp = resultGrid.add(runGridColCt++, runGridRowCt, new nextapp.echo.Label(stConst));
                cellTemp.setHorizontalAlignment(4);
                cellTemp.setBackground(LookFeel.TABLE_HEADER_COLOR);
                cellTemp.setFont(LookFeel.TABLE_HEADER_FONT);
            }

            // must always be there
            stConst = "Started";
            dwnldCol(stConst);
            if (bDrawCells) {
                cellTemp = resultGrid.add(runGridColCt++, runGridRowCt, new nextapp.echo.Label(stConst));
                cellTemp.setHorizontalAlignment(4);
                cellTemp.setBackground(LookFeel.TABLE_HEADER_COLOR);
                cellTemp.setFont(LookFeel.TABLE_HEADER_FONT);
            }

            // optional
            stConst = "Scheduled";
            if ( _oDisplayFieldsConfig.bSchedDate  || _bDwnldAllCols )
            {
            	dwnldCol(stConst);
            }
            if ( _oDisplayFieldsConfig.bSchedDate && bDrawCells )
            {
                cellTemp = resultGrid.add(runGridColCt++, runGridRowCt, new nextapp.echo.Label(stConst));
                cellTemp.setHorizontalAlignment(4);
                cellTemp.setBackground(LookFeel.TABLE_HEADER_COLOR);
                cellTemp.setFont(LookFeel.TABLE_HEADER_FONT);
            }

            // optional
            stConst = "Queued";
            if ( _oDisplayFieldsConfig.bEnterQueueDate  || _bDwnldAllCols )
            {
                dwnldCol(stConst);
            }
            if ( _oDisplayFieldsConfig.bEnterQueueDate && bDrawCells )
            {
                cellTemp = resultGrid.add(runGridColCt++, runGridRowCt, new nextapp.echo.Label(stConst));
                cellTemp.setHorizontalAlignment(4);
                cellTemp.setBackground(LookFeel.TABLE_HEADER_COLOR);
                cellTemp.setFont(LookFeel.TABLE_HEADER_FONT);
            }

            // optional
            stConst = "Executed";
            if ( _oDisplayFieldsConfig.bBeginExecutionDate  || _bDwnldAllCols )
            {
                dwnldCol(stConst);
            }
            if ( _oDisplayFieldsConfig.bBeginExecutionDate  && bDrawCells )
            {
                cellTemp = resultGrid.add(runGridColCt++, runGridRowCt, new nextapp.echo.Label(stConst));
                cellTemp.setHorizontalAlignment(4);
                cellTemp.setBackground(LookFeel.TABLE_HEADER_COLOR);
                cellTemp.setFont(LookFeel.TABLE_HEADER_FONT);
            }

            // must always be there
            stConst = "Completed";
            dwnldCol(stConst);
            if (bDrawCells) {
                cellTemp = resultGrid.add(runGridColCt++, runGridRowCt, new nextapp.echo.Label(stConst));
                cellTemp.setHorizontalAlignment(4);
                cellTemp.setBackground(LookFeel.TABLE_HEADER_COLOR);
                cellTemp.setFont(LookFeel.TABLE_HEADER_FONT);
            }

            // optional
            stConst = "Start Method";
            if ( _oDisplayFieldsConfig.bStartMode  || _bDwnldAllCols )
            {
                dwnldCol(stConst);
            }
            if ( _oDisplayFieldsConfig.bStartMode && bDrawCells )
            {
                cellTemp = resultGrid.add(runGridColCt++, runGridRowCt, new nextapp.echo.Label(stConst));
                cellTemp.setHorizontalAlignment(4);

                cellTemp.setBackground(LookFeel.TABLE_HEADER_COLOR);
                cellTemp.setFont(LookFeel.TABLE_HEADER_FONT);
            }

            // optional
            stConst = "Partition";
            if ( _oDisplayFieldsConfig.bDomainRunIn  || _bDwnldAllCols )
            {
                dwnldCol(stConst);
            }
            if ( _oDisplayFieldsConfig.bDomainRunIn && bDrawCells )
            {
                cellTemp = resultGrid.add(runGridColCt++, runGridRowCt, new nextapp.echo.Label(stConst));
                cellTemp.setHorizontalAlignment(4);
                cellTemp.setBackground(LookFeel.TABLE_HEADER_COLOR);
                cellTemp.setFont(LookFeel.TABLE_HEADER_FONT);
            }

            // optional really
            if (!ResourceFactory.getInstance().getMuftah().isStandardProduct())
            {
				stConst = "Agent";
				if ( (_oDisplayFieldsConfig.bAgentRunIn  || _bDwnldAllCols) )
				{
					dwnldCol(stConst);
                }
				if ( _oDisplayFieldsConfig.bAgentRunIn && bDrawCells)
				{
					cellTemp = resultGrid.add(runGridColCt++, runGridRowCt, new nextapp.echo.Label(stConst));
					cellTemp.setHorizontalAlignment(4);
					cellTemp.setBackground(LookFeel.TABLE_HEADER_COLOR);
					cellTemp.setFont(LookFeel.TABLE_HEADER_FONT);
				}
            }            
            
            // must always be there
            stConst = "State";
            dwnldCol(stConst);
            if (bDrawCells) {
                cellTemp = resultGrid.add(runGridColCt++, runGridRowCt, new nextapp.echo.Label(stConst));
                cellTemp.setHorizontalAlignment(4);
                cellTemp.setBackground(LookFeel.TABLE_HEADER_COLOR);
                cellTemp.setFont(LookFeel.TABLE_HEADER_FONT);
            }

            // must always be there
            stConst = "Exit Condition";
            dwnldCol(stConst);
            if (bDrawCells) {
                cellTemp = resultGrid.add(runGridColCt++, runGridRowCt, new nextapp.echo.Label(stConst));
                cellTemp.setHorizontalAlignment(4);
                cellTemp.setBackground(LookFeel.TABLE_HEADER_COLOR);
                cellTemp.setFont(LookFeel.TABLE_HEADER_FONT);
            }

            // must always be there
            stConst = "Error";
            dwnldCol(stConst);
            if (bDrawCells) {
                cellTemp = resultGrid.add(runGridColCt++, runGridRowCt, new nextapp.echo.Label(stConst));
                cellTemp.setHorizontalAlignment(4);
                cellTemp.setBackground(LookFeel.TABLE_HEADER_COLOR);
                cellTemp.setFont(LookFeel.TABLE_HEADER_FONT);
            }

            // must always be there
            stConst = "Warn";
            dwnldCol(stConst);
            if (bDrawCells) {
                cellTemp = resultGrid.add(runGridColCt++, runGridRowCt, new nextapp.echo.Label(stConst));
                cellTemp.setHorizontalAlignment(4);
                cellTemp.setBackground(LookFeel.TABLE_HEADER_COLOR);
                cellTemp.setFont(LookFeel.TABLE_HEADER_FONT);
            }

            // optional
            stConst = "JVM";
            if ( _oDisplayFieldsConfig.bExternalJVM  || _bDwnldAllCols )
            {
                dwnldCol(stConst);
            }
            if ( _oDisplayFieldsConfig.bExternalJVM && bDrawCells )
            {
                cellTemp = resultGrid.add(runGridColCt++, runGridRowCt, new nextapp.echo.Label(stConst));
                cellTemp.setHorizontalAlignment(4);
                cellTemp.setBackground(LookFeel.TABLE_HEADER_COLOR);
                cellTemp.setFont(LookFeel.TABLE_HEADER_FONT);
            }


            // optional now
            stConst = "Status Code";
            if ( _oDisplayFieldsConfig.bUserExitStatus  || _bDwnldAllCols )
            {
                dwnldCol(stConst);
            }
            if ( _oDisplayFieldsConfig.bUserExitStatus && bDrawCells )
            {
                // The Status Code and Status Msg headers carry tooltips saying the values are
                // defined by the job.
                cellTemp = resultGrid.add(runGridColCt++, runGridRowCt, new ToolTipLabel(stConst,"Custom status code defined by job"));
                cellTemp.setHorizontalAlignment(4);
                cellTemp.setBackground(LookFeel.TABLE_HEADER_COLOR);
                cellTemp.setFont(LookFeel.TABLE_HEADER_FONT);
            }

            // optional now
            stConst = "Status Msg";
            if ( _oDisplayFieldsConfig.bUserExitMsg  || _bDwnldAllCols )
            {
                dwnldCol(stConst);
            }
            if ( _oDisplayFieldsConfig.bUserExitMsg && bDrawCells )
            {
                cellTemp = resultGrid.add(runGridColCt++, runGridRowCt, new ToolTipLabel(stConst,"Custom status message defined by job"));
                cellTemp.setHorizontalAlignment(4);
                cellTemp.setBackground(LookFeel.TABLE_HEADER_COLOR);
                cellTemp.setFont(LookFeel.TABLE_HEADER_FONT);
            }

            // optional
            stConst = "Kill Details";
            if ( _oDisplayFieldsConfig.bKillMsg  || _bDwnldAllCols )
            {
                dwnldCol(stConst);
            }
            if ( _oDisplayFieldsConfig.bKillMsg && bDrawCells )
            {
                cellTemp = resultGrid.add(runGridColCt++, runGridRowCt, new nextapp.echo.Label( stConst ) );
                cellTemp.setHorizontalAlignment(4);
                cellTemp.setBackground(LookFeel.TABLE_HEADER_COLOR);
                cellTemp.setFont(LookFeel.TABLE_HEADER_FONT);
            }


            // must always be there (nothing is turned off but maybe nothing to select)
            // can have select functionality even though the column itself hasn't
            // been requested for display
            if (bDrawCells) {
                // The Select header has no download counterpart, so the checkbox column never
                // appears in the text.
                cellTemp = resultGrid.add(runGridColCt++, runGridRowCt, new nextapp.echo.Label("Select"));
                cellTemp.setHorizontalAlignment(4);
                cellTemp.setBackground(LookFeel.TABLE_HEADER_COLOR);
                cellTemp.setFont(LookFeel.TABLE_HEADER_FONT);
            }

            // next row
            runGridRowCt++;


            /////// CONTENT ///////
            ResourceFactory instance = ResourceFactory.getInstance();

            ////for more////
            boolean bExpired = false;
            // The cursor this page was fetched with is saved for kill and delete redraws, then
            // reset to -1; it stays -1 unless the extra row is reached, which is how the paging
            // row knows whether to offer Next.
            _lPreviousCurrentMoreCount = _lCurrentMoreCount;
            _lCurrentMoreCount = -1;

            // continue the declare fun
            int iJobState = 0;
            String stRunState = null;
            String stExitCond = null;
            String stExitCode = null;
            String stExitMsg = null;
            String killRequestMsg = null;
            boolean bIsRunning = false;
            Date dtTemp = null;

            it = list.iterator();
            while (it.hasNext()) {
                bExpired = false;

                oWbStatusModel = (WbStatusModel) it.next();

                // The header is row 0, so data rows are 1 to _iPagingSize; reaching the extra row
                // stores that row's run id plus one as the next cursor, both in _lCurrentMoreCount
                // and in the next page's start slot. Example: with 50 per page, the 51st record
                // ends the loop undrawn.
                if (runGridRowCt > _iPagingSize) {
                    _lCurrentMoreCount = oWbStatusModel.lIdRun + 1;
                    _lArPrevCurrentMoreCount[_iMoreMultiple + 1] = _lCurrentMoreCount;
                    break;
                }

                // alternate coloring
                if (bColors) {
                    // Rows alternate colors, starting with the even color.
                    cColor = _oEvenColor;
                    bColors = false;
                } else {
                    cColor = _oOddColor;
                    bColors = true;
                }

                runGridColCt = 0;
                // dwnldNewRow puts a newline before each data row, so the text is the header line
                // followed by one line per run.
                dwnldNewRow();


                // ------ ROW FIELDS
                // first one is Run ID
                dwnldFirstCol(oWbStatusModel.lIdRun);
                if (bDrawCells) {
                    // The run id cell is a link button carrying run id, job id, job name, the
                    // agent's running state and lRunOrig.
                    cellTemp = resultGrid.add(runGridColCt++, runGridRowCt,
                            new SimpleLinkButton(
                                    _oAppInstance,
                                    oWbStatusModel.lIdRun,
                                    oWbStatusModel.lIdJob,
                                    oWbStatusModel.stJobName,
                                    isAgentServerRunning(oWbStatusModel.lAgentId),
                                    oWbStatusModel.lRunOrig));
                    cellTemp.setBackground(cColor);
                    cellTemp.setHorizontalAlignment(4);
                }


                // JobID
                if ( _oDisplayFieldsConfig.bJobID  || _bDwnldAllCols )
                {
					dwnldCol(oWbStatusModel.lIdJob);
                }
                if ( _oDisplayFieldsConfig.bJobID && bDrawCells )
                {
					cellTemp = resultGrid.add( runGridColCt++, runGridRowCt, new nextapp.echo.Label( String.valueOf( oWbStatusModel.lIdJob )) );
					cellTemp.setBackground( cColor );
					cellTemp.setHorizontalAlignment( 4 );
                }
                
                // always going to need job name
                dwnldCol( oWbStatusModel.stJobName );
                if ( bDrawCells )
                {                
					Component cTemp = LabelWrapper.createTipLabel( oWbStatusModel.stJobName, 22 );
					cellTemp = resultGrid.add( runGridColCt++, runGridRowCt, cTemp );
					cellTemp.setBackground(cColor);
					cellTemp.setHorizontalAlignment(4);
                }
                
                // User
                if ( _oDisplayFieldsConfig.bUserName  || _bDwnldAllCols )
                {
                    dwnldCol(oWbStatusModel.stUser);
                }
                if ( _oDisplayFieldsConfig.bUserName && bDrawCells )
                {
					// A null user is shown as a space; stMode is borrowed here as scratch text and
					// is set again by the start mode switch for listed modes.
					if ( oWbStatusModel.stUser == null )
	                {
	                	stMode = " ";	
	                }
					else
					{
	                	stMode = oWbStatusModel.stUser;	
					}		
					cellTemp = resultGrid.add(runGridColCt++,runGridRowCt,new nextapp.echo.Label(stMode));	
					cellTemp.setBackground( cColor );
					cellTemp.setHorizontalAlignment(4);
                }

                
                // Started <- here have to add single value but also one for download
                stConst = _oDateFormatDisplay.format( oWbStatusModel.dtRun );
                dwnldCol(stConst);
                if ( bDrawCells )
                {
					cellTemp = resultGrid.add( runGridColCt++,runGridRowCt,new nextapp.echo.Label( stConst ));
					cellTemp.setBackground( cColor );
					cellTemp.setHorizontalAlignment(4);
                }

                
                // Scheduled
                if ( _oDisplayFieldsConfig.bSchedDate  || _bDwnldAllCols )
                {
                    // Scheduled, Queued, Executed and Completed dates show "NA" when null through
                    // formatDateToStringNA.
                    dwnldCol(formatDateToStringNA(oWbStatusModel.dtSched));
                }
                if ( _oDisplayFieldsConfig.bSchedDate && bDrawCells )
                {
                    stConst = formatDateToStringNA(oWbStatusModel.dtSched);
					cellTemp = resultGrid.add( runGridColCt++,runGridRowCt,new nextapp.echo.Label( stConst ) );
					cellTemp.setBackground( cColor );
					cellTemp.setHorizontalAlignment(4);
                }


                // Queued
                if ( _oDisplayFieldsConfig.bEnterQueueDate  || _bDwnldAllCols )
                {
                    dwnldCol(formatDateToStringNA(oWbStatusModel.dtEnterq));
                }
                if ( _oDisplayFieldsConfig.bEnterQueueDate && bDrawCells )
                {
                    stConst = formatDateToStringNA(oWbStatusModel.dtEnterq);
					cellTemp = resultGrid.add( runGridColCt++,runGridRowCt,new nextapp.echo.Label( stConst ));
					cellTemp.setBackground( cColor );
					cellTemp.setHorizontalAlignment(4);
                }

                // Executed
                if ( _oDisplayFieldsConfig.bBeginExecutionDate  || _bDwnldAllCols )
                {
                    dwnldCol(formatDateToStringNA(oWbStatusModel.dtEnterwp));
                }
                if ( _oDisplayFieldsConfig.bBeginExecutionDate && bDrawCells )
                {
                    stConst = formatDateToStringNA(oWbStatusModel.dtEnterwp);
					cellTemp = resultGrid.add( runGridColCt++,runGridRowCt,new nextapp.echo.Label( stConst ));
					cellTemp.setBackground( cColor );
					cellTemp.setHorizontalAlignment(4);
                }

                // Completed (if not completed, N/A)
                stConst = formatDateToStringNA(oWbStatusModel.dtExitwp);
                dwnldCol(stConst);
                if ( bDrawCells )
                {
					cellTemp = resultGrid.add( runGridColCt++,runGridRowCt,new nextapp.echo.Label( stConst ));
					cellTemp.setBackground( cColor );
					cellTemp.setHorizontalAlignment( 4 );
                }

                // Start mode from iStatus: 1 and 4 both read "scheduled", and 4 also marks the run
                // expired, which the state column shows in place of "finished".
                switch ( oWbStatusModel.iStatus )
                {
                    case ( 1 ):
                        stMode = "scheduled";
                        break;
                    case ( 2 ):
                        stMode = "manual";
                        break;
                    case ( 3 ):
                        stMode = "x-force";
                        break;
                    case ( 4 ):
                        stMode = "scheduled";
                        bExpired = true;
                        break;
                    default:
                        break;
                }
                
                // startMode
                if ( _oDisplayFieldsConfig.bStartMode  || _bDwnldAllCols )
                {
                    dwnldCol(stMode);
                }
                if ( _oDisplayFieldsConfig.bStartMode  && bDrawCells )
                {
                    // For manual starts the submitting user name is attached as a tooltip.
                    if ( oWbStatusModel.iStatus == 2 )
                    {
                    	// for manual, provided submitter username if possible
						cellTemp = resultGrid.add( runGridColCt++,runGridRowCt, new MoreToolTipLabel( stMode, oWbStatusModel.stUser ));
                    }
					else
					{
						cellTemp = resultGrid.add( runGridColCt++,runGridRowCt, new nextapp.echo.Label( stMode ));
					}
					cellTemp.setBackground(cColor);
					cellTemp.setHorizontalAlignment(4);
                }
                

                // The partition name comes from the partition dropdown; an id it does not hold
                // prints as its number.
                stConst = lookupPartitionName( oWbStatusModel.lResGrp );
				// optional
				if ( _oDisplayFieldsConfig.bDomainRunIn  || _bDwnldAllCols )
				{
					dwnldCol(stConst);
				}
				if ( _oDisplayFieldsConfig.bDomainRunIn && bDrawCells )
				{
					cellTemp = resultGrid.add( runGridColCt++,runGridRowCt,new nextapp.echo.Label( stConst));
					cellTemp.setBackground(cColor);
					cellTemp.setHorizontalAlignment(4);
               }

                // agent optional
				stConst = lookupAgentName( oWbStatusModel.lAgentId );
				// Agent cells also need the agent map, which is built only outside the standard
				// product; without it the column is neither written nor drawn.
				if ( (_oDisplayFieldsConfig.bAgentRunIn  || _bDwnldAllCols) &&
                     _oAgentIdNameMap != null )
				{
					dwnldCol(stConst);
				}
				if ( _oDisplayFieldsConfig.bAgentRunIn && _oAgentIdNameMap != null && bDrawCells )
				{
					cellTemp = resultGrid.add( runGridColCt++,runGridRowCt,new nextapp.echo.Label( stConst));
					cellTemp.setBackground(cColor);
					cellTemp.setHorizontalAlignment(4);
				}


                // State
                bIsRunning = false;
                // State from iExitStatus. For status 1 a reachable agent gives "running", or
                // "running (kill_pending)" after a kill request, and an unreachable one gives
                // "terminated". Status 2 reads "expired" when the start mode marked it, else
                // "finished"; 7 is "terminated*"; unlisted values read "NA".
                switch ( oWbStatusModel.iExitStatus )
                {
                    case ( 1 ):
                        if ( isAgentServerRunning(oWbStatusModel.lAgentId))
                        {
                        	if (oWbStatusModel.dtKillRequest != null) {
                                stConst = "running (kill_pending)";
                            }
                        	else {
                                stConst = "running";
                                // turn it green
                                bIsRunning = true;
                            }

                        }
                        else
                        {
                            // turn it red - as a failure.  Most applicable with offline/disconnected agent
                            stConst = "terminated";
                        }
                        break;
                    case ( 3 ):
						stConst = "failure"; break;
                    case ( 4 ):
						stConst = "terminated"; break;
                    case (7):
						stConst = "terminated*"; break;                        
                    case ( 2 ):
						if ( bExpired )
						{
							stConst = "expired";
						}
						else
                        {
                            stConst = "finished";
                        }
                        break;
                    case ( 5 ):
						stConst = "pending approval";
						break;
                    case ( 6 ):
						stConst = "terminated";
						break;
                    case ( 0 ):
						stConst = "queued";
						break;
                    default:
                        stConst = "NA";
                }

				// kill request details, also needed for the download
				killRequestMsg = null;
				// The kill text is built before drawing because it feeds the state tooltip, the
				// Kill Details column and the download.
				if ( oWbStatusModel.dtKillRequest != null )
				{
					killRequestMsg = "Kill requested by: " + oWbStatusModel.stKillUser + ", on: " +
						_oDateFormatDisplay.format( oWbStatusModel.dtKillRequest );
				}
                
				dwnldCol(stConst);
				if ( bDrawCells )
				{
					// Without a kill request, status 7 gets a "Retry will be attempted" tooltip.
					// Statuses 3, 4, 6 and 7, and 1 on an unreachable agent, are drawn red in both
					// branches; only a running row with no kill request turns dark green.
					if ( oWbStatusModel.dtKillRequest == null ) {
                        String stMoreInformation = null;
                        boolean bRetryAlert = (oWbStatusModel.iExitStatus == 7) ? true : false;

                        //make tip label as this may be too large
                        if ( bRetryAlert )
                            stMoreInformation = "Retry will be attempted";

                        Component cTemp;
                        if ( stMoreInformation == null || stMoreInformation.trim().length() == 0 )
                        {
							cTemp = new nextapp.echo.Label( stConst );
                        }
                        else
                        {
                            cTemp = new MoreToolTipLabel( stConst, stMoreInformation );
                        }

                        // Any agent running exceptions here get red coloring:
                        if (oWbStatusModel.iExitStatus == 4 ||
                            oWbStatusModel.iExitStatus == 7 ||
                            oWbStatusModel.iExitStatus == 6 ||
                            (oWbStatusModel.iExitStatus == 1 &&                   	       	   
                             !isAgentServerRunning(oWbStatusModel.lAgentId)) ||
                                oWbStatusModel.iExitStatus == 3 )			 
                        {
                            cTemp.setForeground( Color.RED );
                        }
						cellTemp = resultGrid.add( runGridColCt++,runGridRowCt, cTemp );
					}
					else
					{
                        // killed
                        Component c = new MoreToolTipLabel(stConst,killRequestMsg);
                        if (oWbStatusModel.iExitStatus == 4 ||
                            oWbStatusModel.iExitStatus == 7 ||
                            oWbStatusModel.iExitStatus == 6 ||
                            (oWbStatusModel.iExitStatus == 1 &&
                            !isAgentServerRunning(oWbStatusModel.lAgentId)) ||
                            oWbStatusModel.iExitStatus == 3)
                        {
                            c.setForeground(Color.RED);
                        }
                        cellTemp = resultGrid.add(runGridColCt++,runGridRowCt,c);
					}
					cellTemp.setBackground(cColor);
					cellTemp.setHorizontalAlignment(4);

					if ( bIsRunning )
					{
						cellTemp.setForeground( LookFeel.DARK_GREEN );
					}
				}


				// Exit reason codes 0 to 8 map to text; a failure message, when present, is
				// attached to the cell as a tooltip.
				switch ( oWbStatusModel.iExitReason )
				{
					case( 0 ): stConst = "NA"; break;
					case( 1 ): stConst = "normal"; break;
					case( 2 ): stConst = "exit event"; break;
					case( 3 ): stConst = "exit on failure"; break;
					case( 4 ): stConst = "exit on internal error"; break;
					case( 5 ): stConst = "killed"; break;
					case( 6 ): stConst = "system shutdown"; break;
					case( 7 ): stConst = "queue delete"; break;
					case( 8 ): stConst = "queue failure"; break;
				}
				
				dwnldCol(stConst);
				if ( bDrawCells )
				{
					if ( oWbStatusModel.stFailMsg == null || oWbStatusModel.stFailMsg.trim().length() == 0 )
					{
						cellTemp = resultGrid.add(runGridColCt++,runGridRowCt,new nextapp.echo.Label(stConst));
					}
					else
					{
						Component cTemp = new MoreToolTipLabel( stConst, oWbStatusModel.stFailMsg );
						cellTemp = resultGrid.add(runGridColCt++,runGridRowCt, cTemp );
					}
					cellTemp.setBackground(cColor);
					cellTemp.setHorizontalAlignment(4);
				}

        		// Error and Warn hold "X" or an empty string in both grid and text, colored red
        		// and orange in the grid.
        		if ( oWbStatusModel.bError )
				{
					stConst = "X";
				}
				else
				{
					stConst = "";
				}
				
				dwnldCol(stConst);
				if ( bDrawCells )
				{
                    cellTemp = resultGrid.add(runGridColCt++,runGridRowCt,new nextapp.echo.Label( stConst ));
                    cellTemp.setBackground(cColor );
                    cellTemp.setHorizontalAlignment(4);
					if ( oWbStatusModel.bError )
					{
						cellTemp.setForeground( Color.RED);
					}
				}

        		if ( oWbStatusModel.bWarn )
				{
					stConst = "X";
                }
				else
				{
					stConst = "";
                }
				
				dwnldCol(stConst);
				// note download content matches displayed color coded text
				if ( bDrawCells )
				{
				    cellTemp = resultGrid.add(runGridColCt++,runGridRowCt,new nextapp.echo.Label( stConst ));
					cellTemp.setBackground(cColor );
				    cellTemp.setHorizontalAlignment(4);
					if ( oWbStatusModel.bWarn )
					{
					    cellTemp.setForeground( Color.ORANGE);
					}
				}


                // The JVM column shows "y" for external JVM runs and nothing otherwise.
                if ( oWbStatusModel.bIsExtJVM )
				{
					stMode = "y";
                }
                else
				{
				    stMode = "";
                }
				
				if ( _oDisplayFieldsConfig.bExternalJVM  || _bDwnldAllCols )
				{
					dwnldCol(stMode);
				}
                if ( _oDisplayFieldsConfig.bExternalJVM && bDrawCells )
				{
					cellTemp = resultGrid.add( runGridColCt++,runGridRowCt,new nextapp.echo.Label( stMode ));
					cellTemp.setBackground(cColor );
					cellTemp.setHorizontalAlignment(4);

				}


				// A null user exit status becomes a space in the download and an empty label in
				// the grid.
				if ( oWbStatusModel.iUserExitStatus == null )
				{
					stConst = null;
                }
                else
				{
					stConst = oWbStatusModel.iUserExitStatus.toString();
                }
				
				if ( _oDisplayFieldsConfig.bUserExitStatus  || _bDwnldAllCols )
				{
					dwnldCol(stConst);
                            }

				if ( _oDisplayFieldsConfig.bUserExitStatus && bDrawCells )
				{
					if ( oWbStatusModel.iUserExitStatus != null )
					{
						cellTemp = resultGrid.add( runGridColCt++,runGridRowCt,new nextapp.echo.Label( stConst ));
                        }
					else
					{
						cellTemp = resultGrid.add( runGridColCt++,runGridRowCt,new nextapp.echo.Label( "" ));
					}
					cellTemp.setBackground(cColor );
					cellTemp.setHorizontalAlignment(4);
				}

				stConst = oWbStatusModel.stUserExitMsg;
				
				if ( _oDisplayFieldsConfig.bUserExitMsg  || _bDwnldAllCols )
				{
					dwnldCol(stConst);
				}
                if ( _oDisplayFieldsConfig.bUserExitMsg && bDrawCells )
				{
					if ( oWbStatusModel.stUserExitMsg != null )
					{
						// Custom status messages are shortened to the tip length from
						// ResourceFactory's getCustomStatusMsgMaxTip.
						Component cTemp = LabelWrapper.createTipLabel( stConst, instance.getCustomStatusMsgMaxTip() );
						cellTemp = resultGrid.add( runGridColCt++,runGridRowCt, cTemp );
					}
					else
					{
						Component cTemp = new nextapp.echo.Label( "" );
						cellTemp = resultGrid.add( runGridColCt++,runGridRowCt,cTemp);
					}
					cellTemp.setBackground(cColor );
					cellTemp.setHorizontalAlignment(4);
				}

				stConst = killRequestMsg;
				
				if ( _oDisplayFieldsConfig.bKillMsg  || _bDwnldAllCols )
				{
					dwnldCol(stConst);
				}
                if ( _oDisplayFieldsConfig.bKillMsg && bDrawCells )
				{
					if ( oWbStatusModel.dtKillRequest != null ) {
                            cellTemp = resultGrid.add( runGridColCt++,runGridRowCt,new nextapp.echo.Label( stConst ));
                        }
					else {
                        cellTemp = resultGrid.add( runGridColCt++,runGridRowCt,new nextapp.echo.Label( "" ));
                    }
					cellTemp.setBackground(cColor );
					cellTemp.setHorizontalAlignment(4);
				}

				// ---
				// checkbox
				// have to display even if not running, afterall you could have selected "All" as a filter
				if ( bDrawCells )
				{					
					// Only queued rows, and running rows on a reachable agent with no kill
					// request, get a checkbox. The box carries run, job, partition and agent ids
					// so kill and delete can reach the right partition or agent; other rows get an
					// empty cell.
					SmartCheckBox.RunStatus runStatus = SmartCheckBox.RunStatus.OTHER;

					// see if job is Queued
					if (oWbStatusModel.iExitStatus == 0) {
                        runStatus = SmartCheckBox.RunStatus.QUEUED;
                    }
					// or running
					else if ( (oWbStatusModel.iExitStatus == 1) && isAgentServerRunning(oWbStatusModel.lAgentId) && oWbStatusModel.dtKillRequest == null )
					{
						runStatus = SmartCheckBox.RunStatus.RUNNING;
					}

					// SKIP CELL IF OTHER else
					// make smart CBox and remember
					// true group id to make sure only delete from partition
					if (runStatus == SmartCheckBox.RunStatus.OTHER) {
						stMode = "";
						cellTemp = resultGrid.add( runGridColCt++,runGridRowCt,new nextapp.echo.Label( stMode));
					}
					else {
                        SmartCheckBox oCBox = new SmartCheckBox(
                                oWbStatusModel.lIdRun,
                                oWbStatusModel.lIdJob,
                                // combo of true group id and short ID
                                oWbStatusModel.lResGrp,
                                oWbStatusModel.lAgentId,
                                runStatus);
                        // keep a grand list of all - the number on any one page is determined by paging setting
                        _oSmartCBoxList.add(oCBox);
                        cellTemp =  resultGrid.add(runGridColCt++, runGridRowCt, oCBox);	
                    }
					cellTemp.setBackground(cColor );
					cellTemp.setHorizontalAlignment(4);
				}
				
				// NEXT ROW
                runGridRowCt++;
			}// end while loc
			
			// A download ends here by handing the text to generateDownloadContent; no paging row
			// is added.
			if (_oDownloadBuf != null)
			{
            	// starts with download
                generateDownloadContent();
            }
			else
			{				
				// start paging message - might be nada
				_iTmpStartSize = _iMoreMultiple*(_iPagingSize) + 1;
				// Paging range: with 50 per page and 120 records, page index 1 shows 51 to 100 and
				// page index 2 shows 101 to 150, capped to 120; with fewer records than a page,
				// say 30, it shows 1 to 30.
				if (_iRecordCount < _iPagingSize)
				{
					_iTmpEndSize = _iRecordCount;
                }
				else
                {
                    _iTmpEndSize = _iTmpStartSize + _iPagingSize - 1;
                }

				if (_iTmpEndSize > _iRecordCount)
				{
					_iTmpEndSize = _iRecordCount;
                }

				stConst = "( " + _iTmpStartSize + "-" + _iTmpEndSize + " of " + _iRecordCount +" )";

				_oStatsLabel.setText(stConst);
				_oMsgLabel.setText(stConst);
				_oMsgLabel.setVisible(true);
				nextapp.echo.Grid.Cell paginationCell = null;
				// The paging row goes below the last data row: Previous only after the first page,
				// then the range text, then Next only when a next cursor was found and records
				// remain; the cell spans all drawn columns.
				if (_iMoreMultiple > 0)
				{
					paginationCell = resultGrid.add(0,runGridRowCt, _oPreviousBtn);
					paginationCell.add(Filler.createHorizontalStrut(5));
                }
				if (paginationCell == null)
				{
					paginationCell = resultGrid.add(0,runGridRowCt, _oStatsLabel);
                }
				else
				{
					paginationCell.add(_oStatsLabel);
                }

				if ( (_lCurrentMoreCount != -1) && (_iTmpEndSize < _iRecordCount) )
				{
					paginationCell.add(Filler.createHorizontalStrut(5));
					paginationCell.add(_oMoreBtn);
					paginationCell.add(Filler.createHorizontalStrut(5));
				}
				paginationCell.setColumnSpan(runGridColCt);
				paginationCell.setHorizontalAlignment(8);				
			}
		}
		else// no records at all
		{
			_oMsgLabel.setText("No Records Found");
			if (_oRunContainer.isVisible())
			{
            	_oRunContainer.setVisible(false);
            }
        }
	}	
	
	
	
	/*-----------------------------------------------------------------
    * searchForJobs
    *
    * Purpose: To search for job
    *
    * @exception ServerTxException
    * @see
    *
    -----------------------------------------------------------------*/
    private void searchForJobs() throws ServerTxException
    {
    	// Clears old results, applies the paging size and rebuilds the job dropdown from the
    	// search text. When the text was a "++" run id that matched, the run is tracked at once
    	// with mode -3, showing the stored row of that run.
    	_oRunContainer.removeAll();
    	applyPagingSize();
		generateListModel();
		if (_oRunIdJobModel != null)
		{
			// run id search found a match: track it right away
			trackJob(-3);
		}
    }
	
	
	
    /*-----------------------------------------------------------------
    * generateListModel
    *
    * Purpose: To get the list model
    *
    * @exception ServerTxException
    * @see
    *
    -----------------------------------------------------------------*/
    private void generateListModel() throws ServerTxException
    {
        // Clears any earlier run id result, so later counts and pages query the backend unless
        // this search finds a run.
        _oRunIdJobModel = null;
        List list = _oSearchList;
		_oSearchList.clear();
		SchedulerAccess sda = new SchedulerAccess();

		// The job search is limited to the selected group and partition and to the current user.
		long lGroupId = _arGroupId[_oGroupSelector.getSelectedIndex()];
		long lProcDomainId = _arDomainId[_oDomainSelector.getSelectedIndex()];
		
		String stPattern = _oSearchField.getText();
		Iterator it = null;
		
		if ( stPattern != null && !stPattern.trim().equals( "" ) )
		{
			stPattern = stPattern.trim();
			String stTemp = _oAppInstance.getUser().getName();

			// ++ search
			// run id
			boolean bRunId = false;
			int iBeginIndex = 0;
			// "++" switches to a run id search. Example: "++42" parses to run id 42; "++abc" fails
			// to parse, lRunId stays -1, and the whole text, "++" included, goes to the normal job
			// search.
			if (  stPattern.startsWith( "++" ) )
			{
				iBeginIndex = 2;
				bRunId = true;
			}
					
			// real go get jobs 
			long lRunId = -1; 					
			if ( bRunId )
			{	
				// search for run id then
				// we know is a number but handle badly formatted number anyway
				String stPat = stPattern.substring( iBeginIndex, stPattern.length() );
				try
				{	
					lRunId = Long.parseLong( stPat );
				}
				catch( NumberFormatException err ) {;}
			}
			
			// The job search asks for one more than MAX_JOB_SEARCH_DROPDOWN so that an overflow
			// can be detected.
			if ( lRunId == -1 )
			{
				// standard job search
				list = sda.searchJobModelListRO( stPattern, stTemp, lProcDomainId, lGroupId, MAX_JOB_SEARCH_DROPDOWN+1);					
			}
			else
			{
				// ** run id search **
				list = sda.searchRunIdForJobModelListRO( lRunId, stTemp, lProcDomainId, lGroupId );				
				// usually this would be a freshly minted list with just one entry
		    	_oRunIdJobModel = null;
		    	// A matched run keeps its rows for count and grid and becomes a single job entry
		    	// for the dropdown; an empty result leaves the list empty, so the dropdown reports
		    	// no matches.
		    	if (list.size() > 0)
		    	{
					_oRunIdJobModelList = list;
					_oRunIdJobModel = (WbStatusModel)list.get(0);
	
					// convert to the job model used by the dropdown
					JobModelRO jModelRO = new JobModelRO( _oRunIdJobModel.lIdJob, _oRunIdJobModel.stJobName);
					list = new ArrayList();
					list.add( jModelRO);
		    	}					
			}
		}
		
		String[] names = null;
		long[] IDs = null;
		Object oFound = null;
		boolean bIsJobName = false;
		// Dropdown layout: two fixed entries (prompt -2, all listed -3), then jobs, plus one
		// "More..." entry (-22) when capped. Example: 101 results give 100 jobs and 100 + 2 + 1 =
		// 103 entries, the last at index 102; 40 results give 42 entries.
		if (list.size() != 0)
		{				
			int iArSize = 0;
			if ( list.size() <= MAX_JOB_SEARCH_DROPDOWN )
			{
				iArSize = list.size();
			}	
			else 
			{
				// capped; an extra "More" entry is added
				iArSize = MAX_JOB_SEARCH_DROPDOWN;
			}				
			
			names = new String[iArSize + 2 + ((iArSize==list.size())?0:1)];
			IDs = new long[iArSize + 2 + ((iArSize==list.size())?0:1)];
				
			names[0] = "Choose From Search Results";
			names[1] = "-- All Listed Jobs --";			
			IDs[0] = -2;
			IDs[1] = -3;
			int i = 0;

			JobModelRO jModelRO = null;
			it = list.iterator();
			while( it.hasNext() )
			{		
				if ( i == MAX_JOB_SEARCH_DROPDOWN )
				{
					// curtailed off
					jModelRO = (JobModelRO) it.next();
					names[i+2] = "More...................";
					IDs[i+2] = -22;
					break;
				}
						
				jModelRO = (JobModelRO) it.next();	
				
				// curtail here
				String stTemp = jModelRO.getName();
				// Names longer than 66 characters are cut to 66 plus "..", and the job id is
				// appended in brackets.
				if ( stTemp!= null && stTemp.length() > 66 )
				{
					stTemp = stTemp.substring(0,66) + "..";
				}
				names[i+2] = stTemp+ " - [" + jModelRO.getJobId() + "]";
				IDs[i+2] = jModelRO.getJobId();

				i++;
			}
			
		}
		else
		{
			// No results, or no pattern, yield a single entry whose id is -4.
			names = new String[1];
			names[0] = "No Matches Found - Try Another Search";
			IDs = new long[1];
			IDs[0] = -4;
		}
	    
	
		// presence of a full list is indication of good search but
		// null results are still blank result page
		DefaultSelectFieldModel model = new nextapp.echo.DefaultSelectFieldModel(names);
		_oSelectWB.setModel(model);
		// same as initial (better be, off same array)
		if ( names.length > 1 )
		{
			// With results the "All Listed Jobs" entry is preselected, so Search shows every
			// listed job by default.
			_oSelectWB.setSelectedIndex(1);			
		}	
		
		_arWbIds = IDs;
    }
	     

	/*-----------------------------------------------------------------
	* getServerStatus
	*
	* Purpose: To get the server status
	*
	* @see
	*
	-----------------------------------------------------------------*/
	private void getServerStatus()
	{
        // Updates the status label and the backend running flag from one server status call; the
        // flag answers every check that falls back to the backend.
        ServerAccess oServerAccess = new ServerAccess();
        ServerAccess.ServerStatusInfo oInfo = oServerAccess.getServerStatusInfo();
        _oStatusInfo.setText("Server State: " + oInfo.stServerStateMsg);
        _bIsServerRunning = oInfo.bServerRunning;
    }
	
	/**
	 * Restart for refresh
	 */
	private void clearAgentServerRunningCache(){
		// Forgetting cached agent states makes the next checks ask each agent again.
		_oAgentRunningMap.clear();
	}
	
	/*-----------------------------------------------------------------
    * isAgentServerRunning
    *
    * Purpose: To know if agent server running
    *
    * @see
    *
    -----------------------------------------------------------------*/
    public boolean isAgentServerRunning( long lAgentId )
    {
    	// Resolves the running state for a row's agent: with no agent map, for ids -1 and -2, or
    	// for ids missing from the map, the backend flag answers; otherwise the agent's name is
    	// checked through the per-name cache.
    	String stAgentName = null;
    	if ( _oAgentIdNameMap == null )
    	{
    		// Pass through to what main server status is
    		return _bIsServerRunning;
    	}
    	else if ( lAgentId == -1 || lAgentId == -2 )
    	{
    		// see, pass through
    		return _bIsServerRunning;
    	}    	
    	
		stAgentName = _oAgentIdNameMap.get( new Long(lAgentId) );
 		
    	// special agents not separately configured
		if ( stAgentName == null )
		{
    		// backend server status
            return _bIsServerRunning;
		}

    	/* ****************
    	 * now all jobs were run by a real agent
    	 * *************** */    	

    	return isAgentServerRunning( stAgentName );
    }
    
    /**
     * Looks up the cached state for an agent name and, on a miss, asks AgentAccess once; a status
     * of zero or more counts as running and a negative one as not, and either answer is cached
     * until the next track clears the map.
     */
    private boolean isAgentServerRunning( String stAgentName )
    {
    	Boolean bIsRunning = _oAgentRunningMap.get( stAgentName );
    	if (bIsRunning == null)
    	{
    		// get an agent server status
			AgentAccess oAccess = new AgentAccess();
			
			// <0 no good
			if ( oAccess.getSimpleAgentServerRunStatus(stAgentName) >= 0 )
			{
				// set it
				bIsRunning = true;
				_oAgentRunningMap.put(stAgentName,bIsRunning);
				return bIsRunning;
			}
			else
			{
				// set it
				bIsRunning = false;
				_oAgentRunningMap.put(stAgentName,bIsRunning);
				return bIsRunning;
			}			
    	}
    	else
    	{
    		// already accounted for
    		return bIsRunning;
    	}	
    }
	
	/*-----------------------------------------------------------------
	* lookupPartitionName
	*
	* Purpose: To lookup using a hash for real group (and therefore, long partition id
	* @see
	*
    -----------------------------------------------------------------*/
    private String lookupPartitionName( long lCombinedPartitionId )
    {
    	// Builds the id to name map once from the partition dropdown, skipping entry 0 and pairing
    	// each label with _arDomainId at the same index; later calls reuse it. An id not found is
    	// returned as its decimal text.
    	Object oFound = null;
    	// guided by drop down list
    	
    	// lazy init
    	if ( _hmPartitionNameLookup == null )
    	{
    		_hmPartitionNameLookup = new HashMap();
			DefaultSelectFieldModel model = (DefaultSelectFieldModel) _oDomainSelector.getModel();
			// skip over "no selection" (Default)
			for (int i=  1;i < model.size(); i++)
			{
				oFound = model.get( i	);
				// _arDomainId array is just mirror
				_hmPartitionNameLookup.put( new Long(_arDomainId[i]), (String) oFound );
			}
		}
                           
    	oFound = _hmPartitionNameLookup.get( new Long(lCombinedPartitionId) );
    	if (oFound == null)
		{
    		// good enough
    		return String.valueOf(lCombinedPartitionId);
		}
    	else
		{
    		return (String) oFound;  		
		} 
    }
    
    
	/*-----------------------------------------------------------------
	* lookupAgentName
	*
	* Purpose: To lookup using a hash
	* @see
	*
    -----------------------------------------------------------------*/
    private String lookupAgentName( long lAgentId )
    {
    	// Returns null when no agent map exists, "NA" for an unmapped id -3, the decimal id for
    	// any other unmapped id, and the dropdown label otherwise.
    	Object oFound = null;
    	if ( _oAgentIdNameMap == null )
    	{
    		// then we don't care 
    		return null;
    	} 
    	
		oFound = _oAgentIdNameMap.get( new Long(lAgentId) );
 		
    	// recovery path, shouldn't happen
    	if ( oFound == null )
    	{
			if ( lAgentId == -3 )
			{
				// not applicable
				return "NA";   	 		
			}
			else
			{
				return String.valueOf(lAgentId);
			}
    	}
    	else
    	{
    		return (String) oFound;
    	}	
    }
    
	/*-----------------------------------------------------------------
	* applyPagingSize
	*
	* Purpose: To apply user paging size
	* @see
	*
    -----------------------------------------------------------------*/
    private void applyPagingSize()
    {
		// func would play major mess with download, so restrict here
		if ( _oDownloadBuf != null )
		{
			return;
		}    	

		// Reads the paging field and clamps it: 700 becomes 500, 2 becomes 5, and text that is not
		// an integer resets to 50, with the field rewritten to the value used.
		try
		{
			_iPagingSize = Integer.parseInt(_oPagingField.getText());
			// whatever they pick
			
			// sanity cap
			if (_iPagingSize > 500)
			{
				_iPagingSize = 500;
				_oPagingField.setText("500");
			}

			// can't be ridiculously less (paging buttons start to become weird)
			if (_iPagingSize < 5)
			{
				_iPagingSize = 5;
				_oPagingField.setText("5");
			}
			
		}
		catch(NumberFormatException nfe)
		{
			_iPagingSize = DEFAULT_MAX_MORE_SIZE;
			_oPagingField.setText(String.valueOf(DEFAULT_MAX_MORE_SIZE));
		}
    }
    
    
    /*-----------------------------------------------------------------
	* selectionChange
	*
	* Purpose: To make selection
	* @param boolean
	* @see
	*
    -----------------------------------------------------------------*/
	public void selectionChange(boolean p1) 
	{		
		// check if anything was done at all
		if ( p1 == true )
		{
			// Only a true argument acts. The ids of the selected jobs, at most the first 50, are
			// joined with commas, so 7 and 12 give "7,12", and put in the search field; then the
			// dropdown is rebuilt, all listed jobs are tracked and "All Listed Jobs" is
			// reselected.
			String stPattern = "";
			
			try
			{
				// get all the jobs
				long[] arSelJobs = _oAppInstance.getSelectedJobs();
				if ( arSelJobs != null )
				{
					int iSize = arSelJobs.length;
					
					// on large selections (over 50), just drop off the rest
					int iDropOff = 50;
					if ( iSize > iDropOff )
					{
						iSize = iDropOff;
					}
					for (int i = 0; i < iSize; i++)
					{
						if ( i > 0 )
							stPattern += ",";
						stPattern += arSelJobs[i];
					}
				}
				
				// at least one job to track
				if ( stPattern.length() > 0 )
				{
					_oSearchField.setText( String.valueOf(stPattern) );
					
					searchForJobs();

			      trackJob(-3);
				  if ( _oSelectWB.getModel().size() > 1 )
				  {
					  _oSelectWB.setSelectedIndex(1);
				  }			  
				}
			}
			catch( ServerTxException oErr )
			{
				AppLog.logMsg( _oErrorLabel, oErr );
			}

		}
	}
	
	/**
	 * Explicit authorized user kill request
	 * @exception ServerTxException when an agent server can't be reached or backend irregularities
	 * */
	private void killRunningJobs() throws ServerTxException
	{
		// Refreshes the backend flag before checking rows; agent states come from the cache filled
		// when the page was built.
		getServerStatus();
		
		SmartCheckBox oCBox = null;
		Iterator it = _oSmartCBoxList.iterator();
		String stUser = _oAppInstance.getUser().getName();
		
		long lIdRun = -1;
		long lAgentId = -1;
		long lIdPartition = -1;
		
		boolean bIsRunning = false;
		
		while( it.hasNext() )
		{
			oCBox = (SmartCheckBox) it.next();
			// A row is killed only if its box was made for a running job, is checked, and its
			// agent still reads as running. Jobs on agent ids -1 and -2 are killed through their
			// partition, other agents are called by name. An unreachable agent service ends the
			// loop with a ServerTxException, so later rows are not tried; an agent state error
			// only skips that row.
			if ( oCBox.isRunning() == true )
			{
				bIsRunning = isAgentServerRunning( oCBox.getAgentId() );
				
				// only if both running
				if ( bIsRunning == true &&
				 	oCBox.isSelected() == true) 
			   	{					

						lIdRun = oCBox.getRunId();
						lAgentId = oCBox.getAgentId();
						lIdPartition = oCBox.getPartitionId();           			

						if ( lAgentId == -1 || lAgentId == -2)
						{
							// shared
							new DomainProcAccess().killRunningJob( lIdPartition, lIdRun, stUser );
						}
						else
						{
							AgentAccess oAccess = new AgentAccess();
							try
							{
								oAccess.killRunningJob( lookupAgentName( lAgentId ), lIdRun,stUser );
							}						
							catch (WSStateException e)
							{
								throw new ServerTxException("Kill failed: not able to reach Agent Server");
							}
							catch (AgentContainerException e)
							{
								throw new ServerTxException("Kill failed: not able to reach Agent Server");
							}
							catch (AgentServerStateException e)
							{
								// just skip on
								continue;
							}
						}
				}
			}
		}	
	}
	
	/**
	 * Deletes each checked queued row of the current page by run id and partition; a
	 * ServerTxException from one delete ends the loop before later rows.
	 */
	private void deleteQueuedJobs() throws ServerTxException
	{
		SmartCheckBox oCBox = null;
		QueueAccess oAccess = new QueueAccess();
		Iterator it = _oSmartCBoxList.iterator();
		long lIdRun = -1;
		long lIdPartition = -1;
		while( it.hasNext() )
		{
			oCBox = (SmartCheckBox) it.next();
			if ( oCBox.isQueued() == true &&
			     oCBox.isSelected() == true) 
		   	{					
				// tracked them down			
				lIdRun = oCBox.getRunId();
				lIdPartition = oCBox.getPartitionId();           			
				oAccess.deleteQueuedJobTX( lIdRun, lIdPartition );
			}
		}	
	}
	
	
	// *** download ***
	
	
    
    private void dwnldFirstCol( String _st )
    {
    	// Writes the first value of a line with no leading tab; null becomes a single space, and
    	// nothing happens outside download mode.
    	if ( _oDownloadBuf == null )
		{
			return;
		}
    	    	
		if ( _st == null )
		{
			_st = " ";
		}
		_oDownloadBuf.append( _st );    	
    }
    
    /**
     * Converts the number to text and reuses the string form; a no-op outside download mode.
     */
    private void dwnldFirstCol( long l )
    {
    	if ( _oDownloadBuf == null )
		{
			return;
		}
    	   	
		dwnldFirstCol( String.valueOf(l));    	
    }
    
    private void dwnldFirstCol( int i )
    {
    	if ( _oDownloadBuf == null )
		{
			return;
		}
    	   	
		dwnldFirstCol( String.valueOf(i));    	
    }    
    
    
    
    /**
     * Appends a tab and then the value, so each line is tab-separated; null becomes a space.
     * Example: run 5 and job name a give 5, a tab, then a.
     */
    private void dwnldCol( String _st )
    {
    	if ( _oDownloadBuf == null )
		{
			return;
		}
    	    	
		if ( _st == null )
		{
			_st = " ";
		}
		_oDownloadBuf.append( '\t' ).append( _st );    	
    }
    
    private void dwnldCol( long l )
    {
    	if ( _oDownloadBuf == null )
		{
			return;
		}
    	   	
		dwnldCol( String.valueOf(l));    	
    }    
    
    private void dwnldCol( int i )
    {
    	if ( _oDownloadBuf == null )
		{
			return;
		}
    	   	
		dwnldCol( String.valueOf(i));    	
    }
    
    /**
     * Starts a new text line before each data row; a no-op outside download mode.
     */
    private void dwnldNewRow()
    {
    	if ( _oDownloadBuf == null )
		{
			return;
		}
		
		_oDownloadBuf.append( '\n' );
    }
    
    private void generateDownloadContent() throws ServerTxException
    {
		// Hands the text to JobAccess, which returns the name of the stored report, wraps it as a
		// plain-text download and adds it to the download container; the container is emptied at
		// the start of the next action.
		JobAccess oAccess = new JobAccess();
    
		StringBuffer oBuf = null;
		
	    String stName = oAccess.createReportDownloadFile( _oDownloadBuf );
		
	    JSDownloadProvider oJSProv = new JSDownloadProvider(stName, "text/plain");
		Download oDownload = new Download(oJSProv, true);
	
		// add - don't set right away
		_oDownloadContainer.add(oDownload);    
    }
    
    /**
     * Formats with seconds for display and download; a null date, such as a run not yet completed,
     * becomes "NA".
     */
    private String formatDateToStringNA( Date dt )
    {
    	if ( dt == null )
    	{
    		return "NA";
    	}
    	
    	return _oDateFormatDisplay.format( dt );
    }
    

    
}
