/*
 * Exercises the App Builder and Job Designer pages on the database under EJS_HOME with no
 * container running. Apps are created directly through WebAppDriver.app, found by id through
 * select, and then changed through the page. Each result is checked in the page text and by
 * reading the app back through SchedulerAccess. The app tests delete the apps they create. Two
 * tests branch on the job count, because the refused licence allows only five jobs or apps.
 */
package dranovel.jobserver.webapp.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.access.ServerStateException;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.WebAppDriver;

/**
 * The Job Designer and App Builder on the local database, no container running: apps are made,
 * edited, cloned, exported, imported, launched and deleted; the job designer's server-bound
 * actions show the container error.
 */
public class EditorJobsTest {

    @BeforeClass
    public static void setUp() throws Exception {
        WebAppDriver.openDb(System.getProperty("EJS_HOME"));
    }

    @AfterClass
    public static void tearDown() {
        ResourceFactory.closeInstance();
    }

    /**
     * A ServerStateException from the lookup is turned into null, and the delete test uses that
     * null to show the app is gone.
     */
    private static JobModelRO read(long id) throws Exception {
        try {
            return new SchedulerAccess().getAppModelRO(id);
        } catch (ServerStateException e) {
            return null;
        }
    }

    /** The App Builder with the app found by its id and selected. */
    private static WebAppDriver select(long id) throws Exception {
        // A new driver is built on each call, so each selection starts from a fresh session and
        // first page.
        WebAppDriver d = new WebAppDriver(new AppBuilderServlet(), "appbuilder", "AppBuilder", "admin");
        // Types the id into the wildcard search and presses go, then picks row 0 of the
        // Applications list. The id is unique, so that row is this app.
        d.post(Map.of(d.field("wildcard"), String.valueOf(id)), d.id("go"));
        d.post(Map.of(d.field("Applications"), "0"), null);
        return d;
    }

    @Test
    public void newAppWithinLicence() throws Exception {
        // Counted before the click: below five jobs a new app is made, otherwise the page shows
        // the licence limit and the test stops there.
        boolean room = new SchedulerAccess().getNumberOfJobs() < 5;
        WebAppDriver d = new WebAppDriver(new AppBuilderServlet(), "appbuilder", "AppBuilder", "admin");
        d.click("New App");
        if (!room) {
            // the refused licence lets 5 jobs/apps be managed
            assertTrue(d.text().contains("You will only be allowed to manage 5 Jobs/Apps"));
            return;
        }
        // The app id is cut out of the page text; for example, "App ID: 312" gives 312.
        long id = Long.parseLong(d.text().replaceAll(".*App ID: (\\d+).*", "$1"));
        assertEquals("New App", read(id).getName());
        new JobAccess().deleteAppTX(id);
    }

    @Test
    public void editAppNeedsName() throws Exception {
        long id = WebAppDriver.app("edit-" + System.nanoTime());
        WebAppDriver d = select(id);
        d.click("Edit App");
        // A one-space name must be refused with the name error. The second save, with a real name,
        // must be applied and stored.
        d.post(Map.of(d.field("Name:"), " "), d.id("Save"));
        assertTrue(d.text().contains("Must specify a name"));
        d.post(Map.of(d.field("Name:"), "renamed"), d.id("Save"));
        assertTrue(d.text().contains("Success - Changes applied!"));
        assertEquals("renamed", read(id).getName());
        new JobAccess().deleteAppTX(id);
    }

    @Test
    public void cloneAndDeleteApp() throws Exception {
        long id = WebAppDriver.app("clone-" + System.nanoTime());
        WebAppDriver d = select(id);
        // Cloning is tried only while under the five-job limit; the delete below runs in either
        // case.
        if (new SchedulerAccess().getNumberOfJobs() < 5) {
            d.click("Clone App");
            // the clone opens in the edit view
            long copy = Long.parseLong(d.text().replaceAll(".*App ID: (\\d+).*", "$1"));
            assertTrue(copy != id);
            assertEquals(read(id).getName() + "CLONE", read(copy).getName());
            new JobAccess().deleteAppTX(copy);
            // Selecting again gives a fresh page on the original app, since the clone had opened
            // in its own edit view.
            d = select(id);
        }
        d.click("Delete App");
        assertTrue(d.text().contains("Success - deleted selected App(s)"));
        assertNull(read(id));
    }

    @Test
    public void exportThenImportApp() throws Exception {
        String name = "export-" + System.nanoTime();
        long id = WebAppDriver.app(name);
        WebAppDriver d = select(id);
        d.click("Export");
        d.click("Start Download");
        // The downloaded text must contain the app name. The same bytes are then uploaded twice:
        // first under a name whose ending is refused, then as .jobx.
        String jobx = d.download();
        assertTrue(jobx, jobx.contains(name));
        d.click("<-- Back");
        d.click("Import");
        d.upload("app.xml", jobx.getBytes(StandardCharsets.UTF_8));
        assertTrue(d.text().contains("Error: File must be end with"));
        d.upload("app.jobx", jobx.getBytes(StandardCharsets.UTF_8));
        // The new id is read from the brackets after the success message; for example, "[315]"
        // gives 315. The import keeps the exported name.
        long copy = Long.parseLong(d.text().replaceAll(".*Success: Imported.*?\\[(\\d+)\\].*", "$1"));
        assertEquals(name, read(copy).getName());
        new JobAccess().deleteAppTX(id);
        new JobAccess().deleteAppTX(copy);
    }

    @Test
    public void launchApp() throws Exception {
        long id = WebAppDriver.app("launch-" + System.nanoTime());
        WebAppDriver d = select(id);
        d.click("Launch App");
        // Only the launch link is checked, with the app id in its query string.
        assertTrue(d.page.contains("app?id=" + id));
        new JobAccess().deleteAppTX(id);
    }

    @Test
    public void newJobNeedsContainer() throws Exception {
        WebAppDriver d = new WebAppDriver(new EditorServlet(), "editor", "Editor", "admin");
        d.click("New Job");
        // Either message passes, because which one the page shows depends on the current job count
        // against the licence limit.
        assertTrue(d.text().contains("JobServer Container not available")
                || d.text().contains("You will only be allowed to manage 5 Jobs/Apps"));
    }
}
