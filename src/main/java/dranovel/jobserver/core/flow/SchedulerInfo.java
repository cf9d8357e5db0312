/*
 * Serializable holder for one scheduler's settings, including test-mode settings read by
 * setTimeMachineProperties, which multiplies the jump and wait times, given in seconds, by 1000.
 */
package dranovel.jobserver.core.flow;

import java.io.Serializable;
import java.util.Calendar;

public class SchedulerInfo implements Serializable{
    public boolean bIsTestMode = false;
    public long lTestModeJumpTime = 3600L;
    public long lTestModeWaitTime = 60L;
    public Calendar calRefTime = null;
    public boolean bDisableJobs = false;
    public Calendar calSchedWakupTime = null;
    public boolean bIsSchedulerEnabled = false;

    public SchedulerInfo(){}
    
}
