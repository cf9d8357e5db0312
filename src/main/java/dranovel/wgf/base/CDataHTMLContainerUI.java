/*
 * Renders a CDataHTMLContainer as a div with pre-wrap white space, so child text keeps its spaces
 * and line breaks while still wrapping. It listens for property changes between registered and
 * unregistered, and redraws on each change.
 */
package dranovel.wgf.base;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import nextapp.echoservlet.ComponentPeer;
import nextapp.echoservlet.EchoServer;
import nextapp.echoservlet.RenderingContext;
import nextapp.echoservlet.html.Element;

public class CDataHTMLContainerUI extends ComponentPeer implements
		PropertyChangeListener {

	public void propertyChange(PropertyChangeEvent e) {
		redraw();
	}

	// Register Peer
	public static void register() {
		EchoServer.loadPeerBindings("dranovel.wgf.base.CDataHTMLContainer");
	}

	// Listens to property changes
	public void registered() {
		getComponent().addPropertyChangeListener(this);
	}

	public void render(RenderingContext rc, Element root) {
		CDataHTMLContainer ui = (CDataHTMLContainer) getComponent();

		Element divElement = new Element("div");
		// Widths of zero or below, including the default -1, add no attribute.
		if (ui.getWidth() > 0)
			divElement.addAttribute("width", ui.getWidth());
		divElement.addAttribute("style", "white-space:pre-wrap");
		
		ComponentPeer[] children = getChildren();
		for (int i = 0; i < children.length; ++i) {
			// Children render into the div before it is attached to root, so they appear inside it
			// in child order.
			children[i].render(rc, divElement);
		}
		root.addElement(divElement);
	}

	// Stop listening to property changes of the CDataHTMLContainer Component
	public void unregistered() {
		getComponent().removePropertyChangeListener(this);
	}

}
