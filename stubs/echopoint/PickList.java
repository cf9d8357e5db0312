// Stand-in for the EchoPoint 1 class, written for this project.
package echopoint;

import nextapp.echo.Component;
import nextapp.echo.DefaultListModel;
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

    public String getLeftTitle() {
        return leftTitle;
    }

    public String getRightTitle() {
        return rightTitle;
    }

    /** Moves the selected items of one list (a DefaultListModel) to the end of the other. */
    public void moveSelected(boolean toRight) {
        ListBox from = toRight ? leftListBox : rightListBox;
        ListBox to = toRight ? rightListBox : leftListBox;
        if (!(from.getModel() instanceof DefaultListModel) || !(to.getModel() instanceof DefaultListModel)) {
            return;
        }
        int[] sel = from.getSelectedIndices();
        for (int i : sel) {
            ((DefaultListModel) to.getModel()).add(from.getModel().get(i));
        }
        for (int i = sel.length - 1; i >= 0; i--) {
            ((DefaultListModel) from.getModel()).remove(sel[i]);
        }
        from.setSelectedIndex(-1);
        to.setSelectedIndex(-1);
    }
}
