/*
 * Serializable holder for a run id and a job id; both start at -1 until the constructor assigns
 * them.
 */
package dranovel.jobserver.core.flow;

import java.io.Serializable;

public class QueueErrorInfo  implements Serializable {
    protected long _lRunId = -1;
    protected long _lJobId = -1;
    
    public QueueErrorInfo(long lRunId,long lJobId) {
        _lRunId = lRunId;
        _lJobId = lJobId;
    }
    public long getRunId() {
        return _lRunId;
    }
    public long getJobId() {
        return _lJobId;
    }
}
