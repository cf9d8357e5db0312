/*
 * Drives the bundle manager servlet in memory through WebAppDriver, logged on as admin against the
 * database under the EJS_HOME property, and checks what app.page and app.text() show after each
 * click. setUp creates the nortera folder under that home before the servlet is built. Test
 * bundles use a nanoTime-suffixed name, and the repository entry is removed in a finally block or
 * in tearDown, so a failed run leaves nothing behind for the next one. Every bundle action is
 * preceded by select(), which marks the bundle's row in the first list box.
 */
package dranovel.jobserver.webapp.jbmgr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nextapp.echo.ListBox;

import dranovel.jobserver.access.TaskBeanAccess;
import dranovel.jobserver.core.flow.TaskletRunTest;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.WebAppDriver;

/** Bundles app on the test home: upload the example bundle, list, view, delete; bad uploads refused. */
public class JbMgrTest {

    /**
     * The nanoTime suffix makes the name unique per run, so that row prefix matches only this
     * run's bundle.
     */
    private static final String BUNDLE = "qjbmgr" + System.nanoTime();
    private static WebAppDriver app;

    @BeforeClass
    public static void setUp() throws Exception {
        WebAppDriver.openDb(System.getProperty("EJS_HOME"));
        new File(System.getProperty("EJS_HOME"), "nortera").mkdirs(); // as web.sh does
        app = new WebAppDriver(new JbMgrServlet(), "jbmgr", "Jbmgr", "admin");
    }

    @AfterClass
    public static void tearDown() {
        // Deletes the repository entry even if uploadViewReloadDelete failed before its own Delete
        // Bundle step.
        new TaskBeanAccess().deleteTaskbeanInRepo(BUNDLE);
        ResourceFactory.closeInstance();
    }

    /**
     * Rows read as "name -- description", so matching on the name plus " -- " finds the uploaded
     * bundle and skips any name that only begins the same way.
     */
    private static void select() throws Exception {
        ListBox list = app.all(ListBox.class).get(0);
        for (int i = 0; i < list.getModel().size(); i++)
            if (String.valueOf(list.getModel().get(i)).startsWith(BUNDLE + " -- "))
                list.setSelectedIndex(i, true);
    }

    @Test
    public void uploadViewReloadDelete() throws Exception {
        app.click("Upload New Bundle");
        // A one-byte file named with a .jar ending is refused by its extension before its content
        // matters.
        app.upload("bad.jar", new byte[1]);
        assertTrue(app.page, app.page.contains("File must be end with"));
        app.upload(BUNDLE + ".sfb", TaskletRunTest.sfb());
        assertTrue(app.page, app.page.contains("Success: Bundle " + BUNDLE + ".sfb uploaded"));
        app.click("<-- Back");
        // click returns the page, which becomes the assertion's failure message; the same pattern
        // recurs below.
        assertTrue(app.click("Refresh"), app.page.contains(BUNDLE + " -- Hello"));
        select();
        app.click("Bundle Description");
        // The description page must show the example bundle's input bean class and its description
        // text.
        assertTrue(app.text(), app.text().contains("example.HelloInput") && app.text().contains("Greets the input bean's name"));
        app.click("<-- Back");
        select();
        app.click("Tasklet Runtime GUI");
        app.click("<-- Back");
        select();
        app.click("Delete Bundle");
        assertFalse(app.page, app.page.contains(BUNDLE + " -- "));
        // Deleting removes both the list row and the bundle's folder under nortera.
        assertFalse(new File(System.getProperty("EJS_HOME"), "nortera/" + BUNDLE).exists());
    }

    @Test
    public void bundleNameHoldingSfbIsKept() throws Exception {
        // The name holds "sfb" before its real ".sfb" ending, so the listing must show the whole
        // name and not cut it at the first "sfb".
        String name = "nightly-sfb-" + BUNDLE;
        app.click("Upload New Bundle");
        app.upload(name + ".sfb", TaskletRunTest.sfb());
        app.click("<-- Back");
        try {
            assertTrue(app.click("Refresh"), app.page.contains(name + " -- Hello"));
        } finally {
            // This test has no delete step, so the finally block removes the bundle even when the
            // assertion fails.
            new TaskBeanAccess().deleteTaskbeanInRepo(name);
        }
    }

    @Test
    public void noSelectionRefused() throws Exception {
        // Index -1 clears any selection left by another test, so Bundle Description must be
        // refused.
        app.all(ListBox.class).get(0).setSelectedIndex(-1);
        assertTrue(app.click("Bundle Description"), app.page.contains("Must select a Bundle first"));
    }
}
