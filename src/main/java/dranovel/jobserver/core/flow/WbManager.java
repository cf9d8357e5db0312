/*
 * Runs one partition's job dispatch loop on its own thread. execute repeatedly consults the
 * ThreadCounter, pops the next job state from the mini queue and starts the job's raw run thread,
 * while pushJobDirectly can start a job without the queue, under the counter's lock. Running jobs
 * are kept in a synchronized map keyed by run id, and remote nodes in a second map by node name.
 * Node changes, local freeze changes and size changes recalculate the pool sizes in the counter;
 * when a size changes, the remote send thread is triggered and the partition thread is
 * interrupted. setup must run before start, since run uses the counter that setup creates; close
 * sets the exit flag and shuts down the queue, the counter and the remote threads.
 */
package dranovel.jobserver.core.flow;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dranovel.common.db.DbConnection;
import dranovel.common.db.DbWrapper;
import dranovel.common.util.Debug;
import dranovel.jobserver.core.flow.dba.BlobUtil;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.ResourceFactory;

public class WbManager implements Runnable {
    /**
     * Partition name, returned by getName and shown as the partition of the local entry in
     * getNodeAgentInfo.
     */
    protected String _stGrpName = null; 
    protected long _iWbGrpId = -1L; // the id of this partition
    /**
     * Thread that runs run(); interrupting it wakes the dispatch loop when capacity grows or on
     * close.
     */
    protected Thread _oThread = null;
    /**
     * Created, with the send thread, on the first addNode or addNodes call; while it is null,
     * every node method returns early or does nothing.
     */
    protected RemoteWbManagerThread _oRemoteMgrThread = null;
    protected RemoteJobSendThread _oRemoteJobSendThread = null;
    protected Map<String, RemoteWbManagerStatus> _oRemoteWbManagerStatusMap = null; // summary of status for each remote node (agent) in the partition
    /**
     * Holds the pool counters and sizes; created in init, and pushJobDirectly locks on it for the
     * whole push.
     */
    protected ThreadCounter _oCountMonitor = null;
    /**
     * Writer DB wrapper; pop waits on it for a valid connection after a failure and passes its
     * current connection to the queue.
     */
    protected DbWrapper _oDbWrapEnter = null;
    /**
     * Set only by close; execute and pop check it to stop.
     */
    protected boolean _bExit = false;
    protected SimpleQueueInf _oMiniQueue = null;
    protected int _iInitMaxPossibleSize = 1;
    protected int _iInitialEffMaxSize = 1; // number of JP\Agent\? in this new initiated Partition
    private int _iInitLocalSize = 1; // number of JP (local to this Partition)
    /**
     * When true, the mini queue is frozen and pushJobDirectly refuses jobs.
     */
    protected boolean _bFrozen = false;
    /**
     * Freeze flag for local execution; passed to the counter in init and changed by freezeLocal
     * and thawLocal.
     */
    private boolean _bFrozenLocal = false;
    /**
     * Every read that iterates the running jobs copies them first, holding this map's lock in
     * getWbStateSet and getWbStateMap.
     */
    protected Map<Long, WbState> _hmWbState = Collections.synchronizedMap( new HashMap<Long, WbState>());
    /**
     * True only while pop waits after too many repeated errors; pushJobDirectly refuses jobs while
     * it is set.
     */
    protected boolean _bErrorState = false;
    /**
     * Records the job status for jobs started through pushJobDirectly.
     */
    protected StatusTable _oStatusTable = new StatusTable();
    
    /**
     * The configured retry time is multiplied by 1000 because Object.wait, used in pop, takes
     * milliseconds.
     */
    protected long REPEATING_ERROR_WAIT = 1000L * ResourceFactory.getInstance().getDBErrorRetryTime();
    /**
     * Number of consecutive failures in pop after which each retry first waits
     * REPEATING_ERROR_WAIT.
     */
    protected int MAX_REPEATING_ERRORS = ResourceFactory.getInstance().getDBErrorRetryCount();
        
    private WbManager(){}
    
    /**
     * The initial effective size is the smaller of the possible and local sizes: for example,
     * possible 10 and local 4 give 4, and possible 3 with local 4 gives 3. The counter is not
     * built here but in setup.
     */
    WbManager(String grpName, long grpId, int maxPossibleSize, int localSize, boolean frozen, boolean frozenLocal){
        _oDbWrapEnter = SharedDbCon.getInstance().getDbWrapperWriter();
        _stGrpName = grpName;
        _iWbGrpId = grpId;
        if(maxPossibleSize < localSize){
            _iInitialEffMaxSize = maxPossibleSize;
        }else{
            _iInitialEffMaxSize = localSize;
        }
        _iInitLocalSize = localSize;
        _iInitMaxPossibleSize = maxPossibleSize;
        _bFrozen = frozen;
        _bFrozenLocal = frozenLocal;
    }
    
    RemoteWbManagerThread getRemoteWbManagerThread(){
        return _oRemoteMgrThread;
    }
    
    RemoteJobSendThread getRemoteJobSendThread(){
        return _oRemoteJobSendThread;
    }    
    
    /**
     * Null until the first node is added.
     */
    Map<String, RemoteWbManagerStatus> getRemoteWbManagerStatusMap(){
        return _oRemoteWbManagerStatusMap;
    }  
    
    /**
     * Return Partition thread
     */
    public Thread getThread(){
        return _oThread;
    }
    
        
    int getInitLocalSize(){
        return _iInitLocalSize;
    }
    
    int getMaxLocalSize(){
        
        return _oCountMonitor.getMaxLocalSize();
    }
    
    public int getMaxLocalSizeNonCalc(){
        return _oCountMonitor.getMaxLocalSizeNonCalc();
    }   
    
    
    /**
     * Routine called to kill a running job.
     * Flags the job's thread with the requesting user.
     */
    public void killRunningJob(long runId, String killUsername){
        WbState oWbSt = null;
        oWbSt  = _hmWbState.get(new Long(runId));
        if (oWbSt==null){
            return;
        }
        oWbSt.getWbThread().setKill(killUsername);
    }
    
    /**
     * The send thread is built and started first, because the manager thread takes it as an
     * argument. A node with a name already in the map is replaced, and the status check covers
     * only this node's host.
     */
    public synchronized void addNode(String stNodeName, String stNodeHostname, int iMaxSize, boolean bActiveAgent, boolean bActiveAgentPartitionRel){
        if(_oRemoteMgrThread == null ){
            _oRemoteJobSendThread = new RemoteJobSendThread(this, this._oCountMonitor);
            _oRemoteJobSendThread.start();
            _oRemoteMgrThread = new RemoteWbManagerThread(this, _oRemoteJobSendThread, this._oCountMonitor);
            _oRemoteMgrThread.start();
            
        }
        if(_oRemoteWbManagerStatusMap == null){
            _oRemoteWbManagerStatusMap = Collections.synchronizedMap( new HashMap());
        }
        RemoteWbManagerStatus oRemoteWbManagerStatus = null;
        oRemoteWbManagerStatus = new RemoteWbManagerStatus(stNodeName, stNodeHostname, iMaxSize, bActiveAgent, bActiveAgentPartitionRel);
        _oRemoteWbManagerStatusMap.put(stNodeName, oRemoteWbManagerStatus);
        _oRemoteMgrThread.checkStatus(stNodeHostname);
    }
    
    public void checkNodeServerStatus(){
        if(_oRemoteMgrThread != null ){
            _oRemoteMgrThread.checkStatus();
        }
        
    }
    
           
    /**
     * The arrays are parallel and indexed up to stNodeName.length, so each of the others must be
     * at least that long. After all nodes are stored, a status check runs for every node.
     */
    public synchronized void addNodes(String[] stNodeName, String[] stNodeHostname, int[] iMaxSize, boolean[] bActiveAgent, boolean[] bActiveAgentPartitionRel){
        if(_oRemoteMgrThread == null ){
             _oRemoteJobSendThread = new RemoteJobSendThread(this, this._oCountMonitor);
             _oRemoteJobSendThread.start();
             _oRemoteMgrThread = new RemoteWbManagerThread(this, _oRemoteJobSendThread, this._oCountMonitor);
             _oRemoteMgrThread.start();
        }
        if(_oRemoteWbManagerStatusMap == null){
            _oRemoteWbManagerStatusMap = Collections.synchronizedMap( new HashMap());
        }
        RemoteWbManagerStatus oRemoteWbManagerStatus = null;
        for(int iIndex = 0; iIndex < stNodeName.length; ++iIndex){
            oRemoteWbManagerStatus = new RemoteWbManagerStatus(stNodeName[iIndex], stNodeHostname[iIndex], iMaxSize[iIndex], bActiveAgent[iIndex], bActiveAgentPartitionRel[iIndex]);
            _oRemoteWbManagerStatusMap.put(stNodeName[iIndex], oRemoteWbManagerStatus);
        }
        this._oRemoteMgrThread.checkStatus();
    }
      
    /**
     * Names not in the map are skipped. A recalculation runs only when a removed node was
     * available, since an unavailable node adds nothing to the effective size.
     */
    public synchronized void deleteNodes(String[] stNodeName){
        if(_oRemoteMgrThread == null){
            return ;
        }
        if(_oRemoteWbManagerStatusMap == null || _oRemoteWbManagerStatusMap.size() == 0){
            return;
        }
        boolean bRecalc = false;
        RemoteWbManagerStatus oRemoteWbManagerStatus = null;
        for(int iIndex = 0; iIndex < stNodeName.length; ++iIndex){
            oRemoteWbManagerStatus = _oRemoteWbManagerStatusMap.get(stNodeName[iIndex]);
            if(oRemoteWbManagerStatus != null){
                if(!oRemoteWbManagerStatus.isAvailable()){ // no jobs running - max size irrelevant
                    _oRemoteWbManagerStatusMap.remove(stNodeName[iIndex]);
                }else{
                    _oRemoteWbManagerStatusMap.remove(stNodeName[iIndex]);
                    bRecalc = true;
                }
            }
        }
        if(bRecalc){
            recalacMaxEffPoolSize();
        }
    }
    /**
     * iAgentType 1 sets the active agent flag; any other value sets the partition-related flag.
     * The pool is recalculated only when isAvailable changes from false to true or from true to
     * false.
     */
    public synchronized void changeNodeState(String stNodeName, boolean bActive, int iAgentType){
        if(_oRemoteMgrThread == null || _oRemoteWbManagerStatusMap == null || _oRemoteWbManagerStatusMap.size()==0){
            return ;
        }
        RemoteWbManagerStatus oRemoteWbManagerStatus = null;
        oRemoteWbManagerStatus = _oRemoteWbManagerStatusMap.get(stNodeName);
        Debug.print_3("changeNodeState(): nodename=" + stNodeName, this);
        if(oRemoteWbManagerStatus == null){
            return;
        }
        Debug.print_3("changeNodeState(): prevAvailable=" + oRemoteWbManagerStatus.isAvailable(), this);
        Debug.print_3("changeNodeState(): bActive=" + bActive, this);
        boolean bPrevAvailable = oRemoteWbManagerStatus.isAvailable();
        if(iAgentType == 1){ // active 
            oRemoteWbManagerStatus.setActiveAgent(bActive);
         }else{ 
             oRemoteWbManagerStatus.setActiveAgentPartitionRel(bActive);
         }
        boolean bNewAvailable = oRemoteWbManagerStatus.isAvailable();
        if((bNewAvailable) && (!bPrevAvailable)){
            Debug.print_3("changeNodeState(): recacl1", this);
            recalacMaxEffPoolSize();
        }else if((!bNewAvailable) && (bPrevAvailable)){
            Debug.print_3("changeNodeState(): recacl2", this);
            recalacMaxEffPoolSize();
        }else{
            Debug.print_3("changeNodeState(): no recalc", this);
        }
    }
    
    /**
     * The new max size is stored even for an unavailable node, but a recalculation runs only while
     * the node is available.
     */
    public synchronized void changeNodeMaxSize(String stNodeName, int iMaxSize){
        if(_oRemoteMgrThread == null || _oRemoteWbManagerStatusMap == null || _oRemoteWbManagerStatusMap.size()==0){
            return ;
        }
        RemoteWbManagerStatus oRemoteWbManagerStatus = null;
        oRemoteWbManagerStatus = _oRemoteWbManagerStatusMap.get(stNodeName);
        if(oRemoteWbManagerStatus == null){
            return;
        }
        oRemoteWbManagerStatus.setMaxSize(iMaxSize);
        if(!oRemoteWbManagerStatus.isAvailable()){
            return;
        }
        this.recalacMaxEffPoolSize();
    }
        
    /**
     * Until a remote node has been added, an empty list is returned, without even the local entry.
     * Otherwise, one entry per remote node is followed by the local entry, which is inserted at
     * index 0 with id -77.
     */
    public List<AgentInfo> getNodeAgentInfo(){
        List<AgentInfo> lstAgentInfo = new ArrayList();
        if(_oRemoteMgrThread == null){
            return lstAgentInfo;
        }
        if(_oRemoteWbManagerStatusMap == null){
            return lstAgentInfo;
        }
        // The values are copied into a list so that the loop runs over a snapshot.
        List<RemoteWbManagerStatus> lstRemoteWbManagerStatus = new ArrayList(_oRemoteWbManagerStatusMap.values());
        AgentInfo oAgentInfo = null;
        for(RemoteWbManagerStatus oRemoteWbManagerStatus : lstRemoteWbManagerStatus){
            // The last argument marks the agent as frozen for this partition when its
            // partition-related flag is off.
            oAgentInfo = new AgentInfo(-1L, this.getResourceGroup(), oRemoteWbManagerStatus.getMaxSize(), oRemoteWbManagerStatus.getCurrentSize(), !oRemoteWbManagerStatus.isActiveAgentPartitionRel());
            oAgentInfo.setResponding(oRemoteWbManagerStatus.isNodeResponding());
            oAgentInfo.setHostname(oRemoteWbManagerStatus.getNodeHostname());
            oAgentInfo.setActiveAgent(oRemoteWbManagerStatus.isActiveAgent()); // on configured flag
            oAgentInfo.setFrozenAgentPartitionRel(!oRemoteWbManagerStatus.isActiveAgentPartitionRel());
            oAgentInfo.setPartitionName(this.getName());
            lstAgentInfo.add(oAgentInfo);
        }
        // local JP info, placed first in the list
            oAgentInfo = new AgentInfo(-77L, this.getResourceGroup(), this.getMaxLocalSizeNonCalc(), _oCountMonitor.getLocalUsed(), false);
            String stLocalHost = "(primary)";
            // The local entry is labelled by whether this client runs on the primary scheduling
            // server.
            if(!ResourceFactory.getInstance().isClientOnPrimarySchedServer())  {
               stLocalHost = "(secondary)";
            }
            oAgentInfo.setHostname(stLocalHost);
            oAgentInfo.setPartitionName(_stGrpName);
            oAgentInfo.setResponding(true);
            oAgentInfo.setActiveAgent(!this.isFrozenLocal());
            oAgentInfo.setFrozenAgentPartitionRel(this.isFrozenLocal());
            lstAgentInfo.add(0, oAgentInfo);
        return lstAgentInfo;
    }
    
        
    /**
     * Messages that isMostRecentMsg rejects for their id and time are dropped, so a late message
     * cannot overwrite newer sizes. Flag values of 1 mean true, and any other value means false.
     * The overall recalculation, not the effective one, follows each accepted message.
     */
    public synchronized void remoteJobCompleted(long lRunId, String stNodeName, int iRunSize, int iMaxSize, int iActiveAgentPartitionRelFlag, long lMessageId, long lMessageTime, int iActiveAgentFlag){
        Debug.print_2("remoteJobCompleted(): enter: iRunSize=" + iRunSize, this);
        if(_oRemoteMgrThread == null ){
            return ;
        }
            if(_oRemoteWbManagerStatusMap == null  || _oRemoteWbManagerStatusMap.size() == 0){
                    return;
            }
        RemoteWbManagerStatus oRemoteWbManagerStatus = _oRemoteWbManagerStatusMap.get(stNodeName);
        if(oRemoteWbManagerStatus != null){
            if(oRemoteWbManagerStatus.isMostRecentMsg(lMessageId, lMessageTime)){
                oRemoteWbManagerStatus.setCurrentSize(iRunSize);
                oRemoteWbManagerStatus.setMaxSize(iMaxSize);
                oRemoteWbManagerStatus.updateLatestMsg(lMessageId, lMessageTime);
                oRemoteWbManagerStatus.setNodeResponding(true);
                if(iActiveAgentFlag == 1){ // TRUE
                    oRemoteWbManagerStatus.setActiveAgent(true);
                }else{
                    oRemoteWbManagerStatus.setActiveAgent(false);
                }
                if(iActiveAgentPartitionRelFlag == 1){
                    oRemoteWbManagerStatus.setActiveAgentPartitionRel(true);
                }else{
                    oRemoteWbManagerStatus.setActiveAgentPartitionRel(false);
                }
                Debug.print_2("remoteJobCompleted(): iRunSize=" + iRunSize, this);
                recalacOverallPoolSize();
            }
            
        }
    }
    
    /**
     * Stamps the time the partition took the job, and replaces any entry with the same run id.
     */
    void addWb(WbState oWbState){ // Report the running wb to the  list


        Debug.print_2("WbManager.addWb: enter run id: " + oWbState.getRunId(), this);
        oWbState.setPartitionRunningDate(new Date());
        _hmWbState.put(new Long(oWbState.getRunId()), oWbState);
        Debug.print_2("WbManager.addWb: exit run id: " + oWbState.getRunId(), this);

    }
    
    
    /**
     * The removed state, null if the run id was unknown, is passed to the hook. The send thread is
     * then triggered so it can use the freed capacity.
     */
    void removeWb(long Run_Id){
        Debug.print_2("WbManager.removeWb: enter rund id: " + Run_Id, this);
        WbState oWbState = _hmWbState.remove(new Long(Run_Id));
        removeRemoteNodeJobToAgent(oWbState);
        if(_oRemoteJobSendThread != null){
            _oRemoteJobSendThread.trigger();
        }
        Debug.print_2("WbManager.removeWb: exit run id: " + Run_Id, this);
    }
    
    
    /**
     * Hook that does nothing here, for subclasses that track remote jobs.
     */
    protected void removeRemoteNodeJobToAgent(WbState oWbState){
    }
    
    
    
    /**
     * The map's lock is held while its values are copied, as a synchronized map requires for
     * iteration.
     */
    public Set<WbState> getWbStateSet(){
         Map<Long, WbState> hm = _hmWbState;
         synchronized(hm){
         Collection<WbState> col = hm.values();
        return new HashSet(col);
         }
    }
    
    public Map<Long, WbState> getWbStateMap(){
        synchronized(_hmWbState){
        return new HashMap(_hmWbState);
        }
    }
    
    
    public List<WbStateInfo> getWbStateInfoList() {
        return this.getWbStateInfoListInternal(new ArrayList(_hmWbState.values()));
        
    }
    
    /**
     * Builds one info object per state. Each state must carry a non-null job thread, since its
     * kill and JVM details are read from it.
     */
    protected List<WbStateInfo> getWbStateInfoListInternal(Collection<WbState> oWbStateCol) {
        List<WbStateInfo> lstRunningProcesses = null;
        Collection<WbState> col = oWbStateCol;
        WbStateInfo oWbStateInfo = null;
        WbState oWbState = null;
        
        lstRunningProcesses = new ArrayList(col.size());
        Iterator<WbState> itr = col.iterator();
        while(true){
            if(!itr.hasNext()){
                break;
            }
            oWbState = itr.next();
            oWbStateInfo = new WbStateInfo(oWbState.getName(), _iWbGrpId, oWbState.getId(), oWbState.getRunId(), oWbState.getPartitionRunningDate(), oWbState.getWbThread().isMarkedForDeath(), oWbState.getWbThread().getKillUsername(), oWbState.getWbThread().getKillTime(), oWbState.getWbThread().isExternalJVMImpl());
            oWbStateInfo.setAgentId(oWbState.getNodeID());
            oWbStateInfo.setAgentHostname(oWbState.getNodeName());
            oWbStateInfo.setPartitionName(oWbState.getPartitionName());
            lstRunningProcesses.add(oWbStateInfo);
        }
        return lstRunningProcesses;
        
        
    }
    
    /**
     * Followed by a recalculation, which wakes the send thread and the partition thread if the
     * effective size changes.
     */
    public void freezeLocal(){
        Debug.print_1("freezeLocal(): enter", this);
        this._bFrozenLocal = true;
        recalacMaxEffPoolSize();
    }
    
    public void thawLocal(){
        Debug.print_1("thawLocal(): enter", this);
        this._bFrozenLocal = false;
        recalacMaxEffPoolSize();
    }
    
    public boolean isFrozenLocal(){
        return _bFrozenLocal;
    }
 
    /**
     * Needs start to have set the queue, since the queue is frozen too.
     */
    public void freeze(){
        
        _bFrozen = true;
        this._oMiniQueue.freeze();
    }
    
    public void thaw(){
        _bFrozen = false;
        this._oMiniQueue.thaw();
    }
    
    public boolean isFrozen(){
        return _bFrozen;
    }
    
    public long getResourceGroup(){
        return _iWbGrpId;
    }
    
    public String getName(){
        return _stGrpName;
    }
    
    public RawRunThread incPoolSize(WbState oWbState, DbConnection oDbCon) throws NoCapacityException, SQLException     {
        return _oCountMonitor.incPoolSize (oWbState, oDbCon);
    }
    
    /**
     * Runs while holding this manager's lock, which pushJobDirectly already holds when it calls
     * this.
     */
    public synchronized int getAvailableSize(){
        return _oCountMonitor.getAvailableSize();
    }
    
    public int getUsedPoolSize() {
        return _oCountMonitor.getUsedPoolSize();
    }
    
    
    public int getMaxEffPoolSize() {
        return _oCountMonitor.getMaxEffPoolSize();
    }
        
    public int getMaxPossiblePoolSize() {
        return  _oCountMonitor.getMaxPossiblePartitionSize();
    }
    
    /**
     * Growing stores the value and recalculates. Shrinking stores it and lowers the effective size
     * only if that size is now higher: for example, possible 10 to 6 with effective 8 gives
     * effective 6, while effective 5 stays. An equal value changes nothing.
     */
    private synchronized void setMaxPossiblePoolSize(int iMaxPossiblePartitionSize){
        if( iMaxPossiblePartitionSize > _oCountMonitor.getMaxPossiblePartitionSize()){
            _oCountMonitor.setMaxPossiblePartitionSize(iMaxPossiblePartitionSize);
            this.recalacMaxEffPoolSize();
        }else if( iMaxPossiblePartitionSize < _oCountMonitor.getMaxPossiblePartitionSize()){
            _oCountMonitor.setMaxPossiblePartitionSize(iMaxPossiblePartitionSize);
            if(iMaxPossiblePartitionSize < _oCountMonitor.getMaxEffPoolSize()){
                _oCountMonitor.setMaxPoolSize(iMaxPossiblePartitionSize);
            }
        }
    }
    
    /**
     * If the local size is unchanged, only the possible size is handled. Otherwise the new
     * effective size is local plus the capacity of responding nodes, capped at the possible size
     * but never below local. With local 4, remote 6 and possible 8, 10 is capped to 8. With local
     * 12 and possible 8, the cap gives 8 and the floor restores 12.
     */
    public synchronized void setMaxLocalPoolSize(int iMaxPossiblePartSize, int iMaxLocalSize) {
        int iOldMaxEffPoolSize = _oCountMonitor.getMaxEffPoolSize();
        int iNewMaxEffPoolSize = 0;
        if(iMaxLocalSize == _oCountMonitor.getMaxLocalSizeNonCalc()){
            setMaxPossiblePoolSize(iMaxPossiblePartSize);
            return;
        }
        _oCountMonitor.setMaxLocalSize(iMaxLocalSize);
        // The local size is read back from the counter rather than taken from the argument.
        iMaxLocalSize = _oCountMonitor.getMaxLocalSize();
        iNewMaxEffPoolSize = iMaxLocalSize + this.getRespondingNodeSize();
        // The cap uses the possible size held before this call, because the new one is stored only
        // at the next step.
        if(iNewMaxEffPoolSize> _oCountMonitor.getMaxPossiblePartitionSize()){
            iNewMaxEffPoolSize = _oCountMonitor.getMaxPossiblePartitionSize();
        }
        if(iMaxLocalSize > iNewMaxEffPoolSize){
            iNewMaxEffPoolSize = iMaxLocalSize;
        }
        _oCountMonitor.setMaxPossiblePartitionSize(iMaxPossiblePartSize);
        _oCountMonitor.setMaxPoolSize(iNewMaxEffPoolSize);
        // The dispatch loop is woken only when the effective size grows.
        if(iNewMaxEffPoolSize > iOldMaxEffPoolSize){
            this.getThread().interrupt();
        }
    }
    
    int getRespondingNodeSize(){
        return getRespondingNodeDetails()[0];
    }
    
    /**
     * Index 0 sums the max sizes of responding active-master nodes, and index 1 sums the current
     * sizes of all responding nodes. With A (responding, master, max 5, current 2), B (responding,
     * not master, max 3, current 1) and C (not responding), the result is [5, 3].
     */
    int[] getRespondingNodeDetails(){
        int iRet[]  = new int[2];
        if(_oRemoteMgrThread == null ){
            iRet[0] = 0;
            iRet[1] = 0;
            return iRet;
        }
        if(_oRemoteWbManagerStatusMap == null  || _oRemoteWbManagerStatusMap.size() == 0){
              iRet[0] = 0;
              iRet[1] = 0;
              return iRet;
        }
        Collection<RemoteWbManagerStatus> col = this.getRemoteWbManagerStatusMap().values();
        iRet[0] = 0;
        iRet[1] = 0;
        for(RemoteWbManagerStatus oRemoteWbManagerStatus : col){
            if(oRemoteWbManagerStatus.isNodeResponding()){
                if(oRemoteWbManagerStatus.isActiveMaster()){
                    iRet[0] = iRet[0] + oRemoteWbManagerStatus.getMaxSize();
                }
                iRet[1] = iRet[1] + oRemoteWbManagerStatus.getCurrentSize();
            }
        }
        return iRet;
    }
    
    /**
     * Acts only when the counter reports a change: it triggers the send thread and interrupts the
     * partition thread, so it needs start to have run.
     */
    synchronized void recalacMaxEffPoolSize(){
    	if( _oCountMonitor.recalcMaxEffPoolSize()){
            if(_oRemoteJobSendThread != null){
                _oRemoteJobSendThread.trigger();
            }
            this.getThread().interrupt();
    	}
    }
     
    /**
     * Same wake-up as recalacMaxEffPoolSize, but driven by the counter's overall recalculation.
     */
    synchronized void recalacOverallPoolSize(){
        if( _oCountMonitor.recalcOverallPoolSize()){
            if(_oRemoteJobSendThread != null){
                _oRemoteJobSendThread.trigger();
            }
            this.getThread().interrupt();
    	}
    	
    }    
    
    /**
     * Loops until it can return a job, a null for no job or no capacity, or a null on exit. Each
     * failure raises iErrorPhase; later passes then wait for a valid DB connection, and once the
     * count exceeds MAX_REPEATING_ERRORS they also pause first. A success resets the count.
     */
    protected WbState pop()     {
        WbState obj;
        int iErrorPhase = 0;
        obj = null;
        _bErrorState = false;
        // Limits the threshold warning to once per call of pop.
        boolean bLogOnce = true; // only log db down once
        while(true){
            obj = null;
            try{
                if(iErrorPhase > 0){ //something bad happened previously
                    if(_bExit){
                        return obj;
                    }
                    if(iErrorPhase > MAX_REPEATING_ERRORS ){ // hit max err count
                        if(bLogOnce){
                            SysLog.getInstance().logWarn("Maximum repeating error threashold hit when Partition trying to get jobs");
                            bLogOnce = false;
                        }
                        // wait releases this monitor, so synchronized methods can run meanwhile;
                        // isErrorState then reports true and pushJobDirectly refuses jobs. An
                        // interrupt during the wait is caught by the Throwable handler, and the
                        // next pass returns if close has set _bExit.
                        synchronized(this){
                             _bErrorState = true;
                             this.wait(REPEATING_ERROR_WAIT);
                             _bErrorState = false;
                        }
                    }
                	_oDbWrapEnter.waitTillValidCon();
                	Debug.print_1("pop: OK, got a valid DB connection", this);
                }

                obj = _oMiniQueue.pop(_oDbWrapEnter.getCurrentCon()); // get oCon so we dont grab a busy one
                if(obj == null){
                    Debug.print_1("pop: OK, WB=null taken out of Queue and launched!",this);
                }else{
                    BlobUtil.moveJobRunWbState(obj.getRunId());
                    Debug.print_1("pop: OK, WB taken out of Queue and launched!", this);
                }
                iErrorPhase = 0;
                return obj;
            }catch(NoCapacityException oNoCapex) {	
                return null;
            }catch(SQLException oSqlex){
                iErrorPhase = iErrorPhase + 1;
                SysLog.getInstance().logError("Partition Database failure when getting Job from Queue - will retry", oSqlex); 
                try{
                    // obj is non-null only if the queue had already returned a job, for example
                    // when moveJobRunWbState failed. In that case its slot is released through the
                    // counter.
                    if((obj != null) && (obj.getWbThread() != null)){
                        JobJumpStarter oWbThread = obj.getWbThread();
                        _oCountMonitor.decPoolSize(oWbThread, obj, 3, 4, oSqlex.toString(), null, "");
                    }
                }catch(InternalJobFailureException oEex){
                       SysLog.getInstance().logError("Shutdown requested but still getting errors - Job must terminate", oEex);
                }catch(Throwable oTset){
                    SysLog.getInstance().logError("Partition error handling failure");
                }
            }catch(Throwable oEx){
                iErrorPhase = iErrorPhase + 1;
                SysLog.getInstance().logError("Partition failed to get Job from Queue - will retry", oEx); 
                try{
                    if((obj != null) && (obj.getWbThread() != null)){
                        JobJumpStarter oWbThread = obj.getWbThread();
                        _oCountMonitor.decPoolSize(oWbThread, obj, 3, 4, oEx.toString());
                    }
                }catch(InternalJobFailureException oEex){
                    SysLog.getInstance().logError("Shutdown requested, but getting error not allowing us to gracefully terminate", oEex);
                }catch(Throwable oTset){
                    SysLog.getInstance().logError("Partition error handling failure", oTset);
                }
            }
      } // endwhile
    }
    
    
    /**
     * Creates the counter; it must run before start, because the dispatch loop uses the counter.
     */
    void setup()  {
        init(_iInitialEffMaxSize, _iInitLocalSize, _iInitMaxPossibleSize);
    }
    @Override
    public void run()   {
        execute();
        _oCountMonitor.isPoolSizeZero();
        _oCountMonitor.close();
    }
    /**
     * The exit flag is set first so that execute and pop see it; the final interrupt then wakes
     * the thread from any blocking wait.
     */
    public void close(){
        _bExit = true;
        _oMiniQueue.close();
        _oCountMonitor.close();
        if(_oRemoteMgrThread != null){
            this._oRemoteMgrThread.shutdownThread();
        }
        if(_oRemoteJobSendThread != null){
            this._oRemoteJobSendThread.shutdownThread();
        }
        
        _oThread.interrupt();
    }
    
    /**
     * The exit flag is checked after each step that can block. A null job, caused by no capacity,
     * an empty queue or exit, starts the next pass, and a job without a thread is skipped.
     */
    protected void execute(){
        WbState oWbState = null;
        while(!_bExit)   {
            _oCountMonitor.isMaxPoolSize();
            if(_bExit)  {
                break;
            }
            oWbState  = pop();
            if(_bExit)  {
                break;
            }
            if( oWbState == null){
                continue;
            }
            JobJumpStarter oWbThread = oWbState.getWbThread();
            if(oWbThread != null)   {
                oWbThread.getRawRunThread().go();
            }
        }
    }
    
    /**
     * The queue is set before freeze is called, because freeze uses it. The thread name includes
     * the group id.
     */
    public void start(SimpleQueueInf oWbMiniQueue)    {
        _oMiniQueue = oWbMiniQueue;
        
        if(_bFrozen ){
            this.freeze();
        }
        _oThread = new Thread(this, "WbManager_" + _iWbGrpId);
        _oThread.start();
    }
    
    protected void init(int iInitialMaxSize, int iMaxLocalSize, int iMaxPossibleSize){
        _oCountMonitor = new ThreadCounter(this, iInitialMaxSize, iMaxLocalSize, iMaxPossibleSize, this._bFrozenLocal);
       
    }
    
    /**
     * Takes this manager's lock and then the counter's. A job is accepted only when there is a
     * free slot and the partition is neither frozen nor in error state. The slot is taken with a
     * null connection. If the status, blob write or commit fails, the finally block releases the
     * slot and the exception propagates. Otherwise the thread starts and true is returned.
     */
    public synchronized boolean pushJobDirectly(DbConnection oDbCon, WbState oWb, boolean bSkipCommit) throws SQLException, IOException{
        Debug.print_3("pushJobDirectly: enter", this);
        int iAvailable = 0;
        synchronized(_oCountMonitor){ // hold the counter lock for the whole push
            iAvailable = getAvailableSize();
            if((iAvailable > 0) && (!isFrozen()) && (!isErrorState())){
                RawRunThread oRawRunThread = null;
                try{
                    oRawRunThread = _oCountMonitor.incPoolSize(oWb, null);
                }catch(NoCapacityException oNoCapEx){
                    return false;
                }
                // The node id is set only when the counter returned a thread: -1 on the primary
                // scheduling server, -2 otherwise.
                if(oRawRunThread != null){ // thread may be null
                    if(ResourceFactory.getInstance().isClientOnPrimarySchedServer()) {
                        oWb.setNodeID(-1L);
                    }else{
                        oWb.setNodeID(-2L);
                    }
                 } 
                boolean bWritten = false;
                try{
                _oStatusTable.scheduledDirectToJP(oWb, oDbCon); // create and set job status - before setting it to running
                BlobUtil.writeJobRunWbState(oWb);
                // When bSkipCommit is true, the caller must commit the status and blob writes on
                // oDbCon.
                if(!bSkipCommit){
                    oDbCon.getJdbcConnection().commit();
                }
                bWritten = true;
                }finally{
                    if(!bWritten){
                        releasePushedSlot(oWb);
                    }
                }
              if(oRawRunThread != null){
                  oRawRunThread.go();
              }
              // Wakes the partition thread when this push used the last free slot.
              if(getAvailableSize() == 0){
                  this.getThread().interrupt();
              }
              Debug.print_3("pushJobDirectly: exit true", this);
              return true;
            }else{
                Debug.print_3("pushJobDirectly: exit false", this);
                return false;
           }
        }// synchronize 
    } 
    
    /**
     * Synchronized on this, like the block in pop that sets and clears the flag.
     */
    public synchronized boolean isErrorState() {
        return _bErrorState;
    }
    
    /**
     * Release errors are logged and swallowed, so the failure of the push itself still propagates.
     */
    private void releasePushedSlot(WbState oWb){
        try{
            if(oWb.getWbThread() != null){
                _oCountMonitor.decPoolSize(oWb.getWbThread(), oWb, 3, 4, "Partition failed to write job status");
            }
        }catch(Throwable oTset){
            SysLog.getInstance().logError("Partition error handling failure", oTset);
        }
    }
    
    /**
     * Both kinds of thread share this manager and its counter.
     */
    public JobJumpStarter createWbThread(WbState oWbState){
        JobJumpStarter oJobJumpStarter = null;
        if(oWbState.isExternalJVM()){
            oJobJumpStarter = new JobVMThread(this, _oCountMonitor);
        }else{
            oJobJumpStarter = new WbThread(this, _oCountMonitor);
        }
        return oJobJumpStarter;
    }
    
    ThreadGroup createNewThreadGroup(){
        return  new JobThreadGroup("JS_Main");
    }
}
