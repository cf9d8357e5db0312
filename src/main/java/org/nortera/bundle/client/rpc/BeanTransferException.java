/*
 * Checked exception that GWT RPC can serialize; the one-argument constructor stores its session ID
 * as the exception message.
 */
package org.nortera.bundle.client.rpc;

import com.google.gwt.user.client.rpc.IsSerializable;

@SuppressWarnings("serial")
public class BeanTransferException extends Exception implements IsSerializable {
	public BeanTransferException () {
		super();
	}
	
	public BeanTransferException (String sessionID) {
		super(sessionID);
	}
}
