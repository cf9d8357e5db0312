/*
 * Builds a pane of two views and a plain label, then checks each view's selection count before and
 * after switching to the second tab.
 */
package dranovel.wgf.base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import nextapp.echo.Label;

/** Tab selection reaches the lazy tabs, the first tab's implicit one included. */
public class TabbedLazyPaneTest {

    @Test
    public void selectingATabTellsIt() {
        TabbedLazyPane pane = new TabbedLazyPane(1);
        CardLayoutContainerTest.View first = new CardLayoutContainerTest.View();
        CardLayoutContainerTest.View second = new CardLayoutContainerTest.View();
        pane.add("first", first);
        pane.add("second", second);
        pane.add("plain", new Label());
        // Adding the first tab selects index 0, so the first view has been told once and the
        // second not yet.
        assertEquals(1, first.selected);
        assertEquals(0, second.selected);
        pane.setSelectedIndex(1);
        assertEquals(1, second.selected);
    }
}
