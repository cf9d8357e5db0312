/*
 * Tests that ListBoxAdv keeps one title per model item. Once titles are set, a plain setModel is
 * refused, and a model paired with a title list of a different size is refused in both setModel
 * and the constructor. A refused call leaves the earlier model and titles in place.
 */
package dranovel.wgf.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import nextapp.echo.DefaultListModel;
import nextapp.echo.ListModel;

/** Titles, one per item, stay in step with the model. */
public class ListBoxAdvTest {

    /**
     * Wraps the given items in a DefaultListModel.
     */
    private static ListModel model(Object... items) {
        return new DefaultListModel(items);
    }

    @Test
    public void plainSetModelRefusedOnceTitlesAreSet() {
        ListBoxAdv box = new ListBoxAdv(model("x"));
        ListModel m = model("y", "z");
        // Before any titles exist, a plain model swap is allowed.
        box.setModel(m);
        assertSame(m, box.getModel());
        box.setModel(model("p"), Arrays.asList("title p"));
        try {
            // Now that titles exist, swapping the model without titles throws, and the model stays
            // the one holding "p".
            box.setModel(m);
            fail();
        } catch (RuntimeException e) {
            assertEquals("p", box.getModel().get(0));
        }
    }

    @Test
    public void titlesOfAnotherSizeRefused() {
        ListBoxAdv box = new ListBoxAdv(new Object[] {"a"}, Arrays.asList("title a"));
        try {
            // Two items against one title throws, and the box keeps its old title list and model.
            box.setModel(model("b", "c"), Arrays.asList("title b"));
            fail();
        } catch (RuntimeException e) {
            assertEquals(Arrays.asList("title a"), box.getTitleValues());
            assertEquals("a", box.getModel().get(0));
        }
        try {
            // The constructor applies the same size check.
            new ListBoxAdv(model("b", "c"), Arrays.asList("title b"));
            fail();
        } catch (RuntimeException e) {
        }
    }
}
