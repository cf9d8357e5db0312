package dranovel.jobserver.core.flow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import dranovel.common.util.Debug;
import dranovel.jobserver.access.AgentContainerException;
import dranovel.jobserver.access.RemoteAgentServiceProxy;
import dranovel.jobserver.access.WSStateException;
import dranovel.jobserver.core.log.SysLog;

/**
 * Thread that keeps updating the remote nodes status and adjusts the bookkeepping
 * according to the status of the node. 
 * If a node is not responding then it marks the node as not responding.
 * It also updates the size according to that.
 */

class RemoteWbManagerThread extends Thread
{
    /**
     * 60 seconds, which gives a 60000 ms wait between regular checks.
     */
    private static int STATUS_CHECK_MAX_SLEEP_TIME = 60; //seconds

	private long _lSleepTime = STATUS_CHECK_MAX_SLEEP_TIME * 1000L;
	private boolean _bShutdown = false;
	private boolean _bCheckStatus = false;

        
	private RemoteJobSendThread _oRemoteJobSendThread = null;
	private WbManager _oWbManager = null;
	private ThreadCounter _oThreadCounter = null;



    
	private RemoteWbManagerThread ()
	{
		super();
	}

    RemoteWbManagerThread (WbManager wbManager, RemoteJobSendThread remoteJobSendThread, ThreadCounter threadCounter)
    {
        super();
        this._oWbManager = wbManager;
        this._oThreadCounter = threadCounter;
        this._oRemoteJobSendThread = remoteJobSendThread;
        String stThreadName = "RemoteWbManagerThread-" + _oWbManager.getName();
        this.setName(stThreadName);
    }

    
	public void run ()
	{
		doIt ();
	}

	private void doIt ()
	{

		while (true)
		{
			try
			{
				synchronized (this)
				{
					// If a check was requested before this lock was taken, the wait is skipped.
					// The wait ends early on notifyAll from checkStatus or shutdownThread. An
					// interrupt is ignored.
					if (_bCheckStatus == false)
					{
						try
						{
							wait (_lSleepTime);
						}
						catch (InterruptedException ex)
						{
							;
						}
					}
				}
				// if shutdown is set
				if (_bShutdown == true)
					return;

				// now perform the  status check
				_bCheckStatus = false;
				// The flag is cleared before the check, so a request that arrives during the check
				// causes one more pass right after.
				checkNodeStatus ();
			}
			catch (Throwable e)
			{
                // Any Throwable is logged and the loop goes on. One bad pass never ends the
                // thread.
                SysLog.getInstance().logError ("Problem during job to node communication", e);
			}
		}
	}

	public synchronized void shutdownThread ()
	{
		_bShutdown = true;
		// notifyAll is called under this object's lock, which wakes the wait in doIt.
		this.notifyAll ();
	}

	public synchronized void checkStatus ()
	{
		// The check runs on this thread, not on the caller's.
		_bCheckStatus = true;
		this.notifyAll ();
	}

	private void checkNodeStatus ()
	{
		List oNodeIds = null;
		Iterator oIter = null;
		RemoteWbManagerStatus oItem = null;
		boolean isStateUpdated = false;


		//
                // go through the status object of all the remote node managers
		//
                oNodeIds = new ArrayList (_oWbManager.getRemoteWbManagerStatusMap ().values ());
		// Works on a copy of the values, so nodes added or removed during the pass do not affect
		// it.
		oIter = oNodeIds.iterator ();
		oItem = null;
                int iNumSucessNodes = 0;
                int iNumFailedNodes = 0;

		while (oIter.hasNext ())
		{
			oItem = (RemoteWbManagerStatus) oIter.next ();

			//
			// this call performs the retrival of the status informatoin
			// or putting the node to "not responding" state
			//

			// 
			//  Format of the returned data
			//  	values [0] = currentRunSize
			//		values [1] = maxPoolSize
			//		values [2] = agentPartitionActive
			//		values [3] = serverID
			//		values [4] = msgID
			//		values [5] = agentActive
                        long[] values = checkNode (oItem.getNodeName (), oItem.getNodeHostname ());


                        // After a failed check, values[0] is -1 and the rest are 0. That takes the
                        // not-responding path, where the other values are not used.
                        isStateUpdated = nodeUpdateState (oItem, (int)values[0], (int)values[1],
                                                          (int)values[2], values[3],
                                                          values[4], (int)values[5]);


                        // The send thread is triggered whenever the node responds, including a run
                        // size of 0. A failed check does not trigger it.
                        if (values [0] >= 0)
			{
				//
				// let the send thread pick up new jobs if possible
			    //
                            _oRemoteJobSendThread.trigger ();
			}

			if (isStateUpdated == true)
			{
				//
				// the status of at least one of the nodes got changed
				//
			}
		}
	}

	private boolean nodeUpdateState (RemoteWbManagerStatus oNodeDetail, 
									int currentRunSize, 
									int maxPoolSize, 
									int partitionRelActive, 
									long serverID, 
									long msgID, 
                                                                        int nodeActive)
	{
            return RemoteNodeJobHandler.nodeUpdateState(_oWbManager, oNodeDetail, currentRunSize, maxPoolSize, partitionRelActive, serverID, msgID, nodeActive);
	}

	/*****************************************************************************
	* Gets the partition stats of the node.
	* On failure a six element array with values[0] = -1 is returned.
	* 
	* RETURN values[0] = currentRunSize 
	*        1] = maxPoolSize 
	*        2] = agentPartitionActive
	*        3] = serverID 
	*        4] = msgID
        *        5] = local agent active status
	******************************************************************************/
	private long[] checkNode (String node, String host)
	{
                    long[] values = null;

                    try
                    {
                        // A six-element array is expected; the log below reads indexes 0 to 5.
                        values = RemoteAgentServiceProxy.getInstance().checkAgentPartitionStats (host, _oWbManager.getResourceGroup ());

                        Debug.print_2 ("checkNode status success:  node=" + host + 
                                        "response/currentRunSize=" + values [0] +
                                    "maxPoolSize=" + values [1] +
                                    "agentPartitionActive=" + values [2] +
                                    "serverID=" + values [3] +
                                    "msgID=" + values [4] +
                                    "agentActive=" + values [5], this
                                );

                            
                            return values;
                    }
                    catch (WSStateException ex)
                    {
                        // On failure every element but the first stays 0.
                        long[] invalid = new long[6];
                        invalid[0] = -1L;
                        return invalid;
                    }
                    catch (AgentContainerException ex)
                    {
                        long[] invalid = new long[6];
                        invalid[0] = -1L;
                        return invalid;
                    }
                    
        }


    /**
     * The host name is ignored. This requests a check of all nodes.
     */
    void checkStatus(String NodeHostName) {
        checkStatus();
    }
}
