/*
 * Provides the Alerts tab, which sets the outgoing mail server and the two lists of alert email
 * addresses; it reads and writes them on the server through ServerAccess. The widgets are built
 * only on the first selection of the tab, and that build also loads the current settings through
 * refreshModel. Refresh reloads every field from the server. Save validates the form and sends it
 * through save, then reloads, so the screen shows what the server stored. The password field is
 * always shown blank: the value the server returned is held in _stMailServerPass and sent back
 * unchanged unless a username is missing or a new password is typed.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.GroupBox;
import echopoint.PushButton;

import nextapp.echo.Color;
import nextapp.echo.DefaultListModel;
import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.PasswordField;
import nextapp.echo.SelectField;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.ServerAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.SystemDetails;
import dranovel.jobserver.util.PWShuffleException;
import dranovel.jobserver.util.PWShufflerUtil;
import dranovel.jobserver.webapp.common.AppErrorException;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.ListEditorBox;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.SelectableViewListener;

public class AlertTab extends Panel implements ActionListener, SelectableViewListener {
    private AuthInstance _oAppInstance = null;
    private Label _oErrorLabel = new Label();
    private PushButton _oSaveBtn = new PushButton("Save");
    private PushButton _oRefreshBtn = new PushButton("Refresh");
    /**
     * Guards initGUI so the tab is built once, on its first selection.
     */
    private boolean _bGuiInitialized = false;
    /**
     * Both list boxes take this tab as their listener; save sends each list as a comma-joined
     * string together with its isChange flag.
     */
    private ListEditorBox _oSysAlertEmailBox = new ListEditorBox("System Alert Email Addresses", this);
    private ListEditorBox _oJobAlertEmailBox = new ListEditorBox("Job Alert Email Addresses", this);
    private TextField _oMailServerField = new TextField();
    private TextField _oMailServerUserField = new TextField();
    private TextField _oMailServerPassField = new PasswordField();
    // internal password used on refresh, so not necessary to set new password
    private String _stMailServerPass = "";
    private TextField _oMailServerPortField = new TextField();
    private SelectField _oMailSecuritySelector = new SelectField();
    /**
     * The order matters, because the selector index is what gets loaded and saved as the security
     * type: index 0 is none, 1 is SSL and 2 is TLS.
     */
    private String[] _arMailSecurityTypes = {"none", "SSL", "TLS"};
    private TextField _oReplyAddress = new TextField();
    private AppStatusLabel _oStatusLabel = new AppStatusLabel();

    private AlertTab() {
    }

    public AlertTab(AuthInstance oAppInstance) {
        _oAppInstance = oAppInstance;
    }

    private void initGUI() {
        setInsets(new Insets(10, 10));
        setHorizontalAlignment(2);

        add(new HelpPanel("help-docs/alertView-help.html", 580, 570));
        add(new AppTitlePanel("Alerts"));

        // The selector model and the button listeners are set before the layout is built and
        // before refreshModel selects an index in the selector.
        setupWidgets();
        add(Filler.createVerticalStrut(10));
        add(_oRefreshBtn);
        add(Filler.createHorizontalStrut(5));
        add(_oSaveBtn);
        add(Filler.createHorizontalStrut(5));
        add(_oStatusLabel);
        add(_oErrorLabel);
        add(Filler.createVerticalStrut(15));

        /// EMAIL CONFIG GRID ///
        Grid oThisGrid = new Grid();
        add(oThisGrid);

        GroupBox oMailGroup = new GroupBox();
        oMailGroup.setTitle("Outgoing EMail Server Configuration");
        oMailGroup.setInsets(new Insets(12));
        oThisGrid.add(0, 0,oMailGroup);

        Label oDummyLabel = null;
        // mail server sub-grid
        Grid oServGrid = new Grid();
        oMailGroup.add(oServGrid);

        oServGrid.add(0, 0, new Label("SMTP Server"));
        oServGrid.add(1, 0, Filler.createHorizontalStrut(5));
        oServGrid.add(2, 0, new Label("Port (optional)"));
        oServGrid.add(3, 0, Filler.createHorizontalStrut(5));
        oServGrid.add(4, 0, new Label("Security"));

        oServGrid.add(0, 1, _oMailServerField);
        oServGrid.add(1, 1, Filler.createHorizontalStrut(5));
        oServGrid.add(2, 1, _oMailServerPortField);
        oServGrid.add(3, 1, Filler.createHorizontalStrut(5));
        oServGrid.add(4, 1, _oMailSecuritySelector);

        _oMailServerField.setColumns(30);
        _oMailServerPortField.setColumns(10);

        oMailGroup.add(Filler.createVerticalStrut(15));

        // username / password subgrid
        Grid oUserPassGrid = new Grid();
        oMailGroup.add(oUserPassGrid);

        oUserPassGrid.add(0, 0, new Label("Username (optional)"));
        oUserPassGrid.add(1, 0, Filler.createHorizontalStrut(5));
        oUserPassGrid.add(2, 0, new Label("Password (optional)"));

        oUserPassGrid.add(0, 1, _oMailServerUserField);
        oUserPassGrid.add(1, 1, Filler.createHorizontalStrut(5));
        oUserPassGrid.add(2, 1, _oMailServerPassField);

        _oMailServerUserField.setColumns(30);
        _oMailServerPassField.setColumns(30);

        oMailGroup.add(Filler.createVerticalStrut(20));
        oMailGroup.add(new Label("From Address (optional)"));
        oMailGroup.add(Filler.createVerticalStrut(1));
        oMailGroup.add(_oReplyAddress);
        _oReplyAddress.setColumns(30);

        // initial load of alert configuration
        _oSysAlertEmailBox.initialize();
        add(Filler.createVerticalStrut(15));
        add(_oSysAlertEmailBox);

        _oJobAlertEmailBox.initialize();
        add(Filler.createVerticalStrut(15));
        add(_oJobAlertEmailBox);
        add(Filler.createVerticalStrut(10));

       // refresh the model //
        try {
            refreshModel();
        } catch (ServerTxException oE) {
            AppLog.logMsg(_oErrorLabel, oE);
        }
    }

    private void setupWidgets() {
        _oMailSecuritySelector.setModel(new DefaultSelectFieldModel(_arMailSecurityTypes));

        _oRefreshBtn.addActionListener(this);

        _oSaveBtn.addActionListener(this);

        // clear out any error messages
        _oErrorLabel.setVisible(false);
        _oErrorLabel.setForeground(Color.RED);
    }


    /// SELECTABLEVIEWLISTENER METHODS ///
    public void selectionChange(boolean bSelected) {
        // Only the first selection builds the GUI; later selections leave the tab as it is, so
        // data is reloaded only through Refresh or Save.
        if (bSelected && !_bGuiInitialized) {
            _bGuiInitialized = true;
            initGUI();
        }
    }
    /// END SELECTABLEVIEWLISTENER METHODS ///

    /// ACTIONLISTENER INTERFACE METHODS ///
    public synchronized void actionPerformed(ActionEvent oE) {
        // clear out any error messages
        if (_oErrorLabel.isVisible()) {
            _oErrorLabel.setVisible(false);
        }
        _oStatusLabel.hide();

        // After a successful save the form is reloaded from the server, which also blanks the
        // password field again; the status label is shown only when both steps succeed.
        if (oE.getSource() == _oSaveBtn) {
            try {
                save();
                refreshModel();
                _oStatusLabel.show();
            } catch (ServerTxException oE2) {
                AppLog.logMsg(_oErrorLabel, oE2);
            } catch (AppErrorException oE3) {
                AppLog.logMsg(_oErrorLabel, oE3);
            }
        } else if (oE.getSource() == _oRefreshBtn) {
            try {
                refreshModel();
            } catch (ServerTxException oE2) {
                AppLog.logMsg(_oErrorLabel, oE2);
            }
        }
    }
    /// END ACTIONLISTENER INTERFACE METHODS ///

    private void refreshModel() throws ServerTxException {
        // Copies the server's alert settings into the widgets and turns null strings into empty
        // text.
        ServerAccess oSA = new ServerAccess();
        String stNoPass = null;
        SystemDetails oSI = oSA.getServerAlertInfo();

        String stChkMailServer = oSI.getEmailServerName();
        String stChkMailUser = oSI.getEmailServerUser();
        String stChkMailPasswd = oSI.getEmailServerPass();

        if (stChkMailServer == null) {
            stChkMailServer = "";
        }
        if (stChkMailUser == null) {
            stChkMailUser = "";
        }
        if (stChkMailPasswd == null) {
            stChkMailPasswd = "";
        }

        _oMailServerField.setText(stChkMailServer);
        _oMailServerUserField.setText(stChkMailUser);

        // ALWAYS set to blank
        _oMailServerPassField.setText("");
        // set the internal mail server pass to be the encrypted one from the server
        _stMailServerPass = stChkMailPasswd;

        // A port of -1 means none is configured and shows as an empty field; save turns an empty
        // field back into -1.
        if (oSI.getMailPort() == -1) {
            _oMailServerPortField.setText("");
        } else {
            _oMailServerPortField.setText(String.valueOf(oSI.getMailPort()));
        }
        // The stored security type is used directly as the selector index, so it relies on the
        // order of _arMailSecurityTypes.
        _oMailSecuritySelector.setSelectedIndex(oSI.getMailSecurityType());

        String stThisAdr = oSI.getReplyAddress();
        if (stThisAdr == null) {
            stThisAdr = "";
        }
        _oReplyAddress.setText(stThisAdr);

        // update the models with what was fetched from the system
        _oSysAlertEmailBox.updateModel(new DefaultListModel(oSI.getSystemErrorEmail().toArray()));
        _oJobAlertEmailBox.updateModel(new DefaultListModel(oSI.getJobErrorEmail().toArray()));
    }

    /**
     * Validates the form and sends the whole mail configuration and both address lists in one
     * ServerAccess call; any validation problem throws AppErrorException before anything is sent.
     */
    private void save() throws ServerTxException, AppErrorException {
        String stMailServer = "";
        String stMailUser = "";
        String stMailPass = "";
        String stReplyAddress = _oReplyAddress.getText();
        // -1 is sent when the port field is empty, matching how refreshModel reads the port back.
        int iMailPort = -1;
        int iMailSec = 0;

        boolean bSetUser = false;
        boolean bSetPass = false;

        // Credentials are checked only when a server name is given; without one, any username,
        // typed password or stored password is an error.
        if (_oMailServerField.getText() != null && _oMailServerField.getText().trim().length() > 0) {
            stMailServer = _oMailServerField.getText().trim();

            // check the user/pass fields
            if (_oMailServerUserField.getText() != null && _oMailServerUserField.getText().trim().length() > 0) {
                bSetUser = true;
                stMailUser = _oMailServerUserField.getText().trim();
                // With a username present, the value stored at the last refresh is sent unless a
                // new password is typed below.
                stMailPass = _stMailServerPass;
            } else {
                // user is empty, force internal pass to be empty
                _stMailServerPass = "";
            }

            // check the user/pass fields
            if (_oMailServerPassField.getText() != null && _oMailServerPassField.getText().trim().length() > 0) {
                bSetPass = true;
                String stThisPass = _oMailServerPassField.getText().trim();
                try {
                    // A typed password replaces the stored one and is sent as the string returned
                    // by PWShufflerUtil.wackUsingDes; if that call fails, the save stops.
                    stMailPass = PWShufflerUtil.wackUsingDes(stThisPass);
                } catch (PWShuffleException oE) {
                    throw new AppErrorException("Problem with password encryption");
                }
            } else {
                // if we haven't set the pass, check the internal password (hidden)
                if (_stMailServerPass.length() > 0) {
                    bSetPass = true;
                }
            }

            // Username and password must be set together. Example: a blank username with a typed
            // password gives bSetUser false and bSetPass true, so the save fails. A username with
            // a password stored from the last refresh gives true and true, so the save goes ahead.
            if ((bSetUser && !bSetPass) || (!bSetUser && bSetPass)) {
                throw new AppErrorException("Both username and password are required");
            }
        } else if ((_oMailServerUserField.getText() != null && _oMailServerUserField.getText().trim().length() > 0)
                    || (_oMailServerPassField.getText() != null && _oMailServerPassField.getText().trim().length() > 0)
                    || _stMailServerPass.length() > 0) {
            // Example: with the server field blank, a password stored from the last refresh makes
            // the save fail here, even when both credential fields are blank.
            throw new AppErrorException("SMTP server hostname must be set, if username/password are set");
        }

        // security level
        iMailSec = _oMailSecuritySelector.getSelectedIndex();

        // 0=none, 1=SSL, 2=TLS

        if (_oMailServerPortField.getText() != null && _oMailServerPortField.getText().trim().length() > 0) {
            try {
                // Example: "25" becomes 25, and " 25 " is trimmed to 25 first; "abc" throws, and
                // the message shows the untrimmed text.
                iMailPort = Integer.parseInt(_oMailServerPortField.getText().trim());
            } catch (NumberFormatException oE) {
                throw new AppErrorException("Port value is not a number: " + _oMailServerPortField.getText());
            }
        }

        ServerAccess oSA = new ServerAccess();
        // The reply address is sent exactly as typed, without trimming or any check.
        oSA.updateServerAlertInfo(stMailServer, stReplyAddress, stMailUser, stMailPass, iMailPort, iMailSec,
                    _oSysAlertEmailBox.getModelAsBlobString(","), _oSysAlertEmailBox.isChange(),
                    _oJobAlertEmailBox.getModelAsBlobString(","), _oJobAlertEmailBox.isChange());
    }
}
