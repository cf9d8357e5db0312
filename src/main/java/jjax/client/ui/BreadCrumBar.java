package jjax.client.ui;

import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.ClickListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SourcesTabEvents;
import com.google.gwt.user.client.ui.TabListener;
import com.google.gwt.user.client.ui.TabListenerCollection;
import com.google.gwt.user.client.ui.Widget;

/**
 * A very simple Tab Panel that provides a tab-like user interface for using
 * widgets. The TabBar contains a top area that consists of tabs. The tab labels
 * can contain either HTML or Text. This is similar to the Tab Panel but does
 * not allow you to replace widgets you only display widget for each tab selected.
 * 
 */

public class BreadCrumBar extends Composite implements SourcesTabEvents,
		ClickListener {
	private HorizontalPanel panel = new HorizontalPanel();
	private TabListenerCollection tabListeners;

	/**
	 * Escaped greater-than sign, rendered as HTML between crums.
	 */
	private static String _cSep = "&gt;";

	/**
	 * Creates an empty tab bar.
	 */
	public BreadCrumBar() {
		initWidget(panel);

		// Listen to click events.
		sinkEvents(Event.ONCLICK);

		// Add style dependent names.
		setStyleName("jjax-BreadCrumBar");
		panel.setVerticalAlignment(HorizontalPanel.ALIGN_MIDDLE);

		HTML oFirst = new HTML("&nbsp;", true);
		HTML oRest = new HTML("&nbsp;", true);
		oFirst.setStyleName("jjax-BreadCrumFirst");
		oRest.setStyleName("jjax-BreadCrumRest");
		oFirst.setHeight("100%");
		oRest.setHeight("100%");
		panel.add(oFirst);
		panel.add(oRest);

		oFirst.setHeight("100%");
		panel.setCellHeight(oFirst, "100%");
		// The trailing filler takes all spare width, keeping the crums packed to the left.
		panel.setCellWidth(oRest, "100%");
	}

	/**
	 * Adds a tab with the specified text to the bar.
	 * 
	 * @param text
	 *            the text of the tab to be added
	 */
	public void addCrum(String text) {
		insertCrum(text);
	}

	/**
	 * Adds a tab with the specified text, and optionally interpreting the text
	 * as HTML, to the bar.
	 * 
	 * @param text
	 *            the text of the tab to be added
	 * @param asHTML
	 *            <code>true</code> to treat the specified text as HTML
	 */
	public void addCrum(String text, boolean asHTML) {
		insertCrum(text, asHTML, getTabSeparatorCount());
	}

	/**
	 * Adds a listener to receive tab-related events.
	 * 
	 * @param listener
	 *            the listener to be added
	 */
	public void addTabListener(TabListener listener) {
		if (tabListeners == null)
			tabListeners = new TabListenerCollection();
		tabListeners.add(listener);
	}

	/**
	 * Gets the number of crum and separator widgets present.
	 * 
	 * @return the crum and separator count
	 */
	public int getTabSeparatorCount() {
		// Subtracts the leading and trailing filler cells; n crums give 2n-1 widgets, crums plus
		// separators.
		return panel.getWidgetCount() - 2;
	}

	public int getTabCount() {
		int iCount = panel.getWidgetCount() - 2;
		// Example: 5 crum and separator widgets give (5+1)/2 = 3 crums; an empty bar gives 0.
		if (iCount == 1)
			return 1;
		else
			return (iCount + 1) / 2;

	}

	/**
	 * Gets the specified tab's HTML.
	 * 
	 * @param index
	 *            the index of the tab whose HTML is to be retrieved
	 * @return the tab's HTML, or <code>null</code> if the index is out of
	 *         range
	 */
	public String getTabHTML(int index) {
		if (index >= getTabSeparatorCount())
			return null;
		index++;
		return ((HTML) panel.getWidget(index)).getHTML();
	}

	/**
	 * Appends a tab to the end of the panel.
	 * 
	 * @param text
	 *            the text of the tab to be added
	 * @param asHTML
	 *            <code>true</code> to treat the specified text as HTML
	 * @param beforeIndex
	 *            not used
	 */
	private void insertCrum(String text, boolean asHTML, int beforeIndex) {
		// HTML is a subclass of Label in GWT, so both branches can take the Label casts below.
		Widget oWidget = null;
		if (asHTML) {
			oWidget = new HTML(text);
		}
		else {
			oWidget = new Label(text);
		}
		((Label) oWidget).setWordWrap(false);
		((Label) oWidget).addClickListener(this);
		((Label) oWidget).setStyleName("jjax-BreadCrumItem");
		insertSeparator();
		panel.insert(oWidget, panel.getWidgetCount() - 1);
	}

	private void insertCrum(String text) {
		Label oLabel = new Label(text);
		oLabel.setWordWrap(false);
		oLabel.addClickListener(this);
		oLabel.setStyleName("jjax-BreadCrumItem-selected");
		insertSeparator();
		// Inserted before the trailing filler so the filler stays last; the newest crum carries
		// the selected style.
		panel.insert(oLabel, panel.getWidgetCount() - 1);
	}

	private void insertSeparator() {
		// The first crum gets no separator; otherwise the old last crum loses the selected style
		// first.
		if (getTabSeparatorCount() > 0) {
			((Label) panel.getWidget(panel.getWidgetCount() - 2))
					.setStyleName("jjax-BreadCrumItem");
			HTML oSep = new HTML(_cSep, true);
			panel.insert(oSep, panel.getWidgetCount() - 1);
		}
	}

	public void onClick(Widget sender) {

		// Crums sit at odd indexes 1, 3, 5...; the last crum at count-2 is excluded, so clicking
		// the current crum does nothing.
		for (int i = 1; i < panel.getWidgetCount() - 2; i++) {
			if (panel.getWidget(i) == sender) {
				selectTab(i);
				return;
			}
		}
	}

	public void removeLastCrum() {
		// Example: 3 crums give 7 widgets, so index 5 is the last crum, 4 its separator, and 3
		// becomes selected.
		int iIndex = getTabSeparatorCount();
		int iCrumCount = getTabCount();
		// With no crums, neither branch runs and nothing is removed.
		if (iCrumCount == 1) {

			panel.remove(panel.getWidget(iIndex)); // remove the only crum
		} else if (iCrumCount > 1) {
			panel.remove(panel.getWidget(iIndex)); // remove crum and separator

			panel.remove(panel.getWidget(iIndex - 1));
			panel.getWidget(iIndex - 2)
					.setStyleName("jjax-BreadCrumItem-selected");
		}
	}

	/**
	 * Removes the tab listener.
	 * 
	 * @param listener
	 *            the listener to be removed
	 */
	public void removeTabListener(TabListener listener) {
		if (tabListeners != null)
			tabListeners.remove(listener);
	}

	/**
	 * Programmatically selects the specified tab.
	 * 
	 * @param index
	 *            the index of the tab to be selected
	 * @return <code>true</code> if successful, <code>false</code> if the
	 *         change is denied by the {@link TabListener}
	 */
	public boolean selectTab(int index) {
		// Converts a panel index to a zero-based crum position: 1 to 0, 3 to 1, 5 to 2.
		int iIndex = ((index + 1) / 2) - 1;
		// A listener veto returns false before any style changes.
		if (tabListeners != null)
			if (!tabListeners.fireBeforeTabSelected(this, iIndex))
				return false;
		panel.getWidget(index).setStyleName("jjax-BreadCrumItem-selected");
		if (tabListeners != null)
			tabListeners.fireTabSelected(this, iIndex);
		return true;
	}

	private Label getItem(int index) {
		if (index < 0 || index >= getTabSeparatorCount())
			return null;
		// Skips the leading filler cell at index 0.
		return (Label) panel.getWidget(index + 1);
	}

	private void setSelectionStyle(int index, boolean selected) {
		Label item = getItem(index);
		if (item != null) {
			if (selected)
				item.addStyleName("jjax-BreadCrumItem-selected");
			else
				item.removeStyleName("jjax-BreadCrumItem-selected");
		}
	}
}
