/*
 * Shows and edits one existing agent, chosen by the owning AgentPanelTab's selected agent id. When
 * the view is selected, selectionChange reads that id, clears the form and calls generateUI, which
 * loads the agent through AgentAccess.getAgentRO and fills the hostname, shared-host box, memory
 * and JVM options. Save validates and sends the values through updateAgentTX, reloads the form and
 * shows a status message; Refresh reloads without saving; Back returns to "View Agent". generateUI
 * must have run before Save, since saveAgent relies on the id and hostname state it leaves behind.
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
import dranovel.jobserver.core.flow.NodeWbMgrDetail;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.AppWarningException;
import dranovel.jobserver.webapp.common.NameValueLabel;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.SelectableViewListener;

public class AgentEditPanel extends Panel implements ActionListener,
                                                    SelectableViewListener
{
    private AuthInstance _oAppInstance = null;
    private AgentPanelTab _oAgentPanelMain = null;  
    
    private PushButton _oBackBtn = null;
    private PushButton _oSaveBtn = null;
    private PushButton _oRefreshBtn = null;
    private Label _oErrorMsg = new Label();
    /**
     * Status line for save results; hidden at each click and shown only after a successful save.
     */
    private AppStatusLabel _oMsgStatus = new AppStatusLabel();
    /**
     * The hostname is displayed read-only as a name/value label rather than an editable field.
     */
    private NameValueLabel _oHostnameField = new NameValueLabel("Hostname:");
    private TextField _oMaxMemField = new TextField();
    private TextField _oOtherJVMField = new TextField();   
    private CheckBox _oAgentSharedCheckBox = new CheckBox("Agent shares host with web server GUI");
    
    /**
     * Hostname as last loaded by generateUI; this value, not the label text, is what saveAgent
     * sends to updateAgentTX.
     */
    private String _stCurrentHostname = null;
    /**
     * Id of the agent being edited, copied from the tab on selection; -1 means no agent is
     * selected.
     */
    private long _idAgent = -1;
    
    private AgentEditPanel()
    {
    }
    
    /**
     * Builds the same layout as the add form, plus a status label under the error label and a
     * Refresh button between Back and Save, the three buttons with their spacers filling columns 0
     * to 5.
     */
    public AgentEditPanel(AuthInstance oAppInstance, AgentPanelTab oAgentPanelMain)
    {

        _oAppInstance = oAppInstance;
        _oAgentPanelMain = oAgentPanelMain;
        this.setHorizontalAlignment(2);
        
        Panel panel = null;
        
        // create help link panel
        panel = new HelpPanel("help-docs/agentEdit-help.html", 580, 570);
        this.add(panel);
        
        this.add(Filler.createVerticalStrut(5));        
        
        // create action content panel
        Grid actionGrid = new nextapp.echo.Grid();
        this.add(actionGrid);
        actionGrid.setWidth(90);
        actionGrid.setWidthUnits(2);

        // create title
        int iRow = 0;
        panel = new AppTitlePanel("Edit Agent");
        panel.setHorizontalAlignment(4);
        Grid.Cell cell = actionGrid.add(0, iRow, panel);
        cell.setHorizontalAlignment(4);  

        // add separator
        iRow++;
        actionGrid.add(0, iRow, Filler.createVerticalStrut(15));

        // add error msg label
        _oErrorMsg.setVisible(false);
        _oErrorMsg.setForeground(Color.RED);        
        this.add(_oErrorMsg);                   
        // Placed directly under the error label so both kinds of message appear above the buttons.
        this.add(_oMsgStatus); 
        
        this.add(Filler.createVerticalStrut(4));
        
        // add button panel
        Grid btnGrid = new Grid();
        this.add(btnGrid);
        
        int iCol = 0;
        _oBackBtn = new PushButton("<--Back");
        _oBackBtn.addActionListener(this);
        btnGrid.add(iCol++, 0, _oBackBtn);
        btnGrid.add(iCol++, 0, Filler.createHorizontalStrut(5));
        
        _oRefreshBtn = new PushButton("Refresh");
        _oRefreshBtn.addActionListener(this);
        btnGrid.add(iCol++, 0, _oRefreshBtn);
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
        hostnameRow.add(0, 0, _oHostnameField);
        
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
     * With no agent selected (-1) it returns before touching the form, leaving whatever was shown
     * before. Otherwise it clears first, so a failed load leaves blank fields rather than the
     * previous agent's data.
     */
    public void selectionChange(boolean boolSelected)
    {
        if (boolSelected)
        {
            _idAgent = _oAgentPanelMain.getSelectedAgent();
            
            if (_idAgent == -1)
                return;
            
            // clear out ui
            clearUI();

            try
            {
                generateUI();
            }
            catch (AppWarningException e)
            {
                AppLog.logMsg(_oErrorMsg, e);
            }  
            catch (ServerTxException e)
            {
                AppLog.logMsg(_oErrorMsg, e);
            }             
        }
    }
    
    /**
     * Resets only the inputs; _idAgent and _stCurrentHostname keep their values.
     */
    public void clearUI()
    {     
        _oAgentSharedCheckBox.setSelected(false); 
        _oHostnameField.setText("");
        _oMaxMemField.setText("");
        _oOtherJVMField.setText("");  
    }
    
    public void actionPerformed(ActionEvent oActionEvent)
    {
        // clear status msgs
        if (_oErrorMsg.isVisible())
            _oErrorMsg.setVisible(false);
        // The status line is hidden on every click, so a stale success message never survives a
        // later action.
        _oMsgStatus.hide();
        
        if (oActionEvent.getSource() == _oBackBtn)
        {
            _oAgentPanelMain.selectView("View Agent");
        }
        else if (oActionEvent.getSource() == _oSaveBtn)
        {
            try
            {
                // After saving, the form is reloaded so it shows what the server now holds; a load
                // failure here lands in the error label even though the save went through.
                int iStatus = saveAgent();
                
                // refresh screen
                generateUI();
                
                // A status of 1 means the change needs an agent restart, so that specific text is
                // shown; any other value shows the label's default text.
                if (iStatus == 1)
                    _oMsgStatus.showText("Success: For changes to apply, Agent server must be restarted");
                else
                    _oMsgStatus.show();
            }   
            catch (ServerTxException e)
            {
                AppLog.logMsg(_oErrorMsg, e);              
            }
            catch (AppWarningException e)
            {
                AppLog.logMsg(_oErrorMsg, e);
            }             
        }
        else if (oActionEvent.getSource() == _oRefreshBtn)
        {
            try
            {
                generateUI();
            }
            catch (AppWarningException e)
            {
                AppLog.logMsg(_oErrorMsg, e);              
            }  
            catch (ServerTxException e)
            {
                AppLog.logMsg(_oErrorMsg, e);
            }               
        }        
    }
    
    /**
     * Loads the agent by _idAgent and fills the form; a null result becomes a warning naming the
     * id, leaving the fields as clearUI left them.
     */
    private void generateUI() throws ServerTxException, AppWarningException
    {
        AgentAccess oAgentAccess = new AgentAccess();
        // A fresh AgentAccess is created per call; no access object is kept between calls.
        NodeWbMgrDetail oAgentRO = oAgentAccess.getAgentRO(_idAgent);
        if (oAgentRO == null)
            throw new AppWarningException("Agent not found id: " + _idAgent);
        
        // host check box
        if (oAgentRO.isNodeServerOnly())
            _oAgentSharedCheckBox.setSelected(false);
        else
            _oAgentSharedCheckBox.setSelected(true);
        
        // The check box is set to the inverse of isNodeServerOnly, matching the negation saveAgent
        // applies when sending it back.
        _oHostnameField.setText(oAgentRO.getHostname());
        // Stored for saveAgent; after this, a stored memory of -1 is shown as an empty field and a
        // null options string as empty text.
        _stCurrentHostname = oAgentRO.getHostname();
        
        // max mem
        if (oAgentRO.getJvmMaxMem() != -1)
            _oMaxMemField.setText(String.valueOf(oAgentRO.getJvmMaxMem()));
        else
            _oMaxMemField.setText("");
        
        // other options
        if (oAgentRO.getOtherJvmOptions() != null)
            _oOtherJVMField.setText(oAgentRO.getOtherJvmOptions());
        else
            _oOtherJVMField.setText("");
    }
    
    /**
     * Validates the form and returns the status from updateAgentTX, which actionPerformed uses to
     * pick the success message.
     */
    private int saveAgent() throws ServerTxException, AppWarningException
    {
        String stVal = _oHostnameField.getText();           
        // Only rejects a blank hostname label; the label's text is not otherwise sent anywhere.
        if (stVal != null && stVal.trim().length() != 0)
            stVal.trim();
        else
            throw new AppWarningException("Hostname not set");
        
        // -1 is sent when the memory field is blank, the same value generateUI shows as empty.
        int intVal = -1;
        stVal = _oMaxMemField.getText();
        if (stVal != null && stVal.trim().length() != 0)
        {
            try
            {
                // Example: "1024" parses to 1024, while "1g" becomes a warning quoting the raw
                // text and nothing is sent.
                intVal = Integer.valueOf(stVal.trim());
            }
            catch (NumberFormatException exc)
            {
                throw new AppWarningException("Max JVM Memory not a number: " + stVal);               
            }
        }                   
       
        // Defaults to an empty string, so a null field text never reaches the server.
        String stOtherOptions = "";
        if (_oOtherJVMField.getText() != null)
        {
            stOtherOptions = _oOtherJVMField.getText();
            stOtherOptions = stOtherOptions.trim();
        }
        
        AgentAccess oAgentAccess = new AgentAccess();
        // Sends the stored id and hostname, null as the third argument, and the negated check box
        // state.
        return oAgentAccess.updateAgentTX(_idAgent, _stCurrentHostname,
                                   null, intVal, stOtherOptions, !_oAgentSharedCheckBox.isSelected());
    }
    
    /**
     * Returns this panel itself.
     */
    AgentEditPanel getMainApp()
    {
        return this;
    }
}
