// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echoservlet;

import java.util.ArrayList;
import java.util.List;

import nextapp.echo.Component;
import nextapp.echoservlet.html.Element;

/**
 * Renders one component into the page. Created when the component is first shown (registered()),
 * dropped when it is no longer shown (unregistered()).
 */
public class ComponentPeer {

    private ServerContext context;
    private Component component;
    private int serial;
    private boolean redraw;

    void init(ServerContext context, Component component, int serial) {
        this.context = context;
        this.component = component;
        this.serial = serial;
        this.redraw = true;
    }

    public Component getComponent() {
        return component;
    }

    /** The peers of the visible children. */
    public ComponentPeer[] getChildren() {
        List<ComponentPeer> list = new ArrayList<>();
        for (Component c : component.getComponents()) {
            if (c.isVisible()) {
                list.add(context.getPeer(c));
            }
        }
        return list.toArray(new ComponentPeer[0]);
    }

    /** The id of the rendered element, unique within the instance. */
    public String getId() {
        return "c" + serial;
    }

    /** Tab order: peers are numbered in the order they are first shown. */
    public int getTabIndex() {
        return serial;
    }

    /** Marks the component for rendering on the next response. */
    public void redraw() {
        redraw = true;
    }

    ServerContext getContext() {
        return context;
    }

    /** Whether the component is drawn for the first time or was marked by redraw(). */
    boolean isRedraw() {
        return redraw;
    }

    /** Renders the component as plain HTML (PlainHtml); components it does not know draw their children. */
    public void render(RenderingContext rc, Element e) {
        PlainHtml.render(this, rc, e);
        redraw = false;
    }

    /** Called once the peer is attached to its component. */
    public void registered() {
    }

    /** Called once the component is no longer shown. */
    public void unregistered() {
    }
}
