/*
 * Builds and drives the search screen shared by the job editor and the app editor, with one mode
 * fixed at construction. The inherited search panel supplies the result list, paging counters and
 * group/partition selectors; this class adds a permission-filtered row of action buttons and
 * handles their clicks. Each click clears the message labels, checks the list selection, and then
 * either calls JobAccess to create, clone or delete records, or opens a named sub-view on the
 * EditorInstance, building it on first use. Create, clone and import put the new entry into the
 * visible list and select row 0.
 */
package dranovel.jobserver.webapp.editor;

import echopoint.ConfirmButton;
import echopoint.HorizontalPanel;
import echopoint.PushButton;

import java.util.Date;

import nextapp.echo.Color;
import nextapp.echo.Component;
import nextapp.echo.Filler;
import nextapp.echo.event.ActionEvent;

import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.core.acl.RegionView;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.webapp.common.AppBaseException;
import dranovel.jobserver.webapp.common.AppErrorException;
import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppWarningException;
import dranovel.jobserver.webapp.common.BreadCrum;
import dranovel.jobserver.webapp.common.SearchMainPanel;
import dranovel.jobserver.webapp.sched.RunJobPanel;
import dranovel.jobserver.webapp.track.JobLogPanelTab;
import dranovel.wgf.base.SelectableViewListener;
import dranovel.wgf.base.WebAppFailureRuntimeException;

/**
 * Creates UI and event actions for the main job editor panel.
 */
public class EditorMainPanel extends SearchMainPanel implements SelectableViewListener {

    /**
     * Mode label for the app editor; it appears in button captions and messages, and isApp
     * compares against it.
     */
    private static final String APP = "App";

    /**
     * Mode label for the job editor, used the same way as APP.
     */
    private static final String JOB = "Job";

    /**
     * Parent container. It holds the mode flag and the current user, and it registers and switches
     * the named views ("main", "edit job", "run job" and so on).
     */
    protected EditorInstance _oEditorAppInstance = null;

    /**
     * One shared button row. createWidgetsBelowList fills it and createWidgetsNextToSearchButton
     * appends the add button and returns it.
     */
    protected HorizontalPanel _oMainBtnPanel = new HorizontalPanel();

    /**
     * Each button field below stays null when the user lacks the matching rights, so no event
     * source ever matches it in actionPerformed.
     */
    protected PushButton _oAddBtn = null;

    protected PushButton _oEditBtn = null;

    protected PushButton _oRunBtn = null;

    protected PushButton _oTrackBtn = null;

    protected PushButton _oImportBtn = null;

    protected PushButton _oExportBtn = null;

    /**
     * ConfirmButton asks the user to confirm before the action fires, which guards the server-side
     * clone and delete calls.
     */
    protected ConfirmButton _oCopyBtn = null;

    protected ConfirmButton _oDeleteBtn = null;

    protected PushButton _oLaunchAppBtn = null;

    /**
     * Success text; hidden again at the start of every action so messages never carry over between
     * clicks.
     */
    protected AppStatusLabel _oStatusLabel = new AppStatusLabel();

    protected AppErrorLabel _oErrorLabel = new AppErrorLabel();

    /**
     * Holds APP or JOB, set in the constructor from the instance's mode. Captions, status text and
     * the defaults of new records are built from it.
     */
    private String _stAppMode = null;

    /**
     * Back link handed to the run and track panels; replaced each time one of those panels is
     * first built.
     */
    private BreadCrum _oGoBackCrum = null;

    @SuppressWarnings("unused")
    protected EditorMainPanel() {
        super();
    }

    /**
     * Creates initial screen for the job and app editors.
     * 
     * @param oEditorAppInstance
     *            parent container
     */
    public EditorMainPanel(EditorInstance oEditorAppInstance) {
        // The superclass receives the mode flag so it can configure its search for apps or jobs.
        super(oEditorAppInstance, oEditorAppInstance.isAppMode());

        _oEditorAppInstance = oEditorAppInstance;

        // Registers this panel as the instance's lookup for the selected job, so the sub-views
        // created here can read the current selection back.
        _oEditorAppInstance.setJobSelectedLookup(this);

        if (oEditorAppInstance.isAppMode()) {
            setHelpDocument("help-docs/appEditorSearch-help.html");
            _stAppMode = APP;
        } else {
            setHelpDocument("help-docs/jobEditorSearch-help.html");
            _stAppMode = JOB;
        }

        // Built here, ahead of initGui, because createWidgetsNextToSearchButton dereferences
        // _oAddBtn without a null check.
        _oAddBtn = new PushButton("New " + _stAppMode);

        // create UI Widgets
        initGui();
    }

    /**
     * Listens for events from various buttons.
     * 
     * @see nextapp.echo.event.ActionListener#actionPerformed(nextapp.echo.event.ActionEvent)
     */
    public synchronized void actionPerformed(ActionEvent e) {

        // Clears all three message areas so the outcome shown belongs only to this click.
        _oMsgError.hide();

        _oStatusLabel.hide();

        _oErrorLabel.hide();

        // Events are dispatched by comparing the source to each button field. A branch that
        // returns early skips the call to super.actionPerformed at the end.
        if (e.getSource() == _oAddBtn) {

            // The add goes ahead only when isMaxJobsToManageReached returns true; on false the
            // click does nothing further.
            if (!isMaxJobsToManageReached()) {
                return;
            }

            // Add new job

            try {

                // Rights are checked before addJob, so a user without group or partition rights
                // never reaches the server call.
                checkGroupPartitionRights();

                long lJobId = addJob();

                // selectView returns null when no view of that name is registered yet. Only then
                // is an EditJobPanel built, registered and selected, so later clicks reuse the
                // existing panel.
                if (_oEditorAppInstance.selectView("edit job") == null) {
                    _oEditorAppInstance.addView(new EditJobPanel(_oEditorAppInstance, this), "edit job");

                    _oEditorAppInstance.selectView("edit job");

                }

                _oStatusLabel.showText("Success - created new " + _stAppMode + " ID: " + lJobId);

            } catch (AppBaseException aex) {

                AppLog.logMsg(_oMsgError, aex);

            } catch (ServerTxException ex) {

                AppLog.logMsg(_oMsgError, ex);
            }

        }
        else if (e.getSource() == _oEditBtn) {

            // Edit is refused with a warning when the group/partition rights check fails. It works
            // on exactly one selected row.
            try {
                checkGroupPartitionRights();
            } catch (AppWarningException ex1) {

                AppLog.logMsg(_oMsgError, ex1);

                return;
            }

            // Both an empty selection and an empty model count as nothing selected. The same
            // two-step check (none, then more than one) guards the clone, launch and run actions.
            if ((_oListBox.getSelectedIndices().length == 0) || (_oListModel.size() == 0)) {
                _oErrorLabel.showText("Must select " + _stAppMode + " first");
                return;

            } else if (_oListBox.getSelectedIndices().length > 1) {
                _oErrorLabel.showText("Must select only one " + _stAppMode);
                return;

            }

            if (_oEditorAppInstance.selectView("edit job") == null) {
                _oEditorAppInstance.addView(new EditJobPanel(_oEditorAppInstance, this),
                        "edit job");

                _oEditorAppInstance.selectView("edit job");
            }

        }
        else if (e.getSource() == _oCopyBtn) {

            // Clone runs the same max-jobs gate as add.
            if (!isMaxJobsToManageReached()) {
                return;
            }

            if ((_oListBox.getSelectedIndices().length == 0) || (_oListModel.size() == 0)) {
                _oErrorLabel.showText("Must select " + _stAppMode + " first");
                return;

            } else if (_oListBox.getSelectedIndices().length > 1) {
                _oErrorLabel.showText("Must select only one " + _stAppMode);
                return;
            }

            long lNewJobId = 0;

            // The edit view opens only after the clone succeeded; both failure paths return before
            // reaching it.
            try {

                // create new job in the db and add it to the list

                lNewJobId = copyJob();

                _oStatusLabel.showText("Success - new cloned " + _stAppMode + " ID: " + lNewJobId);

            } catch (ServerTxException ex) {

                AppLog.logMsg(_oErrorLabel, ex);
                return;

            } catch (AppErrorException ex) {

                AppLog.logMsg(_oErrorLabel, ex);
                return;
            }

            if (_oEditorAppInstance.selectView("edit job") == null) {
                _oEditorAppInstance.addView(new EditJobPanel(_oEditorAppInstance, this),
                        "edit job");

                _oEditorAppInstance.selectView("edit job");

            }

        }
        else if (e.getSource() == _oDeleteBtn) {

            // delete selected job
            // verify an item is selected

            if ((_oListBox.getSelectedIndices().length == 0) || (_oListModel.size() == 0)) {

                _oErrorLabel.showText("Must select " + _stAppMode + " first");
                return;

            }

            // stops at the first selected job that is not retired

            try {

                // In job mode deleteJob may delete some rows and then throw a warning; rows
                // removed before the stop stay removed.
                deleteJob();

                _oStatusLabel.showText("Success - deleted selected " + _stAppMode + "(s)");

                // After a successful delete, clears the selection at the current selected index,
                // but only while rows remain.
                if (_oListModel.size() != 0) {
                    _oListBox.setSelectedIndex(_oListBox.getSelectedIndex(), false);
                }

                licenseCheck();

            } catch (ServerTxException ex1) {

                AppLog.logMsg(_oErrorLabel, ex1);

            } catch (AppWarningException ex2) {

                AppLog.logMsg(_oErrorLabel, ex2);

                return;
            }

        }
        else if (e.getSource() == _oLaunchAppBtn) {

            // Launch works only on a single app and reuses the "launch app" view once it has been
            // created.
            if ((_oListBox.getSelectedIndices().length == 0) || (_oListModel.size() == 0)) {
                _oErrorLabel.showText("Must select " + _stAppMode + " first");
                return;

            } else if (_oListBox.getSelectedIndices().length > 1) {
                _oErrorLabel.showText("Must select only one " + _stAppMode);
                return;
            }

            if (_oEditorAppInstance.selectView("launch app") == null) {
                _oEditorAppInstance
                        .addView(new LaunchAppPanel(_oEditorAppInstance), "launch app");

                _oEditorAppInstance.selectView("launch app");

            }

        }
        else if (e.getSource() == _oRunBtn) {

            // run job
            if ((_oListBox.getSelectedIndices().length == 0) || (_oListModel.size() == 0)) {
                // Run messages always say "job" whatever the mode; the run button is created only
                // in job mode.
                _oErrorLabel.showText("Must select a job first");
                return;
            } else if (_oListBox.getSelectedIndices().length > 1) {
                _oErrorLabel.showText("Must select only one job");
                return;
            }

            if (_oEditorAppInstance.selectView("run job") == null) {

                // The back link returns the user to the "main" view, that is, this search screen.
                _oGoBackCrum = new BreadCrum() {
                    public void goBack() {
                        _oEditorAppInstance.selectView("main");
                    }
                };

                _oEditorAppInstance.addView(new RunJobPanel(_oEditorAppInstance, _oGoBackCrum),
                        "run job");

                _oEditorAppInstance.selectView("run job");

            } else {
                _oEditorAppInstance.selectView("run job");
            }

        }
        else if (e.getSource() == _oTrackBtn) {

            // track job
            if ((_oListBox.getSelectedIndices().length == 0) || (_oListModel.size() == 0)) {
                _oErrorLabel.showText("Must select " + _stAppMode + " first");
                return;
            }

            if (_oEditorAppInstance.selectView("track job") == null) {

                _oGoBackCrum = new BreadCrum() {
                    public void goBack() {
                        _oEditorAppInstance.selectView("main");
                    }
                };

                _oEditorAppInstance.addView(new JobLogPanelTab(_oEditorAppInstance, _oGoBackCrum),
                        "track job");

                _oEditorAppInstance.selectView("track job");

            } else {
                _oEditorAppInstance.selectView("track job");
            }

        }
        else if (e.getSource() == _oExportBtn) {

            // Export needs at least one selected row. When the view already exists, selectView is
            // called again to show it.
            if ((_oListBox.getSelectedIndices().length == 0) || (_oListModel.size() == 0)) {
                _oErrorLabel.showText("Must select " + _stAppMode + " first");
                return;
            }

            if (_oEditorAppInstance.selectView("export job") != null) {

                _oEditorAppInstance.selectView("export job");

            } else {
                _oEditorAppInstance.addView(new ExportJobPanel(_oEditorAppInstance, this),
                        "export job");

                _oEditorAppInstance.selectView("export job");

            }

        }
        else if (e.getSource() == _oImportBtn) {

            // Import needs no selection and only opens, or builds, the import view.
            if (_oEditorAppInstance.selectView("import job") != null) {

                _oEditorAppInstance.selectView("import job");

            } else {
                _oEditorAppInstance.addView(new ImportJobPanel(_oEditorAppInstance, this),
                        "import job");

                _oEditorAppInstance.selectView("import job");

            }

        }

        // Always reached unless a branch returned, so the superclass also handles its own search
        // controls for this event.
        super.actionPerformed(e);
    }

    /**
     * Adds a new job
     * 
     * @return New job ID
     * @throws ServerTxException
     *             could not add job
     * @throws AppWarningException
     *             issues
     */
    private long addJob() throws ServerTxException, AppWarningException {

        // Defaults for a fresh record: priority 10, start and next both set to now, field1 set to
        // 0.
        JobModelW oJobModel = new JobModelW();

        // add new job
        oJobModel.setName("New " + _stAppMode);

        oJobModel.setDescr("Give this new " + _stAppMode + " a description");

        oJobModel.setStart(new Date());

        oJobModel.setField1(0L);

        oJobModel.setPriority(10);

        oJobModel.setNext(new Date());

        // A group selector with one entry or fewer counts as no rights, and the job is refused.
        // This happens before any server call, so nothing is created.
        if (_oGroupSelector.getModel().size() <= 1) {

            throw new AppWarningException("Can't add " + _stAppMode
                    + " - you do not have rights to a Group");
        }

        // The partition check applies only in job mode, because apps are stored with resource
        // group 0.
        if (!_oEditorAppInstance.isAppMode() && (_oDomainSelector.getModel().size() <= 1)) {
            throw new AppWarningException("Can't add " + _stAppMode
                    + " - you do not have rights to a Partition");
        }

        if (!_oEditorAppInstance.isAppMode()) {
            // Index 1 of the id arrays is read, so these arrays must hold at least two entries;
            // the size checks above guarantee this for the selector models.
            oJobModel.setResourceGrp(_arDomainId[1]);
        }

        oJobModel.setJobGroup(_arGroupId[1]);

        JobAccess oAccess = new JobAccess();

        long lNewJobId = -1;

        if (_oEditorAppInstance.isAppMode()) {

            // App mode overrides the resource group with 0 and uses work type 2, and creates
            // through the two-argument createJobTX with false.
            oJobModel.setResourceGrp(0L);
            // work type used for apps
            oJobModel.setWorkType(2);

            lNewJobId = oAccess.createJobTX(oJobModel, false);

        } else {
            // job mode
            lNewJobId = oAccess.createJobTX(oJobModel);
        }

        // With no list model yet, the new record is found by putting its numeric id into the
        // search field and running a search. Otherwise it is added straight to the existing list.
        if (_oListModel == null) {

            // update the search list box and select the new item
            _oSearchField.setText(String.valueOf(lNewJobId));

            checkGroupPartitionRights();

            searchForJobs();

            _oListBox.setSelectedIndex(0);

        } else {

            // The title is parsed from the new model so the list row shows the same details as a
            // searched row.
            String stJobTitle = parseTitleInfo(oJobModel.getModel());

            addSelectedJob("New " + _stAppMode, lNewJobId, stJobTitle);

            _oListBox.setSelectedIndex(0);
        }

        return lNewJobId;
    }

    /**
     * Called after an import to show the new record. It does nothing while the result container is
     * hidden, because there is no visible list to update.
     */
    public void importNewJob(long lJobId, String stJobName) throws ServerTxException {

        if (!_oSearchResultContainer.isVisible()) {
            return;
        }

        // Placeholder title, since the imported record has not been read back to parse its
        // details.
        String stJobTitle = "Not available: just imported";

        addSelectedJob(stJobName, lJobId, stJobTitle);

        _oListBox.setSelectedIndex(0);

    }

    /**
     * Deletes the selected jobs.
     * 
     * @return IDs of the selected jobs
     * @throws ServerTxException
     *             could not delete job
     * @throws AppWarningException
     *             a selected job is not retired
     */
    private long[] deleteJob() throws ServerTxException, AppWarningException {

        boolean bJobNotRetired = false;

        JobAccess oAccess = new JobAccess();

        // Row indices are mapped to record ids first, before any row is removed, so later removals
        // cannot change which ids are deleted.
        int[] arSelected = _oListBox.getSelectedIndices();

        long[] arJobIds = new long[arSelected.length];

        for (int i = 0; i < arSelected.length; i++) {
            arJobIds[i] = ((Long) _oJobList.get(arSelected[i])).longValue();
        }

        int iCount = 0;

        long lSuccessJobId = -1;

        // Walks the selection from its last entry to its first. With ascending indices, removing a
        // row never shifts the indices still waiting to be removed.
        for (int m = arSelected.length - 1; m >= 0; m--) {

            lSuccessJobId = arJobIds[m];

            if ((_oEditorAppInstance.isAppMode())) {
                // App deletes have no status check. In job mode a non-zero result from deleteJobTX
                // stops the loop and flags a record as not retired.
                oAccess.deleteAppTX(lSuccessJobId);

            } else {

                // job mode
                if (oAccess.deleteJobTX(lSuccessJobId) != 0) {
                    bJobNotRetired = true;
                    break;
                }
            }
            // The search-list index is offset by _lCurrentMoreCounter to reach the entry behind
            // the visible row on the current page.
            _oSearchList.remove(_lCurrentMoreCounter + arSelected[m]);
            removeSelectedJob(arSelected[m]);
            iCount++;
        }

        // Adjusts paging once per deleted row. Example: 21 records, page start 20, page size 20;
        // one delete leaves 20 records, 20 >= 20, so the page start drops to 0 and _iMoreMultiple
        // goes down by one.
        for (int i = 0; i < iCount; i++) {
            _iRecordCount--;

            if (_lCurrentMoreCounter >= _iRecordCount && _lCurrentMoreCounter > 0) {
                _lCurrentMoreCounter -= _iJobListSize;
                _iMoreMultiple--;
            }
        }

        // rebuild the search list
        buildSearchList(1);

        if (bJobNotRetired) {
            throw new AppWarningException("One or more selected jobs not retired");
        }

        return arJobIds;
    }

    private long copyJob() throws ServerTxException, AppErrorException {

        JobAccess oAccess = new JobAccess();

        // A returned id of -1 from either clone call means the source record was not found.
        long lClonedJobId = getSelectedJob();

        long lNewJobId = -1;

        if (_oEditorAppInstance.isAppMode()) {

            lNewJobId = oAccess.cloneAppTX(lClonedJobId);
        } else {
            lNewJobId = oAccess.cloneJobTX(lClonedJobId);
        }

        if (lNewJobId == -1) {
            throw new AppErrorException("Could not find " + _stAppMode + " to clone");
        }

        String stJobTitle = "Not available: just cloned";

        // The name gets "Cloned" appended with no separator, so "Nightly" becomes "NightlyCloned".
        addSelectedJob(getSelectedJobName() + "Cloned", lNewJobId, stJobTitle);

        _oListBox.setSelectedIndex(0);

        return lNewJobId;
    }

    /**
     * Selection changes trigger nothing here; the delete button's state is driven only by
     * retiredJobSearch.
     */
    public void selectionChange(boolean bSelected) {

    }

    /**
     * Builds the permission-filtered buttons into the shared row, each followed by a 3-pixel
     * strut. App mode checks edit and run rights against the user's name and import/export through
     * the cached check. Job mode always offers edit and clone.
     */
    protected void createWidgetsBelowList() {

        try {

            // status label

            _oExtendedErrorWarningLabel.add(_oStatusLabel);

            // error label

            _oExtendedErrorWarningLabel.add(_oErrorLabel);

            // All buttons go into the field panel so createWidgetsNextToSearchButton can append to
            // the same row.
            HorizontalPanel oPanel = _oMainBtnPanel;

            UserAccess oAccess = new UserAccess();

            if (_oEditorAppInstance.isAppMode()) {

                // ------ app editor ---------------------------

                // is edit rights available

                if (oAccess.haveRightsToRegion(_oEditorAppInstance.getUser().getName(),
                        RegionView.REGION_APP_EDIT)) {
                    // edit
                    _oEditBtn = new PushButton("Edit " + _stAppMode + "");

                    _oEditBtn.addActionListener(this);
                    oPanel.add(_oEditBtn);

                    oPanel.add(Filler.createHorizontalStrut(3));
                }

                // is run rights available

                if (oAccess.haveRightsToRegion(_oEditorAppInstance.getUser().getName(),
                        RegionView.REGION_APP_RUN)) {
                    // launch app
                    _oLaunchAppBtn = new PushButton("Launch App");
                    _oLaunchAppBtn.addActionListener(this);
                    oPanel.add(_oLaunchAppBtn);

                    oPanel.add(Filler.createHorizontalStrut(3));

                }

                // is edit rights available

                if (oAccess.haveRightsToRegion(_oEditorAppInstance.getUser().getName(),
                        RegionView.REGION_APP_EDIT)) {

                    // copy
                    _oCopyBtn = new ConfirmButton("Clone " + _stAppMode + "");

                    _oCopyBtn
                            .setMessage("Are you sure you want to clone/copy this " + _stAppMode
                                    + "?");

                    _oCopyBtn.addActionListener(this);
                    oPanel.add(_oCopyBtn);

                    oPanel.add(Filler.createHorizontalStrut(3));
                }

                // is import rights available
                if (oAccess.haveRightsToRegionCache(RegionView.REGION_APP_IMPORT)) {
                    // import
                    _oImportBtn = new PushButton("Import");
                    _oImportBtn.addActionListener(this);
                    oPanel.add(_oImportBtn);

                    oPanel.add(Filler.createHorizontalStrut(3));

                }

                // is export rights available
                if (oAccess.haveRightsToRegionCache(RegionView.REGION_APP_EXPORT)) {
                    // export
                    _oExportBtn = new PushButton("Export");

                    _oExportBtn.addActionListener(this);
                    oPanel.add(_oExportBtn);

                    oPanel.add(Filler.createHorizontalStrut(3));

                }

                // is edit rights available

                if (oAccess.haveRightsToRegion(_oEditorAppInstance.getUser().getName(),
                        RegionView.REGION_APP_EDIT)) {

                    // delete
                    _oDeleteBtn = new ConfirmButton("Delete " + _stAppMode + "");

                    _oDeleteBtn
                            .setMessage("Are you sure you want to delete selected app(s)?");

                    _oDeleteBtn.addActionListener(this);
                    oPanel.add(_oDeleteBtn);

                    oPanel.add(Filler.createHorizontalStrut(3));
                }

            } else {

                // ----------------- job editor -------------------

                // edit

                _oEditBtn = new PushButton("Edit " + _stAppMode + "");

                _oEditBtn.addActionListener(this);
                oPanel.add(_oEditBtn);

                oPanel.add(Filler.createHorizontalStrut(3));

                // track

                if (oAccess.haveRightsToRegionCache(RegionView.REGION_JOB_EDITOR_TRACK)) {
                    _oTrackBtn = new PushButton("Job Tracker");
                    _oTrackBtn.addActionListener(this);
                    oPanel.add(_oTrackBtn);

                    oPanel.add(Filler.createHorizontalStrut(3));
                }

                // run job

                if (oAccess.haveRightsToRegionCache(RegionView.REGION_JOB_EDITOR_RUN)) {
                    _oRunBtn = new PushButton("Run Job");

                    _oRunBtn.addActionListener(this);
                    oPanel.add(_oRunBtn);

                    oPanel.add(Filler.createHorizontalStrut(3));
                }

                // copy

                _oCopyBtn = new ConfirmButton("Clone " + _stAppMode + "");

                _oCopyBtn.setMessage("Are you sure you want to clone/copy this " + _stAppMode
                        + "?");

                _oCopyBtn.addActionListener(this);

                oPanel.add(_oCopyBtn);

                oPanel.add(Filler.createHorizontalStrut(3));

                // import
                if (oAccess.haveRightsToRegionCache(RegionView.REGION_JOB_EDITOR_IMPORT)) {

                    _oImportBtn = new PushButton("Import");
                    _oImportBtn.addActionListener(this);
                    oPanel.add(_oImportBtn);

                    oPanel.add(Filler.createHorizontalStrut(3));

                }
                // export
                if (oAccess.haveRightsToRegionCache(RegionView.REGION_JOB_EDITOR_EXPORT)) {

                    _oExportBtn = new PushButton("Export");
                    _oExportBtn.addActionListener(this);
                    oPanel.add(_oExportBtn);

                    oPanel.add(Filler.createHorizontalStrut(3));

                }

                // delete, only with delete rights

                if (_bDeleteJobRights) {

                    _oDeleteBtn = new ConfirmButton("Delete " + _stAppMode + "");

                    _oDeleteBtn
                            .setMessage("Are you sure you want to delete selected job(s)? Note, if you delete the "
                                    + "job(s) you will also no longer be able to view "
                                    + "run history via Job Tracker. Only retired jobs can be deleted.");
                    _oDeleteBtn.addActionListener(this);
                    oPanel.add(_oDeleteBtn);

                    oPanel.add(Filler.createHorizontalStrut(3));

                    // disabled until a retired job search enables it
                    _oDeleteBtn.setForeground(Color.LIGHTGRAY);
                    _oDeleteBtn.setEnabled(false);

                }

            }

        } catch (ServerTxException ex) {
            // A server failure while checking rights ends UI setup with a runtime exception, not a
            // partial button row.
            throw new WebAppFailureRuntimeException("Not table to setup UI", ex);
        }
    }

    protected Component createWidgetsNextToSearchButton() {

        // The other buttons are built first, so the add button lands at the end of the row.
        createWidgetsBelowList();

        UserAccess oAccess = new UserAccess();

        // Add job
        try {
            // Equivalent to: job mode, or app mode with app-edit rights.
            if (!_oEditorAppInstance.isAppMode()
                    || (_oEditorAppInstance.isAppMode() && oAccess
                            .haveRightsToRegion(_oEditorAppInstance.getUser().getName(),
                                    RegionView.REGION_APP_EDIT))) {
                _oAddBtn.addActionListener(this);
                _oMainBtnPanel.add(_oAddBtn);

            }
        } catch (ServerTxException ex) {
            throw new WebAppFailureRuntimeException("Not able to setup UI", ex);
        }

        return _oMainBtnPanel;
    }

    /**
     * Stores the path in an inherited field; the constructor picks the app or job help page.
     */
    protected void setHelpDocument(String stHelpDocPath) {
        _stHelpDocPath = stHelpDocPath;
    }

    /**
     * Enables the delete button, in black, when the search showed retired jobs, and otherwise
     * disables it in grey. It does nothing in app mode or when the button was never created.
     */
    protected void retiredJobSearch(boolean bRetired) {

        if (_oEditorAppInstance.isAppMode() || _oDeleteBtn == null) {
            return;
        }

        if (bRetired) {
            _oDeleteBtn.setEnabled(true);
            _oDeleteBtn.setForeground(Color.BLACK);

        } else {
            _oDeleteBtn.setEnabled(false);
            _oDeleteBtn.setForeground(Color.LIGHTGRAY);
        }
    }

    /**
     * Reports the mode from the label chosen in the constructor.
     */
    public boolean isApp() {

        if (_stAppMode.equals(APP)) {
            return true;
        }

        return false;
    }

}
