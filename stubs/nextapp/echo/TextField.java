// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

import java.util.ArrayList;
import java.util.List;

import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

/** A one-line text input. Text changes fire the "text" property. */
public class TextField extends Component {

    private final List<ActionListener> actionListeners = new ArrayList<>();
    private String text = "";
    private int columns;
    private int maximumLength = -1;
    private boolean focused;

    public TextField() {
    }

    public TextField(String text) {
        this.text = text;
    }

    public TextField(int columns) {
        this.columns = columns;
    }

    public TextField(String text, int columns) {
        this.text = text;
        this.columns = columns;
    }

    public String getText() {
        return text;
    }

    public void setText(String t) {
        firePropertyChange("text", text, text = t);
    }

    public void setColumns(int c) {
        firePropertyChange("columns", columns, columns = c);
    }

    public int getColumns() {
        return columns;
    }

    public void setMaximumLength(int n) {
        firePropertyChange("maximumLength", maximumLength, maximumLength = n);
    }

    public int getMaximumLength() {
        return maximumLength;
    }

    public void setFocused(boolean b) {
        firePropertyChange("focused", focused, focused = b);
    }

    public void addActionListener(ActionListener l) {
        actionListeners.add(l);
    }

    /** The user submitted the field: fires an ActionEvent with this source. */
    public void doAction() {
        ActionEvent e = new ActionEvent(this, null);
        for (ActionListener l : actionListeners.toArray(new ActionListener[0])) {
            l.actionPerformed(e);
        }
    }
}
