package dranovel.jobserver.webapp.common;

import echopoint.JavaScriptButton;

/**
 * This Button Component, JSTitleAppWindowButton, can be used on the
 * title bar. This custom button takes 4 parameters:
 * 
 * text - text that is displayed on the title bar for the user to click on.
 * tooltip - text that display as the tooltip
 * appName - The App name that is currently executing on the window.
 * url - the address the app window is opened with.
 * 
 */
public class JSTitleAppWindowButton extends JavaScriptButton 
{
	/**
	 * stAppName goes into the script as the window name and as the property name
	 * parentWindow.<appName>_win, so it must be a plain JavaScript identifier with no quotes.
	 */
	public JSTitleAppWindowButton(String stText, String stToolTip, String stAppName, String stURL)
	{
		super(stText);
		setToolTipText(stToolTip);
		// the name of the window is the name of the appName. So, we aren't checking
		// the uniqueness of the window name.
		StringBuffer sbBuf = new StringBuffer();
		// the first call looks up or creates the window named after the app
		sbBuf.append("targetWindow = window.open('', '"+stAppName+"');");
		// look up the parent toolbar window
		sbBuf.append("parentWindow = window.open('', 'js_toolpanel');");
		// open the app only if the window does not hold it yet
		sbBuf.append("if(targetWindow.E_rootFrame == null)");
		// Opens stURL with isclonejsapp=true in a 750x730 window without menubar or toolbar. This
		// runs only when the named window has no E_rootFrame yet.
		sbBuf.append("{targetWindow = window.open('"+stURL+"?isclonejsapp=true', '"+stAppName+"', '"+
			"menubar=no,"+
			"toolbar=no,"+
			"resizable=yes,"+
			"status=yes,"+
			"width=750,"+
			"height=730');} ");
		// now add the clone app window to the parent
		sbBuf.append("if(parentWindow.jobserverflag != null){ parentWindow."+stAppName+"_win = targetWindow; }");
		// so a new window may be displayed or not, but we set the focus anyway.
		sbBuf.append("targetWindow.focus();");
		sbBuf.append("return;");
		setScript(sbBuf.toString());
	}
}
