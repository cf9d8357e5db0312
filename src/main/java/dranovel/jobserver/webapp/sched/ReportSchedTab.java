/*
 * Builds a schedule-forecast panel that finds jobs, lists their upcoming run times in a date
 * range, and pages through them. A search by pattern, group and partition fills the "Refine Job
 * Search" dropdown with job ids held in _arJobIds. Submitting parses the range, loads job models
 * from the DB-only query or the scheduler, and keeps only those passed by filterDates. It then
 * turns each job into one row per future run and shows the sorted rows 50 at a time with Next and
 * Previous. Before any search the dropdown holds only the -4 placeholder, so submit does nothing
 * until a search has stored the criteria, dependency rules and id array.
 */
package dranovel.jobserver.webapp.sched;

import echopoint.PushButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import nextapp.echo.Button;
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
import nextapp.echo.SelectField;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import org.nortera.bundle.workflow.JobDependencyRule;

import dranovel.jobserver.access.InternalAppWarningException;
import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.access.ServerStateException;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.DependRuleHolder;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppWarningException;
import dranovel.jobserver.webapp.common.JScriptDateField;
import dranovel.jobserver.webapp.common.JobGuiUtil;
import dranovel.jobserver.webapp.common.JobModelROComparator;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.jobserver.webapp.common.MyTimeField;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.MoreToolTipLabel;
import dranovel.wgf.base.ToolTipLabel;
import dranovel.wgf.base.WebAppConfig;

public class ReportSchedTab extends Panel implements ActionListener
{
   private SchedInstance _oAppInstance = null;
   private PushButton _oSubmitBtn=null;
   private TextField _oStartDateField=null, _oEndDateField=null;
   private MyTimeField _oStartTimeField=null, _oEndTimeField=null;
   private Container _oRunContainer = null;
   private Label _oMsgLabel = null, _oErrorLabel=new Label();
   private Date _dtStart=null, _dtEnd=null;
   /**
    * Parses the date-field text and the time-field text joined by one space, to minute precision;
    * _oUserDateFormat below adds seconds and is only used for display.
    */
   private SimpleDateFormat _oDateFormat=new SimpleDateFormat("MMM d, yyyy hh:mm a");
   private SimpleDateFormat _oUserDateFormat=new SimpleDateFormat("MMM d, yyyy hh:mm:ss a");
   private Color _oOddColor = LookFeel.ODD_COLOR;
   private Color _oEvenColor = LookFeel.EVEN_COLOR;

   private CheckBox _oHighlightDepRuleBox=new CheckBox("Highlight Dependency Rules");
   private CheckBox _oDbOnlyBox=new CheckBox("DB Only");
   private CheckBox _oDebugBox=new CheckBox("Debug Info");
   private Label _oWakeUpTimeLabel=null;
   /**
    * Replaced wholesale by each search result, so after the first real search it is whatever list
    * the scheduler access returned.
    */
   private ArrayList _oSearchList=new ArrayList();
   /**
    * After a submit this holds one cloned JobModelRO per forecast run, sorted by
    * _oJobModelROComparator; paging reads rows from it by index.
    */
   private List _oMatchList=null;
   private TextField _oSearchField=new TextField(35);
   private PushButton _oSearchBtn=new PushButton("go");
   private SelectField _oGroupSelector=null;
   /**
    * _arGroupId, _arDomainId and _arJobIds each run parallel to their select field, so a selected
    * index is used directly as the array index.
    */
   private long[] _arGroupId=null;
   private SelectField _oDomainSelector=null;
   private long[] _arDomainId=null;
   private SelectField _oSelectWB=null;
   /**
    * Besides real job ids it holds sentinels set in generateListModel and generateSelectWBList: -2
    * prompt, -3 all listed jobs, -4 no search or no matches, -22 the "More..." entry.
    */
   private long[] _arJobIds=null;

   private Button _oMoreBtn = new Button("Next >");
   private Button _oPreviousBtn = new Button("< Previous");
   private Label _oStatsLabel = new Label();
   /**
    * Index just past the last rendered row; Next continues from here, and Previous rewinds it.
    */
   private int _iCurrentMoreCount=0;
   /**
    * Total forecast rows after expansion, set only on a fresh submit and used for the "( x-y of n
    * )" label.
    */
   private int _iRecordCount=0;
   /**
    * Zero-based page number, moved by Next and Previous and reset to 0 on submit.
    */
   private int _iMoreMultiple=0;
   private static final int MAX_MORE_SIZE=50;
   private int _iTmpStartSize=0;
   private int _iTmpEndSize=0;
   /**
    * -1 forecasts every job from the search; any other value limits the forecast to that single
    * job id.
    */
   private long _lTrackJob=-1;
   /**
    * Fetched anew on every search and read when "Highlight Dependency Rules" is checked.
    */
   private DependRuleHolder _oDependRuleHolder=null;
   private java.util.Calendar _oCalTmp=java.util.Calendar.getInstance();
   private JobModelROComparator _oJobModelROComparator=new JobModelROComparator();
   /**
    * These criteria are captured at search time, so the DB-only submit path queries what was
    * searched even if the selectors changed since.
    */
   private long _lJobGroupId=-99;
   private long _lDomainId=-99;
   private String _stUsername=null;
   private String _stPattern=null;
   private HashMap _hmPartitionNameLookup=null;


   /**
    * The search asks for 101 rows so it can tell whether more than 100 matched and add a "More..."
    * entry.
    */
   private static final int MAX_JOB_SEARCH_DROPDOWN=100;

   private ReportSchedTab()
   {
   }

   /**
    * Lays out the panel top to bottom: help, dev-only controls, search row, refine dropdown, date
    * range, submit button, the error and message labels, then the result container. The group and
    * partition selectors are filled last; if that fails, the error goes to the label and their id
    * arrays stay null.
    */
   public ReportSchedTab(SchedInstance oAppInstance)
   {
      super();
      _oAppInstance = oAppInstance;
      
      setInsets( new Insets(10, 10) );
      setHorizontalAlignment( 2 );

      // Help and Description
      HelpPanel oHelpPanel = new HelpPanel("help-docs/querySched-help.html" ,580, 570); // width and height of help popup in pixels
      add(oHelpPanel);
      add(Filler.createVerticalStrut(5));
      
      _oSearchField.setFocused(true);
      _oSearchField.addActionListener(this);
      _oMoreBtn.addActionListener(this);
      _oMoreBtn.setForeground(Color.BLUE);
      _oPreviousBtn.setForeground(Color.BLUE);
      _oPreviousBtn.addActionListener(this);

      // Outside dev mode this box is never added to the panel, so it stays selected and every
      // submit uses the DB-only path.
      _oDbOnlyBox.setSelected(true);

      

      // _oWakeUpTimeLabel exists only in dev mode, which is why populateDebugMsg is called only
      // under the same check.
      if (WebAppConfig.getInstance().isDevMode()) {
      	// Checkbox row
      	add(_oDbOnlyBox);
      	add(_oDebugBox);
      
           // Next wakeup row
           add(Filler.createVerticalStrut(10));
           add(new Label("Next Wakeup Time: "));
           _oWakeUpTimeLabel = new Label("NA");
           add(_oWakeUpTimeLabel);
           add(Filler.createVerticalStrut(25));
      } else {
      	add(Filler.createVerticalStrut(15));
      }
      

      // display the search field and the group/partition selectors on the same line
      {
         Grid tmp=null;
         tmp = new Grid();
         add( tmp );
         // Row 0 holds the captions and row 1 the matching controls, column for column.
         tmp.add(0,0, new Label("Search by Job Name/ID (wildcard: *)"));
         tmp.add(1,0, Filler.createHorizontalStrut(2));
         tmp.add(2,0, Filler.createHorizontalStrut(2));
         tmp.add(3,0, new Label("JobGroup"));
         tmp.add(4,0, Filler.createHorizontalStrut(10));
         tmp.add(5,0, new Label("Partition"));
         tmp.add(0,1, _oSearchField).setVerticalAlignment( 16 );
         tmp.add(1,1, _oSearchBtn).setVerticalAlignment( 16 );
         _oSearchBtn.addActionListener(this);
         tmp.add(2,1, Filler.createHorizontalStrut(10));
         _oGroupSelector=new SelectField();
         tmp.add(3,1, _oGroupSelector).setVerticalAlignment( 16 );
         tmp.add(4,1, Filler.createHorizontalStrut(10));
         _oDomainSelector=new SelectField();
         tmp.add(5,1, _oDomainSelector).setVerticalAlignment( 16 );
      }
      add(Filler.createVerticalStrut(15));

      {
         _oSelectWB=new SelectField();
         // Installs the single placeholder entry paired with -4, so the dropdown and _arJobIds
         // match before any search.
         generateSelectWBList();
         Grid tmp2 = new Grid();
         add(tmp2);
         tmp2.add(0,0, new Label("Refine Job Search"));
         add(Filler.createVerticalStrut(1));
         tmp2.add( 0,1, _oSelectWB );
         tmp2.add( 1,1, Filler.createHorizontalStrut(40));
         tmp2.add(2,1, _oHighlightDepRuleBox).setVerticalAlignment( 16 );
      }
      add(Filler.createVerticalStrut(20));

      Grid oTmp = new Grid();
      add(oTmp);

      // Date/Time fields
      {
         Grid.Cell oCell=null;
         // Both dates start at the current day, and the times cover that whole day from 12:00 AM
         // to 11:59 PM.
         _oStartDateField = new JScriptDateField( Calendar.getInstance() );
         _oStartTimeField = new MyTimeField("12:00 AM");
         _oEndDateField = new JScriptDateField( Calendar.getInstance() );
         _oEndTimeField = new MyTimeField("11:59 PM");
         oCell = oTmp.add(0,0, new Label("(Specify Time Range)"));
         oCell.setInsets( new Insets(0, 0, 0, 6) ); // left align with label below
         oCell.setHorizontalAlignment( 4 );
         oCell.setColumnSpan(4);
         oTmp.add(0,1, new Label("Start Time:"));
         oTmp.add(2,1, new Label("End Time:"));
         oTmp.add(0,2, _oStartDateField).setInsets( new Insets(0, 0, 8, 0));
         oTmp.add(1,2, _oStartTimeField).setInsets( new Insets(0, 0, 30, 0));
         oTmp.add(2,2, _oEndDateField).setInsets( new Insets(0, 0, 8, 0));
         oTmp.add(3,2, _oEndTimeField).setInsets( new Insets(0, 0, 5, 0));
      }
      add(Filler.createVerticalStrut( 10 ));

      // Submit Button
      _oSubmitBtn = new PushButton("Get Schedule Forecast");
      _oSubmitBtn.addActionListener(this);
      add(_oSubmitBtn);

      _oErrorLabel.setVisible(false);
      _oErrorLabel.setForeground(Color.RED);
      add(Filler.createHorizontalStrut(10));
      add(_oErrorLabel);
      add(Filler.createVerticalStrut(20));

      // any error messages displayed in _oMsgLabel
      _oMsgLabel = new Label("No Records Selected");
      _oMsgLabel.setVisible(false);
      _oMsgLabel.setForeground(Color.BLUE);
      add(_oMsgLabel);

      // displays search result records
      _oRunContainer = new Container();
      add(_oRunContainer);

      add(Filler.createVerticalStrut(40));

      // job groups and partitions
      try{
         _arGroupId=JobGuiUtil.generateJobGroupModel(_oGroupSelector, true);
         _arDomainId=JobGuiUtil.generateProcDomainModel(_oDomainSelector, true);
      }
      catch(ServerTxException e){
         AppLog.logMsg(_oErrorLabel, e);
      }

   } // ctor

   /**
    * Dispatches on the event source. Hiding both labels first means each action shows only its own
    * message or error.
    */
   public synchronized void actionPerformed(ActionEvent e)
   {
      if( _oMsgLabel.isVisible())
      	_oMsgLabel.setVisible(false);
      if( _oErrorLabel.isVisible())
      	_oErrorLabel.setVisible(false);
      // Next needs no index arithmetic: _iCurrentMoreCount already points just past the rows
      // shown, and buildResultGrid(true) reuses the expanded list.
      if (e.getSource() == _oMoreBtn) {
      	_oRunContainer.removeAll();
      	_iMoreMultiple ++;
         try {
  	        buildResultGrid(true);
         } catch (ServerTxException ex) {
      			AppLog.logMsg(_oErrorLabel, ex);
      	} catch (AppWarningException ex) {
      			AppLog.logMsg(_oErrorLabel, ex);
      	}            
      } else if (e.getSource() == _oPreviousBtn) {
      	_oRunContainer.removeAll();
      	_iMoreMultiple --;
      	// need to decrement max count to redisplay the next previous set of rows.
      	if (_iMoreMultiple == 0) {
      		_iCurrentMoreCount = 0;
      	} else {
         	// set the size of next block to 50 records unless current block has < 50
         	int iSize = 100;
         	// Rewinds by the rows on the current page plus one full page. With 120 rows on the
         	// last page, the index is 120; 120 % 50 = 20 gives 70, so rendering restarts at 50.
         	// From a full page ending at 200, 200 % 50 = 0 gives 100, so it restarts at 100.
         	int iCurrentBlockPartialSize = _iCurrentMoreCount % MAX_MORE_SIZE;
         	if (iCurrentBlockPartialSize != 0) 
         		iSize = MAX_MORE_SIZE + iCurrentBlockPartialSize;
         	_iCurrentMoreCount -= iSize;
      	}
         try {
  	        buildResultGrid(true);
         } catch (ServerTxException ex) {
      			AppLog.logMsg(_oErrorLabel, ex);
      	} catch (AppWarningException ex) {
      			AppLog.logMsg(_oErrorLabel, ex);
      	}
      } else if (e.getSource() == _oSubmitBtn) {
      	// Get the indentifier value for this selection
      	try {
      		// The dropdown index maps straight into _arJobIds, so the sentinels decide what a
      		// submit does.
      		long jobId = _arJobIds[_oSelectWB.getSelectedIndex()];
      		// -4 means no search yet or no matches, so the submit is ignored without a message.
      		if (jobId == -4){
      			return;
      		} else if (jobId == -2) {
      			_oMsgLabel.setVisible(true);
      			_oMsgLabel.setText("Make a selection from above before proceeding");
      			return;
      		} else if (jobId == -3) {
      			// process all jobs from search
      			_lTrackJob = -1L;
      			submitActionHandler();
      		} else {
      			// Real job ids, and also the -22 "More..." entry, reach this branch and are
      			// tracked as a single job id.
      			_lTrackJob = jobId;
      			// Now run the current selected job
      			submitActionHandler();
      		}
      	} catch (ServerTxException ex) {
				AppLog.logMsg(_oErrorLabel, ex);
			} catch (AppWarningException ex) {
				AppLog.logMsg(_oErrorLabel, ex);
			} 
			// In dev mode the wake-up label is refreshed even when the forecast failed.
			if (WebAppConfig.getInstance().isDevMode()) {
				try {
					populateDebugMsg();
				} catch (ServerTxException ex) {
					AppLog.logMsg(_oErrorLabel, ex);
				}
			}
      } else if (e.getSource() == _oSearchField || e.getSource() == _oSearchBtn) {
      
         try{
            searchForJobs();
            if (WebAppConfig.getInstance().isDevMode()) {
            	populateDebugMsg();
            }
         }
         catch(ServerTxException ex){
            AppLog.logMsg(_oErrorLabel, ex);
         }
         return;
      }

   }

   /*
    *
    * The idea is to
    * 1.) Get all the jobs between the time ranges e.g. 7pm-11pm load into array list
    * 2.) get last sched date and calculate next schedule times.
    * 3.) if advanced time gap not between the time range then display.
    * 4.) else ignore (next schedule time is exclusive)
    */
   private void submitActionHandler() throws ServerTxException, AppWarningException
   {
   	// Every submit starts paging from the first block of rows.
   	_oRunContainer.removeAll();
   	_iCurrentMoreCount = 0;
   	_iMoreMultiple = 0;
   	int iError = 0;
   	String stError = null;

   	try {
   		// Any ParseException shows the message and hides the result container without querying the
   		// server.
   		_dtStart=_oDateFormat.parse(_oStartDateField.getText()+" "+_oStartTimeField.getText());
   		_dtEnd=_oDateFormat.parse(_oEndDateField.getText()+" "+_oEndTimeField.getText());
   	} catch (ParseException e) {
   		iError = 1;
   		stError = "Error: Dates not in valid format";
   	}
   	
   	if (iError != 0) {
   		// error receiving result
   		_oMsgLabel.setVisible(true);
   		_oMsgLabel.setText(stError);
   		if (_oRunContainer.isVisible())
   	 		_oRunContainer.setVisible(false);
   		return;
   	}

   	SchedulerAccess oSchedAccess = new SchedulerAccess();
   	try{
   		// The DB-only path uses the criteria stored by the last search with limit -1, then keeps
   		// only the tracked job by id. The other path reads the selectors' current indexes, and for
   		// one job it reads the dropdown index again.
   		if (_oDbOnlyBox.isSelected()) {

   			ArrayList list = oSchedAccess.searchJobModelListROWithDates(_stPattern, _stUsername, _lDomainId, _lJobGroupId, -1);
   			if (_lTrackJob == -1)
   				_oMatchList = list;
   			else {
   				_oMatchList = new ArrayList();
   				for (Iterator itrs = list.iterator(); itrs.hasNext(); ) {
   					JobModelRO jmro = ((JobModelRO) itrs.next());
   					if (jmro.getJobId() == _lTrackJob) {
   						_oMatchList.add(jmro);
   					}
   				}
   			}
   		} else {
         	if (_lTrackJob == -1L)
         		_oMatchList = oSchedAccess.getJobModelListRO(_arDomainId[_oDomainSelector.getSelectedIndex()],
         																				_arGroupId[_oGroupSelector.getSelectedIndex()],
         																				2);
         	else {
         		_oMatchList = new ArrayList();
   					JobModelRO jmro = oSchedAccess.getJobModelRO(_arJobIds[_oSelectWB.getSelectedIndex()], 2);
   					if (jmro != null) 
   						_oMatchList.add(jmro);
         	}
   		}

			if (_oMatchList != null) {
				// filterDates removes entries from this list in place, so _oMatchList shrinks
				// before the empty check below.
				filterDates(_oMatchList, _dtStart, _dtEnd);
			}
   	}
   	catch (ServerStateException e)
   	{
   		_oMsgLabel.setVisible(true);
      	 _oMsgLabel.setText("Server Not Running");
   		return;
   	}
   
   	// This check runs before expansion, which can still leave no rows; buildResultGrid then
   	// renders just the headers and "( 1-0 of 0 )".
   	if(_oMatchList == null || _oMatchList.size() == 0) 
   	{
      	 // No records... display message
      	 _oMsgLabel.setVisible(true);
      	 _oMsgLabel.setText("No Records Found");
      	 if (_oRunContainer.isVisible())
      	 	_oRunContainer.setVisible(false);
      	 return;
   	} 

   buildResultGrid(false);
   }
   
   /**
    * With fIsMore false it expands the matches into per-run rows and records the total; with true
    * it reuses the list already expanded. It then renders the header and up to 50 rows from
    * _iCurrentMoreCount, followed by a footer holding Previous, the range label and Next.
    */
   private void buildResultGrid(boolean fIsMore)	throws ServerTxException, AppWarningException {

   	if (!fIsMore) {
   		expandResultListForFutureSchedTimes(_dtStart, _dtEnd);
   		_iRecordCount = _oMatchList.size();
   	}

   	// sort the joblist by name
   	List loMatches = _oMatchList;
   	// loMatches aliases the same list, so this sort also orders the rows read below.
   	// Collections.sort is stable, so sorting an already sorted list again on Next or Previous
   	// leaves the row order unchanged.
   	Collections.sort(_oMatchList, _oJobModelROComparator);

   	// format search result table
   	if (_oMsgLabel.isVisible())
      	 _oMsgLabel.setVisible(false);
   	Grid oGrid = new Grid();
   	oGrid.setBorderSize(1);
   	oGrid.setCellMargin(5);
   	int iRow = 0;
   	int iCol = 0;
   	if (! _oRunContainer.isVisible())
   	 	_oRunContainer.setVisible(true);
   	_oRunContainer.add(oGrid);
   	String stTmp=null, stTmp2=null;
   	boolean fRowEven=true;
   	Grid.Cell oGridCell=null;
   	// Now put in the headers for the columns above
   	oGridCell = oGrid.add(iCol++, iRow, new Label("JobName") );
   	oGridCell.setHorizontalAlignment( 4 );
   	oGridCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
   	oGridCell.setFont(LookFeel.TABLE_HEADER_FONT);
   	oGridCell = oGrid.add(iCol++, iRow, new Label("JobID") );
   	oGridCell.setHorizontalAlignment( 4 );
   	oGridCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
   	oGridCell.setFont(LookFeel.TABLE_HEADER_FONT);
   	oGridCell = oGrid.add(iCol++, iRow, new Label("Partition") );
   	oGridCell.setHorizontalAlignment( 4 );
   	oGridCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
   	oGridCell.setFont(LookFeel.TABLE_HEADER_FONT);
   	oGridCell = oGrid.add(iCol++, iRow, new Label("Type") );
   	oGridCell.setHorizontalAlignment( 4 );
   	oGridCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
   	oGridCell.setFont(LookFeel.TABLE_HEADER_FONT);
   	oGridCell = oGrid.add(iCol++, iRow, new Label("Forecast LastRunDate") );
   	oGridCell.setHorizontalAlignment( 4 );
   	oGridCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
   	oGridCell.setLineWrap(false);
   	oGridCell.setFont(LookFeel.TABLE_HEADER_FONT);
   	oGridCell = oGrid.add(iCol++, iRow, new Label("Forecast NextRunDate") );
   	oGridCell.setHorizontalAlignment( 4 );
   	oGridCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
   	oGridCell.setLineWrap(false);
   	oGridCell.setFont(LookFeel.TABLE_HEADER_FONT);
   	iRow++;

   	// Now populate the rows of the search results one at a time.
   	int iEnd = 0;
   	// Clamps the page end. With 120 rows starting at 100, iEnd is 120, not 150.
   	if (_iCurrentMoreCount + MAX_MORE_SIZE > loMatches.size()) {
   		iEnd = loMatches.size();
   	} else {
   		iEnd = _iCurrentMoreCount + MAX_MORE_SIZE;
   	}
   	int i;
   	for(i=_iCurrentMoreCount; i < iEnd; i++){
   		JobModelRO oJro = (JobModelRO) loMatches.get(i);
   		Color oRowColor;
   		if(fRowEven){
   			oRowColor= _oEvenColor;
   			fRowEven=false;
   		}
   		else{
   			oRowColor= _oOddColor;
   			fRowEven=true;
   		}
   		iCol=0;
   		// JobName column within rows
   		stTmp=oJro.getName();
   		Component ooC=null;
   		// Names over 32 characters use MoreToolTipLabel with the full name and the limit 32;
   		// shorter names get a plain Label.
   		if(stTmp.length() > 32){
   			ooC=new MoreToolTipLabel(stTmp, stTmp, 32);
   		} else
   			ooC = new Label(stTmp);
   		oGridCell = oGrid.add(iCol++, iRow, ooC);
   		oGridCell.setBackground(oRowColor);
   		oGridCell.setHorizontalAlignment( 4 );
   		// jobId column
   		oGridCell = oGrid.add(iCol++, iRow, new Label(new Long(oJro.getJobId()).toString()));
   		oGridCell.setBackground(oRowColor);
   		oGridCell.setHorizontalAlignment( 4 );
   		// partition column
   		oGridCell = oGrid.add(iCol++, iRow, new Label(lookupPartitionName(oJro.getResourceGrp())));
   		oGridCell.setBackground(oRowColor);
   		oGridCell.setHorizontalAlignment( 4 );
   		// Schedule column
   		switch(oJro.getSched()) {
			case 1: stTmp="Daily"; break;
			case 2: stTmp="Weekly"; break;
			case 3: stTmp="Monthly"; break;
			case 4: stTmp="Custom"; break;
			case 6: stTmp="Interval"; break;
			default: stTmp="";
   		}
   		oGridCell = oGrid.add(iCol++, iRow, new Label(stTmp));
   		oGridCell.setBackground(oRowColor);
   		oGridCell.setHorizontalAlignment( 4 );
   		// LastRunTime
   		Date oLastRunDate = oJro.getLast();
   		if(oLastRunDate == null)	stTmp = "NA";
   		else stTmp = _oUserDateFormat.format(oLastRunDate);
   		oGridCell = oGrid.add(iCol++, iRow, new Label(stTmp));
   		oGridCell.setBackground(oRowColor);
   		oGridCell.setHorizontalAlignment( 4 );
   		// NextRunTime
   		Date oNextRunDate = oJro.getNext();
   		stTmp = "";
   		// For each of up to three dependency names, the matching rule is checked at this row's
   		// next run time. Each rule that disallows scheduling adds its name, joined by " | ", and
   		// that text becomes the red cell's tooltip.
   		if(_oHighlightDepRuleBox.isSelected()){
   			if(oJro.getDepend1()!=null){
   				JobDependencyRule oRule=_oDependRuleHolder.findRule(oJro.getDepend1());
   				if(oRule!=null){
   					_oCalTmp.setTime(oJro.getNext());
   					if(! oRule.isJobSchedulingAllowed(_oCalTmp))
   						stTmp=stTmp+oJro.getDepend1();
   				}
   			}
   			if(oJro.getDepend2()!=null){
   				JobDependencyRule oRule=_oDependRuleHolder.findRule(oJro.getDepend2());
   				if(oRule!=null){
   					_oCalTmp.setTime(oJro.getNext());
   					if(! oRule.isJobSchedulingAllowed(_oCalTmp)){
   						if(stTmp.length()>0)
   							stTmp=stTmp+" | ";
   						stTmp=stTmp+oJro.getDepend2();
   					}
   				}
   			}
   			if(oJro.getDepend3()!=null){
   				JobDependencyRule oRule=_oDependRuleHolder.findRule(oJro.getDepend3());
   				if(oRule!=null){
   					_oCalTmp.setTime(oJro.getNext());
   					if(! oRule.isJobSchedulingAllowed(_oCalTmp)){
   						if(stTmp.length()>0)
   							stTmp=stTmp+" | ";
   						stTmp=stTmp+oJro.getDepend3();
   					}
   				}
   			}
   		}
   		// A missing next date shows "NA", but the highlighting above calls setTime on getNext()
   		// and so expects a date when the box is checked.
   		if( oNextRunDate == null )
   		 stTmp2="NA";
   		else
   		 stTmp2=_oUserDateFormat.format(oNextRunDate);

   		if(stTmp.length()>0){
   			ooC=new ToolTipLabel(stTmp2, stTmp);
   			oGridCell = oGrid.add(iCol++, iRow, ooC);
   			((ToolTipLabel)ooC).setForeground(Color.RED);
   		}
   		else{
   	   	oGridCell = oGrid.add(iCol++, iRow, new Label(stTmp2));
   		}
   		oGridCell.setBackground(oRowColor);
   		oGridCell.setHorizontalAlignment( 4 );
   		iRow++;
   	}
   	// Stores where this page stopped; Next and Previous both work from this value.
   	_iCurrentMoreCount = i;
   	
   	Grid oTmp = new Grid();
   	Grid.Cell oCell = oGrid.add(0, iRow, oTmp);
   	// iCol is 6 here after the header and after every row, so the footer spans the full table
   	// width.
   	oCell.setColumnSpan(iCol);
   	oCell.setHorizontalAlignment(8);
   	int iInternalCol = 0;
   	// Previous appears only past the first page.
   	if (_iMoreMultiple > 0) {
   		oTmp.add(iInternalCol++, iRow, _oPreviousBtn);
   	}
   	oTmp.add(iInternalCol++, iRow, Filler.createHorizontalStrut(5));

   	// The range label counts from 1. On page 2 of 120 rows, start = 2*50+1 = 101 and end =
   	// min(101+49, 120) = 120, giving "( 101-120 of 120 )".
   	_iTmpStartSize = ((_iMoreMultiple*MAX_MORE_SIZE)+1);
   	if (_iRecordCount < MAX_MORE_SIZE)
   		_iTmpEndSize = _iRecordCount;
   	else
   		_iTmpEndSize = _iTmpStartSize+MAX_MORE_SIZE-1;
   	if (_iTmpEndSize > _iRecordCount)
   		_iTmpEndSize = _iRecordCount;
   		
   	_oStatsLabel.setText("( " + _iTmpStartSize + "-" + _iTmpEndSize + " of " + _iRecordCount + " )");
   	oTmp.add(iInternalCol++, iRow, _oStatsLabel);
   	// Next appears only while rows remain beyond this page.
   	if (_iCurrentMoreCount < loMatches.size()) {
   		oTmp.add(iInternalCol++, iRow, Filler.createHorizontalStrut(5));
   		oTmp.add(iInternalCol, iRow, _oMoreBtn);
   	}
   				
   	_oRunContainer.add(Filler.createVerticalStrut(5));

   } // End of buildResultGrid
   
   /**
    * Removes entries through the iterator, so the caller's list shrinks. An entry is kept only
    * when its next date is non-null, strictly earlier than the end, and its status equals 3.
    */
   private void filterDates(List olJobModelRO, Date lStartDate, Date lEndDate) {
   	// keep only waiting jobs whose next run time is before the end of the range
   	for (Iterator itrs = olJobModelRO.iterator(); itrs.hasNext(); ) {
   	 	JobModelRO	oJmro = (JobModelRO) itrs.next();
   	 	
   	 	if (oJmro.getNext() == null || ! (oJmro.getNext().getTime() < lEndDate.getTime() &&
   	 			oJmro.getStatus() == 3 )) {
   	 		itrs.remove();
   		} 
   	}
   }
   
   /**
    * Reads a two-element array from the scheduler: element 0 is a Long interval in milliseconds
    * and element 1 a Calendar reference time. An interval of 0 or a null reference shows
    * "Scheduler Processing...". Otherwise the next wake-up is the reference plus the interval, so
    * an interval of 30000 shows a time 30 seconds after the reference. ServerStateException shows
    * "NA".
    */
   private void populateDebugMsg() throws ServerTxException {
		String stPre=null;
		SchedulerAccess oSchedAccess = new SchedulerAccess();
   	
   	try {
      	Object oSleepTimeInfo[] = oSchedAccess.getSchedSleepTimeInfoRO();

      	long lWakeUpInterval = ((Long) oSleepTimeInfo[0]).longValue();
      	String stTmp = "";
      	if (lWakeUpInterval == 0) {
      		stTmp = "Scheduler Processing...";
      	} else {
      		java.util.Calendar oCalWakeUpReqTime = (java.util.Calendar) oSleepTimeInfo[1];

      		if (oCalWakeUpReqTime != null) {
      			stTmp = "Ref Time = " + _oUserDateFormat.format(oCalWakeUpReqTime.getTime());
      			stTmp += " - Next Wakeup Time = " + _oUserDateFormat.format(new Date(oCalWakeUpReqTime.getTimeInMillis()+lWakeUpInterval));
      		} else {
      			stTmp = "Scheduler Processing...";
      		}
      	}
      	_oWakeUpTimeLabel.setText(stTmp);
      	
		} catch (ServerStateException e) {
			stPre = "NA";
			_oWakeUpTimeLabel.setText(stPre);
		}
   }

   //sets up a model
   private void generateSelectWBList(){
      // The lone entry pairs with -4 in _arJobIds, so a submit before any search returns at once.
      String stData[]={"No Search Pattern Entered Yet"};
      DefaultSelectFieldModel sfm=new DefaultSelectFieldModel( stData );
      _arJobIds=new long[1];
      _arJobIds[0]=-4L;
      _oSelectWB.setModel(sfm);
   } //generateSelectWBList

   private void searchForJobs() throws ServerTxException {
      // Clears the result grid; the previous _oMatchList remains but is no longer shown.
      _oRunContainer.removeAll();
      generateListModel();
   }

   /**
    * Stores the group, partition, pattern and user used by later DB-only submits, and refreshes
    * the dependency rules. A blank pattern skips the server search, so the just-cleared list
    * yields "No Matches Found".
    */
   private void generateListModel() throws ServerTxException {
      _oSearchList.clear();
      SchedulerAccess oSchedAccess = new SchedulerAccess();
      _oDependRuleHolder = oSchedAccess.getDependRuleHolder();
      String stData[];
      long lData[];
      _lJobGroupId=_arGroupId[_oGroupSelector.getSelectedIndex()];
      _lDomainId=_arDomainId[_oDomainSelector.getSelectedIndex()];
      _stPattern=_oSearchField.getText();
      if (_stPattern == null || _stPattern.trim().equals("")) {
      	_stUsername = null;
      } else {
      	_stUsername = _oAppInstance.getUser().getName();
        	_oSearchList=oSchedAccess.searchJobModelListRO( _stPattern, _stUsername, _lDomainId, _lJobGroupId, 101);
      }

      if(_oSearchList.size()!=0){
         // Sizes the arrays as two header entries plus the results shown. With 101 results, iTmp
         // becomes 101 and the arrays hold 103 entries: jobs at 2 to 101 and "More..." at 102.
         int iTmp=MAX_JOB_SEARCH_DROPDOWN;
         if(_oSearchList.size() <= MAX_JOB_SEARCH_DROPDOWN){
            iTmp=_oSearchList.size();
         }
         else{
            iTmp=iTmp+1;
         }

         stData=new String[iTmp+2];
         lData=new long[iTmp+2];
         stData[0]="Choose From Search Results";
         stData[1]="-- All Listed Jobs --";
         lData[0]=-2;
         lData[1]=-3;
         int i=0;
         String stName=null;
         Iterator ito=null;
         JobModelRO oJobModelRO=null;
         for(ito=_oSearchList.iterator();ito.hasNext();){
            // At the 101st result the loop consumes it, adds the "More..." entry paired with -22,
            // and stops.
            if(i==MAX_JOB_SEARCH_DROPDOWN){
               oJobModelRO=(JobModelRO)ito.next();
               stData[i+2]="More...................";
               lData[i+2]=-22;
               break;
            }
            oJobModelRO=(JobModelRO)ito.next();
            stName=oJobModelRO.getName();
            if(stName!=null){
               // Names over 66 characters are cut to 66 plus "..". A null name shows as "null"
               // through string concatenation.
               if(stName.length() > 66){
                  stName=stName.substring(0,66)+"..";
               }
            }
            stData[i+2]=stName+" - ["+oJobModelRO.getJobId()+"]";
            lData[i+2]=oJobModelRO.getJobId();
            i++;
         }
      }
      else{
         stData=new String[1];
         stData[0]="No Matches Found - Try Another Search";
         lData=new long[1];
         lData[0]=-4;
      }

      DefaultSelectFieldModel sfm=new DefaultSelectFieldModel( stData );
      _oSelectWB.setModel(sfm);
      // After a search with results, "-- All Listed Jobs --" is preselected, so an immediate
      // submit forecasts every listed job.
      if (stData.length > 1)
         _oSelectWB.setSelectedIndex(1);
      // The id array is swapped in together with the new model, so the indexes stay aligned for
      // the next submit.
      _arJobIds=lData;
   }

   /**
    * Builds the id-to-name map once, from the partition selector entries starting at index 1, and
    * reuses it for the panel's lifetime. An id not in the map is shown as its number.
    */
   private String lookupPartitionName(long lResourceGrp) {
		if (_hmPartitionNameLookup == null) {
			_hmPartitionNameLookup = new HashMap();
			DefaultSelectFieldModel model = (DefaultSelectFieldModel) _oDomainSelector.getModel();
			String stName = null;
			for (int i=1; i < model.size(); i++) {
				stName = (String) model.get(i);
				_hmPartitionNameLookup.put(new Long(_arDomainId[i]), stName );
			}
				
		}
		String stTmp = (String) _hmPartitionNameLookup.get(new Long(lResourceGrp));
		if (stTmp == null)
			stTmp = String.valueOf(lResourceGrp);
				
   	return stTmp;
   }

   /**
    * Asks the scheduler for each job's run times from now until the end of the range. Each time
    * becomes a clone whose dtNext is that time and whose dtLast is the previous run, or the job's
    * own last run for the first. When the start is in the future, earlier times are skipped but
    * still become dtLast. For example, with the start 2 hours ahead and runs at +1h, +3h and +5h,
    * the +1h run is skipped, and the rows are next +3h with last +1h, then next +5h with last +3h.
    */
   private void expandResultListForFutureSchedTimes(Date oStart, Date oEnd)	throws ServerTxException, AppWarningException {
   	List loOrig = _oMatchList;
   	List loNew = new ArrayList();
   	try {
   	Date oTmpLast = null;
   	for (Iterator itr = loOrig.iterator(); itr.hasNext();  ) {
   		 JobModelRO oJmr = (JobModelRO) itr.next();
			SchedulerAccess oSchedAccess = new SchedulerAccess();
				
   		 oTmpLast = null;
   		 if (oJmr.getLast() != null)
   		 	oTmpLast = (Date) oJmr.getLast().clone();
   			
       	List olNextRunDate = null;
      	try{
  					olNextRunDate = oSchedAccess.getScheduleInfo(-1, oJmr, Calendar.getInstance().getTime(), oEnd, -1);
  			}
  			catch(InternalAppWarningException e) {
       			// Rethrown as AppWarningException so actionPerformed logs it to the error label.
       			throw new AppWarningException(e);
  			}

       	Date oDateTmp = null;
       	for (Iterator itrs = olNextRunDate.iterator(); itrs.hasNext(); ) {
       		oDateTmp= (Date) itrs.next();
       		// The skip applies only when the start is not in the past, so a range starting earlier
       		// keeps every run from now on.
       		if (oStart.getTime() >= Calendar.getInstance().getTimeInMillis() && oDateTmp.getTime() < oStart.getTime()) {
	       		oTmpLast = oDateTmp;
       			continue;
       		} else {
       		 JobModelRO oJmrClone = (JobModelRO) oJmr.clone();
       		 oJmrClone.getJobModelRaw().dtNext = oDateTmp;
       		 oJmrClone.getJobModelRaw().dtLast = oTmpLast;
       		 loNew.add(oJmrClone);
       		 oTmpLast = oDateTmp;
       		}
       	} 
   		}
   	}
   	catch (CloneNotSupportedException e) {
   		// A failed clone is reported as ServerTxException, which callers already log.
   		throw new ServerTxException(e);
   	}

   	// The expanded list replaces the filtered one, so _iRecordCount and paging count forecast
   	// runs, not jobs.
   	_oMatchList = loNew;
   }
   
} // ReportSchedTab
