/*
 * HTML heading label whose style, and for full-width titles its width, is fixed at construction.
 */
package jjax.client.ui;

import com.google.gwt.user.client.ui.HTML;

public class AppTitleLabel extends HTML {

  private boolean _bEnabled = true;

  /**
   * Being private, this constructor forces callers to supply a title.
   */
  private AppTitleLabel() {
    // Do nothing
  }

  public AppTitleLabel(String stTitle) {
    super(stTitle);
    setStyleName("jjax-AppTitleLabel");
  }


  public AppTitleLabel(String stTitle, boolean bFullWidth) {
    super(stTitle);
    // Full width picks the centred style with 100% width; otherwise the plain title style is used.
    if (bFullWidth) {
        setStyleName("jjax-AppTitleLabel-center");
        setWidth("100%");
    }
    else{
    	setStyleName("jjax-AppTitleLabel");
    }
  }
}
