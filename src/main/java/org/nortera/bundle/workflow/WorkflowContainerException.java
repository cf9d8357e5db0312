package org.nortera.bundle.workflow;

/**
 * A WorkflowContainer request could not be carried out.
 */
public class WorkflowContainerException extends RuntimeException {

	public WorkflowContainerException(String stMsg) {
		super(stMsg);
	}
}
