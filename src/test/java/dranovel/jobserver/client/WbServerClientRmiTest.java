package dranovel.jobserver.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.rmi.Naming;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import dranovel.jobserver.core.flow.StatusTable;
import dranovel.jobserver.core.flow.dba.JobModelRaw;
import dranovel.jobserver.server.EJServerInf;

/**
 * WbServerClient's commands that reach the container over RMI, through ejs.sh. The licence check
 * stops every real start, so the container is RmiContainer in a JVM of its own: "run" after the
 * steps behind the check, "idle" for the start and stop commands (they end its JVM). In name order:
 * reloadAllJobs (schedulerAndQueueModes) reloads only the jobs the refused licence lets it load,
 * which may leave out the container's job, so it runs after the tests that run that job.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WbServerClientRmiTest {

    private static Process run;
    private static String runPort;
    private static long job;
    private static final String AGENT = RmiContainer.port();

    /** WbServerClient with these -D options against the container on port. */
    private static int wb(String port, String... options) throws Exception {
        return wb(new File("."), port, options);
    }

    /** The same, run in folder dir. */
    private static int wb(File dir, String port, String... options) throws Exception {
        List<String> all = new ArrayList<>(List.of("-Djs.containerRemotePort=" + port,
                "-Djs.serverHostname=localhost", "-Djs.agentPort=" + AGENT));
        all.addAll(List.of(options));
        return ToolRun.run(dir, "WbServerClient", all.toArray(new String[0]));
    }

    private static void assertOut(int exit, int actual, String text) {
        assertEquals(ToolRun.out, exit, actual);
        assertTrue(ToolRun.out, ToolRun.out.contains(text));
    }

    private static void cmd(int exit, String text, String... options) throws Exception {
        assertOut(exit, wb(runPort, options), text);
    }

    /** The first column of a query's first row on the test database, or null. */
    private static Object row(String sql, Object... args) throws Exception {
        try (Connection c = EnvSetupToolTest.connect(System.getProperty("js.dbName"));
                PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++)
                ps.setObject(i + 1, args[i]);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        runPort = RmiContainer.port();
        StringBuffer out = new StringBuffer();
        run = RmiContainer.start(runPort, "run", out);
        job = Long.parseLong(out.substring(out.indexOf("ready ") + 6).trim());
    }

    @AfterClass
    public static void stop() {
        run.destroy();
    }

    @Test
    public void pingModeStatus() throws Exception {
        cmd(0, "JobServer Running Normally", "-DCOMMAND=-ping");
        cmd(2, "JobServer Running: JS Scheduler/Queue Enabled", "-DCOMMAND=-mode");
        cmd(0, "License Problem: License key file not found", "-DCOMMAND=-status");
        assertTrue(ToolRun.out.contains("JS Container    [ status = Active | port = " + runPort));
        cmd(0, "", "-DCOMMAND=-bootup");
        cmd(0, "Command not available", "-DCOMMAND=-bogus");
    }

    @Test
    public void schedulerAndQueueModes() throws Exception {
        cmd(0, "JobServer Running: JS Scheduler/Queue Disabled", "-DCOMMAND=-disableAll");
        cmd(0, "JobServer Running: JS Scheduler/Queue Enabled", "-DCOMMAND=-enableAll");
        cmd(0, "Queue Enabled & Scheduler Diabled", "-DCOMMAND=-disableSchedOnly");
        cmd(0, "JobServer Running: JS Scheduler/Queue Enabled", "-DCOMMAND=-enableAll");
        cmd(0, "JobServer Running: JS Scheduler/Queue Enabled", "-DCOMMAND=reloadAllJobs");
    }

    private static Object status() throws Exception {
        return row("SELECT tstatus FROM js_job WHERE idjob=?", job);
    }

    @Test
    public void jobActions() throws Exception {
        String id = "-DPARAM1=" + job;
        // the job was made paused and due: activated, the scheduler runs it
        cmd(0, "", "-DCOMMAND=-activate", id);
        assertEquals(JobModelRaw.ACTIVE, status());
        assertEquals(StatusTable.FAILURE, await(StatusTable.FAILURE,
                "SELECT iexitstatus FROM js_job_log WHERE idjob=? AND stuser=''", job)); // the scheduler's run
        cmd(0, "", "-DCOMMAND=-pause", id);
        assertEquals(JobModelRaw.PAUSED, status());
        cmd(0, "", "-DCOMMAND=-stop", id);
        assertEquals(JobModelRaw.STOP, status());
        cmd(0, "", "-DCOMMAND=-reload", id);
        cmd(0, "", "-DCOMMAND=-clone", id);
        Object clone = row("SELECT c.idjob FROM js_job c, js_job j WHERE j.idjob=? AND c.stname=j.stname||'CLONE'", job);
        // only a retired job is deleted
        cmd(0, "", "-DCOMMAND=-delete", id);
        assertNotNull(row("SELECT idjob FROM js_job WHERE idjob=?", job));
        row("UPDATE js_job SET tretired=2 WHERE idjob=? RETURNING idjob", clone);
        cmd(0, "", "-DCOMMAND=-delete", "-DPARAM1=" + clone);
        assertNull(row("SELECT idjob FROM js_job WHERE idjob=?", clone));
        cmd(1, "NumberFormatException", "-DCOMMAND=-activate");
    }

    /** The first column of the first row of a query once it equals value (waits up to 30 s). */
    private static Object await(Object value, String sql, Object... args) throws Exception {
        Object o = row(sql, args);
        for (int i = 0; i < 300 && !value.equals(o); i++) {
            Thread.sleep(100);
            o = row(sql, args);
        }
        return o;
    }

    /** -run queues a run that the container runs to its end (the job has no tasklets, so it fails). */
    @Test
    public void manualRun() throws Exception {
        cmd(0, "", "-DCOMMAND=-run", "-DPARAM1=" + job);
        assertEquals(StatusTable.FAILURE, await(StatusTable.FAILURE,
                "SELECT iexitstatus FROM js_job_log WHERE idjob=? AND stuser='-bash-'", job));
        cmd(0, "Job not found in Server", "-DCOMMAND=-run", "-DPARAM1=-5");
    }

    /** A run queued on a frozen partition, deleted as Job Tracker's Delete Queued does, never runs. */
    @Test
    public void queuedRunDeleted() throws Exception {
        EJServerInf server = (EJServerInf) Naming.lookup("//localhost:" + runPort + "/JOBSERVER");
        long part = ((Number) row("SELECT iresourcegrp FROM js_job WHERE idjob=?", job)).longValue();
        server.freezeJp(part);
        long run = server.runJob(job, new Date(), new Date(), "admin");
        assertNotNull(row("SELECT idrun FROM js_queue WHERE idrun=?", run));
        assertEquals(0, server.deleteQueuedJob(run, part)); // run id, partition: as Job Tracker passes them
        server.thawJp(part);
        Thread.sleep(2000);
        assertNull(row("SELECT idrun FROM js_queue WHERE idrun=?", run));
        assertEquals(StatusTable.TERMINATED, row("SELECT iexitstatus FROM js_job_log WHERE idrun=?", run));
    }

    @Test
    public void logsAndDebug() throws Exception {
        cmd(0, "Debug mode set to true", "-DCOMMAND=-setdebug", "-DPARAM1=on");
        cmd(0, "must specify mode", "-DCOMMAND=-setdebug");
        cmd(0, "Debug level set to 3", "-DCOMMAND=-setdebuglevel", "-DPARAM1=7");
        cmd(0, "New Debug classes set to a,b", "-DCOMMAND=-setdebugclasses", "-DPARAM1=a,b");
        cmd(0, "Debug Enabled = true\nDebug Level = 3\nDebug Classes = \n\ta\n\tb", "-DCOMMAND=-idebug");
        cmd(0, "sequence \t level \t msg", "-DCOMMAND=-syslog", "-DPARAM1=" + job);
        cmd(0, "idrun \t dateIdle", "-DCOMMAND=-syslogdetail", "-DPARAM1=2020-01-01", "-DPARAM2=2099-01-01");
        cmd(0, "parameters not in proper format yyyy-mm-dd", "-DCOMMAND=-syslogdetail", "-DPARAM1=x");
    }

    /** -import loads the exported job as a new one and deletes its file; the job's partition is its name. */
    @Test
    public void exportImportAndPartition() throws Exception {
        File dir = Files.createTempDirectory("ejs-cwd").toFile();
        String name = (String) row("SELECT stname FROM js_job WHERE idjob=?", job);
        File jobx = new File(dir, name + "-" + job + ".jobx");
        assertOut(0, wb(dir, runPort, "-DCOMMAND=-export", "-DPARAM1=" + job), "Success: Job/App Exported: " + job);
        assertTrue(jobx.exists());
        assertOut(0, wb(dir, runPort, "-DCOMMAND=-import", "-DPARAM1=" + jobx.getName(), "-DPARAM2=pause"),
                "Import process done");
        Object id = row("SELECT idjob FROM js_job WHERE stname=? AND idjob<>?", name, job);
        assertTrue(ToolRun.out, ToolRun.out.contains("new id=" + id + " ]"));
        assertEquals(JobModelRaw.PAUSED, row("SELECT tstatus FROM js_job WHERE idjob=?", id));
        assertFalse(jobx.exists());
        assertOut(0, wb(dir, runPort, "-DCOMMAND=-exportpartition", "-DPARAM1=" + name),
                "Success: Partition Jobs Exported: " + name);
        assertTrue(jobx.exists());
    }

    @Test
    public void agentNotRunning() throws Exception {
        cmd(1, "Agent Server not running or not responding", "-DCOMMAND=-pingagent");
        assertEquals(ToolRun.out, 1, wb(runPort, "-DCOMMAND=-killagent"));
    }

    /** Each start reaches the licence check, which refuses; the container then exits. */
    @Test
    public void startsStopAtTheLicence() throws Exception {
        for (String c : new String[] {"-start", "-gstart", "-hstart"}) {
            String port = RmiContainer.port();
            StringBuffer out = new StringBuffer();
            Process p = RmiContainer.start(port, "idle", out);
            assertOut(0, wb(port, "-DCOMMAND=" + c), "JobServer Startup failure: Check startup log for details");
            assertTrue(p.waitFor(30, TimeUnit.SECONDS));
            assertTrue(out.toString(), out.indexOf("License not valid - License key file not found") >= 0);
            assertOut(1, wb(port, "-DCOMMAND=-ping"), "JobServer NOT Running: JS Container NOT Available");
            assertOut(7, wb(port, "-DCOMMAND=-mode"), "JobServer Container Shutdown");
        }
    }

    @Test
    public void stopsOnAnIdleContainer() throws Exception {
        String port = RmiContainer.port();
        Process p = RmiContainer.start(port, "idle", new StringBuffer());
        assertOut(1, wb(port, "-DCOMMAND=-mode"), "JobServer Shutdown: JS Idling");
        assertOut(0, wb(port, "-DCOMMAND=-ping"), "JobServer NOT Running: JS Container Available");
        assertOut(0, wb(port, "-DCOMMAND=-gstop"), "JobServer already shutdown");
        assertOut(0, wb(port, "-DCOMMAND=-xstop"), "JobServer Already Shutdown");
        assertOut(0, wb(port, "-DCOMMAND=-disableAll"), "Server not running - Can't Disable Scheduler / Queue");
        assertOut(0, wb(port, "-DCOMMAND=-killcontainer"), "JobServer Container Shutdown");
        assertTrue(p.waitFor(30, TimeUnit.SECONDS));
        assertOut(1, wb(port, "-DCOMMAND=-killcontainer"), "JobServer Container - Already Shutdown");
    }
}
