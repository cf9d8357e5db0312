/*
 * Remote service contract: one call taking a name and a seconds count, returning a string.
 */
package dranovel.jobserver.gwtapp.appletrun.client.rpc;

import com.google.gwt.user.client.rpc.RemoteService;

import jjax.client.rpc.WebServiceException;

public interface AppletRunRPC extends RemoteService {
	
	public String helloWorld(String aValue, int iSecs) throws WebServiceException;

}
