package org.nortera.bundle.workflow;

/**
 * Thrown by a tasklet to stop the job until it is approved. Not allowed in concurrent tasklets.
 */
public class TaskletApprovalException extends RuntimeException {

	public TaskletApprovalException(String stMsg) {
		super(stMsg);
	}
}
