// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echoservlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

import nextapp.echo.AbstractButton;
import nextapp.echo.Component;
import nextapp.echo.EchoInstance;
import nextapp.echo.SelectField;
import nextapp.echo.TextField;
import nextapp.echo.Window;
import nextapp.echo.filetransfer.UploadSelect;
import nextapp.echoservlet.html.Element;
import nextapp.echoservlet.html.Html;

/** The server side of one EchoInstance: its session, its component peers and its exit. */
public class ServerContext {

    private final EchoServer server;
    private final HttpSession session;
    private final Map<Component, ComponentPeer> peers = new IdentityHashMap<>();
    private final Set<ComponentPeer> rendered = new HashSet<>();
    private int nextId;
    final EchoInstance instance;
    Window mainWindow;
    boolean exited;
    String exitUri;
    String redirectUri;
    String abnormalExitUri;

    ServerContext(EchoServer server, HttpSession session, EchoInstance instance) {
        this.server = server;
        this.session = session;
        this.instance = instance;
    }

    public HttpSession getSession() {
        return session;
    }

    public ServletConfig getServletConfig() {
        return server.getServletConfig();
    }

    /** Ends the instance; the browser is sent to uri (if not null). */
    public void exit(String uri) {
        exited = true;
        exitUri = uri;
        for (Window w : instance.getWindows()) {
            w.dispose();
        }
    }

    /** Sends the browser to uri on this response; the instance stays. */
    public void redirect(String uri) {
        redirectUri = uri;
    }

    /** Where the browser goes when the application fails. */
    public void setAbnormalExitUri(String uri) {
        abnormalExitUri = uri;
    }

    /** The peer of c, created and registered on first use. */
    ComponentPeer getPeer(Component c) {
        ComponentPeer p = peers.get(c);
        if (p == null) {
            p = EchoServer.createPeer(c);
            p.init(this, c, ++nextId);
            peers.put(c, p);
            p.registered();
        }
        rendered.add(p);
        return p;
    }

    /** The component whose peer has this id, or null. */
    Component getComponent(String id) {
        for (ComponentPeer p : peers.values()) {
            if (p.getId().equals(id)) {
                return p.getComponent();
            }
        }
        return null;
    }

    /**
     * Passes the values posted under ClientObjects.getObjectName(id) to input-producing peers and
     * uploaded files to UploadSelects, then fires the action of component E_action.
     */
    void clientInput(HttpServletRequest req) throws IOException, ServletException {
        String type = req.getContentType();
        boolean multipart = type != null && type.startsWith("multipart/form-data");
        for (ComponentPeer p : peers.values().toArray(new ComponentPeer[0])) {
            String name = ClientObjects.getObjectName(p.getId());
            String[] values = req.getParameterValues(name);
            if (values != null && p instanceof ClientInputProducer) {
                ((ClientInputProducer) p).clientInput(String.join(",", values));
            }
            Part part = multipart && p.getComponent() instanceof UploadSelect ? req.getPart(name) : null;
            if (part != null) {
                ((UploadSelect) p.getComponent()).fileUploaded(part.getSubmittedFileName(), part.getInputStream());
            }
        }
        Component c = getComponent(req.getParameter("E_action"));
        if (c == null || !c.isEnabled()) {
            return;
        }
        if (c instanceof AbstractButton) {
            ((AbstractButton) c).doAction();
        } else if (c instanceof TextField) {
            ((TextField) c).doAction();
        } else if (c instanceof SelectField) {
            ((SelectField) c).doAction();
        }
    }

    /** Writes root as an HTML page; peers no longer shown are unregistered. */
    void writePage(Connection conn, Component root) throws IOException {
        Window w = null;
        for (Component c = root; c != null && w == null; c = c.getParent()) {
            w = c instanceof Window ? (Window) c : null;
        }
        rendered.clear();
        Document doc = new Document();
        RenderingContext rc = new RenderingContext(conn, doc);
        Element body = new Element("body");
        if (w != null && w.takeFront()) {
            body.addAttribute("onload", "window.focus();");
        }
        getPeer(root).render(rc, body);
        for (Iterator<ComponentPeer> it = peers.values().iterator(); it.hasNext();) {
            ComponentPeer p = it.next();
            if (!rendered.contains(p)) {
                it.remove();
                p.unregistered();
            }
        }
        HttpServletResponse res = conn.getResponse();
        res.setContentType("text/html; charset=UTF-8");
        PrintWriter out = res.getWriter();
        out.print("<html><head><title>" + Html.encode(w == null || w.getTitle() == null ? "" : w.getTitle())
                + "</title>");
        doc.renderHead(out);
        out.println("</head>");
        body.render(out, 0, false);
        out.println("</html>");
        out.flush();
    }
}
