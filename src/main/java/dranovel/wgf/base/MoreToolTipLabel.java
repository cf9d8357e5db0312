/*
 * LinkButton that shows its text followed by "..", shortened when a maximum size is given, with
 * the given tooltip.
 */
package dranovel.wgf.base;

public class MoreToolTipLabel
    extends LinkButton {
  //---------------------------------------------------------
  private int _iMaxTextSize = -1;

  //---------------------------------------------------------
  public MoreToolTipLabel(String text, String toolTip) {
    super();
    this.initUI(text, toolTip);
  }

  public MoreToolTipLabel(String text, String toolTip,
                          int iMaxTextSize) {
    super();
    this._iMaxTextSize = iMaxTextSize;
    this.initUI(text, toolTip);
  }

  //---------------------------------------------------------
  private void initUI(String text,
                      String toolTip) {
    // Example: max 5 and "Hello world" show "Hello.."; with the default -1 or shorter text, the
    // whole text is shown followed by "..". Text must not be null.
    if(this._iMaxTextSize != -1 && text.length() > this._iMaxTextSize) {
      this.setText(text.substring(0, this._iMaxTextSize)+"..");
    }
    else {
      this.setText(text+"..");
    }
    // A null tooltip leaves the inherited tooltip unset.
    if (toolTip != null) {
      this.setToolTipText(toolTip);
    }
  }
}
