package jjax.client.ui;

import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;

/**
 * Class with static methods for creating spacing strut
 *
 */
public class StrutUtil {
  // Can't instantiate
  private StrutUtil() {

  }
  /**
   * Create HTML holder for horizontal spacing
   * @param nSize
   * @return
   */
  public static Widget createHStrut(int nSize) {
    // nSize is written into the style as pixels, so 10 gives width:10px.
    return new HTML("<span style='display:inline-block;width:" + nSize + "px'></span>");
  }
  /**
   * Create HTML holder for vertical spacing
   * @param nSize
   * @return
   */
  public static Widget createVStrut(int nSize) {
    // nSize is written into the style as pixels, so 10 gives height:10px.
    return new HTML("<div style='height:" + nSize + "px'></div>");
  }
}
