// Stand-in for the Echo 1 framework interface, written for this project.
package nextapp.echo.filetransfer.event;

import java.util.EventListener;

/** Receives uploaded files. */
public interface UploadListener extends EventListener {

    void fileUpload(UploadEvent e);

    void invalidFileUpload(UploadEvent e);
}
