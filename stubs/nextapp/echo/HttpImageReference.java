// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

/** An image at a URL, with its size. */
public class HttpImageReference extends ImageReference {

    private final String uri;
    private final int width;
    private final int height;

    public HttpImageReference(String uri, int width, int height) {
        this.uri = uri;
        this.width = width;
        this.height = height;
    }

    public String getUri() {
        return uri;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
