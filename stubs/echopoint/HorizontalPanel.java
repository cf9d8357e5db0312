// Stand-in for the EchoPoint 1 class, written for this project.
package echopoint;

import nextapp.echo.Container;

/** Lays its children out in one row (alignment 1 top, 2 left, 4 center, 8 right, 16 bottom). */
public class HorizontalPanel extends Container {

    private int cellSpacing;
    private int horizontalAlignment = 2;
    private int verticalAlignment = 4;

    public int getCellSpacing() {
        return cellSpacing;
    }

    public void setCellSpacing(int s) {
        firePropertyChange("cellSpacing", cellSpacing, cellSpacing = s);
    }

    public void setHorizontalAlignment(int a) {
        firePropertyChange("horizontalAlignment", horizontalAlignment, horizontalAlignment = a);
    }

    public void setVerticalAlignment(int a) {
        firePropertyChange("verticalAlignment", verticalAlignment, verticalAlignment = a);
    }
}
