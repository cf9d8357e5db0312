// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

/** A modifiable list of SelectField items. */
public class DefaultSelectFieldModel extends DefaultListModel implements SelectFieldModel {

    public DefaultSelectFieldModel(Object[] items) {
        super(items);
    }
}
