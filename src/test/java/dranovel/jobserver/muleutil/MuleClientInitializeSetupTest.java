/*
 * Builds a temporary product home with conf, the mule-core, mule-opt and mule-user library folders
 * and the user jar folder, turns the Mule flag on through a system property, and sets up the
 * resource factory in tool mode. It loads the container's Mule jars into a class loader, runs the
 * client initialisation thread over that loader and waits for it to finish. It then checks that
 * the client, its context and the setup object are registered on the factory. The finally block
 * clears the property and closes the startup log and factory singletons, even when an assertion
 * fails.
 */
package dranovel.jobserver.muleutil;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import dranovel.jobserver.core.log.StartupLog;
import dranovel.jobserver.server.MuleClientInitializeThread;
import dranovel.jobserver.util.MuleLoaderUtil;
import dranovel.jobserver.util.ResourceFactory;

/**
 * The container's Mule client start with js.useMule on (ServerContainer.initStartup): a class
 * loader over sys/lib/mule-* and mule/my-mule-jars, through which MuleClientInitializeThread
 * creates MuleClientInitializeSetup, which registers the Mule client, its context and itself.
 */
public class MuleClientInitializeSetupTest {

    @Test
    public void clientIsRegistered() throws Exception {
        // A new temporary directory is used on each run; nothing in the test deletes it
        // afterwards.
        File root = Files.createTempDirectory("ejs-home").toFile();
        for (String dir : new String[] {"conf", "sys/lib/mule-core", "sys/lib/mule-opt", "sys/lib/mule-user", "mule/my-mule-jars"})
            new File(root, dir).mkdirs();
        // Set before toolConfig runs; the isMuleClientInitialize assertion below checks that the
        // factory picked the flag up.
        System.setProperty("js.useMule", "true");
        try {
            ResourceFactory.initInstance(root.getPath(), ResourceFactory.RFactoryType.TOOL);
            ResourceFactory rf = ResourceFactory.getInstance();
            rf.toolConfig(false);
            StartupLog.initInstance(System.out);
            assertTrue(rf.isMuleClientInitialize());
            MuleClientInitializeThread init = new MuleClientInitializeThread();
            init.execute(MuleLoaderUtil.loadJSContainerMuleJARs(getClass().getClassLoader(), true, false));
            // join waits for the thread to end, so isError and the registrations are read only
            // after the setup has finished or failed.
            init.join();
            assertFalse(init.isError());
            assertNotNull(rf.getMuleClient());
            // assertSame requires the client's context and the factory's context to be one object,
            // not just equal ones.
            assertSame(rf.getMuleClient().getMuleContext(), rf.getMuleContext());
            assertNotNull(rf.getMuleClientInitializeSetup());
        } finally {
            System.clearProperty("js.useMule");
            StartupLog.closeInstance();
            ResourceFactory.closeInstance();
        }
    }
}
