// Stand-in for the Echo 1 framework interface, written for this project.
package nextapp.echo;

/** The items of a list. */
public interface ListModel {

    Object get(int index);

    int size();
}
