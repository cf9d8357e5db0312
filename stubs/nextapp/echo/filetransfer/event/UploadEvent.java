// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo.filetransfer.event;

import java.io.InputStream;
import java.util.EventObject;

/** An uploaded file: its name and data. */
public class UploadEvent extends EventObject {

    private final String fileName;
    private final InputStream inputStream;

    public UploadEvent(Object source, String fileName, InputStream inputStream) {
        super(source);
        this.fileName = fileName;
        this.inputStream = inputStream;
    }

    public String getFileName() {
        return fileName;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
