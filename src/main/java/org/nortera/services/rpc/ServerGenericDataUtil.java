package org.nortera.services.rpc;

import com.google.gwt.user.client.rpc.IsSerializable;

import org.nortera.services.client.rpc.GenericDataWrapper;

import dranovel.jobserver.util.XStreamManager;

/**
 * Server-side wrapping and unwrapping of GenericDataWrapper payloads. JSON is the XStream
 * (Jettison) form, read and written with the thread's context class loader.
 */
public class ServerGenericDataUtil {

	/**
	 * The bean if one was sent, else the object read from the JSON text, else null.
	 */
	public static Object getSpecificPayloadFromProxy(GenericDataWrapper oWrapper) {
		if (oWrapper == null)
			return null;
		if (oWrapper.getPOJO() != null)
			return oWrapper.getPOJO();
		if (oWrapper.getJSON() == null)
			return null;
		return XStreamManager.getInstance().getJSONXStream(Thread.currentThread().getContextClassLoader()).fromXML(oWrapper.getJSON());
	}

	/**
	 * An IsSerializable bean (or null) is carried as is, any other object as its JSON form.
	 */
	public static GenericDataWrapper wrapAsTypeProxy(Object oData) {
		if (oData == null || oData instanceof IsSerializable)
			return new GenericDataWrapper((IsSerializable) oData, null);
		return new GenericDataWrapper(null, wrapAsJSONObject(oData));
	}

	/**
	 * Null gives null, which the client callbacks pass on as null.
	 */
	public static String wrapAsJSONObject(Object oData) {
		if (oData == null)
			return null;
		return XStreamManager.getInstance().getJSONXStream(Thread.currentThread().getContextClassLoader()).toXML(oData);
	}
}
