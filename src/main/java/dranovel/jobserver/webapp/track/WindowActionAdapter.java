/*
 * ReportingAdapter driven by ViewButton clicks from a JobLogPanelTab. A click stores the button's
 * run and job ids and opens one popup window holding a card container with the same summary, log,
 * output, input and runtime views as TrackReportAppPane. Unlike that pane, the ids come from the
 * clicked button rather than the session, and the server-running flag is read from the main tab.
 * Closing the popup drops the window and container and resets the ids, so the next click builds a
 * fresh popup.
 */
package dranovel.jobserver.webapp.track;

import nextapp.echo.ContentPane;
import nextapp.echo.Window;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;
import nextapp.echo.event.WindowEvent;
import nextapp.echo.event.WindowListener;

import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.CardLayoutContainer;

public class WindowActionAdapter implements ActionListener, WindowListener, ReportingAdapter {

    private AuthInstance _oAppInstance = null;
    private JobLogPanelTab _oMainApp = null;

    private long _lCurrentRunId = -1;
    private long _lCurrentJobId = -1;
    private long _lCurrentTaskId = -1;
    private String _stBeanName = null;
    private String _stTaskletName = null;

    private Window _oDetailLogPopupWindow = null;
    private CardLayoutContainer _oCardContainer = null;

    private TaskBeanSummaryPanel _oSummaryPanel = null;
    private TaskBeanDetailPanel _oDetailLogPanel = null;
    private OutputViewerPanel _oOutputViewerPanel = null;
    private InputViewerPanel _oInputViewerPanel = null;
    private RuntimeViewerPanel _oRuntimeViewerPanel = null;

    public WindowActionAdapter(JobLogPanelTab mainApp) {
        super();
        _oMainApp = mainApp;
        _oAppInstance = mainApp._oAppInstance;
    }

    @Override
    public boolean isServerRunning() {
        return _oMainApp._bIsServerRunning;
    }

    public JobLogPanelTab getMainApp() {
        return _oMainApp;
    }
    
    @Override
    public synchronized void actionPerformed(ActionEvent ev) {
        if (ev.getSource() instanceof ViewButton) {
            ViewButton oViewBtn = (ViewButton) ev.getSource();
            // The button's id is taken as the run id. The task id is reset to -1 so that no task
            // from an earlier selection carries over.
            _lCurrentRunId = oViewBtn.getId();
            _lCurrentJobId = oViewBtn.getJobId();
            _lCurrentTaskId = -1;

            // The first click builds the popup. Later clicks reuse it, switch back to the summary
            // and bring it to the front.
            if (_oDetailLogPopupWindow == null) {
                // This initial title is replaced straight away by selectViewTaskBeanSummary. For
                // run id 17, it becomes "Tasklet Summary - 17".
                _oDetailLogPopupWindow =
                        new Window("Tasklet Summary - RunId [" + oViewBtn.getId() + "]");
                _oDetailLogPopupWindow.setDefaultCloseOperation(3);

                _oDetailLogPopupWindow.setVisible(true);
                _oDetailLogPopupWindow.addWindowListener(this);

                _oDetailLogPopupWindow.setWidth(725);
                _oDetailLogPopupWindow.setHeight(525);

                ContentPane appPane = new ContentPane();
                appPane.setBackground(LookFeel.APP_BG_COLOR);
                _oDetailLogPopupWindow.setContent(appPane);

                // The container must be assigned before selectViewTaskBeanSummary, which selects
                // views in it.
                _oCardContainer = new CardLayoutContainer();
                appPane.add(_oCardContainer);

                selectViewTaskBeanSummary();


                _oMainApp.getAppInstance().addWindow(_oDetailLogPopupWindow);
            } else {
                // The existing summary panel is reselected, not rebuilt, so it can reach the new
                // ids only through this adapter's getters.
                selectViewTaskBeanSummary();
                _oDetailLogPopupWindow.toFront();
            }
        }
    }

    @Override
    public String getJobName() {
        // This adapter has no job name to report, so it always returns null.
        return null;
    }

    @Override
    public long getRunId() {
        return _lCurrentRunId;
    }

    @Override
    public long getJobId() {
        return _lCurrentJobId;
    }

    @Override
    public long getTaskId() {
        return _lCurrentTaskId;
    }

    @Override
    public void setTaskId(long taskId) {
        _lCurrentTaskId = taskId;
    }

    @Override
    public String getBeanName() {
        return _stBeanName;
    }

    @Override
    public void setBeanName(String stBeanName) {
        _stBeanName = stBeanName;
    }

    @Override
    public String getTaskletName() {
        return _stTaskletName;
    }

    @Override
    public void setTaskletName(String stTaskletName) {
        _stTaskletName = stTaskletName;
    }

    @Override
    public void closeWindow() {
        // This is only valid while a popup is open, since windowClosing sets the field to null.
        _oDetailLogPopupWindow.userClose();
    }

    @Override
    public void selectViewTaskBeanSummary() {
        _oDetailLogPopupWindow.setTitle("Tasklet Summary - " + _lCurrentRunId);
        if (_oCardContainer.selectView("summary") == null) {
            _oSummaryPanel = new TaskBeanSummaryPanel(this, _oAppInstance);
            _oCardContainer.addView(_oSummaryPanel, "summary");
            _oCardContainer.selectView("summary");
        }
    }

    @Override
    public void selectViewTaskBeanLog() {
        _oDetailLogPopupWindow.setTitle("Tasklet Detailed Log - " + getTaskletName());
        if (_oCardContainer.selectView("detail") == null) {
            _oDetailLogPanel = new TaskBeanDetailPanel(this);
            _oCardContainer.addView(_oDetailLogPanel, "detail");
            _oCardContainer.selectView("detail");
        }
    }

    @Override
    public void selectViewOutputViewer() {
        _oDetailLogPopupWindow.setTitle("Tasklet Output Viewer - " + getTaskletName());
        if (_oCardContainer.selectView("output") == null) {
            _oOutputViewerPanel = new OutputViewerPanel(this);
            _oCardContainer.addView(_oOutputViewerPanel, "output");
            _oCardContainer.selectView("output");
        }
    }
    
    @Override
    public void selectViewInputViewer() {
        _oDetailLogPopupWindow.setTitle("Tasklet Input Viewer - " + getTaskletName());
        if (_oCardContainer.selectView("input") == null) {
            _oInputViewerPanel = new InputViewerPanel(this);
            _oCardContainer.addView(_oInputViewerPanel, "input");
            _oCardContainer.selectView("input");
        }
    }
    
    @Override
    public void selectViewRuntimeViewer() {
        _oDetailLogPopupWindow.setTitle("Tasklet Runtime Viewer - " + getTaskletName());
        if (_oCardContainer.selectView("runtime") == null) {
            _oRuntimeViewerPanel = new RuntimeViewerPanel(this);
            _oCardContainer.addView(_oRuntimeViewerPanel, "runtime");
            _oCardContainer.selectView("runtime");
        }
    }

    public void windowClosed(WindowEvent e) {
        windowEvent(e);
    }

    public void windowClosing(WindowEvent e) {
        windowEvent(e);
        if (_oCardContainer != null) {
            // Removing the views empties the container. The panel fields still point at the old
            // panels, but the next popup gets a new container, so each view is built again on
            // first use.
            _oCardContainer.removeAll();
        }
        _oCardContainer = null;
        _oDetailLogPopupWindow = null;
        // Only the ids are reset. The bean name and tasklet name keep their last values.
        resetComponents();
    }

    public void windowEvent(WindowEvent ev) {
        // intentionally does nothing
        WindowEvent wev = ev;
    }

    public void windowOpened(WindowEvent e) {
        windowEvent(e);
    }

    private void resetComponents() {
        _lCurrentRunId = -1;
        _lCurrentJobId = -1;
        _lCurrentTaskId = -1;
    }
}
