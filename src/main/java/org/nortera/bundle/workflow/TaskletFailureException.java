package org.nortera.bundle.workflow;

/**
 * Fails the tasklet; the job goes on or stops according to the tasklet's error dependency.
 */
public class TaskletFailureException extends RuntimeException {

	public TaskletFailureException(String stMsg) {
		super(stMsg);
	}

	public TaskletFailureException(String stMsg, Throwable oCause) {
		super(stMsg, oCause);
	}
}
