/*
 * Builds an admin tab for dependency rules: the user picks a rule from a drop-down, then views,
 * creates, changes or deletes it through SchedulerAccess. The chooser's entries mirror
 * _arRuleNames, whose first two slots are fixed labels for "nothing" and "create new", so a
 * chooser index maps directly to an array slot and real rule names start at index 2.
 * actionPerformed is the listener for every control. It switches the visible widgets through
 * setNothingRule, setNewRule and setModifyRule, then either loads the selected rule with
 * generateCurrentRuleModel or writes the form with saveNewRule or modifyRule. The rule list must
 * be loaded before any index-based lookup, so the constructor does that last.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.ConfirmButton;
import echopoint.GroupBox;
import echopoint.PushButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import nextapp.echo.ButtonGroup;
import nextapp.echo.Color;
import nextapp.echo.Container;
import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.RadioButton;
import nextapp.echo.SelectField;
import nextapp.echo.TextArea;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.dba.DepRuleModel;
import dranovel.jobserver.webapp.common.AppErrorException;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.JScriptDateTimeSecField;
import dranovel.jobserver.webapp.common.NameValueLabel;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.HelpPanel;

/**
 * Admin panel tab for maintaining dependency rules.
 */
class DependRulePanelTab extends Panel implements ActionListener {

    //PRIVATE MEMBERS
    private AuthInstance _oAppInstance = null;

    /**
     * Holds the whole edit form; it stays hidden until the chooser selects the create entry or an
     * existing rule.
     */
    private Container _oMainContainer = new Container();

    private SelectField _oRuleChooser = new SelectField();
    /**
     * Parallel to the chooser model: slots 0 and 1 hold the fixed labels, and slots 2 onward hold
     * rule names in the order the server returned them. It is rebuilt by generateRuleListModel and
     * stays null until that first succeeds.
     */
    private String[] _arRuleNames = null;

    /**
     * A blank date field means no bound, not an error; setHandlers marks both fields as allowed to
     * be empty.
     */
    private JScriptDateTimeSecField _oStartField = new JScriptDateTimeSecField();
    private JScriptDateTimeSecField _oEndField = new JScriptDateTimeSecField();
    private RadioButton _oRadioEnable = new RadioButton("Allow");
    private RadioButton _oRadioDisable = new RadioButton("Suspend");

    /**
     * Read-only name shown in modify mode. modifyRule takes the rule name from this label, so it
     * must hold the name of the loaded rule.
     */
    private NameValueLabel _oCurrentRuleName = new NameValueLabel("Rule Name: ");
    /**
     * Name input used only in create mode; it lives inside _oCreateRuleNameContainer, which
     * setModifyRule hides.
     */
    private TextField _oCreateRuleName = new TextField();
    private Container _oCreateRuleNameContainer = new Container();
    private TextArea _oRuleDescField = new TextArea();
    /**
     * Shown only while Allow is selected, whether it is toggled by the radios or set when a rule
     * loads.
     */
    private GroupBox _oDateBox = null;


    private PushButton _oRefreshBtn = new PushButton("Refresh");
    private PushButton _oSaveBtn = new PushButton("Save");
    private PushButton _oCancelBtn = new PushButton("Cancel");
    /**
     * Asks for confirmation, with the message set in setHandlers, before the delete action reaches
     * actionPerformed.
     */
    private ConfirmButton _oDeleteBtn = new ConfirmButton("Delete");

    /**
     * Receives server and validation errors through AppLog.logMsg; each new action hides it again.
     */
    private Label _oErrorMsg = new Label();

    /**
     * Shown after a successful save or delete; each new action hides it again.
     */
    private AppStatusLabel _oStatusLabel = new AppStatusLabel();


    /**
     * Lays out the chooser, the error label and the hidden form, registers listeners, then fills
     * the chooser. If loading fails, the error goes to the error label and _arRuleNames stays
     * null. The appInstance argument is not kept.
     */
    public DependRulePanelTab(SysAdminInstance appInstance) {

        setHorizontalAlignment(2);
        setInsets(new Insets(10, 10));

        add(Filler.createVerticalStrut(10));

        Color oMsgColor = null;


        add(new HelpPanel("help-docs/dependRuleGroup-help.html", 580, 570));

        //hookup panel title
        add(new AppTitlePanel("Dependency Rules"));

        Grid oChooserLayoutGroup = new Grid();
        oChooserLayoutGroup.setBorderSize(3);
        oChooserLayoutGroup.add(0, 0, (new Label("(Choose Dependency Rule)"))).
                                                 setHorizontalAlignment(4);
        oChooserLayoutGroup.add(0, 1, _oRuleChooser).setHorizontalAlignment(4);
        add(oChooserLayoutGroup);

        add(Filler.createVerticalStrut(20));

        //hookup error messages

        _oErrorMsg.setForeground(Color.RED);
        _oErrorMsg.setVisible(false);
        add(_oErrorMsg);

        // The form starts hidden, so nothing can be edited before a rule is chosen.
        _oMainContainer.setVisible(false);
        add(_oMainContainer);

        Grid oLayoutGroup = new Grid();
        oLayoutGroup.setCellMargin(5);
        _oMainContainer.add(oLayoutGroup);

        // The first cell holds both the read-only name and the create-mode input; the mode methods
        // show only one of them at a time.
        oLayoutGroup.add(0, 0, _oCurrentRuleName).add(_oCreateRuleNameContainer);
        _oCreateRuleNameContainer.add(new Label("Name:"));
        _oCreateRuleNameContainer.add(Filler.createVerticalStrut(1));
        _oCreateRuleNameContainer.add(_oCreateRuleName);


        Grid oDescGroup = new Grid();
        oDescGroup.add(0, 0, new Label("Description:"));
        oDescGroup.add(0, 1, _oRuleDescField);
        oLayoutGroup.add(0, 1, oDescGroup);


        //Enable/Disable buttons
        ButtonGroup oButtonGroup = new ButtonGroup();
        // Grouping makes the two radios mutually exclusive; each also notifies actionPerformed,
        // which toggles the date box.
        oButtonGroup.add(_oRadioEnable);
        oButtonGroup.add(_oRadioDisable);

        GroupBox oEnableGroup = new GroupBox();
        oEnableGroup.setTitle("Allow/Suspend Job Schedules");
        oEnableGroup.setInsets(new Insets(4, 4));

        oEnableGroup.add(_oRadioEnable);
        oEnableGroup.add(_oRadioDisable);
        oLayoutGroup.add(0, 2, oEnableGroup);


        //Date
        _oDateBox = new GroupBox();
        _oDateBox.setTitle("Date Range Jobs Allowed to be Scheduled");

        Grid oTSStatusGroup = new Grid();
        oTSStatusGroup.setBorderSize(3);
        oTSStatusGroup.setCellMargin(3);

        oTSStatusGroup.add(0, 0, new Label("Start:"));
        oTSStatusGroup.add(1, 0, _oStartField);
        oTSStatusGroup.add(0, 1, new Label("End:"));
        oTSStatusGroup.add(1, 1, _oEndField);

        _oDateBox.add(oTSStatusGroup);

        oLayoutGroup.add(0, 3, _oDateBox);

        //Refresh|Save|Delete|Cancel buttons and status
        _oMainContainer.add(Filler.createVerticalStrut(20));
        _oMainContainer.add(_oRefreshBtn);
        _oMainContainer.add(Filler.createHorizontalStrut(5));
        _oMainContainer.add(_oSaveBtn);
        _oMainContainer.add(Filler.createHorizontalStrut(5));
        _oMainContainer.add(_oDeleteBtn);
        _oMainContainer.add(Filler.createHorizontalStrut(5));
        _oMainContainer.add(_oCancelBtn);
        _oMainContainer.add(Filler.createHorizontalStrut(5));
        _oMainContainer.add(_oStatusLabel);

        //init handlers
        setHandlers();

        //populate the rule chooser
        try {
            // Runs after setHandlers, so the chooser already has its listener when the model is
            // replaced.
            generateRuleListModel();
        } catch (ServerTxException e) {
            AppLog.logMsg(_oErrorMsg, e);
        }
    }


    /**
     * Dispatches on the event source. It is synchronized so that two events on the same tab don't
     * interleave updates to the shared fields. Every event first clears the previous error and
     * status message.
     */
    @Override
    public synchronized void actionPerformed(ActionEvent e) {

        if (_oErrorMsg.isVisible()) {
            _oErrorMsg.setVisible(false);
        }
        _oStatusLabel.hide();

        if (e.getSource() == _oRuleChooser) {
            //swap panels
            try {
                // Index 0 hides the form and index 1 opens an empty create form. Any higher index
                // names an existing rule, e.g. the third entry loads _arRuleNames[2] from the
                // server.
                if (_oRuleChooser.getSelectedIndex() == 0) {
                    setNothingRule();
                } else if (_oRuleChooser.getSelectedIndex() == 1) {
                    setNewRule();
                } else {
                    setModifyRule();
                    generateCurrentRuleModel();
                }
            } catch (ServerTxException e1) {
                AppLog.logMsg(_oErrorMsg, e1);
            }
        } else if (e.getSource() == _oRefreshBtn) {
            try {
                generateCurrentRuleModel();
            } catch (ServerTxException e1) {
                AppLog.logMsg(_oErrorMsg, e1);
            }
        } else if (e.getSource() == _oSaveBtn) {
            //save data
            try {
                // In create mode the typed name is read before saving. After the list reloads,
                // that name is used to move the chooser onto the new rule and switch to modify
                // mode, and generateCurrentRuleModel then shows the stored version. Otherwise the
                // form overwrites the existing rule.
                if (_oRuleChooser.getSelectedIndex() == 1) {
                    String sRuleName = _oCreateRuleName.getText();
                    saveNewRule();
                    generateRuleListModel();
                    int index = indexNameFind(sRuleName);
                    _oRuleChooser.setSelectedIndex(index);
                    setModifyRule();
                } else {
                    modifyRule();
                }

                generateCurrentRuleModel();
                // Reached only if the save and the reload both succeed; any exception skips the
                // status message.
                _oStatusLabel.show();
            } catch (AppErrorException e1) {
                AppLog.logMsg(_oErrorMsg, e1);
            } catch (ServerTxException e1) {
                AppLog.logMsg(_oErrorMsg, e1);
            }
        } else if (e.getSource() == _oCancelBtn) {
            // Discards the create form without saving anything.
            _oRuleChooser.setSelectedIndex(0);
            setNothingRule();
        } else if (e.getSource() == _oDeleteBtn) {
            try {
                // Must run before the selection is reset to 0, because deleteRule reads the chosen
                // name from the current index.
                deleteRule();
                _oRuleChooser.setSelectedIndex(0);
                setNothingRule();
                generateRuleListModel();
                _oStatusLabel.show();
            } catch (ServerTxException e1) {
                AppLog.logMsg(_oErrorMsg, e1);

            }
        } else if (e.getSource() == _oRadioEnable) {
            // Suspend needs no date range, so the box is shown only for Allow.
            _oDateBox.setVisible(true);
        } else if (e.getSource() == _oRadioDisable) {
            _oDateBox.setVisible(false);
        }
    }


    /**
     * Fetches the rule named at the chooser's current index and copies its name, description,
     * state and dates into the form. The chooser must point at an existing rule, index 2 or above.
     * State 1 selects Allow and shows the date box; any other value selects Suspend and hides it.
     */
    private void generateCurrentRuleModel() throws ServerTxException {
        String sRuleName = _arRuleNames[_oRuleChooser.getSelectedIndex()];
        SchedulerAccess oSched = new SchedulerAccess();
        DepRuleModel oRule = oSched.getDependRule(sRuleName);

        _oCurrentRuleName.setText(oRule.stName);
        _oRuleDescField.setText(oRule.stDescr);

        if (oRule.tState == 1) {
            _oRadioEnable.setSelected(true);
            _oRadioDisable.setSelected(false);

            if (!_oDateBox.isVisible()) {
                _oDateBox.setVisible(true);
            }
        } else {
            _oRadioEnable.setSelected(false);
            _oRadioDisable.setSelected(true);

            if (_oDateBox.isVisible()) {
                _oDateBox.setVisible(false);
            }
        }

        // One Calendar is set in turn from the start date and then the end date; a null date
        // clears its field instead.
        Calendar dateTmp = Calendar.getInstance();

        if (oRule.dtStart != null) {
            dateTmp.setTime(oRule.dtStart);
            _oStartField.setSelectedDate(dateTmp);
        } else {
            _oStartField.setText("");
        }

        if (oRule.dtEnd != null) {
            dateTmp.setTime(oRule.dtEnd);
            _oEndField.setSelectedDate(dateTmp);
        } else {
            _oEndField.setText("");
        }
    }

    /**
     * Rebuilds the name array with two label slots plus one per rule, e.g. three rules give an
     * array of five with names at 2–4, and then replaces the chooser model. With no rules, only
     * the two labels remain.
     */
    private void generateRuleListModel() throws ServerTxException {
        SchedulerAccess oSched = new SchedulerAccess();
        ArrayList oRuleList = oSched.getDependRuleAll();

        _arRuleNames = new String[oRuleList.size() + 2];
        _arRuleNames[0] = "---Nothing Selected---";
        _arRuleNames[1] = "--Create New Rule--";
        int nTmp = 2;

        DepRuleModel oRule = null;
        for (Iterator i = oRuleList.iterator(); i.hasNext();) {
            oRule = (DepRuleModel) i.next();
            _arRuleNames[nTmp++] = oRule.stName;
        }

        _oRuleChooser.setModel(new DefaultSelectFieldModel(_arRuleNames));
    }

    /**
     * Switches the form to edit an existing rule. The isVisible checks only skip setVisible calls
     * that would change nothing.
     */
    private void setModifyRule() {
        if (!_oMainContainer.isVisible()) {
            _oMainContainer.setVisible(true);
        }

        if (_oCreateRuleNameContainer.isVisible()) {
            _oCreateRuleNameContainer.setVisible(false);
        }

        if (!_oCurrentRuleName.isVisible()) {
            _oCurrentRuleName.setVisible(true);
        }

        if (_oCancelBtn.isVisible()) {
            _oCancelBtn.setVisible(false);
        }

        if (!_oRefreshBtn.isVisible()) {
            _oRefreshBtn.setVisible(true);
        }

        if (!_oDeleteBtn.isVisible()) {
            _oDeleteBtn.setVisible(true);
        }

    }

    /**
     * Resets every input and defaults to Suspend, so the date box is hidden to match the selected
     * radio.
     */
    private void setNewRule() {
        if (!_oMainContainer.isVisible()) {
            _oMainContainer.setVisible(true);
        }

        if (!_oCreateRuleNameContainer.isVisible()) {
            _oCreateRuleNameContainer.setVisible(true);
        }

        _oCreateRuleName.setText("");
        _oStartField.setText("");
        _oEndField.setText("");
        _oRuleDescField.setText("");


        _oRadioEnable.setSelected(false);
        _oRadioDisable.setSelected(true);

        if (_oCurrentRuleName.isVisible()) {
            _oCurrentRuleName.setVisible(false);
        }

        if (!_oCancelBtn.isVisible()) {
            _oCancelBtn.setVisible(true);
        }

        if (_oRefreshBtn.isVisible()) {
            _oRefreshBtn.setVisible(false);
        }
        if (_oDeleteBtn.isVisible()) {
            _oDeleteBtn.setVisible(false);
        }

        if (_oDateBox.isVisible()) {
            _oDateBox.setVisible(false);
        }
    }

    /**
     * Hides only the container; the field contents remain until the next mode switch clears them
     * or reloads them.
     */
    private void setNothingRule() {
        _oMainContainer.setVisible(false);
    }


    /**
     * Searches _arRuleNames with Arrays.binarySearch and returns that result unchanged.
     */
    private int indexNameFind(String sRuleName) {
        return Arrays.binarySearch(_arRuleNames, sRuleName);
    }


    /**
     * Deletes the rule named at the chooser's current index; server failures propagate to
     * actionPerformed.
     */
    private void deleteRule() throws ServerTxException {
        String sRuleName = _arRuleNames[_oRuleChooser.getSelectedIndex()];
        SchedulerAccess oSched = new SchedulerAccess();
        oSched.deleteDependRule(sRuleName);

    }

    /**
     * Takes the name from the read-only label, not from the chooser. A blank date field becomes a
     * null date. A non-blank date that can't be parsed throws AppErrorException before any server
     * call, so the stored rule stays untouched.
     */
    private void modifyRule() throws AppErrorException, ServerTxException {
        int tState;

        String sRuleName = _oCurrentRuleName.getText();
        String sRuleDesc = _oRuleDescField.getText();
        boolean bEnabled = _oRadioEnable.isSelected();

        tState = 1;
        if (!bEnabled) {
            tState = 2;
        }

        Date dtStart = null;
        Date dtEnd = null;

        // The text is checked first so that an empty field means "no date" rather than a parse
        // failure.
        if ((_oStartField.getText() != null) && (!_oStartField.getText().
                trim().equals(""))) {

            Calendar dateStartTmp = _oStartField.getSelectedDate();

            if (dateStartTmp != null) {
                dtStart = dateStartTmp.getTime();
            } else {
                throw new AppErrorException("Not able to parse start date");
            }
        }

        if ((_oEndField.getText() != null) && (!_oEndField.getText().trim().
                equals(""))) {

            Calendar dateEndTmp = _oEndField.getSelectedDate();

            if (dateEndTmp != null) {
                dtEnd = dateEndTmp.getTime();
            } else {
                throw new AppErrorException("Not able to parse end date");
            }
        }

        SchedulerAccess oSched = new SchedulerAccess();
        oSched.changeDependRule(sRuleName, sRuleDesc, bEnabled, dtStart, dtEnd);
    }


    /**
     * Validates the form, then adds the rule through addDependRule, passing null as the third
     * argument. Dates follow the same rules as in modifyRule, and every check runs before the
     * server call.
     */
    private void saveNewRule() throws AppErrorException, ServerTxException {

        String sRuleName = _oCreateRuleName.getText();
        String sRuleDesc = _oRuleDescField.getText();
        int tState;

        // A name that is null or only spaces, e.g. "   ", trims to "" and is rejected.
        if ((sRuleName == null) || (sRuleName.trim().equals(""))) {
            throw new AppErrorException("Name not set properly");
        }

        // A name that the binary search over _arRuleNames reports as present is rejected before
        // any server call.
        if (Arrays.binarySearch(_arRuleNames, sRuleName) >= 0) {
            throw new AppErrorException("Name of Rule already exists");
        }

        // A null description is sent as an empty string.
        if (sRuleDesc == null) {
            sRuleDesc = "";
        }

        boolean bEnabled = _oRadioEnable.isSelected();
        tState = 1;
        if (!bEnabled) {
            tState = 2;
        }

        Date dtStart = null;
        Date dtEnd = null;

        if ((_oStartField.getText() != null) && (!_oStartField.getText().
                trim().equals(""))) {

            Calendar dateStartTmp = _oStartField.getSelectedDate();
            if (dateStartTmp != null) {
                dtStart = dateStartTmp.getTime();
            } else {
                throw new AppErrorException("Not able to parse start date");
            }
        }

        if ((_oEndField.getText() != null) && (!_oEndField.getText().trim().
                equals(""))) {
            Calendar dateEndTmp = _oEndField.getSelectedDate();
            if (dateEndTmp != null) {
                dtEnd = dateEndTmp.getTime();
            } else {
                throw new AppErrorException("Not able to parse end date");
            }
        }

        SchedulerAccess oSched = new SchedulerAccess();
        oSched.addDependRule(sRuleName, sRuleDesc, null, bEnabled, dtStart, dtEnd);
    }

    /**
     * Sets display and date options, then registers this tab as the listener on the chooser, the
     * four buttons and both radios. The text and date fields are not registered, so typing
     * triggers nothing until Save.
     */
    private void setHandlers() {
        _oRuleDescField.setColumns(45);

        _oStartField.setAllowEmpty(true);
        _oEndField.setAllowEmpty(true);

        _oRuleChooser.addActionListener(this);
        _oRefreshBtn.addActionListener(this);
        _oSaveBtn.addActionListener(this);
        _oCancelBtn.addActionListener(this);

        _oDeleteBtn.addActionListener(this);
        // The confirmation text that ConfirmButton shows before a delete proceeds.
        _oDeleteBtn.setMessage("Are you sure you want to delete this Dependency Rule?");

        _oRadioDisable.addActionListener(this);
        _oRadioEnable.addActionListener(this);
    }


}
