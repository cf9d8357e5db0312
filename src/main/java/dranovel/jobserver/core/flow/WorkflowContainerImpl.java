/*
 * Lets workflow code run jobs, get the system mail session and send alerts on behalf of one
 * workflow state, whose id is kept alongside it. runJob starts a job locally through
 * TriggerJobUtil unless this process is a node server or uses external JVM configuration. In those
 * two cases the request is relayed through the remote agent proxy under this host's name.
 */
package dranovel.jobserver.core.flow;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import javax.mail.Session;

import org.nortera.bundle.workflow.NoRightsToActionException;
import org.nortera.bundle.workflow.WorkflowContainer;
import org.nortera.bundle.workflow.WorkflowContainerException;

import dranovel.jobserver.access.RemoteAgentServiceProxy;
import dranovel.jobserver.access.ServerStateException;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.MailAlertHelper;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.TriggerJobUtil;

class WorkflowContainerImpl implements WorkflowContainer {
  
  private long _lCurrentJobId = -1L;
  private WbState _oWbState = null;
  
  /**
   * Prevents construction without a workflow state, which the alert method passes on.
   */
  private WorkflowContainerImpl() {
    super();
  }
  
  public WorkflowContainerImpl(WbState oWbState) {
    _oWbState = oWbState;
    _lCurrentJobId = oWbState.getId();
  }
  
  public long runJob(long lJobId, int iEnvNum, Map<String, Object> mapJobParams) throws NoRightsToActionException, WorkflowContainerException {
    // Null start and end calendars leave the run without dates.
    return runJob(lJobId, iEnvNum, mapJobParams, null, null);
  }
  
  public long runJob(long jobId, int iEnvNum, Map<String, Object> mapJobParams, Calendar calStartDate, Calendar calEndDate) throws NoRightsToActionException, WorkflowContainerException {
    if(!ResourceFactory.getInstance().isNodeServer() && !ResourceFactory.getInstance().isExternalJVMConfig()){
      TriggerJobUtil triggerJobUtil = new TriggerJobUtil();
      long nextInstanceId = -1;
      try {
        Date startDate = null;
        Date endDate = null;
        
        if(calStartDate != null) {
          startDate = calStartDate.getTime();
        }
        
        if(calEndDate != null) {
          endDate = calEndDate.getTime();
        }
        // Sends the fixed label "admin-tool" along with the job, environment and parameters, and
        // returns the id it gets back.
        nextInstanceId = triggerJobUtil.runJob(jobId, startDate, endDate, "admin-tool", iEnvNum, mapJobParams);
      }
      catch (ServerTxException ex){
       // Transaction failures are logged with their cause but reach the caller only as a generic
       // message; state failures are not logged.
       SysLog.getInstance().logError("Internal Error", ex);
       throw new WorkflowContainerException("Internal Error");
      }
      catch (ServerStateException ex){
        throw new WorkflowContainerException("Server not in proper state to run job");  
      }
      return nextInstanceId;
    } else{
      RemoteAgentServiceProxy proxy = RemoteAgentServiceProxy.getInstance();
      return proxy.relayNodeRunJob(ResourceFactory.getInstance().getHostName(), jobId, iEnvNum, mapJobParams, calStartDate, calEndDate);
    }
    
  }
  
  public Session getEmailSession() {
    SystemEmailCache systemEmailCache = SystemEmailCache.getInstance();
    return systemEmailCache.getSession();
  }

  public void sendEmailJobAlert(String msg) {
    String stMsg = "User defined email alert:\n\n";
    // A null message sends the header alone.
    if (msg != null) {
      stMsg += msg;
    }
    MailAlertHelper.sendJobEmailAlert(_oWbState, stMsg, null);
  }
  
}
