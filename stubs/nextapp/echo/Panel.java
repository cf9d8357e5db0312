// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

/** A container laying out its children in a flow, aligned as set (1 top, 2 left, 4 center, 8 right, 16 bottom). */
public class Panel extends Container {

    private int horizontalAlignment = 2;
    private int verticalAlignment = 1;

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(int a) {
        firePropertyChange("horizontalAlignment", horizontalAlignment, horizontalAlignment = a);
    }

    public void setVerticalAlignment(int a) {
        firePropertyChange("verticalAlignment", verticalAlignment, verticalAlignment = a);
    }
}
