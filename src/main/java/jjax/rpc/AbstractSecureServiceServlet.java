/*
 * Base GWT RPC servlet whose subclasses must implement performSecurityCheck, which may throw
 * RemoteAccessException.
 */
package jjax.rpc;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import jjax.client.rpc.RemoteAccessException;

public abstract class AbstractSecureServiceServlet extends RemoteServiceServlet
{
    protected abstract void performSecurityCheck() throws RemoteAccessException;  
}
