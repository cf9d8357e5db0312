/*
 * Serializable pair of a partition name and a job group name, filled through the public
 * constructor; the no-argument constructor is private.
 */
package dranovel.jobserver.core.view;

import java.io.Serializable;

public class JobGroupPartitionNameModel implements Serializable {
	// Attributes
	public String stPartitionName = null;
	public String stJobGroupName = null;

	public JobGroupPartitionNameModel(java.lang.String stPartitionName, java.lang.String stJobGroupName) {
		this.stPartitionName = stPartitionName;
		this.stJobGroupName = stJobGroupName;
 	}

	private JobGroupPartitionNameModel() {
	}
}
