/*
 * Drives the System Admin servlet through WebAppDriver against the database under EJS_HOME, with
 * no job container running. Each test switches to a tab with tab(), fills Echo fields found by
 * type and position, and clicks buttons by label. It then checks either the page's validation
 * message, the container-unavailable message, or the database through the access classes. Tests
 * share the one driver and the database, so names carry a nanoTime suffix to stay unique between
 * runs.
 */
package dranovel.jobserver.webapp.sysadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import echopoint.ClientDatePicker;
import echopoint.TabbedPane;

import nextapp.echo.ListBox;

import nextapp.echo.SelectField;
import nextapp.echo.TextField;

import dranovel.jobserver.access.AgentAccess;
import dranovel.jobserver.access.ServerAccess;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.core.acl.JobGroupModel;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.WebAppDriver;

/** System Admin on the test database; jobs that need the container show its error. */
public class SysAdminTest {

    /**
     * Text the pages show when an action needs the job container, which these tests never start.
     */
    private static final String NO_CONTAINER = "JobServer Container not available";
    private static WebAppDriver app;

    @BeforeClass
    public static void setUp() throws Exception {
        // The database must be open before the servlet is wrapped, since its pages read from it as
        // they render.
        WebAppDriver.openDb(System.getProperty("EJS_HOME"));
        app = new WebAppDriver(new SysAdminServlet(), "sysadmin", "Sysadmin", "admin");
    }

    @AfterClass
    public static void tearDown() {
        // Releases the shared resource factory opened through openDb in setUp.
        ResourceFactory.closeInstance();
    }

    /**
     * Uses the first TabbedPane on the page, compares trimmed tab titles, and returns the page
     * produced by clicking the matching index. An unknown title throws AssertionError carrying
     * that title.
     */
    private static String tab(String title) throws Exception {
        TabbedPane t = app.all(TabbedPane.class).get(0);
        for (int i = 0; i < t.getComponents().length; i++) {
            if (t.getTitleAt(i).trim().equals(title)) {
                return app.click(t, i);
            }
        }
        throw new AssertionError(title);
    }

    /**
     * Selects each entry whose string form equals item, so with duplicates the last match stays
     * selected. It clicks the field to submit even when nothing matched and returns the resulting
     * page.
     */
    private static String select(SelectField f, String item) throws Exception {
        for (int i = 0; i < f.getModel().size(); i++) {
            if (item.equals(String.valueOf(f.getModel().get(i)))) {
                f.setSelectedIndex(i);
            }
        }
        return app.click(f);
    }

    @Test
    public void startStopDashboardSchedulerNeedTheContainer() throws Exception {
        tab("Start/Stop");
        // In assertTrue(message, condition) Java evaluates the message first, so app.click runs
        // before app.text() or app.page is read. The clicked page is both the action and the
        // failure message; this pattern repeats throughout.
        assertTrue(app.click("Refresh"), app.text().contains("Container Not Available"));
        assertTrue(tab("Dashboard"), app.page.contains(NO_CONTAINER));
        assertTrue(tab("Scheduling/Processing"), app.page.contains(NO_CONTAINER));
        assertTrue(app.click("Save"), app.page.contains(NO_CONTAINER));
    }

    @Test
    public void agentAddAndEmptyHost() throws Exception {
        // The agent is never deleted, so the nanoTime suffix keeps each run's hostname new.
        String host = "qhost" + System.nanoTime();
        tab("Agents");
        app.click("Add");
        // Saving before a hostname is typed must be refused with a validation message.
        assertTrue(app.click("Save"), app.page.contains("Hostname not set"));
        app.all(TextField.class).get(0).setText(host);
        app.click("Save");
        // The result is checked in the database through AgentAccess, not only on the page.
        assertTrue(app.page, new AgentAccess().getAgentAllRO().stream().anyMatch(a -> host.equals(a.getHostname())));
    }

    @Test
    public void jobGroupAddEditRemove() throws Exception {
        String name = "qsa" + System.nanoTime();
        UserAccess u = new UserAccess();
        tab("Groups");
        SelectField fn = app.all(SelectField.class).get(0);
        // The first SelectField picks the group function, and it is reused to switch between
        // adding and editing.
        select(fn, "Add/Rmv Groups");
        assertTrue(app.click("Add"), app.page.contains("Must provide a name"));
        app.all(TextField.class).get(0).setText(name);
        app.click("Add");
        // The new group's id comes from the database. get() throws NoSuchElementException if the
        // add did not store the name.
        JobGroupModel g = ((List<JobGroupModel>) u.getAvailableJobGroups(null)).stream().filter(m -> name.equals(m.stName)).findFirst().get();
        select(fn, "Edit Groups");
        app.click("Refresh");
        // After Refresh, the second SelectField lists the groups to edit, and the second TextField
        // holds the description.
        select(app.all(SelectField.class).get(1), name);
        app.all(TextField.class).get(1).setText("qdesc");
        app.click("Save");
        assertEquals(app.page, "qdesc", u.getJobGroupInfo(g.lId).stDescription);
        select(fn, "Add/Rmv Groups");
        select(app.all(SelectField.class).get(1), name);
        app.click("Remove");
        // The group is removed again, so the test leaves no group behind.
        assertTrue(((List<JobGroupModel>) u.getAvailableJobGroups(null)).stream().noneMatch(m -> name.equals(m.stName)));
    }

    @Test
    public void dependencyRuleNeedsTheContainer() throws Exception {
        tab("Dependency Rules");
        select(app.all(SelectField.class).get(0), "--Create New Rule--");
        // Validation runs in order: first the name, then the start date. Only once both pass does
        // Save reach the container.
        assertTrue(app.click("Save"), app.page.contains("Name not set properly"));
        app.all(TextField.class).get(0).setText("qrule" + System.nanoTime());
        app.click(app.button("Allow"));
        app.all(ClientDatePicker.class).get(0).setText("no date");
        assertTrue(app.click("Save"), app.page.contains("Not able to parse start date"));
        // An empty start date gets past date parsing, so Save goes on to the call that needs the
        // container.
        app.all(ClientDatePicker.class).get(0).setText("");
        assertTrue(app.click("Save"), app.page.contains(NO_CONTAINER));
    }

    @Test
    public void timeZoneNeedsTheContainer() throws Exception {
        tab("TimeZone");
        // Selects the first listed time zone; which zone it is does not matter, because the change
        // is refused for lack of a container.
        app.all(ListBox.class).get(0).setSelectedIndex(0, true);
        assertTrue(app.click("Change To Selected TimeZone"), app.page.contains(NO_CONTAINER));
    }

    @Test
    public void alertsSaveAndBadInput() throws Exception {
        tab("Alerts");
        // Going by the errors each step produces, field 0 is the SMTP host, field 1 the port and
        // field 2 the username.
        List<TextField> f = app.all(TextField.class);
        String old = f.get(0).getText();
        // A username with no host fails the host check. Setting the host then fails the check that
        // a password goes with the username.
        f.get(2).setText("quser");
        assertTrue(app.click("Save"), app.page.contains("SMTP server hostname must be set"));
        f.get(0).setText("qsmtp.local");
        assertTrue(app.click("Save"), app.page.contains("Both username and password are required"));
        f.get(2).setText("");
        f.get(1).setText("x");
        assertTrue(app.click("Save"), app.page.contains("Port value is not a number"));
        f.get(1).setText("25");
        // The page reports the missing container, yet the database already holds qsmtp.local, so
        // the alert settings are written before the container is called.
        assertTrue(app.click("Save"), app.page.contains(NO_CONTAINER));
        assertEquals("qsmtp.local", new ServerAccess().getServerAlertInfo().getEmailServerName());
        // Puts back the host that was there before, so the shared database keeps its earlier alert
        // settings.
        f.get(0).setText(old);
        app.click("Save");
    }

    @Test
    public void systemLogs() throws Exception {
        tab("System Log");
        assertTrue(app.page.contains("Search For Start/Stop Times"));
        SelectField f = app.all(SelectField.class).get(0);
        // Whether the startup log exists depends on whether the server was ever started under this
        // EJS_HOME, so either message passes.
        select(f, "JobServer Startup Log"); // the file, or its absence, depending on earlier starts here
        assertTrue(app.page, app.page.contains("Startup Log file does not exist") || app.page.contains("Pre-configuration starting"));
        assertTrue(select(f, "Web App Log"), app.page.contains("Tomcat Logs By Hostname"));
    }
}
