package jjax.client.ui;

/**
 * LazyContainer calls onRefreshView only in PRESERVE_ON_HIDE_AND_REFRESH_ON_VISIBLE mode, and only
 * on loads after the body exists.
 */
public interface RefreshViewListener {
  /**
   * Event when the window becomes visible from hidden state
   */
  public void onRefreshView();
}
