package jjax.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * The container for the views. The content is loaded lazily: it is not created
 * until the container is first made visible. <br>
 * Example: the user opens tab panel but didn't move to second tab => then
 * LazyContainer at index 0 has its content created but the one at index 1
 * has not created its content yet.
 * 
 * The content of the lazy widget can be destroyed or preserved just hidden.
 *
 */
public abstract class LazyContainer extends Composite {
  
  /**
   * saves the content of the container on hiding 
   */
  public static final int PRESERVE_ON_HIDE = 0;
  /**
   * refresh when the container becomes visible
   */
  public static final int PRESERVE_ON_HIDE_AND_REFRESH_ON_VISIBLE = 1;
  /**
   * Cleanup the content on hide completely
   */
  public static final int DESTROY_ON_HIDE = 2;

  /**
   * Operation mode: pesistent or destructive
   */
  protected int _iMode = PRESERVE_ON_HIDE;
  /**
   * Null means the body has not been built yet. It is null again after a destroying unload.
   */
  protected Widget _oWidgetChild = null;
  protected VerticalPanel _oLazyPanel = new VerticalPanel();
  protected FlowPanel _oHeader = null;
  /**
   * This is where the body sits in _oLazyPanel: 0 with no header, 1 when a subclass adds a header
   * first.
   */
  protected int _iBodyIndex = 0;
  protected boolean _bViewHeader = false;

  /**
   * Creates container in PRESERVE_ON_HIDE mode
   */
  public LazyContainer() {
    this.initWidget(this._oLazyPanel);

    this._oLazyPanel.setVerticalAlignment(VerticalPanel.ALIGN_TOP);
    this._oLazyPanel.setStyleName("jjax-LazyContainer");
    this._oLazyPanel.setSpacing(0);
    this._oLazyPanel.setWidth("100%");
    this._oLazyPanel.setHeight("100%");
  }

  /**
   * Creates container with the given mode
   * 
   * @param iMode
   */
  public LazyContainer(int iMode) {
    this();
    // The mode is set after this(), which has already built the panel.
    this._iMode = iMode;
  }

  /**
   * Derived classes build body here
   * 
   * @return the body widget
   */
  abstract protected Widget onMadeVisible();

  /**
   * Called each time after the window becomes visible (i.e. this is active
   * child of parent container)
   */
  public final void performLoad() {
    // Only the first load, or the first one after a destroying unload, builds the body. Later
    // loads only refresh, and only in refresh mode.
    if (this._oWidgetChild == null) {
      // create body,setup panel cached reference
      this._oWidgetChild = this.onMadeVisible();
      this._oLazyPanel.add(_oWidgetChild);
      // The body cell takes the full height of the container.
      this._oLazyPanel.setCellHeight(_oWidgetChild, "100%");
      if (this._oWidgetChild instanceof AppBaseComposite) {
        ((AppBaseComposite) this._oWidgetChild).onInitializeUI();
      }

    } else {
      // call refresh
      if (this._iMode == PRESERVE_ON_HIDE_AND_REFRESH_ON_VISIBLE
          && _oWidgetChild instanceof RefreshViewListener) {
        ((RefreshViewListener) this._oWidgetChild).onRefreshView();
      }
    }
  }

  /**
   * Called when the container gets hidden.
   * 
   * @return <code>false</code> if the child vetoed hiding
   */
  public final boolean performUnload() {
    // A veto returns before any removal, so the body stays intact in every mode.
    if (_oWidgetChild != null && _oWidgetChild instanceof HideViewListener) {
      if (!((HideViewListener) this._oWidgetChild).onBeforeHideView()) {
        return false;
      }
    }
    // For PRESERVE* modes nothing to do further
    if (this._iMode == PRESERVE_ON_HIDE || this._iMode == PRESERVE_ON_HIDE_AND_REFRESH_ON_VISIBLE) {
      return true;
    }
    // Other meant destroyal mode
    if (this._oWidgetChild != null) {
      // Removal is by _iBodyIndex, so a header at index 0 is kept.
      this._oLazyPanel.remove(_oLazyPanel.getWidget(this._iBodyIndex));
    }
    // Resetting the field makes the next performLoad call onMadeVisible again.
    this._oWidgetChild = null;
    return true;
  }

}
