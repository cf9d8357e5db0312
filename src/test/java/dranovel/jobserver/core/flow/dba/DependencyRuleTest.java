/*
 * Creates dependency rules and checks how they are read back, partly updated, deleted and used to
 * decide whether a date is suspended. Each test creates rules under unique names and removes them
 * again, because all tests share one database.
 */
package dranovel.jobserver.core.flow.dba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.util.DbFixture;

/**
 * Dependency rules on the schema -initializeDB made: written by DependencyRuleCreator/Update as
 * the server side does, read, deleted and checked through SchedulerAccess as the web UI does.
 */
public class DependencyRuleTest extends DbFixture {

    private final SchedulerAccess access = new SchedulerAccess();


    /**
     * clear() zeroes the time fields, so each date is local midnight of that January day in 2030.
     */
    private static Date jan(int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2030, Calendar.JANUARY, day);
        return c.getTime();
    }

    /**
     * The name gets System.nanoTime, and it is returned because every later lookup goes by name.
     */
    private static String create(int tState, Date start, Date end) throws Exception {
        DepRuleModel m = new DepRuleModel("rule-" + System.nanoTime());
        m.stDescr = "descr";
        m.stType = "type";
        m.tState = tState;
        m.dtStart = start;
        m.dtEnd = end;
        new DependencyRuleCreator(con, m).execute();
        return m.stName;
    }

    @Test
    public void createReadUpdateDelete() throws Exception {
        String name = create(1, jan(1), jan(31));
        DepRuleModel r = access.getDependRule(name);
        assertEquals(name + " descr type 1", r.stName + " " + r.stDescr + " " + r.stType + " " + r.tState);
        assertEquals(jan(1), r.dtStart);
        assertEquals(jan(31), r.dtEnd);

        // state always written; of the rest only what is flagged
        DepRuleModel u = new DepRuleModel(name);
        // Only state and the flagged end date are written: bEnd with a null dtEnd clears the end,
        // while the unflagged description and the start keep their values.
        u.tState = 2;
        u.stDescr = "not flagged";
        u.bEnd = true;
        new DependencyRuleUpdate(con, u).execute();
        r = access.getDependRule(name);
        assertEquals(2, r.tState);
        assertEquals("descr", r.stDescr);
        assertEquals(jan(1), r.dtStart);
        assertNull(r.dtEnd);

        // A second delete of the same name returns false because no row is left.
        assertTrue(access.deleteDependRule(name));
        assertNull(access.getDependRule(name));
        assertFalse(access.deleteDependRule(name));
    }

    @Test
    public void suspendedByStateOrByDateOutsideTheOpenWindow() throws Exception {
        String open = create(1, jan(1), jan(31));
        String off = create(2, null, null);
        try {
            // Null rule names are skipped, and a name with no rule gives null, as does a date
            // inside the window.
            assertNull(access.isSuspended(jan(15), open, null, "no-such-rule"));
            // Both ends of the window, the 1st and the 31st, are refused, so only dates strictly
            // between them pass.
            assertEquals("Dependency rule " + open + " does not allow this date", access.isSuspended(jan(1), open, null, null));
            assertEquals("Dependency rule " + open + " does not allow this date", access.isSuspended(jan(31), open, null, null));
            assertEquals("Dependency rule " + off + " is suspended", access.isSuspended(jan(15), open, off, null));
        } finally {
            access.deleteDependRule(open);
            access.deleteDependRule(off);
        }
    }
}
