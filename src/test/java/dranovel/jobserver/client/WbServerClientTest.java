/*
 * Drives the WbServerClient command-line tool as a separate process through ToolRun, against a
 * scratch PostgreSQL database named after this JVM's process id. setUp drops and recreates that
 * database, fills it with EnvSetupTool's -initializeDB, makes a temp home and a temp working
 * folder, takes a port from RmiContainer and saves one job. Each test then calls wb, which puts
 * the command, home, database and port options ahead of its own, and checks the exit code and the
 * captured ToolRun.out; some tests also read the files or rows the command left behind. tearDown
 * drops the database again.
 */
package dranovel.jobserver.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.access.TaskBeanAccess;
import dranovel.jobserver.core.acl.UserView;
import dranovel.jobserver.core.flow.dba.TaskModelW;
import dranovel.jobserver.core.flow.dba.TaskSeqUpdate;
import dranovel.jobserver.gwt.rpc.RpcDecodeTest;
import dranovel.jobserver.util.PWShufflerUtil;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.WebAppDriver;

/**
 * WbServerClient's commands that need no running container, through ejs.sh on a scratch database
 * with a temp product home (it gets the sync tag) and a temp working folder (the .jobx files). The
 * container port is a free one, so the RMI lookups find nothing.
 */
public class WbServerClientTest {

    /**
     * The process id suffix gives JVMs running at the same time separate databases; setUp drops
     * any database already under this name before creating it.
     */
    private static final String DB = "js_wbclient_test_" + ProcessHandle.current().pid();
    /**
     * Set once in setUp and shared by every test: home goes out as EJS_HOME, dir is the tool's
     * working folder where exports land, port goes to js.containerRemotePort, and jobId names the
     * export file.
     */
    private static File home;
    private static File dir;
    private static String port;
    private static long jobId;

    /** WbServerClient with this command and -D options on the scratch database and temp home. */
    private static int wb(String command, String... options) throws Exception {
        // The four fixed options come first, then the caller's, so wb("-export", "-DPARAM1=7")
        // builds five entries: COMMAND, EJS_HOME, js.dbName, the port and PARAM1; the heartbeat
        // test expects a js.dbName appended after the default to take effect.
        String[] all = new String[options.length + 4];
        all[0] = "-DCOMMAND=" + command;
        all[1] = "-DEJS_HOME=" + home;
        all[2] = "-Djs.dbName=" + DB;
        all[3] = "-Djs.containerRemotePort=" + port;
        System.arraycopy(options, 0, all, 4, options.length);
        // Running in dir makes relative file names such as the .jobx export resolve there; the
        // exit code is returned and the output is left in ToolRun.out.
        return ToolRun.run(dir, "WbServerClient", all);
    }

    /**
     * ToolRun.out is the assertion message, so a failure prints the tool's whole output; text only
     * has to appear somewhere in it.
     */
    private static void assertOut(int exit, int actual, String text) {
        assertEquals(ToolRun.out, exit, actual);
        assertTrue(ToolRun.out, ToolRun.out.contains(text));
    }

    /** A daily job with one tasklet, saved as the job editor saves it. */
    private static long createJob(String name) throws Exception {
        // This runs in the test JVM rather than in the tool process, so js.dbName is pointed at
        // the scratch database only for the duration and restored in finally, and the
        // ResourceFactory opened here is closed before the tests use their own.
        String db = System.getProperty("js.dbName");
        System.setProperty("js.dbName", DB);
        try {
            ResourceFactory.initInstance(System.getProperty("EJS_HOME"), ResourceFactory.RFactoryType.TOOL);
            ResourceFactory.getInstance().toolConfigSkipSyncTagCheck(true);
            long id = WebAppDriver.dailyJob(name);
            TaskModelW t = new TaskModelW(id);
            t.setName("step");
            t.setType("test.Tasklet");
            t.setEnabled(1);
            // Appends the single enabled tasklet "step" to the job that dailyJob just created, as
            // the job editor saves it.
            new TaskBeanAccess().createTaskBeanTX(t, TaskSeqUpdate.APPEND, -1, false);
            return id;
        } finally {
            ResourceFactory.closeInstance();
            System.setProperty("js.dbName", db);
        }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        // Dropping first keeps a database left under the same name from making CREATE fail.
        EnvSetupToolTest.onJobserverDb("DROP DATABASE IF EXISTS " + DB);
        EnvSetupToolTest.onJobserverDb("CREATE DATABASE " + DB);
        String user = System.getProperty("js.dbUsername");
        // EnvSetupTool runs from the current directory and sets up the schema in the new database,
        // with host, port and credentials taken from the js.db* system properties and the same
        // user given for OPTION5 and OPTION8.
        assertEquals(0, ToolRun.run(new File("."), "EnvSetupTool", "-DCOMMAND=-initializeDB", "-DOPTION1=postgre",
                "-DOPTION2=no_schema", "-DOPTION3=" + System.getProperty("js.dbHost"),
                "-DOPTION4=" + System.getProperty("js.dbPort"), "-DOPTION5=" + user,
                "-DOPTION6=" + System.getProperty("js.dbPassword"), "-DOPTION7=" + DB, "-DOPTION8=" + user));
        home = Files.createTempDirectory("ejs-home").toFile();
        dir = Files.createTempDirectory("ejs-cwd").toFile();
        // The container port points at no running container, so every command that needs the
        // container reports it unavailable.
        port = RmiContainer.port();
        // Needs the initialised database from the steps above.
        jobId = createJob("Daily Load");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        EnvSetupToolTest.onJobserverDb("DROP DATABASE IF EXISTS " + DB);
    }

    @Test
    public void dbheartbeat() throws Exception {
        // Exits 0 on the scratch database and 1 when js.dbName names a database that doesn't
        // exist.
        assertEquals(ToolRun.out, 0, wb("-dbheartbeat"));
        assertEquals(ToolRun.out, 1, wb("-dbheartbeat", "-Djs.dbName=no_such_db"));
    }

    @Test
    public void resetInstallTagAndSyncCheck() throws Exception {
        // -resetInstallTag writes the tag to a file under the home and to js_systeminfo; the query
        // checks that both hold the same value.
        assertOut(0, wb("-resetInstallTag"), "Installation sync tag is reset");
        String tag = Files.readString(home.toPath().resolve("EJS-DATA/version/sync-system-info")).trim();
        try (Connection c = EnvSetupToolTest.connect(DB); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT stsystemsynctag FROM js_systeminfo")) {
            rs.next();
            assertEquals(tag, rs.getString(1));
        }
        // a home without the tag file does not match the database
        assertOut(0, wb("-dbheartbeat", "-DEJS_HOME=" + Files.createTempDirectory("ejs-home")),
                "Problem initializing environment");
    }

    @Test
    public void resetAdmin() throws Exception {
        // The second call has no PARAM1 and still exits 0; afterwards UserView still accepts the
        // password given in the first call.
        assertEquals(ToolRun.out, 0, wb("-resetAdmin", "-DPARAM1=s3cret"));
        assertEquals(ToolRun.out, 0, wb("-resetAdmin"));
        try (Connection c = EnvSetupToolTest.connect(DB)) {
            assertTrue(UserView.ifhasSir(new DbConnection(c), "admin", "s3cret"));
        }
    }

    @Test
    public void exportAndImport() throws Exception {
        // The file name is built from the job name, with its space turned into an underscore, and
        // the job id: "Daily Load" with id 5 gives Daily_Load-5.jobx in dir.
        Path jobx = dir.toPath().resolve("Daily_Load-" + jobId + ".jobx");
        assertOut(0, wb("-export", "-DPARAM1=" + jobId), "Success: Job/App Exported: " + jobId);
        assertTrue(Files.readString(jobx).contains("<stName>Daily Load</stName>"));
        // Bad arguments still exit 0; only the message shows the failure.
        assertOut(0, wb("-export", "-DPARAM1=x"), "job id is not a number");
        assertOut(0, wb("-export", "-DPARAM1=" + jobId, "-DPARAM2=-r"), "Command not proper format");
        // Deleting the file lets the group export show that it writes the same file again.
        Files.delete(jobx);
        assertOut(0, wb("-exportgroup", "-DPARAM1=DEFAULT"), "Success: Job Group Exported: DEFAULT");
        assertTrue(Files.exists(jobx));
        assertOut(0, wb("-exportgroup", "-DPARAM1=nope"), "No Job Group found with name: nope");
        // the partition list and the new job's load go to the container
        assertOut(0, wb("-exportpartition", "-DPARAM1=RootPartition"), "JobServer Container not available");
        // A run status of "bad" is rejected even though the named file exists.
        assertOut(0, wb("-import", "-DPARAM1=" + jobx.getFileName(), "-DPARAM2=bad"), "Not a valid job run status");
        assertOut(0, wb("-import", "-DPARAM1=none.jobx"), "No job/app import file(s) exist");
        assertOut(0, wb("-import", "-DPARAM1=?", "-DPARAM2=pause"), "Error: import terminating");
        // None of the failed imports removed the exported file.
        assertTrue(Files.exists(jobx));
    }

    @Test
    public void startuplog() throws Exception {
        // Before the file exists the command reports that it can't access it; the file lives under
        // home at EJS-DATA/startup-log/localhost.
        assertOut(0, wb("-startuplog"), "Error: Not able to access Startup Log File");
        Path log = home.toPath().resolve("EJS-DATA/startup-log/localhost/startup-log.txt");
        Files.createDirectories(log.getParent());
        Files.writeString(log, "started\n");
        // The output is a heading line followed by the file's content.
        assertOut(0, wb("-startuplog"), "Startup Log File\nstarted");
    }

    /** -wswebserverstatusmule: the web server's Mule server (conf-template/mule-config.xml, as web.sh ships it) answers. */
    @Test
    public void wsWebServerStatusMule() throws Exception {
        // Mule logs to the job server's log4j appender (conf/log4j.properties), which needs a ResourceFactory
        ResourceFactory.initInstance(System.getProperty("EJS_HOME"), ResourceFactory.RFactoryType.TOOL);
        // The web Mule server runs inside the test JVM; for this command, exit 1 goes with the "is
        // Running" message, unlike dbheartbeat, where 1 is a failure.
        RpcDecodeTest.startWebMule();
        try {
            assertOut(1, wb("-wswebserverstatusmule"), "JS WebServer is Running");
        } finally {
            RpcDecodeTest.stopWebMule();
            ResourceFactory.closeInstance();
        }
    }

    @Test
    public void shadowAndCommandErrors() throws Exception {
        // The shadow string follows the marker "string: ", eight characters long, hence the offset
        // of 8; unwackUsingDes must turn it back into the input.
        assertOut(0, wb("-shadow", "-DPARAM1=secret"), "Shadow string: ");
        String shadow = ToolRun.out.substring(ToolRun.out.indexOf("string: ") + 8).trim();
        assertEquals("secret", PWShufflerUtil.unwackUsingDes(shadow));
        // A missing PARAM1 exits 1, while an unknown command and a run with no options at all exit
        // 0 with an error message.
        assertEquals(1, wb("-shadow"));
        assertOut(0, wb("-unshadow"), "hey");
        assertOut(0, wb("-bogus"), "Command not available");
        assertOut(0, ToolRun.run(dir, "WbServerClient"), "Could not startup tool");
    }
}
