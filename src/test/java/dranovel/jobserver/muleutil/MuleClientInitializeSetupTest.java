package dranovel.jobserver.muleutil;

import static org.junit.Assert.assertNull;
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
 * creates MuleClientInitializeSetup. Mule 2.2.1 is on the classpath without its dependencies
 * (pom.xml), so new MuleClient() fails: the thread reports it and no client is registered.
 */
public class MuleClientInitializeSetupTest {

    @Test
    public void clientStartStopsAtMissingMuleDependencies() throws Exception {
        File root = Files.createTempDirectory("ejs-home").toFile();
        for (String dir : new String[] {"conf", "sys/lib/mule-core", "sys/lib/mule-opt", "sys/lib/mule-user", "mule/my-mule-jars"})
            new File(root, dir).mkdirs();
        System.setProperty("js.useMule", "true");
        try {
            ResourceFactory.initInstance(root.getPath(), ResourceFactory.RFactoryType.TOOL);
            ResourceFactory rf = ResourceFactory.getInstance();
            rf.toolConfig(false);
            StartupLog.initInstance(System.out);
            assertTrue(rf.isMuleClientInitialize());
            MuleClientInitializeThread init = new MuleClientInitializeThread();
            init.execute(MuleLoaderUtil.loadJSContainerMuleJARs(getClass().getClassLoader(), true, false));
            init.join();
            assertTrue(init.isError());
            assertNull(rf.getMuleClient());
        } finally {
            System.clearProperty("js.useMule");
            ResourceFactory.closeInstance();
        }
    }
}
