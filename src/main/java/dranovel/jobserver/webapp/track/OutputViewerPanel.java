/*
 * Builds a panel that shows the output JavaBean of one tasklet run, picked by the job, run and
 * task ids and the bean name it copies from a ReportingAdapter. The constructor lays out a
 * caption, run and job labels, three buttons, a hidden red error label and an empty container,
 * then calls generateViewer to fill the container. Later, selectionChange reloads only when the
 * adapter reports a different task or run, while the Refresh button and refreshUI always reload.
 * The Close and Back buttons hand control back to the adapter, and each action first hides any
 * earlier error so that only the latest failure stays on screen.
 */
package dranovel.jobserver.webapp.track;

import echopoint.PushButton;

import java.io.File;

import nextapp.echo.Color;
import nextapp.echo.Container;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import org.nortera.bundle.client.ui.BaseIOViewer;

import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.TaskBeanAccess;
import dranovel.jobserver.util.EJobServerProxy;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.NameValueLabel;
import dranovel.jobserver.webapp.common.OutputJavaBeanViewerPanel;
import dranovel.jobserver.webapp.common.TaskBeanLoadException;
import dranovel.wgf.base.SelectableViewListener;
import dranovel.wgf.base.WebLog;

public class OutputViewerPanel extends Panel implements
        SelectableViewListener, ActionListener {

    private static final Font TITLE_FONT = new Font(Font.ARIAL, 1, 14);

    // Model attributes
    private long _lCurrentRunId = -1;
    /**
     * The ids start at -1 and hold the snapshot last read from the adapter; selectionChange
     * compares them with the adapter's current values to decide whether to reload.
     */
    private long _lCurrentTaskId = -1;
    private long _lCurrentJobId = -1;
    private String _stBeanName = null;

    // UI Comp
    private Container _oViewContainer = new Container();
    /**
     * Supplies ids and names and receives navigation requests; the constructor calls it at once,
     * so it must not be null.
     */
    private ReportingAdapter _oAdapter = null;

    // Controller
    private boolean _bDirty = false;

    // UI Status Comp
    private NameValueLabel _oJobRunIdLabel = null;
    private NameValueLabel _oJobNameLabel = null;
    private Label _oErrorMsg = new Label();

    // ----------------------------------------------------------

    private OutputViewerPanel() {
    };

    public OutputViewerPanel(ReportingAdapter oAdapter) {
        super();

        // Model attributes
        _oAdapter = oAdapter;
        _lCurrentRunId = _oAdapter.getRunId();
        _lCurrentJobId = _oAdapter.getJobId();
        _lCurrentTaskId = _oAdapter.getTaskId();
        _stBeanName = _oAdapter.getBeanName();

        Panel oCaptionPanel = new Panel();
        oCaptionPanel.setHorizontalAlignment(4);
        Label lblCaption = new Label("Tasklet Output Viewer");
        lblCaption.setFont(TITLE_FONT);
        oCaptionPanel.add(lblCaption);
        add(oCaptionPanel);

        add(Filler.createVerticalStrut(5));

        // Status labels
        Grid gridStatus = new Grid();
        _oJobRunIdLabel = new NameValueLabel("Run ID:", String.valueOf(oAdapter
                .getRunId()));
        _oJobNameLabel = new NameValueLabel("Job Name:", String
                .valueOf(oAdapter.getJobName()));

        gridStatus.add(0, 0, _oJobRunIdLabel);
        gridStatus.add(1, 0, Filler.createHorizontalStrut(5));
        gridStatus.add(2, 0, _oJobNameLabel);

        // separator
        gridStatus.add(0, 1, Filler.createVerticalStrut(3));

        add(gridStatus);

        add(Filler.createVerticalStrut(5));

        // Buttons
        PushButton btnBackToSummary = new PushButton(
                "<-- Back To Tasklet Summary");
        btnBackToSummary.setActionCommand("back_to_summary");
        btnBackToSummary.addActionListener(this);
        add(btnBackToSummary);

        PushButton btnRefresh = new PushButton("Refresh");
        btnRefresh.setActionCommand("inview_refresh");
        btnRefresh.addActionListener(this);
        add(btnRefresh);

        PushButton btnClose = new PushButton("Close");
        btnClose.setActionCommand("inview_close");
        btnClose.addActionListener(this);
        add(btnClose);

        _oErrorMsg.setForeground(Color.RED);
        _oErrorMsg.setVisible(false);
        this.add(_oErrorMsg);

        add(Filler.createVerticalStrut(10));

        this.add(_oViewContainer);

        this.add(Filler.createVerticalStrut(10));

        generateViewer();
    }

    // ----------------------------------------------------------

    public void setDirty() {
        // Marks the view stale so that the next selectionChange call checks the ids even when its
        // force flag is false; that call clears the mark whether or not a reload follows.
        _bDirty = true;
    }

    // ----------------------------------------------------------

    public void selectionChange(boolean forceFlag) {
        // If user selects the java bean viewer view
        if (forceFlag || _bDirty) {
            _bDirty = false;
            // Only a different task id or run id triggers a reload, so a change in job id or bean
            // name alone leaves the view as it is. For example, moving from run 12 task 3 to run
            // 12 task 4 reloads, while run 12 task 3 again does not.
            if (_lCurrentTaskId != _oAdapter.getTaskId()
                    || _lCurrentRunId != _oAdapter.getRunId()) {
                // Clear the user selection status
                if (_oErrorMsg.isVisible()) {
                    _oErrorMsg.setVisible(false);
                }

                // Read model attributes
                _lCurrentRunId = _oAdapter.getRunId();
                _lCurrentJobId = _oAdapter.getJobId();
                _lCurrentTaskId = _oAdapter.getTaskId();
                _stBeanName = _oAdapter.getBeanName();

                // set label
                _oJobRunIdLabel.setText(String.valueOf(_lCurrentRunId));
                _oJobNameLabel.setText(_oAdapter.getJobName());

                // generate the viewer
                generateViewer();
            }
        }
    }

    // ----------------------------------------------------------

    private void generateViewer() {

        // generate the viewer
        _oViewContainer.removeAll();

        // The task bean directory depends only on the job id and is passed to the viewer along
        // with the bean.
        File oTbDir = EJobServerProxy.getInstance().getTaskBeanPersistentDir(
                _lCurrentJobId);
        TaskBeanAccess taskAccess = new TaskBeanAccess();

        Object oJavaBean = null;
        // A ServerTxException is logged against the error label and leaves the bean null, so
        // control falls through to the no-bean notice below.
        try {
            oJavaBean = taskAccess.readOutputJavaBean(_lCurrentJobId,
                    _lCurrentRunId, _lCurrentTaskId, _stBeanName);
        } catch (ServerTxException e) {
            AppLog.logMsg(_oErrorMsg, e);
        }

        // A null bean, whether absent or unreadable, adds a notice, but the viewer is still built
        // and loaded next.
        if (oJavaBean == null) {
            Label lbl = new Label("(No Output JavaBean Available)");
            lbl.setForeground(Color.BLUE);
            _oViewContainer.add(lbl);
        }

        OutputJavaBeanViewerPanel oViewer = new OutputJavaBeanViewerPanel();

        try {
            // The viewer joins the container only if loading succeeds; on TaskBeanLoadException
            // the container holds at most the no-bean notice, and the message is shown in red and
            // logged.
            oViewer.loadViewer(_stBeanName, oJavaBean, oTbDir, BaseIOViewer.Mode.NORMAL,
                    _lCurrentJobId, _lCurrentRunId, _lCurrentTaskId);
            _oViewContainer.add(oViewer);
        } catch (TaskBeanLoadException e) {
            // Display to user
            _oErrorMsg.setVisible(true);
            _oErrorMsg.setText("Error: " + e.getMessage());
            WebLog.getInstance().logError("Error: " + e.getMessage(), e);
        }
    }

    // ----------------------------------------------------------

    public void actionPerformed(ActionEvent e) {

        // Clear the user selection status
        if (_oErrorMsg.isVisible()) {
            _oErrorMsg.setVisible(false);
        }

        // Commands are matched against the strings set on the three buttons in the constructor;
        // any other command only clears the error label.
        if (e.getActionCommand().equals("inview_close")) {
            _oAdapter.closeWindow();
        } else if (e.getActionCommand().equals("inview_refresh")) {
            generateViewer();

        } else if (e.getActionCommand().equals("back_to_summary")) {
            _oAdapter.selectViewTaskBeanSummary();
        }
    }

    // ----------------------------------------------------------
    /**
     * Re generates the view
     */
    public void refreshUI() {
        // Same effect as the Refresh button, for callers outside the panel.
        if (_oErrorMsg.isVisible()) {
            _oErrorMsg.setVisible(false);
        }
        generateViewer();
    }

    // ----------------------------------------------------------

}
