// Stand-in for the EchoPoint 1 class, written for this project.
package echopoint.ui;

import echopoint.ConfirmButton;
import echopoint.JavaScriptButton;
import echopoint.util.QuoterKit;

import nextapp.echo.Component;
import nextapp.echoservlet.RenderingContext;
import nextapp.echoservlet.ui.AbstractButtonUI;

/**
 * Peer of PushButton and its subclasses: a JavaScriptButton runs its script, a ConfirmButton
 * asks for confirmation before sending its action.
 */
public class PushButtonUI extends AbstractButtonUI {

    public String getScriptAction(RenderingContext rc) {
        Component b = getComponent();
        if (b instanceof JavaScriptButton) {
            return ((JavaScriptButton) b).getScript();
        }
        String script = super.getScriptAction(rc);
        if (b instanceof ConfirmButton && ((ConfirmButton) b).getMessage() != null) {
            script = "if (!confirm('" + QuoterKit.quoteJ(((ConfirmButton) b).getMessage(), '\'')
                    + "')) {return false;} " + script;
        }
        return script;
    }
}
