/*
 * Exercises the Job Tracker servlet against the test database. Class setup runs a real job whose
 * tasklet fails, creates a separate daily job with no runs, opens the tracker as admin, and
 * searches once. The tests search by job name, then follow the run's report link into a second
 * WebAppDriver, download the run table, and check that a bad date or a delete of a queued run is
 * refused. All tests share one driver, so each starts with its own search.
 */
package dranovel.jobserver.webapp.track;

import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nextapp.echo.TextField;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.core.flow.RunIdCounter;
import dranovel.jobserver.core.flow.StatusTable;
import dranovel.jobserver.core.flow.TaskletRunTest;
import dranovel.jobserver.core.flow.WbFacade;
import dranovel.jobserver.core.flow.WbState;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.core.view.MsgRecordModel;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.WebAppDriver;

/**
 * Job Tracker on the test database: search runs (one real run of the example bundle), its report
 * and download, choose columns; a bad date and a delete without a container refused.
 */
public class TrackTest {

    private static WebAppDriver app;
    /**
     * The nanoTime suffix keeps the name unique; the daily job created under it has no runs, which
     * is why its search finds nothing.
     */
    private static String name = "qtrack" + System.nanoTime();
    private static JobModelW job;
    private static long run;

    @BeforeClass
    public static void setUp() throws Exception {
        // Creates a job, adds a tasklet that fails, and runs it synchronously, keeping the run id
        // for the report and download checks.
        TaskletRunTest.setUp();
        job = TaskletRunTest.job(2);
        TaskletRunTest.task(job, "fail", 2); // a failing tasklet writes its task log; output bean and cookie saved
        run = TaskletRunTest.run(job, false);
        // The tracker's database is opened only after the run exists, so the first search already
        // sees it.
        WebAppDriver.openDb(System.getProperty("EJS_HOME"));
        WebAppDriver.dailyJob(name);
        app = new WebAppDriver(new TrackServlet(), "track", "Track", "admin");
        search(name);
    }

    @AfterClass
    public static void tearDown() {
        TaskletRunTest.tearDown();
    }

    /** Searches the runs of the job named jobName. */
    private static void search(String jobName) throws Exception {
        // The first TextField is the job name filter. The name is applied with "go", and then the
        // run search is made.
        app.all(TextField.class).get(0).setText(jobName);
        app.click("go");
        app.click("Search");
    }

    @Test
    public void searchRunsAndColumns() throws Exception {
        search(name);
        assertTrue(app.text(), app.text().contains("No records found"));
        app.click("Edit Columns");
        assertTrue(app.popup().contains("Select Columns to Show in Report Table"));
    }

    /** The run's link opens its trackreport window: summary, runtime viewer, detail log, output and input beans. */
    @Test
    public void runReport() throws Exception {
        search(job.getModel().stName);
        String link = app.find("'trackreport1'\\+window\\.js_rotatetag\\+'\\?([^']*)'").replace("\\u0026", "&");
        // Matching "js_rid=<run>&" rather than just the id avoids accepting a longer id that
        // starts with the same digits.
        assertTrue(link, link.contains("js_rid=" + run + "&") && link.endsWith("js_rng=0")); // no container runs here
        WebAppDriver report = new WebAppDriver(new TrackReportServlet(), "trackreport1", "Track", "admin");
        Map<String, Object> params = new HashMap<>();
        // Each name=value pair becomes a form parameter with its value URL-decoded, as the browser
        // would post it to the report window.
        for (String p : link.split("&"))
            params.put(p.split("=")[0], URLDecoder.decode(p.split("=")[1], "UTF-8"));
        report.post(params, null);
        assertTrue(report.text(), report.text().contains("Run ID: " + run + " Job Name: " + job.getModel().stName) && report.text().contains("failure continue on failure"));
        report.click(view(report, ViewButton.POPUP_WINDOW_RUNTIME_VIEWER));
        // The runtime viewer link appears URL-encoded in the page, where %3D is = and %26 is &,
        // and carries the admin user, the job id and the run id.
        assertTrue(report.page, report.page.contains("js_uitype%3Druntimeviewer%26js_username%3Dadmin%26js_jobid%3D" + job.getJobId() + "%26js_runid%3D" + run));
        report.click("<-- Back To Tasklet Summary");
        report.click(view(report, ViewButton.POPUP_WINDOW_TASK_LOG));
        // generateBean returns the task log's message records, the same list the log page renders.
        List<?> log = (List<?>) report.all(TaskBeanDetailPanel.class).get(0).generateBean(); // what jobTrackLog.jsp lists
        assertTrue(report.text(), report.text().contains("(1-1 of 1)") && ((MsgRecordModel) log.get(0)).getMsg().contains("tasklet fails"));
        TrackReportAppPane pane = report.all(TrackReportAppPane.class).get(0);
        // The output and input viewers are picked directly on the pane, and an empty post
        // re-renders the page with that view.
        pane.setBeanName("example-hello");
        pane.selectViewOutputViewer();
        report.post(Map.of(), null);
        // The failing tasklet still saved an output bean, so only the viewer is missing and not
        // the bean.
        assertTrue(report.text(), report.text().contains("No OutputViewer available") && !report.text().contains("No Output JavaBean"));
        pane.selectViewInputViewer();
        report.post(Map.of(), null);
        assertTrue(report.text(), report.text().contains("(No Input JavaBean Saved)"));
    }

    /** The summary's view button of this type. */
    private static ViewButton view(WebAppDriver d, int type) throws Exception {
        // Returns the first summary button whose popup type matches. get() throws
        // NoSuchElementException when the summary has no such button.
        return d.all(ViewButton.class).stream().filter(b -> b.getPopWindowType() == type).findFirst().get();
    }

    @Test
    public void downloadReport() throws Exception {
        search(job.getModel().stName);
        app.click("Download");
        String file = app.download();
        // The download is tab-separated, with a header beginning RunID and Job Name and a line for
        // the run beginning with its id and job name.
        assertTrue(file, file.startsWith("RunID\tJob Name\t") && file.contains("\n" + run + "\t" + job.getModel().stName + "\t"));
    }

    /** A bad date; deleting a queued run needs the container, so the page shows its error. */
    @Test
    public void badDateAndDeleteRefused() throws Exception {
        // The first TextField placed after the "Start Time:" label.
        TextField start = app.after("Start Time:", TextField.class, 0);
        String old = start.getText();
        start.setText("no date");
        app.click("Search");
        // The old date is restored before asserting, so later searches in this shared driver are
        // not rejected. The page being checked was already produced by the Search click.
        start.setText(old);
        assertTrue(app.text(), app.text().contains("Dates not in valid format"));
        // A queued run is written straight to the status table in its own transaction, because
        // queuing through the container is not possible here. The connection is closed even if the
        // insert fails.
        DbConnection con = ResourceFactory.getInstance().getDriver().getDbConnection();
        try {
            con.getJdbcConnection().setAutoCommit(false);
            WbState queued = new WbState(new WbFacade(job.getModel()), 2, RunIdCounter.getInstance().getNextRunIdFast(con));
            queued.setRunDate(new java.util.Date());
            queued.setUserName("admin");
            new StatusTable().scheduledWbStarting(queued, con);
            con.getJdbcConnection().commit();
        } finally {
            con.close();
        }
        search(job.getModel().stName);
        // The first row check box marks a run to delete, and deleting needs the container.
        app.all(SmartCheckBox.class).get(0).setSelected(true);
        app.click("Delete Queued");
        assertTrue(app.text(), app.text().contains("JobServer Container not available"));
    }
}
