// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

import java.util.BitSet;

/** A list showing several rows; selection mode 0 single, 2 multiple. */
public class ListBox extends Component {

    private final BitSet selection = new BitSet();
    private ListModel model;
    private int selectionMode;
    private int visibleRowCount = 5;
    private int width;
    private int widthUnits;

    public ListBox() {
        this(new DefaultListModel());
    }

    public ListBox(Object[] items) {
        this(new DefaultListModel(items));
    }

    public ListBox(ListModel model) {
        this.model = model;
    }

    public ListModel getModel() {
        return model;
    }

    /** Replaces the items and clears the selection. */
    public void setModel(ListModel m) {
        ListModel old = model;
        model = m;
        selection.clear();
        firePropertyChange("model", old, m);
    }

    public ListSelectionModel getSelectionModel() {
        return selection::get;
    }

    /** Shows each item as its toString(). */
    public ListCellRenderer getCellRenderer() {
        return (list, value, index) -> String.valueOf(value);
    }

    /** The first selected index, or -1. */
    public int getSelectedIndex() {
        return selection.nextSetBit(0);
    }

    /** Selects only this row (-1 clears). */
    public void setSelectedIndex(int i) {
        selection.clear();
        if (i >= 0) {
            selection.set(i);
        }
        firePropertyChange("selection", null, i);
    }

    /** Selects or deselects a row (-1 clears); in single mode selecting drops the other rows. */
    public void setSelectedIndex(int i, boolean b) {
        if (b && selectionMode != 2 || i < 0) {
            selection.clear();
        }
        if (i >= 0) {
            selection.set(i, b);
        }
        firePropertyChange("selection", null, i);
    }

    public int[] getSelectedIndices() {
        return selection.stream().filter(i -> i < model.size()).toArray();
    }

    public Object getSelectedValue() {
        int i = getSelectedIndex();
        return i < 0 || i >= model.size() ? null : model.get(i);
    }

    public int getSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(int m) {
        firePropertyChange("selectionMode", selectionMode, selectionMode = m);
    }

    public int getVisibleRowCount() {
        return visibleRowCount;
    }

    public void setVisibleRowCount(int n) {
        firePropertyChange("visibleRowCount", visibleRowCount, visibleRowCount = n);
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int w) {
        firePropertyChange("width", width, width = w);
    }

    /** 0 pixels, 2 percent. */
    public int getWidthUnits() {
        return widthUnits;
    }

    public void setWidthUnits(int u) {
        firePropertyChange("widthUnits", widthUnits, widthUnits = u);
    }
}
