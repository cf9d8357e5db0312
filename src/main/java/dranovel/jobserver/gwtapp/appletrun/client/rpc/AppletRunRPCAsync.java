/*
 * Asynchronous form of the remote call; its result reaches the given callback.
 */
package dranovel.jobserver.gwtapp.appletrun.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

public interface AppletRunRPCAsync {
	public void helloWorld(String aValue, int iSecs, AsyncCallback callback);
}
