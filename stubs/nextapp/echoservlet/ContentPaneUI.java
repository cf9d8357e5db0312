// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echoservlet;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.UncheckedIOException;

/** Peer of a ContentPane: redraws on any change and serves the pane as a page. */
public class ContentPaneUI extends ComponentPeer implements PropertyChangeListener {

    public void registered() {
        getComponent().addPropertyChangeListener(this);
    }

    public void unregistered() {
        getComponent().removePropertyChangeListener(this);
    }

    public void propertyChange(PropertyChangeEvent e) {
        redraw();
    }

    /** Writes the pane as the page of this response. */
    public void service(Connection connection) {
        try {
            getContext().writePage(connection, getComponent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
