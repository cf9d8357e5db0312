// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

import java.util.ArrayList;
import java.util.List;

import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

/** Base of the buttons: text, icon, action command and action listeners. */
public abstract class AbstractButton extends Component {

    private final List<ActionListener> actionListeners = new ArrayList<>();
    private String text;
    private ImageReference icon;
    private String actionCommand;

    public String getText() {
        return text;
    }

    public void setText(String t) {
        firePropertyChange("text", text, text = t);
    }

    public ImageReference getIcon() {
        return icon;
    }

    public void setIcon(ImageReference i) {
        firePropertyChange("icon", icon, icon = i);
    }

    public void setActionCommand(String c) {
        actionCommand = c;
    }

    public void addActionListener(ActionListener l) {
        actionListeners.add(l);
    }

    public void removeActionListener(ActionListener l) {
        actionListeners.remove(l);
    }

    /** The user pressed the button: fires an ActionEvent with this source and the action command. */
    public void doAction() {
        ActionEvent e = new ActionEvent(this, actionCommand);
        for (ActionListener l : actionListeners.toArray(new ActionListener[0])) {
            l.actionPerformed(e);
        }
    }
}
