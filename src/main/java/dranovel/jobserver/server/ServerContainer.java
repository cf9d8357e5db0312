package dranovel.jobserver.server;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.access.TaskBeanAccess;
import dranovel.jobserver.core.flow.DbLoader;
import dranovel.jobserver.core.flow.DependRuleFinder;
import dranovel.jobserver.core.flow.EngineStatusTable;
import dranovel.jobserver.core.flow.LazyLoader;
import dranovel.jobserver.core.flow.LazyProcessor;
import dranovel.jobserver.core.flow.NodeEngineStatusTable;
import dranovel.jobserver.core.flow.OneAtTimeCache;
import dranovel.jobserver.core.flow.Queue;
import dranovel.jobserver.core.flow.RunIdCounter;
import dranovel.jobserver.core.flow.Scheduler;
import dranovel.jobserver.core.flow.SharedDbCon;
import dranovel.jobserver.core.flow.StatusTable;
import dranovel.jobserver.core.flow.SuperScheduler;
import dranovel.jobserver.core.flow.WbMaster;
import dranovel.jobserver.core.log.EJHandler;
import dranovel.jobserver.core.log.JobServerEmailHandler;
import dranovel.jobserver.core.log.JobServerLogHandler;
import dranovel.jobserver.core.log.StartupLog;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.CheckRuksawTypeThread;
import dranovel.jobserver.util.CheckUnauthorizedJSThread;
import dranovel.jobserver.util.ConfigPropertiesException;
import dranovel.jobserver.util.ContainerLogger;
import dranovel.jobserver.util.MuleLoaderUtil;
import dranovel.jobserver.util.ResourceFactory;

/**
 * ServerContainer is a singleton which acts as the container for JobServer. It
 * is responsible for starting and stoping all server components. There is only
 * one instance of ServerContainer per application.
 */
public class ServerContainer {

	// Create the only ServerObject
	private static ServerContainer _oSelf = null;

	// Handler attached to the root logger by the last startup
	private static EJHandler _oRootLogHandler = null;

	public final static int MODE_ALL_ENABLED = 1;

	public final static int MODE_ALL_DISABLED = 2;

	public final static int MODE_QUEUE_ENABLED = 3;

	public final static int MODE_SCHED_ENABLED_QUEUE_DISABLED = 4;

	public boolean _bServerStarted = false;

	/**
	 * Normal running state indicating server is not on its way to a shutdown.
	 */
	public final static int RUNNING_NA = 1;

	/**
	 * Graceful shutdown state indicating server is on its way to a graceful
	 * shutdown.
	 */
	public final static int RUNNING_GSTOP = 2;

	/**
	 * Immediate shutdown state indicating server is on its way to an immediate
	 * shutdown.
	 */
	public final static int RUNNING_XSTOP = 3;

	private boolean _bIsPreConfigured = false;

	private boolean _bMarkForPermShutdown = false;

	private boolean _bIsManualStartup = true;

	private boolean _bPrevProcEnabled = true;

	private boolean _bPrevSchedEnabled = true;

	private long _lEngineStartupID = -1;

	private RMIUtil _oRmiUtil = null;

	// -----------------------------------------------------------------
	// For referencing the server container's state

	private int _iMode = MODE_ALL_ENABLED;

	/** Indicates the shutdown state of the container */
	private int _iRunning = RUNNING_NA;

	/* Startup config flag */
	private boolean _bStartWithPreviousServerState = false;

	/* Keep track of when the container object has been initialized */
	private Date _dtContainerInitTime = new Date();

	/**
	 * Flag to signal if minimal shutdown logic in the shutdown hook code should
	 * be execute.
	 */
	private boolean _bMinimalShutdownHookLogic = false;

	/* Info msg on retry jobs for cache WARNING */
	private String _stWarningMsgsOfFailedRetryJobs = null;

	/**
	 * A static method to get this object
	 */
	public static ServerContainer getInstance() {
		// The instance is created on the first call, and later calls return the same object.
		if (_oSelf == null) {
			_oSelf = new ServerContainer();
		}
		return _oSelf;
	}

	/*
	 * Constructor private
	 */
	private ServerContainer() {
	}

	/**
	 * Indicate previous Job Processing engine setting. This will be used for
	 * auto startup of the JobServer.
	 */
	public void setPrevProcEnabled(boolean bPrevProcEnabled) {
		_bPrevProcEnabled = bPrevProcEnabled;
	}

	/**
	 * Indicate previous Scheduler engine setting. This will be used for auto
	 * startup of the JobServer.
	 */
	public void setPrevSchedEnabled(boolean bPrevSchedEnabled) {
		_bPrevSchedEnabled = bPrevSchedEnabled;
	}

	/**
	 * Indicate the startup id of the current JobServer run
	 */
	public void setEngineStartupID(long lEngineStartupID) {
		_lEngineStartupID = lEngineStartupID;
	}

	/**
	 * Get the startup id of the current JobServer run
	 */
	public long getEngineStartupID() {
		return _lEngineStartupID;
	}

	/**
	 * checks whether this JobServer is supposed to be shutdown right after
	 * startup due to pre-configured setting such as scheduling disabled and job
	 * processing is disabled and few other conditions.
	 */
	public boolean isPreConfigured() {
		return _bIsPreConfigured;
	}

	/**
	 * set the flag to indicate this JobServer is supposed to be shutdown right
	 * after startup
	 */
	public void setPreConfigured() {
		_bIsPreConfigured = true;
	}

	/**
	 * Minimal shutdown hook logic flag check
	 */
	public boolean isMinimalShutdownHookLogic() {
		return _bMinimalShutdownHookLogic;
	}

	RMIUtil getRMIUtil() {
		return _oRmiUtil;
	}

	/**
	 * The method called by graceful shutdown startup. If the server is already
	 * running, the method returns with no execution.
	 */
	public synchronized void gStartServer() throws StartupException,
			PreStartupException, Exception {
		// Starts with both scheduling and job processing disabled. A call while the server is
		// already started does nothing.
		if (!_bServerStarted) {
			setMode(ServerContainer.MODE_ALL_DISABLED);
			initStartup();
		}
	}

	/**
	 * The method called by full startup. Validations are not done here, any
	 * validations should be done in the calling method before calling this
	 * method. If the server is already running, the method returns with no
	 * execution.
	 */
	public synchronized void startServer() throws StartupException,
			PreStartupException, Exception {
		if (!_bServerStarted) {
			setMode(ServerContainer.MODE_ALL_ENABLED);
			initStartup();
		}
	}

	/**
	 * The method called by full startup. Scheduling will be disable on
	 * startup. Validations are not done here, any validations should be done
	 * in the calling method before calling this method. If the server is
	 * already running, the method returns with no execution.
	 */
	public synchronized void disableSchedStartServer() throws StartupException,
			PreStartupException, Exception {
		if (!_bServerStarted) {
			setMode(ServerContainer.MODE_QUEUE_ENABLED);
			initStartup();
		}
	}

	/**
	 * The method called by graceful shutdown startup. If the server is already
	 * running, the method returns with no execution.
	 */
	public void gStartWithPreviousState() throws StartupException,
			PreStartupException, Exception {
		// With no argument, the startup counts as manual, so the existing engstatus row is updated
		// rather than a new one inserted.
		gStartWithPreviousState(true);
	}

	/**
	 * The method called by graceful shutdown startup. If the server is already
	 * running, the method returns with no execution.
	 */
	public synchronized void gStartWithPreviousState(boolean bManualStartup)
			throws StartupException, PreStartupException, Exception {
		// No mode is set here. initStartup derives it from the flags given to setPrevProcEnabled
		// and setPrevSchedEnabled.
		if (!_bServerStarted) {
			_bIsManualStartup = bManualStartup;
			_bStartWithPreviousServerState = true;
			initStartup();
		}
	}

	/**
	 * Starts graceful shutdown. Locks the queue, stops the schedulers and
	 * hands over to a shutdown monitor thread. The call will terminate if
	 * server is not running.
	 */
	public synchronized void gShutdown() {

		if (!_bServerStarted) {
			// Can't shutdown what's not running
			return;
		}
		// check if already doing a gShutdown
		if (getRunning() == ServerContainer.RUNNING_NA) {
			SysLog.getInstance().logMsg(
					"Starting Graceful Shutdown process");
			SysLog.getInstance().logMsg("Server going into Gracefull Shutdown");

			// Shutdown LazyLoader
			LazyLoader.getInstance().close();
			LazyLoader.getInstance().shutdown();

			SuperScheduler oSuperSched = null;
			ArrayList<Scheduler> arrSchedulers = null;

			// Try to shutdown scheduler
			Queue.getInstance().lock();

			// The queue is locked before the schedulers stop, so nothing is dispatched while they
			// wind down.
			oSuperSched = SuperScheduler.getInstance();
			try {
				Thread oThread = null;
				arrSchedulers = oSuperSched.getSchedulers();
				Scheduler oSched = null;
				for (Iterator<Scheduler> oIterator = arrSchedulers.iterator(); oIterator
						.hasNext();) {
					oSched = oIterator.next();
					oThread = oSched.getSchedulerThread();
					oSched.shutDown();
					// Wakes a scheduler still waiting for its start time; it sees the shutdown
					// flag and exits without a scan.
					oSched.wakeUpSched();
					// Each scheduler thread is joined in turn, so this synchronized call blocks
					// until every scheduler thread has exited.
					oThread.join();
				}
				SysLog.getInstance().logMsg("Scheduler Shutdown");
			} catch (Exception e) {
				// A failure while stopping the schedulers is only logged. The state still moves to
				// RUNNING_GSTOP and the monitor thread still starts.
				SysLog.getInstance().logError(e);
			}

			// The state changes only after the schedulers have stopped. A second gShutdown
			// arriving in the meantime waits on the lock and then sees RUNNING_GSTOP.
			setRunning(ServerContainer.RUNNING_GSTOP);

			new ShutdownMonitorThread(4)
					.start();
		} else if (getRunning() == ServerContainer.RUNNING_GSTOP) {
			SysLog.getInstance().logMsg("Already in Graceful Shutdown");
		} else {
			SysLog.getInstance().logMsg("Already in Immediate Shutdown");
		}
	}

	/**
	 * Marks JS as being in the process of shutting down due to a corrupted
	 * jobQueue perm file.
	 */
	public void markForPermShutdown() {
		_bMarkForPermShutdown = true;

	}

	/*
	 * checks if JS in the process of shutting down due to corrupted permfile.
	 */
	public boolean isMarkForPermShutdown() {
		return _bMarkForPermShutdown;
	}

	/**
	 * Starts immediate shutdown by handing over to a shutdown monitor thread.
	 * This method should return immediately. The call will terminate if server
	 * is not running.
	 */
	public synchronized void xShutdown() {
		if (!_bServerStarted) {
			// Can't shutdown what's not running
			return;
		}
		// Only an immediate shutdown already in progress is rejected. A graceful shutdown in
		// progress is escalated to RUNNING_XSTOP.
		if (getRunning() == ServerContainer.RUNNING_XSTOP) {
			SysLog.getInstance().logMsg("Already in Immediate Shutdown mode");
			return;
		}
		SysLog.getInstance()
				.logMsg("Starting Immediate Shutdown process");
		SysLog.getInstance().logMsg("Server going into Immediate Shutdown");

		setRunning(ServerContainer.RUNNING_XSTOP);

		// This call stops no schedulers itself. It returns as soon as the monitor thread has been
		// started.
		new ShutdownMonitorThread(3)
				.start();
	}

	/**
	 * Stops all services. Currently does nothing.
	 */
	private synchronized void stopServices() {
	}

	/**
	 * Stops the local services.
	 */
	private synchronized void stopLocalServices() {
		Queue.destroy();
		SuperScheduler.closeInstance();
		LazyLoader.getInstance().close();
	}

	/**
	 * Terminates the current instance, marks the server as stopped and drops
	 * the singleton.
	 */
	public static synchronized void closeInstance() {
		// After this call getInstance builds a new container with default fields, including a
		// fresh init time and MODE_ALL_ENABLED.
		if (_oSelf != null) {
			_oSelf.terminate();
			_oSelf._bServerStarted = false;
			_oSelf = null;
		}
	}

	/**
	 * Sets the JobServer startup mode.
	 */
	public synchronized void setMode(int iMode) {
		_iMode = iMode;
	}

	/**
	 * Retreives the mode which the JobServer executed for the current
	 * execution. Return values can be one of ServerContainer.MODE_ALL_ENABLED,
	 * ServerContainer.MODE_ALL_DISABLED, ServerContainer.MODE_QUEUE_ENABLED,
	 * ServerContainer.MODE_SCHED_ENABLED_QUEUE_DISABLED
	 */
	public synchronized int getMode() {
		return _iMode;
	}

	/**
	 * Returns server running state - returns true if server is running and not
	 * shutting down
	 */
	public synchronized boolean isServerRunningFully() {
		return (_bServerStarted && _iRunning == ServerContainer.RUNNING_NA);
	}

	/**
	 * Returns server running state - returns true if server is not shutting
	 * down
	 */
	public synchronized boolean isServerRunningNormal() {
		return (_bServerStarted && _iRunning == ServerContainer.RUNNING_NA);
	}

	/**
	 * Returns server running state - returns true if server is not shutting
	 * down
	 */
	public boolean isServerRunningNormalNotSync() {
		// This reads the fields without the lock, so it never waits behind a synchronized start or
		// shutdown. The result may lag a concurrent update.
		return (_bServerStarted && _iRunning == ServerContainer.RUNNING_NA);
	}

	/**
	 * Returns server running state - returns true if server is shutting down
	 */
	public synchronized boolean isServerShuttingDown() {
		// True for both RUNNING_GSTOP and RUNNING_XSTOP, but only while the server is marked
		// started.
		return (_bServerStarted && _iRunning != ServerContainer.RUNNING_NA);
	}

	/**
	 * Returns server running state
	 */
	public synchronized boolean isServerRunning() {
		return _bServerStarted;
	}

	/**
	 * Returns server running state without synchronised
	 */
	public boolean isServerRunningNotSync() {
		return _bServerStarted;
	}

	/**
	 * Sets the container "running" mode.
	 */
	public synchronized void setRunning(int iRunning) {
		_iRunning = iRunning;
	}

	/**
	 * Returns the container "running" mode.
	 */
	public synchronized int getRunning() {
		return _iRunning;
	}

	/**
	 * Returns the container "running" mode without synchronization.
	 */
	public int getRunningNotSync() {
		return _iRunning;
	}

	private void terminate() {
		stopServices();
	}

	/**
	 * Get the internal SuperScheduler
	 */
	protected SuperScheduler getSuperScheduler() {
		return SuperScheduler.getInstance();
	}

	/**
	 * Runs every startup step in a fixed order and sets _bServerStarted only as its last
	 * statement. Any StartupException or other exception thrown on the way leaves the server
	 * marked as not started. Errors before the sys-log handler exists go only to StartupLog.
	 */
	private void initStartup() throws StartupException, PreStartupException,
			Exception {

		// the main DB connection used during startup
		DbConnection oDbStartupCon = null;

		// Startup log messages
		String stProblem = null;

		// get things ready

		// needed for file handling for example
		String stRootPath = ResourceFactory.getInstance().getRootPath();
		String stDirPathEJSysLog = null;
		String stDirPathEJData = null;
		String stDirPathEJDataPerm = null;
		String stDirPathEJDataTmp = null;
		String stPathData = stRootPath + ResourceFactory.FILESEP + "EJS-DATA";
		String stPathFull = stPathData + ResourceFactory.FILESEP;

		File oFileDirForSysLog = null;
		File oFileDirForEJData = null;
		File oFileDirForEJDataPerm = null;
		File oFileDirForEJDataTmp = null;
		boolean bCreateFlag = true;

		StartupLog.getInstance().logMsg("Startup in progress....");

		// serverConfigPart2 has to succeed before the license check and the DB connection, since
		// both read from ResourceFactory. A configuration error puts its message in the log. Any
		// other exception is logged under a generic text.
		try {
			// config of stuff can now be done
			ResourceFactory.getInstance().serverConfigPart2();
			// ===============================================================
			StartupLog.getInstance().logMsg("created DBConPool");
		} catch (ConfigPropertiesException ex) {
			stProblem = "ResourceFactory initialization failure: system-conf.properties Not Valid - "
					+ ex.getMessage();
			StartupLog.getInstance().logError(stProblem, ex);
			throw new StartupException();
		} catch (Exception ex) {
			stProblem = "ResourceFactory initialization failure:";
			StartupLog.getInstance().logError(stProblem, ex);
			throw new StartupException();
		}

		// -------------------------------------
		// check the license at this point
		if (!ResourceFactory.getInstance().getMuftah().isMuftahValid()) {
			stProblem = "License not valid - "
					+ ResourceFactory.getInstance().getMuftah()
							.muftahParseMsg();
			StartupLog.getInstance().logError(stProblem);
			throw new StartupException();
		}
		StartupLog.getInstance().logMsg("License found and is valid");
		StartupLog.getInstance().logMsg(
				"License type - "
						+ ResourceFactory.getInstance().getMuftah()
								.getLicenseTypeInfo());

		// Next get a connection which will be used during startup
		try {
			// This single connection is shared by every DB step of startup and is closed when
			// startup ends.
			oDbStartupCon = ResourceFactory.getInstance().getDriver()
					.getDbConnection();
			StartupLog.getInstance().logMsg("Grabbed new DB connection2");
		} catch (Exception e) {
			StartupLog.getInstance()
					.logError("Failed to get db con for startup usage", e);
			throw new StartupException();
		}

		try {

		// Both flags default to enabled. They change only through the restored previous state or
		// through the mode branches below.
		boolean bConProcEnabled = true;
		boolean bConSchedEnabled = true;
		if (_bStartWithPreviousServerState) {
			// We need to restore the last server state before the
			// restart
			bConProcEnabled = _bPrevProcEnabled;
			bConSchedEnabled = _bPrevSchedEnabled;
		} else {
			// We need to start the container based on user config
			// Default values are all enabled.
		}

		// set that the engine is running
		String stHostName = ResourceFactory.getInstance().getHostName();
		long lStartupID = getInstance().getEngineStartupID();

		// The mode is taken from the previous flags, not from the caller. Processing on with
		// scheduling on gives MODE_ALL_ENABLED. Both off gives MODE_ALL_DISABLED. Processing on
		// with scheduling off gives MODE_QUEUE_ENABLED. Processing off with scheduling on gives
		// MODE_SCHED_ENABLED_QUEUE_DISABLED.
		if (_bStartWithPreviousServerState) {

			// check previous state of previous mode and auto-conform to that
			// startup mode
			// update engstatus throw error if unable to - prevent possible new
			// dupliate record
			if (bConProcEnabled && bConSchedEnabled) {
				setMode(ServerContainer.MODE_ALL_ENABLED);
			} else if (!bConProcEnabled && !bConSchedEnabled) {
				setMode(ServerContainer.MODE_ALL_DISABLED);
			} else if (bConProcEnabled && !bConSchedEnabled) {
				setMode(ServerContainer.MODE_QUEUE_ENABLED);
			} else {
				setMode(ServerContainer.MODE_SCHED_ENABLED_QUEUE_DISABLED);
			}

			// updating or adding new engine record
			if (_bIsManualStartup) {
				// A manual restart updates the existing engstatus row for this startup ID. An
				// automatic restart inserts a new row. A failure in either case aborts startup
				// with StartupException.
				updateEngineRecord(lStartupID, oDbStartupCon, stHostName,
						bConSchedEnabled, bConProcEnabled);
			} else {
				createNewEngineRecord(lStartupID, oDbStartupCon, stHostName,
						bConSchedEnabled, bConProcEnabled);
			}

			StartupLog.getInstance().logMsg("Loaded previous engine state");

		} else {

			// Here the mode set by the start method decides the flags, and the defaults above are
			// overwritten. Any mode value other than the three named ones is treated as a normal
			// startup with both flags on.
			if (getMode() == ServerContainer.MODE_ALL_DISABLED) {

				bConSchedEnabled = false;
				bConProcEnabled = false;
				updateEngineRecord(lStartupID, oDbStartupCon, stHostName,
						bConSchedEnabled, bConProcEnabled);

			} else if (getMode() == ServerContainer.MODE_QUEUE_ENABLED) {

				bConSchedEnabled = false;
				bConProcEnabled = true;
				updateEngineRecord(lStartupID, oDbStartupCon, stHostName,
						bConSchedEnabled, bConProcEnabled);

			} else if (getMode() == ServerContainer.MODE_SCHED_ENABLED_QUEUE_DISABLED) {

				bConSchedEnabled = true;
				bConProcEnabled = false;
				updateEngineRecord(lStartupID, oDbStartupCon, stHostName,
						bConSchedEnabled, bConProcEnabled);

			} else {
				// Normal startup

				bConSchedEnabled = true;
				bConProcEnabled = true;
				updateEngineRecord(lStartupID, oDbStartupCon, stHostName,
						bConSchedEnabled, bConProcEnabled);
			}

		}// end is auto startup scenario

		// check if any Q records got read out and updated quiet recover
		try {
			// Queued records are cleaned up before the run counter is loaded and before the queue
			// reloads persisted jobs.
			new StatusTable().cleanupQueuedJobsThatDontExist(oDbStartupCon);
		} catch (SQLException sEx) {
			StartupLog
					.getInstance()
					.logError("Failed cleanup Queued records", sEx);
			throw new StartupException();
		}

		// make sure that the run counter is in sync
		RunIdCounter.getInstance().loadInitialCounter(oDbStartupCon);

		// -------------------------------------
		// Clean up and create ALL directories for this startup
		// -------------------------------------

		// 1.
		// Create the sys log directory
		// Note: if this directory cannot be created, the server should stop

		try {
			// SYS_LOG directory log - Single directory
			stDirPathEJSysLog = stPathFull + "sys-log";
			// mkdir creates only the last path element, so <root>/EJS-DATA must already exist. If
			// the directory is missing and cannot be created, startup stops with StartupException.
			oFileDirForSysLog = new File(stDirPathEJSysLog);
			if (!oFileDirForSysLog.exists()) {
				bCreateFlag = oFileDirForSysLog.mkdir();
				if (!bCreateFlag) {
					StartupLog
							.getInstance()
							.logError(
									"Could NOT create SYS_LOG_DIR="
											+ stDirPathEJSysLog);
					throw new StartupException();
				}
			}
		} catch (RuntimeException e) {
			StartupLog.getInstance().logError("Failure to create SYS_LOG_DIR",
					e);
			throw new StartupException();
		}

		// -------------------------------------
		// 2.
		// Memory active log - for file - to kickstart logging
		// -------------------------------------

		final JobServerLogHandler oHandlerJS;
		final JobServerEmailHandler oJsMailHandler = new JobServerEmailHandler();

		try {
			// This builds the same path as stDirPathEJSysLog plus a per-run file name. For
			// example, startup ID 42 gives .../EJS-DATA/sys-log/sys-log-42.txt. If
			// setEngineStartupID was never called, the ID is -1 and the name is sys-log--1.txt.
			String stFullSysLogFileName = ResourceFactory.getInstance()
					.getRootPath()
					+ ResourceFactory.FILESEP
					+ "EJS-DATA"
					+ ResourceFactory.FILESEP
					+ "sys-log"
					+ ResourceFactory.FILESEP
					+ "sys-log-"
					+ lStartupID
					+ ".txt";
			oHandlerJS = new JobServerLogHandler(stFullSysLogFileName);

			// special event hanlers...
			SysLog.initInstance(oHandlerJS, oJsMailHandler, lStartupID);

			ContainerLogger.initialize(oHandlerJS, oJsMailHandler);
		} catch (IOException e) {
			StartupLog.getInstance().logError(
					"Failure to create SYS_LOG_DIR or SYS_LOG_FILE", e);
			throw new StartupException();
		}

		StartupLog.getInstance().logMsg("SysLog instantiated");

		// SysLog using logger to write to its own log stuff
		SysLog.getInstance().logMsg(
				"JobServer is starting up on "
						+ ResourceFactory.getInstance().getHostName());

		// check if there are any failed jobs in cache - report to admin
		if (_stWarningMsgsOfFailedRetryJobs != null) {
			SysLog.getInstance().logWarn(_stWarningMsgsOfFailedRetryJobs);
		}

		if (ResourceFactory.getInstance().isManualLaunch()) {
			SysLog.getInstance().logMsg(
					"Container/Script Launch Manually at: "
							+ _dtContainerInitTime.toString());
		} else {
			SysLog.getInstance().logMsg(
					"Container/Script Launch Automatically at: "
							+ _dtContainerInitTime.toString());
		}

		if (_bStartWithPreviousServerState) {
			SysLog
					.getInstance()
					.logMsg(
							"JobServer Engine Startup mode: Auto startup - recovered previous state");
		} else {
			SysLog.getInstance()
					.logMsg("JobServer Engine Startup mode: Manual Startup");
		}

		if (_iMode == ServerContainer.MODE_ALL_ENABLED) {
			SysLog.getInstance().logMsg(
					"Startup state: Scheduling enabled, Job Processing enabled");
		} else if (_iMode == ServerContainer.MODE_ALL_DISABLED) {
			SysLog.getInstance().logMsg(
					"Startup state: Scheduling disabled, Job Processing disabled");
		} else if (_iMode == ServerContainer.MODE_QUEUE_ENABLED) {
			SysLog.getInstance().logMsg(
					"Startup state: Scheduling disabled, Job Processing enabled");
		} else {
			SysLog.getInstance().logMsg(
					"Startup state: Scheduling enabled, Job Processing disabled");
		}

		// -------------------------------------
		// 3.
		// Start the thread to check for duplicate JobServer jvm running on the
		// same environment
		// -------------------------------------

		new CheckUnauthorizedJSThread(ResourceFactory.getInstance()
				.getDualInstanceCheckScanTime()).start();
		StartupLog.getInstance().logMsg("Started multi instance check thread");

		// -------------------------------------
		// thread to check the licence type
		// -------------------------------------

		new CheckRuksawTypeThread().start();

		// Adding the EJHandler to the list of destinations at the root level
		final EJHandler fileHandler = new EJHandler(oHandlerJS);
		ResourceFactory.getInstance().setEJHandler(fileHandler);

		// Adding the handler to the root logger ("") routes records from every java.util.logging
		// logger to it. Setting the level to INFO drops FINE and lower records at the root.
		Logger oRootLog = Logger.getLogger("");
		if (_oRootLogHandler != null) {
			oRootLog.removeHandler(_oRootLogHandler);
			_oRootLogHandler.close();
		}
		_oRootLogHandler = fileHandler;
		oRootLog.addHandler(fileHandler);
		oRootLog.setLevel(Level.INFO);

		// -------------------------------------
		// Create the required directory structure for JS
		// -------------------------------------

		// Now create these dirs
		// EJ_DATA = stDirPathEJData
		// PERM_DIR = stDirPathEJDataPerm
		// TMP_DIR = stDirPathEJDataTmp

		try {
			stDirPathEJData = stPathFull + "ej-run";

			oFileDirForEJData = new File(stDirPathEJData);
			if (!oFileDirForEJData.exists()) {
				bCreateFlag = oFileDirForEJData.mkdir();

				if (!bCreateFlag) {
					StartupLog.getInstance().logError(
							"Could NOT create EJ_DATA=" + stDirPathEJData);
					throw new StartupException();
				}
			}

			// File.mkdir creates a single level, so ej-run must exist before perm-data and
			// tmp-data are created under it.
			stDirPathEJDataPerm = stPathFull + "ej-run"
					+ ResourceFactory.FILESEP + "perm-data";
			oFileDirForEJDataPerm = new File(stDirPathEJDataPerm);
			if (!oFileDirForEJDataPerm.exists()) {
				bCreateFlag = oFileDirForEJDataPerm.mkdir();
				if (!bCreateFlag) {
					StartupLog.getInstance().logError(
							"Could NOT create PERM_DIR = "
									+ stDirPathEJDataPerm);
					throw new StartupException();
				}
			}

			stDirPathEJDataTmp = stPathFull + "ej-run"
					+ ResourceFactory.FILESEP + "tmp-data";
			oFileDirForEJDataTmp = new File(stDirPathEJDataTmp);
			if (!oFileDirForEJDataTmp.exists()) {
				bCreateFlag = oFileDirForEJDataTmp.mkdir();
				if (!bCreateFlag) {
					StartupLog.getInstance().logError(
							"Could NOT create TMP_DIR = " + stDirPathEJDataTmp);
					throw new StartupException();
				}
			}

			StartupLog.getInstance().logMsg("EJ_DATA dirs created");

		} catch (RuntimeException e) {
			StartupLog.getInstance().logError(
					"Failure to create EJ_DATA dirs", e);
			throw new StartupException();
		}

		// -------------------------------------
		// initialize Mule
		// -------------------------------------

		ClassLoader oFullRukwasCL = null;
		if (ResourceFactory.getInstance().isMuleAvailable()) {
			try {

				// The Mule class loader is built on the current context class loader. It stays
				// null when Mule is not available, and the Mule server and client steps below then
				// receive null.
				oFullRukwasCL = dranovel.jobserver.util.MuleLoaderUtil
						.loadJSContainerMuleJARs(Thread.currentThread()
								.getContextClassLoader(), true, false);
				ResourceFactory.getInstance().setMuleFullClassLoader(
						oFullRukwasCL);

			} catch (MalformedURLException mE) {
				StartupLog.getInstance().logError(
						"Problem loading Mule JARs", mE);
				throw new StartupException();
			}
		} else {
			StartupLog.getInstance().logMsg("Mule Env NOT available");
			SysLog.getInstance().logMsg("Mule Env NOT available");
		}

		if (ResourceFactory.getInstance().isMuleServerEnabled()) {
			MuleServerConfig oMuleStartup = new MuleServerConfig();
			oMuleStartup.execute(oFullRukwasCL);
			// join waits for the Mule startup thread to finish, so isError is read only after it
			// has completed.
			oMuleStartup.join();
			StartupLog.getInstance().logMsg("Mule Server Started");
			SysLog.getInstance().logMsg("Mule Server Started");
			if (oMuleStartup.isError()) {
				throw new StartupException("Mule Startup Error");
			}
		} else {
			StartupLog.getInstance().logMsg("Mule Server NOT started");
			SysLog.getInstance().logMsg("Mule Server NOT started");
		}

		if (ResourceFactory.getInstance().isMuleClientInitialize()) {
			MuleClientInitializeThread oMuleClientInit = new MuleClientInitializeThread();
			oMuleClientInit.execute(oFullRukwasCL); // init mule context
			oMuleClientInit.join();

			StartupLog.getInstance().logMsg("MuleClient context initialized");
			SysLog.getInstance().logMsg("MuleClient context initialized");

			// Client initialization counts as failed if the thread reports an error or if no
			// MuleClient was registered.
			if (oMuleClientInit.isError()
					|| ResourceFactory.getInstance().getMuleClient() == null) {
				throw new StartupException("MuleClient Contenxt initialize Error");
			}
		} else {
			StartupLog.getInstance().logMsg("MuleClient context NOT initialized");
			SysLog.getInstance().logMsg("MuleClient context NOT initialized");
		}

		// Create the shared class loader for the jobserver jvm and for task
		// beans - based on the Mule class loader or NOT
		ClassLoader oSharedClassLoader = null;
		// Task beans share one class loader. It is based on the Mule loader only when configured
		// to be, otherwise on the current context class loader.
		if (ResourceFactory.getInstance().isMuleUseCLForTasklet()) {
			oSharedClassLoader = ServerContainerUtil
					.createSharedJSContainerClazzLoader(ResourceFactory.getInstance().getMuleFullClassLoader());  
		} else {
			oSharedClassLoader = ServerContainerUtil
					.createSharedJSContainerClazzLoader(Thread.currentThread()
							.getContextClassLoader());  
		}
		ResourceFactory.getInstance().setJobServerSharedClassLoader(
				oSharedClassLoader);

		// -------------------------------------
		// Initialize the StartupListener class if found any
		// -------------------------------------

		String stListenerStartupMessage = ServerContainerUtil
				.initalizeContainer(ResourceFactory.getInstance()
						.getJobServerSharedClassLoader(), 1);

		// A null message means no startup listener ran, and nothing is logged.
		if (stListenerStartupMessage != null) {
			StartupLog
					.getInstance()
					.logMsg(
							"Found and executed JVM ContainerStartupListener: "
									+ stListenerStartupMessage);
		}

		// only for non-standard products
		if (!ResourceFactory.getInstance().getMuftah().isStandardProduct()) {
			// Clean up and load "active one at a time" cache now
			Set<Long> stIdsOfJobConcurrentRunning = new NodeEngineStatusTable()
					.findOneAtTimeJobsOnAgents(oDbStartupCon, 3 * 60);

			// The one-at-a-time cache is filled from the agents before the queue and schedulers
			// start. This happens for non-standard products only.
			OneAtTimeCache oOneAtATimeCache = OneAtTimeCache.getInstance();
			Long lJobId = null;
			for (Iterator<Long> oIterator = stIdsOfJobConcurrentRunning.iterator(); oIterator
					.hasNext();) {
				lJobId = oIterator.next();
				oOneAtATimeCache.addJob(lJobId);
			}
		}

		// Get the single Queue instance
		Queue oQueue = Queue.getInstance();
		// The queue is locked whenever processing is off, either by mode or by the restored flags.
		// Jobs can still be loaded into it, but it does not hand them out.
		if (getMode() == ServerContainer.MODE_ALL_DISABLED || !bConProcEnabled) {
			oQueue.lock();
			StartupLog.getInstance()
					.logMsg("Queue ready but is locked");
		} else {
			StartupLog.getInstance().logMsg("Queue ready");
		}

		// SharedDbCon is created here for its side effect, before NodeOneTimeScanThread takes its
		// reader.
		SharedDbCon.getInstance();// Make sure we set this now
		StartupLog.getInstance().logMsg("Shared DB Connnection setup");

		// start one-at-a-time cache scan thread - only for non-standard
		// products
		if (!ResourceFactory.getInstance().getMuftah().isStandardProduct()) {
			NodeOneTimeScanThread.initInstance(SharedDbCon.getInstance()
					.getDbWrapperReader(), 5 * 60, 3 * 60);
			NodeOneTimeScanThread.getInstance().start();
			StartupLog.getInstance().logMsg(
					"OneAtTime Scan Thread Started");
		} // end if not standard product

		// Reload the NorteRa component repository
		new TaskBeanAccess().reloadTaskBeanRepository();
		StartupLog.getInstance().logMsg(
				"Reloaded NorteRa Component Repository");

		ArrayList arrPumps;

		boolean bSuccess = false;
		try {
			// Note: workbuster should be started up initially even if processing
			// and throttle is disabled.
			arrPumps = WbMaster.getInstance().start(oDbStartupCon);
			bSuccess = true;
			StartupLog.getInstance().logMsg("WbMaster started");
		} catch (SQLException sEx) {
			bSuccess = false;

			stProblem = "Failure starting up WbMaster - shutting them back down";
			StartupLog.getInstance().logError(stProblem, sEx);

			throw new StartupException();
		} catch (RuntimeException e) {
			bSuccess = false;
			stProblem = "Failure starting up WbMaster - shutting them back down";
			StartupLog.getInstance().logError(stProblem, e);
			throw new StartupException();
		} finally {
			// The finally block runs on any failure, including errors that neither catch handles,
			// because bSuccess becomes true only after start() returns. A partly started WbMaster
			// is closed and shut down before the StartupException propagates.
			if (!bSuccess) {
				WbMaster.getInstance().close();
				WbMaster.getInstance().shutdown();
			}
		}

		// Reload all Persistent jobs back into queue before adding schedules
		// to DB. Old schedules should be loaded to Queue and previous
		// persisted jobs in Q should have higher sequence than old schedules.
		try {
			oQueue.loadData(oDbStartupCon);
			StartupLog.getInstance().logMsg(
					"Persistent Jobs loaded into Queue");
		} catch (SQLException sEx) {
			// Will land up here usually if you have issues with DB - no point
			// doing more stuff
			stProblem = "Failure loading one or more Jobs from Persistent Queue: "
					+ sEx.getMessage();
			StartupLog.getInstance().logError(stProblem, sEx);

			SysLog.getInstance().logError(stProblem, sEx);

			throw new StartupException();
		}

		// must instance the depend manager or it will not do anything
		DependRuleFinder.getInstance();

		// Load db based dep rules into memory now
		// must come before jobs loading below
		try {
			DependRuleFinder.getInstance().loadFromDb(oDbStartupCon);
		} catch (Exception e) {
			stProblem = "Failure loading Dependency Rules";
			StartupLog.getInstance().logError(stProblem, e);
			throw new StartupException();
		}

		// Initialize the SuperScheduler
		SuperScheduler.initInstance();

		SuperScheduler oSuperSched = SuperScheduler.getInstance();
		// arrPumps is assigned only when WbMaster.start succeeds. Every failure path above throws,
		// so it is always set here.
		oSuperSched.load(arrPumps);

		if (getMode() == ServerContainer.MODE_ALL_DISABLED
				|| getMode() == ServerContainer.MODE_QUEUE_ENABLED
				|| !bConSchedEnabled) {
			// The disable has to be applied before startup() so that the scheduler threads come up
			// already disabled. It applies when scheduling is off in the mode or in the restored
			// flags.
			oSuperSched.tmpDisableSched();
		}
		oSuperSched.startup();

		StartupLog.getInstance().logMsg("Scheduler started");

		// Load the jobs from db once the schedulers are up and running
		try {
			// must happen last - reads from db and writes to sched
			// must happen after schedules are initialized
			new DbLoader(oDbStartupCon).getJobs();
			StartupLog
					.getInstance()
					.logMsg("Loaded all Jobs from DB to Scheduler");
		} catch (SQLException sEx) {
			StartupLog
					.getInstance()
					.logError(
							"Failure loading Jobs from db to Scheduler - Shutting down.....",
							sEx);

			Thread oThread = null;
			ArrayList<Scheduler> arrSchedulers = oSuperSched.getSchedulers();
			Scheduler oSched = null;
			for (Iterator<Scheduler> oIterator = arrSchedulers.iterator(); oIterator
					.hasNext();) {
				oSched = oIterator.next();
				oThread = oSched.getSchedulerThread();
				// Each scheduler is woken before shutDown so that a thread waiting for its next
				// run sees the request. The thread is joined before cleanUp, so cleanup never runs
				// while that scheduler is still active.
				oSched.wakeUpSched();
				oSched.shutDown();
				oThread.join();
				oSched.cleanUp();
			}

			StartupLog.getInstance().logError("Scheduler Shutdown", sEx);

			WbMaster.getInstance().close();
			WbMaster.getInstance().shutdown();

			StartupLog.getInstance().logError("WbMaster Shutdown", sEx);

			throw new StartupException();
		}

		// The shutdown hook is registered only after jobs have loaded into the schedulers, so a
		// startup that fails earlier leaves no JSShutdownHook behind.
		Runtime.getRuntime().addShutdownHook(new JSShutdownHook());

		// START LazyProcessor
		LazyProcessor.getInstance();
		LazyProcessor.getInstance().start();
		StartupLog.getInstance().logMsg("Started LazyProcessor");

		// START Load/Dispatcher
		LazyLoader.getInstance().start();
		StartupLog.getInstance().logMsg("Started LazyLoader");

		// Finally, drop out the DB con for this session
		oDbStartupCon.close();

		// The startup connection is closed here on success, and the started flag is set
		// right after this point.
		StartupLog.getInstance().logMsg("JobServer Engine startup complete");
		SysLog.getInstance().logMsg("JobServer Engine startup complete");

		// done with setup
		_bServerStarted = true;
		} finally {
			if (!_bServerStarted) {
				oDbStartupCon.close();
			}
		}
	}

	/**
	 * Creates a new entry in the engstatus table during auto-startup.
	 */
	private void createNewEngineRecord(long lStartupID,
			DbConnection oDbStartupCon, String stHostName,
			boolean bConSchedEnabled, boolean bConProcEnabled)
			throws StartupException {
		try {

			EngineStatusTable oEngineStatusTable = new EngineStatusTable();

			// The insert also records the host name and whether the startup was manual.
			oEngineStatusTable.startEngineRunning(lStartupID, oDbStartupCon,
					stHostName, bConSchedEnabled, bConProcEnabled,
					_bIsManualStartup);

			StartupLog.getInstance().logMsg(
					"Updated new engstatus record JobServer run id="
							+ lStartupID);

		} catch (Exception e) {

			StartupLog.getInstance().logError(
					"Failed to update new engstatus record", e);

			throw new StartupException();

		}
	}

	private void updateEngineRecord(long lStartupID,
			DbConnection oDbStartupCon, String stHostName,
			boolean bConSchedEnabled, boolean bConProcEnabled)
			throws StartupException {
		try {

			EngineStatusTable oEngineStatusTable = new EngineStatusTable();

			// An update keeps the row's existing host and only records the scheduling and
			// processing flags for this startup ID.
			oEngineStatusTable.updateEngineToRunning(lStartupID, oDbStartupCon,
					bConSchedEnabled, bConProcEnabled);

			StartupLog.getInstance().logMsg(
					"Updated new engstatus record JobServer run id="
							+ lStartupID);

		} catch (Exception e) {

			StartupLog.getInstance().logError(
					"Failed to update new engstatus record", e);
			throw new StartupException();

		}
	}

	public void shutdownDueToMultipleJsDetected() {
		// The flag is set before System.exit because exit runs the registered shutdown hooks,
		// which read it through isMinimalShutdownHookLogic.
		_bMinimalShutdownHookLogic = true;
		System.exit(0);
	}

	public void setCacheWarningMsgToLog(String stMsg) {
		// The message is written to SysLog during initStartup only after SysLog exists. It has to
		// be set before startup to appear in the log.
		_stWarningMsgsOfFailedRetryJobs = stMsg;
	}
}
