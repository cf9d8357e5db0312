package dranovel.jobserver.core.view;

import java.io.Serializable;

/**
 * A model object to hold the average and max times that a job runs.
 */
public class StatsSummaryModel implements Serializable{
    
    /**
     * Durations are in milliseconds, with averages truncated to whole ms. All are zero when
     * iRecordCount is 0.
     */
    public int iRecordCount =0;
    public long lAvgRunToSched = 0;
    public long lAvgQueueToStart = 0;
    public long lAvgStartToEnd = 0;
    public long lMaxRunToSched = 0;
    public long lMaxQueueToStart = 0;
    public long lMaxStartToEnd = 0;
    
}
