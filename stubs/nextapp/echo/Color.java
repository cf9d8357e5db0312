// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

import java.io.Serializable;

/** An RGB colour; toString() gives the CSS form "#rrggbb". */
public class Color implements Serializable {

    public static final Color BLACK = new Color(0x000000);
    public static final Color BLUE = new Color(0x0000FF);
    public static final Color DARKGRAY = new Color(0x404040);
    public static final Color LIGHTGRAY = new Color(0xC0C0C0);
    public static final Color ORANGE = new Color(0xFFC800);
    public static final Color RED = new Color(0xFF0000);
    public static final Color WHITE = new Color(0xFFFFFF);

    private final int rgb;

    public Color(int rgb) {
        this.rgb = rgb & 0xFFFFFF;
    }

    public Color(int r, int g, int b) {
        this(((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF));
    }

    public boolean equals(Object o) {
        return o instanceof Color && ((Color) o).rgb == rgb;
    }

    public int hashCode() {
        return rgb;
    }

    public String toString() {
        return String.format("#%06x", rgb);
    }
}
