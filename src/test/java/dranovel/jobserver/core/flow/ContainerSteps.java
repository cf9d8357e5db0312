package dranovel.jobserver.core.flow;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.logging.ConsoleHandler;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.access.RemoteAppResourceProxy;
import dranovel.jobserver.core.log.StartupLog;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.server.ServerContainerUtil;
import dranovel.jobserver.util.ResourceFactory;

/**
 * The container start's steps behind the licence check (ServerContainer.initStartup), run directly
 * on the test database, in its order and through its calls: run id counter, the tasklets' shared
 * class loader, WbMaster, the dependency rules, the scheduler, the jobs of the database (as many as
 * the licence lets it load), LazyProcessor and LazyLoader. The partition named stTag is made first
 * unless an earlier start made it.
 */
public class ContainerSteps {

    /** The connection the steps ran on and the partition's id. */
    public static DbConnection con;
    public static long part;

    /**
     * The configuration a start of this type makes before its licence check, with the start log to
     * log and SysLog on the console; returns a connection of its pool.
     */
    static DbConnection configure(ResourceFactory.RFactoryType type, PrintStream log) throws Exception {
        ResourceFactory.initInstance(System.getProperty("EJS_HOME"), type);
        ResourceFactory rf = ResourceFactory.getInstance();
        rf.loadResources(true);
        StartupLog.initInstance(log);
        rf.serverConfigPart1();
        rf.serverConfigPart2();
        SysLog.initInstance(new ConsoleHandler(), null);
        RemoteAppResourceProxy.initInstance(rf);
        return rf.getDriver().getDbConnection();
    }

    /** Runs the steps with the start log to log and the partition named stTag. */
    public static void start(PrintStream log, String stTag) throws Exception {
        con = configure(ResourceFactory.RFactoryType.JOBSERVER, log);
        ResourceFactory rf = ResourceFactory.getInstance();
        WbMgrDetail old = new PersWbMaster().getWbMgrDetail(con, stTag);
        part = old != null ? old.getGrpId() : new PersWbMaster().createJP(con, stTag, 2, 2, 2, false);
        RunIdCounter.getInstance().loadInitialCounter(con);
        rf.setJobServerSharedClassLoader(ServerContainerUtil.createSharedJSContainerClazzLoader(Thread.currentThread().getContextClassLoader()));
        ArrayList pumps = WbMaster.getInstance().start(con);
        DependRuleFinder.getInstance().loadFromDb(con);
        SuperScheduler.initInstance();
        SuperScheduler.getInstance().load(pumps);
        SuperScheduler.getInstance().startup();
        new DbLoader(con).getJobs();
        LazyProcessor.getInstance().start();
        LazyLoader.getInstance().start();
    }
}
