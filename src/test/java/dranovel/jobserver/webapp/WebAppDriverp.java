package dranovel.jobserver.webapp;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

import nextapp.echoservlet.EchoServer;

import dranovel.jobserver.util.EJobServerProxy;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.sys.UserImpl;
import dranovel.wgf.acl.AuthKey;
import dranovel.wgf.base.AuthConstants;
import dranovel.wgf.base.WebAppConfig;
import dranovel.wgf.base.WebLog;

/**
 * An app servlet served by the Echo stand-in on the local database (tool mode), logged in as
 * admin: posts field values and clicks as a browser does, keeping the last page.
 */
public class WebAppDriverp {

    private final Map<String, Object> session = new HashMap<>();
    private final EchoServer server;
    /** The last page served and the window it shows (null: main). */
    public String page;
    public String win;

    /**
     * A servlet-API object answering a call by "method arg", else by its String argument, else by
     * its method name; setAttribute/removeAttribute write.
     */
    public static <T> T fake(Class<T> type, Map<String, Object> values) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            String key = a != null && a[0] instanceof String ? (String) a[0] : m.getName();
            if (m.getName().equals("setAttribute")) {
                values.put(key, a[1]);
            } else if (m.getName().equals("removeAttribute")) {
                values.remove(key);
            }
            Object v = values.containsKey(m.getName() + " " + key) ? values.get(m.getName() + " " + key) : values.get(key);
            return v != null ? v : m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
        }));
    }

    /** Opens the database as the tools do and sets up what SysConfigServlet sets up. */
    public static void openDb() throws Exception {
        ResourceFactory.initInstance(System.getProperty("EJS_HOME"), ResourceFactory.RFactoryType.TOOL);
        ResourceFactory.getInstance().toolConfigSkipSyncTagCheck(true);
        EJobServerProxy.initInstance(ResourceFactory.getInstance());
        HttpServlet sys = new HttpServlet() {
        };
        sys.init(config("sys"));
        WebAppConfig.initInstance(sys);
        WebLog.initInstance(sys);
    }

    private static ServletConfig config(String name) {
        Map<String, Object> config = new HashMap<>();
        config.put("getServletName", name);
        config.put("getServletContext", fake(ServletContext.class, new HashMap<>()));
        return fake(ServletConfig.class, config);
    }

    public WebAppDriverp(EchoServer server, String name) throws Exception {
        this.server = server;
        server.init(config(name));
        UserImpl admin = new UserImpl("admin", null);
        admin.loadRightsInfo();
        session.put(AuthConstants.AUTH_APP_AUTHKEY_SUFFIX, new AuthKey(admin, new ArrayList()));
        post(new HashMap<>(), null);
    }

    /** Posts values (field name to value) and clicks the control with this id (or none). */
    public String post(Map<String, Object> values, String action) throws Exception {
        return post(values, action, new HashMap<>());
    }

    /** Posts a file to the page's upload field, as a browser's multipart form. */
    public String upload(String fileName, byte[] data) throws Exception {
        Map<String, Object> part = new HashMap<>();
        part.put("getSubmittedFileName", fileName);
        part.put("getInputStream", new ByteArrayInputStream(data));
        Map<String, Object> values = new HashMap<>();
        values.put("getPart " + find("name=\"(E_c\\d+)\" type=\"file\""), fake(Part.class, part));
        values.put("getContentType", "multipart/form-data");
        return post(values, null);
    }

    /** The file the download link on the page serves. */
    public String download() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Map<String, Object> res = new HashMap<>();
        res.put("getOutputStream", new ServletOutputStream() {
            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener l) {
            }

            public void write(int b) {
                out.write(b);
            }
        });
        String last = page;
        post(Map.of("E_download", find("E_download=(c\\d+)")), null, res);
        page = last;
        return out.toString();
    }

    private String post(Map<String, Object> values, String action, Map<String, Object> res) throws Exception {
        Map<String, Object> req = new HashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            boolean one = e.getValue() instanceof String && e.getKey().startsWith("E_c");
            req.put(e.getKey(), one ? new String[] {(String) e.getValue()} : e.getValue());
        }
        req.put("getSession", fake(HttpSession.class, session));
        req.put("E_action", action);
        req.put("E_win", win);
        StringWriter out = new StringWriter();
        res.put("getWriter", new PrintWriter(out));
        server.process(fake(HttpServletRequest.class, req), fake(HttpServletResponse.class, res));
        page = out.toString();
        return page;
    }

    /** Clicks the button or link showing text. */
    public String click(String text) throws Exception {
        return post(new HashMap<>(), id(text));
    }

    /** The peer id of the button or link showing text. */
    public String id(String text) {
        return find("E_submit\\('(c\\d+)'\\);[^>]*>" + Pattern.quote(text) + "</a>");
    }

    /** The name of the first form field after text. */
    public String field(String text) {
        return find(Pattern.quote(text) + ".*?name=\"(E_c\\d+)\"");
    }

    /** The value of an option with this text in the first select after the text before. */
    public String option(String before, String text) {
        return find(Pattern.quote(before) + ".*?<option value=\"(\\d+)\"[^>]*>" + Pattern.quote(text) + "<");
    }

    /** Group 1 of regex on the page (dot matching new lines). */
    public String find(String regex) {
        Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(page);
        assertTrue(regex + " not on " + page, m.find());
        return m.group(1);
    }

    /** The page's text, tags dropped and white space squeezed. */
    public String text() {
        return page.replaceAll("<[^>]+>", " ").replaceAll("\\s+", " ");
    }

    /** Shows the open window titled title (null: the main window). */
    public String window(String title) throws Exception {
        win = title == null ? null : find("window.open\\('\\?E_win=(c\\d+)'[^>]*>" + Pattern.quote(title) + "</a>");
        return post(new HashMap<>(), null);
    }
}
