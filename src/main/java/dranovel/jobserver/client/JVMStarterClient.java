/*
 * Starts one job-server JVM for a given run and partition. It loads JVMSERVER resources from
 * EJS_HOME, reads the ids from the js.jvmRunID and js.jvmPartitionID system properties, sends
 * startup logging to standard output, and hands control to JVMServerContainer.startServer. The
 * process exits with 0 when the container reports EXITED_GRACEFULLY, and with
 * EXITED_WITH_PROBLEMS_STARTUP for any other result or startup error.
 */
package dranovel.jobserver.client;

import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import dranovel.jobserver.core.log.StartupLog;
import dranovel.jobserver.server.JVMManagerInf;
import dranovel.jobserver.server.JVMServerContainer;
import dranovel.jobserver.util.ResourceFactory;

/** 
 * JVMStarterClient is a 'command-line' loader of the JobServerJVM framework. It uses the 
 * ResourceFactory to load all the core server related resources and then starts the
 * JVMServerContainer for the given run and partition ids.
 */
public class JVMStarterClient
{
    /**
     * These are the exit codes. The other values are never passed to System.exit here, so any of
     * them returned by the container ends the process with code 5.
     */
    public static final int EXITED_GRACEFULLY = 0;
    public static final int EXITED_FROM_KILL = 1;
    public static final int EXITED_FROM_SHUTDOWN = 2;
    public static final int EXITED_WITH_PROBLEMS_STARTUP = 5;
    public static final int EXITED_WITH_PROBLEMS1 = 6;
    public static final int EXITED_WITH_PROBLEMS2 = 7;
    
   
    
    /**
     * This RMI state is read by cleanupRMI, which acts only when both the registry and the
     * exported object are set.
     */
    private JVMManagerInf _oJsImp = null;
    private Registry _oRegistry = null;
    private String _stRmiName = null;
    
    private JVMStarterClient()
    {
    }
    
    // Main start-up method to start the JobServerJVM
    public static void main(String[] args)
    {
        JVMStarterClient ojsStarter = new JVMStarterClient();
        
        try
        {
            ojsStarter.go(args);
        }
        catch (Exception e)
        {
            System.err.println("Error: Problem Starting JobServerJVM");
            e.printStackTrace();
            System.exit(EXITED_WITH_PROBLEMS_STARTUP);
        }
    }
    
    private void go(String[] args) throws Exception
    {
        // Set the started-up resource file
         ResourceFactory.initInstance(System.getProperty("EJS_HOME"), ResourceFactory.RFactoryType.JVMSERVER);
         ResourceFactory.getInstance().loadResources(true);
         
         String stRunId = System.getProperty("js.jvmRunID");
         long iRunId = -1;
         
         try
         {
             // Long.parseLong also throws NumberFormatException for a null string, so a missing
             // property ends the process with code 5 as well.
             iRunId = Long.parseLong(stRunId);
         }
         catch(NumberFormatException e)
         {
             System.err.println("js.jvmRunID not correct format:" + stRunId);
             e.printStackTrace();
             System.exit(EXITED_WITH_PROBLEMS_STARTUP);
         }
         
         String stPartitionId = System.getProperty("js.jvmPartitionID");
         long iPartitionId = -1;
         
         try
         {
             iPartitionId = Long.parseLong(stPartitionId);
         }
         catch(NumberFormatException e)
         {
             System.err.println("js.jvmPartitionID not correct format:" + stPartitionId);
             e.printStackTrace();
             System.exit(EXITED_WITH_PROBLEMS_STARTUP);
         }
         
         // Unlike the JobServer starter, this keeps startup messages on standard output.
         StartupLog.initInstance(System.out);
         
         int iPort = 0;
         
         ResourceFactory rFactory = ResourceFactory.getInstance();
        
         String stJvmServerName = rFactory.getHostName();
         
         boolean bRegistered = false;
         
         try
         {
             // The container receives this starter along with both ids; its int result alone
             // decides the exit code.
             int iLaunchResult = (new JVMServerContainer()).startServer(this, iRunId, iPartitionId);
             
             if (iLaunchResult == JVMStarterClient.EXITED_GRACEFULLY)
                 System.exit(0);
             else
                 System.exit(EXITED_WITH_PROBLEMS_STARTUP);
         }
         catch (Throwable e2)
         {
              // Because Throwable is caught, errors thrown by the container also end the process
              // with code 5.
              e2.printStackTrace();
              System.exit(EXITED_WITH_PROBLEMS_STARTUP);
         }
              
    }
    
    /**
     * Unbinds the stored name when one is set and then force-unexports the object; any failure is
     * only reported on standard error.
     */
    private void cleanupRMI()
    {
        try 
        {
            if (_oRegistry != null && _oJsImp != null)
            {
                if (_stRmiName != null)
                    _oRegistry.unbind(_stRmiName);
                
                UnicastRemoteObject.unexportObject(_oJsImp, true);
            }
        }
        catch (Exception e)
        {
            System.err.println("Failed to unbind RMI");
        }
    }  
}
