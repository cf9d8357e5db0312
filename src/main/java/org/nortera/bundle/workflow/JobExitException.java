package org.nortera.bundle.workflow;

/**
 * Thrown by a tasklet to end the job normally, skipping the remaining tasklets.
 */
public class JobExitException extends RuntimeException {

	public JobExitException(String stMsg) {
		super(stMsg);
	}
}
