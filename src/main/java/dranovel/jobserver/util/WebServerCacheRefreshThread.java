package dranovel.jobserver.util;

import dranovel.jobserver.access.ServerAccess;
import dranovel.wgf.base.WebLog;

/**
 * Needed for the system alert emailing ability. Runs in the background and rescans the database for a new config.. 
 * Every sleeptime seconds
 */
public class WebServerCacheRefreshThread extends Thread {

	private boolean _bActive = true;

	private long _lSleepTime = 30 * 1000; // default 30 seconds

	private WebServerCacheRefreshThread() {
		super();
	}

	public WebServerCacheRefreshThread(int aiSleepTimeSeconds) {
		_lSleepTime = aiSleepTimeSeconds * 1000;
	}

	/**
	 * The main loop..
	 **/
	@Override
	public void run() {
		while (_bActive) {
			loop();
		}
	}

	/**
	 * Wait for the sleep time or a wakeup event, then refresh.
	 */
	private synchronized void loop() {

		try {
			if (!_bActive) {
				return;
			}
			wait(_lSleepTime);
			doTheDeed();
		} catch (java.lang.InterruptedException aIE) {
		} catch (Throwable aTr) {
			WebLog.getInstance().logError("Problem during Alert processing", aTr);
		}
	}

	private void doTheDeed() {
		ServerAccess access = new ServerAccess();
		try {
			access.reloadSystemEmailCache();
			ResourceFactory.getInstance().syncTimeZone();
		} catch (Exception e) {
			WebLog.getInstance().logError("Problem accessing database when loading SystemEmail info", e);
		}

	}

	public synchronized void shutdownThread() {
		_bActive = false;
		notifyAll();
	}

}
