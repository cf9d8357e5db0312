/*
 * Builds a search screen for jobs, or for applications in app mode, and shows the matches page by
 * page in a multi-select list box. A subclass sets the help path and then calls initGui, which
 * lays out the widgets, fills the group, partition and rule drop-downs and runs the license check.
 * A search goes from actionPerformed to generateListModel, which fetches the full result into
 * _oSearchList. buildSearchList then copies one page of that result into parallel id, name and
 * title lists that back the list box. The selection getters and the update, add and remove methods
 * depend on those lists staying index-aligned with the list box rows.
 */
package dranovel.jobserver.webapp.common;

import echopoint.HorizontalPanel;
import echopoint.PushButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import nextapp.echo.Button;
import nextapp.echo.CheckBox;
import nextapp.echo.Color;
import nextapp.echo.Component;
import nextapp.echo.Container;
import nextapp.echo.DefaultListModel;
import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.SelectField;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.core.acl.RegionView;
import dranovel.jobserver.core.flow.dba.DepRuleModel;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.core.flow.dba.JobModelRaw;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.ListBoxAdv;

public class SearchMainPanel extends Panel implements ActionListener {
    /**
     * Job count that licenseCheck quotes in the invalid-license message and compares with the
     * number of jobs in the system.
     */
    protected static final int MAX_JOBS_ALLOWED_TO_VIEW = 5;

    protected AuthInstance _oAppInstance = null;
    private boolean _bAppMode = false; // if false, running in JobEditor mode

    /**
     * Full result of the last search in server order; each page shown is a slice of it starting at
     * _lCurrentMoreCounter, and updateList and removeSelectedJob change it in place.
     */
    protected List _oSearchList = new LinkedList();

    protected PushButton _oSearchBtn = new PushButton("go");
    protected TextField _oSearchField = new TextField(40);
    protected SelectField _oGroupSelector = null;
    /**
     * Ids parallel to the group drop-down entries, looked up by its selected index.
     */
    protected long[] _arGroupId = null;
    protected SelectField _oDomainSelector = null;
    private SelectField _oRuleChooser = null;
    /**
     * Entry 0 is the any-rule choice, so only indexes above 0 filter the search.
     */
    private String[] _arRuleNames = null;
        
    protected long[] _arDomainId = null;
    protected Container _oSearchResultContainer = null;
    protected Container _oExtendedErrorWarningLabel = new Container();
    protected ListBoxAdv _oListBox = null;

    protected DefaultListModel _oListModel = null;
    /**
     * Hover text for each visible row, built only in job mode; it stays null in app mode, which is
     * why every use checks for null.
     */
    private List _oListTitleModel = null;
    protected AppErrorLabel _oMsgError = new AppErrorLabel();
    protected AppErrorLabel _oMsgLicense = new AppErrorLabel();
    protected boolean _bIsMaxJobsToManageReached = false;

    /**
     * Job ids of the rows on the current page in list box order; _oJobListName and
     * _oListTitleModel must keep this same order.
     */
    protected LinkedList _oJobList = new LinkedList();
    // linked list of names
    protected LinkedList _oJobListName = new LinkedList();

    /**
     * Read by initGui when it builds the help panel, so setHelpDocument has to run before initGui.
     */
    protected String _stHelpDocPath = "";

    protected TextField _oJobListSizeField = null;
    protected int _iJobListSize; // per page
    protected static final int DEFAULT_JOB_LIST_SIZE = 100;

    private CheckBox _oRetiredJobsBox = new CheckBox("Search Retired Jobs Only");
    protected boolean _bDeleteJobRights = false;
    
    private SimpleDateFormat _oDateFormat = new SimpleDateFormat(
            "MMM d, yyyy hh:mm:ss a");

    // ========== "More..." ===
    protected Button _oMoreButton = new Button("Next >");
    protected Button _oPreviousButton = new Button("< Previous");
    protected Label _oMoreStatsLabel = new Label();
    /**
     * Index in _oSearchList of the first row on the current page.
     */
    protected int _lCurrentMoreCounter = 0;
    // entire record count for job list
    protected int _iRecordCount = 0;
    protected int _iMoreMultiple = 0; // current page number, starting at 0
    /**
     * One-based row numbers shown in the paging label; both are 0 when the search found nothing.
     */
    private int _iTmpStartSize = 0;
    private int _iTmpEndSize = 0;

    /**
     * Leaves _oAppInstance null, but initGui in job mode and generateListModel dereference it, so
     * a subclass using this constructor has to set it first.
     */
    protected SearchMainPanel() {
    }

    public SearchMainPanel(AuthInstance oAppInstance) {
        _oAppInstance = oAppInstance;
    }

    /**
     * Run in "Jobs"(false) or "Apps"(true)
     */
    public SearchMainPanel(AuthInstance oAppInstance, boolean bAppMode) {
        this(oAppInstance);
        _bAppMode = bAppMode;
    }

    /**
     * No constructor calls this, so a subclass must call it once after setting the help path. It
     * lays out the help panel, the message row, the search row, an optional subclass row, the
     * retired-jobs box and the hidden results area, then loads the drop-downs. The selectors are
     * created before they are filled, and the results stay hidden until searchForJobs finds
     * something.
     */
    protected void initGui() {
        add(new HelpPanel(_stHelpDocPath, 580, 570));

        setHorizontalAlignment(2);

        _oSearchResultContainer = new Container();
        _oSearchResultContainer.setVisible(false);

        Label oJobLabel = null;
        if(_bAppMode)
            oJobLabel = new Label("Applications");
        else
            oJobLabel = new Label("Jobs");
        
        oJobLabel.setFont(new Font(Font.TIMES_ROMAN, 2, 12));
        _oSearchResultContainer.add(oJobLabel);

        _oSearchResultContainer.add(Filler.createVerticalStrut(0));

        // scheduler list box filler
        _oListBox = new ListBoxAdv();
        _oListBox.setSelectionMode(2);
        _oListBox.setVisibleRowCount(30);
        _oListBox.setWidth(95);
        _oListBox.setWidthUnits(2);

        _oSearchResultContainer.add(_oListBox);

        // 'more' button
        _oJobListSizeField = new TextField(String.valueOf(DEFAULT_JOB_LIST_SIZE), 3);

        // Both paging buttons start hidden; buildSearchList shows each one only when there is a
        // page on that side.
        _oMoreButton.setVisible(false);
        _oMoreButton.addActionListener(this);
        _oMoreButton.setForeground(Color.BLUE);

        _oPreviousButton.setVisible(false);
        _oPreviousButton.addActionListener(this);
        _oPreviousButton.setForeground(Color.BLUE);

        _oSearchResultContainer.add(Filler.createVerticalStrut(2));

        // Results footer: messages on the left, and on the right a nested grid with the paging
        // controls and the page size field.
        Grid oLayoutGrid2 = new Grid();
        oLayoutGrid2.setWidth(95);
        oLayoutGrid2.setWidthUnits(2);
        _oSearchResultContainer.add(oLayoutGrid2);
        
        Grid.Cell oCellTmp = null;
        oCellTmp = oLayoutGrid2.add(0, 0, _oExtendedErrorWarningLabel);
        oCellTmp.setLineWrap(false);
        
        Grid oLimitGrid = new Grid();
        oCellTmp = oLayoutGrid2.add(1, 0, oLimitGrid);
        oCellTmp.setHorizontalAlignment(8);
        oCellTmp.setLineWrap(false);
        
        oCellTmp = oLimitGrid.add(0, 0, _oPreviousButton);
        oCellTmp.setLineWrap(false);
        oCellTmp.setVerticalAlignment(4);
        oLimitGrid.add(1, 0, Filler.createHorizontalStrut(5));
        oCellTmp = oLimitGrid.add(2, 0, _oMoreStatsLabel);
        oCellTmp.setLineWrap(false);
        oCellTmp.setVerticalAlignment(4);
        oLimitGrid.add(3, 0, Filler.createHorizontalStrut(5));
        oCellTmp = oLimitGrid.add(4, 0, _oMoreButton);
        oCellTmp.setLineWrap(false);
        oCellTmp.setVerticalAlignment(4);
        oLimitGrid.add(5, 0, Filler.createHorizontalStrut(10));
        oCellTmp = oLimitGrid.add(6, 0, new Label("Paging "));
        oCellTmp.setLineWrap(false);
        oCellTmp.setVerticalAlignment(4);
        oLimitGrid.add(7, 0, _oJobListSizeField).setVerticalAlignment(
                4);
        
        HorizontalPanel oErrorWarningPanel = new HorizontalPanel();
        add(oErrorWarningPanel);
        oErrorWarningPanel.add(_oExtendedErrorWarningLabel);
        oErrorWarningPanel.add(_oMsgError);
        oErrorWarningPanel.add(_oMsgLicense);

        // job search label filler
        add(Filler.createHorizontalStrut(2));

        Grid oLayoutGrid = new Grid();
        add(oLayoutGrid);

        if(_bAppMode)
            oLayoutGrid.add(0, 0, new Label("Search by App Name/ID (wildcard: *)"));
        else
            oLayoutGrid.add(0, 0, new Label("Search by Job Name/ID (wildcard: *)"));

        oLayoutGrid.add(1, 0, Filler.createHorizontalStrut(2));
        oLayoutGrid.add(2, 0, Filler.createHorizontalStrut(2));
        oLayoutGrid.add(3, 0, new Label(" Group"));
        // Partition and dependency columns exist only in job editor mode; in app mode
        // _oDomainSelector and _oRuleChooser stay null.
        if (!_bAppMode) {   //job editor mode
            oLayoutGrid.add(4, 0, Filler.createHorizontalStrut(10));
            oLayoutGrid.add(5, 0, new Label(" Partition"));
            oLayoutGrid.add(6, 0, Filler.createHorizontalStrut(10));
            oLayoutGrid.add(7, 0, new Label(" Dependency"));
        }

        // search field/btn
        _oSearchField.addActionListener(this);
        _oSearchField.setFocused(true);

        oLayoutGrid.add(0, 1, _oSearchField).setVerticalAlignment(16);
        oLayoutGrid.add(1, 1, _oSearchBtn).setVerticalAlignment(16);
        oLayoutGrid.add(2, 1, Filler.createHorizontalStrut(10));
        _oGroupSelector = new SelectField();
        oLayoutGrid.add(3, 1, _oGroupSelector).setVerticalAlignment(16);
        if (!_bAppMode) {   //job editor mode
            _oDomainSelector = new SelectField();
            oLayoutGrid.add(4, 1, Filler.createHorizontalStrut(5));
            oLayoutGrid.add(5, 1, _oDomainSelector).setVerticalAlignment(16);

            _oRuleChooser = new SelectField();
            oLayoutGrid.add(6, 1, Filler.createHorizontalStrut(5));
            oLayoutGrid.add(7, 1, _oRuleChooser).setVerticalAlignment(16);
        }

        // add action listener to btn
        _oSearchBtn.addActionListener(this);

        // Delete rights are looked up only in job mode; a server failure is shown in the error
        // label and leaves the flag false.
        try {
            if (!_bAppMode && (new UserAccess()).haveRightsToRegion
                    (_oAppInstance.getUser().getName(), RegionView.REGION_JOB_EDITOR_DELETE))
                _bDeleteJobRights = true;
        } catch (ServerTxException e) {
            AppLog.logMsg(_oMsgError, e);
        }
        
        // Hook for subclasses; a null return adds nothing.
        Component oHorizontalPanel = createWidgetsNextToSearchButton();
        if(oHorizontalPanel != null){
            add(Filler.createVerticalStrut(4));
            add(oHorizontalPanel);
        }
        // The retired-jobs box is shown only in job mode, and generateListModel reads it only in
        // that mode.
        if (!_bAppMode){
            add(Filler.createVerticalStrut(2));
            Panel oPanel = new Panel();
            oPanel.setHorizontalAlignment(8);
            add(oPanel);
            oPanel.add(_oRetiredJobsBox);
        }
        add(Filler.createVerticalStrut(5));
        add(_oSearchResultContainer);

        // create all drop down lists
        try {
            // Each id array lines up with the entries the helper puts in its drop-down;
            // checkGroupPartitionRights treats a one-entry array as having no rights.
            _arGroupId = JobGuiUtil.generateJobGroupModel(_oGroupSelector, true);
            if (!_bAppMode) {
                _arDomainId = JobGuiUtil.generateProcDomainModel(_oDomainSelector, true);
                generateRuleListModel();
            }

            // Run here so the license message appears before any search.
            licenseCheck();
        } catch (ServerTxException e) {
            AppLog.logMsg(_oMsgError, e);
        }

    }

    /**
     * Asks the server for every dependency rule and fills the chooser with a fixed first entry
     * followed by one name per rule. For 3 rules the array has 4 slots, with indexes 1 to 3
     * holding the names in server order.
     */
    private void generateRuleListModel() throws ServerTxException{
        SchedulerAccess oAccess = new SchedulerAccess();
        ArrayList oRuleModels = oAccess.getDependRuleAll();
        _arRuleNames = new String[oRuleModels.size() + 1];
        int iNameCount = 1;
        DepRuleModel oRuleModelTmp = null;
        _arRuleNames[0] = "-- Any Rule --";
        for(Iterator iter = oRuleModels.iterator(); iter.hasNext(); ){
            oRuleModelTmp = (DepRuleModel)iter.next();
            _arRuleNames[iNameCount++] = oRuleModelTmp.stName;
        }
        _oRuleChooser.setModel(new DefaultSelectFieldModel(_arRuleNames));
    }
    
    //============== start building list =====================================
    public synchronized void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == _oMoreButton) {
            try {
                _iMoreMultiple++; // increase multiplier

                buildSearchList(2);
            } catch (ServerTxException e) {
                AppLog.logMsg(_oMsgError, e);
            }

        } else if (evt.getSource() == _oPreviousButton) {
            try {
                _iMoreMultiple--; // decrease multiplier

                buildSearchList(3);
            } catch (ServerTxException e) {
                AppLog.logMsg(_oMsgError, e);
            }
        } else if (evt.getSource() == _oSearchBtn || evt.getSource() == _oSearchField){
            try {
                //search for retired job if box is selected
                retiredJobSearch(_oRetiredJobsBox.isSelected());
                checkGroupPartitionRights();
                searchForJobs();
            } catch (ServerTxException e) {
                AppLog.logMsg(_oMsgError, e);
            } catch (AppWarningException e) {
                AppLog.logMsg(_oMsgError, e);
            }
        }
    }

    /**
     * Reads the page size, group, partition, rule and retired flag, runs one server search, stores
     * every match and shows the first page. When the search text is null or blank it returns false
     * and changes nothing except the page size field.
     */
    protected boolean generateListModel() throws ServerTxException {
        //check the page size again
        try {
            // Out-of-range input is clamped and written back to the field: 3000 becomes 2000, 2
            // becomes 5, and non-numeric text becomes 100.
            _iJobListSize = Integer.parseInt(_oJobListSizeField.getText());
            
            if(_iJobListSize > 2000){
                _iJobListSize = 2000;    // max size is 2000
                _oJobListSizeField.setText("2000");
            }
            if(_iJobListSize < 5){
                _iJobListSize = 5;      // min size is 5
                _oJobListSizeField.setText("5");                
            }
        } catch (NumberFormatException e) {
            //generate default size if input is not number
            _iJobListSize = DEFAULT_JOB_LIST_SIZE;        
            _oJobListSizeField.setText(String.valueOf(DEFAULT_JOB_LIST_SIZE));
        }
        SchedulerAccess oSchedulerAccess = new SchedulerAccess();
        long lGroupId = _arGroupId[_oGroupSelector.getSelectedIndex()];
        long lDomainId = 1;
        // App mode has no partition selector, so 0 is passed as the partition id.
        if(_bAppMode)
            lDomainId = 0;
        else
            lDomainId = _arDomainId[_oDomainSelector.getSelectedIndex()];        
        
        String stName = _oSearchField.getText();
        if (stName == null)
            return false;
        stName = stName.trim();
        if (stName.equals(""))
            return false;

        // Reset only after the blank check, so a rejected search keeps the current page.
        _lCurrentMoreCounter = 0;
        _iMoreMultiple = 0;
        String stUserId = _oAppInstance.getUser().getName();

        String stRuleName = null;
        // Index 0 is the any-rule entry, so only a real rule name is sent; null means no rule
        // filter.
        if(_oRuleChooser != null && _oRuleChooser.getSelectedIndex() > 0)
            stRuleName = _oRuleChooser.getSelectedItem().toString();
        
        // App mode passes a null retired flag, while job mode always passes true or false.
        if(_bAppMode){
            //search app only
            _oSearchList = oSchedulerAccess.searchJobModelListRO(
                    true, stName, stUserId,
                    lDomainId, lGroupId, -1, null, stRuleName);

        }else{
            boolean bRetired = false;
            if(_oRetiredJobsBox.isSelected())
                bRetired = true;
            _oSearchList = oSchedulerAccess.searchJobModelListRO(
                    false, stName, stUserId,
                    lDomainId, lGroupId, -1, Boolean.valueOf(bRetired), stRuleName);            
        }
        
        // The total is counted before paging so the label can show it.
        _iRecordCount = _oSearchList.size();
        return buildSearchList(1);
    }

    // actually build list of jobs on GUI
    // mode = 1 populate the first _iJobListSize records from _lCurrentMoreCounter
    // mode = 2 click of more button
    // mode = 3 click of previous button
    protected boolean buildSearchList(int iMode) throws ServerTxException {
        _oJobList.clear();
        _oJobListName.clear();
        JobModelRO oJobModelRO = null;
        int iStartIndex = 0;
        int iLimit = 0;
        if(iMode == 1){
            iStartIndex = _lCurrentMoreCounter;
            iLimit = _lCurrentMoreCounter + _iJobListSize;
            // Clamped so a short last page reads no further than the list.
            if(iLimit > _oSearchList.size())
                iLimit = _oSearchList.size();
            if(iStartIndex < 0)
                iStartIndex = 0;
        }else if(iMode == 2){
            iStartIndex = _lCurrentMoreCounter + _iJobListSize;
            iLimit = iStartIndex + _iJobListSize;
            if(iLimit > _oSearchList.size())
                iLimit = _oSearchList.size();
            // Stored so the following Next or Previous steps from this page.
            _lCurrentMoreCounter = iStartIndex;
        }else{
            // Steps back one page from the counter, floored at 0 so the start can never go
            // negative.
            iStartIndex = _lCurrentMoreCounter - _iJobListSize;
            if(iStartIndex < 0)
                iStartIndex = 0;
            iLimit = iStartIndex + _iJobListSize;
            if(iLimit > _oSearchList.size())
                iLimit = _oSearchList.size();
            _lCurrentMoreCounter = iStartIndex;
        }

        // One display string per row, formatted as "name - [id]"; updateList builds the same
        // format.
        String arJobNames[] = new String[iLimit - iStartIndex]; // record list
        
        // The title list is rebuilt only in job mode; in app mode it stays null.
        if(!_bAppMode)
            _oListTitleModel = new ArrayList();
        int i = 0;
        for (int iIndex = iStartIndex; iIndex < iLimit; iIndex++) {
            oJobModelRO = (JobModelRO) _oSearchList.get(iIndex);
            arJobNames[i++] = oJobModelRO.getName() + " - ["
                    + oJobModelRO.getJobId() + "]";
            // add to linked list
            _oJobList.add(new Long(oJobModelRO.getJobId()));
            _oJobListName.add(oJobModelRO.getName());
            if(_oListTitleModel != null)
                _oListTitleModel.add(parseTitleInfo(oJobModelRO.getJobModelRaw()));
        }
     
        //set more buttons
        if(_iMoreMultiple > 0){
            if(!_oPreviousButton.isVisible())
                _oPreviousButton.setVisible(true);
        }else{
            if(_oPreviousButton.isVisible())
                _oPreviousButton.setVisible(false);
        }
        
        // Next shows only while rows remain past this page.
        if(iLimit < _oSearchList.size()){
            if(!_oMoreButton.isVisible())
                _oMoreButton.setVisible(true);
        }else{
            if(_oMoreButton.isVisible())
                _oMoreButton.setVisible(false);
        }
        
        // The label is one-based: page 2 with size 100 starts at 201. The end is cut to the total,
        // and a total smaller than the page size is shown as the end.
        if(_iRecordCount == 0)
            _iTmpStartSize = 0;
        else
            _iTmpStartSize = _iMoreMultiple * _iJobListSize + 1;
        
        if(_iRecordCount < _iJobListSize){
            _iTmpEndSize = _iRecordCount;
        } else {
            _iTmpEndSize = _iTmpStartSize + _iJobListSize - 1;
            
            if(_iTmpEndSize > _iRecordCount)
                _iTmpEndSize = _iRecordCount;
        }
            
        _oMoreStatsLabel.setText("( " + _iTmpStartSize + "-" + _iTmpEndSize + " of " + _iRecordCount + " )");
        _oListModel = new DefaultListModel(arJobNames);
        // App mode sets the list box model without the title list.
        if(_bAppMode)
            _oListBox.setModel(_oListModel);
        else            
            _oListBox.setModel(_oListModel, _oListTitleModel);
        licenseCheck();

        return true;
    }
    
    
    //========================================================================
    // return the selected job (internal lib job id)
    // NOTE: returns the first one if more than one job item selected!
    public long getSelectedJob() {
        if (_oJobList.size() == 0)
            return -99;

        long[] arSelectedJobIds = getSelectedJobs();
        if(arSelectedJobIds != null && arSelectedJobIds.length > 0)
            return arSelectedJobIds[0];      
        else
            return -99;
    }
    
    // return the selected jobs (multiple selection) (internal lib job ids)
    public long[] getSelectedJobs() {
        if (_oJobList.size() == 0)
            return null;

        int[] arSelIndexes = _oListBox.getSelectedIndices();
        long[] arJobIds = new long[arSelIndexes.length];
        for(int i = 0; i < arSelIndexes.length; i++){
            arJobIds[i] = ((Long) _oJobList.get(arSelIndexes[i])).longValue();
        }
        return arJobIds;
    }    
    // utility to get selected job name
    public String getSelectedJobName() {
        if (_oJobListName.size() == 0)
            return "Empty";

        return (String) _oJobListName.get(_oListBox.getSelectedIndex());
    }

    /**
     * Replaces the selected row in place with the new name and id, and with a title built from the
     * model.
     */
    public void updateSelectedJob(String stJobName, long lJobId, JobModelW oJobModelW) 
    throws ServerTxException {
        updateList(_oListBox.getSelectedIndex(), stJobName, lJobId, 
                parseTitleInfo(oJobModelW.getModel()));
    }

    /**
     * Inserts the job as the first row of the current page and at the matching position in the
     * stored result, then counts it and redraws from the same counter. A full page therefore
     * pushes its last row onto the next page.
     */
    public void addSelectedJob(String stJobName, long lJobId, String stTitleInfo) 
    throws ServerTxException {
        updateList(-1, stJobName, lJobId, stTitleInfo);
        _iRecordCount++;
        buildSearchList(1);
        
    }

    /**
     * Removes the selected row from the stored result at the page offset plus the row index; for
     * example, counter 100 and row 3 removes element 103. The redraw then lets the next stored row
     * fill the gap.
     */
    public void removeSelectedJob() throws ServerTxException {
        _oSearchList.remove(_lCurrentMoreCounter + _oListBox.getSelectedIndex());
        _iRecordCount--;
        _oJobList.remove(_oListBox.getSelectedIndex());
        _oJobListName.remove(_oListBox.getSelectedIndex());
        _oListModel.remove(_oListBox.getSelectedIndex());
        if(_oListTitleModel != null)
        _oListTitleModel.remove(_oListBox.getSelectedIndex());
        buildSearchList(1);
        
    }

    /**
     * to remove selected job
     * @param iJobIndex remove job selected.
     * @throws ServerTxException
     */
    public void removeSelectedJob(int iJobIndex) throws ServerTxException {
        _oJobList.remove(iJobIndex);
        _oJobListName.remove(iJobIndex);
        _oListModel.remove(iJobIndex);
        if(_oListTitleModel != null)
        _oListTitleModel.remove(iJobIndex);
    }
    
    // update the name string record if it was renamed
    // add the name to the list 
    // delete the record & id if overwriting
    private void updateList(int iIndex, String stJobName, long lJobId, String stTitleInfo) throws ServerTxException {
        if (_lCurrentMoreCounter < 0)
            _lCurrentMoreCounter = 0;

        // check if record number is valid
        boolean bOverWrite = true;
        if (iIndex < 0) {
            iIndex = 0;
            bOverWrite = false;
        }
        
        // insert new name into listbox
        // remove old one if we want to overwrite
        String stNameTmp = stJobName + " - [" + lJobId + "]";
        if (bOverWrite){
            _oListModel.remove(iIndex);
            if(_oListTitleModel != null)
                _oListTitleModel.remove(iIndex);
        }
        
        _oListModel.add(iIndex, stNameTmp);
        if(_oListTitleModel != null)
            _oListTitleModel.add(iIndex, stTitleInfo);
        
        // insert new id/name into linked list for lookups
        // remove old one if overwriting
        if (bOverWrite) {
            _oJobList.remove(iIndex);
            _oJobListName.remove(iIndex);
        }
        
        _oJobList.add(iIndex, new Long(lJobId));
        _oJobListName.add(iIndex, stJobName);

        // update backing search list
        // delete the record to avoid duplication if overwriting
        if (bOverWrite){
            _oSearchList.remove(_lCurrentMoreCounter + iIndex);
        }
        
        // The stored entry is built from only the id and the name.
        JobModelRO oJobModelRO = new JobModelRO(
                lJobId, stJobName);
        _oSearchList.add(_lCurrentMoreCounter + iIndex, oJobModelRO);
     
    }
        

    protected boolean isMaxJobsToManageReached() {
        return _bIsMaxJobsToManageReached;
    }

    /**
     * Compares the server's job count with the license limits and shows, rewrites or hides the
     * license message; buildSearchList calls it after every page build. An invalid license takes
     * precedence, and an allowed count of 0 skips the count comparison.
     */
    protected void licenseCheck() throws ServerTxException {
        SchedulerAccess oSchedulerAccess = new SchedulerAccess();

        int iMaxJobsToView = SearchMainPanel.MAX_JOBS_ALLOWED_TO_VIEW;
        int iJobsInSystem = 0;
        // get all jobs in the system
        iJobsInSystem = oSchedulerAccess.getNumberOfJobs();
        
        int iJobsAllowed = ResourceFactory.getInstance().getMuftah().getHajim();

        // Check license
        if (!ResourceFactory.getInstance().getMuftah().isMuftahValid()) {

            if (!_oMsgLicense.isVisible())
                _oMsgLicense.setVisible(true);
            _oMsgLicense
                    .setText("Your license is not valid. You will only be allowed to manage "
                            + iMaxJobsToView
                            + " Jobs/Apps. Check license for details.");
            if (iMaxJobsToView > iJobsInSystem)
                _bIsMaxJobsToManageReached = true;

        } else if (iJobsAllowed != 0 &&
                iJobsAllowed < iJobsInSystem) {

            if (!_oMsgLicense.isVisible())
                _oMsgLicense.setVisible(true);
            _oMsgLicense
                    .setText("Warning your license does not allow for managing/creating additional Jobs/Apps. Your license allows for "
                            + iJobsAllowed + " Jobs/Apps. Check license for details.");
        } else { // all is ok / reset
            if (_oMsgLicense.isVisible())
                _oMsgLicense.setVisible(false);
            _bIsMaxJobsToManageReached = true;
        }
    }

    /**
     * Shows the results area only after a search with non-blank text; a blank search leaves the
     * area as it was.
     */
    protected void searchForJobs() throws ServerTxException{
        if (generateListModel()) // generate search list
        {
            if (!_oSearchResultContainer.isVisible())
                _oSearchResultContainer.setVisible(true);
        }
    }
      
    // let inheriting classes add more widgets if they choose to
    protected void createWidgetsBelowList() {
    }

    protected Component createWidgetsNextToSearchButton() {
        return null;
    }

    protected void setHelpDocument(String stDocument) {
        _stHelpDocPath = stDocument;
    }
    
    protected void retiredJobSearch(boolean bRetired){
        // may be overridden by subclasses
    }
    
    /**
     * A one-entry group or partition array is treated as no rights and stops the search with a
     * warning; partitions are checked only in job mode.
     */
    protected void checkGroupPartitionRights() throws AppWarningException {
        if(_arGroupId.length == 1)
            throw new AppWarningException("You do not have rights to any Groups");
        
        if(!_bAppMode && _arDomainId.length == 1)
            throw new AppWarningException("You do not have rights to any Partitions");
    }
    
    /**
     * Builds the hover text as "key:value | " pairs. Unknown status or schedule codes give an
     * empty value, and missing dates give NA. Up to three dependencies are joined by commas with
     * nulls skipped, so "A", null, "C" gives "dependency:A,C".
     */
    protected String parseTitleInfo(JobModelRaw oJobModelRaw){
        String stTitleInfo = "";
        stTitleInfo += "name:" + oJobModelRaw.stName + " | ";
        stTitleInfo += "id:" + oJobModelRaw.lJobId + " | ";
        String strTmp = "";
        if(oJobModelRaw.tStatus == 1)
            strTmp = "Paused";
        else if(oJobModelRaw.tStatus == 2)
            strTmp = "Stopped";
        else if(oJobModelRaw.tStatus == 3)
            strTmp = "Running";
        stTitleInfo += "status:" + strTmp + " | ";
        
        int iFreq = oJobModelRaw.tSched;
        strTmp = "";
        if (iFreq == 1)
            strTmp = "Daily";
        else if (iFreq == 2)
            strTmp = "Weekly";
        else if (iFreq == 3)
            strTmp = "Monthly";
        else if (iFreq == 6)
            strTmp = "Interval";
        else if(iFreq == 4)
            strTmp = "Custom";
        stTitleInfo += "freq:" + strTmp + " | ";
        
        String strDate = "NA";
        if (oJobModelRaw.dtNext != null) 
            strDate = _oDateFormat.format(oJobModelRaw.dtNext);
        stTitleInfo += "nextrun:" + strDate + " | ";
        
        strDate = "NA";
        if(oJobModelRaw.dtLast != null) 
            strDate = _oDateFormat.format(oJobModelRaw.dtLast);
        stTitleInfo += "lastrun:" + strDate + " | ";
        
        stTitleInfo +="dependency:";
        boolean bNeedDelimiter = false;
        if(oJobModelRaw.stDepend1 != null){
            stTitleInfo += oJobModelRaw.stDepend1;
            bNeedDelimiter = true;
        }
        if(oJobModelRaw.stDepend2 != null){
            if(bNeedDelimiter)
                stTitleInfo += ",";
            stTitleInfo += oJobModelRaw.stDepend2;
            bNeedDelimiter = true;
        }
        if(oJobModelRaw.stDepend3 != null){
            if(bNeedDelimiter)
                stTitleInfo += ",";
            stTitleInfo += oJobModelRaw.stDepend3;
            bNeedDelimiter = true;
        }
        return stTitleInfo; 
    }
    
}
