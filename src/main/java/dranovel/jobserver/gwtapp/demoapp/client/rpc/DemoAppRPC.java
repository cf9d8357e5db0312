package dranovel.jobserver.gwtapp.demoapp.client.rpc;

import com.google.gwt.user.client.rpc.RemoteService;

import jjax.client.rpc.WebServiceException;

/**
 * TODO Application Override 
 * This is Application Remote Interface Definition
 * 
 *
 */

public interface DemoAppRPC extends RemoteService {
	
	public String helloWorld(String aValue, int iSecs) throws WebServiceException;

}
