/*
 * Tests CardLayoutContainer, which registers views under names and shows at most one at a time.
 * selectView returns the shown view, and it calls the view's selectionChange(true) on every
 * selection, including a repeat. An unknown name returns null and leaves the current view.
 * Removing the shown view empties the container and clears the selected name.
 */
package dranovel.wgf.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import nextapp.echo.Component;
import nextapp.echo.Panel;

/** View selection by name, as the app panes and their Back buttons use it. */
public class CardLayoutContainerTest {

    /** A view counting its selectionChange(true) calls. */
    static class View extends Panel implements SelectableViewListener {
        /**
         * Number of selectionChange(true) calls; false calls are ignored.
         */
        int selected;

        public void selectionChange(boolean b) {
            if (b) {
                selected++;
            }
        }
    }

    /**
     * JUnit builds a new instance for each test, so every test starts with the two views
     * registered and neither shown.
     */
    private final CardLayoutContainer cards = new CardLayoutContainer();
    private final View a = new View();
    private final View b = new View();

    public CardLayoutContainerTest() {
        cards.addView(a, "a");
        cards.addView(b, "b");
    }

    @Test
    public void selectShowsOnlyThatViewAndTellsItEachTime() {
        // Registering views adds no children until one is selected.
        assertEquals(0, cards.getComponents().length);
        assertSame(a, cards.selectView("a"));
        assertSame(b, cards.selectView("b"));
        // Selecting b a second time still notifies it, which makes b.selected equal to 2 below.
        cards.selectView("b");
        assertArrayEquals(new Component[] {b}, cards.getComponents());
        assertEquals("b", cards.getSelectedViewName());
        assertEquals(2, b.selected);
    }

    @Test
    public void unknownNameGivesNullAndKeepsTheView() {
        cards.selectView("a");
        assertNull(cards.selectView("x"));
        assertArrayEquals(new Component[] {a}, cards.getComponents());
        assertEquals("a", cards.getSelectedViewName());
    }

    @Test
    public void removeView() {
        cards.selectView("a");
        // Removing the unselected view leaves the current selection alone; removing the selected
        // one then leaves nothing shown.
        cards.removeView("b");
        assertNull(cards.selectView("b"));
        assertEquals("a", cards.getSelectedViewName());
        cards.removeView("a");
        assertEquals(0, cards.getComponents().length);
        assertNull(cards.getSelectedViewName());
        assertNull(cards.selectView("a"));
    }
}
