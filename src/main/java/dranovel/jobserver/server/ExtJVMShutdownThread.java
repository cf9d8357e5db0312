package dranovel.jobserver.server;

/**
 * A Thread can be started only once, so each instance serves exactly one exit call.
 */
public class ExtJVMShutdownThread extends Thread {

	private int _iExitMode = 5;

	/**
	 * Blocked so the thread can only be launched through the exit methods, which set the exit code
	 * first.
	 */
	@Override
	public void start() {
		throw (new RuntimeException("Can't start thread from here."));
	}

	public void exitKill() {
		this._iExitMode = 1;
		super.start();
	}

	public void exitShutdown() {
		this._iExitMode = 2;
		super.start();
	}

	public void exitFailure() {
		// Leaves the default exit code of 5.
		super.start();
	}

	public void exitNormal() {
		this._iExitMode = 0;
		super.start();
	}

	@Override
	public void run() {
		this.exitNow();
	}

	private void exitNow() {
		try {
			sleep(50); // give other threads time to finish up and let calling methods get return value sent back to server.
		} catch (Exception ex) {
		} finally {
			System.exit(_iExitMode);
		}
	}
}
