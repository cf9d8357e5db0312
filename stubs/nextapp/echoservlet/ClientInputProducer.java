// Stand-in for the Echo 1 framework interface, written for this project.
package nextapp.echoservlet;

/** A peer taking the value the browser posts under ClientObjects.getObjectName(id) (several values comma-joined). */
public interface ClientInputProducer {

    void clientInput(String input);
}
