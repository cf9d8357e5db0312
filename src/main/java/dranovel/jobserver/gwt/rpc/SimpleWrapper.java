/*
 * Runs one serialized GWT RPC call against a given service object. It temporarily swaps in the
 * caller's class loader while decoding the request and invoking the method, and returns the
 * encoded response text.
 */
package dranovel.jobserver.gwt.rpc;

import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.RPC;
import com.google.gwt.user.server.rpc.RPCRequest;

import dranovel.wgf.base.WebLog;

public class SimpleWrapper
{

	public String execute(Object impl, String request, ClassLoader cl) throws SerializationException
	{
		Object result = null;
		String raw_result = null;
		// Real RPC work
		ClassLoader cc = Thread.currentThread().getContextClassLoader();
		try
		{
			// Decoding and invocation resolve classes through the thread's context loader, so cl
			// must be in place first; the finally block puts the saved loader back even when an
			// exception escapes.
			Thread.currentThread().setContextClassLoader(cl);
			
			RPCRequest req = RPC.decodeRequest(request, impl.getClass());
			raw_result = RPC.invokeAndEncodeResponse(impl, req.getMethod(), req.getParameters());
		} catch (IncompatibleRemoteServiceException ex)
		{
			WebLog.getInstance().logError("An IncompatibleRemoteServiceException was thrown while processing this call.", ex);
			// A version mismatch becomes an encoded failure response; any other
			// SerializationException propagates to the caller.
			raw_result = RPC.encodeResponseForFailure(null, ex);
		} finally
		{
			Thread.currentThread().setContextClassLoader(cc);
		}
		return raw_result;
	}
}
