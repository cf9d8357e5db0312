/*
 * Saves jobs the way the editor does and reads them back through the factories, checking the
 * fields, the dates and the order of tasklets. The daily test covers name truncation, include
 * dates and exclude ranges; the custom test covers sorting by date and expire dates. The clone
 * test checks that offsets and dependencies are copied, and the last test checks how stages are
 * renumbered after a tasklet is made parallel.
 */
package dranovel.jobserver.core.flow.dba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.access.TaskBeanAccess;
import dranovel.jobserver.util.DbFixture;

/**
 * Jobs on the schema -initializeDB made, saved the way the job editor saves them
 * (JobAccess.createJobTX without the server, tasklets appended through TaskBeanAccess) and read
 * back through JobFactory, JobReader and DateReader.
 */
public class JobStoreTest extends DbFixture {

    /**
     * Minutes and seconds stay zero after clear(), so equal arguments give equal Dates when they
     * are compared after the round trip.
     */
    private static Date at(int y, int m, int d, int h) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, h, 0);
        return c.getTime();
    }

    /** A job as the editor's Add makes it, with this schedule. */
    private static JobModelW job(String name, int tSched, Date start) {
        JobModelW w = new JobModelW();
        w.setName(name);
        w.setDescr("test job");
        w.setSched(tSched);
        w.setStart(start);
        // Start and next run both get the same Date object, the start.
        w.setNext(start);
        w.setField0(1);
        w.setResourceGrp(1);
        w.setJobGroup(1);
        return w;
    }

    private static long addTasklet(long jobId, String name) throws Exception {
        TaskModelW t = new TaskModelW(jobId);
        t.setName(name);
        t.setType("test.Tasklet");
        t.setEnabled(1);
        // Tasklets are appended, so their sequences follow the order of the calls: 1, 2, 3.
        return new TaskBeanAccess().createTaskBeanTX(t, TaskSeqUpdate.APPEND, -1, false);
    }

    @Test
    public void dailyJobWithTaskletsAndIncludeExcludeDates() throws Exception {
        // "daily-" plus 130 characters makes 136; the stored name comes back cut to its first 128
        // characters.
        String name = "daily-" + "x".repeat(130);
        JobModelW w = job(name, JobModelRaw.DAILY_FREQ, at(2030, 1, 10, 9));
        SupSchedContainer sup = new SupSchedContainer();
        // The list is wrapped in an ArrayList because Arrays.asList is fixed-size; the id -1L
        // marks a date not yet saved.
        sup.updateInlcudeDates(new ArrayList(Arrays.asList(new DateSchedModel(-1L, 3, at(2030, 1, 20, 7)))));
        sup.updateExDateRange(new ArrayList(Arrays.asList(
                new DateRangeModel(-1L, DateRangeModel.EXCLUDE_DATE_RANGE, at(2030, 2, 1, 0), at(2030, 2, 5, 0)))));
        w.setSupSchedContainer(sup);
        long id = new JobAccess().createJobTX(w, false);
        long first = addTasklet(id, "first");
        long second = addTasklet(id, "second");

        // WITH_DATES is needed here so that include dates, exclude ranges and custom dates are
        // read as well; the clone test below uses the plain factory.
        JobModelRO ro = new JobFactory(JobFactory.WITH_DATES).readJobFromDb(con, id);
        assertEquals(name.substring(0, 128), ro.getName());
        assertEquals(JobModelRaw.DAILY_FREQ, ro.getSched());
        assertEquals(at(2030, 1, 10, 9), ro.getStart());
        assertEquals(1, ro.getField0());
        // A daily job has no custom dates, so none are read back.
        assertNull(ro.getCustomDateModel());
        SupSchedContainer read = ro.getSupSchedContainer();
        assertEquals(1, read.getIncludeDates().size());
        assertEquals(at(2030, 1, 20, 7), ((DateSchedModel) read.getIncludeDates().get(0)).getScheduleDate());
        DateRangeModel ex = (DateRangeModel) read.getExDateRange().get(0);
        assertEquals(1, read.getExDateRange().size());
        assertEquals(at(2030, 2, 1, 0), ex.getStartDate());
        assertEquals(at(2030, 2, 5, 0), ex.getEndDate());
        // No time ranges were set, so that list stays null instead of empty.
        assertNull(read.getExTimeRange());

        ArrayList tasks = TaskFactory.getAllTasks(con, id, false);
        assertEquals(2, tasks.size());
        TaskModelRO t1 = (TaskModelRO) tasks.get(0);
        TaskModelRO t2 = (TaskModelRO) tasks.get(1);
        assertEquals(Arrays.asList(first, "first", 1, second, "second", 2),
                Arrays.asList(t1.getId(), t1.getName(), t1.getSequence(), t2.getId(), t2.getName(), t2.getSequence()));
    }

    @Test
    public void customDatesComeBackInDateOrder() throws Exception {
        JobModelW w = job("custom", JobModelRaw.CUSTOM_DATES, at(2030, 3, 1, 8));
        CustomDateModel late = new CustomDateModel(-1L, at(2030, 3, 9, 8));
        late.setExpireDate(at(2030, 3, 10, 8));
        // The later date goes in first, so the assertions below show that they come back sorted by
        // schedule date, not by insert order.
        w.setCustomDateModel(new ArrayList(Arrays.asList(late, new CustomDateModel(-1L, at(2030, 3, 2, 8)))));
        long id = new JobAccess().createJobTX(w, false);

        JobModelRO ro = new JobFactory(JobFactory.WITH_DATES).readJobFromDb(con, id);
        // A job with only custom dates comes back with no supplementary schedule at all.
        assertNull(ro.getSupSchedContainer());
        ArrayList dates = ro.getCustomDateModel();
        assertEquals(2, dates.size());
        CustomDateModel d1 = (CustomDateModel) dates.get(0);
        CustomDateModel d2 = (CustomDateModel) dates.get(1);
        assertEquals(at(2030, 3, 2, 8), d1.getScheduleDate());
        assertNull(d1.getExpireDate());
        assertEquals(at(2030, 3, 9, 8), d2.getScheduleDate());
        assertEquals(at(2030, 3, 10, 8), d2.getExpireDate());
    }

    @Test
    public void cloneKeepsEffectiveDateOffsetsAndDependencies() throws Exception {
        JobModelW w = job("offsets", JobModelRaw.DAILY_FREQ, at(2030, 1, 10, 9));
        w.setEffOffset(5);
        w.setPriorEffOffset(7);
        w.setDepend1("rule-a");
        // The clone is made from the id that createJobTX returns; getClonedJobId is read only
        // after execute.
        JobClone clone = new JobClone(con, new JobAccess().createJobTX(w, false));
        clone.execute();

        JobModelRO ro = new JobFactory().readJobFromDb(con, clone.getClonedJobId());
        // The offsets come back as long values, so they are compared with 5L and 7L.
        assertEquals(Arrays.asList(5L, 7L), Arrays.asList(ro.getEffOffset(), ro.getPriorEffOffset()));
        assertEquals("rule-a", ro.getDepend1());
    }

    @Test
    public void taskletAloneInItsStageMovedParallelToAnEarlierStage() throws Exception {
        long id = new JobAccess().createJobTX(job("parallel", JobModelRaw.DAILY_FREQ, at(2030, 1, 10, 9)), false);
        addTasklet(id, "first");
        long second = addTasklet(id, "second");
        addTasklet(id, "third");
        // Before this call the stages are first=1, second=2, third=3; moving second parallel to
        // stage 1 leaves stage 2 empty, and third moves down to 2.
        new TaskSeqUpdate(con, id, second, TaskSeqUpdate.PARALLEL, 1, false).execute();

        ArrayList stages = new ArrayList();
        for (Object t : TaskFactory.getAllTasks(con, id, false)) {
            stages.add(((TaskModelRO) t).getName() + "=" + ((TaskModelRO) t).getSequence());
        }
        // The names are sorted because the order of two tasklets in the same stage is not part of
        // the check.
        Collections.sort(stages);
        assertEquals(Arrays.asList("first=1", "second=1", "third=2"), stages);
    }
}
