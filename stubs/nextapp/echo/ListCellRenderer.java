// Stand-in for the Echo 1 framework interface, written for this project.
package nextapp.echo;

/** Turns a list item into what is shown for it (its toString() is the text). */
public interface ListCellRenderer {

    Object getListCellRendererComponent(ListBox list, Object value, int index);

    /** A rendered cell carrying its own colours and font. */
    interface StyledListCell {

        Color getBackground();

        Font getFont();

        Color getForeground();
    }
}
