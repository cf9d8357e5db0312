package org.nortera.bundle.workflow;

import java.util.Calendar;
import java.util.Map;

import javax.mail.Session;

/**
 * Server services for a tasklet: starting other jobs and sending mail.
 */
public interface WorkflowContainer {
	/**
	 * Returns the id of the new run.
	 */
	public long runJob(long lJobId, int iEnvNum, Map<String, Object> mapJobParams) throws NoRightsToActionException, WorkflowContainerException;
	public long runJob(long jobId, int iEnvNum, Map<String, Object> mapJobParams, Calendar calStartDate, Calendar calEndDate) throws NoRightsToActionException, WorkflowContainerException;
	public Session getEmailSession();
	public void sendEmailJobAlert(String msg);
}
