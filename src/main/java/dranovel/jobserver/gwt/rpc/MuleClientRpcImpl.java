/*
 * Every public call ends in send, which waits for the endpoint's reply, or dispatch, which returns
 * without one; both first pass getMuleClient's session and endpoint checks. Empty variants send an
 * empty Object array, and JSON variants run the matching POJO call and turn its reply bean into
 * JSON text. Mule failures are logged and reach the client as UniversalClientRemoteException
 * carrying only the message.
 */
package dranovel.jobserver.gwt.rpc;

import com.google.gwt.user.client.rpc.SerializationException;

import java.io.Serializable;
import java.util.Map;


import org.mule.api.MuleException;
import org.mule.api.MuleMessage;
import org.mule.module.client.MuleClient;
import org.mule.transport.NullPayload;
import org.nortera.bundle.client.rpc.impl.BundleUniversalClientRPC;
import org.nortera.services.client.rpc.GenericDataWrapper;
import org.nortera.services.client.rpc.UniversalClientRemoteException;

import dranovel.jobserver.util.ResourceFactory;
import dranovel.wgf.base.WebLog;

// The muleclientservice: a weblet's or viewer's UniversalClient calls on the Mule endpoints its
// job and task may use, through the web server's MuleClient, under the bundle's class loader
// (as BaseRpcImpl). The queue name is the endpoint.
public class MuleClientRpcImpl extends SecureMFaceRpcImpl implements BundleUniversalClientRPC {

		/**
		 * Same bundle handling as BaseRpcImpl, but an unloadable bundle is encoded as
		 * UniversalClientRemoteException, the exception this service's methods declare.
		 */
		@Override
		public String processCall(String payload) throws SerializationException {
			return BaseRpcImpl.processInBundle(this, getThreadLocalRequest(), payload, stMsg -> new UniversalClientRemoteException(stMsg));
		}

		public GenericDataWrapper sendAnyReturnPOJO(long jobID, long taskletID, String queueName, GenericDataWrapper jsonDataWrapper, Map<String,Serializable> headerParms) throws UniversalClientRemoteException {
			// The client's wrapper is unwrapped to its specific payload before sending.
			return send(jobID, taskletID, queueName, getSpecificPayloadFromProxy(jsonDataWrapper), headerParms);
		}

		public GenericDataWrapper sendEmptyReturnPOJO(long jobID, long taskletID, String queueName, Map<String,Serializable> headerParms) throws UniversalClientRemoteException {
			// An empty Object array is sent as the payload when the client supplies none.
			return send(jobID, taskletID, queueName, new Object[0], headerParms);
		}

		public GenericDataWrapper sendAnyReturnJSON(long jobID, long taskletID, String queueName, GenericDataWrapper jsonDataWrapper, Map<String,Serializable> headerParms) throws UniversalClientRemoteException {
			return wrapJSON(sendAnyReturnPOJO(jobID, taskletID, queueName, jsonDataWrapper, headerParms));
		}

		public GenericDataWrapper sendEmptyReturnJSON(long jobID, long taskletID, String queueName, Map<String,Serializable> headerParms) throws UniversalClientRemoteException {
			return wrapJSON(sendEmptyReturnPOJO(jobID, taskletID, queueName, headerParms));
		}

		public void dispatchAny(long jobID, long taskletID, String queueName, GenericDataWrapper jsonDataWrapper, Map<String,Serializable> headerParms) throws UniversalClientRemoteException {
			dispatch(jobID, taskletID, queueName, getSpecificPayloadFromProxy(jsonDataWrapper), headerParms);
		}

		public void dispatchEmpty(long jobID, long taskletID, String queueName, Map<String,Serializable> headerParms) throws UniversalClientRemoteException {
			dispatch(jobID, taskletID, queueName, new Object[0], headerParms);
		}

		private void dispatch(long lJobID, long lTaskID, String stEndpoint, Object oPayload, Map<String,Serializable> oHeaders) throws UniversalClientRemoteException {
			try {
				// Fire and forget: no reply is awaited or returned.
				getMuleClient(lJobID, lTaskID, stEndpoint).dispatch(stEndpoint, oPayload, oHeaders);
			} catch (MuleException e) {
				throw muleError(stEndpoint, e);
			}
		}

		// The reply payload wrapped as is; no reply or a null payload gives null.
		private GenericDataWrapper send(long lJobID, long lTaskID, String stEndpoint, Object oPayload, Map<String,Serializable> oHeaders) throws UniversalClientRemoteException {
			try {
				MuleMessage oReply = getMuleClient(lJobID, lTaskID, stEndpoint).send(stEndpoint, oPayload, oHeaders);
				// A missing reply and Mule's NullPayload both map to null, so the client sees no
				// value rather than a wrapped NullPayload.
				if (oReply == null || oReply.getPayload() instanceof NullPayload)
					return null;
				return wrapAsTypeProxy(oReply.getPayload());
			} catch (MuleException e) {
				throw muleError(stEndpoint, e);
			}
		}

		// A bean reply as its JSON text, for the JSON callbacks.
		private GenericDataWrapper wrapJSON(GenericDataWrapper oReply) {
			// Null and wrappers without a bean pass through unchanged, so wrapAsJSONObject is
			// never called on null.
			if (oReply == null || oReply.getPOJO() == null)
				return oReply;
			return new GenericDataWrapper(null, wrapAsJSONObject(oReply.getPOJO()));
		}

		private MuleClient getMuleClient(long lJobID, long lTaskID, String stEndpoint) throws UniversalClientRemoteException {
			// Both checks run before the client is fetched, so a call that fails either one never
			// reaches Mule.
			checkSecureJobToken(lJobID, lTaskID);
			checkMuleEndpointSecurity(lJobID, lTaskID, stEndpoint);
			MuleClient oClient = ResourceFactory.getInstance().getMuleClient();
			// ResourceFactory holds no client until MuleClientInitializeSetup has stored one.
			if (oClient == null)
				throw new UniversalClientRemoteException("Mule client not available");
			return oClient;
		}

		private UniversalClientRemoteException muleError(String stEndpoint, MuleException e) {
			// The full exception goes to the web log; the caller only gets its message.
			WebLog.getInstance().logError("Mule call failed on endpoint: " + stEndpoint, e);
			return new UniversalClientRemoteException("Mule Error: " + e.getMessage());
		}
}
