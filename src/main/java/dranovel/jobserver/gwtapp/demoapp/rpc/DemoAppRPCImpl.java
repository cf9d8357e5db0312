package dranovel.jobserver.gwtapp.demoapp.rpc;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import jjax.client.rpc.WebServiceException;

import dranovel.jobserver.gwtapp.demoapp.client.rpc.DemoAppRPC;

public class DemoAppRPCImpl extends RemoteServiceServlet implements DemoAppRPC {

	@Override
	public String helloWorld(String name, int seconds) throws WebServiceException {
		try {
			synchronized (this) {
				// Milliseconds are computed in long so large second counts don't overflow int;
				// zero or negative seconds return without waiting.
				if (seconds > 0) {
					this.wait(seconds * 1000L);
				}
			}
		} catch(InterruptedException ex) {
			ex.printStackTrace();
		}
		return "Hello there " + name;
	}

}
