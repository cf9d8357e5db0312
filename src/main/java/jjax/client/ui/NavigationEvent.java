package jjax.client.ui;

/**
 * Common event for tree and list naviagation. Having name displayable, the new
 * instance and event controller to add
 */

public abstract class NavigationEvent {
  private String _stName = null;
  private String _stEventType = null;
  private BreadCrum _oBreadCrum = null;

  public NavigationEvent() {

  }

  /**
   * Constructor for the case when no bread crum needed and there is no restore
   * scenario
   * 
   * @param stName
   */
  public NavigationEvent(String stName) {
    this._stName = stName;
  }

  /**
   * Breadcrum based constructor. In this case the name is taken from the
   * requested view
   * 
   * @param oBreadCrumExternalizer
   */
  public NavigationEvent(BreadCrumExternalizer oBreadCrumExternalizer) {
    // The name stays null until getWidget fills it from the view.
    this._oBreadCrum = oBreadCrumExternalizer.externalizeBreadCrum();
  }

  /**
   * In case when we need both name and breadcrum
   * 
   * @param stName
   * @param oBreadCrumExternalizer
   */
  public NavigationEvent(String stName, BreadCrumExternalizer oBreadCrumExternalizer) {
    this._stName = stName;
    this._oBreadCrum = oBreadCrumExternalizer.externalizeBreadCrum();
  }

  /**
   * This may be null until getWidget has run, if no name was given.
   */
  final public String getEventName() {
    return this._stName;
  }

  final public String getEventType() {
    return this._stEventType;
  }

  final public void setEventType(String stEventType) {
    this._stEventType = stEventType;
  }

  final public BreadCrum getBreadCrum() {
    return this._oBreadCrum;
  }

  final public AppBaseComposite getWidget() {
    // requestedView runs on every call, but the name is filled only on the first call that finds
    // it null.
    AppBaseComposite oResWidget = this.requestedView();
    if (this._stName == null) {
      // Call to localizable override only now, after construction
      this._stName = oResWidget.getBreadCrumName();
    }
    return oResWidget;
  }

  // Derived responsibility
  protected abstract AppBaseComposite requestedView();

}
