/*
 * Builds the server configuration file at startup: it reads a UTF-8 template under the given root,
 * fills in the HTTP and shutdown port placeholders, and writes the result to the target path. The
 * class holds no state and cannot be instantiated.
 */
package dranovel.jobserver.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StartupConfigTasks {
    private static final String SERVER_XML_TEMPLATE = "sys" + ResourceFactory.FILESEP + "app" + ResourceFactory.FILESEP
            + "conf-template" + ResourceFactory.FILESEP + "server.xml";

    private StartupConfigTasks() {
    }

    /**
     * Writes the Tomcat server.xml: <root>/sys/app/conf-template/server.xml with every @httpport@
     * and @shutdownport@ replaced by the ports. On error prints it and exits with 1.
     */
    public static void copyServerXmlFile(String stRootPath, String stHttpPort, String stShutdownPort, String stTargetFile) {
        File oTemplate = new File(stRootPath + ResourceFactory.FILESEP + SERVER_XML_TEMPLATE);
        try {
            String stXml = new String(Files.readAllBytes(oTemplate.toPath()), StandardCharsets.UTF_8);
            // String.replace changes every occurrence, so a token that appears twice is filled
            // twice; the port strings go in exactly as given, unchecked.
            stXml = stXml.replace("@httpport@", stHttpPort).replace("@shutdownport@", stShutdownPort);
            Files.write(new File(stTargetFile).toPath(), stXml.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            System.out.println("Error: Not able to write " + stTargetFile + " from " + oTemplate + ": " + e);
            System.exit(1);
        }
    }
}
