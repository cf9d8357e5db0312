// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

/** A multi-line text input. */
public class TextArea extends TextField {

    private int rows;

    public void setRows(int r) {
        firePropertyChange("rows", rows, rows = r);
    }

    public int getRows() {
        return rows;
    }
}
