/*
 * Serializable value object carrying a resource group's settings: name, id, pool and scheduler
 * sizes, frozen flags, remote agent use, alert addresses and external JVM options. Each of the
 * four optional fields (alert addresses, external JVM mode, external JVM max memory, other JVM
 * options) has a paired _isSet flag. Both multi-argument constructors set all four flags to true,
 * the id-only constructor leaves them false, and each setter turns its own flag on, so a reader
 * can tell a supplied value from a default.
 */
package dranovel.jobserver.core.flow;

import java.io.Serializable;

/**
 * Extract of important resource group attributes
 */
public class WbMgrDetail implements Serializable
{
  private String _stName=null; //wbmanager name
  private long _lGrpId=-1; //resource group id
  private boolean _bFreeze=false; //frozen - global across all JVM's
  private int _iSize=0; //maximum pool size
  /**
   * Starts at -1 and no member of this class assigns it, so getRunningSize returns -1 for every
   * instance.
   */
  private int _iRunningSize=-1; //running threads for the JVM
  private int _iSchedThreadSize=2; //scheduler pool size
  private boolean _bSchedEnabled=true; //scheduler enable flag

  private String _stAlertAddresses=null;
  private int _iExtJvmMode=0;
  private int _iExtJvmMaxMem=0;
  private String _stOtherJvmOptions=null;
  private boolean _bUseRemoteAgents=false;

  /**
   * These flags, not the field values, record whether a value was supplied, so a supplied 0 or
   * null can be told from the default.
   */
  private boolean _isSetAlertAddresses = false;
  private boolean _isSetExtJvmMode = false;
  private boolean _isSetExtJvmMaxMem = false;
  private boolean _isSetOtherJvmOptions = false;

  private int _iLocalMaxSize=0; //maximum pool size for the JVM
  private boolean _bLocalFrozen = false; //locally frozen

  /**
   * Private, so every instance is created through a public constructor that takes a group id.
   */
  private WbMgrDetail(){}

  /**
   * Every other field keeps its default: all four _isSet flags false, scheduler size 2 and the
   * scheduler enabled.
   */
  public WbMgrDetail(long lGroupId)
  {
    _lGrpId = lGroupId;
  }

  /**
   * Local max size and the local frozen flag are not parameters; they stay 0 and false until
   * setLocalMaxSize or setLocalFrozen is called.
   */
  public WbMgrDetail(String stName, long lGrpId, int iSize, int iSchedSize,
      boolean bSchedEnabled, boolean bFreeze,boolean bUseRemoteAgents,
      String stAlertAddresses, int iExtJvmMode, int iExtJvmMaxMem,
      String stOtherJvmOpts)
  {
    _stAlertAddresses = stAlertAddresses;
    _iExtJvmMode = iExtJvmMode;
    _iExtJvmMaxMem = iExtJvmMaxMem;
    _stOtherJvmOptions = stOtherJvmOpts;

    _stName = stName;
    _lGrpId = lGrpId;
    _bFreeze = bFreeze;
    _iSize = iSize;
    _iSchedThreadSize = iSchedSize;
    _bSchedEnabled = bSchedEnabled;
    _bUseRemoteAgents = bUseRemoteAgents;

    _isSetAlertAddresses = true;
    _isSetExtJvmMode = true;
    _isSetExtJvmMaxMem = true;
    _isSetOtherJvmOptions = true;
  }

  /**
   * Sets only the group id and the four optional fields, leaving name null, size 0 and the
   * scheduler at its defaults of 2 and enabled.
   */
  public WbMgrDetail(long lGrpId, String stAlertAddresses, int iExtJvmMode, int iExtJvmMaxMem,
      String stOtherJvmOpts)
  {
    _lGrpId = lGrpId;

    _stAlertAddresses = stAlertAddresses;
    _iExtJvmMode = iExtJvmMode;
    _iExtJvmMaxMem = iExtJvmMaxMem;
    _stOtherJvmOptions = stOtherJvmOpts;

    _isSetAlertAddresses = true;
    _isSetExtJvmMode = true;
    _isSetExtJvmMaxMem = true;
    _isSetOtherJvmOptions = true;
  }

  public long getGrpId(){
    return _lGrpId;
  }

  public boolean isUseRemoteAgents(){
    return _bUseRemoteAgents;
  }

  public boolean isFrozen(){
    return _bFreeze;
  }

  public boolean isLocalFrozen(){
    return _bLocalFrozen;
  }

  public void setLocalFrozen(boolean bFrozen)
  {
    _bLocalFrozen = bFrozen;
  }

  public String getName(){
    return _stName;
  }

  public int getSize(){
    return _iSize;
  }

  public int getRunningSize(){
    return _iRunningSize;
  }

  public int getSchedulerSize()
  {
    return _iSchedThreadSize;
  }

  public boolean isSchedulerEnabled()
  {
    return _bSchedEnabled;
  }

  public boolean isSetAlertAddresses()
  {
    return _isSetAlertAddresses;
  }

  public String getAlertAddresses(){
    return _stAlertAddresses;
  }

  public void setAlertAddresses(String stVal){
    _isSetAlertAddresses = true;
    _stAlertAddresses = stVal;
  }

  public boolean isSetExtJvMode(){
    return _isSetExtJvmMode;
  }

  public int getExtJvmMode(){
    return _iExtJvmMode;
  }

  public void setExtJvmMode(int iExtJvmMode){
    _isSetExtJvmMode = true;
    _iExtJvmMode = iExtJvmMode;
  }

  public boolean isSetExtJvmMaxMem(){
    return _isSetExtJvmMaxMem;
  }

  public int getExtJvmMaxMem(){
    return _iExtJvmMaxMem;
  }

  public void setExtJvmMaxMem(int iExtJvmMaxMem){
    _isSetExtJvmMaxMem = true;
    _iExtJvmMaxMem = iExtJvmMaxMem;
  }

  public boolean isSetOtherJvmOptions(){
    return _isSetOtherJvmOptions;
  }

  public String getOtherJvmOptions()
  {
    // A stored null comes back as an empty string, so isSetOtherJvmOptions is the way to tell
    // whether options were supplied.
    if ( _stOtherJvmOptions == null ) return "";
    return _stOtherJvmOptions;
  }

  public void setOtherJvmOptions(String stOtherJvmOptions){
    _isSetOtherJvmOptions = true;
    _stOtherJvmOptions = stOtherJvmOptions ;
  }

  public void setLocalMaxSize(int iMaxSize)
  {
    _iLocalMaxSize = iMaxSize;
  }

  public int getLocalMaxSize()
  {
    return _iLocalMaxSize;
  }
}
