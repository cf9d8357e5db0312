package dranovel.jobserver.core.flow;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import dranovel.jobserver.core.flow.dba.CustomDateModel;
import dranovel.jobserver.core.flow.dba.DateRangeModel;
import dranovel.jobserver.core.flow.dba.JobModelRaw;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.core.flow.dba.SupSchedContainer;

/**
 * Next-date computation of each schedule rule, as the scheduler runs it: a TimeKeeper built on the
 * job model picks the rule from tSched, and updateNextRun moves dtNext on from the run that fell
 * due.
 */
public class SchedRuleTest {

    private static Date at(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, h, min, 0);
        return c.getTime();
    }

    private static JobModelRaw job(int tSched, Date start, long f0, long f1, long f2) {
        JobModelRaw j = new JobModelW().getModel();
        j.lJobId = 1;
        j.tSched = tSched;
        j.tStatus = JobModelRaw.ACTIVE;
        j.dtStart = start;
        j.dtNext = (Date) start.clone();
        j.iField0 = f0;
        j.iField1 = f1;
        j.iField2 = f2;
        return j;
    }

    /** Runs the rule once from the job's current next run and returns the new next run. */
    private static Date next(JobModelRaw j) throws Exception {
        Calendar now = Calendar.getInstance();
        now.setTime(j.dtNext);
        new TimeKeeper(j).updateNextRun(now);
        return j.dtNext;
    }

    @Test
    public void dailyEveryThreeDays() throws Exception {
        JobModelRaw j = job(JobModelRaw.DAILY_FREQ, at(2030, 1, 10, 9, 0), 3, -1, -1);
        assertEquals(at(2030, 1, 13, 9, 0), next(j));
        assertEquals(at(2030, 1, 10, 9, 0), j.dtLast);
        assertEquals(1, j.lSchedCounter);
    }

    @Test
    public void dailyMaxRunsStopsJob() throws Exception {
        JobModelRaw j = job(JobModelRaw.DAILY_FREQ, at(2030, 1, 10, 9, 0), 1, -1, -1);
        j.lSchedMax = 2;
        next(j);
        assertEquals(JobModelRaw.ACTIVE, j.tStatus);
        next(j);
        assertEquals(JobModelRaw.STOP, j.tStatus);
    }

    @Test
    public void weeklyOnMondayAndFriday() throws Exception {
        // 2030-01-07 is a Monday; digits run Monday..Sunday, 2 = selected
        JobModelRaw j = job(JobModelRaw.WEEKLY_FREQ, at(2030, 1, 7, 8, 0), 1, 2111211, -1);
        assertEquals(at(2030, 1, 11, 8, 0), next(j));
        assertEquals(at(2030, 1, 14, 8, 0), next(j));
    }

    @Test
    public void weeklyEveryOtherWeekSkipsTheWeekBetween() throws Exception {
        JobModelRaw j = job(JobModelRaw.WEEKLY_FREQ, at(2030, 1, 7, 8, 0), 2, 2111111, -1);
        assertEquals(at(2030, 1, 21, 8, 0), next(j));
    }

    /** iField1 as MonthlySchedContainer writes it: a leading 1, then one bit per day, day 1 first. */
    private static long days(int... aDays) {
        char[] bits = "10000000000000000000000000000000".toCharArray();
        for (int d : aDays)
            bits[d] = '1';
        return Long.parseLong(new String(bits), 2);
    }

    @Test
    public void monthlyOnDays() throws Exception {
        JobModelRaw j = job(JobModelRaw.MONTHLY_FREQ, at(2030, 1, 15, 7, 0), 1, days(1, 15), -1);
        assertEquals(at(2030, 2, 1, 7, 0), next(j));
        assertEquals(at(2030, 2, 15, 7, 0), next(j));
    }

    @Test
    public void monthlyDay31SkipsShortMonth() throws Exception {
        JobModelRaw j = job(JobModelRaw.MONTHLY_FREQ, at(2030, 1, 31, 7, 0), 1, days(31), -1);
        assertEquals(at(2030, 3, 31, 7, 0), next(j));
    }

    @Test
    public void monthlyRulesLastDayAndSecondMonday() throws Exception {
        // rule 50 = "Last Day": the end of February
        JobModelRaw j = job(JobModelRaw.MONTHLY_FREQ, at(2030, 1, 31, 7, 0), 1, days(), 150);
        assertEquals(at(2030, 2, 28, 7, 0), next(j));
        // rule 12 = "Second Monday", every second month: March 2030's is the 11th
        j = job(JobModelRaw.MONTHLY_FREQ, at(2030, 1, 14, 7, 0), 2, days(), 112);
        assertEquals(at(2030, 3, 11, 7, 0), next(j));
    }

    @Test
    public void intervalEveryFifteenMinutes() throws Exception {
        JobModelRaw j = job(JobModelRaw.INTERVAL_FREQ, at(2030, 1, 7, 10, 0), 900, -1, -1);
        assertEquals(at(2030, 1, 7, 10, 15), next(j));
    }

    @Test
    public void intervalSkipsExcludedDay() throws Exception {
        // Friday 23:50 + 15 min falls on Saturday, which (with Sunday) is skipped: the first point
        // of the 15-minute grid on Monday is 00:05
        JobModelRaw j = job(JobModelRaw.INTERVAL_FREQ, at(2030, 1, 11, 23, 50), 900, -1, 1111122);
        assertEquals(at(2030, 1, 14, 0, 5), next(j));
    }

    @Test
    public void customDatesInOrderThenStop() throws Exception {
        JobModelRaw j = job(JobModelRaw.CUSTOM_DATES, at(2030, 3, 1, 12, 0), -1, -1, -1);
        j.arCustomDates = new ArrayList();
        j.arCustomDates.add(new CustomDateModel(1, at(2030, 3, 1, 12, 0)));
        j.arCustomDates.add(new CustomDateModel(1, at(2030, 4, 2, 6, 30)));
        assertEquals(at(2030, 4, 2, 6, 30), next(j));
        assertEquals(JobModelRaw.ACTIVE, j.tStatus);
        // no date is left after the last one: the job stops and keeps its next run
        assertEquals(at(2030, 4, 2, 6, 30), next(j));
        assertEquals(JobModelRaw.STOP, j.tStatus);
    }

    @Test
    public void patternExcludeRangeMovesRunToRangeEnd() throws Exception {
        JobModelRaw j = job(JobModelRaw.DAILY_FREQ, at(2030, 1, 10, 9, 0), 1, -1, -1);
        ArrayList ranges = new ArrayList();
        ranges.add(new DateRangeModel(1, DateRangeModel.EXCLUDE_DATE_RANGE, at(2030, 1, 11, 0, 0), at(2030, 1, 13, 0, 0)));
        j.oSupSchedContainer = new SupSchedContainer(null, null, ranges, null, null);
        // the 11th and 12th fall in the range; the next run after its end is the 13th
        assertEquals(at(2030, 1, 13, 9, 0), next(j));
    }
}
