// Stand-in for the EchoPoint 1 class, written for this project.
package echopoint;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import nextapp.echo.Container;

/**
 * Shows the HTML of a template file. A file no larger than the cache size limit (bytes) is read
 * once and kept; a larger one is read each time it is shown.
 */
public class HtmlTemplatePanel extends Container {

    private File template;
    private String cachedText;
    private int fileCacheSizeLimit;

    public void setTemplate(File f) throws IOException {
        if (!f.canRead()) {
            throw new FileNotFoundException(f.getPath());
        }
        File old = template;
        template = f;
        cachedText = f.length() <= fileCacheSizeLimit
                ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
        firePropertyChange("template", old, f);
    }

    public void setFileCacheSizeLimit(int n) {
        fileCacheSizeLimit = n;
    }

    /** The template's HTML, or "" without a template. */
    public String getHtml() throws IOException {
        if (cachedText != null || template == null) {
            return cachedText == null ? "" : cachedText;
        }
        return new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8);
    }
}
