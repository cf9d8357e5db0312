package dranovel.jobserver.core.flow;

import java.io.Serializable;

/**
 * 
 * <p>Title: JobKey</p>
 * <p>Description: A unique key that defines a run in the Workbench</p>
 * 
 */
public class JobKey implements Serializable {
  private long _lJobId = -1l;
  private long _lPartitionId = -1l;
  
  /**
   * Pairs a job id with a partition id. Without equals or hashCode overrides, keys compare by
   * identity.
   */
  public JobKey(long lJobId, long lPartitionId) {
    _lJobId = lJobId;
    _lPartitionId = lPartitionId;
  }
  public long getJobID() { 
    return _lJobId;
  }
  public long getPartitionID() {
    return _lPartitionId;
  }
}
