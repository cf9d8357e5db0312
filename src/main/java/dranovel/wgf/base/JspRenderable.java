/*
 * Renders a JSP page inside an Echo component tree. render puts the owning peer and freshly
 * generated beans into request attributes. It then includes the page at the stored path through a
 * PageContext taken from the default JspFactory. The component's bean generators supply the
 * request beans, and any exception is logged through WebLog rather than passed to the caller.
 */
package dranovel.wgf.base;

import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

import nextapp.echoservlet.RenderingContext;
import nextapp.echoservlet.html.ElementContent;

public class JspRenderable extends ElementContent {
    /**
     * All four fields are set only by the public constructor; comp is the peer's component cast to
     * JspComponent, so the peer must belong to one.
     */
    private RenderingContext rc = null;
    private String path = null;
    private JspComponentUI peer = null;
    private JspComponent comp = null;

    private JspRenderable() {
        super();
    }

    public JspRenderable(JspComponentUI peer, RenderingContext rc, String path) {
        super();
        this.rc = rc;
        this.path = path;
        this.peer = peer;
        this.comp = (JspComponent) peer.getComponent();
    }

    public void render(PrintWriter out, int indentLevel, boolean traceIDs) {
        if (this.path == null) {
            return;
        }
        try {
            // Request attributes are how the included JSP reaches the peer and the beans, so they
            // must be set before pc.include runs.
            rc.getConnection().getRequest().setAttribute(JspComponent.ECHO_JSP_COMPONENT, peer);

            Map beanGenerators = comp.getBeanGenerators();
            if (beanGenerators != null && beanGenerators.size() > 0) {
                BeanGenerator gen;
                for (String key : (Set<String>) beanGenerators.keySet()) {
                    gen = (BeanGenerator) beanGenerators.get(key);
                    // A new bean is generated on every render; a generator key equal to
                    // ECHO_JSP_COMPONENT would replace the peer attribute set above.
                    rc.getConnection().getRequest().setAttribute(key, gen.generateBean());
                }
            }

            JspFactory factory = JspFactory.getDefaultFactory();
            // Arguments after the request and response: no error page URL, session required,
            // buffer size 0, autoflush on.
            PageContext pc = factory.getPageContext(
                    rc.getConnection().getServer(),
                    rc.getConnection().getRequest(),
                    rc.getConnection().getResponse(),
                    null,
                    true,
                    0,
                    true);
            try {
                pc.include(this.path);
            }
            finally {
                // Released in finally so the PageContext goes back to the factory even when the
                // include throws.
                factory.releasePageContext(pc);
            }
        }
        catch (Exception e) {
            WebLog.getInstance().logError(e);
        }
    }
}
