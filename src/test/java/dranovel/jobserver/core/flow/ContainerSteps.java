package dranovel.jobserver.core.flow;

import java.io.PrintStream;
import java.util.logging.ConsoleHandler;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.access.RemoteAppResourceProxy;
import dranovel.jobserver.core.log.StartupLog;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.ResourceFactory;

/**
 * The container start's steps behind the licence check (ServerContainer.initStartup), run directly
 * on the test database: run id counter, WbMaster with a new partition, the scheduler.
 */
public class ContainerSteps {

    /** The connection the steps ran on and the new partition's id. */
    public static DbConnection con;
    public static long part;

    /** Runs the steps with the start log to log and a partition named stTag. */
    public static void start(PrintStream log, String stTag) throws Exception {
        ResourceFactory.initInstance(System.getProperty("EJS_HOME"), ResourceFactory.RFactoryType.JOBSERVER);
        ResourceFactory rf = ResourceFactory.getInstance();
        rf.loadResources(true);
        StartupLog.initInstance(log);
        rf.serverConfigPart1();
        rf.serverConfigPart2();
        SysLog.initInstance(new ConsoleHandler(), null);
        RemoteAppResourceProxy.initInstance(rf);
        con = rf.getDriver().getDbConnection();
        part = new PersWbMaster().createJP(con, stTag, 2, 2, 2, false);
        RunIdCounter.getInstance().loadInitialCounter(con);
        SuperScheduler.initInstance();
        SuperScheduler.getInstance().load(WbMaster.getInstance().start(con));
        SuperScheduler.getInstance().startup();
        SuperScheduler.getInstance().wakeUpSched();
    }
}
