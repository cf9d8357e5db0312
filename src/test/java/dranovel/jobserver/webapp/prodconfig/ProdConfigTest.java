/*
 * Drives the Product Configuration servlet against the test database, logged on as admin. setUp
 * reads the system info model from the database into ResourceFactory, which the servlet expects
 * already set, and on a fresh home writes the sync tag file from that same model. tab(i) clicks a
 * tab of the first tabbed pane and returns the visible text, which the tests search for fixed
 * strings.
 */
package dranovel.jobserver.webapp.prodconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import echopoint.TabbedPane;

import nextapp.echo.TextField;

import dranovel.jobserver.access.ServerAccess;
import dranovel.jobserver.core.view.JSSystemInfoModel;
import dranovel.jobserver.core.view.JSSystemInfoWriter;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.WebAppDriver;

/** Product Configuration on the test database: installation, the refused licence, system info. */
public class ProdConfigTest {

    private static WebAppDriver app;

    @BeforeClass
    public static void setUp() throws Exception {
        WebAppDriver.openDb(System.getProperty("EJS_HOME"));
        // as SysConfigServlet's ResourceFactory.webServletConfig does
        JSSystemInfoModel m = new ServerAccess().getJSSystemInfoModel();
        ResourceFactory.getInstance().setJSSystemInfoModel(m);
        File tag = new File(System.getProperty("EJS_HOME"), "EJS-DATA/version/sync-system-info");
        // mkdirs returns true only when it created the version folder, so the tag is written only
        // on a fresh home; if the folder exists without the file, nothing is written.
        if (!tag.exists() && tag.getParentFile().mkdirs()) { // a fresh home: the tag the DB holds
            JSSystemInfoWriter.updateSystemSyncTagToFile(tag, m.getSystemSyncTag());
        }
        app = new WebAppDriver(new ProdConfigServlet(), "prodconfig", "Prodconfig", "admin");
    }

    @AfterClass
    public static void tearDown() {
        ResourceFactory.closeInstance();
    }

    private static String tab(int i) throws Exception {
        app.click(app.all(TabbedPane.class).get(0), i);
        return app.text();
    }

    @Test
    public void installationNameSaved() throws Exception {
        tab(0);
        // The current name is saved and written back at the end, a null becoming "", so reruns
        // start from the same value.
        String old = new ServerAccess().getJSSystemInfoModel().getInstanceDisplayName();
        String name = "q" + System.nanoTime();
        app.all(TextField.class).get(0).setText(name);
        app.click("Update");
        // The database is checked first, then the page that was redrawn after Update.
        assertEquals(name, new ServerAccess().getJSSystemInfoModel().getInstanceDisplayName());
        assertTrue(app.text(), app.text().contains("Instance Display Name: " + name));
        app.all(TextField.class).get(0).setText(old == null ? "" : old);
        app.click("Update");
    }

    /** No key file here (none may be made): no host key is listed and the refusal shows in System Info. */
    @Test
    public void licenceRefusedAndSystemInfo() throws Exception {
        // The host/key list holds only its placeholder entry, so the installed version text
        // follows it directly.
        assertTrue(tab(1).contains("---- Select Host/Key ---- Installed Product Version: JobServer-Pro 3.4.26"));
        // tab(2) switches to System Info and doubles as the failure message; the next line reads
        // the same tab.
        assertTrue(tab(2), app.text().contains("Lic-KeyStatus false Lic-LicenseMsg License key file not found"));
        assertTrue(app.text().contains("-driverType PSQL"));
    }
}
