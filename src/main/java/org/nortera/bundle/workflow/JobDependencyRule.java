package org.nortera.bundle.workflow;

import java.util.Calendar;

/**
 * A named outside condition that jobs wait on. Allowing may limit scheduling to a time window.
 */
public interface JobDependencyRule {
	public boolean isJobSchedulingAllowed(Calendar calNow);
	public void setJobSchedulingSuspended();
	public void setJobSchedulingAllowed();
	public void setJobSchedulingAllowed(Calendar calStart, Calendar calEnd);
	/**
	 * Earliest time at or after calNow when scheduling is allowed, or null if never.
	 */
	public Calendar whenRuleSatisified(Calendar calNow);
}
