/*
 * Content pane of the tracking-report window that switches among a tasklet summary, detailed log,
 * output, input and runtime view in one card container, building each view the first time it is
 * shown. Run id, job id, job name and the server-running flag are read from session attributes
 * whose keys end in the servlet's version tag, and the last parsed values are cached in fields.
 * Task id, bean name and tasklet name are only held here for the panels to set and read. validate
 * re-reads the session and, when the run id has changed, marks every view built so far dirty and
 * returns to the summary.
 */
package dranovel.jobserver.webapp.track;

import nextapp.echo.ContentPane;
import nextapp.echo.Insets;

import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.wgf.acl.UserThreadLocal;
import dranovel.wgf.base.CardLayoutContainer;

class TrackReportAppPane extends ContentPane implements ReportingAdapter {

    private TrackReportInstance _oAppInstance = null;
    private CardLayoutContainer _oCardContainer = null;
    private TaskBeanSummaryPanel _oSummaryPanel = null;
    private TaskBeanDetailPanel _oDetailLogPanel = null;
    private OutputViewerPanel _oOutputViewerPanel = null;
    private InputViewerPanel _oInputViewerPanel = null;
    private RuntimeViewerPanel _oRuntimeViewerPanel = null;

    /**
     * Set by getRunId when the session run id differs from the cached one, and cleared only by
     * validate.
     */
    private boolean _bTrggerRefreshFromStart = false;

    private long _lCurrentRunId = -1;
    private long _lCurrentJobId = -1;
    private String _stCurrentJobName = null;
    private Boolean _bIsServerRunning = false;

    private long _lCurrentTaskId = -1;
    private String _stBeanName = null;
    private String _stTaskletName = null;

    public TrackReportAppPane(TrackReportInstance oAppInstance) {
        super();
        _oAppInstance = oAppInstance;
        setInsets(new Insets(10, 10));
        setBackground(LookFeel.APP_BG_COLOR);

        _oCardContainer = new CardLayoutContainer();
        add(_oCardContainer);

        // These calls prime the cached fields. Because the cached run id starts at -1, a run id
        // such as "42" already in the session sets the refresh flag here, so the first validate
        // marks the views dirty.
        getRunId();
        getJobId();
        isServerRunning();

        _oAppInstance.getMainWindow().setTitle(getRunId() + " - Tasklet Summary");
        selectViewTaskBeanSummary();
    }

    @Override
    public long getRunId() {
        // A missing or unparsable attribute keeps the last cached value. For example, "abc" throws
        // NumberFormatException, which is swallowed, so the previous id (initially -1) is
        // returned.
        String stRunId = (String) UserThreadLocal.getRequest().getSession().getAttribute("js_rid" +
                                                                                         getTagSuffix());
        long lRunId = -1;
        if (stRunId != null) {
            try {
                lRunId = Long.parseLong(stRunId);
                // Comparing against the cache before overwriting it is what detects a new run.
                if (lRunId != _lCurrentRunId) {
                    _bTrggerRefreshFromStart = true;
                }
                _lCurrentRunId = lRunId;
            } catch (NumberFormatException ex) {
            }
        }

        return _lCurrentRunId;
    }

    @Override
    public long getJobId() {
        String stJobId = (String) UserThreadLocal.getRequest().getSession().getAttribute("js_jid" +
                                                                                         getTagSuffix());
        long lJobId = -1;
        if (stJobId != null) {
            try {
                lJobId = Long.parseLong(stJobId);
                _lCurrentJobId = lJobId;
            } catch (NumberFormatException ex) {
            }
        }

        return _lCurrentJobId;
    }

    @Override
    public String getJobName() {
        // Unlike the id getters, this overwrites the cache even when the attribute is absent, so
        // it can return null.
        _stCurrentJobName =
                (String) UserThreadLocal.getRequest().getSession().getAttribute("js_jnm" + getTagSuffix());
        return _stCurrentJobName;
    }

    @Override
    public boolean isServerRunning() {
        String stSrvRunning = (String) UserThreadLocal.getRequest().getSession().getAttribute("js_rng" +
                                                                                              getTagSuffix());
        // The exact value "1" means running and any other value stopped. Absence leaves the cached
        // flag unchanged.
        if (stSrvRunning != null) {
            _bIsServerRunning = stSrvRunning.equals("1");
        }
        return _bIsServerRunning;
    }

    @Override
    public long getTaskId() {
        return _lCurrentTaskId;
    }

    @Override
    public void setTaskId(long lTaskId) {
        _lCurrentTaskId = lTaskId;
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
        _oAppInstance.destoryApp();
    }

    @Override
    public void selectViewTaskBeanSummary() {
        // The summary title uses the run id. The other views use the tasklet name, so
        // setTaskletName must be called before switching to them, or the title reads "null".
        _oAppInstance.getMainWindow().setTitle(getRunId() + " - Tasklet Summary");
        // A null result from selectView is treated as "no view of this name yet". The panel is
        // then built, added under that name and selected, so each view is created at most once per
        // pane.
        if (_oCardContainer.selectView("summary") == null) {
            _oSummaryPanel = new TaskBeanSummaryPanel(this, _oAppInstance);
            _oCardContainer.addView(_oSummaryPanel, "summary");
            _oCardContainer.selectView("summary");
        }
    }

    @Override
    public void selectViewTaskBeanLog() {
        _oAppInstance.getMainWindow().setTitle(getTaskletName() + " - Tasklet Detailed Log");
        if (_oCardContainer.selectView("detail") == null) {
            _oDetailLogPanel = new TaskBeanDetailPanel(this);
            _oCardContainer.addView(_oDetailLogPanel, "detail");
            _oCardContainer.selectView("detail");
        }
    }

    @Override
    public void selectViewOutputViewer() {
        _oAppInstance.getMainWindow().setTitle(getTaskletName() + " - Tasklet Output Viewer");
        if (_oCardContainer.selectView("output") == null) {
            _oOutputViewerPanel = new OutputViewerPanel(this);
            _oCardContainer.addView(_oOutputViewerPanel, "output");
            _oCardContainer.selectView("output");
        }
    }

    @Override
    public void selectViewInputViewer() {
        _oAppInstance.getMainWindow().setTitle(getTaskletName() + " - Tasklet Input Viewer");
        if (_oCardContainer.selectView("input") == null) {
            _oInputViewerPanel = new InputViewerPanel(this);
            _oCardContainer.addView(_oInputViewerPanel, "input");
            _oCardContainer.selectView("input");
        }
    }

    @Override
    public void selectViewRuntimeViewer() {
        _oAppInstance.getMainWindow().setTitle(getTaskletName() + " - Tasklet Runtime Viewer");
        if (_oCardContainer.selectView("runtime") == null) {
            _oRuntimeViewerPanel = new RuntimeViewerPanel(this);
            _oCardContainer.addView(_oRuntimeViewerPanel, "runtime");
            _oCardContainer.selectView("runtime");
        }
    }

    @Override
    public synchronized void update() {
        super.update();
    }

    /**
     * This is synchronized with update so that re-reading the session and resetting the views
     * happen as one step.
     */
    public synchronized void validate() {

        // re-read the session values; a changed run id resets all views to the summary
        getRunId();
        getJobId();
        isServerRunning();

        if (_bTrggerRefreshFromStart) {
            // The flag is cleared first, so later calls do nothing until the run id changes again.
            _bTrggerRefreshFromStart = false;

            _oSummaryPanel.setDirty();
            // Only views that have been opened exist. The summary is built by the constructor, so
            // it is not null-checked.
            if (_oDetailLogPanel != null) {
                _oDetailLogPanel.setDirty();
            }
            if (_oOutputViewerPanel != null) {
                _oOutputViewerPanel.setDirty();
            }
            if (_oInputViewerPanel != null) {
                _oInputViewerPanel.setDirty();
            }
            if (_oRuntimeViewerPanel != null) {
                _oRuntimeViewerPanel.setDirty();
            }
            
            _oAppInstance.getMainWindow().setTitle(getRunId() + " - Tasklet Summary");
            _oCardContainer.selectView("summary");
        }
    }

    /**
     * This suffix is appended to every session key. With a tag of "2", the run id is read from
     * "js_rid2".
     */
    public String getTagSuffix() {
        return _oAppInstance.getTrackReportServlet().getTrackReportInstanceVerTag();
    }
}
