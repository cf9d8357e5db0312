package jjax.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.IndexedPanel;
import com.google.gwt.user.client.ui.SourcesTabEvents;
import com.google.gwt.user.client.ui.TabListener;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

public class BreadCrumNavController
    extends Composite implements NavigationChangeListener, TabListener {

  protected ComplexPanel _oHolderPanel = null;

  protected HorizontalPanel _oHeader = null;

  /**
   * The header sits at index 0 of the holder, so the displayed view is always at index 1.
   */
  protected int             _iBodyIndex = 1;

  protected boolean         _bViewHeader = false;

  /**
   * Null until the first navigation; afterwards holds one event per crum, oldest first, parallel
   * to the crum bar.
   */
  protected List            _oNavEventList = null;



  protected BreadCrumBar    _oCrumBar = null;

  public BreadCrumNavController() {
    _oCrumBar = new BreadCrumBar();
    _oHolderPanel = new VerticalPanel();
    _oHolderPanel.setWidth("100%");
    initWidget(_oHolderPanel);
    setStyleName("jjax-BreadCrumNavController");

    _oHeader = new HorizontalPanel();
    _oHeader.setVerticalAlignment( HorizontalPanel.ALIGN_MIDDLE );
    _oHeader.setWidth("100%");
    _oHolderPanel.add(_oHeader);
    _oHeader.setStyleName("jjax-BreadCrumNavControllerHeader");
    _oHeader.add(_oCrumBar);
    _oCrumBar.setWidth("100%");
    _oCrumBar.addTabListener(this);
  }

  // Implementation of NavigationChange interface
  public void onChangeNavigation(NavigationEvent event) {
    // The first call must carry a non-null event; it starts the history and shows its widget
    // without removing anything.
    if ( _oNavEventList == null ) {
      _oNavEventList = new ArrayList();
      _oNavEventList.add(event);
      AppBaseComposite oContainer = event.getWidget();
      // The runtime type name, together with the event name, identifies a view when searching
      // history.
      event.setEventType(GWT.getTypeName(oContainer));

      // listen for events emitted by the container
      oContainer.addNavigationChangeListener(this);
      // load the container into the screen
      _oHolderPanel.add(oContainer);
      // Initialized only after being added to the holder, so the widget is attached when it builds
      // its content.
      oContainer.onInitializeUI();
      _oCrumBar.addCrum(event.getEventName());
      return;
    }
    // A null event after the first call means go back one step.
    if ( event == null ) {
      // Request has come for a back operation.
      AppBaseComposite oCurrentWidget = null;

      // Only pick up the current body widget when exactly one body widget is loaded
      if (((IndexedPanel)_oHolderPanel).getWidgetCount()==_iBodyIndex+1) {
        oCurrentWidget = (AppBaseComposite)((IndexedPanel) _oHolderPanel).getWidget(_iBodyIndex);
      } // if ()

      // If the current widget implements the HideViewListener method, then ask it
      // if it lets this Nav Controller proceed. If not, then don't allow the
      // back operation to proceed
      if (oCurrentWidget != null) {
        if (oCurrentWidget instanceof HideViewListener) {
          if (!((HideViewListener)oCurrentWidget).onBeforeHideView()) return;
        } // if ( ... instance ... )
      } // if ()

      NavigationEvent oEventOfBreadCrum = null;

      // If there are more that one screen, go ahead.Else just ignore.
      if ( _oNavEventList.size() > 1 ) {
        _oCrumBar.removeLastCrum();
        AppBaseComposite oWidget = null;
        // A bread crum on the entry being left takes precedence over the previous entry's own
        // widget.
        BreadCrum oCrum = ( (NavigationEvent) _oNavEventList.get(_oNavEventList.size() - 1)).
            getBreadCrum();

        NavigationEvent oNavEvent = (NavigationEvent) _oNavEventList.get(_oNavEventList.size() - 2);
        if ( oCrum != null )
        	oWidget = oCrum.getWidget();
          else
          oWidget = oNavEvent.getWidget();
        _oNavEventList.remove( (_oNavEventList.size() - 1));
        // listen for events emitted by the container
        oWidget.addNavigationChangeListener(this);
        // load the container into the screen
        if ( oCurrentWidget != null )
        	_oHolderPanel.remove(oCurrentWidget);
        _oHolderPanel.add(oWidget);
        // The flag is set before onInitializeUI so the widget can read it while building.
        if (oNavEvent != null && oNavEvent.getBreadCrum() != null) oWidget.setPreviousStatePresent();
        oWidget.onInitializeUI();
      }
      return;
    }
    AppBaseComposite oContainer = event.getWidget();
    event.setEventType(GWT.getTypeName(oContainer));

    // check if widget of this type already exists in list
    // and set into if it does

    NavigationEvent oSearchEvent = null;
    int iIndex = -1;
    int iCount = _oNavEventList.size() -1;
    // Searches newest to oldest, so the latest matching entry wins.
    for (int i = iCount; i >= 0; i--) {
      oSearchEvent = (NavigationEvent) _oNavEventList.get(i);
      if ( oSearchEvent.getEventName().equals(event.getEventName()) &&
          oSearchEvent.getEventType().
          equals(event.getEventType())) {
        iIndex = i;
        break;
      } // if ( ... store in  place
    } // for

      // The view being replaced may veto before any history or crum changes.
      Widget oContainerWidget = ((IndexedPanel)_oHolderPanel).getWidget(_iBodyIndex);
      if (oContainerWidget instanceof HideViewListener) {
        if (!((HideViewListener)oContainerWidget).onBeforeHideView()) return;
      } // if ( ... instance of ... )

    if ( iIndex != -1 ) {
      // Example: 4 entries with a match at 1 remove entries 3, 2 and 1 and their crums; the new
      // event is then appended as entry 1.
      for (int i = iCount; i >= iIndex; i--) {
        _oNavEventList.remove(i);
        _oCrumBar.removeLastCrum();
      } // for
    } // if ( iIndex != -1 )

    _oNavEventList.add(event);

    _oHolderPanel.remove(((IndexedPanel)_oHolderPanel).getWidget(_iBodyIndex));
    // listen for events emitted by the container
    oContainer.addNavigationChangeListener(this);
    // load the container into the screen
    _oHolderPanel.add(oContainer);

    if (event.getBreadCrum() != null) oContainer.setPreviousStatePresent();
    oContainer.onInitializeUI();
    _oCrumBar.addCrum(event.getEventName());
  }

  public boolean onBeforeTabSelected(SourcesTabEvents sender,
                                     int tabIndex) {

    // Are we being asked to change the tab
    Widget oContainerWidget = null;
    // Only a single loaded body view is consulted; its veto cancels the crum selection.
    if (((IndexedPanel)_oHolderPanel).getWidgetCount() == _iBodyIndex + 1)
      oContainerWidget = ((IndexedPanel)_oHolderPanel).getWidget(_iBodyIndex);
    if (oContainerWidget != null) {
      if (oContainerWidget instanceof HideViewListener) {
        if (!((HideViewListener)oContainerWidget).onBeforeHideView()) return false;
      } // if ( ... instance of ... )
    } // if ( oContainerWidget != null )
    return true;
  }

  public void onTabSelected(SourcesTabEvents sender, int tabIndex) {
    // remove the widgets after
    int iLastIndex = _oNavEventList.size() - 1;
    NavigationEvent oFirstEvent = null;
    // tabIndex is the zero-based crum position; every later entry is dropped with its crum.
    // Example: 4 entries and tabIndex 1 remove entries 3 and 2.
    for (int i = iLastIndex; i > tabIndex; i--) {
      // Ends holding the lowest removed entry, the one just after the selected view.
      oFirstEvent = (NavigationEvent) _oNavEventList.remove(i);
      _oCrumBar.removeLastCrum();
    } // for

    AppBaseComposite oWidget = null;
    int iIndex = _oNavEventList.size() - 1;

    NavigationEvent oNavEvent = (NavigationEvent) _oNavEventList.get(iIndex);
    // If that entry has a bread crum, the view is rebuilt from it; otherwise the selected event's
    // widget is reused.
    if (oFirstEvent != null && oFirstEvent.getBreadCrum() != null) {
      oWidget = oFirstEvent.getBreadCrum().getWidget();
    } // if ( ... Bread Crum ...
    else
      oWidget = oNavEvent.getWidget();
    Widget oContainerWidget = null;
    if (((IndexedPanel)_oHolderPanel).getWidgetCount() == _iBodyIndex + 1)
      oContainerWidget = ((IndexedPanel)_oHolderPanel).getWidget(_iBodyIndex);
    if (oContainerWidget != null) _oHolderPanel.remove(oContainerWidget);
    oWidget.addNavigationChangeListener(this);
    _oHolderPanel.add(oWidget);
    if (oNavEvent.getBreadCrum() != null) oWidget.setPreviousStatePresent();
    oWidget.onInitializeUI();
  }

}
