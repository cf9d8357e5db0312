/*
 * Main view of the bundle manager: it lists bundle directory names from TaskBeanAccess, filtered
 * by the tasklet or applet radio button, and routes the buttons below the list. generateListModel
 * builds _oTaskBeanDirNameList and the list box model from the same sorted list, so a list box
 * index maps directly to an entry of that list; getSelectedTaskBean relies on this to turn the
 * selection into a bundle name. Buttons that need a bundle check for a selection first, then
 * either open their view once through JbMgrInstance or call TaskBeanAccess directly. The GWT,
 * delete and upload buttons exist only for users with rights to the editor region.
 */
package dranovel.jobserver.webapp.jbmgr;

import echopoint.ConfirmButton;
import echopoint.HorizontalPanel;
import echopoint.PushButton;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import nextapp.echo.ButtonGroup;
import nextapp.echo.DefaultListModel;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Label;
import nextapp.echo.ListBox;
import nextapp.echo.Panel;
import nextapp.echo.RadioButton;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.TaskBeanAccess;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.core.acl.RegionView;
import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.ProgButton;
import dranovel.wgf.base.ProgressIcon;
import dranovel.wgf.base.SelectableViewListener;
import dranovel.wgf.base.WebLog;

/**
 * Panel for Job Bundle Manager Tool. Accepts jars with Java Beans containing custom
 * Weblets or Tasklets.
 */
public class JbMgrMainPanel extends Panel
        implements ActionListener,  SelectableViewListener {
    /**
     * Label of _oInputEditorBtn while tasklets are listed; the radio handler swaps it with
     * SHOW_APP_BTN_TXT when the applet radio is chosen.
     */
    private static final String SHOW_DESIGNER_BTN_TXT = "Tasklet Design Time GUI";
    private static final String SHOW_APP_BTN_TXT = "App/Weblet GUI";
    private static final String SHOW_VIEWER_BTN_TXT = "Tasklet Runtime GUI";

    private JbMgrInstance _oAppInstance = null;
    /**
     * Stays null if the rights check in the constructor throws.
     */
    private PushButton _oRefreshBtn = null;
    /**
     * These four buttons stay null when the user lacks editor rights, so their branches in
     * actionPerformed never match an event source.
     */
    private ConfirmButton _oDeleteTaskbeanBtn = null;
    private ConfirmButton _oGWTRecompileBtn = null;
    private ConfirmButton _oAllGWTRecompileBtn = null;
    private PushButton _oUploadTaskbeanBtn = null;

    private PushButton _oTaskBeanInfoBtn = null;
    private PushButton _oInputEditorBtn = null;
    private PushButton _oRuntimePropBtn = null;
    private ListBox _oListBox = null;
    private DefaultListModel _oListModel = null;
    private AppErrorLabel _oMsgError = new AppErrorLabel();
    private AppStatusLabel _oMsgStatus = new AppStatusLabel("Reload completed!");

    /**
     * Sorted display entries, in the same order as the list box rows; each generateListModel call
     * replaces this list rather than refilling it.
     */
    private List<String> _oTaskBeanDirNameList = new LinkedList<String>();
    private RadioButton _oTaskletRadio = new RadioButton("Job/Tasklet Bundles");
    private RadioButton _oAppletRadio = new RadioButton("App/Weblet Bundles");

    private JbMgrMainPanel() {
    }

    public JbMgrMainPanel(JbMgrInstance aAppInstance) {
        _oAppInstance = aAppInstance;
        setHorizontalAlignment(2);

        add(new HelpPanel("help-docs/jbmgrMainPanel-help.html", 580, 570));

        Label oAvailableTaskletsLabel = new Label("Available Bundles (Components)");
        oAvailableTaskletsLabel.setFont(new Font(Font.TIMES_ROMAN, 2, 12));
        add(oAvailableTaskletsLabel);

        Filler spacer3 = Filler.createVerticalStrut(0);
        add(spacer3);

        _oListBox = new ListBox();
        _oListBox.setWidth(90);
        _oListBox.setWidthUnits(2);
        _oListBox.setSelectionMode(0);
        _oListBox.setVisibleRowCount(25);
        add(_oListBox);
        // The tasklet radio is selected before this first fill, so its type filter matches the
        // type shown as selected.
        _oTaskletRadio.setSelected(true);
        // A failure here leaves the list box without a model and puts the message on the error
        // label, which is added to the panel only later, inside the rights try block.
        try {
            generateListModel();
        } catch (ServerTxException e1) {
            _oMsgError.showText("Error loading screen: " + e1.getMessage());
            WebLog.getInstance().logError(e1);
        }

        Filler spacer11 = Filler.createVerticalStrut(5);
        add(spacer11);

        //RADIO BUTTONS
        ButtonGroup group = new ButtonGroup();
        group.add(_oTaskletRadio);
        group.add(_oAppletRadio);
        _oTaskletRadio.setSelected(true);

        HorizontalPanel oRadioPanel = new HorizontalPanel();
        oRadioPanel.setCellSpacing(20);
        oRadioPanel.add(new Label("View Bundles by Type:"));
        oRadioPanel.add(_oTaskletRadio);
        oRadioPanel.add(_oAppletRadio);
        add(oRadioPanel);

        // Listeners are attached after the initial selection is made, so that selection cannot
        // reach the radio branch of actionPerformed.
        _oTaskletRadio.addActionListener(this);
        _oAppletRadio.addActionListener(this);

        Filler oSpace = Filler.createVerticalStrut(20);
        add(oSpace);

        //PROGRESS
        ProgressIcon oProg = new ProgressIcon();
        add(oProg);

        //OPERATE ON COMPONENTS
        HorizontalPanel oOperationsPanel = new HorizontalPanel();
        add(oOperationsPanel);

        _oTaskBeanInfoBtn = new PushButton("Bundle Description");
        _oTaskBeanInfoBtn.addActionListener(this);
        oOperationsPanel.add(_oTaskBeanInfoBtn);

        Filler spacer7b = Filler.createHorizontalStrut(4);
        oOperationsPanel.add(spacer7b);

        _oInputEditorBtn = new ProgButton(SHOW_DESIGNER_BTN_TXT);
        _oInputEditorBtn.addActionListener(this);
        oOperationsPanel.add(_oInputEditorBtn);

        Filler spacer7c = Filler.createHorizontalStrut(4);
        oOperationsPanel.add(spacer7c);

        _oRuntimePropBtn = new ProgButton(SHOW_VIEWER_BTN_TXT);
        _oRuntimePropBtn.addActionListener(this);
        oOperationsPanel.add(_oRuntimePropBtn);

        Filler spacer4 = Filler.createHorizontalStrut(4);
        oOperationsPanel.add(spacer4);

        Filler spacer7 = Filler.createVerticalStrut(10);
        add(spacer7);

        try {
            // A ServerTxException here skips the rest of this block, including the Refresh button
            // and both message labels.
            boolean bRights = new UserAccess().haveRightsToRegion(_oAppInstance.getUser().getName(), RegionView.REGION_JOBMGR_EDITOR);

            // Without rights, the GWT, delete and upload buttons are never created.
            if (bRights) {
                HorizontalPanel oGWTPanel = new HorizontalPanel();
                add(oGWTPanel);

                _oAllGWTRecompileBtn = new ConfirmButton("Mark all GWT clients for recompile");
                _oAllGWTRecompileBtn.setMessage("Are you sure? This will force all Bundles, " +
                        "with GWT clients, to be recompiled the next time their GWT UI is accessed.");
                _oAllGWTRecompileBtn.addActionListener(this);
                oGWTPanel.add(_oAllGWTRecompileBtn);

                Filler oSpace9 = Filler.createHorizontalStrut(4);
                oGWTPanel.add(oSpace9);

                _oGWTRecompileBtn = new ConfirmButton("Mark selected Bundle's GWT client for recompile");
                _oGWTRecompileBtn.setMessage("Are you sure? This will force the selected Bundle to have" +
                        " its GWT client recompiled the next time its GWT GUI is accessed?");
                _oGWTRecompileBtn.addActionListener(this);
                oGWTPanel.add(_oGWTRecompileBtn);

                Filler oSpace8 = Filler.createVerticalStrut(10);
                add(oSpace8);

                HorizontalPanel oDeleteAddPanel = new HorizontalPanel();
                add(oDeleteAddPanel);

                _oDeleteTaskbeanBtn = new ConfirmButton("Delete Bundle");
                _oDeleteTaskbeanBtn.setMessage("Are you sure no Job or Application is using this Bundle?");
                _oDeleteTaskbeanBtn.addActionListener(this);
                oDeleteAddPanel.add(_oDeleteTaskbeanBtn);

                Filler spacer5 = Filler.createHorizontalStrut(4);
                oDeleteAddPanel.add(spacer5);

                _oUploadTaskbeanBtn = new PushButton("Upload New Bundle");
                _oUploadTaskbeanBtn.addActionListener(this);
                oDeleteAddPanel.add(_oUploadTaskbeanBtn);

                Filler spacer6 = Filler.createVerticalStrut(10);
                add(spacer6);
            }

            //ADMIN/UTIL
            _oRefreshBtn = new PushButton("Refresh");
            _oRefreshBtn.addActionListener(this);
            add(_oRefreshBtn);

            Filler spacer8 = Filler.createHorizontalStrut(7);
            add(spacer8);

            add(_oMsgError);
            add(_oMsgStatus);
        } catch (ServerTxException e) {
            _oMsgError.showText("Error loading screen: " + e.getMessage());
            WebLog.getInstance().logError(e);
        }
    }

    @Override
    public synchronized void actionPerformed(ActionEvent aEvent) {
        // Both message labels are cleared first, so only the outcome of this event is shown.
        _oMsgError.hide();
        _oMsgStatus.hide();
        if (aEvent.getSource() == _oRefreshBtn) {
            try {
                // The repository is reloaded before the list is rebuilt, so the list reflects the
                // reloaded state; selectionChange rebuilds without this reload.
                reloadRepository();
                generateListModel();
            } catch (ServerTxException e2) {
                _oMsgError.showText("Error: " + e2.getMessage());
                WebLog.getInstance().logError(e2);
            }
        } // bundle info
        else if (aEvent.getSource() == _oTaskBeanInfoBtn) {
            if (_oListBox.getSelectedIndex() == -1) {
                _oMsgError.showText("Must select a Bundle first");
            } else if (_oAppInstance.selectView("taskbean info") == null) {
                _oAppInstance.addView(new ViewTaskBeanInfoPanel(_oAppInstance), "taskbean info");
                _oAppInstance.selectView("taskbean info");
            }
        }  // input editor GUI
        else if (aEvent.getSource() == _oInputEditorBtn) {
            if (_oListBox.getSelectedIndex() == -1) {
                _oMsgError.setVisible(true);
                _oMsgError.setText("Must select a Bundle first");
            } else if (_oAppInstance.selectView("input editor") == null) {
                _oAppInstance.addView(new TaskBeanInputEditorPanel(_oAppInstance), "input editor");
                _oAppInstance.selectView("input editor");
            }
        } // runtime viewer GUI
        else if (aEvent.getSource() == _oRuntimePropBtn) {
            if (_oListBox.getSelectedIndex() == -1) {
                _oMsgError.showText("Must select a Bundle first");
            } else if (_oAppInstance.selectView("runtime viewer") == null) {
                _oAppInstance.addView(new RuntimeViewerPanel(_oAppInstance), "runtime viewer");
                _oAppInstance.selectView("runtime viewer");
            }
        } // delete bundle
        else if (aEvent.getSource() == _oDeleteTaskbeanBtn) {
            if (_oListBox.getSelectedIndex() == -1) {
                _oMsgError.showText("Must select a Bundle first");
            } else {
                // The bundle name is taken from the selected row; the list is then rebuilt without
                // reloading the repository.
                new TaskBeanAccess().deleteTaskbeanInRepo(this.getSelectedTaskBean());
                try {
                    generateListModel();
                } catch (ServerTxException e2) {
                    _oMsgError.showText("Error: " + e2.getMessage());
                    WebLog.getInstance().logError(e2);
                }
            }
        } //upload new bundle
        else if (aEvent.getSource() == _oUploadTaskbeanBtn) {
            // Unlike the other view buttons, this one has no selection check.
            if (_oAppInstance.selectView("upload viewer") == null) {
                _oAppInstance.addView(new UploadViewerPanel(_oAppInstance), "upload viewer");
                _oAppInstance.selectView("upload viewer");
            }
        } // mark selected bundle's GWT client for recompile
        else if (aEvent.getSource() == _oGWTRecompileBtn) {
            if (_oListBox.getSelectedIndex() == -1) {
                _oMsgError.showText("Must select a Bundle first");
            } else {
                new TaskBeanAccess().forceRecompileMarGWT(this.getSelectedTaskBean());
            }
        } // mark all GWT clients for recompile
        else if (aEvent.getSource() == _oAllGWTRecompileBtn) {
            // Applies to every bundle, so no list selection is needed, and a status message
            // confirms the action.
            new TaskBeanAccess().forceAllRecompileMarGWT();
            _oMsgStatus.showText("All Weblets are marked for GWT UI recompile next they are accessed");
        } // radio buttons
        else if (aEvent.getSource() == _oAppletRadio
                || aEvent.getSource() == _oTaskletRadio) {
            try {
                // Selection moves to row 0 of the current model before the list is rebuilt for the
                // newly chosen type.
                _oListBox.setSelectedIndex(0);
                if (_oAppletRadio.isSelected()) {
                    _oInputEditorBtn.setText(SHOW_APP_BTN_TXT);
                    // The runtime viewer button is hidden while applets are listed and shown again
                    // for tasklets.
                    _oRuntimePropBtn.setVisible(false);
                } else {
                    _oInputEditorBtn.setText(SHOW_DESIGNER_BTN_TXT);
                    _oRuntimePropBtn.setVisible(true);
                }

                // Reload then rebuild, as with Refresh, so the new type filter is applied to the
                // reloaded repository.
                reloadRepository();
                generateListModel();
            } catch (ServerTxException e2) {
                _oMsgError.showText("Error: " + e2.getMessage());
                WebLog.getInstance().logError(e2);
            }
        }
    }

    private void generateListModel() throws ServerTxException {
        _oTaskBeanDirNameList.clear();

        TaskBeanAccess oTaskBeanAccess = new TaskBeanAccess();

        // BOTH remains only if neither radio reports itself selected; otherwise the selected radio
        // sets the filter.
        TaskBeanAccess.SFB_TYPE sft = TaskBeanAccess.SFB_TYPE.BOTH;
        if (_oAppletRadio.isSelected()) {
            sft = TaskBeanAccess.SFB_TYPE.APPLET;
        } else if (_oTaskletRadio.isSelected()) {
            sft = TaskBeanAccess.SFB_TYPE.TASKLET;
        }
        // The returned list replaces the field outright, and Collections.sort then sorts it in
        // place, so the list from getTaskBeanJarDirs must allow modification.
        _oTaskBeanDirNameList = oTaskBeanAccess.getTaskBeanJarDirs(sft);
        Collections.sort(_oTaskBeanDirNameList);
        Object[] objArr = _oTaskBeanDirNameList.toArray();

        // A new model built from the same sorted array keeps rows and list entries aligned by
        // index.
        _oListModel = new DefaultListModel(objArr);
        _oListBox.setModel(_oListModel);
    }

    public String getSelectedTaskBean() {
        // Precondition: a row is selected; an index of -1 makes get throw, which is why callers
        // check for -1 first. For an entry such as "ReportBean -- v2", indexOf returns 10 and
        // "ReportBean" is returned; an entry without " -- " makes substring throw.
        String stComboBoxName = _oTaskBeanDirNameList.get(_oListBox.getSelectedIndex());
        return stComboBoxName.substring(0, stComboBoxName.indexOf(" -- "));
    }

    /**
     * ============== Implement SelectableViewListener
     */

    @Override
    public void selectionChange(boolean aSelected) {
        // Each time the view is shown again, the list is rebuilt from the repository's current
        // state without reloading it; failures are shown but not logged here.
        if (aSelected) {
            try {
                generateListModel();
            } catch (ServerTxException e) {
                _oMsgError.showText("Error: " + e.getMessage());
            }
        }
    }

    /**
     * Uses a fresh TaskBeanAccess on each call; reloadTaskBeanRepository is called only for its
     * effect.
     */
    private void reloadRepository() {
        TaskBeanAccess oTaskBeanAccess = new TaskBeanAccess();
        oTaskBeanAccess.reloadTaskBeanRepository();
    }
}
