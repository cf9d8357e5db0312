/*
 * Builds a settings tab that shows the instance display name, installation properties and a patch
 * history log, and lets the user rename the instance. The constructor lays out all widgets once
 * and then calls populateWidgets to fill them from the server. Refresh reloads the labels, while
 * Update runs save and then populateWidgets, so the labels reflect the stored name. Both paths
 * keep the display name held by the application instance and by the ResourceFactory's cached
 * JSSystemInfoModel in step with the database. Failures are reported through AppLog into the error
 * label rather than thrown out of the panel.
 */
package dranovel.jobserver.webapp.prodconfig;

import echopoint.HorizontalPanel;
import echopoint.HtmlTemplatePanel;
import echopoint.PushButton;
import echopoint.Separator;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.ServerAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.view.JSSystemInfoModel;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppWarningException;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.jobserver.webapp.common.NameValueLabel;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.PreTagContainer;

/**
 * Tab showing the instance display name, the installation properties
 * and the installation patch history.
 * The display name can be updated from here; the installation ID read
 * from the installation is checked against the one stored in the database.
 */
public class InstallationPanelTab
        extends Panel
        implements ActionListener {

    /**
     * The applications main instance which manages the display of panels and
     * association with the server access manager.
     */
    private AuthInstance _oAppInstance = null;

    /**
     * Widgets showing the instance display name and installation properties.
     */
    private TextField _oDisplayNameField = new TextField();
    /**
     * Read-only labels filled by populateWidgets; the display name label shows the stored value,
     * while the text field beside the Update button holds the user's new value.
     */
    private NameValueLabel _oDisplayNameLabel = new NameValueLabel("Instance Display Name:");
    private PushButton _oUpdateInstanceNameBtn = new PushButton("Update");
    private NameValueLabel _oInstallDateLabel = new NameValueLabel("Installation Date:");
    private NameValueLabel _oSystemSyncTagLabel = new NameValueLabel("Installation ID:");
    private NameValueLabel _oLastTagChangeTagLabel = new NameValueLabel("ID Last Updated:");

    /**
     * Rereads all values from the server and clears any unsaved text in the display name field.
     */
    private PushButton _oRefreshBtn = new PushButton("Refresh");

    /**
     * A label for displaying status and success/failure messages.
     */
    private Label _oErrorMsgLabel = new Label();
    /**
     * Shown only after an update has been saved and reloaded without an exception; hidden again at
     * the start of every action.
     */
    private AppStatusLabel _oStatusLabel = new AppStatusLabel();
    /**
     * Format for date values
     */
    private SimpleDateFormat _oDateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm a");

    /**
     * Private ctor to prevent access to default ctor.
     */
    private InstallationPanelTab() {
        // nop ctor
    }

    /**
     * Initialized main panel and with <code>oAppInstance</code>.
     *
     * @param oAppInstance application instance which is kept informed
     * of the instance display name
     */
    public InstallationPanelTab(final AuthInstance oAppInstance) {
        super();
        this._oAppInstance = oAppInstance;
        // Widgets are added top to bottom in the order below, so moving an add call moves that
        // widget on screen.
        setInsets(new Insets(10,10));
        setHorizontalAlignment(2);// we want to start from left

        add(new HelpPanel("help-docs/installationConfig-help.html", 580, 570));

        Insets gridInsets = null;
        Separator separator = null;
        _oDisplayNameField.setColumns(100);
        _oUpdateInstanceNameBtn.addActionListener(this);
        _oRefreshBtn.addActionListener(this);


        add(Filler.createVerticalStrut(5));
        add(_oRefreshBtn);

        // ROW -- DISPLAY NAME
        add(Filler.createVerticalStrut(15));
        Label dbSettingsFrameLabel = new Label("JobServer Instance Name");
        dbSettingsFrameLabel.setFont(LookFeel.SMALL_HEADER_FONT);
        add(dbSettingsFrameLabel);

        gridInsets = new Insets(10, 0);
        separator = new Separator();
        separator.setInsets(gridInsets);
        add(separator);

        add(Filler.createVerticalStrut(2));
        add(_oDisplayNameLabel);

        add(Filler.createVerticalStrut(5));
        // The field is placed beside the Update button so the user types the new name and presses
        // Update to store it.
        _oDisplayNameField.setColumns(30);
        HorizontalPanel displayNamePanel = new HorizontalPanel();
        displayNamePanel.add(_oUpdateInstanceNameBtn);
        displayNamePanel.add(_oDisplayNameField);
        add(displayNamePanel);

        // ROW -- INSTALLATION PROPERTIES
        add(Filler.createVerticalStrut(30));
        Label jsSettingsFrameLabel = new Label("Installation Properties");
        jsSettingsFrameLabel.setFont(LookFeel.SMALL_HEADER_FONT);
        add(jsSettingsFrameLabel);

        gridInsets = new Insets(10, 0);
        separator = new Separator();
        separator.setInsets(gridInsets);
        add(separator);

        add(Filler.createVerticalStrut(2));
        add(_oInstallDateLabel);
        add(Filler.createVerticalStrut(8));
        add(_oSystemSyncTagLabel);
        add(Filler.createVerticalStrut(8));
        add(_oLastTagChangeTagLabel);

        // ROW -- PATCH HISTORY
        add(Filler.createVerticalStrut(30));
        Grid jsVersionSettingsFrameGrid = new Grid();
        add(jsVersionSettingsFrameGrid);

        Label jsVersionSettingsFrameLabel = new Label("Installation Patch History");
        jsVersionSettingsFrameLabel.setFont(LookFeel.SMALL_HEADER_FONT);
        // The title cell holds the header plus a hard-coded current version text, with line wrap
        // off so it stays on one row.
        Grid.Cell jsVersionSettingsTitleCell = jsVersionSettingsFrameGrid.add(0, 0, jsVersionSettingsFrameLabel);
        jsVersionSettingsTitleCell.setLineWrap(false);
        jsVersionSettingsTitleCell.add(Filler.createHorizontalStrut(15));
        jsVersionSettingsTitleCell.add(new Label("( Current Version: "));
        jsVersionSettingsTitleCell.add(Filler.createHorizontalStrut(5));
        jsVersionSettingsTitleCell.add(new Label("JobServer-Pro 3.4.26   [build 2013-06-13]"));
        jsVersionSettingsTitleCell.add(new Label(" )"));
        
        gridInsets = new Insets(10, 0);
        separator = new Separator();
        separator.setInsets(gridInsets);
        add(separator);
        
        HtmlTemplatePanel startupLogPanel = null;
        try {
        	startupLogPanel = new HtmlTemplatePanel();
        	startupLogPanel.setFileCacheSizeLimit(0);
            // If the history file is missing, a notice is shown instead of the log container.
            if (!getStartupLogFile().exists()) {
                add(new Label("Installation patch history log file does not exist"));
                startupLogPanel = null;
            } else {
                startupLogPanel.setTemplate(getStartupLogFile());
            }
        } catch (IOException ignore) {
            //ignore
        }
        // Setting the panel to null in the missing-file branch is what keeps an empty log
        // container from being added.
        if (startupLogPanel != null) {
            PreTagContainer cont = new PreTagContainer();
            cont.add(startupLogPanel);
            add(cont);
        }
        add(Filler.createVerticalStrut(5));
        add(_oErrorMsgLabel);
        add(_oStatusLabel);

        // Loading happens at the end of construction so every label already exists; a read failure
        // or an ID mismatch only fills the error label and the tab is still built.
        try {
            populateWidgets();
        } catch (ServerTxException sre) {
            AppLog.logMsg("Not able to read JSSystem info from db", _oErrorMsgLabel, sre);
        } catch (AppWarningException awe) {
            AppLog.logMsg(_oErrorMsgLabel, awe);
        }
    }

    /**
     * Joins the root path with the platform separator, so with a root of /opt/js and a separator
     * of / the result is /opt/js/EJS-DATA/version/version-history.
     */
    private File getStartupLogFile() {
    	ResourceFactory.getInstance();
		return new File(ResourceFactory.getInstance().getRootPath() + ResourceFactory.FILESEP + 
				"EJS-DATA" + ResourceFactory.FILESEP +
				"version" + ResourceFactory.FILESEP + "version-history");
	}

	/**
     * For handling actions for this window.
     */
    @Override
    public void actionPerformed(final ActionEvent evt) {

        // Old error and status messages are cleared first so each click shows only the outcome of
        // that action.
        if (_oErrorMsgLabel.isVisible()) {
            _oErrorMsgLabel.setVisible(false);
        }
        _oStatusLabel.hide();

        if (evt.getSource() == _oRefreshBtn) {
            _oDisplayNameField.setText("");

            try {
                populateWidgets();
            } catch (ServerTxException sre) {
                AppLog.logMsg("Not able to read JSSystem info from db", _oErrorMsgLabel, sre);
            } catch (AppWarningException awe) {
                AppLog.logMsg(_oErrorMsgLabel, awe);
            }
        } else if (evt.getSource() == _oUpdateInstanceNameBtn) {
            try {
                // populateWidgets runs after save so the labels show what the database now holds;
                // if save throws, no reload happens and the status label stays hidden.
                save();
                populateWidgets();
                _oStatusLabel.show();

            } catch (ServerTxException sre) {
                AppLog.logMsg("Not able process request", _oErrorMsgLabel, sre);

            } catch (AppWarningException awe) {
                AppLog.logMsg(_oErrorMsgLabel, awe);

            }

        }

    }


    /**
     * Reads the system info model and the installation ID from the install's config file, and
     * refuses to fill the labels when the two IDs differ.
     */
    private void populateWidgets() throws ServerTxException, AppWarningException {
        ServerAccess sAccess = new ServerAccess();
        JSSystemInfoModel sim = sAccess.getJSSystemInfoModel();

        String installationTagFromConfigFile = sAccess.getJobServerSyncTagFromFile();
        // Null IDs become empty strings and both are trimmed, so " abc " from the file matches
        // "abc" from the database, and two missing IDs also count as equal.
        if (installationTagFromConfigFile == null) {
            installationTagFromConfigFile = "";
        } else {
            installationTagFromConfigFile = installationTagFromConfigFile.trim();
        }
        String installationTagFromDBase = sim.getSystemSyncTag();
        if (installationTagFromDBase == null) {
            installationTagFromDBase = "";
        } else {
            installationTagFromDBase = installationTagFromDBase.trim();
        }

        if (!installationTagFromConfigFile.equals(installationTagFromDBase)) {
            // Thrown before any label is set, so on a mismatch every label keeps its previous
            // text, which is empty on first load.
            throw new AppWarningException("database ID and installation ID not identical. Your environment may be missconfigured. Contact support." +
                    "database ID=" + installationTagFromDBase + " / install ID=" + installationTagFromConfigFile);
        }
        _oSystemSyncTagLabel.setText(installationTagFromDBase);

        String displayName = sim.getInstanceDisplayName();
        if (displayName == null) {
            displayName = "";
        }
        _oDisplayNameLabel.setText(displayName);

        String installDate = "";
        Date installDatetmp = sim.getSystemSyncTagCreate();
        if (installDatetmp != null) {
            installDate = _oDateFormat.format(installDatetmp);
        }
        _oInstallDateLabel.setText(installDate);

        String tagUpdateDate = "";
        Date tagUpdateDatetmp =  sim.getSystemSyncTagUpdate();
        if (tagUpdateDatetmp != null) {
             tagUpdateDate = _oDateFormat.format(tagUpdateDatetmp);
        }
        _oLastTagChangeTagLabel.setText(tagUpdateDate);
        // Dates are compared as formatted text at minute precision, so an ID updated in the same
        // minute as installation, or two missing dates, hides the last-updated label.
        if (tagUpdateDate.equals(installDate)) {
            _oLastTagChangeTagLabel.setVisible(false);
        } else {
            _oLastTagChangeTagLabel.setVisible(true);
        }

        // if change in name update name locally and in app instance
        if (!displayName.equals(ResourceFactory.getInstance().getJSSystemInfoModel().getInstanceDisplayName())) {
            _oAppInstance.setInstanceDisplayName(displayName);
            ResourceFactory.getInstance().getJSSystemInfoModel().setInstanceDisplayName(displayName);
        }

    }

    private void save() throws ServerTxException {
        // A null entry becomes empty; otherwise the name is trimmed and cut to 32 characters, so a
        // 40-character name keeps only its first 32.
        String displayName = _oDisplayNameField.getText();
        if (displayName == null) {
            displayName = "";
        } else {
            displayName = displayName.trim();
            if(displayName.length()>32){
                displayName= displayName.substring (0,32);
            }
        }
        // A fresh model carrying only the display name is sent to the server for the update.
        JSSystemInfoModel sim = new JSSystemInfoModel();
        sim.setInstanceDisplayName(displayName);

        ServerAccess sAccess = new ServerAccess();
        sAccess.updateJSSystemInfoModel(sim);
        // The application instance and the cached model are updated only after the server call
        // returns, so a ServerTxException leaves both unchanged.
        _oAppInstance.setInstanceDisplayName(displayName);
        ResourceFactory.getInstance().getJSSystemInfoModel().setInstanceDisplayName(displayName);
    }

}
