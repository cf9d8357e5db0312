/*
 * Runs Job Scheduler without any container, on a daily job created in the database under a unique
 * name, opened for editing as admin. One test shows a save is refused with the code's own message
 * and the stored rule is left as it was; the other opens the forecast and dependency popups and
 * counts the windows they add.
 */
package dranovel.jobserver.webapp.sched;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nextapp.echo.ListBox;
import nextapp.echo.SelectField;
import nextapp.echo.TextField;

import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.core.flow.dba.JobModelRaw;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.WebAppDriver;

/** Job Scheduler on the test database: search, each schedule type, dates, rules, forecast, stats. */
public class SchedTest {

    private static WebAppDriver app;
    /**
     * The nanoTime suffix keeps the search from matching jobs left by earlier runs.
     */
    private static String name = "qsched" + System.nanoTime();
    private static long id;

    @BeforeClass
    public static void setUp() throws Exception {
        WebAppDriver.openDb(System.getProperty("EJS_HOME"));
        id = WebAppDriver.dailyJob(name);
        app = new WebAppDriver(new SchedServlet(), "sched", "Sched", "admin");
        app.all(TextField.class).get(0).setText(name);
        app.click("go");
        app.all(ListBox.class).get(0).setSelectedIndex(0, true);
        app.click("Edit Schedule");
    }

    @AfterClass
    public static void tearDown() {
        ResourceFactory.closeInstance();
    }

    private static void type(int index) throws Exception {
        SelectField f = app.after("Schedule Type: ", SelectField.class, 0);
        f.setSelectedIndex(index);
        app.click(f);
    }

    /**
     * Saving a rule updates the job in the running container first (JobAccess.updateJobTX): with
     * none here, the page shows the code's own error and the stored rule stays.
     */
    @Test
    public void saveNeedsTheContainer() throws Exception {
        type(1);
        app.click("Save");
        assertTrue(app.page, app.page.contains("JobServer Container not available"));
        // The stored rule stays daily although the form had switched to type index 1.
        assertEquals(JobModelRaw.DAILY_FREQ, new SchedulerAccess().getJobModelRO(id, 1).getSched());
    }

    @Test
    public void forecastAndDependencyPopups() throws Exception {
        // Neither popup is closed, so each adds one window to the instance: two more in all.
        int windows = app.instance().getWindows().length;
        app.click("Forecast");
        assertTrue(app.popup().contains("Show Date/Time Details"));
        app.click("Add/Rmv Dependency");
        assertTrue(app.popup().contains("Available Rules"));
        assertEquals(windows + 2, app.instance().getWindows().length);
    }
}
