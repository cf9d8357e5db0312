package dranovel.jobserver.webapp.editor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.sys.UserImpl;
import dranovel.wgf.acl.AuthKey;
import dranovel.wgf.base.AuthConstants;
import dranovel.wgf.base.WebAppConfig;
import dranovel.wgf.base.WebLog;

/**
 * The Job Designer served by the Echo stand-in, logged in as admin, with the database unreachable
 * (tool mode, driver made but never connected): a GET builds the EditorInstance, Import swaps the
 * card view to ImportJobPanel and its Back button brings the main panel back.
 */
public class EditorInstanceTest {

    private static final Map<String, Object> session = new HashMap<>();
    private static EditorServlet server;

    /**
     * A servlet-API object answering from values: a call with a String argument (attribute,
     * parameter) by that key, any other by its method name; setAttribute/removeAttribute write.
     */
    private static <T> T fake(Class<T> type, Map<String, Object> values) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            String key = a != null && a[0] instanceof String ? (String) a[0] : m.getName();
            if (m.getName().equals("setAttribute")) {
                values.put(key, a[1]);
            } else if (m.getName().equals("removeAttribute")) {
                values.remove(key);
            }
            Object v = values.get(key);
            return v != null ? v : m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
        }));
    }

    @BeforeClass
    public static void setUp() throws Exception {
        File root = Files.createTempDirectory("ejs-home").toFile();
        new File(root, "conf").mkdirs();
        ResourceFactory.initInstance(root.getPath(), ResourceFactory.RFactoryType.TOOL);
        ResourceFactory.getInstance().toolConfigSkipSyncTagCheck(true);
        Map<String, Object> config = new HashMap<>();
        config.put("getServletName", "editor");
        config.put("getServletContext", fake(ServletContext.class, new HashMap<>()));
        ServletConfig servletConfig = fake(ServletConfig.class, config);
        // what SysConfigServlet sets up for every app servlet
        HttpServlet sys = new HttpServlet() {
        };
        sys.init(servletConfig);
        WebAppConfig.initInstance(sys);
        WebLog.initInstance(sys);
        server = new EditorServlet();
        server.init(servletConfig);
        UserImpl admin = new UserImpl("admin", null);
        admin.loadRightsInfo();
        session.put(AuthConstants.AUTH_APP_AUTHKEY_SUFFIX, new AuthKey(admin, new ArrayList()));
    }

    @AfterClass
    public static void tearDown() {
        ResourceFactory.closeInstance();
    }

    /** A browser request, clicking the button with this peer id (or none); returns the page. */
    private static String get(String action) throws Exception {
        Map<String, Object> req = new HashMap<>();
        req.put("getSession", fake(HttpSession.class, session));
        req.put("E_action", action);
        StringWriter page = new StringWriter();
        Map<String, Object> res = new HashMap<>();
        res.put("getWriter", new PrintWriter(page));
        server.process(fake(HttpServletRequest.class, req), fake(HttpServletResponse.class, res));
        return page.toString();
    }

    /** The peer id of the button showing text on page. */
    private static String button(String page, String text) {
        Matcher m = Pattern.compile("(c\\d+)'\\);[^>]*>" + Pattern.quote(text) + "</a>").matcher(page);
        assertTrue(text + " not on " + page, m.find());
        return m.group(1);
    }

    @Test
    public void importThenBack() throws Exception {
        String page = get(null);
        page = get(button(page, "Import"));
        assertFalse(page.contains(">Import</a>"));
        page = get(button(page, "&lt;-- Back"));
        button(page, "Import");
    }
}
