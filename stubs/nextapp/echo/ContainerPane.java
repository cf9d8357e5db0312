// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

/** Divides its area among its children: orientation 0 side by side, 1 stacked. */
public class ContainerPane extends Container {

    private int orientation;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int o) {
        firePropertyChange("orientation", orientation, orientation = o);
    }
}
