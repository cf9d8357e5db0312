package dranovel.jobserver.webapp.sysadmin;

import echopoint.PushButton;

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
import nextapp.echo.ContentPane;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.TextField;
import nextapp.echo.Window;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;
import nextapp.echo.event.WindowEvent;
import nextapp.echo.event.WindowListener;

import dranovel.jobserver.access.LogAccess;
import dranovel.jobserver.access.ServerAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.view.EngineStatusModel;
import dranovel.jobserver.core.view.MsgRecordModel;
import dranovel.jobserver.util.KeyValueLinkedList;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.JScriptDateField;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.jobserver.webapp.common.MyTimeField;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.BeanGenerator;
import dranovel.wgf.base.JspComponent;

/**
 * A panel that searches server start/stop runs by date range, pages them 50 at a time, and opens a
 * log popup per run through ViewButton.
 */
class ServerLogPanelCore extends Panel implements ActionListener
{
  // constant used to limit max number of Server Log popup
  private static int MAX_SERVER_LOG_POPUP = 2;
  // the action indicator used for the following code.
  private static int START_ACTION = 1;
  private static int LAST_ACTION = 2;
  private static int PREVIOUS_ACTION = 3;
  private static int NEXT_ACTION = 4;

  // instance variable for class/object
  private AuthInstance _oAppInstance = null;
  private PushButton _oSearchBtn = null;
  private TextField _oStartDateField = null;
  private MyTimeField _oStartTimeField = null;
  private TextField _oEndDateField = null;
  private MyTimeField _oEndTimeField = null;
  private Container _oRunContainer = null;
  private Label _oMsgLabel = null;
  private Label _oErrorMsg = new Label();
  private List _oServerRecList = null;
  private int _iRecordCount = 0;
  private long _iUpperBound = 0;
  // counter used to show the next 50 records
  // this key is the _iMoreMultiple counter
  private Map<Integer, Long> _oCountChainMap = new HashMap<Integer, Long>();

  private SimpleDateFormat _oDateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm a");

  private Color _oOddColor = LookFeel.ODD_COLOR;
  private Color _oEvenColor = LookFeel.EVEN_COLOR;
  private boolean _bGetAllPastData = true;
  private Button _oMoreBtn = new Button("Next -->");
  private Button _oPreviousBtn = new Button("<-- Previous");
  private Label _oStatsLabel = new Label();
  /**
   * Zero-based page index. It is the key into _oCountChainMap.
   */
  private int _iMoreMultiple = 0;

  /**
   * The start value for the current results page query. The value -1 means the first page, and
   * after generateResultTable it means no next page.
   */
  private long _lCurrentMoreCount = -1;

  private KeyValueLinkedList<String, ViewButton> _oViewButtonWindowMap = new KeyValueLinkedList<String, ViewButton>();

  /**
   * Pages show 50 rows. Queries ask for one more to detect a further page.
   */
  private static final int MAX_MORE_SIZE = 50;

  // boolean used to indicate server responding
  private boolean _bServerResponding = false;

  // indicates start date/time
  private Date _dtStart = null;

  // indicates end date/time
  private Date _dtEnd = null;

  //==========================================================================

  /**
   * <code>ViewButton</code> inner class
   */
  class ViewButton extends Button implements ActionListener, WindowListener, BeanGenerator
  {
    // hold this ViewButton unique ID
    private long _id = -1;
    // engine status short popup window
    private Window _oServerLogPopupWindow = null;
    // indicates job inst ID of the engine short popup window
    private long _lServerLogId = -1;
    private int _iCurrentMoreLogCount = 0;
    // indicates the mode of action state for this view button
    private int _iButtonAction = START_ACTION;
    // indicates the statistics label for the 'get more'
    private Label _oStatsMoreLabel = null;
    // previous button used when viewing engine log file
    private PushButton _oPrevBtn = null;
    // next button used when viewing engine log file
    private PushButton _oNextBtn = null;
    // holds total number of engine log records for inst ID
    private long _lTotalRecords = 0;
    // reference to JspCompoment instance
    private JspComponent _oJspComp = null;
    // holds current result list
    private List _oResultList = null;
    // flag used to indicate if need to manually generate bean (use cache results)
    private boolean _bManualBeanGen = false;

    private ViewButton()
    {
      // not permitted
    }

    /**
     * invoke the Button super constructor and passes the string "view" as argument
     */
    ViewButton(long id)
    {
      super("view");
      _id = id;
      setForeground(Color.BLUE);
      setFont(LookFeel.LINK_TEXT);
      addActionListener(this);
    }

    /**
     * Each view button handles both its own click (source == this) and the popup buttons, which
     * are told apart by action command.
     */
    public synchronized void actionPerformed(ActionEvent event)
    {
      // hide the error message after any other event triggered
      if (_oErrorMsg.isVisible())
        _oErrorMsg.setVisible(false);

      // suppress redundant dispatch for multiple views for same inst ID
      // i.e. remove all previous popups if you bring up another 
      // popup for different inst ID.
      // note that only 2 popups are allowed at a time for this tab entity
      if (event.getSource() == this)
      {
        // will primarily handle new popup window
        if (_oServerLogPopupWindow != null)
          _oServerLogPopupWindow.userClose();

        // brings input focus to the current popup window log and also display new window if different instance
        if (_oServerLogPopupWindow == null || _lServerLogId != _id)
        { // render new popup window
          // assign field with current inst ID
          _lServerLogId = _id;
          // create a new popup window
          _oServerLogPopupWindow = new Window("ServerLog ID [" + _id + "]");
          _oServerLogPopupWindow.setDefaultCloseOperation(3);
          _oServerLogPopupWindow.setVisible(true);
          _oServerLogPopupWindow.addWindowListener(this);
          _oServerLogPopupWindow.setWidth(650);
          _oServerLogPopupWindow.setHeight(500);

          // render the popup container and add it to the content pane
          ContentPane popupPane = new ContentPane();
          popupPane.setBackground(LookFeel.APP_BG_COLOR);
          _oServerLogPopupWindow.setContent(popupPane);

          // reset all state variables since new popup window
          // indicates `first` load of this popup window and
          // all initial jsp component bean loads will display 
          // first 50 records and then display newer data when 'next' is selected.
          _iButtonAction = START_ACTION;
          // The counter is a 1-based record position for the first row of the page shown.
          _iCurrentMoreLogCount = 1;

          // close button
          PushButton closeBtn = new PushButton("Close");
          closeBtn.setActionCommand("close");
          closeBtn.addActionListener(this);

          // first/start button
          PushButton firstBtn = new PushButton("<< First");
          firstBtn.setActionCommand("start");
          firstBtn.addActionListener(this);

          // last button
          PushButton lastBtn = new PushButton("Last >>");
          lastBtn.setActionCommand("last");
          lastBtn.addActionListener(this);

          // previous button
          _oPrevBtn = new PushButton("< Previous");
          _oPrevBtn.setActionCommand("previous");
          _oPrevBtn.setVisible(false);
          _oPrevBtn.addActionListener(this);

          // next button
          _oNextBtn = new PushButton("Next >");
          _oNextBtn.setActionCommand("next");
          _oNextBtn.addActionListener(this);

          // component to display database results
          _oJspComp = new JspComponent("/echo-jsp/serverLog.jsp");
          // generateBean is handed the list cached by the last manual load. Only
          // generateBeanManual triggers a new query.
          _oJspComp.addBeanGenerator(this, "serverLogList");
          popupPane.add(_oJspComp);

          // use another label box to ensure statistics information updated properly on popup window
          _oStatsMoreLabel = new Label();

          // add all UI component to the popup window pane
          popupPane.add(Filler.createVerticalStrut(10));
          popupPane.add(closeBtn);
          popupPane.add(Filler.createHorizontalStrut(3));
          popupPane.add(firstBtn);
          popupPane.add(Filler.createHorizontalStrut(3));
          popupPane.add(lastBtn);
          popupPane.add(Filler.createHorizontalStrut(3));
          popupPane.add(_oPrevBtn);
          popupPane.add(Filler.createHorizontalStrut(3));
          popupPane.add(_oNextBtn);
          popupPane.add(Filler.createHorizontalStrut(3));
          popupPane.add(_oStatsMoreLabel);

          // force bean loading (e.g. manual)
          generateBeanManual();

          // add server popup log window into app instance
          _oAppInstance.addWindow(_oServerLogPopupWindow);

          // display the popup server log view panel
          // 1) build keyset of Job ID log to indicate what logs are displayed currently 
          // 2) window remover map to remove window log instances
          _oViewButtonWindowMap.add(String.valueOf(_id), this);

        } // end of new popup window
        ViewButton removeWindow = null;
        // before the removal remove 'server log popup view' from the window log popup map
        if (_oViewButtonWindowMap.size() > MAX_SERVER_LOG_POPUP)
        {
          removeWindow = _oViewButtonWindowMap.removeFirst();
          if (removeWindow != null)
          {
            if (!removeWindow.isWindowClosed())
            {
              removeWindow.closeWindow();
            } // not closed
          } // window instance

        } // exceeded max

      } // source == this (view/popup)

      else if (event.getActionCommand().equals("start"))
      {
        _iButtonAction = START_ACTION;
        _iCurrentMoreLogCount = 1;
        // force bean loading (e.g. user selected manually)
        generateBeanManual();
        // The upper bound is computed after generateBeanManual, so it uses the total that call
        // just refreshed. For example, a start of 1 with 30 records reads "(1-30 of 30)".
        _iUpperBound = _iCurrentMoreLogCount + MAX_MORE_SIZE - 1;
        if (_iUpperBound > _lTotalRecords)
          _iUpperBound = _lTotalRecords;
        _oStatsMoreLabel.setText("(" + _iCurrentMoreLogCount + "-" + _iUpperBound + " of " + _lTotalRecords + ")");
        _oJspComp.update();
      }
      else if (event.getActionCommand().equals("last"))
      {
        _iButtonAction = LAST_ACTION;

        // This only positions the counter for a later Previous and for the Previous button's
        // visibility. The query itself passes -2 rather than this value. For example, 120 records
        // give 71, and 30 records give -19, clamped to 1.
        _iCurrentMoreLogCount = (int) _lTotalRecords - MAX_MORE_SIZE + 1;
        if (_iCurrentMoreLogCount <= 1)
          _iCurrentMoreLogCount = 1;
        // force bean loading (e.g. user selected manually)
        generateBeanManual();
        _oStatsMoreLabel.setText("( end of " + _lTotalRecords + ")");
        _oJspComp.update();
      }
      else if (event.getActionCommand().equals("previous"))
      {
        _iButtonAction = PREVIOUS_ACTION;
        // This steps back one page, not below record 1. For example, 101 becomes 51, and 30
        // becomes 1.
        _iCurrentMoreLogCount = _iCurrentMoreLogCount - MAX_MORE_SIZE;
        if (_iCurrentMoreLogCount <= 1)
          _iCurrentMoreLogCount = 1;
        // This is the outer panel's field, so every view button shares it. For example, a start of
        // 51 with 80 records shows "(51-80 of 80)".
        _iUpperBound = _iCurrentMoreLogCount + MAX_MORE_SIZE - 1;
        if (_iUpperBound > _lTotalRecords)
          _iUpperBound = _lTotalRecords;
        // force bean loading (e.g. user selected manually)
        generateBeanManual();
        _oStatsMoreLabel.setText("(" + _iCurrentMoreLogCount + "-" + _iUpperBound + " of " + _lTotalRecords + ")");
        _oJspComp.update();
      }
      else if (event.getActionCommand().equals("next"))
      {
        // prior to querying the 51 next records; 
        // 50 records loaded previously (50 displayed, 1 added for 'show another set') + the additional 51 next records
        _iButtonAction = NEXT_ACTION;
        // This is not clamped here. Next is only visible when the last load found a 51st row, so a
        // next page exists.
        _iCurrentMoreLogCount = _iCurrentMoreLogCount + MAX_MORE_SIZE;
        _iUpperBound = _iCurrentMoreLogCount + MAX_MORE_SIZE - 1;
        if (_iUpperBound > _lTotalRecords)
          _iUpperBound = _lTotalRecords;
        // force bean loading (e.g. user selected manually)
        generateBeanManual();
        _oStatsMoreLabel.setText("(" + _iCurrentMoreLogCount + "-" + _iUpperBound + " of " + _lTotalRecords + ")");
        _oJspComp.update();

      }
      else if (event.getActionCommand().equals("close"))
      {
        // close button on popup window
        _oServerLogPopupWindow.userClose();
      }
    } // end of actionPerformed

    /**
     * manual generation of the bean; sets _bManualBeanGen to true so that
     * generateBean reloads the results instead of returning the cached ones
     */
    private void generateBeanManual()
    {
      _bManualBeanGen = true;
      generateBean();
    }

    /**
     * @see BeanGenerator
     */
    public Object generateBean()
    {
      // return the results if cached
      if (!_bManualBeanGen)
        return _oResultList;
      else
        // reset value since no longer manual generation
        _bManualBeanGen = false;

      List bean = null;
      LogAccess tx = new LogAccess();
      ServerTxException setEx = null;
      // this indicates if there is a next record available to display
      // this is so we can put a hyperlink 'next' at the end for user to get more records
      int isDisplayNextAvailable = 0;
      try
      {
        if (_iButtonAction == LAST_ACTION)
        {
          // START, NEXT and LAST ask for 51 rows, so a 51st row can signal a further page.
          // PREVIOUS asks for exactly 50.
          bean = tx.getServerLogFile(_lServerLogId, -2, MAX_MORE_SIZE + 1);
        }
        else if (_iButtonAction == START_ACTION)
        {
          bean = tx.getServerLogFile(_lServerLogId, _iCurrentMoreLogCount, MAX_MORE_SIZE + 1);
        }
        else if (_iButtonAction == NEXT_ACTION)
        {
          bean = tx.getServerLogFile(_lServerLogId, _iCurrentMoreLogCount, MAX_MORE_SIZE + 1);
        }
        else if (_iButtonAction == PREVIOUS_ACTION)
        {
          bean = tx.getServerLogFile(_lServerLogId, _iCurrentMoreLogCount, MAX_MORE_SIZE);
        }
        // The total is read after the page query, on the same LogAccess instance.
        _lTotalRecords = tx.getTotalRecordsSysLog();

        // the bean may contain 1 extra row plus display 50; display 'show next records' if 51 or more records exists
        for (int i = 0; i < bean.size(); i++)
        {
          MsgRecordModel row = (MsgRecordModel) bean.get(i);
          // not applicable to 'previous' and 'last' action states
          if (_iButtonAction == NEXT_ACTION || _iButtonAction == START_ACTION)
          {
            // Index 50 is the 51st row. It is dropped so at most 50 rows show, and its presence
            // enables Next.
            if (i == MAX_MORE_SIZE)
            { // 51
              isDisplayNextAvailable = 1;
              // but remove the extra row beyond 50 max
              bean.remove(MAX_MORE_SIZE);
              break;
            }
          }
        }

        // determines if needs to reset the job log 'next' and 'previous' button
        // to false or enable depending upon the button action states
        if (_iButtonAction == LAST_ACTION)
        {
          // since total record limited to 51, no further 'next' records are displayed
          _oNextBtn.setVisible(false);
          // rule out first record page by checking if current more count set at 1
          if (_iCurrentMoreLogCount <= 1)
            // will expose new prev record on next click therefore no need for current prev button
            _oPrevBtn.setVisible(false);
          else
            // proceeding record set does contains additional 'new' messages
            _oPrevBtn.setVisible(true);
        } // last action 
        else if (_iButtonAction == NEXT_ACTION || _iButtonAction == START_ACTION)
        {
          // check if proceeding set exists, otherwise will set visibility at false
          if (isDisplayNextAvailable != 0)
            // proceeding record set does contains additional set; enable next button
            _oNextBtn.setVisible(true);
          else
            // proceeding does not exists; set button visibility to false
            _oNextBtn.setVisible(false);

          if (_iCurrentMoreLogCount <= 1)
            // since it is the first record set; disable prev button
            _oPrevBtn.setVisible(false);
          else
            // proceeding record set does contains additional set; enable previous button
            _oPrevBtn.setVisible(true);

          // update the statistics box
          if (_iButtonAction == START_ACTION)
          {
            // Only START updates the label here. The other actions set it in actionPerformed.
            _iUpperBound = _iCurrentMoreLogCount + MAX_MORE_SIZE - 1;
            if (_iUpperBound > _lTotalRecords)
              _iUpperBound = _lTotalRecords;
            _oStatsMoreLabel.setText("(" + _iCurrentMoreLogCount + "-" + _iUpperBound + " of " + _lTotalRecords + ")");
          }

        }
        else if (_iButtonAction == PREVIOUS_ACTION)
        {
          // since the previous state button getting rid of the 'next' then
          // no need to check for proceeding records; set at true
          _oNextBtn.setVisible(true);
          // rule out first record page by checking if current more count set at 1
          if (_iCurrentMoreLogCount <= 1)
            // will expose new prev record on next click therefore no need for current prev button
            _oPrevBtn.setVisible(false);
        } // previous action
      } // try
      catch (ServerTxException se)
      {
        setEx = se;
        AppLog.logMsg(_oErrorMsg, setEx);
      }
      // On a ServerTxException the message goes to the panel's error label. Whatever was fetched,
      // possibly null, becomes the cached list.
      _oResultList = bean;
      return bean;
    }

    public void windowClosed(WindowEvent p1)
    {
    }

    public void windowClosing(WindowEvent p1)
    {
      // Clearing the reference makes isWindowClosed report true, and makes the next click on this
      // button build a new window.
      _oServerLogPopupWindow = null;
    }

    /**
     * for server log popup window map
     */
    public boolean isWindowClosed()
    {
      if (_oServerLogPopupWindow == null)
        return true;
      else
        return false;
    } // isWindowClosed

    /**
     * for server log popup window map
     */
    public void closeWindow()
    {
      if (_oServerLogPopupWindow != null)
        _oServerLogPopupWindow.userClose();
    } // is closeWindow

    public void windowOpened(WindowEvent p1)
    {
    }
  } // end of ViewButton

  //==========================================================================

  /**
   * private constructor; not permitted
   */
  private ServerLogPanelCore()
  {
  }

  /**
   * Constructor
   */
  public ServerLogPanelCore(AuthInstance appInstance)
  {
    // set application instance
    _oAppInstance = appInstance;
    // initialize start/end date and time
    _oStartDateField = new JScriptDateField(Calendar.getInstance());
    _oStartTimeField = new MyTimeField("12:00 AM");
    _oEndDateField = new JScriptDateField(Calendar.getInstance()); // current date
    _oEndTimeField = new MyTimeField("11:59 PM");

    // set horizontal alignment
    setHorizontalAlignment(2);

    // local variables
    ViewButton viewFld = null;
    Grid grid = new Grid();

    // add container to panel
    add(Filler.createVerticalStrut(20));
    add(grid);

    // create internal counter
    int iCount = 0;
    // add header to grid
    Grid.Cell tmpCell = grid.add(0, 0, new Label("(Specify Time Range)"));
    tmpCell.setInsets(new Insets(0, 0, 0, 3));
    tmpCell.setHorizontalAlignment(4);
    tmpCell.setColumnSpan(4);
    grid.add(0, 1, new Label("Start Time:"));
    grid.add(2, 1, new Label("End Time:"));

    // add start/end date and time fields to the grid
    grid.add(0, 2, _oStartDateField).setInsets(new Insets(0, 0, 5, 0));
    grid.add(1, 2, _oStartTimeField).setInsets(new Insets(0, 0, 30, 0));
    grid.add(2, 2, _oEndDateField).setInsets(new Insets(0, 0, 5, 0));
    grid.add(3, 2, _oEndTimeField).setInsets(new Insets(0, 0, 5, 0));

    // add vertical blank space
    add(Filler.createVerticalStrut(15));

    // add search button
    _oSearchBtn = new PushButton("Search For Start/Stop Times");
    _oSearchBtn.addActionListener(this);
    add(_oSearchBtn);

    // add error message label, but initially set it to hidden (invisble).
    _oErrorMsg.setVisible(false);
    _oErrorMsg.setForeground(Color.RED);
    add(_oErrorMsg);

    // add vertical blank space
    add(Filler.createVerticalStrut(20));

    // set label for record status messages
    _oMsgLabel = new Label("No Records Selected");
    _oMsgLabel.setVisible(false);
    _oMsgLabel.setForeground(Color.BLUE);
    add(_oMsgLabel);
    _oMoreBtn.addActionListener(this);
    _oMoreBtn.setForeground(Color.BLUE);
    _oPreviousBtn.addActionListener(this);
    _oPreviousBtn.setForeground(Color.BLUE);
    _oStatsLabel.setForeground(Color.BLUE);
    _oRunContainer = new Container();
    // add run table for entry display
    add(_oRunContainer);

    // add vertical blank space
    add(Filler.createVerticalStrut(20));

    searchResult();

    // The constructor's first search uses the 3640-day look-back. From then on searches parse the
    // start date and time fields.
    _bGetAllPastData = false;
  } // Constructor

  protected void finalize() throws Throwable
  {
    super.finalize();
  }

  /**
   * @param ae the action event
   */
  public void actionPerformed(ActionEvent ae)
  {
    // hide the error message after any other event triggered
    if (_oErrorMsg.isVisible())
      _oErrorMsg.setVisible(false);

    if (ae.getSource() == _oMoreBtn)
    {
      // next search result
      nextSearchResult();
    }
    else if (ae.getSource() == _oPreviousBtn)
    {
      previousSearchResult();
    }
    else if (ae.getSource() == _oSearchBtn)
    {
      searchResult();
    }
  } // actionPerformed

  /**
   * getServerRecords, executes the query the server via implementation logic
   *
   * @param dtStart Date
   * @param dtEnd Date
   * @return java.util.List
   * @throws dranovel.jobserver.access.ServerTxException
   */
  private java.util.List getServerRecords(Date dtStart,
          Date dtEnd) throws ServerTxException
  {
    ServerTxException ee = null;
    List serverRecordList = null;
    LogAccess impl = new LogAccess();
    // Asking for one row more than the page size lets generateResultTable tell whether a further
    // page exists without a second query.
    serverRecordList = impl.getEngineStatusModel(dtStart, dtEnd, _lCurrentMoreCount, MAX_MORE_SIZE + 1);
    return serverRecordList;
  } // getServerRecords

  /**
   * Checks the server mode
   *
   * @return boolean
   */
  private boolean getServerStatus()
  {
    ServerAccess serverAccess = new ServerAccess();
    ServerTxException manageEx = null;
    boolean runningState = false;
    int currentMode = 1;
    try
    {
      // The flag is cleared first and set only after getServerMode returns. A ServerTxException
      // therefore leaves it false.
      _bServerResponding = false;
      currentMode = serverAccess.getServerMode();
      // Modes 2 to 6 count as running. Mode 1, and any other value, leaves runningState false.
      if (currentMode == 5)
        runningState = true;
      else if (currentMode == 6)
        runningState = true;
      else if (currentMode == 2)
        runningState = true;
      else if (currentMode == 3)
        runningState = true;
      else if (currentMode == 4)
        runningState = true;
      else if (currentMode == 1)
        runningState = false;
      _bServerResponding = true;
    }
    catch (ServerTxException ee)
    {
      manageEx = ee;
      // usually server is stopped/not-available
      runningState = false;
    }
    return runningState;
  } // getServerStatus

  /**
   * <code>searchResult</code> search result based on date/time selected from UI
   */
  private void searchResult()
  {
    // before anything at the begin of new search result
    // clear all previous cached next command chain
    _oCountChainMap.clear();

    // reset any existing container
    _oRunContainer.removeAll();

    // A start value of -1 marks the first page. It is stored under index 0 so Previous can return
    // there.
    _lCurrentMoreCount = -1;
    _iMoreMultiple = 0;
    _oCountChainMap.put(_iMoreMultiple, _lCurrentMoreCount);

    ServerTxException setEx = null;
    boolean hasError = false;
    String errMsg = null;

    // Both date fields must return non-null text. Parse failures then fall to the error branch
    // below.
    if (_oStartDateField.getText() != null && _oEndDateField.getText() != null)
    {
      try
      {
        // Dates are parsed as "MMM d, yyyy hh:mm a", with the time field text appended after a
        // space.
        if (!_bGetAllPastData)
          _dtStart = _oDateFormat.parse(_oStartDateField.getText() + " " + _oStartTimeField.getText());
        else
          // 3640 days in milliseconds
          _dtStart = new Date(System.currentTimeMillis() - (86400L * 1000L * 3640L));
        _dtEnd = _oDateFormat.parse(_oEndDateField.getText() + " " + _oEndTimeField.getText());
      }
      catch (ParseException pe)
      {
        errMsg = "Error: Dates not in valid format (MMM d, yyyy hh:mm a)";
        hasError = true;
      }
    }
    else
    {
      hasError = true;
      errMsg = "Error: No Dates Entered";
    }
    // On a date error the table is hidden and nothing is queried. _dtStart and _dtEnd keep their
    // old values.
    if (hasError)
    {
      _oErrorMsg.setVisible(true);
      _oErrorMsg.setText(errMsg);
      if (_oRunContainer.isVisible())
      {
        _oRunContainer.setVisible(false);
      }
      return;
    }
    _oServerRecList = null;
    try
    {
      _oServerRecList = getServerRecords(_dtStart, _dtEnd);
      // The count comes from a separate query. If either call throws, the error is shown and
      // _iRecordCount keeps its previous value.
      _iRecordCount = new LogAccess().getEngineStatusModelCount(_dtStart, _dtEnd);
    }
    catch (ServerTxException e)
    {
      setEx = e;
      AppLog.logMsg(_oErrorMsg, setEx);
    }
    // An empty or failed result hides the table and shows "No Records Found" instead.
    if (_oServerRecList == null || _oServerRecList.size() == 0)
    {
      if (!_oMsgLabel.isVisible())
        _oMsgLabel.setVisible(true);
      _oMsgLabel.setText("No Records Found");
      if (_oRunContainer.isVisible())
      {
        _oRunContainer.setVisible(false);
      }
      return;
    } // no records
    generateResultTable();
  } // searchResult

  /**
   * <code>previousSearchResult</code>
   */
  private void previousSearchResult()
  {
    _oRunContainer.removeAll();
    _iMoreMultiple--;
    // This reads back the start value saved for the page being returned to. It relies on
    // nextSearchResult having stored that index. Previous is only offered when _iMoreMultiple > 0,
    // so the index never goes below 0.
    _lCurrentMoreCount = _oCountChainMap.get(_iMoreMultiple);

    ServerTxException setEx = null;
    _oServerRecList = null;
    try
    {
      _oServerRecList = getServerRecords(_dtStart, _dtEnd);
    }
    catch (ServerTxException e)
    {
      setEx = e;
      AppLog.logMsg(_oErrorMsg, setEx);
    }
    if (_oServerRecList == null || _oServerRecList.size() == 0)
    {
      if (!_oMsgLabel.isVisible())
        _oMsgLabel.setVisible(true);
      _oMsgLabel.setText("No Records Found");
      if (_oRunContainer.isVisible())
      {
        _oRunContainer.setVisible(false);
      }
      return;
    } // no records

    generateResultTable();
  } // previousSearchResult

  /**
   * <code>nextSearchResult</code>
   */
  private void nextSearchResult()
  {
    _oRunContainer.removeAll();
    _iMoreMultiple++;
    // This stores the start value left by the last generateResultTable under the new page index,
    // so previousSearchResult can read it back later. After searchResult the map holds 0 -> -1.
    // One Next adds 1 -> (the 51st record's idRun + 1).
    _oCountChainMap.put(_iMoreMultiple, _lCurrentMoreCount);

    ServerTxException setEx = null;
    _oServerRecList = null;
    try
    {
      _oServerRecList = getServerRecords(_dtStart, _dtEnd);
    }
    catch (ServerTxException e)
    {
      setEx = e;
      AppLog.logMsg(_oErrorMsg, setEx);
    }
    if (_oServerRecList == null || _oServerRecList.size() == 0)
    {
      if (!_oMsgLabel.isVisible())
        _oMsgLabel.setVisible(true);
      _oMsgLabel.setText("No Records Found");
      if (_oRunContainer.isVisible())
      {
        _oRunContainer.setVisible(false);
      }
      return;
    } // no records
    generateResultTable();
  } // next searchResult

  /**
   * <code>generateResultTable</code> used to generate the result of the server
   * log based on the search results starting and ending of the date range
   * specified by the user.
   */
  private void generateResultTable()
  {
    // hide message field
    if (_oMsgLabel.isVisible())
      _oMsgLabel.setVisible(false);

    // grid used to hold query data display
    Grid grid = new Grid();

    grid.setBorderSize(1);
    grid.setCellMargin(5);

    // table row/column
    int row = 0;
    int col = 0;

    if (!_oRunContainer.isVisible())
    {
      _oRunContainer.setVisible(true);
    }
    _oRunContainer.add(grid);

    EngineStatusModel record = null;
    Color color = null;
    String isDisplayString = null;
    String itemCode = null;
    ViewButton viewFld = null;
    boolean oddRow = true;
    TextField tmpField = null;
    Label tmpLabel = null;
    // add table header
    Grid.Cell headerCell = grid.add(col++, row, new Label("Run ID"));
    headerCell.setHorizontalAlignment(4);
    headerCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
    headerCell = grid.add(col++, row, new Label("Server Start"));
    headerCell.setHorizontalAlignment(4);
    headerCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
    headerCell = grid.add(col++, row, new Label("Scheduler Start"));
    headerCell.setHorizontalAlignment(4);
    headerCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
    headerCell = grid.add(col++, row, new Label("Stop Time"));
    headerCell.setHorizontalAlignment(4);
    headerCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
    headerCell = grid.add(col++, row, new Label("Status"));
    headerCell.setHorizontalAlignment(4);
    headerCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
    headerCell = grid.add(col++, row, new Label("Hostname"));
    headerCell.setHorizontalAlignment(4);
    headerCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
    headerCell = grid.add(col++, row, new Label("Startup Mode"));
    headerCell.setHorizontalAlignment(4);
    headerCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
    headerCell = grid.add(col++, row, new Label("Log Details"));
    headerCell.setHorizontalAlignment(4);
    headerCell.setBackground(LookFeel.TABLE_HEADER_COLOR);

    // move down a row
    row++;

    // check server status before go into the loop
    boolean serverRunning = getServerStatus();
    java.util.Iterator it = _oServerRecList.iterator();
    // This is reset to -1 before the loop, so Next is offered only when the loop meets a 51st
    // record.
    _lCurrentMoreCount = -1;

    while (it.hasNext())
    {
      record = (EngineStatusModel) it.next();
      // an extra record beyond the page size marks where the next page starts
      if (row > MAX_MORE_SIZE)
      {
        // The loop reaches here only on the 51st record, because row starts at 1 below the header.
        // That record is not drawn. Its idRun plus one becomes the start value passed to
        // getEngineStatusModel for the next page. For example, an idRun of 1234 gives 1235.
        _lCurrentMoreCount = record.idRun + 1;
        break;
      }
      if (oddRow)
      {
        // The first data row takes the even color, and rows alternate from there.
        color = _oEvenColor; // alternate odd/event rows with different colors
        oddRow = !oddRow;
      }
      else
      {
        color = _oOddColor;
        oddRow = !oddRow;
      }
      col = 0;
      // run ID
      Grid.Cell idCell = grid.add(col++, row, new Label(String.valueOf(record.idRun)));
      idCell.setBackground(color);
      idCell.setHorizontalAlignment(4);

      // server start date and time
      Grid.Cell createCell = grid.add(col++, row, new Label(_oDateFormat.format(record.dtIdle)));
      createCell.setBackground(color);
      createCell.setHorizontalAlignment(4);

      String strDate = null;
      // A missing scheduler start or stop time shows "NA" instead of a formatted date.
      if (record.dtStart == null)
        strDate = "NA";
      else
        strDate = _oDateFormat.format(record.dtStart);
      // scheduler start date and time
      Grid.Cell startCell = grid.add(col++, row, new Label(strDate));
      startCell.setBackground(color);
      startCell.setHorizontalAlignment(4);

      if (record.dtEnd == null)
        strDate = "NA";
      else
        strDate = _oDateFormat.format(record.dtEnd);
      // stop date and time
      Grid.Cell stopCell = grid.add(col++, row, new Label(strDate));
      stopCell.setBackground(color);
      stopCell.setHorizontalAlignment(4);

      // status code
      switch (record.iExitStatus)
      {
        case 0:
          // With exit status 0, "Running" is shown only while the server mode counts as running.
          if (serverRunning)
            isDisplayString = "Running";
          else
            isDisplayString = "Hard Shutdown";
          break;
        case 1:
          isDisplayString = "Graceful Shutdown";
          break;

        case 2:
          isDisplayString = "Immediate Shutdown";
          break;

        case 3:
          isDisplayString = "Hard Shutdown";
          break;

        case 4:
          isDisplayString = "Hard Shutdown";
          break;

        // With exit status 99, "Idle" is shown only if getServerMode answered.
        case 99:
          if (_bServerResponding)
            isDisplayString = "Idle";
          else
            isDisplayString = "Hard Shutdown";
          break;
      }

      Grid.Cell statusCell = grid.add(col++, row, new Label(isDisplayString));
      statusCell.setBackground(color);
      statusCell.setHorizontalAlignment(4);

      // hostname
      Grid.Cell hostNameCell = grid.add(col++, row, new Label(record.stHostname));
      hostNameCell.setBackground(color);
      hostNameCell.setHorizontalAlignment(4);

      // start mode
      Grid.Cell manualCell = null;
      if (record.iManualStart == 1)
        manualCell = grid.add(col++, row, new Label("manual"));
      else
        manualCell = grid.add(col++, row, new Label("auto"));
      manualCell.setBackground(color);
      manualCell.setHorizontalAlignment(4);

      // log details
      Grid.Cell viewCell = null;
      // don't show view log if SHUTDOWN_IDLE; no harm to also prevent NULL since that 
      // is true also for SHUTDOWN_IDLE state but just for safety
      // if job record inst ID is NULL, then there will be no log record (not even log 0 file)
      // since that is the beginning of the idle state, so also don't allow view btn on that case also.
      if (record.iExitStatus == 99 || record.dtStart == null)
        viewCell = grid.add(col++, row, new Label("NA"));
      else
        viewCell = grid.add(col++, row, new ViewButton(record.idRun));
      viewCell.setBackground(color);
      viewCell.setHorizontalAlignment(4);

      // move down a row
      row++;
    } // while

    // add statistics label at the bottom next the start page statis buttons
    grid.add(0, row, _oStatsLabel).setLineWrap(false);
    // The label shows the first record number of the page. For example, _iMoreMultiple 2 gives "(
    // 101 of N )". N is the count from the last successful searchResult.
    _oStatsLabel.setText("( " + ((_iMoreMultiple * MAX_MORE_SIZE) + 1) + " of " + _iRecordCount + " )");
    Grid.Cell prevCell = null;
    // Previous is offered only after at least one Next.
    if (_iMoreMultiple > 0)
    {
      prevCell = grid.add(1, row, _oPreviousBtn);
      // Once the table is built, col equals the number of columns, 8. A span of col - 1 covers
      // every column after the stats label.
      prevCell.setColumnSpan(col - 1);
      prevCell.setHorizontalAlignment(8);
    }
    // Next is offered only when the loop found a 51st record.
    if (_lCurrentMoreCount != -1)
    {
      if (prevCell == null)
      {
        Grid.Cell moreCell = grid.add(1, row, _oMoreBtn);
        moreCell.setColumnSpan(col - 1);
        moreCell.setHorizontalAlignment(8);
      }
      else
      {
        // When both buttons apply, Next is added into the Previous cell instead of taking a cell
        // of its own.
        prevCell.add(Filler.createHorizontalStrut(10));
        prevCell.add(_oMoreBtn);
      }
      _oRunContainer.add(Filler.createVerticalStrut(2));
    }
  } // generateResultTable
} // end of class ServerLogPanelCore
