/*
 * Serializable pair of flags recording whether errors or warnings occurred.
 */
package dranovel.jobserver.core.flow;

import java.io.Serializable;

public class TaskMsgStatus implements Serializable {
	public boolean errors = false;
	public boolean warnings = false;
}
