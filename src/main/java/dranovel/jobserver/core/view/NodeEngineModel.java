package dranovel.jobserver.core.view;

import java.io.Serializable;

/**
 * Agent configuration row. -1 and null mark unset values, and bActive reflects the configuration,
 * not whether the agent is running.
 */
public class NodeEngineModel implements Serializable{

	// This value is -1 if not set
	public long idNode = -1L;

	// * name of agent
	public String stName = null;

	/**
	 * * The hostname where the agent runs on.
	 */
	public String stHostname = null;

	/**
	 * *The port on which the corresponding agent shall be running.
	 */
	public int iPort = -1;

	/**
	 * * The activity state of the agent configuration (NOT the active state of Agent itself)
	 */
	public boolean bActive = false;

	/**
	 * *Maximum amount of JVM memory.
	 */
	public int iMaxJvmMem = -1;

	/**
	 * The option that must be passed to the JVM
	 */
	public String stOtherJvmOptions = null;

	/**
	 * The node-only flag
	 */
	public boolean bNodeOnly = false;

};
