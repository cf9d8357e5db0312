package dranovel.jobserver.gwt.rpc;

import com.google.gwt.user.server.rpc.RPC;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.google.gwt.user.server.rpc.SerializationPolicyLoader;
import com.google.gwt.user.server.rpc.SerializationPolicyProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import dranovel.jobserver.util.ResourceFactory;
import dranovel.wgf.base.WebLog;

/**
 * Finds a GWT module's serialization policy on disk: the <strong name>.gwt.rpc file the compiler
 * wrote beside the module, under $EJS_HOME/sys/app/webapps (e.g. jobserver/www-gwt/<bundle>/www/
 * <module>/). Without one, GWT's legacy policy (IsSerializable types) applies. Classes resolve
 * through the context class loader.
 */
public class JSSerializationPolicyFinder implements SerializationPolicyProvider {

	private static JSSerializationPolicyFinder _oSelf = null;
	private File _oWebappsDir = null;

	private JSSerializationPolicyFinder() {
		_oWebappsDir = new File(ResourceFactory.getInstance().getRootPath() + ResourceFactory.FILESEP + "sys"
				+ ResourceFactory.FILESEP + "app" + ResourceFactory.FILESEP + "webapps");
	}

	/**
	 * Needs ResourceFactory; later calls are ignored.
	 */
	public static void initInstance() {
		if (_oSelf == null)
			_oSelf = new JSSerializationPolicyFinder();
	}

	public static JSSerializationPolicyFinder getInstance() {
		return _oSelf;
	}

	/**
	 * The module base URL path, which starts with the webapp name, is taken relative to the
	 * webapps folder; a file outside it is not read.
	 */
	public SerializationPolicy getSerializationPolicy(String moduleBaseURL, String strongName) {
		try {
			File oFile = new File(_oWebappsDir, new URL(moduleBaseURL).getPath()
					+ SerializationPolicyLoader.getSerializationPolicyFileName(strongName));
			if (oFile.isFile() && oFile.getCanonicalPath().startsWith(_oWebappsDir.getCanonicalPath() + File.separator)) {
				try (InputStream oIn = new FileInputStream(oFile)) {
					return SerializationPolicyLoader.loadFromStream(oIn, null);
				}
			}
		} catch (Exception e) {
			WebLog.getInstance().logError("Not able to read serialization policy " + strongName + " of " + moduleBaseURL, e);
		}
		return RPC.getDefaultSerializationPolicy();
	}
}
