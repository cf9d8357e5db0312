package dranovel.jobserver.webapp;

import static org.junit.Assert.assertNotNull;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import echopoint.TabbedPane;

import nextapp.echo.AbstractButton;
import nextapp.echo.Component;
import nextapp.echo.EchoInstance;
import nextapp.echo.Label;
import nextapp.echo.Window;
import nextapp.echoservlet.EchoServer;
import nextapp.echoservlet.ServerContext;

import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.sys.UserImpl;
import dranovel.wgf.acl.AuthKey;
import dranovel.wgf.base.AuthConstants;
import dranovel.wgf.base.WebAppConfig;
import dranovel.wgf.base.WebLog;

/**
 * An app servlet served without a container on the test database, logged in as a user: requests
 * click components by their peer id; components are found in the instance's windows.
 */
public class WebAppDriverq {

    public final Map<String, Object> session = new HashMap<>();
    public String page;
    private final EchoServer server;
    private final String name;

    /** A servlet-API object answering a String-keyed call by that key, else by its method name. */
    public static <T> T fake(Class<T> type, Map<String, Object> values) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            String key = a != null && a.length > 0 && a[0] instanceof String ? (String) a[0] : m.getName();
            if (m.getName().equals("setAttribute")) {
                values.put(key, a[1]);
            } else if (m.getName().equals("removeAttribute")) {
                values.remove(key);
            }
            Object v = values.get(key);
            return v != null ? v : m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
        }));
    }

    /** Opens the test database as the web app does (tool mode, sync tag left alone). */
    public static void openDb() throws Exception {
        ResourceFactory.initInstance(System.getProperty("EJS_HOME"), ResourceFactory.RFactoryType.TOOL);
        ResourceFactory.getInstance().toolConfigSkipSyncTagCheck(true);
    }

    /** Inits server as servlet name with this aclName, logged on as user. */
    public WebAppDriverq(EchoServer server, String name, String acl, String user) throws Exception {
        this.server = server;
        this.name = name;
        Map<String, Object> config = new HashMap<>();
        config.put("getServletName", name);
        config.put("aclName", acl);
        config.put("getServletContext", fake(ServletContext.class, new HashMap<>()));
        ServletConfig sc = fake(ServletConfig.class, config);
        HttpServlet sys = new HttpServlet() {
        };
        sys.init(sc);
        WebAppConfig.initInstance(sys);
        WebLog.initInstance(sys);
        server.init(sc);
        UserImpl u = new UserImpl(user, null);
        u.loadRightsInfo();
        session.put(AuthConstants.AUTH_APP_AUTHKEY_SUFFIX, new AuthKey(u, u.getAppsWithRights() == null ? new ArrayList() : u.getAppsWithRights()));
        get(null);
    }

    /** A request with these parameters (name, value pairs); returns the page. */
    public String get(String... params) throws Exception {
        Map<String, Object> req = new HashMap<>();
        req.put("getSession", fake(HttpSession.class, session));
        for (int i = 0; params != null && i < params.length; i += 2) {
            req.put(params[i], params[i + 1]);
        }
        StringWriter out = new StringWriter();
        Map<String, Object> res = new HashMap<>();
        res.put("getWriter", new PrintWriter(out));
        server.process(fake(HttpServletRequest.class, req), fake(HttpServletResponse.class, res));
        return page = out.toString();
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

    /** Clicks c (a tab takes a value); returns the page. */
    public String click(Component c, Object... value) throws Exception {
        return value.length == 0 ? get("E_action", id(c)) : get("E_action", id(c), "E_value", String.valueOf(value[0]));
    }

    /** The page of the newest window. */
    public String popup() throws Exception {
        Window[] w = instance().getWindows();
        return get("E_win", id(w[w.length - 1]));
    }

    /** Clicks the last shown button with this text. */
    public String click(String text) throws Exception {
        return click(button(text));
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
