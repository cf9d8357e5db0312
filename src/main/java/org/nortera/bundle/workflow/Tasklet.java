package org.nortera.bundle.workflow;

/**
 * A unit of work in a job. Implementations need a public no-argument constructor.
 */
public interface Tasklet {

	/**
	 * Cookie scope: the current run only, or the job across runs.
	 */
	public enum Scope { RUN_SCOPE, JOB_SCOPE }

	public void onExecute(TaskletInputContext input, TaskletOutputContext output) throws Exception;
}
