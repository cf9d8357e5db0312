// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

import java.io.Serializable;

/** An image shown by a component. */
public abstract class ImageReference implements Serializable {

    /** The URI the browser loads the image from. */
    public abstract String getUri();

    public abstract int getWidth();

    public abstract int getHeight();
}
