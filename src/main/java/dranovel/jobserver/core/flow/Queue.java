/*
 * Routes queued jobs into per-partition queues: partition 1 always uses the single root MiniQueue,
 * and every other partition id maps to a MiniQueue in a synchronized map. A job processor
 * registers its partition through registerJP. Pushes and edits then look up the queue by partition
 * id, falling back to the root queue when none is registered. lock, unLock, close and deleteAll
 * apply to the root queue and then to every registered queue. The lock flag is remembered so that
 * queues registered later start locked. A PersistentQueue is loaded at most once through loadData,
 * and the whole object is normally reached through the lazily created getInstance singleton.
 */
package dranovel.jobserver.core.flow;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import dranovel.common.db.DbConnection;
import dranovel.common.util.Debug;
import dranovel.jobserver.core.log.SysLog;

public class Queue {
    /**
     * Partition id served by _oRootGrpQueue instead of a map entry; it also receives jobs whose
     * partition has no registered queue.
     */
    public static final long ROOT_GROUP = 1;
    private static Queue _oInstance = null;
    /**
     * Keys are Long partition ids and values are MiniQueue instances; the root partition is never
     * stored here.
     */
    private Map _oMiniGrpMap =
        Collections.synchronizedMap(new HashMap());
    private MiniQueue _oRootGrpQueue = null;
    private PersistentQueue _oPersistentQueue = null;
    /**
     * Kept so that registerJP can lock a queue that is added after lock() was called.
     */
    private boolean _bLock = false;
    private boolean _bInitialQueuedJobLoaded = false;
    private boolean _bExit = false;

    public Queue() {
        _oPersistentQueue = new PersistentQueue();
        _oRootGrpQueue = new MiniQueue(ROOT_GROUP);
    }
    
    /**
     * The root partition reuses the existing root queue. Any other id gets a fresh MiniQueue, and
     * map.put replaces whatever queue was registered earlier for that id.
     */
    public synchronized MiniQueue registerJP(long lGroupId,
        WbManager oWbManager) {
        
        if (lGroupId == ROOT_GROUP) {
            _oRootGrpQueue.associateProcessor(oWbManager);
            return _oRootGrpQueue;
        }
        MiniQueue oMiniQueue = new MiniQueue(lGroupId);
        //associate the JobProcessor (via the wbmanager) with miniqueue
        //now it can be pinged via the miniqueue
        oMiniQueue.associateProcessor(oWbManager);
        _oMiniGrpMap.put(new Long(lGroupId),oMiniQueue);
        // Without this, a processor that registers while the queue is locked could pull jobs that
        // the other queues hold back.
        if (_bLock) {
            oMiniQueue.lock();
        }
        return oMiniQueue;
    }

    /**
     * Synchronized on the class so that concurrent first calls still create only one Queue.
     */
    public static synchronized Queue getInstance() {
        if (_oInstance == null) {
            _oInstance = new Queue();
        }
        return _oInstance;
    }
    
    /**
     * After this, the next getInstance builds a new Queue with an empty partition map and a new
     * root queue.
     */
    public static void destroy() {
        //merely drop the reference to the singleton
        _oInstance = null;
    }
    
    /**
     * Closes the root queue and all mini queues.
     * The mini queues stay within the miniqueue hashmap.
     */
    public synchronized void close() {
        _oRootGrpQueue.close();
        Iterator oIter = _oMiniGrpMap.values().iterator();
        MiniQueue oMiniQueue = null;
        while(oIter.hasNext()) {
            oMiniQueue = (MiniQueue)oIter.next();
            oMiniQueue.close();
            oMiniQueue = null;
        }
        _bExit = true;
    }
    /**
     * @return copies of the queued jobs of the partition, or of all
     * partitions for a partition id of -1
     */
    
    public synchronized ArrayList getClonedList(long lPartitionID) {
        Iterator oIter = null;
        MiniQueue oMiniQ = null;
        if (lPartitionID == -1) {
            //-1 asks for the jobs of all partitions
            ArrayList oList = new ArrayList(_oMiniGrpMap.size()+1);
            oList.addAll(_oRootGrpQueue.getClonedList());
            oIter = _oMiniGrpMap.values().iterator();
            while(oIter.hasNext()) {
                oMiniQ = (MiniQueue)oIter.next();
                if (lPartitionID == -1) {
                    oList.addAll(oMiniQ.getClonedList());
                } else if (lPartitionID == oMiniQ.getGrpId()) {
                    //there should only be one queue
                    oList.addAll(oMiniQ.getClonedList());
                    return oList;
                }
            }
            return oList;
        } else if (lPartitionID == Queue.ROOT_GROUP) {
            ArrayList oList = new ArrayList(1);
            oList.addAll(_oRootGrpQueue.getClonedList());
            return oList;
        } else {
            ArrayList oList = new ArrayList(1);
            MiniQueue oMq = (MiniQueue)_oMiniGrpMap.get(new Long(lPartitionID));
            if (oMq != null) {
                oList.addAll(oMq.getClonedList());
            }
            return oList;
        }
    }
    
    public synchronized void push(WbState oWbState,DbConnection oCon)
        throws SQLException,Exception {
        push(oWbState,oCon,false);
    }
    
    public synchronized void push(WbState oWbState,DbConnection oCon,boolean
        bSystemJob)
        throws SQLException,Exception {
        // getMiniQueue picks the target by the job's resource group, so an unregistered group
        // lands in the root queue.
        getMiniQueue(oWbState).push(oCon,oWbState,bSystemJob);
    }

    private MiniQueue getMiniQueue(WbState oWbState) {
        return getMiniQueue(oWbState.getResourceGroup());
    }
    
    /**
     * Unknown ids are logged and mapped to the root queue. For example, group 7 with no registered
     * queue resolves to _oRootGrpQueue, so the result is never null.
     */
    private MiniQueue getMiniQueue(long lResourceGroup) {
        MiniQueue oMiniQueue = null;
        if (lResourceGroup == ROOT_GROUP) {
            oMiniQueue = _oRootGrpQueue;
        } else {
            Long oPartitionID = new Long(lResourceGroup);
            oMiniQueue = (MiniQueue)_oMiniGrpMap.get(oPartitionID);
            if (oMiniQueue == null) {
                SysLog.getInstance().logError(
                    "Not able to find the Partition with ID=" +
                    lResourceGroup + " - Will put in the Root Partition");
                Debug.print_1("Not able to find the Partition with ID=" +
                    lResourceGroup + " - Will put in the Root Partition",this);
                //there is no queue, fall back to the root group
                oMiniQueue = _oRootGrpQueue;
            }
        }
        return oMiniQueue;
    }
    
    /**
     * Same routing as push, but without a database connection or the system-job flag.
     */
    synchronized void simplePush(WbState oWbState) {
        getMiniQueue(oWbState).simplePush(oWbState);
    }
    
    public synchronized void lock() {
        _oRootGrpQueue.lock();
        Iterator oIter = _oMiniGrpMap.values().iterator();
        MiniQueue oMiniQueue = null;
        while(oIter.hasNext()) {
            oMiniQueue = (MiniQueue)oIter.next();
            oMiniQueue.lock();
            oMiniQueue = null;
        }
        // Set only after every existing queue is locked, so that registerJP sees a consistent
        // state.
        _bLock = true;
    }
    
    public synchronized void unLock() {
        _oRootGrpQueue.unLock();
        Iterator oIter = _oMiniGrpMap.values().iterator();
        MiniQueue oMiniQueue = null;
        while(oIter.hasNext()) {
            oMiniQueue = (MiniQueue)oIter.next();
            oMiniQueue.unLock();
            oMiniQueue = null;
        }
        _bLock = false;
    }
    
    public synchronized boolean isLocked() {
        return _bLock;
    }
    
    
    /**
     * True once loadData has been entered, even if the load then threw.
     */
    public boolean isPeristentQueueLoaded() {
        return _bInitialQueuedJobLoaded;
    }

    public void loadData(DbConnection oCon) 
        throws SQLException {
        if (_bInitialQueuedJobLoaded == false) {
            // The flag is set before the load runs, so a failed load is not attempted again on
            // later calls.
            _bInitialQueuedJobLoaded = true;
            _oPersistentQueue.loadData(oCon);
        }
    }
    
    /**
     * Resolves the partition with the same root fallback as push and returns the mini queue's
     * result code.
     */
    public synchronized int editPriority(DbConnection oCon,
        long lInternalJobRefId,long lPartitionID,int iNewPriority) {
        MiniQueue oMiniQ = getMiniQueue(lPartitionID);
        if (oMiniQ != null) {
            return oMiniQ.editPriority(oCon,lInternalJobRefId,iNewPriority);
        } else {
            return -2;
        }
    }
    
    public synchronized int editOrder(DbConnection oCon,long
        lInternalJobRefId,long lPartitionID,boolean bMoveFront) {
        MiniQueue oMiniQ = getMiniQueue(lPartitionID);
        if (oMiniQ != null) {
            return oMiniQ.editOrder(oCon,lInternalJobRefId,bMoveFront);
        } else {
            return -2;
        }
    }

    public synchronized int delete(DbConnection oCon,long
        lInternalJobRefId,long lPartitionID) {
        MiniQueue oMiniQ = getMiniQueue(lPartitionID);
        if (oMiniQ != null) {
            //no exceptions
            return oMiniQ.delete(oCon,lInternalJobRefId);
        } else {
            return -2;
        }
    }
    
    /**
     * Passes -1 to each queue's delete to remove all of its jobs; the per-queue results are
     * discarded and 0 is always returned.
     */
    public synchronized int deleteAll(DbConnection oCon) {
        //no exceptions; -1 deletes every job of the queue
        _oRootGrpQueue.delete(oCon,-1L);
        Iterator oIter = _oMiniGrpMap.values().iterator();
        MiniQueue oMiniQueue = null;
        while(oIter.hasNext()) {
            oMiniQueue = (MiniQueue)oIter.next();
            oMiniQueue.delete(oCon,-1L);
            oMiniQueue = null;
        }
        return 0;
    }
}
