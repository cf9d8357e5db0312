/*
 * Hands out class load handlers from one shared instance: the one-argument getHandler builds a
 * handler for a path on first request and returns that same handler afterwards until clearHandler
 * or clearCache removes it, while the form taking a parent loader builds a new handler on each
 * call and stores nothing.
 */
package dranovel.jobserver.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Caches class load handlers by path.
 */
public class TBCLCache {

	private static volatile TBCLCache _oSelf = null;
	private static final Object _oSyncObj = new Object();
	private Map _oMapCache = Collections.synchronizedMap(new HashMap());

	private TBCLCache() {
	}

	/**
	 * Double-checked locking on the volatile field creates the single instance.
	 */
	public static TBCLCache getInstance() {
		if (null == _oSelf) {
			synchronized (_oSyncObj) {
				if (null == _oSelf) {
					_oSelf = new TBCLCache();
				}
			}
		}
		return _oSelf;
	}

	public TBClassloadHandler getHandler(String sPath) throws TBClassloadException {
		TBClassloadHandler oTBClassloadHandler = (TBClassloadHandler) _oMapCache.get(sPath);
		if (null == oTBClassloadHandler) {
			oTBClassloadHandler = new TBClassloadHandler(sPath);
			_oMapCache.put(sPath, oTBClassloadHandler);
		}
		return oTBClassloadHandler;
	}

	public TBClassloadHandler getHandler(String sPath, ClassLoader oParent) throws TBClassloadException {
		return new TBClassloadHandler(sPath, oParent);
	}

	public void clearCache() {
		_oMapCache.clear();
	}

	public Map getHandlerMap() {
		return _oMapCache;
	}

	public void clearHandler(String sPath) {
		_oMapCache.remove(sPath);
	}

}
