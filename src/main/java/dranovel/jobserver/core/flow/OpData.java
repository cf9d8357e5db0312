/*
 * Serializable per-tasklet run data: the read-only task model, OpRelData records keyed by task id,
 * retry beans and log, run cookies and the job cookie map. Job cookies are read through BlobUtil
 * for the task model's job and task ids on first access, and again whenever more than five seconds
 * have passed since the last read. getJobCookieMap and setJobCookieMap share one lock object,
 * while run cookies use this object's monitor, so the two cookie maps never block each other.
 */
package dranovel.jobserver.core.flow;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import dranovel.jobserver.core.flow.dba.BlobUtil;
import dranovel.jobserver.core.flow.dba.TaskModelRO;
import dranovel.jobserver.core.view.OpStatusModel;

public class OpData implements Serializable
{
	/**
	 * A serializable lock type, so the lock field does not stop the enclosing object from being
	 * serialized as a plain Object would.
	 */
	private class SyncObjext implements Serializable {};

	/**
	 * Reload threshold in whole seconds, compared against elapsed time truncated by integer
	 * division.
	 */
	private static final int JOB_COOKIE_MAX_RW_ELAPSE_TIME = 5;

	private boolean _bIsCompeletedRunTasklet = false;

	// Keeps the UI model for the OP Status changes
	private OpStatusModel _oRetryOpStatusModel = null;

	////////////////////////////////////
	// Cookie Management
	////////////////////////////////////
	private long _lJobCookieMapLastRW = 0L;
	private Object _oJobCookieMapSyncObj = new SyncObjext();
	// This is a simple Map implementation
	// For writing use this methods
	// 1) getJobCookieMap
	// 2) setJobCookieMap

	// this is the tasklet run cookis at runtime
	private Map<String, String> _oRunCookieMap = null;
	private Map<String, String> _oJobCookieMap = null;
	private boolean _bJobCookieLoadedYet = false;

	// Business Object Beans
	private char[] _arInputBean = null;
	private char[] _arOutputBean = null;
	private byte[] _arJavaLog = null;
	////////////////////////////////////

	//used to indicate wheather the tasklet is a 'retry failed task' tasklet
	private boolean _bIsRetryTaskletRun = false;

	//map of OpRelData records
	private HashMap _oPropMap = null;

	private TaskModelRO taskModelRO = null;

	public OpData(TaskModelRO taskModelRO)
	{
		this.taskModelRO = taskModelRO;
	}

	private OpData()
	{
	}

	public TaskModelRO getTaskModelRO()
	{
		return taskModelRO;
	}

	public OpRelData getOpRelData(long taskId)
	{
		// Returns null both when no record was ever added and when the task id has none.
		return _oPropMap == null ? null : (OpRelData) _oPropMap.get(new Long(taskId));
	}

	public void addOpRelData(OpRelData oData)
	{
		if (_oPropMap == null)
		{
			_oPropMap = new HashMap();
		}
		// A second record for the same task id replaces the first.
		_oPropMap.put(new Long(oData.getTaskId()), oData);
	}

	public HashMap getOpRelDataMap()
	{
		return _oPropMap;
	}

	public synchronized Map<String, String> getRunCookieMap()
	{
		return _oRunCookieMap;
	}

	public synchronized void setRunCookieMap(Map<String, String> cookieMap)
	{
		_oRunCookieMap = cookieMap;
	}

	public Map<String, String> getJobCookieMap() throws Exception
	{
		synchronized (_oJobCookieMapSyncObj)
		{
			// The timestamp moves only on reload, not on every access, so e.g. 6500 ms since the
			// last load truncates to 6 and reloads, while 5900 ms truncates to 5 and serves the
			// cached map.
			long lElapse = (System.currentTimeMillis() - _lJobCookieMapLastRW) / 1000;
			if (!_bJobCookieLoadedYet || lElapse > JOB_COOKIE_MAX_RW_ELAPSE_TIME)
			{
				loadJobCookie();
				_lJobCookieMapLastRW = System.currentTimeMillis();
			}
			return _oJobCookieMap;
		}
	}

	// the cookies are reloaded before the change is applied
	public Map<String, String> setJobCookieMap(String stKey, String stCookie) throws Exception
	{
		synchronized (_oJobCookieMapSyncObj)
		{
			long lElapse = (System.currentTimeMillis() - _lJobCookieMapLastRW) / 1000;
			if (!_bJobCookieLoadedYet || lElapse > JOB_COOKIE_MAX_RW_ELAPSE_TIME)
			{
				loadJobCookie();
				_lJobCookieMapLastRW = System.currentTimeMillis();
			}

			// A reload replaces the map as a whole, so an entry put here lasts only until the next
			// reload; if the read returned null, an empty map is created so the put can proceed.
			if(_oJobCookieMap == null)
			{
				_oJobCookieMap = new HashMap();
			}
			_oJobCookieMap.put(stKey, stCookie);
			return _oJobCookieMap;
		}
	}

	public boolean isRetryTaskletRun()
	{
		return _bIsRetryTaskletRun;
	}

	public void setIsRetryTaskletRun(boolean bIsRetryTaskletRun)
	{
		_bIsRetryTaskletRun = bIsRetryTaskletRun;
	}

	public void setRetryOpStatusModel(OpStatusModel oModel)
	{
		_oRetryOpStatusModel = oModel;
	}

	public OpStatusModel getRetryOpStatusModel()
	{
		return _oRetryOpStatusModel;
	}

	public void setCompletedRunTasklet(boolean bIsCompeletedRunTasklet)
	{
		_bIsCompeletedRunTasklet = bIsCompeletedRunTasklet;
	}

	public boolean isCompletedRunTasklet()
	{
		return _bIsCompeletedRunTasklet;
	}

	public void setRetryInputBean(char[] arInputBean)
	{
		_arInputBean = arInputBean;
	}

	public char[] getRetryInputBean()
	{
		return _arInputBean;
	}

	public void setRetryOutputBean(char[] arOutputBean)
	{
		_arOutputBean = arOutputBean;
	}

	public char[] getRetryOutputBean()
	{
		return _arOutputBean;
	}

	public void setRetryJavaLog(byte[] arJavaLog)
	{
		_arJavaLog = arJavaLog;
	}

	public byte[] getRetryJavaLog()
	{
		return _arJavaLog;
	}

	private void loadJobCookie() throws Exception
	{
		// If the read throws, the loaded flag and the caller's timestamp stay unchanged, so the
		// next access tries again.
		_oJobCookieMap = BlobUtil.readTaskletJobCookie(taskModelRO.getJobId(), this.taskModelRO.getId());
		_bJobCookieLoadedYet = true;
	}
}
