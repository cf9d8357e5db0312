// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echoservlet.ui;

import nextapp.echoservlet.ComponentPeer;
import nextapp.echoservlet.RenderingContext;
import nextapp.echoservlet.html.Element;

/** Peer of the buttons: a link whose click runs getScriptAction(). */
public class AbstractButtonUI extends ComponentPeer {

    /** Whether the button was enabled when last rendered (only then is it clickable). */
    protected boolean renderedActive;

    /** The click script: posts the form with E_action = id, which fires the button's action. */
    public String getScriptAction(RenderingContext rc) {
        return "E_submit('" + getId() + "');";
    }

    public void render(RenderingContext rc, Element e) {
        renderedActive = getComponent().isEnabled();
        e.add(ButtonRenderer.getElement(rc, this));
    }
}
