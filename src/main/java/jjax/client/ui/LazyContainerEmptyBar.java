package jjax.client.ui;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;

/**
 * Lazy container with header for the child view
 * 
 */
public abstract class LazyContainerEmptyBar extends LazyContainer {

  public LazyContainerEmptyBar() {
    super();
    this.setupHeader();
  }

  public LazyContainerEmptyBar(int iMode) {
    super(iMode);
    this.setupHeader();
  }

  private void setupHeader() {
    this._oHeader = new FlowPanel();
    this._oHeader.setStyleName("jjax-LazyContainerHeader");
    // non-empty content keeps the header height
    this._oHeader.add(new HTML(" "));
    this._oLazyPanel.add(_oHeader);
    // The header fills slot 0 before any body exists, so the body always lands at index 1. Destroy
    // mode then removes only the body.
    this._iBodyIndex = 1;
  }

}
