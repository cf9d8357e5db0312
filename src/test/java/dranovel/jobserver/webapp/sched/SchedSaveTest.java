/*
 * Exercises Job Scheduler saves against a running container, since a save updates the job there
 * first. setUp starts the container, which returns its job id, finds that job by name, opens its
 * schedule and sets the status to the third entry, because a paused job takes no changes. The
 * tests share that one job, and each starts from daily(), which stores a known daily rule. The
 * helpers locate fields by the label before them, and every result is read back through ro() from
 * the database rather than from the page.
 */
package dranovel.jobserver.webapp.sched;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import echopoint.PickList;
import echopoint.TabbedPane;

import nextapp.echo.AbstractButton;
import nextapp.echo.CheckBox;
import nextapp.echo.ListBox;
import nextapp.echo.RadioButton;
import nextapp.echo.SelectField;
import nextapp.echo.TextField;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.access.RemoteAppResourceProxy;
import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.client.RmiContainer;
import dranovel.jobserver.core.flow.dba.CustomDateModel;
import dranovel.jobserver.core.flow.dba.DateRangeModel;
import dranovel.jobserver.core.flow.dba.DateSchedModel;
import dranovel.jobserver.core.flow.dba.DepRuleModel;
import dranovel.jobserver.core.flow.dba.DependencyRuleCreator;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.core.flow.dba.SupSchedContainer;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.WebAppDriver;

/** Job Scheduler saves against a RmiContainer: each rule kind, include/exclude, dependencies, forecast, stats. */
public class SchedSaveTest {

    /**
     * Matches the date and time text the form uses, so expected values can be parsed and compared
     * with the stored Date objects.
     */
    private static final SimpleDateFormat FMT = new SimpleDateFormat("MMM d, yyyy hh:mm:ss a");
    private static WebAppDriver app;
    /**
     * Id of the job loaded in the container; ro() reads its schedule by this id.
     */
    private static long job;
    private static String name;

    @BeforeClass
    public static void setUp() throws Exception {
        // the container's own job: updateJobTX needs the job loaded in the container
        job = RmiContainer.startForUi();
        WebAppDriver.openDb(System.getProperty("EJS_HOME"));
        name = ro().getName();
        app = new WebAppDriver(new SchedServlet(), "sched", "Sched", "admin");
        app.all(TextField.class).get(0).setText(name);
        app.click("go");
        // The search by exact name is expected to return this job as the first row.
        app.all(ListBox.class).get(0).setSelectedIndex(0, true);
        app.click("Edit Schedule");
        // a paused job takes no changes: stop it
        pick("Schedule Status: ", 2);
    }

    @AfterClass
    public static void tearDown() {
        RmiContainer.stopForUi();
        ResourceFactory.closeInstance();
    }

    private static JobModelRO ro() throws Exception {
        return new SchedulerAccess().getJobModelRO(job, 1);
    }

    private static void pick(String label, int index) throws Exception {
        // after(label, type, n) finds the nth component of that type after the label text; the
        // click after setSelectedIndex makes the form react to the new choice.
        SelectField f = app.after(label, SelectField.class, 0);
        f.setSelectedIndex(index);
        app.click(f);
    }

    private static TextField field(String label, int n) throws Exception {
        return app.after(label, TextField.class, n);
    }

    private static void tick(String text, boolean on) throws Exception {
        ((CheckBox) app.button(text)).setSelected(on);
    }

    /** Clicks the rule panel's Save (the first shown). */
    private static String save() throws Exception {
        // The page can hold more than one Save button; findFirst takes the rule panel's, while the
        // dependency popup below uses the last one.
        return app.click(app.all(AbstractButton.class).stream().filter(b -> "Save".equals(b.getText())).findFirst().get());
    }

    private static void refused(String error) throws Exception {
        save();
        assertTrue(app.page, app.page.contains(error));
    }

    private static void saved() throws Exception {
        save();
        assertTrue(app.text(), app.page.contains("Success - Changes applied!"));
    }

    /** A daily rule, every day from Jan 5, 2027 10:30 AM. */
    private static void daily() throws Exception {
        // Type index 0 stores sched 1; the tests below show index 1 storing 2, index 2 storing 3,
        // index 3 storing 6 and index 4 storing 4.
        pick("Schedule Type: ", 0);
        field("Every", 0).setText("1");
        field("Start Date:", 0).setText("Jan 5, 2027");
        field("Start Date:", 1).setText("10:30:00 AM");
        saved();
        assertEquals(1, ro().getSched());
    }

    @Test
    public void eachRuleKind() throws Exception {
        daily();
        // Every 3 is stored in field0, while the start stays as the date and time fields that
        // daily() set.
        field("Every", 0).setText("3");
        saved();
        JobModelRO m = ro();
        assertEquals(3, m.getField0());
        assertEquals(FMT.parse("Jan 5, 2027 10:30:00 AM"), m.getStart());

        pick("Schedule Type: ", 1);
        field("Every", 0).setText("2");
        // Mon is unticked and Tues and Fri ticked; the stored field1 is compared with a fixed
        // expected value.
        tick("Mon", false);
        tick("Tues", true);
        tick("Fri", true);
        saved();
        m = ro();
        assertEquals(2, m.getSched());
        assertEquals(2, m.getField0());
        assertEquals(1211211, m.getField1());

        pick("Schedule Type: ", 2);
        tick("1", false);
        tick("15", true);
        // Picks the thirteenth business rule, which the test expects stored as 112 in field2.
        app.after("(Select up to 5 Business Rules)", SelectField.class, 0).setSelectedIndex(12);
        saved();
        m = ro();
        assertEquals(3, m.getSched());
        // The expression builds a 32-digit binary string with ones at its first and sixteenth
        // digits: 2^31 + 2^16 = 2147549184.
        assertEquals(Long.parseLong("1" + "0".repeat(14) + "1" + "0".repeat(16), 2), m.getField1());
        assertEquals(112, m.getField2());

        pick("Schedule Type: ", 3);
        field("Every", 0).setText("0");
        // Every 0 and 90 is stored as field0 5400, which is 90 × 60.
        field("Every", 1).setText("90");
        tick("Use Absolute Scheduling", false);
        // advanced settings: end after 5 runs, expire in 1 day 2 hours, offsets, skip-ahead
        tick("Edit/View Advanced Settings", true);
        app.click(app.button("Edit/View Advanced Settings"));
        // The second radio button selects End After and the fifth selects Expire In; each is set
        // and then clicked so its field takes effect.
        List<RadioButton> r = app.all(RadioButton.class);
        r.get(1).setSelected(true);
        app.click(r.get(1));
        field("End After", 0).setText("5");
        r.get(4).setSelected(true);
        app.click(r.get(4));
        field("Expire In", 0).setText("01:02:00");
        field("Start Offset", 0).setText("2");
        field("End Offset", 0).setText("1");
        tick("Skip-Ahead Rule", true);
        saved();
        m = ro();
        assertEquals(6, m.getSched());
        assertEquals(5400, m.getField0());
        assertEquals(2, m.getRelative());
        assertEquals(5, m.getSchedMax());
        // Read as 1 day 2 hours, 01:02:00 gives 26 × 3600 = 93600 seconds.
        assertEquals(93600, m.getExpireInterval());
        assertEquals(2, m.getEffOffset());
        assertEquals(1, m.getPriorEffOffset());
        assertEquals(2, m.getSkip());

        pick("Schedule Type: ", 4);
        // The custom-date rule takes one date in the Add field, stored as the first
        // CustomDateModel.
        field("Add", 0).setText("Jan 7, 2027 08:00:00 AM");
        saved();
        m = ro();
        assertEquals(4, m.getSched());
        assertEquals(FMT.parse("Jan 7, 2027 08:00:00 AM"), ((CustomDateModel) m.getCustomDateModel().get(0)).getScheduleDate());
    }

    /** The errors the containers check before saving; the stored rule stays. */
    @Test
    public void formErrors() throws Exception {
        // Each save below is refused, and the final check shows the daily rule stored first is
        // still in place.
        daily();
        field("Every", 0).setText("x");
        refused("Every X Days not valid number");
        field("Every", 0).setText("1");
        // A numeric date does not match the month-name format the form expects.
        field("Start Date:", 0).setText("5/1/2027");
        refused("Start Date not in proper format");
        pick("Schedule Type: ", 3);
        field("Every", 0).setText("0");
        refused("Hours/Minutes/Seconds must be greater than zero");
        field("Every", 0).setText("h");
        refused("Hours/Minutes/Seconds not valid format");
        pick("Schedule Type: ", 4);
        field("Add", 0).setText("someday");
        refused("Dates not formatted properly");
        assertEquals(1, ro().getSched());
    }

    @Test
    public void includeExcludeDatesAndTimes() throws Exception {
        daily();
        app.click("Advanced Scheduling");
        // A bad include date is refused first, and app.popup() serves as the failure message.
        field("Include Dates", 0).setText("bad date");
        app.click("Update");
        assertTrue(app.popup(), app.page.contains("Dates not formatted properly - Bad dates fields marked red"));
        field("Include Dates", 0).setText("Feb 2, 2027 09:00:00 AM");
        field("Exclude Date Range", 0).setText("Mar 1, 2027 12:00:00 AM");
        field("Exclude Date Range", 1).setText("Mar 3, 2027 12:00:00 AM");
        field("Reoccur Times", 0).setText("06:15:00 PM");
        app.click("Update");
        SupSchedContainer s = ro().getSupSchedContainer();
        assertEquals(FMT.parse("Feb 2, 2027 09:00:00 AM"), ((DateSchedModel) s.getIncludeDates().get(0)).getScheduleDate());
        DateRangeModel x = (DateRangeModel) s.getExDateRange().get(0);
        assertEquals(FMT.parse("Mar 1, 2027 12:00:00 AM"), x.getStartDate());
        assertEquals(FMT.parse("Mar 3, 2027 12:00:00 AM"), x.getEndDate());
        // A reoccur time is stored as a time on the epoch day, so only its time of day is
        // compared.
        assertEquals(FMT.parse("Jan 1, 1970 06:15:00 PM"), ((DateRangeModel) s.getIncludeTimes().get(0)).getStartDate());
        app.click("Close");
    }

    @Test
    public void dependencyRule() throws Exception {
        // The rule is created directly in the database with tState 1 so it shows among the
        // available rules; the finally blocks close the connection and delete the rule.
        DepRuleModel rule = new DepRuleModel("qdep" + System.nanoTime());
        rule.tState = 1;
        DbConnection con = RemoteAppResourceProxy.getInstance().getDbConnection();
        try {
            new DependencyRuleCreator(con, rule).execute();
        } finally {
            con.close();
        }
        try {
            app.click("Add/Rmv Dependency");
            PickList p = app.all(PickList.class).get(0);
            ListBox left = p.getLeftListBox();
            for (int i = 0; i < left.getModel().size(); i++) {
                // Only the new rule's row is selected before moveSelected(true) moves it to the
                // right-hand list.
                left.setSelectedIndex(i, rule.stName.equals(left.getModel().get(i)));
            }
            p.moveSelected(true);
            // The popup's Save is the last Save button in component order.
            app.click(app.all(AbstractButton.class).stream().filter(b -> "Save".equals(b.getText())).reduce((a, b) -> b).get());
            assertEquals(rule.stName, ro().getDepend1());
            assertTrue(p.getRightListBox().getModel().get(0).equals(rule.stName));
            app.click("Close");
        } finally {
            new SchedulerAccess().deleteDependRule(rule.stName);
        }
    }

    /** The forecast lists the active rule's coming dates; the statistics report answers for the job. */
    @Test
    public void forecastAndStats() throws Exception {
        daily();
        // The forecast needs an active rule, so the status is set to the first entry, and the
        // finally block sets it back to stopped so later saves are accepted.
        pick("Schedule Status: ", 0);
        try {
            app.click("Forecast");
            tick("Show Date/Time Details", true);
            app.click(app.button("Show Date/Time Details"));
            // For an every-1-day rule, the forecast shows the start time and the same time one day
            // later.
            assertTrue(app.popup(), app.page.contains("Jan 5, 2027 10:30:00 AM") && app.page.contains("Jan 6, 2027 10:30:00 AM"));
            app.click("Close");
        } finally {
            pick("Schedule Status: ", 2);
        }
        // The fourth tab holds the statistics search; the report is expected to find no records
        // for this job.
        app.click(app.all(TabbedPane.class).get(0), 3);
        field("Search by Job Name/ID (wildcard: *)", 0).setText(name);
        app.click("go");
        app.after("Refine Job Search", SelectField.class, 0).setSelectedIndex(2);
        app.click("Generate Schedule Statistics Report");
        assertTrue(app.popup(), app.text().contains("Summary Job Schedule Stats Report 0 Record(s) Found That Match Criteria"));
        app.click("Close");
        // Returns to the first tab so other tests find the schedule form.
        app.click(app.all(TabbedPane.class).get(0), 0);
    }
}
