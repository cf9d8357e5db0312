// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

/** A line of text. */
public class Label extends Component {

    private String text;

    public Label() {
    }

    public Label(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String t) {
        firePropertyChange("text", text, text = t);
    }
}
