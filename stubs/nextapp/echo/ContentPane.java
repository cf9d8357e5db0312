// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

/** A pane holding the content of a window area, with a height and a scroll bar policy. */
public class ContentPane extends Container {

    private int height = -1;
    private int scrollBarPolicy;

    public void setHeight(int h) {
        firePropertyChange("height", height, height = h);
    }

    /** 0 scroll bars as needed, 2 never. */
    public void setScrollBarPolicy(int p) {
        firePropertyChange("scrollBarPolicy", scrollBarPolicy, scrollBarPolicy = p);
    }
}
