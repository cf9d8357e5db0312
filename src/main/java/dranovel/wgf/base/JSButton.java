package dranovel.wgf.base;

import echopoint.PushButton;

/**
 * A button that first runs a script in a GWT iframe of the page (e.g. to save its state), then
 * performs its action. The script runs only when the frame is there. Rendered by JSButtonUI.
 */
public class JSButton extends PushButton {

	/**
	 * Script expression for the frame, e.g. "window.frames['jsgwtiframe']"
	 */
	private String gwtFrame = null;

	/**
	 * Script run in the frame before the action
	 */
	private String gwtJavascript = null;

	public JSButton(String text) {
		super(text);
	}

	public String getGwtFrame() {
		return gwtFrame;
	}

	public void setGwtFrame(String gwtFrame) {
		this.gwtFrame = gwtFrame;
	}

	public String getGwtJavascript() {
		return gwtJavascript;
	}

	public void setGwtJavascript(String gwtJavascript) {
		this.gwtJavascript = gwtJavascript;
	}
}
