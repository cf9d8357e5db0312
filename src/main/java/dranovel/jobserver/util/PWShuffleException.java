/*
 * Checked exception that wraps any failure from PWShuffler setup or cipher calls.
 */
package dranovel.jobserver.util;

public class PWShuffleException extends Exception {

	public PWShuffleException(Throwable e) {
		super(e);
	}

}
