/*
 * Checked exception declared by the next-run calculation; the scheduling worker catches it and
 * pauses that job.
 */
package dranovel.jobserver.core.flow;

public class SchedNextDateCalcException extends Exception {
	
	public SchedNextDateCalcException(String errMsg) {
		super(errMsg);
	}
	
	public SchedNextDateCalcException(String errMsg, Throwable t) {
		super(errMsg, t);
	}
}
