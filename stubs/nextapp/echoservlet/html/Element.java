// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echoservlet.html;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/** An HTML element: tag, attributes (in order) and content, written by render(). */
public class Element extends ElementContent {

    private final String tag;
    private final StringBuilder attributes = new StringBuilder();
    private final List<ElementContent> content = new ArrayList<>();
    private boolean closingTagRequired = true;
    private boolean whitespaceRelevant;

    public Element(String tag) {
        this.tag = tag;
    }

    public void add(ElementContent c) {
        content.add(c);
    }

    public void addElement(Element e) {
        content.add(e);
    }

    /** A valueless attribute, e.g. "selected". */
    public void addAttribute(String name) {
        attributes.append(' ').append(name);
    }

    /** An attribute; the value is written as given, only double quotes are escaped. */
    public void addAttribute(String name, String value) {
        attributes.append(' ').append(name).append("=\"")
                .append(String.valueOf(value).replace("\"", "&quot;")).append('"');
    }

    public void addAttribute(String name, int value) {
        addAttribute(name, String.valueOf(value));
    }

    /** Markup, written as given. */
    public void addHtml(String html) {
        content.add(new Markup(html));
    }

    /** Text, written HTML-encoded. */
    public void addText(String text) {
        content.add(new Markup(Html.encode(text)));
    }

    /** False for empty elements such as img. */
    public void setClosingTagRequired(boolean b) {
        closingTagRequired = b;
    }

    /** True keeps the content on one line, without added indentation. */
    public void setWhitespaceRelevant(boolean b) {
        whitespaceRelevant = b;
    }

    public void render(PrintWriter out, int indentLevel, boolean traceIds) {
        indent(out, indentLevel);
        out.print("<" + tag + attributes + ">");
        for (ElementContent c : content) {
            if (whitespaceRelevant || c instanceof Markup) {
                c.render(out, -1, traceIds);
            } else {
                out.println();
                c.render(out, indentLevel < 0 ? -1 : indentLevel + 1, traceIds);
            }
        }
        if (closingTagRequired) {
            out.print("</" + tag + ">");
        }
    }

    private static void indent(PrintWriter out, int level) {
        for (int i = 0; i < level; i++) {
            out.print(' ');
        }
    }

    /** Text or markup written as it is. */
    private static class Markup extends ElementContent {

        private final String html;

        Markup(String html) {
            this.html = html;
        }

        public void render(PrintWriter out, int indentLevel, boolean traceIds) {
            out.print(html);
        }
    }
}
