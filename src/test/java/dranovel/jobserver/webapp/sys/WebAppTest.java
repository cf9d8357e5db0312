package dranovel.jobserver.webapp.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web app in Tomcat, started and stopped with ejs-home/bin/web.sh on this machine's settings:
 * log-on, the home page and each app's first screen over HTTP.
 */
public class WebAppTest {

    private static final String URL = "http://127.0.0.1:" + System.getProperty("js.webServerHttpPort") + "/jobserver/";
    private static final String[] APPS = {"editor", "appbuilder", "sched", "track", "jbmgr", "sysadmin", "rights", "audittrail", "prodconfig"};

    private static void web(String action) throws Exception {
        File script = new File(System.getProperty("EJS_HOME"), "bin/web.sh");
        assertEquals(0, new ProcessBuilder(script.getPath(), action).inheritIO().start().waitFor());
    }

    @BeforeClass
    public static void start() throws Exception {
        web("start");
        HttpClient client = HttpClient.newHttpClient();
        for (int i = 0; i < 120; i++) {
            try {
                client.send(HttpRequest.newBuilder(URI.create(URL + "access?action=gohome")).build(), HttpResponse.BodyHandlers.discarding());
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(500);
            }
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        web("stop");
    }

    private static HttpClient browser() {
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
    }

    private static String get(HttpClient browser, String path) throws Exception {
        HttpResponse<String> r = browser.send(HttpRequest.newBuilder(URI.create(URL + path)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(path, 200, r.statusCode());
        return r.body();
    }

    private static String logOn(HttpClient browser, String password) throws Exception {
        HttpRequest post = HttpRequest.newBuilder(URI.create(URL + "access"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("action=logon&username=admin&password=" + password)).build();
        return browser.send(post, HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    public void adminLogsOnAndOpensEveryApp() throws Exception {
        HttpClient browser = browser();
        String home = logOn(browser, "admin");
        for (String app : APPS) {
            assertTrue(app, home.contains("/jobserver/" + app + "\""));
            assertTrue(app, get(browser, app).contains("<body"));
        }
    }

    @Test
    public void wrongPasswordShowsLogOnError() throws Exception {
        assertTrue(logOn(browser(), "wrong").contains("Invalid username/password"));
    }

    @Test
    public void appWithoutSessionGoesToLogOn() throws Exception {
        assertTrue(get(browser(), "sched").contains("name=\"password\""));
    }
}
