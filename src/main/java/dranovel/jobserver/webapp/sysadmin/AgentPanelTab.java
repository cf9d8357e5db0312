/*
 * Tab panel that hosts three card views for viewing, editing and adding agents, built only on the
 * tab's first selection. Later selections refresh the view panel when it is the visible card. The
 * panel is passed to each view, which can switch cards through selectView, mark the view panel
 * dirty and share the selected agent ID.
 */
package dranovel.jobserver.webapp.sysadmin;

import nextapp.echo.Filler;
import nextapp.echo.Insets;
import nextapp.echo.Panel;

import dranovel.wgf.base.CardLayoutContainer;
import dranovel.wgf.base.SelectableViewListener;

class AgentPanelTab extends Panel implements SelectableViewListener {

	static final String VIEW_AGENT = "View Agent";
	static final String EDIT_AGENT = "Edit Agent";
	static final String ADD_AGENT = "Add Agent";

	private CardLayoutContainer _oCardLayout = null;
	private AgentViewPanel _oViewAgentPanel = null;
	private Panel _oEditAgentPanel = null;
	private Panel _oAddAgentPanel = null;
	private SysAdminInstance   _oAppInstance = null;

	private boolean _bGuiInitialized = false;
	/**
	 * -1 until some view calls setSelectedAgent.
	 */
	private long _idSelectedAgent = -1;

	private boolean _bEditMode = false; // Edit or View mode: passed on to
										// the Agent view panel.

	public AgentPanelTab(SysAdminInstance appInstance, boolean bEditMode) {
		super();
		_oAppInstance = appInstance;
		_bEditMode    = bEditMode;
	}

	public void selectionChange(boolean yes) {
		// The Agent views are not created until the tab is first selected.
		if (yes && (!_bGuiInitialized)) { // First time init: Add GUI
											// components.
			_bGuiInitialized = true;
			initGUI();
		} else if ((yes) && (_oCardLayout.getSelectedViewName().equals(VIEW_AGENT))) {
			_oViewAgentPanel.updateUI(); // In case there are changes across
											// sessions.
		}

	}

	private void initGUI() {
		setHorizontalAlignment(2);
		add(Filler.createVerticalStrut(20));

		this.setInsets(new Insets(10, 10));
		_oCardLayout = new CardLayoutContainer();

		_oViewAgentPanel = new AgentViewPanel(_oAppInstance, this, _bEditMode);
		_oCardLayout.addView(_oViewAgentPanel, VIEW_AGENT);
		_oEditAgentPanel = new AgentEditPanel(_oAppInstance, this);
		_oCardLayout.addView(_oEditAgentPanel, EDIT_AGENT);
		_oAddAgentPanel = new AgentAddPanel(_oAppInstance, this);
		_oCardLayout.addView(_oAddAgentPanel, ADD_AGENT);

		// Set initial Card view
		_oCardLayout.selectView(VIEW_AGENT);
		add(_oCardLayout);
	}

	/**
	 * Requires the tab to have been selected once, since _oCardLayout is null until initGUI.
	 */
	public void selectView(String sPanelName) {
		_oCardLayout.selectView(sPanelName);

	}

	/**
	 * Same precondition as selectView: _oViewAgentPanel exists only after initGUI.
	 */
	void setAgentViewPanelDirty() {
		_oViewAgentPanel.setDirty();
	}

	public void setSelectedAgent(long lAgentId) {
		_idSelectedAgent = lAgentId;
	}

	public long getSelectedAgent() {
		return _idSelectedAgent;
	}
}
