// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echoservlet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import nextapp.echoservlet.util.ContentType;

/** A fixed text served under an id; from a class path resource it is read when first served. */
public class StaticText implements Service {

    private final String id;
    private final ContentType contentType;
    private final String resource;
    private String text;

    public StaticText(String id, ContentType contentType, String text) {
        this(id, contentType, text, null);
    }

    private StaticText(String id, ContentType contentType, String text, String resource) {
        this.id = id;
        this.contentType = contentType;
        this.text = text;
        this.resource = resource;
    }

    /** A JavaScript text read from the class path resource. */
    public static StaticText createFromResource(String id, String resource) {
        return new StaticText(id, ContentType.TEXT_JAVASCRIPT, null, resource);
    }

    public String getId() {
        return id;
    }

    public void service(Connection conn) throws IOException {
        if (text == null) {
            try (InputStream in = StaticText.class.getResourceAsStream(resource)) {
                if (in == null) {
                    conn.getResponse().sendError(404, resource);
                    return;
                }
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        conn.getResponse().setContentType(contentType.getMimeType() + "; charset=UTF-8");
        conn.getResponse().getWriter().print(text);
    }
}
