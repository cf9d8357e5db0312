/*
 * Base for navigable screens. Subclasses build their UI in onInitializeUI, a one-way flag marks
 * that earlier state is present, and NavigationEvents passed to fireChangeNavigation go to every
 * registered listener. The breadcrumb controller registers itself as a listener and sets the flag
 * before calling onInitializeUI.
 */
package jjax.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AppBaseComposite extends Composite {

  private List _oListenerList = null;
  private boolean _bIsPreviousStatePresent = false;

  public final boolean isPreviousStatePresent(){
    return _bIsPreviousStatePresent;
  }

  public final void setPreviousStatePresent(){
    // Nothing in this class clears the flag once it is set.
    _bIsPreviousStatePresent = true;
  }

  public void initWidget(Widget widget) {
    super.initWidget(widget);
    // Adds the base style name to whatever styles the wrapped widget already has.
    widget.addStyleName("jjax-AppBaseComposite");
  }

// Override this to override default behavior
  public String getBreadCrumName(){
    // null means the screen supplies no breadcrumb name of its own.
    return null;
  }

  protected abstract void onInitializeUI();

  public void addNavigationChangeListener(NavigationChangeListener listener){
    // The list is created lazily, so firing before any registration simply returns.
    if (_oListenerList==null) _oListenerList = new ArrayList();
    _oListenerList.add(listener);
  }

  public void fireChangeNavigation(NavigationEvent event){
    if (_oListenerList==null) return;
    // Listeners run in registration order, and a listener added twice is called twice.
    for(Iterator i = _oListenerList.iterator();i.hasNext();){
      NavigationChangeListener listener = (NavigationChangeListener) i.next();
      listener.onChangeNavigation(event);
    }
  }
}
