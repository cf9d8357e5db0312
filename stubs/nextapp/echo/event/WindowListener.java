// Stand-in for the Echo 1 framework interface, written for this project.
package nextapp.echo.event;

import java.util.EventListener;

/** Receives WindowEvents. */
public interface WindowListener extends EventListener {

    void windowOpened(WindowEvent e);

    void windowClosing(WindowEvent e);

    void windowClosed(WindowEvent e);
}
