package dranovel.jobserver.core.flow;

import org.nortera.bundle.workflow.JobExitException;
import org.nortera.bundle.workflow.TaskletApprovalException;
import org.nortera.bundle.workflow.TaskletFailureException;

import dranovel.common.util.Debug;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.core.log.WbLogThreadLocal;

/**
 * 
 * <p>Title: JobThreadGroup</p>
 * <p>Description: Special Workbench thread group space</p>
 * 
 */
public class JobThreadGroup extends ThreadGroup {

  public JobThreadGroup(String name) {
    super(name);
  }
  
  /**
   * Counts and enumerates only direct subgroups. A group can end between count and enumerate,
   * leaving null slots. destroy() throws IllegalThreadStateException on a group that still has
   * threads or is already destroyed.
   */
  public void destroySubThreadGroups() {
    int iActiveGroups = this.activeGroupCount();
    if (iActiveGroups == 0) {
      return;
    }
    ThreadGroup tgCurrent[] = new ThreadGroup[iActiveGroups];
    this.enumerate(tgCurrent, false);
    for (int ii = 0; ii < iActiveGroups; ii++) {
      if (tgCurrent[ii] != null) {
        tgCurrent[ii].destroy();
      }
    }
  }
  
  @Override
  public void uncaughtException(Thread thrd, Throwable ex) {
    Debug.print_1("uncaughtException: enter", ex, this);
    // A job thread frees its pool slot here. Any other thread records its exception on the current
    // tasklet's context.
    if (thrd instanceof JobJumpStarter) {
      JobJumpStarter oJmp = (JobJumpStarter)thrd;
      
      //uncaught exception in the job thread, release it from the thread counter
      String sMsg = "Not able to cleanup";
      WbState sProcessedState = null;
      // Without a WbState no slot is released; only the error is logged.
      if (oJmp.getWbState() != null) {
        sProcessedState = oJmp.getWbState();
        sMsg = "job id: " + sProcessedState.getId() + ", run id: " + 
            sProcessedState.getRunId();   
        try {
            oJmp.getThreadCounter().decPoolSize(oJmp, sProcessedState, 
              3, 4, "uncaught exception"
            );
        } catch (InternalJobFailureException riHrdErr) {
          SysLog.getInstance().logError(
            "Shutdown requested, but getting error not allowing us to gracefully terminate Job "
            + "status - will have to get cleanedup up", riHrdErr
          );  
        } catch (Exception riHrdErr) {
          SysLog.getInstance().logError("Severe error in uncaughtException handler", riHrdErr);
        } 
      }
      SysLog.getInstance().logError("WbThread died - caught by JobThreadGroup: " 
        + sMsg, ex
      );
    } else {
      //Need information about current executed Tasklet
      OperationContextImp oCont = WbLogThreadLocal.getOpContext();
      // Without an operation context the exception is only logged, never recorded.
      if (null == oCont) {
        SysLog.getInstance().logError("Not able to find ThreadLocal Tasklet data during uncaughtException", ex);
        return;
      }
      //First is always for failure, it will keep last specific failure
      if (null == oCont.getSubException()) {
        oCont.setSubException(ex);
      } else if (ex instanceof TaskletApprovalException) {
        //do nothing
      } else if (ex instanceof JobExitException) {
        if (oCont.getSubException() instanceof TaskletFailureException ||
            oCont.getSubException() instanceof TaskletApprovalException
        ) {
          oCont.setSubException(ex);
        }
      } else if (ex instanceof TaskletFailureException) {
        if (oCont.getSubException() instanceof TaskletApprovalException) {
          oCont.setSubException(ex);
        }
      } else {
        oCont.setSubException(ex);
      }
    }
  }
}
