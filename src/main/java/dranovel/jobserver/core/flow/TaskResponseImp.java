package dranovel.jobserver.core.flow;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.nortera.bundle.workflow.Tasklet;
import org.nortera.bundle.workflow.TaskletFailureException;
import org.nortera.bundle.workflow.TaskletOutputContext;

import dranovel.jobserver.core.flow.dba.BlobUtil;
import dranovel.jobserver.util.MailAlertHelper;

/**
 * Output context given to one running tasklet. It holds the output bean, the custom status code
 * and message, and cookie access for task _lTaskID in the run held by _oWbState.
 */
public final class TaskResponseImp implements TaskletOutputContext, Serializable {

	private ThreadCounter _oThreadCounter;
	private WbState _oWbState = null;
	private long _lTaskID = -1;
	private Object _oOutputBean = null;
	private Integer _oUserExitStatus = null;
	private String _stUserExitMsg = "";
	private OpData _oOpData = null;
	
	private TaskResponseImp(){
		
	}
	
	TaskResponseImp(WbState oWbState, ThreadCounter oThreadCounter, long lTaskID, OpData oOpData){
		_oWbState = oWbState;
		_oThreadCounter = oThreadCounter;
		_lTaskID = lTaskID;
		_oOpData = oOpData;
		
		// On a retry, the previous attempt's custom status code and message carry over, with a
		// null message turned into "".
		if(_oOpData.getRetryOpStatusModel() != null){
			_oUserExitStatus= _oOpData.getRetryOpStatusModel().iUserExitStatus;
			if(_oOpData.getRetryOpStatusModel().stUserExitMsg != null)
				_stUserExitMsg = _oOpData.getRetryOpStatusModel().stUserExitMsg;
			else
				_stUserExitMsg = "";
		}
		else{
			_oUserExitStatus = null;
			_stUserExitMsg = "";
		}
		
	}
	
	public Object getOutputBean() {
		return _oOutputBean;
	}

	void setOutputBean( Object oOutputBean ) {
		_oOutputBean = oOutputBean;
	}
		
	/**
	 * Sets a user exit status code for the running task. Same as {@link #setCustomStatusCode(int)}.
	 * <p> 
	 * The parameter iStatusVal is an int value in the range -2147483648 to 2147483647, inclusive.
	 *
	 * @param iStatusVal
	 */	
	public void setUserExitStatus( int iStatusVal ) {
		setCustomStatusCode(iStatusVal);
	}	
	
	/**
	 * Sets a custom status code for the running task and persists it together with the current status message.
	 * <p> 
	 * The parameter iStatusVal is an int value in the range -2147483648 to 2147483647, inclusive.
	 *
	 * @param iStatusVal - custom status code
	 */	
	public void setCustomStatusCode( int iStatusVal ) {
		// The field changes before the write. If persisting fails, it still holds the new code
		// while TaskletFailureException propagates.
		_oUserExitStatus = iStatusVal;
		try{
			_oThreadCounter.updateTaskCustomExitValueMsg(_oWbState.getRunId(), _oWbState.getId(), _lTaskID, _oUserExitStatus, _stUserExitMsg);
		}
		catch(Exception e){
			throw new TaskletFailureException("Error updating tasklet custom status code", e );
		}
	}
	
	public Integer getUserExitStatus(){
		return _oUserExitStatus;
	}
	
	/**
	 * Sets a user exit message for the running task. Same as {@link #setCustomStatusMessage(String)}.
	 *
	 * @param stMsg
	 */	
	public void setUserExitMsg( String stMsg ) {
		setCustomStatusMessage(stMsg);
	}

	/**
	 * Sets a custom status message for the running task and persists it together with the current status code.
	 * A null message is stored as an empty string.
	 *
	 * @param stMsg
	 */	
	public void setCustomStatusMessage( String stMsg ) {
		if(stMsg == null)
			stMsg = "";
		_stUserExitMsg = stMsg;
		try{
			_oThreadCounter.updateTaskCustomExitValueMsg(_oWbState.getRunId(),
					_oWbState.getId(), _lTaskID, _oUserExitStatus, _stUserExitMsg);
		}
		catch(Exception e){
			throw new TaskletFailureException("Error updating tasklet custom status message", e );
		}
	}
	
	/**
	 * Sets both values and persists them with a single update call.
	 */
	public void setCustomStatus( int iStatusVal, String stMsg ) {
		if(stMsg == null)
			stMsg = "";
		_stUserExitMsg = stMsg;
		_oUserExitStatus = iStatusVal;
		try{
			_oThreadCounter.updateTaskCustomExitValueMsg(_oWbState.getRunId(),
					_oWbState.getId(), _lTaskID, _oUserExitStatus, _stUserExitMsg);
		}
		catch(Exception e){
			throw new TaskletFailureException("Error updating tasklet custom status message", e );
		}
	}
	
	public String getUserExitMsg(){
		return _stUserExitMsg;
	}
		
	
	/**
	 * Sends a job email alert with the given message and no exception.
	 */
	public void sendAlert( String stMsg ) {		
		MailAlertHelper.sendJobEmailAlert( _oWbState, stMsg, null );
	}
	
	/**
	 * Sends a job email alert with the given message and exception.
	 *
	 * @param stMsg - message to be included in the alert.
	 * @see #sendAlert(String)
	 */	
	public void sendAlert( String stMsg, Throwable oEx ) {
		MailAlertHelper.sendJobEmailAlert( _oWbState, stMsg, oEx );
	}
	
	// persists the output bean unless the task's IO save setting is 1 or 3
	public void saveOutputBeanCheckpoint() throws TaskletFailureException {
		if(_oOutputBean == null)
			return;
				
		if(_oOpData.getTaskModelRO().getIOSave() == 1 
				|| _oOpData.getTaskModelRO().getIOSave() == 3) 
		{
		}
		else {
			try {
				BlobUtil.createOutputJavaBean(_oOutputBean, _oWbState.getId(), _oWbState.getRunId(), _lTaskID);
			}
			catch (Exception e) {
				throw new TaskletFailureException("Internal error persisting output JavaBean", e);
			}
		}
	}
	
	/**
	 * Set cookie name/value in the currently running job instance. It can be overwritten or deleted by existing cookie name. 
	 * To delete, set cookieValue to null.
	 * @param cookieName - name of the cookie.
	 * @param cookieValue - value of the cookie.
	 * @param scope - the scope of the cookie: run scope, otherwise job scope.
	 */
	public synchronized void setCookie( String cookieName, String cookieValue, Tasklet.Scope scope )  throws TaskletFailureException {
		
		// A null name is ignored. In either scope, removing a name that is not present writes
		// nothing.
		if(cookieName == null)
			return;		

		Map oJobKV = null;

		if(scope == Tasklet.Scope.RUN_SCOPE){
			try{
   			    oJobKV = _oOpData.getRunCookieMap();

   				// There is no map and nothing to set, so there is nothing to do.
   				if(oJobKV == null && cookieValue == null)
   				   return;

   				if(oJobKV == null){
   					oJobKV = new HashMap();
   					_oOpData.setRunCookieMap(oJobKV);
   				}

   				if(cookieValue == null){ // remove it
   					Object oRetValue = oJobKV.remove(cookieName);
   					if(oRetValue == null)
   						return; // nothing to remove
   				}
   				else{
   					oJobKV.put(cookieName, cookieValue); // change value
   				}

   				// The whole run map is written, not only the changed entry.
   				BlobUtil.writeTaskletRunCookie(_oWbState.getId(), _lTaskID, _oWbState.getRunId(), oJobKV);
			}
			catch(Exception e){
				throw new TaskletFailureException("Not able to access run cookie", e );
			}
		}
		else{ // job scope
			boolean bDBWritten = false;
			try{
			    oJobKV = _oOpData.getJobCookieMap();

				if(oJobKV == null && cookieValue == null)
				   return;

				// With no job map yet, OpData builds one from this pair, and the returned map is
				// what gets persisted.
				if(oJobKV == null)
				    oJobKV = _oOpData.setJobCookieMap(cookieName, cookieValue);
				else{
    				if(cookieValue == null){ // remove it
    					Object oRetValue = oJobKV.remove(cookieName);
    					if(oRetValue == null)
    						return; // nothing to remove
    				}
    				else{
  					  oJobKV.put(cookieName, cookieValue); // change value
    				}
				}

				// persist it
				bDBWritten = true;
				// The flag is set right before this write. Only a failure in the write itself gets
				// one retry; errors while changing the map are rethrown at once.
				BlobUtil.writeTaskletJobCookie(_oWbState.getId(), _lTaskID, oJobKV);
			}
			catch(Exception e){					
				boolean bRetry = bDBWritten;
				if(bRetry){
					// write to cookie table again
					try{
					   BlobUtil.writeTaskletJobCookie(_oWbState.getId(), _lTaskID, oJobKV);
					}
					catch(Exception ee){
						throw new TaskletFailureException("Not able to access job cookie", ee );
					}
				}
				else
					throw new TaskletFailureException("Not able to access job cookie", e );
			}				
		}
	}	
}
