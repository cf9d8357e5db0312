// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

/** Empty space of a fixed size. */
public class Filler extends Component {

    private final int width;
    private final int height;

    private Filler(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static Filler createVerticalStrut(int height) {
        return new Filler(0, height);
    }

    public static Filler createHorizontalStrut(int width) {
        return new Filler(width, 0);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
