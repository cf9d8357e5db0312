package org.nortera.bundle.workflow;

/**
 * Internal server failure while running a tasklet; fails the job.
 */
public class TaskletProcessingError extends Error {

	public TaskletProcessingError(String stMsg) {
		super(stMsg);
	}

	public TaskletProcessingError(String stMsg, Throwable oCause) {
		super(stMsg, oCause);
	}
}
