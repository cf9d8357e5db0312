/*
 * Runs real jobs end to end against one partition that setUp builds once for the whole class: it
 * starts the tool-mode resource factory, compiles and installs the example bundle, loads the group
 * cache, and only then starts the partition on a single queue. Each test makes a job with job,
 * appends tasklets with task, pushes a manual run with run and checks the comma-joined
 * status/reason pairs that statuses reads back. Tests share the queue, the partition and the
 * installed bundle, so each one makes its own uniquely named job instead of reusing rows.
 */
package dranovel.jobserver.core.flow;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.access.TaskBeanAccess;
import dranovel.jobserver.core.flow.dba.BlobUtil;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.core.flow.dba.TaskFactory;
import dranovel.jobserver.core.flow.dba.TaskModelW;
import dranovel.jobserver.core.flow.dba.TaskSeqUpdate;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.server.ServerContainerUtil;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.Schema;
import dranovel.jobserver.util.TBCLCache;

/**
 * Runs jobs of the example bundle (src/test/bundle/hello) through a partition as the container
 * does: the run is pushed on the partition's MiniQueue, and for an external-JVM job its
 * JobVMThread starts bin/toolbin/runjobproc.sh (JVMStarterClient) and waits for it. Status is
 * "exit status/reason" of JOB_LOG or of each TB_LOG row.
 */
public class TaskletRunTest {

    /**
     * One name serves as the .sfb file name, the tasklet type, the TBCLCache handler key and the
     * repository entry that tearDown deletes.
     */
    private static final String BUNDLE = "example-hello";
    private static MiniQueue queue;
    private static WbManager partition;

    @BeforeClass
    public static void setUp() throws Exception {
        // ResourceFactory has to be initialised from EJS_HOME before any getInstance call below,
        // the DB driver included.
        ResourceFactory.initInstance(System.getProperty("EJS_HOME"), ResourceFactory.RFactoryType.TOOL);
        ResourceFactory rf = ResourceFactory.getInstance();
        rf.toolConfig(true);
        SysLog.initInstance(null, null, -1);
        // The bundle is installed before the cache load and the shared class loader are set up, so
        // the container can load its classes when the first run starts.
        installBundle();
        DbConnection con = rf.getDriver().getDbConnection();
        // The connection is only held for this load and is closed right after it.
        GroupPartitionEmailCache.getInstance().loadFromDb(con);
        con.close();
        rf.setJobServerSharedClassLoader(ServerContainerUtil.createSharedJSContainerClazzLoader(TaskletRunTest.class.getClassLoader()));
        queue = new MiniQueue(1);
        partition = new WbManager("RootPartition", 1, 2, 2, false, false);
        partition.setup();
        // The queue is tied to the partition before start(queue) so that pushed runs have a
        // processor.
        queue.associateProcessor(partition);
        partition.start(queue);
    }

    /** The example bundle compiled and packed as a .sfb (with the weblet's source and module, for the GWT compile). */
    public static byte[] sfb() throws Exception {
        // The path is relative to the working directory, so the tests must run from the project
        // root.
        File src = new File("src/test/bundle/hello");
        File classes = Files.createTempDirectory("hello").toFile();
        // The bundle's sources are compiled against the test JVM's own class path; List.of is
        // immutable, so it is copied into an ArrayList before the file names are appended.
        List<String> args = new ArrayList<>(List.of("-d", classes.getPath(), "-cp", System.getProperty("java.class.path")));
        // Only .java files directly inside example/ are compiled; listFiles returns null if the
        // folder is missing, which would end in a NullPointerException here.
        for (File f : new File(src, "example").listFiles())
            if (f.getName().endsWith(".java"))
                args.add(f.getPath());
        // The compiler returns 0 on success, so a build error fails setUp; getSystemJavaCompiler
        // gives null on a runtime without a compiler.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The try block closes the zip, which writes its central directory, before toByteArray
        // reads the bytes; reading inside the block would give a broken archive.
        try (ZipOutputStream zip = new ZipOutputStream(b)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write(Files.readAllBytes(new File(src, "MANIFEST.MF").toPath()));
            for (File f : new File(classes, "example").listFiles()) {
                // Every file the compiler wrote under example/, nested class files included, goes
                // under classes/example/.
                zip.putNextEntry(new ZipEntry("classes/example/" + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
            }
            for (String f : new String[] {"HelloWeblet.java", "HelloWeblet.gwt.xml", "HelloViewer.java", "HelloViewer.gwt.xml"}) {
                zip.putNextEntry(new ZipEntry("classes/example/" + f));
                zip.write(Files.readAllBytes(new File(src, "example/" + f).toPath()));
            }
        }
        return b.toByteArray();
    }

    /** Puts the bundle in nortera/ as example-hello.sfb and has the program unpack it. */
    public static void installBundle() throws Exception {
        File nortera = new File(ResourceFactory.getInstance().getRootPath(), "nortera");
        nortera.mkdirs();
        Files.write(new File(nortera, BUNDLE + ".sfb").toPath(), sfb());
        // The reload makes the program pick up and unpack the .sfb that was just written.
        new TaskBeanAccess().reloadTaskBeanRepository();
    }

    @AfterClass
    public static void tearDown() {
        // The partition is closed first so that no run is still using the bundle, the shared
        // connection or the resource factory when they are torn down.
        partition.close();
        new TaskBeanAccess().deleteTaskbeanInRepo(BUNDLE);
        SharedDbCon.closeInstance();
        ResourceFactory.closeInstance();
    }

    /** A job as the job editor creates it; 2 = run in an external JVM, 1 = in the container. */
    public static JobModelW job(int externalJvm) throws Exception {
        // System.nanoTime keeps names distinct across tests and repeated runs on the same
        // database.
        JobModelW job = new JobModelW();
        job.setName("hello-" + System.nanoTime());
        job.setStart(new Date());
        job.setNext(new Date());
        job.setField1(0L);
        job.setPriority(10);
        job.setResourceGrp(1);
        job.setJobGroup(1);
        job.setExternalJVM(externalJvm);
        // The returned id is not kept here; task and run read it through job.getJobId().
        new JobAccess().createJobTX(job, false);
        return job;
    }

    /** Appends a tasklet greeting "Ann" with the given action; error dependency 1 stop, 2 continue. */
    public static long task(JobModelW job, String action, int errorDep) throws Exception {
        // The input bean's class comes from the bundle, so the test never names it and fills its
        // setters through reflection.
        Object in = TBCLCache.getInstance().getHandler(BUNDLE).getDefaultInputBean();
        in.getClass().getMethod("setName", String.class).invoke(in, "Ann");
        in.getClass().getMethod("setAction", String.class).invoke(in, action);
        TaskModelW task = new TaskModelW(job.getJobId());
        task.setName(action);
        task.setType(BUNDLE);
        task.setErrorDep(errorDep);
        task.setIOSave(2); // output bean saved, input bean not
        task.setInputBean(in);
        // The 0 after APPEND is passed as it stands; the call returns the new tasklet's id, which
        // the tests use to read its output and cookie.
        return new TaskBeanAccess().createTaskBeanTX(task, TaskSeqUpdate.APPEND, 0, false);
    }

    /** Pushes a manual run (as TriggerJobUtil builds it) on the queue; kills it once its tasklet runs. */
    public static long run(JobModelW job, boolean kill) throws Exception {
        DbConnection con = ResourceFactory.getInstance().getDriver().getDbConnection();
        try {
            // With auto-commit off, the kill request below is only seen by other connections after
            // the explicit commit.
            con.getJdbcConnection().setAutoCommit(false);
            WbFacade facade = new WbFacade(job.getModel());
            facade.updateAllTasks(TaskFactory.getAllOpDataList(con, job.getJobId(), true));
            WbState state = new WbState(facade, 2, RunIdCounter.getInstance().getNextRunIdFast(con));
            state.setRunDate(new Date());
            state.setSchedTime(new Date());
            state.setUserName("admin");
            queue.push(con, state);
            if (kill) {
                // Polls every 100 ms until a TB_LOG row exists for this run, that is, until its
                // tasklet has started; the tests' 120 s timeout bounds the wait.
                while (statuses(Schema.TB_LOG, state.getRunId()).isEmpty())
                    Thread.sleep(100);
                // The kill is first recorded and committed in the status table, then the running
                // job is told to stop.
                new StatusTable().killJobRequest(con, state.getRunId(), "admin", new Date());
                con.getJdbcConnection().commit();
                partition.killRunningJob(state.getRunId(), "admin");
            }
            // This call comes before the run id is returned, and the tests read the log tables
            // straight after run returns.
            partition._oCountMonitor.isPoolSizeZero();
            return state.getRunId();
        } finally {
            con.close();
        }
    }

    /**
     * Joins one "status/reason" pair per log row, ordered by reason, with commas; rows (2,3) and
     * (2,4) give "2/3,2/4", and a run with no rows gives "", which run uses as "not started yet".
     */
    private static String statuses(String table, long runId) throws Exception {
        DbConnection con = ResourceFactory.getInstance().getDriver().getDbConnection();
        try (PreparedStatement st = con.getJdbcConnection().prepareStatement(
                "SELECT iexitstatus, iexitreason FROM " + table + " WHERE idrun=? ORDER BY iexitreason")) {
            st.setLong(1, runId);
            StringBuilder sb = new StringBuilder();
            // The result set is closed along with the statement when the try block ends.
            for (ResultSet rs = st.executeQuery(); rs.next();)
                sb.append(sb.length() > 0 ? "," : "").append(rs.getInt(1)).append('/').append(rs.getInt(2));
            return sb.toString();
        } finally {
            con.close();
        }
    }

    @Test(timeout = 120000)
    public void externalJvmRunSavesOutputAndCookie() throws Exception {
        JobModelW job = job(2);
        // An empty action with error dependency 1, the plain case in which the tasklet greets
        // "Ann" and saves its output bean.
        long task = task(job, "", 1);
        long runId = run(job, false);
        assertEquals("2/1", statuses(Schema.JOB_LOG, runId)); // COMPLETED, normal
        assertEquals("1/1", statuses(Schema.TB_LOG, runId));
        Object out = BlobUtil.readOutputJavaBean(job.getJobId(), runId, task, BUNDLE);
        assertEquals("Hello Ann", out.getClass().getMethod("getGreeting").invoke(out));
        assertEquals("Ann", BlobUtil.readTaskletRunCookie(job.getJobId(), task, runId).get("greeted"));
    }

    @Test(timeout = 120000)
    public void jobExitEndsJobNormally() throws Exception {
        JobModelW job = job(2);
        // The first tasklet asks the job to exit, so only one TB_LOG row is written.
        task(job, "exit", 1);
        task(job, "", 1);
        long runId = run(job, false);
        assertEquals("2/2", statuses(Schema.JOB_LOG, runId)); // COMPLETED, exit job
        assertEquals("1/2", statuses(Schema.TB_LOG, runId));  // second tasklet never entered
    }

    @Test(timeout = 120000)
    public void taskletFailureFollowsErrorDependency() throws Exception {
        JobModelW job = job(2);
        // The first failure continues (dependency 2), the second stops the job (dependency 1), so
        // the third tasklet never writes a row.
        task(job, "fail", 2);
        task(job, "fail", 1);
        task(job, "", 1);
        long runId = run(job, false);
        assertEquals("3/3", statuses(Schema.JOB_LOG, runId)); // FAILURE, tasklet failure
        assertEquals("2/3,2/4", statuses(Schema.TB_LOG, runId)); // continued, then stopped the job
    }

    @Test(timeout = 120000)
    public void taskletWhoseBundleIsGoneFailsTheJob() throws Exception {
        JobModelW job = job(1);
        long task = task(job, "", 1);
        DbConnection con = ResourceFactory.getInstance().getDriver().getDbConnection();
        try {
            // The tasklet's type is rewritten to a bundle that does not exist, so loading its
            // class fails when the run starts.
            ContainerStepsTest.update(con, "UPDATE " + Schema.TASKBEAN + " SET sttype=? WHERE id=?", "no-such-bundle", task);
        } finally {
            con.close();
        }
        long runId = run(job, false);
        assertEquals("3/4", statuses(Schema.JOB_LOG, runId)); // FAILURE, internal failure
        assertEquals("2/5", statuses(Schema.TB_LOG, runId)); // the class loader failure, not left running
    }

    @Test(timeout = 120000)
    public void killEndsRun() throws Exception {
        // in the container the tasklet's checkpoint throws; an external JVM is told on its stdin
        for (int externalJvm = 1; externalJvm <= 2; externalJvm++) {
            // Pass 1 runs in the container and pass 2 in an external JVM; each pass makes its own
            // job.
            JobModelW job = job(externalJvm);
            task(job, "wait", 1);
            long runId = run(job, true);
            assertEquals("4/5", statuses(Schema.JOB_LOG, runId)); // TERMINATED, kill
            assertEquals("4/6", statuses(Schema.TB_LOG, runId));
        }
    }
}
