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
import dranovel.jobserver.core.flow.NodeEngineStatusTable;
import dranovel.jobserver.core.flow.OpStatusTable;
import dranovel.jobserver.core.flow.StatusTable;
import dranovel.jobserver.core.log.StartupLog;
import dranovel.jobserver.server.NodeInstance;
import dranovel.jobserver.server.NodeServerContainer;
import dranovel.jobserver.server.NodeServerImp;
import dranovel.jobserver.server.NodeServerInf;
import dranovel.jobserver.server.PreStartupException;
import dranovel.jobserver.server.StartupException;
import dranovel.jobserver.util.ConfigPropertiesException;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.SeqKeeper;

/**
 * Starts a node agent: prepares the startup log, creates the RMI registry and binds the server,
 * runs pre-configuration, then parks the main thread. Failures end the JVM through System.exit:
 * code 1 for a bad port or an agent already running, 2 when the registry cannot be created, 3 for
 * everything else.
 */
public class NodeStarterClient {
	private NodeStarterClient() {}
	
	public static void main(String[] args) {
		NodeStarterClient client = null;
		
		client = new NodeStarterClient();
		try {
			client.go(args);
			
		} catch (Exception e) {
			System.out.println("Error: Problem Starting NodeServer");
			e.printStackTrace();
			System.out.flush();
			System.err.flush();
			// Any exception escaping go() ends here with exit code 3.
			System.exit(3);
		}
		
	}
	
	private void go(String[] args) throws Exception{
		// EJS_HOME is the configuration root, and the same value becomes the base of the
		// startup-log directory below.
		String strConfPath = System.getProperty("EJS_HOME");
		ResourceFactory rrf = null;
		String ejsHost =
			null;
		String strRmiPort = null;
		
		int nRmiPort = 0;
		PrintStream ps =
			null;
		Registry mainRegistry = null;
		NodeServerInf server = null;
		String serviceName = null;
		File f;
		
		// The factory must be initialized and loaded before getInstance and before the host and
		// port lookups below.
		ResourceFactory.initInstance(strConfPath, ResourceFactory.RFactoryType.AGENT);
		rrf = ResourceFactory.getInstance();
		rrf.loadResources(true);
		
		ejsHost = rrf.getHostName();
		strRmiPort = String.valueOf(rrf.getNodeRmiPort());
		try {
			// strRmiPort is kept as a string because the rebind URL below is built from it.
			nRmiPort = Integer.valueOf(strRmiPort).intValue();
		} catch (NumberFormatException nfe) {
			StartupLog.getInstance().logError("Registry Port number Not Valid Format", nfe);
			
			System.exit(1);
		}
		
		/////////////////////////////
		// create the root dir
		try {
			// Example: with host "node1" this gives <EJS_HOME>/EJS-DATA/startup-log/node1, one
			// directory per host.
			strConfPath =
				strConfPath + ResourceFactory.FILESEP + "EJS-DATA" + ResourceFactory.FILESEP +
					"startup-log" + ResourceFactory.FILESEP + ejsHost;
			
			f =
				new File(strConfPath);
			if(! f.exists()) {
				boolean bRet =
					f.mkdirs();
				// Either way this ends in exit code 3: the catch below takes it if it is
				// unchecked, otherwise main does.
				if(! bRet) {
					throw new PreStartupException("Could not make Agent root dir=" + strConfPath);
				}
			}
		} catch(RuntimeException rt) {
			rt.printStackTrace();
			rt.printStackTrace();
			System.out.flush();
			System.err.flush();
			System.exit(3);
		}
		
		strConfPath += ResourceFactory.FILESEP;
		
		/////////////////////////////
		
		//////////////
		// Setup startup log location for startup recording
		try {
			String strStartLog =
				strConfPath + ResourceFactory.FILESEP + "startup-agent-log.txt";
			
			File f1 =
				new File(strStartLog);
			
			// An existing log is emptied, so the file only ever holds the current startup.
			if(! f1.exists()) {
				boolean bRet =
					f1.createNewFile();
				if(! bRet) {
					throw new PreStartupException("Could not create Agent STARTUP_LOG_FILE=" +
						strStartLog);
				}
				
			}
			// truncate the existing startup log
			else {
				RandomAccessFile raFile =
					new RandomAccessFile(f1, "rw");
				raFile.setLength(0L);
				raFile.close();
			}
			
			// Append mode on a file that was just created or truncated, so writing starts at an
			// empty file.
			ps = new PrintStream(new FileOutputStream(f1.getPath(), true));
			
		} catch(Exception ex) {
			ex.printStackTrace();
			System.out.flush();
			System.err.flush();
			System.exit(3);
		}
		
		// StartupLog must be initialized before any logMsg or logError call below. After the next
		// two lines, stdout and stderr also go to this file.
		StartupLog.initInstance(ps);
		StartupLog.getInstance().logMsg("Agent " + ResourceFactory.getInstance().getHostName() + " initializing");
		System.setErr(ps);
		System.setOut(ps);
		
		//////////////
		// create the RMI registry
		mainRegistry = null;
		
		//////////////
		// Check if a registry has already been created which would occur
		// on this server
		//
		// Could also be the case you started this agent with differnt
		// port numbers and the call to start the agent via rmi
		// is failing b/c that port already has a registry (namely the other agent)
		//
		// If so then a specific exception should be thrown?
		// Else a different runtime excption should be thrown / and
		// caught properly
		//
		// This is to simply prevent from doing that which would allow
		// a registry to be created
		//
		mainRegistry = null;
		// If something is already bound as JSNODESERVER at this host and port, another agent owns
		// it, so exit with code 1. Any exception here, such as no registry or nothing bound, means
		// startup continues.
		try {
			mainRegistry =
				LocateRegistry.getRegistry(ResourceFactory.getInstance().getHostName(), nRmiPort);
			server =
				(NodeServerInf)mainRegistry.lookup("JSNODESERVER");
			
			StartupLog.getInstance().logError("Another JS Agent Server is Already Initialized");
			System.exit(1);
			
		} catch(Exception e) {
			// empty so as to skip below
		}
		
		//////////////
		// create the RMI registry
		mainRegistry = null;
		// createRegistry throws if the port is already taken, and that ends with exit code 2.
		try {
			// if the registry has not been previous create then
			// this will create one
			// if the reg was created, then it will throw an exception
			mainRegistry =
				LocateRegistry.createRegistry(nRmiPort);
		} catch(Exception iex) {
			StartupLog.getInstance().logError("Agent Server Registry Failed to Load", iex);
			
			System.exit(2);
		}
		
		server = null;
		serviceName = null;
		try {
			// create the control instance / the server for hte agent
			server =
				new NodeServerImp();
			
			// This name must match the one looked up in the probe above.
			serviceName = "JSNODESERVER";
			// rmi bind
			Naming.rebind("//" + rrf.getHostName() + ":" + strRmiPort + "/" +
				serviceName, server);
			
			// initialize the server object
			server.init();
			
		}
		// catch all standard exceptions
		catch(Exception genex) {
			// exit after dealing with server creation/init exception
			
			StartupLog.getInstance().logError("Failed to initalize Agent Server", genex);
			try {
				// On failure, the name is unbound only if it was set, and the server is
				// force-unexported even if calls are in progress. Errors during this cleanup are
				// ignored because exit follows.
				if(mainRegistry != null) {
					// if you were able to get a running agent,then
					if(serviceName != null) {
						mainRegistry.unbind(serviceName);
					}
					
					UnicastRemoteObject.unexportObject(server, true);
				}
			} catch(Exception e) {
			}
			
			System.exit(3);
		}
		
		// lastly call the local AgentServer preConfiguration
		try {
			StartupLog.getInstance().logMsg("Agent Server pre-configuration starting on " + ejsHost);
			// Runs only after the server is bound, so the RMI object is already reachable during
			// configuration.
			NodeStarterClient.this.preConfiguration();
			StartupLog.getInstance().logMsg("Agent Server pre-configuration complete");
		} catch(Exception genex) {
			System.out.println("Error: Problem during pre configuration on " + ejsHost);
			genex.printStackTrace();
			System.out.flush();
			System.err.flush();
			
			System.exit(3);
		}
		
		//park the non-Daemon(meaning agent-client) so that the JVM will use the daemon thread
		//as a guage...namely when it exits everything dies and the JVM exits...so do not
		//have it die
		try {
			// Keeps the main thread parked. An exception here, such as an interruption, exits with
			// code 3.
			synchronized(this) {
				this.wait();
			}
		} catch(Exception exE) {
			StartupLog.getInstance().logError("Agent Server Exited on " + ejsHost, exE);
			System.exit(3);
		}
		
	}
	
	/**
	 * Loads server settings, takes a new run id, clears this node's earlier status rows, then
	 * records the engine as running or idle. Every failure is logged and rethrown as
	 * StartupException, which makes the caller exit with code 3.
	 */
	private void preConfiguration() throws Exception {
		long pidKey =
			-1;
		
		DbConnection oAdminCon =
			null;
		
		try {
			// Both configuration parts must run before getDriver is used below.
			ResourceFactory.getInstance().serverConfigPart1();
			ResourceFactory.getInstance().serverConfigPart2();
			StartupLog.getInstance().logMsg("loaded settings\nconfigured debug\nsetup licensing\n" +
				"created db driver");
			
			try {
				oAdminCon =
					ResourceFactory.getInstance().getDriver().getDbConnection();
				StartupLog.getInstance().logMsg("Grabbed new DB connection one");
				
			} catch(Exception e) {
				StartupLog.getInstance().logError("Failed to get db con for startup usage", e);
				//shutdown
				throw new StartupException();
			}
			
			try {
				// Sequence 9 supplies the run id. It is stored on NodeInstance and written into
				// the engine-status row below.
				pidKey =
					SeqKeeper.getNextSeq(oAdminCon, 9);
				NodeInstance.getInstance().setNodeRunID(pidKey);
				StartupLog.getInstance().logMsg("Created run id=" + pidKey);
			} catch(Exception e) {
				StartupLog.getInstance().logError("Failed to create new Agent enginestatus run id", e);
				//shutdown
				throw new StartupException();
			}
			
			NodeEngineStatusTable nodeEngStat =
				new NodeEngineStatusTable();
			
			// The cleanup for this node id runs across all three status tables before the new
			// status row is written below.
			try {
				//clean up records by engine name...b/c that is the domain of an engine
				nodeEngStat.cleanUpOnStartUp(oAdminCon, ResourceFactory.getInstance().getNodeID());
				
				//clean up records by engine name from all other status tables
				//since as it is, engine status and other tables are 1:1
				StatusTable statT =
					new StatusTable();
				statT.cleanUpOnStartUp(oAdminCon, ResourceFactory.getInstance().getNodeID());
				
				OpStatusTable opStatT =
					new OpStatusTable();
				opStatT.cleanUpOnStartUp(oAdminCon, ResourceFactory.getInstance().getNodeID());
				
				StartupLog.getInstance().logMsg("Cleaned up prior node Agent engstatus records");
			} catch(Exception e) {
				StartupLog.getInstance().logError("Failed to cleanup prior node enstatus records", e);
				//shutdown
				throw new StartupException();
			}
			
			// When idle-at-startup is set, the engine is recorded as idle and the server container
			// is never started.
			if(! ResourceFactory.getInstance().isPutNodeIdleAtStartup()) {
				StartupLog.getInstance().logMsg("Agent Server beginning startup phase");
				NodeServerContainer nodeSvrCon =
					new NodeServerContainer();
				
				// The running status row is written before startServer is called.
				nodeEngStat.startEngineRunning(pidKey, oAdminCon, ResourceFactory.getInstance()
					.getHostName(), true, ResourceFactory.getInstance().getHostName(),
					ResourceFactory.getInstance().getNodeID());
				
				nodeSvrCon.startServer(oAdminCon);
			} else {
				nodeEngStat.startEngineIdling(pidKey, oAdminCon, ResourceFactory.getInstance()
					.getHostName(), false, ResourceFactory.getInstance().getHostName(),
					ResourceFactory.getInstance().getNodeID());
				StartupLog.getInstance().logMsg("Agent Server going into IDLE state");
			}
			if(oAdminCon != null) {
				oAdminCon.close();
			}
			
		} catch(ConfigPropertiesException ce) {
			StartupLog.getInstance().logError(
				"Startup failure: ResourceFactory system-conf.properties Not Valid - " +
					ce.getMessage(), ce);
			
			throw new StartupException();
		} catch(Exception e) {
			StartupLog.getInstance().logError("Startup failure: ResourceFactory initialization failure:",
				e);
			
			throw new StartupException();
		}
		
	}
	
}
