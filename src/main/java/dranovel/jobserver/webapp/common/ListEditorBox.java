/*
 * Builds a titled editor for a short list of strings. The parts are a list box backed by a
 * DefaultListModel, a Remove button under it, and an Add button beside a text field, all inside a
 * group box that can sit behind a Hide/Show check box. Callers set options through the setters and
 * then call initialize, which lays out the widgets using those values. updateModel loads entries
 * from a delimited string or a model, and getModelAsBlobString joins them back. actionPerformed
 * edits the shared model, sets the change flag and forwards add and remove events to the parent
 * listener.
 */
package dranovel.jobserver.webapp.common;

import echopoint.GroupBox;
import echopoint.PushButton;

import java.util.ArrayList;
import java.util.StringTokenizer;

import nextapp.echo.CheckBox;
import nextapp.echo.Container;
import nextapp.echo.DefaultListModel;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.ListBox;
import nextapp.echo.ListModel;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

/**
 * A titled group box holding an editable list of text entries, with add and
 * remove buttons and an optional hide/show check box.
 */
public class ListEditorBox extends Container implements ActionListener {

  private Grid layGrid = null;
  private String _stTitle = null;
  private ListBox _oAlertEmailBox = new ListBox();
  private DefaultListModel _oModel = null;
  private TextField _oAddAlertField = new TextField();
  private PushButton _oAddAlertBtn = new PushButton("Add");
  private PushButton _oRmvAlertBtn = new PushButton("Remove");
  /**
   * Receives each add or remove event after this box has handled it.
   */
  private ActionListener _oParentListener = null;
  /**
   * Becomes true after an add or remove and is reset by either updateModel, so isChange reports
   * edits since the last load.
   */
  private boolean _bIsChange = false;
  private Font _oListBoxFont = null; // inheret SystemDefot
  private CheckBox _oHideShowCBox = null;
  private boolean _bEnableHideShowCBox = false;
  /**
   * Add is refused once the model holds this many entries.
   */
  private int _iBoxMaxSavableRows = 5;
  private int _iBoxVisibleRowCount = 5;
  private int _iBoxWidth = 95;
  private int _iAddTextBoxColumns = 70;
  /**
   * Prefixed to the Add and Remove action commands, giving "leb-add" and "leb-remove" by default.
   */
  private String _stActionCmdPrefix = "leb";

  /**
   * Leaves the model null and builds no widgets.
   */
  private ListEditorBox() {
  };

  /**
   * Starts with an empty model but builds no widgets, so initialize must be called before the box
   * is shown.
   */
  public ListEditorBox(String stTitle, ActionListener oParentListener) {
    _stTitle = stTitle;
    _oParentListener = oParentListener;
    _oModel = new DefaultListModel();
  }

  /**
   * Each call adds another layout grid to this container.
   */
  public void initialize() {
    createWidgets();
  }

  /**
   * These setters only store values that createWidgets reads, so they take effect only when called
   * before initialize.
   */
  public void setActionCmdPrefix(String s) {
    _stActionCmdPrefix = s;
  }

  public void setEnableHideShowCheckBox(boolean b) {
    _bEnableHideShowCBox = b;
  }

  public void setBoxMaxRowsSavable(int i) {
    _iBoxMaxSavableRows = i;
  }

  public void setBoxMaxRowsVisible(int i) {
    _iBoxVisibleRowCount = i;
  }

  public void setListBoxFont(Font font) {
    _oListBoxFont = font;
  }

  public void setBoxWidth(int i) {
    _iBoxWidth = i;
  }

  public void setAddTextFieldColumnCount(int iColumns) {
    _iAddTextBoxColumns = iColumns;
  }

  /**
   * Builds the widgets at once, so only the defaults apply to the settings not passed in.
   */
  private ListEditorBox(String stTitle, int iMaxRows, DefaultListModel model,
                        ActionListener oParentListener) {

    _stTitle = stTitle;
    _iBoxMaxSavableRows = iMaxRows;
    _oModel = model;
    _oParentListener = oParentListener;
    createWidgets();
  }

  /**
   * Splits the data exactly as updateModel does, then builds the widgets at once.
   */
  private ListEditorBox(String stTitle, int iMaxRows,
                        String stModelData, String sDelimiters) {

    _stTitle = stTitle;
    _iBoxMaxSavableRows = iMaxRows;
    DefaultListModel model = null;
    if (stModelData != null && stModelData.trim().length() != 0) {
      ArrayList array = new ArrayList();
      StringTokenizer tokenizer = new StringTokenizer(stModelData, sDelimiters);
      while (tokenizer.hasMoreTokens()) {
        array.add(tokenizer.nextToken());
      }
      Object[] oAddresses = array.toArray();
      model = new DefaultListModel(oAddresses);
    }
    else {
      model = new DefaultListModel();
    }

    _oModel = model;
    createWidgets();
  }

  /**
   * Each character of sDelimiters splits entries and tokens are not trimmed, so "a, b;c" with ",;"
   * gives "a", " b" and "c". Null or blank data gives an empty list.
   */
  public void updateModel(String stModelData, String sDelimiters) {
    DefaultListModel model = null;
    if (stModelData != null && stModelData.trim().length() != 0) {
      ArrayList array = new ArrayList();
      StringTokenizer tokenizer = new StringTokenizer(stModelData, sDelimiters);
      while (tokenizer.hasMoreTokens()) {
        array.add(tokenizer.nextToken());
      }
      Object[] oAddresses = array.toArray();
      model = new DefaultListModel(oAddresses);
    }
    else {
      model = new DefaultListModel();
    }

    _oModel = model;
    _oAlertEmailBox.setModel(_oModel);
    _bIsChange = false;
  }

  /**
   * Keeps the given model object itself, so later adds and removes change that caller's model in
   * place.
   */
  public void updateModel(DefaultListModel model) {
    _oModel = model;
    _oAlertEmailBox.setModel(_oModel);
    _bIsChange = false;
  }

  /**
   * Stacks the list in row 0, Remove in row 1, and Add with its text field in row 2 of the inner
   * grid.
   */
  private void createWidgets() {

    _oAddAlertField.setColumns(_iAddTextBoxColumns);
    Grid oMainGrid = new Grid();
    add(oMainGrid);
    GroupBox oMainBox = new GroupBox();
    oMainBox.setTitle(_stTitle);
    oMainBox.setInsets(new Insets(10, 5));
    oMainGrid.add(0, 0, oMainBox);

    // With hide/show enabled, the check box sits above the inner grid, which starts hidden until
    // the box is ticked.
    if (_bEnableHideShowCBox) {
      _oHideShowCBox = new CheckBox("Hide/Show");
      _oHideShowCBox.addActionListener(this);
      oMainBox.add(_oHideShowCBox);
    }

    this.layGrid = new Grid();
    Grid.Cell gridCell = null;
    oMainBox.add(layGrid);
    layGrid.setCellMargin(5);
    int iCol = 0;
    int iRow = -1;
    if (_bEnableHideShowCBox) {
      layGrid.setVisible(false);
    }

    if (_oListBoxFont != null) {
      _oAlertEmailBox.setFont(_oListBoxFont);
    }
    _oAlertEmailBox.setWidthUnits(2);
    _oAlertEmailBox.setWidth(_iBoxWidth);
    _oAlertEmailBox.setVisibleRowCount(_iBoxVisibleRowCount);
    gridCell = layGrid.add(0, ++iRow, _oAlertEmailBox);
    gridCell.setVerticalAlignment(4);
    gridCell = layGrid.add(0, ++iRow, _oRmvAlertBtn);
    gridCell.setVerticalAlignment(4);
    gridCell.setHorizontalAlignment(4);

    Grid gridH = new Grid();
    layGrid.add(0, ++iRow, gridH);
    iCol = 0;
    gridH.add(iCol++, 0, _oAddAlertBtn);
    gridH.add(iCol++, 0, Filler.createHorizontalStrut(5));
    gridH.add(iCol++, 0, _oAddAlertField);

    // Action commands are built from the prefix as it stands at this point.
    _oAlertEmailBox.setModel(_oModel);
    _oRmvAlertBtn.addActionListener(this);
    _oAddAlertBtn.addActionListener(this);
    _oRmvAlertBtn.setActionCommand(_stActionCmdPrefix + "-remove");
    _oAddAlertBtn.setActionCommand(_stActionCmdPrefix + "-add");

  }

  /**
   * Returns the list model.
   * 
   * @return the list model
   */
  public ListModel getModel() {
    return _oModel;
  }

  /**
   * Joins the entries in order with the delimiter between them, so ["a", "b"] with ";" gives "a;b"
   * and an empty model gives "". Each entry must be a String or the cast throws.
   */
  public String getModelAsBlobString(String sDelimiter) {

    StringBuffer sb = new StringBuffer("");
    String st = null;
    int iMax = _oModel.size();
    for (int i = 0; i < iMax; i++) {
      if (i > 0) {
        sb.append(sDelimiter);
      }
      st = (String) _oModel.get(i);
      sb.append(st);
    }

    return sb.toString();

  }

  /**
   * Returns the list box.
   * 
   * @return the list box
   */
  public ListBox getListBox() {
    return _oAlertEmailBox;
  }

  public boolean isChange() {
    return _bIsChange;
  }

  /**
   * @see nextapp.echo.event.ActionListener#actionPerformed(nextapp.echo.event.ActionEvent)
   */
  public synchronized void actionPerformed(ActionEvent oActionEvent) {

    if (oActionEvent.getSource() == _oAddAlertBtn) {

      // With the default limit of 5 and five entries present, Add returns without notifying the
      // parent.
      if (_oModel.size() >= _iBoxMaxSavableRows) {
        return;
      }

      String stAddress = _oAddAlertField.getText();
      // Blank or whitespace text adds nothing, but the parent is still notified below.
      if (stAddress != null && !stAddress.trim().equals("")) {
        _oModel.add(stAddress);
        _oAddAlertField.setText("");
        _bIsChange = true;
      }
      _oParentListener.actionPerformed(oActionEvent);
    }
    else if (oActionEvent.getSource() == _oRmvAlertBtn) {

      // Only the single selected index is removed, and nothing happens without a selection or when
      // the index is past the end of the model.
      int iIndex = _oAlertEmailBox.getSelectedIndex();
      if (_oAlertEmailBox.getSelectedIndices().length == 0
          || _oModel.size() == 0
          || iIndex >= _oModel.size()) {
        return;
      }

      _oModel.remove(iIndex);
      _bIsChange = true;
      _oParentListener.actionPerformed(oActionEvent);
    }
    else if (oActionEvent.getSource() == _oHideShowCBox) {


      // Shows the inner grid when the box is ticked and hides it when the box is cleared.
      if (_oHideShowCBox.isSelected()) {
        layGrid.setVisible(true);
      }
      else {
        layGrid.setVisible(false);
      }
    }

  }

  // clears the hide/show check box and hides the list controls
  public void resetUIHideState() {
    // Does nothing when the box was built without the hide/show check box.
    if (_oHideShowCBox != null) {
      _oHideShowCBox.setSelected(false);
      layGrid.setVisible(false);
    }
  }
}
