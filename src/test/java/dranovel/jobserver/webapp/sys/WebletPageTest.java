/*
 * Checks that a weblet app page served by Tomcat shows its saved input bean and injected HTML in a
 * real browser. The class setup installs the example bundle, stores an app with one task whose
 * input bean name is "Zoe", and starts the web server through web.sh. The test polls until the
 * weblet's GWT script is served, then has headless Chromium load the app page and print its DOM.
 * The assertions read that DOM text. Teardown stops the server before deleting the app and the
 * bundle's task bean entry.
 */
package dranovel.jobserver.webapp.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.access.TaskBeanAccess;
import dranovel.jobserver.core.flow.TaskletRunTest;
import dranovel.jobserver.core.flow.dba.TaskModelW;
import dranovel.jobserver.core.flow.dba.TaskSeqUpdate;
import dranovel.jobserver.util.DbFixture;
import dranovel.jobserver.util.TBCLCache;
import dranovel.jobserver.webapp.WebAppDriver;

/**
 * An app of the example bundle's weblet in Tomcat (web.sh) and headless Chromium: /app?id=N has
 * the weblet hot-compiled (gwt-tb-compile.sh, about a minute), then the page loads its input bean.
 */
public class WebletPageTest extends DbFixture {

    /**
     * The port comes from the js.webServerHttpPort system property, so the test only reaches the
     * server started by web.sh when that property matches its port.
     */
    private static final String URL = "http://127.0.0.1:" + System.getProperty("js.webServerHttpPort") + "/jobserver/";
    private static final String BUNDLE = "example-hello";
    private static long appId;

    /**
     * Runs EJS_HOME/bin/web.sh with the given action, sharing this JVM's console, and fails the
     * caller unless the script exits with 0.
     */
    private static void web(String action) throws Exception {
        assertEquals(0, new ProcessBuilder(System.getProperty("EJS_HOME") + "/bin/web.sh", action).inheritIO().start().waitFor());
    }

    @BeforeClass
    public static void setUp() throws Exception {
        TaskletRunTest.installBundle();
        // an app as the App Builder makes one, its tasklet's input bean named "Zoe"
        appId = WebAppDriver.app("weblet-" + System.nanoTime());
        // The default input bean is typed only as Object here, so its name is set by reflection
        // through a public setName(String).
        Object in = TBCLCache.getInstance().getHandler(BUNDLE).getDefaultInputBean();
        in.getClass().getMethod("setName", String.class).invoke(in, "Zoe");
        TaskModelW task = new TaskModelW(appId);
        task.setName("hello");
        task.setType(BUNDLE);
        task.setInputBean(in);
        // The ampersand is here on purpose: the second assertion expects the browser's DOM to show
        // it serialized as &amp;.
        task.setHtmlInject("<p id=\"injected\">Hi & bye</p>");
        new TaskBeanAccess().createTaskBeanTX(task, TaskSeqUpdate.APPEND, 0, false);
        // Tomcat starts only after the app and task rows are committed, so the first page request
        // finds them.
        web("start");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // The server is stopped before the app and bundle entries it serves are deleted.
        web("stop");
        new JobAccess().deleteAppTX(appId);
        new TaskBeanAccess().deleteTaskbeanInRepo(BUNDLE);
    }

    @Test
    public void appPageLoadsItsInputBean() throws Exception {
        HttpClient http = HttpClient.newHttpClient();
        // The weblet's GWT bootstrap script; it answers 200 only once the hot compile has produced
        // it.
        String js = URL + "www-gwt/" + BUNDLE + "/www-dynamic/example.HelloWeblet/example.HelloWeblet.nocache.js";
        // the first open queues the compile
        for (int i = 0; i < 240; i++) {
            try {
                http.send(HttpRequest.newBuilder(URI.create(URL + "app?id=" + appId)).build(), HttpResponse.BodyHandlers.discarding());
                if (http.send(HttpRequest.newBuilder(URI.create(js)).build(), HttpResponse.BodyHandlers.discarding()).statusCode() == 200)
                    break;
            } catch (java.io.IOException e) {
                // Tomcat still starting
            }
            Thread.sleep(1000);
        }
        // A fresh temporary profile directory keeps Chromium from using any existing browser
        // profile.
        File profile = Files.createTempDirectory("chromium").toFile();
        // The 20000 ms virtual time budget lets the page's scripts run and load the bean before
        // --dump-dom writes the serialized DOM to stdout. Stderr is discarded so browser noise
        // cannot fill a pipe.
        Process p = new ProcessBuilder("/usr/bin/chromium", "--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking",
                "--disable-component-update", "--no-first-run", "--user-data-dir=" + profile, "--virtual-time-budget=20000", "--dump-dom",
                URL + "app?id=" + appId).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Stdout is read to its end before waitFor, so the process never blocks on a full output
        // pipe.
        String dom = new String(p.getInputStream().readAllBytes());
        p.waitFor();
        // The hello-name field holding value "Zoe" shows that the page loaded the stored input
        // bean rather than a default one.
        assertTrue(dom, dom.contains("id=\"hello-name\"") && dom.contains("value=\"Zoe\""));
        assertTrue(dom, dom.contains("<p id=\"injected\">Hi &amp; bye</p>"));
    }
}
