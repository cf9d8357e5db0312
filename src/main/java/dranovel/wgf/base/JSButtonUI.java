package dranovel.wgf.base;

import echopoint.ui.PushButtonUI;

import nextapp.echoservlet.EchoServer;
import nextapp.echoservlet.RenderingContext;

/**
 * Peer for JSButton: runs the button's GWT frame script, when the frame exists, before the
 * server callback.
 */
public class JSButtonUI extends PushButtonUI {

	public String getScriptAction(RenderingContext rc) {
		JSButton jb = (JSButton) getComponent();
		String callbackScript = super.getScriptAction(rc);
		if (!jb.isEnabled())
			return callbackScript;
		return "if (" + jb.getGwtFrame() + ") {" + jb.getGwtJavascript() + "} " + callbackScript;
	}

	/**
	 * Registers the JSButtonUI class with the synchronization system. Call once before use.
	 */
	public static void register() {
		EchoServer.loadPeerBindings("dranovel.wgf.base.JSButton");
	}
}
