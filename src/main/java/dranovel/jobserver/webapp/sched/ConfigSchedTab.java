package dranovel.jobserver.webapp.sched;

import nextapp.echo.Component;
import nextapp.echo.Insets;
import nextapp.echo.Panel;

import dranovel.wgf.base.CardLayoutContainer;

/**
 * Root tab for config schedule. This just builds the panel for search initially.
 */
public class ConfigSchedTab extends nextapp.echo.Panel {

	public static final String RUNJOB_CARD = "runjob";
	public static final String EDITRULE_CARD = "editrule";
	public static final String SEARCH_CARD = "search";
	private SchedInstance _oAppInstance = null;
	private CardLayoutContainer _oCardLayout = null;
	private ConfigSchedSearchPanel _oConfigSchedSearchPanel = null;

	@SuppressWarnings("unused")
	private ConfigSchedTab() {
	}

	/**
	 * builds the card layout with the search panel as the initial card.
	 */
	public ConfigSchedTab(SchedInstance oInstance) {
		setInsets(new Insets(10, 10));
		_oAppInstance = oInstance;
		setHorizontalAlignment(2);

		// setup card layout container for the search panel
		_oCardLayout = new CardLayoutContainer();
		add(_oCardLayout);

		// setup search panel
		_oConfigSchedSearchPanel = new ConfigSchedSearchPanel(_oAppInstance, this);
		// The search panel is always the first card. Run job, edit rule and track job cards are
		// added later by the search panel when first needed.
		_oCardLayout.addView(_oConfigSchedSearchPanel, SEARCH_CARD);
		// initial card
		_oCardLayout.selectView(SEARCH_CARD);

		return;
	}

	public Component selectView(String strView) {
		return _oCardLayout.selectView(strView);
	}

	public void addView(Panel panel, String strView) {
		_oCardLayout.addView(panel, strView);
		return;
	}

	/**
	 * Always answered by the search panel, whichever card is showing.
	 */
	public long getSelectedJob() {
		return _oConfigSchedSearchPanel.getSelectedJob();
	}

}
