package dranovel.jobserver.gwtapp.demoapp.client.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

import jjax.client.ui.ClientConfig;

/**
 * TODO Application Override 
 * This class is used to create Service Entry Point
 * 
 *
 */
public class DemoAppAsyncHelper {

	/**
	 * Holds singleton instance
	 */
	private static DemoAppAsyncHelper _oSelf = null;
	
	/**
	 * Servlet name
	 */
	private static final String SERVLET_NAME = "rpcservices/demoapprpcservice";
	
	/**
	 *Holds DemoAppRPCAsync instance
	 */
	private DemoAppRPCAsync _oAsyncRPCObj = null;
	
	/**
	 * 
	 * @return singleton
	 */
	public static DemoAppAsyncHelper getInstance(){
		
		if (_oSelf == null){
			String sEntryPoint = "/" + ClientConfig.getInstance().getWebappName() + "/" + SERVLET_NAME;
			_oSelf = new DemoAppAsyncHelper(sEntryPoint);
		}
		return _oSelf;
		
	}
	
	/**
	 * Prevent instantiation
	 *
	 */
	private DemoAppAsyncHelper(){}
	
	/**
	 * With support for specifying entry point 
	 *
	 */
	private DemoAppAsyncHelper(String aEntryPoint){
		_oAsyncRPCObj = (DemoAppRPCAsync)GWT.create(DemoAppRPC.class);
		((ServiceDefTarget)_oAsyncRPCObj).setServiceEntryPoint(aEntryPoint);
	}
	
	/**
	 * @return Async instance
	 */
	public DemoAppRPCAsync getAsync(){
		return _oAsyncRPCObj;
	}
}
