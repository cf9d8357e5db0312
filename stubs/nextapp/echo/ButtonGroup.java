// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Radio buttons of which at most one is selected. */
public class ButtonGroup implements Serializable {

    private final List<RadioButton> buttons = new ArrayList<>();

    public void add(RadioButton b) {
        buttons.add(b);
        b.group = this;
        if (b.isSelected()) {
            selected(b);
        }
    }

    void selected(RadioButton b) {
        for (RadioButton other : buttons) {
            if (other != b && other.isSelected()) {
                other.setSelected(false);
            }
        }
    }
}
