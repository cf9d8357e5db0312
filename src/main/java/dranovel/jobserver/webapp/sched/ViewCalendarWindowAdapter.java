/*
 * Shows a popup with three consecutive month calendars for one job, shading each day on which the
 * scheduler service reports a run: green while the run time is still ahead, red once it has
 * passed. setupWindow builds the window and sets the first displayed month to the one before the
 * current month. generateModel then asks SchedulerAccess for the run dates covering those months,
 * and renderCalendars lays out the grids. renderCalendars visits days in ascending order while
 * annotateCell walks the shared match list with a cursor, so generateModel must reset the list,
 * cursor and flag before each render. Clicks arrive in actionPerformed, which moves or resets the
 * start month and regenerates the whole view.
 */
package dranovel.jobserver.webapp.sched;

import echopoint.PushButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import nextapp.echo.Button;
import nextapp.echo.CheckBox;
import nextapp.echo.Color;
import nextapp.echo.Container;
import nextapp.echo.ContentPane;
import nextapp.echo.DefaultListModel;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.ListBox;
import nextapp.echo.Panel;
import nextapp.echo.Window;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;
import nextapp.echo.event.WindowEvent;
import nextapp.echo.event.WindowListener;

import dranovel.jobserver.access.InternalAppWarningException;
import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppWarningException;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.wgf.base.HelpPanel;

public class ViewCalendarWindowAdapter implements ActionListener,
WindowListener {

	/**
	 * Indexed directly by Calendar.MONTH, so January must stay at position zero and the array must
	 * keep twelve entries.
	 */
	private static final String[] MONTHS_NAME = { "January", "Febuary","March",
		"April","May","June","July","August","September","October","November","December"};
	/**
	 * Number of month grids drawn per view; the three-month shifts in actionPerformed and the
	 * two-month end offset in generateModel assume this same count.
	 */
	private static final int NUM_CALS = 3;
	
	public static final Color WEEK_COLOR = new Color(202, 202, 202);
	public static final Color FUTURE_DAY_COLOR = new Color(216, 248, 216);
	public static final Color PAST_DAY_COLOR = new Color(248, 216, 216);
	/**
	 * Formats each run date for the optional details list, using a 12-hour clock with an AM/PM
	 * marker.
	 */
	private SimpleDateFormat _oDateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm:ss a");

	private ConfigSchedRulePanel _oParentWindow = null;

	// Buttons and message labels
	private PushButton _oCloseBtn = new PushButton("Close");
	private PushButton _oRefreshBtn = new PushButton("Refresh");
	private Label _oErrorMsg = new Label();

	private Grid _oLayoutGrid = null;
	private Window _oPopupWindow = null;
	private Panel _oTopPanel = null;
	
	/**
	 * Job whose schedule is queried; reopen replaces it before a new window is built.
	 */
	private long _lJobId = -1;
	private boolean _bNoMoreDatesMatch = false;

	// current calendar
	private Calendar _calStart = null;
	/**
	 * Copy of the first start month computed in setupWindow; Start returns to it, and
	 * renderCalendars compares against it to decide whether Start and Prev are offered.
	 */
	private Calendar _calRealStart = null;
	/**
	 * Taken fresh on each render with milliseconds cleared, then compared with each exact run time
	 * to pick the past or future colour.
	 */
	private Calendar _calCurrentTime = null;
	
	/**
	 * Run dates returned for the displayed range; annotateCell consumes them in ascending order
	 * through the index below, which generateModel resets to zero each time.
	 */
	private List _oDateMatchList = null;
	private int _iDateMatchIndex = 0; // index in list to start looking
	private Button _oNextBtn = new PushButton("Next->");
	private Button _oPrevBtn = new PushButton("<-Prev");
	private Button _oStartBtn = new PushButton("Start");
	
	/**
	 * Scratch calendar reused by annotateCell to hold each run date truncated to midnight, so no
	 * new instance is made per cell.
	 */
	private Calendar _calMatch = null;

	protected Container _oDatesDetailContainer = null;
	protected ListBox _oListBox = null;
	protected DefaultListModel _oListModel = null;
	private CheckBox _oDatesDetailBox = new CheckBox("Show Date/Time Details");
	
	private static final Font SELECT_FONT = new Font(Font.ARIAL, 1, 10);

	private SchedulerAccess _oSchedAccess = null;
	
	/**
	 * Registers this adapter on every button and the details checkbox once; setupWindow only
	 * places these same components into each new window, so the listeners still work after reopen
	 * and popToTop.
	 */
	public ViewCalendarWindowAdapter(ConfigSchedRulePanel parentWindow, long lJobId) {

		_oParentWindow = parentWindow;
		_lJobId = lJobId;

		_oCloseBtn.addActionListener(this);
		_oRefreshBtn.addActionListener(this);
		_oNextBtn.addActionListener(this);
		_oPrevBtn.addActionListener(this);
		_oStartBtn.addActionListener(this);
		_oDatesDetailBox.addActionListener(this);
		
		// build and show the popup window
		setupWindow();
	}

	/**
	 * Builds a fresh window for another job, reusing the same components and listeners.
	 */
	public void reopen(long lJobIdIn) {
		_lJobId = lJobIdIn;
		setupWindow();
	}
	
	
	/**
	 * Treats a window whose field was nulled and one that is no longer visible alike as closed.
	 */
	public boolean isWindowClosed() {

		if (_oPopupWindow == null || !_oPopupWindow.isVisible()) {
			return true;
		}
		return false;
	}

	/**
	 * Closes the current window through userClose and builds a new one, so _oPopupWindow must be
	 * non-null when this is called.
	 */
	public void popToTop() {
		_oPopupWindow.userClose();
		setupWindow();
	}

	public synchronized void actionPerformed(ActionEvent event) {

		// Clears any earlier error so that only a failure from this action remains shown.
		if (_oErrorMsg.isVisible()) {
			_oErrorMsg.setVisible(false);
		}
		
		if (event.getSource() == _oNextBtn) {
			
			// Moves forward by a whole view of three months; a view of months 2 to 4 becomes 5 to
			// 7.
			_calStart.add(Calendar.MONTH, 3);
			
			try {
				// Each action passes its own view flag, which is forwarded unchanged to
				// getScheduleInfo.
				generateModel(-4);
			} catch (ServerTxException e) {
				AppLog.logMsg(_oErrorMsg, e);
			} catch (AppWarningException e) {
				AppLog.logMsg(_oErrorMsg, e);
			}
			
		} else if (event.getSource() == _oPrevBtn) {
			
			// Prev is only on screen when the view differs from the real start, and every move is
			// a multiple of three months, so this never goes back past the month shown when the
			// window opened.
			_calStart.add(Calendar.MONTH, -3);

			try {
				generateModel(-3);
			} catch (ServerTxException e) {
				AppLog.logMsg(_oErrorMsg, e);
			} catch (AppWarningException e) {
				AppLog.logMsg(_oErrorMsg, e);
			}
			
		} else if (event.getSource() == _oStartBtn) {
			
			try {
				// Copies only the time value, so _calStart stays a separate object from
				// _calRealStart.
				_calStart.setTimeInMillis(_calRealStart.getTimeInMillis());
				generateModel(-1);
			} catch (ServerTxException e) {
				AppLog.logMsg(_oErrorMsg, e);
			} catch (AppWarningException e) {
				AppLog.logMsg(_oErrorMsg, e);
			}

		} else if (event.getSource() == _oCloseBtn) {
			if (_oPopupWindow != null) {
				// Nulling the field lets isWindowClosed report the window as closed.
				_oPopupWindow.dispose();
				_oPopupWindow = null;
			}
		} else if (event.getSource() == _oRefreshBtn) {
			try {
				generateModel(-2);
			} catch (ServerTxException e) {
				AppLog.logMsg(_oErrorMsg, e);
			} catch (AppWarningException e) {
				AppLog.logMsg(_oErrorMsg, e);
			}
		} else if (event.getSource() == _oDatesDetailBox) {
			// Showing the container alone leaves the list stale; generateModel only rebuilds the
			// list items while the box is ticked, hence the regenerate below.
			if (_oDatesDetailBox.isSelected()) {
				_oDatesDetailContainer.setVisible(true);
			} else {
				_oDatesDetailContainer.setVisible(false);
			}

			try {
				generateModel(-2);
			} catch (ServerTxException e) {
				AppLog.logMsg(_oErrorMsg, e);
			} catch (AppWarningException e) {
				AppLog.logMsg(_oErrorMsg, e);
			}
		}
	}

	
	public void removeWindow() {
		if (_oPopupWindow != null && _oPopupWindow.isVisible()) {
			_oPopupWindow.dispose();
			_oPopupWindow = null;
		}
	}
	public void windowClosed(WindowEvent e) {
		_oPopupWindow = null;
	}

	/**
	 * Unlike windowClosed, which only drops the reference, this disposes the window first.
	 */
	public void windowClosing(WindowEvent e) {
		if (_oPopupWindow != null) {
			_oPopupWindow.dispose();
		}
		_oPopupWindow = null;
	}

	public void windowOpened(WindowEvent e) {
	}

	
	/*
	 * UI setup code
	 */
	
	private void setupWindow() {

		// Each call makes a new window and a new SchedulerAccess, then reattaches the shared
		// buttons, checkbox and error label. The checkbox is reset to unticked and the details
		// container hidden, so the two start in agreement. The window is added to the application
		// even when the first fetch fails; the error then goes to AppLog with the label.
		_oSchedAccess = new SchedulerAccess();
		
		// Title shows the job name currently selected in the parent panel.
		_oPopupWindow = new Window("Schedule Forecast ["
				+ _oParentWindow._oAppInstance.getSelectedJobName() + "]");
		_oPopupWindow.setDefaultCloseOperation(1);
		_oPopupWindow.setVisible(true);
		_oPopupWindow.addWindowListener(this);
		_oPopupWindow.setWidth(720);
		_oPopupWindow.setHeight(420);
		
		ContentPane oCPane = new ContentPane();
		_oPopupWindow.setContent(oCPane);

		oCPane.setBackground(LookFeel.APP_BG_COLOR);

		
		// Top panel components
		_oTopPanel = new Panel();
		_oTopPanel.setHorizontalAlignment(4);
		oCPane.add(_oTopPanel);
		_oTopPanel.setHorizontalAlignment(4);

		HelpPanel helpPanel = new HelpPanel(
				"help-docs/jobSchedViewCalendar-help.html", 580, 570);
		_oTopPanel.add(helpPanel);
		
		_oTopPanel.add(Filler.createVerticalStrut(20));
		
		// Calendars go in row zero of this grid, one per column, and the navigation buttons go in
		// row one.
		_oLayoutGrid = new Grid();
		_oLayoutGrid.setCellMargin(10);
		_oTopPanel.add(_oLayoutGrid);			
	
		_oTopPanel.add(Filler.createVerticalStrut(10));

		_oTopPanel.add(_oRefreshBtn);
		_oTopPanel.add(Filler.createHorizontalStrut(5));
		_oTopPanel.add(_oCloseBtn);

		_oTopPanel.add(Filler.createVerticalStrut(15));

		// show dates
		_oTopPanel.add(_oDatesDetailBox);
		_oDatesDetailBox.setSelected(false);
		
		// error msg label for the popup
		_oErrorMsg.setVisible(false);
		_oErrorMsg.setForeground(Color.RED);
		_oTopPanel.add(Filler.createVerticalStrut(5));
		_oTopPanel.add(_oErrorMsg);

		// list of the scheduled dates
		_oDatesDetailContainer = new Container();
		_oDatesDetailContainer.setVisible(false);
		_oTopPanel.add(_oDatesDetailContainer);
		_oListBox = new ListBox();
		
		// list box title
		_oDatesDetailContainer.add(Filler.createVerticalStrut(10));
		Label listTitle = new Label("Scheduled Dates/Times");
		listTitle.setFont(new Font(Font.TIMES_ROMAN, 2, 12));
		_oDatesDetailContainer.add(listTitle);
		_oDatesDetailContainer.add(Filler.createVerticalStrut(1));
		_oDatesDetailContainer.add(_oListBox);
		
		
		try
		{
			// previous month, current month and next month
			_calStart = Calendar.getInstance();
			// Truncates now to midnight on day one of the current month, then steps back one
			// month; from any day of month 6 the view covers months 5, 6 and 7.
			_calStart.set(Calendar.DATE, 1);
			_calStart.set(Calendar.HOUR_OF_DAY, 0);
			_calStart.set(Calendar.MINUTE, 0); 
			_calStart.set(Calendar.SECOND, 0);
			_calStart.set(Calendar.MILLISECOND, 0);
			_calStart.add(Calendar.MONTH, -1);
			
			// recompute the fields before keeping the real start used for navigation
			_calStart.getTimeInMillis();
			_calRealStart = (Calendar) _calStart.clone();
			
			generateModel(-1);
			
		} catch (ServerTxException ex2) {
			AppLog.logMsg(_oErrorMsg, ex2);
		} catch (AppWarningException ex2) {
			AppLog.logMsg(_oErrorMsg, ex2);
		}



		// set to display
		_oParentWindow._oAppInstance.addWindow(_oPopupWindow);
	}


	/**
	 * Fetches the run dates for the three displayed months, resets the match index, redraws all
	 * calendars and refreshes the details list when shown. Clearing the layout grid first stops
	 * the previous view's grids from remaining.
	 */
	private void generateModel(int viewFlag) throws ServerTxException, AppWarningException
	{
		_oLayoutGrid.removeAll();
		List dateMatchList = null;

		
		// start just before the first displayed month
		Calendar calSelStart = (Calendar) _calStart.clone();
		// Query start lies just before midnight on day one of the first displayed month, so runs
		// on that first day fall inside the range.
		calSelStart.add(Calendar.DAY_OF_YEAR, -1);
		calSelStart.set(Calendar.HOUR_OF_DAY, 23);
		calSelStart.set(Calendar.MINUTE, 59);
		calSelStart.set(Calendar.SECOND, 59);
		calSelStart.set(Calendar.MILLISECOND, 1);
		
		// end at the last day of the third displayed month
		Calendar calSelEnd = (Calendar) _calStart.clone();
		// Moves to the third displayed month and then to its actual last day; a start in month 1
		// ends on the final day of month 3, whatever its length.
		calSelEnd.add(Calendar.MONTH, 2);
		calSelEnd.set(Calendar.DAY_OF_MONTH, calSelEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
		calSelEnd.set(Calendar.HOUR_OF_DAY, 23);
		calSelEnd.set(Calendar.MINUTE, 59);
		calSelEnd.set(Calendar.SECOND, 59);
		calSelEnd.set(Calendar.MILLISECOND, 1);
		
		// get the list of dates that match the schedule
		try {
			// The internal warning is rewrapped so callers handle only ServerTxException and
			// AppWarningException.
			dateMatchList = _oSchedAccess.getScheduleInfo(_lJobId, calSelStart.getTime(), calSelEnd.getTime(), viewFlag);
		} catch (InternalAppWarningException e) {
			throw new AppWarningException(e);
		}
		// Reset before rendering so annotateCell scans the new list from its first date.
		_oDateMatchList = dateMatchList;
		_bNoMoreDatesMatch = false;
		_iDateMatchIndex = 0;
		
		renderCalendars();			
				
			// fill the date/time details list when it is shown
			if ( _oDatesDetailBox.isSelected()){
				
				String[] listItems = 
							getDevModeRunDates(_oDateMatchList);
				
				// A null or empty result still yields the single item "EMPTY" from
				// getDevModeRunDates.
				_oListModel = new DefaultListModel(listItems);
				_oListBox.setModel(_oListModel);
			}
	}
	
	
	/**
	 * Draws one grid per month: a title row, a weekday header and six week rows, then the
	 * navigation buttons. A local clone of _calStart steps one day at a time across all three
	 * months. Each cell passed to annotateCell is therefore at midnight and later than the one
	 * before, which the match index depends on.
	 */
	private void renderCalendars()
	{
		// current date-time for choosing bgcolor
		Calendar calStart = (Calendar) _calStart.clone();
		_calCurrentTime = Calendar.getInstance();
		_calCurrentTime.set(Calendar.MILLISECOND, 0);

		int calRow = 0, calColumn = 0;
		int calDayOfWeek = 0, calDayOfMonth = 0;
		int calLastDayOfMonth = 0;
		int tableWidth = 7;
		Grid calGrid = null;
		int gCol = 0;
		
		
		
		for (int month = 0; month < NUM_CALS; month++) {
			calRow = 0;
			calColumn = 0;
			
			calGrid = new Grid();
			calGrid.setWidth(180);
			calGrid.setCellMargin(3);
			calGrid.setBorderSize(1);
			calGrid.setBorderColor(Color.LIGHTGRAY);
			// Calendar grids fill columns 0 to 2 of row zero in month order.
			_oLayoutGrid.add(gCol++, 0, calGrid);
			
			int calmonth = calStart.get(Calendar.MONTH);
			Grid.Cell gCell  = calGrid.add(0, calRow++, new Label(MONTHS_NAME[calmonth] + "-" + calStart.get(Calendar.YEAR)));
			gCell.setColumnSpan(tableWidth);
			gCell.setHorizontalAlignment(4);
			
			gCell = calGrid.add(0, calRow, new Label("Sun"));
			gCell.setBackground(WEEK_COLOR);
			gCell.setHorizontalAlignment(4);
			gCell = calGrid.add(1, calRow, new Label("Mon"));
			gCell.setBackground(WEEK_COLOR);
			gCell.setHorizontalAlignment(4);
			gCell = calGrid.add(2, calRow, new Label("Tue"));
			gCell.setBackground(WEEK_COLOR);
			gCell.setHorizontalAlignment(4);
			gCell = calGrid.add(3, calRow, new Label("Wed"));
			gCell.setBackground(WEEK_COLOR);
			gCell.setHorizontalAlignment(4);
			gCell = calGrid.add(4, calRow, new Label("Thu"));
			gCell.setBackground(WEEK_COLOR);
			gCell.setHorizontalAlignment(4);
			gCell = calGrid.add(5, calRow, new Label("Fri"));
			gCell.setBackground(WEEK_COLOR);
			gCell.setHorizontalAlignment(4);
			gCell = calGrid.add(6, calRow, new Label("Sat"));
			gCell.setBackground(WEEK_COLOR);
			gCell.setHorizontalAlignment(4);

			calRow++;
			
			
			// begin a month calendar
			calLastDayOfMonth = calStart.getActualMaximum(Calendar.DAY_OF_MONTH);
			calDayOfWeek = calStart.get(Calendar.DAY_OF_WEEK);
			calDayOfMonth = calStart.get(Calendar.DAY_OF_MONTH);

			// first row
			// sun
			if (calDayOfWeek == Calendar.SUNDAY) {
				// A weekday column is filled only when the walking date falls on it, leaving
				// leading blanks; the date advances after each filled cell. For a month starting
				// on Thursday, Sunday to Wednesday stay blank and Thursday to Saturday show 1, 2
				// and 3.
				annotateCell(calGrid.add(calColumn++, calRow, new Label(String
						.valueOf(calDayOfMonth))), calStart);
				calStart.add(Calendar.DATE, 1);
			} else {
				calGrid.add(calColumn++, calRow, new Label(""));
			}
			// mon
			calDayOfWeek = calStart.get(Calendar.DAY_OF_WEEK);
			calDayOfMonth = calStart.get(Calendar.DAY_OF_MONTH);
			if (calDayOfWeek == Calendar.MONDAY) {
				annotateCell(calGrid.add(calColumn++, calRow, new Label(String
						.valueOf(calDayOfMonth))), calStart);
				calStart.add(Calendar.DATE, 1);
			} else {
				calGrid.add(calColumn++, calRow, new Label(""));
			}
			// tue
			calDayOfWeek = calStart.get(Calendar.DAY_OF_WEEK);
			calDayOfMonth = calStart.get(Calendar.DAY_OF_MONTH);
			if (calDayOfWeek == Calendar.TUESDAY) {
				annotateCell(calGrid.add(calColumn++, calRow, new Label(String
						.valueOf(calDayOfMonth))), calStart);
				calStart.add(Calendar.DATE, 1);
			} else {
				calGrid.add(calColumn++, calRow, new Label(""));
			}
			// wed
			calDayOfWeek = calStart.get(Calendar.DAY_OF_WEEK);
			calDayOfMonth = calStart.get(Calendar.DAY_OF_MONTH);
			if (calDayOfWeek == Calendar.WEDNESDAY) {
				annotateCell(calGrid.add(calColumn++, calRow, new Label(String
						.valueOf(calDayOfMonth))), calStart);
				calStart.add(Calendar.DATE, 1);
			} else {
				calGrid.add(calColumn++, calRow, new Label(""));
			}
			// thu
			calDayOfWeek = calStart.get(Calendar.DAY_OF_WEEK);
			calDayOfMonth = calStart.get(Calendar.DAY_OF_MONTH);
			if (calDayOfWeek == Calendar.THURSDAY) {
				annotateCell(calGrid.add(calColumn++, calRow, new Label(String
						.valueOf(calDayOfMonth))), calStart);
				calStart.add(Calendar.DATE, 1);
			} else {
				calGrid.add(calColumn++, calRow, new Label(""));
			}
			// fri
			calDayOfWeek = calStart.get(Calendar.DAY_OF_WEEK);
			calDayOfMonth = calStart.get(Calendar.DAY_OF_MONTH);
			if (calDayOfWeek == Calendar.FRIDAY) {
				annotateCell(calGrid.add(calColumn++, calRow, new Label(String
						.valueOf(calDayOfMonth))), calStart);
				calStart.add(Calendar.DATE, 1);
			} else {
				calGrid.add(calColumn++, calRow, new Label(""));
			}
			// sat; the day is not advanced here, the week rows advance before each cell
			calDayOfWeek = calStart.get(Calendar.DAY_OF_WEEK);
			calDayOfMonth = calStart.get(Calendar.DAY_OF_MONTH);
			if (calDayOfWeek == Calendar.SATURDAY) {
				annotateCell(calGrid.add(calColumn, calRow, new Label(String
						.valueOf(calDayOfMonth))), calStart);
			} else {
				calGrid.add(calColumn, calRow, new Label(""));
			}
			// first row done

			weeks:
			for (int i = 2; i < 7; i++) {
				calColumn = 0;
				calRow++;
				for (int j = 0; j < 7; j++) {

					// get the day of week
					calStart.add(Calendar.DATE, 1);
					calDayOfMonth = calStart.get(Calendar.DAY_OF_MONTH);
					
					// add the cell
					annotateCell(calGrid.add(calColumn++, calRow, new Label(String
							.valueOf(calDayOfMonth))), calStart);
					
					// if the day equals the last day in the month, last row
					// reset the day pointer for another month
					if (calDayOfMonth == calLastDayOfMonth) {

						// pad the rest of the row and any missing week rows with blanks
						if (i == 4) {
							// Every grid ends with six week rows so the three line up. A 28-day
							// month starting on Sunday ends on Saturday of row four, so j is 6, no
							// row padding is added, and two blank rows follow.
							if (j < 6) {
								gCell = calGrid.add(calColumn, calRow, new Label(" "));
								gCell.setColumnSpan(tableWidth - calColumn);
							}
							calRow += 1;
							gCell = calGrid.add(0, calRow, new Label(" "));
							gCell.setColumnSpan(tableWidth);
							calRow += 1;
							gCell = calGrid.add(0, calRow, new Label(" "));
							gCell.setColumnSpan(tableWidth);
							break weeks;
						}
						else if (i == 5) {
							if (j < 6) {
								gCell = calGrid.add(calColumn, calRow, new Label(" "));
								gCell.setColumnSpan(tableWidth - calColumn);
							}
							calRow += 1;
							gCell = calGrid.add(0, calRow, new Label(" "));
							gCell.setColumnSpan(tableWidth);
							break weeks;
						}

						if (j < 6) {
							gCell = calGrid.add(calColumn, calRow, new Label(" "));
							gCell.setColumnSpan(tableWidth - calColumn);
						}
						break weeks;
					}
				} // inner for loop

			} // end outer for loop for weeks
			
			// The walk stops on the month's last day, so this step lands on day one of the next
			// month for the next grid.
			calStart.add(Calendar.DATE, 1);
		} // end for loop for months
		
		// cell for the prev/next buttons
		Grid.Cell buttonsCell = new Grid.Cell();
		// Spans the three calendar columns; on the first view Next is the only control, since
		// Start and Prev need the view to have moved.
		buttonsCell.setColumnSpan(3);
		buttonsCell.setHorizontalAlignment(8);
		if (_calStart.getTimeInMillis() != _calRealStart.getTimeInMillis()) {
			buttonsCell.add(_oStartBtn);
			buttonsCell.add(Filler.createHorizontalStrut(5));
			buttonsCell.add(_oPrevBtn);
			buttonsCell.add(Filler.createHorizontalStrut(5));
		}
		buttonsCell.add(_oNextBtn);
		_oLayoutGrid.add(0, 1, buttonsCell);

	}

	
	
	
	/**
	 * Shades a day cell when a run date falls on that day, resuming from _iDateMatchIndex. Earlier
	 * run dates are skipped for good; a later one ends the search until the next cell; a same-day
	 * one colours the cell and keeps the index. Relies on ascending run dates and ascending cells,
	 * so a date earlier than the index is never seen.
	 */
	private void annotateCell(Grid.Cell calendarCell, Calendar calDate)
	{
		// stop once no more dates can match
		if (_bNoMoreDatesMatch)
		{
			return;
		}
		// reuse the match calendar and resume from the last index so
		// we do not search the whole list again
		if (_calMatch == null)
		{
			_calMatch = Calendar.getInstance();
		}
		
		Date currDate = null;
		while (_iDateMatchIndex < _oDateMatchList.size()) 
		{
			// get a date and remove the time
			// so that it has the same time
			currDate = (Date) _oDateMatchList.get(_iDateMatchIndex);
			
			// Truncating to midnight lets a run at any hour equal the cell date, which is also at
			// midnight.
			_calMatch.setTime(currDate);
			_calMatch.set(Calendar.HOUR_OF_DAY, 0);
			_calMatch.set(Calendar.MINUTE, 0); 
			_calMatch.set(Calendar.SECOND, 0);
			_calMatch.set(Calendar.MILLISECOND, 0);
			_calMatch.getTimeInMillis();
			
			if (calDate.before(_calMatch))
			{
				// this matched date is greater than the calendar date,
				// leave the match date, waiting for matching with the
				// next calendar date
				return;
			}
			else if (_calMatch.getTimeInMillis() == calDate.getTimeInMillis())
			{
				// color by whether the scheduled time is past or future
				if (currDate.getTime() >= _calCurrentTime.getTimeInMillis())
				{
					// Uses the untruncated run time, so a run earlier today is past and one later
					// today is future. With several runs on one day, only the first in the list
					// sets the colour.
					calendarCell.setBackground(FUTURE_DAY_COLOR);
				}
				else
				{
					calendarCell.setBackground(PAST_DAY_COLOR);
				}
				
				
				// found a match, keep the index position and return
				break;
			}
			else
			{
				// matchDate is before calendarDate, so we go to the next date
				_iDateMatchIndex++;
			}
		}
	}

	
	/**
	 * Formats each date with _oDateFormat, one item per date in list order. A null or empty list
	 * gives the single item "EMPTY", so the list box never gets an empty model.
	 */
	private String[] getDevModeRunDates(List selDatesList) {

		Iterator datesIt = null;

		if (selDatesList == null || selDatesList.size() == 0) {
			String[] listItems = new String[1];
			listItems[0] = "EMPTY";
			return listItems;
		
		} else {
			String[] listItems = new String[selDatesList.size()];
			int index = 0;
			datesIt = selDatesList.iterator();
			while (datesIt.hasNext()) {
				listItems[index++] = _oDateFormat.format((Date) datesIt.next());
			}
			return listItems;
		}
	}
}
