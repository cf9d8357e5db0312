package dranovel.wgf.base;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import nextapp.echoservlet.ComponentPeer;
import nextapp.echoservlet.EchoServer;
import nextapp.echoservlet.RenderingContext;
import nextapp.echoservlet.html.Element;

/**
 * Peer for JspComponent: includes the component's JSP page where the component is rendered.
 * The page finds this peer in request attribute JspComponent.ECHO_JSP_COMPONENT. The page is
 * rendered again on every property change, e.g. JspComponent.update().
 */
public class JspComponentUI extends ComponentPeer implements PropertyChangeListener {

	public void propertyChange(PropertyChangeEvent e) {
		redraw();
	}

	/**
	 * Registers the JspComponentUI class with the synchronization system. Call once before use.
	 */
	public static void register() {
		EchoServer.loadPeerBindings("dranovel.wgf.base.JspComponent");
	}

	public void registered() {
		getComponent().addPropertyChangeListener(this);
	}

	public void render(RenderingContext rc, Element e) {
		JspComponent jc = (JspComponent) getComponent();
		e.add(new JspRenderable(this, rc, jc.getPath()));
	}

	public void unregistered() {
		getComponent().removePropertyChangeListener(this);
	}
}
