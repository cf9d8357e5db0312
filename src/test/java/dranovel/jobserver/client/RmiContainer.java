package dranovel.jobserver.client;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.access.RemoteAppResourceProxy;
import dranovel.jobserver.core.flow.ContainerSteps;
import dranovel.jobserver.core.flow.ContainerStepsTest;
import dranovel.jobserver.core.flow.DbLoader;
import dranovel.jobserver.core.flow.dba.JobModelRaw;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.core.log.StartupLog;
import dranovel.jobserver.server.EJServerImp;
import dranovel.jobserver.server.ServerContainer;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.Schema;

/**
 * A container in a JVM of its own (its shutdowns end the JVM): args port, run|idle, and a name
 * (default "rmi"). "run": the steps behind the licence check (ContainerSteps) with the partition of
 * that name, a paused daily job of that name in it unless an earlier start made one, then started
 * as initStartup's last step marks it; "idle": as JSStarterClient leaves it before a start. Binds
 * JOBSERVER on the port, then prints "ready <job id>".
 */
public class RmiContainer {

    public static void main(String[] args) throws Exception {
        long lJob = -1;
        String stTag = args.length > 2 ? args[2] : "rmi";
        if (args[1].equals("run")) {
            ContainerSteps.start(System.out, stTag);
            Object[] old = ContainerStepsTest.row(ContainerSteps.con,
                    "SELECT idjob FROM " + Schema.JOB + " WHERE stname=? AND iresourcegrp=?", stTag, ContainerSteps.part);
            if (old != null) {
                lJob = ((Number) old[0]).longValue();
            } else {
                JobModelW m = new JobModelW();
                m.setName(stTag);
                m.setStatus(JobModelRaw.PAUSED);
                m.setSched(JobModelRaw.DAILY_FREQ);
                m.setField0(1);
                m.setStart(new Date());
                m.setNext(new Date());
                m.setPriority(10);
                m.setResourceGrp(ContainerSteps.part);
                lJob = new JobAccess().createJobTX(m, false);
                new DbLoader().newJob(m.getModel());
            }
            ServerContainer.getInstance()._bServerStarted = true;
        } else {
            ResourceFactory.initInstance(System.getProperty("EJS_HOME"), ResourceFactory.RFactoryType.JOBSERVER);
            ResourceFactory.getInstance().loadResources(true);
            StartupLog.initInstance(System.out);
            ResourceFactory.getInstance().serverConfigPart1();
            ServerContainer.getInstance().setPreConfigured();
        }
        LocateRegistry.createRegistry(Integer.parseInt(args[0]));
        Naming.rebind("//localhost:" + args[0] + "/JOBSERVER", new EJServerImp());
        System.out.println("ready " + lJob);
    }

    /** A free local port. */
    public static String port() {
        try (ServerSocket s = new ServerSocket(0)) {
            return String.valueOf(s.getLocalPort());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts RmiContainer on port in mode; out gets its output; returns it once bound. */
    public static Process start(String port, String mode, StringBuffer out) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("java", "-cp", System.getProperty("java.class.path")));
        System.getProperties().forEach((k, v) -> {
            if (k.toString().startsWith("js.") || k.equals("EJS_HOME"))
                cmd.add("-D" + k + "=" + v);
        });
        cmd.addAll(List.of("-Djs.containerRemotePort=" + port, RmiContainer.class.getName(), port, mode,
                "rmi" + System.currentTimeMillis()));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        new Thread(() -> {
            try {
                for (int c; (c = p.getInputStream().read()) != -1;)
                    out.append((char) c);
            } catch (Exception e) {
            }
        }).start();
        for (int i = 0; i < 600 && out.indexOf("ready ") < 0; i++)
            Thread.sleep(100);
        assertTrue(out.toString(), out.indexOf("ready ") >= 0);
        return p;
    }

    private static Process ui;
    private static String uiOldPort;

    /**
     * Starts a "run" container for the web UI in this JVM and points js.containerRemotePort at it
     * (set before WebAppDriver.openDb); returns the job it made and loaded.
     */
    public static long startForUi() throws Exception {
        String port = port();
        uiOldPort = System.setProperty("js.containerRemotePort", port);
        StringBuffer out = new StringBuffer();
        ui = start(port, "run", out);
        return Long.parseLong(out.substring(out.indexOf("ready ") + 6).trim());
    }

    /** Ends it, restores the setting and drops the UI's cached reference (a singleton) to it. */
    public static void stopForUi() {
        if (uiOldPort == null) {
            System.clearProperty("js.containerRemotePort");
        } else {
            System.setProperty("js.containerRemotePort", uiOldPort);
        }
        ui.destroy();
        RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
    }
}
