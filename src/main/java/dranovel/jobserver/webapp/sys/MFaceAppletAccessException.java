/*
 * Checked exception whose message the starter servlet shows on its error page.
 */
package dranovel.jobserver.webapp.sys;

public class MFaceAppletAccessException extends Exception {
	public MFaceAppletAccessException(String stMessage) {
		super(stMessage);
	}
}
