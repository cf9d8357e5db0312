// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One user's application: its attributes and its open windows. The servlet creates one per HTTP
 * session, takes the main window from init() and makes the instance current while it serves a
 * request.
 */
public abstract class EchoInstance {

    private static final ThreadLocal<EchoInstance> CURRENT = new ThreadLocal<>();
    private final Map<String, Object> attributes = new HashMap<>();
    private final List<Window> windows = new ArrayList<>();

    /** The instance serving the current request. */
    public static EchoInstance getEchoInstance() {
        return CURRENT.get();
    }

    /** Set by the servlet around each request (null afterwards). */
    public static void setEchoInstance(EchoInstance i) {
        CURRENT.set(i);
    }

    /** Builds and returns the main window. */
    public abstract Window init();

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    /** Opens a window: it joins the instance and its listeners get windowOpened. */
    public void addWindow(Window w) {
        if (!windows.contains(w)) {
            windows.add(w);
            w.instance = this;
            w.fireWindowEvent(0);
        }
    }

    /** Closes a window: it leaves the instance and its listeners get windowClosed. */
    public void removeWindow(Window w) {
        if (windows.remove(w)) {
            w.instance = null;
            w.fireWindowEvent(2);
        }
    }

    /** The open windows, the main window first. */
    public Window[] getWindows() {
        return windows.toArray(new Window[0]);
    }
}
