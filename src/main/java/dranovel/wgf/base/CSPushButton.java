/*
 * Push button that carries a target window name, an optional URI and pop-up window settings: size
 * and whether the resizable, scrollbar, status bar, menu bar and toolbar options are on. The class
 * only stores these values. All options start off, and both sizes start at -1 until set.
 */
package dranovel.wgf.base;

import echopoint.PushButton;

public class CSPushButton extends PushButton {

    /**
     * Given at construction and never changed afterwards, since no setter exists.
     */
    private String _stTargetWinName = null;

    private String _stURI = null;

    // For pop up menus only :
    private boolean bIsResizable = false;

    private boolean bIsScrollbar = false;

    private boolean bIsStatusbar = false;

    private boolean bIsMenubar = false;

    private boolean bIsToolbar = false;

    private int iHeight = -1;

    private int iWidth = -1;

    /**
     * Private, so every button is built with a label and a target window name.
     */
    private CSPushButton() {
        super();
    }

    public CSPushButton(String stLabel, String stTarget, String stURI) {

        super(stLabel);
        _stTargetWinName = stTarget;
        _stURI = stURI;
    }

    /**
     * Leaves the URI null until setURI is called.
     */
    public CSPushButton(String stLabel, String stTarget) {

        super(stLabel);
        _stTargetWinName = stTarget;
    }

    public void setURI(String stURI) {
        _stURI = stURI;
    }

    public String getURI() {
        return _stURI;
    }

    public String getTargetWinName() {
        return _stTargetWinName;
    }

    // For pop up menus only :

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


}
