package jjax.client.ui;

import com.google.gwt.user.client.ui.StackPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Stack panel calling load/unload actions of LazyContainer items on stack
 * change.
 * 
 */
public class SmartStackPanel extends StackPanel {

  /**
   * This is -1 until the first stack has been shown.
   */
  private int _iPreviousIndex = -1;

  @Override
  public void showStack(int iStackIndex) {
    // Showing the stack that is already shown skips the unload and load.
    if (iStackIndex == this._iPreviousIndex) {
      return;
    }
    // no previous stack at first call
    if (this._iPreviousIndex != -1) {
      // A veto from performUnload is ignored, and the stack still changes.
      Widget oPrevStackItem = this.getWidget(this._iPreviousIndex);
      if (oPrevStackItem instanceof LazyContainer) {
        ((LazyContainer) oPrevStackItem).performUnload();
      }
    }
    // Load the newly shown stack
    Widget oStackItem = this.getWidget(iStackIndex);
    if (oStackItem instanceof LazyContainer) {
      ((LazyContainer) oStackItem).performLoad();
    }
    // The index is recorded before super.showStack, so the next call unloads this stack.
    this._iPreviousIndex = iStackIndex;
    super.showStack(iStackIndex);
  }

}
