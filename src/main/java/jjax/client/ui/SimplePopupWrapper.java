package jjax.client.ui;

/**
 * Wrapper of SuspendGuiPanel enabling use of single static instance
 * 
 */
public abstract class SimplePopupWrapper {

  /**
   * Invoked each time before a call to work with popup
   * 
   * @return
   */
  public abstract SuspendGuiPanel getPopup();
}
