/*
 * Shows the jobs waiting in the queue for the partition picked in a selector, as a table drawn 50
 * rows per page. In edit mode it also lets the user delete, reprioritize or reorder those jobs.
 * The constructor lays out the controls and fills the selector, keeping _arDomainId as the
 * partition id behind each selector index. Each button goes through actionPerformed, which runs
 * one edit method, reloads _oResultList with populateFromQueue and redraws with buildResultGrid.
 * The paging counters are shared by these methods, so a reload must be followed by a redraw, and
 * edits read the checkboxes of the page drawn last.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.ConfirmButton;
import echopoint.GroupBox;
import echopoint.PushButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import nextapp.echo.Button;
import nextapp.echo.CheckBox;
import nextapp.echo.Color;
import nextapp.echo.Container;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.SelectField;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.QueueAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.WbState;
import dranovel.jobserver.webapp.common.AppErrorException;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.JobGuiUtil;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.WebAppConfig;

/**
 *
 * Panel to view Queue from Database
 *
 */

public class QueuePanelTab extends Panel implements ActionListener 
{
	private AuthInstance _oAppInstance = null;
	private PushButton _oSubmitBtn = new PushButton("Search");
	private ConfirmButton _oDeleteBtn = new ConfirmButton("Delete Job(s)");
	private ConfirmButton _oDeleteAllBtn = new ConfirmButton("Delete All Jobs");
	private PushButton _oChangePriorityBtn = new PushButton ("Apply");
	private PushButton _oChangeOrderTopBtn = new PushButton ("Move To Top");
	private PushButton _oChangeOrderBottomBtn = new PushButton ("Move to Bottom");
	private TextField _oPriorityValueField = new TextField(3);
	/**
	 * Checkbox of each row on the page drawn last. Each DeleteBox adds itself on construction and
	 * buildResultGrid clears the list first, so delete, priority and order actions see only rows
	 * of the visible page.
	 */
	private LinkedList _listDelete = new LinkedList();
	private Label _oMsgLabel = null;
	private Label _oErrorLabel = new Label();
    private AppStatusLabel _oStatusLabel = new AppStatusLabel();
	private SimpleDateFormat _oUserDateFormat = new SimpleDateFormat ("MMM d, yyyy hh:mm:ss a");
	private Color _oOddColor = LookFeel.ODD_COLOR;
	private Color _oEvenColor = LookFeel.EVEN_COLOR;
	private Container _oRunContainer = null;
	private CheckBox _oDbOnlyBox = new CheckBox ("DB Only");
	/**
	 * Queued jobs as WbState objects from the last load; populateFromQueue replaces the reference
	 * with the list returned by QueueAccess.
	 */
	private List _oResultList = new ArrayList();
	private SelectField _oDomainSelector = null;
	/**
	 * Partition id for each selector index, as returned by JobGuiUtil when the selector is filled;
	 * read by selected index and searched by selectPartition.
	 */
	private long[] _arDomainId = null;
	private Label _oStatsLabel = new Label();
	private Button _oMoreBtn = new Button("More -->");
	/**
	 * Index in _oResultList where the next page starts; after buildResultGrid it holds the
	 * exclusive end of the page just drawn.
	 */
	private int _iCurrentMoreCount = 0;
	/**
	 * Start index of the page drawn last, used after an edit to redraw that same page.
	 */
	private int _iPriorCurrentMoreCount = 0;
	private static final int MAX_MORE_SIZE = 50;
	/**
	 * Size of the list from the last load, shown as the total in the stats row.
	 */
	private int _iRecordCount = 0;
	/**
	 * Number of the page shown, counted from 0, used only for the stats row; More adds one and
	 * every reload sets it back.
	 */
	private int _iMoreMultiple = 0;
	/**
	 * First and last record numbers in the stats row, counted from 1, both inclusive.
	 */
	private int _iTmpStartSize = 0;
	private int _iTmpEndSize = 0;
	/**
	 * When false the constructor adds no delete, priority or order buttons, so those branches of
	 * actionPerformed are never reached.
	 */
	private boolean _bEditMode = true;

	private QueuePanelTab()
	{}
	
	/**
	 * Adds the controls top to bottom in the order the panel shows them, then fills the partition
	 * selector last; a failure there is logged to _oMsgLabel.
	 */
	public QueuePanelTab(AuthInstance appInstance, boolean editMode)
	{
		_bEditMode = editMode;
		_oAppInstance = appInstance;

		// initialize panel
		setInsets(new Insets(10,10));
		setHorizontalAlignment (2);
		
        // add help
        add(new HelpPanel("help-docs/queueView-help.html", 580, 570));
		add(Filler.createVerticalStrut(5));
		add(new AppTitlePanel("Jobs in Queue"));

		// insert layout holder
		add(Filler.createVerticalStrut(20));
		
		_oMoreBtn.addActionListener(this);
        _oMoreBtn.setForeground(Color.BLUE);
        _oStatsLabel.setForeground(Color.BLUE);
        _oDbOnlyBox.setSelected(false);

		// toggle data read from queue
        if (WebAppConfig.getInstance().isDevMode())
    		add(_oDbOnlyBox);
        
        // insert layout holder
        add(Filler.createVerticalStrut(15));
        		
		// setup partition domain combobox
		_oDomainSelector = new SelectField();
		Button proxyButton = null;
		
		// add options (domain: label)
		Grid tmpGrid = new Grid();
		tmpGrid.add(0, 0, new Label("(View By Partition)")).setHorizontalAlignment(4);
		tmpGrid.add(0, 1, _oDomainSelector).setHorizontalAlignment(4);
		add(tmpGrid);

		// insert layout holder
		add(Filler.createVerticalStrut(10));
		add(Filler.createVerticalStrut(10));

		// add search button
		_oSubmitBtn.addActionListener(this);
		add(_oSubmitBtn);
		
		// Delete buttons exist only in edit mode; ConfirmButton shows its message before the
		// listener runs.
		if( _bEditMode ) {
			// add delete
			_oDeleteBtn.setMessage("Are you sure you want to delete the selected Job(s) from the Queue?");
			_oDeleteBtn.addActionListener(this);
			add(Filler.createHorizontalStrut(5));
			add(_oDeleteBtn);
			add(Filler.createHorizontalStrut(5));
			add(_oDeleteAllBtn);
			add(Filler.createHorizontalStrut(5));
			_oDeleteAllBtn.addActionListener(this);
		}
		
		// add error label
		_oErrorLabel.setVisible(false);
        _oErrorLabel.setForeground(Color.RED);
		add(_oErrorLabel);
		
        // add status label
        add( _oStatusLabel );
		
		// insert layout holder
		add(Filler.createVerticalStrut(7));

		if( _bEditMode ) {
			// add priority change field
			_oChangePriorityBtn.addActionListener(this);
			_oChangeOrderTopBtn.addActionListener(this);
			_oChangeOrderBottomBtn.addActionListener(this);
			
			Grid editGrid = new Grid ();
			
			add(editGrid);

			// priority field
			
			GroupBox priorityDiv = new GroupBox();
			priorityDiv.setTitle("Change Job Priority");
			priorityDiv.setInsets(new Insets (5,5));
	
			priorityDiv.add(new Label("Priority"));
			priorityDiv.add(_oPriorityValueField);
			priorityDiv.add(Filler.createHorizontalStrut(3));
			priorityDiv.add(_oChangePriorityBtn);
			editGrid.add(0, 0, priorityDiv);
			editGrid.add(1, 0, Filler.createHorizontalStrut(10));
	
			// layer 3
			GroupBox orderDiv = new GroupBox();
			orderDiv.setTitle("Change Job Order");
			orderDiv.setInsets(new Insets (5,5));
	
			orderDiv.add(_oChangeOrderTopBtn);
			orderDiv.add(Filler.createHorizontalStrut(5));
			orderDiv.add(_oChangeOrderBottomBtn);
			editGrid.add(2, 0, orderDiv);
		}
		
		
		// insert layout holder
		add(Filler.createVerticalStrut(10));

		// add No jobs message
		_oMsgLabel = new Label("No Queued Jobs Found");
        _oMsgLabel.setForeground(Color.BLUE);
		add(_oMsgLabel);

		// insert layout holder
		add(Filler.createVerticalStrut(10));

		// layout holder for run results
		_oRunContainer = new Container();
		add(_oRunContainer);

		// populate combo box
		
		try {
			// The returned array lines up with the selector's options, so _arDomainId[i] is the
			// partition of option i.
			_arDomainId = JobGuiUtil.generateProcDomainModel(_oDomainSelector, true, true);
		}   
		catch (ServerTxException e) {
			AppLog.logMsg(_oMsgLabel, e);
		}
	}
	
	/**
	 * Row checkbox carrying the group and run id of one job; being an inner class, it registers
	 * itself in the panel's _listDelete when built.
	 */
	class DeleteBox extends CheckBox
	{
		private long _lGroupId = 0;
		private long _lRunId = 0;

		private DeleteBox()
		{}
		
		DeleteBox(long groupId, long runId)
		{
			super();
			_lGroupId = groupId;
			_lRunId = runId;

			// add object to list
			_listDelete.add(this);
		}
		
		public long getGroupId()
		{
			return _lGroupId;
		}

		public long getRunId()
		{
			return _lRunId;
		}
	}

	/**
	 * Selects the partition with the given id and loads and draws its queue, returning true.
	 * Returns false without loading when that index is already selected. A load error goes to
	 * _oMsgLabel and still returns true.
	 */
	public boolean selectPartition (long partitionId)
	{
		int index = -1;
		
		// check the selected partition
		index = Arrays.binarySearch(_arDomainId, partitionId);
		
		// Arrays.binarySearch gives a negative value when the id is absent, in which case the
		// first option is used; its result is only meaningful if _arDomainId is sorted ascending.
		if( index < 0 )
		{
			index = 0;
		}
			
		// do nothing if the partition is already selected
		if( index == _oDomainSelector.getSelectedIndex() )
		{
			return false;
		}

		// select partition id
		_oDomainSelector.setSelectedIndex(index);

		// clear error message
		if (_oMsgLabel.isVisible())
			_oMsgLabel.setVisible(false);
		
		// populateFromQueue resets the paging counters, so the first page is drawn.
		try
		{
			// execution list 
			populateFromQueue();

			// create result layout
			buildResultGrid ();
		}
		catch (ServerTxException e) {
			AppLog.logMsg(_oMsgLabel, e);
		}
		
		// show partition
		return true;
	}	
	
	/**
	 * process event
	 */
	public void actionPerformed (ActionEvent oEvent)
	{
		// clear error message
		if (_oMsgLabel.isVisible())
			_oMsgLabel.setVisible(false);
		
		// Messages from the previous action are cleared so that only this action's outcome is
		// shown.
		if (_oErrorLabel.isVisible())
			_oErrorLabel.setVisible(false);
		
		// clear status label
		_oStatusLabel.hide();
		
		// handle "more" button
		if( oEvent.getSource() == _oMoreBtn )
		{
			// buildResultGrid starts at _iCurrentMoreCount, which the last draw left at the end of
			// its page; after the first page of 120 jobs this draws rows 51-100.
			_iMoreMultiple++;
	        buildResultGrid ();
		}
		else
		// handle submit button event		
		if( oEvent.getSource() == _oSubmitBtn )
		{
			// A plain search always reloads and shows the first page.
			try {
				// execution list 
				populateFromQueue();

				// create result layout
				buildResultGrid ();
			}
			catch (ServerTxException e) {
				AppLog.logMsg(_oErrorLabel, e);
			}
		}
		else
		// handle delete button event
		if( oEvent.getSource() == _oDeleteBtn )
		{
			try {
				// delete from queued 
				deleteQueuedJob();
				
				// _oResultList is still the list loaded before the deletion, and
				// _iPriorCurrentMoreCount is the start of the page shown, so the same page is
				// normally kept. With an empty list both are 0, which steps back to -50 and is
				// clamped to 0.
				if( _iPriorCurrentMoreCount >= _oResultList.size() )
				{
					_iCurrentMoreCount -= MAX_MORE_SIZE;
					if( _iCurrentMoreCount < 0 )
					{
						_iCurrentMoreCount = 0;
					}
				}
				else
				{
					_iCurrentMoreCount = _iPriorCurrentMoreCount;
				}
				
				// execution list 
				int iStart = _iCurrentMoreCount;
				populateFromQueue();
				restorePage(iStart);

				// create result layout
				buildResultGrid ();
				// Shown even when deleteQueuedJob only set the no-selection error.
				_oStatusLabel.show();
			}
			catch (ServerTxException e) {
				AppLog.logMsg(_oErrorLabel, e);
			}
		}
		else
		// handle delete all button event
		if( oEvent.getSource() == _oDeleteAllBtn )
		{
			// After deleting all jobs the reload starts on the first page; no page is restored.
			try {
				// delete from queued 
				deleteAllQueuedJob();
				// execution list 
				populateFromQueue();

				// create result layout
				buildResultGrid ();
				_oStatusLabel.show();
			}
			catch (ServerTxException e) {
				AppLog.logMsg(_oErrorLabel, e);
			}
		}
		else
		// handle change order button event
		if( oEvent.getSource() == _oChangeOrderTopBtn || oEvent.getSource() == _oChangeOrderBottomBtn)
		{
			// Selection problems arrive as AppErrorException and skip the reload, leaving the
			// current page as it was.
			try {
				// change job order
				if( oEvent.getSource() == _oChangeOrderTopBtn )
				{
					changeOrder(true);
				}
				else
				{
					changeOrder(false);
				}
				
				// reset display count
				if( _iPriorCurrentMoreCount >= _oResultList.size() )
				{
					_iCurrentMoreCount -= MAX_MORE_SIZE;
					if( _iCurrentMoreCount < 0 )
					{
						_iCurrentMoreCount = 0;
					}
				}
				else
				{
					_iCurrentMoreCount = _iPriorCurrentMoreCount;
				}
				
				// execution list 
				int iStart = _iCurrentMoreCount;
				populateFromQueue();
				restorePage(iStart);

				// create result layout
				buildResultGrid ();
				_oStatusLabel.show();
			}
			catch (ServerTxException e) {
				AppLog.logMsg(_oErrorLabel, e);
			}
			catch (AppErrorException e ) {
				AppLog.logMsg(_oErrorLabel, e);
			}
		}
		else
		// handle change priority button event
		if( oEvent.getSource() == _oChangePriorityBtn )
		{
			// Priority input and selection errors come as AppErrorException; the table is then
			// left unchanged.
			try {
				// change job priority
				changePriority();

				// reset display count
				if( _iPriorCurrentMoreCount >= _oResultList.size() )
				{
					_iCurrentMoreCount -= MAX_MORE_SIZE;
					if( _iCurrentMoreCount < 0 )
					{
						_iCurrentMoreCount = 0;
					}
				}
				else
				{
					_iCurrentMoreCount = _iPriorCurrentMoreCount;
				}

				// execution list 
				int iStart = _iCurrentMoreCount;
				populateFromQueue();
				restorePage(iStart);

				// create result layout
				buildResultGrid ();
				_oStatusLabel.show();
			}
			catch (ServerTxException e) {
				AppLog.logMsg(_oErrorLabel, e);
			}
			catch (AppErrorException e) {
				AppLog.logMsg(_oErrorLabel, e);
			}
		}
		
	}

	/**
	 * displays records
	 */
	private void buildResultGrid ()
	{
		// clear delete list
		_listDelete.clear();

        // Together with the two steps around it, this makes each call draw exactly one page, and
        // records its start as _iPriorCurrentMoreCount before the loop moves _iCurrentMoreCount.
        _oRunContainer.removeAll();
		
		// set prior current count
		_iPriorCurrentMoreCount = _iCurrentMoreCount;
		
		Grid grid = new Grid ();
		grid.setCellMargin(5);
		grid.setBorderSize(1);
    	int i = 0;
    	int j = 0;
        Grid.Cell cell = null;
        
        if (!_oRunContainer.isVisible())
        	_oRunContainer.setVisible(true);
        
		_oRunContainer.add(grid);
        Color currColor;
        Label date;
        Object testCell = null;
        boolean currEven = true;
        	        
		WbState cRun;
		int recPerPage = 0;
		int maxSize = 0;
		
		// maxSize is the exclusive end of the page, the smaller of start + 50 and the list size; a
		// start of 100 with 120 jobs gives 120.
		if( (_iCurrentMoreCount + MAX_MORE_SIZE) > _oResultList.size() )
		{
			maxSize = _oResultList.size();
		}
		else
		{
			maxSize = _iCurrentMoreCount + MAX_MORE_SIZE;
		}
		
		// insert layout header
    	// cell 1
        cell = grid.add(j++, i, new Label ("Run ID"));
        cell.setHorizontalAlignment(4);
        cell.setBackground(LookFeel.TABLE_HEADER_COLOR);
        cell.setFont (LookFeel.TABLE_HEADER_FONT);
    	
        // cell 1
        cell = grid.add(j++, i, new Label ("Job ID"));
        cell.setHorizontalAlignment(4);
        cell.setBackground(LookFeel.TABLE_HEADER_COLOR);
        cell.setFont (LookFeel.TABLE_HEADER_FONT);

        // cell 1
        cell = grid.add(j++, i, new Label ("Job Name"));
        cell.setHorizontalAlignment(4);
        cell.setBackground(LookFeel.TABLE_HEADER_COLOR);
        cell.setFont (LookFeel.TABLE_HEADER_FONT);

        // cell 1
        cell = grid.add(j++, i, new Label ("Partition ID"));
        cell.setHorizontalAlignment(4);
        cell.setBackground(LookFeel.TABLE_HEADER_COLOR);
        cell.setFont (LookFeel.TABLE_HEADER_FONT);

        // cell 1
        cell = grid.add(j++, i, new Label ("Time Queued"));
        cell.setHorizontalAlignment(4);
        cell.setBackground(LookFeel.TABLE_HEADER_COLOR);
        cell.setFont (LookFeel.TABLE_HEADER_FONT);

        // cell 1
        cell = grid.add(j++, i, new Label ("Priority"));
        cell.setHorizontalAlignment(4);
        cell.setBackground(LookFeel.TABLE_HEADER_COLOR);
        cell.setFont (LookFeel.TABLE_HEADER_FONT);

        // cell 1
        cell = grid.add(j++, i, new Label ("Select"));
        cell.setHorizontalAlignment(4);
        cell.setBackground(LookFeel.TABLE_HEADER_COLOR);
        cell.setFont (LookFeel.TABLE_HEADER_FONT);

    	// go to next row
        ++i;

		// Fills one grid row per job from the page start up to maxSize; row 0 holds the header.
		for (recPerPage = _iCurrentMoreCount; recPerPage < maxSize; recPerPage++)
		{
	    	// get queued job
			cRun = (WbState)_oResultList.get(recPerPage);

			// alternate color
        	if(currEven)
        	{
        		// The first data row gets the even color and rows alternate from there.
        		currColor = _oEvenColor;
        		currEven = false;
        	}
        	else
        	{
        		currColor = _oOddColor;
        		currEven = true;
        	}

        	// reset j
        	j = 0;
        	
        	// ** ROW DETAIL **
	    	// intialize grid with run id
			cell = grid.add(j, i, new Label (String.valueOf(cRun.getRunId())));
	        cell.setBackground(currColor);
	        cell.setHorizontalAlignment (4);
	        ++j;
	        
	        // cell 2
			cell = grid.add(j, i, new Label (String.valueOf(cRun.getId())));
	        cell.setBackground(currColor);
	        cell.setHorizontalAlignment (4);
	        ++j;
	        
	        // cell 2
			cell = grid.add(j, i, new Label (String.valueOf(cRun.getName())));
	        cell.setBackground(currColor);
	        cell.setHorizontalAlignment (4);
	        ++j;

	        // cell 2
			cell = grid.add(j, i, new Label (String.valueOf(cRun.getResourceGroup())));
	        cell.setBackground(currColor);
	        cell.setHorizontalAlignment (4);
	        ++j;
	        	        
	        // cell 3
	        String dateString = "" ;
	        dateString = _oUserDateFormat.format(cRun.getRunDate());
	        date = new Label (dateString);
			cell = grid.add(j, i, date);
	        cell.setBackground(currColor);
	        cell.setHorizontalAlignment(4);
	        ++j;

	        // cell 4
			cell = grid.add(j, i, new Label (String.valueOf(cRun.getPriority())));
	        cell.setBackground(currColor);
	        cell.setHorizontalAlignment (4);
	        ++j;
	        
	        // cell 5
			cell = grid.add(j, i, new DeleteBox(cRun.getResourceGroup(), cRun.getRunId()));
			// The checkbox carries the job's resource group, the value shown under Partition ID,
			// with its run id; delete and edit calls send both back.
			cell.setBackground(currColor);
			
	        cell.setHorizontalAlignment (4);
	        ++j;
	        
	        // move next row
	        ++i;
    	}
		
		// set last current count
        _iCurrentMoreCount = recPerPage;

        // With no jobs only the header row is drawn and the no-jobs message is shown.
        if( _oResultList.size() == 0 )
        {
			_oMsgLabel.setVisible(true);
        }
        else
        {
	        // add message 
			cell = grid.add(0, i, _oStatsLabel);
			cell.setColumnSpan(2);

			// increase current size label
			_iTmpStartSize = (_iMoreMultiple * MAX_MORE_SIZE) + 1;
			
			// if only less than default size, set to last record
			if( _iRecordCount < MAX_MORE_SIZE )
				_iTmpEndSize = _iCurrentMoreCount;
			else
				_iTmpEndSize = _iTmpStartSize + MAX_MORE_SIZE - 1;
			
			// Start is _iMoreMultiple * 50 + 1; end is the page end when fewer than 50 records
			// exist, else start + 49, capped at the count. On the third page of 120 jobs: start
			// 101, end 150 capped to 120, shown as ( 101-120 of 120 ).
			if( _iTmpEndSize > _iRecordCount )
			{
				_iTmpEndSize = _iRecordCount;
			}
			
			_oStatsLabel.setText ( "( " + _iTmpStartSize + "-" + 
					_iTmpEndSize + " of " + _iRecordCount + " )");
			
			// add more button only if it is still lesser than max size
			if( _iCurrentMoreCount < _oResultList.size() )
			{
				// More is added only while rows remain past the end of this page.
				cell = grid.add(2, i, _oMoreBtn);
				cell.setColumnSpan(j);
				cell.setHorizontalAlignment(8);
			}
			
	        if( _oResultList.size() == 0 )
	        {
				_oMsgLabel.setVisible(true);
	        }
        }
	}
	
	/**
	 * Sets the page start after a reload, stepping back a page while it is past the list end.
	 */
	private void restorePage(int iStart)
	{
		// The iStart > 0 test ends the loop on an empty list. Start 100 with 60 jobs steps back
		// once to 50, giving page number 1 for the stats row.
		while( iStart > 0 && iStart >= _oResultList.size() )
		{
			iStart -= MAX_MORE_SIZE;
		}
		// A start that is not a multiple of 50 can step below 0, e.g. 30 with 10 jobs becomes -20.
		if( iStart < 0 )
		{
			iStart = 0;
		}
		_iCurrentMoreCount = iStart;
		_iMoreMultiple = iStart / MAX_MORE_SIZE;
	}

	/**
	 * populate the wait list from database
	 **/
	private void populateFromQueue() throws ServerTxException
	{
		// clear run list
		_oResultList.clear();
		
		// reset values
		_iCurrentMoreCount = 0;
		// Every paging counter goes back to the first page; callers wanting another page set them
		// afterwards, as restorePage does.
		_iPriorCurrentMoreCount = 0;
		_iMoreMultiple = 0;
		
		// reset record count
		_iRecordCount = 0;
		
		// read queued jobs
		QueueAccess oQueueAccess = new QueueAccess();
		// Uses the partition id behind the option now selected.
		long lDomain = _arDomainId[_oDomainSelector.getSelectedIndex()];

		// Checked: read from the database only. Unchecked: read from the queue, and if that read
		// throws, read from the database; an exception from that second read reaches the caller.
		if( _oDbOnlyBox.isSelected() )
		{
			// get from database
			_oResultList = oQueueAccess.getQueuedJobsRO(lDomain, 1);
		}
		else
		{
			// get from queue
			try
			{
				_oResultList = oQueueAccess.getQueuedJobsRO(lDomain, 2);
			}
			catch (ServerTxException e)
			{
				// if reading the queue fails, get data from db
				_oResultList = oQueueAccess.getQueuedJobsRO(lDomain, 1);
			}
		}
		
		// Taken from the new list, so it matches _oResultList until the next load.
		_iRecordCount = _oResultList.size();
	}
	
	/**
	 * delete queued job
	 */
	private void deleteQueuedJob() throws ServerTxException
	{
		// save to database
		QueueAccess oQueueAccess = new QueueAccess();
		
		// Stays true when no box on the page is checked, which shows the error; the caller still
		// reloads and redraws.
		boolean onlyUnCheck = true;
		DeleteBox currBox = null;

		// scan all deletions
		for (Iterator iter = _listDelete.iterator(); iter.hasNext();) 
		{
			currBox = (DeleteBox)iter.next();
			if( currBox.isSelected() )
			{
				onlyUnCheck = false;
				// One call per checked job; if one throws, the loop stops and jobs checked after
				// it remain queued.
				oQueueAccess.deleteQueuedJobTX(currBox.getRunId(), currBox.getGroupId());
			}
		}
		
		// check for no deletions
		if( onlyUnCheck )
		{
			_oErrorLabel.setVisible(true);
			_oErrorLabel.setText("No Jobs Selected to Delete");
		}
	}	

	/**
	 * delete all queued job
	 */
	private void deleteAllQueuedJob() throws ServerTxException
	{
		// save to database
		QueueAccess oQueueAccess = new QueueAccess();
		
		long lDomain = _arDomainId[_oDomainSelector.getSelectedIndex()];
		
		// check if all partitions selected
		if( lDomain == -1 )
		{
			// With the selected id equal to -1, each entry of _arDomainId from index 1 on gets its
			// own call with -1 as the run id; index 0 is skipped.
			for (int i=1; i < _arDomainId.length; i++)
			{
				oQueueAccess.deleteQueuedJobTX(-1, _arDomainId[i]);
			}
		}
		else
		{
			// A single partition: the same call, with -1 as the run id.
			oQueueAccess.deleteQueuedJobTX(-1, lDomain);
		}
	}	
	
	/**
	 * change priority of pending job
	 * @throws AppErrorException 
	 */
	private void changePriority() throws ServerTxException, AppErrorException
	{
		// Parsed as given, with no trimming, so " 5" fails as not a number.
		String strPriorityValue = _oPriorityValueField.getText();
		
		int iPriority = 0;
		
		try 
		{
			// Checked in this order: empty, not a number, outside 1 to 20 inclusive; "0" gets the
			// range message, "abc" the number message. AppErrorException is not a
			// NumberFormatException, so the ones thrown here pass out unchanged.
			if( strPriorityValue == null || strPriorityValue.length() == 0 )
				throw new AppErrorException ("New Priority is not set");
			else
				iPriority = Integer.parseInt(strPriorityValue);
			
			if( iPriority < 1 || iPriority > 20)
				throw new AppErrorException ("New Priority must be between 1-20");
		}
		catch (NumberFormatException e)
		{
			throw new AppErrorException ("New Priority is not valid number");
		}
		
		DeleteBox currBox = null;

		// -1 means no checked box seen yet; a second checked box throws, so exactly one job on the
		// visible page must be checked.
		long runId = -1;
		long groupId = -1;
		
		// scan all selections
		for (Iterator iter = _listDelete.iterator(); iter.hasNext();) 
		{
			currBox = (DeleteBox)iter.next();
			if( currBox.isSelected() )
			{
				if( runId == -1 )
				{
					runId = currBox.getRunId();
					groupId = currBox.getGroupId(); 
				}
				else
				{
					throw new AppErrorException ("Only one Job must be selected");
				}
			}
		}
		
		// no job selected
		if( runId == -1 )
		{
			throw new AppErrorException ("No Job selected for change");
		}
		else
		{
			QueueAccess oQueueAccess = new QueueAccess();
			
			// A result of 1 is reported in the error label rather than thrown, so the caller still
			// reloads and shows the status label.
			if( oQueueAccess.editJobPriorityTX(runId, groupId, iPriority) == 1 )
			{
				_oErrorLabel.setVisible(true);
				_oErrorLabel.setText("Job not found in queue");
			}
		}
	}	
	
	/**
	 * change job order
	 * @throws AppErrorException 
	 */
	private void changeOrder(boolean bToTop) throws ServerTxException, AppErrorException
	{
		DeleteBox currBox = null;

		// Same selection rule as changePriority: exactly one job checked on the visible page.
		long runId = -1;
		long groupId = -1;
		
		// scan all selections
		for (Iterator iter = _listDelete.iterator(); iter.hasNext();) 
		{
			currBox = (DeleteBox)iter.next();
			if( currBox.isSelected() )
			{
				if( runId == -1 )
				{
					runId = currBox.getRunId();
					groupId = currBox.getGroupId(); 
				}
				else
				{
					throw new AppErrorException ("Only one Job must be selected");
				}
			}
		}
		
		// no job selected
		if( runId == -1 )
		{
			throw new AppErrorException ("No Job selected for change");
		}
		else
		{
			// bToTop comes from the button pressed: true for Move To Top, false for Move to
			// Bottom.
			QueueAccess oQueueAccess = new QueueAccess();
			
			// reflect to database
			if( oQueueAccess.editJobOrderTX(runId, groupId, bToTop) == 1 )
			{
				_oErrorLabel.setVisible(true);
				_oErrorLabel.setText("Job not found in queue");
			}
		}
	}
	
}
