/*
 * Renders a PreTagContainer as a pre element and lets each child peer render into it. The peer
 * listens to its component from registration until unregistration and redraws on any property
 * change.
 */
package dranovel.wgf.base;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import nextapp.echoservlet.ComponentPeer;
import nextapp.echoservlet.EchoServer;
import nextapp.echoservlet.RenderingContext;
import nextapp.echoservlet.html.Element;

/**
 * PreTagContainerUI is a <code>ComponentPeer</code> which renders
 * a <code>PreTagContainer</code> component.
 */
public class PreTagContainerUI
    extends ComponentPeer
    implements PropertyChangeListener {

    public void propertyChange(PropertyChangeEvent pce) {
        redraw();
    }

    public static void register() {
        EchoServer.loadPeerBindings("dranovel.wgf.base.PreTagContainer");
    }



    public void registered() {
        getComponent().addPropertyChangeListener(this);
    }

    public void render(RenderingContext rc, Element e) {
        PreTagContainer container = (PreTagContainer) getComponent();
        Element preElement = new Element("pre");
        // A width of zero or less, including the default -1, adds no width attribute.
        if(container.getWidth()>0) {
            preElement.addAttribute("width", container.getWidth());
        }

        ComponentPeer[] peers = getChildren();

        for (int i = 0; i < peers.length; ++i) {
            // Children render into preElement, which is added to the parent element only after all
            // children are done.
            peers[i].render(rc, preElement);
        }
        e.addElement(preElement);
    }

    public void unregistered() {
        getComponent().removePropertyChangeListener(this);
    }
}
