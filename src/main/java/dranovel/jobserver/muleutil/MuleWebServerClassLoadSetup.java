package dranovel.jobserver.muleutil;

import org.mule.MuleServer;

/**
 * Loaded by name through the web server's Mule class loader (util.MuleWebServerConfig): starts
 * the Mule server from the default configuration (mule-config.xml on that class loader). Failures
 * are thrown to the loader.
 */
public class MuleWebServerClassLoadSetup {

	public MuleWebServerClassLoadSetup() throws Exception {
		MuleServer oServer = new MuleServer();
		// initialize, not run: run() exits the JVM on a failure
		oServer.initialize();
		MuleServer.getMuleContext().start();
	}
}
