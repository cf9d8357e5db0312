// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

/** A component whose purpose is to hold other components. */
public class Container extends Component {
}
