// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echoservlet;

/** Names of the client-side objects of the peers. */
public class ClientObjects {

    private ClientObjects() {
    }

    /** The form field name under which the peer with this id posts its value. */
    public static String getObjectName(String id) {
        return "E_" + id;
    }
}
