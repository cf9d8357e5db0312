/*
 * Holds a serializable snapshot of one resource group's capacity and scheduler settings: its name
 * and id, frozen flags, local and possible maximum sizes, running count and scheduler thread
 * settings. Each constructor fills a different subset, and any field it omits keeps its default:
 * running size stays -1 when not given, scheduler threads stay 2, scheduling stays enabled, and
 * remote-agent use stays false unless the nine-argument form sets it. The effective maximum starts
 * equal to the local maximum and is the only value that can be changed after construction.
 */
package dranovel.jobserver.core.flow;

import java.io.Serializable;

public class WbMgrInfo implements Serializable
{
  protected String _stName = null;
  protected long _lGrpId = -1;
  protected boolean _bFreeze = false;
  protected int _iMaxLocalSize = 0;
  /**
   * -1 marks that no running count was supplied; only the constructors taking a running argument
   * set it.
   */
  protected int _iRunningSize = -1;
  protected int _iSchedThreadSize = 2;
  protected boolean _bSchedEnabled = true;
  protected int _iMaxPossibleSize = 0;
  protected boolean _bUsesRemoteAgents = false;
  protected boolean _bIsLocalFrozen = false;

  /**
   * Every constructor seeds this from the max argument, and setMaxEffSize can later change it
   * without touching _iMaxLocalSize.
   */
  protected int _iMaxEffSize = -1;

  public WbMgrInfo(String stName, long lGrpId, int iMaxPossibleSize, int max, boolean bFrozen, boolean bFrozenLocal)
  {
    this._stName = stName;
    this._lGrpId = lGrpId;
    this._bFreeze = bFrozen;
    this._iMaxLocalSize = max;
    this._iMaxPossibleSize = iMaxPossibleSize;
    this._iMaxEffSize = max;
    this._bIsLocalFrozen = bFrozenLocal;
  }


  public WbMgrInfo(String stName, long lGrpId, int iMaxPossibleSize, int max, int schedSize, boolean bEnabled, boolean bFrozen, boolean bUsesAgents, boolean bFrozenLocal)
  {
    this._stName = stName;
    this._lGrpId = lGrpId;
    this._bFreeze = bFrozen;
    this._iMaxLocalSize = max;
    this._iSchedThreadSize = schedSize;
    this._bSchedEnabled = bEnabled;
    this._iMaxPossibleSize = iMaxPossibleSize;
    this._bUsesRemoteAgents = bUsesAgents;
    this._iMaxEffSize = max;
    this._bIsLocalFrozen = bFrozenLocal;
  }

  /**
   * This form takes no local-frozen flag, so isFrozenLocal reports false; it records a running
   * count instead.
   */
  public WbMgrInfo(String stName, long lGrpId, int iMaxPossibleSize, int max, boolean bFrozen, int running)
  {
    this._stName = stName;
    this._lGrpId = lGrpId;
    this._bFreeze = bFrozen;
    this._iMaxLocalSize = max;
    this._iRunningSize = running;
    this._iMaxPossibleSize = iMaxPossibleSize;
    this._iMaxEffSize = max;
  }

  public WbMgrInfo(String stName, long lGrpId, int iMaxPossibleSize, int max, int schedSize, boolean bEnabled, boolean bFrozen, int running)
  {
    this._stName = stName;
    this._lGrpId = lGrpId;
    this._bFreeze = bFrozen;
    this._iMaxLocalSize = max;
    this._iSchedThreadSize = schedSize;
    this._iRunningSize = running;
    this._bSchedEnabled = bEnabled;
    this._iMaxPossibleSize = iMaxPossibleSize;
    this._iMaxEffSize = max;
  }

  public void setMaxEffSize(int _iMaxEffSize)
  {
    this._iMaxEffSize = _iMaxEffSize;
  }

  public int getMaxEffSize()
  {
    return _iMaxEffSize;
  }

  public int getMaxPossibleSize()
  {
    return _iMaxPossibleSize;
  }


  public long getGrpId()
  {
    return this._lGrpId;
  }

  public boolean isFrozen()
  {
    return this._bFreeze;
  }

  public boolean isFrozenLocal()
  {
    return this._bIsLocalFrozen;
  }

  public String getName()
  {
    return this._stName;
  }

  public int getMaxLocalSize()
  {
    return this._iMaxLocalSize;
  }

  public int getRunningSize()
  {
    return this._iRunningSize;
  }

  public int getSchedulerSize()
  {
    return this._iSchedThreadSize;
  }

  public boolean isSchedulerEnabled()
  {
    return this._bSchedEnabled;
  }

  public boolean isUsesRemoteAgents()
  {
    return this._bUsesRemoteAgents;
  }

}
