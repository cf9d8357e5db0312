/*
 * Serves the remote call by waiting the requested seconds on this servlet's monitor, then
 * returning a greeting with the name.
 */
package dranovel.jobserver.gwtapp.appletrun.rpc;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import jjax.client.rpc.WebServiceException;

import dranovel.jobserver.gwtapp.appletrun.client.rpc.AppletRunRPC;

/**
 * TODO Application Override 
 *
 */
public class AppletRunRPCImpl extends RemoteServiceServlet implements AppletRunRPC {

	@Override
	public String helloWorld(String aValue, int iSecs) throws WebServiceException{
		
		//Wait that much sec
		try {
			synchronized(this){
				if (iSecs > 0) {
					// Multiplying by a long avoids int overflow; zero or negative seconds skip the
					// wait.
					this.wait(iSecs * 1000L);
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		//just respond here
		return "Hello there " + aValue;
	}

}
