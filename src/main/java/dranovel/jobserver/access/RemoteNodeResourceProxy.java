package dranovel.jobserver.access;

import java.io.IOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

import dranovel.jobserver.server.NodeServerInf;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.wgf.base.WebLog;

/**
 * Proxy to NodeServerInf resource.
 * Objective is to have single place to handle finding and connecting to ContainerNode
 * and ultimately avoid erratic behaviour by running and not finding scheduler 
 *
 */
public final class RemoteNodeResourceProxy {
	
	private static final int RMI_CONNECT_TIME = 20; 

	/**
	 * Created lazily by getInstance; if the constructor throws, the error is printed and
	 * getInstance returns null.
	 */
	private static RemoteNodeResourceProxy _oInstance = null;
	
	public static final String JS_START_SCRIPT = "startnode.sh";
	public static final String JS_START_SCRIPT_WIN = "startnode.bat";
	
	private volatile NodeServerInf _oNodeServerInf = null;
	
	public static synchronized RemoteNodeResourceProxy getInstance() {
		if (_oInstance == null) {
			try {
				_oInstance = new RemoteNodeResourceProxy();
			} catch (IOException ioe) {
				System.err.print(ioe);
			}
		}
		return _oInstance;
	}
	
	@SuppressWarnings("unused")
	private RemoteNodeResourceProxy() throws IOException {
	}

	////////////////////////////////////////////////////////////////
	///// Launch Startup Script
	////////////////////////////////////////////////////////////////
	/**
	 * Launch script locally rather than remotely.
	 * If the web server node was shut down manually, an idle Web Container is launched.
	 * @return 0 means the script was launched, -1 means launching failed
	 */
	public int remoteLaunchStartupScript() {
		// Returns 0 once the script has exited and the further half second wait has passed.
		try {
			launchStartScript();
			return 0;
		} catch (InterruptedException e1) {
			WebLog.getInstance().logWarn("Problem launching Node Server Container startup script", e1);
		} catch (IOException e1) {
			WebLog.getInstance().logWarn("Problem launching Node Server Container startup script", e1);
		}
		return -1;
	}

	////////////////////////////////////////////////////////////////
	///// NodeServerInf access
	////////////////////////////////////////////////////////////////

	/**
	 * Obtain reference to the HTTP processes web node server registry
	 */
	public NodeServerInf getNodeServerInf() throws ContainerException {
		// A cached reference is returned outside the lock, without any liveness check.
		if (_oNodeServerInf != null) {
			return _oNodeServerInf;
		}
		if (ResourceFactory.getInstance().isWebletModeOnly()) {
			throw new ContainerException("Node Server Container not allowed to run: Running in weblet only mode");
		}
		synchronized(this) {
			try {
				// Synchronized to avoid trying to initiate 2 or more Container instances on this one Node
				// when called from several Threads
				_oNodeServerInf = null;
				NodeServerInf oFound = findNodeContainerRegistry();
				if (oFound == null) {
					throw new ContainerException("Node Server Container not available");
				}
				// Check connection is still alive, catch exception to go on and
				// reset local reference to NodeServerInf
				oFound.checkContainerResponding();
				_oNodeServerInf = oFound;
				return _oNodeServerInf;
			} catch (Exception ex1) {
				// Something went wrong with the NodeServerInf connection
				// Don't know if Container is actually running and need to get remote access going again
				_oNodeServerInf = null;
				
				try {
					// Try once more to find the Container
					NodeServerInf oRetry = null;
					try {
						oRetry = findNodeContainerRegistry();
						if (oRetry != null) {
							oRetry.checkContainerResponding();
						}
					} catch (Exception exn) {
						oRetry = null;
					}
					if (oRetry != null) {								// Success
						_oNodeServerInf = oRetry;
						return _oNodeServerInf;
					}

					// Relaunch Container on localhost
					remoteLaunchStartupScript();
					// Bit of sleep to give Container time to really come up
					synchronized(this) {
						// sleep keeps the monitor, so no other thread can enter this block during
						// these 2 seconds.
						Thread.sleep(2000);
					}
					_oNodeServerInf = null;
					// The launch result is not checked; a failed launch shows up as an exception
					// from this lookup.
					_oNodeServerInf = findNodeContainerRegistry();
					if (_oNodeServerInf == null) {
						throw new ContainerException("Node Server Container not available now - " + ex1.getMessage(), ex1);
					}
					return _oNodeServerInf;
				} catch (Exception ex2) {
					throw new ContainerException("Node Server Container not available - "+ ex2.getMessage(), ex2);
				}
			}
		}
	}

	/**
	 * Obtain reference to the Node Server registry with no automatic Node Server restart
	 */
	public NodeServerInf getNodeServerInfSimple() throws ContainerException {
		if (_oNodeServerInf != null) {
			return _oNodeServerInf;
		}
		if (ResourceFactory.getInstance().isWebletModeOnly()) {
			throw new ContainerException("Node Server Container not available - in Weblet Mode");
		}
		try {
			// First try to find RMI registry without launching scheduler
			_oNodeServerInf = null;
			_oNodeServerInf = findNodeContainerRegistry();
			if (_oNodeServerInf == null) {
				throw new ContainerException("Node Server Container not available now");
			}
			return _oNodeServerInf;
		} catch (Exception ex1) {
			throw new ContainerException("Node Server Container not available -- " + ex1.getMessage(), ex1);
		}
	}

	/**
	 * True only while a reference is cached; says nothing about whether the server is alive.
	 */
	public boolean hasReferenceToNodeServer() {
		if (_oNodeServerInf != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Looks up the Node Server Container in the RMI registry on the local host.
	 */
	private static NodeServerInf findNodeContainerRegistry() throws RemoteException, NotBoundException {
		// Always looks on the local host at the node RMI port; lookup failures are thrown rather
		// than turned into null.
		NodeServerInf ejsInf = null;
		Registry oRMIRegistry = null;
		oRMIRegistry = LocateRegistry.getRegistry(ResourceFactory.getInstance().getHostName(),
				ResourceFactory.getInstance().getNodeRmiPort());
		ejsInf = (NodeServerInf) oRMIRegistry.lookup("JSNODESERVER");		// At this point reference found, or not! -- leave it to caller to attempt to relaunch
		return ejsInf;
	}

	/**
	 * Launch the script directly rather than using a remote proxy agent
	 * @throws InterruptedException
	 * @throws IOException
	 */
	private void launchStartScript() throws InterruptedException, IOException {
		String fileSep = ResourceFactory.FILESEP;
		// Launch the script and hang around for it to complete
		String[] astrCmdArray = new String[4];
		astrCmdArray[0] = ResourceFactory.getInstance().getRootPath() + fileSep
			+ "bin" + fileSep + "toolbin" + fileSep;
		if (ResourceFactory.FILESEP.equals("/")) {
			astrCmdArray[0] += RemoteNodeResourceProxy.JS_START_SCRIPT;
		} else {
			astrCmdArray[0] += RemoteNodeResourceProxy.JS_START_SCRIPT_WIN;
		}
		// Only the first launch after a manual shutdown uses -web_idle; clearing the flag makes
		// later launches use -web.
		if (ResourceFactory.getInstance().isWebServerNodeManualShutdown()) {
			astrCmdArray[1] = "-web_idle";
			// Launch idle only the first time after a manual shutdown
			ResourceFactory.getInstance().setWebServerNodeManualShutdownFlag(false);
		} else {
			astrCmdArray[1] = "-web";
		}
		// The arguments are script, mode, max JVM memory and other JVM options; "nill" fills an
		// empty slot so positions never shift. Memory -1 with blank options gives [script, "-web",
		// "nill", "nill"].
		String strJvmMem = "nill";
		if (ResourceFactory.getInstance().getNodeMaxJvmMem() != -1) {
			strJvmMem = String.valueOf(ResourceFactory.getInstance().getNodeMaxJvmMem());
		}
		String strOtherJvmOpts = null;
		if (ResourceFactory.getInstance().getNodeOtherJvmOptions() == null
			|| ResourceFactory.getInstance().getNodeOtherJvmOptions().trim().length() == 0) {
			strOtherJvmOpts = "nill";
		} else {
			strOtherJvmOpts = ResourceFactory.getInstance().getNodeOtherJvmOptions();
		}
		
		astrCmdArray[2] = strJvmMem;
		if (strOtherJvmOpts.contains(" ")) { 
			// For example, "-Xms256m -Xss1m" becomes "-Xms256mggggg-Xss1m". On other platforms the
			// string is passed unchanged as one array element.
			if (ResourceFactory.getInstance().isMicrosoft()) {
				// Pass options as a single argument to the launching script if Windows and has white space
				strOtherJvmOpts = strOtherJvmOpts.replaceAll(" ", "ggggg");
			} 
		}
		astrCmdArray[3] = strOtherJvmOpts;
		Process oProcObj = Runtime.getRuntime().exec(astrCmdArray);
		oProcObj.waitFor();
		// Avoid any sync issues by giving latest launched scheduler some time
		synchronized(this) {
			// Only half a second here; getNodeServerInf adds its own 2 second wait after
			// launching.
			Thread.sleep(500);
		}
	}

	/**
	 * This proxy has no way of knowing if the NodeServerInf connection is no longer
	 * valid without making some kind of call on it and this could be a costly exercise
	 * So visibility to it to clear the local reference.
	 */
	public void flagNodeServerInfReset() {
		// The next getNodeServerInf call performs a fresh lookup and may relaunch the Container.
		_oNodeServerInf = null;
	}
	
}
