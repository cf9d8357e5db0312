package dranovel.jobserver.gwtapp.appletrun.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

import jjax.client.ui.ClientConfig;

/**
 * Singleton with support for creating AppletRunRPCAsync instance
 */
public class AppletRunAsyncHelper {

	/**
	 * Holds singleton instance
	 */
	private static AppletRunAsyncHelper _oSelf = null;
	
	/**
	 * Servlet name
	 */
	private static final String SERVLET_NAME = "rpcservices/appletrunrpcservice";
	
	/**
	 *Holds AppletRunRPCAsync instance
	 */
	private AppletRunRPCAsync _oAsyncRPCObj = null;
	
	/**
	 * 
	 * @return singleton
	 */
	public static AppletRunAsyncHelper getInstance(){
		
		if (_oSelf == null){
			String sEntryPoint = "/" + ClientConfig.getInstance().getWebappName() + "/" + SERVLET_NAME;
			_oSelf = new AppletRunAsyncHelper(sEntryPoint);
		}
		return _oSelf;
		
	}
	
	/**
	 * Prevent instantiation
	 *
	 */
	private AppletRunAsyncHelper(){}
	
	/**
	 * With support for specifying entry point 
	 *
	 */
	private AppletRunAsyncHelper(String aEntryPoint){
		_oAsyncRPCObj = (AppletRunRPCAsync)GWT.create(AppletRunRPC.class);
		((ServiceDefTarget)_oAsyncRPCObj).setServiceEntryPoint(aEntryPoint);
	}
	
	/**
	 * @return Async instance
	 */
	public AppletRunRPCAsync getAsync(){
		return _oAsyncRPCObj;
	}
}
