package dranovel.wgf.base;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import nextapp.echoservlet.ComponentPeer;
import nextapp.echoservlet.EchoServer;
import nextapp.echoservlet.RenderingContext;
import nextapp.echoservlet.html.Element;

public class ServerSideGWTCustomizerUI extends ComponentPeer implements 
PropertyChangeListener {

	/**
	 * @see nextapp.echoservlet.ComponentPeer#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent arg0) {
		redraw();
	}
	
	/**
	 * Registers the ServerSideGWTCustomizerUI class with the synchronization system. This should
	 * be called once before the library is used. This can be done, for example, by
	 * an application when it is being initialized or by using a static initializer:
	 * <p/>
	 * <code>
	 * static { ServerSideGWTCustomizerUI.register(); }
	 * </code>
	 */
	public static void register() {
		EchoServer.loadPeerBindings("dranovel.wgf.base.ServerSideGWTCustomizer");
	}
	/**
	 * @see nextapp.echoservlet.ComponentPeer#registered()
	 */
	public void registered() {
		getComponent().addPropertyChangeListener(this);
	}
	/**
	 * An example of the rendered html is
	 * <p/>
	 * <code>
	 * &lt;iframe name="jsgwtiframe" src="" frameborder="0" width="1000" height="1000"
	 * scrolling="yes" marginheight="0" marginwidth="0" &gt; &lt;/iframe &gt;
	 * </code>
	 *
	 * @see nextapp.echoservlet.ComponentPeer#render(nextapp.echoservlet.RenderingContext,nextapp.echoservlet.html.Element)
	 */
	public void render(RenderingContext rc, Element e) {
		// look up customizer
		ServerSideGWTCustomizer customizer = (ServerSideGWTCustomizer) getComponent();
		
		// iframe element
		Element iFrameElem = new Element("iframe");
		
		iFrameElem.addAttribute("name", customizer.getGwtIFrameName());
		iFrameElem.addAttribute("src", customizer.getFrameSrc());
		iFrameElem.addAttribute("frameborder", "0");
		
		// width/height
		if (customizer.getWidth() != null)
			iFrameElem.addAttribute("width", customizer.getWidth());
		if (customizer.getHeight() != null)
			iFrameElem.addAttribute("height", customizer.getHeight());
		
		if (customizer.getScrolling() != null)
			iFrameElem.addAttribute("scrolling", customizer.getScrolling());
		
		// margins
		iFrameElem.addAttribute("marginheight", "0");
		iFrameElem.addAttribute("marginwidth", "0");
				
		e.add(iFrameElem);
	}
	/**
	 * @see nextapp.echoservlet.ComponentPeer#unregistered()
	 */
	public void unregistered() {
		getComponent().removePropertyChangeListener(this);
	}	
}
