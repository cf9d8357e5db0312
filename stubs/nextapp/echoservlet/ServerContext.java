// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echoservlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.Part;

import echopoint.PickList;
import echopoint.TabbedPane;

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
    /** The windows opened in the browser, with the number of their last page (0: not served yet). */
    private final Map<Window, Integer> shown = new IdentityHashMap<>();
    private int nextId;
    private int pages;
    boolean written;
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

    /** The open window with this id, or null. */
    Window getWindow(String id) {
        Component c = getComponent(id);
        return c instanceof Window && Arrays.asList(instance.getWindows()).contains(c) ? (Window) c : null;
    }

    /** The user closed the browser window showing page number page of w (a later page of w keeps it). */
    void userClose(Window w, String page) {
        if (w != null && String.valueOf(shown.get(w)).equals(page)) {
            w.userClose();
        }
    }

    /**
     * Passes the posted values to input-producing peers (joined by commas) or else to the
     * components (PlainHtml.input), and uploaded files to UploadSelects; then fires the action of
     * component E_action (a tab or pick list move takes E_value).
     */
    void clientInput(HttpServletRequest req) throws IOException, ServletException {
        String type = req.getContentType();
        boolean multipart = type != null && type.startsWith("multipart/form-data");
        String action = req.getParameter("E_action");
        for (ComponentPeer p : peers.values().toArray(new ComponentPeer[0])) {
            String name = PlainHtml.fieldName(p);
            String[] values = req.getParameterValues(name);
            if (values != null && p instanceof ClientInputProducer) {
                ((ClientInputProducer) p).clientInput(String.join(",", values));
            } else if (values != null) {
                PlainHtml.input(p, values);
            }
            Part part = multipart && p.getComponent() instanceof UploadSelect ? req.getPart(name) : null;
            String file = part == null ? null : part.getSubmittedFileName();
            // a form posted without a file chosen uploads nothing, unless its Send was pressed
            if (part != null && (file != null && !file.isEmpty() || p.getId().equals(action))) {
                ((UploadSelect) p.getComponent()).fileUploaded(file, part.getInputStream());
            }
        }
        Component c = getComponent(action);
        if (c == null || !c.isEnabled()) {
            return;
        }
        if (c instanceof AbstractButton) {
            ((AbstractButton) c).doAction();
        } else if (c instanceof TextField) {
            ((TextField) c).doAction();
        } else if (c instanceof SelectField) {
            ((SelectField) c).doAction();
        } else if (c instanceof TabbedPane) {
            ((TabbedPane) c).setSelectedIndex(Integer.parseInt(req.getParameter("E_value")));
        } else if (c instanceof PickList) {
            ((PickList) c).moveSelected("r".equals(req.getParameter("E_value")));
        }
    }

    private static Window windowOf(Component c) {
        while (c != null && !(c instanceof Window)) {
            c = c.getParent();
        }
        return (Window) c;
    }

    /**
     * Writes the page of root's window: a form posting to ?E_win=id, which opens the instance's
     * new windows and closes the removed ones; peers no longer shown in the window are unregistered.
     */
    void writePage(Connection conn, Component root) throws IOException {
        Window w = windowOf(root);
        rendered.clear();
        written = true;
        Document doc = new Document();
        RenderingContext rc = new RenderingContext(conn, doc);
        String id = getPeer(w).getId();
        shown.put(w, ++pages);
        Element form = new Element("form");
        form.addAttribute("id", "E_form");
        form.addAttribute("method", "post");
        form.addAttribute("action", "?E_win=" + id);
        form.addHtml("<input type=\"hidden\" name=\"E_action\"><input type=\"hidden\" name=\"E_value\">");
        getPeer(w).render(rc, form);
        if (doc.multipart) {
            form.addAttribute("enctype", "multipart/form-data");
        }
        // other windows: opened once by script, and linked in case the browser blocked that
        List<Window> open = Arrays.asList(instance.getWindows());
        String prefix = "E_" + server.getServletName().replaceAll("\\W", "_") + "_";
        StringBuilder script = new StringBuilder(w.takeFront() ? "window.focus();" : "");
        Element links = new Element("div");
        for (Window o : open) {
            if (o != w && o != mainWindow) {
                String oid = getPeer(o).getId();
                String js = "window.open('?E_win=" + oid + "','" + prefix + oid + "','resizable=yes,scrollbars=yes"
                        + (o.getWidth() > 0 ? ",width=" + o.getWidth() : "")
                        + (o.getHeight() > 0 ? ",height=" + o.getHeight() : "") + "')";
                if (shown.putIfAbsent(o, 0) == null) {
                    script.append(js).append(';');
                }
                links.addHtml("<a href=\"javascript:void(0)\" onclick=\"" + js + ".focus();return false;\">"
                        + Html.encode(o.getTitle()) + "</a> ");
            }
        }
        for (Iterator<Window> it = shown.keySet().iterator(); it.hasNext();) {
            ComponentPeer p = peers.get(it.next());
            if (!open.contains(p.getComponent())) {
                it.remove();
                script.append("var E_w=window.open('','" + prefix + p.getId() + "');if(E_w)E_w.close();");
            }
        }
        for (Iterator<ComponentPeer> it = peers.values().iterator(); it.hasNext();) {
            ComponentPeer p = it.next();
            Window pw = windowOf(p.getComponent());
            if (!rendered.contains(p) && (pw == w || !open.contains(pw))) {
                it.remove();
                p.unregistered();
            }
        }
        Element body = new Element("body");
        body.addAttribute("onload", script.toString());
        // the user closed the window: any unloading not caused by a post
        body.addAttribute("onpagehide", "E_busy||navigator.sendBeacon('?E_win=" + id + "&amp;E_close=" + pages + "')");
        body.add(links);
        body.add(form);
        HttpServletResponse res = conn.getResponse();
        res.setContentType("text/html; charset=UTF-8");
        PrintWriter out = res.getWriter();
        out.print("<html><head><title>" + Html.encode(w.getTitle()) + "</title>");
        out.println("<style>a:not([href]){color:gray}</style><script>var E_rootFrame=self,E_busy;"
                + "function E_submit(id,v){var f=document.forms.E_form;f.E_action.value=id;"
                + "f.E_value.value=v==null?'':v;E_busy=1;f.submit();}"
                + "function E_shutdown(u){location.href=u;}</script>");
        doc.renderHead(out);
        out.println("</head>");
        body.render(out, 0, false);
        out.println("</html>");
        out.flush();
    }
}
