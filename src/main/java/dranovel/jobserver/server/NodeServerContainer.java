/*
 * Brings up an agent server node. startServer marks NodeInstance STARTING_UP, records the
 * connection and node id, and runs initialize. It returns 0 on success and 1 if anything throws.
 * initialize works in a fixed order: server configs, the Muftah check, the engine record, a
 * per-run sys log, the root logger handler, the shared DB connection, the shutdown hook,
 * background threads, optional Mule loading, the shared class loader and the container listener.
 * It ends with createNodeWbMgr, which builds and starts the manager from DB data and hands it to
 * NodeInstance. Failures become StartupException, and a started manager is closed again.
 */
package dranovel.jobserver.server;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.core.flow.LazyProcessor;
import dranovel.jobserver.core.flow.NodeEngineStatusTable;
import dranovel.jobserver.core.flow.NodeQueue;
import dranovel.jobserver.core.flow.NodeWbManager;
import dranovel.jobserver.core.flow.NodeWbMgrDetail;
import dranovel.jobserver.core.flow.PersNodeManager;
import dranovel.jobserver.core.flow.SharedDbCon;
import dranovel.jobserver.core.log.EJHandler;
import dranovel.jobserver.core.log.JobServerEmailHandler;
import dranovel.jobserver.core.log.JobServerLogHandler;
import dranovel.jobserver.core.log.StartupLog;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.CheckRuksawTypeThread;
import dranovel.jobserver.util.ConfigPropertiesException;
import dranovel.jobserver.util.ContainerLogger;
import dranovel.jobserver.util.MuleLoaderUtil;
import dranovel.jobserver.util.ResourceFactory;

/**
 * Main class for the agent server container
 *
 */
public class NodeServerContainer {
	/**
	 * Set from ResourceFactory in startServer before initialize runs, and used by createNodeWbMgr
	 * to load this node's agents.
	 */
	private long _lNodeID = -1;
	private DbConnection _oDbCon = null;
	/**
	 * Read only by initialize's failure cleanup.
	 */
	private NodeWbManager _oStartingNodeWbMgr = null;
	
	/**
	 * Errors are printed to stderr and never rethrown, so the caller must act on the returned
	 * code.
	 */
	public synchronized int startServer(DbConnection oDbCon) {
		NodeInstance.getInstance().setStartingUp();

		// Stays 1 unless initialize returns normally.
		int iRetVal = 1;
		_oDbCon = oDbCon;
			
		try {
			_lNodeID = ResourceFactory.getInstance().getNodeID();		
			
			initialize();
			iRetVal = 0;
		}
		catch(PreStartupException oEx1) {
			System.err.println("Can't handle this startup error - exiting.... " + oEx1.getMessage());
			oEx1.printStackTrace();
		}
		catch(StartupException oEx2) {
			System.err.println("Startup sequence has failed - exiting....." + oEx2.getMessage());
			oEx2.printStackTrace();
		}
		catch(Exception oExAll) {
			System.err.println("Can't handle this runtime startup error: " + oExAll.toString());
			oExAll.printStackTrace();
		}
		finally {
		}
		
		return(iRetVal);
	}

	/**
	 * organizes all of the sub-initialization calls in the correct order
	 */
	private void initialize() throws StartupException, PreStartupException, Exception {
		final String strRoot = ResourceFactory.getInstance().getRootPath();
		final String strEjsDirBase = strRoot + ResourceFactory.FILESEP + "EJS-DATA";
		final String strEjsNodeDirBase = strEjsDirBase + ResourceFactory.FILESEP ;
		
		boolean bException = true;
		
		//serverConfigPart2 - read-in the server configs
		try {
			// Reads the server configs before any other step; any exception here is rethrown as a
			// StartupException.
			ResourceFactory.getInstance().serverConfigPart2();
		}
		catch(ConfigPropertiesException oCPE) {
			System.err.println("ResourceFactory initialization failure: system-conf.properties Not Valid - " + oCPE.getMessage());
			throw new StartupException(oCPE);
		}
		catch(Exception oEx) {
			System.err.println("ResourceFactory initialization failure: " + oEx.getMessage());
			throw new StartupException(oEx);
		}
		
		// An invalid Muftah stops startup after its parse message is logged.
		if (ResourceFactory.getInstance().getMuftah().isMuftahValid()) {
			StartupLog.getInstance().logMsg("License found and is valid");
		}
		else {
			StartupLog.getInstance().logError("License not valid - " + ResourceFactory.getInstance().getMuftah().muftahParseMsg());
			throw new StartupException();
		}
		
		StartupLog.getInstance().logMsg("License type - " + ResourceFactory.getInstance().getMuftah().getLicenseTypeInfo());
		
		NodeEngineStatusTable oNTable = null;
		// The run id is read here, not assigned; it names both the engine record update and the
		// sys log file.
		long lNodeRunID = NodeInstance.getInstance().getNodeRunID();
		
		//update the NodeEngineStatusTable db record.
		//This now sets this JS to running state during startup.
		updateNodeRecord(lNodeRunID, _oDbCon);		

		//set up SysLog
		JobServerLogHandler oSysLogHandler = null;
		JobServerEmailHandler oEmailHandler = new JobServerEmailHandler();

		try {
			// Example: run id 42 gives <root>/EJS-DATA/node-log/<nodeId>/sys-log-42.txt, so each
			// run writes its own file.
			String strLog = ResourceFactory.getInstance().getRootPath() + ResourceFactory.FILESEP +
							"EJS-DATA" + ResourceFactory.FILESEP +
							"node-log" + ResourceFactory.FILESEP + ResourceFactory.getInstance().getNodeID();
		
			File oFile = new File(strLog);
			// Startup fails only when the directory is missing and cannot be created.
			if (!oFile.exists() && !oFile.mkdirs()) {
				StartupLog.getInstance().logError("Could NOT create NODE_LOG_DIR=" + strLog);
				throw new StartupException();
			}

			strLog = strLog + ResourceFactory.FILESEP + "sys-log-" + lNodeRunID + ".txt";
		
			oSysLogHandler = new JobServerLogHandler(strLog);
			SysLog.initInstance(oSysLogHandler, oEmailHandler, lNodeRunID);
			ContainerLogger.initialize(oSysLogHandler, oEmailHandler);
		}
		catch (IOException oIO) {
			StartupLog.getInstance().logError("Failure to create Node SYS_LOG_DIR or SYS_LOG_FILE", oIO);
			throw new StartupException();
		}
		
		StartupLog.getInstance().logMsg("Agent Server initializing on " + ResourceFactory.getInstance().getHostName());
		SysLog.getInstance().logMsg("Agent Server initializing on " + ResourceFactory.getInstance().getHostName());

		//set up node EJHandler on the root logger
		EJHandler oEJHandler = new EJHandler(oSysLogHandler);
		ResourceFactory.getInstance().setEJHandler(oEJHandler);
		// Records from loggers that pass up to the root logger reach EJHandler, and the root level
		// becomes INFO.
		Logger.getLogger("").addHandler(oEJHandler);
		Logger.getLogger("").setLevel(Level.INFO);
		
		//initialize SharedDbCon after SysLog is set up
		SharedDbCon.getInstance(); 
		
		//Initialize the shutdown hook
		Runtime.getRuntime().addShutdownHook(new NodeJSShutdownHook());

		//start-up the Node Heartbeat Thread
		NodeHeartbeatCheckThread.initInstance(SharedDbCon.getInstance().getDbWrapperReader(),
				SharedDbCon.getInstance().getDbWrapperWriter(), ResourceFactory.getInstance().getNodeID(), 60);
		NodeHeartbeatCheckThread.getInstance().start();
		
		//start-up the CheckRuksawTypeThread
		new CheckRuksawTypeThread().start();
		
		//initialize the LazyProcessor
		LazyProcessor.getInstance();
		LazyProcessor.getInstance().start();
		StartupLog.getInstance().logMsg("Started LazyProcessor");

		//initialize the container with Mule loader if available
		if (ResourceFactory.getInstance().isMuleAvailable()) {
			ClassLoader oMuleFullLoader = null;

			try {
				// The Mule loader is built on the current context loader; a bad JAR URL stops
				// startup.
				oMuleFullLoader = MuleLoaderUtil.loadJSContainerMuleJARs(Thread.currentThread().getContextClassLoader(), true, false);
				ResourceFactory.getInstance().setMuleFullClassLoader(oMuleFullLoader);
			}
			catch (MalformedURLException oIgnore) {
				StartupLog.getInstance().logError("Problem loading Mule JARs", oIgnore);
				throw new StartupException();
			}
			
		}
		
		//initialize the muleclient initialize thread
		if (ResourceFactory.getInstance().isMuleClientInitialize()) {			
			MuleClientInitializeThread oMuleClientThread = new MuleClientInitializeThread();

			oMuleClientThread.execute(ResourceFactory.getInstance().getMuleFullClassLoader());
			// join waits for the client thread to end, so the error and client checks below see
			// its final outcome.
			oMuleClientThread.join();

			StartupLog.getInstance().logMsg("MuleClient context initialized");

			if (oMuleClientThread.isError() == true || ResourceFactory.getInstance().getMuleClient() == null)
				throw new StartupException("MuleClient Contenxt initialize Error");
		}
		else {
			StartupLog.getInstance().logMsg("MuleClient context NOT initialized");
		}
				
		// The shared loader is built from the Mule loader when isMuleUseCLForTasklet is set,
		// otherwise from the context loader, and is kept in ResourceFactory.
		ClassLoader oSharedClassLoader = null;
		
		//Adopt the ClassLoader that we'll use for the life of the JobServer
		if (ResourceFactory.getInstance().isMuleUseCLForTasklet())
			oSharedClassLoader = ServerContainerUtil.createSharedJSContainerClazzLoader(ResourceFactory.getInstance().getMuleFullClassLoader());
		else
			oSharedClassLoader = ServerContainerUtil.createSharedJSContainerClazzLoader(Thread.currentThread().getContextClassLoader());
		
		ResourceFactory.getInstance().setJobServerSharedClassLoader(oSharedClassLoader);
		
		//call JSContainerStartupListener
		String strContainerInitResult = ServerContainerUtil.initalizeContainer(ResourceFactory.getInstance().getJobServerSharedClassLoader(), 2);
		// A null result means no listener ran, which is not treated as an error.
		if (strContainerInitResult != null)
			StartupLog.getInstance().logMsg("Found and executed Node JVM ContainerStartupListener: " + strContainerInitResult);
		
		//Create the NodeWbMgr and AgentWbs
		NodeWbManager oNodeWbMgr = null;
		
		// bException starts true, so a StartupException from createNodeWbMgr, which the
		// RuntimeException catch below does not take, still leads to the close in finally.
		try {
			oNodeWbMgr = createNodeWbMgr(_oDbCon);

			bException = false;
		} 
		catch (RuntimeException oExAll) {
			bException = true;
			System.err.println("Failure starting up NodeWbManager - shutting them back down");
			throw new StartupException(oExAll);
		}
		finally {
			// oNodeWbMgr is set only on success, when bException is false, so on failure this
			// closes _oStartingNodeWbMgr if the manager reached start().
			if (bException == true)
				if (oNodeWbMgr != null)
					oNodeWbMgr.close(); 
				else if (_oStartingNodeWbMgr != null)
					_oStartingNodeWbMgr.close();
		}


		SysLog.getInstance().logMsg("Agent Server startup complete " + ResourceFactory.getInstance().getHostName());
	}
	
	private NodeWbManager createNodeWbMgr(DbConnection oDbCon) throws StartupException {
		//load the node details from the DB and create the NodeWbManager with its agents and queue
		try {
			PersNodeManager oPersNodeMgr = new PersNodeManager();

			// Node details are looked up by this host's name.
			NodeWbMgrDetail oNodeWbMgrDetails = oPersNodeMgr.getNodeWbMgrDetailByHostname(oDbCon, ResourceFactory.getInstance().getHostName());
			// The third argument is true when the node's DB record is not active.
			NodeWbManager oNewNodeWbMgr = new NodeWbManager(oNodeWbMgrDetails.getHostname(), oNodeWbMgrDetails.getNodeID(), !oNodeWbMgrDetails.isActive());
			// The manager is set up, then given its agents, then started with a queue built around
			// it.
			oNewNodeWbMgr.setup();		

			//create all of the agent wbs with the info from the DB
			oNewNodeWbMgr.loadAgents(oPersNodeMgr.getAgentInfoListByNode(oDbCon, _lNodeID));

			NodeQueue oNodeQueue = new NodeQueue(oNewNodeWbMgr);
			oNewNodeWbMgr.start(oNodeQueue);
			// Kept from here on so a failure below can close the started manager; before start()
			// it has no threads, and close() would throw on its missing queue.
			_oStartingNodeWbMgr = oNewNodeWbMgr;

			// Sets NodeInstance to RUNNING with this manager and queue, after which shutdown
			// requests act on them.
			NodeInstance.getInstance().startup(oNewNodeWbMgr, oNodeQueue);

			return(oNewNodeWbMgr);
		}
		catch (SQLException oSQLEx) {
			StartupLog.getInstance().logError("Failed to read node info from DB", oSQLEx);
			throw new StartupException();
		}
	}

	/**
	 * Any exception is logged to StartupLog, since SysLog is not set up yet, and becomes a
	 * StartupException.
	 */
	private void updateNodeRecord(long lNodeRunID, DbConnection oDbCon) throws StartupException {
		try {		
			NodeEngineStatusTable oStatusTable = new NodeEngineStatusTable();
			
			oStatusTable.updateEngineToRunning(lNodeRunID, oDbCon);
			StartupLog.getInstance().logMsg("Updated new node engstatus record JobServer run id=" + lNodeRunID);
		} 
		catch (Exception oExAll) {
			StartupLog.getInstance().logError("Failed to update new node engstatus record", oExAll);
			throw new StartupException();
		}
	}
}
