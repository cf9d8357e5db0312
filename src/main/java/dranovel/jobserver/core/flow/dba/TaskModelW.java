/*
 * Builds or edits a TaskModelRaw before it is written to storage. The id constructors start a
 * fresh model. The TaskModelRO constructors share the RO's model, so edits here change what that
 * RO returns. Getters other than getJobId throw RuntimeException while the task id is still -1,
 * but setters work at any time. Name, description, endpoint and HTML-inject text goes through
 * DbPropUtil.trimField with fixed limits. Setting an input bean also records an effective epoch
 * and marks the bean as present.
 */
package dranovel.jobserver.core.flow.dba;

import java.io.Serializable;
import java.util.Calendar;

import dranovel.jobserver.util.DbPropUtil;
import dranovel.jobserver.util.EpochWrapper;

/**Object representing task model from storage. Contains {@link TaskModelRaw}, allows read and write access 
 */
public class TaskModelW implements Serializable {
	/**
	 * Used by the id constructors. The RO constructors replace it with the RO's own instance.
	 */
	TaskModelRaw model = new TaskModelRaw();
	/**
	 * Read by isInputBeanPresent. It is set by setInputBean or by the copy constructors,
	 * independently of the model's tBlob flag.
	 */
	private boolean _bIsBlobSet = false;

	public TaskModelW(long jobId, long taskId) {
		model.lTaskId = taskId;
		model.lJobId = jobId;
	}

	/**
	 * The task id stays -1 here, so on this instance every getter except getJobId throws while the
	 * id is unset.
	 */
	public TaskModelW(long jobId) {
		model.lJobId = jobId;
	}

	/**
	 * Shares the RO's raw model rather than copying it.
	 */
	public TaskModelW(TaskModelRO oRO) {
		model = oRO.getRawModel();
	}

	public TaskModelW(TaskModelRO oRO, boolean isBlobSet) {
		this(oRO);
		_bIsBlobSet=isBlobSet;
	}

	/**
	 * Writes into the shared model, so the passed RO also reports the new job id afterwards.
	 */
	public TaskModelW(TaskModelRO oRO, long jobId, boolean isBlobSet) {
		this(oRO, isBlobSet);
		oRO.getRawModel().lJobId = jobId;
	}

	/**
	 * -1 is TaskModelRaw's unset marker, so a job id of -1 passed to a constructor is rejected
	 * here as well.
	 */
	public long getJobId() {
		if (model.lJobId==-1) {
			throw (new RuntimeException("Task not created"));
		}
		return model.lJobId;
	}

	public long getId() {
		if (model.lTaskId==-1) {
			throw (new RuntimeException("Task not created"));
		}
		return model.lTaskId;
	}

	public String getDescription() {
		if (model.lTaskId==-1) {
			throw (new RuntimeException("Task not created"));
		}

		return model.stDescription;
	}


	public int getSeq() {
		if (model.lTaskId==-1) {
			throw (new RuntimeException("Task not created"));
		}

		return model.iTaskSeq;

	}

	public int getErrorDep() {
		if (model.lTaskId==-1) {
			throw (new RuntimeException("Task not created"));
		}
		return model.iErrorDep;
	}
	
	public int getIOSave() {
		if (model.lTaskId==-1) {
			throw (new RuntimeException("Task not created"));
		}
		return model.iIOSave;
	}

	public String getMuleEndpoints() {
		if (model.lTaskId==-1) {
			throw (new RuntimeException("Task not created"));
		}
		return model.stMuleEndpoints;
	}

	public String getHtmlInject() {
		if (model.lTaskId==-1) {
			throw (new RuntimeException("Task not created"));
		}
		return model.stHtmlInject;
	}
	

	
	public void setIOSave(int save) {
		model.iIOSave = save;
	}	
	
	public void setErrorDep(int errorDep) {
		model.iErrorDep = errorDep;
	}
	
	public void setType(String type) {
		model.stTaskType = type;
	}

	public void setVersion(String version) {
		model.stJarName = version;
	}

	public void setEnabled(int enabled) {
		model.iEnabled = enabled;
	}
	
	public void setUseMuleApi(int useMuleApi) {
		model.iUseMuleApi = useMuleApi;
	}

	public void setName(String name) {
		// The limit of 128 differs from the 255 used for the description, endpoint and HTML-inject
		// fields.
		String strimmed = DbPropUtil.trimField(name, 128);
		model.stTaskName = strimmed;
	}
	public void setDescription(String description) {
		String strimmed = DbPropUtil.trimField(description, 255);
		model.stDescription = strimmed;
	}

	public void setInputBean(Object oStateBean) {
		_bIsBlobSet=true;
		model.oStateBean=oStateBean;
		// The effective time is one minute before the call. For example, a call at 10:05:30 stores
		// 10:04:30. A fresh EpochWrapper replaces any earlier one.
		EpochWrapper oEpoch = new EpochWrapper();
		Calendar calMin = Calendar.getInstance();
		calMin.add(Calendar.MINUTE, -1);
		oEpoch.calEff=calMin;
		model.oEpochInfo=oEpoch;
	}

	/**
	 * Same as the one-argument form, but the caller's calendar is stored as given, including null.
	 */
	public void setInputBean(Object oStateBean,Calendar calEff) {
		_bIsBlobSet=true;
		model.oStateBean=oStateBean;
		EpochWrapper oEpoch = new EpochWrapper();
		oEpoch.calEff=calEff;
		model.oEpochInfo=oEpoch;
	}
	
	/**
	 * False for the id constructors until setInputBean runs. For copy constructors it starts at
	 * the flag they were given.
	 */
	public boolean isInputBeanPresent() {
		return _bIsBlobSet;
	}
	
	public void setMuleEndpoints(String mEndpoints) {
		String strimmed = DbPropUtil.trimField(mEndpoints, 255);
		model.stMuleEndpoints = strimmed;
	}
	
	public void setHtmlInject(String stHtmlInject) {
		String strimmed = DbPropUtil.trimField(stHtmlInject, 255);
		model.stHtmlInject= strimmed;
	}
	
	public int getThreadJoin() {
		if (model.lTaskId==-1) {
			throw (new RuntimeException("Task not created"));
		}
		return model.tThreadJoin;

	}
	
	/**
	 * No range check here. TaskModelRaw defines 0, 1 and 2 as the join values.
	 */
	public void setThreadJoin(int trdJoin) {
		model.tThreadJoin = trdJoin;
	}	
}
