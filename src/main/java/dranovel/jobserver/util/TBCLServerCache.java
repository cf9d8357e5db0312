/*
 * Supplies class load handlers from one shared instance. When tasklet caching is off in the
 * resource factory, each call builds a new handler; when it is on, handlers are stored by path and
 * api flag and rebuilt when the stored one reports that it needs updating.
 */
package dranovel.jobserver.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches server class load handlers by path and api flag.
 */
public class TBCLServerCache {

	private static volatile TBCLServerCache _oSelf = null;
	private static final Object _oSyncObj = new Object();
	private Map _oMapCache = Collections.synchronizedMap(new HashMap());

	private TBCLServerCache() {
	}

	public static TBCLServerCache getInstance() {
		if (null == _oSelf) {
			synchronized (_oSyncObj) {
				if (null == _oSelf) {
					_oSelf = new TBCLServerCache();
				}
			}
		}
		return _oSelf;
	}

	public TBClassloadHandler getHandler(String sPath, List vPartJars, boolean bNeedApi) throws TBClassloadException {
		if (!ResourceFactory.getInstance().isTaskletClassloaderCache()) {
			return new TBClassloadHandler(sPath, vPartJars, bNeedApi);
		}
		// The key is the path with the flag's text appended, so "lib" and true give "libtrue"; the
		// jar list plays no part in the key.
		TBClassloadHandler oTBClassloadHandler = (TBClassloadHandler) _oMapCache.get(sPath + bNeedApi);
		if (null == oTBClassloadHandler) {
			oTBClassloadHandler = new TBClassloadHandler(sPath, vPartJars, bNeedApi);
			_oMapCache.put(sPath + bNeedApi, oTBClassloadHandler);
		} else {
			if (oTBClassloadHandler.isCacheNeedUpdating()) {
				oTBClassloadHandler = new TBClassloadHandler(sPath, vPartJars, bNeedApi);
				_oMapCache.put(sPath + bNeedApi, oTBClassloadHandler);
			}
		}
		return oTBClassloadHandler;
	}

	public void clearCache() {
		_oMapCache.clear();
	}
}
