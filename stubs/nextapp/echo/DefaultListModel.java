// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A modifiable list of items. */
public class DefaultListModel implements ListModel, Serializable {

    private final List<Object> items = new ArrayList<>();

    public DefaultListModel() {
    }

    public DefaultListModel(Object[] items) {
        this.items.addAll(Arrays.asList(items));
    }

    /**
     * Adds and removes here notify no listeners, unlike Echo's DefaultListModel, which fires list
     * data events for each change.
     */
    public void add(Object item) {
        items.add(item);
    }

    public void add(int index, Object item) {
        items.add(index, item);
    }

    public void remove(int index) {
        items.remove(index);
    }

    public void remove(Object item) {
        items.remove(item);
    }

    public int indexOf(Object item) {
        return items.indexOf(item);
    }

    public Object get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }
}
