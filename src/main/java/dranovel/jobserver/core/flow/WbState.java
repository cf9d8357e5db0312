/*
 * Carries what one job run needs while it is queued and executed: a copy of the job's operation
 * chain, identifiers, schedule dates, priority and ordering, external JVM settings, node placement
 * and retry bookkeeping. A run is built either from a WbFacade, which copies the job model and,
 * for normal runs, the time keeper's date range, or from raw queue values. Several getters consult
 * GroupPartitionEmailCache, so resource-group settings can override the job's own external JVM
 * choice and memory limit. Retries reuse the same object: updateJobForRetry assigns a new run id
 * and date, then the updateForJobRetry methods mark per-tasklet progress on the copied OpData
 * list.
 */
package dranovel.jobserver.core.flow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.nortera.bundle.workflow.WorkflowContainerException;

import dranovel.jobserver.access.RemoteAgentServiceProxy;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.core.view.OpStatusModel;
import dranovel.jobserver.util.ResourceFactory;

public class WbState
  implements Serializable
{
  /**
   * Values for _iForced, passed in as iNotNormalRun; only NORMAL_RUN takes the time keeper's date
   * range and only SCHED_EXPIRE_RUN marks the run expired.
   */
  public static final int NORMAL_RUN = 1;
  public static final int QUEUED_RUN = 2;
  public static final int EXTREME_RUN = 3;
  public static final int SCHED_EXPIRE_RUN = 4;

  private ArrayList<OpData> _arOpDataList = null;
  private long _lJobId = -1;
  private String _stName = null;
  private String _stDescription = null;
  private String _stUserName = "";

  //forced
  private int _iForced = WbState.NORMAL_RUN;
  private boolean _bIsOneTimeJP = false;

  private long _lRunId = -1;
  private Date _dtRun = null;


  private Date _dtSchedTime = null;
  private Date _dtLastTime = null;
  private Date _dtPriorEff = null;
  private Date _dtCurrentEff = null;
  private boolean _bExpired = false;

  private long _lResourceGrp = -1;
  private long _lJobGroup = -1;
  private String _stAlertAddresses = null;
  private boolean _bIsOneAtTime = false;
  private boolean _bIsJvmUseContainerStartupListner = false;

  //retry params
  private int _tRetryConfig = 0;
  private long _lRetryOrigRunID = -1;
  private int _iMaxRetryAllowed = -1;

  //external jvm stuff
  private boolean _bExternalJVM = false;
  private boolean _bIsExtUseMuleClassloader = false;
  private int _iExtMaxMemSizeFromJob = -1;

  //Fields needed for manualJob Running
  private boolean _bQueueFrozen = false;
  private long _lOrder = -1;
  private int _iPriority = -1;
  private int _iOrigPriority = -1;

  private int _iErrorCount = 0;  

  private Map<String, Object> _oJobProperties = null;

  /**
   * -3 is the unassigned value; isRemoteNode treats any value of zero or more as a remote node,
   * and updateJobForRetry resets it to -3.
   */
  private long _lNodeID = -3L;
  private String stNodeName = null;
  private String stPartitionName = null;
  private boolean _bUpdateNodeID = false;
  private boolean _bIsRetryJobRun = false;
  private int _iRetryRunningCounter = 0;

  //partition
  private Date _oPartitionRunningDate = null;  

  private boolean _bFastQueue = false;

  /**
   * Transient, so it is null in any deserialized copy and has to be set again with setWbThread.
   */
  private transient JobJumpStarter _oWbThread = null;

  private WbState()
  {
  }

  public WbState(long lRunId, String stName, long lId, long lResourceGrp, long lOrder, int iStatus, Date dtNow, int iPriority, int iOrigPriority, boolean bIsExtJVM)
  {
    this._stName = stName;
    this._lRunId = lRunId;
    this._lJobId = lId;
    this._iPriority = iPriority;
    this._iOrigPriority = iOrigPriority;
    this._lResourceGrp = lResourceGrp;
    this._lOrder = lOrder;

    //status 2 means the job is queued
    if (iStatus == 2)
    {
      this._bQueueFrozen = true;
    }

    this._dtRun = dtNow;
    this._bExternalJVM = bIsExtJVM;

  }

  public WbState(WbFacade facade, int iNotNormalRun, long lRunID)
  {
    // ArrayList.clone is shallow: adding or removing entries here leaves the source list alone,
    // but the OpData objects themselves are shared.
    _arOpDataList = (ArrayList) facade.getOpDataChain().clone();
    this._lRunId = lRunID;
    this._lJobId = facade.getJobModel().lJobId;
    this._stName = facade.getJobModel().stName;
    this._iPriority = facade.getJobModel().iPriority;
    // The original priority is seeded from the same model priority, so both match until
    // setPriority changes the current one.
    this._iOrigPriority = facade.getJobModel().iPriority;
    this._stDescription = facade.getJobModel().stDescr;
    this._dtRun = new Date();
    if (facade.getJobModel().dtNext != null)
    {
      // The dates are cloned so later changes to the job model's Date objects do not alter this
      // run's schedule times.
      this._dtSchedTime = (Date) facade.getJobModel().dtNext.clone();
    }
    if (facade.getJobModel().dtLast != null)
    {
      this._dtLastTime = (Date) facade.getJobModel().dtLast.clone();
    }
    this._lResourceGrp = facade.getJobModel().lResourceGrp;
    this._lJobGroup = facade.getJobModel().lJobGroup;
    this._stAlertAddresses = facade.getJobModel().stAlertAddresses;
    this._bIsOneAtTime = facade.isOneAtTime();
    this._bExternalJVM = facade.isExternalJVM();
    this._iExtMaxMemSizeFromJob = facade.getExtJVMMaxMem();
    this._bIsJvmUseContainerStartupListner = facade.isExtJvmUseContainerStartupListener();
    this._bIsExtUseMuleClassloader = facade.isExtJvmUseMule();
    this._tRetryConfig = facade.getRetryConfig();
    this._iMaxRetryAllowed = facade.getRetryLimit();
    this._iForced = iNotNormalRun;

    // QUEUED_RUN and EXTREME_RUN fall through both branches, leaving expired false and the date
    // range null.
    if (_iForced == WbState.SCHED_EXPIRE_RUN)
    {
      this._bExpired = true;
    } else
    {
      if (_iForced == WbState.NORMAL_RUN)
      {
        _dtPriorEff = facade.getTimeKeeper().getStartDateRange();
        _dtCurrentEff = facade.getTimeKeeper().getEndDateRange();
      }
    }
  }

  public Map<String, Object> getJobProperties()
  {
    return this._oJobProperties;
  }


  public void setJobProperties(Map<String, Object> jobProperties)
  {
    this._oJobProperties = jobProperties;
  }

  public int getErrorCount()
  {
    return this._iErrorCount;
  }

  public void incErrorCount()
  {
    this._iErrorCount++;    
  }

  /**
   * Mode 2 or 3 from the group detail also overwrites _bExternalJVM, so the override stays in this
   * object even if a later call finds no cache or no group entry.
   */
  public boolean isExternalJVM()
  {
    //check if we overrode external option

    if (GroupPartitionEmailCache.getInstance() == null)
    {
      return _bExternalJVM;
    }

    WbMgrDetail wbModel = GroupPartitionEmailCache.getInstance().getWbMgrDetailAllowNull(this._lResourceGrp);

    //see if we overrode this
    if (wbModel == null)
    {
      return _bExternalJVM;
    }
    //mode 2 forces local, mode 3 forces external
    if (wbModel.getExtJvmMode() == 2)
    {
      this._bExternalJVM = false;
      return _bExternalJVM;
    } else if (wbModel.getExtJvmMode() == 3)
    {
      this._bExternalJVM = true;
      return _bExternalJVM;
    } else
    {
      //must be job so just pass back from job
      return _bExternalJVM;
    }
  }

  /**
   * Combines the group and job memory limits, where -1 means unset. With both set the smaller one
   * wins, with only one set that one is used, and with neither set or no group detail the result
   * is -1. For example, group 1024 and job 512 return 512, and group 512 and job 1024 also return
   * 512.
   */
  public int getExtMaxMemSize()
  {
    WbMgrDetail wbModel = GroupPartitionEmailCache.getInstance().getWbMgrDetail(this._lResourceGrp);
    if (wbModel == null)
    {
      return -1;
    }
    if (wbModel.getExtJvmMaxMem() == -1 && this._iExtMaxMemSizeFromJob == -1)
    {
      return -1;
    } else if (wbModel.getExtJvmMaxMem() == -1)
    {
      return _iExtMaxMemSizeFromJob;
    } else if (_iExtMaxMemSizeFromJob == -1)
    {
      return wbModel.getExtJvmMaxMem();
    } else if (wbModel.getExtJvmMaxMem() > this._iExtMaxMemSizeFromJob)
    {
      return _iExtMaxMemSizeFromJob;
    } else
    {
      return wbModel.getExtJvmMaxMem();
    }

  }

  public boolean isAtLeastOneTaskletUsingMuleClassLoader()
  {
    return this._bIsExtUseMuleClassloader;
  }

  public boolean isExtJvmUseContainerStartupListener()
  {
    return this._bIsJvmUseContainerStartupListner;
  }

  /**
   * Returns an empty string when the group detail is absent, and otherwise the group's
   * other-options value as it is.
   */
  public String getExtOtherJvmOptions()
  {
    WbMgrDetail wbModel = GroupPartitionEmailCache.getInstance().getWbMgrDetail(this._lResourceGrp);
    if (wbModel == null)
    {
      return "";
    }
    return wbModel.getOtherJvmOptions();
  }

  public long getNodeID()
  {
    return this._lNodeID;
  }

  public void setNodeID(long lNodeID)
  {
    this._lNodeID = lNodeID;
  }

  public String getPartitionName()
  {
    return stPartitionName;
  }

  public void setPartitionName(String stPartitionName)
  {
    this.stPartitionName = stPartitionName;
  }

  public String getNodeName()
  {
    return stNodeName;
  }

  public void setNodeName(String stNodeName)
  {
    this.stNodeName = stNodeName;
  }

  public boolean isRemoteNode()
  {
    if (this._lNodeID >= 0)
    {
      return true;
    }
    return false;
  }


  public int getPriority()
  {
    return _iPriority;
  }

  public void setPriority(int iPriority)
  {
    this._iPriority = iPriority;
  }

  public int getOrigPriority()
  {
    return _iOrigPriority;
  }

  public void setOrigPriority(int iOrigPriority)
  {
    this._iOrigPriority = iOrigPriority;
  }

  public long getOrder()
  {
    return _lOrder;
  }

  public void setOrder(long lOrder)
  {
    this._lOrder = lOrder;
  }

  public void setOrderDelta(int iNewDelta)
  {
    this._lOrder = iNewDelta;
  }

  public void setIsOneTimeJP(boolean bIsOneTime)
  {
    this._bIsOneTimeJP = bIsOneTime;
  }

  public boolean getIsOneTimeJP()
  {
    return _bIsOneTimeJP;
  }


  public void setFrozen(boolean bQueueFrozen)
  {
    _bQueueFrozen = bQueueFrozen;
  }

  public boolean getFrozen()
  {
    return _bQueueFrozen;
  }

  public boolean isExpired()
  {
    return this._bExpired;
  }

  public ArrayList getOpDataList()
  {
    return this._arOpDataList;
  }

  public long getRunId()
  {
    return this._lRunId;
  }

  public long getId()
  {
    return this._lJobId;
  }

  public String getName()
  {
    return _stName;
  }

  public String getDescription()
  {
    return _stDescription;
  }

  public long getResourceGroup()
  {
    return _lResourceGrp;
  }

  public void setResourceGroup(long grpid)
  {
    _lResourceGrp = grpid;
  }

  public long getJobGroup()
  {
    return _lJobGroup;
  }

  public String getAlertAddresses()
  {
    return this._stAlertAddresses;
  }

  public Date getRunDate()
  {
    return _dtRun;
  }

  public void setRunDate(Date value)
  {
    this._dtRun = value;
  }

  public Date getSchedTime()
  {
    return _dtSchedTime;
  }

  public void setSchedTime(Date dtSchedTime)
  {
    this._dtSchedTime = dtSchedTime;
  }

  public int getForcedStatus()
  {
    return this._iForced;
  }

  public void setForcedStatus(int iForced)
  {
    this._iForced = iForced;
  }

  public Date getStartDateRange()
  {
    return this._dtPriorEff;
  }

  public void setStartDateRange(Date dtPriorEff)
  {
    this._dtPriorEff = dtPriorEff;
  }

  public Date getEndDateRange()
  {
    return this._dtCurrentEff;
  }

  public void setEndDateRange(Date dtCurrentEff)
  {
    this._dtCurrentEff = dtCurrentEff;
  }

  public String getUserName()
  {
    return _stUserName;
  }

  public void setUserName(String stUserName)
  {
    this._stUserName = stUserName;
  }

  public void setPersistentQueueBypass()
  {
    this._bFastQueue = true;
  }

  public boolean isPersistentQueueBypass()
  {
    return this._bFastQueue;
  }

  public JobJumpStarter getWbThread()
  {
    return this._oWbThread;
  }

  public void setWbThread(JobJumpStarter wbThread)
  {
    this._oWbThread = wbThread;
  }

  public Date getPartitionRunningDate()
  {
    return _oPartitionRunningDate;
  }

  public void setPartitionRunningDate(Date partitionRunningDate)
  {
    this._oPartitionRunningDate = partitionRunningDate;
  }

  private boolean isOneAtTime()
  {
    return _bIsOneAtTime;
  }

  /**
   * Registers the job id in OneAtTimeCache only for one-at-a-time jobs; oneAtTimeJobFinishCheck is
   * the matching release.
   */
  public void oneAtTimeJobStartCheck()
  {
    if (this.isOneAtTime())
    {
      OneAtTimeCache.getInstance().addJob(getId());
    }
  }

  public void oneAtTimeJobFinishCheck()
  {
    // External JVM runs return before any release happens here, and calling isExternalJVM may also
    // apply the group's override to this object.
    if (this.isExternalJVM() == true)
    {
      return;
    }

    if (this.isOneAtTime())
    {
      if(ResourceFactory.getInstance().isNode()) //we are on node-send message to JS
      {         
        try
        {
          // A WorkflowContainerException from the relay is logged as a warning and swallowed, so
          // the caller carries on.
          RemoteAgentServiceProxy.getInstance().relayNodeOneAtTime(null);
        }
        catch (WorkflowContainerException woe)
        {
          SysLog.getInstance().logWarn("Not able to call relay oneAtTime unlock request to JS Container", woe);
        }
      }
      else
      {
        //not on node
        OneAtTimeCache.getInstance().removeJob(this._lJobId);        
        SuperScheduler.getInstance().postJobByID(this._lJobId, this._lResourceGrp);
      }
    }
  }

  public void setUpdateNodeID()
  {
    this._bUpdateNodeID = true;
  }

  public boolean isUpdateNodeID()
  {
    return _bUpdateNodeID;
  }

  public int getRetryConfig()
  {
    return _tRetryConfig;
  }

  /**
   * Any positive config counts as retry-enabled; the values 1 and 2 select the resume and
   * from-start modes checked below.
   */
  public boolean isRetryConfig()
  {
    if (_tRetryConfig > 0) return true;
    return false;
  }

  /**
   * Both mode checks also require _bIsRetryJobRun, which only updateJobForRetry sets, so a first
   * run reports false even when retry is configured.
   */
  public boolean isRetryRunFromStart()
  {
    if (isRetryJobRun() == false) return false;
    if (_tRetryConfig == 2) return true;
    return false;
  }

  public boolean isRetryRunFromLastIncompleTasklet()
  {
    if (isRetryJobRun() == false) return false;
    if (_tRetryConfig == 1) return true;
    return false;
  }

  public boolean isRetryJobRun()
  {
    if (_bIsRetryJobRun) return true;
    return false;
  }

  public long getRetryOrigRunID()
  {
    return _lRetryOrigRunID;
  }


  /**
   * -1 means unlimited retries; otherwise the counter has to stay below the limit. With a limit of
   * 2, the first two calls raise the counter to 1 and then 2 and return true, and the third
   * returns false without changing anything.
   */
  public boolean updateJobForRetry(Date dtNewRun, long lNewRunID)
  {
    if (_iMaxRetryAllowed == -1 || _iMaxRetryAllowed > _iRetryRunningCounter)
    {
      _iRetryRunningCounter++;
    } else
    {
      return false;
    }

    // Resets to the unassigned node id, so isRemoteNode reports false for the retry until a node
    // is set again.
    this._lNodeID = -3L;
    this._bIsRetryJobRun = true;
    this.setRunDate(dtNewRun);

    //on very first job only
    if (_lRetryOrigRunID == -1)
    {
      this._lRetryOrigRunID = _lRunId;
    }
    this._lRunId = lNewRunID;

    //this will hold how far we got into this particular retry object
    if (this._tRetryConfig == 1)
    {
      // Clears the progress recorded for the previous attempt so that
      // updateForJobRetryFromLastStop can record it again for this one.
      for (OpData opData : this._arOpDataList)
      {
        opData.setCompletedRunTasklet(false);//clean up
        opData.setRetryOpStatusModel(null);
        opData.setRetryInputBean(null);
        opData.setRetryOutputBean(null);
        opData.setRetryJavaLog(null);
      }
    }
    return true;
  }

  /**
   * Unlike updateForJobRetryFromLastStop, this marks every OpData whose task id matches, not just
   * the first.
   */
  public void updateForJobRetryFromStart(long lTaskId, Map<String, String> mapCookie)
  {
    for (OpData opData : this._arOpDataList)
    {
      if (opData.getTaskModelRO().getId() == lTaskId)
      {
        opData.setRunCookieMap(mapCookie);
        opData.setIsRetryTaskletRun(true);
      }
    }
  }


  /**
   * Package-private, and it marks only the first matching OpData. If the status is incomplete,
   * only the retry flag and cookies are set and no completed results are stored.
   */
  void updateForJobRetryFromLastStop(long lTaskId, OpStatusModel oOpStatus, Map<String, String> mapCookie, char[] cInput, char[] cOutput, byte[] bLog)
  {
    loop :
    for (OpData opData : this._arOpDataList)
    {
      if (opData.getTaskModelRO().getId() == lTaskId)
      {
        opData.setIsRetryTaskletRun(true);
        opData.setRunCookieMap(mapCookie);

        if (oOpStatus.isIncompleteTasklet()) break loop; //unlikely we are on incomplete task, something mucked up

        opData.setCompletedRunTasklet(true);
        opData.setRetryOpStatusModel(oOpStatus);
        opData.setRetryInputBean(cInput);
        opData.setRetryOutputBean(cOutput);
        opData.setRetryJavaLog(bLog);

        break loop;
      }
    }
  }

}
