/*
 * Lists the engine runs recorded for one agent within a chosen time span, lets the user page
 * through them, and opens the log of any run. The constructor lays out date and time fields, a
 * search button and an empty run container, then runs a first search that reaches about ten years
 * back; later searches read the fields. searchResult, nextSearchResult and previousSearchResult
 * each fetch one page into _oServerRecList and hand it to generateResultTable, which draws the
 * grid and sets the cursor for the next page. Each row's ViewButton swaps a paged JSP view of that
 * run's log into the parent adapter.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.PushButton;

import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nextapp.echo.Button;
import nextapp.echo.Color;
import nextapp.echo.Container;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;
import nextapp.echo.event.WindowEvent;
import nextapp.echo.event.WindowListener;

import dranovel.jobserver.access.AgentAccess;
import dranovel.jobserver.access.AgentLogAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.view.AgentEngineStatusModel;
import dranovel.jobserver.core.view.MsgRecordModel;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.JScriptDateField;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.jobserver.webapp.common.MyTimeField;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.BeanGenerator;
import dranovel.wgf.base.JspComponent;

/**
 * Listens to its own Search, Next and Previous buttons; _lCurrentMoreCount, _iMoreMultiple and
 * _oCountChainMap together hold the run table's paging position between calls.
 */
public class AgentServerLogPanel extends Panel implements ActionListener {

	/**
	 *  Panel for getting runs for a particular agent.
	 */

	private static int MAX_SERVER_LOG_POPUP = 2;


	/**
	 * One log link per run row. Clicking it builds a detail view whose JSP pulls its rows from
	 * generateBean. The same object also handles that view's First, Last, Previous and Next
	 * buttons, which it tells apart from the link by event source and action command.
	 */
	class ViewButton extends Button implements ActionListener,WindowListener, BeanGenerator {

		private long _id = -1;
		private long _lServerLogId = -1;
		/**
		 * 1-based position of the first log record on the shown page; each move shifts it by MAX
		 * and it is floored at 1, so with MAX of 50 the pages start at 1, 51, 101 and so on.
		 */
		private int _iCurrentMoreLogCount = 0;
		/**
		 * Which paging move the next real fetch in generateBean serves; it picks the start
		 * position and whether a look-ahead record is requested.
		 */
		private int _iButtonAction = START_ACTION;
		private Label _oStatsMoreLabel = null;
		private PushButton _oPrevBtn = null;
		private PushButton _oNextBtn = null;
		/**
		 * Log record total as read after the latest fetch; it caps the upper bound shown in the
		 * stats label.
		 */
		private long _lTotalRecords = 0;
		private JspComponent _oJspComp = null;
		/**
		 * Last fetched page, returned as is when the JSP asks for the bean without a paging move.
		 */
		private List _oResultList = null;
		/**
		 * Set only by generateBeanManual, so a render-time call of generateBean does not fetch
		 * again.
		 */
		private boolean _bManualBeanGen = false;

		private ViewButton()
		{
		}

	    // constructor assigning text to button
	    ViewButton(long id)
		{
			super("view");
			_id = id;
			setForeground(Color.BLUE);
			setFont(LookFeel.LINK_TEXT);
			addActionListener(this);
		}

	    // action listeners for view buttons
	    public synchronized void actionPerformed(ActionEvent e)
		{
			if (_oErrorMsg.isVisible()) {
				_oErrorMsg.setVisible(false);
			}
			if (e.getSource() == this) {
				// view the contents of the log file
				_lServerLogId = _id;
				{
					Container oContainer = new Container();
					// The new container replaces the parent's content at once and is filled
					// afterwards.
					_oParentContainer.changeContentToDetail(oContainer);
					_iButtonAction = START_ACTION;
					_iCurrentMoreLogCount = 1;

					PushButton oStartBtn = new PushButton("<< First");
					oStartBtn.setActionCommand("start");
					oStartBtn.addActionListener(this);
					PushButton oEndBtn = new PushButton("Last >>");
					oEndBtn.setActionCommand("last");
					oEndBtn.addActionListener(this);
					_oPrevBtn = new PushButton("< Previous");
					_oPrevBtn.setActionCommand("previous");
					// Hidden on the first page; generateBean turns it on once the position moves
					// past 1.
					_oPrevBtn.setVisible(false);
					_oPrevBtn.addActionListener(this);
					_oNextBtn = new PushButton("Next >");
					_oNextBtn.setActionCommand("next");
					_oNextBtn.addActionListener(this);

					// The JSP reads its list under the name serverLogList, which it gets by
					// calling generateBean on this button.
					_oJspComp = new JspComponent("/echo-jsp/serverLog.jsp");
					// add the generator to the jsp
					_oJspComp.addBeanGenerator(this, "serverLogList");
					// add to the cointainer
					oContainer.add(_oJspComp);
					_oStatsMoreLabel = new Label();
					oContainer.add(Filler.createVerticalStrut(10));
					oContainer.add(oStartBtn);
					oContainer.add(Filler.createHorizontalStrut(3));
					oContainer.add(oEndBtn);
					oContainer.add(Filler.createHorizontalStrut(3));
					oContainer.add(_oPrevBtn);
					oContainer.add(Filler.createHorizontalStrut(3));
					oContainer.add(_oNextBtn);
					oContainer.add(Filler.createHorizontalStrut(3));
					oContainer.add(_oStatsMoreLabel);
					// Loads the first page and sets Next, Previous and the stats label; the JSP
					// component is new here, so no update call follows.
					generateBeanManual();
				}

			} else if (e.getActionCommand().equals("start")) {
					_iButtonAction = START_ACTION;
					_iCurrentMoreLogCount = 1;
					generateBeanManual();
					// Upper bound is the last position on the page capped at the total; with 30
					// records the label reads (1-30 of 30).
					_iUpperBound = (_iCurrentMoreLogCount+MAX)-1;
					if (_iUpperBound > _lTotalRecords) {
						_iUpperBound = _lTotalRecords;
					}
					_oStatsMoreLabel.setText("("+_iCurrentMoreLogCount+"-"+_iUpperBound+" of "+_lTotalRecords+")");
					_oJspComp.update();
			} else if (e.getActionCommand().equals("last")) {
					_iButtonAction = LAST_ACTION;
					// Starts the last page MAX records before the end: with 120 records and MAX 50
					// the position is 71; with 40 records it would be -9 and is floored to 1.
					_iCurrentMoreLogCount = (int)_lTotalRecords-MAX+1;
					if (_iCurrentMoreLogCount <= 1) {
						_iCurrentMoreLogCount = 1;
					}
					generateBeanManual();
					_oStatsMoreLabel.setText("( end of "+_lTotalRecords+")");
					_oJspComp.update();
			} else if (e.getActionCommand().equals("previous")) {
					_iButtonAction = PREVIOUS_ACTION;
					// Steps back one page: from 71 (the last page of 120 records) to 21, then from
					// 21 to -29, which is floored to 1.
					_iCurrentMoreLogCount -= MAX;
					if (_iCurrentMoreLogCount <= 1) {
						_iCurrentMoreLogCount = 1;
					}

					// Computed before the fetch, so it uses the total read by the previous fetch.
					_iUpperBound = (_iCurrentMoreLogCount+MAX)-1;
					if (_iUpperBound > _lTotalRecords) {
						_iUpperBound = _lTotalRecords;
					}

					generateBeanManual();
					_oStatsMoreLabel.setText("("+_iCurrentMoreLogCount+"-"+_iUpperBound+" of "+_lTotalRecords+")");
					_oJspComp.update();
			} else if (e.getActionCommand().equals("next")) {
					_iButtonAction = NEXT_ACTION;
					// Moves forward with no upper check; Next is visible only after a fetch that
					// returned a record past its page.
					_iCurrentMoreLogCount += MAX;
					// With position 51 and a total of 80 the bound is 100, capped to 80, giving
					// (51-80 of 80).
					_iUpperBound = (_iCurrentMoreLogCount+MAX)-1;
					if (_iUpperBound > _lTotalRecords) {
						_iUpperBound = _lTotalRecords;
					}
					generateBeanManual();
					_oStatsMoreLabel.setText("("+_iCurrentMoreLogCount+"-"+_iUpperBound+" of "+_lTotalRecords+")");
					_oJspComp.update();
			} else if (e.getActionCommand().equals("close")) {
			}
		}

		/**
		 * Forces a real fetch through generateBean, which clears the flag again so later JSP
		 * renders reuse the cached list.
		 */
		private void generateBeanManual() {
			// enable the next call to generateBean for manual generation
			_bManualBeanGen = true;
			generateBean();
		}

		/**
		 * Called by the JSP on each render and by generateBeanManual, and only the latter fetches.
		 * START and NEXT ask for MAX+1 records from the current position, PREVIOUS asks for
		 * exactly MAX, and LAST passes -2 as the position with a count of MAX+1.
		 */
		public Object generateBean() {
			if (!_bManualBeanGen) {
				return _oResultList;
		 	}
		 	_bManualBeanGen = false;

			List result = null;
			AgentLogAccess accessCom = new AgentLogAccess();
			boolean bMoreEnabled = false;
			try {
				if (_iButtonAction == LAST_ACTION) {
					result = accessCom.getAgentServerLogFile(_lAgentId,_lServerLogId,-2,MAX+1);
				} else if (_iButtonAction == START_ACTION) {
					result = accessCom.getAgentServerLogFile(_lAgentId,_lServerLogId,_iCurrentMoreLogCount,MAX+1);
				} else if (_iButtonAction == NEXT_ACTION) {
					result = accessCom.getAgentServerLogFile(_lAgentId,_lServerLogId,_iCurrentMoreLogCount,MAX+1);
				} else if (_iButtonAction == PREVIOUS_ACTION) {
					result = accessCom.getAgentServerLogFile(_lAgentId,_lServerLogId,_iCurrentMoreLogCount,MAX);
				}
				// The total is read from the same access object right after the fetch.
				_lTotalRecords = accessCom.getTotalRecordsSysLog();
				int nCount = 0;
				// For START and NEXT the loop counts records and, on reaching index MAX, removes
				// that look-ahead record, so of 51 records returned 50 stay. For LAST and PREVIOUS
				// it changes nothing.
				for (int x =0; x < result.size(); x++) {
					MsgRecordModel curMsgModel = (MsgRecordModel)result.get(x);
					if ((_iButtonAction == NEXT_ACTION) || (_iButtonAction == START_ACTION)) {
						// the extra record only signals that there are more
						if (nCount == MAX) {
							bMoreEnabled = true;
							result.remove(MAX);
							break;
						}
						nCount++;
					}
				}

				// The last page never offers Next; Previous appears only when the page starts past
				// position 1.
				if (_iButtonAction == LAST_ACTION) {
					_oNextBtn.setVisible(false);
					if (_iCurrentMoreLogCount <= 1) {
						_oPrevBtn.setVisible(false);
					} else {
						_oPrevBtn.setVisible(true);
					}
				} else if ((_iButtonAction == NEXT_ACTION) || (_iButtonAction == START_ACTION)) {
					// if more enabled
					if (bMoreEnabled) {
						_oNextBtn.setVisible(true);
					} else {
						// if more disabled
						_oNextBtn.setVisible(false);
					}
					if (_iCurrentMoreLogCount <= 1) {
						_oPrevBtn.setVisible(false);
					} else {
						_oPrevBtn.setVisible(true);
					}
					if (_iButtonAction == START_ACTION) {
						_iUpperBound = (_iCurrentMoreLogCount+MAX)-1;
						if (_iUpperBound > _lTotalRecords) {
							_iUpperBound = _lTotalRecords;
						}
						_oStatsMoreLabel.setText("("+_iCurrentMoreLogCount+"-"+_iUpperBound+" of "+_lTotalRecords+")");
					}
				} else if (_iButtonAction == PREVIOUS_ACTION) {
					// After a move back Next is always shown; Previous is hidden on reaching
					// position 1 and otherwise keeps its current visibility.
					_oNextBtn.setVisible(true);
					if (_iCurrentMoreLogCount <= 1) {
						_oPrevBtn.setVisible(false);
					}
				}

			} catch (FileNotFoundException e) {
				AppLog.logMsgError(_oErrorMsg,"File not found or does not exist");
			} catch (ServerTxException e) {
				AppLog.logMsg(_oErrorMsg,e);
			}

			// Caches whatever was fetched, null after a caught failure, for later render-time
			// calls.
			_oResultList = result;
			return result;
		}

	    public void windowClosing(WindowEvent e) {
		}

		public boolean isWindowClosed() {
			return false;
		}

		public void closeWindow() {
		}

		public void windowOpened(WindowEvent e) {
		}

		public void windowClosed(WindowEvent e) {
		}


	}

	private AuthInstance _oAppInstance = null;
	private PushButton _oSearchBtn = null;
	private AgentViewRuntimeLogAdapter _oParentContainer = null;
	private TextField _oStartDateField = null;
	private MyTimeField _oStartTimeField = null;
	private TextField _oEndDateField = null;
	private MyTimeField _oEndTimeField = null;
	private Container _oRunContainer = null;
	private Label _oMsgLabel = null;
	private Label _oErrorMsg = new Label();
	/**
	 * Runs of the current page, up to MAX+1 entries, the last only marking that another page
	 * exists.
	 */
	private List _oServerRecList = null;
	/**
	 * Total runs in the searched span; set only by searchResult, so paging keeps the figure from
	 * the last search.
	 */
	private int _iRecordCount = 0;
	/**
	 * Shared with ViewButton, which stores the last shown log position of its page here.
	 */
	private long _iUpperBound = 0;
	private long _lAgentId = -1;
	private String _stAgentHostname = null;
	/**
	 * Maps each page index to the cursor that fetched it, so Previous can reload a page; index 0
	 * holds -1.
	 */
	private Map _oCountChainMap = new HashMap();

	/**
	 * Paging moves stored in ViewButton._iButtonAction.
	 */
	private static int START_ACTION = 1;
	private static int LAST_ACTION = 2;
	private static int PREVIOUS_ACTION = 3;
	private static int NEXT_ACTION = 4;

	/**
	 * Parses the date field text joined to the time field text by a space, and formats run start
	 * and stop times in the table.
	 */
	private SimpleDateFormat _oDateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm a");
	private Color _oOddColor = LookFeel.ODD_COLOR;
	private Color _oEvenColor = LookFeel.EVEN_COLOR;
	/**
	 * True only during the constructor's first search, which then ignores the start fields.
	 */
	private boolean _bGetAllPastData = true;
	private Button _oMoreBtn = new Button("Next -->");
	private Button _oPreviousBtn = new Button("<-- Previous");
	private Label _oStatsLabel = new Label();
	/**
	 * Zero-based index of the shown run page; also gives the stats label's first position.
	 */
	private int _iMoreMultiple = 0;
	/**
	 * Cursor passed to the run query: -1 asks for the first page; otherwise it is one past the run
	 * id of the previous page's look-ahead record.
	 */
	private long _lCurrentMoreCount = -1;
	/**
	 * Set by getServerStatus: true when the agent server answered, whether running or not.
	 */
	private boolean _bAgentServerResponding = false;
	/**
	 * Rows per page in both the run table and the log view.
	 */
	private static final int MAX = 50;
	private java.util.Date _dtStart = null;
	private java.util.Date _dtEnd = null;

	private AgentServerLogPanel() {
	}

	protected void finalize() throws java.lang.Throwable {
		super.finalize();
	}

	/**
	 * Builds the layout from top to bottom: time range grid, search button, error label, message
	 * label and run container. It then shows all runs in the default span.
	 */
	public AgentServerLogPanel(AuthInstance oAppInstance, AgentViewRuntimeLogAdapter oModelNavBar, long id, String stHostName) {
		_oAppInstance = oAppInstance;
		_oParentContainer = oModelNavBar;
		_lAgentId = id;
		_stAgentHostname = stHostName;

		_oStartDateField = new JScriptDateField(Calendar.getInstance());
		// Default times cover the whole of the chosen days.
		_oStartTimeField = new MyTimeField("12:00 AM");
		_oEndDateField = new JScriptDateField(Calendar.getInstance());
		_oEndTimeField = new MyTimeField("11:59 PM");

		setHorizontalAlignment(2);

		add(Filler.createVerticalStrut(20));

		Grid oGrid = null;
		{
			// create the time range grid
			oGrid = new Grid();
			add(oGrid);
			int nRow = 0;
			// 0,0
			Grid.Cell cell = oGrid.add(0,nRow++,new Label("(Specify Time Range)"));
			cell.setInsets(new Insets(0,0,0,3));
			cell.setHorizontalAlignment(4);
			// The caption spans all four field columns.
			cell.setColumnSpan(4);
			// 0,1
			oGrid.add(0,nRow,new Label("Start Time:"));
			oGrid.add(2,nRow++,new Label("End Time:"));
			// 0,2
			oGrid.add(0,nRow,_oStartDateField).setInsets(new Insets(0,0,5,0));
			oGrid.add(1,nRow,_oStartTimeField).setInsets(new Insets(0,0,30,0));

			oGrid.add(2,nRow,_oEndDateField).setInsets(new Insets(0,0,5,0));
			oGrid.add(3,nRow++,_oEndTimeField).setInsets(new Insets(0,0,5,0));
		}

		add(Filler.createVerticalStrut(15));

		_oSearchBtn = new PushButton("Search For Start/Stop Times");
		_oSearchBtn.addActionListener(this);
		add(_oSearchBtn);

		_oErrorMsg.setVisible(false);
		_oErrorMsg.setForeground(Color.RED);
		add(_oErrorMsg);

		add(Filler.createVerticalStrut(20));

		_oMsgLabel = new Label("No Records Selected");
		_oMsgLabel.setVisible(false);
		_oMsgLabel.setForeground(Color.BLUE);
		add(_oMsgLabel);

		// Next and Previous are wired now but placed only by generateResultTable, and only when
		// needed.
		_oMoreBtn.addActionListener(this);
		_oMoreBtn.setForeground(Color.BLUE);
		_oPreviousBtn.addActionListener(this);
		_oPreviousBtn.setForeground(Color.BLUE);
		_oStatsLabel.setForeground(Color.BLUE);

		_oRunContainer = new Container();
		add(_oRunContainer);

		add(Filler.createVerticalStrut(20));
		// start by querying it all the data about this agent
		searchResult();
		// Cleared after the first search so later searches read the start fields.
		_bGetAllPastData = false;
	}

	/**
	 * Dispatches by source to the three run-paging actions, after hiding any earlier error.
	 */
	public void actionPerformed(ActionEvent e) {
		if (_oErrorMsg.isVisible()) {
			_oErrorMsg.setVisible(false);
		}
		if (e.getSource() == _oMoreBtn) {
			nextSearchResult();
		} else if (e.getSource() == _oPreviousBtn) {
			previousSearchResult();
		} else if (e.getSource() == _oSearchBtn) {
			searchResult();
		}
	}

	/**
	 * Asks for MAX+1 runs from the current cursor; the extra run tells generateResultTable that a
	 * next page exists.
	 */
	private List<AgentEngineStatusModel> getServerRecords(java.util.Date dStart, java.util.Date dEnd) throws ServerTxException {
		List<AgentEngineStatusModel> result = null;
		AgentLogAccess accessCom = new AgentLogAccess();
		result = accessCom.getAgentEngineStatusModel(dStart,dEnd,_lAgentId,_lCurrentMoreCount,MAX+1);
		return result;
	}

	// return if the server is running
    private boolean getServerStatus(String stAgentServerHost) {
    	// Status 0 or above counts as running and responding, -1 as responding but not running,
    	// and any other negative value as neither.
    	boolean bServerStatus = false;
	    int nStatus = new AgentAccess().getSimpleAgentServerRunStatus(stAgentServerHost);
	    _bAgentServerResponding = false;
	    if (nStatus >= 0) {
			bServerStatus = true;
			_bAgentServerResponding = true;
		} else if (nStatus == -1)  {
			// indicates could connect but not running
			_bAgentServerResponding = true;
		}
		return bServerStatus;
	}

	/**
	 * Resets paging to the first page, with cursor -1 stored under index 0, before reading the
	 * dates.
	 */
	private void searchResult() {
		// clear out everything
		_oCountChainMap.clear();
		_oRunContainer.removeAll();
		_lCurrentMoreCount = -1;
		_iMoreMultiple = 0;
		_oCountChainMap.put(_iMoreMultiple,_lCurrentMoreCount);
		boolean bTextError = false;
		String stErrorMsg = null;
		// Only null text counts as missing; empty or malformed text fails the parse and gets the
		// format message.
		if ((_oStartDateField.getText() != null) && (_oEndDateField.getText() != null)) {
			try {
				if (!_bGetAllPastData) {
					_dtStart = _oDateFormat.parse(_oStartDateField.getText()+" "+_oStartTimeField.getText());
				} else {
					// use about 10 years before
					_dtStart = new Date(System.currentTimeMillis() - 314496000000L);
				}
				// The end always comes from the fields, even on the first search.
				_dtEnd = _oDateFormat.parse(_oEndDateField.getText()+" "+_oEndTimeField.getText());
			} catch (ParseException e) {
				stErrorMsg = "Error: Dates not in valid format (MMM d, yyyy hh:mm a)";
				bTextError = true;
			}
		} else {
			bTextError = true;
			stErrorMsg = "Error: No Dates Entered";
		}

		// On a date error the previous table is hidden and no query runs.
		if (bTextError) {
			_oErrorMsg.setVisible(true);
			_oErrorMsg.setText(stErrorMsg);
			if (_oRunContainer.isVisible()) {
				_oRunContainer.setVisible(false);
			}
			return;
		}
		_oServerRecList = null;
		try {
			_oServerRecList = getServerRecords(_dtStart,_dtEnd);
			// A caught failure leaves the list null, which falls into the No Records Found branch.
			_iRecordCount = new AgentLogAccess().getAgentEngineStatusModelCount(_lAgentId,_dtStart,_dtEnd);
		} catch (ServerTxException e) {
				AppLog.logMsg(_oErrorMsg,e);
		}
		if ((_oServerRecList == null) || (_oServerRecList.size() == 0)) {
			if (!_oMsgLabel.isVisible()) {
				_oMsgLabel.setVisible(true);
			}
			_oMsgLabel.setText("No Records Found");
			if (_oRunContainer.isVisible()) {
				_oRunContainer.setVisible(false);
			}
		} else {
			generateResultTable();
		}
	}

	private void previousSearchResult() {
		_oRunContainer.removeAll();
		_iMoreMultiple--;

		// The map values were autoboxed to Long by put, so the cast holds; going back to index 0
		// yields -1 and the first page again.
		_lCurrentMoreCount = ((Long)_oCountChainMap.get(_iMoreMultiple)).longValue();
		_oServerRecList = null;
		try {
			_oServerRecList = getServerRecords(_dtStart,_dtEnd);
		} catch (ServerTxException e) {
				AppLog.logMsg(_oErrorMsg,e);
		}
		if ((_oServerRecList == null) || (_oServerRecList.size() == 0)) {
			if (!_oMsgLabel.isVisible()) {
				_oMsgLabel.setVisible(true);
			}
			_oMsgLabel.setText("No Records Found");
			if (_oRunContainer.isVisible()) {
				_oRunContainer.setVisible(false);
			}
		} else {
			generateResultTable();
		}
	}

	private void nextSearchResult() {
		_oRunContainer.removeAll();
		_iMoreMultiple++;

		// The cursor left by the last generateResultTable is stored under the new index before
		// fetching, so Previous from a later page can reload this one.
		_oCountChainMap.put(_iMoreMultiple,_lCurrentMoreCount);
		_oServerRecList = null;
		try {
			_oServerRecList = getServerRecords(_dtStart,_dtEnd);
		} catch (ServerTxException e) {
				AppLog.logMsg(_oErrorMsg,e);
		}
		if ((_oServerRecList == null) || (_oServerRecList.size() == 0)) {
			if (!_oMsgLabel.isVisible()) {
				_oMsgLabel.setVisible(true);
			}
			_oMsgLabel.setText("No Records Found");
			if (_oRunContainer.isVisible()) {
				_oRunContainer.setVisible(false);
			}
		} else {
			generateResultTable();
		}
	}

	private void generateResultTable() {
		if (_oMsgLabel.isVisible()) {
			_oMsgLabel.setVisible(false);
		}
		Grid oGrid = new Grid();
		oGrid.setBorderSize(1);
		oGrid.setCellMargin(5);

		int nRow = 0;
		int nColumn = 0;
		if (!_oRunContainer.isVisible()) {
			_oRunContainer.setVisible(true);
		}
		_oRunContainer.add(oGrid);
		AgentEngineStatusModel oServerRecModel = null;
		String stExitStatus = null;
		String stTime = null;
		boolean bEven = true;
		Color oColor = null;

		// add all of the headers
		Grid.Cell oGridCell = oGrid.add(nColumn++,nRow,new Label("Run ID"));
		oGridCell.setHorizontalAlignment(4);
		oGridCell.setBackground(LookFeel.TABLE_HEADER_COLOR);

		oGridCell = oGrid.add(nColumn++,nRow,new Label("Start Time"));
		oGridCell.setHorizontalAlignment(4);
		oGridCell.setBackground(LookFeel.TABLE_HEADER_COLOR);

		oGridCell = oGrid.add(nColumn++,nRow,new Label("Stop Time"));
		oGridCell.setHorizontalAlignment(4);
		oGridCell.setBackground(LookFeel.TABLE_HEADER_COLOR);

		oGridCell = oGrid.add(nColumn++,nRow,new Label("Status"));
		oGridCell.setHorizontalAlignment(4);
		oGridCell.setBackground(LookFeel.TABLE_HEADER_COLOR);

		oGridCell = oGrid.add(nColumn++,nRow,new Label("Hostname"));
		oGridCell.setHorizontalAlignment(4);
		oGridCell.setBackground(LookFeel.TABLE_HEADER_COLOR);

		oGridCell = oGrid.add(nColumn++,nRow,new Label("Startup Mode"));
		oGridCell.setHorizontalAlignment(4);
		oGridCell.setBackground(LookFeel.TABLE_HEADER_COLOR);

		oGridCell = oGrid.add(nColumn++,nRow,new Label("Log Details"));
		oGridCell.setHorizontalAlignment(4);
		oGridCell.setBackground(LookFeel.TABLE_HEADER_COLOR);

		nRow++;
		// Queried once per table; it also sets _bAgentServerResponding, which the status column
		// reads.
		boolean bRunning = getServerStatus(_stAgentHostname);
		// Stays -1 unless a look-ahead run appears, and then no Next button is added.
		_lCurrentMoreCount = -1;
		for (java.util.Iterator iter = _oServerRecList.iterator(); iter.hasNext();) {
			oServerRecModel = (AgentEngineStatusModel)iter.next();
			// Row 0 is the header, so rows 1 to MAX hold runs; the (MAX+1)th run is not drawn but
			// sets the next cursor to its run id plus 1.
			if (nRow > MAX) {
				_lCurrentMoreCount = oServerRecModel.idRun+1;
				break;
			}
			// Row colours alternate, starting with the even colour.
			if (bEven) {
				oColor = _oEvenColor;
				bEven = false;
			} else {
				oColor = _oOddColor;
				bEven = true;
			}
			nColumn = 0;

			// RUN ID
			oGridCell = oGrid.add(nColumn++,nRow,new Label(String.valueOf(oServerRecModel.idRun)));
			oGridCell.setBackground(oColor);
			oGridCell.setHorizontalAlignment(4);

			// START TIME
			oGridCell = oGrid.add(nColumn++,nRow,new Label(_oDateFormat.format(oServerRecModel.dtStart)));
			oGridCell.setBackground(oColor);
			oGridCell.setHorizontalAlignment(4);
			// STOP TIME
			if (oServerRecModel.dtEnd == null) {
				// A run without a stop time shows NA.
				stTime = "NA";
			} else {
				stTime = _oDateFormat.format(oServerRecModel.dtEnd);
			}
			oGridCell = oGrid.add(nColumn++,nRow,new Label(stTime));
			oGridCell.setBackground(oColor);
			oGridCell.setHorizontalAlignment(4);

			// EXIT STATUS
			switch (oServerRecModel.iExitStatus) {
				// 99 reads Idle when the agent server answers at all and Hard Shutdown otherwise;
				// 0 reads Running only while the server runs.
				case 99:
					if (_bAgentServerResponding) {
						stExitStatus = "Idle";
					} else {
						stExitStatus = "Hard Shutdown";
					}
					break;
				case 0:
					// bRunning is server still responding
					if (bRunning) {
						stExitStatus = "Running";
					} else {
						stExitStatus = "Hard Shutdown";
					}
					break;
				case 1:
					stExitStatus = "Graceful Shutdown";
					break;
				case 2:
					stExitStatus = "Immediate Shutdown";
					break;
				case 3:
					stExitStatus = "Hard Shutdown";
					break;
				case 4:
					stExitStatus = "Hard Shutdown";
					break;
			}
			oGridCell = oGrid.add(nColumn++,nRow,new Label(stExitStatus));
			oGridCell.setBackground(oColor);
			oGridCell.setHorizontalAlignment(4);

			// Hostname
			oGridCell = oGrid.add(nColumn++,nRow,new Label(oServerRecModel.stHostname));
			oGridCell.setBackground(oColor);
			oGridCell.setHorizontalAlignment(4);

			// startup mode
			if (oServerRecModel.iManualStart == 1) {
				oGridCell = oGrid.add(nColumn++,nRow,new Label("manual"));
			} else {
				oGridCell = oGrid.add(nColumn++,nRow,new Label("auto"));
			}
			oGridCell.setBackground(oColor);
			oGridCell.setHorizontalAlignment(4);

			// LOG DETAILS
			if (oServerRecModel.iExitStatus == 99) {
				// Runs with status 99 get no log link.
				oGridCell = oGrid.add(nColumn++,nRow,new Label("NA"));
			} else {
				oGridCell = oGrid.add(nColumn++,nRow,new ViewButton(oServerRecModel.idRun));
			}
			oGridCell.setBackground(oColor);
			oGridCell.setHorizontalAlignment(4);
			nRow++;
		 }
		 // add the stats
		 oGrid.add(0,nRow,_oStatsLabel).setLineWrap(false);
		 // Shows the page's first run position against the search total; on the third page with
		 // MAX 50 and 230 runs it reads ( 101 of 230 ).
		 _oStatsLabel.setText("( "+((_iMoreMultiple*MAX)+1)+" of "+_iRecordCount+" )");
		 Grid.Cell oLastCell = null;
		 // Previous sits in column 1, spanning the rest of the row; Next joins that same cell when
		 // both show, or takes the cell alone.
		 if (_iMoreMultiple > 0) {
			oLastCell = oGrid.add(1,nRow,_oPreviousBtn);
			oLastCell.setColumnSpan(nColumn-1);
			oLastCell.setHorizontalAlignment(8);
		}
		if (_lCurrentMoreCount != -1) {
			if (oLastCell == null) {
				oLastCell = oGrid.add(1,nRow,_oMoreBtn);
				oLastCell.setColumnSpan(nColumn-1);
				oLastCell.setHorizontalAlignment(8);
			} else {
				oLastCell.add(Filler.createHorizontalStrut(10));
				oLastCell.add(_oMoreBtn);
			}
			_oRunContainer.add(Filler.createVerticalStrut(2));
		}
	}

}
