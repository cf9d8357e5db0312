// Stand-in for the EchoPoint 1 class, written for this project.
package echopoint;

import nextapp.echo.ImageReference;

/** A button whose click runs a client-side script instead of a server action. */
public class JavaScriptButton extends PushButton {

    private String script;

    public JavaScriptButton(String text) {
        super(text);
    }

    public JavaScriptButton(ImageReference icon) {
        super(icon);
    }

    public String getScript() {
        return script;
    }

    public void setScript(String s) {
        firePropertyChange("script", script, script = s);
    }
}
