/*
 * Serializable summary of one running job for listings: its name, group, job and run ids, start
 * time, and whether it runs in an external JVM. The longer constructor also records a kill request
 * with its user and time, while the shorter one leaves these unset, so isMarkedForDeath reports
 * false. Agent id, agent host and partition name are filled in afterwards through setters.
 */
package dranovel.jobserver.core.flow;

import java.io.Serializable;
import java.util.Date;

/**
 *  A general object to get state about operation in static listing
 */
public class WbStateInfo
  implements Serializable
{

  private String _stName = null;
  private long _lGrpId = -1;
  private long _lJobId = -1;
  private long _lRunId = -1;
  private Date _dtStart = null;
  private boolean _bIsExtJVM = false;
  private boolean _bKilled = false;
  private String _stKillUsername = null;
  private Date _dtKillRequested = null;

  /**
   * -9 stays until setAgentId is called, since neither constructor sets this field, the agent host
   * or the partition name.
   */
  private long _lAgentId = -9;
  private String _stAgentHostname = null;
  private String _stPartitionName = null;

  public WbStateInfo(String stName, long lGrpId, long lJobId, long lRunId, Date dtStart)
  {
    this._stName = stName;
    this._lGrpId = lGrpId;
    this._lJobId = lJobId;
    this._lRunId = lRunId;
    this._dtStart = dtStart;
  }

  /**
   * The argument order differs from the field order: bExtJVM comes last here, after the kill
   * details.
   */
  public WbStateInfo(String stName, long lGrpId, long lJobId, long lRunId, Date dtStart, boolean bIsKilled, String stUserName, Date dtKilled, boolean bExtJVM)
  {
    this._stName = stName;
    this._lGrpId = lGrpId;
    this._lJobId = lJobId;
    this._lRunId = lRunId;
    this._dtStart = dtStart;
    this._bIsExtJVM = bExtJVM;
    this._bKilled = bIsKilled;
    this._stKillUsername = stUserName;
    this._dtKillRequested = dtKilled;
  }

  public long getGrpId()
  {
    return this._lGrpId;
  }

  public Date getStartDate()
  {
    return this._dtStart;
  }

  public String getName()
  {
    return this._stName;
  }

  public long getJobId()
  {
    return this._lJobId;
  }

  public long getRunId()
  {
    return this._lRunId;
  }

  public boolean isExtJVM()
  {
    return _bIsExtJVM;
  }

  public boolean isMarkedForDeath()
  {
    return this._bKilled;
  }

  public String getKillUsername()
  {
    return this._stKillUsername;
  }

  public Date getKillTime()
  {
    return this._dtKillRequested;
  }

  public String getAgentHostname()
  {
    return _stAgentHostname;
  }

  public void setAgentHostname(String agentHostname)
  {
    this._stAgentHostname = agentHostname;
  }

  public long getAgentId()
  {
    return _lAgentId;
  }

  public void setAgentId(long agentId)
  {
    this._lAgentId = agentId;
  }

  public void setPartitionName(String partitionName)
  {
    this._stPartitionName = partitionName;
  }

  public String getPartitionName()
  {
    return this._stPartitionName;
  }  

}
