// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echoservlet.ui;

import nextapp.echo.AbstractButton;
import nextapp.echoservlet.ComponentStyle;
import nextapp.echoservlet.RenderingContext;
import nextapp.echoservlet.html.Element;
import nextapp.echoservlet.html.Html;

/** Builds the element of a button: a link with icon and text, clickable when rendered active. */
public class ButtonRenderer {

    private ButtonRenderer() {
    }

    public static Element getElement(RenderingContext rc, AbstractButtonUI ui) {
        AbstractButton b = (AbstractButton) ui.getComponent();
        Element a = new Element("a");
        a.addAttribute("id", ui.getId());
        String script = ui.renderedActive ? ui.getScriptAction(rc) : null;
        if (script != null) {
            a.addAttribute("href", "javascript:void(0)");
            a.addAttribute("onclick", script + "return false;");
        }
        if (b.getForeground() != null || b.getBackground() != null || b.getFont() != null) {
            a.addAttribute("class", rc.getDocument().addStyle(ComponentStyle.forComponent(ui, 7)));
        }
        if (b.getToolTipText() != null) {
            a.addAttribute("title", Html.encode(b.getToolTipText(), 1));
        }
        if (b.getIcon() != null) {
            Element img = new Element("img");
            img.setClosingTagRequired(false);
            img.addAttribute("src", b.getIcon().getUri());
            img.addAttribute("width", b.getIcon().getWidth());
            img.addAttribute("height", b.getIcon().getHeight());
            img.addAttribute("border", 0);
            a.add(img);
        }
        if (b.getText() != null) {
            a.addText(b.getText());
        }
        return a;
    }
}
