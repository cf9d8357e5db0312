/*
 * Runs the container's startup steps once through ContainerSteps.start on the test database, with
 * a partition named TAG, and then checks what they started: the licence stop, a saved scheduler
 * setting, the scheduler thread pool, connection closing, run ids, and scheduled runs of jobs
 * created here and handed to the scheduler through DbLoader.newJob. Runs are observed only through
 * the job log table: run polls it until a row with the wanted exit status appears. stop shuts down
 * the scheduler, WbMaster and the queue, sets every job whose name starts with TAG to STOP, and
 * closes the connection and the logging singletons.
 */
package dranovel.jobserver.core.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.access.TaskBeanAccess;
import dranovel.jobserver.core.flow.dba.BlobUtil;
import dranovel.jobserver.core.flow.dba.DepRuleModel;
import dranovel.jobserver.core.flow.dba.DependencyRuleCreator;
import dranovel.jobserver.core.flow.dba.JobModelRaw;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.core.log.StartupLog;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.core.view.AdvPartitionModel;
import dranovel.jobserver.server.ServerContainer;
import dranovel.jobserver.server.StartupException;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.Schema;

/**
 * The container start (ServerContainer.initStartup) on the test database: the licence check stops
 * it, so the steps behind the check (ContainerSteps) run here directly, once, with a partition of
 * this class. This class's jobs reach the scheduler as a new job does on a running container
 * (DbLoader.newJob).
 */
public class ContainerStepsTest {

    /**
     * TAG is the partition name and the prefix of every job and rule name made here, which is how
     * stop finds this class's jobs with LIKE TAG%.
     */
    private static final String TAG = "cst" + System.currentTimeMillis();
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    private static final String NO_TASKLETS = "No Tasklets specified for this Job";
    private static DbConnection con;
    private static long part;

    @BeforeClass
    public static void start() throws Exception {
        // ContainerSteps keeps the connection and partition id in static fields; they are copied
        // here for the tests.
        ContainerSteps.start(new PrintStream(LOG, true), TAG);
        con = ContainerSteps.con;
        part = ContainerSteps.part;
    }

    @AfterClass
    public static void stop() throws Exception {
        SuperScheduler.getInstance().shutDown();
        WbMaster.getInstance().close();
        WbMaster.getInstance().shutdown();
        SuperScheduler.closeInstance();
        Queue.destroy();
        SharedDbCon.closeInstance();
        ServerContainer.closeInstance();
        // Marks only the jobs whose name starts with TAG.
        update(con, "UPDATE " + Schema.JOB + " SET tstatus=? WHERE stname LIKE ?", JobModelRaw.STOP, TAG + "%");
        con.close();
        ResourceFactory.closeInstance();
        SysLog.closeInstance();
        StartupLog.closeInstance();
    }

    /**
     * Binds args in order to the ? placeholders with setObject, starting at index 1; no result is
     * read.
     */
    static void update(DbConnection c, String stSql, Object... args) throws Exception {
        PreparedStatement ps = c.getJdbcConnection().prepareStatement(stSql);
        for (int i = 0; i < args.length; i++)
            ps.setObject(i + 1, args[i]);
        ps.executeUpdate();
        ps.close();
    }

    /** The first row of a query, or null. */
    public static Object[] row(DbConnection c, String stSql, Object... args) throws Exception {
        PreparedStatement ps = c.getJdbcConnection().prepareStatement(stSql);
        for (int i = 0; i < args.length; i++)
            ps.setObject(i + 1, args[i]);
        ResultSet rs = ps.executeQuery();
        Object[] r = null;
        if (rs.next()) {
            r = new Object[rs.getMetaData().getColumnCount()];
            for (int i = 0; i < r.length; i++)
                r[i] = rs.getObject(i + 1);
        }
        ps.close();
        return r;
    }

    /** Waits up to 30 s for a run of the job with this exit status: iresgrp, stfailmsg, idrun. */
    private static Object[] run(long lJobId, int iExitStatus) throws Exception {
        // 300 tries 100 ms apart, about 30 s in all.
        for (int i = 0; i < 300; i++) {
            Object[] r = row(con, "SELECT iresgrp, stfailmsg, idrun FROM " + Schema.JOB_LOG
                    + " WHERE idjob=? AND iexitstatus=?", lJobId, iExitStatus);
            if (r != null)
                return r;
            Thread.sleep(100);
        }
        // fail throws, so the return after it is never reached.
        fail("no run of job " + lJobId + " with exit status " + iExitStatus);
        return null;
    }

    /** An active daily job of the test partition, next run at dtNext, handed to the scheduler. */
    private static long job(String stName, Date dtNext, String stRule) throws Exception {
        // The job is saved first, and then its model goes to the scheduler as a new job would on a
        // running container.
        JobModelW m = model(stName, dtNext, stRule);
        new DbLoader().newJob(m.getModel());
        return m.getJobId();
    }

    /** The same job, made in the database only. */
    private static JobModelW model(String stName, Date dtNext, String stRule) throws Exception {
        JobModelW m = new JobModelW();
        m.setName(TAG + stName);
        m.setStatus(JobModelRaw.ACTIVE);
        m.setSched(JobModelRaw.DAILY_FREQ);
        m.setField0(1);
        m.setStart(dtNext);
        // A clone, so start and next don't share one mutable Date.
        m.setNext((Date) dtNext.clone());
        m.setPriority(10);
        m.setResourceGrp(part);
        if (stRule != null)
            m.setDepend1(stRule);
        new JobAccess().createJobTX(m, false);
        return m;
    }

    /** A minute ago, in whole seconds as the database keeps it. */
    private static Date minuteAgo() {
        // Dividing and then multiplying by 1000 drops the milliseconds: 11:00:30.456 becomes
        // 10:59:30.000, so the times read back from the job table compare equal.
        return new Date((System.currentTimeMillis() / 1000 - 60) * 1000);
    }

    /**
     * rulesLoadedFromDb shows that state 1 with no start allows scheduling now, while state 2, or
     * a start time in the future, does not.
     */
    private static void rule(String stName, int tState, Date dtStart) throws Exception {
        DepRuleModel m = new DepRuleModel(TAG + stName);
        m.tState = tState;
        m.dtStart = dtStart;
        new DependencyRuleCreator(con, m).execute();
    }

    @Test
    public void licenceGateStopsTheStart() throws Exception {
        try {
            // Without a licence, startServer throws StartupException; the empty catch is the
            // expected path, and the log and isServerRunning confirm the stop.
            ServerContainer.getInstance().startServer();
            fail("started without a licence");
        } catch (StartupException e) {
        }
        assertTrue(LOG.toString().contains("License not valid - License key file not found"));
        assertFalse(ServerContainer.getInstance().isServerRunning());
    }

    @Test
    public void schedulerSharedDbSettingIsSaved() throws Exception {
        SystemEmailCache cache = SystemEmailCache.getInstance();
        // Both flags are saved so finally can write them back whatever happens.
        boolean bPerPartition = cache.isSchedulerPerPartition(), bShared = cache.isSchedulerSharedDB();
        try {
            cache.updatePartitionConfig(con, new AdvPartitionModel(bPerPartition, true));
            cache.loadFromDb(con);
            assertTrue(cache.isSchedulerSharedDB());
        } finally {
            cache.updatePartitionConfig(con, new AdvPartitionModel(bPerPartition, bShared));
            cache.loadFromDb(con);
        }
    }

    @Test(timeout = 60000)
    public void schedulerPoolShrinksOnlyByIdleThreadsAndBreaksOutWhenEmpty() throws Exception {
        // A pool of at most three scheduler threads; two of them are taken below, leaving one
        // idle.
        SchedThreadPool pool = new SchedThreadPool(new Scheduler(TAG + "pool", 0, false), 3);
        pool.getSchedThread();
        pool.getSchedThread();
        assertFalse(pool.setMaxPoolSize(1)); // one idle thread can't make up two removals
        assertEquals(3, pool.getMaxPoolSize());
        // Taking the third leaves none free, so the waiter blocks in getSchedThread; the array
        // lets the lambda store its result.
        SchedThread[] got = {pool.getSchedThread()};
        Thread waiter = new Thread(() -> got[0] = pool.getSchedThread());
        waiter.start();
        // breakOut must come only after the waiter is blocked, or it would not be the call that
        // wakes it; getSchedThread then returns null.
        while (waiter.getState() != Thread.State.WAITING)
            Thread.sleep(10);
        pool.breakOut();
        waiter.join();
        assertNull(got[0]);
    }

    @Test
    public void containerManagedConnectionOutlivesCloseUntilRawClose() throws Exception {
        // A container-managed connection (true) keeps its JDBC connection open through close, and
        // only rawClose closes it.
        DbConnection c = ResourceFactory.getInstance().getDriver().getDbConnection(true);
        java.sql.Connection jdbc = c.getJdbcConnection();
        c.close();
        assertFalse(jdbc.isClosed());
        c.rawClose();
        assertTrue(jdbc.isClosed());
    }

    @Test
    public void runIdsComeFromTheSequence() throws Exception {
        // After reloading the counter from the sequence, the next id is still larger than one
        // already handed out.
        long l = RunIdCounter.getInstance().getNextRunIdFast(con);
        RunIdCounter.getInstance().loadInitialCounter(con);
        assertTrue(RunIdCounter.getInstance().getNextRunIdFast(con) > l);
    }

    @Test
    public void dueJobRunsInItsPartitionAndMovesOn() throws Exception {
        Date dtDue = minuteAgo();
        long lId = job("due", dtDue, null);
        // the partition's WbManager ran it: with no tasklets the run fails
        Object[] r = run(lId, StatusTable.FAILURE);
        assertEquals(part, ((Number) r[0]).longValue());
        assertEquals(NO_TASKLETS, r[1]);
        // The next run moves one calendar day past the due time, and dtlast becomes the due time:
        // due at 10:59:30 today gives dtnext at 10:59:30 tomorrow.
        Calendar c = Calendar.getInstance();
        c.setTime(dtDue);
        c.add(Calendar.DATE, 1);
        Object[] j = row(con, "SELECT dtnext, dtlast FROM " + Schema.JOB + " WHERE idjob=?", lId);
        assertEquals(c.getTimeInMillis(), ((Date) j[0]).getTime());
        assertEquals(dtDue.getTime(), ((Date) j[1]).getTime());
    }

    @Test(timeout = 120000)
    public void bundleTaskletRunsInTheContainer() throws Exception {
        // installBundle puts the example bundle in place and task adds its tasklet to the job
        // before the scheduler sees it.
        TaskletRunTest.installBundle();
        JobModelW m = model("tasklet", minuteAgo(), null);
        long lTask = TaskletRunTest.task(m, "", 1);
        new DbLoader().newJob(m.getModel());
        // Column 2 of the run row is the run id, which the tasklet's output bean is stored under.
        long lRun = ((Number) run(m.getJobId(), StatusTable.COMPLETED)[2]).longValue();
        Object out = BlobUtil.readOutputJavaBean(m.getJobId(), lRun, lTask, "example-hello");
        assertEquals("Hello Ann", out.getClass().getMethod("getGreeting").invoke(out));
        // Removes the bundle's task bean from the repository again.
        new TaskBeanAccess().deleteTaskbeanInRepo("example-hello");
    }

    @Test
    public void frozenPartitionKeepsTheRunQueued() throws Exception {
        // While the partition is frozen, the run stays QUEUED in the log and is first in the
        // queue's list for the partition; after thaw it runs, fails, and disappears from both the
        // in-memory list and the QUEUE table.
        assertTrue(WbMaster.getInstance().freeze(con, part));
        long lId = job("frozen", minuteAgo(), null);
        long lRun = ((Number) run(lId, StatusTable.QUEUED)[2]).longValue();
        assertEquals(lRun, ((WbState) Queue.getInstance().getClonedList(part).get(0)).getRunId());
        assertTrue(WbMaster.getInstance().thaw(con, part));
        assertEquals(NO_TASKLETS, run(lId, StatusTable.FAILURE)[1]);
        assertTrue(Queue.getInstance().getClonedList(part).isEmpty());
        assertNull(row(con, "SELECT idrun FROM " + Schema.QUEUE + " WHERE idrun=?", lRun));
    }

    @Test
    public void rulesLoadedFromDb() throws Exception {
        // One hour ahead, so the "later" rule isn't satisfied yet and whenRuleSatisified returns
        // exactly this time.
        Date dtLater = new Date(System.currentTimeMillis() + 3600000L);
        rule("open", 1, null);
        rule("off", 2, null);
        rule("later", 1, dtLater);
        DependRuleFinder.getInstance().loadFromDb(con);
        Calendar now = Calendar.getInstance();
        DependRuleImp open = (DependRuleImp) DependRuleFinder.getInstance().findRule(TAG + "open");
        DependRuleImp off = (DependRuleImp) DependRuleFinder.getInstance().findRule(TAG + "off");
        DependRuleImp later = (DependRuleImp) DependRuleFinder.getInstance().findRule(TAG + "later");
        assertTrue(open.isJobSchedulingAllowed(now));
        assertFalse(off.isJobSchedulingAllowed(now));
        assertNull(off.whenRuleSatisified(now));
        assertFalse(later.isJobSchedulingAllowed(now));
        assertEquals(dtLater, later.whenRuleSatisified(now).getTime());
    }

    @Test
    public void suspendedRuleHoldsItsJobUntilAllowed() throws Exception {
        rule("hold", 2, null);
        DependRuleFinder.getInstance().loadFromDb(con);
        long lHeld = job("held", minuteAgo(), TAG + "hold");
        long lFree = job("free", minuteAgo(), null);
        // the scan that ran the free job also met the held one
        run(lFree, StatusTable.FAILURE);
        // The extra half second gives a run of the held job time to appear in the log, had the
        // scheduler let it through.
        Thread.sleep(500);
        assertNull(row(con, "SELECT idrun FROM " + Schema.JOB_LOG + " WHERE idjob=?", lHeld));
        ((DependRuleImp) DependRuleFinder.getInstance().findRule(TAG + "hold")).setJobSchedulingAllowed();
        // Once the rule allows scheduling, the held job runs and fails like the free one.
        run(lHeld, StatusTable.FAILURE);
    }
}
