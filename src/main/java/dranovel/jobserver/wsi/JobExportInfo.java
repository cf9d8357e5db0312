package dranovel.jobserver.wsi;

import java.io.Serializable;

/**
 * WSI publishable export of one job: its id, name and job xml.
 * 
 */
public class JobExportInfo implements Serializable {

  private long jobId;
  private String jobName;
  private String jobxml;

  public long getJobId() {
    return jobId;
  }

  public void setJobId(long jobId) {
    this.jobId = jobId;
  }

  public String getJobName() {
    return jobName;
  }

  public void setJobName(String jobName) {
    this.jobName = jobName;
  }

  public String getJobxml() {
    return jobxml;
  }

  public void setJobxml(String jobxml) {
    this.jobxml = jobxml;
  }
}
