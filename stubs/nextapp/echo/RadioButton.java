// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

/** An on/off button; selecting it deselects the other buttons of its ButtonGroup. */
public class RadioButton extends AbstractButton {

    private boolean selected;
    ButtonGroup group;

    public RadioButton() {
    }

    public RadioButton(String text) {
        setText(text);
    }

    public boolean isSelected() {
        return selected;
    }

    public ButtonGroup getGroup() {
        return group;
    }

    public void setSelected(boolean b) {
        boolean old = selected;
        selected = b;
        if (b && group != null) {
            group.selected(this);
        }
        firePropertyChange("selected", old, b);
    }
}
