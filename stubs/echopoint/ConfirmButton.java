// Stand-in for the EchoPoint 1 class, written for this project.
package echopoint;

/** A button that asks the user to confirm a message before its action is sent. */
public class ConfirmButton extends PushButton {

    private String message;

    public ConfirmButton() {
    }

    public ConfirmButton(String text) {
        super(text);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String m) {
        firePropertyChange("message", message, message = m);
    }
}
