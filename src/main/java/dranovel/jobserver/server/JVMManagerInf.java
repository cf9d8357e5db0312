/*
 * Remote contract letting another process end this JVM in two ways.
 */
package dranovel.jobserver.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface JVMManagerInf extends Remote {
	
	void kill() throws RemoteException;
	void shutdown() throws RemoteException;
}
