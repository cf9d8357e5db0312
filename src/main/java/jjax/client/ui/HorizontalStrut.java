package jjax.client.ui;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.Widget;

/**
 * Pixel based hortizontal strut
 */
public class HorizontalStrut  extends Widget {

	private HorizontalStrut() {}

  /**
   * Width is in pixels; 20 becomes the style value 20px.
   */
  public HorizontalStrut( int iWidth ) {

    // Create a <span> element (a simple inline container).
    Element spanElem = DOM.createSpan();

    // Use setElement to specify the widget's original element.
    setElement(spanElem);

    // Set the width in pixels.
    DOM.setStyleAttribute(spanElem, "width", Integer.toString( iWidth ) + "px");
    DOM.setStyleAttribute(spanElem, "display", "inline-block");
  }

}
