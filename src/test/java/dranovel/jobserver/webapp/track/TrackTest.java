package dranovel.jobserver.webapp.track;

import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nextapp.echo.TextField;

import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.core.flow.dba.JobModelRaw;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.WebAppDriverq;

/** Job Tracker on the test database: search a job's runs, choose columns, a bad date refused. */
public class TrackTest {

    private static WebAppDriverq app;
    private static String name = "qtrack" + System.nanoTime();

    @BeforeClass
    public static void setUp() throws Exception {
        WebAppDriverq.openDb();
        JobModelW w = new JobModelW();
        w.setName(name);
        w.setSched(JobModelRaw.DAILY_FREQ);
        w.setStart(new Date());
        w.setNext(new Date());
        w.setField0(1);
        w.setResourceGrp(1);
        w.setJobGroup(1);
        new JobAccess().createJobTX(w, false);
        app = new WebAppDriverq(new TrackServlet(), "track", "Track", "admin");
        app.all(TextField.class).get(0).setText(name);
        app.click("go");
    }

    @AfterClass
    public static void tearDown() {
        ResourceFactory.closeInstance();
    }

    private static String text() {
        return app.page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
    }

    @Test
    public void searchRunsAndColumns() throws Exception {
        app.click("Search");
        assertTrue(text(), text().contains("No records found"));
        app.click("Edit Columns");
        assertTrue(app.popup().contains("Select Columns to Show in Report Table"));
    }

    @Test
    public void badDateRefused() throws Exception {
        TextField start = app.after("Start Time:", TextField.class, 0);
        String old = start.getText();
        start.setText("no date");
        app.click("Search");
        start.setText(old);
        assertTrue(text(), text().contains("Dates not in valid format"));
    }
}
