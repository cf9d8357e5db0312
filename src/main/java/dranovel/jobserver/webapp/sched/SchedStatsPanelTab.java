/*
 * Builds an Echo form for requesting schedule statistics reports and handles all of its events in
 * one actionPerformed method that dispatches on the event source. A job search fills the refine
 * list together with the parallel _arWbIds array, and the two must stay index-aligned; the group
 * and partition selectors are paired the same way with _arGroupId and _arDomainId. Pressing the
 * report button first runs validateDateRange, which stores _dtStart and _dtEnd. It then reads the
 * stat type, the threshold from computeDurationTime and the selected job id, and hands them to one
 * of two StatsWindowActionAdapter instances in turn.
 */
package dranovel.jobserver.webapp.sched;

import echopoint.GroupBox;
import echopoint.PushButton;
import echopoint.TimeField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import nextapp.echo.CheckBox;
import nextapp.echo.Color;
import nextapp.echo.Container;
import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.EchoInstance;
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

import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.JScriptDateField;
import dranovel.jobserver.webapp.common.JobGuiUtil;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.jobserver.webapp.common.MyTimeField;
import dranovel.wgf.base.HelpPanel;

/**
 * The panel is its own listener for every button, radio button and the search field, so
 * actionPerformed tells the controls apart by object identity.
 */
public class SchedStatsPanelTab extends Panel implements ActionListener {
  /**
   * Stat-type codes passed as the first argument of generateReport; actionPerformed picks one from
   * the selected radio button and falls back to ALL_DURATION.
   */
  public static final int ALL_DURATION = 1;
  public static final int RUN_DURATION = 2;
  public static final int QUEUE_DURATION = 3;
  public static final int START_DURATION = 4;

  private SchedInstance _oAppInstance = null;
  /**
   * Kept empty; generateListModel clears it and uses it as the result list when the search text is
   * blank, which leads to the no-matches row.
   */
  private List _oSearchList = new LinkedList();
  private Label _oErrorLabel = new Label();
  /**
   * Parses the date field text joined by a space to the time field text, so the two pieces
   * together must follow this pattern of month name, day, year, 12-hour time and AM/PM marker.
   */
  private SimpleDateFormat _oDateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm a");
  private SimpleDateFormat _oDateFormatDisplay = new SimpleDateFormat("MMM d, yyyy hh:mm:ss a");
  private Color _oOddColor = LookFeel.ODD_COLOR;
  private Color _oEvenColor = LookFeel.EVEN_COLOR;
  /**
   * Two report adapters used in alternation; _bWindowAdapterEven says which one receives the next
   * report, and each adapter is created on first use.
   */
  private StatsWindowActionAdapter _oWindowActionAdapterEven = null;
  private StatsWindowActionAdapter _oWindowActionAdapterOdd = null;
  private boolean _bWindowAdapterEven = true;
  private RadioButton _oAllBox = new RadioButton("All Types");
  private RadioButton _oRunVsSchedBox = new RadioButton("Scheduler Delay: Expected vs Actual");
  private RadioButton _oQueueVsStartBox = new RadioButton("Queuing Duration: Enter to Exit");
  private RadioButton _oStartVsEndBox = new RadioButton("Processing Duration: Start to Completion");
  private Container _oTimeIntervalContainer = new Container();
  private TextField _oHourField = new TextField("", 3);
  private TextField _oMinField = new TextField("", 3);
  private TextField _oSecField = new TextField("", 3);
  private CheckBox _oIgnoreFailuresBox = new CheckBox("Ignore Job Runs with Failures");
  private CheckBox _oIgnoreManuallyRunJobsBox = new CheckBox("Ignore Manually Run Jobs");
  private TextField _oSearchField = new TextField(35);
  private PushButton _oSearchBtn = new PushButton("go");
  private PushButton _oTrackBtn = new PushButton("Generate Schedule Statistics Report");
  private SelectField _oGroupSelector = null;
  /**
   * Ids aligned by index with the entries of _oGroupSelector, filled at the end of the
   * constructor; _arDomainId is paired with _oDomainSelector the same way.
   */
  private long[] _arGroupId = null;
  private SelectField _oDomainSelector = null;
  private long[] _arDomainId = null;
  private SelectField _oSelectWB = null;
  /**
   * Ids aligned with the rows of _oSelectWB. Negative values mark non-job rows: -4 for the
   * placeholder or no-match row, -2 for the choose prompt, -3 for all listed jobs and -22 for the
   * More row.
   */
  private long[] _arWbIds = null;
  private TextField _oStartDateField = null;
  private TimeField _oStartTimeField = null;
  private TextField _oEndDateField = null;
  private TimeField _oEndTimeField = null;
  /**
   * Set by validateDateRange and read by the report call that follows it in actionPerformed.
   */
  private Date _dtStart = null;
  private Date _dtEnd = null;

  /**
   * Most jobs listed in the refine list; the search asks for one more than this so that an extra
   * result can be shown as a More row.
   */
  private static final int MAX_JOB_SEARCH_DROPDOWN = 100;

  /**
   * Returns the SchedInstance given to the constructor, typed as EchoInstance.
   */
  public EchoInstance getAppInstance() {
    return _oAppInstance;
  }

  private SchedStatsPanelTab() {
  }

  /**
   * Builds the layout top to bottom and wires the listeners; the date fields get the current
   * Calendar, and the time fields span a whole day, from 12:00 AM to 11:59 PM. The group and
   * partition models load last, and a ServerTxException from them is shown in the error label
   * rather than thrown.
   */
  public SchedStatsPanelTab(SchedInstance oAppInstance) {
    _oAppInstance = oAppInstance;
    setInsets(new Insets(10, 10));
    add(new HelpPanel("help-docs/schedStatsSearch-help.html", 580, 570));

    _oStartDateField = new JScriptDateField(Calendar.getInstance());
    _oStartTimeField = new MyTimeField("12:00 AM");

    _oEndDateField = new JScriptDateField(Calendar.getInstance());
    _oEndTimeField = new MyTimeField("11:59 PM");

    setHorizontalAlignment(2);
    add(Filler.createVerticalStrut(5));

    Grid oMainGrid = null;
    int i = 0;
    int j = 0;
    oMainGrid = new Grid();
    oMainGrid.setCellMargin(8);
    add(oMainGrid);

    // Add controls and fields to pick stat type and parameters
    GroupBox oTypesBox = new GroupBox();
    oTypesBox.setTitle("Stats To Report On");
    oTypesBox.setInsets(new Insets(5, 5));
    Grid oTypesGrid = new Grid();
    oTypesGrid.setCellMargin(1);
    oTypesBox.add(oTypesGrid);
    // The four radio buttons report to this panel, which deselects the others itself in
    // actionPerformed; All Types starts selected and the threshold fields start disabled to match.
    _oAllBox.addActionListener(this);
    _oRunVsSchedBox.addActionListener(this);
    _oQueueVsStartBox.addActionListener(this);
    _oStartVsEndBox.addActionListener(this);
    _oAllBox.setSelected(true);
    oTypesGrid.add(0, 0, _oAllBox);
    oTypesGrid.add(0, 1, _oRunVsSchedBox);
    oTypesGrid.add(0, 2, _oQueueVsStartBox);
    oTypesGrid.add(0, 3, _oStartVsEndBox);
    Grid.Cell oCells = oTypesGrid.add(0, 4, _oTimeIntervalContainer);
    oCells.setInsets(new Insets(10, 15));
    oCells.setHorizontalAlignment(4);

    _oHourField.setEnabled(false);
    _oMinField.setEnabled(false);
    _oSecField.setEnabled(false);
    _oTimeIntervalContainer.add(new Label("(Only Show Duration/Delay Greater Than)"));
    _oTimeIntervalContainer.add(Filler.createVerticalStrut(1));
    _oTimeIntervalContainer.add(_oHourField);
    _oTimeIntervalContainer.add(new Label("hours "));
    _oTimeIntervalContainer.add(_oMinField);
    _oTimeIntervalContainer.add(new Label("minutes "));
    _oTimeIntervalContainer.add(_oSecField);
    _oTimeIntervalContainer.add(new Label("secs "));

    Grid.Cell oCellTrig = oMainGrid.add(i, j, oTypesBox);
    oCellTrig.setVerticalAlignment(4);
    oCellTrig.setHorizontalAlignment(4);
    oCellTrig.setVerticalAlignment(4);

    add(Filler.createVerticalStrut(15));
    // Failures are ignored by default; manually run jobs are included unless the second box is
    // ticked.
    _oIgnoreFailuresBox.setSelected(true);
    add(_oIgnoreFailuresBox);
    add(Filler.createVerticalStrut(3));
    add(_oIgnoreManuallyRunJobsBox);
    add(Filler.createVerticalStrut(25));

    //new job list and selections
    Grid oJobSearchGrid = new Grid();
    add(oJobSearchGrid);
    oJobSearchGrid.add(0, 0, new Label("Search by Job Name/ID (wildcard: *)"));
    oJobSearchGrid.add(1, 0, Filler.createHorizontalStrut(2));
    oJobSearchGrid.add(2, 0, Filler.createHorizontalStrut(2));
    oJobSearchGrid.add(3, 0, new Label("JobGroup"));
    oJobSearchGrid.add(4, 0, Filler.createHorizontalStrut(10));
    oJobSearchGrid.add(5, 0, new Label("Partition"));

    _oSearchField.setFocused(true);
    _oSearchField.addActionListener(this);
    Grid.Cell c0 = oJobSearchGrid.add(0, 1, _oSearchField);
    c0.setVerticalAlignment(16);
    c0 = oJobSearchGrid.add(1, 1, _oSearchBtn);
    c0.setVerticalAlignment(16);
    c0 = oJobSearchGrid.add(2, 1, Filler.createHorizontalStrut(10));

    _oGroupSelector = new SelectField();
    c0 = oJobSearchGrid.add(3, 1, _oGroupSelector);
    c0.setVerticalAlignment(16);
    _oDomainSelector = new SelectField();
    c0 = oJobSearchGrid.add(4, 1, Filler.createHorizontalStrut(10));
    c0 = oJobSearchGrid.add(5, 1, _oDomainSelector);
    c0.setVerticalAlignment(16);

    add(Filler.createVerticalStrut(15));

    // Add controls and fields to pick the job to track
    _oSearchBtn.addActionListener(this);
    // The refine list starts with one placeholder row whose id, -4, makes the report button refuse
    // to run until a search has been done.
    _oSelectWB = new SelectField();
    generateSelectWBList();

    add(new Label("Refine Job Search"));
    add(Filler.createVerticalStrut(1));
    add(_oSelectWB);
    add(Filler.createVerticalStrut(10));
    // Add controls and fields to pick the time range of the report
    Grid oLiveGrid = new Grid();
    add(oLiveGrid);
    Grid.Cell c4 = oLiveGrid.add(0, 0, new Label("(Specify Time Range)"));
    c4.setInsets(new Insets(0, 0, 0, 6));
    c4.setHorizontalAlignment(4);
    c4.setColumnSpan(4);
    oLiveGrid.add(0, 1, new Label("Start Time:"));
    oLiveGrid.add(2, 1, new Label("End Time:"));

    Grid.Cell c6 = oLiveGrid.add(0, 2, _oStartDateField);
    c6.setInsets(new Insets(0, 0, 8, 0));
    c6 = oLiveGrid.add(1, 2, _oStartTimeField);
    c6.setInsets(new Insets(0, 0, 30, 0));

    c6 = oLiveGrid.add(2, 2, _oEndDateField);
    c6.setInsets(new Insets(0, 0, 8, 0));
    c6 = oLiveGrid.add(3, 2, _oEndTimeField);
    c6.setInsets(new Insets(0, 0, 5, 0));

    // Add button to kick off the reporting
    add(Filler.createVerticalStrut(15));
    add(_oTrackBtn);
    _oTrackBtn.addActionListener(this);
    add(Filler.createVerticalStrut(10));

    add(Filler.createVerticalStrut(1));
    // Hidden until an error is reported; actionPerformed hides it again at the start of every
    // event.
    _oErrorLabel.setVisible(false);
    _oErrorLabel.setForeground(Color.RED);
    add(_oErrorLabel);
    add(Filler.createVerticalStrut(30));

    try {
      _arGroupId = JobGuiUtil.generateJobGroupModel(_oGroupSelector, true);
      _arDomainId = JobGuiUtil.generateProcDomainModel(_oDomainSelector, true);
    } catch (ServerTxException e) {
      AppLog.logMsg(_oErrorLabel, e);
    }
  }

  // Handle events for this panel
  public synchronized void actionPerformed(ActionEvent event) {
    // Each event first hides the previous error, so any message shown belongs to the latest
    // action. The method is synchronized on the panel, so two events cannot change shared fields
    // such as _dtStart and _arWbIds at the same time.
    if (_oErrorLabel.isVisible()) {
      _oErrorLabel.setVisible(false);
    }
    try {
      if (event.getSource() == _oTrackBtn) {
        // Generate schedule statistics report
        // Retrieve date range and validate it
        if (validateDateRange()) {
          // validateDateRange returns true on failure, after it has already written its message to
          // the error label.
          return;
        }

        // Retrieve other parameters and validate
        boolean bIgnoreFailures = true;
        // The two checkboxes map straight to the booleans passed to generateReport.
        if (!_oIgnoreFailuresBox.isSelected()) {
          bIgnoreFailures = false;
        }
        boolean bIgnoreManuallyRunJobs = true;
        if (!_oIgnoreManuallyRunJobsBox.isSelected()) {
          bIgnoreManuallyRunJobs = false;
        }

        // Checked in this order, so the first selected specific type wins; when none of the three
        // is selected, All Types is reported.
        int iSelection = ALL_DURATION;
        if (_oRunVsSchedBox.isSelected()) {
          iSelection = RUN_DURATION;
        } else if (_oQueueVsStartBox.isSelected()) {
          iSelection = QUEUE_DURATION;
        } else if (_oStartVsEndBox.isSelected()) {
          iSelection = START_DURATION;
        }

        // Computed even for All Types; the fields are then blank and disabled, which gives 0.
        long lMinDuration = computeDurationTime();

        if (_arWbIds == null) {
          _oErrorLabel.setVisible(true);
          _oErrorLabel.setText("Error: No Jobs Selected");
          return;
        }
        // Maps the selected row to its id through the parallel array; the choose prompt (-2) and
        // the placeholder or no-match row (-4) are refused.
        long lParentId = _arWbIds[_oSelectWB.getSelectedIndex()];
        if (lParentId == -2 || lParentId == -4) {
          _oErrorLabel.setVisible(true);
          _oErrorLabel.setText("Error: No Jobs Selected");
          return;
        }
        // "-- All Listed Jobs --" is passed on as -1
        if (lParentId == -3) {
          lParentId = -1;
        }

        // The search text is read again here, so a blank field stops the report even if a job list
        // was built earlier.
        String strWbSearch = _oSearchField.getText();
        if (strWbSearch == null || strWbSearch.trim().equals("")) {
          _oErrorLabel.setVisible(true);
          _oErrorLabel.setText("Error: No Search Criteria Specified");
          return;
        }

        // Alternate between the "even" and "odd" report windows
        long lDomainId = _arDomainId[_oDomainSelector.getSelectedIndex()];
        // Partition and group ids come from the selectors as they stand now, which may differ from
        // those used for the last search.
        long lGroupId = _arGroupId[_oGroupSelector.getSelectedIndex()];
        if (_bWindowAdapterEven) {
          if (_oWindowActionAdapterEven == null) {
            _oWindowActionAdapterEven = new StatsWindowActionAdapter(_oAppInstance);
          }
          _oWindowActionAdapterEven.generateReport(iSelection, lMinDuration, _dtStart, _dtEnd,
                                                   strWbSearch, lParentId, lDomainId, lGroupId,
                                                   bIgnoreFailures, bIgnoreManuallyRunJobs);
          // Flipping the flag after each report sends consecutive reports to different adapters,
          // each of which is reused every second time.
          _bWindowAdapterEven = false;
        } else {
          if (_oWindowActionAdapterOdd == null) {
            _oWindowActionAdapterOdd = new StatsWindowActionAdapter(_oAppInstance);
          }
          _oWindowActionAdapterOdd.generateReport(iSelection, lMinDuration, _dtStart, _dtEnd,
                                                  strWbSearch, lParentId, lDomainId, lGroupId,
                                                  bIgnoreFailures, bIgnoreManuallyRunJobs);
          _bWindowAdapterEven = true;
        }
      } else if (event.getSource() == _oSearchField || event.getSource() == _oSearchBtn) {
        // Generate new model for populating select list based on search criteria
        generateListModel();
      } else if (event.getSource() == _oAllBox) {
        // Uncheck all other boxes and redisable interval if necessary
        _oRunVsSchedBox.setSelected(false);
        _oQueueVsStartBox.setSelected(false);
        _oStartVsEndBox.setSelected(false);
        // Choosing All Types clears and disables the threshold fields, so a later
        // computeDurationTime returns 0.
        if (_oHourField.isEnabled()) {
          _oHourField.setText("");
          _oMinField.setText("");
          _oSecField.setText("");
          _oHourField.setEnabled(false);
          _oMinField.setEnabled(false);
          _oSecField.setEnabled(false);
        }
      } else if (event.getSource() == _oRunVsSchedBox) {
        // Uncheck other boxes and enable interval if necessary
        _oAllBox.setSelected(false);
        _oQueueVsStartBox.setSelected(false);
        _oStartVsEndBox.setSelected(false);
        // Any specific type enables the threshold fields; values already typed are kept when
        // switching between specific types.
        if (!_oHourField.isEnabled()) {
          _oHourField.setEnabled(true);
          _oMinField.setEnabled(true);
          _oSecField.setEnabled(true);
        }
      } else if (event.getSource() == _oQueueVsStartBox) {
        // Uncheck other boxes and enable interval if necessary
        _oAllBox.setSelected(false);
        _oRunVsSchedBox.setSelected(false);
        _oStartVsEndBox.setSelected(false);
        if (!_oHourField.isEnabled()) {
          _oHourField.setEnabled(true);
          _oMinField.setEnabled(true);
          _oSecField.setEnabled(true);
        }
      } else if (event.getSource() == _oStartVsEndBox) {
        // Uncheck other boxes and enable interval if necessary
        _oAllBox.setSelected(false);
        _oRunVsSchedBox.setSelected(false);
        _oQueueVsStartBox.setSelected(false);
        if (!_oHourField.isEnabled()) {
          _oHourField.setEnabled(true);
          _oMinField.setEnabled(true);
          _oSecField.setEnabled(true);
        }
      }
    } catch (ServerTxException e) {
      AppLog.logMsg(_oErrorLabel, e);
    }
  }

  // Initialize select list with one empty choice
  private void generateSelectWBList() {
    // Resets the refine list to one placeholder row paired with id -4, keeping _arWbIds the same
    // length as the model.
    String[] arWbNames = new String[1];
    arWbNames[0] = "No Search Pattern Entered Yet";

    DefaultSelectFieldModel oModel = new DefaultSelectFieldModel(arWbNames);
    _arWbIds = new long[1];
    _arWbIds[0] = -4;

    _oSelectWB.setModel(oModel);
  }

  // Grab parameters for report dates and try to parse the string representation of the dates
  private boolean validateDateRange() {
    // Returns true on error, not on success. Null text in either date field gives the no-dates
    // message; otherwise each date is parsed from its date text plus its time text, and a
    // ParseException from either gives the format message.
    boolean bError = false;

    // First validate dates to report on
    if (_oStartDateField.getText() == null || _oEndDateField.getText() == null) {
      _oErrorLabel.setVisible(true);
      _oErrorLabel.setText("Error: No Dates Entered");
      bError = true;
    } else {
      try {
        // Parse dates to make sure they are correct
        _dtStart = _oDateFormat.parse(_oStartDateField.getText().trim() + " " +
                                      _oStartTimeField.getText().trim());
        // If the start parses but the end does not, _dtStart already holds the new value while
        // _dtEnd keeps the previous one; the caller stops in either case.
        _dtEnd = _oDateFormat.parse(_oEndDateField.getText().trim() + " " +
                                    _oEndTimeField.getText().trim());
      } catch (ParseException pe) {
        _oErrorLabel.setVisible(true);
        _oErrorLabel.setText("Error: Dates not in valid format");
        bError = true;
      }
    }
    return bError;
  }

  // Based on search string entered, fill in list of jobs from which to choose
  private void generateListModel() throws ServerTxException {
    // oList defaults to the cleared shared list, so a blank pattern leads to the no-matches row
    // without querying the server.
    List oList = _oSearchList;
    _oSearchList.clear();
    SchedulerAccess oSched = new SchedulerAccess();
    long lGroupId = _arGroupId[_oGroupSelector.getSelectedIndex()];
    long lDomainId = _arDomainId[_oDomainSelector.getSelectedIndex()];
    String strSearchPattern = _oSearchField.getText();
    if (strSearchPattern != null && !strSearchPattern.trim().equals("")) {
      // Asks for MAX_JOB_SEARCH_DROPDOWN+1 rows, filtered by user name, partition and group, so
      // that an extra row shows that more jobs match.
      oList = oSched.searchJobModelListRO(strSearchPattern, _oAppInstance.getUser().getName(),
                lDomainId, lGroupId, MAX_JOB_SEARCH_DROPDOWN+1);
    }
    String[] arWbNames = null;
    long[] arWbIds = null;
    if (oList.size() != 0) { //there are matching job search results
      //create array big enough to hold all items + "choose" and "more"
      int capacity = MAX_JOB_SEARCH_DROPDOWN;
      // Capacity is the result count up to 100, or 101 when the extra row came back, and two slots
      // are added for the prompt and all-jobs rows. For example, 5 results give arrays of 7 with
      // jobs at 2 to 6, and 101 results give arrays of 103 with jobs at 2 to 101 and More at 102.
      if (oList.size() <= MAX_JOB_SEARCH_DROPDOWN) {
        capacity = oList.size();
      } else {
        capacity++;
      }
      arWbNames = new String[capacity + 2];
      arWbIds = new long[capacity + 2];
      arWbNames[0] = "Choose From Search Results";
      arWbNames[1] = "-- All Listed Jobs --";
      arWbIds[0] = -2;
      arWbIds[1] = -3;

      int i = 0;
      JobModelRO oJobModel = null;
      for (Iterator it = oList.iterator(); it.hasNext(); ) {
        // With a capacity of 101 the arrays hold 103 entries, so i+2 = 102 here is the last slot,
        // and the loop stops before writing past it.
        if (i == MAX_JOB_SEARCH_DROPDOWN) {
          oJobModel = (JobModelRO)it.next();
          arWbNames[i+2] = "More...................";
          arWbIds[i+2] = -22;
          break;
        }
        oJobModel = (JobModelRO)it.next();
        String name = oJobModel.getName();
        // Names longer than 66 characters are cut to 66 and get two dots; the job id is appended
        // in brackets so that rows stay distinct.
        if (name != null && name.length() > 66) {
          name = name.substring(0, 66) + "..";
        }
        arWbNames[i+2] = name + " - [" + oJobModel.getJobId() + "]";
        arWbIds[i+2] = oJobModel.getJobId();
        i++;
      }

    } else { // no matching search results
      arWbNames = new String[1];
      arWbNames[0] = "No Matches Found - Try Another Search";
      arWbIds = new long[1];
      arWbIds[0] = -4;
    }
    DefaultSelectFieldModel oModel = new DefaultSelectFieldModel(arWbNames);
    _oSelectWB.setModel(oModel);
    // When there are results, the all-listed-jobs row at index 1 is preselected, so pressing the
    // report button right away covers every listed job; the single-row no-match model keeps its
    // only row.
    if (arWbNames.length > 1) {
      _oSelectWB.setSelectedIndex(1);
    }
    // The ids are swapped in after the model is set, which keeps each row index matched to its id
    // for the report button.
    _arWbIds = arWbIds;
  }

  // Calculate minimum number of seconds to apply as filter for delay/duration statistics
  private long computeDurationTime() {
    // Each part is parsed on its own: empty text counts as 0, and text that is not a whole number
    // also counts as 0 and is rewritten as 0 in its field.
    String strHours = _oHourField.getText();
    long lHours = 0;
    try {
      if (strHours.length() > 0) {
        lHours = Long.parseLong(strHours);
      }
    } catch (NumberFormatException ne) {
      // invalid input counts as 0
      _oHourField.setText("0");
    }
    String strMins = _oMinField.getText();
    long lMins = 0;
    try {
      if (strMins.length() > 0) {
        lMins = Long.parseLong(strMins);
      }
    } catch (NumberFormatException ne) {
      // invalid input counts as 0
      _oMinField.setText("0");
    }
    String strSecs = _oSecField.getText();
    long lSecs = 0;
    try {
      if (strSecs.length() > 0) {
        lSecs = Long.parseLong(strSecs);
      }
    } catch (NumberFormatException ne) {
      // invalid input counts as 0
      _oSecField.setText("0");
    }
    // Gives the total threshold in seconds; for example, 1 hour, 30 minutes and 15 seconds give
    // 3600 + 1800 + 15 = 5415.
    return (lHours * 60 * 60) + (lMins * 60) + lSecs;
  }
}
