/*
 * Immutable serializable holder of two partition scheduler flags: both are set once through the
 * public constructor and read through the getters, with no setters.
 */
package dranovel.jobserver.core.view;

import java.io.Serializable;

public class AdvPartitionModel implements Serializable {
	/**
	 * The no-argument constructor is private, so callers must supply both flags.
	 */
	private AdvPartitionModel() {
	}

	public AdvPartitionModel(boolean bSchedulerPerPartition, boolean bSchedulerSharedDBCon) {
		_bSchedulerPerPartition = bSchedulerPerPartition;
		_bSchedulerSharedDBCon = bSchedulerSharedDBCon;
	}

	public boolean isSchedulerPerPartition() {
		return _bSchedulerPerPartition;
	}

	public boolean isSchedulerSharedDBCon() {
		return _bSchedulerSharedDBCon;
	}

	// attributes
	// ----------
	private boolean _bSchedulerPerPartition = false;
	private boolean _bSchedulerSharedDBCon = false;
};
