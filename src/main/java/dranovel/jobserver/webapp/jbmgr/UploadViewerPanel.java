/*
 * Lets the user pick a bundle file and uploads it through TaskBeanAccess.uploadMAR. The
 * constructor builds the layout and registers this panel as listener of an UploadSelect whose send
 * button is hidden. On each upload fileUpload strips any client path from the name, rejects names
 * without the ".sfb" suffix, passes the stream on, and reports success or failure. Each event
 * handler hides the error and status labels first, so only the latest outcome is shown.
 */
package dranovel.jobserver.webapp.jbmgr;

import echopoint.PushButton;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import nextapp.echo.Color;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;
import nextapp.echo.filetransfer.UploadSelect;
import nextapp.echo.filetransfer.event.UploadEvent;
import nextapp.echo.filetransfer.event.UploadListener;

import dranovel.jobserver.access.TaskBeanAccess;
import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.SelectableViewListener;

/**
 * GUI that allows a user to upload a bundle file.
 *
 */
public class UploadViewerPanel extends Panel implements
        ActionListener, SelectableViewListener, UploadListener {
    private JbMgrInstance _oAppInstance = null;
    private PushButton _oMainBtn = null;
    private Label _oNameLabel = new Label();
    private AppErrorLabel _oMsgError = new AppErrorLabel();
    private AppStatusLabel _oStatusLabel = new AppStatusLabel();

    /** Constructor. */
    @SuppressWarnings("unused")
    private UploadViewerPanel() {
    }

    /**
     * Parameterized Constructor.
     * @param oAppInstance - Capsule reference.
     */
    public UploadViewerPanel(JbMgrInstance oAppInstance) {
        _oAppInstance = oAppInstance;

        setHorizontalAlignment(2);

        // ----- Help
        add(new HelpPanel("help-docs/jbmgrUploadInfo-help.html", 580, 570));
        add(Filler.createVerticalStrut(5));

        // ----- Panel Title
        add(new AppTitlePanel("Upload New Bundle"));
        add(Filler.createVerticalStrut(20));

        // ----- Back Buton
        _oMainBtn = new PushButton("<-- Back");
        _oMainBtn.addActionListener(this);
        // Only this button registers this panel as action listener, so actionPerformed reacts to
        // nothing else.
        add(_oMainBtn);

        // ----- Error message label
        add(_oMsgError);
        add(_oStatusLabel);
        add(Filler.createVerticalStrut(20));

        // ----- Name Label
        _oNameLabel.setFont(new Font(Font.TIMES_ROMAN, 2, 16));
        add(_oNameLabel);
        add(Filler.createVerticalStrut(20));

        // ----- Upload Button
        final UploadSelect oUploadSelect = new UploadSelect();
        oUploadSelect.setBackground(new Color(0xDFDFDF));
        oUploadSelect.setForeground(Color.BLACK);
        oUploadSelect.setUploadListener(this);
        oUploadSelect.setSendButtonDisplayed(false);

        // ----- Description Label
        Label oDescLabel = new Label(
                "Select Bundle file to upload (must have extension .sfb)");
        add(oDescLabel);
        add(Filler.createVerticalStrut(1));
        add(oUploadSelect);
    }

    /**
     * Respond to Event - User pressed back button.
     */
    @Override
    public synchronized void actionPerformed(ActionEvent oEvent) {
        // Clear messages
        _oMsgError.hide();
        // Clearing both labels on Back means messages from an earlier upload are gone when the
        // view is next shown.
        _oStatusLabel.hide();

        if (oEvent.getSource() == _oMainBtn) {
            _oAppInstance.selectView("main");
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * dranovel.wgf.base.SelectableViewListener#selectionChange(boolean)
     */
    @Override
    public void selectionChange(boolean bSelected) {
    }

    /*
     * (non-Javadoc)
     * @see
     * nextapp.echo.filetransfer.event.UploadListener#fileUpload(nextapp.echo
     * .filetransfer.event.UploadEvent)
     */
    public void fileUpload(UploadEvent oEvent) {
        InputStream oISTaskBind = null;
        String stFileName = null;
        try {

            _oMsgError.hide();
            _oStatusLabel.hide();

            stFileName = oEvent.getFileName();
            // lastIndexOf gives -1 when a separator is absent, so max(-1,-1)+1 = 0 keeps the whole
            // name; for "C:\dir\jobs.sfb" the last '\' is at index 6, giving "jobs.sfb".
            stFileName = stFileName.substring(Math.max(stFileName.lastIndexOf('/'),
                    stFileName.lastIndexOf('\\')) + 1);
            // The suffix check is case-sensitive, so "JOBS.SFB" is rejected; returning here
            // happens before the stream is opened, so finally finds it null.
            if (!stFileName.endsWith(".sfb")) {
                _oMsgError.showText("Error: File must be end with \".sfb\" and be a jar archive");
                return;
            }

            // The stream is assigned before the upload, so finally closes it even when uploadMAR
            // throws.
            oISTaskBind = oEvent.getInputStream();
            TaskBeanAccess oTBAccess = new TaskBeanAccess();
            oTBAccess.uploadMAR(stFileName, oISTaskBind);
           // Reached only when uploadMAR returns without an IOException.
           _oStatusLabel.showText("Success: Bundle " + stFileName + " uploaded");

        } catch (FileNotFoundException ex) {
            // FileNotFoundException is a subclass of IOException, so it has to be caught first;
            // both branches give the same message.
            _oMsgError.showText("Error: Problem reading file: " + ex.getMessage());
        } catch (IOException ex) {
            _oMsgError.showText("Error: Problem reading file: " + ex.getMessage());
        } finally {
            if (oISTaskBind != null) {
                try {
                    // A failure on close is swallowed so it cannot replace the success or error
                    // message already shown.
                    oISTaskBind.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * nextapp.echo.filetransfer.event.UploadListener#invalidFileUpload(nextapp
     * .echo.filetransfer.event.UploadEvent)
     */
    public void invalidFileUpload(UploadEvent oEvent) {
        // Clear messages
        _oMsgError.hide();
        _oStatusLabel.hide();

        // Invalid uploads are reported through the status label rather than the error label.
        _oStatusLabel.showText("Invalid file upload: " + oEvent.getFileName());
   }

}
