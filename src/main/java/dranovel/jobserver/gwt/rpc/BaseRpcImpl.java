package dranovel.jobserver.gwt.rpc;

import com.google.gwt.user.client.rpc.SerializationException;
import com.google.gwt.user.server.rpc.RPC;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

import org.nortera.bundle.client.rpc.BeanTransferException;
import org.nortera.services.rpc.ServerGenericDataUtil;

import dranovel.jobserver.util.TBCLCache;
import dranovel.jobserver.util.TBClassloadException;
import dranovel.jobserver.util.TBClassloadHandler;
import dranovel.wgf.base.WebLog;

// Base class for the bundle RPC services. Each call runs under the class loader of the bundle
// named by the "tasktype" request parameter, whose handler is kept as request attribute
// "TBClassloadHandler". Twin of SecureMFaceRpcImpl with BeanTransferException.
public class BaseRpcImpl extends RemoteServiceServlet {

		@Override
		public String processCall(String payload) throws SerializationException {
			return processInBundle(this, getThreadLocalRequest(), payload, stMsg -> new BeanTransferException(stMsg));
		}

		/**
		 * Runs the call under the class loader of the bundle named by "tasktype", kept as request
		 * attribute "TBClassloadHandler"; a bundle that cannot be loaded answers with oFailure.
		 */
		static String processInBundle(RemoteServiceServlet oServlet, HttpServletRequest req, String payload, Function<String, Throwable> oFailure) throws SerializationException {
			String stTaskType = req.getParameter("tasktype");
			try {
				TBClassloadHandler oHandler = TBCLCache.getInstance().getHandler(stTaskType);
				req.setAttribute("TBClassloadHandler", oHandler);
				return new SimpleWrapper().execute(oServlet, payload, oHandler.getClazzLoader());
			} catch (TBClassloadException e) {
				WebLog.getInstance().logError("Not able to load bundle for tasktype: " + stTaskType, e);
				return RPC.encodeResponseForFailure(null, oFailure.apply("Internal Error: " + e.getMessage()));
			}
		}
		
		protected void checkSecureJobToken(long lJobID, long lTaskID) throws BeanTransferException {
						
			HttpServletRequest req = this.getThreadLocalRequest();
			
			// If the security token is missing the user's session may have expired.
			if ((String) req.getSession().getAttribute("job_security_token") == null) {
				WebLog.getInstance().logWarn("Security Violation: session probably expired: " + lJobID + " lTaskID: " + lTaskID);
				throw new BeanTransferException("Session Invalid: May have expired");
			}
			
			// No job id (-1): nothing further to check for this call.
			if (lJobID == -1) return;
			
			if ((String) req.getSession().getAttribute("job_security_prefix_"+lJobID+"_"+lTaskID) == null) {
				WebLog.getInstance().logWarn("Security Violation: session/user does not have rights to job id: " + lJobID + " lTaskID: " + lTaskID);
				throw new BeanTransferException("Security Violation: Accessing a resource you don't have rights to");
			}

		}
		
		// delegate call to the ServerGenericDataUtil method
		protected String wrapAsJSONObject(Object rawBean) {
			return ServerGenericDataUtil.wrapAsJSONObject(rawBean);
		}
}
