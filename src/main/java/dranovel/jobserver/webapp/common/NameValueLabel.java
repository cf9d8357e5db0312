/*
 * Shows a name and a value side by side as two cells of a one-row bordered grid, with the name
 * cell shaded. Callers change the value through setText and getText and the name through setName,
 * and both labels stay in place.
 */
package dranovel.jobserver.webapp.common;

import nextapp.echo.Color;
import nextapp.echo.Container;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;

public class NameValueLabel extends Container {

  public final static Color BG_COLOR = new Color(0xEEEEEE);
  private Label _oValueLabel = null;
  private Label _oNameLabel = null;
  private Grid _oLayoutGrid = null;

  /**
   * Both shorter constructors pass empty strings for the missing parts.
   */
  public NameValueLabel() {
    this("", "");
  }

  public NameValueLabel(String stName) {
    this(stName, "");
  }

  public NameValueLabel(String stName, String stValue) {

    _oValueLabel = new Label();
    _oValueLabel.setText(stValue);
    _oNameLabel = null;
    _oLayoutGrid = new Grid();
    _oLayoutGrid.setBorderColor(Color.LIGHTGRAY);
    _oLayoutGrid.setBorderSize(1);
    _oNameLabel = new Label();
    _oNameLabel.setText(stName);

    // NAMES
    int iRow = 0;
    int iCol = 0;
    // Column 0 holds the name on the BG_COLOR shade and column 1 holds the value. Neither cell
    // wraps, and each has 3-pixel insets.
    Grid.Cell gridCell = _oLayoutGrid.add(iCol++, iRow, _oNameLabel);
    gridCell.setLineWrap(false);
    gridCell.setInsets(new Insets(3));
    gridCell.setBackground(BG_COLOR);

    // VALUES
    gridCell = _oLayoutGrid.add(iCol++, iRow, _oValueLabel);
    gridCell.setLineWrap(false);
    gridCell.setInsets(new Insets(3));

    add(_oLayoutGrid);
  }

  public void setText(String stValue) {
    _oValueLabel.setText(stValue);
  }

  public String getText() {
    return _oValueLabel.getText();
  }

  public void setName(String stName) {
    _oNameLabel.setText(stName);
  }

}
