package jjax.client.ui;

/**
 * Interface for forward/back navigation events
 *
 */
public interface NavigationChangeListener {
  /**
   * Navigation event fired 
   * 
   * @param event
   */
  public void onChangeNavigation(NavigationEvent event);
}
