package jjax.client.ui;

import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.IndexedPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Simple GUI navigation controller. For Popup and tree context used to display
 * page before/after both.
 * 
 * Number of items is linear.
 * 
 */
public class SimpleNavController extends Composite implements NavigationChangeListener {

  protected ComplexPanel _oHolderPanel = null;
  protected HorizontalPanel _oHeader = null;
  /**
   * This is 1 when a header occupies slot 0 of the holder panel, and 0 otherwise.
   */
  protected int _iBodyIndex = 0;
  protected boolean _bViewHeader = false;
  private BreadCrum _oPrevViewBreadCrum = null;

  /**
   * No nav panel header
   */
  public SimpleNavController() {
    super();
    this.initController();
  }

  /**
   * Optional header for nav panel
   * TIP: the similar functionality of window title must be supported in
   * parents.
   * 
   * @param bViewHeader
   */
  public SimpleNavController(boolean bViewHeader) {
    // this() builds the holder panel first, so the header always becomes widget 0.
    this();
    this._bViewHeader = bViewHeader;
    if (this._bViewHeader) {
      this._oHeader = new HorizontalPanel();
      this._oHeader.setVerticalAlignment(HorizontalPanel.ALIGN_MIDDLE);
      this._oHeader.setWidth("100%");
      this._oHeader.setStyleName("jjax-SimpleNavControllerHeader");
      this._oHeader.add(new HTML(""));
      this._oHolderPanel.add(this._oHeader);
      this._iBodyIndex = 1;
    }
  }

  private void initController() {
    this._oHolderPanel = new VerticalPanel();
    this._oHolderPanel.setWidth("100%");
    initWidget(this._oHolderPanel);
    this.setStyleName("jjax-SimpleNavController");
  }

  /**
   * Called by dispatcher to forward/back navigation into controller:
   * <li>back (null event): to the previous bread crum view
   * <li>forward: to created child
   */
  @Override
  public void onChangeNavigation(NavigationEvent oEvent) {
    AppBaseComposite oOldChild = null;
    // An old child exists only when the holder has exactly the optional header plus one body. The
    // body is assumed to be an AppBaseComposite.
    if (((IndexedPanel) this._oHolderPanel).getWidgetCount() == (this._iBodyIndex + 1)) {
      oOldChild = (AppBaseComposite) ((IndexedPanel) this._oHolderPanel).getWidget(this._iBodyIndex);
    }
    // Inspect if current view allows or not to leave it
    if (oOldChild != null && oOldChild instanceof HideViewListener) {
      // A veto leaves the current view and the bread crum chain unchanged.
      if (!((HideViewListener) oOldChild).onBeforeHideView()) {
        return;
      }
    }
    // move forward or backwards
    AppBaseComposite oNewChild = null;
    // null event means backward navigation
    if (oEvent == null) {
      // Refresh at back call
      if (this._oPrevViewBreadCrum != null) {
        // A back step with no bread crum does nothing after the veto check. Example: after forward
        // events with crums A then B, the chain is B then A. Back shows B's widget and leaves A as
        // the latest crum.
        oNewChild = this._oPrevViewBreadCrum.getWidget();

        // Step back one crum
        if (this._oPrevViewBreadCrum.getPrevious() != null) {
          this._oPrevViewBreadCrum = this._oPrevViewBreadCrum.getPrevious();
        } else {
          this._oPrevViewBreadCrum = null;
        }

        // The new child reports its own navigation back to this controller.
        oNewChild.addNavigationChangeListener(this);
        // switch panels
        if (oOldChild != null) {
          this._oHolderPanel.remove(oOldChild);
        }
        this._oHolderPanel.add(oNewChild);
        // mark for old panels that previous call state is present.
        if (this._oPrevViewBreadCrum != null) {
          // The view is flagged as having previous state only while older crums remain.
          oNewChild.setPreviousStatePresent();
        }
        // Initialize the view
        oNewChild.onInitializeUI();
      }
    } else {
      // getWidget also fills the event name from the view when none was given.
      oNewChild = oEvent.getWidget();
      // forward nav listener - this
      oNewChild.addNavigationChangeListener(this);
      // eliminate Old child
      if (oOldChild != null) {
        this._oHolderPanel.remove(oOldChild);
      }
      // add new to UI
      this._oHolderPanel.add(oNewChild);
      // remember current call
      if (oEvent.getBreadCrum() == null) {
        // An event without a bread crum clears the whole history.
        this._oPrevViewBreadCrum = null;
      } else {
        if (this._oPrevViewBreadCrum == null) {
          // The new crum links to the old chain, so each forward step with a crum adds one level
          // to go back through.
          this._oPrevViewBreadCrum = oEvent.getBreadCrum();
        } else if (this._oPrevViewBreadCrum != null) {
          // Old call becomes previous call state now
          BreadCrum oPrevCall = this._oPrevViewBreadCrum;
          // Set new call
          this._oPrevViewBreadCrum = oEvent.getBreadCrum();
          // Link saved previous call
          this._oPrevViewBreadCrum.setPrevious(oPrevCall);
        }
      }
      // The view is flagged whenever any crum is held, including the one just stored.
      if (this._oPrevViewBreadCrum != null) {
        oNewChild.setPreviousStatePresent();
      }
      // Initialize the view
      oNewChild.onInitializeUI();
    }

  }

}
