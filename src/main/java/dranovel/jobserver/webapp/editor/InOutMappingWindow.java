/*
 * Builds and drives a web window for choosing which earlier tasklets in a job chain feed a target
 * tasklet's input JavaBean, and for mapping their output properties onto its input properties.
 * generateTaskModel is the central refresh: it loads the target's OpData through TaskBeanAccess,
 * selects the radio for the stored source mode, and rebuilds a grid. In that grid the last column
 * lists the target's introspected input properties, and the columns to its left show each source
 * tasklet's matching output properties, or select fields for manual mapping in custom mode.
 * actionPerformed saves each user change with a TaskBeanAccess transaction and then redraws from
 * server or local state. initGUI must run first, because it creates the window, select field,
 * panels and custom grid that every other method uses.
 */
package dranovel.jobserver.webapp.editor;

import echopoint.GroupBox;
import echopoint.PickList;
import echopoint.PushButton;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import nextapp.echo.CheckBox;
import nextapp.echo.Color;
import nextapp.echo.ContentPane;
import nextapp.echo.DefaultListModel;
import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.Dimension;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.ListBox;
import nextapp.echo.Panel;
import nextapp.echo.RadioButton;
import nextapp.echo.SelectField;
import nextapp.echo.Window;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;
import nextapp.echo.event.WindowEvent;
import nextapp.echo.event.WindowListener;

import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.TaskBeanAccess;
import dranovel.jobserver.core.flow.OpData;
import dranovel.jobserver.core.flow.OpRelData;
import dranovel.jobserver.core.flow.dba.TaskModelRO;
import dranovel.jobserver.util.TBCLCache;
import dranovel.jobserver.util.TBClassloadException;
import dranovel.jobserver.webapp.common.AppFailureException;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.wgf.base.HelpPanel;

public class InOutMappingWindow implements ActionListener, WindowListener {

    private static final Font OUTBEAN_NAME_FONT = new Font(Font.HELVETICA, 4, 12);
    private static final Font INBEAN_HEADER_FONT = new Font(Font.TIMES, Font.BOLD, 14);
    private static final Font MANUAL_TEXT_FONT = new Font(Font.ARIAL, Font.PLAIN, 8);
    /**
     * Cell shading: header cell of the target column, the target's property rows, and the header
     * cells of the source columns.
     */
    private static final Color INPUT_TITLE_COLOR = new Color(191, 191, 191);
    private static final Color INPUT_PROP_COLOR = new Color(223, 223, 223);
    private static final Color TITLE_COLOR = new Color(170, 170, 170);

    /**
     * Set whenever generateTaskModel reports that the target has no input bean class; while true,
     * Refresh does nothing.
     */
    private boolean _bNoInputBean = false;
    /**
     * Job id passed to every TaskBeanAccess call together with the target task id.
     */
    private long _lCurrentJobId = -1;
    EditorInstance _oAppInstance = null;
    /**
     * Id of the target tasklet being configured; updateGUI compares against it to decide whether
     * anything must be reloaded.
     */
    private long __lTaskId = -1;
    /**
     * Sequence number of the target; generateTaskModel treats every tasklet in the chain with a
     * smaller sequence as a possible source.
     */
    private int __iCurrentSeq = -1;

    private Window _oIOWindow = null;

    private SelectField _oSelectTask = null;
    private DefaultSelectFieldModel _oSelectTaskDefaultModel = null;

    private RadioButton _oNoneRadio = new RadioButton("None");
    private RadioButton _oAllRadio = new RadioButton("All Available Tasklets");
    private RadioButton _oBeforeRadio = new RadioButton("Adjacent Tasklet Only");
    private RadioButton _oCustomRadio = new RadioButton("Choose -->");
    /**
     * Custom-mode chooser: the left list holds earlier tasklets not yet used as sources, the right
     * list those already used, each entry as "name - id".
     */
    private PickList _oCustomTaskPickList = new PickList();
    private PushButton _oApplyBtn = new PushButton("Apply Selection Changes");
    private Label _oNoInputBeanMsg = new Label("Tasklet does not have an Input JavaBean");

    private Panel _oGridPanel = null;
    private Grid _oCustomGrid = null;

    /**
     * Holds the mapping heading and _oIOGrid; rebuildIOGrid empties and refills it on every full
     * reload.
     */
    private Panel _oIOContainer = new Panel();
    private Grid _oIOGrid = null;

    /**
     * Rebuilt by each generateTaskModel call from the chain panel's task models whose sequence is
     * below the target's, in that list's order.
     */
    private ArrayList _oInputTaskList = new ArrayList(); // List of TaskModelRO
    /**
     * Source task id (Long) to OpRelData. It is assigned only when generateTaskModel loads input
     * type 4, so other modes leave the previous value in place; it may be null.
     */
    private HashMap _oInputTaskOpRelDataMap = null;
    /**
     * Source task id to that tasklet's output PropertyDescriptor array, refilled on each
     * custom-mode grid build.
     */
    private HashMap _oCustomOutputTaskPropDesc = null;

    private DefaultListModel _oRightListModel = null;
    private DefaultListModel _oLeftListModel = null;

    /**
     * Target input bean properties, including the inherited "class" entry that every grid routine
     * skips; every source column walks it in the same order, so their rows line up with the target
     * rows.
     */
    private PropertyDescriptor[] _oInputPropertyDescriptor = null;

    private ConfigTaskBeanChainPanel _oConfigChainPanel = null;

    /**
     * Error line written by AppLog for server or load failures; each action hides it first so only
     * the latest failure shows.
     */
    Label _oMsgError = new Label();

    /**
     * Hidden so the window is always built with a target, job, editor instance and chain panel.
     */
    private InOutMappingWindow() {
    }

    /**
     * Only stores its arguments; no widget exists until initGUI runs.
     */
    public InOutMappingWindow(long lTaskId, long lCurrentJobId, EditorInstance appInstance, ConfigTaskBeanChainPanel oConfigChainPanel) {
        _oAppInstance = appInstance;
        __lTaskId = lTaskId;
        _lCurrentJobId = lCurrentJobId;
        _oConfigChainPanel = oConfigChainPanel;
    }

    /**
     * Returns the live map field itself, which is null until a custom-mode load has assigned it.
     */
    public HashMap getInputTaskOpRelDataMap() {
        return _oInputTaskOpRelDataMap;
    }

    /**
     * Retargets the open window. If the same task is asked for again, it only raises the window;
     * otherwise it resets the no-input-bean visibility state and reloads everything for the new
     * task. It needs initGUI to have run and the window to still be open, since it dereferences
     * _oIOWindow.
     */
    public void updateGUI(long lTaskId) {
        if (__lTaskId == lTaskId) {
            _oIOWindow.toFront();
            return;
        }
        __lTaskId = lTaskId;

        // Position of the task in the chain panel's id list, which is also the position of its
        // name in the select model that generateTaskList built.
        int iIndex = _oConfigChainPanel.getTaskList().indexOf(new Long(__lTaskId));

        _oIOWindow.setTitle("Tasklet I/O Configuration");
        _oSelectTask.setSelectedIndex(iIndex);
        // Cleared before reloading so that a target which has an input bean undoes the
        // hidden-panel state left by a previous target without one.
        _bNoInputBean = false;
        if (!_oGridPanel.isVisible()) {
            _oGridPanel.setVisible(true);
        }
        if (!_oIOContainer.isVisible()) {
            _oIOContainer.setVisible(true);
        }
        if (_oNoInputBeanMsg.isVisible()) {
            _oNoInputBeanMsg.setVisible(false);
        }

        try {
            generateTaskModel();
        } catch (AppFailureException afaile) {
            AppLog.logMsg(_oMsgError, afaile);
        } catch (ServerTxException serve) {
            AppLog.logMsg(_oMsgError, serve);
        } catch (NoInputBeanException noe) {
            _oNoInputBeanMsg.setVisible(true);
            _oIOContainer.setVisible(false);
            _oGridPanel.setVisible(false);
            _bNoInputBean = true;
        }
    } // updateGUI

    /**
     * Lays out the window top to bottom and then performs the first load. The select field must
     * exist before generateTaskList fills it, and _oCustomGrid and _oIOContainer must exist before
     * generateTaskModel toggles and refills them, so this order must be kept.
     */
    public void initGUI() {

        _oIOWindow = new Window("Tasklet I/O Configuration [ " + __lTaskId + "]");
        _oIOWindow.setDefaultCloseOperation(3);
        _oIOWindow.setVisible(true);
        _oIOWindow.addWindowListener(this);
        _oIOWindow.setWidth(650);
        _oIOWindow.setHeight(525);
        ContentPane content = new ContentPane();
        content.setBackground(LookFeel.APP_BG_COLOR);
        _oIOWindow.setContent(content);

        // Add help docs
        HelpPanel help = new HelpPanel("help-docs/jobEditorIoConfig-help.html", 580, 570);
        content.add(help);

        content.add(Filler.createVerticalStrut(5));
        content.add(new AppTitlePanel("Tasklet Input/Output Configuration"));
        content.add(Filler.createVerticalStrut(10));

        PushButton closeBtn = new PushButton("Close");
        closeBtn.setActionCommand("close");
        closeBtn.addActionListener(this);
        content.add(closeBtn);
        content.add(Filler.createHorizontalStrut(5));
        PushButton refreshBtn = new PushButton("Refresh");
        refreshBtn.setActionCommand("refresh");
        refreshBtn.addActionListener(this);
        content.add(refreshBtn);


        content.add(Filler.createHorizontalStrut(20));
        _oMsgError.setForeground(Color.RED);
        _oMsgError.setVisible(false);
        content.add(_oMsgError);

        content.add(Filler.createVerticalStrut(8));
        _oNoInputBeanMsg.setVisible(false);
        content.add(_oNoInputBeanMsg);

        _oSelectTask = new SelectField();
        _oSelectTask.addActionListener(this);
        // Fills the target select field and selects the entry for the current task id.
        generateTaskList();

        _oGridPanel = new Panel();
        _oGridPanel.setHorizontalAlignment(4);
        content.add(_oGridPanel);

        Grid selectTaskGrid = new Grid();
        selectTaskGrid.add(0, 0, new Label("Target Tasklet:"));
        selectTaskGrid.add(0, 1, _oSelectTask);

        _oGridPanel.add(selectTaskGrid);
        _oGridPanel.add(Filler.createVerticalStrut(20));

        // Source selection group and custom grid
        Label temp = null;

        Grid radioGrid = new Grid();
        radioGrid.setCellMargin(10);

        GroupBox radioGroup = new GroupBox();
        radioGroup.setTitle("Tasklets To Source From");
        // The cell is created with a strut and the group box is then added to the same cell, so
        // both share grid position (0, 0).
        Grid.Cell radioCell = radioGrid.add(0, 0, Filler.createVerticalStrut(10));
        radioCell.add(radioGroup);
        radioCell.setLineWrap(false);
        
        _oGridPanel.add(radioGrid);



        _oNoneRadio.addActionListener(this);
        _oAllRadio.addActionListener(this);
        _oBeforeRadio.addActionListener(this);
        _oCustomRadio.addActionListener(this);

        radioGroup.add(Filler.createVerticalStrut(5));
        radioGroup.add(_oNoneRadio);
        radioGroup.add(Filler.createVerticalStrut(5));
        radioGroup.add(_oAllRadio);
        radioGroup.add(Filler.createVerticalStrut(5));
        radioGroup.add(_oBeforeRadio);
        radioGroup.add(Filler.createVerticalStrut(5));
       radioGroup.add(_oCustomRadio);
        radioGroup.add(Filler.createVerticalStrut(5));

        // Pick list and Apply button for custom mode, shown next to the radio group in column 1.
        _oCustomGrid = new Grid();
        temp = new Label("(Choose Which Tasklets To Source Properties From)");
        _oCustomGrid.add(0, 0, temp).setHorizontalAlignment(4);
        _oCustomGrid.add(0, 1, _oCustomTaskPickList);
        _oCustomTaskPickList.setLeftListBox(new ListBox());
        _oCustomTaskPickList.setRightListBox(new ListBox());
        _oCustomTaskPickList.setLeftTitle("Available Source Tasklets");
        _oCustomTaskPickList.setRightTitle("Selected Source Tasklets");
        _oApplyBtn.setActionCommand("apply");
        _oApplyBtn.addActionListener(this);
        _oCustomGrid.add(0, 2, _oApplyBtn).setHorizontalAlignment(4);
        radioGrid.add(1, 0, _oCustomGrid);

        // Starts hidden; generateTaskModel shows it only when the stored input type is 4.
        _oCustomGrid.setVisible(false);

        content.add(Filler.createVerticalStrut(15));
        content.add(_oIOContainer);

        _oIOContainer.setHorizontalAlignment(4);

        // First load; on NoInputBeanException the source controls are hidden and the flag is set
        // so Refresh is ignored.
        try {
            generateTaskModel();
        } catch (AppFailureException afaile) {
            AppLog.logMsg(_oMsgError, afaile);
        } catch (ServerTxException serve) {
            AppLog.logMsg(_oMsgError, serve);
        } catch (NoInputBeanException noe) {
            _oNoInputBeanMsg.setVisible(true);
            _oIOContainer.setVisible(false);
            _oGridPanel.setVisible(false);
            _bNoInputBean = true;
        }

        // The window is registered with the editor instance only after its content is complete.
        _oAppInstance.addWindow(_oIOWindow);

    } // initGUI

    /**
     * Single listener for every control. It checks the event source first (target select field,
     * then the four radio buttons), then action commands: "refresh", "close", "apply", "cb-<task
     * id>" checkboxes and "sf-<task id>%<property>" select fields. Each branch saves through
     * TaskBeanAccess and redraws the grid.
     */
    public void actionPerformed(ActionEvent actionEvent) {

        if (_oMsgError.isVisible()) {
            _oMsgError.setVisible(false);
        }

        if (actionEvent.getSource() == _oSelectTask) {
            //switch task
            __lTaskId = ((Long) _oConfigChainPanel.getTaskList().get(_oSelectTask.getSelectedIndex())).longValue();
            _oIOWindow.setTitle("Tasklet IO Configuration");

            try {
                generateTaskModel();
            } catch (AppFailureException afaile) {
                AppLog.logMsg(_oMsgError, afaile);
            } catch (ServerTxException serve) {
                AppLog.logMsg(_oMsgError, serve);
            } catch (NoInputBeanException noe) {
                _oNoInputBeanMsg.setVisible(true);
                _oIOContainer.setVisible(false);
                _oGridPanel.setVisible(false);
                _bNoInputBean = true;
            }

        } else if (actionEvent.getSource() == _oNoneRadio) {
            // Each radio branch clears some radios by hand, but generateTaskModel afterwards
            // resets all four and selects the one matching the type just stored.
            _oCustomRadio.setSelected(false);

            try {
                // Stores the new source mode on the server first, so the following reload reads it
                // back through getOpData.
                changeInputMode(1); // none
                //switch layout - regenerate table
                generateTaskModel();
            } catch (AppFailureException afaile) {
                AppLog.logMsg(_oMsgError, afaile);
            } catch (ServerTxException serve) {
                AppLog.logMsg(_oMsgError, serve);
            } catch (NoInputBeanException noe) {
            }

        } else if (actionEvent.getSource() == _oAllRadio) {

            _oNoneRadio.setSelected(false);
            _oCustomRadio.setSelected(false);

            try {
                changeInputMode(3); // all

                //switch layout - regenerate table
                generateTaskModel();
            } catch (AppFailureException afaile) {
                AppLog.logMsg(_oMsgError, afaile);
            } catch (ServerTxException serve) {
                AppLog.logMsg(_oMsgError, serve);
            } catch (NoInputBeanException noe) {
            }

        } else if (actionEvent.getSource() == _oBeforeRadio) {

            _oNoneRadio.setSelected(false);
            _oCustomRadio.setSelected(false);

            try {
                changeInputMode(2); // adjacent only
                //switch layout - regenerate table
                generateTaskModel();
            } catch (AppFailureException afaile) {
                AppLog.logMsg(_oMsgError, afaile);
            } catch (ServerTxException serve) {
                AppLog.logMsg(_oMsgError, serve);
            } catch (NoInputBeanException noe) {
            }

        } else if (actionEvent.getSource() == _oCustomRadio) {
            _oNoneRadio.setSelected(false);

            try {
                changeInputMode(4); // custom
                //switch layout - regenerate table
                generateTaskModel();
            } catch (AppFailureException afaile) {
                AppLog.logMsg(_oMsgError, afaile);
            } catch (ServerTxException serve) {
                AppLog.logMsg(_oMsgError, serve);
            } catch (NoInputBeanException noe) {
            }
        } else if (actionEvent.getActionCommand().equals("refresh")) {
            // With no input bean the grid is hidden, so there is nothing to rebuild.
            if (_bNoInputBean) {
                return; //cannot refresh if there is no input bean to configure
            }
            // refresh the source task list
            generateTaskList();
            try {
                generateTaskModel();
            } catch (AppFailureException afaile) {
                AppLog.logMsg(_oMsgError, afaile);
            } catch (ServerTxException serve) {
                AppLog.logMsg(_oMsgError, serve);
            } catch (NoInputBeanException noe) {
            }

        } else if (actionEvent.getActionCommand().equals("close")) {
            // Closes through the window's user-close path instead of disposing it directly.
            _oIOWindow.userClose();
        } else if (actionEvent.getActionCommand().equals("apply")) {
            /*
            list entries have the form "name - id"
            left entries that are already mapped get removed
            right entries that are not mapped yet get added
            */
            String leftTask = null;
            String rightTask = null;
            int iSearchPointer = -1;

            ArrayList removeInputFromBeanList = new ArrayList();
            ArrayList addInputFromBeanList = new ArrayList();

            // Apply compares the pick list against the stored map: left-side ids that are still
            // mapped are unmapped, and right-side ids that are not mapped yet are added. With a
            // null map nothing is removed and every right-side id is added.
            if (_oInputTaskOpRelDataMap != null) {

                Long tempLong = null;
                String tempString = null;
                for (int idx = 0; idx < _oLeftListModel.size(); idx++) {
                    tempString = (String) _oLeftListModel.get(idx);
                    // Takes everything after the last "- ": "Loader - 42" gives "42". Because the
                    // last hyphen is used, hyphens inside the tasklet name do not break the parse.
                    tempString = tempString.substring(tempString.lastIndexOf('-') + 2, tempString.length());
                    tempLong = new Long(tempString);
                    if (_oInputTaskOpRelDataMap.containsKey(tempLong)) {
                        removeInputFromBeanList.add(tempLong); // add to remove list
                    }
                }
            }

            // right side entries not mapped yet
            Long tempLong2 = null;
            String tempString2 = null;

            for (int idx1 = 0; idx1 < _oRightListModel.size(); idx1++) {
                tempString2 = (String) _oRightListModel.get(idx1);
                tempString2 = tempString2.substring(tempString2.lastIndexOf('-') + 2, tempString2.length());
                tempLong2 = new Long(tempString2);

                if (_oInputTaskOpRelDataMap == null) {
                    addInputFromBeanList.add(tempLong2); // add to map list
                } else if (!_oInputTaskOpRelDataMap.containsKey(tempLong2)) {
                    addInputFromBeanList.add(tempLong2); // add to map list
                }
            }

            // Removals are sent before additions. The full reload afterwards replaces the local
            // map with the server's view.
            TaskBeanAccess accessBean = new TaskBeanAccess();
            try {
                if (removeInputFromBeanList.size() > 0) {
                    accessBean.rmvInputFromBeanTX(_lCurrentJobId, __lTaskId, removeInputFromBeanList);
                }
                if (addInputFromBeanList.size() > 0) {
                    accessBean.addInputFromBeanTX(_lCurrentJobId, __lTaskId, addInputFromBeanList);
                }
                // refresh table and grid
                generateTaskModel();

            } catch (AppFailureException afaile) {
                AppLog.logMsg(_oMsgError, afaile);
            } catch (ServerTxException serve) {
                AppLog.logMsg(_oMsgError, serve);
            } catch (NoInputBeanException noe) {
            }

        } else if (actionEvent.getActionCommand().startsWith("cb-")) {

            // Checkbox command "cb-17" gives task 17; checked switches that source to manual
            // select-field mapping (type 3), unchecked back to same-name mapping (type 1).
            int inputMappingType = 0;

            // 3 = manual mapping via select fields, 1 = mapping by same name
            if (((CheckBox) actionEvent.getSource()).isSelected()) {
                inputMappingType = 3;
            } else {
                inputMappingType = 1;
            }

            String tempString = actionEvent.getActionCommand();
            long lTaskId = Long.parseLong(tempString.substring(3, tempString.length()));

            try {
                // After saving, the cached OpRelData is updated locally, so the grid can be
                // redrawn without another server call: resetIOGrid clears the source columns and
                // the custom builder refills them.
                changeInputOutputMode(lTaskId, inputMappingType);

                // update internal data map
                updateOutputTaskMappingType(inputMappingType, lTaskId);
                // refresh the grid
                resetIOGrid();
                populateFromOutputIntoIOGridCustom();
            } catch (AppFailureException afaile) {
                AppLog.logMsg(_oMsgError, afaile);
            } catch (ServerTxException serve) {
                AppLog.logMsg(_oMsgError, serve);
            }
        } else if (actionEvent.getActionCommand().startsWith("sf-")) {
            // process select field selection
            SelectField selectField = (SelectField) actionEvent.getSource();
            // Index 0 is the "--------" placeholder the custom builder inserts, so choosing it
            // saves nothing.
            if (selectField.getSelectedIndex() == 0) {
                return; // default index 0 = nothing programmed to insert
            }
            // select field is identified by "sf-<task id>%<property name>"
            String tempString = actionEvent.getActionCommand();
            // For "sf-17%customerName", '%' is at index 5, so the task id is substring(3, 5) =
            // "17" and the property is "customerName".
            int index = tempString.indexOf("%");
            long lTaskId = Long.parseLong(tempString.substring(3, index));
            String propName = tempString.substring(index + 1, tempString.length());
            String selectedItemName = (String) selectField.getSelectedItem();

            //check if already exists, if so just skip
            OpRelData oprelData = (OpRelData) _oInputTaskOpRelDataMap.get(new Long(lTaskId));
            List inList = oprelData.getCustomPropNameListIn();
            List outList = oprelData.getCustomPropNameListOut();

            // The in and out name lists are parallel: index i pairs input property inList[i] with
            // source property outList[i]. An identical pair is not stored twice.
            if (inList != null) {
                // check each one
                for (int idx = 0; idx < inList.size(); idx++) {
                    String inString = (String) inList.get(idx);
                    String outString = (String) outList.get(idx);
                    if (propName.equals(inString) && selectedItemName.equals(outString)) {
                        return; // mapping already exists
                    }
                }            // end for
            }

            List inPropList = new LinkedList();
            inPropList.add(propName);
            List outPropList = new LinkedList();
            outPropList.add(selectedItemName);

            TaskBeanAccess bean = new TaskBeanAccess();
            try {
                // Saves a single new pair. If cached lists exist, they are extended in place and
                // the grid redrawn; otherwise a full reload fetches the new lists.
                bean.addInputMapPropsTX(_lCurrentJobId, __lTaskId, lTaskId, inPropList, outPropList);

                if (inList != null && outList != null) {
                    // update local data map
                    inList.add(propName);
                    outList.add(selectedItemName);

                    // refresh the grid
                    resetIOGrid();
                    populateFromOutputIntoIOGridCustom();
                } else {
                    // no local mapping lists yet - reload data and grid from the server
                    generateTaskModel();
                }

            } catch (AppFailureException afaile) {
                AppLog.logMsg(_oMsgError, afaile);
            } catch (ServerTxException serve) {
                AppLog.logMsg(_oMsgError, serve);
            } catch (NoInputBeanException noe) {
            }

        } // put custom mapping from SelectField selection


    } // actionPerformed

    /**
     * Replaces the select model with the chain panel's current names and selects the current
     * target; indexOf gives -1 when the id is no longer in the list.
     */
    private void generateTaskList() {
        _oSelectTaskDefaultModel = new DefaultSelectFieldModel(_oConfigChainPanel.getTaskNameList().toArray());
        _oSelectTask.setModel(_oSelectTaskDefaultModel);
        int iIndex = _oConfigChainPanel.getTaskList().indexOf(new Long(__lTaskId));
        _oSelectTask.setSelectedIndex(iIndex);
    }

    /**
     * Full reload for the current target. It reads the stored input type (1 none, 2 adjacent, 3
     * all, 4 custom) and sequence, collects the earlier tasklets, sets the radios and custom pick
     * list, sizes and rebuilds the grid, adds the target column, then fills the source columns.
     * NoInputBeanException comes from populateInputInfoIntoGrid after the grid has already been
     * rebuilt.
     */
    private void generateTaskModel() throws ServerTxException, NoInputBeanException, AppFailureException {
        // input types: 1 = none, 2 = adjacent only, 3 = all, 4 = custom
        int iType = 1;
        TaskBeanAccess bean = new TaskBeanAccess();
        HashMap relMap = null;
        OpData opData = bean.getOpData(_lCurrentJobId, __lTaskId);

        iType = opData.getTaskModelRO().getInputType();

        // Cleared before refilling so sources from a previous target or chain state do not remain.
        _oInputTaskList.clear();
        __iCurrentSeq = opData.getTaskModelRO().getSequence();

        // All radios are cleared; the switch below selects only the one for the stored type, so an
        // unknown type leaves none selected.
        _oNoneRadio.setSelected(false);
        _oAllRadio.setSelected(false);
        _oBeforeRadio.setSelected(false);
        _oCustomRadio.setSelected(false);
        relMap = null;
        Iterator it = _oConfigChainPanel.getTaskModelList().iterator();
        TaskModelRO tempModelRO = null;
        // A target with sequence 3 in a chain with sequences 1 to 4 gets the tasklets with
        // sequences 1 and 2 as sources.
        while (it.hasNext()) {
            tempModelRO = (TaskModelRO) it.next();
            if (tempModelRO.getSequence() < __iCurrentSeq) {
                _oInputTaskList.add(tempModelRO);
            }
        }

        switch (iType) {
            case 1:
                _oNoneRadio.setSelected(true);
                if (_oCustomGrid.isVisible()) {
                    _oCustomGrid.setVisible(false);
                }
                break; // NONE

            case 2:
                _oBeforeRadio.setSelected(true);
                if (_oCustomGrid.isVisible()) {
                    _oCustomGrid.setVisible(false);
                }
                break; // Adjacent ONLY

            case 3:
                _oAllRadio.setSelected(true);
                if (_oCustomGrid.isVisible()) {
                    _oCustomGrid.setVisible(false);
                }
                break; // ALL

            case 4:
                _oCustomRadio.setSelected(true);
                // The custom branch is the only place the relation map is reloaded from the
                // server.
                _oInputTaskOpRelDataMap = opData.getOpRelDataMap();

                String tempName = null;
                String leftName = null;

                ArrayList rightList = new ArrayList();
                ArrayList leftList = new ArrayList();

                Iterator iList = _oInputTaskList.iterator();
                while (iList.hasNext()) {
                    TaskModelRO tempRO = (TaskModelRO) iList.next();

                    Long tempId = new Long(tempRO.getId());
                    // Entry text "name - id"; the Apply branch parses the id back from after the
                    // last hyphen.
                    tempName = tempRO.getName() + " - " + tempId.toString();

                    // Without a map no tasklet counts as mapped, so every earlier tasklet starts
                    // on the left.
                    if (_oInputTaskOpRelDataMap == null) {
                        leftList.add(tempName);
                    } else if (_oInputTaskOpRelDataMap.containsKey(tempId)) {
                        rightList.add(tempName);
                    } else {
                        leftList.add(tempName);
                    }
                }

                // Empty lists use the no-argument model instead of one built from an empty array.
                if (leftList.isEmpty()) {
                    _oLeftListModel = new DefaultListModel();
                } else {
                    _oLeftListModel = new DefaultListModel(leftList.toArray());
                }

                if (rightList.isEmpty()) {
                    _oRightListModel = new DefaultListModel();
                } else {
                    _oRightListModel = new DefaultListModel(rightList.toArray());
                }

                _oCustomTaskPickList.getRightListBox().setModel(_oRightListModel);
                _oCustomTaskPickList.getRightListBox().setWidth(250);
                _oCustomTaskPickList.getLeftListBox().setModel(_oLeftListModel);
                _oCustomTaskPickList.getLeftListBox().setWidth(250);
                _oCustomGrid.setVisible(true);

                break;
        } // end switch

        int iGridColumn = 0;

        // The column count is the number of source columns; the target column is placed at that
        // index. In "all" mode with three earlier tasklets, sources fill columns 0 to 2 and the
        // target sits in column 3.
        switch (iType) {
            case 1:
                // gen grid for none type
                iGridColumn = 0;
                break;

            case 2:
                // gen grid for adjacent type
                if (opData.getTaskModelRO().getSequence() > 1) {
                    iGridColumn = 1; // only one source task = one column
                }

                break;

            case 3:
                // one column per source task
                iGridColumn = _oInputTaskList.size();
                break;

            case 4:
                // gen grid for custom type
                if (_oInputTaskOpRelDataMap != null) {
                    iGridColumn = _oInputTaskOpRelDataMap.size();
                }
                break;
        } // end switch

        // generate a grid based on number of tasks
        rebuildIOGrid(iGridColumn);
        populateInputInfoIntoGrid(iGridColumn, opData.getTaskModelRO().getType());

        // populate the grid with a model of others
        if ((iType == 2) ||
                (iType == 3)) {
            populateFromOutputIntoIOGrid(iType);
        } else if (iType == 4) {
            populateFromOutputIntoIOGridCustom();
        }

    } // end genTaskModel

    /**
     * Stores the source mode (1 none, 2 adjacent, 3 all, 4 custom) for the current target.
     */
    private void changeInputMode(int iType) throws ServerTxException {
        TaskBeanAccess bean = new TaskBeanAccess();
        bean.changeInputFromTypeTX(_lCurrentJobId, __lTaskId, iType);
    }

    /**
     * Stores how one source task's properties map onto the current target (1 by name, 3 manual),
     * keyed by job, target and source id.
     */
    private void changeInputOutputMode(long lTaskId, int inputMappingType) throws ServerTxException {

        TaskBeanAccess bean = new TaskBeanAccess();
        bean.changeInputMapPropTypeTX(_lCurrentJobId, __lTaskId, lTaskId, inputMappingType);

    }

    /**
     * Keeps the cached OpRelData in step with the saved mapping type so the next grid draw shows
     * the right mode; the map must hold an entry for lTaskId.
     */
    private void updateOutputTaskMappingType(int inputMappingType, long lTaskId) {
        OpRelData opData = (OpRelData) _oInputTaskOpRelDataMap.get(new Long(lTaskId));
        opData.setInputMappingType(inputMappingType);
    }

    /**
     * Adds the target column. The target's input bean class is resolved from the TBCLCache handler
     * for its tasklet type, and a null class raises NoInputBeanException. The class is
     * introspected into _oInputPropertyDescriptor, a header cell spanning rows 0 and 1 is placed
     * at the given column, and one button per property is added from row 2 down.
     */
    private void populateInputInfoIntoGrid(int iGridColumn, String sTaskBeanClazzName) throws
            AppFailureException, NoInputBeanException {
        Class clazz = null;
        try {

            // get inputbean details
            clazz = TBCLCache.getInstance().getHandler(sTaskBeanClazzName).getInputBeanClazz();

            if (clazz == null) {
                throw new NoInputBeanException();
            }

        } catch (TBClassloadException e) {
            throw new AppFailureException("Not able to read input JavaBean: " + e.getMessage(), e);
        }

        Object temp = null;
        BeanInfo info = null;
        try {
            info = Introspector.getBeanInfo(clazz);
        } catch (IntrospectionException ie) {
            throw new AppFailureException("Not able to read input JavaBean - input properties not found: " + ie.getMessage(), ie);
        }

        // Stored in a field because the source column builders walk the same array to keep their
        // rows aligned with these.
        _oInputPropertyDescriptor = info.getPropertyDescriptors();

        temp = null;
        Label label = new Label("Target Tasklet");
        label.setFont(INBEAN_HEADER_FONT);
        Grid.Cell titleCell = _oIOGrid.add(iGridColumn, 0, label);
        titleCell.add(Filler.createVerticalStrut(20));

        // The displayed target name is read from the select field, so the select field must
        // already point at the current target.
        Label nameLabel = new Label(_oSelectTask.getSelectedItem().toString());
        nameLabel.setFont(OUTBEAN_NAME_FONT);
        titleCell.add(nameLabel);
        titleCell.add(Filler.createVerticalStrut(10));
        titleCell.add(new Label("(Target Properties)"));
        // Spans the row-0 "Source Tasklets" title and the row-1 source name headers.
        titleCell.setRowSpan(2);
        titleCell.setBackground(INPUT_TITLE_COLOR);
        titleCell.setVerticalAlignment(4);
        titleCell.setHorizontalAlignment(4);

        int iRow = 2;

        temp = null;
        Grid.Cell cell = null;
        for (int idx = 0; idx < _oInputPropertyDescriptor.length; idx++) {

            // The tooltip shows the property's type name, with " [ ]" appended for array types.
            temp = _oInputPropertyDescriptor[idx].getPropertyType().getName();
            if (_oInputPropertyDescriptor[idx].getPropertyType().isArray()) {
                temp = temp + " [ ]";
            }
            // The "class" property is skipped before a row is taken, so the row counter advances
            // only for real properties.
            if (_oInputPropertyDescriptor[idx].getName().equals("class")) {
                continue;
            }
            PushButton pbtn = new PushButton(_oInputPropertyDescriptor[idx].getName());
            pbtn.setComplexRendering(false);
            pbtn.setToolTipText((String) temp);
            pbtn.setForeground(Color.DARKGRAY);
            // Post-increment places the first property on row 2, below the two header rows.
            cell = _oIOGrid.add(iGridColumn, iRow++, pbtn);
            cell.setBackground(INPUT_PROP_COLOR);
            cell.setHorizontalAlignment(4);
            cell.setVerticalAlignment(4);

        }

    }

    /**
     * Fills source columns for modes 2 and 3. Each column gets the tasklet name on row 1, then, on
     * the row of each target property, a label for the first output property with the same name
     * whose type passes isExtendedTypeMatch(output type, input type); rows with no match stay
     * empty. An empty source list adds nothing.
     */
    private void populateFromOutputIntoIOGrid(int iInputMode) throws AppFailureException {

        if (_oInputTaskList.size() == 0) {
            return;
        }


        Object temp = null;

        temp = null;
        int iSearchIndex = -1;
        int iOutIndex = -1;

        TaskModelRO tempModel = null;
        if (iInputMode == 2) {
            //get last item
            tempModel = (TaskModelRO) _oInputTaskList.get(_oInputTaskList.size() - 1);
            int iRow = 1;
            int iColumn = 0;

            Label tempLabel = new Label(tempModel.getName());
            tempLabel.setFont(OUTBEAN_NAME_FONT);
            Grid.Cell cell = _oIOGrid.add(iColumn, iRow, tempLabel);
            cell.setBackground(TITLE_COLOR);
            cell.setHorizontalAlignment(4);
            cell.add(Filler.createVerticalStrut(3));
            cell.add(new Label("(Source Properties)"));

            // A tasklet without an output bean yields an empty array, so its column shows only its
            // header.
            PropertyDescriptor[] outProp = getOutputBeanPropertyDescriptor(tempModel.getType());

            for (int idx = 0; idx < _oInputPropertyDescriptor.length; idx++) {
                if (_oInputPropertyDescriptor[idx].getName().equals("class")) {
                    continue;
                }
                // Advanced only after the "class" skip, matching the row numbering of
                // populateInputInfoIntoGrid.
                iRow += 1;

                for (int idx1 = 0; idx1 < outProp.length; idx1++) {
                    if (outProp[idx1].getName().equals("class")) {
                        // dont care about class
                    } else if (_oInputPropertyDescriptor[idx].getName().equals(outProp[idx1].getName())) {
                        //check if types match
                        if (TaskBeanAccess.isExtendedTypeMatch(outProp[idx1].getPropertyType(), _oInputPropertyDescriptor[idx].getPropertyType())) {

                            Label myLabel = new Label(outProp[idx1].getName());

                            Grid.Cell cell1 = _oIOGrid.add(iColumn, iRow, myLabel);
                            cell1.setHorizontalAlignment(4);
                            break; // skip second inner for loop
                        }
                    }
                } // end inner for loop


            } // end outer for loop

        } else if (iInputMode == 3) {

            int iRow = 1;
            // Starts at -1 so the first tasklet lands in column 0 and each later one in the next
            // column.
            int iColumn = -1;
            TaskModelRO tempRO = null;
                                // generate mapping for each task
            for (Iterator iList = _oInputTaskList.iterator(); iList.hasNext();) {
                tempRO = (TaskModelRO) iList.next();

                iRow = 1;
                iColumn += 1;
                Label myLabel = new Label(tempRO.getName());

                myLabel.setFont(OUTBEAN_NAME_FONT);
                Grid.Cell cell = _oIOGrid.add(iColumn, iRow, myLabel);
                cell.setHorizontalAlignment(4);
                cell.setBackground(TITLE_COLOR);
                cell.add(Filler.createVerticalStrut(3));
                cell.add(new Label("(Source Properties)"));

                PropertyDescriptor[] outProp = getOutputBeanPropertyDescriptor(tempRO.getType());

                for (int idx = 0; idx < _oInputPropertyDescriptor.length; idx++) {
                    if (_oInputPropertyDescriptor[idx].getName().equals("class")) {
                        continue;
                    }

                    iRow++;

                    for (int idx1 = 0; idx1 < outProp.length; idx1++) {
                        if (outProp[idx1].getName().equals("class")) {
                            // dont care about class
                        } else if (_oInputPropertyDescriptor[idx].getName().equals(outProp[idx1].getName())) {
                            //check if types match
                            if (TaskBeanAccess.isExtendedTypeMatch(outProp[idx1].getPropertyType(), _oInputPropertyDescriptor[idx].getPropertyType())) {

                                Label myLabel1 = new Label(outProp[idx1].getName());
                                Grid.Cell cell1 = _oIOGrid.add(iColumn, iRow, myLabel1);
                                cell1.setHorizontalAlignment(4);
                                break; // inner for loop
                            }
                        }
                    } // end inner for loop

                } // end outer for loop
            }

        }

    } // end populate IO Grid

    /**
     * Fills source columns for custom mode, one per earlier tasklet present in the relation map,
     * in source-list order. Each header holds the name and an "Enable" checkbox with command
     * "cb-<id>". For mapping type 3, each property row gets a select field of type-compatible
     * output names plus the existing pairs with delete buttons; other types show the same-name,
     * type-compatible output property as a label.
     */
    void populateFromOutputIntoIOGridCustom() throws AppFailureException {

        if (_oInputTaskList.size() == 0) {
            return;
        }


        // Rebuilt on every call so it only holds output descriptors for the sources drawn this
        // time.
        if (_oCustomOutputTaskPropDesc == null) {
            _oCustomOutputTaskPropDesc = new HashMap();
        } else {
            _oCustomOutputTaskPropDesc.clear();
        }

        Object temp = null;
        // The column increases only for mapped tasklets, so drawn columns stay contiguous from 0.
        int iRow = -1;
        int iColumn = -1;

        Grid.Cell cell = null;
        SelectField availableOutputField = null;
        CheckBox checkBox = null;
        boolean bFound = false;
        List currentInputMappingList = null;
        List currentInputMappingOutMapList = null;
        OpRelData currentOpRelDataEntry = null;
        PropertyDescriptor[] outProp = null;
        Grid.Cell innerCell = null;
        // Reused as the option list for each property row and cleared at the start of every row.
        List tempList = new LinkedList();
        int iSearchPointer = -1;

        TaskModelRO tempRO = null;
        for (Iterator iList = _oInputTaskList.iterator(); iList.hasNext();) {
            tempRO = (TaskModelRO) iList.next();

            // Unmapped tasklets, or all tasklets when no map exists, get no column.
            if (_oInputTaskOpRelDataMap != null) { // if no custom data  - gen empty grid
                if (_oInputTaskOpRelDataMap.keySet().contains(new Long(tempRO.getId()))) {
                    // item already mapped for custom input/output
                    currentOpRelDataEntry = (OpRelData) _oInputTaskOpRelDataMap.get(new Long(tempRO.getId()));
                    currentInputMappingList = currentOpRelDataEntry.getCustomPropNameListIn();
                    currentInputMappingOutMapList = currentOpRelDataEntry.getCustomPropNameListOut();
                } else {
                    continue; // not yet mapped for custom input, skip to next item
                }
            } else {
                continue;
            }


            iRow = 1;
            iColumn += 1;
            Label myLabel = new Label(tempRO.getName());
            myLabel.setFont(OUTBEAN_NAME_FONT);
            cell = _oIOGrid.add(iColumn, iRow, myLabel);
            cell.setHorizontalAlignment(4);
            cell.add(Filler.createVerticalStrut(3));
            checkBox = new CheckBox("Enable");
            checkBox.setActionCommand("cb-" + tempRO.getId());

            checkBox.setFont(MANUAL_TEXT_FONT);
            checkBox.addActionListener(this);
            cell.add(checkBox);
            cell.setBackground(TITLE_COLOR);
            cell.add(Filler.createVerticalStrut(3));
            cell.add(new Label("(Source Properties)"));

            outProp = getOutputBeanPropertyDescriptor(tempRO.getType());
            _oCustomOutputTaskPropDesc.put(new Long(tempRO.getId()), outProp);

            for (int idx = 0; idx < _oInputPropertyDescriptor.length; idx++) {
                if (_oInputPropertyDescriptor[idx].getName().equals("class")) {
                    continue;
                }

                iRow++;
                tempList.clear();
                int iDefaultIndex = 0;

                // mapping type 3 = manual mapping via select fields
                if (currentOpRelDataEntry.getInputMappingType() != 3) {

                    // create cell - for my type
                    Grid.Cell cell2 = new Grid.Cell();
                    cell2.setHorizontalAlignment(4);
                    for (int idx1 = 0; idx1 < outProp.length; idx1++) {
                        if (outProp[idx1].getName().equals("class")) {
                            // dont care about class
                        } else if (_oInputPropertyDescriptor[idx].getName().equals(outProp[idx1].getName())) {
                            if (currentOpRelDataEntry.getInputMappingType() == 2) {


                                if (TaskBeanAccess.isExtendedTypeMatch(outProp[idx1].getPropertyType(), _oInputPropertyDescriptor[idx].getPropertyType())) {
                                    cell2.add(new Label(outProp[idx1].getName()));
                                    break;
                                }
                            } else { // SAME type
                                // check if input is an array - type must be compatible arrays
                                if (TaskBeanAccess.isExtendedTypeMatch(outProp[idx1].getPropertyType(), _oInputPropertyDescriptor[idx].getPropertyType())) {
                                    cell2.add(new Label(outProp[idx1].getName()));
                                    break;
                                }
                            }
                        }
                    } // end inner for loop

                    _oIOGrid.add(iColumn, iRow, cell2);


                } else {
                    //create select field
                    availableOutputField = new SelectField();
                    availableOutputField.setFont(MANUAL_TEXT_FONT);
                    // In manual mode the checkbox is shown checked; it only needs setting once, on
                    // the first property row.
                    if (iRow == 2) { // default to enable checkbox for first property
                        checkBox.setSelected(true);
                    }


                    // build select model
                    Grid.Cell cell3 = new Grid.Cell();
                    cell3.setHorizontalAlignment(4);
                    // Manual options include every non-class output property whose type is
                    // compatible with this input property, whatever its name.
                    for (int idx1 = 0; idx1 < outProp.length; idx1++) {
                        if (outProp[idx1].getName().equals("class")) {
                            // dont care about class
                        } else {
                            if (TaskBeanAccess.isExtendedTypeMatch(outProp[idx1].getPropertyType(), _oInputPropertyDescriptor[idx].getPropertyType())) {
                                tempList.add(outProp[idx1].getName());
                            }
                        }

                    }

                    // default selection
                    tempList.add(iDefaultIndex, "--------");

                    // With no stored pairs, the select field offers every compatible name and is
                    // the only thing in the cell.
                    if (currentInputMappingList == null || currentInputMappingList.size() == 0) {
                        availableOutputField.setModel(new DefaultSelectFieldModel(tempList.toArray()));
                        availableOutputField.addActionListener(this);
                        availableOutputField.setActionCommand("sf-" + tempRO.getId() + "%" + _oInputPropertyDescriptor[idx].getName());
                        cell3.add(availableOutputField);
                        _oIOGrid.add(iColumn, iRow, cell3);
                    } else {// select field first, then the existing mappings
                        String tempString = null;
                        iSearchPointer = -1;

                        // put the select field first
                        cell3.add(availableOutputField);

                        // iSearchPointer follows the position in the parallel lists. For input
                        // list ["a","b","a"] and output list ["x","y","z"], property "a" shows x
                        // and z with delete buttons and drops both from its options.
                        for (Iterator iList2 = currentInputMappingList.iterator(); iList2.hasNext();) {
                            tempString = (String) iList2.next();
                            iSearchPointer++;
                            if (_oInputPropertyDescriptor[idx].getName().equals(tempString)) {

                                // The taller strut is used only when the match sits at index 0 of
                                // the stored list.
                                if (iSearchPointer == 0) {
                                    cell3.add(Filler.createVerticalStrut(3));
                                } else {
                                    cell3.add(Filler.createVerticalStrut(1));
                                }
                                // The String cast selects List.remove(Object), removing the first
                                // equal option rather than an index; already-mapped names are
                                // therefore not offered again.
                                tempList.remove((String) currentInputMappingOutMapList.get(iSearchPointer)); // remove item from list
                                cell3.add(new Label((String) currentInputMappingOutMapList.get(iSearchPointer)));

                                // Each shown pair gets a button carrying the job, target, source
                                // id, both property names and this window.
                                PropDeleteButton deleteBtn = new PropDeleteButton(_lCurrentJobId, __lTaskId, tempRO.getId(), (String) currentInputMappingList.get(iSearchPointer), (String) currentInputMappingOutMapList.get(iSearchPointer), this);
                                cell3.add(deleteBtn);
                            }
                        }

                        // create second select model
                        availableOutputField.setModel(new DefaultSelectFieldModel(tempList.toArray()));
                        availableOutputField.addActionListener(this);

                        availableOutputField.setActionCommand("sf-" + tempRO.getId() + "%" + _oInputPropertyDescriptor[idx].getName());


                        cell3.add(Filler.createVerticalStrut(3));
                        _oIOGrid.add(iColumn, iRow, cell3);
                    }
                } // end else - manual mapping mode

            } // end outer loop
        } // end task list loop
    } // end populateFromOutputIntoIOGridCustom

    /**
     * Resolves a tasklet type's output bean class through the TBCLCache handler and introspects
     * it. A missing output class gives an empty array, while class-load or introspection failures
     * become AppFailureException.
     */
    private PropertyDescriptor[] getOutputBeanPropertyDescriptor(String sTask) throws
            AppFailureException {

        Object temp = null;
        Class clazz = null;
        try {
            // get output type
            clazz = TBCLCache.getInstance().getHandler(sTask).getOutputBeanClazz();
        } catch (TBClassloadException e1) {
            throw new AppFailureException("Not able to read output JavaBean: " + e1.getMessage(), e1);
        }

        if (clazz == null) {
            return new PropertyDescriptor[0];
        }

        temp = null;
        BeanInfo info = null;
        try {
            info = Introspector.getBeanInfo(clazz);
        } catch (IntrospectionException isE) {
            throw new AppFailureException("Problem accessing Tasklet: " + isE.getMessage(), isE);
        }

        return info.getPropertyDescriptors();

    }

    public void windowClosed(WindowEvent windowEvent) {
    }

    /**
     * Clearing the reference lets closeIOWindow skip disposing a window that the user already
     * closed.
     */
    public void windowClosing(WindowEvent windowEvent) {
        _oIOWindow = null;
    }

    public void windowEvent(WindowEvent windowEvent) {
        windowEvent = windowEvent;
    }

    public void windowOpened(WindowEvent windowEvent) {
        windowEvent(windowEvent);
    }

    /**
     * Disposes the window only if it is still open, and clears the reference so a repeated call
     * does nothing.
     */
    public void closeIOWindow() {
        if (_oIOWindow != null) {
            _oIOWindow.dispose();
            _oIOWindow = null;
        }
    }

    /**
     * Returns null once the window has been closed or disposed.
     */
    public Window getWindowUsed() {
        return _oIOWindow;
    }

    /**
     * Replaces the grid with an empty one under a fresh heading. When there is at least one source
     * column, the "Source Tasklets" title goes in cell (0, 0); the target header later takes
     * column iColumnSize of row 0.
     */
    private void rebuildIOGrid(int iColumnSize) {
        _oIOContainer.removeAll();
        Label label = new Label("(Map Source Properties to Target Properties)");
        label.setFont(INBEAN_HEADER_FONT);
        _oIOContainer.add(label);
        _oIOContainer.add(Filler.createVerticalStrut(2));
        _oIOGrid = new Grid();
        _oIOGrid.setBorderSize(3);
        _oIOGrid.setCellMargin(6);
        _oIOGrid.setBorderColor(Color.DARKGRAY);
        _oIOContainer.add(_oIOGrid);

        /* title cell over the source tasklet columns */
        Object temp = null;
        if (iColumnSize > 0) {
            temp = null;
            Label tempTitleLabel = new Label("Source Tasklets");
            tempTitleLabel.setFont(INBEAN_HEADER_FONT);
            Grid.Cell tempTitle = _oIOGrid.add(0, 0, tempTitleLabel);
            tempTitle.setHorizontalAlignment(4);
            tempTitle.setFlow(1);
            tempTitle.setFlowPriority(1);
            tempTitle.setBackground(TITLE_COLOR);
        }
    }

    /**
     * Removes every source cell below the title row, keeping row 0 and the last column, which is
     * taken to be the target. With width 3 and height 6, columns 0 and 1 are cleared on rows 1 to
     * 5. Used before the custom builder redraws the sources into the same grid.
     */
    void resetIOGrid() {
        Grid grid = _oIOGrid;
        Dimension dim = grid.getSize();

        // only the target column, nothing to clear
        if (dim.getWidth() == 1) {
            return;
        }

        for (int col = 0; col < dim.getWidth() - 1; col++) {
            for (int row = 1; row < dim.getHeight(); row++) {
                grid.remove(col, row);
            }
        }

    }
} // end InOutMappingWindow
