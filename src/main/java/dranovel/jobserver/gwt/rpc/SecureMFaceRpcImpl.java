package dranovel.jobserver.gwt.rpc;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import javax.servlet.http.HttpServletRequest;

import org.nortera.services.client.rpc.GenericDataWrapper;
import org.nortera.services.client.rpc.UniversalClientRemoteException;
import org.nortera.services.rpc.ServerGenericDataUtil;

import dranovel.jobserver.util.JobMuleEndPointACL;
import dranovel.wgf.base.WebLog;

// Base class for the RPC protocol interfaces. It has no consumer facing API;
// its helper methods secure and shape data for presentation to the rpc client.
public class SecureMFaceRpcImpl extends RemoteServiceServlet {
		
		protected void checkSecureJobToken(long lJobID, long lTaskID) throws UniversalClientRemoteException {
						
			HttpServletRequest req = this.getThreadLocalRequest();
			
			// If the security token is missing the user's session may have expired.
			if ((String) req.getSession().getAttribute("job_security_token") == null) {
				WebLog.getInstance().logWarn("Security Violation: session probably expired: " + lJobID + " lTaskID: " + lTaskID);
				throw new UniversalClientRemoteException("Session Invalid: May have expired");
			}
			
			// No job id (-1): nothing further to check for this call.
			if (lJobID == -1) return;
			
			if ((String) req.getSession().getAttribute("job_security_prefix_"+lJobID+"_"+lTaskID) == null) {
				WebLog.getInstance().logWarn("Security Violation: session/user does not have rights to job id: " + lJobID + " lTaskID: " + lTaskID);
				throw new UniversalClientRemoteException("Security Violation: Accessing a resouce you don't have rights to");
			}

		}
		
		protected void checkMuleEndpointSecurity(long lJobID, long lTaskID, String theMuleEndpoint) throws UniversalClientRemoteException {
			
			HttpServletRequest req = this.getThreadLocalRequest();
			JobMuleEndPointACL theACL = (JobMuleEndPointACL) req.getSession().getAttribute("muleclient_endpoint_acl");
			if (theACL == null) {
				WebLog.getInstance().logWarn("Security Violation: endpoint not approved for job id: " + lJobID + " endpoint: " + theMuleEndpoint);
				throw new UniversalClientRemoteException("Security Violation: No rights to this Mule Endpoint");				
			}
			if (!theACL.containsEndpointMatch(lJobID, lTaskID, theMuleEndpoint)) {
				WebLog.getInstance().logWarn("Security Violation: endpoint not approved for job id: " + lJobID + " endpoint: " + theMuleEndpoint);
				throw new UniversalClientRemoteException("Security Violation: No rights to Mule Endpoint");
			}
			
		}
		
		// delegate call to the ServerGenericDataUtil method
		protected Object getSpecificPayloadFromProxy(GenericDataWrapper rawBean) {
			return ServerGenericDataUtil.getSpecificPayloadFromProxy(rawBean);	
		}
		
		// delegate call to the ServerGenericDataUtil method
		protected GenericDataWrapper wrapAsTypeProxy(Object rawBean) {
			return ServerGenericDataUtil.wrapAsTypeProxy(rawBean);
		}
		
		// delegate call to the ServerGenericDataUtil method
		protected String wrapAsJSONObject(Object rawBean) {
			return ServerGenericDataUtil.wrapAsJSONObject(rawBean);
		}
}
