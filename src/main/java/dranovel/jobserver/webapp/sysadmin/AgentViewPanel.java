/*
 * Builds an Echo web panel that lists every Agent returned by AgentAccess.getAgentAllRO in a
 * striped grid, showing running-job counts, job-processing state, run status and log links, with
 * optional partition rows. The constructor lays out fixed controls, and generateSummaryGrid
 * rebuilds the grid container from fresh server data each time it is called. Clicks on the Add,
 * Delete, Apply, Refresh and detail controls, and on the grid's popup buttons, all reach the one
 * actionPerformed method. It dispatches on the event source or on the action command. Delete and
 * the two Apply actions work on the MyCheckBox list that the last grid build filled. Popup window
 * adapters are kept in three bounded keyed lists so only a few log or job windows stay open at
 * once.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.ConfirmButton;
import echopoint.GroupBox;
import echopoint.PushButton;

import java.util.ArrayList;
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
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.AgentAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.AgentInfo;
import dranovel.jobserver.core.flow.NodeWbMgrDetail;
import dranovel.jobserver.util.KeyValueLinkedList;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.AppWarningException;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.SelectableViewListener;

// Panel listing the Agents
public class AgentViewPanel extends Panel implements ActionListener, SelectableViewListener {

    /**
     * Limits on how many tracked popup adapters each list may hold; once a list grows past its
     * limit, the adapter returned by removeFirst has its window closed.
     */
    private static int MAX_AGENT_POPUP = 4;
    private static int MAX_AGENT_STARTUP_POPUP = 2;
    private static int MAX_AGENT_RUNTIME_POPUP = 2;

    private AuthInstance _oAppInstance = null;

    private SelectField _oAgentServerStatusChooser = new SelectField();
    private SelectField _oAgentServerStateChooser = new SelectField();

    /**
     * Index 0 is a placeholder that updateSelectedAgentsStatus rejects; indexes 1 to 3 are passed
     * unchanged to updateAgentStatusTX as the requested status, so "Graceful Shutdown" sends 2.
     */
    private String[] _oAgentServerStatus = {"--select--", "Startup", "Graceful Shutdown", "Immediate Shutdown"};
    /**
     * Index 0 is a placeholder; after updateSelectedAgentsState subtracts one, 0 ("Enable") maps
     * to true and 1 ("Disable") maps to false.
     */
    private String[] _oAgentServerState = {"--select--", "Enable", "Disable"};

    private PushButton _oUpdateAgentStatusBtn = new PushButton("Apply");
    private PushButton _oUpdateAgentStateBtn = new PushButton("Apply");

    private AgentPanelTab _oAgentPanelMain = null;

    /**
     * Refilled by every generateSummaryGrid call, one entry per agent row and only in edit mode,
     * so it always matches the grid currently on screen.
     */
    private List<MyCheckBox> _oMyCheckBoxList = new ArrayList<MyCheckBox>();

    private PushButton _oRefreshBtn = null;
    private PushButton _oAddBtn = null;

    private ConfirmButton _oDeleteBtn = null;

    /**
     * Holds only the generated agent grid (plus the empty-list label), so clearing it with
     * removeAll discards the previous grid before each rebuild.
     */
    private Container _oGridContainer = null;

    /**
     * When checked, each grid rebuild also fetches partition info and adds one sub-row per
     * partition under its agent.
     */
    private CheckBox _oShowDetailsBox = new CheckBox("Show Agent details");

    private Color _oOddColor = LookFeel.ODD_COLOR;
    private Color _oEvenColor = LookFeel.EVEN_COLOR;

    private Label _oErrorMsg = new Label();

    private AppStatusLabel _oStatusLabel = new AppStatusLabel();

    /**
     * Keyed by "A-<agentID>" for agent popups and "AP-<agentID>-<partitionID>" for partition
     * popups, so both kinds count toward the same MAX_AGENT_POPUP limit.
     */
    private KeyValueLinkedList<String, AgentManageRunningAdapter> _oAgentPopupAdapterMap = new KeyValueLinkedList<String, AgentManageRunningAdapter>();
    /**
     * Keyed by the plain agent id, separately from the runtime log list, each with its own limit
     * of 2.
     */
    private KeyValueLinkedList<String, AgentViewStartupLogAdapter> _oAgentViewStartupLogAdapterMap = new KeyValueLinkedList<String, AgentViewStartupLogAdapter>();
    private KeyValueLinkedList<String, AgentViewRuntimeLogAdapter> _oAgentViewRuntimeLogAdapterMap = new KeyValueLinkedList<String, AgentViewRuntimeLogAdapter>();

    /**
     * Starts true, so the first selectionChange(true) rebuilds the grid even though the
     * constructor already built it once.
     */
    private boolean _bIsDirty = true;
    /**
     * When false, the Add, Delete and Apply controls and the Select column are never built,
     * _oAddBtn and _oDeleteBtn stay null, and host names appear as plain labels instead of
     * ViewButtons.
     */
    private boolean _bEditMode = true;

    // to view (and possibly edit) an Agent
    class ViewButton extends Button implements ActionListener {
        // instance data
        private long __idNode = -1;
        private AgentViewPanel __oMainPanel;

        // constructor
        @SuppressWarnings("unused")
        private ViewButton() {
        }

        /**
         * Shows the host name as a blue link-styled button; String.valueOf makes a null host name
         * display as "null" instead of failing.
         */
        ViewButton(AgentViewPanel mainPanel, long idNode, String stHostName) {
            super(String.valueOf(stHostName));
            __idNode = idNode;
            __oMainPanel = mainPanel;
            setForeground(Color.BLUE);
            addActionListener(this);
            setToolTipText("Edit Agent [ID: " + idNode + "]");
            setFont(LookFeel.LINK_TEXT);
        }

        // methods
        public long getNodeID() {
            return __idNode;
        }

        /**
         * Opens the Edit Agent view for this Agent
         */
        @Override
        public synchronized void actionPerformed(ActionEvent actionEvent) {
            // The agent id is stored on the tab before the view switch, so the agent is already
            // selected when "Edit Agent" is shown.
            __oMainPanel.getMainApp().setSelectedAgent(__idNode);
            __oMainPanel.getMainApp().selectView("Edit Agent");
        }
    }

    /**
     * Check box that remembers the node id and host name of its row, so the delete and update
     * methods can call AgentAccess directly from the selection.
     */
    class MyCheckBox extends CheckBox {
        // instance data
        private long __idNode = -1;
        private String __stHostname = null;

        // constructor
        public MyCheckBox(long idNode, String stHostname) {
            __idNode = idNode;
            __stHostname = stHostname;
        }

        // methods
        public long getNodeID() {
            return __idNode;
        }

        public String getHostname() {
            return __stHostname;
        }
    }

    /**
     * Hidden no-argument constructor; a panel must be built with its instance, parent tab and edit
     * flag.
     */
    private AgentViewPanel() {
    }

    /**
     * Layout goes top to bottom: help panel, title grid (title, details check box, grid container
     * at row 4), error label, status label, then one row of buttons whose column index col grows
     * by one per button or spacer.
     */
    public AgentViewPanel(AuthInstance instance, AgentPanelTab parent, boolean bEditModule) {
        _oAppInstance = instance;
        _oAgentPanelMain = parent;
        _bEditMode = bEditModule;

        setHorizontalAlignment(2);

        HelpPanel oHelpPanel = new HelpPanel("help-docs/agentView-help.html", 580, 570);
        add(oHelpPanel);
        add(Filler.createVerticalStrut(5));

        Grid gGrid = new Grid();
        add(gGrid);
        Panel oTitlePanel = new AppTitlePanel("Agents");
        oTitlePanel.setHorizontalAlignment(4);
        gGrid.add(0, 0, oTitlePanel).setHorizontalAlignment(4);
        gGrid.add(0, 1, Filler.createVerticalStrut(25));
        _oShowDetailsBox.addActionListener(this);
        gGrid.add(0, 2, _oShowDetailsBox);
        gGrid.add(0, 3, Filler.createVerticalStrut(5));

        _oGridContainer = new Container();
        gGrid.add(0, 4, _oGridContainer);

        // Error message label
        add(Filler.createVerticalStrut(15));
        _oErrorMsg.setVisible(false);
        _oErrorMsg.setForeground(Color.RED);
        add(_oErrorMsg);

        // Status label
        add(_oStatusLabel);

        add(Filler.createVerticalStrut(4));
        Grid gButtonPanelGrid = new Grid();
        add(gButtonPanelGrid);

        // Refresh button
        int col = 0;
        int row = 0;
        _oRefreshBtn = new PushButton("Refresh");
        _oRefreshBtn.addActionListener(this);
        gButtonPanelGrid.add(col, row, _oRefreshBtn);
        // horizontal gap
        col++;
        gButtonPanelGrid.add(col, row, Filler.createHorizontalStrut(5));

        // In edit mode the button row continues with Add, a confirming Delete, and two group boxes
        // each pairing a chooser with its Apply button, separated by 5-pixel struts.
        if (_bEditMode) {
            // Add button
            col++;
            _oAddBtn = new PushButton("Add");
            _oAddBtn.addActionListener(this);
            gButtonPanelGrid.add(col, row, _oAddBtn);
            // horizontal gap
            col++;
            gButtonPanelGrid.add(col, row, Filler.createHorizontalStrut(5));
            col++;

            // Delete button
            _oDeleteBtn = new ConfirmButton("Delete");
            _oDeleteBtn.setMessage("Are you sure you want to Delete this Agent?");
            _oDeleteBtn.addActionListener(this);
            gButtonPanelGrid.add(col, row, _oDeleteBtn);
            // horizontal gap
            col++;
            gButtonPanelGrid.add(col, row, Filler.createHorizontalStrut(5));

            GroupBox oGroupBox = new GroupBox();
            col++;
            gButtonPanelGrid.add(col, row, oGroupBox);
            oGroupBox.setTitle("Job Processing");
            oGroupBox.setInsets(new Insets(6));

            Grid gGrid2 = new Grid();
            oGroupBox.add(gGrid2);
            int jobRow = 0;
            int jobCol = 0;
            gGrid2.add(jobCol, jobRow, _oAgentServerStateChooser);
            jobCol++;
            gGrid2.add(jobCol, jobRow, _oUpdateAgentStateBtn);

            // horizontal gap
            col++;
            gButtonPanelGrid.add(col, row, Filler.createHorizontalStrut(5));

            GroupBox oGroupBox2 = new GroupBox();
            col++;
            gButtonPanelGrid.add(col, row, oGroupBox2);
            oGroupBox2.setTitle("Run Status");
            oGroupBox2.setInsets(new Insets(6));

            Grid gGrid3 = new Grid();
            oGroupBox2.add(gGrid3);
            int statusRow = 0;
            int statusCol = 0;
            gGrid3.add(statusCol, statusRow, _oAgentServerStatusChooser);
            statusCol++;
            gGrid3.add(statusCol, statusRow, _oUpdateAgentStatusBtn);
        }
        // Listeners and models are attached in both modes, but the Apply buttons and choosers are
        // placed in the layout only inside the edit-mode block above.
        _oUpdateAgentStatusBtn.addActionListener(this);
        _oUpdateAgentStateBtn.addActionListener(this);

        _oAgentServerStatusChooser.setModel(new DefaultSelectFieldModel(_oAgentServerStatus));
        _oAgentServerStateChooser.setModel(new DefaultSelectFieldModel(_oAgentServerState));

        // Fills the grid immediately so the panel shows the agent list as soon as it is built.
        updateUI();
    }

    /**
     * Rebuilds only when the panel becomes selected while marked dirty, clearing the old error and
     * status first. Because updateUI catches ServerTxException itself, the dirty flag is cleared
     * even when loading fails, so later selections do not reload until setDirty is called again.
     */
    @Override
    public void selectionChange(boolean bIsSelected) {
        if (bIsSelected) {
            if (_bIsDirty) {
                if (_oErrorMsg.isVisible()) {
                    _oErrorMsg.setVisible(false);
                }
                _oStatusLabel.hide();
                updateUI();
                _bIsDirty = false;
            }
        }
    }

    /**
     * Clears the container before rebuilding; if the server call fails, the container stays empty
     * and the exception goes to AppLog.logMsg with the error label.
     */
    public void updateUI() {
        try {
            _oGridContainer.removeAll();
            generateSummaryGrid();
        } catch (ServerTxException ste) {
            AppLog.logMsg(_oErrorMsg, ste);
        }
    }

    /**
     * Marks the list stale so that the next selectionChange(true) rebuilds it from the server.
     */
    public void setDirty() {
        _bIsDirty = true;
    }

    // implements ActionListener
    @Override
    public void actionPerformed(ActionEvent oActionEvent) {
        // make sure we remove the red error label if an error occurred
        if (_oErrorMsg.isVisible()) {
            // Message and status from the previous action are cleared first so that only the
            // outcome of this click is shown.
            _oErrorMsg.setVisible(false);
        }
        _oStatusLabel.hide();

        // The panel's own controls are matched by identity first; any other event is then matched
        // by action command, as sent by the AgentViewRunningJobButton instances in the grid.
        if (oActionEvent.getSource() == _oRefreshBtn) {
            // refresh Agent list
            try {
                _oGridContainer.removeAll();
                generateSummaryGrid();
            } catch (ServerTxException ste) {
                AppLog.logMsg(_oErrorMsg, ste);
            }
        } else if (oActionEvent.getSource() == _oAddBtn) {
            // add Agent
            _oAgentPanelMain.selectView("Add Agent");
        } else if (oActionEvent.getSource() == _oDeleteBtn) {
            // Delete
            try {
                // delete Agent
                deleteSelectedAgent();
                // The grid is rebuilt and the status label shown only when the action did not
                // throw; on an AppWarningException, such as nothing selected, the grid and its
                // check-box selections stay as they were.
                _oGridContainer.removeAll();
                generateSummaryGrid();
                _oStatusLabel.show();
            } catch (AppWarningException awe) {
                AppLog.logMsg(_oErrorMsg, awe);
            } catch (ServerTxException ste) {
                AppLog.logMsg(_oErrorMsg, ste);
            }
        } else if (oActionEvent.getSource() == _oUpdateAgentStatusBtn) {
            try {
                // modify Agent(s)
                updateSelectedAgentsStatus();
                _oGridContainer.removeAll();
                generateSummaryGrid();
                _oStatusLabel.show();
            } catch (AppWarningException awe) {
                AppLog.logMsg(_oErrorMsg, awe);
            } catch (ServerTxException ste) {
                AppLog.logMsg(_oErrorMsg, ste);
            }
        } else if (oActionEvent.getSource() == _oUpdateAgentStateBtn) {
            try {
                // update Agent state
                updateSelectedAgentsState();
                _oGridContainer.removeAll();
                generateSummaryGrid();
                _oStatusLabel.show();
            } catch (AppWarningException awe) {
                AppLog.logMsg(_oErrorMsg, awe);
            } catch (ServerTxException ste) {
                AppLog.logMsg(_oErrorMsg, ste);
            }
        } else if (oActionEvent.getSource() == _oShowDetailsBox) {
            try {
                _oGridContainer.removeAll();
                generateSummaryGrid();
            } catch (ServerTxException ste) {
                AppLog.logMsg(_oErrorMsg, ste);
            }
        } else if (oActionEvent.getActionCommand().equals("agent_popup")) {
            // Any component sending these popup commands must be an AgentViewRunningJobButton,
            // otherwise this cast throws ClassCastException.
            AgentViewRunningJobButton oJobListButton = ((AgentViewRunningJobButton) oActionEvent.getSource());
            AgentManageRunningAdapter oAgentPopupAdapter = null;
            String stHashKey = "A-" + oJobListButton.getAgentID();
            // A click on an agent that already has an adapter closes that adapter's window if
            // still open and adds a new adapter under the same key, so each agent has at most one
            // live window from this panel.
            AgentManageRunningAdapter oPopupAdapterExists = _oAgentPopupAdapterMap.get(stHashKey);
            if (oPopupAdapterExists == null) {
                // create a window adapter
                oAgentPopupAdapter = new AgentManageRunningAdapter(_oAppInstance, true);
                _oAgentPopupAdapterMap.add(stHashKey, oAgentPopupAdapter);
            } else {
                // close the window if still open and replace the adapter
                if (!oPopupAdapterExists.isWindowClosed()) {
                    oPopupAdapterExists.closeWindow();
                }
                oAgentPopupAdapter = new AgentManageRunningAdapter(_oAppInstance, true);
                _oAgentPopupAdapterMap.add(stHashKey, oAgentPopupAdapter);
            }
            // The new adapter receives the original event, so it opens its window for the agent
            // carried by the clicked button.
            oAgentPopupAdapter.actionPerformed(oActionEvent);
            // Example: with MAX_AGENT_POPUP at 4, once the list holds five adapters, the one
            // returned by removeFirst is taken out and its window closed if still open.
            if (_oAgentPopupAdapterMap.size() > MAX_AGENT_POPUP) {
                // close the first window
                AgentManageRunningAdapter oOldestAdapter = _oAgentPopupAdapterMap.removeFirst();
                if (oOldestAdapter != null) {
                    if (!oOldestAdapter.isWindowClosed()) {
                        oOldestAdapter.closeWindow();
                    }
                }
            }
        } else if (oActionEvent.getActionCommand().equals("agent_partition_popup")) {
            // Show the Agent info for this partition
            AgentViewRunningJobButton oJobListButton = ((AgentViewRunningJobButton) oActionEvent.getSource());
            AgentManageRunningAdapter oAgentParttionPopupAdapter = null;
            // Partition key includes both ids, so each partition of an agent gets its own window,
            // tracked in the same list as the agent windows.
            String stKey = "AP-" + oJobListButton.getAgentID() + "-" + oJobListButton.getPartitionID();
            AgentManageRunningAdapter oPopupAdapterExists = _oAgentPopupAdapterMap.get(stKey);
            if (oPopupAdapterExists == null) {
                // create a window adapter
                oAgentParttionPopupAdapter = new AgentManageRunningAdapter(_oAppInstance, true);
                _oAgentPopupAdapterMap.add(stKey, oAgentParttionPopupAdapter);
            } else {
                // close the window if still open and replace the adapter
                if (!oPopupAdapterExists.isWindowClosed()) {
                    oPopupAdapterExists.closeWindow();
                }
                oAgentParttionPopupAdapter = new AgentManageRunningAdapter(_oAppInstance, true);
                _oAgentPopupAdapterMap.add(stKey, oAgentParttionPopupAdapter);
            }
            oAgentParttionPopupAdapter.actionPerformed(oActionEvent);
            if (_oAgentPopupAdapterMap.size() > MAX_AGENT_POPUP) {
                // close the first window
                AgentManageRunningAdapter oOldestAdapter = _oAgentPopupAdapterMap.removeFirst();
                if (oOldestAdapter != null) {
                    if (!oOldestAdapter.isWindowClosed()) {
                        oOldestAdapter.closeWindow();
                    }
                }
            }
        } else if (oActionEvent.getActionCommand().equals("agent_startup_popup")) {
            AgentViewRunningJobButton oJobListButton = ((AgentViewRunningJobButton) oActionEvent.getSource());
            AgentViewStartupLogAdapter oAgentStartupLogAdapter = null;
            // Startup log windows are keyed by the bare agent id in their own list, so they never
            // push out job or runtime windows.
            String stHashKey = String.valueOf(oJobListButton.getAgentID());
            AgentViewStartupLogAdapter oPopupAdapterExists = _oAgentViewStartupLogAdapterMap.get(stHashKey);
            if (oPopupAdapterExists == null) {
                // create a window adapter
                oAgentStartupLogAdapter = new AgentViewStartupLogAdapter(_oAppInstance);
                _oAgentViewStartupLogAdapterMap.add(stHashKey, oAgentStartupLogAdapter);
            } else {
                // close the window if still open and replace the adapter
                if (!oPopupAdapterExists.isWindowClosed()) {
                    oPopupAdapterExists.closeWindow();
                }
                oAgentStartupLogAdapter = new AgentViewStartupLogAdapter(_oAppInstance);
                _oAgentViewStartupLogAdapterMap.add(stHashKey, oAgentStartupLogAdapter);
            }
            oAgentStartupLogAdapter.actionPerformed(oActionEvent);
            // With MAX_AGENT_STARTUP_POPUP at 2, opening a third agent's startup log closes the
            // window of the adapter returned by removeFirst.
            if (_oAgentViewStartupLogAdapterMap.size() > MAX_AGENT_STARTUP_POPUP) {
                // close the first window
                AgentViewStartupLogAdapter oOldestAdapter = _oAgentViewStartupLogAdapterMap.removeFirst();
                if (oOldestAdapter != null) {
                    if (!oOldestAdapter.isWindowClosed()) {
                        oOldestAdapter.closeWindow();
                    }
                }
            }
        } else if (oActionEvent.getActionCommand().equals("agent_runtime_popup")) {
            AgentViewRunningJobButton oJobListButton = ((AgentViewRunningJobButton) oActionEvent.getSource());
            AgentViewRuntimeLogAdapter oAgentRuntimeLogAdapter = null;
            // Runtime log windows follow the same replace-then-trim pattern as startup logs, in a
            // separate list limited by MAX_AGENT_RUNTIME_POPUP.
            String stHashKey = String.valueOf(oJobListButton.getAgentID());
            AgentViewRuntimeLogAdapter oPopupAdapterExists = _oAgentViewRuntimeLogAdapterMap.get(stHashKey);
            if (oPopupAdapterExists == null) {
                // create a window adapter
                oAgentRuntimeLogAdapter = new AgentViewRuntimeLogAdapter(_oAppInstance);
                _oAgentViewRuntimeLogAdapterMap.add(stHashKey, oAgentRuntimeLogAdapter);
            } else {
                // close the window if still open and replace the adapter
                if (!oPopupAdapterExists.isWindowClosed()) {
                    oPopupAdapterExists.closeWindow();
                }
                oAgentRuntimeLogAdapter = new AgentViewRuntimeLogAdapter(_oAppInstance);
                _oAgentViewRuntimeLogAdapterMap.add(stHashKey, oAgentRuntimeLogAdapter);
            }
            oAgentRuntimeLogAdapter.actionPerformed(oActionEvent);
            if (_oAgentViewRuntimeLogAdapterMap.size() > MAX_AGENT_RUNTIME_POPUP) {
                // close the first window
                AgentViewRuntimeLogAdapter oOldestAdapter = _oAgentViewRuntimeLogAdapterMap.removeFirst();
                if (oOldestAdapter != null) {
                    if (!oOldestAdapter.isWindowClosed()) {
                        oOldestAdapter.closeWindow();
                    }
                }
            }
        }
    }

    /**
     * Throws ServerTxException from any AgentAccess call; the caller has already emptied the
     * container, so a failure leaves no grid.
     */
    private void generateSummaryGrid() throws ServerTxException {
        // start fresh and clear the old selection list
        _oMyCheckBoxList.clear();
        // Choosers return to their placeholder so an Apply after a rebuild needs a fresh choice.
        _oAgentServerStatusChooser.setSelectedIndex(0);
        _oAgentServerStateChooser.setSelectedIndex(0);

        // One AgentAccess instance serves the whole build: the agent list, plus per-agent run
        // stats, server status and, if requested, partition info.
        AgentAccess oAgentAccess = new AgentAccess();
        List<NodeWbMgrDetail> oNodeList = oAgentAccess.getAgentAllRO();


        Grid oGrid = new Grid();
        oGrid.setCellMargin(4);
        oGrid.setBorderSize(1);

        // reset local variables
        boolean bIsEven = true;
        boolean bAgentServerEnabled = false;

        Color oColor = null;
        Grid.Cell oCell = null;
        Grid.Cell oJobRunningCell = null;
        int iRunningJobSize = 0;
        int iMaxSize = 0;
        int iServerStatus = 0;
        int[] iaRunStats = null;
        List<AgentInfo> oPartitionAgentList = null;
        Component oInfoButton = null;

        int iCurrentRow = 0;
        int iAutoGridColumnCount = 0;

        // column headers
        oCell = oGrid.add(iAutoGridColumnCount++, iCurrentRow, new Label("Host"));
        oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
        oCell.setHorizontalAlignment(4);
        oCell.setFont(LookFeel.TABLE_HEADER_FONT);
        oCell.setRowSpan(2);

        oCell = oGrid.add(iAutoGridColumnCount++, iCurrentRow, new Label("Running Jobs"));
        oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
        oCell.setHorizontalAlignment(4);
        oCell.setFont(LookFeel.TABLE_HEADER_FONT);
        oCell.setRowSpan(2);

        oCell = oGrid.add(iAutoGridColumnCount++, iCurrentRow, new Label("Job Processing"));
        oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
        oCell.setHorizontalAlignment(4);
        oCell.setFont(LookFeel.TABLE_HEADER_FONT);
        oCell.setRowSpan(2);

        oCell = oGrid.add(iAutoGridColumnCount++, iCurrentRow, new Label("Run Status"));
        oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
        oCell.setHorizontalAlignment(4);
        oCell.setFont(LookFeel.TABLE_HEADER_FONT);
        oCell.setRowSpan(2);

        if (_bEditMode) {
            oCell = oGrid.add(iAutoGridColumnCount++, iCurrentRow, new Label("Select"));
            oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
            oCell.setHorizontalAlignment(4);
            oCell.setFont(LookFeel.TABLE_HEADER_FONT);
            oCell.setRowSpan(2);
        }

        // Column index is not advanced here, so Runtime lands in the same column one row down
        // beneath the two-column "Logs" header. Example: in edit mode Logs is column 5, Runtime
        // column 5 and Startup column 6; without edit mode they shift to 4, 4 and 5.
        oCell = oGrid.add(iAutoGridColumnCount, iCurrentRow, new Label("Logs"));
        oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
        oCell.setHorizontalAlignment(4);
        oCell.setFont(LookFeel.TABLE_HEADER_FONT);
        oCell.setColumnSpan(2);

        iCurrentRow++;
        oCell = oGrid.add(iAutoGridColumnCount++, iCurrentRow, new Label("Runtime"));
        oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
        oCell.setHorizontalAlignment(4);
        oCell.setFont(LookFeel.TABLE_HEADER_FONT);

        oCell = oGrid.add(iAutoGridColumnCount++, iCurrentRow, new Label("Startup"));
        oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
        oCell.setHorizontalAlignment(4);
        oCell.setFont(LookFeel.TABLE_HEADER_FONT);

        // Agent rows start at row 2, after the two header rows.
        iCurrentRow++;
        for (NodeWbMgrDetail oNodeWbMgrDetail : oNodeList) {
            // Colors alternate starting with the even color, and partition sub-rows reuse their
            // agent's color, so each agent and its partitions read as one band.
            if (bIsEven) {
                // match the row color to the alternating color
                oColor = _oEvenColor;

                // set up for next row
                bIsEven = false;
            } else {
                // match the row color to the alternating color
                oColor = _oOddColor;

                // set up for next row
                bIsEven = true;
            }

            // reset iAutoGridColumnCount
            iAutoGridColumnCount = 0;

            oJobRunningCell = null;

            oPartitionAgentList = null;
            // get Agent server run stats
            //      - iaRunStats[0]: number of running jobs on this Agent
            //      - iaRunStats[1]: max # jobs configured on this Agent
            //      - iaRunStats[2]: job processing enabled: 1=true
            iaRunStats = oAgentAccess.getAgentServerRunStats(oNodeWbMgrDetail.getNodeID(), oNodeWbMgrDetail.getHostname());
            iRunningJobSize = iaRunStats[0];
            iMaxSize = iaRunStats[1];
            // Example: stats {3, 10, 1} show a clickable "3 / 10" and "Enabled"; stats {-1, 10, 0}
            // show a plain "0 / 10" label and "Disabled".
            bAgentServerEnabled = (iaRunStats[2] == 1 ? true : false);

            // get Partition Agent pool list
            if (_oShowDetailsBox.isSelected()) {
                // Stays null when details are off, so the partition block after the row never
                // runs.
                oPartitionAgentList = oAgentAccess.getAgentPartitionInfoList(oNodeWbMgrDetail.getNodeID(), oNodeWbMgrDetail.getHostname());
            }

            // Start filling in cells
            // Agent name
            if (_bEditMode) {
                oInfoButton = new ViewButton(this, oNodeWbMgrDetail.getNodeID(), oNodeWbMgrDetail.getHostname());
            } else {
                oInfoButton = new Label(oNodeWbMgrDetail.getHostname());
            }
            oCell = oGrid.add(iAutoGridColumnCount++, iCurrentRow, oInfoButton);
            oCell.setHorizontalAlignment(4);

            oCell.setBackground(oColor);

            // Agent server status: 0=idling, 1=running, 2=shutting down (graceful), 3=shutting down (immediate), 4=shutdown
            iServerStatus = oAgentAccess.serverStatus(oNodeWbMgrDetail.getHostname());

            // only put this button up if we have the Agent up
            oInfoButton = null;
            // A negative running count yields a plain "0 / max" label instead of a job-list
            // button, so no popup can be opened for that agent.
            if (iRunningJobSize >= 0) {
                String runningJobsText = iRunningJobSize + " / " + iMaxSize;
                oInfoButton = new AgentViewRunningJobButton(runningJobsText, oNodeWbMgrDetail.getNodeID(), oNodeWbMgrDetail.getHostname(), this);
            } else {
                if (iRunningJobSize < 0) {
                    String runningJobsText = "0" + " / " + iMaxSize;
                    oInfoButton = new Label(runningJobsText);
                }
            }
            oJobRunningCell = oGrid.add(iAutoGridColumnCount++, iCurrentRow, oInfoButton);
            oJobRunningCell.setHorizontalAlignment(4);
            oJobRunningCell.setBackground(oColor);

            // Job processing state
            oJobRunningCell = null;
            oInfoButton = null;
            String str = (bAgentServerEnabled ? "Enabled" : "Disabled");
            oInfoButton = new Label(str);
            oJobRunningCell = oGrid.add(iAutoGridColumnCount++, iCurrentRow, oInfoButton);
            oJobRunningCell.setHorizontalAlignment(4);
            oJobRunningCell.setBackground(oColor);

            // Add Agent Server status:
            oCell = null;
            oInfoButton = null;
            // Status codes 0 to 4 have fixed labels; any other value is shown as not responding.
            switch (iServerStatus) {
                case 0:
                    oInfoButton = new Label("Idling");
                    break;
                case 1:
                    oInfoButton = new Label("Running");
                    break;
                case 2:
                    oInfoButton = new Label("Shutting down (Graceful)");
                    break;
                case 3:
                    oInfoButton = new Label("Shutting down (Immediate)");
                    break;
                case 4:
                    // For codes 4 and default, the label gains "(possibly still running)" when
                    // isAgentServerAlive(60) returns true.
                    if (oNodeWbMgrDetail.isAgentServerAlive(60)) {
                        oInfoButton = new Label("Shutdown (possibly still running)");
                    } else {
                        oInfoButton = new Label("Shutdown");
                    }
                    break;
                default:
                    if (oNodeWbMgrDetail.isAgentServerAlive(60)) {
                        oInfoButton = new Label("Agent not responding (possibly still running)");
                    } else {
                        oInfoButton = new Label("Agent not responding");
                    }
                    break;
            }
            oCell = oGrid.add(iAutoGridColumnCount++, iCurrentRow, oInfoButton);
            oCell.setHorizontalAlignment(4);
            oCell.setBackground(oColor);

            if (_bEditMode) {
                // Add a check box for selecting the Agents
                MyCheckBox oSelectBox = new MyCheckBox(oNodeWbMgrDetail.getNodeID(), oNodeWbMgrDetail.getHostname());
                // Check boxes are registered in row order and exist only in edit mode, so the
                // delete and update methods find nothing to act on otherwise.
                _oMyCheckBoxList.add(oSelectBox);
                oCell = oGrid.add(iAutoGridColumnCount++, iCurrentRow, oSelectBox);
                oCell.setHorizontalAlignment(4);
                oCell.setBackground(oColor);
            }

            // runtime and startup log links for this Agent
            oCell = oGrid.add(iAutoGridColumnCount++, iCurrentRow, new AgentViewRunningJobButton(oNodeWbMgrDetail.getNodeID(), oNodeWbMgrDetail.getHostname(), 4, this));
            // The Runtime button is added before the Startup button, matching the order of the
            // second header row.
            oCell.setHorizontalAlignment(4);
            oCell.setBackground(oColor);

            oCell = oGrid.add(iAutoGridColumnCount++, iCurrentRow, new AgentViewRunningJobButton(oNodeWbMgrDetail.getNodeID(), oNodeWbMgrDetail.getHostname(), 3, this));
            oCell.setHorizontalAlignment(4);
            oCell.setBackground(oColor);

            // new row
            iCurrentRow++;

            // Draw Agent Parition rows if user selected to view Agent details
            if (_oShowDetailsBox.isSelected()) {
                // Each partition gets its own row; the first also places a "Partitions" label in
                // column 0 spanning all partition rows, which is why every row skips column 0.
                // Example: three partitions give a label with row span 3 over rows r, r+1 and r+2.
                if (oPartitionAgentList != null) {
                    if (oPartitionAgentList.size() > 0) {
                        for (int i = 0; i < oPartitionAgentList.size(); i++) {
                            iAutoGridColumnCount = 0;

                            if (i == 0) {
                                oCell = oGrid.add(iAutoGridColumnCount, iCurrentRow, new Label("Partitions"));
                                oCell.setHorizontalAlignment(8);
                                oCell.setVerticalAlignment(4);
                                oCell.setFont(LookFeel.TABLE_SUB_HEADER_FONT);
                                oCell.setRowSpan(oPartitionAgentList.size());
                                oCell.setBackground(oColor);
                            }
                            // skip the column spanned by the Partitions label
                            iAutoGridColumnCount++;

                            // Add a Partition name
                            oCell = null;
                            oJobRunningCell = null;
                            // Reuses iRunningJobSize for the partition's count; the agent-level
                            // value is no longer needed once the agent row is drawn.
                            iRunningJobSize = oPartitionAgentList.get(i).getCurrentRunningSize();
                            int iPartitionMaxSize = oPartitionAgentList.get(i).getMaxSize();
                            oInfoButton = null;

                            // only put this button up if we have the Agent up
                            String runningJobsText = iRunningJobSize + " / " + iPartitionMaxSize;
                            // As for agents, a negative partition count gives a plain "0 / max"
                            // label instead of a clickable button.
                            if (iRunningJobSize >= 0) {
                                oInfoButton = new AgentViewRunningJobButton(runningJobsText, oPartitionAgentList.get(i).getPartitionID(), oNodeWbMgrDetail.getNodeID(), oNodeWbMgrDetail.getHostname(), oPartitionAgentList.get(i).getPartitionName(), this);
                            } else {
                                if (iRunningJobSize < 0) {
                                    runningJobsText = "0" + " / " + iPartitionMaxSize;
                                    oInfoButton = new Label(runningJobsText);
                                }
                            }
                            // Column 1 holds the partition name followed by a strut and the
                            // running-jobs button or label in the same cell.
                            oCell = oGrid.add(iAutoGridColumnCount++, iCurrentRow, new Label(oPartitionAgentList.get(i).getPartitionName()));
                            oCell.setBackground(oColor);
                            oCell.setHorizontalAlignment(8);
                            oCell.setFont(LookFeel.TABLE_SUB_ROW_FONT);
                            oCell.add(Filler.createHorizontalStrut(10));
                            oCell.add(oInfoButton);
                            oCell.setBackground(oColor);

                            // Add Agent Partition status:
                            oCell = null;
                            str = "Enabled";
                            // A partition shows "Disabled" when isFrozenAgentPartitionRel returns
                            // true, and "Enabled" otherwise.
                            if (oPartitionAgentList.get(i).isFrozenAgentPartitionRel()) {
                                str = "Disabled";
                            }
                            oCell = oGrid.add(iAutoGridColumnCount++, iCurrentRow, new Label(str));
                            oCell.setBackground(oColor);
                            oCell.setHorizontalAlignment(8);
                            oCell.setFont(LookFeel.TABLE_SUB_ROW_FONT);
                            oCell.setBackground(oColor);

                            // Just a large spacer to end the row
                            oCell = oGrid.add(iAutoGridColumnCount++, iCurrentRow, new Label(" "));
                            // Spacer spans four columns so the partition row reaches across the
                            // remaining table width.
                            oCell.setColumnSpan(4);
                            oCell.setBackground(oColor);

                            iCurrentRow++;
                        }
                    }
                }
            }
        }
        _oGridContainer.add(oGrid);
        // A row count of 2 means only the headers were written, that is the agent list was empty,
        // so the note is added below the empty table.
        if (iCurrentRow == 2) {
            _oGridContainer.add(new Label("(No Agents Found)"));
        }
    }

    // only delete one at a time
    private void deleteSelectedAgent() throws AppWarningException, ServerTxException {
        AgentAccess oNodeAccess = new AgentAccess();
        // -1 marks "none found yet", which assumes no real node id is -1; a second checked box
        // throws before any server call, so nothing is deleted.
        long idNode = -1;
        String stHostName = null;
        for (MyCheckBox oAgentCheckBox : _oMyCheckBoxList) {
            if (oAgentCheckBox.isSelected()) {
                // selected one found: if we find another, throw an error
                if (idNode != -1) {
                    throw new AppWarningException("Can only delete one Agent at a time");
                }
                idNode = oAgentCheckBox.getNodeID();
                stHostName = oAgentCheckBox.getHostname();
            }
        }
        if (idNode == -1) {
            throw new AppWarningException("No Agent selected");
        }
        // deleteAgentTX result -1 means the Agent is still assigned to a Partition and -2 means
        // its server is still running; any other value is treated as success.
        int iStatus = oNodeAccess.deleteAgentTX(idNode, stHostName);
        if (iStatus == -1) {
            throw new AppWarningException("Not able to delete: Agent still assigned to a Partition");
        } else if (iStatus == -2) {
            throw new AppWarningException("Not able to delete: Agent server still running");
        }
    }

    private void updateSelectedAgentsState() throws AppWarningException, ServerTxException {
        AgentAccess oNodeAccess = new AgentAccess();
        long idNode = -1;
        boolean bAtLeastOneWasSelected = false;
        // The placeholder (index 0) is rejected before any agent is touched.
        int iIndex = _oAgentServerStateChooser.getSelectedIndex();
        if (iIndex == 0) {
            throw new AppWarningException("Select a state");
        }
        iIndex--;

        // Example: choosing "Disable" gives index 2, decremented to 1, so bState becomes false and
        // every checked agent is disabled.
        boolean bState = true;
        if (iIndex == 1) {
            bState = false;
        }
        // Agents are updated one by one; if a ServerTxException is thrown partway, agents already
        // processed keep their new state.
        for (MyCheckBox oAgentCheckBox : _oMyCheckBoxList) {
            if (oAgentCheckBox.isSelected()) {
                bAtLeastOneWasSelected = true;
                oNodeAccess.updateAgentStateTX(oAgentCheckBox.getNodeID(), oAgentCheckBox.getHostname(), bState);
            }
        }
        if (!bAtLeastOneWasSelected) {
            throw new AppWarningException("No Agents selected");
        }
    }

    private void updateSelectedAgentsStatus() throws AppWarningException, ServerTxException {
        AgentAccess oNodeAccess = new AgentAccess();
        long idNode = -1;
        boolean bAtLeastOneWasSelected = false;
        // The chooser index (1 Startup, 2 Graceful Shutdown, 3 Immediate Shutdown) goes to
        // updateAgentStatusTX unchanged.
        int iIndex = _oAgentServerStatusChooser.getSelectedIndex();
        if (iIndex == 0) {
            throw new AppWarningException("Select a status");
        }

        int iCount = 0;
        for (MyCheckBox oAgentCheckBox : _oMyCheckBoxList) {
            if (oAgentCheckBox.isSelected()) {
                bAtLeastOneWasSelected = true;
                // Return values are summed to count the agent servers actually changed. Example:
                // two checked agents returning 1 and 0 give 1, so no warning is raised.
                iCount += oNodeAccess.updateAgentStatusTX(oAgentCheckBox.getNodeID(), oAgentCheckBox.getHostname(), iIndex);
            }
        }
        // Raises "No Agents selected" when nothing was checked, or the no-changes warning when
        // every call returned 0.
        if ((!bAtLeastOneWasSelected) && (iIndex > 0)) {
            throw new AppWarningException("No Agents selected");
        } else if ((iIndex > 0) && (iCount == 0)) {
            throw new AppWarningException("No Agent server changes where made");
        }
    }

    /**
     * Gives ViewButton access to the parent tab so it can set the selected agent and switch views.
     */
    AgentPanelTab getMainApp() {
        return _oAgentPanelMain;
    }
}
