/*
 * Collects the outcome of importing one job or template: its name, the source and new IDs, a
 * newline-joined message log and two flags that record a fall-back to the default partition or
 * group.
 */
package dranovel.jobserver.access;

public class JobImportResult
{

    private String jobName = null;
    /**
     * Both IDs start at -1 until their setters are called.
     */
    private long sourceJobID = -1;
    private String msg = "";
    private boolean jobType = false;                    //true=job, false=template
    private long jobID = -1L;
    private boolean useDefaultPartition = false;        //indicates that default partition was required by import procedure
    private boolean useDefaultGroup = false;            //indicates that default group was required by import procedure

    /**
     * Appends a message, putting a newline only between entries, so adding "a" then "b" gives
     * "a\nb" with no leading or trailing newline.
     */
    public void addResultMsg(String sMsg)
    {
        if (msg.length() > 0)
        {
            msg += "\n";
        }
        msg += sMsg;
    }

    public String getResultMsg()
    {
        return msg;
    }

    public void setJobType(boolean bType)
    {
        jobType = bType;
    }

    public boolean getJobType()
    {
        return jobType;
    }

    /**
     * Same value as getJobType: true means job, false means template.
     */
    public boolean isJob()
    {
        return jobType;
    }

    public long getSourceJobID()
    {
        return sourceJobID;
    }

    public void setSourceJobID(long lSourceJobID)
    {
        this.sourceJobID = lSourceJobID;
    }

    public long getJobID()
    {
        return jobID;
    }

    public void setJobID(long lJobID)
    {
        this.jobID = lJobID;
    }

    /**
     * The default-partition and default-group flags can only be switched on; nothing clears them
     * once set.
     */
    public void setUseDefaultPartition()
    {
        useDefaultPartition = true;
    }

    public boolean isUseDefaultPartition()
    {
        return useDefaultPartition;
    }

    public void setUseDefaultGroup()
    {
        useDefaultGroup = true;
    }

    public boolean isUseDefaultGroup()
    {
        return useDefaultGroup;
    }

    public void setJobName(String sValue)
    {
        jobName = sValue;
    }

    public String getJobName()
    {
        return jobName;
    }
}
