package dranovel.jobserver.core.view;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of the node status table as filled by AgentEngineStatusReader. The -1 and null defaults
 * mean the column was not read.
 */
public class AgentEngineStatusModel implements Serializable {
	// The unique id of the run
	public long idRun = -1;;
	// The ID of the agent
	public long idAgent = -1;
	// The time the engine started
	public Date dtStart = null;
	// The time the engine stopped
	public Date dtEnd = null;
	/**
	 * For the given run, this was the exit status. This is an application
	 * specific value.
	 */
	public int iExitStatus = -1;
	/**
	 * The way the engine started
	 */
	public int iManualStart = 1;

	/**
	 * the hostname where this was running
	 */
	public String stHostname = null;

}
