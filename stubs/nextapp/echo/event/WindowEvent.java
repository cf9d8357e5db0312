// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo.event;

import java.util.EventObject;

import nextapp.echo.Window;

/** A window was opened, is closing or was closed. */
public class WindowEvent extends EventObject {

    public WindowEvent(Window source) {
        super(source);
    }
}
