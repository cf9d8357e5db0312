// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echoservlet;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import nextapp.echo.AbstractButton;
import nextapp.echo.CheckBox;
import nextapp.echo.Component;
import nextapp.echo.ContentPane;
import nextapp.echo.EchoInstance;
import nextapp.echo.RadioButton;
import nextapp.echo.Window;
import nextapp.echo.filetransfer.Download;
import nextapp.echo.filetransfer.ResourceDownloadProvider;
import nextapp.echoservlet.ui.AbstractButtonUI;

/**
 * Servlet base of an Echo application. Keeps one EchoInstance per HTTP session and servlet (its
 * ServerContext is the instance attribute "nextapp.echoservlet.ServerContext"), serves the global
 * services (request parameter E_id) and downloads (E_download = peer id), passes client input and
 * actions (E_action = peer id) to the components, validates them and writes the page of window
 * E_win (default the main window). E_close = page number reports that the user closed the window.
 */
public abstract class EchoServer extends HttpServlet {

    private static final Map<Class<?>, Class<?>> PEERS = new ConcurrentHashMap<>();
    private static final Map<String, Service> SERVICES = new ConcurrentHashMap<>();

    static {
        PEERS.put(ContentPane.class, ContentPaneUI.class);
        PEERS.put(AbstractButton.class, AbstractButtonUI.class);
        PEERS.put(CheckBox.class, ComponentPeer.class);
        PEERS.put(RadioButton.class, ComponentPeer.class);
    }

    /**
     * Binds a component class to its peer: the class name plus "UI", in the same package or in
     * the package's "ui" subpackage.
     */
    public static void loadPeerBindings(String componentClassName) {
        try {
            String peer = componentClassName + "UI";
            Class<?> c = Class.forName(componentClassName);
            Class<?> p;
            try {
                p = Class.forName(peer);
            } catch (ClassNotFoundException e) {
                int dot = peer.lastIndexOf('.');
                p = Class.forName(peer.substring(0, dot) + ".ui" + peer.substring(dot));
            }
            PEERS.put(c, p);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No peer for " + componentClassName, e);
        }
    }

    /** Makes a service available to every session under its id. */
    public static void addGlobalService(Service service) {
        SERVICES.put(service.getId(), service);
    }

    /** A new peer for c: bound to c's class or its nearest bound superclass, else a plain ComponentPeer. */
    static ComponentPeer createPeer(Component c) {
        for (Class<?> k = c.getClass(); k != null; k = k.getSuperclass()) {
            Class<?> p = PEERS.get(k);
            if (p != null) {
                try {
                    return (ComponentPeer) p.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create peer " + p.getName(), e);
                }
            }
        }
        return new ComponentPeer();
    }

    /** Creates the application instance of a new session. */
    public abstract EchoInstance newInstance();

    protected void doGet(HttpServletRequest req, HttpServletResponse res)
            throws IOException, ServletException {
        process(req, res);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res)
            throws IOException, ServletException {
        process(req, res);
    }

    /** Handles a request; subclasses may check it first. */
    public void process(HttpServletRequest req, HttpServletResponse res)
            throws IOException, ServletException {
        processCore(req, res);
    }

    /** Does the Echo work for a request. */
    protected void processCore(HttpServletRequest req, HttpServletResponse res)
            throws IOException, ServletException {
        Connection conn = new Connection(req, res, this);
        String id = req.getParameter("E_id");
        if (id != null) {
            Service service = SERVICES.get(id);
            if (service == null) {
                res.sendError(404, id);
            } else {
                service.service(conn);
            }
            return;
        }
        HttpSession session = req.getSession(true);
        String key = ServerContext.class.getName() + ":" + getServletName();
        ServerContext ctx;
        String close = req.getParameter("E_close");
        synchronized (session) {
            ctx = (ServerContext) session.getAttribute(key);
            if (ctx == null && close != null) {
                return;
            }
            if (ctx == null) {
                ctx = new ServerContext(this, session, newInstance());
                session.setAttribute(key, ctx);
            }
        }
        synchronized (ctx) {
            EchoInstance instance = ctx.instance;
            EchoInstance.setEchoInstance(instance);
            try {
                boolean fresh = ctx.mainWindow == null;
                if (fresh) {
                    instance.setAttribute("nextapp.echoservlet.ServerContext", ctx);
                    ctx.mainWindow = instance.init();
                    if (ctx.mainWindow != null) {
                        instance.addWindow(ctx.mainWindow);
                    }
                }
                Component download = ctx.getComponent(req.getParameter("E_download"));
                if (download instanceof Download) {
                    ResourceDownloadProvider provider = ((Download) download).getProvider();
                    res.setContentType(provider.getContentType());
                    if (provider.isFileNameProvided() && provider.getFileName() != null) {
                        res.setHeader("Content-Disposition", "attachment; filename=\"" + provider.getFileName() + "\"");
                    }
                    provider.writeFile(res.getOutputStream());
                    return;
                }
                Window w = ctx.getWindow(req.getParameter("E_win"));
                if (close != null) {
                    ctx.userClose(w, close);
                } else {
                    ctx.clientInput(req);
                }
                for (Window o : instance.getWindows()) {
                    validate(o);
                }
                if (ctx.exited || ctx.redirectUri != null) {
                    String uri = ctx.exited ? ctx.exitUri : ctx.redirectUri;
                    ctx.redirectUri = null;
                    if (ctx.exited) {
                        session.removeAttribute(key);
                    }
                    if (uri != null && close == null) {
                        res.sendRedirect(uri);
                    }
                    return;
                }
                if (close != null) {
                    return;
                }
                w = ctx.getWindow(req.getParameter("E_win"));
                if (w == null && req.getParameter("E_win") != null && !fresh) {
                    // a page of a window closed meanwhile
                    res.getWriter().print("<html><body onload=\"window.close()\"></body></html>");
                    return;
                }
                w = w == null ? ctx.mainWindow : w;
                Component content = w.getComponents().length == 0 ? null : w.getComponents()[0];
                ComponentPeer peer = content == null ? null : ctx.getPeer(content);
                ctx.written = false;
                if (peer instanceof ContentPaneUI) {
                    ((ContentPaneUI) peer).service(conn);
                } else {
                    ctx.writePage(conn, w);
                }
                if (!ctx.written) {
                    res.setStatus(204);
                }
            } catch (RuntimeException e) {
                if (ctx.abnormalExitUri == null) {
                    throw e;
                }
                log("Application failure", e);
                session.removeAttribute(key);
                res.sendRedirect(ctx.abnormalExitUri);
            } finally {
                EchoInstance.setEchoInstance(null);
            }
        }
    }

    private static void validate(Component c) {
        c.validate();
        for (Component child : c.getComponents()) {
            validate(child);
        }
    }
}
