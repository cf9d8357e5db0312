/*
 * Drives the User Rights servlet as admin and checks each change through UserAccess, which reads
 * the database directly. create() fills and saves the new-user form, and each test names its user
 * or group with a nanoTime suffix. The last test grants one application and one group, then opens
 * two other servlets as the new user: one granted, one not.
 */
package dranovel.jobserver.webapp.rights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import echopoint.PickList;

import nextapp.echo.RadioButton;
import nextapp.echo.SelectField;
import nextapp.echo.TextField;

import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.WebAppDriver;
import dranovel.jobserver.webapp.sched.SchedServlet;
import dranovel.jobserver.webapp.sys.UserImpl;
import dranovel.jobserver.webapp.track.TrackServlet;

/**
 * User Rights on the test database: create, edit, password, app, partition and group rights,
 * delete; the new user logs on and opens only the app granted.
 */
public class RightsTest {

    private static WebAppDriver app;
    /**
     * Used only to verify saves, independent of what the page shows.
     */
    private final UserAccess users = new UserAccess();

    @BeforeClass
    public static void setUp() throws Exception {
        WebAppDriver.openDb(System.getProperty("EJS_HOME"));
        app = new WebAppDriver(new RightsServlet(), "rights", "Rights", "admin");
    }

    @AfterClass
    public static void tearDown() {
        ResourceFactory.closeInstance();
    }

    private static void select(SelectField f, Object item) throws Exception {
        for (int i = 0; i < f.getModel().size(); i++) {
            if (item.equals(f.getModel().get(i))) {
                f.setSelectedIndex(i);
            }
        }
        app.click(f);
    }

    /** Fills the create form: user name, password twice, last name; saves. */
    private static String create(String name, String pw) throws Exception {
        SelectField user = app.all(SelectField.class).get(0);
        user.setSelectedIndex(1);
        app.click(user);
        List<TextField> f = app.all(TextField.class);
        f.get(0).setText(name);
        f.get(1).setText(pw);
        f.get(2).setText(pw);
        f.get(3).setText("Last");
        return app.click("Save");
    }

    @Test
    public void createEditPasswordDelete() throws Exception {
        String name = "qu" + System.nanoTime();
        create(name, "secret1");
        assertEquals("Last", users.getUser(name).stLastname);
        // In the form shown after saving, the last name is the third text field, not the fourth as
        // in the create form.
        app.all(TextField.class).get(2).setText("Other");
        app.click("Update User Info");
        assertEquals("Other", users.getUser(name).stLastname);
        List<TextField> f = app.all(TextField.class);
        // On the same form the first two text fields take the new password and its confirmation.
        f.get(0).setText("secret2");
        f.get(1).setText("secret2");
        app.click("Change Password");
        assertTrue(new UserImpl(name, "secret2").isValidUser());
        app.click("Delete User");
        assertFalse(users.getAllUsers().contains(name));
    }

    @Test
    public void shortPasswordRefused() throws Exception {
        String name = "qs" + System.nanoTime();
        // A three-character password is refused with the message spelled as the page spells it,
        // and no user is stored.
        assertTrue(create(name, "abc").contains("Password to short"));
        assertFalse(users.getAllUsers().contains(name));
    }

    @Test
    public void rightsGrantOnlyTheirApps() throws Exception {
        String name = "qr" + System.nanoTime();
        String group = "qg" + System.nanoTime();
        users.createJobGroup(group, "q");
        create(name, "secret1");
        app.click("Application Rights");
        // The radio button after the Job Tracker label is set and then clicked, so both its state
        // and its click handling run before Save.
        app.after("Job Tracker", RadioButton.class, 0).setSelected(true);
        app.click(app.after("Job Tracker", RadioButton.class, 0));
        app.click("Save");
        app.click("<--Back");
        app.click("Job Rights");
        app.click(app.button("Select Group rights"));
        // The second pick list holds the groups; each row is selected only if it equals the new
        // group, so no other group moves.
        PickList groups = app.all(PickList.class).get(1);
        for (int i = 0; i < groups.getLeftListBox().getModel().size(); i++) {
            groups.getLeftListBox().setSelectedIndex(i, group.equals(groups.getLeftListBox().getModel().get(i)));
        }
        app.click(groups, "r");
        // Several buttons read Save Selection Changes; reduce keeps the last one in component
        // order.
        app.click(app.all(nextapp.echo.AbstractButton.class).stream().filter(b -> "Save Selection Changes".equals(b.getText())).reduce((a, b) -> b).get());
        assertTrue(users.haveRightsToGroup(name, group));
        // The first radio button is the all-partitions choice, as the bAllPartitions check
        // confirms.
        RadioButton all = app.all(RadioButton.class).get(0);
        all.setSelected(true);
        app.click(all);
        assertTrue(users.getUserRightsInfo(name).bAllPartitions);
        assertTrue(new UserImpl(name, "secret1").isValidUser());
        // Logging on as the new user opens Job Tracker, which was granted, but Job Scheduler does
        // not render a page body.
        assertTrue(new WebAppDriver(new TrackServlet(), "track", "Track", name).page.contains("<body"));
        assertFalse(new WebAppDriver(new SchedServlet(), "sched", "Sched", name).page.contains("<body"));
    }
}
