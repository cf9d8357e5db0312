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

    private static final String HOME = System.getProperty("EJS_HOME");
    private static final String DB = "js_init_test_" + ProcessHandle.current().pid();
    private static String out;
    private static String initOut;
    private static int initExit;
    private static File emptyHome;

    private static Connection connect(String db) throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://" + System.getProperty("js.dbHost") + ":"
                + System.getProperty("js.dbPort") + "/" + db, System.getProperty("js.dbUsername"),
                System.getProperty("js.dbPassword"));
    }

    private static void onJobserverDb(String sql) throws SQLException {
        try (Connection c = connect(System.getProperty("js.dbName")); Statement s = c.createStatement()) {
            s.execute(sql);
        }
    }

    /** Runs ejs.sh EnvSetupTool with these -D options; keeps its output in out. */
    private static int run(String... options) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList("bash", HOME + "/bin/ejs.sh", "EnvSetupTool"));
        cmd.addAll(Arrays.asList(options));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        out = new String(p.getInputStream().readAllBytes());
        return p.waitFor();
    }

    private static int initializeDB(String password) throws Exception {
        String user = System.getProperty("js.dbUsername");
        return run("-DCOMMAND=-initializeDB", "-DOPTION1=postgre", "-DOPTION2=no_schema",
                "-DOPTION3=" + System.getProperty("js.dbHost"), "-DOPTION4=" + System.getProperty("js.dbPort"),
                "-DOPTION5=" + user, "-DOPTION6=" + password, "-DOPTION7=" + DB, "-DOPTION8=" + user);
    }

    /** A check command on the scratch database with the empty home. */
    private static int check(String command, String dbName) throws Exception {
        return run("-DCOMMAND=" + command, "-DEJS_HOME=" + emptyHome, "-Djs.dbName=" + dbName);
    }

    /** The exit code, with the run's output as the message. */
    private static void assertExit(int expected, int exit) {
        assertEquals(out, expected, exit);
    }

    private static int count(Statement s, String sql) throws SQLException {
        try (ResultSet rs = s.executeQuery(sql)) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        onJobserverDb("DROP DATABASE IF EXISTS " + DB);
        onJobserverDb("CREATE DATABASE " + DB);
        initExit = initializeDB(System.getProperty("js.dbPassword"));
        initOut = out;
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
            assertEquals(template.split("CREATE TABLE").length - 1,
                    count(s, "SELECT COUNT(*) FROM information_schema.tables WHERE table_name LIKE 'js\\_%'"));
            assertTrue(UserView.ifhasSir(new DbConnection(c), "admin", "admin"));
            assertEquals(1, count(s, "SELECT COUNT(*) FROM js_partition WHERE id=1"));
            assertEquals(1, count(s, "SELECT COUNT(*) FROM js_props"));
            assertEquals(1, count(s, "SELECT COUNT(*) FROM js_systeminfo"));
            assertEquals(1, count(s, "SELECT COUNT(*) FROM js_syscheck"));
            assertEquals(9, count(s, "SELECT COUNT(DISTINCT type) FROM js_seqkeeper WHERE type BETWEEN 1 AND 9"));
        }
    }

    @Test
    public void initializeDbWithWrongPasswordExits1() throws Exception {
        assertExit(1, initializeDB("wrong"));
    }

    @Test
    public void initializeDbStopsAtFirstFailingStatement() throws Exception {
        // the tables exist already: the first CREATE TABLE of the template fails
        assertExit(1, initializeDB(System.getProperty("js.dbPassword")));
    }

    @Test
    public void standaloneDbCheck() throws Exception {
        assertExit(0, check("-standaloneDbCheck", DB));
        assertExit(4, check("-standaloneDbCheck", "no_such_db"));
    }

    @Test
    public void generalEnvCheckRefusesMissingLicence() throws Exception {
        assertExit(2, check("-generalEnvCheck", DB));
        assertTrue(out, out.contains("License Not Valid"));
    }
}
