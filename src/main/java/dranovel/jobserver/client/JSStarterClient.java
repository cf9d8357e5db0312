/*
 * Starts the JobServer process. It loads configuration through ResourceFactory and makes sure no
 * other JobServer is registered on the paired primary or secondary host or on this host. It then
 * sets up a per-host startup log that also takes over standard output and error, creates an RMI
 * registry on the configured port, and binds an EJServerImp under "JOBSERVER". Next it prepares
 * the database state for a new engine run in preConfiguration, marks the ServerContainer as
 * pre-configured and parks the main thread. Failures end the process with exit code 1 for a
 * duplicate server or a bad port, 2 for a registry that cannot be created, and 3 for the other
 * startup errors.
 */
package dranovel.jobserver.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.core.flow.EngineStatusTable;
import dranovel.jobserver.core.flow.OpStatusTable;
import dranovel.jobserver.core.flow.PersistentQueue;
import dranovel.jobserver.core.flow.RetryJobException;
import dranovel.jobserver.core.flow.StatusTable;
import dranovel.jobserver.core.log.StartupLog;
import dranovel.jobserver.core.view.EngineStatusModel;
import dranovel.jobserver.core.view.EngineStatusReader;
import dranovel.jobserver.server.EJServerImp;
import dranovel.jobserver.server.EJServerInf;
import dranovel.jobserver.server.PreStartupException;
import dranovel.jobserver.server.ServerContainer;
import dranovel.jobserver.server.StartupException;
import dranovel.jobserver.util.ConfigPropertiesException;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.SeqKeeper;

/**
 *  JSStarterClient is a 'command-line' loader of the JobServer framework. It uses the 
 *  ResourceFactory to load all the core server related resources, binds the JobServer
 *  through Remote Method Invocation and then runs the start-up pre-configuration.
 *  This is the command-line component that starts the server-side of the JobServer.
 */
public class JSStarterClient
{
    /**
     * This holds the value of js.containerStartupMode, defaulting to "na"; preConfiguration reads
     * it on a manual launch to choose how the server starts.
     */
    private String _stInitialStartMode = null;
    
    private JSStarterClient()
    {
    }
    
    // Main start-up method to start the JobServer
    public static void main(String[] args)
    {
        // This instance also serves as the monitor that go waits on at the end.
        JSStarterClient ojsStarter = new JSStarterClient();
        
        try
        {
            ojsStarter.go(args);
        }
        catch (Exception e)
        {
            System.out.println("Error: Problem Starting JobServer");
            e.printStackTrace();
            System.out.flush();
            System.err.flush();
            // Any exception that escapes go ends the process with code 3, the same code go uses
            // for its own startup failures.
            System.exit(3);
        }
    }
    
    private void go(String[] args) throws Exception
    {
        Registry registry = null;
        String stBindName = null;
        
        String stEJS_HOME = System.getProperty("EJS_HOME");
        
        // Set the started-up resource file
        ResourceFactory.initInstance(stEJS_HOME, ResourceFactory.RFactoryType.JOBSERVER);
        // The server names, host name and RMI port read below all come from the resources loaded
        // here.
        ResourceFactory.getInstance().loadResources(true);
        
        PrintStream oOut = null;
        boolean bFirstRun = true;
        
        ResourceFactory rFactory = ResourceFactory.getInstance();
        
        String stServer1 = rFactory.getPrimaryServer();
        String stServer2 = rFactory.getSecondaryServer();
        String stServerName = rFactory.getHostName();
        String stRmiRegistryStarterPort = String.valueOf(ResourceFactory.getInstance().getRmiPort());
        // The default "na" matches neither "nstart" nor "hstart", so a manual launch without this
        // property only leaves the engine idling.
        this._stInitialStartMode =  System.getProperty("js.containerStartupMode","na");
        
        int iPort = 0;
        
        try
        {
            // The port goes from int to string and back; the string form is reused later in the
            // Naming.rebind URL.
            iPort = Integer.valueOf(stRmiRegistryStarterPort).intValue();
        }
        catch (NumberFormatException ne)
        {
            StartupLog.getInstance().logError("Registry Port number Not Valid Format", ne);
            System.exit(1);
        }
        
        //Check for possible other registered running instances on primary server failover configuration
        checkForOtherRegistry(stServer1, stServer2, stServerName, iPort);
      
        // This builds EJS_HOME/EJS-DATA/startup-log/<host name> and creates any missing parent
        // folders; a folder that cannot be made ends the process with exit code 3, whether the
        // exception is caught here or in main.
        try
        {
            // we now create the top-level directory
            stEJS_HOME = stEJS_HOME
                  + ResourceFactory.FILESEP
                  + "EJS-DATA"
                  + ResourceFactory.FILESEP
                  +"startup-log"
                  + ResourceFactory.FILESEP
                  + stServerName;
            
            
            File dirs = new File(stEJS_HOME);
            if (!dirs.exists())
            {
                if (!dirs.mkdirs())
                    throw new PreStartupException("Could not make EJS_LOG_DIR_ROOT="
                          + stEJS_HOME);
            }
            
        }
        catch (RuntimeException re)
      {
         re.printStackTrace();
         re.printStackTrace();
         System.out.flush() ;
         System.err.flush();
         System.exit(3);
      }
        
        stEJS_HOME = stEJS_HOME +ResourceFactory.FILESEP;
        
        // Any failure to create, empty or open the log file ends the process with code 3 before
        // output is redirected, so that stack trace still reaches the console.
        try
        {
            String stcurrent_log_file = stEJS_HOME
                    +ResourceFactory.FILESEP
                    +"startup-log.txt";
          
            File rf = new File(stcurrent_log_file);
            if (!rf.exists())
            {
                if (!rf.createNewFile())
                    throw new PreStartupException("Could not create STARTUP_LOG_FILE="+ stcurrent_log_file);
            }
            else
            {
                // A log file left by an earlier start is emptied in place with setLength(0), so
                // each start begins with a fresh log.
                RandomAccessFile file = new RandomAccessFile(rf, "rw");
                file.setLength(0);
                file.close();
            }
           
            // The stream is opened in append mode on the now-empty file; it backs StartupLog and,
            // after the next lines, System.out and System.err as well.
            oOut = new PrintStream(new FileOutputStream(rf.getPath(), true));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.out.flush() ;
            System.err.flush();
            System.exit(3);
        }

        
        StartupLog.initInstance(oOut);
        // From here on, every println and printStackTrace in this process writes into the startup
        // log file instead of the console, including those in checkForOtherRegistry and on the
        // preConfiguration error path.
        System.setErr(oOut);
        System.setOut(oOut);
      
        
        /******************************************************************************
         * 
         * START RMI JOBSERVER HERE
         *  
         ******************************************************************************/
        
         try {
             // Check if a JobServer is already bound in the registry
             registry = LocateRegistry.getRegistry(ResourceFactory.getInstance().getHostName(), iPort);
             
             // A successful lookup means a JobServer is already bound on this host, and the
             // process exits with code 1. Any exception, whether no registry is reachable or
             // nothing is bound under the name, falls to the catch, and a new registry is created
             // on the port.
             EJServerInf testExisting  = (EJServerInf) registry.lookup("JOBSERVER");
             
             StartupLog.getInstance().logError("Another JobServer is Already Initialized");
             System.exit(1);
            
         }
         catch (Exception e)
         {
             // Start registry since it does not exist
             try
             {
                 // Creation fails when this process cannot take the port, for example when a
                 // registry from another process already holds it; that ends the process with exit
                 // code 2.
                 registry = LocateRegistry.createRegistry(iPort);
             }
             catch (Exception e1)
             {
                 StartupLog.getInstance().logError("Registry Failed to Load", e1);
                 System.exit(2);
             }
         }
        
        
        EJServerInf cojs = null;
        
        try
        {
            cojs = new EJServerImp();
            stBindName = "JOBSERVER";
            // Naming.rebind replaces any earlier binding of the name instead of failing, and init
            // runs only after the object is reachable through the registry.
            Naming.rebind("//" + stServerName + ":" + stRmiRegistryStarterPort
                  + "/" + stBindName, cojs);
            
            cojs.init();
            
        }
        catch (Exception e)
        {
            StartupLog.getInstance().logError("Failed to initalize JobServer", e);
            
            try
            {
                // The binding and the export are undone before exiting with code 3; errors while
                // undoing are ignored, and the exit follows regardless.
                if (registry != null)
                {
                    if (stBindName != null)
                        registry.unbind(stBindName);
                    
                    UnicastRemoteObject.unexportObject(cojs, true);
                }
            }
            catch (Exception e1)
            {
            }
            System.exit(3);
        }
        
        //Check for possible other registered running instances on primary server failover configuration
        checkForOtherRegistry(stServer1, stServer2, stServerName, iPort);
        
        // The peer check just before this repeats the earlier one after binding, so a peer that
        // registered while this server was starting also stops the process with code 1, and its
        // message now goes into the startup log.
        try {
            
            StartupLog.getInstance().logMsg("Pre-configuration starting on " + stServerName);
            preConfiguration();
            
        }
        catch (Exception ea)
        {
            // Failures reach this point as a StartupException from preConfiguration; the message
            // and trace go to the redirected output, that is, the startup log.
            System.out.println("Error: Problem during pre configuration on " + stServerName);
            ea.printStackTrace();
            System.out.flush() ;
            System.err.flush();
            System.exit(3);
        }
     
        // This is reached only after preConfiguration has finished, whichever start mode it chose.
        ServerContainer.getInstance().setPreConfigured();
        
        try
        {
            synchronized (this)
            {
                // Nothing in this class calls notify on this object, so the main thread stays here
                // while the RMI server handles calls; if wait throws, the error is logged and the
                // process exits with code 3.
                wait();
            }
        }
        catch (Exception ea)
        {
            StartupLog.getInstance().logError("JobServer Exited on " + stServerName, ea);
            System.exit(3);
        }
    }
    
    
    /**
     * Returns the partner server's name when a JobServer is bound there, otherwise null. Both
     * server names must be non-blank, or no check is made. The partner is serverName2 when
     * serverName1 is this host, and serverName1 in every other case; for primary "a", secondary
     * "b" and this host "b", the lookup goes to "a" on the same RMI port. Any lookup failure, such
     * as an unreachable host or an unbound name, counts as no other server.
     */
    private String findAnyOtherRegistry(String serverName1, String serverName2, String currentServerName, int iPort)
    {
        EJServerInf cojs = null; 
        Registry registry= null;
        
        // Check if alternate server name is not null or empty
        if (serverName1 == null || serverName1.trim().length() == 0)
            return null;
        
        if (serverName2  == null ||
              serverName2.trim().length() == 0)
            return null;
        
        // Get alternate server name
        String stAlternateServerName = null;
       
        if (serverName1.equals(currentServerName))
            stAlternateServerName = serverName2;
        else
            stAlternateServerName = serverName1;
        
        try
        {
            registry = LocateRegistry.getRegistry(stAlternateServerName, iPort);
            cojs  = (EJServerInf) registry.lookup("JOBSERVER");
            
            return stAlternateServerName;
        }
        catch(Exception ea)
        {
            return null;
        }
    }


    /**
     * Ends the process with exit code 1 when findAnyOtherRegistry reports a running partner;
     * otherwise it returns with no effect.
     */
    private void checkForOtherRegistry(String serverName1, String serverName2, String currentServerName, int iPort)
    {
        String stOtherServerName = findAnyOtherRegistry(serverName1, serverName2, currentServerName, iPort);
        
        if (stOtherServerName != null)
        {
            System.out.println("Another JobServer is already initialized on server name=" + stOtherServerName);
            System.out.println("Exiting....");
            System.exit(1);
        }
    }


    /**
     * 
     * Set Any static-once initializations needed by system when starting
     * @throws Exception 
     * 
     */
    private void preConfiguration() throws Exception
    {
        // Runs the startup steps in order on one DB connection: server configuration, a new run
        // id, reading the previous run's state, clean-up of records left by earlier runs, job
        // retries, and finally starting the engine or leaving it idling. Each failing step is
        // logged and turned into a StartupException; that inner StartupException also reaches the
        // outer catches, is logged again, and is replaced by a new one.
        try
        {
            
            // A ConfigPropertiesException from this call is reported by the outer catch as an
            // invalid system-conf.properties.
            ResourceFactory.getInstance().serverConfigPart1();
            
            StartupLog.getInstance().logMsg("loaded settings\nconfigured debug\nsetup licensing\ncreated db driver");
            
            DbConnection oConnection = null;
            
            try
            {
                // This single connection is shared by every later step and is closed at the end of
                // the method after all steps succeed.
                oConnection = ResourceFactory.getInstance().getDriver().getDbConnection();
                StartupLog.getInstance().logMsg("Grabbed new DB connection one");
            }
            catch (Exception e)
            {
                StartupLog.getInstance().logError("Failed to get db con for startup usage", e);
                throw new StartupException();
            }
            
            long iEngineSessionId;    
            boolean bStartingProcessorEnabled = true;
            boolean bStartingSchedulerEnabled = true;
            boolean bFailoverStart = false;
            try
            {
               // create new sequence
               iEngineSessionId = SeqKeeper.getNextSeq(oConnection, 4);
               // The new sequence value becomes the engine startup id that ServerContainer holds
               // and that startEngineIdling later records.
               ServerContainer.getInstance().setEngineStartupID(iEngineSessionId);
               
               StartupLog.getInstance().logMsg("Created run id="+ iEngineSessionId);
              
            }
            catch (Exception e)
            {
               StartupLog.getInstance().logError("Failed to create new enginestatus run id", e);
               throw new StartupException();
            }
            
            try
            {
               EngineStatusReader esreader = null;
               long iStatusId = -1;
            
               esreader = new EngineStatusReader(oConnection);
               esreader.execute();
               //only read the prior state if there was a prior run, otherwise its a fresh start of the system
               if (esreader.getModel().size() > 0)
               {//have previous run, read what state engine left in
                   // Only the first row of the model is read. A processor or scheduler state of 0
                   // starts that part disabled, and an exit status of 0, 3 or 4 marks a failover
                   // start; with no rows, both parts stay enabled and no failover applies.
                   EngineStatusModel oModel = (EngineStatusModel) esreader.getModel().get(0);
                   if (oModel.iJProcState == 0)
                       bStartingProcessorEnabled = false;
                   if (oModel.iJSchedState == 0)
                       bStartingSchedulerEnabled = false;
                    if (oModel.iExitStatus == 0 || oModel.iExitStatus == 3 || oModel.iExitStatus == 4)
                          bFailoverStart = true;
               }
                 
               // These flags are stored even on a fresh start, where both keep their default of
               // true.
               ServerContainer.getInstance().setPrevProcEnabled(bStartingProcessorEnabled);
               ServerContainer.getInstance().setPrevSchedEnabled(bStartingSchedulerEnabled);
                 
               StartupLog.getInstance().logMsg("Read previous engine state");
               
            }
            catch (Exception e)
            {
               StartupLog.getInstance().logError("Problem reading previous engine state", e);
               throw new StartupException();
            }
        
        
            StatusTable oStatusTable = new StatusTable();
            
            try {
                
                // Always do clean up on start-up
                EngineStatusTable oEngTable = new EngineStatusTable();
                
                // Clean up prior engstatus records
                oEngTable.cleanUpOnStartUp(oConnection);
                
               StartupLog.getInstance().logMsg("Cleaned up prior engstatus records");
                
                // Clean up any job runs that are not terminated
                oStatusTable.cleanUpOnStartUp(oConnection, -1);
                new OpStatusTable().cleanUpOnStartUp(oConnection, -1);
                
               StartupLog.getInstance().logMsg("Cleaned up unterminated Jobs");
                
            }
            catch (Exception e)
            {
                StartupLog.getInstance().logError("Failed to cleanup prior enstatus records", e);
                throw new StartupException();
            }
            
            // Process retried jobs
            try
            {
               // A RetryJobException is only a warning, and startup continues; any other exception
               // stops it. A non-empty warning text is kept in ServerContainer as well as logged.
               String stWarnMsg = PersistentQueue.processRetryJobRuns(oConnection, PersistentQueue.RETRY_CALL_FROM.JS_CONTAINER_STARTUP);
               
               if (stWarnMsg.length() > 0)
               {
                  ServerContainer.getInstance().setCacheWarningMsgToLog(stWarnMsg);
                  StartupLog.getInstance().logWarn("Jobs retry warnings: "+"\n"+stWarnMsg);
               }
            }
            catch (RetryJobException re1)
            {
               StartupLog.getInstance().logWarn("Failed to retry jobs completely", re1);
            }
            catch (Exception ee)
            {
                
               StartupLog.getInstance().logError("Failed to retry job runs", ee);
               throw new StartupException();
            }
            
            // On a manual launch an idling record is always written first. Then "nstart" starts
            // the server, "hstart" restarts it with the previous state, and any other mode,
            // including the default "na", leaves it idling.
            if (ResourceFactory.getInstance().isManualLaunch())
            {               
               StartupLog.getInstance().logMsg("JSContainer started manually");
               
               startEngineIdling(iEngineSessionId, oConnection, true);
            
               if (this._stInitialStartMode.equals("nstart"))
                   ServerContainer.getInstance().startServer();
               else if (this._stInitialStartMode.equals("hstart"))
                   ServerContainer.getInstance().gStartWithPreviousState();
            }
            else
            {
               StartupLog.getInstance().logMsg("JSContainer started automatically");
               
               // An automatic launch restarts with the previous state only on a failover start
               // outside the case described below; every other automatic start only records the
               // engine as idling.
               if (bFailoverStart)
               {
                  // The previous run's exit status allows restarting with its prior state; on the
                  // primary scheduler server without restart failover the engine only idles
                  if (ResourceFactory.getInstance().isClientOnPrimarySchedServer() && !ResourceFactory.getInstance().isPrimaryRestartFailoverEnabled())
                  {
                      startEngineIdling(iEngineSessionId, oConnection, false);
                  }
                  else
                  {
                      // Unlike the manual "hstart" path, this call is made without writing an
                      // idling record first.
                      ServerContainer.getInstance().gStartWithPreviousState(false);        
                  }
              
               }
               else
               {
                  startEngineIdling(iEngineSessionId, oConnection, false); 
               }
            }
            if (oConnection != null)
                oConnection.close();     
        }
        catch (ConfigPropertiesException ce)
        {
            StartupLog.getInstance().logError("Startup failure: ResourceFactory system-conf.properties Not Valid - "+ ce.getMessage(), ce);
            throw new StartupException();
        }
        catch (Exception e)
        {
            StartupLog.getInstance().logError("Startup failure: ResourceFactory initialization failure:",e);
            throw new StartupException();
        }
    }

    /**
     * Writes a new engstatus record for this run id and host, flagged with whether the launch was
     * manual, and logs the container as idling; any failure is logged and becomes a
     * StartupException.
     */
    private void startEngineIdling(long iEngineStartupID, DbConnection oConnection, boolean bManualLaunch) throws StartupException
    {
        try
        {
            EngineStatusTable eTable = new EngineStatusTable();
            eTable.startEngineIdling(iEngineStartupID, oConnection, ResourceFactory.getInstance().getHostName(),bManualLaunch);
            
            StartupLog.getInstance().logMsg("Created new engstatus record JobServer run id=" + iEngineStartupID);
            StartupLog.getInstance().logMsg("JobServer Container Initialized on " + ResourceFactory.getInstance().getHostName() + " - Idling");
        }
        catch (Exception e)
        {
           StartupLog.getInstance().logError("Failed to create new engstatus record", e);
           throw new StartupException();
        }
     }
}
