// Stand-in for the Echo 1 framework interface, written for this project.
package nextapp.echo;

/** The items of a SelectField. */
public interface SelectFieldModel extends ListModel {
}
