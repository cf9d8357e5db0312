/*
 * Background thread, one per WbManager, that moves jobs onto remote agent nodes. runJob adds a job
 * bound to a node to the pending list, and runJobAsRetry adds an unbound job to the retry list;
 * both wake the thread. Each pass waits up to SLEEP_TIME for work, a trigger or shutdown. It then
 * first lets ThreadCounter re-place the retry jobs, starting a local RawRunThread when one is
 * returned, and afterwards sends the pending jobs. Sending pings the node, relays the job, and
 * acts on the status code in element 0 of the reply. Most failures return the job to the retry
 * list with its node cleared, so any node can take it.
 */
package dranovel.jobserver.core.flow;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import dranovel.common.util.Debug;
import dranovel.jobserver.access.AgentContainerException;
import dranovel.jobserver.access.RemoteAgentServiceProxy;
import dranovel.jobserver.access.WSStateException;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.ResourceFactory;

class RemoteJobSendThread extends Thread {

    /**
     * 10 * 1000 * 3 = 30000 ms.
     */
    private final static long SLEEP_TIME = 10*1000*3;//30 secs
    private boolean _bShutdown = false;
    private WbManager _oWbManager = null;
    private ThreadCounter _oThreadCounter = null;
    /**
     * Set by runJob and trigger and cleared at the start of each pass; it lets the wait loop exit
     * even when the pending list is empty.
     */
    private boolean _bCheckStatus = false; //trigger the check status
    //if the agent is not available, we do not want this to get in the way
    //of other jobs that can be run locally so we will keep a separate list    
    private List<JobNodeInfo> _oRetryList = Collections.synchronizedList(new ArrayList());  
    /**
     * Holds jobs that already have a target node; entries leave it on any reply or when the node
     * is unavailable.
     */
    private List<JobNodeInfo> _oPendingList = Collections.synchronizedList(new ArrayList());  
    
    /**
     * Pairs a job with its target node; a null node marks a job that must be placed again.
     */
    private class JobNodeInfo {
        private WbState __oWbState = null;
        private String __stNodeName = null;
        
        private JobNodeInfo() {
            throw new UnsupportedOperationException("Not supported");
        }
        
        private JobNodeInfo(WbState oWbState,String stNodeName) {
            __oWbState = oWbState;
            __stNodeName = stNodeName;
        }

        /**
         * After this, getRemoteWbManagerStatus returns null for the entry.
         */
        public void clearNodeName() {
            __stNodeName = null;
        }
        
        public WbState getWbState() {
            return __oWbState;
        }
        
        public String getNodeName() {
            return __stNodeName;
        }
        
        /**
         * Looks the node up in the manager's map on each call, so it reflects the map's current
         * content.
         */
        public RemoteWbManagerStatus getRemoteWbManagerStatus() {
            if (__stNodeName == null) {
                return null;
            }
            return _oWbManager.getRemoteWbManagerStatusMap().get(__stNodeName);
        }
       
    }
    
    private RemoteJobSendThread() {
        //not used
    }
            
    RemoteJobSendThread(WbManager oWbManager,ThreadCounter oThreadCounter) {
        _oWbManager = oWbManager;
        _oThreadCounter = oThreadCounter;
        this.setName("RemoteJobSendThread-" + _oWbManager.getName());
    }
      
    public void run() {
        doIt();
    }
     
    /**
     * _bCheckStatus is not set here; instead the wait loop checks the retry list after notifyAll
     * wakes it and breaks out.
     */
    public synchronized void runJobAsRetry(WbState oWbState) {
        Debug.print_3("retry queuing job to remote node: hostname: run id: " + oWbState.getRunId(),this);
        JobNodeInfo oJobNodeInfo = new JobNodeInfo(oWbState,null);
        _oRetryList.add(oJobNodeInfo);
        notifyAll();
    }
    
    /**
     * Setting _bCheckStatus as well guarantees the wait loop exits for this job.
     */
    public synchronized void runJob(WbState oWbState,String stNodeName) {
        Debug.print_3("queuing job to remote node: hostname: " + stNodeName + " run id: " + oWbState.getRunId(),this);
        JobNodeInfo oJobNodeInfo = new JobNodeInfo(oWbState,stNodeName);
        _oPendingList.add(oJobNodeInfo);
        _bCheckStatus = true;
        notifyAll();
    }
    
    public synchronized void trigger() {
        _bCheckStatus = true;
        notifyAll();
    }
    
    /**
     * Runs until shutdown; any Throwable from a pass is logged so the thread survives and tries
     * again on the next pass.
     */
    private void doIt() {
        for(;;) {
            try {
                synchronized(this) {
                    try {
                        //sleep for SLEEP_TIME or wake up when a job is
                        //pending, the check status is set or on shutdown
                        while((_oPendingList.size() == 0) && (_bCheckStatus == false) && !_bShutdown) {
                            //wake up due to wait timeout                            
                            wait(SLEEP_TIME);
                            // Needed because the while condition ignores the retry list; without
                            // it, retry jobs would wait until pending work or a trigger arrived.
                            if (_oRetryList.size() > 0) { break;} //wake up and process as retry list has data to send
                        }
                    } catch(InterruptedException oe) {   
                        //interruption is ignored
                    }                    
                }
                // Checked outside the monitor; jobs still in either list are left unsent.
                if (_bShutdown) {
                    break;
                }
                // Cleared before processing, so a trigger that arrives during the pass causes one
                // more pass.
                _bCheckStatus = false;   
                //the retry list goes first
                retryPendingJobs();
                sendPendingJobs();
            } catch(Throwable oThrow) {
                SysLog.getInstance().logError("Problem during job to node communication",oThrow);            
            }            
        }
     }
    
    /**
     * Each job is handled while holding the ThreadCounter lock, so the capacity decision and the
     * start of the local thread happen together. A null node name leaves the choice of node to
     * processJobRemoteOrLocal.
     */
    private void retryPendingJobs() {
                
        if (_oRetryList.isEmpty()) {
            return;
        }
        
        Debug.print_1("retryPendingJobs: enter",this);
        
        List<JobNodeInfo> oLocalRetryList = null;
        RawRunThread oRawRunThread = null;
        
        // Iterates over a copy so that removals from the shared list are safe; entries added
        // meanwhile are handled on a later pass.
        oLocalRetryList = new LinkedList(_oRetryList);

        for(JobNodeInfo oJobNodeInfo : oLocalRetryList) {
         
            WbState oWbState = oJobNodeInfo.getWbState();

            oRawRunThread = null;
            synchronized(_oThreadCounter) {
                try {
                    oRawRunThread = _oThreadCounter.processJobRemoteOrLocal(oWbState,
                        _oWbManager.getRemoteWbManagerStatusMap(),null);
                    
                    //jump out of list
                    _oRetryList.remove(oJobNodeInfo);                    
                    // The entry has already left the retry list at this point; a
                    // NoCapacityException skips that removal, so the job stays for the next pass.
                    if (oRawRunThread != null) {
                        //the job runs on this node
                        if (ResourceFactory.getInstance().isClientOnPrimarySchedServer()==true) {
                            // A locally run job gets node id -1 when the client is on the primary
                            // sched server and -2 otherwise; setUpdateNodeID marks the id to be
                            // stored.
                            oWbState.setNodeID(-1L);
                        } else {
                            oWbState.setNodeID(-2L);
                        }
                        oWbState.setUpdateNodeID();

                        try {
                            _oThreadCounter.updateNodeName(oWbState.getId(),
                                oWbState.getRunId(),
                                oWbState.getResourceGroup(), oWbState.getNodeID(), null);
                            // Started only after the node name update succeeds; on failure the job
                            // is removed from the WbManager and the thread is not started.
                            oRawRunThread.go();
                        } catch(InternalJobFailureException oIJFe) {
                            //take this job off the queue
                            _oWbManager.removeWb(oWbState.getRunId());
                            SysLog.getInstance().logError("Not able to update local node id",oIJFe);
                        }                        
                    }
                } catch(NoCapacityException oNCe) {                        
                    // The loop carries on, so later retry jobs still get a chance at capacity.
                    Debug.print_1("no capacity to assign job from retry list: retrun list size: " + _oRetryList.size(),this);                
                } catch(SQLException oSQLe) {
                    //ignored
                }
            }//end sync
        }                
    }
    
    /**
     * Works on a copy of the pending list. A code of 1 decrements the node's pending count,
     * applies reply elements 1 to 6 as node state, and drops the job. Codes -1 and -2 do the same
     * after resetting the job in OneAtTimeCache, and then move it to the retry list. Codes -3 and
     * -5 set the node state to -1 with zeros and retry the job. Any other code, including the -4
     * from sendJobToNode, sets -2 and drops the job from both lists.
     */
    private void sendPendingJobs() {
        
        if (_oPendingList.isEmpty()) {
            return;
        }
        
        SysLog.getInstance().logDebug("sendPendingJobs: enter");
        List<JobNodeInfo> oLocalPendingList = new LinkedList(_oPendingList);

        for(JobNodeInfo oJobNodeInfo : oLocalPendingList) {
 
            // Null when the job's node name is not in the manager's map.
            RemoteWbManagerStatus oRemoteWbManagerStatus = oJobNodeInfo.getRemoteWbManagerStatus();
            //integrity: make sure if remote wb is available
            if (oRemoteWbManagerStatus != null
                && oRemoteWbManagerStatus.isAvailable() == true) {
                long[] alReplyBuffer = sendJobToNode(oJobNodeInfo.getWbState(),oJobNodeInfo.getNodeName());
                if (alReplyBuffer[0] == 1L) {
                    oRemoteWbManagerStatus.decPendingJobs();
                    RemoteNodeJobHandler.nodeUpdateState(_oWbManager,oRemoteWbManagerStatus,
                            (int)alReplyBuffer[1],(int)alReplyBuffer[2],(int)alReplyBuffer[3],
                            alReplyBuffer[4],alReplyBuffer[5],(int)alReplyBuffer[6]);
                    _oPendingList.remove(oJobNodeInfo);
                } else if (alReplyBuffer[0] == -1L) {
                    OneAtTimeCache.getInstance().updateJobOnDefault(oJobNodeInfo.getWbState().getId());
                    oRemoteWbManagerStatus.decPendingJobs();
                    RemoteNodeJobHandler.nodeUpdateState(_oWbManager,oRemoteWbManagerStatus,
                            (int)alReplyBuffer[1],(int)alReplyBuffer[2],(int)alReplyBuffer[3],
                            alReplyBuffer[4],alReplyBuffer[5],(int)alReplyBuffer[6]);
                    _oPendingList.remove(oJobNodeInfo);
                    oJobNodeInfo.clearNodeName();
                    //make this job eligible for any node
                    _oRetryList.add(oJobNodeInfo);
                } else if (alReplyBuffer[0] == -2L) {
                    OneAtTimeCache.getInstance().updateJobOnDefault(oJobNodeInfo.getWbState().getId());
                    oRemoteWbManagerStatus.decPendingJobs();
                    RemoteNodeJobHandler.nodeUpdateState(_oWbManager,oRemoteWbManagerStatus,
                            (int)alReplyBuffer[1],(int)alReplyBuffer[2],(int)alReplyBuffer[3],
                            alReplyBuffer[4],alReplyBuffer[5],(int)alReplyBuffer[6]);
                    _oPendingList.remove(oJobNodeInfo);
                    oJobNodeInfo.clearNodeName();
                    _oRetryList.add(oJobNodeInfo);
                } else if (alReplyBuffer[0] == -5L) {
                    //put the job in the retry list to get a new node
                    OneAtTimeCache.getInstance().updateJobOnDefault(oJobNodeInfo.getWbState().getId());
                    oRemoteWbManagerStatus.decPendingJobs();
                    // This reply carries no usable node figures, so the node is marked with -1 and
                    // zeros instead.
                    RemoteNodeJobHandler.nodeUpdateState(_oWbManager,oRemoteWbManagerStatus, -1, 0, 0, 0, 0, 0);
                    _oPendingList.remove(oJobNodeInfo);
                    oJobNodeInfo.clearNodeName();
                    _oRetryList.add(oJobNodeInfo);
                } else if (alReplyBuffer[0] == -3L) {
                    //the ping failed, put the job in the retry list to get a new node
                    OneAtTimeCache.getInstance().updateJobOnDefault(oJobNodeInfo.getWbState().getId());
                    oRemoteWbManagerStatus.decPendingJobs();
                    RemoteNodeJobHandler.nodeUpdateState(_oWbManager,oRemoteWbManagerStatus,
                            -1,0,0,0,0,0);
                    _oPendingList.remove(oJobNodeInfo);
                    oJobNodeInfo.clearNodeName();
                    _oRetryList.add(oJobNodeInfo);
                } else {
                    // Includes -4, which sendJobToNode sets when relaying throws; the job is not
                    // retried.
                    OneAtTimeCache.getInstance().updateJobOnDefault(oJobNodeInfo.getWbState().getId());
                    oRemoteWbManagerStatus.decPendingJobs();
                    RemoteNodeJobHandler.nodeUpdateState(_oWbManager,oRemoteWbManagerStatus,
                            -2,0,0,0,0,0);
                    //clear from the list, orphan the job.
                    _oPendingList.remove(oJobNodeInfo);
                    SysLog.getInstance().logError("Job sent to Agent but failure in request/reponse. Job in limbo state. jobid: " + oJobNodeInfo.getWbState().getId() +  " runid: " +  oJobNodeInfo.getWbState().getRunId()
                        + " node sent to: " + oJobNodeInfo.getNodeName());
                }
            } else {
                //the remote wb is not available, put the job in the retry list
                _oPendingList.remove(oJobNodeInfo);
                oJobNodeInfo.clearNodeName();
                _oRetryList.add(oJobNodeInfo);
                
                if (oRemoteWbManagerStatus != null) {
                    oRemoteWbManagerStatus.decPendingJobs();
                }
                
                // The remaining pending jobs are left for the next pass, even those whose nodes
                // are available.
                break;//jump out of loop
            }
        }
    }
     
    public synchronized void shutdownThread() {
        _bShutdown = true;
        notifyAll();
    }
    
    /**
     * Always returns a 7-element buffer on the ping-failure and exception paths. A ping result of
     * -1 gives [-3, 0, 0, 0, 0, 0, 0]. Otherwise the agent's reply replaces the buffer. If
     * relaying throws, element 0 of the fresh zeroed buffer becomes -4.
     */
    private long[] sendJobToNode(WbState oWbState,String stNodeName) {
                
        long[] altReplyBuffer = null;
        //first ping
        Debug.print_3("about to ping job to remote node: hostname: " + stNodeName + " run id: " + oWbState.getRunId(),this);

        int iPingBuffer = 
            RemoteAgentServiceProxy.getInstance().relayJobPingAgentWebServer(stNodeName);
        Debug.print_3("successfully pinged job to remote node: hostname: " + stNodeName + " run id: " + oWbState.getRunId(),this);
        if (iPingBuffer == -1) {
            altReplyBuffer = new long[7];
            altReplyBuffer[0] = -3L;
            Debug.print_1("Send ping job to Agent failed run id:" + oWbState.getRunId(),this);
            return altReplyBuffer;
        } else {
            try {
               altReplyBuffer = new long[7];
                    Debug.print_3("about to send job to remote node: hostname: " + stNodeName + " run id: " + oWbState.getRunId(),this);
                    // Marks the job as running on a node before the relay; the failure branches in
                    // sendPendingJobs call updateJobOnDefault for the job.
                    OneAtTimeCache.getInstance().updateJobOnNode(oWbState.getId());
                    altReplyBuffer = RemoteAgentServiceProxy.getInstance().relayJobToAgentServer(stNodeName, oWbState);
                    Debug.print_3("successfully sent job to remote node: hostname: " + stNodeName + " run id: " + oWbState.getRunId(),this);

            } catch(WSStateException oe) {
                Debug.print_1("Send job to Agent WS failed run id:" + oWbState.getRunId(),oe,this);
                altReplyBuffer[0] = -4L;
            } catch(AgentContainerException oe) {
                altReplyBuffer[0] = -4L;
                Debug.print_1("Send job to Agent Container failed run id:" + oWbState.getRunId(),oe,this);
            } catch(Throwable oe) {
                altReplyBuffer[0] = -4L;
                Debug.print_1("Send job to Agent failed run id:" + oWbState.getRunId(),oe,this);
            }
        }
        return altReplyBuffer;
    }
}
