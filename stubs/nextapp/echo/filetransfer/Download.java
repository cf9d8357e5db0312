// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo.filetransfer;

import nextapp.echo.Component;

/** Offers the data of a provider to the browser as a file download. */
public class Download extends Component {

    private final ResourceDownloadProvider provider;
    private final boolean active;

    /** active: the download starts as soon as the component is shown. */
    public Download(ResourceDownloadProvider provider, boolean active) {
        this.provider = provider;
        this.active = active;
    }

    public ResourceDownloadProvider getProvider() {
        return provider;
    }

    public boolean isActive() {
        return active;
    }
}
