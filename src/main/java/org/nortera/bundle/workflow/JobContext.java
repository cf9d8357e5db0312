package org.nortera.bundle.workflow;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.mule.api.MuleException;
import org.mule.module.client.MuleClient;

/**
 * The job run a tasklet belongs to: identity, dates, directories, shared attributes, results of
 * earlier tasklets and the run's custom status.
 */
public interface JobContext {
	public long getID();
	public long getRunID();
	public String getName();
	public String getDescription();
	public Date getRunDate();
	public Date getSchedDate();
	public Date getStartDateRange();
	public Date getEndDateRange();
	public String getUserName();
	public String getRuntimePath();
	public String getPersistentPath();
	/**
	 * Throws JobDeathException once the run has been killed.
	 */
	public void checkpoint();
	public boolean isError();
	public boolean isWarning();
	public List<TaskletOutputSummary> getTaskletOutputSummaryList();
	/**
	 * Null if that tasklet has not run yet.
	 */
	public TaskletOutputSummary getTaskletOutputSummary(long id);
	public Object getAttribute(String stName);
	public void setAttribute(String stName, Object value);
	public Set<String> getAttributeNames();
	public void setUserExitStatus(int code);
	public Integer getUserExitStatus();
	public void setUserExitMsg(String msg);
	public String getUserExitMsg();
	public void setCustomStatusCode(int code);
	public Integer getCustomStatusCode();
	public void setCustomStatusMessage(String msg);
	public void setCustomStatus(int code, String msg);
	public String getCustomStatusMessage();
	public WorkflowContainer getWorkflowContainer();
	public JobDependencyRule getDependencyRule(String ruleName);
	public MuleClient getMuleClient() throws MuleException;
	public boolean isRetry();
	public int getRetryConfig();
}
