// Stand-in for the Echo 1 framework interface, written for this project.
package nextapp.echo;

/** Which rows of a list are selected. */
public interface ListSelectionModel {

    boolean isSelectedIndex(int index);
}
