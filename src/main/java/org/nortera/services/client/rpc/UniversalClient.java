package org.nortera.services.client.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.io.Serializable;
import java.util.Map;

/**
 * Browser-side client of the server's service endpoints. action names the endpoint; the event is
 * an IsSerializable bean or JSON. send expects a reply, dispatch none.
 */
public interface UniversalClient {
	public void send(String action, Object serializableJavaBeanEvent, Map<String, Serializable> eventHeaders, UniversalClientPOJOCallback callback);
	public void send(String action, Object serializableJavaBeanEvent, UniversalClientPOJOCallback callback);
	public void send(String action, UniversalClientPOJOCallback callback);
	public void send(String action, Object serializableJavaBeanEvent, Map<String, Serializable> eventHeaders, UniversalClientJSONCallback callback);
	public void send(String action, Object serializableJavaBeanEvent, UniversalClientJSONCallback callback);
	public void send(String action, UniversalClientJSONCallback callback);
	public void dispatch(String action, Object serializableJavaBeanEvent, Map<String, Serializable> eventHeaders, AsyncCallback callback);
	public void dispatch(String action, Object serializableJavaBeanEvent, AsyncCallback callback);
	public void dispatch(String action, AsyncCallback callback);
}
