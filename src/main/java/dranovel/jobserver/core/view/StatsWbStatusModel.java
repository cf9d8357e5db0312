package dranovel.jobserver.core.view;

import java.io.Serializable;
import java.util.Date;

/**
 * Data holder for the Waitbox control.  Used to get the run date, job name and run id of runs which
 * take longer than "nminutes" minutes. 
 */
public class StatsWbStatusModel implements Serializable {
    
    /**
     * -1 and null mark values not yet set.
     */
    public long idRun = -1;
    public Date dtRun = null;
    public String stJobName = null;
    public long idJob = -1;
    public long lRunToSchedDuration = -1;
    public long lQueueToStartDuration = -1;
    public long lStartToEndDuration = -1;
}
