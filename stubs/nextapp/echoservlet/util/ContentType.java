// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echoservlet.util;

/** A MIME content type. */
public class ContentType {

    public static final ContentType TEXT_JAVASCRIPT = new ContentType("text/javascript");

    private final String mimeType;

    private ContentType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
