/*
 * Registers a global Echo service once, when the class loads. The service serves a small
 * compressed JavaScript function, open_win, which opens a URL in a named window and focuses it.
 * LinkButtonUI includes this service in each page that renders a LinkButton.
 */
package dranovel.wgf.base;

import nextapp.echoservlet.EchoServer;
import nextapp.echoservlet.Service;
import nextapp.echoservlet.StaticText;
import nextapp.echoservlet.util.ContentType;
import nextapp.echoservlet.util.JavaScriptCompressor;

public class LinkButtonScript {

    private static final String SCRIPT_NAME = "open_win";
    private static final String SCRIPT_REP = " function open_win(targetUrl, targetName, winProps) { " +
            "targetWindow = window.open(targetUrl, targetName, winProps); " +
            "targetWindow.focus(); return; " +
            "}";
    public static final Service SERVICE_OPEN_WINDOW_SCRIPT =
            new StaticText(
                    SCRIPT_NAME,
                    ContentType.TEXT_JAVASCRIPT,
                    JavaScriptCompressor.compress(SCRIPT_REP));

    private LinkButtonScript() {
        //nothing to do
    }

    static {
        // Runs after the field initializer above, so the service exists when it is registered;
        // triggered by first use of the class, such as LinkButtonUI.render reading the field.
        EchoServer.addGlobalService(SERVICE_OPEN_WINDOW_SCRIPT);
    }
}
