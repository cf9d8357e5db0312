/*
 * A checked exception that GWT RPC can send to the browser client, since it is IsSerializable.
 */
package org.nortera.services.client.rpc;

import com.google.gwt.user.client.rpc.IsSerializable;

@SuppressWarnings("serial")
public class UniversalClientRemoteException extends Exception implements IsSerializable {
	/**
	 * GWT RPC needs a no-argument constructor to rebuild this exception on the other side.
	 */
	public UniversalClientRemoteException () {
		super();
	}
	
	public UniversalClientRemoteException (String msg) {
		super(msg);
	}
}
