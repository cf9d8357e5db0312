// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echoservlet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nextapp.echo.Color;
import nextapp.echo.Component;
import nextapp.echo.Font;

/** A CSS class for rendered elements: element types and style attributes. */
public class ComponentStyle {

    private final List<String> elementTypes = new ArrayList<>();
    private final Map<String, String> attributes = new LinkedHashMap<>();

    /** A style with the component's properties chosen by flags: 1 foreground, 2 background, 4 font. */
    public static ComponentStyle forComponent(ComponentPeer peer, int flags) {
        Component c = peer.getComponent();
        ComponentStyle s = new ComponentStyle();
        if ((flags & 1) != 0) {
            s.setForeground(c.getForeground());
        }
        if ((flags & 2) != 0) {
            s.setBackground(c.getBackground());
        }
        if ((flags & 4) != 0) {
            s.setFont(c.getFont());
        }
        return s;
    }

    public void addAttribute(String name, int value, String unit) {
        attributes.put(name, value + unit);
    }

    /** The style applies to elements of this tag. */
    public void addElementType(String type) {
        elementTypes.add(type);
    }

    public void setBackground(Color c) {
        put("background-color", c);
    }

    public void setForeground(Color c) {
        put("color", c);
    }

    public void setFont(Font f) {
        put("font", f);
    }

    private void put(String name, Object value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value.toString());
        }
    }

    /** The CSS rule for class name, e.g. "select.s0 {width:100%;}". */
    String getRule(String className) {
        StringBuilder sb = new StringBuilder();
        for (String t : elementTypes.isEmpty() ? List.of("") : elementTypes) {
            sb.append(sb.length() > 0 ? ", " : "").append(t).append('.').append(className);
        }
        sb.append(" {");
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            sb.append(a.getKey()).append(':').append(a.getValue()).append(';');
        }
        return sb.append('}').toString();
    }
}
