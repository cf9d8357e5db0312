package dranovel.jobserver.util;

import dranovel.wgf.base.WebLog;

/**
 * Starts or configures the Mule Business Service in its own thread
 * using the Mule class loader.
 */
public class MuleWebServerConfig extends Thread {
	private ClassLoader _oMuleCL = null;
	private boolean _bError = false ;

	public MuleWebServerConfig() {

	}

	public boolean isError()
	{
		return _bError ;
	}
	
	/**
	 * 
	 * @param oMuleCL
	 * 
	 * @throws Exception
	 */
	public void execute(ClassLoader oMuleCL) throws Exception {
		_oMuleCL = oMuleCL;
		// Run the Mule setup in its own thread and return straight away,
		// just go fire and forget
		start();
	}

	@Override
	public void run() {
		try {
			Thread.currentThread().setContextClassLoader(_oMuleCL);
			Class.forName("dranovel.jobserver.muleutil.MuleWebServerClassLoadSetup", true, _oMuleCL).newInstance();
		} catch (Throwable e) {
			WebLog.getInstance().logError("Problem starting/configuring Mule", e);
			_bError = true ;
		}
	}

}
