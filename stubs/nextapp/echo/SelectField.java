// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

import java.util.ArrayList;
import java.util.List;

import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

/**
 * A drop-down list. Like the browser's select, one item is always selected while there are items.
 * Model and selection changes fire the "listData" property.
 */
public class SelectField extends Component {

    private final List<ActionListener> actionListeners = new ArrayList<>();
    private SelectFieldModel model;
    private int selectedIndex;
    private String actionCommand;

    public SelectField() {
        this(new DefaultSelectFieldModel(new Object[0]));
    }

    public SelectField(Object[] items) {
        this(new DefaultSelectFieldModel(items));
    }

    public SelectField(SelectFieldModel model) {
        this.model = model;
    }

    public SelectFieldModel getModel() {
        return model;
    }

    public void setModel(SelectFieldModel m) {
        SelectFieldModel old = model;
        model = m;
        selectedIndex = 0;
        firePropertyChange("listData", old, m);
    }

    /** The selected index, or -1 when the list is empty. */
    public int getSelectedIndex() {
        int n = model.size();
        return n == 0 ? -1 : Math.max(0, Math.min(selectedIndex, n - 1));
    }

    public void setSelectedIndex(int i) {
        int old = getSelectedIndex();
        selectedIndex = i;
        firePropertyChange("listData", old, i);
    }

    public Object getSelectedItem() {
        int i = getSelectedIndex();
        return i < 0 ? null : model.get(i);
    }

    public void setActionCommand(String c) {
        actionCommand = c;
    }

    public void addActionListener(ActionListener l) {
        actionListeners.add(l);
    }

    /** The user changed the selection: fires an ActionEvent with this source and the action command. */
    public void doAction() {
        ActionEvent e = new ActionEvent(this, actionCommand);
        for (ActionListener l : actionListeners.toArray(new ActionListener[0])) {
            l.actionPerformed(e);
        }
    }
}
