package org.nortera.bundle.workflow;

/**
 * Thrown at a checkpoint once the job run has been killed; ends the run.
 */
public class JobDeathException extends RuntimeException {

	public JobDeathException(String stMsg) {
		super(stMsg);
	}
}
