package jjax.client.ui;

import com.google.gwt.user.client.ui.SimplePanel;

/**
 * Plain SimplePanel subclass.
 */
public class LightSimplePanel extends SimplePanel {

}
