/*
 * Builds the audit-trail search tab, where the user picks a user, an action and a start and end
 * date and time, then presses Search. The constructor lays out the widgets and then fills both
 * selectors, whose models must exist before any search runs. Search calls generateResults, which
 * resets paging, queries AuditAccess and keeps the matching records in _oSearchList.
 * buildResultGrid then shows up to 35 records from that cached list. Next and Previous only move
 * the page counters and rebuild from the same list without querying the server again.
 */
package dranovel.jobserver.webapp.audit;

import echopoint.PushButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import nextapp.echo.Button;
import nextapp.echo.Color;
import nextapp.echo.Container;
import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.SelectField;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.AuditAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.core.acl.AuditModel;
import dranovel.jobserver.webapp.common.AppErrorException;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.JScriptDateField;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.jobserver.webapp.common.MyTimeField;
import dranovel.wgf.base.HelpPanel;

public class AuditTrailPanelTab extends Panel
		implements ActionListener   
{
	/**
	 * Length of the three action arrays: slot 0 holds the "--All--" entry and slots 1 to 62 hold
	 * one entry per action code, so every code from 1 to 62 has a slot.
	 */
	private static final int ACTION_COUNT = 63;
	private AuditTrailInstance _oAppInstance = null;
	private PushButton _oSubmitBtn= null;
	private TextField _oStartDateField = null;
	private MyTimeField _oStartTimeField = null;
	private TextField _oEndDateField = null;
	private MyTimeField _oEndTimeField = null;
	private Container _oRunContainer = null;
	private Label _oMsgLabel = null;
	private Label _oErrorLabel = new Label();	
	
	/**
	 * Used both ways: it parses the user's date and time text into the query range, and it formats
	 * each record's date in the results table.
	 */
	private SimpleDateFormat _oUserDateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm a"); 
	
	private Color _oOddColor = LookFeel.ODD_COLOR;
	private Color _oEvenColor = LookFeel.EVEN_COLOR;
	
	/**
	 * Replaced on each search by the list AuditAccess returns; paging then reads from it by index.
	 */
	private List _oSearchList = new LinkedList(); //Must be reset everytime search is pushed
	private SelectField _oActionSelector = null;
	/**
	 * Holds the action code for each selector entry in display order, so the selected index maps
	 * straight to a code; index 0 holds -1 for "--All--".
	 */
	private int[] _arActionType = null;
	/**
	 * Holds the selector labels, index-aligned with _arActionType.
	 */
	private String[] _arActions = null;
	/**
	 * Indexed by action code, not by display position, so a record's tAction can be turned into
	 * its name in a single lookup.
	 */
	private String[] _arActionsOrdered = null;
	
	private SelectField _oUserSelector = null;
	/**
	 * The selector's entries: slot 0 is "--All--", slots 1 and 2 are fixed names, and server users
	 * follow from slot 3, so the selected index is also the array index.
	 */
	private String[] _arUserName = null;

	private Label _oStatsLabel = new Label();
	private Button _oMoreBtn =  new Button("Next-->");
	private Button _oPreviousBtn =  new Button("<--Previous");
	/**
	 * Before a build this is the index of the first record to show; after the build it is one past
	 * the last record shown.
	 */
	private int _iCurrentMoreCount = 0;
	/**
	 * Page size: at most this many records per results grid.
	 */
	private static final int MAX_MORE_SIZE = 35;
	/**
	 * Total number of records returned by the last search; it drives the range label.
	 */
	private int _iRecordCount = 0;
	/**
	 * Zero-based page number: Search resets it to 0, Next adds 1 and Previous subtracts 1.
	 */
	private int _iMoreMultiple = 0;
    /**
     * One-based first and last record numbers shown in the range label below the results.
     */
    private int _iTmpStartSize = 0;
    private int _iTmpEndSize = 0;
    /**
     * Created once on the first search and reset to the parsed times on each later search.
     */
    private Calendar _calTmpStart = null;
    private Calendar _calTmpEnd = null;
	
    
	/**
	 * Only the one-argument constructor can be called from other classes.
	 */
	private AuditTrailPanelTab()
	{
		//Not Used
	}
	
	/**
	 * Builds the widgets top-down and fills the selector models last, because both fill methods
	 * write into the SelectFields created here. If loading users fails, the error goes to the
	 * error label and _arUserName stays null.
	 */
	public AuditTrailPanelTab(AuditTrailInstance oAppInstance)
	{	
		Grid oGrid = null;
		Grid oInnerGrid = null;
		
		_oAppInstance = oAppInstance;
		setHorizontalAlignment(2);
		String stURLTmp = "help-docs/auditTrail-help.html";
		add(new HelpPanel(stURLTmp, 580, 570)); 
		add(Filler.createVerticalStrut(5));

		// The Next and Previous buttons are created once, with their listener, and the same
		// instances are re-added to each new results grid.
		_oMoreBtn.addActionListener(this);
		_oMoreBtn.setForeground(Color.BLUE);
		_oPreviousBtn.addActionListener(this);
		_oPreviousBtn.setForeground(Color.BLUE);
		_oStatsLabel.setForeground(Color.BLUE);
		
		oGrid = null;
		oGrid = new Grid();
		this.add(oGrid);
		//User and Action Selector
		oGrid.add(0, 0, new Label(" (Choose User)"));
		oGrid.add(1, 0, new Label(" (Choose Action)"));
		_oUserSelector = new SelectField();
		oGrid.add(0, 1, _oUserSelector).setInsets(new Insets(0,0, 10, 0));
		_oActionSelector = new SelectField();
		oGrid.add(1, 1, _oActionSelector);

		add(Filler.createVerticalStrut(10));
		Grid.Cell oCell = null;
		oInnerGrid = new Grid();
		add(oInnerGrid);
		// TimeComponents
		_oStartDateField = new JScriptDateField(Calendar.getInstance());
		// The defaults cover a whole day: the start time is midnight and the end time is one
		// minute before the next midnight.
		_oStartTimeField = new MyTimeField("12:00 AM");
		_oEndDateField = new JScriptDateField(Calendar.getInstance());
		_oEndTimeField = new MyTimeField("11:59 PM");

		oCell = oInnerGrid.add(0,0,new Label("(Specify Time Range)"));
		oCell.setInsets(new Insets(0, 10,0,3));
		oCell.setHorizontalAlignment(4);
		oCell.setColumnSpan(4);
		
		oInnerGrid.add(0, 1, new Label("Start Time:"));
		oInnerGrid.add(2, 1, new Label("End Time:"));
		oInnerGrid.add(0, 2, _oStartDateField).setInsets(new Insets(0,0, 5, 0));
		oInnerGrid.add(1, 2, _oStartTimeField).setInsets(new Insets(0,0, 30, 0));
		oInnerGrid.add(2, 2, _oEndDateField).setInsets(new Insets(0,0, 5, 0));
		oInnerGrid.add(3, 2, _oEndTimeField).setInsets(new Insets(0,0, 5, 0));

		// Submit btn
		add(Filler.createVerticalStrut(10));
		_oSubmitBtn = new PushButton("Search");
		_oSubmitBtn.addActionListener(this);
		add(_oSubmitBtn);
		
		// ErrorLabel
		_oErrorLabel.setVisible(false);
		_oErrorLabel.setForeground(Color.RED);
		add(Filler.createHorizontalStrut(10));
		add(_oErrorLabel);
		
		add(Filler.createVerticalStrut(20));
		_oMsgLabel = new Label("No Records Selected");
		_oMsgLabel.setVisible(false);
		_oMsgLabel.setForeground(Color.BLUE);
		add(_oMsgLabel);

		//Result Container
		_oRunContainer = new Container();
		add(_oRunContainer);
		add(Filler.createVerticalStrut(20));
		
		//generate action and user models
		try{
			generateActionModel();
			generateUserNameModel();
		}catch(ServerTxException serException){
			AppLog.logMsg(_oErrorLabel, serException);
		}
	}	
	
	/**
	 * Handles Search, Next and Previous. Being synchronized, one event at a time runs on this tab,
	 * so the shared paging fields are never updated by two events at once.
	 */
	public synchronized void actionPerformed(ActionEvent oEvent)
	{
		// Clears any message or error from the previous event before handling this one.
		if(_oMsgLabel.isVisible())
			_oMsgLabel.setVisible(false);
		
		if(_oErrorLabel.isVisible())
			_oErrorLabel.setVisible(false);
		
		if(oEvent.getSource() == _oMoreBtn)
		{
			// Each build adds a new grid to the container, so the old grid must be removed first
			// or the pages would stack up.
			_oRunContainer.removeAll(); //Must remove previous results
			_iMoreMultiple += 1;
			buildResultGrid();
		}
		else if(oEvent.getSource() == _oPreviousBtn)
		{
			_oRunContainer.removeAll(); //Must remove previous results
			_iMoreMultiple -= 1;
			// Previous moves back to the page's first record. For example, going from page 2 to
			// page 1 sets the start to 1 × 35 = 35. The check below keeps the start at 0 or above.
			_iCurrentMoreCount = _iMoreMultiple * MAX_MORE_SIZE; //first record of the previous page
			if(_iCurrentMoreCount < 0)
				_iCurrentMoreCount = 0;
			buildResultGrid();
		}
		
		// Submit Push
		else if(oEvent.getSource() == _oSubmitBtn)
		{
			try{
				// A failed parse or a server error ends here, with the message sent to the error
				// label and the results area left empty.
				_oRunContainer.removeAll(); //Must remove previous results
				generateResults();
			}catch(AppErrorException oException){
				AppLog.logMsg(_oErrorLabel, oException);
			}catch(ServerTxException oException){
				AppLog.logMsg(_oErrorLabel, oException);
			}
			
		}
	}
	
	/**
	 * Resets paging, parses the date range, runs one of four AuditAccess queries chosen by the
	 * selectors, and then either shows "No Records Found" or builds the first page.
	 */
	private void generateResults() throws AppErrorException, ServerTxException
	{
		Date dtStart;
		Date dtEnd;
		
		//clean variables required for getActions calls
		_oSearchList.clear();
		_iCurrentMoreCount = 0;	
		_iMoreMultiple = 0;
		String stStartDateTime = null;
		String stEndDateTime = null;
	
		try{
			// The date text and the time text are joined with a space and must match the pattern
			// of _oUserDateFormat as a whole; if either parse fails, the exception is turned into
			// the "Date range not in valid format" error.
			dtStart = _oUserDateFormat.parse(_oStartDateField.getText()+" "+_oStartTimeField.getText());
			dtEnd = _oUserDateFormat.parse(_oEndDateField.getText()+" "+_oEndTimeField.getText());
		}catch(ParseException oEx){
			throw new AppErrorException("Date range not in valid format");
		}
			
		if(_calTmpStart == null)
			_calTmpStart =Calendar.getInstance();
		if(_calTmpEnd == null)
			_calTmpEnd = Calendar.getInstance();
		
		_calTmpStart.setTime(dtStart);
		_calTmpEnd.setTime(dtEnd);

		int[] arActions = new int[1];
		// Index 0 in either selector means "--All--". The four branches cover all users and all
		// actions, one user with all actions, one action for all users, and one user with one
		// action.
		if((_oActionSelector.getSelectedIndex() == 0) && (_oUserSelector.getSelectedIndex() == 0))
		{
			_oSearchList = AuditAccess.getAllActions(_calTmpStart, _calTmpEnd);
		}
		else if(_oActionSelector.getSelectedIndex() == 0)//all actions for one user
		{	
			_oSearchList = AuditAccess.getAllActionsByUser(_arUserName[_oUserSelector.getSelectedIndex()], _calTmpStart, _calTmpEnd);
		}
		else if(_oUserSelector.getSelectedIndex() == 0)//one action for all users
		{
			// The selector index is looked up in _arActionType to get the action code; the query
			// takes an array of codes, here always of length one.
			arActions[0] = _arActionType[_oActionSelector.getSelectedIndex()];
			_oSearchList = AuditAccess.getActions(arActions, _calTmpStart, _calTmpEnd);
		}
		else //specified user for specific action over time range
		{
			arActions[0] = _arActionType[_oActionSelector.getSelectedIndex()];
			_oSearchList = AuditAccess.getActionsByUser(_arUserName[_oUserSelector.getSelectedIndex()], arActions, _calTmpStart, _calTmpEnd);
		}
		// The total is saved for the range label in buildResultGrid.
		_iRecordCount = _oSearchList.size();
		if((_oSearchList == null) || (_oSearchList.size() == 0)){ //no matching search parameters
			_oMsgLabel.setVisible(true);
			_oMsgLabel.setText("No Records Found");	
		}else
			buildResultGrid();
	}
	
	/**
	 * Builds one page: a header row, up to MAX_MORE_SIZE data rows starting at _iCurrentMoreCount,
	 * and a bottom row with the record range label and whichever navigation buttons apply.
	 */
	private void buildResultGrid()
	{
		if(_oMsgLabel.isVisible())
			_oMsgLabel.setVisible(false);
		
		Grid oGrid = new Grid();
		oGrid.setBorderSize(1);
		oGrid.setCellMargin(5);
		boolean bIsEven = true;
		int iDisplayCount = 0;
		Color oTmpColor = null;
		String stAction = null;
		String stActionDetail = null;
		
		int iRow = 0;
		int iCol = 0;
		int iStart = 0;
		int iEnd = 0;
		int iMoreCount = 0;
		
		if(!_oRunContainer.isVisible())
			_oRunContainer.setVisible(true);
		// The new grid is added before any cells are filled, so the container always holds exactly
		// this one grid after a removeAll.
		_oRunContainer.add(oGrid);
	
		Grid.Cell oCell = null;
		Grid.Cell oCell2 = null;
		Grid.Cell oCell3 = null;
		Grid.Cell oCell4 = null;
	
		// loop to add table hdrs
	    iStart = iRow;
		iCol = 0;
	    {
			oCell = null;
			oCell = oGrid.add(iCol, iRow, new Label("Action Date"));
			oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);		
			oCell.setHorizontalAlignment(4);
			iCol++;	
			
			oCell = null;
			oCell = oGrid.add(iCol, iRow, new Label("Username"));
			oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
			oCell.setHorizontalAlignment(4);
			iCol++;	
			
			oCell = null;
			oCell = oGrid.add(iCol, iRow, new Label("Action Name"));
			oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
			oCell.setHorizontalAlignment(4);
			iCol++;	
	
			oCell = null;
			oCell = oGrid.add(iCol, iRow, new Label("Action Properties"));
			oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
			oCell.setHorizontalAlignment(4);
			iCol++;	
			
			oCell = null;
			oCell = oGrid.add(iCol, iRow, new Label("Action Details"));
			oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
			oCell.setHorizontalAlignment(4);
			iCol++;	
	    }
	
	    iRow++;
	    iEnd = iRow;
	    iStart=0;
	    
	    // Sets the end index for this page, exclusive. For example, with 80 records and a start of
	    // 70, 70 + 35 = 105 is more than 80, so the page ends at 80; with a start of 35 it ends at
	    // 70.
	    if( (_iCurrentMoreCount+MAX_MORE_SIZE) > _oSearchList.size())
	    {
	    	iMoreCount = _oSearchList.size();
	    }
	    else //more than one page
	    {
	    	iMoreCount =  _iCurrentMoreCount+MAX_MORE_SIZE;
	    }
			
		for(iDisplayCount = _iCurrentMoreCount; iDisplayCount < iMoreCount; iDisplayCount++) 
		{
			AuditModel oTmp = (AuditModel)_oSearchList.get(iDisplayCount);
			// Row colors alternate, starting with the even color on the first data row of every
			// page.
			if(bIsEven)
			{
				oTmpColor = _oEvenColor;
				bIsEven = false;
			}
			else
			{
				oTmpColor = _oOddColor;
				bIsEven = true;
			}
			
			iCol=0;
			{
				// dtAction is read through getTime and formatted with the same pattern the search
				// fields use.
				String stTmpDate = _oUserDateFormat.format(oTmp.dtAction.getTime()); //Applying a date formatter
				oCell = oGrid.add(iCol, iRow, new Label(stTmpDate));
				oCell.setBackground(oTmpColor);
				oCell.setHorizontalAlignment(4);
				iCol++;
				oCell2 = oGrid.add(iCol, iRow, new Label(oTmp.stUserName));
				oCell2.setBackground(oTmpColor);
				oCell2.setHorizontalAlignment(4);
				iCol++;
				// tAction is used directly as an index, so it must lie between 0 and 62 to find a
				// name.
				stAction = _arActionsOrdered[oTmp.tAction];
				oCell3 = oGrid.add(iCol, iRow, new Label(stAction));
				oCell3.setBackground(oTmpColor);
				oCell3.setHorizontalAlignment(4);
				oCell3.setLineWrap(false);				
				iCol++;
				// The properties column shows the record's key with a prefix chosen by its action
				// code; see buildActionProperty.
				stActionDetail = buildActionProperty(oTmp);
				oCell4 = oGrid.add(iCol, iRow, new Label(stActionDetail));
				oCell4.setBackground(oTmpColor);
				oCell4.setHorizontalAlignment(4);
				oCell4.setLineWrap(false);
				iCol++;
				oCell4 = oGrid.add(iCol, iRow, new Label(oTmp.stDetail));
				oCell4.setBackground(oTmpColor);
				oCell4.setHorizontalAlignment(4);
				iCol++;
			}
			iRow++;
		}
		// This now points one past the last row shown, which is where Next starts and what the
		// Next check below compares against.
		_iCurrentMoreCount = iMoreCount;
		
		//Record range label at the bottom-left of the results
		oCell = null;
		oCell = oGrid.add(0, iRow, _oStatsLabel);
		oCell.setColumnSpan(2);
	
		//It is the running # of records with respect to the size this query was initialized
		_iTmpStartSize = (_iMoreMultiple * MAX_MORE_SIZE)+1;
		// With fewer than 35 records there is only one page, so the end is the count of rows
		// shown; otherwise it is start + 34. For 80 records, page 2 gives 71 to 105, which the
		// check below clamps to 71 to 80.
		if(_iRecordCount < MAX_MORE_SIZE) //this is the case where we are only displaying 1 page
		{
			_iTmpEndSize = _iCurrentMoreCount;
		}
		else // > 1 page
		{
			_iTmpEndSize = (_iTmpStartSize + MAX_MORE_SIZE)-1;
		}
		if(_iTmpEndSize > _iRecordCount) //detect for the last page
			_iTmpEndSize = _iRecordCount;
		_oStatsLabel.setText("( "+_iTmpStartSize +"-"+_iTmpEndSize+" of "+_iRecordCount+" )");
		
		//Add navigation buttons to bottom-right of return
		oCell = null;
		// The buttons go in one cell that starts at column 2. iCol is 5 after the header and after
		// every data row, so the span is 4.
		oCell = oGrid.add(2, iRow, Filler.createHorizontalStrut(1));
		oCell.setColumnSpan(iCol-1); //narrowing the space for the column
		oCell.setHorizontalAlignment(8);
	
		// Previous appears only after the first page.
		if(_iMoreMultiple > 0)
		{
			oCell.add(_oPreviousBtn);
			oCell.add(Filler.createHorizontalStrut(10));
		}
		
		// Next appears only while records remain beyond this page. For example, with 80 records,
		// after a page ends at 80 the button is left out.
		if(_iCurrentMoreCount < _oSearchList.size())
		{
			oCell.add(_oMoreBtn);
		}
	}
	
	/*
	 * NOTE: _arActionType/_arActions hold the selector entries in display order,
	 * _arActionsOrdered maps an action code to its display name
	 */
	private void generateActionModel()
	{
		// Each entry is written at iActionIndex and the index is then advanced, so the order of
		// the blocks below is the order the selector shows. There are 63 blocks in all, which
		// fills every slot of both arrays.
		_arActionType = new int[ACTION_COUNT];
		_arActions = new String[ACTION_COUNT];
		
		int iActionIndex = 0;
		_arActionType[iActionIndex] = -1;
		_arActions[iActionIndex] = "--All--"; //trigger for trapping the --All-- case
		iActionIndex++;
		
		_arActionType[iActionIndex] = 39;
		_arActions[iActionIndex] = "Workbench Login";
		iActionIndex++;
		
		_arActionType[iActionIndex] = 49;
		_arActions[iActionIndex] = "Agent Add";
		iActionIndex++;
		
		_arActionType[iActionIndex] = 50;
		_arActions[iActionIndex] = "Agent Update";
		iActionIndex++;
				
		_arActionType[iActionIndex] = 51;
		_arActions[iActionIndex] = "Agent Delete";
		iActionIndex++;

		_arActionType[iActionIndex] = 52;
		_arActions[iActionIndex] = "Agent/Partition Add";
		iActionIndex++;
		
		_arActionType[iActionIndex] = 54;
		_arActions[iActionIndex] = "Agent/Partition Update";
		iActionIndex++;
				
		_arActionType[iActionIndex] = 53;
		_arActions[iActionIndex] = "Agent/Partition Delete";
		iActionIndex++;
		
		_arActionType[iActionIndex] = 44;
		_arActions[iActionIndex] = "App Add";
		iActionIndex++;

		_arActionType[iActionIndex] = 45;
		_arActions[iActionIndex] = "App Delete";
		iActionIndex++;

		_arActionType[iActionIndex] = 46;
		_arActions[iActionIndex] = "App Copy";
		iActionIndex++;

		_arActionType[iActionIndex] = 48;
		_arActions[iActionIndex] = "App Edit Settings";
		iActionIndex++;

		_arActionType[iActionIndex] = 47;
		_arActions[iActionIndex] = "App Edit Properties";
		iActionIndex++;

		_arActionType[iActionIndex] = 1;
		_arActions[iActionIndex] = "Job Add";
		iActionIndex++;

		_arActionType[iActionIndex] = 2;
		_arActions[iActionIndex] = "Job Delete";
		iActionIndex++;

		_arActionType[iActionIndex] = 3;
		_arActions[iActionIndex] = "Job Copy";
		iActionIndex++;

		_arActionType[iActionIndex] = 4;
		_arActions[iActionIndex] = "Job Edit Attributes";
		iActionIndex++;

		_arActionType[iActionIndex] = 5;
		_arActions[iActionIndex] = "Job Edit Schedule";
		iActionIndex++;

		_arActionType[iActionIndex] = 6;
		_arActions[iActionIndex] = "Job Edit Workflow Chain";
		iActionIndex++;

		_arActionType[iActionIndex] = 55;
		_arActions[iActionIndex] = "Job Retired";
		iActionIndex++;

		_arActionType[iActionIndex] = 56;
		_arActions[iActionIndex] = "Job Unretired";
		iActionIndex++;
		
		_arActionType[iActionIndex] = 7;
		_arActions[iActionIndex] = "Manually Run Job";
		iActionIndex++;

		_arActionType[iActionIndex] = 8;
		_arActions[iActionIndex] = "Tasklet Add";
		iActionIndex++;

		_arActionType[iActionIndex] = 9;
		_arActions[iActionIndex] = "Tasklet Delete";
		iActionIndex++;

		_arActionType[iActionIndex] = 10;
		_arActions[iActionIndex] = "Tasklet Settings";
		iActionIndex++;
		
		_arActionType[iActionIndex] = 11;
		_arActions[iActionIndex] = "Tasklet Edit Properties";
		iActionIndex++;
		
		_arActionType[iActionIndex] = 12;
		_arActions[iActionIndex] = "Tasklet Edit Bean Mappings";
		iActionIndex++;

		_arActionType[iActionIndex] = 13;
		_arActions[iActionIndex] = "All Component/Bundle Reload";
		iActionIndex++;
		
		_arActionType[iActionIndex] = 40;
		_arActions[iActionIndex] = "Component/Bundle Delete";
		iActionIndex++;
		
		_arActionType[iActionIndex] = 41;
		_arActions[iActionIndex] = "Component/Bundle Upload";
		iActionIndex++;
		
		_arActionType[iActionIndex] = 42;
		_arActions[iActionIndex] = "Component/Bundle All Recompile";
		iActionIndex++;
		
		_arActionType[iActionIndex] = 43;
		_arActions[iActionIndex] = "Component/Bundle Recompile";
		iActionIndex++;
		
		_arActionType[iActionIndex] = 14;
		_arActions[iActionIndex] = "Dependency Rule Add";
		iActionIndex++;

		_arActionType[iActionIndex] = 15;
		_arActions[iActionIndex] = "Dependency Rule Edit";
		iActionIndex++;

		_arActionType[iActionIndex] = 16;
		_arActions[iActionIndex] = "Dependency Rule Delete";
		iActionIndex++;

		_arActionType[iActionIndex] = 17;
		_arActions[iActionIndex] = "Partition Add";
		iActionIndex++;

		_arActionType[iActionIndex] = 18;
		_arActions[iActionIndex] = "Partition Edit";
		iActionIndex++;

		_arActionType[iActionIndex] = 19;
		_arActions[iActionIndex] = "Partition Delete";
		iActionIndex++;

		_arActionType[iActionIndex] = 20;
		_arActions[iActionIndex] = "Group Add";
		iActionIndex++;

		_arActionType[iActionIndex] = 21;
		_arActions[iActionIndex] = "Group Edit";
		iActionIndex++;

		_arActionType[iActionIndex] = 22;
		_arActions[iActionIndex] = "Group Delete";
		iActionIndex++;

		_arActionType[iActionIndex] = 23;
		_arActions[iActionIndex] = "Server Start";
		iActionIndex++;

		_arActionType[iActionIndex] = 37;
		_arActions[iActionIndex] = "Server Quiescent Start";
		iActionIndex++;

		_arActionType[iActionIndex] = 24;
		_arActions[iActionIndex] = "Server Stop";
		iActionIndex++;

		_arActionType[iActionIndex] = 25;
		_arActions[iActionIndex] = "System Job Scheduling Enabled";
		iActionIndex++;

		_arActionType[iActionIndex] = 26;
		_arActions[iActionIndex] = "System Job Scheduling Disabled";
		iActionIndex++;
		
		_arActionType[iActionIndex] = 38;
		_arActions[iActionIndex] = "System Job Processing Enabled";
		iActionIndex++;

		_arActionType[iActionIndex] = 36;
		_arActions[iActionIndex] = "System Job Processing Disabled";
		iActionIndex++;

		_arActionType[iActionIndex] = 27;
		_arActions[iActionIndex] = "User Add";
		iActionIndex++;

		_arActionType[iActionIndex] = 28;
		_arActions[iActionIndex] = "User Delete";
		iActionIndex++;

		_arActionType[iActionIndex] = 29;
		_arActions[iActionIndex] = "User Edit Info";
		iActionIndex++;

		_arActionType[iActionIndex] = 30;
		_arActions[iActionIndex] = "User Edit Password";
		iActionIndex++;

		_arActionType[iActionIndex] = 31;
		_arActions[iActionIndex] = "User Edit Group Rights";
		iActionIndex++;

		_arActionType[iActionIndex] = 32;
		_arActions[iActionIndex] = "User Edit Partition Rights";
		iActionIndex++;

		_arActionType[iActionIndex] = 33;
		_arActions[iActionIndex] = "User Edit Application Rights";
		iActionIndex++;

		_arActionType[iActionIndex] = 34;
		_arActions[iActionIndex] = "Delete Job From Queue";
		iActionIndex++;

		_arActionType[iActionIndex] = 35;
		_arActions[iActionIndex] = "Edit Job In Queue";
		iActionIndex++;
		
		_arActionType[iActionIndex] = 57;
		_arActions[iActionIndex] = "Import Job";
		iActionIndex++;
		
		_arActionType[iActionIndex] = 58;
		_arActions[iActionIndex] = "Import Partition";
		iActionIndex++;
		
		_arActionType[iActionIndex] = 59;
		_arActions[iActionIndex] = "Import Group";
		iActionIndex++;
		
		_arActionType[iActionIndex] = 60;
		_arActions[iActionIndex] = "Export Job";
		iActionIndex++;
		
		_arActionType[iActionIndex] = 61;
		_arActions[iActionIndex] = "Export Partition";
		iActionIndex++;
		
		_arActionType[iActionIndex] = 62;
		_arActions[iActionIndex] = "Export Group";
		iActionIndex++;
		
		// The selector is built from the labels alone; generateResults maps the chosen index back
		// to a code through _arActionType.
		DefaultSelectFieldModel oModel = new DefaultSelectFieldModel(_arActions);
		_oActionSelector.setModel(oModel);

		iActionIndex = 0;
		// These are set by code rather than in display order. Slots 0 to 62 are each assigned once
		// below, so every code in that range has a name.
		_arActionsOrdered = new String[ACTION_COUNT];
		_arActionsOrdered[iActionIndex++] = "--All--"; //trigger for trapping the --All-- case
		_arActionsOrdered[44] = "App Add";
		_arActionsOrdered[45] = "App Delete";
		_arActionsOrdered[46] = "App Copy";
		_arActionsOrdered[48] = "App Edit Settings";
		_arActionsOrdered[47] = "App Edit Properties";		
		
		_arActionsOrdered[1] = "Job Add";
		_arActionsOrdered[2] = "Job Delete";
		_arActionsOrdered[3] = "Job Copy";
		_arActionsOrdered[4] = "Job Edit Attributes";
		_arActionsOrdered[5] = "Job Edit Schedule";
		_arActionsOrdered[6] = "Job Edit Workflow Chain";
		_arActionsOrdered[7] = "Manually Run Job";
		_arActionsOrdered[55] = "Job Retired";
		_arActionsOrdered[56] = "Job UnRetired";		
		_arActionsOrdered[8] = "Tasklet Add";
		_arActionsOrdered[9] = "Tasklet Delete";
		_arActionsOrdered[10] = "Tasklet Settings";
		_arActionsOrdered[11] = "Tasklet Edit Properties";
		_arActionsOrdered[12] = "Tasklet Edit Bean Mappings";
		_arActionsOrdered[13] = "All Component/Bundle Reload";
		_arActionsOrdered[40] = "Component/Bundle Delete";
		_arActionsOrdered[41] = "Component/Bundle Upload";
		_arActionsOrdered[43] = "Component/Bundle Recompile";
		_arActionsOrdered[42] = "Component/Bundle All Recompile";
		_arActionsOrdered[14] = "Dependency Rule Add";
		_arActionsOrdered[15] = "Dependency Rule Edit";
		_arActionsOrdered[16] = "Dependency Rule Delete";
		_arActionsOrdered[17] = "Partition Add";
		_arActionsOrdered[18] = "Partition Edit";
		_arActionsOrdered[19] = "Partition Delete";
		_arActionsOrdered[20] = "Group Add";
		_arActionsOrdered[21] = "Group Edit";
		_arActionsOrdered[22] = "Group Delete";
		_arActionsOrdered[23] = "Server Start";
		_arActionsOrdered[24] = "Server Stop";
		_arActionsOrdered[25] = "System Job Scheduling Enabled";
		_arActionsOrdered[26] = "System Job Scheduling Disabled";
		_arActionsOrdered[27] = "User Add";
		_arActionsOrdered[28] = "User Delete";
		_arActionsOrdered[29] = "User Edit Info";
		_arActionsOrdered[30] = "User Edit Password";
		_arActionsOrdered[31] = "User Edit Group Rights";
		_arActionsOrdered[32] = "User Edit Partition Rights";
		_arActionsOrdered[33] = "User Edit Application Rights";
		_arActionsOrdered[34] = "Delete Job From Queue";
		_arActionsOrdered[35] = "Edit Job In Queue";
		_arActionsOrdered[39] = "WorkBench Login";
		_arActionsOrdered[36] = "System Job Processing Disabled";
		_arActionsOrdered[38] = "System Job Processing Enabled";	
		_arActionsOrdered[37] = "Server Quiescent Start";	
		_arActionsOrdered[49] = "Agent Add";
		_arActionsOrdered[50] = "Agent Update";
		_arActionsOrdered[51] = "Agent Delete";
		_arActionsOrdered[52] = "Agent/Partition Add";
		_arActionsOrdered[53] = "Agent/Partition Delete";
		_arActionsOrdered[54] = "Agent/Partition Update";
		_arActionsOrdered[57] = "Import Job";
		_arActionsOrdered[58] = "Import Partition";
		_arActionsOrdered[59] = "Import Group";
		_arActionsOrdered[60] = "Export Job";
		_arActionsOrdered[61] = "Export Partition";
		_arActionsOrdered[62] = "Export Group";
	}
	
	/**
	 * Asks UserAccess for all users and builds the user selector from three fixed entries followed
	 * by those names in the order returned. A ServerTxException from the server call is passed on
	 * to the constructor.
	 */
	private void generateUserNameModel() throws ServerTxException
	{
		UserAccess oUserAccess = new UserAccess();
		DefaultSelectFieldModel oModel = null;
		ArrayList arUserNames = null;
		arUserNames = oUserAccess.getAllUsers();
		// Three extra slots are added for the fixed entries, so user i from the server goes to
		// slot i + 3.
		_arUserName = new String[arUserNames.size()+3];
		_arUserName[0] = "--All--";
		_arUserName[1] = "admin-tool";
		_arUserName[2] = "failed-login";
		for(int iIndex = 0; iIndex < arUserNames.size(); iIndex++){
			_arUserName[iIndex+3] = (String)arUserNames.get(iIndex);
		}
		oModel = new DefaultSelectFieldModel(_arUserName);
		_oUserSelector.setModel(oModel);
	}
	
	/*
	 * Builds the "Action Properties" text from the action code and its key
	 */
	private String buildActionProperty(AuditModel oTmp)
	{ 
		// A null key always gives "NA", whatever the action. Otherwise the switch adds a prefix
		// naming what the key identifies, such as "job id=" for code 1. Codes like 23, 24, 13 and
		// 42, and any code not listed, show the key with no prefix.
		String stTmpString = null;
		if(oTmp.stKey == null)
		{
			stTmpString = "NA";
		}
		else
		{
			String stTmp = null;
			
			switch (oTmp.tAction){
				case 44:{
					stTmpString = "new app id="+oTmp.stKey;
					break;
				}
				case 47:{
					stTmpString = "app id="+oTmp.stKey;
					break;
				}
				case 46:{
					stTmpString = "new app id="+oTmp.stKey;
					break;
				}
				case 45:{
					stTmpString = "app id="+oTmp.stKey;
					break;
				}
				case 48:{
					stTmpString = "app id="+oTmp.stKey;
					break;
				}				
				case 1:{
					stTmpString = "job id="+oTmp.stKey;
					break;
				}
				case 8:{
					stTmpString = "job/task id="+oTmp.stKey;
					break;
				}
				case 3:{
					stTmpString = "new job id="+oTmp.stKey;
					break;
				}
				case 2:{
					stTmpString = "job id="+oTmp.stKey;
					break;
				}
				case 9:{
					stTmpString = "job/task id="+oTmp.stKey;
					break;
				}
				case 4:{
					stTmpString = "job id="+oTmp.stKey;
					break;
				}
				case 5:{
					stTmpString = "job id="+oTmp.stKey;
					break;
				}
				case 6:{
					stTmpString = "job id="+oTmp.stKey;
					break;
				}
				case 10:{
					stTmpString = "job/task id="+oTmp.stKey;
					break;
				}
				case 11:{
					stTmpString = "job id="+oTmp.stKey;
					break;
				}
				case 12:{
					stTmpString = "job/task id="+oTmp.stKey;
					break;
				}
				case 55:{
					stTmpString = "job id="+oTmp.stKey;
					break;
				}
				case 56:{
					stTmpString = "job id="+oTmp.stKey;
					break;
				}
				case 7:{
					stTmpString = "job id="+oTmp.stKey;
					break;
				}
				case 20:{
					stTmpString = "group name="+oTmp.stKey;
					break;
				}
				case 21:{
					stTmpString = "group id="+oTmp.stKey;
					break;
				}
				case 22:{
					stTmpString = "group id="+oTmp.stKey;
					break;
				}
				case 14:{
					stTmpString = "rule name="+oTmp.stKey;
					break;
				}
				case 15:{
					stTmpString = "rule name="+oTmp.stKey;
					break;
				}
				case 16:{
					stTmpString = "rule name="+oTmp.stKey;
					break;
				}
				case 27:{
					stTmpString = "user="+oTmp.stKey;
					break;
				}
				case 28:{
					stTmpString = "user="+oTmp.stKey;
					break;
				}
				case 29:{
					stTmpString = "user="+oTmp.stKey;
					break;
				}
				case 30:{
					stTmpString = "user="+oTmp.stKey;
					break;
				}
				case 31:{
					stTmpString = "user="+oTmp.stKey;
					break;
				}
				case 32:{
					stTmpString = "user="+oTmp.stKey;
					break;
				}
				case 33:{
					stTmpString = "user="+oTmp.stKey;
					break;
				}
				case 17:{
					stTmpString = "partition id="+oTmp.stKey;
					break;
				}
				case 18:{
					stTmpString = "partition id="+oTmp.stKey;
					break;
				}
				case 19:{
					stTmpString = "partition id="+oTmp.stKey;
					break;
				}
				
				case 23:{
					stTmpString = oTmp.stKey;
					break;
				}
				case 37:{
					stTmpString = oTmp.stKey;
					break;
				}
				case 24:{
					stTmpString = oTmp.stKey;
					break;
				}
				case 25:{
					stTmpString = oTmp.stKey;
					break;
				}
				case 26:{
					stTmpString = oTmp.stKey;
					break;
				}
				case 36:{
					stTmpString = oTmp.stKey;
					break;
				}
				case 38:{
					stTmpString = oTmp.stKey;
					break;
				}
				case 39:{
					stTmpString = "user="+oTmp.stKey;
					break;
				}
				case 34:{
					stTmpString = "job run id="+oTmp.stKey;
					break;
				}
				case 35:{
					stTmpString = "job run id="+oTmp.stKey;
					break;
				}
				case 13:{
					stTmpString = oTmp.stKey;
					break;
				}
				case 40:{
					stTmpString = "bundle name="+oTmp.stKey;
					break;
				}
				case 41:{
					stTmpString = "bundle name="+oTmp.stKey;
					break;
				}
				case 42:{
					stTmpString = oTmp.stKey;
					break;
				}
				case 43:{
					stTmpString = "bundle name="+oTmp.stKey;
					break;
				}
				case 49:{
					stTmpString = "hostname/nodeID="+oTmp.stKey;
					break;
				}
				case 50:{
					stTmpString = "hostname/nodeID="+oTmp.stKey;
					break;
				}
				case 51:{
					stTmpString = "hostname/nodeID="+oTmp.stKey;
					break;
				}
				case 52:{
					stTmpString = "hostname/partitionID="+oTmp.stKey;
					break;
				}
				case 53:{
					stTmpString = "hostname/partitionID="+oTmp.stKey;
					break;
				}
				case 54:{
					stTmpString = "hostname/partitionID="+oTmp.stKey;
					break;
				}
				// Import entries label the key as holding both the target and the source; the
				// export cases below do not.
				case 57: {
					stTmpString = "job id to/from="+oTmp.stKey;
					break;
				}
				case 58: {
					stTmpString = "partition name to/from="+oTmp.stKey;
					break;
				}				
				case 59: {
					stTmpString = "group name to/from="+oTmp.stKey;
					break;
				}
				case 60: {
					stTmpString = "job id="+oTmp.stKey;
					break;
				}
				case 61: {
					stTmpString = "partition name="+oTmp.stKey;
					break;
				}				
				case 62: {
					stTmpString = "group name="+oTmp.stKey;
					break;
				}
				default: {
					stTmpString = oTmp.stKey;
					break;
				}
			}
		}
		return stTmpString;
	}

}
