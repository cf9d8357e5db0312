/*
 * Reached through JobContext, either from its summary list or by tasklet id; three enums classify
 * how the tasklet ended, alongside its timing and custom status fields.
 */
package org.nortera.bundle.workflow;

import java.util.Date;

/**
 * Read-only result of a tasklet that has run in the current job run.
 */
public interface TaskletOutputSummary {

	public enum ExitStatus { PROCESSING, COMPLETED, FAILURE, DISABLED, TERMINATED, PENDING_APPROVAL }

	/**
	 * ExitState has the same constants as ExitStatus but is a separate type, so comparing across
	 * the two needs name(), not ==.
	 */
	public enum ExitState { PROCESSING, COMPLETED, FAILURE, DISABLED, TERMINATED, PENDING_APPROVAL }

	public enum ExitCondition { NA, NORMAL, EXIT_JOB, FAILURE_CONTINUE, INTERNAL_ERROR, KILL_JOB, SYSTEM_SHUTDOWN }

	public long getID();
	public int getOrder();
	public String getName();
	public String getDescription();
	public String getType();
	public Date getStartTime();
	public Date getEndTime();
	public boolean isError();
	public boolean isWarning();
	public boolean isDisabled();
	public boolean isFailure();
	public ExitStatus getExitStatus();
	public ExitState getExitState();
	public ExitCondition getExitCondition();
	/**
	 * An Integer, so null can tell an unset status apart from 0.
	 */
	public Integer getUserExitStatus();
	public String getUserExitMsg();
	public Integer getCustomStatusCode();
	public String getCustomStatusMessage();
}
