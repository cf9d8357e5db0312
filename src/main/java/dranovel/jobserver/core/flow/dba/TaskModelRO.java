/*
 * Wraps a TaskModelRaw and exposes its package-private fields through getters only, so code
 * outside the package can read a stored task without a setter. Only code in this package can
 * create one, through the one-argument constructor. The wrapped model is held by reference, not
 * copied. A TaskModelW built from this object works on that same instance, so its writes show up
 * in these getters.
 */
package dranovel.jobserver.core.flow.dba;

import java.io.Serializable;
import java.util.Calendar;

import dranovel.jobserver.util.EpochWrapper;

/**
 * Object representing task model from storage. Contains {@link TaskModelRaw}, allows only read access 
 */
public class TaskModelRO implements Serializable {
	/**
	 * Set only by the package-private constructor. The private no-arg constructor leaves it null,
	 * so every getter on such an instance would throw NullPointerException.
	 */
	private TaskModelRaw _oModel = null;
	TaskModelRO(TaskModelRaw  oModel) {
		_oModel = oModel;
	}
	
	private TaskModelRO() {
		super();
	}
	
	/**
	 * Returns the wrapped instance itself. TaskModelW(TaskModelRO) adopts it, and its
	 * three-argument constructor writes the job id straight into it.
	 */
	public TaskModelRaw getRawModel() {
		return _oModel;
	}
	
	public long getJobId() {
		return _oModel.lJobId;
	}
	
	public long getId() {
		return _oModel.lTaskId;
	}
	
	public int getSequence() {
		return _oModel.iTaskSeq;
	}
	
	
	public int getInputType() {
		return _oModel.iInputType;
	}
	
	public int getErrorDep() {
		return _oModel.iErrorDep;
	}

	public int getEnabled() {
		return _oModel.iEnabled;
	}
	
	public int getUseMuleApi() {
		return _oModel.iUseMuleApi;
	}

	/**
	 * True only for the stored value 1. The unset default -1 and any other value read as false.
	 */
	public boolean isUseMuleApi() {
		if (_oModel.iUseMuleApi==1) return true;
		return false;
	}
	public Object getInputBean() {
		return _oModel.oStateBean;
	}
	
	/**
	 * Null when no epoch info was ever set. TaskModelW.setInputBean assigns only the effective
	 * calendar, so the term calendar is whatever EpochWrapper starts with.
	 */
	public Calendar getEffBeanEpoch() {
		if (_oModel.oEpochInfo==null) return null;
		return _oModel.oEpochInfo.calEff;
	}
	public Calendar getTermBeanEpoch() {
		if (_oModel.oEpochInfo==null) return null;
		return _oModel.oEpochInfo.calTerm;
	}
	public EpochWrapper getBeanEpochWrapper() {
		return _oModel.oEpochInfo;
	}
	
	public char[] getInputBeanCharArray() {
		return _oModel.oStateBeanCharArray;
	}
	
	public String getType() {
		return _oModel.stTaskType;
	}
	
	public String getVersion() {
		return _oModel.stJarName;
	}
	
	public String getDescription() {
		return _oModel.stDescription;
	}
	
	
	public String getName() {
		return _oModel.stTaskName;
	}
	
	public int getIOSave() {
		return _oModel.iIOSave;
	}
	
	public int getBlob() {
		return _oModel.tBlob;
	}
	
	/**
	 * True only when the flag equals 2. The default -1 counts as absent.
	 */
	public boolean isBlobPresent() {
		//2 marks a present blob
		if (_oModel.tBlob==2) return true;
		return false;
	}
	public String getMuleEndpoints() {
		return _oModel.stMuleEndpoints;
	}
	public String getHtmlInject() {
		return _oModel.stHtmlInject;
	}
	
	/**
	 * Yields THREAD_JOIN_SYS_DEFAULT (0) when it was never set.
	 */
	public int getThreadJoin() {
		return _oModel.tThreadJoin;
	}
	

}
