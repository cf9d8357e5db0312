/*
 * Builds an Echo form for registering a new agent host: hostname, a shared-host check box, max JVM
 * memory and extra JVM options, with Back and Save buttons. The owning AgentPanelTab calls
 * selectionChange when this view is shown, which blanks every input. Save runs saveAgent, which
 * validates the fields and calls AgentAccess.createAgentTX. On success the tab's agent view is
 * marked dirty and shown; on failure the exception goes through AppLog into the hidden red error
 * label. Back switches to the "View Agent" view without saving.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.PushButton;

import nextapp.echo.CheckBox;
import nextapp.echo.Color;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.AgentAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.AppWarningException;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.SelectableViewListener;

/**
 * Serves both as the click listener for its own buttons and as the view-selection listener the tab
 * notifies.
 */
public class AgentAddPanel extends Panel implements ActionListener,
                                                    SelectableViewListener
{
    private AuthInstance _oAppInstance = null;
    /**
     * Owning tab, used to switch views and to flag the agent list for reload after a save.
     */
    private AgentPanelTab _oAgentPanelMain = null;
    
    private PushButton _oBackBtn = null;
    private PushButton _oSaveBtn = null;
    /**
     * Starts hidden; AppLog.logMsg is handed this label to show failures, and each button click
     * hides it again first.
     */
    private Label _oErrorMsg = new Label();
    private TextField _oHostnameField = new TextField();
    private TextField _oMaxMemField = new TextField();
    private TextField _oOtherJVMField = new TextField();    
    /**
     * The inverse of its checked state is passed as the last argument of createAgentTX.
     */
    private CheckBox _oAgentSharedCheckBox = new CheckBox("Host shared with web server");   
    
    /**
     * Not callable from outside; the public constructor needs the instance and the owning tab.
     */
    private AgentAddPanel()
    {
    }
    
    /**
     * Lays the panel out top to bottom in add order: help link, title grid, error label, button
     * row, hostname row with the shared-host box, then the memory and JVM option fields.
     */
    public AgentAddPanel(AuthInstance oAppInstance, AgentPanelTab oAgentPanelMain)
    {
        _oAppInstance = oAppInstance;
        _oAgentPanelMain = oAgentPanelMain;
        this.setHorizontalAlignment(2);
        
        Panel panel = null;
        
        // create help link panel
        panel = new HelpPanel("help-docs/agentAdd-help.html", 580, 570);
        this.add(panel);
        
        this.add(Filler.createVerticalStrut(5));        
        
        // create action content panel
        Grid actionGrid = new nextapp.echo.Grid();
        this.add(actionGrid);
        actionGrid.setWidth(90);
        actionGrid.setWidthUnits(2);

        // create title
        int iRow = 0;
        panel = new AppTitlePanel("Add Agent");
        panel.setHorizontalAlignment(4);
        Grid.Cell cell = actionGrid.add(0, iRow, panel);
        cell.setHorizontalAlignment(4);  
        
        // add separator
        iRow++;
        actionGrid.add(0, iRow, Filler.createVerticalStrut(15));

        // add error msg label
        _oErrorMsg.setVisible(false);
        _oErrorMsg.setForeground(Color.RED);
        // Added to the panel itself rather than the title grid, so the message appears between the
        // title and the buttons.
        this.add(_oErrorMsg);
        
        this.add(Filler.createVerticalStrut(4));
        
        // add button panel
        Grid btnGrid = new Grid();
        this.add(btnGrid);
        
        int iCol = 0;
        _oBackBtn = new PushButton("<--Back");
        _oBackBtn.addActionListener(this);
        // The post-increment places each button and its spacer in consecutive columns, Back at 0
        // and Save at 2.
        btnGrid.add(iCol++, 0, _oBackBtn);
        btnGrid.add(iCol++, 0, Filler.createHorizontalStrut(5));
        
        _oSaveBtn = new PushButton("Save");
        _oSaveBtn.addActionListener(this);
        btnGrid.add(iCol++, 0, _oSaveBtn);
        btnGrid.add(iCol++, 0, Filler.createHorizontalStrut(5));
        
        // add separator
        this.add(Filler.createVerticalStrut(15));        
        
        Grid hostCol = new Grid();
        this.add(hostCol);
        
        
        Grid hostnameRow = new Grid();
        hostCol.add(0, 0, hostnameRow);
        
        // hostname
        hostnameRow.add(0, 0, new Label("Hostname"));
        // Caption in row 0 and field in row 1 of the same column, so the caption sits above the
        // input.
        hostnameRow.add(0, 1, _oHostnameField);
        
        // add separator between columns
        hostCol.add(1, 0, Filler.createHorizontalStrut(30));
 
        // shared host check box       
        cell = hostCol.add(2, 0, _oAgentSharedCheckBox);
        cell.setVerticalAlignment(16);
        
        // add separator
        this.add(Filler.createVerticalStrut(20));           

        Grid agentCol = new Grid();
        this.add(agentCol);
        
        
        Grid memRow = new Grid();
        agentCol.add(0, 0, memRow);

        // Max memory
        cell = memRow.add(0, 0, new Label("Max JVM Memory"));
        cell.setHorizontalAlignment(2);
        // Spanning two columns lets the caption cover both the field and the "Meg" unit label in
        // row 1.
        cell.setColumnSpan(2);
        
        memRow.add(0, 1, _oMaxMemField);
        cell = memRow.add(1, 1, new Label("Meg"));
        cell.setVerticalAlignment(16);
        
        // add separator between columns
        agentCol.add(1, 0, Filler.createHorizontalStrut(30));
        
        Grid jvmRow = new Grid();
        agentCol.add(2, 0, jvmRow);

        // other JVM options
        cell = jvmRow.add(0, 0, new Label("Other JVM Options"));
        cell.setHorizontalAlignment(2);
        cell.setColumnSpan(2);
        
        jvmRow.add(0, 1, _oOtherJVMField);
    }
    
    
    
    /**
     * Only selection (true) clears the form, so each visit starts empty; deselection leaves the
     * fields untouched.
     */
    public void selectionChange(boolean boolSelected)
    {
        if (boolSelected)
        {
            clearUI();
        }
    }
    
    public void clearUI()
    {
        _oAgentSharedCheckBox.setSelected(false);
        _oHostnameField.setText("");
        _oMaxMemField.setText("");
        _oOtherJVMField.setText("");               
    }

    
    public void actionPerformed(ActionEvent oActionEvent)
    {
        // clear status msg
        if (_oErrorMsg.isVisible())
            _oErrorMsg.setVisible(false);
        
        // The event source is compared by reference to tell which button fired.
        if (oActionEvent.getSource() == _oBackBtn)
        {
            _oAgentPanelMain.selectView("View Agent");
        }
        else if (oActionEvent.getSource() == _oSaveBtn)
        {
            try
            {
                saveAgent();              
                // Reached only when saveAgent returned without throwing; marking the view dirty
                // before switching lets it reload and show the new agent.
                _oAgentPanelMain.setAgentViewPanelDirty();
                _oAgentPanelMain.selectView("View Agent");
            }   
            catch (ServerTxException e)
            {
                // Server and validation failures both end up in the same red label, and the view
                // stays on this form.
                AppLog.logMsg(_oErrorMsg, e);
            }
            catch (AppWarningException e)
            {
                AppLog.logMsg(_oErrorMsg, e);
            }              
        }
    }
    
    /**
     * Checks the hostname, parses the optional memory value, then calls createAgentTX and turns
     * its negative status codes into warnings.
     */
    private void saveAgent() throws ServerTxException, AppWarningException
    {
        // The trim is used only for the blank check; the hostname goes to the server exactly as
        // typed.
        String stHostname = _oHostnameField.getText();           
        if (stHostname == null || stHostname.trim().length() == 0)
        {
            throw new AppWarningException("Hostname not set");
        }
        
        // Stays false here and is sent as createAgentTX's second argument.
        boolean boolIsLocalhost = false;
            
        // -1 is sent when the memory field is blank; the edit panel likewise shows a stored -1 as
        // an empty field.
        int intVal = -1;
        String stVal = _oMaxMemField.getText();
        if (stVal != null && stVal.trim().length() != 0)
        {
            try
            {
                // Example: " 512 " is trimmed and parsed to 512, while "512m" throws
                // NumberFormatException and becomes a warning quoting the raw text.
                intVal = Integer.valueOf(stVal.trim());
            }
            catch (NumberFormatException exc)
            {
                throw new AppWarningException("Max JVM Memory not a number: " + stVal);               
            }
        }            
        
        String stOtherOptions = _oOtherJVMField.getText();
        stOtherOptions = stOtherOptions.trim();    
        
        AgentAccess oAgentAccess = new AgentAccess();
        long lStatus = oAgentAccess.createAgentTX(stHostname, boolIsLocalhost,
                                                  intVal, stOtherOptions, !_oAgentSharedCheckBox.isSelected());
        
        // -1 signals a duplicate hostname and -2 an agent already running on the host; any other
        // status counts as success.
        if (lStatus == -1)
            throw new AppWarningException("Agent with hostname already exists");
        else if (lStatus == -2)
            throw new AppWarningException("Agent already running on this host");
    }
    
    /**
     * Returns this panel itself.
     */
    AgentAddPanel getMainApp()
    {
        return this;
    }    
}
