/*
 * Checks id sequence counters on the connection DbFixture opens. Counters of different types
 * advance separately. The connection's auto-commit setting is still on after a call that succeeds
 * and after one that throws.
 */
package dranovel.jobserver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.SQLException;

import org.junit.Test;

import dranovel.jobserver.core.flow.SeqType;

/**
 * Id sequences on the schema -initializeDB made: one counter per type.
 */
public class SeqKeeperTest extends DbFixture {

    @Test
    public void eachTypeCountsOnItsOwn() throws Exception {
        // inside the caller's transaction, which holds the rows until the rollback
        Connection c = con.getJdbcConnection();
        // Turned off so all four increments share one transaction, which the finally block rolls
        // back to leave the stored counters unchanged. Auto-commit is then switched back on for
        // the next test.
        c.setAutoCommit(false);
        try {
            long job = SeqKeeper.getNextSeq(con, SeqType.JOB_SEQ);
            long task = SeqKeeper.getNextSeq(con, SeqType.TASK_SEQ);
            // Example: if JOB_SEQ gave 40 and TASK_SEQ gave 7, the next JOB_SEQ must be 41, which
            // shows the TASK_SEQ call in between did not move it.
            assertEquals(job + 1, SeqKeeper.getNextSeq(con, SeqType.JOB_SEQ));
            assertEquals(task + 1, SeqKeeper.getNextSeq(con, SeqType.TASK_SEQ));
        } finally {
            c.rollback();
            c.setAutoCommit(true);
        }
    }

    @Test
    public void autoCommitStaysOnAfterSuccessAndFailure() throws Exception {
        SeqKeeper.getNextSeq(con, SeqType.DATE_SEQ);
        assertTrue(con.getJdbcConnection().getAutoCommit());
        try {
            // Type 99 has no counter row, so the call must throw SQLException. The auto-commit
            // check after it covers the failure path.
            SeqKeeper.getNextSeq(con, 99);
            fail("no row for type 99");
        } catch (SQLException expected) {
        }
        assertTrue(con.getJdbcConnection().getAutoCommit());
    }
}
