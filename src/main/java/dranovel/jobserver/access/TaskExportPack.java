package dranovel.jobserver.access;

import java.io.Serializable;
import java.util.List;

import dranovel.jobserver.core.flow.dba.TaskModelRO;

/**
 * For export of task models. 
 * Packs properties of task model with epoch snapshot.
 *
 */
public class TaskExportPack implements Serializable {
	
	/**
	 * The pack serializes only if the task model and the list elements are Serializable.
	 */
	private TaskModelRO taskModelRO = null;
	
	private List epochSnapshot = null;
	
	public TaskExportPack(TaskModelRO taskModelRO, List epochSnapshot) {
		this.taskModelRO = taskModelRO;
		// The list is stored as given, not copied, so later changes by the caller show through the
		// getter.
		this.epochSnapshot = epochSnapshot;
	}
	
	public TaskModelRO getTaskModelRO() {
		return taskModelRO;
	}
	
	public List getEpochSnapshot() {
		return epochSnapshot;
	}
	

}
