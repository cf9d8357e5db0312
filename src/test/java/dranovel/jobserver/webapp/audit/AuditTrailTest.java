/*
 * Drives the audit trail page through WebAppDriver on the database under the EJS_HOME property,
 * logged on as admin. Both tests share one driver and its page, so the bad-date test writes a
 * value back into the date field it spoiled.
 */
package dranovel.jobserver.webapp.audit;

import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import nextapp.echo.SelectField;
import nextapp.echo.TextField;

import dranovel.jobserver.access.AuditAccess;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.WebAppDriver;

/** Audit Trail on the test database: search by user and date range; a bad date is refused. */
public class AuditTrailTest {

    private static WebAppDriver app;

    @BeforeClass
    public static void setUp() throws Exception {
        WebAppDriver.openDb(System.getProperty("EJS_HOME"));
        app = new WebAppDriver(new AuditTrailServlet(), "audittrail", "Audittrail", "admin");
    }

    @AfterClass
    public static void tearDown() {
        ResourceFactory.closeInstance();
    }

    @Test
    public void searchByUserAndDate() throws Exception {
        String job = "qaudit" + System.nanoTime();
        // The nanosecond suffix makes the logged name unique, so finding it on the result page
        // shows that this search returned the new row.
        AuditAccess.logAction("admin", 57, job, null);
        // The first select field on the page is used as the user filter. Its index is set directly
        // on the component, and the Search click then posts the page in that state.
        SelectField user = app.all(SelectField.class).get(0);
        for (int i = 0; i < user.getModel().size(); i++) {
            if ("admin".equals(user.getModel().get(i))) {
                user.setSelectedIndex(i);
            }
        }
        assertTrue(app.click("Search"), app.page.contains(job));
    }

    @Test
    public void badDateShowsError() throws Exception {
        List<TextField> f = app.all(TextField.class);
        f.get(0).setText("no date");
        assertTrue(app.click("Search"), app.page.contains("Date range not in valid format"));
        // Copies the third text field's value back into the first, so the shared page no longer
        // holds the bad date.
        f.get(0).setText(f.get(2).getText());
    }
}
