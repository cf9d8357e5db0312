package org.nortera.bundle.workflow;

/**
 * What a running tasklet writes: its output bean, custom status, alerts and cookies. The user
 * exit methods are aliases for the custom status methods.
 */
public interface TaskletOutputContext {
	public Object getOutputBean();
	public void setUserExitStatus(int iStatusVal);
	public Integer getUserExitStatus();
	public void setUserExitMsg(String stMsg);
	public String getUserExitMsg();
	public void setCustomStatusCode(int iStatusVal);
	public void setCustomStatusMessage(String stMsg);
	public void setCustomStatus(int iStatusVal, String stMsg);
	public void sendAlert(String stMsg);
	public void sendAlert(String stMsg, Throwable oEx);
	public void saveOutputBeanCheckpoint() throws TaskletFailureException;
	/**
	 * A null value deletes the cookie.
	 */
	public void setCookie(String cookieName, String cookieValue, Tasklet.Scope scope) throws TaskletFailureException;
}
