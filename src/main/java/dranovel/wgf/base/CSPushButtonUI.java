package dranovel.wgf.base;

import echopoint.ui.PushButtonUI;
import echopoint.util.QuoterKit;

import nextapp.echoservlet.EchoServer;
import nextapp.echoservlet.RenderingContext;

/**
 * Peer for CSPushButton: opens the button's URI in its target window on the client, then runs the
 * server callback. Without a URI the button acts as a plain push button.
 */
public class CSPushButtonUI extends PushButtonUI {

	public String getScriptAction(RenderingContext rc) {
		CSPushButton b = (CSPushButton) getComponent();
		String callbackScript = super.getScriptAction(rc);
		if (!b.isEnabled() || b.getURI() == null)
			return callbackScript;

		// Width and height of -1 are left out of the window features
		StringBuffer features = new StringBuffer();
		if (b.getWidth() != -1)
			features.append("width=" + b.getWidth() + ",");
		if (b.getHeight() != -1)
			features.append("height=" + b.getHeight() + ",");
		features.append("status=" + (b.isStatusbar() ? "yes" : "no"));
		features.append(",scrollbars=" + (b.isScrollbar() ? "yes" : "no"));
		features.append(",resizable=" + (b.isResizable() ? "yes" : "no"));
		features.append(",toolbar=" + (b.isToolbar() ? "yes" : "no"));
		features.append(",menubar=" + (b.isMenubar() ? "yes" : "no"));

		return "window.open('" + QuoterKit.quoteJ(b.getURI(), '\'') + "','"
				+ QuoterKit.quoteJ(b.getTargetWinName(), '\'') + "','" + features + "');"
				+ callbackScript;
	}

	/**
	 * Registers the CSPushButtonUI class with the synchronization system. Call once before use.
	 */
	public static void register() {
		EchoServer.loadPeerBindings("dranovel.wgf.base.CSPushButton");
	}
}
