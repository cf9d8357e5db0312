/*
 * Zero-width div panel whose only effect is a fixed vertical gap of the given pixel height; for
 * example, new VerticalStrut(12) gets a height of 12px.
 */
package jjax.client.ui;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.SimplePanel;

public class VerticalStrut extends SimplePanel
{
    private VerticalStrut() {}

    public VerticalStrut(int i_iHeight)
    {
        super(DOM.createDiv());
        DOM.setStyleAttribute(getElement(), "width", Integer.toString(0) + "px");
        DOM.setStyleAttribute(getElement(), "height", Integer.toString(i_iHeight) + "px");
    }
}
