package dranovel.jobserver.core.flow;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mule.api.MuleException;
import org.mule.module.client.MuleClient;
import org.nortera.bundle.workflow.JobContext;
import org.nortera.bundle.workflow.JobDeathException;
import org.nortera.bundle.workflow.JobDependencyRule;
import org.nortera.bundle.workflow.TaskletFailureException;
import org.nortera.bundle.workflow.TaskletOutputSummary;
import org.nortera.bundle.workflow.TaskletProcessingError;
import org.nortera.bundle.workflow.WorkflowContainer;

import dranovel.common.util.DirectoryUtil;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.MuleClientRefHolder;
import dranovel.jobserver.util.ResourceFactory;

/**
 * Per-run context handed to tasklets. Directories are created lazily on first request, and the
 * status setters persist through the ThreadCounter.
 */
public final class RunContextImp implements JobContext
{

    private transient WbState _oWbState = null;
    private transient ThreadCounter _oCounter = null;
    private boolean _bError = false;
    private boolean _bWarn  = false;

    private volatile String _stRuntimePath = null;
    private String _stPersistentPath = null;
    private boolean _bSessionInitialized = false;

    // task reference  and session temp data for a run
    //recording the exection of the task (success/fail/skip)
    private List        _oTaskResponseSummaryExecuted = Collections.synchronizedList(new LinkedList());
    /**
     * Entries live only for this run. A put overwrites the value for an existing name.
     */
    private Map<String, Object> _oAttributeMap = Collections.synchronizedMap(new HashMap());  //template to set/get data attribute on a global scope

    private Integer _oUserExitStatus = null;
    private String  _stUserExitMsg = "";


    //session attributes
    private boolean _bKill = false; //signal to jobserver engine
    private String  _stKillUsername = null;
    private Date    _dtKill = null;


    private WorkflowContainerImpl _oWorkflowContainerImpl = null;



    /**
     * Prohibit public default ctor.
     */
    RunContextImp()
        {
    }


    /**
     * Set the runtime state to the container.
     *
     * @param wbState the WbState of the current Job.
     * @param oThreadCounter The ThreadCounter to report completing to.
     * @throws InternalJobFailureException.
     */
    void setState(WbState wbState, ThreadCounter oThreadCounter) throws InternalJobFailureException
    {
        // Must be called before any getter that reads the job state; those getters dereference
        // _oWbState.
        _oWbState = wbState;
        _oCounter = oThreadCounter;
    }


	/**
	 * Flag job run context as being in error state.
	 */
	synchronized void setError ()
	{
		_bError = true;
            }

	/**
	 * Are we in error state?
	 * @return boolean true if we are in error state.
	 */
	synchronized public boolean isError ()
	{
		return _bError;
    }


    /**
     * Flag job run context as being in warning state.
     */
    synchronized void setWarn ()
    {
        _bWarn = true;
    }

    /**
     * True if there was a warning before completion
     * @return boolean true if we are in warning state.
     */
    synchronized public boolean isWarning ()
    {
        return _bWarn;
    }

    /**
     * The unique id of the WorkFlow.
     *
     * @return the unique id of the wWorkFlow.
     */
    public long getID()
    {
        return _oWbState.getId();
    }

    /**
     * Get the run id of the Workflow.
     *
     * @return the runId of the Workflow.
     */
    public long getRunID()
    {
        return _oWbState.getRunId();
    }

        /**
         * The job name.
         *
         * @return the job name.
         */
        public String getName()
        {
		return _oWbState.getName();
        }

    /**
     * The job description.
     *
     * @return the job description.
     */
    public String getDescription()
    {
        return _oWbState.getDescription();
    }

    /**
     * The date the job was actually run.
     *
     * @return the date the job was actually run.
     */
    public java.util.Date getRunDate()
    {
        return _oWbState.getRunDate();
    }

    /**
     * The date the job is scheduled to run.
     *
     * @return the date the job is scheduled to run.
     */
    public java.util.Date getSchedDate()
    {
        return _oWbState.getSchedTime();
    }

    /**
     * The date range end date.
     *
     * @return the date range end date.
     */
    public java.util.Date getEndDateRange()
    {
        return _oWbState.getEndDateRange();
    }

    /**
     * The date range start date.
     *
     * @return the date range start date.
     */
    public java.util.Date getStartDateRange()
    {
        return _oWbState.getStartDateRange();
    }

    /**
     * Get the user name that created the Job.
     * @return the user name that created the Job.
     */
    public String getUserName()
    {
        return _oWbState.getUserName();
    }

    /**
     * Get path for temp job data that exists only for the job-run life.
     * @return absolute path to store job data that exists for while the job is running.
     */
    public String getRuntimePath()
    {
        // The null check here is not synchronized. initTempDataDir checks again under the lock.
        if (_stRuntimePath == null)
            initTempDataDir();

        return _stRuntimePath;
    }

    /**
     * Get path for persistent job data that exists now and in the future.
     * @return absolute path to store persistent data to disk
     */
    public String getPersistentPath()
    {
        // The unsynchronized flag check is repeated inside init under the lock.
        if (_bSessionInitialized == false)
            init ();

        return _stPersistentPath;
    }

    synchronized void init ()
    {
		// Safe to call again; it only works once, until it succeeds.
		if (_bSessionInitialized == true)
			return;

		ResourceFactory oRF = ResourceFactory.getInstance();
        File oPermanentDataFile = null;
        File oRunLogFile = null;
        boolean bIsTrue = false;
        // Root/EJS-DATA/ej-run/perm-data/<job id>/data-run is shared by every run of the job. The
        // log path below adds run-log/<run id>, which makes it per run.
        _stPersistentPath = oRF.getRootPath() + ResourceFactory.FILESEP + "EJS-DATA" + ResourceFactory.FILESEP + "ej-run" + ResourceFactory.FILESEP + "perm-data" + ResourceFactory.FILESEP + getID() + ResourceFactory.FILESEP + "data-run";

        //this is a per job run log location
        String stJobLogPath = oRF.getRootPath() + ResourceFactory.FILESEP + "EJS-DATA" + ResourceFactory.FILESEP + "ej-run" + ResourceFactory.FILESEP + "perm-data" + ResourceFactory.FILESEP + getID() + ResourceFactory.FILESEP + "run-log" + ResourceFactory.FILESEP + getRunID();

        oRunLogFile = null;

        try
		{
            oRunLogFile = new File(stJobLogPath);
            bIsTrue = oRunLogFile.exists();

            if (bIsTrue == false)
            {
                //create
                bIsTrue = oRunLogFile.mkdirs();
                // mkdirs returns false if the directory could not be created; that becomes an
                // error.
                if (bIsTrue == false)
				{
                    throw new TaskletProcessingError("Could not create Job Logging directory Job id: " + getID());
                }
            }
        }
		catch (RuntimeException e)
		{
            SysLog.getInstance().logError("Cound not create Job Logging directory Job id: " + getID(), e);
            throw new TaskletProcessingError("Could not create Job Logging directory Job id: " + getID(), e);
		}



        //persistent data directory
        oPermanentDataFile = null;
        try
		{
            oPermanentDataFile = new File(_stPersistentPath);
            bIsTrue = oPermanentDataFile.exists();

            if (bIsTrue == false) {
                //create
                bIsTrue = oPermanentDataFile.mkdirs();
                if (bIsTrue == false) {
                    throw new TaskletProcessingError ("Could not create Persistent Job directory Job id: " + getID());
                }
            }
        }
		catch (RuntimeException e)
		{
            SysLog.getInstance().logError ("Cound not create Persistent Job directory Job id: " + getID(), e);
            throw new TaskletProcessingError ("Could not create Persistent Job directory Job id: " + getID(), e);
        }

		// Set only after both directories exist, so a failed init is tried again on the next call.
		_bSessionInitialized = true;
    }


    synchronized void initTempDataDir ()
	{
		// The path is assigned only after its directory exists. If creation throws, the path stays
		// unset, and later calls try again.
		if (this._stRuntimePath != null)
			return;

        ResourceFactory oRF = ResourceFactory.getInstance();
        // The temp directory is keyed by run id only, not by job id.
        String stRuntimePath = oRF.getRootPath() + ResourceFactory.FILESEP + "EJS-DATA" + ResourceFactory.FILESEP + "ej-run" + ResourceFactory.FILESEP + "tmp-data" + ResourceFactory.FILESEP + getRunID();

        //empty run data directory
		File oTmpDataDir = null;
        try
        {
            oTmpDataDir = new File(stRuntimePath);
			boolean bIsTrue = oTmpDataDir.exists();

			if (bIsTrue == false)
			{
				//create
				bIsTrue = oTmpDataDir.mkdirs();
				if (bIsTrue == false)
				{
					throw new TaskletProcessingError ("Could not create Runtime Job directory Job id: " + getID());
				}
			}
        }
        catch (RuntimeException e)
        {
            SysLog.getInstance().logError ("Cound not create Runtime Job directory Job id: " + getID(), e);
            throw new TaskletProcessingError ("Could not create Runtime Job directory Job id: " + getID());
        }
        _stRuntimePath = stRuntimePath;
    }

    /**
     * Check if job run terminate has been requested and if so, throw a JobDeathException.
     */
    synchronized public void checkpoint ()
    {
        // Tasklets call this to stop at points of their choosing. It throws on every call once
        // setKill has run.
        if (_bKill == true)
            throw new JobDeathException("checkpoint");
    }

    boolean isMarkedForDeath ()
	{
            return _bKill;
    }


    synchronized void setKill (String userName)
	{
        _bKill = true;
        _dtKill = new Date ();
		_stKillUsername = userName;
    }

    Date getKillTime ()
	{
        return _dtKill;
    }

    String getKillUsername ()
	{
		return _stKillUsername;
    }

    public ThreadCounter getThreadCounter ()
    {
        return _oCounter;
    }

    
    void cleanupRunttimeDir ()
    {
        // Nothing to clean if the runtime path was never requested.
        if (_stRuntimePath == null)
			return;

        try {
            //recursive delete of the data dir
            File oRunFile = new File (_stRuntimePath);

			if (oRunFile.exists()==false)
				return;

			DirectoryUtil.deleteDirList (oRunFile);
        }
		catch (Exception e)
		{
            // Only logged. The run result does not depend on this cleanup.
            SysLog.getInstance().logErrorRaw ("Not able to cleanup runtime dir for job id: " + _oWbState.getId () + ", run id: " + _oWbState.getRunId (), e);
            //but not interrrupted because it is not a show stopper
		}
    }


    // returning the list contains only the executed task responses summary
    public List<TaskletOutputSummary> getTaskletOutputSummaryList()
	{
        // Returns the live synchronized list, not a copy.
        return _oTaskResponseSummaryExecuted;
    }

    /**
     * Returns the object representing the summary for the tasklet that has been executed. If the task  has NOT been
     * excuted then null will be returned
     * @param id
     * @return TaskletOutputSummary object or null if not executed
     */
    public TaskletOutputSummary getTaskletOutputSummary (long id)
    {
        if (_oTaskResponseSummaryExecuted.isEmpty ())
            return null;

        TaskletOutputSummary oItem = null;

        synchronized (_oTaskResponseSummaryExecuted)
        {
            Iterator<TaskletOutputSummary> oIter = _oTaskResponseSummaryExecuted.iterator();
            while (oIter.hasNext ())
            {
                oItem = oIter.next();
                // Returns the first summary with a matching id.
                if (id == oItem.getID ())
                    return oItem;
            }
        }

        return null;
    }


    public Object getAttribute(String stName)
	{
        return _oAttributeMap.get (stName);
    }

    public void setAttribute(String stName, Object value)
	{
        _oAttributeMap.put (stName, value);
    }

    public Set<String> getAttributeNames ()
	{
		// Returns an empty immutable set when there are no attributes. Otherwise it returns a new
		// HashSet, so changes to it do not reach the map.
		if (_oAttributeMap.size ()==0)
			return Collections.emptySet ();

			Object[] oTmp = _oAttributeMap.keySet ().toArray ();
			String[] oValues = new String[oTmp.length];
			Set oSet = new HashSet ();

			for (int i=0;i<oTmp.length;i++)
			{
				oValues [i] = (String) oTmp [i];
				oSet.add (oValues [i]);
			}

			return oSet;
    }

	void appendToAttributeMap (Map<String, Object>  otherMap)
	{
		// A null map is ignored. Keys already present are overwritten.
		if (otherMap != null)
			_oAttributeMap.putAll (otherMap);
	} 
    


	/**
	 * The user exit methods are aliases for the custom status methods.
	 */
	public void setUserExitStatus (int code)
	{
		setCustomStatusCode (code);
    }
    
    public Integer getUserExitStatus ()
    {
		return getCustomStatusCode ();
    }

    public void setUserExitMsg (String msg)
	{
		setCustomStatusMessage (msg);
    }

	public String getUserExitMsg ()
	{
		return getCustomStatusMessage ();      
    }


    public void setCustomStatusCode (int code)
    {
        // The code is stored before it is persisted. If the update fails, the new code stays in
        // memory and TaskletFailureException is thrown.
        _oUserExitStatus = new Integer (code);

        try
        {
            // Each update sends both code and message. If only a message was set so far, the code
            // sent is null.
            _oCounter.updateJobCustomExitValueMsg (_oWbState.getRunId (), _oUserExitStatus, _stUserExitMsg);
        }
        catch (Exception e)
        {
            throw new TaskletFailureException("Error updating job custom status code", e);
        }

    }

    public Integer getCustomStatusCode ()
    {
        return _oUserExitStatus;
    }

    public void setCustomStatusMessage (String msg)
    {
        // A null message is stored and sent as "".
        if (msg == null)
            msg = "";
            
        _stUserExitMsg = msg;

        try
        {
            _oCounter.updateJobCustomExitValueMsg (_oWbState.getRunId (), _oUserExitStatus, _stUserExitMsg);
        }
        catch (Exception e)
        {
            throw new TaskletFailureException("Error updating job custom status message", e);
        }

    }

    /**
     * Sets both fields, then persists them in a single update.
     */
    public void setCustomStatus (int code, String msg)
    {
        if (msg == null)
            msg = "";

        _stUserExitMsg = msg;
        _oUserExitStatus = new Integer (code);

        try
        {
            _oCounter.updateJobCustomExitValueMsg (_oWbState.getRunId (), _oUserExitStatus, _stUserExitMsg);
        }
        catch (Exception e)
        {
            throw new TaskletFailureException("Error updating job custom status message", e);
        }

    }


    public String getCustomStatusMessage ()
    {
        return _stUserExitMsg;
    }



    public WorkflowContainer getWorkflowContainer()
    {
        // Created on first request and reused after that.
        if (_oWorkflowContainerImpl == null)
            _oWorkflowContainerImpl = new WorkflowContainerImpl (this._oWbState);

        return _oWorkflowContainerImpl;
    }


    

    /**
     * Rules are looked up locally only on a server that is neither a node server nor configured
     * for an external JVM. Otherwise a remote rule is returned.
     */
    public JobDependencyRule getDependencyRule (String ruleName)
    {
        //
        if (ResourceFactory.getInstance ().isNodeServer () == false &&
                ResourceFactory.getInstance ().isExternalJVMConfig () == false)
            return DependRuleFinder.getInstance().findRule(ruleName);
        else
            return new RemoteDependRuleImp (ruleName);
    }

    public MuleClient getMuleClient() throws MuleException
    {
        // Returns null when no Mule client setup is configured.
        if (ResourceFactory.getInstance ().getMuleClientInitializeSetup () != null)
        {
            Class<?> cl = null;
            Object oCom = null;
            try
            {
                // Loaded by name through the Mule class loader, so the class resolves its types
                // there. Any failure is logged and null is returned; MuleException is never thrown
                // from here.
                cl = Class.forName("dranovel.jobserver.muleutil.MuleClientInitializeSetup", true, ResourceFactory.getInstance ().getMuleFullClassLoader());
                oCom = cl.newInstance();

                // invoked reflectively through the Mule class loader
                Class c = cl;
                Class[] argTypes = new Class[0];
                Method main = c.getDeclaredMethod ("getAnotherMuleClient", argTypes);
                Object[] mainArgs = new Object[0];
                MuleClientRefHolder oHoder = (MuleClientRefHolder) main.invoke (oCom, mainArgs);

                return oHoder.getMuleClient ();

            }
            catch (Throwable t)
            {
                SysLog.getInstance().logError ("Problem creating another MuleClient", t);
                return null;
            }

        }
        else
            return null;
    }

    public boolean isRetry()
    {
        return this._oWbState.isRetryJobRun();
    }
    public int getRetryConfig()
    {
        return this._oWbState.getRetryConfig();
    }
}
