/*
 * Holds the settings a LinkButtonUI peer reads when it builds the window-opening script: target
 * URL, window name, extra URL parameters and the close-window switch. It also holds rotating names
 * and the window features. The class does no rendering; each property is a plain field with
 * accessors, and no setter checks its value.
 */
package dranovel.wgf.base;

import nextapp.echo.AbstractButton;
import nextapp.echo.ImageReference;

/**
 * Button that opens a URL in a named browser window. Supports rotating window names.
 * The peer is registered via the "register" method of LinkButtonUI.
 */
public class LinkButton
        extends AbstractButton {

    /**
     * Defaults to the empty string, so the peer's script adds nothing when no parameters are set.
     */
    private String urlParams = "";
    private boolean useRotatingWindows = false;
    /**
     * Non-null switches LinkButtonUI to its close-and-reopen script branch; the peer only tests
     * this for null.
     */
    private String stCloseWindowName = null;
    private String stUrl = null;
    /**
     * "_blank" unless a constructor or setWindowName replaces it; the four-argument constructor
     * stores its argument as given, including null.
     */
    private String stWindowName = "_blank";
    /**
     * Each of these five flags becomes a yes or no window feature in the peer's window.open call;
     * all default to no.
     */
    private boolean bIsResizable = false;
    private boolean bIsScrollbar = false;
    private boolean bIsStatusbar = false;
    private boolean bIsMenubar = false;
    private boolean bIsToolbar = false;
    /**
     * -1 for either size means the peer leaves width or height out of the window features.
     */
    private int iHeight = -1;
    private int iWidth = -1;

    public LinkButton() {
        super();
    }

    public LinkButton(String text) {
        super();
        this.setText(text);
    }

    public LinkButton(String text,
                      String url,
                      String windowName) {
        this(text,
             null,
             url,
             windowName);
    }

    public LinkButton(ImageReference icon,
                      String url,
                      String windowName) {
        this(null,
             icon,
             url,
             windowName);
    }

    /**
     * Text or icon may be null; the three-argument constructors delegate here with the one they
     * lack set to null.
     */
    public LinkButton(String text,
                      ImageReference icon,
                      String stUrl,
                      String stWindowName) {
        super();
        this.setIcon(icon);
        this.setText(text);
        this.stUrl = stUrl;
        this.stWindowName = stWindowName;
    }

    /**
     * Parameters appended to the URL when a close window name is set.
     * @return String
     */
    public String getUrlParams() {
        return urlParams;
    }

    public void setUrlParams(String s) {
        this.urlParams = s;
    }

    public boolean isUseRotatingWindows() {
        return useRotatingWindows;
    }

    /**
     * If this property is set to true, the window name suffix alternates on each use so that a new window is opened
     * @param useRotatingWindows boolean
     */
    public void setUseRotatingWindows(boolean useRotatingWindows) {
        this.useRotatingWindows = useRotatingWindows;
    }

    public void setCloseWindowName(String stCloseWindowName) {
        this.stCloseWindowName = stCloseWindowName;
    }

    public String getCloseWindowName() {
        return this.stCloseWindowName;
    }

    /**
     * Same field as setUrl and getUrl.
     */
    public void setURL(String stUrl) {
        this.stUrl = stUrl;
    }

    public void setWindowName(String stWindowName) {
        this.stWindowName = stWindowName;
    }

    public int getHeight() {
        return iHeight;
    }

    public void setHeight(int iHeight) {
        this.iHeight = iHeight;
    }

    public int getWidth() {
        return iWidth;
    }

    public void setWidth(int iWidth) {
        this.iWidth = iWidth;
    }

    public void setStatusbar(boolean bIsStatusbar) {
        this.bIsStatusbar = bIsStatusbar;
    }

    public boolean isStatusbar() {
        return bIsStatusbar;
    }

    public void setMenubar(boolean bIsMenubar) {
        this.bIsMenubar = bIsMenubar;
    }

    public boolean isMenubar() {
        return bIsMenubar;
    }

    public void setToolbar(boolean bIsToolbar) {
        this.bIsToolbar = bIsToolbar;
    }

    public boolean isToolbar() {
        return bIsToolbar;
    }

    public void setResizable(boolean bIsResizable) {
        this.bIsResizable = bIsResizable;
    }

    public boolean isResizable() {
        return bIsResizable;
    }

    public void setScrollbar(boolean bIsScrollbar) {
        this.bIsScrollbar = bIsScrollbar;
    }

    public boolean isScrollbar() {
        return bIsScrollbar;
    }

    public String getUrl() {
        return this.stUrl;
    }

    public void setUrl(String stNewUrl) {
        this.stUrl = stNewUrl;
    }

    public String getWindowName() {
        return stWindowName;
    }
}
