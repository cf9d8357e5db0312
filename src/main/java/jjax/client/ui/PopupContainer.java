package jjax.client.ui;

import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.DockPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Dialog showing a composite with a close button
 *
 */
public class PopupContainer extends DialogBox implements ClickListener {

  /**
   * Prohibits instantiation without params
   */
  @SuppressWarnings("unused")
  private PopupContainer() {
  }

  public PopupContainer(AppBaseComposite oComposite) {
    // assure initialized
    oComposite.onInitializeUI();
    // The dialog itself is the click listener, so the button ends in onClick and hides the dialog.
    JButton oButton = new JButton("Close", this);
    DockPanel oDockPanel = new DockPanel();
    oDockPanel.setSpacing(4);
    oDockPanel.add(oButton, DockPanel.SOUTH);
    oDockPanel.add(oComposite, DockPanel.CENTER);
    // The close button sits at the bottom right, under the composite.
    oDockPanel.setCellHorizontalAlignment(oButton, DockPanel.ALIGN_RIGHT);
    oDockPanel.setCellWidth(oComposite, "100%");
    // make pop up displayable in full width
    oDockPanel.setWidth("100%");
    // DialogBox holds one widget, so the dock panel wraps both the button and the composite.
    this.add(oDockPanel);
  }

  /**
   * Click on popup's close button
   */
  public void onClick(Widget sender) {
    this.hide();
  }

}
