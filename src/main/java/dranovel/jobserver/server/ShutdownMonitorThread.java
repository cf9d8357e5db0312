/*
 * Thread that carries out one server exit sequence, chosen by the exit type given at construction.
 * Both the graceful and immediate paths first check whether the server is running. If it is not,
 * they record the engine exit and stop the JVM. Otherwise they close the workbench master, clean
 * up this node's task and job status rows, record the engine exit, close the shared database
 * connection and close the system log. The database writes must happen before
 * SharedDbCon.closeInstance. The pronto and quick paths skip most of that work. Every path ends in
 * System.exit, with status 13 on some paths when the server is marked for permanent shutdown.
 */
package dranovel.jobserver.server;

import java.util.ArrayList;
import java.util.Iterator;

import dranovel.common.util.Debug;
import dranovel.jobserver.core.flow.EngineStatusTable;
import dranovel.jobserver.core.flow.OpStatusTable;
import dranovel.jobserver.core.flow.Queue;
import dranovel.jobserver.core.flow.SharedDbCon;
import dranovel.jobserver.core.flow.StatusTable;
import dranovel.jobserver.core.flow.SuperScheduler;
import dranovel.jobserver.core.flow.WbMaster;
import dranovel.jobserver.core.flow.WbState;
import dranovel.jobserver.core.log.StartupLog;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.ResourceFactory;

/**
 * Monitoring all shutdown commands.
 */
public class ShutdownMonitorThread
extends Thread
{
  /**
   * Exit quick close almost everything no cleanup.
   */
  public static final int QUICK_EXIT      = 1;
  /**
   * Exit immediately after run finalize.
   */
  public static final int PRONTO_EXIT     = 2;
  /**
   * Exit starts a standard shutdown for all runnings JVM.
   */
  public static final int IMMEDIATE_EXIT  = 3;
  /**
   * Exit starts a graceful shutdown for all runnings JVM.
   */
  public static final int GRACEFUL_EXIT   = 4;


  /**
   * QUICK_EXIT is the default, and it is kept when the private no-argument constructor is used.
   */
  private int _iExitType = QUICK_EXIT;

  private ShutdownMonitorThread()
  {
  }

  
  /**
   * Constructor.
   * @param iExitType type of shutdown command.
   */
  public ShutdownMonitorThread(int iExitType) {
    this._iExitType = iExitType;
  }

  /**
   * Process the callback.
   */  
  public void run() {
    // Any value other than 2, 3 or 4, including QUICK_EXIT and unknown codes, falls through to
    // exitQuick.
    if (this._iExitType == PRONTO_EXIT) {
      this.exitPronto();
    } else if (this._iExitType == this.GRACEFUL_EXIT) {
      this.gracefull();
    } else if (this._iExitType == this.IMMEDIATE_EXIT) {
      this.now();
    } else {
      this.exitQuick();
    }
  }

  /**
   * Unlike now, this path calls WbMaster.shutdown instead of flagging threads, and passes 1 rather
   * than 2 to exitingEngine. It always exits with status 0.
   */
  private void gracefull() {
    try {
      Debug.print_3("Graceful Shutdown step1", this);      
      
      // With the server not running, only the engine record under the startup ID is written before
      // exiting.
      if (ServerContainer.getInstance().isServerRunningNotSync() == false) {
        EngineStatusTable.exitingEngine(ServerContainer.getInstance().getEngineStartupID(), 
            2, 
            SharedDbCon.getInstance().getDbWrapperWriter().getCurrentCon());
        System.exit(0);
      }
      
      WbMaster.getInstance().close();
      Debug.print_3("Graceful Shutdown step3", this);            
      WbMaster.getInstance().shutdown();
      Debug.print_3("Graceful Shutdown step4", this);            
      OpStatusTable osj = new OpStatusTable();
      osj.shutdownAllTasksCleanup(SharedDbCon.getInstance().getDbWrapperWriter().getCurrentCon(),
          "Graceful shutdown",
          ResourceFactory.getInstance().getNodeID());
      StatusTable sj = new StatusTable();
      sj.shutdownAllJobsCleanup(SharedDbCon.getInstance().getDbWrapperWriter().getCurrentCon(),
          "Graceful shutdown",
          ResourceFactory.getInstance().getNodeID());
      
      // The engine record here is keyed by the SysLog EJSID, not by the startup ID used in the
      // idle branch.
      EngineStatusTable.exitingEngine(SysLog.getInstance().getEJSID(), 
          1, 
          SharedDbCon.getInstance().getDbWrapperWriter().getCurrentCon());
      Debug.print_3("Graceful Shutdown step5", this);            
      // The connection is closed only after all status-table writes above have used it.
      SharedDbCon.closeInstance();
      Debug.print_3("Graceful Shutdown step6", this);            
      System.runFinalization();
      SysLog.getInstance().logMsg("Graceful Shutdown complete now exiting.......");
      SysLog.closeInstance();
    } catch (Exception sse) {
      SysLog.getInstance().logError("Error during Graceful Shutdown - exit immediately", sse);
    } finally {
        // Status 0 is used whether the sequence finished or failed and was logged.
        System.exit(0);    
    }
  }
  
  private void now() {
      try {
        Debug.print_3("Now Shutdown step1", this);
        
        if (ServerContainer.getInstance().isServerRunningNotSync() == false) {
          EngineStatusTable.exitingEngine(ServerContainer.getInstance().getEngineStartupID(), 
              2, 
              SharedDbCon.getInstance().getDbWrapperWriter().getCurrentCon());
          System.exit(0);
        }
        
        Debug.print_3("Now Shutdown step2", this);
        // The scheduler is stopped and the queue is locked before the workbench threads are
        // touched.
        SuperScheduler.getInstance().shutDown();
        Debug.print_3("Now Shutdown step3", this);
        Queue.getInstance().lock();
        Debug.print_3("Now Shutdown step4", this);
        ArrayList<WbState> wbs = (ArrayList<WbState>) WbMaster.getInstance().getAllWbsRunningList();
        Iterator<WbState> itwbs = wbs.iterator();
        while (itwbs.hasNext()) {
          WbState wbst = itwbs.next();
          // Remote workbench entries are left alone; only threads running on this node get the
          // quick-shutdown flag.
          if (wbst.isRemoteNode() == false) {
            wbst.getWbThread().setShutdownQuick(); // only local workbench threads
          }
        }
        WbMaster.getInstance().close();
        Debug.print_3("Now Shutdown step5", this);
        OpStatusTable osj = new OpStatusTable();
        osj.shutdownAllTasksCleanup(SharedDbCon.getInstance().getDbWrapperWriter().getCurrentCon(),
            "Immediate shutdown",
            ResourceFactory.getInstance().getNodeID());
        
        StatusTable sj = new StatusTable();
        sj.shutdownAllJobsCleanup(SharedDbCon.getInstance().getDbWrapperWriter().getCurrentCon(),
            "Immediate shutdown",
            ResourceFactory.getInstance().getNodeID());
        
        EngineStatusTable.exitingEngine(SysLog.getInstance().getEJSID(), 
            2, 
            SharedDbCon.getInstance().getDbWrapperWriter().getCurrentCon());
        Debug.print_3("Now Shutdown step6", this);        
        SharedDbCon.closeInstance();
        Debug.print_3("Now Shutdown step7", this);        
        System.runFinalization();
        SysLog.getInstance().logMsg("Immediate Shutdown ready to exit.......... ");
        SysLog.closeInstance();
      } catch (Exception sse) {
        SysLog.getInstance().logError("Error during Immediate shutdown - exiting immediately", sse);
      } finally {
        // Status 13 is used when the server is marked for permanent shutdown, otherwise 0. The
        // same rule applies after success or a logged failure.
        if (ServerContainer.getInstance().isMarkForPermShutdown()) {
          System.exit(13);
        } else {
          System.exit(0);
        }
      }      
  }
  
  /**
   * Final or parts of the Exit.
   */
  private void exitPronto() {
    // Waits 2000 ms and then exits with status 0. No database or status-table updates are made.
    try {
      // sleep is Thread's static method, so the current thread pauses. An interruption is
      // swallowed by the empty catch, and the exit still follows.
      this.sleep(2000); // give all task some time
    } catch (Exception e) { }
    finally {
      System.runFinalization();
      StartupLog.getInstance().logWarn("Pronto Shutdown right now!");
      System.exit(0);
    }
  }


  /**
   * Clean the way for the shutdown of the server.
   */
  private void exitQuick() {
    // Only the engine exit record under the startup ID is written. A failure is logged, and the
    // finally block exits anyway.
    try { 
      EngineStatusTable.exitingEngine(ServerContainer.getInstance().getEngineStartupID(), 
          2, 
          SharedDbCon.getInstance().getDbWrapperWriter().getCurrentCon());
    } catch (Exception e) {
      SysLog.getInstance().logError("Error during Quick shutdown (in IDLE state) - exiting immediately", e);
    } finally {
      System.runFinalization();
      if (ServerContainer.getInstance().isMarkForPermShutdown()) {
        System.exit(13);
      } else {
        System.exit(0);
      }      
    }
  }
  
  

}
