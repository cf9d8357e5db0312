// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

/** A push button. */
public class Button extends AbstractButton {

    public Button() {
    }

    public Button(String text) {
        setText(text);
    }
}
