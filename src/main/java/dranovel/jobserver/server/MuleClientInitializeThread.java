/*
 * Background thread that loads and instantiates a Mule client setup class through a supplied class
 * loader. Any failure is logged and recorded for isError.
 */
package dranovel.jobserver.server;

import dranovel.jobserver.core.log.StartupLog;

public class MuleClientInitializeThread extends Thread {
	
	private ClassLoader _oMuleCL = null;
	private boolean _bError = false;
	
	/**
	 * Reads false until run catches a failure, so check it only after the thread has finished.
	 */
	public boolean isError() {
		return _bError;
	}

	public void execute(ClassLoader oMuleCL) throws Exception {
		_oMuleCL = oMuleCL;		
		this.start();
	}
	
	@Override
	public void run() {
		try {
			Thread.currentThread().setContextClassLoader(_oMuleCL);
			@SuppressWarnings("unused")
			Object obj = Class.forName("dranovel.jobserver.muleutil.MuleClientInitializeSetup", true, _oMuleCL).newInstance();
		} catch (Throwable e) {
			StartupLog.getInstance().logError("Problem loading/configuring MuleClient Context", e);
			_bError = true;
		}
	}
}
