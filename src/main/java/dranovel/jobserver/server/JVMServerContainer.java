package dranovel.jobserver.server;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import dranovel.jobserver.client.JVMStarterClient;
import dranovel.jobserver.core.flow.LazyProcessor;
import dranovel.jobserver.core.flow.SharedDbCon;
import dranovel.jobserver.core.flow.WbManagerOneShot;
import dranovel.jobserver.core.log.EJHandler;
import dranovel.jobserver.core.log.ExternalJVMJobServerLogHandler;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.ConfigPropertiesException;
import dranovel.jobserver.util.ContainerLogger;
import dranovel.jobserver.util.ResourceFactory;

/* 
 * Container for ExtJVM executions: runs a single job run
 * for one partition and then shuts down.
 */
public class JVMServerContainer {

	private long _lPartitionID = -1;
	private long _lRunID = -1;
	private JVMStarterClient _oJvmStarterClient = null;

	/**
	 * Runs one job run end to end in this JVM. Returns 0 on success and 1 on any startup failure,
	 * which is printed to stderr and not rethrown.
	 */
	public synchronized int startServer(JVMStarterClient oJvmStarterClient, long lRunID, long lPartitionID) {
		int iReturn = 1;

		// Stored before initialize because initialize reads these fields.
		_lRunID = lRunID;
		_lPartitionID = lPartitionID;
		_oJvmStarterClient = oJvmStarterClient;

		try {

			this.initialize();

			iReturn = 0;

		} catch (PreStartupException ex) {
			System.err.println("Can't handle this startup error - exiting.... " + ex.getMessage());
			ex.printStackTrace();

		} catch (StartupException ex) {

			// there was no hope to get started, die gracefully
			System.err.println("Startup sequence has failed - exiting....." + ex.getMessage());
			ex.printStackTrace();

		} catch (Exception ex) {
			System.err.println("Can't handle this runtime startup error: " + ex.toString());
			ex.printStackTrace();
		}

		return (iReturn);

	} // end startServer method

	private void initialize() throws StartupException, PreStartupException, Exception {
		String sResourcePathAndFilename;
		String sRootPath = ResourceFactory.getInstance().getRootPath();

		sResourcePathAndFilename = sRootPath + ResourceFactory.FILESEP + "EJS-DATA";

		String sFileSysJNDI = sResourcePathAndFilename + ResourceFactory.FILESEP;

		// initialize properties first
		try {
			// Configuration is loaded before any other setup; any failure here ends startup as a
			// StartupException.
			ResourceFactory.getInstance().externalJVMConfig(_lRunID); // get properties
		} catch (ConfigPropertiesException ex) {
			System.err.println("ResourceFactory initialization failure: system-conf.properties Not Valid - " + ex.getMessage());
			throw new StartupException(ex);

		} catch (Exception ex) {
			System.err.println("ResourceFactory initialization failure: " + ex.getMessage());
			throw new StartupException(ex);
		}

		// start reading standard input
		StdInProcessReaderThread oStdIn = new StdInProcessReaderThread(System.in);
		oStdIn.start();

		// create SysLog and initialize it
		ExternalJVMJobServerLogHandler _oSysLogger = null;
		try {
			_oSysLogger = new ExternalJVMJobServerLogHandler();
			SysLog.initInstance(_oSysLogger, null, 9999);

			ContainerLogger.initializeForExternalJVM(_oSysLogger);

		} catch (IOException e) {
			System.err.println("Failure to create SYS_LOG_DIR or SYS_LOG_FILE");
			throw new StartupException(e);
		}

		// use java JUL logging
		ExternalJVMJobServerLogHandler _oJulHandler = new ExternalJVMJobServerLogHandler();
		EJHandler _oJulRelay = new EJHandler(_oJulHandler);
		ResourceFactory.getInstance().setEJHandler(_oJulRelay);
		// Adding the relay to the root logger routes every JUL record at INFO and above through
		// it.
		Logger.getLogger("").addHandler(_oJulRelay);
		Logger.getLogger("").setLevel(Level.INFO);

		// Called for its side effect of creating the shared connection holder before the job runs.
		SharedDbCon.getInstance(); // grabbing instance
		// start the LazyProcessor
		LazyProcessor.getInstance(); // only need to do this once
		LazyProcessor.getInstance().start(); // start LazyProcessor executing

		WbManagerOneShot wbOneShot = null;
		boolean bWbOneShotStarted = true;
		try {
			// only do the functions done in WbManager
			wbOneShot = new WbManagerOneShot(_oJvmStarterClient, _lPartitionID);
			wbOneShot.runJob(_lRunID);
			bWbOneShotStarted = true;

			// LazyProcessor items are drained before it is shut down.
			LazyProcessor.getInstance().gracefulClose(); // wait for all items in LazyProcessor to be run
			LazyProcessor.getInstance().shutdown();

		} catch (RuntimeException ex) {
			bWbOneShotStarted = false;
			System.err.println("Failure starting up WbManagerOneShot - shutting them back down");
			throw new StartupException(ex);

		} finally { // close the one-shot manager if it failed
			if (!bWbOneShotStarted && wbOneShot != null) {
				wbOneShot.close();
			}
		}

	} // method

}
