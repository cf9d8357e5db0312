/*
 * Tests the deployed web app over HTTP. start() runs bin/web.sh start and polls the home action
 * until the server answers; stop() runs web.sh stop. Each test builds its own client with a fresh
 * cookie store, so every test is a separate session. run() and wb() launch the home's bash scripts
 * and leave their merged output in the static field out, which the assertions show as their
 * message. The last test uses a Hessian proxy to simplesoa beside the WbServerClient commands, and
 * reaches the database through the con inherited from DbFixture.
 */
package dranovel.jobserver.webapp.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.caucho.hessian.client.HessianProxyFactory;

import dranovel.jobserver.access.LogAccess;
import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.core.flow.dba.DepRuleModel;
import dranovel.jobserver.core.flow.dba.DependencyRuleCreator;
import dranovel.jobserver.util.DbFixture;
import dranovel.jobserver.util.JobServerService;

/**
 * The web app in Tomcat, started and stopped with ejs-home/bin/web.sh on this machine's settings:
 * log-on, the home page and each app's first screen over HTTP; the Hessian service simplesoa and
 * WbServerClient's -ws* commands that call it.
 */
public class WebAppTest extends DbFixture {

    /**
     * The port comes from the js.webServerHttpPort system property.
     */
    private static final String URL = "http://127.0.0.1:" + System.getProperty("js.webServerHttpPort") + "/jobserver/";
    /**
     * Each path must be linked from the home page and must serve a page with a body.
     */
    private static final String[] APPS = {"editor", "appbuilder", "sched", "track", "jbmgr", "sysadmin", "rights", "audittrail", "prodconfig"};

    private static void web(String action) throws Exception {
        File script = new File(System.getProperty("EJS_HOME"), "bin/web.sh");
        // inheritIO puts the script's output in the test log; the script must exit with 0.
        assertEquals(0, new ProcessBuilder(script.getPath(), action).inheritIO().start().waitFor());
    }

    /**
     * Overwritten by every run, so it holds only the latest command's output.
     */
    private static String out;

    /** Runs bin/script with these arguments; returns the exit code, output in out. */
    private static int run(String script, String... args) throws Exception {
        String[] cmd = new String[args.length + 2];
        cmd[0] = "bash";
        cmd[1] = System.getProperty("EJS_HOME") + "/bin/" + script;
        System.arraycopy(args, 0, cmd, 2, args.length);
        // stderr is merged into stdout, and all output is read before waitFor, so the process
        // cannot block on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        out = new String(p.getInputStream().readAllBytes());
        return p.waitFor();
    }

    private static int wb(String... args) throws Exception {
        String[] all = new String[args.length + 1];
        // ejs.sh receives WbServerClient as its first argument, followed by the caller's -D
        // options.
        all[0] = "WbServerClient";
        System.arraycopy(args, 0, all, 1, args.length);
        return run("ejs.sh", all);
    }

    @BeforeClass
    public static void start() throws Exception {
        web("start");
        HttpClient client = HttpClient.newHttpClient();
        // Up to 120 tries 500 ms apart; if none succeeds the loop ends without error and the tests
        // fail on their own requests.
        for (int i = 0; i < 120; i++) {
            try {
                // Any HTTP status counts as up; only an IOException, such as a refused connection,
                // means the server is still starting.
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
        // Redirects are followed, so logOn returns the page the logon lands on, not the redirect.
        return HttpClient.newBuilder().cookieHandler(new CookieManager()).followRedirects(HttpClient.Redirect.NORMAL).build();
    }

    private static String get(HttpClient browser, String path) throws Exception {
        HttpResponse<String> r = browser.send(HttpRequest.newBuilder(URI.create(URL + path)).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(path, 200, r.statusCode());
        return r.body();
    }

    /**
     * The password is sent without URL-encoding, so callers pass plain words only.
     */
    private static String logOn(HttpClient browser, String password) throws Exception {
        HttpRequest post = HttpRequest.newBuilder(URI.create(URL + "access"))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("action=logon&username=admin&password=" + password)).build();
        return browser.send(post, HttpResponse.BodyHandlers.ofString()).body();
    }

    /** Tomcat writes the web server's log where System Admin's web-server log page reads it. */
    @Test
    public void webServerLogWritten() throws Exception {
        assertTrue(new LogAccess().getWebserverLogfile().toString().contains("JobServer Web Applications Initialized"));
    }

    @Test
    public void adminLogsOnAndOpensEveryApp() throws Exception {
        HttpClient browser = browser();
        String home = logOn(browser, "admin");
        for (String app : APPS) {
            // The closing quote makes each match the exact path, not a longer one that begins with
            // it.
            assertTrue(app, home.contains("/jobserver/" + app + "\""));
            assertTrue(app, get(browser, app).contains("<body"));
        }
    }

    /** A closed app window's report ends that app alone; the session still opens another app. */
    @Test
    public void closedAppWindowKeepsTheSession() throws Exception {
        HttpClient browser = browser();
        logOn(browser, "admin");
        // The sched page carries its close report as a sendBeacon call; the captured query is
        // HTML-escaped, so &amp; becomes & before it is posted.
        Matcher beacon = Pattern.compile("sendBeacon\\('\\?([^']+)'").matcher(get(browser, "sched"));
        assertTrue(beacon.find());
        browser.send(HttpRequest.newBuilder(URI.create(URL + "sched?" + beacon.group(1).replace("&amp;", "&")))
                .POST(HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.discarding());
        // After the report, editor opens without the logon form, so the session survived.
        assertFalse(get(browser, "editor").contains("name=\"password\""));
    }

    @Test
    public void wrongPasswordShowsLogOnError() throws Exception {
        assertTrue(logOn(browser(), "wrong").contains("Invalid username/password"));
    }

    @Test
    public void appWithoutSessionGoesToLogOn() throws Exception {
        // With no session cookie, the app serves the logon form.
        assertTrue(get(browser(), "sched").contains("name=\"password\""));
    }

    @Test
    public void simplesoaAnswersTheWsCommands() throws Exception {
        HessianProxyFactory hess = new HessianProxyFactory();
        // Overloading lets the proxy call the service methods that share a name.
        hess.setOverloadEnabled(true);
        JobServerService soa = (JobServerService) hess.create(JobServerService.class, URL + "simplesoa");
        // with no container (end one the apps started) its status is 7; no Mule is set up
        wb("-DCOMMAND=-killcontainer");
        // Waits up to 60 × 500 ms for the status to reach 7 once the container is killed.
        for (int i = 0; i < 60 && soa.jobserverContainerStatus() != 7; i++) {
            Thread.sleep(500);
        }
        assertEquals(7, soa.jobserverContainerStatus());
        assertEquals(-4, soa.triggerJob("admin", "wrong", "1", new HashMap<String, Object>()));
        // The ws status commands exit with the status they read, so this one matches the proxy's
        // 7.
        assertEquals(out, 7, wb("-DCOMMAND=-wsjobserverstatus"));
        assertEquals(out, 1, wb("-DCOMMAND=-wswebserverstatus"));
        assertEquals(out, 1, wb("-DCOMMAND=-simplewebserverstatus"));
        assertEquals(out, 0, wb("-DCOMMAND=-wswebserverstatusmule"));
        // The trigger command exits 0 even for bad credentials, so its refusal is checked in the
        // output.
        assertEquals(0, wb("-DCOMMAND=-wstrigger", "-DPARAM1=admin", "-DPARAM2=wrong", "-DPARAM3=1", "-DPARAM4=a=b"));
        assertTrue(out, out.contains("Invalid user/pass or job rights"));

        DepRuleModel m = new DepRuleModel("ws-rule-" + System.nanoTime());
        m.tState = 1;
        // con is the database connection inherited from DbFixture.
        new DependencyRuleCreator(con, m).execute();
        String[] rule = {"-DCOMMAND=-wsrule", "-DPARAM1=" + m.stName, "-DPARAM2=admin", "-DPARAM3=admin", "-DPARAM4=no"};
        SchedulerAccess sa = new SchedulerAccess();
        try {
            // the change goes through the container: an idle one (stopped at the licence check)
            run("toolbin/startjs.sh");
            for (int i = 0; i < 120 && soa.jobserverContainerStatus() == 7; i++) {
                Thread.sleep(500);
            }
            // PARAM4=no stores tState 2; running it again with yes and two dates stores tState 1
            // and the end date.
            wb(rule);
            assertTrue(out, out.contains("Dependency Rule Successfully Updated"));
            assertEquals(2, sa.getDependRule(m.stName).tState);
            wb(rule[0], rule[1], rule[2], rule[3], "-DPARAM4=yes", "-DPARAM5=2030-01-01 00:00:00", "-DPARAM6=2030-01-31 00:00:00");
            DepRuleModel r = sa.getDependRule(m.stName);
            assertEquals(out, 1, r.tState);
            // The stored end equals the date parsed with no time part, which is midnight of that
            // day.
            assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2030-01-31"), r.dtEnd);
            assertEquals(0, soa.searchJobRunReport("admin", "admin", "no-such-job", null, null, 1, true, true, true, true, true, null, null).size());
            assertEquals(1, wb("-DCOMMAND=-simplewsprestopwebserver"));
        } finally {
            // The rule is deleted and the container killed even when an assertion fails.
            sa.deleteDependRule(m.stName);
            wb("-DCOMMAND=-killcontainer");
        }
    }
}
