package dranovel.jobserver.core.flow.dba;

/**
 * This is the bean class to use for a read-only partial Task.
 * ID's, Names, and Types are loaded into this class. NO
 * Blobs are loaded and relations are not..
 */

public class TaskModelBasicRO {
	/**
	 * Holds the raw model given to the constructor, so the getters reflect later changes to that
	 * model.
	 */
	private TaskModelRaw _oModel = null;
	
	private TaskModelBasicRO() {}
	
	/**
	 * Package-private, so only classes in this package create these.
	 */
	TaskModelBasicRO(TaskModelRaw aoModel) { _oModel = aoModel; }
	
	/**
	 * @return long
	 */
	public long getId() {
		return this._oModel.lTaskId;
	}
	/**
	 * @return int
	 */
	public int getEnabled() {
		return this._oModel.iEnabled;
	}
	/**
	 * @return int
	 */
	public int getUseMuleApi() { return this._oModel.iUseMuleApi;}
	/**
	 * @return String
	 */
	public String getType() {
		return this._oModel.stTaskType;
	}
	/**
	 * @return String
	 */
	public String getVersion() {
		// Returns the jar name column.
		return this._oModel.stJarName;
	}
	/**
	 * @return String
	 */
	public String getName() {
		return this._oModel.stTaskName;
	}
	/**
	 * @return int
	 */
	public int getIOSave() {
		return this._oModel.iIOSave;
	}
	/**
	 * @return String
	 */
	public String getMuleEndpoints() {
		return this._oModel.stMuleEndpoints;
	}
	
	public String getHtmlInject() {
		return this._oModel.stHtmlInject;
	}
	
	public int getThreadJoin() {
		return this._oModel.tThreadJoin;
	}
}
