package dranovel.jobserver.core.flow;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import dranovel.common.db.DbConnection;
import dranovel.common.util.Debug;
import dranovel.jobserver.core.log.SysLog;

/**
 * Class to handle the job sending to various nodes
 */
public class RemoteNodeJobHandler
{
    /**
     * One status table shared by every caller in the JVM; it is used only when a DB connection is
     * passed in.
     */
    private static StatusTable _oStatusTable = new StatusTable();

    /**
     * Picks a random node with capacity (or the local node) for the job.
     *
     * @return 2 if no node has capacity, 0 if the local node was picked, 1 if the job was sent to a remote node
     */
    public static int processJobRemoteOrLocal (RemoteJobSendThread oThread,
                                                WbState oWbState,
                                                Map<String, RemoteWbManagerStatus> oStatusMap,
                                                boolean isDeltaSide,
                                                DbConnection oDB) throws SQLException
	{
		RemoteWbManagerStatus oNodeDetail = null;
		RemoteWbManagerStatus oLocalNodeDetail = null;
		RemoteWbManagerStatus oItem = null;
		List oValidNodeIds = null;
        String stNodeName = null;
        Iterator oIter = null;


        oValidNodeIds = new ArrayList();
		// Iterates a copy of the keys. A key removed from the map in the meantime gets null from
		// get, and the null check below skips it.
		oIter = (new ArrayList(oStatusMap.keySet ())).iterator ();
        while (true == oIter.hasNext ())
		{
            oItem = oStatusMap.get ((String) oIter.next ());
            // A remote node qualifies only if it is responding, its current plus pending jobs are
            // below its max size, and both its agent flag and its partition flag are active.
            if (oItem != null && true == oItem.hasCapacity () && true == oItem.isAvailable ())
			{
                oValidNodeIds.add (oItem);
			}
		}


		// there are no route nodes and no loacl node to run on
        if (oValidNodeIds.size () == 0 && false == isDeltaSide)
		{
			// This is the only return 2. When isDeltaSide is true the local entry is always added
			// below, so the list is never empty and nextInt never gets 0, which would throw.
			return 2;
		}


        // if I can schedule a job on the local node
        // then I will allocate an alias entry for the local node
        if (isDeltaSide == true)
		{
			// The local alias is added directly and never goes through the capacity filter. Its
			// null node name is what marks it as local at the name check below.
			oLocalNodeDetail = new RemoteWbManagerStatus (null, null, 1, true, true);
			oLocalNodeDetail.setCurrentSize (1);
            oValidNodeIds.add (oLocalNodeDetail);
		}




        // the local node entry has no node name
		//
        oNodeDetail = (RemoteWbManagerStatus) oValidNodeIds.get ((new Random ()).nextInt (oValidNodeIds.size ()));
        // The pick is uniform, so the local node has the same odds as each remote node. With two
        // remote nodes plus local, each has a 1/3 chance.
        stNodeName = oNodeDetail.getNodeName ();
        // For a local pick we return before the status table is updated and before pending jobs
        // are counted. The caller runs the job itself.
        if (stNodeName == null)
			return 0;



        // Update the Job status table if DB connection provided
        //
        if (oDB != null)
            _oStatusTable.jpStartingViaQueue (oWbState, oDB, oWbState.getResourceGroup ());


		//
		//  IMPORTANT deal with scheduled pending job
		//
        oNodeDetail.incPendingJobs ();
        // The job is counted as pending before it is sent. hasCapacity then includes it right
        // away, before the node's next ping reports it.
        oThread.runJob (oWbState, stNodeName);

        return 1;
}



        
        /**
         * If the status of the recently pinged node has a newer heartbeat (the
         * serverID + msgID mark a msg as the latest one), replace the status in the job
         * schedule pool. If the node used to be non responding and now it is OK then it
         * is marked as responding again. A failed ping (currentRunSize &lt; 0) marks a
         * responding node as not responding.
         *
         * @param oManager
         * @param oNodeDetail
         * @param currentRunSize
         * @param maxPoolSize
         * @param partitionRelActiveStatus
         * @param serverID
         * @param msgID
         * @param agentJmxActiveStatus
         * @return true if the node state changed
         */
        public static boolean nodeUpdateState (WbManager oManager,
                                            RemoteWbManagerStatus oNodeDetail,
                                            int currentRunSize,
                                            int maxPoolSize,
                                            int partitionRelActiveStatus,
                                            long serverID,
                                            long msgID,
                                            int agentJmxActiveStatus)
	{
                // These flags default to active. Only a reported status of 2 turns them off.
                boolean stateChanged = false;
                boolean agentPartitionActive = true;
                boolean agentActive = true;

                // status value 2 marks the partition relation / agent as inactive
                if (partitionRelActiveStatus == 2)
                    agentPartitionActive = false;

                if (agentJmxActiveStatus == 2)
                    agentActive = false;


                // A negative run size is a failed ping; checkNode returns -1 on failure.
                if (currentRunSize >= 0)
		{
                    if (oNodeDetail.isNodeResponding () == false)
			{
                        SysLog.getInstance().logDebug ("nodeUpdateState: was not responding now is: " + oNodeDetail.getNodeHostname ());

                        // Locks the manager so the membership check, the updates and the pool size
                        // recalculation happen as one step.
                        synchronized (oManager)
				{
					// in the mean time of queuing the node may have gottne removed 
                            if (oManager.getRemoteWbManagerStatusMap ().containsValue (oNodeDetail) == false)
				        {
					        return false;
				        }

					// Stale heartbeats change nothing and return false. A stale heartbeat has an
					// older server run id, or the same run id with a lower msg id.
					if (oNodeDetail.isMostRecentMsg (serverID, msgID) == true)
					{
                                                oNodeDetail.updateLatestMsg (serverID, msgID);

                                                oNodeDetail.setNodeResponding (true);
                                                oNodeDetail.setCurrentSize (currentRunSize);
                                                oNodeDetail.setMaxSize (maxPoolSize);
						stateChanged = true;

                                                oNodeDetail.setActiveAgent (agentActive);
                                                oNodeDetail.setActiveAgentPartitionRel (agentPartitionActive);
                                                // The overall pool size depends on every node's
                                                // sizes, so it is recalculated under the same lock
                                                // after each change.
                                                oManager.recalacOverallPoolSize ();
					}
					else
						return false;
				}
			}
			else
			{
                                SysLog.getInstance().logDebug ("nodeUpdateState: responding before and still is: " + oNodeDetail.getNodeHostname ());

                                synchronized (oManager)
                                {
                                    // in the mean time of queuing the node may have gottne removed
                                    if (oManager.getRemoteWbManagerStatusMap ().containsValue (oNodeDetail) == false)
                                    {
                                            return false;
                                    }


                                    if (oNodeDetail.isMostRecentMsg (serverID, msgID) == true)
					{
                                                oNodeDetail.updateLatestMsg (serverID, msgID);

                                                // getCurrentSize includes pending jobs. With current
                                                // 3, pending 1 and a reported 3, it compares 4 to 3,
                                                // so the state counts as changed and the current
                                                // size is set to 3 again.
                                                if (oNodeDetail.getCurrentSize () != currentRunSize)
						{
                                                        oNodeDetail.setCurrentSize (currentRunSize);
							stateChanged = true;
						}

                                                if (oNodeDetail.getMaxSize () != maxPoolSize)
						{
                                                        oNodeDetail.setMaxSize (maxPoolSize);
							stateChanged = true;
						}

						//
						// set the master node flag
						//
                                                if (oNodeDetail.isActiveMaster () != (agentPartitionActive && agentActive))
                                                    stateChanged = true;

                                                // The master flag comparison above must read the old
                                                // flags, so it has to run before these setters
                                                // overwrite them.
                                                oNodeDetail.setActiveAgent (agentActive);
                                                oNodeDetail.setActiveAgentPartitionRel (agentPartitionActive);
                                                oManager.recalacOverallPoolSize ();
					}
					else
						return false;
				}
			}
		}
		else
		{
			// set the status of the node to not responding
                    Debug.print_1 ("nodeUpdateState: not responding node: " + oNodeDetail.getNodeHostname (), oManager);
                    // Only a change from responding to not responding counts as a state change. A
                    // node that was already down returns false.
                    if (oNodeDetail.isNodeResponding () == true)
			{
                        Debug.print_1 ("nodeUpdateState: but was responding", oManager);
                        synchronized (oManager)
			    {
				    //  in the mean time of queuing the node may have gottne removed 
                                if (oManager.getRemoteWbManagerStatusMap ().containsValue (oNodeDetail) == true)
				        {
                                        Debug.print_1 ("nodeUpdateState: node marked as disabled: " + oNodeDetail.getNodeHostname(), oManager);
                                        oNodeDetail.setNodeResponding (false);
                                        // Current size is reset to 0. Max size and pending jobs
                                        // are kept as they are.
                                        oNodeDetail.setCurrentSize (0);
					stateChanged = true;
                                        oManager.recalacOverallPoolSize ();
				    }
				    else
					return false;
			    }
			}
		}

        return stateChanged;
	}

}
