// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echoservlet;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** The page being rendered: the scripts it includes and its style classes. */
public class Document {

    private final Set<Service> scripts = new LinkedHashSet<>();
    private final Map<String, ComponentStyle> styles = new LinkedHashMap<>();
    private boolean cursorOnNewLine = true;
    /** Set when the page holds a file upload: the form is then posted as multipart/form-data. */
    boolean multipart;

    /** Includes a script service (served through E_id) in the page. */
    public void addScriptInclude(Service s) {
        scripts.add(s);
    }

    /** Adds a style to the page and returns its class name; equal styles share one class. */
    public String addStyle(ComponentStyle style) {
        String key = style.getRule("");
        if (!styles.containsKey(key)) {
            styles.put(key, style);
        }
        return "s" + new ArrayList<>(styles.keySet()).indexOf(key);
    }

    /** Whether the next content starts on a new line of the output. */
    public void setCursorOnNewLine(boolean b) {
        cursorOnNewLine = b;
    }

    void renderHead(PrintWriter out) {
        for (Service s : scripts) {
            out.println("<script type=\"text/javascript\" src=\"?E_id=" + s.getId() + "\"></script>");
        }
        if (!styles.isEmpty()) {
            out.println("<style type=\"text/css\">");
            int n = 0;
            for (ComponentStyle s : styles.values()) {
                out.println(s.getRule("s" + n++));
            }
            out.println("</style>");
        }
    }
}
