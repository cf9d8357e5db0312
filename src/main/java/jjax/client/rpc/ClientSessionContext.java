/*
 * Carries a username and two untyped rights lists over GWT RPC; every field starts null.
 */
package jjax.client.rpc;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.List;

public class ClientSessionContext implements IsSerializable {
	public String stUsername = null;
	public List appNameRightsList = null;
	public List regionRights = null;
}
