// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo.filetransfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/** Supplies the data of a Download: by default a class path resource. */
public class ResourceDownloadProvider implements Serializable {

    private final String resource;
    private final String contentType;
    private boolean fileNameProvided;

    public ResourceDownloadProvider(String resource, String contentType) {
        this.resource = resource;
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isFileNameProvided() {
        return fileNameProvided;
    }

    /** Whether getFileName() is offered to the browser as the saved file's name. */
    public void setFileNameProvided(boolean b) {
        fileNameProvided = b;
    }

    /** The last element of the resource name. */
    public String getFileName() {
        return resource.substring(resource.lastIndexOf('/') + 1);
    }

    /** Copies the resource to out. */
    public void writeFile(OutputStream out) throws IOException {
        try (InputStream in = getClass().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException("Resource not found: " + resource);
            }
            in.transferTo(out);
        }
    }
}
