// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

/** A text field whose text is not shown. */
public class PasswordField extends TextField {
}
