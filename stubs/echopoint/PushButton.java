// Stand-in for the EchoPoint 1 class, written for this project.
package echopoint;

import nextapp.echo.Button;
import nextapp.echo.ImageReference;

/** A button with text and/or icon. */
public class PushButton extends Button {

    private boolean complexRendering = true;

    public PushButton() {
    }

    public PushButton(String text) {
        super(text);
    }

    public PushButton(ImageReference icon) {
        setIcon(icon);
    }

    public PushButton(String text, ImageReference icon) {
        super(text);
        setIcon(icon);
    }

    /** False renders the button as a plain link instead of a styled box. */
    public void setComplexRendering(boolean b) {
        firePropertyChange("complexRendering", complexRendering, complexRendering = b);
    }
}
