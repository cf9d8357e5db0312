/*
 * Builds an Echo panel that lists the tasklets run for one job run, with one grid row per task
 * status record loaded through LogAccess. The constructor copies the run and job IDs from the
 * shared ReportingAdapter and builds the grid at once. The refresh button and selectionChange
 * rebuild it by emptying the list container and calling generateTaskListGrid again. Row buttons
 * call back into actionPerformed, which copies that row's task details onto the adapter before
 * asking it to open a log or viewer. Load failures go to a red error label, which is hidden again
 * on the next click or run change. The ResourceFactory viewer flag is read separately for the
 * title span, the header and each row, and these must agree for the columns to line up.
 */
package dranovel.jobserver.webapp.track;

import echopoint.PushButton;

import java.text.SimpleDateFormat;
import java.util.List;

import nextapp.echo.Color;
import nextapp.echo.Component;
import nextapp.echo.Container;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.LogAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.view.OpStatusModel;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.TBCLCache;
import dranovel.jobserver.util.TBClassloadException;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.jobserver.webapp.common.NameValueLabel;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.LabelWrapper;
import dranovel.wgf.base.MoreToolTipLabel;
import dranovel.wgf.base.SelectableViewListener;
import dranovel.wgf.base.ToolTipLabel;

public class TaskBeanSummaryPanel extends Panel implements ActionListener, SelectableViewListener {
    /**
     * Row colours used by generateTaskListGrid; rows alternate between this and the even colour,
     * starting with even.
     */
    private static final Color _oOddColor = LookFeel.ODD_COLOR;
    
    private static final Color _oEvenColor = LookFeel.EVEN_COLOR;

    /**
     * Used only for the "Summary of Executed Tasklets" heading.
     */
    private static final Font TITLE_FONT = new Font(Font.ARIAL, 1, 14);

    /**
     * One formatter per panel, used for the Started and Completed cells; the pattern gives a
     * 12-hour clock with an AM/PM marker.
     */
    private SimpleDateFormat _oDateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm:ss a");
    
    /**
     * Passed to AppLog.logMsg whenever a load throws ServerTxException; actionPerformed and a run
     * change in selectionChange hide it again.
     */
    private Label _oErrorMsg = new Label();
    
    /**
     * Holds only the generated listing; generateTaskListGrid appends to it, so every caller
     * empties it with removeAll first.
     */
    private Container _oTaskListContainer = null;

    /**
     * Shared with the rest of the package: it supplies the run ID, job ID, job name and server
     * state, and receives the task selection before a view is opened.
     */
    private ReportingAdapter _oAdapter = null;
    
    /**
     * Run whose tasklets are listed; it stays -1 until the constructor copies it from the adapter.
     * selectionChange compares it with the adapter to detect a new run.
     */
    private long _lCurrentRunId = -1;
    
    /** Current Job ID of job for which Task Details are being shown */
    private long _lCurrentJobId = -1;

    /** Pointer to current App Instance */
    private AuthInstance _oAppInstance = null;

    /**
     * Set to TRUE to react to Selection Change in the ServerTabPanel
     */
    private boolean _bDirty = false;

    /**  Constructor private - used internally */
    private TaskBeanSummaryPanel() {
    }

    /**
     * Public Constructor
     * @param adapter The adapter object for communicating
     * between this and other classes within this package
     * @param instance The application AuthInstance parent
     */
    public TaskBeanSummaryPanel(ReportingAdapter adapter, AuthInstance instance) {
        
        // Store instance pointer
        _oAppInstance = instance;

        // Save the Adapter
        _oAdapter = adapter;
        
        // Set current job/run id
        _lCurrentRunId = _oAdapter.getRunId();
        // These two IDs drive every load; refreshUI reuses them as they are and does not read the
        // adapter again.
        _lCurrentJobId = _oAdapter.getJobId();

        // Setup error message label
        _oErrorMsg.setForeground(Color.RED);
        // Stays hidden until a load fails.
        _oErrorMsg.setVisible(false);

        // Add help panel
        add(new HelpPanel("help-docs/jobTrackerDetails-help.html", 580, 570));

        // Job Title
        Panel titlePanel = new Panel();
        titlePanel.setHorizontalAlignment(4);

        // Job Title Label
        Label oTitle = new Label("Summary of Executed Tasklets");
        oTitle.setFont(TITLE_FONT);
        titlePanel.add(oTitle);

        // Add to main panel
        add(titlePanel);

        // Add spacer
        add(Filler.createVerticalStrut(2));

        // Container to hold the tasklet listing
        _oTaskListContainer = new Container();

        // Add listing container to panel
        add(_oTaskListContainer);

        // Setup the refresh button
        PushButton refreshb = new PushButton("Refresh");
        // The command strings are matched in actionPerformed, but only for sources that are not
        // ViewButtons.
        refreshb.setActionCommand("task_refresh");
        refreshb.addActionListener(this);

        // Setup the close button
        PushButton closeb = new PushButton("Close");
        closeb.setActionCommand("task_close");
        closeb.addActionListener(this);

        // Setup button panel
        add(Filler.createVerticalStrut(20));

        // Add close button
        add(closeb);

        // Add spacer
        add(Filler.createHorizontalStrut(5));

        // Add refresh button
        add(refreshb);

        // Add spacer
        add(Filler.createHorizontalStrut(5));

        // Add error label
        add(_oErrorMsg);

        // Generate list
        try {
            // A ServerTxException from the query is raised before anything is added. One raised
            // while looking up viewer classes for a row leaves only the leading spacer, because
            // the grid is added to the container last.
            this.generateTaskListGrid();
        }
        catch(ServerTxException e) {
            AppLog.logMsg("Not able to get records from database", _oErrorMsg, e);
        }
       
    }

    /** ActionListener interface implementation */
    @Override
    public synchronized void actionPerformed(ActionEvent e) {

        // Turn off error label
        if (_oErrorMsg.isVisible()) {
            // Each click clears the error from the previous action, so a message shown stays tied
            // to the latest attempt.
            _oErrorMsg.setVisible(false);
        }
        
        // Row buttons are recognised by type before any command string is checked. A ViewButton
        // whose popup type matches none of the four cases does nothing.
        if(e.getSource() instanceof ViewButton) {
            ViewButton oViewButton = (ViewButton)e.getSource();
        
            // Make sure a valid button pressed
            if(oViewButton.getPopWindowType() == ViewButton.POPUP_WINDOW_TASK_LOG) {
                // The row's task ID, bean name and tasklet name are placed on the shared adapter
                // first, so they are already set when the select call runs.
                _oAdapter.setTaskId(oViewButton.getId());
                _oAdapter.setBeanName(oViewButton.getBeanName());
                _oAdapter.setTaskletName(oViewButton.getTaskletName());
                _oAdapter.selectViewTaskBeanLog();
            }
            else if(oViewButton.getPopWindowType() == ViewButton.POPUP_WINDOW_INPUT_VIEWER) {
                // Same three adapter fields as the log case; only the select call differs, here
                // and in the two branches below.
                _oAdapter.setTaskId(oViewButton.getId());
                _oAdapter.setBeanName(oViewButton.getBeanName());
                _oAdapter.setTaskletName(oViewButton.getTaskletName());
                _oAdapter.selectViewInputViewer();
            }
            else if(oViewButton.getPopWindowType() == ViewButton.POPUP_WINDOW_OUTPUT_VIEWER) {
                _oAdapter.setTaskId(oViewButton.getId());
                _oAdapter.setBeanName(oViewButton.getBeanName());
                _oAdapter.setTaskletName(oViewButton.getTaskletName());
                _oAdapter.selectViewOutputViewer();
            }
            else if(oViewButton.getPopWindowType() == ViewButton.POPUP_WINDOW_RUNTIME_VIEWER) {
                _oAdapter.setTaskId(oViewButton.getId());
                _oAdapter.setBeanName(oViewButton.getBeanName());
                _oAdapter.setTaskletName(oViewButton.getTaskletName());
                _oAdapter.selectViewRuntimeViewer();
            }
        }
        else if (e.getActionCommand().equals("task_refresh")) {
            // Reloads for the stored run and job, so it shows fresh status for the same run even
            // if the adapter now points elsewhere.
            this.refreshUI();
        }
        else if (e.getActionCommand().equals("task_close")) {
            // Closing is left to the adapter; this panel does not remove itself.
            _oAdapter.closeWindow();
        }
       
    }

    /** Refresh listing of tasklets and UI */
    public void refreshUI()
    {
        // Clear container
        _oTaskListContainer.removeAll();
        
        // Regenerate list
       try {
            // Without the removeAll above, the new grid would be appended below the old one.
            this.generateTaskListGrid();
        }
        catch(ServerTxException e) {
            AppLog.logMsg("Not able to get records from database", _oErrorMsg, e);
        }
    }

    /**
     * Called from outside class to mark the view as dirty.
     */
    public void setDirty()
    {
        // Read by selectionChange, which then behaves as if the view had just been created.
        _bDirty = true;
    }
    
    /**
     * Callback when the selection changes to this view.
     * @param bCreated When true, or when the view is dirty, the
     * list is reloaded if the run has changed.
     */
    @Override
    public void selectionChange(boolean bCreated) {

        // The view is rebuilt only when it was just created or marked dirty and the adapter's run
        // ID also differs from the stored one. For example, with a stored run 5 and the adapter on
        // 7 the list reloads for 7; with the adapter still on 5 nothing is rebuilt.
        if ((bCreated) || (_bDirty)) {
        
            // Set to dirty just in case state set via internal call
            _bDirty = true;

            // Reset the job if it is different from current
            if (_lCurrentRunId != _oAdapter.getRunId()) {
           
                // Turn off error label
                if (_oErrorMsg.isVisible()) {
                    _oErrorMsg.setVisible(false);
                }
    
                // Set new jobId
                _lCurrentRunId = _oAdapter.getRunId();
                // Both IDs are replaced together so the query pairs the new run with its own job.
                _lCurrentJobId = _oAdapter.getJobId();
                
                // Remove previous job details
                _oTaskListContainer.removeAll();
    
                // Only update for last job
                try {
                    // The container was emptied just above, so the new grid replaces the previous
                    // run's rows.
                    this.generateTaskListGrid();
                }
                catch(ServerTxException e) {
                    AppLog.logMsg("Not able to get records from database", _oErrorMsg, e);
                }
                
            }
        }
    }

    /* Generate and add list of tasklets to container */
    private void generateTaskListGrid()
    throws ServerTxException
    {
        
        // List of tasks
        List model = null;
       
        // Get the task status models for the current run
        model = generateOpStatusModelForRun(_lCurrentRunId, _lCurrentJobId);

        // Check for empty list
        if ((model == null) || (model.size() == 0)) {
          
          // No tasklets to show
          _oTaskListContainer.add(Filler.createVerticalStrut(30));
          // Spacers push the "no tasklets" note down and in from the left; this branch covers both
          // a null and an empty result.
          _oTaskListContainer.add(Filler.createHorizontalStrut(90));
          Label nodata = new Label("(No Tasklets Have Executed)");
          nodata.setForeground(Color.BLUE);
          _oTaskListContainer.add(nodata);
          
        }
        else {
            
            // Some spacing
            _oTaskListContainer.add(Filler.createVerticalStrut(10));

            // Create list header grid
            Grid taskGrid = new Grid();
            taskGrid.setBorderSize(1);
            taskGrid.setCellMargin(5);
            taskGrid.setWidthUnits(2);
            taskGrid.setWidth(100);                   

            // Overall Grid row/column tracking
            int row = 0;
            
            // Create column labels for Grid
            int col = 0;
            // Reused to hold each header label before it is placed in the grid.
            Component attr = null;

            // Used to color each row
            boolean bEven = true;
            // Starts true so the first data row gets the even colour, and it flips on each row:
            // rows 1, 2 and 3 get even, odd and even.
            Color color = null;
            
            // Add Job Run ID and Job Name to header
           
            // Will hold the ReportingAdapter Parms
            Grid adapterpanel = new Grid();
            // The header reads the run ID and job name straight from the adapter rather than from
            // _lCurrentRunId.
            NameValueLabel jbruntf = new NameValueLabel("Run ID:", String.valueOf(_oAdapter.getRunId()));
            NameValueLabel jobntf = new NameValueLabel("Job Name:", String.valueOf(_oAdapter.getJobName()));
            adapterpanel.add(0, 0, jbruntf);
            adapterpanel.add(1, 0, Filler.createHorizontalStrut(5));
            adapterpanel.add(2, 0, jobntf);
            
            // Both col and row are 0 here, so the title takes row 0. Headers go in row 1 and data
            // starts at row 2.
            Grid.Cell title = taskGrid.add(col, row, adapterpanel);
            // Spans every column. With the pre-260 viewer columns there are 14: TaskID, Name,
            // Started, Completed, State, Exit Condition, Error, Warn, Log, Input Viewer, Output
            // Viewer, Runtime Viewer, Status Code and Status Msg. Without them there are 12.
            title.setColumnSpan(ResourceFactory.getInstance().isNorteraViewerPre260Enabled() ? 14 : 12);
            title.setInsets(new Insets(0,4));
            row++;

            // TSK ID
            attr = new Label("TaskID");
            // The post-increment puts each header in the current column and then advances. The
            // header order must match the order in which each data row adds its cells below.
            Grid.Cell cTSKID = taskGrid.add(col++, row, attr);
            cTSKID.setHorizontalAlignment(4);
            cTSKID.setBackground(LookFeel.TABLE_HEADER_COLOR);
            cTSKID.setFont(LookFeel.TABLE_HEADER_FONT);

            // Name
            attr = new Label("Name");
            Grid.Cell cNAME = taskGrid.add(col++, row, attr);
            cNAME.setHorizontalAlignment(4);
            cNAME.setBackground(LookFeel.TABLE_HEADER_COLOR);
            cNAME.setFont(LookFeel.TABLE_HEADER_FONT);

            // Started
            attr = new Label("Started");
            Grid.Cell cSTARTED = taskGrid.add(col++, row, attr);
            cSTARTED.setHorizontalAlignment(4);
            cSTARTED.setBackground(LookFeel.TABLE_HEADER_COLOR);
            cSTARTED.setFont(LookFeel.TABLE_HEADER_FONT);
                        
            // Completed
            attr = new Label("Completed");
            Grid.Cell cTODATE = taskGrid.add(col++, row, attr);
            cTODATE.setHorizontalAlignment(4);
            cTODATE.setBackground(LookFeel.TABLE_HEADER_COLOR);
            cTODATE.setFont(LookFeel.TABLE_HEADER_FONT);

            // Status
            attr = new Label("State");
            Grid.Cell cSTATUS = taskGrid.add(col++, row, attr);
            cSTATUS.setHorizontalAlignment(4);
            cSTATUS.setBackground(LookFeel.TABLE_HEADER_COLOR);
            cSTATUS.setFont(LookFeel.TABLE_HEADER_FONT);
           
            // Exit Condition
            attr = new Label("Exit Condition");
            Grid.Cell cEXITCOND = taskGrid.add(col++, row, attr);
            cEXITCOND.setHorizontalAlignment(4);
            cEXITCOND.setBackground(LookFeel.TABLE_HEADER_COLOR);
            cEXITCOND.setFont(LookFeel.TABLE_HEADER_FONT);
            
            // Error
            attr = new Label("Error");
            Grid.Cell cERROR = taskGrid.add(col++, row, attr);
            cERROR.setHorizontalAlignment(4);
            cERROR.setBackground(LookFeel.TABLE_HEADER_COLOR);
            cERROR.setFont(LookFeel.TABLE_HEADER_FONT);
            
            // Warn
            attr = new Label("Warn");
            Grid.Cell cWARN = taskGrid.add(col++, row, attr);
            cWARN.setHorizontalAlignment(4);
            cWARN.setBackground(LookFeel.TABLE_HEADER_COLOR);
            cWARN.setFont(LookFeel.TABLE_HEADER_FONT);

            // Log Button
            ToolTipLabel tstmptip = new ToolTipLabel("Log", "View Tasklet runtime logging details");
            Grid.Cell cBeanLog = taskGrid.add(col++, row, tstmptip);
            cBeanLog.setHorizontalAlignment(4);
            cBeanLog.setBackground(LookFeel.TABLE_HEADER_COLOR);
            cBeanLog.setFont(LookFeel.TABLE_HEADER_FONT);
            
            // The same flag is checked again for every data row and for the title span; all three
            // checks must agree or the rows shift against the headers.
            if (ResourceFactory.getInstance().isNorteraViewerPre260Enabled())
            {
            
	            // Input Viewer Button
	            ToolTipLabel inviewtip = new ToolTipLabel("Input Viewer", "Custom GUI for viewing input JavaBean of Tasklet");
	            Grid.Cell cInputViewer = taskGrid.add(col++, row, inviewtip);
	            cInputViewer.setHorizontalAlignment(4);
	            cInputViewer.setBackground(LookFeel.TABLE_HEADER_COLOR);
	            cInputViewer.setFont(LookFeel.TABLE_HEADER_FONT);
	            
	            // Output Viewer Button
	            ToolTipLabel outviewtip = new ToolTipLabel("Output Viewer", "Custom GUI for viewing output JavaBean results of Tasklet and monitoring of runtime status of Tasklet");
	            Grid.Cell cOutputViewer = taskGrid.add(col++, row, outviewtip);
	            cOutputViewer.setHorizontalAlignment(4);
	            cOutputViewer.setBackground(LookFeel.TABLE_HEADER_COLOR);
	            cOutputViewer.setFont(LookFeel.TABLE_HEADER_FONT);
            
            }
            
            // Runtime Viewer Button
            ToolTipLabel runviewtip = new ToolTipLabel("Runtime Viewer", "Custom GUI for viewing runtime input/output status of Tasklet");
            Grid.Cell cRuntimeViewer = taskGrid.add(col++, row, runviewtip);
            cRuntimeViewer.setHorizontalAlignment(4);
            cRuntimeViewer.setBackground(LookFeel.TABLE_HEADER_COLOR);
            cRuntimeViewer.setFont(LookFeel.TABLE_HEADER_FONT);
            
            // User Status Code Label
            ToolTipLabel usercodetip = new ToolTipLabel("Status Code", "Custom status code defined by Tasklet");
            Grid.Cell cUsrCode = taskGrid.add(col++, row, usercodetip);
            cUsrCode.setHorizontalAlignment(4);
            cUsrCode.setBackground(LookFeel.TABLE_HEADER_COLOR);
            cUsrCode.setFont(LookFeel.TABLE_HEADER_FONT);
            
            // User Status Message Label
            ToolTipLabel usermsgtip = new ToolTipLabel("Status Msg", "Custom status message defined by Tasklet");
            Grid.Cell cUsrMsg = taskGrid.add(col++, row, usermsgtip);
            cUsrMsg.setHorizontalAlignment(4);
            cUsrMsg.setBackground(LookFeel.TABLE_HEADER_COLOR);
            cUsrMsg.setFont(LookFeel.TABLE_HEADER_FONT);
            
            // Next row - where data goes
            row++;
            
            // Setup button to click
            ViewButton vbt;

            // Current task model and cell text
            OpStatusModel tasklet = null;
            String msg = null;
          
            // Used only for the tooltip limit of the status message column.
            ResourceFactory rc = ResourceFactory.getInstance();
         
            // ** Outer Loop **
            // Loops over tasks for display
            for (int i = 0; i < model.size(); i++) 
            {
              
                // Get task model from generated list
                tasklet = (OpStatusModel)model.get(i);

                // Color the row by even/odd
                if (bEven) {
                    color = _oEvenColor;
                    bEven = false;
                }
                else {
                    color = _oOddColor;
                    bEven = true;
                }

                // Used to track which column in grid
                col = 0;

                // Display TaskID
                String tooltip = "Type:" + tasklet.stVersion;
                // The TaskID cell shows the ID followed by "..", with the tasklet type from
                // stVersion as the tooltip. For example, lIdOp 42 is shown as "42..".
                Component lbl1 = LabelWrapper.createTipLabel(tasklet.lIdOp + "..", tooltip);

                Grid.Cell cell = taskGrid.add(col++, row, lbl1);
                cell.setBackground(color);
                cell.setHorizontalAlignment(4);

                // Name
                Grid.Cell ntf = taskGrid.add(col++, row, LabelWrapper.createTipLabel(tasklet.stTaskName, 22));
                ntf.setBackground(color);
                ntf.setHorizontalAlignment(4);

                // Started
                Grid.Cell cstartdt = taskGrid.add(col++, row, new Label(_oDateFormat.format(tasklet.dtEnter)));
                cstartdt.setBackground(color);
                cstartdt.setHorizontalAlignment(4);
                                    
                // Completed
                String complettedts = "";
                // A null exit time shows "NA" instead of being formatted.
                if (tasklet.dtExit == null)
                {
                		complettedts = "NA";
                }
                else
                {
                		complettedts = _oDateFormat.format(tasklet.dtExit);
                }
                Label completttf = new Label(complettedts);            
                Grid.Cell cdtexit = taskGrid.add(col++, row, completttf);
                cdtexit.setBackground(color);
                cdtexit.setHorizontalAlignment(4);
                
                // Status
                boolean trackerrunning = false;
                String state = "";
                // Codes 4, 6 and 7 all show as "terminated", and any code outside 0 to 7 shows
                // "NA". Code 0 depends on the adapter: "running" when the server is running,
                // otherwise "terminated".
                switch(tasklet.iExitStatus)
                {
	                case 0:
	                	if(_oAdapter.isServerRunning())
	                	{
	                		state = "running";
	                		// Only this path sets the flag, so only a running tasklet gets the
	                		// DARK_GREEN cell foreground below.
	                		trackerrunning = true;
	                	}
	                	else
	                		state = "terminated";
	                	break;
	                case 1:
	                	state = "completed";
	                	break;
	                case 2:
	                	state = "failure";
	                	break;
	                case 3:
	                	state = "disabled";
	                	break;
	                case 4:
	                	state = "terminated";
	                	break;
	                case 5:
	                	state = "pending approval";
	                	break;
	                case 6:
	                	state = "terminated";
	                	break;
	                case 7:
	                	state = "terminated";
	                	break;
	                default:
	                	state = "NA";
                }
                
                // The three branches differ only in the suffix and tooltip: "**.." for state
                // copied from an earlier run, "*.." for a retry, and none otherwise. The copied
                // check comes first, so a row that is both copied and a retry gets "**..".
                if (tasklet.isCopiedFromParentForReporting())
                {
	                Component statetf = LabelWrapper.createTipLabel(state + "**..",
	                		"Copied Tasklet state from previously completed Tasklet execution - Tasklet copied and not run during this job retry attempt");
	                // Red marks exactly the codes shown as "failure" or "terminated" (2, 4, 6, 7,
	                // and 0 while the server is not running). Red is set on the label, while green
	                // for a running tasklet is set on the cell.
	                if (    tasklet.iExitStatus == 4 ||
	                        tasklet.iExitStatus == 7 ||
	                        tasklet.iExitStatus == 6 ||
	                        (tasklet.iExitStatus == 0 && !_oAdapter.isServerRunning()) ||
	                        tasklet.iExitStatus == 2)
	                	statetf.setForeground(Color.RED);
	                Grid.Cell cstate = taskGrid.add(col++, row, statetf);
	                
	                if(trackerrunning)
	                	cstate.setForeground(LookFeel.DARK_GREEN);
	                cstate.setBackground(color);
	                cstate.setHorizontalAlignment(4);
                }
                else if (tasklet.isPreviouslyRunBeforeAndToBeTriedAgain())
                {
                	Component statetf = LabelWrapper.createTipLabel(state + "*..",
	                		"Tasklet is a retry");
	                if (    tasklet.iExitStatus == 4 ||
	                        tasklet.iExitStatus == 7 ||
	                        tasklet.iExitStatus == 6 ||
	                        (tasklet.iExitStatus == 0 && !_oAdapter.isServerRunning()) ||
	                        tasklet.iExitStatus == 2)
	                	statetf.setForeground(Color.RED);
	                
	                Grid.Cell cstate = taskGrid.add(col++, row, statetf);
	                
	                if(trackerrunning)
	                	cstate.setForeground(LookFeel.DARK_GREEN);
	                cstate.setBackground(color);
	                cstate.setHorizontalAlignment(4);
                }
                else
                {
                	Label statetf = new Label(state);
	                if (    tasklet.iExitStatus == 4 ||
	                        tasklet.iExitStatus == 7 ||
	                        tasklet.iExitStatus == 6 ||
	                        (tasklet.iExitStatus == 0 && !_oAdapter.isServerRunning()) ||
	                        tasklet.iExitStatus == 2)
	                	statetf.setForeground(Color.RED);
	                Grid.Cell cstate = taskGrid.add(col++, row, statetf);
	                
	                if(trackerrunning)
	                	cstate.setForeground(LookFeel.DARK_GREEN);
	                cstate.setBackground(color);
	                cstate.setHorizontalAlignment(4);
                }
                
                // Exit Reason (unknown reasons keep the state text)
                switch(tasklet.iExitReason)
                {
	                // The state variable is reused for the Exit Condition text. For example, exit
	                // status 1 with exit reason 9 leaves "completed" in this column.
	                case 0:
	                	state = "NA";
	                	break;
	                case 1:
	                	state = "normal";
	                	break;
	                case 2:
	                	state = "exit request";
	                	break;
	                case 3:
	                	state = "continue on failure";
	                	break;
	                case 4:
	                	state = "exit on failure";
	                	break;
	                case 5:
	                	state = "exit on internal error";
	                	break;
	                case 6:
	                	state = "killed";
	                	break;
	                case 7:
	                	state = "system shutdown";
	                	break;
	                default:
	                	break;
                }
                
                Grid.Cell cexitreason;
                
                // A null or whitespace-only failure message gives a plain label. Otherwise a
                // MoreToolTipLabel carries the full stFailMsg alongside the condition text.
                if(tasklet.stFailMsg ==  null || tasklet.stFailMsg.trim().length() == 0)
                {	
                	Label fmessagetf = new Label(state);
                	cexitreason = taskGrid.add(col++, row, fmessagetf);
                	
                }
                else
                {	
                	MoreToolTipLabel fmessagetf = new MoreToolTipLabel(state, tasklet.stFailMsg);
                	cexitreason = taskGrid.add(col++, row, fmessagetf);
                }
                
                cexitreason.setBackground(color);
                cexitreason.setHorizontalAlignment(4);

                // Error
                msg = "";
                // The Error and Warn columns show "X" only when their flag is set, coloured red
                // and orange respectively; otherwise the cell holds an empty label.
                if (tasklet.bError) {
                    msg = "X";
                }
                Label tferror = new Label(msg);
                Grid.Cell cerr = taskGrid.add(col++, row, tferror);
                cerr.setBackground(color);
                cerr.setHorizontalAlignment(4);
                if (tasklet.bError) {
                    cerr.setForeground(Color.RED);
                }
                
                // Warn
                msg = "";
                if (tasklet.bWarn) {
                    msg = "X";
                }
                Label tfwarn = new Label(msg);
                Grid.Cell cwrn = taskGrid.add(col++, row, tfwarn);
                cwrn.setBackground(color);
                cwrn.setHorizontalAlignment(4);
                if (tasklet.bWarn) {
                    cwrn.setForeground(Color.ORANGE);
                }
                
                // Log (not shown for disabled tasklets)
                Grid.Cell cLog;
                // Exit status 3 (shown as "disabled") gets no log button. Every branch still adds
                // exactly one cell so the later columns stay under their headers.
                if(tasklet.iExitStatus != 3)
                {
	                vbt = new ViewButton(tasklet.lIdOp, tasklet.lIdJob, ViewButton.POPUP_WINDOW_TASK_LOG, this);
	                vbt.setTaskletName(tasklet.stTaskName);
	                cLog = taskGrid.add(col++, row, vbt);
                }
                else
                {
                	cLog = taskGrid.add(col++, row, new Label(""));
                }
                cLog.setBackground(color);
                cLog.setHorizontalAlignment(4);

                // Each handler lookup that fails with TBClassloadException is rethrown as
                // ServerTxException, which stops the whole grid and reaches the caller's AppLog
                // handler.
                if (ResourceFactory.getInstance().isNorteraViewerPre260Enabled())
                {
	                // Viewer
	                String invwr = "";
	                String outvwr = "";
	                try {
	                    // The output viewer class is looked up before the input viewer class, and
	                    // both lookups must succeed before either cell is added.
	                    outvwr = TBCLCache.getInstance().getHandler(tasklet.stVersion).getOutputViewerClass();
	                }
	                catch(TBClassloadException e) {
	                    throw new ServerTxException(e);
	                }
	                Grid.Cell cInView;
	                try {
	                    invwr =  TBCLCache.getInstance().getHandler(tasklet.stVersion).getInputViewerClass();
	                }
	                catch(TBClassloadException e) {
	                    throw new ServerTxException(e);
	                }
	                // An input viewer button needs iIOSave 3 or 4, a non-blank class name and a
	                // status other than 3. The output viewer below needs iIOSave 2 or 4, so a
	                // value of 4 gives both buttons.
	                if ((tasklet.iIOSave == 3 ||
	                        tasklet.iIOSave == 4) &&
	                        (invwr != null) && (invwr.trim().length() > 0))
	                {
		                if(tasklet.iExitStatus != 3)
		                {
		                	vbt = new ViewButton(tasklet.stVersion, tasklet.lIdOp, tasklet.lIdJob, ViewButton.POPUP_WINDOW_INPUT_VIEWER, this);
			                vbt.setTaskletName(tasklet.stTaskName);
		                	cInView = taskGrid.add(col++, row, vbt);
		                }
		                else
		                {
		                	cInView = taskGrid.add(col++, row, new Label(""));
		                }
	                }
	                else {
	                    cInView = taskGrid.add(col++, row, new Label(""));
	                }
	                cInView.setBackground(color);
	                cInView.setHorizontalAlignment(4);
	
	                // Viewer
	                Grid.Cell cOutView;
	                if ((tasklet.iIOSave == 2 ||
	                        tasklet.iIOSave == 4) &&
	                        (outvwr != null) && (outvwr.trim().length() > 0))
	                {
		                if(tasklet.iExitStatus != 3)
		                {
			                vbt = new ViewButton(tasklet.stVersion, tasklet.lIdOp, tasklet.lIdJob, ViewButton.POPUP_WINDOW_OUTPUT_VIEWER, this);
			                vbt.setTaskletName(tasklet.stTaskName);
			                cOutView = taskGrid.add(col++, row, vbt);
		                }
		                else
		                {
		                	cOutView = taskGrid.add(col++, row, new Label(""));
		                }
	                }
	                else {
	                    cOutView = taskGrid.add(col++, row, new Label(""));
	                }
	                cOutView.setBackground(color);
	                cOutView.setHorizontalAlignment(4);
                }
                
                // Viewer
                String viewerclassname = "";
                try {
                    // The runtime viewer lookup runs for every row whatever the viewer flag says,
                    // so a class-load failure here also stops the grid.
                    viewerclassname = TBCLCache.getInstance().getHandler(tasklet.stVersion).getRuntimeViewerClass();
                }
                catch(TBClassloadException e) {
                    throw new ServerTxException(e);
                }
                Grid.Cell cRTView;
                // A null or blank runtime viewer class name, or a disabled tasklet, gives an empty
                // cell in place of the button.
                if ((viewerclassname != null) && (viewerclassname.trim().length() > 0))
                {
                	if(tasklet.iExitStatus != 3)
	                {
                    vbt = new ViewButton(tasklet.stVersion, tasklet.lIdOp, tasklet.lIdJob, ViewButton.POPUP_WINDOW_RUNTIME_VIEWER, this);
	                 vbt.setTaskletName(tasklet.stTaskName);
	                    cRTView = taskGrid.add(col++, row, vbt);
	                }
	                else
	                {
	                	cRTView = taskGrid.add(col++, row, new Label(""));
	                }
                }
                else {
                    cRTView = taskGrid.add(col++, row, new Label(""));
                }
                cRTView.setBackground(color);
                cRTView.setHorizontalAlignment(4);

                // Print User Exit Status
                Grid.Cell cUsrCodeVal;
                // A null user status code shows as an empty cell rather than the text "null".
                if (tasklet.iUserExitStatus != null)
                {
                	Label utf = new Label(tasklet.iUserExitStatus.toString());
                	cUsrCodeVal = taskGrid.add(col++, row, utf);
                }
                else
                {
                	cUsrCodeVal = taskGrid.add(col++, row, new Label(""));
                }
                cUsrCodeVal.setBackground(color);
                cUsrCodeVal.setHorizontalAlignment(4);
                
                // Print User Exit Status Message
                Grid.Cell cUsrMsgVal;
                if (tasklet.stUserExitMsg != null)
                {
                	// The tooltip limit for the message comes from ResourceFactory configuration.
                	Component utf = LabelWrapper.createTipLabel(tasklet.stUserExitMsg, rc.getCustomStatusMsgMaxTip());
                	cUsrMsgVal = taskGrid.add(col++, row, utf);
                }
                else
                {
                	cUsrMsgVal = taskGrid.add(col++, row, new Label(""));
                }
                cUsrMsgVal.setBackground(color);
                cUsrMsgVal.setHorizontalAlignment(4);
                
                // Next row
                row++;

            } // end of for loop populating grid

            // Add grid to main container
            _oTaskListContainer.add(taskGrid);
            
        } // end else contains results
        
    }
    	
   /**
    * A new LogAccess is created for each load. The result may be null, which generateTaskListGrid
    * treats the same as an empty list.
    */
   private List generateOpStatusModelForRun(long lrunid, long ljobid)
   throws ServerTxException
   {
         // Task status models for the run
         List models = null;

         LogAccess logaccess = new LogAccess();
         // The run and job IDs are passed with -1L as the third argument.
         models = logaccess.getTaskBeanStatusModel(lrunid, ljobid, -1L);
       
         // Return models
         return models;
   }

}
