/*
 * ContentPane carrying a one-shot flag that NoUpdateContentPaneUI reads and clears to skip a
 * single update.
 */
package dranovel.wgf.base;

import nextapp.echo.ContentPane;

public class NoUpdateContentPane
    extends ContentPane {
  private boolean _bIsSuspendUpdate = false;

  public boolean isSuspendUpdate() {
    return _bIsSuspendUpdate;
  }

  public void setSuspendUpdate(boolean bSuspend) {
    this._bIsSuspendUpdate = bSuspend;
  }
}
