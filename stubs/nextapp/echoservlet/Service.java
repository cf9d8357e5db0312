// Stand-in for the Echo 1 framework interface, written for this project.
package nextapp.echoservlet;

import java.io.IOException;

/** Something served to the browser under an id (request parameter E_id). */
public interface Service {

    String getId();

    void service(Connection conn) throws IOException;
}
