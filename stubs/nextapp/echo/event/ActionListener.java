// Stand-in for the Echo 1 framework interface, written for this project.
package nextapp.echo.event;

import java.util.EventListener;

/** Receives ActionEvents. */
public interface ActionListener extends EventListener {

    void actionPerformed(ActionEvent e);
}
