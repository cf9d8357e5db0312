/*
 * Holds one node's configuration (id, names, port, JVM settings, server-mode and deletion flags)
 * as plain mutable fields, together with the last heartbeat timestamp and a cleaned flag.
 * isAgentServerAlive combines these two with an age limit to judge liveness.
 */
package dranovel.jobserver.core.flow;

import java.sql.Timestamp;

public class NodeWbMgrDetail
{
	private long nodeID = -1;
	private String name = null;
	private String hostname = null;
	private boolean active = true;

	/**
	 * The Node Server's port
	 */
	private int port = -1;
	private int extJvmMaxMem = -1;
	private String otherJvmOptions = null;
	// indicate node only or full
	private boolean bNodeServerOnly = false;
	// true -> to be deleted
	private boolean bMarkedAsDeleted = false;

	private Timestamp heartBeatCurrent = null;
	/**
	 * Once set, this flag makes isAgentServerAlive return false whatever timestamp is stored.
	 */
	private boolean heartBeatCleaned = false;

	public boolean isHeartBeatCleaned()
	{
		return heartBeatCleaned;
	}

	public void setHeartBeatCleaned(boolean heartBeatCleaned)
	{
		this.heartBeatCleaned = heartBeatCleaned;
	}

	/**
	 * @return
	 * Returns the heartBeatCurrent.
	 */
	public java.sql.Timestamp isHeartBeatCurrent()
	{
		// Despite the boolean-style name, returns the stored timestamp itself, or null before any
		// heartbeat was set.
		return heartBeatCurrent;
	}

	/**
	 * A heartbeat counts as alive only when strictly newer than now minus elapsedSec; e.g. with
	 * elapsedSec 30 a beat 10 seconds old gives true and one 40 seconds old gives false.
	 */
	public boolean isAgentServerAlive(int elapsedSec)
	{
		if (heartBeatCleaned || (heartBeatCurrent == null))
		{
			return false;

		}
		else
		{
			// Multiplying by 1000L keeps the product in long arithmetic, so a large elapsedSec
			// cannot overflow int before the subtraction.
			Timestamp tJdbc = new Timestamp(System.currentTimeMillis() - (elapsedSec * 1000L));

			if ((heartBeatCurrent != null) && heartBeatCurrent.after(tJdbc))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * @param heartBeatCurrent The heartBeatCurrent to set.
	 */
	public void setHeartBeatCurrent(java.sql.Timestamp heartBeatCurrent)
	{
		this.heartBeatCurrent = heartBeatCurrent;
	}

	public NodeWbMgrDetail(long nodeID,
			String name,
			String hostname,
			boolean active,
			int port,
			int extJvmMaxMem,
			String otherJvmOptions,
			boolean bNodeServerOnly
	)
	{
		// The heartbeat is not set here, so a new detail reports not alive until
		// setHeartBeatCurrent is called.
		super();
		this.nodeID = nodeID;
		this.name = name;
		this.hostname = hostname;
		this.active = active;
		this.port = port;
		this.extJvmMaxMem = extJvmMaxMem;
		this.otherJvmOptions = otherJvmOptions;
		this.bNodeServerOnly = bNodeServerOnly;
	}

	public boolean isNodeServerOnly()
	{
		return bNodeServerOnly;
	}

	public void setNodeServerOnly(boolean bNodeServerOnly)
	{
		this.bNodeServerOnly = bNodeServerOnly;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public int getJvmMaxMem()
	{
		// Returns the extJvmMaxMem field set by the constructor or setExtJvmMaxMem.
		return extJvmMaxMem;
	}

	public void setExtJvmMaxMem(int extJvmMaxMem)
	{
		this.extJvmMaxMem = extJvmMaxMem;
	}

	public String getHostname()
	{
		return hostname;
	}

	public void setHostname(String hostname)
	{
		this.hostname = hostname;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public long getNodeID()
	{
		return nodeID;
	}

	public void setNodeID(long nodeID)
	{
		this.nodeID = nodeID;
	}

	public String getOtherJvmOptions()
	{
		return otherJvmOptions;
	}

	public void setOtherJvmOptions(String otherJvmOptions)
	{
		this.otherJvmOptions = otherJvmOptions;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public void setMarkedAsDeleted(boolean bMarkedAsDeleted)
	{
		this.bMarkedAsDeleted = bMarkedAsDeleted;
	}

	public boolean isMarkedAsDeleted()
	{
		return bMarkedAsDeleted;
	}

}
