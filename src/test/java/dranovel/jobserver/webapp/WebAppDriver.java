package dranovel.jobserver.webapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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

import echopoint.TabbedPane;

import nextapp.echo.AbstractButton;
import nextapp.echo.Component;
import nextapp.echo.EchoInstance;
import nextapp.echo.Label;
import nextapp.echo.Window;
import nextapp.echoservlet.EchoServer;
import nextapp.echoservlet.ServerContext;

import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.core.flow.dba.JobModelRaw;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.util.EJobServerProxy;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.sys.UserImpl;
import dranovel.wgf.acl.AuthKey;
import dranovel.wgf.base.AuthConstants;
import dranovel.wgf.base.Installer;
import dranovel.wgf.base.WebAppConfig;
import dranovel.wgf.base.WebLog;

/**
 * An app servlet served by the Echo stand-in without a container, logged in as a user. A test
 * posts field values as a browser does, or sets the instance's components and clicks them by peer
 * id; the last page is kept.
 */
public class WebAppDriver {

    private final Map<String, Object> session = new HashMap<>();
    private final EchoServer server;
    private final String name;
    /** The last page served. */
    public String page;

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

    /** A daily job of that name in partition and group 1, created as the job editor creates it. */
    public static long dailyJob(String name) throws Exception {
        JobModelW w = new JobModelW();
        w.setName(name);
        w.setSched(JobModelRaw.DAILY_FREQ);
        w.setStart(new Date());
        w.setNext(new Date());
        w.setField0(1);
        w.setResourceGrp(1);
        w.setJobGroup(1);
        return new JobAccess().createJobTX(w, false);
    }

    /** An app of that name as the App Builder makes one, stored without the server. */
    public static long app(String name) throws Exception {
        JobModelW m = new JobModelW();
        m.setName(name);
        m.setStart(new Date());
        m.setNext(new Date());
        m.setField1(0L);
        m.setPriority(10);
        m.setJobGroup(1);
        m.setResourceGrp(0L);
        m.setWorkType(2);
        return new JobAccess().createJobTX(m, false);
    }

    /** Opens the database under home as the tools do and sets up what SysConfigServlet sets up. */
    public static void openDb(String home) throws Exception {
        ResourceFactory.initInstance(home, ResourceFactory.RFactoryType.TOOL);
        ResourceFactory.getInstance().toolConfigSkipSyncTagCheck(true);
        EJobServerProxy.initInstance(ResourceFactory.getInstance());
        HttpServlet sys = new HttpServlet() {
        };
        sys.init(config("sys", null));
        WebAppConfig.initInstance(sys);
        WebLog.initInstance(sys);
        Installer.register();
    }

    private static ServletConfig config(String name, String acl) {
        Map<String, Object> config = new HashMap<>();
        config.put("getServletName", name);
        config.put("aclName", acl);
        config.put("getServletContext", fake(ServletContext.class, new HashMap<>()));
        return fake(ServletConfig.class, config);
    }

    /** Inits server as servlet name with this aclName, logged on as user; gets the first page. */
    public WebAppDriver(EchoServer server, String name, String acl, String user) throws Exception {
        this.server = server;
        this.name = name;
        server.init(config(name, acl));
        UserImpl u = new UserImpl(user, null);
        u.loadRightsInfo();
        session.put(AuthConstants.AUTH_APP_AUTHKEY_SUFFIX, new AuthKey(u, u.getAppsWithRights() == null ? new ArrayList() : u.getAppsWithRights()));
        post(new HashMap<>(), null);
    }

    /** Posts values (parameter name to value) and clicks the control with this peer id (or none). */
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
        StringWriter out = new StringWriter();
        res.put("getWriter", new PrintWriter(out));
        server.process(fake(HttpServletRequest.class, req), fake(HttpServletResponse.class, res));
        return page = out.toString();
    }

    /** The name of the first form field after text on the page. */
    public String field(String text) {
        return find(Pattern.quote(text) + ".*?name=\"(E_c\\d+)\"");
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

    private Object context() {
        return session.get(ServerContext.class.getName() + ":" + name);
    }

    /** The app instance. */
    public EchoInstance instance() throws Exception {
        Field f = ServerContext.class.getDeclaredField("instance");
        f.setAccessible(true);
        return (EchoInstance) f.get(context());
    }

    /** The peer id of c. */
    public String id(Component c) throws Exception {
        Method m = ServerContext.class.getDeclaredMethod("getPeer", Component.class);
        m.setAccessible(true);
        Object peer = m.invoke(context(), c);
        return (String) peer.getClass().getMethod("getId").invoke(peer);
    }

    /** The peer id of the last shown button with this text. */
    public String id(String text) throws Exception {
        return id(button(text));
    }

    /** Clicks c (a tab takes a value); returns the page. */
    public String click(Component c, Object... value) throws Exception {
        return post(value.length == 0 ? Map.of() : Map.of("E_value", String.valueOf(value[0])), id(c));
    }

    /** Clicks the last shown button with this text. */
    public String click(String text) throws Exception {
        return click(button(text));
    }

    /** The page of the newest window. */
    public String popup() throws Exception {
        Window[] w = instance().getWindows();
        return post(Map.of("E_win", id(w[w.length - 1])), null);
    }

    /** The shown components of this type in every window, in order. */
    public <T> List<T> all(Class<T> type) throws Exception {
        List<T> list = new ArrayList<>();
        for (Window w : instance().getWindows()) {
            collect(w, type, list);
        }
        return list;
    }

    private static <T> void collect(Component c, Class<T> type, List<T> list) {
        if (!c.isVisible()) {
            return;
        }
        if (type.isInstance(c)) {
            list.add(type.cast(c));
        }
        if (c instanceof TabbedPane) {
            collect(((TabbedPane) c).getComponentAt(((TabbedPane) c).getSelectedIndex()), type, list);
            return;
        }
        for (Component k : c.getComponents()) {
            collect(k, type, list);
        }
    }

    /** The last shown button with this text. */
    public AbstractButton button(String text) throws Exception {
        AbstractButton b = null;
        for (AbstractButton x : all(AbstractButton.class)) {
            b = text.equals(x.getText()) ? x : b;
        }
        assertNotNull(text, b);
        return b;
    }

    /** The nth shown component of type after the label with this text. */
    public <T> T after(String label, Class<T> type, int n) throws Exception {
        List<Component> list = all(Component.class);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof Label && label.equals(((Label) list.get(i)).getText())) {
                for (int j = i + 1; j < list.size(); j++) {
                    if (type.isInstance(list.get(j)) && n-- == 0) {
                        return type.cast(list.get(j));
                    }
                }
            }
        }
        throw new AssertionError(label + " not shown");
    }
}
