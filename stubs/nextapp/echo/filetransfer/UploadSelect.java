// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo.filetransfer;

import java.io.InputStream;

import nextapp.echo.Component;
import nextapp.echo.filetransfer.event.UploadEvent;
import nextapp.echo.filetransfer.event.UploadListener;

/** A file chooser whose uploaded file is passed to its UploadListener. */
public class UploadSelect extends Component {

    private UploadListener uploadListener;
    private boolean sendButtonDisplayed = true;

    public boolean isSendButtonDisplayed() {
        return sendButtonDisplayed;
    }

    public void setUploadListener(UploadListener l) {
        uploadListener = l;
    }

    public void setSendButtonDisplayed(boolean b) {
        firePropertyChange("sendButtonDisplayed", sendButtonDisplayed, sendButtonDisplayed = b);
    }

    /** A file arrived: fileUpload, or invalidFileUpload when it has no name or data. */
    public void fileUploaded(String fileName, InputStream in) {
        if (uploadListener == null) {
            return;
        }
        UploadEvent e = new UploadEvent(this, fileName, in);
        if (fileName == null || fileName.isEmpty() || in == null) {
            uploadListener.invalidFileUpload(e);
        } else {
            uploadListener.fileUpload(e);
        }
    }
}
