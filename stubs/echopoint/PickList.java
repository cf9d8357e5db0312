// Stand-in for the EchoPoint 1 class, written for this project.
package echopoint;

import nextapp.echo.Component;
import nextapp.echo.ListBox;

/** Two titled list boxes side by side, items being moved between them. */
public class PickList extends Component {

    private ListBox leftListBox;
    private ListBox rightListBox;
    private String leftTitle;
    private String rightTitle;

    public PickList() {
        setLeftListBox(new ListBox());
        setRightListBox(new ListBox());
    }

    public ListBox getLeftListBox() {
        return leftListBox;
    }

    public void setLeftListBox(ListBox l) {
        if (leftListBox != null) {
            remove(leftListBox);
        }
        leftListBox = l;
        add(l, 0);
    }

    public ListBox getRightListBox() {
        return rightListBox;
    }

    public void setRightListBox(ListBox l) {
        if (rightListBox != null) {
            remove(rightListBox);
        }
        rightListBox = l;
        add(l);
    }

    public void setLeftTitle(String t) {
        firePropertyChange("leftTitle", leftTitle, leftTitle = t);
    }

    public void setRightTitle(String t) {
        firePropertyChange("rightTitle", rightTitle, rightTitle = t);
    }
}
