package org.nortera.services.client.rpc;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Client-side wrapping of payloads into GenericDataWrapper.
 */
public class GenericDataUtil {

	/**
	 * An IsSerializable bean is carried as is; any other object (a JSONValue or JSON text in the
	 * form the server sends) as its string form. Null gives an empty wrapper.
	 */
	public static GenericDataWrapper createGenericDataWrapper(Object oData) {
		if (oData instanceof IsSerializable) {
			return new GenericDataWrapper((IsSerializable) oData, null);
		}
		return new GenericDataWrapper(null, oData == null ? null : oData.toString());
	}
}
