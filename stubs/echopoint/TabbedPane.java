// Stand-in for the EchoPoint 1 class, written for this project.
package echopoint;

import java.util.ArrayList;
import java.util.List;

import nextapp.echo.Component;
import nextapp.echo.Container;

/**
 * Shows one of its children at a time under a row of tabs. The first tab added is selected
 * through setSelectedIndex.
 */
public class TabbedPane extends Container {

    private final List<String> titles = new ArrayList<>();
    private final int tabPlacement;
    private int selectedIndex = -1;
    private int width = -1;
    private int height = -1;
    private int scrollBarPolicy;

    /** tabPlacement: where the tabs are (1 top). */
    public TabbedPane(int tabPlacement) {
        this.tabPlacement = tabPlacement;
    }

    /** Adds a tab. */
    public void add(String title, Component c) {
        titles.add(title);
        add(c);
        if (selectedIndex < 0) {
            setSelectedIndex(0);
        }
    }

    public Component getComponentAt(int index) {
        return getComponents()[index];
    }

    public String getTitleAt(int index) {
        return titles.get(index);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        firePropertyChange("selectedIndex", selectedIndex, selectedIndex = index);
    }

    public void setWidth(int w) {
        firePropertyChange("width", width, width = w);
    }

    public void setHeight(int h) {
        firePropertyChange("height", height, height = h);
    }

    public void setScrollBarPolicy(int p) {
        firePropertyChange("scrollBarPolicy", scrollBarPolicy, scrollBarPolicy = p);
    }
}
