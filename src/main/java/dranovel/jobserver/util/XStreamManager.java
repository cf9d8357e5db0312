/*
 * Provides XStream instances from one shared manager. A DOM-driver instance built with the manager
 * and a Jettison JSON instance built on the first getJSONXStream call are reused. The overloads
 * taking a class loader build a new instance on every call. All four paths give their instance the
 * any-type permission.
 */
package dranovel.jobserver.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.json.JettisonMappedXmlDriver;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.AnyTypePermission;

/**
 * Wrapper for retrieving the XStream objects so that they are re-used. Factory for correct XStream objects
 */
public class XStreamManager {

	private static volatile XStreamManager _oSelf = null;
	private static Object _oSyncObj = new Object();
	private XStream _oDomXStream = null;
	private XStream _oJettisonXStream = null;

	private XStreamManager() {
		_oDomXStream = new XStream(new DomDriver());
		_oDomXStream.addPermission(AnyTypePermission.ANY);
	}

	public static XStreamManager getInstance() {
		if (_oSelf == null) {
			synchronized (_oSyncObj) {
				if (_oSelf == null) {
					_oSelf = new XStreamManager();
				}
			}
		}

		return _oSelf;
	}

	public XStream getDomXStream() {
		return _oDomXStream;
	}

	/**
	 * A new instance is built here because setClassLoader changes the loader for every later use
	 * of an XStream, so setting it on the shared instance would affect all other callers.
	 */
	public XStream getDomXStream(ClassLoader aCodebaseCL) {
		XStream oNewXStream = new XStream(new DomDriver());
		oNewXStream.setClassLoader(aCodebaseCL);
		oNewXStream.addPermission(AnyTypePermission.ANY);
		return oNewXStream;
	}

	public XStream getJSONXStream() {
		if (_oJettisonXStream == null) {
			_oJettisonXStream = new XStream(new JettisonMappedXmlDriver());
			_oJettisonXStream.addPermission(AnyTypePermission.ANY);
		}
		return _oJettisonXStream;
	}

	public XStream getJSONXStream(ClassLoader aCodebaseCL) {
		XStream oNewXStream = new XStream(new JettisonMappedXmlDriver());
		oNewXStream.setClassLoader(aCodebaseCL);
		oNewXStream.addPermission(AnyTypePermission.ANY);
		return oNewXStream;
	}
}
