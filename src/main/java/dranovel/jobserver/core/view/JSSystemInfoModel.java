/*
 * Carries the values of the system info record together with per-field flags that record which
 * fields were explicitly set. Each setter stores its value and marks both its own flag and the
 * overall bSomethingSet flag. A field set to null can therefore be told apart from one never set.
 * A writer can then update only the flagged columns and skip the update entirely when nothing was
 * set.
 */
package dranovel.jobserver.core.view;

import java.io.Serializable;
import java.util.Date;

/**
 * Model class to represents data in table js_systeminfo.
 *
 */
public class JSSystemInfoModel implements Serializable {

	/**
	 * False until some setter has been called; nothing in this class resets it.
	 */
	public boolean isSomethingSet() {
		return bSomethingSet;
	}

	public boolean isSetInstanceDisplayName() {
		return bInstanceDisplayName;
	}

	public String getInstanceDisplayName() {
		return instanceDisplayName;
	}

	/**
	 * Setting null still marks the field as set, so it can be written as SQL NULL.
	 */
	public void setInstanceDisplayName(String instanceDisplayName) {
		this.instanceDisplayName = instanceDisplayName;
		this.bInstanceDisplayName = true;
		this.bSomethingSet = true;
	}

	public boolean isSetSystemSyncTag() {
		return bSystemSyncTag;
	}

	public String getSystemSyncTag() {
		return systemSyncTag;
	}

	public void setSystemSyncTag(String systemSyncTag) {
		this.systemSyncTag = systemSyncTag;
		this.bSystemSyncTag = true;
		bSomethingSet = true;
	}

	public boolean isSetSystemSyncTagCreate() {
		return bSystemSyncTagCreate;
	}

	public Date getSystemSyncTagCreate() {
		return systemSyncTagCreate;
	}

	public void setSystemSyncTagCreate(Date systemSyncTagCreate) {
		this.systemSyncTagCreate = systemSyncTagCreate;
		this.bSystemSyncTagCreate = true;
		bSomethingSet = true;
	}

	public boolean isSetSystemSyncTagUpdate() {
		return bSystemSyncTagUpdate;
	}

	public Date getSystemSyncTagUpdate() {
		return systemSyncTagUpdate;
	}

	public void setSystemSyncTagUpdate(Date systemSyncTagUpdate) {
		this.systemSyncTagUpdate = systemSyncTagUpdate;
		this.bSystemSyncTagUpdate = true;
		bSomethingSet = true;
	}

	// attributes
	// ----------
	private String instanceDisplayName = null;
	private boolean bInstanceDisplayName = false;
	private String systemSyncTag = null;
	private boolean bSystemSyncTag = false;
	private Date systemSyncTagCreate = null;
	private boolean bSystemSyncTagCreate = false;
	private Date systemSyncTagUpdate = null;
	private boolean bSystemSyncTagUpdate = false;
	// This attribute is set, whenever any attribute is set. So we do not update
	// the corresponding table record, when nothing had been set !!!
	private boolean bSomethingSet = false;
}
