/*
 * Check box that carries the run, job, partition and agent ids and the run status of the row it
 * selects, so handlers read them from the component.
 */
package dranovel.jobserver.webapp.track;

import nextapp.echo.CheckBox;

/**
 * 
 * Purpose to avoid passing these values around in the code.
 * 
 */
public class SmartCheckBox extends CheckBox {

    /**
     * Ids default to -1 and status to OTHER, which is what the two-argument constructor leaves for
     * partition, agent and status.
     */
    private long _lRunId = -1;
    private long _lJobId = -1;
    private long _lPartitionId = -1;
    private long _lAgentId = -1;
    private RunStatus _enumRunStatus = RunStatus.OTHER;

    public enum RunStatus {
        RUNNING, QUEUED, OTHER
    }

    // ----------------------------------------------------------

    private SmartCheckBox() {
    };

    SmartCheckBox(long lRunId, long lJobId, long lPartitionId, long lAgentId,
            RunStatus enumRunStatus) {
        _lRunId = lRunId;
        _lJobId = lJobId;
        _lPartitionId = lPartitionId;
        _lAgentId = lAgentId;
        _enumRunStatus = enumRunStatus;
    }

    /**
     * With this constructor, isRunning and isQueued both return false, and getPartitionId and
     * getAgentId return -1.
     */
    SmartCheckBox(long lRunId, long lJobId) {
        _lRunId = lRunId;
        _lJobId = lJobId;
    }

    // ----------------------------------------------------------

    public long getAgentId() {
        return _lAgentId;
    }

    public long getRunId() {
        return _lRunId;
    }

    public long getJobId() {
        return _lJobId;
    }

    public long getPartitionId() {
        return _lPartitionId;
    }

    /**
     * True only for RUNNING; isQueued likewise is true only for QUEUED, so OTHER gives false from
     * both.
     */
    public boolean isRunning() {
        if (_enumRunStatus == RunStatus.RUNNING) {
            return true;
        }
        return false;
    }

    public boolean isQueued() {
        if (_enumRunStatus == RunStatus.QUEUED) {
            return true;
        }
        return false;
    }

    // ----------------------------------------------------------

}
