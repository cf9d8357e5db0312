/*
 * Shows a schedule stats report in a popup window, with a summary grid and a detail grid that
 * pages through records. generateReport stores the filter criteria, builds the window the first
 * time it is called, and fills the summary grid from LogAccess. The Detail and More buttons reuse
 * the stored criteria to fetch detail records in chunks of MAX_MORE_SIZE. populateSummaryReport
 * sets _iTotalRecords, and populateDetailReport reads it to decide whether to query and how to
 * label the range shown. generateReport must run before any button event, because the containers
 * and the window are created there; windowClosing clears the window so the next call rebuilds it.
 */
package dranovel.jobserver.webapp.sched;

import echopoint.PushButton;
import echopoint.Separator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import nextapp.echo.Button;
import nextapp.echo.Color;
import nextapp.echo.Container;
import nextapp.echo.ContentPane;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.Window;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;
import nextapp.echo.event.WindowEvent;
import nextapp.echo.event.WindowListener;

import dranovel.jobserver.access.LogAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.view.StatsSummaryModel;
import dranovel.jobserver.core.view.StatsWbStatusModel;
import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.HelpPanel;

/**
	Object Responsible for Subscribing to Window/Button Events which
	Originate in Schedule Stats Report Window.
*/
public class StatsWindowActionAdapter implements ActionListener, WindowListener
{
	private static final Color _oOddColor = LookFeel.ODD_COLOR;
	private static final Color _oEvenColor = LookFeel.EVEN_COLOR;
    private static final long MSECS_IN_DAY = 86400000L;
	private AuthInstance _oAppInstance = null;
	/**
	 * Formats only the time-of-day part of a duration; callers put the whole day count in front of
	 * it and set a GMT calendar on it before each use.
	 */
	private SimpleDateFormat _oDateFormat = new SimpleDateFormat(":HH:mm:ss.SSS");
	private SimpleDateFormat _oDateFormatDisplay = new SimpleDateFormat("MMM d, yyyy hh:mm:ss a");

	// Schedule Stats Report Window
	private Window _oPopupWindow = null;
	/**
	 * These buttons and labels are fields rather than locals, so a rebuilt window reuses the same
	 * instances and actionPerformed can identify each one by reference.
	 */
	private PushButton _oCloseBtn = new PushButton("Close");
	private PushButton _oDetailBtn = new PushButton("Show Detailed Records");
	private ContentPane _oContentPane = null;
	private Container _oSummaryContainer = null;
	private Container _oDetailContainer = null;
	private AppErrorLabel _oErrorLabel = new AppErrorLabel();
	private AppStatusLabel _oDetailStatusLabel = new AppStatusLabel("No Records Found");
	/**
	 * Record count from the last summary query; populateDetailReport skips its query when this is
	 * zero and uses it as the upper bound of the range label.
	 */
	private int _iTotalRecords = 0;
	/**
	 * Cursor passed to the detail query; -1 starts from the beginning, and any other value is set
	 * from the extra row fetched past a full chunk.
	 */
	private long _lCurrentNextCount = -1;
	private static final int MAX_MORE_SIZE = 50;
	/**
	 * Zero-based index of the detail chunk on display; it only drives the start of the "( a-b of n
	 * )" label.
	 */
	private int _iMoreMultiple = 0;
	private int _iTmpStartSize = 0;
	private int _iTmpEndSize = 0;
	private Label _oStatsLabel = new Label();
	private Button _oMoreBtn = new Button("More -->");
	// Report Filter Properties
	private int _iType = 0;
	/**
	 * Holds the millisecond duration passed to generateReport.
	 */
	private long _lSecDuration = 0L;
	private Date _dtStart = null;
	private Date _dtEnd = null;
	private String _stSearchPattern = null;
	private long _lJobId = 0L;
	private long _lPartitionId = -1L;
	private long _lJobGroupId = -1L;
	private boolean _bIgnoreFailures = true;
	private boolean _bIgnoreManuallyRunJobs = true;
	private HashMap _hmPartitionNameLookup = null;

	/**
		More Specific Contstructor
		@param oAppInstance - The Instance of this Application 
		{@link dranovel.wgf.base.AuthInstance AuthInstance} 
	*/
	public StatsWindowActionAdapter(AuthInstance oAppInstance)
	{
		// The instance is used only to register the popup window when generateReport first builds
		// it.
		_oAppInstance = oAppInstance;
	}

	/**
		Hidden Contructor
	*/
	private StatsWindowActionAdapter()
	{
		super();
	}

	/**
		Implementation of Action Listener; used to consume events
		@see nextapp.echo.event.ActionListener
	*/
	public synchronized void actionPerformed(ActionEvent evt)
	{
		// Stale error and status messages are hidden first; a branch shows them again only if it
		// fails or finds no records.
		_oErrorLabel.hide();
		_oDetailStatusLabel.hide();
		if(evt.getSource() == _oCloseBtn)
		{
			if(_oPopupWindow != null)
			{
				_oPopupWindow.userClose();
			}
		}
		else if(evt.getSource() == _oDetailBtn)
		{
			// Must assume new query
			_lCurrentNextCount = -1;
			// The Detail button always starts over at the first chunk, so the cursor and the chunk
			// index are reset together.
			_iMoreMultiple = 0;
			// The container is emptied before repopulating, so each click replaces the grid rather
			// than appending a second one.
			_oDetailContainer.removeAll();
			try
			{
				populateDetailReport();
			}
			catch(ServerTxException tex)
			{
				AppLog.logMsg(_oErrorLabel, tex);
			}
		}
		else if(evt.getSource() == _oMoreBtn)
		{
			// More moves the label's starting number forward by one chunk, while the fetch itself
			// continues from _lCurrentNextCount set by the previous detail pass.
			_iMoreMultiple++;
			_oDetailContainer.removeAll();
			try
			{
				populateDetailReport();
			}
			catch(ServerTxException tex)
			{
				AppLog.logMsg(_oErrorLabel, tex);
			}
		}
	}

	/**
		Used to Generate Schedule Stats Report
		@param iType - &nbsp;&nbsp;1 - All Durations,<br/> 
			&nbsp;&nbsp;2 - Scheduler Delay (Expected vs Actual),<br/> 
			&nbsp;&nbsp;3 - Queuing (Enter to Exit), or <br/>
			&nbsp;&nbsp;4 - Processing (Start to Completion)
		@param lMSecDuration - Duration filter in milliseconds
		@param dtStart - Start Date
		@param dtEnd - End Date
		@param stSearchPattern - Search Pattern
		@param lJobId - Job filter
		@param lPartitionId - Partition filter
		@param lJobGroupId - Job Group filter
		@param bIgnoreFailures - True if Job Processing Failures Should be Ignored
		@param bIgnoreManuallyRunJobs - True if Manually Processed Jobs Should be Ignored 
	*/
	public void generateReport(int iType, long lMSecDuration, Date dtStart,
		Date dtEnd, String stSearchPattern, long lJobId,
		long lPartitionId, long lJobGroupId,
		boolean bIgnoreFailures, boolean bIgnoreManuallyRunJobs)
	{
		// Capture Criteria for Updating
		_iType = iType;
		// Every criterion is kept in a field so that later Detail and More clicks repeat the same
		// query without new arguments.
		_lSecDuration = lMSecDuration;
		_dtStart = dtStart;
		_dtEnd = dtEnd;
		_stSearchPattern = stSearchPattern;
		_lJobId = lJobId;
		_lPartitionId = lPartitionId;
		_lJobGroupId = lJobGroupId;
		_bIgnoreFailures = bIgnoreFailures;
		_bIgnoreManuallyRunJobs = bIgnoreManuallyRunJobs;

		// The window and its listener registrations are created only once; a later call with new
		// criteria reuses the open window and just refreshes its contents.
		if(_oPopupWindow == null)
		{
			_oSummaryContainer = new Container();
			_oDetailContainer = new Container();
			_oMoreBtn.setForeground(Color.BLUE);
			_oStatsLabel.setForeground(Color.BLUE);
			_oPopupWindow = new Window("Schedule Stats Report");
			_oPopupWindow.setDefaultCloseOperation(3);
			_oPopupWindow.setVisible(true);
			_oPopupWindow.addWindowListener(this);
			_oPopupWindow.setWidth(600);
			_oPopupWindow.setHeight(650);
			_oContentPane = new ContentPane();
			_oPopupWindow.setContent(_oContentPane);
			// =========================
			// Add Help Panel
			// =========================
			// Help Panel
			// Setup Help Panel to Use HTML File Provided
			HelpPanel helpPanel = new HelpPanel("help-docs/schedStatsReport-help.html",
				580, 570);
			_oContentPane.add(helpPanel);

			_oContentPane.setBackground(LookFeel.APP_BG_COLOR);
			_oMoreBtn.addActionListener(this);
			_oCloseBtn.addActionListener(this);
			_oContentPane.add(_oCloseBtn);
			_oContentPane.add(Filler.createHorizontalStrut(10));
			_oContentPane.add(_oErrorLabel);
			_oContentPane.add(Filler.createVerticalStrut(25));
			_oContentPane.add(_oSummaryContainer);

			_oContentPane.add(Filler.createVerticalStrut(10));
			_oContentPane.add(Filler.createVerticalStrut(15));
			_oContentPane.add(new Separator());
			_oContentPane.add(Filler.createVerticalStrut(15));
			_oDetailBtn.addActionListener(this);
			_oContentPane.add(_oDetailBtn);
			_oContentPane.add(Filler.createVerticalStrut(20));
			_oContentPane.add(_oDetailContainer);
			_oContentPane.add(Filler.createVerticalStrut(20));
			_oContentPane.add(_oDetailStatusLabel);
			// Register this window instance with application instance
			_oAppInstance.addWindow(_oPopupWindow);
		}

		// Both grids are cleared so that detail rows from earlier criteria do not remain beside
		// the new summary.
		_oSummaryContainer.removeAll();
		_oDetailContainer.removeAll();
		try
		{
			populateSummaryReport();
		}
		catch(ServerTxException tex)
		{
			// A failed query is reported in the window's error label, and the window is still
			// brought to the front.
			AppLog.logMsg(_oErrorLabel, tex);
		}
		_oPopupWindow.toFront();
	}

	/**
		Used to generate a Grid of Summary Results
		@throws ServerTxException
	*/
	private void populateSummaryReport()
		throws ServerTxException
	{
		StatsSummaryModel dispModel = null;
		LogAccess logAccess = new LogAccess();
		dispModel = logAccess.getScheduleStatsSummaryReport(_iType, _lSecDuration,
			_dtStart, _dtEnd, _stSearchPattern, _lJobId, _lPartitionId,
			_lJobGroupId, _bIgnoreFailures, _bIgnoreManuallyRunJobs);
		// Stored for populateDetailReport, which needs the total count for its zero check and its
		// range label.
		_iTotalRecords = dispModel.iRecordCount;
	
		Grid oGrid = new Grid();
		oGrid.setBorderSize(2);
		oGrid.setBorderColor(LookFeel.EVEN_COLOR);
		oGrid.setCellMargin(4);
		_oSummaryContainer.add(oGrid);
		
		int iRow = 0;
		int iCol = 0;
		Grid.Cell oCell = oGrid.add(iCol, iRow, new Label("Summary Job Schedule Stats Report"));
		oCell.setHorizontalAlignment(4);
		oCell.setColumnSpan(4);
		iRow++;
		iCol = 0;
		oCell = oGrid.add(iCol, iRow, new Label(dispModel.iRecordCount +
			" Record(s) Found That Match Criteria\n" +
			"Date Range:  " + 
			_oDateFormatDisplay.format(_dtStart) + "   to   " + 
			_oDateFormatDisplay.format(_dtEnd)));
		oCell.setHorizontalAlignment(4);
		oCell.setColumnSpan(4);
		iRow++;
		// Header Row (Duration Section)
		iCol = 0;
		oCell = oGrid.add(iCol, iRow, new Label("Durations"));
		oCell.setHorizontalAlignment(4);
		iCol = 1;
		oCell = oGrid.add(iCol, iRow, 
			new Label("Scheduler Delay\n(Expected vs Actual)"));
		oCell.setHorizontalAlignment(4);
		iCol = 2;
		oCell = oGrid.add(iCol, iRow, 
			new Label("Queuing Duration\n(Enter to Exit)"));
		oCell.setHorizontalAlignment(4);
		iCol = 3;
		oCell = oGrid.add(iCol, iRow, 
			new Label("Processing Duration\n(Start to Completion)"));
		oCell.setHorizontalAlignment(4);
		iRow++;
		// Put all Times in Same GMT Time Zone
		Calendar oCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		_oDateFormat.setCalendar(oCal);

		Date dt = null;
		long x = 0L;
		// Average
		iCol = 0;
		oCell = oGrid.add(iCol, iRow, new Label("Average"));
		// Type 1 fills all three columns, while types 2, 3 and 4 each fill only their own column;
		// any other type leaves all three blank.
		if(_iType != 1 && _iType != 2)
		{
			iCol = 1;
			oCell = oGrid.add(iCol, iRow,	new Label(""));
			oCell.setHorizontalAlignment(4);
		}
		else
		{			
			dt = new Date(dispModel.lAvgRunToSched);
			// Integer division gives the whole days, which the HH field cannot show because it
			// wraps every 24 hours.
			x = dispModel.lAvgRunToSched / MSECS_IN_DAY;
			iCol = 1;
			oCell = oGrid.add(iCol, iRow,	new Label(x + _oDateFormat.format(dt)));
			oCell.setHorizontalAlignment(4);
		}
		if(_iType != 1 && _iType != 3)
		{
			iCol = 2;
			oCell = oGrid.add(iCol, iRow,	new Label(""));
			oCell.setHorizontalAlignment(4);
		}
		else
		{			
			dt = new Date(dispModel.lAvgQueueToStart);
			x = dispModel.lAvgQueueToStart / MSECS_IN_DAY;
			iCol = 2;
			oCell = oGrid.add(iCol, iRow,	new Label(x + _oDateFormat.format(dt)));
			oCell.setHorizontalAlignment(4);
		}
		if(_iType != 1 && _iType != 4)
		{
			iCol = 3;
			oCell = oGrid.add(iCol, iRow,	new Label(""));
			oCell.setHorizontalAlignment(4);
		}
		else
		{			
			dt = new Date(dispModel.lAvgStartToEnd);
			x = dispModel.lAvgStartToEnd / MSECS_IN_DAY;
			iCol = 3;
			oCell = oGrid.add(iCol, iRow,	new Label(x + _oDateFormat.format(dt)));
			oCell.setHorizontalAlignment(4);
		}
		iRow++;
		// Maximum
		iCol = 0;
		oCell = oGrid.add(iCol, iRow, new Label("Maximum"));
		if(_iType != 1 && _iType != 2)
		{
			iCol = 1;
			oCell = oGrid.add(iCol, iRow,	new Label(""));
			oCell.setHorizontalAlignment(4);
		}
		else
		{			
			dt = new Date(dispModel.lMaxRunToSched);
			x = dispModel.lMaxRunToSched / MSECS_IN_DAY;
			iCol = 1;
			oCell = oGrid.add(iCol, iRow,	new Label(x + _oDateFormat.format(dt)));
			oCell.setHorizontalAlignment(4);
		}
		if(_iType != 1 && _iType != 3)
		{
			iCol = 2;
			oCell = oGrid.add(iCol, iRow,	new Label(""));
			oCell.setHorizontalAlignment(4);
		}
		else
		{			
			dt = new Date(dispModel.lMaxQueueToStart);
			x = dispModel.lMaxQueueToStart / MSECS_IN_DAY;
			iCol = 2;
			oCell = oGrid.add(iCol, iRow,	new Label(x + _oDateFormat.format(dt)));
			oCell.setHorizontalAlignment(4);
		}
		if(_iType != 1 && _iType != 4)
		{
			iCol = 3;
			oCell = oGrid.add(iCol, iRow,	new Label(""));
			oCell.setHorizontalAlignment(4);
		}
		else
		{			
			dt = new Date(dispModel.lMaxStartToEnd);
			x = dispModel.lMaxStartToEnd / MSECS_IN_DAY;
			iCol = 3;
			oCell = oGrid.add(iCol, iRow,	new Label(x + _oDateFormat.format(dt)));
			oCell.setHorizontalAlignment(4);
		}
	}

	/**
		Populates Grid with detail results
		@throws ServerTxException
	*/
	private void populateDetailReport()
		throws ServerTxException
	{
		// With no matching records the query is skipped, and only the "No Records Found" status is
		// shown.
		if(_iTotalRecords == 0)
		{
			_oDetailStatusLabel.show();
			return;
		}
		List olDetail = null;

		// Asking for MAX_MORE_SIZE + 1 rows (51) lets the loop tell whether another chunk follows
		// without a separate count query.
		LogAccess logAccess = new LogAccess();
		// Fetch one extra row to detect whether more records follow
		olDetail = logAccess.getScheduleStatsDetailReport(_iType, _lSecDuration,
			_dtStart, _dtEnd, _stSearchPattern, _lJobId, _lPartitionId,
			_lJobGroupId, _bIgnoreFailures, _bIgnoreManuallyRunJobs,
			_lCurrentNextCount, MAX_MORE_SIZE + 1);

		// Results Display
		Grid oGrid = new Grid();
		_oDetailContainer.add(oGrid);
		oGrid.setCellMargin(5);
		oGrid.setBorderSize(1);
		StatsWbStatusModel dispModel = null;

		boolean bDrawColor = true;

		int iCol = 0;
		int iRow = 0;
		Grid.Cell oCell = oGrid.add(iCol++, iRow, new Label("Job Name"));
		oCell.setHorizontalAlignment(4);
		oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
		oCell = oGrid.add(iCol++, iRow, new Label("Job ID"));
		oCell.setHorizontalAlignment(4);
		oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
		oCell = oGrid.add(iCol++, iRow, new Label("Run Date"));
		oCell.setHorizontalAlignment(4);
		oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
		// Duration headers follow the same type rules as the data cells below, so header and row
		// column counts stay aligned.
		if(_iType == 1 || _iType == 2)
		{
			oCell = oGrid.add(iCol++, iRow, 
				new Label("Scheduler Delay\n(Expected vs Actual)"));
		}
		oCell.setHorizontalAlignment(4);
		oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
		if(_iType == 1 || _iType == 3)
		{
			oCell = oGrid.add(iCol++, iRow, 
				new Label("Queuing Duration\n(Enter to Exit)"));
		}
		oCell.setHorizontalAlignment(4);
		oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
		if(_iType == 1 || _iType == 4)
		{
			oCell = oGrid.add(iCol++, iRow, 
				new Label("Processing Duration\n(Start to Completion)"));
		}
		oCell.setHorizontalAlignment(4);
		oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
		iRow++;		
		// Put all Times in Same GMT Time Zone
		Calendar oCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		_oDateFormat.setCalendar(oCal);
		Date dt = null;
		long x = 0L;
		Color oColor = null;
		// Row 0 is the header, so data rows run from 1 to MAX_MORE_SIZE; the 51st record reaches
		// iRow 51 and is not drawn.
		Iterator it = olDetail.iterator();
		while(it.hasNext())
		{
			dispModel = (StatsWbStatusModel)it.next();
			// Check if fetched extra row
			if(iRow > MAX_MORE_SIZE)
			{
				// Extra record retrieved; exceeded max chunk size
				// Increment to next run id
				_lCurrentNextCount = dispModel.idRun + 1L;
				break;
			}
			
			// Row colours alternate starting with the even colour, so the first data row always
			// gets EVEN_COLOR.
			if(bDrawColor == true)
			{
				oColor = _oEvenColor;
				bDrawColor = false;
			}
			else
			{
				oColor = _oOddColor;
				bDrawColor = true;
			}
	
			iCol = 0;
			oCell = oGrid.add(iCol++, iRow, new Label(dispModel.stJobName));
			oCell.setBackground(oColor);
			oCell.setHorizontalAlignment(4);
			oCell = oGrid.add(iCol++, iRow,
				new Label(String.valueOf(dispModel.idJob)));
			oCell.setBackground(oColor);
			oCell.setHorizontalAlignment(4);
			oCell = oGrid.add(iCol++, iRow, 
				new Label(_oDateFormatDisplay.format(dispModel.dtRun)));
			oCell.setBackground(oColor);
			oCell.setHorizontalAlignment(4);
			if(_iType == 1 || _iType == 2)
			{
				// Same day-count-plus-GMT-time rendering as the summary, applied to each record's
				// duration.
				x = dispModel.lRunToSchedDuration / MSECS_IN_DAY;
				dt = new Date(dispModel.lRunToSchedDuration);
				String stDuration = x + _oDateFormat.format(dt);
				oCell = oGrid.add(iCol++, iRow, new Label(stDuration));
				oCell.setBackground(oColor);
				oCell.setHorizontalAlignment(4);
			}
			if(_iType == 1 || _iType == 3)
			{
				x = dispModel.lQueueToStartDuration / MSECS_IN_DAY;
				dt = new Date(dispModel.lQueueToStartDuration);
				String stDuration = x + _oDateFormat.format(dt);
				oCell = oGrid.add(iCol++, iRow, new Label(stDuration));
				oCell.setBackground(oColor);
				oCell.setHorizontalAlignment(4);
			}
			if(_iType == 1 || _iType == 4)
			{
				x = dispModel.lStartToEndDuration / MSECS_IN_DAY;
				dt = new Date(dispModel.lStartToEndDuration);
				String stDuration = x + _oDateFormat.format(dt);
				oCell = oGrid.add(iCol++, iRow, new Label(stDuration));
				oCell.setBackground(oColor);
				oCell.setHorizontalAlignment(4);
			}
			iRow++;
		}
		// The range label goes on the row after the last drawn record, spanning the three fixed
		// columns.
		oCell = oGrid.add(0, iRow, _oStatsLabel);
		oCell.setColumnSpan(3);
		// Determine Starting Point
		// On first Window Introduction, Multiple == 0
		_iTmpStartSize = (_iMoreMultiple * MAX_MORE_SIZE) + 1;		
		// Determine if this is the last row set	
		if(_iTotalRecords < MAX_MORE_SIZE)
		{
			// Overall Size is smaller than maximum artificial size windows
			_iTmpEndSize = _iTotalRecords;
		}
		else
		{
			// Last row sitting right at bounds or greater than previous
			_iTmpEndSize = (_iTmpStartSize + MAX_MORE_SIZE) - 1;
		}
		if(_iTmpEndSize > _iTotalRecords)
		{
			// Caps the end for a partial last chunk: with a total of 120 and a start of 101, the
			// end of 150 becomes 120, giving "( 101-120 of 120 )".
			_iTmpEndSize = _iTotalRecords;
		}
		_oStatsLabel.setText("( " + _iTmpStartSize + "-" + _iTmpEndSize + 
			" of " + _iTotalRecords + " )");
		// Determine if specific section recently fetched was the last section
		if(_lCurrentNextCount != -1 && _iTmpEndSize < _iTotalRecords)
		{
			oCell = oGrid.add(3, iRow, _oMoreBtn);
			// iCol still holds the column count of the last drawn row; for type 1 that is 6,
			// giving a span of 4.
			oCell.setColumnSpan(((iCol - 1) - 1));
			oCell.setHorizontalAlignment(8);
			_oDetailContainer.add(Filler.createVerticalStrut(2));
		}
	}

	/**
		Closes the window harnessing this adapter 
	*/
	public void closeWindow()
	{
		// Closing through userClose goes through the window's normal closing path, which calls
		// windowClosing below.
		_oPopupWindow.userClose();
	}

	/**
		Implementation of Window Listener; used to consume events
		@see nextapp.echo.event.WindowListener
	*/
	public void windowClosed(WindowEvent evt)
	{}

	/** Implementation of windowClosing event
		@see nextapp.echo.event.WindowListener
		@param evt Window Closing Event
	*/
	public void windowClosing(WindowEvent evt)
	{
		// Clearing the reference makes the next generateReport build a fresh window, container set
		// and listener registrations.
		_oPopupWindow = null;
		// Listeners are removed because the rebuild in generateReport adds them to the same button
		// instances again.
		_oCloseBtn.removeActionListener(this);
		_oDetailBtn.removeActionListener(this);
		_oMoreBtn.removeActionListener(this);
	}

	/** Implementation of windowOpened event
		@see nextapp.echo.event.WindowListener
		@param evt Window Opened Event
	*/
	public void windowOpened(WindowEvent evt)
	{}
}
