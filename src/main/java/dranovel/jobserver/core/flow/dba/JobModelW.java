/*
 * Wraps a JobModelRaw record and, on each assignment, sets a boolean flag on the record beside the
 * value, so the record carries which fields were assigned. Each setter writes its value and raises
 * its flag; the name, description and alert-address setters first pass the string through
 * DbPropUtil.trimField with a length limit. Wrapping an existing raw record calls touchAllFields,
 * which bulk-sets or clears those flags. setEndBy also drives setSchedMax, so the order of those
 * two calls decides the stored maximum.
 */
package dranovel.jobserver.core.flow.dba;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import dranovel.jobserver.util.DbPropUtil;

/**
* Wrapper Class for protected model JobModelRaw;
*/
public class JobModelW implements Serializable{

	// Main Vars
	JobModelRaw _oModel = new JobModelRaw();
	/**
	 * Returned by bIsSaved; it starts false and no method here assigns it.
	 */
	boolean _bIsLoaded=false;

/***********************************************************************************************************/	
	// Constructor with Id
	public JobModelW(long lJobId){
		// Only the id and its flag are set; every other field keeps the default that JobModelRaw
		// gives it, with its flag untouched.
		_oModel.lJobId = lJobId;
		_oModel.bJobId = true;
	}

	// Default Constructor
	public JobModelW(){
	}

	// Constructor with JobModelRaw
	public JobModelW(JobModelRaw ojmRaw)
	{
		// The wrapper keeps the passed reference itself, not a copy, so later setter calls also
		// change the caller's JobModelRaw object.
		_oModel = ojmRaw;
		// Must run after the assignment above, since it flags fields by inspecting the record just
		// stored.
		touchAllFields();
	}

/***********************************************************************************************************/
	// GetModel
	public JobModelRaw getModel(){
		return _oModel;	
	}
	
	public long getJobId(){
		
		// An id of -1 is treated as a job not yet created, so callers get an exception here
		// instead of the sentinel value.
		if(_oModel.lJobId==-1)
		{
			throw new RuntimeException("Job Not Created Yet");
			
		}
		return _oModel.lJobId;
	}
	
/***********************************************************************************************************/	
	public void setName(String stName){

		String stTrimmed = DbPropUtil.trimField(stName, 128);  // 128 is the maximum length of field
		_oModel.stName = stTrimmed;
		_oModel.bName = true;
	}
	
	public void setDescr(String stDescr){

		String stTrimmed = DbPropUtil.trimField(stDescr, 255);  // 255 is the maximum length of field
		_oModel.stDescr = stTrimmed;
		_oModel.bDescr = true;
	}
	
	public void setSched(int tSched){

		_oModel.tSched = tSched;
		_oModel.bSched = true;
	}
	
	public void setStatus(int tStatus){

		_oModel.tStatus = tStatus;
		_oModel.bStatus = true;
	}
	
	public void setStart(Date dtStart){

		_oModel.dtStart = dtStart;
		_oModel.bStart = true;
	}
	
	public void setLast(Date dtLast){

		_oModel.dtLast = dtLast;
	    _oModel.bLast = true;
	}
	
	public void setNext(Date dtNext){

		_oModel.dtNext = dtNext;
		_oModel.bNext = true;
	}

	public void setResourceGrp(long lResourceGrp){

		_oModel.lResourceGrp = lResourceGrp;
		_oModel.bResourceGrp = true;
	}
	
	public void setJobGroup(long lJobGroup){

		_oModel.lJobGroup = lJobGroup;
		_oModel.bJobGroup = true;
	}	

	public void setExpireInterval(long lExpireInterval)
	{
		_oModel.lExpireInterval = lExpireInterval;
		_oModel.bExpireInterval = true;
		
	}
	
	/**
	 * Stores the list reference as given, so later changes to the caller's list show through the
	 * model.
	 */
	public void setCustomDateModel(ArrayList arCustomDates)
	{
		_oModel.arCustomDates = arCustomDates;
		_oModel.bCustomDates = true;
	}
	
	public void setSupSchedContainer(SupSchedContainer oSupSchedContainer)
	{
		_oModel.oSupSchedContainer = oSupSchedContainer;
		_oModel.bSupSchedContainer = true;
	}
	
	public void setChoose(int iChoose)
	{
		_oModel.iChoose = iChoose;
		_oModel.bChoose = true;
	}
	
	public void setField0(long iField0)
	{
		_oModel.iField0 = iField0;
		_oModel.bField0 = true;
	}
	
	public void setField1(long iField1)
	{
		_oModel.iField1 = iField1;
		_oModel.bField1 = true;
	}
	
	public void setField2(long iField2)
	{
		_oModel.iField2 = iField2;
		_oModel.bField2 = true;
	}
	
	/**
	 * Reports only whether the flag was raised, not the value; after the raw-record constructor
	 * this is always true because touchAllFields sets it.
	 */
	public boolean isField2Set()
	{
		return _oModel.bField2;
	}
	
	public void setField3(long iField3)
	{	
		_oModel.iField3 = iField3;
		_oModel.bField3 = true;
	}
	
	public void setEndBy(Date dtEndBy)
	{	
		// Choosing an end date also sets schedMax and its flag: a null date stores -1, any date
		// stores -2. For example, setEndBy(null) leaves lSchedMax at -1 and dtEndBy null, both
		// flagged.
		if(dtEndBy==null)
		{
			setSchedMax(-1);
		}else{
			setSchedMax(-2);
		}
		_oModel.dtEndBy = dtEndBy;
		_oModel.bEndBy = true;
	}
	
	public void setEffOffset(long lEffOffset)
	{
		_oModel.lEffOffset = lEffOffset;
		_oModel.bEffOffset = true;
	}
	
	public void setPriorEffOffset(long lPriorEffOffset)
{
		_oModel.lPriorEffOffset = lPriorEffOffset;
		_oModel.bPriorEffOffset = true;
	}
	
	/**
	 * setEndBy calls this too, so a setSchedMax call made before setEndBy is overwritten; call it
	 * afterwards to keep a custom maximum.
	 */
	public void setSchedMax(long lSchedMax)
	{
		_oModel.lSchedMax = lSchedMax;
		_oModel.bSchedMax = true;
	}
	
	public void setSchedCounter(long lSchedCounter)
	{
		_oModel.lSchedCounter = lSchedCounter;
		_oModel.bSchedCounter = true;
	}
	
	public void setSchedTotal(long lSchedTotal)
	{
		_oModel.lSchedTotal = lSchedTotal;
		_oModel.bSchedTotal = true;
	}
	
	public void setRelative(int tRelative)
	{
		_oModel.tRelative = tRelative;
		_oModel.bRelative = true;
	}
	
	public void setSkip(int tSkip)
	{	
		_oModel.tSkip = tSkip;
		_oModel.bSkip = true;
	}
	
	public void setDepend1(String stDepend1)
	{
		_oModel.stDepend1 = stDepend1;
		_oModel.bDepend1 = true;
	}
	
	public void setDepend2(String stDepend2)
	{
		_oModel.stDepend2 = stDepend2;
		_oModel.bDepend2 = true;
	}
	
	public void setDepend3(String stDepend3)
	{		
		_oModel.stDepend3 = stDepend3;
		_oModel.bDepend3 = true;
	}
	
	public void setAlertAddresses(String stAlertAddresses)
	{		
		String stTrimmed = DbPropUtil.trimField(stAlertAddresses, 255);  // 255 is the maximum length of field
		_oModel.stAlertAddresses = stTrimmed;
		_oModel.bAlertAddresses = true;
	}
	
	public void setPriority(int iPriority)
	{
		_oModel.iPriority = iPriority;
		_oModel.bPriority = true;
	}
	
	public void setWorkType(int iWorkType)
	{
		_oModel.iWorkType = iWorkType;
		_oModel.bWorkType = true;
	}
	
	public void setJobSchedEnabled(int iJobSchedEnabled)
	{
		_oModel.iJobSchedEnabled = iJobSchedEnabled;
		_oModel.bJobSchedEnabled = true;
	}
	
	public void setJobRunMode(int iJobRunMode)
	{
		_oModel.iJobRunMode = iJobRunMode;
		_oModel.bJobRunMode = true;
	} 
	
	public void setAppLaunchEnabled(int iAppLaunchEnabled)
	{
		_oModel.iAppLaunchEnabled = iAppLaunchEnabled;
		_oModel.bAppLaunchEnabled = true;
	}	
	
	public void setOneAtTime(int tOneAtTime)
	{		
		_oModel.tOneAtTime = tOneAtTime;
		_oModel.bOneAtTime = true;
	}
	
	public void setExpireLogging(int tExpireLogging)
	{
		_oModel.tExpireLogging = tExpireLogging;		
		_oModel.bExpireLogging = true;
	}
	
	public void setExternalJVM(int tExternalJVM)
	{		
		_oModel.tExternalJVM = tExternalJVM;
		_oModel.bExternalJVM = true;
	}
	
	public void setExtJvmMaxMem(int iExtJvmMaxMem)
	{
		_oModel.bExtJvmMaxMem = true;
		_oModel.iExtJvmMaxMem = iExtJvmMaxMem;
	}
	
	public void setExtJvmUseContainerStartupListener(int tExtJvmUseContainerStartupListener)
	{
		_oModel.bExtJvmUseContainerStartupListener = true;
		_oModel.tExtJvmUseContainerStartupListener = tExtJvmUseContainerStartupListener;
	}

	public void setExtJvmUseMule(int tExtJvmUseMule)
	{
		_oModel.bExtJvmUseMule = true;
		_oModel.tExtJvmUseMule = tExtJvmUseMule;
	}

	public void setRetired(int tRetired)
	{
		_oModel.bRetired = true;
		_oModel.tRetired  = tRetired;
	}

	public void setRetryConfig(int tRetryConfig)
	{
		_oModel.bRetryConfig = true;
		_oModel.tRetryConfig  = tRetryConfig;
	}

	public void setRetryLimit(int iRetryLimit)
	{
		_oModel.bRetryLimit = true;
		_oModel.iRetryLimit  = iRetryLimit;
	}


/***********************************************************************************************************/	

	public boolean bIsSaved(){	
				
		// Returns the _bIsLoaded field, not the id or any flag on the raw record.
		return _bIsLoaded; 
	}	

/***********************************************************************************************************/
	
	// Update Things For a Save And Update
	private void touchAllFields()
	{
		// The id is flagged unconditionally, even when it still holds -1.
		_oModel.bJobId = true;
		// Reference-typed fields (strings, dates, the custom-date list, the container) are flagged
		// only when non-null, so a null in the raw record stays unflagged; primitive fields always
		// hold a value and are flagged without a check.
		if(_oModel.stName != null)
			_oModel.bName = true;
		if(_oModel.stDescr != null)
			_oModel.bDescr = true;
		_oModel.bSched = true;
		_oModel.bStatus = true;
		if(_oModel.dtStart != null)
			_oModel.bStart = true;
		if(_oModel.dtLast != null)
			_oModel.bLast = true;
		if(_oModel.dtNext != null)
			_oModel.bNext = true;
		if(_oModel.arCustomDates != null)
			_oModel.bCustomDates = true;
		_oModel.bResourceGrp = true;
		_oModel.bJobGroup = true;
		_oModel.bExpireInterval = true;
		if(_oModel.oSupSchedContainer != null)
			_oModel.bSupSchedContainer = true;
		_oModel.bChoose = true;
		_oModel.bField0 = true;
		_oModel.bField1 = true;
		_oModel.bField2 = true;
		_oModel.bField3 = true;

		// Only the end date itself is checked here; schedMax is flagged separately below
		// regardless of dtEndBy.
		if(_oModel.dtEndBy != null)
			_oModel.bEndBy = true;
		_oModel.bEffOffset = true;
		_oModel.bPriorEffOffset = true;
		_oModel.bSchedMax = true;
		_oModel.bSchedCounter = true;
		_oModel.bSchedTotal = true;
		_oModel.bRelative = true;
		_oModel.bSkip = true;
		if(_oModel.stDepend1 != null)
			_oModel.bDepend1 = true;
		if(_oModel.stDepend2 != null)
			_oModel.bDepend2 = true;
		if(_oModel.stDepend3 != null)
			_oModel.bDepend3 = true;
		if(_oModel.stAlertAddresses != null)
			_oModel.bAlertAddresses = true;
		_oModel.bPriority = true;	
		_oModel.bWorkType = true;
		_oModel.bJobSchedEnabled = true;	
		_oModel.bJobRunMode = true;
		_oModel.bAppLaunchEnabled = true;
		_oModel.bOneAtTime = true;
		_oModel.bExpireLogging = true;
		// These seven flags are set to false rather than true, which also clears any that were
		// already true on the passed record; their values are marked again only if the matching
		// setter is called after construction.
		_oModel.bExternalJVM = false;
		_oModel.bExtJvmMaxMem = false;
		_oModel.bExtJvmUseContainerStartupListener = false;
		_oModel.bExtJvmUseMule = false;
		_oModel.bRetired = false;
		_oModel.bRetryConfig = false;
		_oModel.bRetryLimit = false;
	}
	
}
