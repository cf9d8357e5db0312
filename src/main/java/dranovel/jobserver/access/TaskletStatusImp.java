/*
 * Holds a tasklet's start and end times, custom status code and message, and a string cookie map,
 * exposing each through a getter.
 */
package dranovel.jobserver.access;

import java.util.Date;
import java.util.Map;

/**
 * Internal implementation of tasklet status info.
 *
 */
class TaskletStatusImp  {

	private Date _oStartDate = null;
	private Date _oEndDate = null;

	private Integer _oStatusCode = null;
	/**
	 * The message starts as an empty string, while the other fields start as null.
	 */
	private String _oStatusMsg = "";
	
	private Map<String, String> _oCookieMap = null;

	@SuppressWarnings("unused")
	private TaskletStatusImp() {}

	public Date getStartTime() {
		return _oStartDate;
	}

	public Date getEndTime() {
		return _oEndDate;
	}

	public Integer getCustomStatusCode() {
		return _oStatusCode;
	}

	public String getCustomStatusMessage() {
		return _oStatusMsg;
	}
	
	/**
	 * Returns null both when no cookie map exists and when the key is absent.
	 */
	public String getCookie(String key) {
		if (_oCookieMap == null) {
			return null;
		}
		return _oCookieMap.get(key);
	}

}
