package dranovel.jobserver.webapp.track;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nextapp.echo.TextField;

import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.WebAppDriver;

/** Job Tracker on the test database: search a job's runs, choose columns, a bad date refused. */
public class TrackTest {

    private static WebAppDriver app;
    private static String name = "qtrack" + System.nanoTime();

    @BeforeClass
    public static void setUp() throws Exception {
        WebAppDriver.openDb(System.getProperty("EJS_HOME"));
        WebAppDriver.dailyJob(name);
        app = new WebAppDriver(new TrackServlet(), "track", "Track", "admin");
        app.all(TextField.class).get(0).setText(name);
        app.click("go");
    }

    @AfterClass
    public static void tearDown() {
        ResourceFactory.closeInstance();
    }

    @Test
    public void searchRunsAndColumns() throws Exception {
        app.click("Search");
        assertTrue(app.text(), app.text().contains("No records found"));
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
        assertTrue(app.text(), app.text().contains("Dates not in valid format"));
    }
}
