/*
 * Gives a read-only view of one task's outcome. Name, order, type and description come from the
 * task model in OpData; times and the error, warning, disabled and failure flags come from
 * OperationContextImp. The custom status code and message come from TaskResponseImp. Exit status,
 * state and condition start as PROCESSING, PROCESSING and NA, and change only when package code
 * passes integer codes to setExitStatus and setExitCondition, which translate them into the
 * interface's enums.
 */
package dranovel.jobserver.core.flow;

import java.io.Serializable;
import java.util.Date;

import org.nortera.bundle.workflow.TaskletOutputSummary;

public final class TaskResultSummary implements TaskletOutputSummary, Serializable {

	private OperationContextImp _oOpContext = null;
	private OpData _oData = null;
	private TaskResponseImp _oTaskResponseImp = null;
	private ExitStatus _iExitStatus = ExitStatus.PROCESSING;
	private ExitState _iExitState = ExitState.PROCESSING;
	private ExitCondition _iExitCondition = ExitCondition.NA;

	private TaskResultSummary(){

	}

	TaskResultSummary( OpData oData, OperationContextImp oOperationContext, TaskResponseImp oTaskResponseImp ){
		_oOpContext = oOperationContext;
		_oData = oData;
		_oTaskResponseImp = oTaskResponseImp;
	}

	@Override
	public long getID(){
		return _oData.getTaskModelRO().getId();
	}
	
	public int getOrder(){
		return _oData.getTaskModelRO().getSequence();
	}

	public String getName(){
		return _oData.getTaskModelRO().getName();
	}

	public String getDescription(){
		return _oData.getTaskModelRO().getDescription();
	}

	public String getType(){
		return _oData.getTaskModelRO().getType();
	}

	public Date getStartTime(){
		return _oOpContext.getStartTime();
	}

	public Date getEndTime() {
		return _oOpContext.getFinishTime();
	}

	public boolean isError(){
		return _oOpContext.isError();
	}

	public boolean isWarning(){
		return _oOpContext.isWarn();
	}

	public boolean isDisabled(){
		return _oOpContext.isDisabled();
	}

	public boolean isFailure(){
		return _oOpContext.isFailure();
	}

	/**
	 * One code drives both switches, so status and state always follow the same mapping. Codes 4,
	 * 6 and 7 all become TERMINATED and can't be told apart afterward. A code outside 0 to 7, such
	 * as 8 or -1, hits default and keeps the previous value.
	 */
	void setExitStatus( int iExitStatus ){
		switch( iExitStatus ){
		case 0:
			_iExitStatus = ExitStatus.PROCESSING; 
			break;
		case 1:
			_iExitStatus = ExitStatus.COMPLETED;
			break;
		case 2:
			_iExitStatus = ExitStatus.FAILURE;
			break;
		case 3:
			_iExitStatus = ExitStatus.DISABLED;
			break;
		case 4:
			_iExitStatus = ExitStatus.TERMINATED;
			break;
		case 5:
			_iExitStatus = ExitStatus.PENDING_APPROVAL;
			break;
		case 6:
			_iExitStatus = ExitStatus.TERMINATED;
			break;
		case 7:
			_iExitStatus = ExitStatus.TERMINATED;
			break;
		default: break;
		}

		// same mapping for the exit state
		switch( iExitStatus ){
		case 0:
			_iExitState = ExitState.PROCESSING; 
			break;
		case 1:
			_iExitState = ExitState.COMPLETED;
			break;
		case 2:
			_iExitState = ExitState.FAILURE;
			break;
		case 3:
			_iExitState = ExitState.DISABLED;
			break;
		case 4:
			_iExitState = ExitState.TERMINATED;
			break;
		case 5:
			_iExitState = ExitState.PENDING_APPROVAL;
			break;
		case 6:
			_iExitState = ExitState.TERMINATED;
			break;
		case 7:
			_iExitState = ExitState.TERMINATED;
			break;
		default: break;
		}


	}

	public ExitStatus getExitStatus(){
		return _iExitStatus;
	}


	public ExitState getExitState(){
		return _iExitState;
	}

	/**
	 * Codes 2 and 4 both become EXIT_JOB; any code outside 0 to 7 keeps the current condition,
	 * which is NA if never set.
	 */
	void setExitCondition( int iExitCondition ){
		switch( iExitCondition ){
		case 0:
			_iExitCondition = ExitCondition.NA;
			break;
		case 1:
			_iExitCondition = ExitCondition.NORMAL;
			break;
		case 2:
			_iExitCondition = ExitCondition.EXIT_JOB;
			break;
		case 3:
			_iExitCondition = ExitCondition.FAILURE_CONTINUE;
			break;
		case 4:
			_iExitCondition = ExitCondition.EXIT_JOB;
			break;
		case 5:
			_iExitCondition = ExitCondition.INTERNAL_ERROR;
			break;
		case 6:
			_iExitCondition = ExitCondition.KILL_JOB;
			break;
		case 7:
			_iExitCondition = ExitCondition.SYSTEM_SHUTDOWN;
			break;
		default: break;
		}
	}

	public ExitCondition getExitCondition(){
		return _iExitCondition;
	}	
	
	public Integer getUserExitStatus(){
		return getCustomStatusCode();
	}
	
	public String getUserExitMsg(){
		return getCustomStatusMessage();
	}
	
	/**
	 * Returns null when no TaskResponseImp was supplied. Otherwise it returns whatever code that
	 * response holds at call time, so later setCustomStatus calls are reflected here.
	 */
	public Integer getCustomStatusCode(){
		if(_oTaskResponseImp == null)
			return null;
		return _oTaskResponseImp.getUserExitStatus();
	}
	
	/**
	 * Returns an empty string rather than null when no response is present, in line with
	 * TaskResponseImp storing a null message as empty.
	 */
	public String getCustomStatusMessage(){
		if(_oTaskResponseImp == null)
			return "";
		return _oTaskResponseImp.getUserExitMsg();
	}
}
