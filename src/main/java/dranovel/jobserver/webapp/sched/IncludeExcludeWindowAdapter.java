/*
 * Runs a popup editor for a job's extra schedule rules: include dates, exclude date ranges and
 * recurring include or exclude times, plus days of the week to exclude. setupWindow builds the
 * grids and buttons, and generateModel fills them from the server's job model as one widget per
 * stored rule plus blank rows for new ones. On Update, saveChanges turns the widgets into a
 * JobModelW that the config panel saves, and then the grids are cleared and reloaded. The widget
 * arrays are shared state: generateModel rebuilds them and saveChanges reads them. Whether the job
 * uses an interval or a pattern schedule decides which grids exist and which rules are read or
 * written.
 */
package dranovel.jobserver.webapp.sched;

import echopoint.GroupBox;
import echopoint.PushButton;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import nextapp.echo.CheckBox;
import nextapp.echo.Color;
import nextapp.echo.ContentPane;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.Window;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;
import nextapp.echo.event.WindowEvent;
import nextapp.echo.event.WindowListener;

import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.access.ServerStateException;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.core.acl.RegionView;
import dranovel.jobserver.core.flow.dba.DateRangeModel;
import dranovel.jobserver.core.flow.dba.DateSchedModel;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.core.flow.dba.SupSchedContainer;
import dranovel.jobserver.webapp.common.AppBaseException;
import dranovel.jobserver.webapp.common.AppErrorException;
import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppWarningException;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.WebAppFailureRuntimeException;

/**
 * Serves as both the button listener and the window listener for its own popup, so every close
 * path and every button press comes back here.
 */
public class IncludeExcludeWindowAdapter implements ActionListener, WindowListener {
  /**
   * Background colour for the header cells of each grid.
   */
  public static final Color BG_COLOR = new Color(238,238,238);

  /**
   * Supplies the current job id and the application instance that owns the popup.
   */
  private PatternSchedContainer _oParentWindow = null;
  private PushButton _oApplyBtn = new PushButton("Update");
  private PushButton _oCloseBtn = new PushButton("Close");
  private PushButton _oRefreshBtn = new PushButton("Refresh");

  /**
   * Null whenever no popup is open; isWindowClosed relies on this, so each close path has to set
   * it back to null.
   */
  private Window _oPopupWindow = null;
  /**
   * Holds the help panel, the grids, the buttons and the message labels, added in that order.
   */
  private Panel _oTopPanel = null;

  // Includes to Edit
  private IncludeDateWidget[] _oEditIncDateWidgetAr = new IncludeDateWidget[0];

  // Includes to Add
  private IncludeDateWidget[] _oAddIncDateWidgetAr = new IncludeDateWidget[0];

  // Excludes to Edit
  private ExcludeDateWidget[] _oEditExcludeDateWidgetAr = new ExcludeDateWidget[0];

  // Excludes to Add
  private ExcludeDateWidget[] _oAddExcludeDateWidgetAr = new ExcludeDateWidget[0];

  // Excludes time to Edit
  private ExcludeTimeWidget[] _oEditExcludeTimeWidgetAr = new ExcludeTimeWidget[0];

  // Excludes time to Add
  private ExcludeTimeWidget[] _oAddExcludeTimeWidgetAr = new ExcludeTimeWidget[0];

  // Include times to edit
  private IncludeTimeWidget[] _oEditIncludeTimeWidgetAr = new IncludeTimeWidget[0];

  // Include times to add
  private IncludeTimeWidget[] _oAddIncludeTimeWidgetAr = new IncludeTimeWidget[0];

  /**
   * The weekday boxes exist only for interval schedules; outside interval-only branches they stay
   * null.
   */
  private CheckBox _oBoxMon;
  private CheckBox _oBoxTue;
  private CheckBox _oBoxWed;
  private CheckBox _oBoxThu;
  private CheckBox _oBoxFri;
  private CheckBox _oBoxSat;
  private CheckBox _oBoxSun;

  /**
   * Built in setupWindow. Rows below the headers belong to widgets and are removed by resetGui.
   * _oExcludeTimeGrid is built only for interval schedules.
   */
  private Grid _oIncGrid = null;
  private Grid _oExcludeGrid = null;
  private Grid _oExcludeTimeGrid = null;
  private Grid _oIncludeTimeGrid = null;

  /**
   * Both labels are hidden at the start of every button action, so only the latest outcome is
   * shown.
   */
  private AppErrorLabel _oErrorMsg = new AppErrorLabel();
  private AppStatusLabel _oStatusMsg = new AppStatusLabel();
  /**
   * Decides between interval and pattern layout and persists the job model that saveChanges
   * builds.
   */
  private ConfigSchedRulePanel _oConfigSchedRulePanel = null;

  /**
   * Empty constructor not allowed
   */
  private IncludeExcludeWindowAdapter() {
  }

  /**
   * The config panel must be stored before setupWindow runs, because setupWindow asks it for the
   * schedule type.
   */
  public IncludeExcludeWindowAdapter(PatternSchedContainer oApp,
                                     ConfigSchedRulePanel oConfigSchedRulePanel) {
    _oParentWindow = oApp;
    _oConfigSchedRulePanel = oConfigSchedRulePanel;
    _oApplyBtn.addActionListener(this);
    _oCloseBtn.addActionListener(this);
    _oRefreshBtn.addActionListener(this);

    setupWindow();
  }

  /**
   * Reopen a new window for the same job
   */
  public void reopen() {
    // Builds a fresh popup with fresh grids and widgets, then reloads the rules from the server.
    setupWindow();
  }

  /**
   * Check to see if the window was user closed
   * @return whether or not the window is closed
   */
  public boolean isWindowClosed() {
    // A null window reference counts as closed, whether the user closed it or the Close button
    // disposed it.
    if (_oPopupWindow==null) {
      return true;
    }
    return false;
  }

  /**
   * Pulls the window to the top of the window list.
   */
  public void popToTop() {
    // Closes the current popup and builds a replacement, so the new one lands on top; any unsaved
    // widget edits are lost in the reload.
    _oPopupWindow.userClose();

    // Window closed programicaly
    // Renew the window / bad hack
    setupWindow();
  }

  /**
   * This is from the Listener interface
   * @param oEvent Must be tested to see which button was pressed
   */
  public synchronized void actionPerformed(ActionEvent oEvent) {
    // Synchronized so that two button events on this adapter cannot interleave a save with a
    // reload of the shared widget arrays.
    _oErrorMsg.hide();
    _oStatusMsg.hide();

    // Disposes the popup and clears the reference, which later makes isWindowClosed return true.
    if (oEvent.getSource()==_oCloseBtn) {
      if (_oPopupWindow!=null) {
        _oPopupWindow.dispose();
        _oPopupWindow=null;
      }

    } else if (oEvent.getSource()==_oApplyBtn) {
      try {
        // The model is built from the widgets first. A parse or validation failure throws before
        // anything is saved, so the grids keep the user's input for correction.
        JobModelW oJobModelW = saveChanges();
        _oConfigSchedRulePanel.generateModelAndSave(oJobModelW);

        // Order is important
        resetGui();
        // After a save, resetGui removes the old rows before generateModel adds widgets against
        // the same grids; reversing the order would leave stale rows above the reloaded ones.
        generateModel();

        _oStatusMsg.show();
      } catch (AppBaseException oAppBaseException) {
        AppLog.logMsg(_oErrorMsg, oAppBaseException);
      } catch (ServerTxException oServerTxException) {
        AppLog.logMsg(_oErrorMsg, oServerTxException);
      }

    } else if (oEvent.getSource()==_oRefreshBtn) {
      // Order is important
      resetGui();
      try {
        generateModel();
      } catch (ServerTxException oServerTxException) {
        AppLog.logMsg(_oErrorMsg, oServerTxException);
      } catch (AppErrorException oAppErrorException) {
        AppLog.logMsg(_oErrorMsg, oAppErrorException);
      }
    }
  }

  /**
   * Clean up window if X icon pressed on window
   * @param oE not used
   */
  public void windowClosed(WindowEvent oE) {
    // Only drops the reference, because the window is already closed at this point.
    _oPopupWindow = null;
  }

  /**
   * Clean up window if X icon pressed on window
   * @param oE not used
   */
  public void windowClosing(WindowEvent oE) {
    // Disposes the window when it is closed with its own close icon, then clears the reference so
    // the adapter reports it closed.
    if (_oPopupWindow!=null) {
      _oPopupWindow.dispose();
    }
    _oPopupWindow = null;
  }

  /**
   * Hook method
   * @param oEvent The event
   */
  public void windowOpened(WindowEvent oEvent) {
  }

  /**
   * Closes the popup window
   */
  public void closeWindow() {
    // Expects an open popup; after a close has nulled the field, the call would fail.
    _oPopupWindow.userClose();
  }

  /**
   * Setup the pop up
   */
  private void setupWindow() {
    // Every call creates a new Window, so the grids, check boxes and widget arrays all belong to
    // the latest popup only.
    _oPopupWindow = new Window("Advanced Scheduling [" + _oParentWindow.getAppInstance().getSelectedJobName() + "]");
    _oPopupWindow.setDefaultCloseOperation(1);
    _oPopupWindow.setVisible(true);
    _oPopupWindow.addWindowListener(this);
    _oPopupWindow.setWidth(760);
    _oPopupWindow.setHeight(550);

    ContentPane oMainPanel = new ContentPane();
    oMainPanel.setBackground(LookFeel.APP_BG_COLOR);

    _oPopupWindow.setContent(oMainPanel);
    _oTopPanel = new Panel();
    _oTopPanel.setHorizontalAlignment(4);
    oMainPanel.add(_oTopPanel);

    _oTopPanel.setHorizontalAlignment(4);

    HelpPanel oHelpPanel = null;

    // The help page depends on the schedule type, matching the different layout built below.
    if (_oConfigSchedRulePanel.isIntervalSchedType()) {
      oHelpPanel = new HelpPanel("help-docs/jobSchedIncludeExcludeInterval-help.html",
          580,
          570);

    } else {
      oHelpPanel = new HelpPanel("help-docs/jobSchedIncludeExcludePattern-help.html",
          580,
          570);

    }

    _oTopPanel.add(oHelpPanel);
    _oTopPanel.add(Filler.createVerticalStrut(20));

    
    // This is where we get the config parmeters
    _oIncGrid = new Grid();
    _oExcludeGrid = new Grid();
    _oExcludeGrid.setFont(LookFeel.TEXT_FONT_9);

    // This is the container for the include/exclude date grids
    Grid oMainGrid = new Grid();
    _oTopPanel.add(oMainGrid);

    // Add the header text
    _oIncGrid.setBorderSize(1);
    _oIncGrid.setFont(LookFeel.TEXT_FONT_9);
    _oIncGrid.setCellMargin(4);
    _oIncGrid.setBorderColor(Color.LIGHTGRAY);

    Grid.Cell oCell1 = _oIncGrid.add(0,0,new Label("Edit"));
    oCell1.setHorizontalAlignment(4);
    oCell1.setVerticalAlignment(4);
    Label oLabel1 = new Label("Include Dates");
    oLabel1.setFont(LookFeel.TABLE_HEADER_FONT);
    oCell1 = _oIncGrid.add(1,0,oLabel1);
    oCell1.setBackground(BG_COLOR);
    oCell1.setHorizontalAlignment(4);

    // Interval schedules put include dates in the first cell of the layout. Pattern schedules
    // leave that cell to the include-time grid and move include dates down a row.
    if (_oConfigSchedRulePanel.isIntervalSchedType()) {
      oMainGrid.add(0,0,_oIncGrid);
    } else {
      oMainGrid.add(0,2,_oIncGrid);
    }
    oMainGrid.add(1,0,Filler.createHorizontalStrut(20));


    // Add the header text for exclude dates
    _oExcludeGrid.setBorderSize(1);
    _oExcludeGrid.setCellMargin(4);
    _oExcludeGrid.setBorderColor(Color.LIGHTGRAY);

    // The exclude grid has two header rows: the title row and a nested From/To row. resetGui
    // therefore keeps rows 0 and 1 of this grid.
    oCell1 = _oExcludeGrid.add(0,0,new Label("Edit"));
    oCell1.setHorizontalAlignment(4);
    oCell1.setVerticalAlignment(4);

    oCell1.setRowSpan(2);
    oCell1.setHorizontalAlignment(4);

    oLabel1 = new Label("Exclude Date Range");
    oLabel1.setFont(LookFeel.TABLE_HEADER_FONT);
    oCell1 = _oExcludeGrid.add(1,0,oLabel1);
    oCell1.setBackground(BG_COLOR);
    oCell1.setColumnSpan(2);
    oCell1.setHorizontalAlignment(4);

    Grid oGrid2 = new Grid();
    oGrid2.setWidthUnits(2);
    oGrid2.setWidth(100);

    oCell1 = oGrid2.add(0,0,new Label("From"));
    oGrid2.setColumnWidth(0,50);
    oCell1.setHorizontalAlignment(4);

    oCell1 = oGrid2.add(1,0,new Label("To"));
    oCell1.setHorizontalAlignment(4);
    oGrid2.setColumnWidth(1,50);

    // The nested From/To grid sits under the title and spans the same two columns.
    oCell1 = _oExcludeGrid.add(1,1,oGrid2);
    oCell1.setColumnSpan(2);
    oMainGrid.add(2,0,_oExcludeGrid);
    

    oMainGrid.add(0,1,Filler.createVerticalStrut(20));

    
    // Include times Grid
    _oIncludeTimeGrid = new Grid();
    _oIncludeTimeGrid.setFont(LookFeel.TEXT_FONT_9);
    _oIncludeTimeGrid.setBorderSize(1);
    _oIncludeTimeGrid.setCellMargin(4);
    _oIncludeTimeGrid.setBorderColor(Color.LIGHTGRAY);

    oCell1 = _oIncludeTimeGrid.add(0,0,new Label("Edit"));
    oCell1.setHorizontalAlignment(4);
    oCell1.setVerticalAlignment(4);

    Grid.Cell oCell2 = _oIncludeTimeGrid.add(1,0,new Label("Day(s) of Week"));
    oCell2.setLineWrap(false);
    oCell2.setVerticalAlignment(4);
    oCell2.setHorizontalAlignment(4);

    oLabel1 = new Label("Reoccur Times");
    oLabel1.setFont(LookFeel.TABLE_HEADER_FONT);
    oCell2 = _oIncludeTimeGrid.add(2,0,oLabel1);
    oCell2.setLineWrap(false);
    oCell2.setBackground(BG_COLOR);
    oCell2.setHorizontalAlignment(4);
    // Pattern schedules show the include-time grid in the first cell, where interval schedules
    // show include dates.
    if (_oConfigSchedRulePanel.isIntervalSchedType()) {
      oMainGrid.add(0, 2, _oIncludeTimeGrid);
    } else {
      oMainGrid.add(0, 0, _oIncludeTimeGrid);
    }

    // The weekday boxes and the exclude-time grid are created only here. saveChanges and
    // generateModel touch them only inside interval-only branches.
    if (_oConfigSchedRulePanel.isIntervalSchedType()) {
      oMainGrid.add(0,2,Filler.createVerticalStrut(20));

      // Days of week check boxes
      Grid oDayCheckGrid = new Grid();
      oDayCheckGrid.setCellMargin(5);
      oDayCheckGrid.setFont(LookFeel.TEXT_FONT_9);
      // counterI is the column and counterJ the row, so Sun, Mon and Tues fill row 0, then the
      // column resets and Wed through Sat fill row 1.
      int counterI = 0;
      int counterJ = 0;

      _oBoxSun = new CheckBox();
      _oBoxSun.setText("Sun");
      oDayCheckGrid.add(counterI++,counterJ,_oBoxSun);

      _oBoxMon = new CheckBox();
      _oBoxMon.setText("Mon");
      oDayCheckGrid.add(counterI++,counterJ,_oBoxMon);

      _oBoxTue = new CheckBox();
      _oBoxTue.setText("Tues");
      oDayCheckGrid.add(counterI++,counterJ,_oBoxTue);
      counterI = 0;
      counterJ++;

      _oBoxWed = new CheckBox();
      _oBoxWed.setText("Wed");
      oDayCheckGrid.add(counterI++,counterJ,_oBoxWed);

      _oBoxThu = new CheckBox();
      _oBoxThu.setText("Thur");
      oDayCheckGrid.add(counterI++,counterJ,_oBoxThu);

      _oBoxFri = new CheckBox();
      _oBoxFri.setText("Fri");
      oDayCheckGrid.add(counterI++,counterJ,_oBoxFri);

      _oBoxSat = new CheckBox();
      _oBoxSat.setText("Sat");
      oDayCheckGrid.add(counterI++,counterJ,_oBoxSat);

      GroupBox oDayGroupBox = new GroupBox();
      oDayGroupBox.setTitle("Days of the Week To Exclude");
      oDayGroupBox.setFont(LookFeel.TABLE_HEADER_FONT);
      oDayGroupBox.add(oDayCheckGrid);

      oMainGrid.add(0,2,oDayGroupBox);
      oMainGrid.add(1,2,Filler.createHorizontalStrut(20));
      // END OF DAYS OF WEEK GRID

      oMainGrid.add(2,1,Filler.createVerticalStrut(20));

      // Add the excluded time grid
      _oExcludeTimeGrid = new Grid();
      _oExcludeTimeGrid.setFont(LookFeel.TEXT_FONT_9);
      _oExcludeTimeGrid.setBorderSize(1);
      _oExcludeTimeGrid.setCellMargin(4);
      _oExcludeTimeGrid.setBorderColor(Color.LIGHTGRAY);

      // Like the exclude-date grid, this grid has two header rows, and resetGui keeps both.
      oCell1 = _oExcludeTimeGrid.add(0,0,new Label("Edit"));
      oCell1.setHorizontalAlignment(4);
      oCell1.setVerticalAlignment(4);
      oCell1.setRowSpan(2);

      oCell1 = _oExcludeTimeGrid.add(1,0,new Label("Day(s) of Week"));
      oCell1.setVerticalAlignment(4);
      oCell1.setRowSpan(2);
      oCell1.setHorizontalAlignment(4);

      oLabel1 = new Label("Exclude Time Range");
      oLabel1.setFont(LookFeel.TABLE_HEADER_FONT);
      oCell1 = _oExcludeTimeGrid.add(2,0,oLabel1);
      oCell1.setBackground(BG_COLOR);
      oCell1.setColumnSpan(2);
      oCell1.setHorizontalAlignment(4);

      Grid oGrid3 = new Grid();
      oGrid3.setWidthUnits(2);
      oGrid3.setWidth(100);

      oCell1 = oGrid3.add(0,0,new Label("From"));
      oGrid3.setColumnWidth(0,50);
      oCell1.setHorizontalAlignment(4);

      oCell1 = oGrid3.add(1,0,new Label("To"));
      oCell1.setHorizontalAlignment(4);
      oGrid3.setColumnWidth(1,50);

      oCell1 = _oExcludeTimeGrid.add(2,1,oGrid3);
      oCell1.setColumnSpan(2);

      oMainGrid.add(2,2,_oExcludeTimeGrid);
      // END OF EXCLUDE TIMEGRID



    }

    _oTopPanel.add(Filler.createVerticalStrut(40));

    UserAccess oUserAccess = new UserAccess();
    try {
      // The Update button is added only for users with editing rights on the scheduler region;
      // others can still refresh and close. Failure to read the rights aborts the whole setup with
      // a runtime exception before the popup is registered.
      if (oUserAccess.haveRightsToRegionCache(RegionView.REGION_SCHED_EDITOR)==true) {
        _oTopPanel.add(_oApplyBtn);
      }
    } catch (ServerTxException oServerTxException) {
      throw new WebAppFailureRuntimeException("Problem accessing rights info",oServerTxException);
    }
    _oTopPanel.add(Filler.createHorizontalStrut(5));
    _oTopPanel.add(_oRefreshBtn);
    _oTopPanel.add(Filler.createHorizontalStrut(5));
    _oTopPanel.add(_oCloseBtn);
    _oTopPanel.add(Filler.createVerticalStrut(5));
    _oTopPanel.add(_oErrorMsg);
    _oTopPanel.add(_oStatusMsg);

    // Load errors are written to the error label and the popup is still registered, so the user
    // sees the message inside the window.
    resetGui();
    try {
      generateModel();
    } catch (ServerTxException oServerTxException) {
      AppLog.logMsg(_oErrorMsg,oServerTxException);
    } catch (AppErrorException oAppErrorException) {
      AppLog.logMsg(_oErrorMsg,oAppErrorException);
    }
    // The popup is handed to the application instance to be shown and is also kept there as the
    // current include/exclude popup.
    _oParentWindow.getAppInstance().addWindow(_oPopupWindow);
    _oParentWindow.getAppInstance().saveIncludeExcludePopupWindow(_oPopupWindow);
  }

  /**
   * Called before every generateModel so that each reload starts from header rows only.
   */
  private void resetGui() {
    int counterI = 0;

    // This clever piece of code removes all the rows
    // in the excluded grid
    for (counterI=_oExcludeGrid.getSize().getHeight()-1;counterI>1;counterI--) {
      _oExcludeGrid.deleteRow(counterI);
    }
    // The include-date grid has a single header row, so the loop stops above row 0.
    for (counterI=_oIncGrid.getSize().getHeight()-1;counterI>0;counterI--) {
      _oIncGrid.deleteRow(counterI);
    }
        // Clear other exclude

    if(_oConfigSchedRulePanel.isIntervalSchedType()) {
      // The exclude-time grid exists only for interval schedules, so it is cleared only then.
      for (counterI=_oExcludeTimeGrid.getSize().getHeight()-1;counterI>1;counterI--) {
        _oExcludeTimeGrid.deleteRow(counterI);
      }
    }

    if(!_oConfigSchedRulePanel.isIntervalSchedType()) {
      // The include-time grid is cleared only for pattern schedules, matching the only case in
      // which generateModel fills it.
      for (counterI=_oIncludeTimeGrid.getSize().getHeight()-1;counterI>0;counterI--) {
        _oIncludeTimeGrid.deleteRow(counterI);
      }
    }
  }

  /**
   * Builds the job model from the edited widgets
   * @throws ServerTxException for network problems with transactions
   * @throws AppErrorException for user input
   * @throws AppWarningException for user input
   */
  private JobModelW saveChanges() throws ServerTxException, AppErrorException, AppWarningException {
    // Add edit containers
    ArrayList oOutputIncArrayList = new ArrayList();
    // Exclude-date changes and include-date changes are collected separately and handed to the
    // container as two lists.
    ArrayList oOutputExArrayList = new ArrayList();
    SupSchedContainer oSchedCont = new SupSchedContainer();
    JobModelW oJobModelW = null;
    IncludeDateWidget oDateRngIBox = null;
    ExcludeDateWidget oDateRngXBox = null;
    IncludeTimeWidget oRecurDateITDateRngIBox = null;
    ExcludeTimeWidget oRecurDateITDateRngXBox = null;

    try {
      // For each stored row, delete is tested before change, so a row marked both ways is sent as
      // a deletion with only its id. Unchanged rows add nothing to the list.
      for (int i=0;i<_oEditIncDateWidgetAr.length;i++) {
        oDateRngIBox = _oEditIncDateWidgetAr[i];
        if (oDateRngIBox.isDelete()==true) {
          oOutputIncArrayList.add(new DateSchedModel(_oParentWindow.getCurrentJobId(),
                                                     oDateRngIBox.getDateId()));

        } else if (oDateRngIBox.isChange()==true) {
          oOutputIncArrayList.add(new DateSchedModel(_oParentWindow.getCurrentJobId(),
                                                     oDateRngIBox.getDateId(),
                                                     oDateRngIBox.getRunDate()));

        }
      }
      for (int i=0;i<_oAddIncDateWidgetAr.length;i++) {
        oDateRngIBox = _oAddIncDateWidgetAr[i];

        // Blank rows are sent only when isAdd reports that the user filled them in; empty blank
        // rows are skipped.
        if (oDateRngIBox.isAdd()==true) {
          oOutputIncArrayList.add(new DateSchedModel(_oParentWindow.getCurrentJobId(),
                                                     3,
                                                     oDateRngIBox.getRunDate()));
        }
      }

      for (int i=0;i<_oEditExcludeDateWidgetAr.length;i++) {
        oDateRngXBox = _oEditExcludeDateWidgetAr[i];

        if (oDateRngXBox.isDelete()==true) {
          oOutputExArrayList.add(new DateRangeModel(_oParentWindow.getCurrentJobId(),
                                                    oDateRngXBox.getDateId()));

        } else if (oDateRngXBox.isChange()==true) {
          oOutputExArrayList.add(new DateRangeModel(_oParentWindow.getCurrentJobId(),
                                                    oDateRngXBox.getDateId(),
                                                    oDateRngXBox.getStartDate(),
                                                    oDateRngXBox.getEndDate()));
        }
      }
      for (int i=0;i<_oAddExcludeDateWidgetAr.length;i++) {
        oDateRngXBox = _oAddExcludeDateWidgetAr[i];
        if(oDateRngXBox.isAdd() == true) {
          oOutputExArrayList.add(new DateRangeModel(_oParentWindow.getCurrentJobId(),
                                                    4,
                                                    oDateRngXBox.getStartDate(),
                                                    oDateRngXBox.getEndDate()));
        }
      }
      // A ParseException from any date getter abandons the whole save, so the server never
      // receives a partial set of date changes.
      oSchedCont.updateExDateRange(oOutputExArrayList);
      oSchedCont.updateInlcudeDates(oOutputIncArrayList);

    } catch (ParseException oParseException) {
      throw new AppErrorException("Dates not formatted properly - Bad dates fields marked red");
    }

    // Include times are read only for pattern schedules; interval schedules never build
    // include-time widgets.
    if(!_oConfigSchedRulePanel.isIntervalSchedType()) {
          ArrayList oOutputIncTimeArrayList = new ArrayList();


        try {

          for (int i=0; i<_oEditIncludeTimeWidgetAr.length; i++) {
          oRecurDateITDateRngIBox = _oEditIncludeTimeWidgetAr[i];

          if (oRecurDateITDateRngIBox.isDelete()==true) {
          oOutputIncTimeArrayList.add(new DateRangeModel(_oParentWindow.getCurrentJobId(),
                                                    oRecurDateITDateRngIBox.getDateId()));

          } else if (oRecurDateITDateRngIBox.isChange()==true) {
           DateRangeModel dateRangeModel = null;
           dateRangeModel = new DateRangeModel(_oParentWindow.getCurrentJobId(),
                                                    oRecurDateITDateRngIBox.getDateId(),
                                                    oRecurDateITDateRngIBox.getStartDate());
          // The widget holds a zero-based day-of-week index and the model a one-based type, so
          // index 0 is stored as type 1. generateModel subtracts the 1 again when loading.
          dateRangeModel.setDayWeekType(oRecurDateITDateRngIBox.getDaysWeekTypeIndex() + 1);
          oOutputIncTimeArrayList.add(dateRangeModel);
         }
        }

        for (int i=0; i<_oAddIncludeTimeWidgetAr.length; i++) {
          oRecurDateITDateRngIBox = _oAddIncludeTimeWidgetAr[i];
         if(oRecurDateITDateRngIBox.isAdd() == true) {
           DateRangeModel dateRangeModel = null;
            dateRangeModel = new DateRangeModel(_oParentWindow.getCurrentJobId(),
                                                6,
                                                oRecurDateITDateRngIBox.getStartDate());
                dateRangeModel.setDayWeekType(oRecurDateITDateRngIBox.getDaysWeekTypeIndex() + 1);
           oOutputIncTimeArrayList.add(dateRangeModel);
          }
         }

        oSchedCont.updateIncludeTimeSched(oOutputIncTimeArrayList);
        } catch (ParseException oParseException) {
        throw new AppErrorException("Times not formatted properly - Bad time fields marked red");
        }

    }

    long lOutputExRuleLong = 2111111;

    // Exclude time ranges and the weekday rule are built only for interval schedules.
    if(_oConfigSchedRulePanel.isIntervalSchedType()) {
      ArrayList oOutputExTimeArrayList = new ArrayList();

        try {

         for (int i=0; i<_oEditExcludeTimeWidgetAr.length; i++) {
           oRecurDateITDateRngXBox = _oEditExcludeTimeWidgetAr[i];

           if (oRecurDateITDateRngXBox.isDelete()==true) {
           oOutputExTimeArrayList.add(new DateRangeModel(_oParentWindow.getCurrentJobId(),
                                                    oRecurDateITDateRngXBox.getDateId()));

           } else if (oRecurDateITDateRngXBox.isChange()==true) {
             DateRangeModel dateRangeModel = null;
             dateRangeModel = new DateRangeModel(_oParentWindow.getCurrentJobId(),
                                                    oRecurDateITDateRngXBox.getDateId(),
                                                    oRecurDateITDateRngXBox.getStartDate(),
                                                    oRecurDateITDateRngXBox.getEndDate());
              dateRangeModel.setDayWeekType(oRecurDateITDateRngXBox.getDaysWeekTypeIndex() + 1);
             oOutputExTimeArrayList.add(dateRangeModel);
          }
         }

       for (int i=0; i<_oAddExcludeTimeWidgetAr.length; i++) {
         oRecurDateITDateRngXBox = _oAddExcludeTimeWidgetAr[i];
         if(oRecurDateITDateRngXBox.isAdd() == true) {
            DateRangeModel dateRangeModel = null;
              dateRangeModel = new DateRangeModel(_oParentWindow.getCurrentJobId(),
                                                5,
                                                oRecurDateITDateRngXBox.getStartDate(),
                                                oRecurDateITDateRngXBox.getEndDate());
             dateRangeModel.setDayWeekType(oRecurDateITDateRngXBox.getDaysWeekTypeIndex() + 1);
            oOutputExTimeArrayList.add(dateRangeModel);
          }
         }
         // Time parse failures are caught separately from date failures so the message can point
         // at the time fields.
         oSchedCont.updateExTimeRange(oOutputExTimeArrayList);

        } catch (ParseException oParseException) {
         throw new AppErrorException("Times not formatted properly - Bad time fields marked red");
        }


          // Deal with the patterns (1111)
        String sTemp ="";

        // Builds a seven-character rule in Monday-to-Sunday order, with 2 for an excluded day and
        // 1 otherwise. With only Sat and Sun checked it becomes 1111122. Note that this order
        // differs from the on-screen order, which starts with Sun.
        if (_oBoxMon.isSelected()==true) {
          sTemp = sTemp + "2";
        } else {
          sTemp = sTemp + "1";
        }
        if (_oBoxTue.isSelected()==true) {
          sTemp = sTemp + "2";
        } else {
          sTemp = sTemp + "1";
        }
        if (_oBoxWed.isSelected()==true) {
          sTemp = sTemp + "2";
        } else {
          sTemp = sTemp + "1";
        }
        if (_oBoxThu.isSelected()==true) {
          sTemp = sTemp + "2";
        } else {
          sTemp = sTemp + "1";
        }
        if (_oBoxFri.isSelected()==true) {
          sTemp = sTemp + "2";
        } else {
          sTemp = sTemp + "1";
        }
        if (_oBoxSat.isSelected()==true) {
          sTemp = sTemp + "2";
        } else {
          sTemp = sTemp + "1";
        }
        if (_oBoxSun.isSelected()==true) {
          sTemp = sTemp + "2";
        } else {
          sTemp = sTemp + "1";
        }
        // A rule with no 1 means every weekday is checked; that is rejected with a warning before
        // any model is built.
        int iOneLoc = sTemp.indexOf("1");
        // This is to counter every day of the week being excluded
        if (iOneLoc==-1) {
         throw new AppWarningException("Invalid scheduling rule: You may not exclude all days of the week");
        }
        // The string holds only the digits 1 and 2, so it parses to a seven-digit long with no
        // leading zero. This is what lets generateModel read it back with String.valueOf and a
        // length check.
        lOutputExRuleLong = Long.parseLong(sTemp);
      }

    // The job model carries only the job id, the schedule container and, for interval schedules,
    // the weekday rule.
    oJobModelW = new JobModelW(_oParentWindow.getCurrentJobId());

    // The excluded weekday rule only applies to interval schedules
    if(_oConfigSchedRulePanel.isIntervalSchedType()) {
      // Pattern schedules leave this field unset, so saving them does not write a weekday rule.
      oJobModelW.setField2(lOutputExRuleLong);
    }
    oJobModelW.setSupSchedContainer(oSchedCont);
    return oJobModelW;
  }

  /**
   * Rebuilds every widget array from the server's current job model. It assumes resetGui has just
   * cleared the grids, because each new widget is built against one of them.
   */
  private void generateModel() throws ServerTxException, AppErrorException {
    SchedulerAccess oSchedAccess = new SchedulerAccess();
    int iIndex= 0;
    ArrayList oExTimeArrayList = null;
    ArrayList oIncTimeArrayList = null;

    JobModelRO oJobModelRO = null;
    try {
      // A server state failure is swallowed here, leaving the model null, and reaches the user as
      // the Job not found error below.
      oJobModelRO =  oSchedAccess.getJobModelRO(
          _oParentWindow.getCurrentJobId(),1);
    } catch (ServerStateException oServerStateException) {
      // Reported to the user as a missing job below
    }
    if (oJobModelRO==null) {
      throw new AppErrorException("Job not found");
    }

    ArrayList oDBIncludeDates = null;
    ArrayList oDBExcludeDates = null;

    IncludeDateWidget oDateRngIBox = null;
    ExcludeDateWidget oDateRngXBox = null;

    IncludeTimeWidget oRecurDateITDateRngIBox = null;
    ExcludeTimeWidget oRecurDateWTDateRngXBox = null;

    SupSchedContainer oSchedCont = null;

    // The date to use in comparing Time schedules (For setting Range)
    Date oDate = oJobModelRO.getNext();

    // A null container or a null list produces empty edit arrays rather than an error, so a job
    // with no extra rules still gets blank rows to fill in.
    oSchedCont = oJobModelRO.getSupSchedContainer();


    // Need to do this since the model could have had values
    // deleted or added
    if (oSchedCont==null) {
      _oEditIncDateWidgetAr = new IncludeDateWidget[0];
      _oEditExcludeDateWidgetAr = new ExcludeDateWidget[0];

    } else {
      oDBExcludeDates = oSchedCont.getExDateRange();
      oDBIncludeDates = oSchedCont.getIncludeDates();

      if (oDBExcludeDates==null) {
        _oEditExcludeDateWidgetAr = new ExcludeDateWidget[0];

      } else {
        iIndex= 0;
        // The arrays are sized from the list and filled in iterator order, so widget i corresponds
        // to list element i.
        _oEditExcludeDateWidgetAr = new ExcludeDateWidget[oDBExcludeDates.size()];
        for (Iterator iCounterIntVal = oDBExcludeDates.iterator(); iCounterIntVal.hasNext();) {
          DateRangeModel oDateRangeModel = (DateRangeModel) iCounterIntVal.next();

          oDateRngXBox = new ExcludeDateWidget(_oExcludeGrid,
                                               oDateRangeModel.getDateId(),
                                               oDate,
                                               oDateRangeModel.getStartDate(),
                                               oDateRangeModel.getEndDate());
          _oEditExcludeDateWidgetAr[iIndex] = oDateRngXBox;
          iIndex++;
        }
      }

      if (oDBIncludeDates==null) {
        _oEditIncDateWidgetAr = new IncludeDateWidget[0];

      } else {
      iIndex= 0;
        _oEditIncDateWidgetAr = new IncludeDateWidget[oDBIncludeDates.size()];

         for (Iterator iCounterIntVal = oDBIncludeDates.iterator(); iCounterIntVal.hasNext();) {
          DateSchedModel oDateSchedModel = (DateSchedModel) iCounterIntVal.next();
          oDateRngIBox = new IncludeDateWidget(_oIncGrid,
                                               oDateSchedModel.getDateId(),
                                               oDate,
                                               oDateSchedModel.getScheduleDate());
          _oEditIncDateWidgetAr[iIndex] = oDateRngIBox;
          iIndex++;
         }
      }
    }

    // New exclude and include dates to show. These only exist in memory
    _oAddExcludeDateWidgetAr = new ExcludeDateWidget[2];

    // Add 2 more Exclude widgets
    for (int counterI=0;counterI<2;counterI++) {
      // Each section gets exactly two blank rows per load, which caps new entries at two per
      // section per save.
      oDateRngXBox = new ExcludeDateWidget(_oExcludeGrid);
      _oAddExcludeDateWidgetAr[counterI] = oDateRngXBox;
    }

    _oAddIncDateWidgetAr = new IncludeDateWidget[2];

    // Add 2 more Include widgets
    for (int counterI=0;counterI<2;counterI++) {
      oDateRngIBox = new IncludeDateWidget(_oIncGrid);
      _oAddIncDateWidgetAr[counterI] = oDateRngIBox;
    }
    // show Recurring date and time Array
    // Include Time
    if(!_oConfigSchedRulePanel.isIntervalSchedType()) {
      if (oSchedCont == null) {
      _oEditIncludeTimeWidgetAr = new IncludeTimeWidget[0];
      } else {
        oIncTimeArrayList = oSchedCont.getIncludeTimes();

        if(oIncTimeArrayList!=null) {
        // Include times are sorted in place before widgets are built, so rows appear in the list's
        // natural order.
        Collections.sort(oIncTimeArrayList);
        }

        if (oIncTimeArrayList == null) {
          _oEditIncludeTimeWidgetAr = new IncludeTimeWidget[0];

        } else {

          _oEditIncludeTimeWidgetAr = new IncludeTimeWidget[oIncTimeArrayList.size()];
          iIndex = 0;

        for(Iterator iCounterIntVal = oIncTimeArrayList.iterator(); iCounterIntVal.hasNext();) {
           DateRangeModel oDateRangeModel = (DateRangeModel) iCounterIntVal.next();

           oRecurDateITDateRngIBox = new IncludeTimeWidget(_oIncludeTimeGrid,
                                                        oDateRangeModel.getDateId(),
                                                        oDateRangeModel.getStartDate());
          // Converts the stored one-based day-of-week type back to the widget's zero-based index,
          // undoing the plus one applied in saveChanges.
          oRecurDateITDateRngIBox.setDaysWeekTypeIndex(oDateRangeModel.getDayWeekType() - 1);
          _oEditIncludeTimeWidgetAr[iIndex] = oRecurDateITDateRngIBox;


          // Increment by 1
          iIndex++;
        }
    }
  }
  // The blank include-time rows are created only in pattern mode, inside the same branch as the
  // stored ones.
  _oAddIncludeTimeWidgetAr = new IncludeTimeWidget[2];


    // Add 2 more Include time widgets
    for (int counterI=0;counterI<2;counterI++) {
      oRecurDateITDateRngIBox = new IncludeTimeWidget(_oIncludeTimeGrid);
      _oAddIncludeTimeWidgetAr[counterI] = oRecurDateITDateRngIBox;
    }
     }


    // The exclude-time widgets, their blank rows and the weekday boxes are all loaded only for
    // interval schedules, the only mode in which their grid and boxes exist.
    if (_oConfigSchedRulePanel.isIntervalSchedType()) {
      if (oSchedCont==null) {
       _oEditExcludeTimeWidgetAr = new ExcludeTimeWidget[0];
      } else {
      oExTimeArrayList = oSchedCont.getExTimeRange();

      if (oExTimeArrayList == null) {
        _oEditExcludeTimeWidgetAr = new ExcludeTimeWidget[0];

      } else {

      _oEditExcludeTimeWidgetAr = new ExcludeTimeWidget[oExTimeArrayList.size()];
      iIndex = 0;

      for (Iterator iCounterIntVal = oExTimeArrayList.iterator();iCounterIntVal.hasNext();) {
        DateRangeModel oDateRangeModel = (DateRangeModel) iCounterIntVal.next();

        oRecurDateWTDateRngXBox = new ExcludeTimeWidget(_oExcludeTimeGrid,
                                                     oDateRangeModel.getDateId(),
                                                     oDateRangeModel.getStartDate(),
                                                     oDateRangeModel.getEndDate());
         // Uses the same one-based to zero-based conversion as the include times.
         oRecurDateWTDateRngXBox.setDaysWeekTypeIndex(oDateRangeModel.getDayWeekType() - 1);
         _oEditExcludeTimeWidgetAr[iIndex] = oRecurDateWTDateRngXBox;


        iIndex++;
       }
      }
     }
    _oAddExcludeTimeWidgetAr = new ExcludeTimeWidget[2];

    // Add 2 more Exclude time widgets
    for (int counterI=0; counterI<2; counterI++) {
      oRecurDateWTDateRngXBox = new ExcludeTimeWidget(_oExcludeTimeGrid);
      _oAddExcludeTimeWidgetAr[counterI] = oRecurDateWTDateRngXBox;
    }

    boolean[] bDaysOfTheWeek = {false,false,false,false,false,false,false};

    // The rule is read back as decimal text. Each character at positions 0 to 6 maps to Monday
    // through Sunday, the same order saveChanges writes.
    String sTimeRunRule = String.valueOf(oJobModelRO.getField2());
    // '2' marks an excluded day in the rule
    char Selected = 50;

    // A value of -1, or any value that is not exactly seven digits long, clears all seven boxes
    // and returns early. Because this is the last step, the early return skips nothing else.
    if (oJobModelRO.getField2() == -1 || sTimeRunRule.length()!=7) {
        _oBoxMon.setSelected(false);
        _oBoxTue.setSelected(false);
        _oBoxWed.setSelected(false);
        _oBoxThu.setSelected(false);
        _oBoxFri.setSelected(false);
        _oBoxSat.setSelected(false);
        _oBoxSun.setSelected(false);
        return;
    }

    // Each box is checked only when its character is 2, so for the rule 1111122 only Sat and Sun
    // end up checked.
    if (sTimeRunRule.charAt(0) == Selected) {
      _oBoxMon.setSelected(true);
    } else {
      _oBoxMon.setSelected(false);
    }
    if (sTimeRunRule.charAt(1) == Selected) {
      _oBoxTue.setSelected(true);
    } else {
      _oBoxTue.setSelected(false);

    }
    if (sTimeRunRule.charAt(2) == Selected) {
      _oBoxWed.setSelected(true);
    } else {
      _oBoxWed.setSelected(false);
    }
    if (sTimeRunRule.charAt(3) == Selected) {
      _oBoxThu.setSelected(true);
    } else {
      _oBoxThu.setSelected(false);
    }
    if (sTimeRunRule.charAt(4) == Selected) {
      _oBoxFri.setSelected(true);
    } else {
      _oBoxFri.setSelected(false);
    }
    if (sTimeRunRule.charAt(5) == Selected) {
      _oBoxSat.setSelected(true);
    } else {
      _oBoxSat.setSelected(false);
    }
    if (sTimeRunRule.charAt(6) == Selected) {
      _oBoxSun.setSelected(true);
    } else {
      _oBoxSun.setSelected(false);
    }
  }
}
}
