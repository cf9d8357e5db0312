/*
 * Adds a second tab listener on top of the panel's own, so that LazyContainer tabs have their
 * content built in the before-selection callback and released in the after-selection callback. The
 * index recorded by the first callback is what the second callback uses to find the tab being
 * left.
 */
package jjax.client.ui;

import com.google.gwt.user.client.ui.SourcesTabEvents;
import com.google.gwt.user.client.ui.TabListener;
import com.google.gwt.user.client.ui.Widget;

/**
 * Makes tab panel smart - clean up and build of LazyContainers on tab change.
 * 
 */
public class SmartTabPanel extends JJaxTabPanel {
  private int _iPrevIndex = -1;
  private SmartTabPanel.SmartTabListener _oTabListener = new SmartTabPanel.SmartTabListener();

  public SmartTabPanel() {
    super();
    this.addTabListener(this._oTabListener);
  }

  /**
   * Smart tab listener
   */
  public class SmartTabListener implements TabListener {

    public boolean onBeforeTabSelected(SourcesTabEvents sender, int tabIndex) {
      // Recorded before the switch. The tab bar reports -1 when nothing is selected yet, and
      // onTabSelected then skips the unload.
      SmartTabPanel.this._iPrevIndex = SmartTabPanel.this.getTabBar().getSelectedTab();
      if (SmartTabPanel.this._iPrevIndex == tabIndex) {
        return false;
      }
      Widget nextWidget = SmartTabPanel.this.getWidget(tabIndex);
      if (nextWidget instanceof LazyContainer) {
        ((LazyContainer) nextWidget).performLoad();
      }
      return true;

    }

    public void onTabSelected(SourcesTabEvents sender, int tabIndex) {
      if (SmartTabPanel.this._iPrevIndex < 0) {
        return;
      }

      Widget prevWidget = SmartTabPanel.this.getWidget(SmartTabPanel.this._iPrevIndex);
      if (prevWidget instanceof LazyContainer) {
        ((LazyContainer) prevWidget).performUnload();
      }
    }

  }
}
