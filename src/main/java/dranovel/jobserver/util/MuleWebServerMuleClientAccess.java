package dranovel.jobserver.util;

import com.caucho.hessian.client.HessianProxyFactory;

/**
 * Calls on the main web server's JobServerService over Hessian.
 */
public class MuleWebServerMuleClientAccess {
	private static MuleWebServerMuleClientAccess _oSelf = null;
	private ClassLoader _oMuleCL = null;

	private MuleWebServerMuleClientAccess(ClassLoader oMuleCL) {
		_oMuleCL = oMuleCL;
	}

	private MuleWebServerMuleClientAccess() {
	}

	public static void initInstance(ClassLoader oMuleCL) {
		if (_oSelf != null)
			return;
		_oSelf = new MuleWebServerMuleClientAccess(oMuleCL);
	}

	public static MuleWebServerMuleClientAccess getInstance() {
		if (_oSelf == null)
			_oSelf = new MuleWebServerMuleClientAccess();
		return _oSelf;
	}

	/**
	 * 
	 * @param stIP
	 * @return
	 *         <p>
	 *         result of the remote startup script call <br>
	 *         -1 problem starting
	 *         </p>
	 */
	public int invokeStartupScript(String stIP) {
		try {
			String url = ResourceFactory.getInstance().getMainWebServerUrl(stIP);
			HessianProxyFactory factory = new HessianProxyFactory();
			JobServerService oJobService = (JobServerService) factory.create(JobServerService.class, url);
			return oJobService.remoteLaunchStartupScript();
		} catch (Throwable e) {
			return -1;
		}
	}

	/**
	 * 
	 * @param stIP
	 * @return
	 *         <p>
	 *         0 ping responsded<br>
	 *         -1 problem pinging
	 *         </p>
	 */
	public int invokePing(String stIP) {
		try {
			String url = ResourceFactory.getInstance().getMainWebServerUrl(stIP);
			HessianProxyFactory factory = new HessianProxyFactory();
			JobServerService oJobService = (JobServerService) factory.create(JobServerService.class, url);
			oJobService.webserverHeartBeat();
			return 0;
		} catch (Throwable e) {
			return -1;
		}
	}

}
