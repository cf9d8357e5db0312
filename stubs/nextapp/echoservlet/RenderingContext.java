// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echoservlet;

/** What peers render with: the connection and the document being written. */
public class RenderingContext {

    private final Connection connection;
    private final Document document;

    RenderingContext(Connection connection, Document document) {
        this.connection = connection;
        this.document = document;
    }

    public Connection getConnection() {
        return connection;
    }

    public Document getDocument() {
        return document;
    }
}
