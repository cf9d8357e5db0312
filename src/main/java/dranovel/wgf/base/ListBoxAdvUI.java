/*
 * Peer that renders a ListBoxAdv as an HTML select element and applies the browser's selection
 * back to the component. render writes one option per model row, with the row index as its value
 * and a title from the component's title list when present. The onchange script sends the selected
 * indices, which clientInput turns into setSelectedIndex calls. registered and unregistered attach
 * the peer as a property listener, so any component property change redraws it.
 */
package dranovel.wgf.base;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.StringTokenizer;

import nextapp.echo.ListBox;
import nextapp.echo.ListCellRenderer;
import nextapp.echo.ListModel;
import nextapp.echo.ListSelectionModel;
import nextapp.echoservlet.ClientInputProducer;
import nextapp.echoservlet.ClientObjects;
import nextapp.echoservlet.ComponentPeer;
import nextapp.echoservlet.ComponentStyle;
import nextapp.echoservlet.EchoServer;
import nextapp.echoservlet.RenderingContext;
import nextapp.echoservlet.Service;
import nextapp.echoservlet.StaticText;
import nextapp.echoservlet.html.Element;
import nextapp.echoservlet.html.Html;

/**
 * Renderer for the <code>ListBoxAdv</code> component, adding a title to each option when title values are set.
 * ListBoxAdv must be registered via this class's register method.
 */
public class ListBoxAdvUI extends ComponentPeer
    implements ClientInputProducer, PropertyChangeListener {
  /**
   * Client script loaded from the Echo ListBox resource, served under the id E_listboxadv and
   * registered globally when the class loads.
   */
  private static final Service SERVICE_LIST_BOX_SCRIPT =
      StaticText.createFromResource("E_listboxadv",
      "/nextapp/echoservlet/resource/static/ListBox.js");

  static {
    EchoServer.addGlobalService(SERVICE_LIST_BOX_SCRIPT);
  }

  /**
   * Enabled state at the last render; clientInput ignores input while it is false.
   */
  protected boolean renderedActive = true;

  /**
   * @see nextapp.echoservlet.ClientInputProducer#clientInput(java.lang.String)
   */
  public void clientInput(String newSelection) {
    if(renderedActive) {//if not active no reason to change selection

    ListBox listBox = (ListBox) getComponent();

    // Input is a comma-separated list of selected row indices, such as "1,3".
    StringTokenizer st = new StringTokenizer(newSelection, ",");
    int currentSelection = -1;

    int numRows = listBox.getModel().size();
    // Walks every row while holding the next pending index; the matching row is selected, the next
    // token is read on the following row, and all other rows are deselected. With "1,3" and 5
    // rows, row 0 reads 1 and is cleared, row 1 is selected, row 2 reads 3, row 3 is selected and
    // row 4 is cleared. Indices must ascend, and a non-numeric token throws NumberFormatException.
    for (int i = 0; i < numRows; ++i) {
      if (currentSelection == -1 && st.hasMoreTokens()) {
        currentSelection = Integer.parseInt(st.nextToken());
      }
      if (i == currentSelection) {
        currentSelection = -1;
        listBox.setSelectedIndex(i, true);
      } else {
        listBox.setSelectedIndex(i, false);
      }
    }
  }
  }

  /**
   * Returns the onChange script used to respond to user action.
   */
  private String getOnChangeScript() {
    // Produces E_listSelectionChanged('<id>', this); passing the peer id and the select element.
    StringBuffer opener = new StringBuffer("E_");
    opener.append("listSelectionChanged('");
    opener.append(getId().toString());
    opener.append("', this);");
    return opener.toString();
  }

  public void propertyChange(PropertyChangeEvent pce) {
    redraw();
  }



  public void registered() {
    getComponent().addPropertyChangeListener(this);
  }



  public void render(RenderingContext rc, Element e) {
    rc.getDocument().addScriptInclude(SERVICE_LIST_BOX_SCRIPT);

    ListBox listBox = (ListBox) getComponent();
    renderedActive = listBox.isEnabled();
    ListCellRenderer cellRenderer = listBox.getCellRenderer();
    ListModel listModel = listBox.getModel();
    ListSelectionModel selectionModel = listBox.getSelectionModel();
    int numRows = listModel.size();

    ComponentStyle style = ComponentStyle.forComponent(this, 7);

    if (listBox.getWidth() > 0) {
      // Width units code 0 gives pixels and 2 gives percent; any other code adds no width.
      switch (listBox.getWidthUnits()) {
        case 0:
          style.addAttribute("width",
                             listBox.getWidth(), "px");
          break;
        case 2:
          style.addAttribute("width",
                             listBox.getWidth(), "%");
          break;
        default:
          break;
      }
    }
    style.addElementType("select");
    // The style is registered with the document, which returns the class name used on the select
    // element.
    String styleName = rc.getDocument().addStyle(style);

    Element selectElement = new Element("select");
    selectElement.addAttribute("id", getId().toString());
    selectElement.addAttribute("class", styleName);
    selectElement.addAttribute("tabindex", getTabIndex());
    // The name ties the submitted value to this peer's client object.
    selectElement.addAttribute("name",
                               ClientObjects.getObjectName(getId()));
    selectElement.addAttribute("size", listBox.getVisibleRowCount());
    selectElement.addAttribute("onchange", getOnChangeScript());

    if (listBox.getSelectionMode() == 2) {
      selectElement.addAttribute("multiple");
    }
    if (!listBox.isEnabled()) {
      selectElement.addAttribute("disabled");
    }

    if (listBox.getToolTipText() != null) {
      selectElement.addAttribute("title",
                                 Html.encode(listBox.getToolTipText(), 1));
    }

    // Each option's value is its row index i, the same number clientInput receives back.
    for (int i = 0; i < numRows; ++i) {
      Element optionElement = new Element("option");
      Object item = listModel.get(i);

      Object label = cellRenderer.getListCellRendererComponent(listBox, item,
          i);

      optionElement.addText(label.toString());
      // Styled cells get their own document style class carrying the cell's background, font and
      // foreground.
      if (label instanceof ListCellRenderer.StyledListCell) {
        ComponentStyle optionStyle = new ComponentStyle();

        optionStyle.setBackground( ( (ListCellRenderer.StyledListCell) label).getBackground());
        optionStyle.setFont( ( (ListCellRenderer.StyledListCell) label).getFont());
        optionStyle.setForeground( ( (ListCellRenderer.StyledListCell) label).getForeground());
        optionStyle.addElementType("option");
           optionElement.addAttribute("class",rc.getDocument().addStyle(optionStyle));
      }
      // Casts to ListBoxAdv, so this peer works only for that component; get(i) relies on the
      // title list having one entry per row, which ListBoxAdv checks when titles are set.
      if(!(((ListBoxAdv) this.getComponent()).getTitleValues() == null)) {
        optionElement.addAttribute("title",
            Html.encode(((ListBoxAdv) this.getComponent()).getTitleValues().get(i)));
      }

      optionElement.setWhitespaceRelevant(true);
      optionElement.addAttribute("value", i);
      if (selectionModel.isSelectedIndex(i)) {
        optionElement.addAttribute("selected");
      }
      selectElement.add(optionElement);
    }

    e.add(selectElement);
    rc.getDocument().setCursorOnNewLine(false);
  }

  public void unregistered() {
    getComponent().removePropertyChangeListener(this);
  }


/**
 * Register method for ListBoxAdv.
 */
public static void register() {
    EchoServer.loadPeerBindings("dranovel.wgf.base.ListBoxAdv");
  }



}
