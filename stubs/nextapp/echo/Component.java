// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of all components: holds the parent link, the children and the common properties, and
 * reports every property change to its listeners (peers redraw on them).
 */
public class Component implements Serializable {

    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
    private final List<Component> children = new ArrayList<>();
    private Component parent;
    private boolean enabled = true;
    private boolean visible = true;
    private Color foreground;
    private Color background;
    private Font font;
    private Insets insets;
    private String toolTipText;

    /** Appends a child. */
    public void add(Component c) {
        add(c, -1);
    }

    /** Inserts a child at index (-1 appends); a child with another parent is moved. */
    public void add(Component c, int index) {
        if (c.parent != null) {
            c.parent.remove(c);
        }
        children.add(index < 0 ? children.size() : index, c);
        c.parent = this;
        firePropertyChange("children", null, c);
    }

    public void remove(Component c) {
        if (children.remove(c)) {
            c.parent = null;
            firePropertyChange("children", c, null);
        }
    }

    public void removeAll() {
        for (Component c : getComponents()) {
            remove(c);
        }
    }

    /** A copy of the children, in order. */
    public Component[] getComponents() {
        return children.toArray(new Component[0]);
    }

    public Component getParent() {
        return parent;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean b) {
        firePropertyChange("enabled", enabled, enabled = b);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean b) {
        firePropertyChange("visible", visible, visible = b);
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color c) {
        firePropertyChange("foreground", foreground, foreground = c);
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color c) {
        firePropertyChange("background", background, background = c);
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font f) {
        firePropertyChange("font", font, font = f);
    }

    public void setInsets(Insets i) {
        firePropertyChange("insets", insets, insets = i);
    }

    public Insets getInsets() {
        return insets;
    }

    public String getToolTipText() {
        return toolTipText;
    }

    public void setToolTipText(String s) {
        firePropertyChange("toolTipText", toolTipText, toolTipText = s);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }

    protected void firePropertyChange(String name, Object oldValue, Object newValue) {
        changes.firePropertyChange(name, oldValue, newValue);
    }

    /** Forces a redraw: tells the listeners (the peer) that the component changed. */
    public void update() {
        firePropertyChange("update", null, null);
    }

    /** Called by the server on every component before each rendering; nothing to do here. */
    public void validate() {
    }
}
