// Part of the Echo 1 stand-in, written for this project.
package nextapp.echoservlet;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.BitSet;

import echopoint.GroupBox;
import echopoint.HorizontalPanel;
import echopoint.HtmlTemplatePanel;
import echopoint.PickList;
import echopoint.Separator;
import echopoint.TabbedPane;

import nextapp.echo.CheckBox;
import nextapp.echo.Component;
import nextapp.echo.ContainerPane;
import nextapp.echo.ContentPane;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.ListBox;
import nextapp.echo.Panel;
import nextapp.echo.PasswordField;
import nextapp.echo.RadioButton;
import nextapp.echo.SelectField;
import nextapp.echo.Table;
import nextapp.echo.TextArea;
import nextapp.echo.TextField;
import nextapp.echo.filetransfer.Download;
import nextapp.echo.filetransfer.UploadSelect;
import nextapp.echo.table.DefaultTableModel;
import nextapp.echoservlet.html.Element;
import nextapp.echoservlet.html.Html;

/**
 * The plain HTML of components without a peer of their own, and how their posted values reach
 * them. Form fields are named ClientObjects.getObjectName(id) (radio buttons by their group); a
 * click runs E_submit(id[, value]), posting the form with E_action = id and E_value = value.
 */
final class PlainHtml {

    private PlainHtml() {
    }

    /** The form field name of the peer's component. */
    static String fieldName(ComponentPeer p) {
        Component c = p.getComponent();
        if (c instanceof RadioButton && ((RadioButton) c).getGroup() != null) {
            return "E_g" + Integer.toHexString(System.identityHashCode(((RadioButton) c).getGroup()));
        }
        return ClientObjects.getObjectName(p.getId());
    }

    /** Script posting the form for the component with this id. */
    static String submit(String id, Object value) {
        return "E_submit('" + id + "'" + (value == null ? "" : ",'" + value + "'") + ");";
    }

    static void render(ComponentPeer p, RenderingContext rc, Element e) {
        Component c = p.getComponent();
        String id = p.getId();
        String name = fieldName(p);
        Element el;
        if (c instanceof Label) {
            el = element("span", c, null);
            el.addText(((Label) c).getText() == null ? "" : ((Label) c).getText());
        } else if (c instanceof CheckBox || c instanceof RadioButton) {
            boolean check = c instanceof CheckBox;
            el = element("span", c, "white-space:nowrap");
            if (check) {
                el.add(input("hidden", name, "", c));
            }
            Element box = input(check ? "checkbox" : "radio", name, id, c);
            box.addAttribute("id", id);
            if (check ? ((CheckBox) c).isSelected() : ((RadioButton) c).isSelected()) {
                box.addAttribute("checked");
            }
            if (c.isEnabled()) {
                box.addAttribute("onclick", submit(id, null));
            }
            Element label = new Element("label");
            label.addAttribute("for", id);
            String text = check ? ((CheckBox) c).getText() : ((RadioButton) c).getText();
            label.addText(text == null ? "" : text);
            boolean boxRight = check && ((CheckBox) c).getHorizontalStatePosition() == 8;
            el.add(boxRight ? label : box);
            el.add(boxRight ? box : label);
        } else if (c instanceof TextArea) {
            TextArea t = (TextArea) c;
            el = field(element("textarea", c, null), name, c);
            if (t.getRows() > 0) {
                el.addAttribute("rows", t.getRows());
            }
            if (t.getColumns() > 0) {
                el.addAttribute("cols", t.getColumns());
            }
            el.setWhitespaceRelevant(true);
            el.addHtml("\n" + Html.encode(t.getText()));
        } else if (c instanceof TextField) {
            TextField t = (TextField) c;
            el = input(c instanceof PasswordField ? "password" : "text", name, t.getText(), c);
            if (t.getColumns() > 0) {
                el.addAttribute("size", t.getColumns());
            }
            if (t.getMaximumLength() > 0) {
                el.addAttribute("maxlength", t.getMaximumLength());
            }
            el.addAttribute("onkeydown", "if(event.keyCode==13){" + submit(id, null) + "return false;}");
        } else if (c instanceof SelectField) {
            SelectField s = (SelectField) c;
            el = field(element("select", c, null), name, c);
            el.addAttribute("onchange", submit(id, null));
            for (int i = 0; i < s.getModel().size(); i++) {
                el.add(option(i, s.getModel().get(i), i == s.getSelectedIndex()));
            }
        } else if (c instanceof ListBox) {
            ListBox l = (ListBox) c;
            String width = l.getWidth() <= 0 ? null : "width:" + l.getWidth() + (l.getWidthUnits() == 2 ? "%" : "px");
            Element select = field(element("select", c, width), name, c);
            select.addAttribute("size", l.getVisibleRowCount());
            if (l.getSelectionMode() == 2) {
                select.addAttribute("multiple");
            }
            for (int i = 0; i < l.getModel().size(); i++) {
                select.add(option(i, l.getModel().get(i), l.getSelectionModel().isSelectedIndex(i)));
            }
            // the empty value reports an empty selection
            el = new Element("span");
            el.add(input("hidden", name, "", c));
            el.add(select);
        } else if (c instanceof Grid) {
            el = grid(p, rc, (Grid) c);
        } else if (c instanceof Table) {
            el = element("table", c, null);
            el.addAttribute("border", 1);
            DefaultTableModel m = ((Table) c).getModel();
            if (m != null) {
                el.add(row(m.getColumnNames(), "th"));
                for (String[] r : m.getData()) {
                    el.add(row(r, "td"));
                }
            }
        } else if (c instanceof TabbedPane) {
            TabbedPane t = (TabbedPane) c;
            el = element("div", c, null);
            Element tabs = new Element("div");
            int n = t.getComponents().length;
            for (int i = 0; i < n; i++) {
                Element tab = new Element(i == t.getSelectedIndex() ? "b" : "a");
                tab.addAttribute("style", "padding:2px 8px;border:1px solid gray;border-bottom:none");
                if (i != t.getSelectedIndex()) {
                    tab.addAttribute("href", "javascript:void(0)");
                    tab.addAttribute("onclick", submit(id, i) + "return false;");
                }
                tab.addText(String.valueOf(t.getTitleAt(i)));
                tabs.add(tab);
            }
            el.add(tabs);
            Element body = new Element("div");
            body.addAttribute("style", "border:1px solid gray;padding:4px");
            if (t.getSelectedIndex() >= 0 && t.getSelectedIndex() < n) {
                p.getContext().getPeer(t.getComponentAt(t.getSelectedIndex())).render(rc, body);
            }
            el.add(body);
        } else if (c instanceof PickList) {
            PickList l = (PickList) c;
            el = element("table", c, null);
            el.add(row(new String[] {l.getLeftTitle(), "", l.getRightTitle()}, "th"));
            Element tr = new Element("tr");
            Element left = new Element("td");
            p.getContext().getPeer(l.getLeftListBox()).render(rc, left);
            Element buttons = new Element("td");
            buttons.addHtml(link(id, "r", "&gt;&gt;") + "<br>" + link(id, "l", "&lt;&lt;"));
            Element right = new Element("td");
            p.getContext().getPeer(l.getRightListBox()).render(rc, right);
            tr.add(left);
            tr.add(buttons);
            tr.add(right);
            el.add(tr);
        } else if (c instanceof UploadSelect) {
            rc.getDocument().multipart = true;
            el = element("span", c, null);
            Element file = input("file", name, null, c);
            el.add(file);
            if (((UploadSelect) c).isSendButtonDisplayed()) {
                Element send = input("button", null, "Send", c);
                send.addAttribute("onclick", submit(id, null));
                el.add(send);
            } else { // no Send: choosing a file sends it
                file.addAttribute("onchange", submit(id, null));
            }
            children(p, rc, el);
        } else if (c instanceof Download) {
            Download d = (Download) c;
            String uri = "?E_download=" + id;
            el = element("span", c, null);
            el.addHtml("<a href=\"" + uri + "\" download>" + Html.encode(d.getProvider().getFileName()) + "</a>");
            if (d.isActive() && p.isRedraw()) {
                el.addHtml("<iframe src=\"" + uri + "\" style=\"display:none\"></iframe>");
            }
        } else if (c instanceof GroupBox) {
            el = element("fieldset", c, null);
            Element legend = new Element("legend");
            legend.addText(String.valueOf(((GroupBox) c).getTitle()));
            el.add(legend);
            children(p, rc, el);
        } else if (c instanceof ContainerPane || c instanceof HorizontalPanel) {
            boolean across = c instanceof HorizontalPanel || ((ContainerPane) c).getOrientation() == 0;
            el = element(across ? "table" : "div", c, null);
            Element tr = new Element("tr");
            if (across) {
                el.addAttribute("cellpadding", 0);
                el.addAttribute("cellspacing", c instanceof HorizontalPanel ? ((HorizontalPanel) c).getCellSpacing() : 0);
                if (c instanceof ContainerPane) {
                    el.addAttribute("width", "100%");
                }
                el.add(tr);
            }
            for (ComponentPeer child : p.getChildren()) {
                Element cell = new Element(across ? "td" : "div");
                cell.addAttribute(across ? "valign" : "style", across ? "top" : "width:100%");
                child.render(rc, cell);
                (across ? tr : el).add(cell);
            }
        } else if (c instanceof Panel || c instanceof ContentPane || c instanceof HtmlTemplatePanel) {
            el = element("div", c, c instanceof Panel ? "text-align:" + align(((Panel) c).getHorizontalAlignment(), false) : null);
            if (c instanceof HtmlTemplatePanel) {
                try {
                    el.addHtml(((HtmlTemplatePanel) c).getHtml());
                } catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
            }
            children(p, rc, el);
        } else if (c instanceof Filler) {
            Filler f = (Filler) c;
            el = element("span", c, "display:inline-block;width:" + f.getWidth() + "px;height:" + f.getHeight() + "px");
        } else if (c instanceof Separator) {
            el = element("hr", c, null);
            el.setClosingTagRequired(false);
        } else {
            children(p, rc, e);
            return;
        }
        e.add(el);
    }

    /** Applies the values posted for the peer's component. */
    static void input(ComponentPeer p, String[] values) {
        Component c = p.getComponent();
        if (c instanceof TextField) {
            ((TextField) c).setText(values[0].replace("\r\n", "\n"));
        } else if (c instanceof CheckBox) {
            ((CheckBox) c).setSelected(values.length > 1);
        } else if (c instanceof RadioButton) {
            ((RadioButton) c).setSelected(p.getId().equals(values[0]));
        } else if (c instanceof SelectField && !values[0].isEmpty()) {
            ((SelectField) c).setSelectedIndex(Integer.parseInt(values[0]));
        } else if (c instanceof ListBox) {
            ListBox l = (ListBox) c;
            BitSet sel = new BitSet();
            for (String v : values) {
                if (!v.isEmpty()) {
                    sel.set(Integer.parseInt(v));
                }
            }
            for (int i = 0; i < l.getModel().size(); i++) {
                l.setSelectedIndex(i, sel.get(i));
            }
        }
    }

    private static void children(ComponentPeer p, RenderingContext rc, Element e) {
        for (ComponentPeer child : p.getChildren()) {
            child.render(rc, e);
        }
    }

    /** An element with the component's colours, font, insets and tool tip, plus style. */
    private static Element element(String tag, Component c, String style) {
        Element el = new Element(tag);
        StringBuilder s = new StringBuilder(style == null ? "" : style + ";");
        append(s, "color", c.getForeground());
        append(s, "background-color", c.getBackground());
        append(s, "font", c.getFont());
        append(s, "padding", c.getInsets());
        if (s.length() > 0) {
            el.addAttribute("style", s.toString());
        }
        if (c.getToolTipText() != null) {
            el.addAttribute("title", Html.encode(c.getToolTipText(), 1));
        }
        return el;
    }

    private static void append(StringBuilder s, String name, Object value) {
        if (value != null) {
            s.append(name).append(':').append(value).append(';');
        }
    }

    /** A form field named name, disabled like c. */
    private static Element field(Element el, String name, Component c) {
        if (name != null) {
            el.addAttribute("name", name);
        }
        if (!c.isEnabled()) {
            el.addAttribute("disabled");
        }
        return el;
    }

    private static Element input(String type, String name, String value, Component c) {
        Element el = field(type.equals("hidden") ? new Element("input") : element("input", c, null), name, c);
        el.setClosingTagRequired(false);
        el.addAttribute("type", type);
        if (value != null) {
            el.addAttribute("value", Html.encode(value));
        }
        return el;
    }

    private static Element option(int index, Object item, boolean selected) {
        Element el = new Element("option");
        el.addAttribute("value", index);
        if (selected) {
            el.addAttribute("selected");
        }
        el.addText(String.valueOf(item));
        return el;
    }

    private static Element row(String[] cells, String tag) {
        Element tr = new Element("tr");
        for (String cell : cells) {
            Element td = new Element(tag);
            td.addText(cell == null ? "" : cell);
            tr.add(td);
        }
        return tr;
    }

    private static String link(String id, String value, String html) {
        return "<a href=\"javascript:void(0)\" onclick=\"" + submit(id, value) + "return false;\">" + html + "</a>";
    }

    /** The HTML alignment of 1 top, 2 left, 4 center, 8 right, 16 bottom. */
    private static String align(int a, boolean vertical) {
        switch (a) {
            case 1: return "top";
            case 8: return "right";
            case 16: return "bottom";
            case 4: return vertical ? "middle" : "center";
            default: return "left";
        }
    }

    /** A table of the grid's cells: spans, alignment and column widths as set. */
    private static Element grid(ComponentPeer p, RenderingContext rc, Grid g) {
        Element table = element("table", g, g.getBorderColor() == null ? null : "border-color:" + g.getBorderColor());
        String unit = g.getWidthUnits() == 2 ? "%" : "";
        if (g.getWidth() > 0) {
            table.addAttribute("width", g.getWidth() + unit);
        }
        table.addAttribute("border", g.getBorderSize());
        table.addAttribute("cellpadding", g.getCellMargin());
        table.addAttribute("cellspacing", 0);
        int cols = g.getSize().getWidth();
        int rows = g.getSize().getHeight();
        ComponentPeer[][] at = new ComponentPeer[rows][cols];
        boolean[][] covered = new boolean[rows][cols];
        for (ComponentPeer child : p.getChildren()) {
            if (child.getComponent() instanceof Grid.Cell) {
                Grid.Cell cell = (Grid.Cell) child.getComponent();
                at[cell.getRow()][cell.getColumn()] = child;
            }
        }
        for (int r = 0; r < rows; r++) {
            Element tr = new Element("tr");
            for (int col = 0; col < cols; col++) {
                if (covered[r][col]) {
                    continue;
                }
                Element td;
                if (at[r][col] == null) {
                    td = new Element("td");
                } else {
                    Grid.Cell cell = (Grid.Cell) at[r][col].getComponent();
                    td = element("td", cell, cell.isLineWrap() ? null : "white-space:nowrap");
                    for (int i = r; i < Math.min(rows, r + cell.getRowSpan()); i++) {
                        for (int j = col; j < Math.min(cols, col + cell.getColumnSpan()); j++) {
                            covered[i][j] = true;
                        }
                    }
                    if (cell.getColumnSpan() > 1) {
                        td.addAttribute("colspan", cell.getColumnSpan());
                    }
                    if (cell.getRowSpan() > 1) {
                        td.addAttribute("rowspan", cell.getRowSpan());
                    }
                    td.addAttribute("align", align(cell.getHorizontalAlignment(), false));
                    td.addAttribute("valign", align(cell.getVerticalAlignment(), true));
                    children(at[r][col], rc, td);
                }
                if (r == 0 && g.getColumnWidth(col) > 0) {
                    td.addAttribute("width", g.getColumnWidth(col) + unit);
                }
                tr.add(td);
            }
            table.add(tr);
        }
        return table;
    }
}
