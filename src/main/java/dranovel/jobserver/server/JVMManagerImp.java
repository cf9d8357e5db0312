/*
 * Remote object that ends this JVM: kill exits with status 1 and shutdown with status 2, each from
 * a new thread after a short delay.
 */
package dranovel.jobserver.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class JVMManagerImp extends UnicastRemoteObject implements JVMManagerInf{
	
	public JVMManagerImp() throws RemoteException {
		super();
	}

	@Override
	public void kill() {
		new ExtJVMShutdownThread().exitKill();
	}

	@Override
	public void shutdown() {
		new ExtJVMShutdownThread().exitShutdown();
	}
}
