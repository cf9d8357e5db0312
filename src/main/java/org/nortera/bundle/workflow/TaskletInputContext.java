package org.nortera.bundle.workflow;

import java.util.logging.LogRecord;

/**
 * What a running tasklet reads: its identity, input bean, upstream tasklets and cookies.
 */
public interface TaskletInputContext {
	public long getID();
	public long getOrder();
	public String getName();
	public String getDescription();
	public Object getInputBean();
	public boolean isAssociationFailure();
	public boolean isAssociationError();
	public boolean isAssociationWarning();
	public long[] getAssociatedTasklets();
	public void logMsgToDb(LogRecord oRecord);
	/**
	 * Throws JobDeathException once the run has been killed.
	 */
	public void deathCheckpoint();
	public JobContext getJobContext();
	public String getCookie(String stName, Tasklet.Scope oScope) throws TaskletFailureException;
	public boolean isRetry();
}
