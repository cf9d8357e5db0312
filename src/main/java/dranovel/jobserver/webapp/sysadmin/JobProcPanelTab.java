package dranovel.jobserver.webapp.sysadmin;

import nextapp.echo.Filler;
import nextapp.echo.Insets;
import nextapp.echo.Panel;

import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.CardLayoutContainer;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.SelectableViewChanger;
import dranovel.wgf.base.SelectableViewListener;

/**
 * Contains the partition view, edit, add/remove and advanced option panels
 *
 */
public class JobProcPanelTab extends Panel implements SelectableViewListener, SelectableViewChanger {
	
	/**
	 * These names are the card keys in _oCardLayout. Other panels pass them to selectView, so
	 * renaming one changes both.
	 */
	static final String VIEW_DOMAIN = "View Partitions";
	static final String EDIT_DOMAIN = "Edit Partitions";
	static final String ADD_RMV_DOMAIN = "Add/Rmv Partitions";
	static final String ADVANCED_DOMAIN = "Advanced Options";
	
	private  Object[] objtest = null;
	
	private CardLayoutContainer _oCardLayout    = null;	// For controlling CL View
	private String[] _arLogTypes = null;
	private JobProcViewPanel _oJpViewPanel = null;
	private JobProcEditPanel _oJpEditPanel =  null;
	private JobProcConfigPanel _oAddRmvPanel = null;
	private JobProcAdvancedPanel _oAdvancedPanel = null;
	
	private AuthInstance _oAppInstance = null;
	private boolean _bGuiInitialized = false;
	
	/**Holds job proc ID of proc currently selected in view panel.
	 */
	private long _lSelectedJP = -1; 
	
	/**
	 * Both flags are only handed to the view and edit panels. The add/remove and advanced panels
	 * don't receive them.
	 */
	private boolean _bFullUIView = true;
	private boolean _bEditMode   = true;

	
	/**Constructor accepting AuthInstance, whether the full UI view is shown
	 * and whether editing is allowed
	 */
	public JobProcPanelTab(AuthInstance appInstance, boolean fullUIView, boolean editMode)
	{
		_oAppInstance = appInstance;
		_bFullUIView = fullUIView;
		_bEditMode = editMode;
	}
	
	/*=====================================
	 *SelectableViewListener methods
	 *=====================================*/
	public void selectionChange(boolean isShown) {
		// Configure the container
		if (isShown) {
			// The flag is set before initGUI, so the cards are built once, on first show only.
			if(!_bGuiInitialized) {
				_bGuiInitialized = true;
				initGUI();
			} else {
				//Refresh the view panel when it is the selected view
				if(_oCardLayout.getSelectedViewName().equals(VIEW_DOMAIN))
					_oJpViewPanel.updateUI();
			}
		}
	}

	/**Creates the CardLayoutContainer, sets the HelpPanel, and adds all 
	 * Panes to the CardLayoutContainer. 
	 */
	private void initGUI() {
		this.setHorizontalAlignment(2);
		this.setInsets(new Insets(10, 10));
		add(Filler.createVerticalStrut(10));
		_oCardLayout = new CardLayoutContainer();
		
		//Create & add the JobPr View Panel
		_oJpViewPanel = new JobProcViewPanel(_oAppInstance, this, _bFullUIView, _bEditMode);
		_oCardLayout.addView(_oJpViewPanel, VIEW_DOMAIN);
		
		//Create and add the JobPr Edit Panel
		_oJpEditPanel = new JobProcEditPanel(_oAppInstance, this, _bFullUIView);
		_oCardLayout.addView(_oJpEditPanel, EDIT_DOMAIN);

		//Create and add the JobPr Add/Rmv Panel
		_oAddRmvPanel = new JobProcConfigPanel(_oAppInstance, this);
		_oCardLayout.addView(_oAddRmvPanel, ADD_RMV_DOMAIN);
		
		//Create and add the Advanced Options Panel
		_oAdvancedPanel = new JobProcAdvancedPanel(_oAppInstance, this);
		_oCardLayout.addView(_oAdvancedPanel, ADVANCED_DOMAIN);
		
		//Create and add the help pane
		HelpPanel helpPanel = new HelpPanel( "help-docs/procDomain-help.html", 580, 570);
		// The help panel is added ahead of the card container, so it stays in place while cards
		// switch.
		add(helpPanel);

		// Add the card layout container
		add(_oCardLayout);
		// The view panel is always the first card shown.
		_oCardLayout.selectView(VIEW_DOMAIN);
	}


	/**
	 * Valid only after the first selectionChange(true). Before that _oCardLayout is null.
	 */
	public void selectView(String viewName) {
		_oCardLayout.selectView(viewName);
	}
	
	/**
	 * Same precondition: _oJpViewPanel is null until initGUI has run.
	 */
	public void setJobProvViewDirty(){
		_oJpViewPanel.setDirty();
	}
	
	public void setSelectedJP(long pId){
		_lSelectedJP = pId;
	}
	
	public long getSelectedJP(){
		return _lSelectedJP;
	}
}
