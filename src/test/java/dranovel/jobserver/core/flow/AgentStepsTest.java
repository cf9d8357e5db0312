/*
 * Builds an agent node in this JVM on the test database, doing the steps the agent start performs
 * after its licence check: a partition and a node, both named HOST, the link between them, a
 * running row in the node status table, a NodeWbManager loaded with the node's agents, its
 * NodeQueue, and NodeInstance started with both. The tests share this static state and each checks
 * one behaviour: the licence stop, heartbeat tracking, a relayed run, detection of one-at-a-time
 * jobs, the retry lists, the refusal while starting up, and the queue's refusal codes. stop closes
 * the manager, marks the engine run as shut down, deletes the node and partition, and closes the
 * singletons.
 */
package dranovel.jobserver.core.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.access.AgentServerStateException;
import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.core.flow.dba.JobModelRaw;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.core.log.StartupLog;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.server.NodeInstance;
import dranovel.jobserver.server.NodeServerContainer;
import dranovel.jobserver.server.NodeServerImp;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.Schema;
import dranovel.jobserver.util.SeqKeeper;

/**
 * The agent start (NodeStarterClient, NodeServerContainer.initialize) on the test database for a
 * node and partition of this class: the licence check stops it, so the steps behind the check run
 * here directly, once: the node's status row, NodeWbManager with its agent partition, NodeQueue
 * and NodeInstance.
 */
public class AgentStepsTest {

    /**
     * The millisecond suffix keeps names apart between runs; HOST serves as partition name, node
     * name, hostname and job name.
     */
    private static final String HOST = "agent-j-" + System.currentTimeMillis();
    /**
     * configure writes the start log here, so the licence test can search it for the licence
     * message.
     */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    private static DbConnection con;
    private static long part;
    private static long node;
    /**
     * nodeRun identifies this engine run in the node status table; the heartbeat test and stop
     * both address the row through it.
     */
    private static long nodeRun;
    private static NodeWbManager mgr;
    private static NodeQueue queue;

    @BeforeClass
    public static void start() throws Exception {
        // This has to come first: it sets up the AGENT-type factory and logging and returns the
        // pool connection that every later step uses.
        con = ContainerSteps.configure(ResourceFactory.RFactoryType.AGENT, new PrintStream(LOG, true));
        PersNodeManager pnm = new PersNodeManager();
        part = new PersWbMaster().createJP(con, HOST, 2, 2, 2, false);
        node = pnm.createNodeRaw(con, HOST, HOST, 0, true, -1, null, false);
        pnm.createNodePartition(con, node, part, 1, true);
        // Takes the next value of a SeqKeeper sequence as the engine run id.
        nodeRun = SeqKeeper.getNextSeq(con, 9);
        NodeEngineStatusTable t = new NodeEngineStatusTable();
        // The row is first inserted as starting and then marked running, which is the state the
        // heartbeat test reads.
        t.startEngineRunning(nodeRun, con, HOST, true, HOST, node);
        t.updateEngineToRunning(nodeRun, con);
        // The node is read back by hostname, so the manager gets the id and active flag as stored;
        // an inactive node makes the third argument true.
        NodeWbMgrDetail d = pnm.getNodeWbMgrDetailByHostname(con, HOST);
        mgr = new NodeWbManager(d.getHostname(), d.getNodeID(), !d.isActive());
        mgr.setup();
        // The calls follow the agent start's order: setup, agents, a queue built on the manager,
        // start with that queue, and then NodeInstance.startup with both.
        mgr.loadAgents(pnm.getAgentInfoListByNode(con, node));
        queue = new NodeQueue(mgr);
        mgr.start(queue);
        NodeInstance.getInstance().startup(mgr, queue);
    }

    @AfterClass
    public static void stop() throws Exception {
        // Waits up to 10 s for the manager's thread to end, so the status row is closed out only
        // after the manager has stopped.
        mgr.close();
        mgr.getThread().join(10000);
        NodeEngineStatusTable.exitingEngine(node, nodeRun, EngineStatusTable.SHUTDOWN_GRACE, con);
        // The node-partition link is deleted before the node itself.
        new PersNodeManager().deleteNodePartition(con, node, part);
        new PersNodeManager().deleteNode(con, node);
        SharedDbCon.closeInstance();
        con.close();
        ResourceFactory.closeInstance();
        SysLog.closeInstance();
        StartupLog.closeInstance();
    }

    /**
     * A run state of the given job and partition on HOST; System.nanoTime gives each call a
     * different first argument.
     */
    private static WbState state(long lJobId, long lPartition) {
        return new WbState(System.nanoTime(), HOST, lJobId, lPartition, 0, 1, new Date(), 10, 10, false);
    }

    /**
     * A job with no tasklets in the test partition; a run of such a job fails with "No Tasklets
     * specified for this Job".
     */
    private static JobModelW job() {
        JobModelW m = new JobModelW();
        m.setName(HOST);
        m.setResourceGrp(part);
        m.setPriority(10);
        return m;
    }

    @Test
    public void licenceGateStopsTheStartAndTheNodeRefusesRuns() throws Exception {
        // startServer returns 1 instead of throwing, and the refusal lands in the start log
        // collected in LOG.
        assertEquals(1, new NodeServerContainer().startServer(con));
        assertTrue(LOG.toString().contains("License not valid - License key file not found"));
        // After the failed start, the queue answers -1 to a run of the test partition.
        assertEquals(-1, queue.addRemoteNodeJob(state(1, part)));
        // NodeInstance is started again with the same manager and queue, so the tests that follow
        // find it as setUp left it.
        NodeInstance.getInstance().startup(mgr, queue);
    }

    @Test
    public void heartbeatKeepsTheAgentUp() throws Exception {
        NodeEngineStatusTable t = new NodeEngineStatusTable();
        assertEquals(2, t.readAgentEngineHeartbeat(con, node));
        // Backdating the heartbeat by ten minutes makes findDownAgents with 60 map the node to its
        // hostname; updateAgentHeartbeatRecord refreshes the heartbeat and the node drops out of
        // the map.
        ContainerStepsTest.update(con, "UPDATE " + Schema.NODE_STATUS + " SET dtheartbeat=? WHERE idrun=?",
                new Timestamp(System.currentTimeMillis() - 600000L), nodeRun);
        assertEquals(HOST, t.findDownAgents(con, 60).get(node));
        t.updateAgentHeartbeatRecord(con, node);
        assertFalse(t.findDownAgents(con, 60).containsKey(node));
    }

    @Test
    public void relayedRunRunsOnTheNode() throws Exception {
        JobModelW m = job();
        new JobAccess().createJobTX(m, false);
        WbFacade f = new WbFacade(m.getModel());
        // An empty task list, so the run fails for lack of tasklets.
        f.updateAllTasks(new ArrayList());
        WbState s = new WbState(f, 1, RunIdCounter.getInstance().getNextRunIdFast(con));
        // the container's run log row, as it writes it before relaying the run
        new StatusTable().scheduledDirectToJP(s, con);
        // 1 means the queue accepted the run, unlike the negative refusal codes in runsAreRefused.
        assertEquals(1, queue.addRemoteNodeJob(s));
        // Polls every 100 ms, at most 300 times (30 s), until the manager reports no running runs.
        for (int i = 0; i < 300 && mgr.getAgentCurrentRunningSize() > 0; i++)
            Thread.sleep(100);
        Object[] r = ContainerStepsTest.row(con, "SELECT idnode, iexitstatus, stfailmsg FROM " + Schema.JOB_LOG + " WHERE idrun=?",
                s.getRunId());
        // The run log row shows that this node ran the run and that it failed for lack of
        // tasklets.
        assertEquals(node, ((Number) r[0]).longValue());
        assertEquals(StatusTable.FAILURE, ((Number) r[1]).intValue());
        assertEquals("No Tasklets specified for this Job", r[2]);
    }

    @Test
    public void oneAtTimeJobProcessingOnTheAgentIsFound() throws Exception {
        JobModelW m = job();
        m.setOneAtTime(JobModelRaw.YES);
        long lId = new JobAccess().createJobTX(m, false);
        WbState s = state(lId, part);
        new StatusTable().scheduledDirectToJP(s, con);
        // Recording the run as sourced from this node is what lets findOneAtTimeJobsOnAgents with
        // 180 list the one-at-a-time job.
        new StatusTable().updateSourceNode(s.getRunId(), con, part, node, HOST);
        assertTrue(new NodeEngineStatusTable().findOneAtTimeJobsOnAgents(con, 180).contains(lId));
    }

    @Test
    public void containerRunsEndedByAShutdownAreNotRetriedAsAgentRuns() throws Exception {
        WbState s = state(new JobAccess().createJobTX(job(), false), part);
        new StatusTable().scheduledDirectToJP(s, con);
        // After cleanUpOnStartUp for the run's node id, the run appears in that node's retry list
        // but not in the list asked for with -101.
        new StatusTable().cleanUpOnStartUp(con, s.getNodeID());
        ArrayList container = new ArrayList(), agents = new ArrayList();
        for (StatusTable.JobRunRetryStruct r : new StatusTable().findRetryJobRuns(con, s.getNodeID()))
            container.add(r.getRunID());
        for (StatusTable.JobRunRetryStruct r : new StatusTable().findRetryJobRuns(con, -101))
            agents.add(r.getRunID());
        assertTrue(container.contains(s.getRunId()));
        assertFalse(agents.contains(s.getRunId()));
    }

    @Test
    public void agentStillStartingDoesNotListItsRuns() throws Exception {
        // unexportObject in finally keeps this RMI object from staying exported after the test.
        NodeServerImp imp = new NodeServerImp();
        // While NodeInstance is starting up, the call must throw AgentServerStateException; the
        // empty catch is the expected path.
        NodeInstance.getInstance().setStartingUp();
        try {
            imp.getAllRunningJobFromAgentList();
            fail("answered while starting up");
        } catch (AgentServerStateException e) {
        } finally {
            NodeInstance.getInstance().startup(mgr, queue);
            UnicastRemoteObject.unexportObject(imp, true);
        }
    }

    @Test
    public void runsAreRefused() throws Exception {
        // Each condition is undone before the next, so only one applies per call: a partition the
        // manager lacks gives -1, a frozen one -2, a max size of 0 gives -3, and a closed queue
        // -4.
        assertEquals(-1, queue.addRemoteNodeJob(state(1, part + 1000)));
        mgr.freeze(part);
        assertEquals(-2, queue.addRemoteNodeJob(state(1, part)));
        mgr.thaw(part);
        mgr.setMaxSize(part, 0);
        assertEquals(-3, queue.addRemoteNodeJob(state(1, part)));
        mgr.setMaxSize(part, 1);
        NodeQueue closed = new NodeQueue(mgr);
        closed.close();
        assertEquals(-4, closed.addRemoteNodeJob(state(1, part)));
    }
}
