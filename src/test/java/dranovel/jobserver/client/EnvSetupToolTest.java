/*
 * Drives EnvSetupTool as a child process and checks its exit codes, printed output and effects on
 * the database and files. setUp recreates a scratch database, runs -initializeDB into it, and
 * keeps that exit code and output for the first test; tearDown drops the database again. Every
 * other command goes through check, which points the tool at the scratch or a missing database and
 * at an empty temporary home. The static out holds only the latest run's output, so each assertion
 * must read it right after the run it concerns.
 */
package dranovel.jobserver.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.core.acl.UserView;

/**
 * EnvSetupTool run as the program is, a JVM of its own through bin/ejs.sh: -initializeDB on a
 * scratch database made here, then the checks against that database with an empty product home,
 * so the sync tag they stamp stays out of the shared database.
 */
public class EnvSetupToolTest {

    /**
     * The product home that holds bin/ejs.sh and the SQL template, taken from the test JVM's
     * system properties.
     */
    private static final String HOME = System.getProperty("EJS_HOME");
    /**
     * The pid suffix gives each test JVM its own scratch database name.
     */
    private static final String DB = "js_init_test_" + ProcessHandle.current().pid();
    /**
     * Every run overwrites this, including the init run, which is why setUp copies it into initOut
     * at once.
     */
    private static String out;
    private static String initOut;
    private static int initExit;
    private static File emptyHome;

    /**
     * Builds a PostgreSQL JDBC URL from the js.db* properties; the caller owns the connection and
     * must close it.
     */
    static Connection connect(String db) throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://" + System.getProperty("js.dbHost") + ":"
                + System.getProperty("js.dbPort") + "/" + db, System.getProperty("js.dbUsername"),
                System.getProperty("js.dbPassword"));
    }

    /**
     * CREATE and DROP DATABASE cannot run on the database they name, so they go through the
     * js.dbName database.
     */
    static void onJobserverDb(String sql) throws SQLException {
        try (Connection c = connect(System.getProperty("js.dbName")); Statement s = c.createStatement()) {
            s.execute(sql);
        }
    }

    /** Runs ejs.sh EnvSetupTool with these -D options; keeps its output in out. */
    private static int run(String... options) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("bash", HOME + "/bin/ejs.sh", "EnvSetupTool"));
        cmd.addAll(Arrays.asList(options));
        // Merging stderr into stdout and reading the stream to its end before waitFor keeps the
        // child from blocking on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        out = new String(p.getInputStream().readAllBytes());
        return p.waitFor();
    }

    private static int initializeDB(String password) throws Exception {
        String user = System.getProperty("js.dbUsername");
        // Only the password differs between callers, so the wrong-password and rerun tests repeat
        // exactly the setUp command against DB.
        return run("-DCOMMAND=-initializeDB", "-DOPTION1=postgre", "-DOPTION2=no_schema",
                "-DOPTION3=" + System.getProperty("js.dbHost"), "-DOPTION4=" + System.getProperty("js.dbPort"),
                "-DOPTION5=" + user, "-DOPTION6=" + password, "-DOPTION7=" + DB, "-DOPTION8=" + user);
    }

    /** A check command on the scratch database with the empty home, and more -D options. */
    private static int check(String command, String dbName, String... more) throws Exception {
        // Every check passes the empty home and a database name; passing no_such_db exercises the
        // tool's exit code for a missing database.
        List<String> o = new ArrayList<>(
                List.of("-DCOMMAND=" + command, "-DEJS_HOME=" + emptyHome, "-Djs.dbName=" + dbName));
        o.addAll(Arrays.asList(more));
        return run(o.toArray(new String[0]));
    }

    /** The exit code, with the run's output as the message. */
    private static void assertExit(int expected, int exit) {
        // The run's output becomes the failure message, so a wrong exit code shows what the tool
        // printed.
        assertEquals(out, expected, exit);
    }

    /**
     * Expects a single-row aggregate query; if no row comes back, getInt fails.
     */
    private static int count(Statement s, String sql) throws SQLException {
        try (ResultSet rs = s.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        // Dropping first clears a database left behind by an earlier JVM that had the same pid.
        onJobserverDb("DROP DATABASE IF EXISTS " + DB);
        onJobserverDb("CREATE DATABASE " + DB);
        // The result is stored, not asserted, so a failed init fails only
        // initializeDbMakesTablesAndSeedRows instead of the whole class.
        initExit = initializeDB(System.getProperty("js.dbPassword"));
        initOut = out;
        // A fresh directory with no licence or env files, which is what gives the licence-related
        // exit codes below.
        emptyHome = Files.createTempDirectory("ejs-home").toFile();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        onJobserverDb("DROP DATABASE IF EXISTS " + DB);
    }

    @Test
    public void initializeDbMakesTablesAndSeedRows() throws Exception {
        assertEquals(initOut, 0, initExit);
        String template = Files.readString(Path.of(HOME, "database", "template", "template-psql.sql"));
        try (Connection c = connect(DB); Statement s = c.createStatement()) {
            // Splitting on "CREATE TABLE" gives one more piece than there are statements, e.g.
            // three statements give four pieces, so 3 js_ tables are expected; the escaped
            // underscore in LIKE matches literally.
            assertEquals(template.split("CREATE TABLE").length - 1,
                    count(s, "SELECT COUNT(*) FROM information_schema.tables WHERE table_name LIKE 'js\\_%'"));
            assertTrue(UserView.ifhasSir(new DbConnection(c), "admin", "admin"));
            assertEquals(1, count(s, "SELECT COUNT(*) FROM js_partition WHERE id=1"));
            assertEquals(1, count(s, "SELECT COUNT(*) FROM js_props"));
            assertEquals(1, count(s, "SELECT COUNT(*) FROM js_systeminfo"));
            assertEquals(1, count(s, "SELECT COUNT(*) FROM js_syscheck"));
            // Each sequence type from 1 to 9 must have at least one row.
            assertEquals(9, count(s, "SELECT COUNT(DISTINCT type) FROM js_seqkeeper WHERE type BETWEEN 1 AND 9"));
        }
    }

    @Test
    public void initializeDbWithWrongPasswordExits1() throws Exception {
        assertExit(1, initializeDB("wrong"));
    }

    /**
     * Relies on setUp having already created the tables in DB.
     */
    @Test
    public void initializeDbStopsAtFirstFailingStatement() throws Exception {
        // the tables exist already: the first CREATE TABLE of the template fails
        assertExit(1, initializeDB(System.getProperty("js.dbPassword")));
    }

    @Test
    public void standaloneDbCheck() throws Exception {
        assertExit(0, check("-standaloneDbCheck", DB));
        // Exit 4 is what the tool returns when the named database does not exist.
        assertExit(4, check("-standaloneDbCheck", "no_such_db"));
    }

    @Test
    public void generalEnvCheckRefusesMissingLicence() throws Exception {
        // The empty home holds no licence, so the general check exits 2.
        assertExit(2, check("-generalEnvCheck", DB));
        assertTrue(out, out.contains("License Not Valid"));
    }

    @Test
    public void systemInfoFile() throws Exception {
        // The file lies under the empty home, in the folder for host localhost.
        Path info = emptyHome.toPath().resolve("EJS-DATA/env/localhost/env.info");
        assertExit(0, check("-genSystemInfoFile", DB));
        assertTrue(Files.readString(info).contains("Lic-LicenseMsg="));
        // Deleting it shows that -startupcheck writes the file again before its licence check
        // fails.
        Files.delete(info);
        // written first, then the licence check fails
        assertExit(2, check("-startupcheck", DB));
        assertTrue(Files.exists(info));
    }

    @Test
    public void searchForServerAndPidInfo() throws Exception {
        Path pids = Files.createTempFile("ejs", ".pid");
        // Two process lines: pid 42 tagged with port 17998, and pid 43 tagged with port 17999,
        // both for version 3.4.26, as -statusPidInfo reports below.
        Files.writeString(pids, "42 java -Djsepstag-17998-3.4.26 x\n43 java -Djsnpstag-17999-3.4.26\n");
        String file = "-DPID_FILENAME=" + pids, ver = "-DINSTALL_VERSION=3.4.26";
        // nothing listens on these ports: the pid file decides
        assertExit(0, check("-searchForServer", DB, "-DPARAM1=jobserver", "-Djs.containerRemotePort=17998", file, ver));
        // No line carries port 17997, so the jobserver search exits 1.
        assertExit(1, check("-searchForServer", DB, "-DPARAM1=jobserver", "-Djs.containerRemotePort=17997", file, ver));
        assertExit(0, check("-searchForServer", DB, "-DPARAM1=nodeserver", "-Djs.agentPort=17999", file, ver));
        // The port matches but version 2 does not, so this search fails too.
        assertExit(1, check("-searchForServer", DB, "-DPARAM1=nodeserver", "-Djs.agentPort=17999", file,
                "-DINSTALL_VERSION=2"));
        // Without PARAM1 or the pid file, the search exits 1.
        assertExit(1, check("-searchForServer", DB));
        assertExit(0, check("-statusPidInfo", DB, file));
        assertTrue(out, out.contains("Environment ( ID = 3.4.26 )\n  Agent Container [ Port = 17999 | PID = 43 ]\n"
                + "  JS Container    [ Port = 17998 | PID = 42 ]"));
        // A missing pid file still exits 0; the problem shows only in the output.
        assertExit(0, check("-statusPidInfo", DB, "-DPID_FILENAME=" + pids + ".none"));
        assertTrue(out, out.contains("Problem reading process file"));
    }

    @Test
    public void parsePort() throws Exception {
        // With HSQL and this port, the tool prints the port alone on a line.
        assertExit(0, check("-parsePort", DB, "-Djs.dbDriverType=HSQL", "-Djs.dbPort=9002"));
        assertTrue(out, out.contains("9002\n"));
        // the port must end the URL
        assertExit(1, check("-parsePort", DB));
        assertTrue(out, out.contains("ERROR"));
    }

    @Test
    public void copyWebTemplate() throws Exception {
        Path template = emptyHome.toPath().resolve("sys/app/conf-template/server.xml");
        Files.createDirectories(template.getParent());
        // The two placeholders should be replaced by the js.webServerShutdownPort and
        // js.webServerHttpPort values.
        Files.writeString(template, "<Server port=\"@shutdownport@\"><Connector port=\"@httpport@\"/></Server>");
        Path target = Files.createTempDirectory("ejs-web").resolve("server.xml");
        assertExit(0, check("-copyWebTemplate", DB, "-DSERVER_XML_FILE=" + target));
        assertEquals("<Server port=\"" + System.getProperty("js.webServerShutdownPort") + "\"><Connector port=\""
                + System.getProperty("js.webServerHttpPort") + "\"/></Server>", Files.readString(target));
        // The target's parent path runs through a file, so the copy cannot be written and exits 1.
        assertExit(1, check("-copyWebTemplate", DB, "-DSERVER_XML_FILE=" + target + "/none/server.xml"));
    }

    @Test
    public void nodeCommandsOnlyCheckTheDatabase() throws Exception {
        // These three commands only check the database: 0 on the scratch one, 4 on a missing one.
        for (String c : new String[] {"-nodeshutdown", "-nodestopagent", "-nodestopagents"}) {
            assertExit(0, check(c, DB));
            assertExit(4, check(c, "no_such_db"));
        }
        // Unlike the other node commands, -nodestatus exits 1 even on a reachable database.
        assertExit(1, check("-nodestatus", DB));
        // An unknown command exits 0.
        assertExit(0, check("-bogus", DB));
        // With no options at all, the tool fails at startup and exits 1.
        assertExit(1, run());
        assertTrue(out, out.contains("Problem starting up"));
    }
}
