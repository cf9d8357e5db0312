// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo.event;

import java.util.EventObject;

/** A user action on a component, with the component's action command. */
public class ActionEvent extends EventObject {

    private final String actionCommand;

    public ActionEvent(Object source, String actionCommand) {
        super(source);
        this.actionCommand = actionCommand;
    }

    public String getActionCommand() {
        return actionCommand;
    }
}
