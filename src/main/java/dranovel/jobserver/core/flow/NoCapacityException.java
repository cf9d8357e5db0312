package dranovel.jobserver.core.flow;

/**
 * Thrown when no run slot is free for the next job.
 */
public class NoCapacityException extends Exception {

	public NoCapacityException() {
		super();
	}
}
