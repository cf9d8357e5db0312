// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

import java.util.ArrayList;
import java.util.List;

import nextapp.echo.event.WindowEvent;
import nextapp.echo.event.WindowListener;

/**
 * A browser window of an EchoInstance, holding one content component. Opened by
 * EchoInstance.addWindow; closing by the user acts on the default close operation
 * (1 hides, 3 disposes).
 */
public class Window extends Component {

    private final List<WindowListener> windowListeners = new ArrayList<>();
    private String title;
    private int width = -1;
    private int height = -1;
    private int defaultCloseOperation;
    private boolean front;
    EchoInstance instance;

    public Window(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String t) {
        firePropertyChange("title", title, title = t);
    }

    /** Replaces the content. */
    public void setContent(Component c) {
        removeAll();
        add(c);
    }

    public void setWidth(int w) {
        firePropertyChange("width", width, width = w);
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int h) {
        firePropertyChange("height", height, height = h);
    }

    public int getHeight() {
        return height;
    }

    public void setDefaultCloseOperation(int op) {
        defaultCloseOperation = op;
    }

    public void addWindowListener(WindowListener l) {
        windowListeners.add(l);
    }

    /** Closes the window: removes it from its instance. */
    public void dispose() {
        if (instance != null) {
            instance.removeWindow(this);
        }
    }

    /** Asks for the browser window to be raised on the next rendering. */
    public void toFront() {
        front = true;
        firePropertyChange("front", null, Boolean.TRUE);
    }

    /** True once after toFront(). */
    public boolean takeFront() {
        boolean b = front;
        front = false;
        return b;
    }

    /** The user closed the window: fires windowClosing, then applies the default close operation. */
    public void userClose() {
        fireWindowEvent(1);
        if (defaultCloseOperation == 3) {
            dispose();
        } else if (defaultCloseOperation == 1) {
            setVisible(false);
        }
    }

    /** Fires 0 windowOpened, 1 windowClosing, 2 windowClosed. */
    void fireWindowEvent(int type) {
        WindowEvent e = new WindowEvent(this);
        for (WindowListener l : windowListeners.toArray(new WindowListener[0])) {
            if (type == 0) {
                l.windowOpened(e);
            } else if (type == 1) {
                l.windowClosing(e);
            } else {
                l.windowClosed(e);
            }
        }
    }
}
