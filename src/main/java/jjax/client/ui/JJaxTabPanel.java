package jjax.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DeckPanel;
import com.google.gwt.user.client.ui.SourcesTabEvents;
import com.google.gwt.user.client.ui.TabBar;
import com.google.gwt.user.client.ui.TabListener;
import com.google.gwt.user.client.ui.TabListenerCollection;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Iterator;

/**
 * TabPanel allows to set any widget for each tab. 
 * Supports HTML and Widgets as type of contents of tabs.
 *
 * <p>
 *
 * <h3>CSS Style Rules</h3>
 * <ul>
 * <li>.gwt-TabPanel { }</li>
 * <li>.gwt-TabPanelBottom { }</li>
 * </ul>
 * 
 */
public class JJaxTabPanel extends Composite
  implements TabListener, SourcesTabEvents {

  private DeckPanel deck = new DeckPanel();
  private TabBar tabBar = new TabBar();
  private TabListenerCollection tabListeners;
  /**
   * Holds the tab that was selected when the pending change began, or -1 before any change or when
   * no tab was selected.
   */
  private int _iPrevIndex = -1;
  /**
   * Registered in the constructor, so lazy containers placed in tabs are loaded and unloaded on
   * every tab change.
   */
  private SmartTabListener _oTabListener = new SmartTabListener();


  /**
   * 
   * Creates JJaxTabPanel
   */
  public JJaxTabPanel() {
    VerticalPanel panel = new VerticalPanel();
    panel.add(this.tabBar);
    panel.add(this.deck);
    panel.setCellHeight(deck, "100%");
    panel.setCellWidth(deck, "100%");
    this.tabBar.setWidth("100%");
    // The panel listens to its own tab bar and fires the events again with itself as the source,
    // so outside listeners never see the tab bar directly.
    this.tabBar.addTabListener(this);
    this.initWidget(panel);

    this.setStyleName("gwt-TabPanel");
    this.deck.setStyleName("gwt-TabPanelBottom");
    // smart listener loading/unloading lazy containers
    this.addTabListener(_oTabListener);
  }

  /**
   * Adds a widget with a plain text tab at the end of the <code>TabPanel</code>
   * 
   * @param widget the widget to be added
   * @param tabText the text to be used for the tab
   */
  public void add(Widget widget, String tabText) {
    // Inserting at the current count appends the tab at the end.
    this.insert(widget, tabText, this.getWidgetCount());
  }

  /**
   * Adds a widget for a tab with HTML or plain text 
   * according asHTML parameter given.      
   * 
   * @param widget
   * @param tabText
   * @param asHTML
   */
  public void add(Widget widget, String tabText, boolean asHTML) {
    this.insert(widget, tabText, asHTML, this.getWidgetCount());
  }

  /**
   * Adds a listener to recieve tab events.
   * 
   * @param listener the listener to be added
   */
  public void addTabListener(TabListener listener) {
    if (tabListeners == null) {
      tabListeners = new TabListenerCollection();
    }
    tabListeners.add(listener);
  }

  /**
   * Gets the panel responsible for displaying the tab contents.
   * 
   * @return the deck panel
   */
  public DeckPanel getDeckPanel() {
    return this.deck;
  }

  /**
   * Gets the tab bar associated with the <code>TabPanel</code>
   * 
   * @return the tab bar
   */
  public TabBar getTabBar() {
    return this.tabBar;
  }

  /**
   * Gets the widget displayed in the given tab.
   * 
   * @param index the index of the tab selected
   * 
   * @return the widget
   */
  public Widget getWidget(int index) {
    return this.deck.getWidget(index);
  }

  /**
   * Gets the count of widgets associated to this <code>TabPanel</code>        
   * 
   * @return the count of widgets
   */
  public int getWidgetCount() {
    return this.deck.getWidgetCount();
  }

  /**
   * Gets index of the widget in the <code>JJaxTabPanel</code>.
   * 
   * @param widget the associated widget
   * 
   * @return the widget index
   */
  public int getWidgetIndex(Widget widget) {
    return this.deck.getWidgetIndex(widget);
  }

  /**
   * Inserts a widget into the tab panel.
   * 
   * @param widget the widget to be added
   * @param tabText the tab's text
   * @param asHTML <code>true</code> to treat the specified text as html
   * @param beforeIndex the index before which this widget will be inserted
   */
  public void insert(Widget widget, String tabText, boolean asHTML, int beforeIndex) {
    // The tab and the deck widget are inserted at the same index, which keeps tab i and deck
    // widget i paired. Every change to one must be made to the other.
    this.tabBar.insertTab(tabText, asHTML, beforeIndex);
    this.deck.insert(widget, beforeIndex);
  }

  /**
   * Inserts a widget into the tab panel.
   * 
   * @param widget the widget to be added
   * @param tabText the text to be used for the tab
   * @param beforeIndex the index before which this widget will be inserted  
   */
  public void insert(Widget widget, String tabText, int beforeIndex) {
    this.tabBar.insertTab(tabText, beforeIndex);
    this.deck.insert(widget, beforeIndex);
  }

  /**
   * Gets an iterator containing the panels widgets.
   * 
   * @return the widget iterator
   */
  public Iterator iterator() {
    return this.deck.iterator();
  }

  /**
   * Called before a specified tab is selected.
   * 
   * @param sender the source of the tab events.
   * @param tabIndex index of the tab that is about to be selected, where
   *          0&le;index&lt;the {@link TabBar} widgets in the <code>TabPanel</code>.
   */
  public boolean onBeforeTabSelected(SourcesTabEvents sender, int tabIndex) {
    if (tabListeners != null) {
      // If any listener returns false, the selection is vetoed and the tab bar keeps its current
      // tab.
      return tabListeners.fireBeforeTabSelected(this, tabIndex);
    }
    return true;
  }

  /**
   * Called after a specified tab is selected.
   * 
   * @param sender the source of the tab events.
   * @param tabIndex index of the tab that was just selected, where 0&le;index&lt;the
   *          number of widgets in the <code>TabPanel</code>.
   */
  public void onTabSelected(SourcesTabEvents sender, int tabIndex) {
    // The deck switches before listeners are told, so they see the new widget already showing.
    this.deck.showWidget(tabIndex);
    if (tabListeners != null) {
      tabListeners.fireTabSelected(this, tabIndex);
    }
  }

  /**
   * Removes the given widget.
   * 
   * @param widget the widget to be removed
   * 
   * @return the result of removing the widget from the deck, or
   *         <code>true</code> if the widget is not in the panel
   */
  public boolean remove(Widget widget) {
    int index, count;
    boolean found;

    // The index is found by identity, so it can be reused to remove the matching tab.
    found = false;
    count = this.deck.getWidgetCount();
    for (index = 0; index < count; ++index) {
      if (this.deck.getWidget(index) == widget) {
        found = true;
        break;
      }
    }

    if (!found) {
      // A widget that is not in the panel is reported as removed, and nothing changes.
      return (true);
    }

    // The tab goes at the same index as the deck widget, keeping the two in step.
    this.tabBar.removeTab(index);
    return (this.deck.remove(widget));
  }

  /**
   * Removes a tab listener.
   * 
   * @param listener the listener to be removed
   */
  public void removeTabListener(TabListener listener) {
    if (tabListeners != null) {
      tabListeners.remove(listener);
    }
  }

  /**
   * Selects the specified tab.
   * 
   * @param index the index of the tab to be selected
   */
  public void selectTab(int index) {
    this.tabBar.selectTab(index);
  }

  /**
   * Smart tab listener
   */
  public class SmartTabListener implements TabListener {

    public boolean onBeforeTabSelected(SourcesTabEvents sender, int tabIndex) {
      // TabBar gives -1 when no tab is selected, which marks the first selection.
      JJaxTabPanel.this._iPrevIndex = JJaxTabPanel.this.getTabBar().getSelectedTab();
      if (JJaxTabPanel.this._iPrevIndex == tabIndex) {
        // Clicking the tab that is already selected is vetoed, so the container is not loaded or
        // unloaded again.
        return false;
      }
      // The previous container is unloaded before the switch, so its veto keeps the current tab.
      if (JJaxTabPanel.this._iPrevIndex >= 0) {
        Widget prevWidget = JJaxTabPanel.this.getWidget(JJaxTabPanel.this._iPrevIndex);
        if (prevWidget instanceof LazyContainer
            && !((LazyContainer) prevWidget).performUnload()) {
          return false;
        }
      }
      // The container is loaded before the deck shows it, so its body already exists when it
      // becomes visible.
      Widget nextWidget = JJaxTabPanel.this.getWidget(tabIndex);
      if (nextWidget instanceof LazyContainer) {
        ((LazyContainer) nextWidget).performLoad();
      }
      return true;

    }

    public void onTabSelected(SourcesTabEvents sender, int tabIndex) {
      // The previous container was already unloaded in onBeforeTabSelected, before the switch.
    }

  }
}
