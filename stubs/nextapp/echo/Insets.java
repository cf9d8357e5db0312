// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

import java.io.Serializable;

/** Space around content in pixels: top, right, bottom, left. */
public class Insets implements Serializable {

    private final int top;
    private final int right;
    private final int bottom;
    private final int left;

    public Insets(int all) {
        this(all, all, all, all);
    }

    /** Vertical (top and bottom) and horizontal (left and right) space. */
    public Insets(int vertical, int horizontal) {
        this(vertical, horizontal, vertical, horizontal);
    }

    public Insets(int top, int right, int bottom, int left) {
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    /** The CSS form, e.g. "1px 2px 3px 4px". */
    public String toString() {
        return top + "px " + right + "px " + bottom + "px " + left + "px";
    }
}
