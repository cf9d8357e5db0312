/*
 * Tests LazyContainer, whose initComponents runs on the first selection, not at construction. With
 * the default strong references, children stay attached across deselect. With SOFT_REF or WEAK_REF
 * they are detached on deselect and reattached on the next select. If any of them was
 * garbage-collected in between, all are rebuilt. A child removed while selected is not brought
 * back.
 */
package dranovel.wgf.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assume.assumeTrue;

import java.lang.ref.WeakReference;

import org.junit.Test;

import nextapp.echo.Component;
import nextapp.echo.Label;

/** Children built on the first select; WEAK/SOFT children detached on deselect. */
public class LazyContainerTest {

    /** Builds two labels, counting its builds. */
    static class Lazy extends LazyContainer {
        /**
         * Counts initComponents calls, so a test can tell reattaching from rebuilding.
         */
        int builds;

        Lazy() {
        }

        /**
         * Passes the reference kind, SOFT_REF or WEAK_REF, to the container.
         */
        Lazy(int refType) {
            super(refType);
        }

        public void initComponents() {
            builds++;
            add(new Label());
            add(new Label());
        }
    }

    @Test
    public void strongBuildsOnceAndKeepsChildrenWhenDeselected() {
        // The no-argument constructor keeps children strongly, so deselecting leaves them
        // attached, and a later select() neither detaches nor rebuilds them.
        Lazy c = new Lazy();
        assertEquals(0, c.builds);
        c.selectionChange(true);
        Component[] kids = c.getComponents();
        assertEquals(2, kids.length);
        c.selectionChange(false);
        assertArrayEquals(kids, c.getComponents());
        c.select();
        assertArrayEquals(kids, c.getComponents());
        assertEquals(1, c.builds);
    }

    @Test
    public void softReattachesTheSameChildren() {
        Lazy c = new Lazy(LazyContainer.SOFT_REF);
        c.select();
        Component[] kids = c.getComponents();
        c.deselect();
        // Deselecting a soft container detaches its children; they are only held by reference
        // until the next select.
        assertEquals(0, c.getComponents().length);
        c.select();
        assertArrayEquals(kids, c.getComponents());
        assertEquals(1, c.builds);
    }

    @Test
    public void removedChildIsNotReattached() {
        Lazy c = new Lazy(LazyContainer.SOFT_REF);
        c.select();
        Component kept = c.getComponents()[1];
        // A child removed while selected is dropped from what deselect keeps, so only the other
        // label returns.
        c.remove(c.getComponents()[0]);
        c.deselect();
        c.select();
        assertArrayEquals(new Component[] {kept}, c.getComponents());
    }

    @Test
    public void weakRebuildsAllWhenAChildWasCollected() throws Exception {
        Lazy c = new Lazy(LazyContainer.WEAK_REF);
        c.select();
        Component kept = c.getComponents()[0];
        // Only the second label is watched. The local variable kept holds the first strongly, so
        // the first cannot be collected.
        WeakReference<Component> lost = new WeakReference<>(c.getComponents()[1]);
        c.deselect();
        // Up to 50 collection attempts 10 ms apart, about half a second. assumeTrue then skips the
        // test, rather than failing it, if the JVM never cleared the label.
        for (int i = 0; i < 50 && lost.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assumeTrue("not collected", lost.get() == null);
        c.select();
        assertEquals(2, c.builds);
        assertEquals(2, c.getComponents().length);
        // Losing one child rebuilds everything: the build count is 2, the container again has two
        // labels, and even the strongly held first label is replaced by a new one.
        assertNotSame(kept, c.getComponents()[0]);
    }
}
