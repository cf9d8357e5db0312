/*
 * Lays out a SmartStackPanel on the left and a vertical content panel on the right inside one
 * horizontal panel. Callers reach both through the getters to fill the stack and the content area.
 */
package jjax.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Implements navigation front end: stack panel beside a content container
 * 
 */
public class StackNavController extends Composite {

  protected HorizontalPanel _oHolderPanel = null;
  protected SmartStackPanel _oStackPanel = new SmartStackPanel();
  protected VerticalPanel _oContainerPanel = new VerticalPanel();

  public StackNavController() {
    this._oHolderPanel = new HorizontalPanel();
    this._oHolderPanel.setWidth("100%");
    this._oHolderPanel.setHeight("100%");
    this._oHolderPanel.setSpacing(5);
    this.initWidget(this._oHolderPanel);

    this.setStyleName("jjax-StackNavController");
    this._oContainerPanel.setStyleName("jjax-StackNavController-container");

    this._oHolderPanel.add(this._oStackPanel);
    // The stack cell is stretched only in height, so its width follows its content.
    this._oHolderPanel.setCellHeight(_oStackPanel, "100%");

    this._oHolderPanel.add(this._oContainerPanel);
    // The content cell takes the full width, leaving the stack panel whatever width remains.
    this._oHolderPanel.setCellWidth(_oContainerPanel, "100%");
    this._oHolderPanel.setCellHeight(_oContainerPanel, "100%");

  }

  /**
   * Getter
   * 
   * @return
   */
  public SmartStackPanel getSmartStackPanel() {
    return this._oStackPanel;
  }

  public VerticalPanel getContainerPanel() {
    return this._oContainerPanel;
  }

}
