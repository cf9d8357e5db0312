/*
 * Coordinates agent (node) and agent-partition changes: status transitions, enable and disable,
 * partition create, delete and resize, agent create, update and delete, and read queries. Most
 * write methods follow the same order. They read the agent's status from RemoteAgentServiceProxy,
 * change the DB through PersNodeManager, and push the change to the agent service only when that
 * status is 0 or 1. They then sync the app server interface from getEJServerInf and record the
 * action through logAction. App-server RemoteExceptions are absorbed by flagging the interface for
 * reset, so only SQLExceptions surface, wrapped in ServerTxException. Read methods prefer live
 * remote data and rebuild an answer from the DB when the remote side throws. The only instance
 * state in use is the object's own monitor, which deleteAgentTX uses for a timed wait.
 */
package dranovel.jobserver.access;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.List;

import dranovel.common.db.DbConnection;
import dranovel.common.util.Debug;
import dranovel.jobserver.core.flow.AgentInfo;
import dranovel.jobserver.core.flow.NodeWbMgrDetail;
import dranovel.jobserver.core.flow.PersNodeManager;
import dranovel.jobserver.core.flow.PersWbMaster;
import dranovel.jobserver.core.flow.WbMgrDetail;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.ResourceFactory;

/**
 * Coordinates agent changes across three places: the DB through PersNodeManager, the remote agent
 * service, and the app server. Each public method opens and closes its own DbConnection.
 */
public class AgentAccess {

	public static final int DB_READ = 1;
	public static final int SERVER_READ = 2;
	
	
	/**
	 * Applies a status change only when the pair (old, new) is one of 0→1, 1→2, 1→3, 2→3 or 4→1,
	 * and returns 1 if it was applied, otherwise 0. For example, old 2 and new 1 match no branch,
	 * so nothing is sent, logged or synced, and 0 is returned. nodeID appears only in the log
	 * text.
	 */
	public int updateAgentStatusTX(long nodeID, String hostname, int newStatus) 
	    throws ServerTxException {

		int retVal = 0;
		boolean doUpdateLocal = false;
		
		// The current status comes from the remote service, not the DB. Any value outside 0 to 4,
		// such as 5 or a negative code, matches no branch and the call returns 0.
		int oldStatus = RemoteAgentServiceProxy.getInstance().getAgentServerStatus(hostname);
		if ( oldStatus == 0 ) {
			if (newStatus == 1) {
				RemoteAgentServiceProxy.getInstance().setAgentServerStatus(hostname, newStatus);
				doUpdateLocal = true;
			}
		}
		else if ( oldStatus == 1 ) {
			if (newStatus == 2
					|| newStatus == 3) {
				RemoteAgentServiceProxy.getInstance().setAgentServerStatus(hostname, newStatus);
				doUpdateLocal = true;
			}
		}
		else if (oldStatus == 2) {
			if ( newStatus == 3) {
				RemoteAgentServiceProxy.getInstance().setAgentServerStatus(hostname, newStatus);
				doUpdateLocal = true;
			}
		}
		else if (oldStatus == 3) {
			//Can't transition from shutdown-now to shutdown-graceful
		}
		else if (oldStatus == 4) {
			if (newStatus == 1) {
				// From status 4 the service is asked to start the node container instead of having
				// a status set on it.
				RemoteAgentServiceProxy.getInstance().triggerNodeContainerStartup(hostname);
				doUpdateLocal = true;
			}
		}
		// A DB connection is opened only after a transition was accepted. It is needed only to
		// list the hostname's partitions for the app server sync.
		if ( doUpdateLocal ) {
			retVal = 1;

			// The default "Running" covers newStatus 1, which is the only target accepted from
			// status 0 or 4.
			String newStatusStr = "Running";
			if (newStatus == 2) {
				newStatusStr = "Graceful Shutdown";
			}
			else if (newStatus == 3) {
				newStatusStr = "Now Shutdown";
			}
			
			RemoteAppResourceProxy.getInstance().logAction(50,
					hostname +"/"+nodeID, "new status=" + newStatusStr );
			DbConnection conn = null;
			try {
				conn = RemoteAppResourceProxy.getInstance().getDbConnection();
				// Remote failures are swallowed inside the sync, so only a SQLException from the
				// partition lookup reaches the caller as ServerTxException.
				syncAgentWithJSContainer ( conn, hostname );
			}
			catch (SQLException sqle) {
				throw new ServerTxException( sqle );
			}
			finally {
				if (conn != null) conn.close();
			}
		}
		return retVal;
	}
	
	/**
	 * Enables the agent when state is true (thaw) or disables it when false (freeze). The DB write
	 * comes first, so a failing thaw or freeze throws before any remote or app-server call is
	 * made.
	 */
	public void updateAgentStateTX(long nodeID, String hostname, boolean state) 
	    throws ServerTxException {

		int agentStatus = 0;
	    DbConnection conn = null;
	    try {
	    	// Status is read before the DB change and decides below whether the agent service is
	    	// told at all.
	    	agentStatus = RemoteAgentServiceProxy.getInstance().getAgentServerStatus(hostname);
	    	
	    	conn = RemoteAppResourceProxy.getInstance().getDbConnection();
    		PersNodeManager persNodeMgr = new PersNodeManager();
    		if (state)
    			persNodeMgr.thawNode(conn, nodeID);
    		else
    			persNodeMgr.freezeNode(conn, nodeID);
    		
    		
    		//update the state in the remote agent service (if service is active or unknown)
    		if ( agentStatus == 0 || agentStatus == 1 ) {
	    		// With any other status, only the DB and the app server learn of the change. The
	    		// agent service keeps its old state.
	    		if (state)
		    		RemoteAgentServiceProxy.getInstance().activateAgentServerState(hostname);
		    	else
		    		RemoteAgentServiceProxy.getInstance().suspendAgentServerState(hostname);
    		}
    		
    		String newStatusStr = "Disabled";
			if (state) newStatusStr = "Enabled";

			//sync the change with the appliction server (EJServer)
			syncAgentStateWithJSContainer(conn, hostname, state);
			
			// The log entry is written after the app-server sync, so it is skipped if that sync's
			// partition lookup throws.
			RemoteAppResourceProxy.getInstance().logAction(50,
					hostname +"/"+nodeID, "new state=" + newStatusStr );
	    }
	    catch (SQLException sqle) {
	    	throw new ServerTxException(sqle);
	    }
	    finally {
	    	if ( conn != null ) {
	    		conn.close();
	    		conn = null;
	    	}
	    }
	    
	}

	/**
	 * Same flow as updateAgentStateTX, but for one partition of the agent: the DB thaw or freeze,
	 * then the agent service if the status is 0 or 1, then the app server, then a log entry.
	 */
	public void updateAgentPartitionStateTX(long nodeID, String hostname, long partitionID, boolean state) 
	    throws ServerTxException {

		int agentStatus = 0;
	    DbConnection conn = null;
	    try {
	    	agentStatus = RemoteAgentServiceProxy.getInstance().getAgentServerStatus(hostname);
	    	
	    	conn = RemoteAppResourceProxy.getInstance().getDbConnection();
    		PersNodeManager persNodeMgr = new PersNodeManager();
    		if (state)
    			persNodeMgr.thawNodePartition(conn, nodeID, partitionID);
    		else
    			persNodeMgr.freezeNodePartition(conn, nodeID, partitionID);
    		
    		//update the state in the remote agent service (if service is active or unknown)
    		if ( agentStatus == 0 || agentStatus == 1 ) {
	    		if (state)
		    		RemoteAgentServiceProxy.getInstance().activateAgentPartitionServerState(hostname, partitionID);
		    	else
		    		RemoteAgentServiceProxy.getInstance().suspendAgentPartitionServerState(hostname, partitionID);
    		}
    		
    		String newStatusStr = "Disabled";
			if (state) newStatusStr = "Enabled";

			//sync the change with the appliction server (EJServer)
			syncAgentPartitionStateWithJSContainer(partitionID, hostname, nodeID, state);
			
			RemoteAppResourceProxy.getInstance().logAction(54,
					hostname +"/"+partitionID, "new state=" + newStatusStr );
	    }
	    catch (SQLException sqle) {
	    	throw new ServerTxException(sqle);
	    }
	    finally {
	    	if ( conn != null ) {
	    		conn.close();
	    		conn = null;
	    	}
	    }
	    
	}
	
	/**
	 * Returns 1 without changing anything when the node already has a relation to partitionID,
	 * otherwise creates it and returns 0. The agent's current enabled state is read before the
	 * partition row is inserted, and it is passed to the app server as the active-agent flag.
	 */
	public int createAgentPartitionTX(long nodeID, String hostname, 
			long partitionID, String partitionName, int size, boolean frozen ) 
	    throws ServerTxException {
		int agentRespondingStatus;
		int retVal = 0;
		DbConnection conn=null;
		try {
			// The status is read before the DB work. Only status 0 or 1 leads to the partition
			// also being created on the agent service.
			agentRespondingStatus = RemoteAgentServiceProxy.getInstance().getAgentServerStatus(hostname);
			
			conn = RemoteAppResourceProxy.getInstance().getDbConnection();
			PersNodeManager persNodeMgr = new PersNodeManager();
			AgentInfo pAgentInfo = persNodeMgr.getAgentInfoRel(conn, nodeID, partitionID);
			if ( pAgentInfo != null ) return 1;
			
			boolean agentState = persNodeMgr.getAgentState(conn, nodeID);
			persNodeMgr.createNodePartition(conn, nodeID, partitionID, size, frozen);
			
			if ( agentRespondingStatus == 0 
					|| agentRespondingStatus == 1) {
				RemoteAgentServiceProxy.getInstance().createAgentPartitionServer(hostname, nodeID, partitionID, partitionName, size, frozen);
			}

			//Add the Agent parttion to the the JAE tier
			try {
				// hostname is sent both as the host name and as the host machine. If this call
				// fails, the DB row and any agent-service partition stay in place and 0 is still
				// returned.
				RemoteAppResourceProxy.getInstance().getEJServerInf().addNodePartitionRel(
						hostname, //hostname
						hostname, //hostmachine
						size, 			//max size
						frozen, 		//is frozen
						agentState,		//active agent
						partitionID
					);
			}
			catch ( RemoteException re ) {
				// A RemoteException only flags the app server interface for reset. A
				// ContainerException below is ignored entirely.
				RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
			}
			catch ( ContainerException ce ) {
			}
			
			RemoteAppResourceProxy.getInstance().logAction(52,
					hostname+"/"+partitionID,null);
		}
		catch (SQLException sqle) {
			throw new ServerTxException( sqle );
		}
		finally {
			if (conn != null) conn.close();			
		}
		return retVal;
	}

	/**
	 * The return value follows the agent service's reply: 0 means the partition was removed and
	 * logged, 1 means the reply was positive, and 2 means the agent refused or errored. Agent
	 * exceptions are mapped to reply codes first: AgentServerStateException counts as 0, and
	 * container or web-service errors count as -3.
	 */
	public int deleteAgentPartitionTX(long nodeID, String hostname, 
			long partitionID ) 
	    throws ServerTxException {
		DbConnection conn=null;
		int retVal = 0;

		try {
			int agentServerResponseCode;
			
			try {
				agentServerResponseCode = 
					RemoteAgentServiceProxy.getInstance().deleteAgentPartition(hostname, partitionID);
			}
			catch (AgentServerStateException ase) {
				agentServerResponseCode = 0;
			}
			catch (AgentContainerException ace) {
				agentServerResponseCode = -3;
			}
			catch (WSStateException wsse) {
				agentServerResponseCode = -3;
			}
			
			// A reply of -1 leaves the DB untouched and returns 2.
			if ( agentServerResponseCode == -1 ) {
				retVal = 2;
			}
			else if ( agentServerResponseCode == 0 
					|| agentServerResponseCode == -2) {
				// For replies 0 and -2, both the DB row and the app-server relation are removed.
				conn = RemoteAppResourceProxy.getInstance().getDbConnection();
				PersNodeManager persNodeMgr = new PersNodeManager();
				persNodeMgr.deleteNodePartition(conn, nodeID, partitionID);

				//Update app server infrastructure
				try {
					RemoteAppResourceProxy.getInstance().getEJServerInf().deleteNodePartitionRel(
						hostname, partitionID
					);
				}
				catch (RemoteException re) {
					RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
				}
				catch (ContainerException ce) {
				}
			}
			else if ( agentServerResponseCode == -3 ) {
				// For -3, the agent could not be reached. Only the DB row can be removed, and only
				// when the node's writeback-manager detail exists and is inactive. The app-server
				// relation is not touched on this path.
				conn = RemoteAppResourceProxy.getInstance().getDbConnection();
				PersNodeManager persNodeMgr = new PersNodeManager();
				// check if node is the current active writeback manager
				NodeWbMgrDetail nodeWbMgr = persNodeMgr.getNodeWbMgrDetail(conn, nodeID);
				
				// When no detail row is found, nothing is deleted but retVal stays 0, so the log
				// entry below is still written.
				if ( nodeWbMgr != null ) {
					if (  nodeWbMgr.isActive() ) {
						//Agent is a WriteBack Master. Can't be removed
						retVal= 2;
					}
					else
						persNodeMgr.deleteNodePartition(conn, nodeID, partitionID);
				}
			}
			else if (  agentServerResponseCode > 0 ) {
				// Example: a reply of 5 returns 1 with no DB change. A reply such as -4 falls to
				// the final else and returns 2.
				retVal = 1;
			}
			else {
				//someother agent error ocurred
				retVal= 2;
			}
			
			// Only the 0 outcome is logged.
			if ( retVal == 0 )
				RemoteAppResourceProxy.getInstance().logAction(53,
					hostname+"/"+partitionID,null);
		}
		catch (SQLException sqle) {
			throw new ServerTxException( sqle );
		}
		finally {
			if (conn != null) conn.close();			
		}
		return retVal;
	}

	/**
	 * Changes a partition's maximum pool size. The DB is updated first, then the agent service if
	 * the status is 0 or 1, then the app server with partitionID, hostname, nodeID and the new
	 * size, and finally a log entry.
	 */
	public void updateAgentPartitionSizeTX(long nodeID, String hostname, 
			long partitionID, int newSize ) 
	    throws ServerTxException {
		int agentRespondingStatus;
		DbConnection conn=null;
		try {
			agentRespondingStatus = RemoteAgentServiceProxy.getInstance().getAgentServerStatus(hostname);
			
			conn = RemoteAppResourceProxy.getInstance().getDbConnection();
			PersNodeManager persNodeMgr = new PersNodeManager();
			persNodeMgr.setNodePartitionMaxPoolSize(conn, nodeID, partitionID, newSize);				

			if ( agentRespondingStatus == 0
					|| agentRespondingStatus == 1 ) {
				RemoteAgentServiceProxy.getInstance().updateAgentPartitionServerSize(hostname,partitionID, newSize);
			}
			syncAgentSizeWithJSContainer(partitionID, hostname, nodeID, newSize );			

			RemoteAppResourceProxy.getInstance().logAction(54,
					hostname+"/"+partitionID, "size=" + newSize );
		}
		catch (SQLException sqle) {
			throw new ServerTxException( sqle );
		}
		finally {
			if (conn != null) conn.close();			
		}
	}
	
	/**
	 * Creates a node row and returns its id from createNode, or returns -2 when the agent service
	 * reports a status below 4 for hostname. A null note is stored as an empty string, and the
	 * same values are then pushed to the agent's web-server state.
	 */
	public long createAgentTX(
		String hostname, boolean state, 
		int maxSize, String note, boolean isActive
		)
	    throws ServerTxException {

		long retVal = -1;
		DbConnection conn=null;
		try {
			// The connection is taken before the existence check, so the -2 return still passes
			// through finally and closes it.
			conn = RemoteAppResourceProxy.getInstance().getDbConnection();
			PersNodeManager persNodeMgr = new PersNodeManager();
			
			//check of the target agent already exists (agent is running => agent exists)
			if (RemoteAgentServiceProxy.getInstance().getAgentServerStatus(hostname) < 4)
				return -2;
			
			if ( note == null ) note = "";
			// The RMI port stored for the node comes from ResourceFactory, not from the caller.
			retVal = persNodeMgr.createNode(conn, "na", hostname, 
					ResourceFactory.getInstance().getNodeRmiPort(),
					state, maxSize, note, isActive);
			
			RemoteAgentServiceProxy.getInstance().updateAgentWebServerState(
					hostname, retVal, isActive, maxSize, note);
			
			RemoteAppResourceProxy.getInstance().logAction(49,
					hostname+"/"+retVal,null);
		}
		catch (SQLException sqle) {
			//rollback if anny changes may have been made to the db.
			try
			{
				// A failed rollback is only logged. The original SQLException is still rethrown as
				// ServerTxException.
				conn.getJdbcConnection().rollback();
			}
			catch (SQLException sqle2)
			{
				//we just log that the rollback didn't work
				SysLog.getInstance().logError(sqle2);
			}
			throw new ServerTxException( sqle );
		}
		finally {
			if (conn != null) conn.close();			
		}

		return retVal;
	}

	/**
	 * Updates a node's attributes and optionally its hostname, returning -1 when a rename is
	 * refused and 0 otherwise. A rename goes ahead only when both the old and the new hostname
	 * report a status of 5 or more.
	 */
	public int updateAgentTX(
		long nodeID, String hostname, String newHostname, 
		int maxSize, String note, boolean isActive
		)
	    throws ServerTxException {

		DbConnection conn=null;
		int retVal = 0;
		// -99 marks that the status has not been read yet, so it is fetched at most once on each
		// path.
		int agentServerStatus = -99;
		int newHostnameAgentStatus = -99;
		
		try {
			conn = RemoteAppResourceProxy.getInstance().getDbConnection();
			PersNodeManager persNodeMgr = new PersNodeManager();
			
			if ( newHostname != null && !newHostname.equals(hostname) ) {
				agentServerStatus = RemoteAgentServiceProxy.getInstance().getAgentServerStatus(hostname);
				if (agentServerStatus < 5)
					return -1;
				newHostnameAgentStatus = RemoteAgentServiceProxy.getInstance().getAgentServerStatus(newHostname);
				if (newHostnameAgentStatus < 5)
					return -1;
			}
			else {
				// An unchanged or null new hostname is turned into null, so updateAgentAttributes
				// leaves the hostname as it is.
				newHostname = null;
			}
			
			persNodeMgr.updateAgentAttributes(
					conn, nodeID, newHostname, maxSize, note, isActive);				

			if ( agentServerStatus == -99 ) {
				// On the non-rename path the status is read only after the DB update.
				agentServerStatus = RemoteAgentServiceProxy.getInstance().getAgentServerStatus(hostname);
			}
			
			// The attributes reach the agent's web-server state only when this status is below 5.
			if (agentServerStatus < 5) {
				String targetHostname = newHostname;
				if ( targetHostname == null ) targetHostname = hostname;
				RemoteAgentServiceProxy.getInstance().updateAgentWebServerState(
					targetHostname, nodeID, isActive, maxSize, note);
			}
			
			String msg = null;
			if (newHostname!=null) {
				msg = "new hostname=" + newHostname;
			}
			// The log message names the new hostname only when a rename happened, otherwise it is
			// null.
			RemoteAppResourceProxy.getInstance().logAction(50,
					hostname+"/"+nodeID, msg );
		}
		catch (SQLException sqle) {
			//rollback if anny changes may have been made to the db.
			try
			{
				conn.getJdbcConnection().rollback();
			}
			catch (SQLException sqle2)
			{
				//we just log that the rollback didn't work
				SysLog.getInstance().logError(sqle2);
			}
			throw new ServerTxException( sqle );
		}
		finally {
			if (conn != null) conn.close();			
		}

		return retVal;
	}


	/**
	 * Reads from the DB only. The result is whatever getNodeWbMgrDetail returns, and
	 * deleteAgentPartitionTX shows it may be null.
	 */
	public NodeWbMgrDetail getAgentRO(long nodeID) 
	    throws ServerTxException {
		NodeWbMgrDetail node = null;
		DbConnection conn=null;
		PersNodeManager persNodeMgr = new PersNodeManager();
		
		try {
			conn = RemoteAppResourceProxy.getInstance().getDbConnection();
			node = persNodeMgr.getNodeWbMgrDetail(conn, nodeID);
		}
		catch (SQLException sqle) {
			throw new ServerTxException( sqle );
		}
		finally {
			if (conn != null) conn.close();			
		}
		return node;
	}

	public List<NodeWbMgrDetail> getAgentAllRO()
		throws ServerTxException {
		// Uses false for includeLocalPartition.
		return getAgentAllRO( false );		
	}

	public List<NodeWbMgrDetail> getAgentAllRO(boolean includeLocalPartition)
		throws ServerTxException {
		List<NodeWbMgrDetail> listPartitions = null;
		DbConnection conn=null;
		PersNodeManager persNodeMgr = new PersNodeManager();
		
		try {
			conn = RemoteAppResourceProxy.getInstance().getDbConnection();
			// includeLocalPartition is passed straight to the DB query.
			listPartitions = persNodeMgr.getNodeWbMgrDetailList(conn, includeLocalPartition);
		}
		catch (SQLException sqle) {
			throw new ServerTxException( sqle );
		}
		finally {
			if (conn != null) conn.close();			
		}
		return listPartitions;
	}
	
	/**
	 * Removes the agent's flag row and clears its web-server state, returning the status read at
	 * the start (0, or 4 and above). It returns -2 when the agent cannot be stopped first and -1
	 * when a partition still uses the hostname. Example: status 4 with no partition users returns
	 * 4.
	 */
	public int deleteAgentTX (long nodeID, String hostname ) 
	    throws ServerTxException {

		DbConnection conn=null;
		int retVal=0;
		int agentStatus;
		
		try {
			agentStatus = RemoteAgentServiceProxy.getInstance().getAgentServerStatus(hostname);
			
			// For status 0 the service is asked to kill the container, and a false reply aborts
			// with -2. Any other status below 4, including negatives, aborts with -2 without a
			// kill attempt.
			if ( agentStatus == 0 ) {
				boolean responsed = RemoteAgentServiceProxy.getInstance().killAgentContainer(hostname);
				if ( !responsed ) return -2;
			}
			else if ( agentStatus < 4 ){
				return -2;
			}

			// Pauses up to 3 seconds on this object's monitor before touching the DB. An interrupt
			// ends the wait early and is ignored.
			synchronized ( this ) {
				try {
					this.wait( 3000 );
				}
				catch (InterruptedException ie) {			
				}
			}
			
			conn = RemoteAppResourceProxy.getInstance().getDbConnection();
			PersNodeManager persNodeMgr = new PersNodeManager();
			// This check runs after a possible container kill, so a -1 result can follow an agent
			// that has already been stopped.
			if ( persNodeMgr.isAgentUsedByAnyPartition(conn, hostname) ) return -1;
			
			//delete the hostname flag in the db
			persNodeMgr.deleteNodeFlag(conn,  nodeID);
			
			//delete node from from WS
			RemoteAgentServiceProxy.getInstance().updateAgentWebServerState(hostname,-99,false,-1,null);

			retVal = agentStatus;
			RemoteAppResourceProxy.getInstance().logAction(51,
					hostname+"/"+nodeID,null);
		}
		catch (SQLException sqle) {
			//rollback if anny changes may have been made to the db.
			try
			{
				conn.getJdbcConnection().rollback();
			}
			catch (SQLException sqle2)
			{
				//we just log that the rollback didn't work
				SysLog.getInstance().logError(sqle2);
			}
			
			throw new ServerTxException( sqle );
		}
		finally {
			if (conn != null) conn.close();			
		}

		return retVal;
	}
	
	public void killRunningJob(String hostname, long partitionID, String jobId)
		throws WSStateException, AgentContainerException, AgentServerStateException, ServerTxException {
		
		// Pure pass-through. All four exception types reach the caller unchanged.
		RemoteAgentServiceProxy.getInstance().killRunningJob(hostname, partitionID, jobId);
		
	}
	
	public int getSimpleAgentServerRunStatus(String hostname) {
	    int status=0;
	    // Returns the agent service's simple status with no DB fallback.
	    status = RemoteAgentServiceProxy.getInstance().getSimpleAgentServerStatus(hostname);
	    return status;
	}

	/**
	 * Returns three values. The first comes from the agent service or an error code, the second is
	 * the DB total of possible run size, and the third is 1 if the agent is enabled in the DB or 2
	 * if not. A non-null remote array is returned as is, without any DB read.
	 */
	public int[] getAgentServerRunStats(long nodeID, String hostname)
	    throws ServerTxException {
		
		Debug.print_1("getAgentServerRunStats(): enter: hostname="+hostname, this);
		
	    int[] retArray=null;
	    DbConnection conn=null;

	    try {
	    	retArray = RemoteAgentServiceProxy.getInstance().getAgentServerStats(hostname);
	    	if ( retArray != null ) {
	    		Debug.print_1("getAgentServerRunStats(): Agent found: "+hostname, this);
	    		return retArray;
	    	}
	    	else {
	    		Debug.print_1("getAgentServerRunStats(): Agent NOT found: "+hostname, this);
	    		// A null remote result leaves the first slot at 0.
	    		retArray = new int[3];
	    	}
	    }
	    catch (AgentServerStateException ase) {
	    	// AgentServerStateException sets the first slot to -1, and web-service or container
	    	// errors set it to -2. Example: WSStateException, a DB total of 10 and a disabled
	    	// agent give {-2, 10, 2}.
	    	retArray = new int[3];
	    	retArray[0] = -1;
	    	Debug.print_1("", ase, this);
	    }
	    catch (WSStateException wsse) {
	    	retArray = new int[3];
	    	retArray[0] = -2;
	    	Debug.print_1("", wsse, this);
		}
	    catch (AgentContainerException ace) {
	    	retArray = new int[3];
	    	retArray[0] = -2;
	    	Debug.print_1("", ace, this);
		}

	    try {
			Debug.print_1("getAgentServerRunStats(): about to get db con", this);

			conn = RemoteAppResourceProxy.getInstance().getDbConnection();
			Debug.print_1("getAgentServerRunStats(): got db con", this);
			PersNodeManager persNodeMgr = new PersNodeManager();
			retArray[1] = persNodeMgr.getAgentPartitionTotalRunSizePossible(conn, nodeID);
			Debug.print_1("getAgentServerRunStats(): step1", this);
			if (persNodeMgr.getAgentState(conn, nodeID)) {
				retArray[2] = 1;
				}
			else {
				retArray[2] = 2;
				}
			Debug.print_1("getAgentServerRunStats(): step2", this);
	    	
	    }
	    catch (SQLException sqle) {
    		throw new ServerTxException( sqle );
	    }
	    finally {
	    	if (conn != null) conn.close();			
	    }
			
	    return retArray;
	}
	
	public List<AgentInfo> getAgentPartitionInfoList(long nodeID, String hostname) 
	    throws ServerTxException {

	    List<AgentInfo> list = null;
	    try {
			// A live list is returned directly, even if it is null. Only the three agent
			// exceptions lead to the DB fallback.
			list = RemoteAgentServiceProxy.getInstance().getAgentPartitionInfoList(hostname);
			return list;
	    }
	    catch (WSStateException wsse) {
			//The Agent is down
	    }
	    catch (AgentServerStateException ase) {
			//The Agent is down
	    }
	    catch (AgentContainerException ace) {
			//The Agent is down		
	    }

	    //agent is down. 
	    //get the list of partition ids from the db
	    DbConnection conn=null;
	    PersNodeManager persNodeMgr = new PersNodeManager();
	    try {
	    	conn = RemoteAppResourceProxy.getInstance().getDbConnection();
	    	list = persNodeMgr.getAgentInfoListByNode(conn, nodeID);
	    	for (AgentInfo agentInfoRel : list ) {
	    		// DB rows carry no live data, so their current running size is set to -1.
	    		agentInfoRel.setCurrentRunningSize(-1);
	    	}
	    }
	    catch (SQLException sqle) {
    		throw new ServerTxException( sqle );
	    }
	    finally {
			if (conn != null) conn.close();					    
	    }
	    
	    return list;
	}
	
	/**
	 * Lists the agents tied to a partition, asking the app server first. If the app server fails,
	 * the list is rebuilt from DB relations, and each entry is overlaid with live agent data when
	 * that agent answers. The rebuilt list also gets a synthetic local entry.
	 */
	public List<AgentInfo> getAgentInfoUsedByPartitionList(long partitionId)
		throws ServerTxException {
 
		List<AgentInfo> listActive = null;

		try {
			listActive = RemoteAppResourceProxy.getInstance().getEJServerInf()
					.getNodeAgentInfo(partitionId);
			return listActive;
		} 
		catch (ServerStateException e) {
			// server down.
		} 
		catch (RemoteException re) {
			// Only a RemoteException flags the interface for reset. ServerStateException and
			// ContainerException fall through to the DB path without side effects.
			RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
		} 
		catch (ContainerException ce) {
		}			

		///server is down
		//get the list of agent hostnames from the db
	    DbConnection conn=null;
	    PersNodeManager persNodeMgr = new PersNodeManager();
		try {
			conn = RemoteAppResourceProxy.getInstance().getDbConnection();

			//get the list of agent hostnames from the db
			List<AgentInfo> listAll = persNodeMgr.getAgentInfoListByPartition(conn, partitionId);

			for (AgentInfo agentInfoRel : listAll ) {
				AgentInfo agentInfoRelActive = null;
				try {
					// One remote call is made per related agent. Any agent exception leaves that
					// row with its DB values and responding unset.
					agentInfoRelActive = RemoteAgentServiceProxy.getInstance().getAgentPartitionInfo(agentInfoRel.getHostname(), partitionId);
					if ( agentInfoRelActive != null ) {
						agentInfoRel.setFrozenAgentPartitionRel( agentInfoRelActive.isFrozenAgentPartitionRel() );
						agentInfoRel.setMaxSize( agentInfoRelActive.getMaxSize() );
						agentInfoRel.setCurrentRunningSize(agentInfoRelActive.getCurrentRunningSize());
						agentInfoRel.setResponding(true);
						agentInfoRel.setActiveAgent(agentInfoRelActive.isActiveAgent());
						agentInfoRel.setPartitionName(agentInfoRelActive.getPartitionName());
					}
				}
				catch (WSStateException wsse) {
				}
				catch (AgentServerStateException ase) {
					//this should not happed
					//Assume then the Agent is down
				}
				catch (AgentContainerException ace) {
					//The Agent is down						
				}
			}
			
			// Local settings of the partition's writeback manager are read on the same connection
			// and used without a null check.
			WbMgrDetail localArtition = new PersWbMaster().getWbMgrDetail(conn, partitionId);
			//long nodeId, long partPk, int maxSize, int runSize, boolean state)
			AgentInfo agentInfoRelActive = new AgentInfo(-1, partitionId, localArtition.getLocalMaxSize(), 0, false);
			agentInfoRelActive.setActiveAgent( !localArtition.isLocalFrozen() );
			agentInfoRelActive.setFrozenAgentPartitionRel( localArtition.isLocalFrozen() );

			String nodeUsedAsWBM = "(primary)";
			if ( !ResourceFactory.getInstance().isPrimaryActive() )
				nodeUsedAsWBM = "(secondary)";
			// The host name shows which side is in use: "(secondary)" when ResourceFactory reports
			// the primary as inactive.
			agentInfoRelActive.setHostname(nodeUsedAsWBM);
			agentInfoRelActive.setResponding(false);
			
			// Inserted at index 0 so the local entry always comes first in the rebuilt list.
			listAll.add(0, agentInfoRelActive);
			
			return listAll;
		} 
		catch (SQLException sqle) {
			throw new ServerTxException(sqle);
		} 
		finally {
			if (conn != null)
				conn.close();
		}			
	}
	
	public List<AgentInfo> getAgentInfoForPartitionDB(long partitionId) 
   		throws ServerTxException {
		
	    DbConnection conn=null;
	    PersNodeManager persNodeMgr = new PersNodeManager();
	    
	    try {
	    	conn = RemoteAppResourceProxy.getInstance().getDbConnection();
	    	// DB-only lookup with no remote overlay, so running sizes and responding flags are as
	    	// stored.
	    	return  persNodeMgr.getAgentInfoListByPartition(conn, partitionId);
	    }
	    catch (SQLException sqle) {
    		throw new ServerTxException( sqle );
	    }
	    finally {
			if (conn != null) conn.close();					    
	    }
	}
	
	public List<AgentInfo> getAvailableAgentsNotAssociatedToPartitionDB(long partitionId)
		throws ServerTxException {

	    DbConnection conn=null;
	    PersNodeManager persNodeMgr = new PersNodeManager();
	    
	    try {
	    	conn = RemoteAppResourceProxy.getInstance().getDbConnection();
	    	// Returns the DB's list of agents that have no relation to partitionId.
	    	return  persNodeMgr.getAvailableAgentsNotAssociatedToPartition(conn, partitionId);
	    }
	    catch (SQLException sqle) {
    		throw new ServerTxException( sqle );
	    }
	    finally {
			if (conn != null) conn.close();					    
	    }		
	};
	
	public List<AgentInfo> getAgentPartitionRelDB(long partitionId) 
		throws ServerTxException {

	    DbConnection conn=null;
	    PersNodeManager persNodeMgr = new PersNodeManager();
	    
	    try {
	    	conn = RemoteAppResourceProxy.getInstance().getDbConnection();
	    	// Runs the same DB query as getAgentInfoForPartitionDB.
	    	return  persNodeMgr.getAgentInfoListByPartition(conn, partitionId);
	    }
	    catch (SQLException sqle) {
    		throw new ServerTxException( sqle );
	    }
	    finally {
			if (conn != null) conn.close();					    
	    }		
	};
	
	public int serverStatus(String hostname) {
		// Raw status from the agent service, which the other methods compare against 0, 1, 4 and
		// 5.
		return RemoteAgentServiceProxy.getInstance().getAgentServerStatus(hostname);		
	}
	
	public int serverStatusRmiChannel() {
		int agentStatusCode=0;
		try {
			// Asks the node server interface from RemoteNodeResourceProxy, not the agent service.
			// Both failure types return 4.
			agentStatusCode = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple().statusSimple();
		}
		catch (RemoteException re) {
			RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
			//just backup value
			agentStatusCode = 4;
		}
		catch (ContainerException ce) {
			//just backup value
			agentStatusCode = 4;
		}
		return agentStatusCode;
	}

	public int shutdownAgentRmiChannel() {
		int retVal=1;
		try {
			// Returns 0 once the shutdown call returns and 1 if it throws.
			RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple().shutdownServerNow();
			retVal=0;
		}
		catch (RemoteException re) {
		}
		catch (ContainerException ce) {
		}
		return retVal;
	}

	private void syncAgentWithJSContainer(long nodeId, String hostname) {
		try {
			RemoteAppResourceProxy.getInstance().getEJServerInf()
				.checkNodeServerStatus(nodeId, hostname);
		}
		catch ( RemoteException re ) {
			RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
		}
		catch ( ContainerException ce ) {			
		}
	}

	/**
	 * Collects the partition ids of every relation for hostname, in list order, and asks the app
	 * server to check the node's status for them. An empty list still sends an empty array. A
	 * SQLException from the lookup propagates to the caller, and app-server errors do not.
	 */
	private void syncAgentWithJSContainer(DbConnection conn, String hostname)
		throws SQLException {

		try { 
			List<AgentInfo> listAgentInfo = null;
		    PersNodeManager persNodeMgr = new PersNodeManager();
		    listAgentInfo = persNodeMgr.getAgentInfoListByNodeHostname(conn, hostname);
		    long[] arrayAgentPartitionInfo = new long[listAgentInfo.size()];
		    for (int i=0;i<arrayAgentPartitionInfo.length;i++) {
		    	arrayAgentPartitionInfo[i] = listAgentInfo.get(i).getPartitionID();
		    }
			RemoteAppResourceProxy.getInstance().getEJServerInf()
				.checkNodeServerStatus(arrayAgentPartitionInfo, hostname);
		}
		catch ( RemoteException re ) {
			RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
		}
		catch ( ContainerException ce ) {			
		}

	}
		
	private void syncAgentPartitionStateWithJSContainer(long partitionId, String hostname, long agentPartitionId, boolean frozen) {
		try {
			// The flag is forwarded unchanged. agentPartitionId is not part of this call.
			RemoteAppResourceProxy.getInstance().getEJServerInf()
				.syncNodePartitionServerState(partitionId, hostname, frozen);
		} catch ( RemoteException re ) {
			RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
		}
		catch ( ContainerException ce ) {			
		}
	}
	
	private void syncAgentSizeWithJSContainer(long partitionId, String hostname, long agentPartitionId, int newSize) {
		try {
			// All four values are forwarded as received. Errors only flag a reset or are ignored,
			// so callers carry on.
			RemoteAppResourceProxy.getInstance().getEJServerInf()
				.syncNodeServerSize(partitionId,hostname,agentPartitionId,newSize);
		}
		catch ( RemoteException re ) {
			RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
		}
		catch ( ContainerException ce ) {			
		}
	}
	/**
	 * Same partition-id collection as the status sync, but sends the enabled/disabled flag so the
	 * app server updates every partition of the hostname at once.
	 */
	private void syncAgentStateWithJSContainer(DbConnection conn, String hostname, boolean frozen) throws SQLException {
		try {
			//get the list of partition-ids assocaited with this specific agent hostname
			//that need to have their state updated in the application servers
			List<AgentInfo> listAgentInfo = null;
		    PersNodeManager persNodeMgr = new PersNodeManager();
		    listAgentInfo = persNodeMgr.getAgentInfoListByNodeHostname(conn, hostname);
		    long[] arrayAgentPartitionInfo = new long[listAgentInfo.size()];
		    for (int i=0;i<arrayAgentPartitionInfo.length;i++) {
		    	arrayAgentPartitionInfo[i] = listAgentInfo.get(i).getPartitionID();
		    }
			RemoteAppResourceProxy.getInstance().getEJServerInf()
				.syncNodeServerState(arrayAgentPartitionInfo, hostname, frozen);
		}
		catch ( RemoteException re ) {
			RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
		}
		catch ( ContainerException ce ) {			
		}
	}

}
