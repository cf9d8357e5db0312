package dranovel.jobserver.core.flow;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import dranovel.common.db.DbConnection;
import dranovel.common.util.Debug;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.ResourceFactory;

/**
 * Singleton that manages all WbManagers
 *
 */
public class WbMaster
{
  private static WbMaster _oSelf = null;
  /**
   * Keyed by Long resource group id.
   */
  private Map _hmWbMgrList = new ConcurrentHashMap();
  /**
   * Keyed by OneTimeJP. Group id -1 in the lookups below refers to these entries.
   */
  private Map _hmOneTimeList = new ConcurrentHashMap();
  private boolean _bShutdown = false;
  private PersWbMaster _oPersWbMaster = new PersWbMaster();
  private boolean _bIsStarted = false;

  /**
   * Singleton method
   * @return  WbMaster singleton reference
   */
  public synchronized static WbMaster getInstance()
  {
    // Created lazily. The method is synchronized so only one instance is ever made.
    if ( _oSelf == null ) _oSelf = new WbMaster();
    return _oSelf;
  }

  private WbMaster()
  {
  }

  /**
   * Closes all WbManagers
   */
  public void close()
  {
    Iterator it = _hmWbMgrList.values().iterator();
    WbManager oWbMgr = null;
    while ( it.hasNext() )
    {
      oWbMgr = (WbManager) it.next();
      oWbMgr.close();
    }
  }

  /**
   * Starts all WbManagers
   * @param oConn DbConnection object
   * @return  ArrayList of WbMgrInfo objects
   * @throws SQLException
   */
  public synchronized ArrayList start(DbConnection oConn)
    throws SQLException
  {
    // Cleared so shutdown can run again after a later start.
    _bShutdown = false;
    ArrayList alWbMgrInfo = _oPersWbMaster.getWbMgrInfoList(oConn);
    // An empty table aborts startup with a RuntimeException after logging.
    if ( alWbMgrInfo.size() == 0 )
    {
      SysLog.getInstance().logError("No records found in table");
      throw new RuntimeException("No records found in table");
    }

    /*the first entry must always be the ROOT_GROUP (1)*/
    if ( ((WbMgrInfo)alWbMgrInfo.get(0)).getGrpId() != 1L )
    {
      SysLog.getInstance().logError("ROOT_GROUP not found");
      throw new RuntimeException("ROOT_GROUP not found");
    }

    WbManager oWbMgr = null;
    // shutdown returns at once unless this is set.
    _bIsStarted = true;

    Iterator it = alWbMgrInfo.iterator();
    WbMgrInfo oWbMgrInfo = null;

    while ( it.hasNext() )
    {
      oWbMgrInfo = (WbMgrInfo) it.next();
      oWbMgr = createWbMgr(oWbMgrInfo);

      // Nodes are loaded only when the product is not the standard one. An SQLException here
      // propagates, and managers created earlier in the loop stay registered and running.
      if ( !ResourceFactory.getInstance().getMuftah().isStandardProduct() ){
        loadNodes(oWbMgr,oConn);
      }

    }
    return alWbMgrInfo;
  }

  /**
   * Freeze a WbManager
   * @param oConn DbConnection object
   * @param lGrpId WbManager's resource group id
   * @return  true if successful
   */
  public boolean freeze(DbConnection oConn, long lGrpId)
  {
    WbManager oWbMgr = null;
    oWbMgr = (WbManager) _hmWbMgrList.get(new Long(lGrpId));
    if ( oWbMgr == null ) return false;
    try
    {
      // Persisted first. If the database update fails, the in-memory manager is left unchanged and
      // false is returned.
      _oPersWbMaster.freeze(oConn,lGrpId);
      oWbMgr.freeze();
    }
    catch (SQLException se)
    {
      SysLog.getInstance().logError("Failed to freeze wbmanager",se);
      return false;
    }

    return true;
  }

  /**
   * Thaw a WbManager
   * @param oConn DbConnection object
   * @param lGrpId WbManager's resource group id
   * @return  true if successful
   */
  public boolean thaw(DbConnection oConn, long lGrpId)
  {
    WbManager oWbMgr = null;
    oWbMgr = (WbManager) _hmWbMgrList.get(new Long(lGrpId));
    if ( oWbMgr == null ) return false;
    try
    {
      // Database first, then memory, as in freeze.
      _oPersWbMaster.thaw(oConn,lGrpId);
     oWbMgr.thaw();
    }
    catch (SQLException se)
    {
      SysLog.getInstance().logError("Failed to thaw wbmanager",se);
      return false;
    }
    return true;
  }

  /**
   * Freeze a WbManager locally
   * @param oConn  DbConnection object
   * @param lGrpId WbManager's resource group id
   * @return  true if successful
   */
  public boolean freezeLocal(DbConnection oConn, long lGrpId)
  {
    WbManager oWbMgr = null;
    oWbMgr = (WbManager) _hmWbMgrList.get(new Long(lGrpId));
    if ( oWbMgr == null ) return false;
    try
    {
      // Database first, then memory, as in freeze.
      _oPersWbMaster.freezeLocal(oConn,lGrpId);
      oWbMgr.freezeLocal();
    }
    catch (SQLException se)
    {
      SysLog.getInstance().logError("Failed to freeze wbmanager",se);
      return false;
    }

    return true;
  }

  /**
   * Thaw a locally frozen WbManager
   * @param oConn   DbConnection object
   * @param lGrpId  WbManager's resource group id
   * @return  true if successful
   */
  public boolean thawLocal(DbConnection oConn, long lGrpId)
  {
    WbManager oWbMgr = null;
    oWbMgr = (WbManager) _hmWbMgrList.get(new Long(lGrpId));
    if ( oWbMgr == null ) return false;
    try
    {
      // Database first, then memory, as in freeze.
      _oPersWbMaster.thawLocal(oConn,lGrpId);
      oWbMgr.thawLocal();
    }
    catch (SQLException se)
    {
      SysLog.getInstance().logError("Failed to thaw wbmanager",se);
      return false;
    }

    return true;
  }

  /**
   * Returns the total number of waybills running by all WbManagers set up to
   * the current time.
   * @return  number of waybills running
   */
  public int getTotalRunningWbs()
  {
    // Sums the used pool slots of every group manager plus every one-time entry.
    int iTotal = 0;
    Iterator it = _hmWbMgrList.values().iterator();
    WbManager oWbMgr = null;
    while ( it.hasNext() )
    {
      oWbMgr = (WbManager) it.next();
      iTotal += oWbMgr.getUsedPoolSize();
    }

    it = _hmOneTimeList.values().iterator();
    while ( it.hasNext() )
    {
      oWbMgr = (WbManager) it.next();
      iTotal += oWbMgr.getUsedPoolSize();
    }

    return iTotal;
  }

  /**
   * Returns the total number of waybills running by a single WbManager as
   * specified by the resource group id
   * @param grpid Resource group id of a WbManager
   * @return  number of waybills running
   */
  public int getRunningWbs(long grpid)
  {
    // -1 asks for one-time jobs. The answer is the number of entries, not a sum of pool sizes.
    if ( grpid == -1L ) 
    {
      return _hmOneTimeList.size();
    }

    int iTotal = 0;
    Iterator it = _hmWbMgrList.values().iterator();
    WbManager oWbMgr = null;
    while ( it.hasNext() )
    {
      oWbMgr = (WbManager) it.next();
      if ( oWbMgr.getResourceGroup() == grpid )
      {
        // Only the first manager whose group matches is counted.
        iTotal = oWbMgr.getUsedPoolSize();
        break;
      }
    }
    return iTotal;
  }

  /**
   * Returns -1 if no WbManager exists for the resource group, otherwise 0
   */
  public int getMaxPoolSize(long grpid)
  {
    int iMax = 0;

    WbManager oWbMgr = null;
    oWbMgr = (WbManager) _hmWbMgrList.get(new Long(grpid));
    if ( oWbMgr == null )
    {
      return -1;
    }
    return iMax;
  }

  /**
   * Changes the maximum size of a specific server node thread pool
   * @param lGrpId resource group id
   * @param stNode node server name
   * @param iMaxSize new maximum size
   * @return zero if successful, or non-zero if error
   */
  public int changeNodeMaxSize(long lGrpId, String stNode, int iMaxSize)
  {
    WbManager oWbMgr = null;
    oWbMgr = (WbManager) _hmWbMgrList.get(new Long(lGrpId));
    if ( oWbMgr == null )
    {
      return -1;
    }
    oWbMgr.changeNodeMaxSize(stNode,iMaxSize);
    return 0;
  }

  /**
   * Changes the state of a specified node (slave server)
   * @param lGrpId resource group id
   * @param stNodeName node name
   * @param bOlnlineState boolean true=not offline
   * @param iActiveState   active state
   * @return zero if successful, or non-zero if error
   */
  public int changeNodeState(long lGrpId, String stNodeName, boolean bOlnlineState, int iActiveState)
  {
    WbManager oWbMgr = null;
    oWbMgr = (WbManager) _hmWbMgrList.get(new Long(lGrpId));
    if ( oWbMgr == null )
    {
      return -1;
    }
    oWbMgr.changeNodeState(stNodeName,bOlnlineState,iActiveState);
    return 0;
  }

  /**
   * Returns information about the nodes (slave servers) of a resource group
   * @param lGrpId resource group id
   * @return list of AgentInfo objects
   */
  public List<AgentInfo> getNodeAgentInfo(long lGrpId)
  {
    WbManager oWbMgr = null;
    oWbMgr = (WbManager) _hmWbMgrList.get(new Long(lGrpId));
    if ( oWbMgr == null )
    {
      return Collections.emptyList();
    }
    return oWbMgr.getNodeAgentInfo();
  }

  /**
   * Updates the status for nodes (slave servers) in the resource group.
   * @param lGrpId  resource group id
   */
  public void checkNodeServerStatus(long lGrpId)
  {
    WbManager oWbMgr = null;
    oWbMgr = (WbManager) _hmWbMgrList.get(new Long(lGrpId));
    if ( oWbMgr == null )
    {
     return;
    }
    oWbMgr.checkNodeServerStatus();
  }

  /**
   * Adds a node server to the resource group
   * @param stName  node ip address
   * @param stHost  node host name
   * @param iMaxSize maximum size allowed for the thread pool on the node server
   * @param bOnline  boolean true=online
   * @param lGrpId    resource group id
   * @return   zero if successful, or non-zero if error
   */
  public int addNode(String stName, String stHost, int iMaxSize, boolean bOnline,
                    boolean bActive, long lGrpId)
  {
    WbManager oWbMgr = null;
    oWbMgr = (WbManager) _hmWbMgrList.get(new Long(lGrpId));
    if ( oWbMgr == null )
    {
      return -1;
    }
    oWbMgr.addNode(stHost,stHost,iMaxSize,bOnline,bActive);
    return 0;
  }

  /**
   * Removes a node server from the resource group
   * @param lGrpId resource group id
   * @param stName node name (ip address)
   * @return zero if successful, or non-zero if error
   */
  public int deleteNode(long lGrpId, String stName)
  {
    WbManager oWbMgr = null;
    oWbMgr = (WbManager) _hmWbMgrList.get(new Long(lGrpId));
    if ( oWbMgr == null )
    {
      return -1;
    }

    // Wraps the single name in an array so the bulk deleteNodes call can be used.
    String stNodeNames[] = new String[1];
    stNodeNames[0]=stName;
    oWbMgr.deleteNodes(stNodeNames);
    return 0;
  }

  /**
   * Returns a list of WbMgrInfo objects representing all the WbManagers
   * currently running
   * @return  ArrayList of WbMgrInfo objects
   */
  public ArrayList getWbManagerInfo()
  {
    ArrayList al = new ArrayList();
    Iterator it = _hmWbMgrList.values().iterator();

    WbMgrInfo oWbMgrInfo = null;
    WbManager oWbMgr = null;
    SuperScheduler oSched = SuperScheduler.getInstance();

    while ( it.hasNext() )
    {
      oWbMgr = (WbManager) it.next();
      if  ( oWbMgr == null ) continue;

      oWbMgrInfo = new WbMgrInfo(oWbMgr.getName(),
                                oWbMgr.getResourceGroup(),
                                oWbMgr.getMaxPossiblePoolSize(),
                                oWbMgr.getMaxLocalSize(),
                                oSched.getSchedThreadPoolSize(oWbMgr.getResourceGroup()) ,
                                oSched.isEnabled(oWbMgr.getResourceGroup()),
                                oWbMgr.isFrozen(),
                                oWbMgr.getUsedPoolSize());
      oWbMgrInfo.setMaxEffSize(oWbMgr.getMaxEffPoolSize());
      al.add(oWbMgrInfo);
    }

    return al;
  }

  /**
   * Gets the WbMgrInfo object for a specific WbManager
   * @param lGrpId resource group id
   * @return  WbMgrInfo object
   */
  public WbMgrInfo getWbManagerInfo(long lGrpId)
  {
    Debug.print_2("getWbManagerInfo: Enter",this);
    WbManager oWbMgr = null;
    WbMgrInfo oWbMgrInfo = null;

    oWbMgr = (WbManager) _hmWbMgrList.get(new Long(lGrpId));

    if ( oWbMgr == null ) return null;

    Debug.print_3("getWbManagerInfo: grpId="+lGrpId,this);
    oWbMgrInfo = new WbMgrInfo(oWbMgr.getName(),
                                lGrpId,
                                oWbMgr.getMaxPossiblePoolSize(),
                                oWbMgr.getMaxEffPoolSize(),
                                oWbMgr.isFrozen(),
                                oWbMgr.getUsedPoolSize());

    Debug.print_2("getWbManagerInfo: Exit",this);
    return oWbMgrInfo;
  }


  /**
   * Changes the maximum allowed thread pool sized for a specific WbManager
   * @param oConn  DbConnection object
   * @param lGrpId resource group id
   * @param iMaxPoolSize new maximum pool size
   * @param iLocalMaxSize new local maximum pool size
   * @return  true if successful
   */
  public boolean setMaxPoolSize(DbConnection oConn, long lGrpId, int iMaxPoolSize, int iLocalMaxSize)
  {
    Debug.print_2("WbMaster.setMaxPoolSize: Enter",this);
    WbManager oWbMgr = null;
    oWbMgr = (WbManager) _hmWbMgrList.get(new Long(lGrpId));
    if ( oWbMgr == null ) return false;
    try
    {
      _oPersWbMaster.setMaxPoolSize(oConn,lGrpId,iMaxPoolSize,iLocalMaxSize);
      // Database first. If the write fails, the manager keeps its old sizes.
      oWbMgr.setMaxLocalPoolSize(iMaxPoolSize,iLocalMaxSize);
    }
    catch (SQLException se)
    {
      SysLog.getInstance().logError("Failed to set new max pool size="+iMaxPoolSize,se);
      return false;
    }

    return true;
  }

  /**
   * Shutdown all WbManagers - this method will block until all threads have
   * completed
   * @throws InterruptedException
   */
  public void shutdown()
    throws InterruptedException
  {
    // No-op when already shut down or never started.
    if ( _bShutdown == true || _bIsStarted == false) return;

    Iterator it = null;
    WbManager oWbMgr = null;

    ArrayList alThreads = null;
    // Snapshot taken under the lock, and the joins run outside it. exitOneTime needs the same
    // monitor, so joining while holding it would block any thread that calls exitOneTime before
    // finishing.
    synchronized(this)
    {
      alThreads = new ArrayList(_hmOneTimeList.size());
      it = _hmOneTimeList.values().iterator();
      while ( it.hasNext() )
      {
        alThreads.add(it.next());
      }
    }

    it = alThreads.iterator();
    Thread oThread = null;
    while ( it.hasNext() )
    {
      oThread = (Thread) it.next();
      oThread.join();
    }

    SysLog.getInstance().logMsg("All OneTimeJP are shutdown");

    it = _hmWbMgrList.values().iterator();
    oWbMgr = null;

    while ( it.hasNext() )
    {
      oWbMgr = (WbManager) it.next();
      // Blocks until each manager thread has ended, one manager at a time.
      oWbMgr.getThread().join();
      SysLog.getInstance().logMsg("WbManager Shutdown group id="+oWbMgr.getResourceGroup());
    }

    // Both maps are cleared only after every join has returned. The shutdown flag is set last.
    _hmOneTimeList.clear();
    _hmWbMgrList.clear();
    _bShutdown = true;

    SysLog.getInstance().logMsg("WbMaster Shutdown complete");

  }

  /**
   * Returns a list of WbState objects for all WbManagers and one-time threads
   * @return  WbState objects
   */
  public ArrayList getAllWbsRunningList()
  {
    ArrayList al = new ArrayList();
    Iterator it = _hmWbMgrList.values().iterator();
    WbManager oWbMgr = null;

    while ( it.hasNext() )
    {
      oWbMgr = (WbManager) it.next();
      al.addAll(oWbMgr.getWbStateSet());
    }

    it = _hmOneTimeList.keySet().iterator();
    OneTimeJP oJP = null;
    while ( it.hasNext() )
    {
      // For one-time jobs the state comes from the map key, not the value.
      oJP = (OneTimeJP) it.next();
      al.add(oJP.getWbState());
    }

    return al;
  }

  /**
   * Returns a list of WbState objects for a specific WbManager
   * @param grpid resource group id
   * @return  ArrayList of WbState objects
   */
  public ArrayList getWbsRunningList(long grpid)
  {
    ArrayList al = new ArrayList();
    Iterator it = null;

    if ( grpid == -1L )
    {
      it = _hmOneTimeList.keySet().iterator();
      OneTimeJP oJP = null;
      while ( it.hasNext() )
      {
        oJP = (OneTimeJP) it.next();
        al.add(oJP.getWbState());
      }
    }else
    {
      WbManager oWbMgr = (WbManager) _hmWbMgrList.get(new Long(grpid));
      if ( oWbMgr != null ) al.addAll(oWbMgr.getWbStateSet());
    }

    return al;
  }

  public ArrayList getWbStateInfoList()
  {
    WbManager oWbMgr = null;
    ArrayList al = new ArrayList();    
    Iterator it = _hmWbMgrList.values().iterator();
    while ( it.hasNext() )
    {
      oWbMgr = (WbManager) it.next();
      al.addAll(oWbMgr.getWbStateInfoList());
    }
    return al;
  }

  /**
   * @param grpid  resource group id
   * @return list of known WbStateInfo objects
   */
  public List<WbStateInfo> getWbStateInfoList(long grpid)
  {
    WbManager oWbMgr = (WbManager) _hmWbMgrList.get(new Long(grpid));
    if ( oWbMgr == null ) return new ArrayList<WbStateInfo>();
    return oWbMgr.getWbStateInfoList();
  }

  /**
   * Kills a running job before it has completed
   * @param grpid resource group id
   * @param lRunId job run id of the job requested to kill
   */
  public void killRunningJob(long grpid,long lRunId, String stReason)
  {
    WbManager oWbMgr = null;
    oWbMgr = (WbManager) _hmWbMgrList.get(new Long(grpid));
    if ( oWbMgr == null ) return;
    oWbMgr.killRunningJob(lRunId,stReason);
  }

  /**
   * Removes a one-time job thread from the known list
   * @param oKey OneTimeJP object
   */
  synchronized void exitOneTime(OneTimeJP oKey)
  {
    // Synchronized on the same monitor as the snapshot in shutdown.
    _hmOneTimeList.remove(oKey);
  }

  /**
   * Adds a new WbManager to to master pool of known WbManagers
   * @param lGrpId resource group id
   * @param stName WbManager's name ID
   * @param iMaxPossibleSize maximum possible pool size for the WMbManager
   * @param iMaxLocalSize maximum permitted for current JVM
   * @param bFrozen globally frozen flag
   * @param bFrozenLocal locally frozen flag
   * @return true if successful
   */
  public boolean addWbMgr(long lGrpId, String stName, int iMaxPossibleSize,
      int iMaxLocalSize, boolean bFrozen,boolean bFrozenLocal)
  {
    // A duplicate group id is rejected with false, and nothing is created.
    if ( _hmWbMgrList.containsKey(new Long(lGrpId)) ) return false;

    WbMgrInfo oWbMgrInfo = new WbMgrInfo(stName,lGrpId,iMaxPossibleSize,iMaxLocalSize,bFrozen, bFrozenLocal);
    createWbMgr(oWbMgrInfo);

    return true;
  }


  private WbManager createWbMgr(WbMgrInfo oWbMgrInfo)
  {
    WbManager oWbMgr = new WbManager(oWbMgrInfo.getName(),
        oWbMgrInfo.getGrpId(),oWbMgrInfo.getMaxPossibleSize(),
        oWbMgrInfo.getMaxLocalSize(),oWbMgrInfo.isFrozen(), oWbMgrInfo.isFrozenLocal());

    // The manager is put in the map and registered with the queue before setup and start, and
    // start receives the queue returned by that registration.
    _hmWbMgrList.put(new Long(oWbMgrInfo.getGrpId()),oWbMgr);
    MiniQueue oJobQueue = Queue.getInstance().registerJP(oWbMgrInfo.getGrpId(),oWbMgr);

    oWbMgr.setup();
    oWbMgr.start(oJobQueue);

    return oWbMgr;
  }


  /**
   * Does nothing at present
   * @param lJobRunId job run id
   */
  public void reinstatePendingJob(long lJobRunId)
  {
  }

  private void loadNodes(WbManager oWbMgr, DbConnection oConn)
    throws SQLException
  {
    PersNodeManager oPersNodeManager = new PersNodeManager();
    List lst = oPersNodeManager.getAgentInfoListByPartition(oConn,oWbMgr.getResourceGroup());

    // Parallel arrays with one slot per agent, all filled at the same index. An empty list yields
    // empty arrays.
    String stNodeNames[] = new String[lst.size()];
    String stIpAddresses[] = new String[lst.size()];
    int iMaxSizes[] = new int[lst.size()];
    boolean bEnabled[] = new boolean[lst.size()];
    boolean bActive[] = new boolean[lst.size()];

    AgentInfo oInfo = null;
    int i = 0;
    Iterator it = lst.iterator();
    while ( it.hasNext() )
    {
      oInfo = (AgentInfo) it.next();

      stNodeNames[i] = oInfo.getHostname();
      stIpAddresses[i] = oInfo.getHostname();
      iMaxSizes[i] = oInfo.getMaxSize();
      // Enabled is the inverse of the agent's frozen flag for this partition.
      bEnabled[i] = oInfo.isFrozenAgentPartitionRel() ? false:true;
      bActive[i] = oInfo.isActiveAgent();
      i++;
    }
    oWbMgr.addNodes(stNodeNames, stIpAddresses, iMaxSizes, bEnabled, bActive);

  }

  public void remoteJobCompleted(long lGroupId,long lJobRunId, String stRemoteHost,
			int iStatus, int iExitStatus, int iRetries,long lStartTime,long lEndTime, int iState)
  {
    WbManager oWbMgr = null;
    oWbMgr = (WbManager) _hmWbMgrList.get(new Long(lGroupId));
    // A completion report for an unknown group is dropped silently.
    if ( oWbMgr == null ) return;
    oWbMgr.remoteJobCompleted(lJobRunId,stRemoteHost,iStatus,iExitStatus,iRetries,lStartTime,lEndTime,iState);
  }
}
