// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

/** A button with an on/off state. */
public class CheckBox extends AbstractButton {

    private boolean selected;
    private int horizontalStatePosition;

    public CheckBox() {
    }

    public CheckBox(String text) {
        setText(text);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean b) {
        firePropertyChange("selected", selected, selected = b);
    }

    public int getHorizontalStatePosition() {
        return horizontalStatePosition;
    }

    /** Where the box sits relative to the text (2 left, 8 right). */
    public void setHorizontalStatePosition(int p) {
        firePropertyChange("horizontalStatePosition", horizontalStatePosition, horizontalStatePosition = p);
    }
}
