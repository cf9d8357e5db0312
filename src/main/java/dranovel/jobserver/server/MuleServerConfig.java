/*
 * Background thread that loads a Mule setup class through the given class loader. It logs any
 * failure and exposes it through isError.
 */
package dranovel.jobserver.server;

import dranovel.jobserver.core.log.StartupLog;

class MuleServerConfig extends Thread {

	private ClassLoader _oMuleCL = null;
	private boolean _bError = false;
	
	public MuleServerConfig() {
		super();
	}
	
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
			// Class.forName with initialize set to true runs the class's static initializers, then
			// newInstance calls its no-argument constructor; the resulting object is discarded.
			@SuppressWarnings("unused")
			Object obj = Class.forName("dranovel.jobserver.muleutil.MuleClassLoadSetup", true, _oMuleCL).newInstance();
			
		} catch (Throwable e) {
			StartupLog.getInstance().logError("Problem starting/configuring Mule", e);
			_bError = true;
		}
	}

}
