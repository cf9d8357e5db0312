package dranovel.jobserver.webapp.editor;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.WebAppDriver;

/**
 * The Job Designer served by the Echo stand-in, logged in as admin, with the database unreachable
 * (tool mode, driver made but never connected): a GET builds the EditorInstance, Import swaps the
 * card view to ImportJobPanel and its Back button brings the main panel back.
 */
public class EditorInstanceTest {

    private static WebAppDriver d;

    @BeforeClass
    public static void setUp() throws Exception {
        File root = Files.createTempDirectory("ejs-home").toFile();
        new File(root, "conf").mkdirs();
        WebAppDriver.openDb(root.getPath());
        d = new WebAppDriver(new EditorServlet(), "editor", "Editor", "admin");
    }

    @AfterClass
    public static void tearDown() {
        ResourceFactory.closeInstance();
    }

    @Test
    public void importThenBack() throws Exception {
        d.click("Import");
        assertFalse(d.page.contains(">Import</a>"));
        d.click("<-- Back");
        d.find("(c\\d+)'\\);[^>]*>Import</a>");
    }
}
