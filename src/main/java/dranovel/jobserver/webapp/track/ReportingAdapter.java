package dranovel.jobserver.webapp.track;

/**
 * Interface that acts an adapter to provide methods for UI views that interact
 * with TaskTracker Reporting component (that contains few views)
 * 
 *
 */

public interface ReportingAdapter {

    // ----------------------------------------------------------

    public String getJobName();

    /**
     * The viewer panels cache run, job and task ids and compare them with these getters to detect
     * a changed selection.
     */
    public long getRunId();

    public long getJobId();

    public boolean isServerRunning();

    public long getTaskId();

    public void setTaskId(long tksid);

    public String getBeanName();

    public void setBeanName(String stBeanName);

    public String getTaskletName();

    public void setTaskletName(String stTaskletName);

    public void closeWindow();

    public void selectViewTaskBeanLog();

    public void selectViewInputViewer();

    public void selectViewOutputViewer();

    public void selectViewRuntimeViewer();

    public void selectViewTaskBeanSummary();

    // ----------------------------------------------------------

}
