// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

import java.io.Serializable;

/** A typeface, style (0 plain, 1 bold, 2 italic, combinable) and point size; toString() gives the CSS font value. */
public class Font implements Serializable {

    public static final String ARIAL = "Arial";
    public static final String TIMES = "Times";
    public static final String TIMES_ROMAN = "Times New Roman";
    public static final String HELVETICA = "Helvetica";
    public static final String VERDANA = "Verdana";
    public static final int PLAIN = 0;
    public static final int BOLD = 1;

    private final String typeface;
    private final int style;
    private final int size;

    public Font(String typeface, int style, int size) {
        this.typeface = typeface;
        this.style = style;
        this.size = size;
    }

    public String toString() {
        return ((style & 2) != 0 ? "italic " : "") + ((style & BOLD) != 0 ? "bold " : "") + size + "pt " + typeface;
    }
}
