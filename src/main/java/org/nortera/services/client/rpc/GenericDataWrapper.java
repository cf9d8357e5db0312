package org.nortera.services.client.rpc;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * Carries any payload over GWT RPC: an IsSerializable bean as is, anything else as JSON text.
 * At most one of the two is set.
 */
public class GenericDataWrapper implements IsSerializable {

	private IsSerializable _oPOJO = null;
	private String _stJSON = null;

	GenericDataWrapper() {
	}

	public GenericDataWrapper(IsSerializable oPOJO, String stJSON) {
		_oPOJO = oPOJO;
		_stJSON = stJSON;
	}

	public IsSerializable getPOJO() {
		return _oPOJO;
	}

	public String getJSON() {
		return _stJSON;
	}
}
