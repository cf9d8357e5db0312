/*
 * Holds one tasklet run's status: start and end times, a custom code and message, and string
 * cookie maps split into run and design scope. The public constructor sets every field, and the
 * getters return the stored values as they are.
 */
package org.nortera.bundle.client.rpc.impl;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.Date;
import java.util.Map;

import org.nortera.bundle.client.rpc.TaskletStatus;

public class TaskletStatusImpl implements TaskletStatus, IsSerializable {

	private Date startTime = null;
	private Date endTime = null;
	private Integer customStatusCode = null;
	private String customStatusMessage = "";
	private Map<String, String> runCookieMap = null;
	private Map<String, String> designCookieMap = null;

	/**
	 * GWT RPC needs a no-argument constructor for IsSerializable types; with it, every field but
	 * the empty message stays null.
	 */
	private TaskletStatusImpl() {
	}

	public TaskletStatusImpl(Date iStartTime, Date iEndTime, Integer iCustomStatusCode, String iCustomStatusMessage,
			Map<String, String> iRunCookieMap, Map<String, String> iDesignCookieMap) {
		startTime = iStartTime;
		endTime = iEndTime;
		customStatusCode = iCustomStatusCode;
		customStatusMessage = iCustomStatusMessage;
		runCookieMap = iRunCookieMap;
		designCookieMap = iDesignCookieMap;
	}

	public Date getStartTime() {
		return startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public Integer getCustomStatusCode() {
		return customStatusCode;
	}

	public String getCustomStatusMessage() {
		return customStatusMessage;
	}

	/**
	 * RUN_SCOPE reads runCookieMap, and any other scope, null included, reads designCookieMap. A
	 * missing map or key returns null; for example, getCookie("k", RUN_SCOPE) with no run map
	 * returns null.
	 */
	public String getCookie(String iKey, Scope iScope) {
		if (iScope == Scope.RUN_SCOPE) {
			if (runCookieMap == null)
				return null;
			return runCookieMap.get(iKey);
		}
		if (designCookieMap == null)
			return null;
		return designCookieMap.get(iKey);
	}
}
