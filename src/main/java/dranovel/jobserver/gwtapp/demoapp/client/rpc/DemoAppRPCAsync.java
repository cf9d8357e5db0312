package dranovel.jobserver.gwtapp.demoapp.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * TODO Application Override 
 * This class represents Async RPC Remote Calls
 * 
 *
 */

public interface DemoAppRPCAsync {
	public void helloWorld(String aValue, int iSecs, AsyncCallback callback);
}
