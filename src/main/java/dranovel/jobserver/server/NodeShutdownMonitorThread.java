/*
 * Runs one of four JVM shutdown sequences on its own thread, chosen by the exit-type code passed
 * to the public constructor. The graceful and immediate paths close the node's work-bench manager.
 * They then mark this node's running tasks and jobs as shut down, record the engine exit, and
 * close the shared DB connection and system log. The pronto and quick paths only pause and exit.
 * Every path ends in System.exit(0) from a finally block, so the JVM terminates with status 0 even
 * if cleanup throws.
 */
package dranovel.jobserver.server;

import java.util.Iterator;

import dranovel.jobserver.core.flow.NodeEngineStatusTable;
import dranovel.jobserver.core.flow.NodeWbManager;
import dranovel.jobserver.core.flow.OpStatusTable;
import dranovel.jobserver.core.flow.SharedDbCon;
import dranovel.jobserver.core.flow.StatusTable;
import dranovel.jobserver.core.flow.WbState;
import dranovel.jobserver.core.log.StartupLog;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.ResourceFactory;

public class NodeShutdownMonitorThread extends Thread
{
    public final static int QUICK_EXIT = 1;
    public final static int PRONTO_EXIT = 2;
    public final static int IMMEDIATE_EXIT = 3;
    public final static int GRACEFUL_EXIT = 4;

    /**
     * Read once by run; any code other than the pronto, graceful or immediate values also takes
     * the quick path.
     */
    private int _iExitType = QUICK_EXIT;

    // ===========================================================================================
    private NodeShutdownMonitorThread()
    {

    }

    // ===========================================================================================
    public NodeShutdownMonitorThread(int iExitType)
    {
        // The code is not validated here; an unrecognized value is handled by the fallback branch
        // in run.
        _iExitType = iExitType;
    }

    // ===========================================================================================
    public void start()
    {
        super.start();
    }

    // ===========================================================================================
    public void run()
    {
        // The dispatch is by plain equality, so the quick path also covers QUICK_EXIT itself and
        // every unknown code.
        if (_iExitType == PRONTO_EXIT)
        {
            exitPronto();
        }
        else if (_iExitType == GRACEFUL_EXIT)
        {
            gracefull();
        }
        else if (_iExitType == IMMEDIATE_EXIT)
        {
            now();
        }
        else
        {
            exitQuick();
        }
    }

    // =====================================================================================
    // shutdown gracefully
    private void gracefull()
    {
        try
        {
            SysLog.getInstance().logMsg("Starting Graceful Shutdown process");

            NodeWbManager wbManager = NodeInstance.getInstance().getWbManager();

            // Close is issued before the join, so the manager's thread has been asked to stop
            // before this thread waits on it.
            wbManager.close();

            // wait for thread to exit before closing the DB connection
            wbManager.getThread().join();

            // cleanup all running tasks
            new OpStatusTable().shutdownAllTasksCleanup(SharedDbCon.getInstance().getDbWrapperWriter().getCurrentCon(), "Graceful shutdown",
                    ResourceFactory.getInstance().getNodeID());

            // cleanup all running jobs
            new StatusTable().shutdownAllJobsCleanup(SharedDbCon.getInstance().getDbWrapperWriter().getCurrentCon(), "Graceful shutdown",
                    ResourceFactory.getInstance().getNodeID());

            // update node report as exiting engine
            NodeEngineStatusTable.exitingEngine(ResourceFactory.getInstance().getNodeID(), NodeInstance.getInstance().getNodeRunID(),
                    1, SharedDbCon.getInstance().getDbWrapperWriter().getCurrentCon());

            // The shared connection is closed only after the three updates above, because each one
            // fetches the current writer connection from SharedDbCon.
            SharedDbCon.closeInstance();

            // run pending finalizers
            System.runFinalization();

            SysLog.getInstance().logMsg("Graceful Shutdown complete now exiting.......");

            // The log is closed last, after its final message; the catch block calls
            // SysLog.getInstance() again if a step before this one failed.
            SysLog.closeInstance();
        }
        catch (Exception ex)
        {
            // log the error
            SysLog.getInstance().logError("Error during Graceful Shutdown - exit immediately", ex);
        }
        finally
        {
            // This is in finally, so the process exits whether cleanup succeeded or was cut short
            // by an exception.
            System.exit(0);
        }
    } // gracefull

    // =====================================================================================
    // shutdown right now
    private void now()
    {
        try
        {
            NodeWbManager wbManager = NodeInstance.getInstance().getWbManager();

            // shutdown the Wb Manager
            wbManager.close();

            // terminate all processors asap
            Iterator itWbStateSet = wbManager.getWbStateSet().iterator();

            while (itWbStateSet.hasNext())
            {
                WbState oWbState = (WbState) itWbStateSet.next();
                // Unlike the graceful path, there is no join here; each processor thread is
                // flagged to stop quickly and the DB cleanup goes ahead without waiting for them.
                oWbState.getWbThread().setShutdownQuick();
            }

            // cleanup all running tasks
            new OpStatusTable().shutdownAllTasksCleanup(SharedDbCon.getInstance().getDbWrapperWriter().getCurrentCon(), "Immediate shutdown",
                    ResourceFactory.getInstance().getNodeID());

            // cleanup all running jobs
            new StatusTable().shutdownAllJobsCleanup(SharedDbCon.getInstance().getDbWrapperWriter().getCurrentCon(), "Immediate shutdown",
                    ResourceFactory.getInstance().getNodeID());

            // update node report as exiting engine
            NodeEngineStatusTable.exitingEngine(ResourceFactory.getInstance().getNodeID(), NodeInstance.getInstance().getNodeRunID(),
                    2, SharedDbCon.getInstance().getDbWrapperWriter().getCurrentCon());

            // This follows the same ordering rule as the graceful path: the status updates must
            // finish before the shared connection is closed.
            SharedDbCon.closeInstance();

            // run pending finalizers
            System.runFinalization();

            SysLog.getInstance().logMsg("Immediate Shutdown ready to exit.......... ");

            SysLog.closeInstance();
        }
        catch (Exception ex)
        {
            // log the error
            SysLog.getInstance().logError("Error during Immediate shutdown - exit immediately", ex);
        }
        finally
        {
            System.exit(0);
        }
    } // now

    // =====================================================================================
    // shutdown pronto
    private void exitPronto()
    {
        try
        {
            // This waits 5000 ms, i.e. five seconds, before exiting; an interruption or any other
            // exception is swallowed, and the finally block still exits.
            sleep(5000);
        }
        catch (Exception ex)
        {

        }
        finally
        {
            // run pending finalizers
            System.runFinalization();

            // The warning goes to StartupLog rather than SysLog, and no DB or work-bench cleanup
            // happens on this path.
            StartupLog.getInstance().logWarn("Pronto Shutdown right now!");

            System.exit(0);
        }

    } // exitPronto

    // =====================================================================================
    // shutdown quickly
    private void exitQuick()
    {
        try
        {
            // This waits 2000 ms, two seconds, with no logging; interruption is ignored and the
            // finally block still exits.
            sleep(2000);
        }
        catch (Exception ex)
        {

        }
        finally
        {
            // run pending finalizers
            System.runFinalization();

            System.exit(0);
        }

    } // exitQuick

}
