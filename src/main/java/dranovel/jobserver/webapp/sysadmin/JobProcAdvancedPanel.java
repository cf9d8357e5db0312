/*
 * Shows and saves two sets of advanced partition settings: the number of scheduler scan threads
 * through SchedulerAccess, and the scheduler-per-partition and database-per-scan-thread flags
 * through DomainProcAccess. The widgets are built once, on the first selection. Each selection
 * hides every message label and reloads the values from the server. actionPerformed routes by
 * event source: Refresh reloads, Back returns the owning tab to its partition view, each Save
 * writes its own section, and the per-partition check box shows or hides the scan threads section.
 * Saving the flags marks the owning tab's view dirty and rereads the flags, because the server can
 * refuse the change.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.GroupBox;
import echopoint.PushButton;

import nextapp.echo.CheckBox;
import nextapp.echo.Container;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.DomainProcAccess;
import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.view.AdvPartitionModel;
import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.SelectableViewListener;

/**
 * <p>
 * This class represents the GUI for managing the Advanced Partition Options.
 * </p>
 *
 */
class JobProcAdvancedPanel
        extends
            Panel
        implements 
            ActionListener,SelectableViewListener 
{
    private AuthInstance _oAppInstance = null;
    /**
     * The owning tab, used to switch back to its "View Partitions" view and to mark its view dirty
     * after the flags are saved.
     */
    private JobProcPanelTab _oJobProcMain = null;
    /**
     * Set at the end of generateGUI; selectionChange checks it so the widgets and listeners are
     * added only once.
     */
    private boolean _bGuiGenerated = false;

    /**
     * Holds the scan threads section. It is hidden while scheduler-per-partition is selected, both
     * when the stored value is loaded and when the check box is clicked.
     */
    private Container _oScanThreadsContainer = new Container();
    private GroupBox  _oOtherOptionsBox = new GroupBox();
    private PushButton _oSaveScanThreadsBtn = new PushButton("Save");
    private PushButton _oSavePerSchedBtn = new PushButton("Save");
    private PushButton _oRefreshBtn = new PushButton("Refresh");
    private PushButton _oBackBtn = new PushButton("<--Back");
    private TextField  _oDefaultScanThreads = new TextField(5);
    private String      _oDefaultScanThreadsCache = null;
    private CheckBox    _oSchedPerPartitionBox = new CheckBox(
    "Scheduler Per Partition - Each Partition is assigned its own Scheduler thread "+
    "(and its own scan paths/threads)");
    private CheckBox    _oSharedDbBox =  new CheckBox(
    "Database Resource Per Scan Thread - Each scan thread uses its own dedicated database resources");
    /**
     * Each section has its own error and status label pair, so each Save reports its outcome next
     * to its own button.
     */
    private AppErrorLabel _oErrorScanThreadsLabel = new AppErrorLabel();
    private AppStatusLabel _oStatusScanThreadsLabel = new AppStatusLabel();
    private AppErrorLabel  _oErrorPerPartitionLabel = new AppErrorLabel();
    private AppStatusLabel  _oStatusPerPartitionLabel = new AppStatusLabel();

    
   /**
    * Empty Constructor - Do not use
    */
    private JobProcAdvancedPanel()
    {
    }
    
    /**
     * Constructor - Initialize our instance of AuthInstance and the owning tab.
     * 
     * @param a_oAppInstance Our AuthInstance.
     * @param a_oMainPanel The JobProcPanelTab that owns this panel.
     */
    public JobProcAdvancedPanel(AuthInstance a_oAppInstance,JobProcPanelTab a_oMainPanel)
    {
        // Only a spacer is added here; generateGUI builds the rest of the widgets when the panel
        // is first selected.
        _oAppInstance = a_oAppInstance;
        _oJobProcMain = a_oMainPanel;
        
        add(Filler.createVerticalStrut(5));
        setHorizontalAlignment(2);
    }
    
    private void generateGUI()
    {
        // Panel Title + Spacer
        add(Filler.createVerticalStrut(10));
        add(new AppTitlePanel("Advanced Partition Options"));
        // spacer
        add(Filler.createVerticalStrut(25));
        
        // generateGUI runs once, so each listener is attached only once and events arrive only
        // after the widgets exist.
        _oSaveScanThreadsBtn.addActionListener(this);
        _oSchedPerPartitionBox.addActionListener(this);

        // Scheduler Scan Threads
        
        add(_oScanThreadsContainer);
        Grid scanThreadGrid =  new Grid();
        _oScanThreadsContainer.add(scanThreadGrid);
        
        GroupBox scanDataBox = new GroupBox();
        scanThreadGrid.add(0,0,scanDataBox);
        scanDataBox.setTitle("Scheduler Scan Threads");
        scanDataBox.setInsets(new Insets(10));
        
        Grid scanDataGrid = null;
        scanDataGrid =  new Grid();
        scanDataBox.add(scanDataGrid);

        Label schedOrg = new Label("(System currently configured to use one Scheduler for all Partitions)");
        schedOrg.setFont(LookFeel.SMALL_HEADER_FONT);
        // The header spans both grid columns; the thread count field is placed in the same
        // spanning cell as its label.
        Grid.Cell cell = scanDataGrid.add(0,0,schedOrg);
        cell.setColumnSpan(2);
        cell.setHorizontalAlignment(4);
        scanDataGrid.add(0,1,Filler.createVerticalStrut(25));
        Grid.Cell cell2 = scanDataGrid.add(0,2,new Label("Number of Scan Threads used by Scheduler: "));
        cell2.add(_oDefaultScanThreads);
        cell2.setColumnSpan(2);
        
        scanDataBox.add(Filler.createVerticalStrut(10));
        scanDataBox.add(_oSaveScanThreadsBtn);
        scanDataBox.add(Filler.createHorizontalStrut(4));
        scanDataBox.add(_oErrorScanThreadsLabel);
        scanDataBox.add(_oStatusScanThreadsLabel);
        
        _oScanThreadsContainer.add(Filler.createVerticalStrut(30));
        
        // Scheduler Per Partition and other options
        
        _oSavePerSchedBtn.addActionListener(this);
        Grid perSchedOuterGrid = new Grid();
        perSchedOuterGrid.add(0,0,_oOtherOptionsBox);
        add(perSchedOuterGrid);
        Grid perSchedGrid = null;
        perSchedGrid = new Grid();
        _oOtherOptionsBox.add(perSchedGrid);
        
        _oOtherOptionsBox.setTitle("Other Advanced Options");
        _oOtherOptionsBox.setInsets(new Insets(10));

        Label schedPerPartitionWarning = new Label("(Note, changes made here require JobServer to be in IDLE state)");
        schedPerPartitionWarning.setFont(LookFeel.SMALL_HEADER_FONT);
        perSchedGrid.add(0,0,schedPerPartitionWarning).setHorizontalAlignment(4);
        perSchedGrid.add(0,1,Filler.createVerticalStrut(25));
        perSchedGrid.add(0,2,_oSchedPerPartitionBox);
        perSchedGrid.add(0,3,Filler.createVerticalStrut(4));
        perSchedGrid.add(0,4,_oSharedDbBox);
        // A wide strut on the last row gives the options grid a minimum width.
        perSchedGrid.add(0,5,Filler.createHorizontalStrut(500));
      
        _oOtherOptionsBox.add(Filler.createVerticalStrut(20));
        _oOtherOptionsBox.add(_oSavePerSchedBtn);
        _oOtherOptionsBox.add(Filler.createHorizontalStrut(5));
        _oOtherOptionsBox.add(_oErrorPerPartitionLabel);
        _oOtherOptionsBox.add(_oStatusPerPartitionLabel);
        
        add(Filler.createVerticalStrut(20));
        
        _oRefreshBtn.addActionListener(this);
        _oBackBtn.addActionListener(this);
        
        add(_oBackBtn);
        add(Filler.createHorizontalStrut(5));
        add(_oRefreshBtn);
        add(Filler.createVerticalStrut(20));

        _bGuiGenerated = true;  
    }
 
    /**
     * 
     * @param a_bSelectState True if we are now selected.
     * 
     * @see dranovel.wgf.base.SelectableViewListener#selectionChange(boolean)
     */
    public void selectionChange(boolean a_bSelectState)
    {
        // Deselection does nothing. On each selection, stale messages are hidden, the widgets are
        // built if needed, and then the values are reloaded from the server.
        if(a_bSelectState)
        {  
            _oErrorScanThreadsLabel.hide();
            _oStatusScanThreadsLabel.hide();
            _oErrorPerPartitionLabel.hide();
            _oStatusPerPartitionLabel.hide();
                
            if(_bGuiGenerated == false) generateGUI();
            updateContent();
        } 
    }

    /**
     * Called when an Event occurs.
     * 
     * @param a_oEvent The Event.
     */
    public synchronized void actionPerformed(ActionEvent a_oEvent)
    {
        // Every event clears all four message labels first, so only the outcome of the current
        // action is visible.
        _oErrorScanThreadsLabel.hide();
        _oStatusScanThreadsLabel.hide();
        _oErrorPerPartitionLabel.hide();
        _oStatusPerPartitionLabel.hide();
        
        if(a_oEvent.getSource() == _oRefreshBtn)
        {
            updateContent();
        } else if(a_oEvent.getSource() == _oBackBtn)
        {
            // Hands control back to the owning tab's partition list view.
            _oJobProcMain.selectView("View Partitions");
        } else if(a_oEvent.getSource() == _oSaveScanThreadsBtn)
        {
            try {
                // The status label appears only if the save returns normally; a ServerTxException
                // goes to this section's error label instead.
                saveScanThreadContent();
                _oStatusScanThreadsLabel.show();
            } catch (ServerTxException e) {
                AppLog.logMsg(_oErrorScanThreadsLabel,e);
            }
            
        } else if (a_oEvent.getSource() == _oSavePerSchedBtn)
        {
            try {
                // A false result means the server refused the change, and the code reports this as
                // JobServer not being in IDLE state.
                boolean bOk = savePerSchedContent();
                // Marks the tab's view dirty and rereads the flags even when the change was
                // refused, so the check boxes show the stored values rather than the rejected
                // ones.
                _oJobProcMain.setJobProvViewDirty();
                updateContentPerPartition();
                if(bOk == false) {  
                    _oErrorPerPartitionLabel.showText(
                        "JobServer must be in IDLE state for changes to be allowed");   
                } else
                {
                    _oStatusPerPartitionLabel.show();
                }
            } catch (ServerTxException e) {
                AppLog.logMsg(_oErrorPerPartitionLabel,e);
            }
        } else if (a_oEvent.getSource() == _oSchedPerPartitionBox)
        {
            // simply toggle the scan threads gui
            if(_oSchedPerPartitionBox.isSelected())
            {
                // Nothing is saved here. Clicking only hides the scan threads section while the
                // box is checked and shows it when cleared, matching what
                // updateContentPerPartition does for the stored value.
                if(_oScanThreadsContainer.isVisible())
                {
                    _oScanThreadsContainer.setVisible(false);
                }
            } else
            {
                if(!_oScanThreadsContainer.isVisible())
                {
                    _oScanThreadsContainer.setVisible(true);
                }
            }
        }
    }
    
    private void updateContent()
    {
        int defaultSchedulerScanThreads = new SchedulerAccess().getDefaultSchedulerThreadSize();
        // The count is shown as plain text, so a stored 4 appears as "4" and is parsed back by
        // saveScanThreadContent.
        _oDefaultScanThreads.setText(String.valueOf(defaultSchedulerScanThreads));
        
        updateContentPerPartition();
    }
    
    private void updateContentPerPartition()
    {
        try {
            // Read-only fetch of both flags. The per-partition flag also decides whether the scan
            // threads section is visible. A ServerTxException is reported on the per-partition
            // error label and leaves the widgets unchanged.
            AdvPartitionModel model = new DomainProcAccess().getPartitionAdvancedOptionsRO();
            if(model.isSchedulerPerPartition())
            {
                _oSchedPerPartitionBox.setSelected(true);
                if(_oScanThreadsContainer.isVisible())
                {
                    _oScanThreadsContainer.setVisible(false);
                }
            } else 
            {
                _oSchedPerPartitionBox.setSelected(false);
                if(!_oScanThreadsContainer.isVisible())
                {
                    _oScanThreadsContainer.setVisible(true);
                }
            }
            
            if(model.isSchedulerSharedDBCon())
            {
                _oSharedDbBox.setSelected(true);
            } else
            {
                _oSharedDbBox.setSelected(false);
            }
        } catch (ServerTxException e) {
            AppLog.logMsg(_oErrorPerPartitionLabel,e);
        }
    }
    
    private void saveScanThreadContent() throws ServerTxException
    {
        SchedulerAccess eaccess = new SchedulerAccess();
        // Missing or non-numeric text falls back to 2. For example, "abc" makes parseInt throw,
        // the field is reset to "2", and 2 is saved. Any text that parses, including "0" or "-3",
        // is sent as parsed.
        String newThreadsTxt = _oDefaultScanThreads.getText();
        if(newThreadsTxt == null)  newThreadsTxt = "2";
        int newValue = 2;
        try
        {
            newValue = Integer.parseInt(newThreadsTxt);
        } catch (NumberFormatException ne) {
            _oDefaultScanThreads.setText("2");
        }
        eaccess.setDefaultSchedulerThreadSize(newValue);
    }

    private boolean savePerSchedContent() throws ServerTxException
    {
        // Builds the model from the two check boxes, per-partition first and shared-DB second. The
        // server's boolean reply is returned to actionPerformed, which uses it to choose between
        // the error text and the status label.
        AdvPartitionModel model = new AdvPartitionModel(
                _oSchedPerPartitionBox.isSelected(),_oSharedDbBox.isSelected());
        DomainProcAccess eaccess = new DomainProcAccess();
        return eaccess.updatePartitionAdvancedOptionsTX(model);
    }
}
