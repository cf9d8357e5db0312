package dranovel.jobserver.access;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.SQLException;

import dranovel.common.db.DbConnection;
import dranovel.common.db.DbManager;
import dranovel.common.db.DbPoolMgr;
import dranovel.jobserver.core.acl.AuditAction;
import dranovel.jobserver.server.EJServerInf;
import dranovel.jobserver.util.JSMonitorFailoverThread;
import dranovel.jobserver.util.MuleWebServerMuleClientAccess;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.wgf.acl.UserThreadLocal;
import dranovel.wgf.base.WebLog;

/**
 * Proxy to EJServerInf resource.
 * Objective is to have single place to handle finding and connecting to Container
 * and ultimately avoid erratic behaviour by running and not finding scheduler 
 *
 */
public final class RemoteAppResourceProxy {
	
	/**
	 * Set once by initInstance; getInstance returns null until that has run.
	 */
	private static RemoteAppResourceProxy _oInstance = null;
	
	private static final int RMI_CONNECT_TIME = 20;

	public static final String JS_START_SCRIPT = "startjs.sh";
	public static final String JS_START_SCRIPT_WIN = "startjs.bat";

	private ResourceFactory _oResFactory = null;
	
	private volatile EJServerInf _oEJServerInf = null;
	
	private boolean _bGetFromPool = true;		// Get db connections from a pool
	
	/**
	 * Only the first call takes effect; later calls keep the first factory even if a different one
	 * is passed.
	 */
	public static void initInstance(ResourceFactory theResFactory) throws IOException {
		if (_oInstance != null) {
			return;
		}
		_oInstance = new RemoteAppResourceProxy(theResFactory);
	}
	
	public static RemoteAppResourceProxy getInstance() {
		return _oInstance;
	}
	
	private RemoteAppResourceProxy(ResourceFactory theResFactory) throws IOException {
		_oResFactory = theResFactory;
		// Tool configuration gets connections straight from the driver instead of the pool; see
		// getDbConnection.
		if (_oResFactory.isToolConfig()) {
			_bGetFromPool = false;
		}
	}
	
	@SuppressWarnings("unused")
	private RemoteAppResourceProxy() {
	}

	////////////////////////////////////////////////////////////////
	///// Launch Startup Script
	////////////////////////////////////////////////////////////////
	/**
	 * Launch script locally rather than remotely. 
	 * @return 0 means the script was launched, -1 means launching failed
	 */
	public int remoteLaunchStartupScript() {
		// Returns 0 only after the script process has exited and the further 4 second wait has
		// passed.
		try {
			launchStartScript();
			return 0;
		} catch (InterruptedException e1) {
			WebLog.getInstance().logWarn("Problem launching JS Container startup script", e1);
		} catch (IOException e1) {
			WebLog.getInstance().logWarn("Problem launching JS Container startup script", e1);
		}
		return -1;
	}

	////////////////////////////////////////////////////////////////
	///// Auditing of Admin Actions and Revisions of models via Tool
	////////////////////////////////////////////////////////////////

	public void logAction(int theAuditType, String theAdminID, String theOperation) {
		ResourceFactory resFac = ResourceFactory.getInstance();
		String adminName = null;
		// In web configuration the audit entry goes under the user bound to the current thread,
		// otherwise under the fixed name "admin-tool".
		if (resFac.isWebConfig()) {
			adminName = UserThreadLocal.getUsername();
		} else {
			adminName = "admin-tool";
		}
		DbConnection dbConn = null;
		try {
			// Goes through the singleton, so initInstance must have run first or this throws
			// NullPointerException.
			dbConn = RemoteAppResourceProxy.getInstance().getDbConnection();
			AuditAction.logAction(dbConn, adminName, theAuditType, theAdminID, theOperation);
		} catch (SQLException sqle) {
			if (resFac.isWebConfig()) {
				WebLog.getInstance().logError("Problem writing audit tril log to db", sqle);
			} else {
				sqle.printStackTrace();
			}
		} finally {
			// Closed on every path, including after a failed write.
			if (dbConn != null) {
				dbConn.close();
			}
		}
	}

	////////////////////////////////////////////////////////////////
	///// EJServerInf access
	////////////////////////////////////////////////////////////////

	/**
	 * Obtain reference to the JS server registry
	 */
	public EJServerInf getEJServerInf() throws ContainerException {
		// A cached reference is returned without any liveness check; flagEJServerInfReset clears
		// it.
		if (_oEJServerInf != null) {
			return _oEJServerInf;
		}
		if (ResourceFactory.getInstance().isWebletModeOnly()) {
			throw new ContainerException("JobServer Container not allowed to run: Running in weblet only mode");
		}
		try {
			// First try to find RMI registry without launching scheduler
			EJServerInf oFound = findJSContainerRegistry();
			if (oFound == null) {
				throw new ContainerException("JobServer Container not available");
			}
			// Check connection is still alive, catch exception to go on and
			// reset local refs
			int status = oFound.ping();
			// On status 3 or 4 the reference is still handed back this once, but it is not cached,
			// so the next call looks it up again.
			if (status == 3 || status == 4) {		// Problem with server
				return oFound;
			} else {
				_oEJServerInf = oFound;
				return _oEJServerInf;
			}
			
		} catch (Exception ex1) {
			// Something went wrong with the EJServerInf connection
			// Don't know if Container is actually running and need to get remote access going again
			_oEJServerInf = null;
				
			// Recovery runs one more lookup, then a relaunch chosen by configuration, then a 2
			// second wait, then a final lookup.
			try {
				// Still have no reference try once more
				EJServerInf oRetry = null;
				try {
					oRetry = findJSContainerRegistry();
					if (oRetry != null) {
						oRetry.ping();
					}
				} catch (Exception exn) {
					oRetry = null;
				}
				
				if (oRetry != null) {
					_oEJServerInf = oRetry;
					return _oEJServerInf;		// No exception -- all good
				} 

				// No _oEJServerInf so need to relaunch Container
				if (ResourceFactory.getInstance().isSingleNodeConfiguration()) {
					// Single node and client on the Primary both leave the relaunch to
					// JSMonitorFailoverThread.
					JSMonitorFailoverThread.getInstance().externalDoTheDeed();
				} else if (ResourceFactory.getInstance().isClientOnPrimarySchedServer()) {
					JSMonitorFailoverThread.getInstance().externalDoTheDeed();
				} else if (ResourceFactory.getInstance().isClientOnSecondarySchedServer()) {
					// Get the Primary Scheduler back up and running if reachable
					int status = MuleWebServerMuleClientAccess.getInstance()
						.invokePing(ResourceFactory.getInstance().getPrimaryServer());
					// Only a ping status of 0 triggers the remote startup script on the Primary;
					// any other status falls back to JSMonitorFailoverThread.
					if (status == 0) {
						MuleWebServerMuleClientAccess.getInstance().invokeStartupScript(ResourceFactory
								.getInstance().getPrimaryServer());
					} else {
						JSMonitorFailoverThread.getInstance().externalDoTheDeed();
					}
					
				} else { // Try Primary, then Secondary
					int status = MuleWebServerMuleClientAccess.getInstance()
						.invokePing(ResourceFactory.getInstance().getPrimaryServer());
					// If neither server returns 0 from the ping, nothing is launched and the final
					// lookup decides the outcome.
					if (status == 0) {
						MuleWebServerMuleClientAccess.getInstance().invokeStartupScript(ResourceFactory
								.getInstance().getPrimaryServer());
					} else if (ResourceFactory.getInstance().getSecondaryServer() != null
							&& 
							MuleWebServerMuleClientAccess.getInstance()
								.invokePing(ResourceFactory.getInstance().getSecondaryServer()) == 0) {
						MuleWebServerMuleClientAccess.getInstance().invokeStartupScript(ResourceFactory
								.getInstance().getSecondaryServer());
					} 
				}
				// Bit of sleep to give Container time to really come up
				synchronized(this) {
					// wait needs the monitor, hence the synchronized block; nothing in this class
					// calls notify, so this acts as a 2 second sleep.
					this.wait(2000);
				}
				_oEJServerInf = findJSContainerRegistry();
				if (_oEJServerInf == null) {
					// The message carries the first failure, not the result of the final lookup.
					throw new ContainerException("JobServer Container not available - " + ex1.getMessage(), ex1);
				} else {
					return _oEJServerInf;
				}
			} catch (Exception ex2) {
				// Leave it to Caller to deal with
				throw new ContainerException("JobServer Container not available - " + ex2.getMessage(), ex2);
			}
		}
	}

	/**
	 * Obtain reference to the JS server registry with no automatic failover
	 */
	public EJServerInf getEJServerInfSimple() throws ContainerException {
		// Same caching as getEJServerInf, but a failure never triggers a relaunch.
		if (_oEJServerInf != null) {
			return _oEJServerInf;
		}
		if (ResourceFactory.getInstance().isWebletModeOnly()) {
			throw new ContainerException("JobServer Container not available - in Weblet Mode");
		}
		try {
			// First try to find RMI registry without launching scheduler
			_oEJServerInf = findJSContainerRegistry();
			if (_oEJServerInf == null) {
				throw new ContainerException("JobServer Container not available");
			}
			return _oEJServerInf;
		} catch (Exception ex1) {
			throw new ContainerException("JobServer Container not available", ex1);
		}
	}

	/**
	 * Looks up the JS Container in the RMI registry: on the local host in single node configuration,
	 * otherwise on the Primary and then on the Secondary server.
	 */
	private static EJServerInf findJSContainerRegistry() throws RemoteException, NotBoundException {
		EJServerInf ejsInf = null;
		Registry oRMIRegistry = null;
		// In single node configuration lookup failures reach the caller as RemoteException or
		// NotBoundException; in the other configurations they are swallowed and null is returned.
		if (ResourceFactory.getInstance().isSingleNodeConfiguration()) {		// If Single Server, then Registry lookup is crafted around this
			oRMIRegistry = LocateRegistry.getRegistry(ResourceFactory.getInstance().getHostName(),
					ResourceFactory.getInstance().getRmiPort());
			ejsInf = (EJServerInf) oRMIRegistry.lookup("JOBSERVER");		// At this point reference found, or not! -- leave it to caller to attempt to relaunch
		} else {
			// Try to find EJServerInf on Primary
			boolean bHasContainerOnPrimary = false;
			if (ResourceFactory.getInstance().getPrimaryServer() != null) {
				try {
					oRMIRegistry = LocateRegistry.getRegistry(ResourceFactory.getInstance().getPrimaryServer(),
							ResourceFactory.getInstance().getRmiPort());
					ejsInf = (EJServerInf) oRMIRegistry.lookup("JOBSERVER");
					// Reached only after a successful lookup, so the current server is switched
					// only to one that answered.
					ResourceFactory.getInstance().setCurrentSchedServerToPrimary();
					bHasContainerOnPrimary = true;
				} catch (Exception cex) {
				}
			}
			// The Secondary is tried only when the Primary lookup failed, so a reachable Primary
			// always wins.
			if (!bHasContainerOnPrimary) {									// Don't have a reference to JS Container so switch to secondary
				if (ResourceFactory.getInstance().getSecondaryServer() != null) {
					try {
						oRMIRegistry = LocateRegistry.getRegistry(ResourceFactory.getInstance().getSecondaryServer(),
								ResourceFactory.getInstance().getRmiPort());
						ejsInf = (EJServerInf) oRMIRegistry.lookup("JOBSERVER");
						ResourceFactory.getInstance().setCurrentSchedServerToSecondary();
					} catch (Exception cex) {
					}
				}
			}
		}
		return ejsInf;
	}
	
	/**
	 * Never throws: any failure gives null. Never falls back to the Secondary.
	 */
	public static EJServerInf findJSContainerRegistryPrimary() {
		EJServerInf ejsInf = null;
		Registry oRMIRegistry = null;
		if (ResourceFactory.getInstance().isSingleNodeConfiguration()) {		// If Single Server, then Registry lookup is crafted around this
			try {
				oRMIRegistry = LocateRegistry.getRegistry(ResourceFactory.getInstance().getHostName(),
					ResourceFactory.getInstance().getRmiPort());
				ejsInf = (EJServerInf) oRMIRegistry.lookup("JOBSERVER");		// At this point reference found, or not! -- leave it to caller to attempt to relaunch
			} catch (Exception cex) {
				
			}
			return ejsInf;
		} else {
			// Try to find EJServerInf on Primary
			if (ResourceFactory.getInstance().getPrimaryServer() != null) {
				try {
					oRMIRegistry = LocateRegistry.getRegistry(ResourceFactory.getInstance().getPrimaryServer(),
							ResourceFactory.getInstance().getRmiPort());
					ejsInf = (EJServerInf) oRMIRegistry.lookup("JOBSERVER");
					ResourceFactory.getInstance().setCurrentSchedServerToPrimary();
				} catch (Exception cex) {
				}
			}
			return ejsInf;
		}
	}
	
	/**
	 * Returns null when no Secondary is configured or its lookup fails. Whenever a Secondary is
	 * configured, the current scheduler server is switched to it, even if the lookup failed.
	 */
	public static EJServerInf findJSContainerRegistrySecondary() {
		EJServerInf ejsInf = null;
		Registry oRMIRegistry = null;
		// If has a Secondary node
		if (ResourceFactory.getInstance().getSecondaryServer() != null) {
			try {
				oRMIRegistry = LocateRegistry.getRegistry(ResourceFactory.getInstance().getSecondaryServer(),
						ResourceFactory.getInstance().getRmiPort());
				ejsInf = (EJServerInf) oRMIRegistry.lookup("JOBSERVER");
			} catch (Exception ex) {
				
			}
			// Set regardless
			ResourceFactory.getInstance().setCurrentSchedServerToSecondary();
		}
		return ejsInf;
	}

	private void launchStartScript() throws InterruptedException, IOException {
		String fileSep = ResourceFactory.FILESEP;
		// Launch the script and hang around for it to complete
		String[] astrCmdArray = new String[2];
		// The path is <root>/bin/toolbin/ plus startjs.sh when the separator is "/", otherwise
		// startjs.bat; root /opt/js gives /opt/js/bin/toolbin/startjs.sh.
		astrCmdArray[0] = ResourceFactory.getInstance().getRootPath() + fileSep
			+ "bin" + fileSep + "toolbin" + fileSep;
		if (ResourceFactory.FILESEP.equals("/")) {
			astrCmdArray[0] += RemoteAppResourceProxy.JS_START_SCRIPT;
		} else {
			astrCmdArray[0] += RemoteAppResourceProxy.JS_START_SCRIPT_WIN;
		}
		astrCmdArray[1] = "-web";
		Process oProcObj = Runtime.getRuntime().exec(astrCmdArray);
		// Blocks until the script process exits.
		oProcObj.waitFor();
		// Avoid any sync issues by giving latest launched scheduler some time
		synchronized(this) {
			this.wait(4000);
		}
	}

	/**
	 * This proxy has no way of knowing if the EJServerInf connection is no longer
	 * valid without making some kind of call on it and this could be a costly exercise
	 * So visibility to it to clear the local reference.
	 */
	public void flagEJServerInfReset() {
		// The next getEJServerInf call performs a fresh registry lookup.
		_oEJServerInf = null;
	}

	//////////////////////////////////////////////////////////////////////
	/////  Management of database connections used by internal classes
	//////////////////////////////////////////////////////////////////////

	/**
	 * Gives direct use of the database rather than via the RMI server (useful when Container not running for instance).
	 * Connections come from the pool unless running in tool configuration.
	 */
	public DbConnection getDbConnection() throws SQLException {
		// Fixed at construction; false only in tool configuration.
		if (_bGetFromPool) {
			return getDbPool().getDbConnection();
		} else {
			return getDbDriver().getDbConnection();
		}
	}
	
	public DbManager getDbDriver() {
		return ResourceFactory.getInstance().getDriver();
	}
	
	private DbPoolMgr getDbPool() {
		return ResourceFactory.getInstance().getPool();
	}
	
}
