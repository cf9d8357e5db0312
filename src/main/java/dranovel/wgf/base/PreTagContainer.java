/*
 * Component whose children render inside an HTML pre element; its width, -1 unless given to the
 * constructor, is read by PreTagContainerUI.
 */
package dranovel.wgf.base;

import java.io.Serializable;

import nextapp.echo.Component;

public class PreTagContainer extends Component implements Serializable {
  private int width = -1;

  public PreTagContainer() {
  }

  public PreTagContainer(int width) {
    this.width = width;
  }

  public int getWidth() {
    return width;
  }
}
