package dranovel.jobserver.muleutil;

import org.mule.MuleServer;

/**
 * Loaded by name through the Mule class loader (server.MuleServerConfig): starts the JS container's
 * Mule server from the default configuration (mule-config.xml on that class loader). Failures are
 * thrown to the loader.
 */
public class MuleClassLoadSetup {

	public MuleClassLoadSetup() throws Exception {
		MuleServer oServer = new MuleServer();
		// initialize, not run: run() exits the JVM on a failure
		oServer.initialize();
		MuleServer.getMuleContext().start();
	}
}
