/*
 * Search results panel for scheduled jobs that adds Edit or View Schedule, Job Tracker and Run Job
 * buttons beside the inherited search button, and switches the enclosing ConfigSchedTab's card
 * layout to a matching card. Which buttons exist is decided by the user's region rights when the
 * buttons are built. Each click first hides the error label and checks the list selection. It then
 * adds the target card the first time it is needed. Finally it passes the event to SearchMainPanel
 * and hides the padding strut once results are visible.
 */
package dranovel.jobserver.webapp.sched;

import echopoint.HorizontalPanel;
import echopoint.PushButton;

import nextapp.echo.Component;
import nextapp.echo.Container;
import nextapp.echo.Filler;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.core.acl.RegionView;
import dranovel.jobserver.webapp.common.BreadCrum;
import dranovel.jobserver.webapp.common.SearchMainPanel;
import dranovel.jobserver.webapp.track.JobLogPanelTab;
import dranovel.wgf.base.WebAppFailureRuntimeException;

/**
 * search results for jobs. This instantiates the run job and edit schedule panel.
 */
public class ConfigSchedSearchPanel extends SearchMainPanel implements ActionListener {

    /**
     * Shared application instance, handed unchanged to each card panel that actionPerformed
     * builds.
     */
    private SchedInstance _oSchedAppInstance = null;

    /**
     * Holds the action buttons; createWidgetsNextToSearchButton returns it so the base search
     * panel can place it beside its search button.
     */
    protected HorizontalPanel _oMainBtnPanel = new HorizontalPanel();

    //  window buttons
    private PushButton _oEditBtn = null;
    /**
     * Stays null when the user lacks the run-job right, so the Run branch of actionPerformed can
     * never match; _oTrackBtn behaves the same way with the tracking right.
     */
    private PushButton _oRunBtn = null;
    private PushButton _oTrackBtn = null;

    /**
     * Owner of the search, runjob, editrule and track job cards; selectView and addView calls go
     * through it to its card layout.
     */
    private ConfigSchedTab _oMainContainer = null;

    /**
     * Holds a vertical strut of 350 below the search area until results appear; actionPerformed
     * hides it once the result container is visible.
     */
    private Container _oPaddingContainer = new Container();
    /**
     * Back link given to the job tracker panel, created together with the track job card.
     */
    private BreadCrum _oGoBackCrum = null;

    @SuppressWarnings("unused")
	private ConfigSchedSearchPanel() { }

    /**
     * Registers this panel with the instance as its job-selected lookup before the GUI is built,
     * then appends a strut of 5 and the padding container.
     */
    public ConfigSchedSearchPanel(SchedInstance oInstance, ConfigSchedTab oMainContainer) {
        super(oInstance);

        _oSchedAppInstance = oInstance;
        _oSchedAppInstance.setJobSelectedLookup(this);
        _oMainContainer = oMainContainer;
        setHelpDocument("help-docs/jobSchedSearch-help.html");

        initGui();
        add(Filler.createVerticalStrut(5));
        add(_oPaddingContainer);
        _oPaddingContainer.add(Filler.createVerticalStrut(350));
        return;
    }

    public void actionPerformed(ActionEvent e) {

        // Clears any earlier validation message so only the outcome of this click is shown.
        if (_oMsgError.isVisible()) {
            _oMsgError.setVisible(false);
        }
        
        if (e.getSource() == _oRunBtn) {

            // Run needs exactly one selected job: no selection, an empty list or a multi-selection
            // each set an error and return early, which also skips super.actionPerformed.
            if (_oListBox.getSelectedIndices().length == 0 || _oListModel.size() == 0)
            {
            	_oMsgError.setVisible(true);
            	_oMsgError.setText("Must Select Job First");
            	return;
            }
            
            if( _oListBox.getSelectedIndices().length > 1 ) 
            {
            	_oMsgError.setVisible(true);
            	_oMsgError.setText("Must Select Only One Job");
            	return;
            }
            
            String strVal = _oListBox.getSelectedValue().toString();

            // text before the last "-"
            strVal = strVal.substring(0, strVal.lastIndexOf('-')-1);
            // The RunJobPanel card is built and added only when selectView returns null; otherwise
            // the card already there is kept.
            if (_oMainContainer.selectView("runjob") == null) {

                _oMainContainer.addView(new RunJobPanel(_oSchedAppInstance, _oMainContainer), "runjob");
                _oMainContainer.selectView("runjob");

            }
        } 
        else if (e.getSource() == _oEditBtn) {

            if (_oListBox.getSelectedIndices().length == 0 || _oListModel.size() == 0)
            {
            	_oMsgError.setVisible(true);
            	_oMsgError.setText("Must Select Job First");
            	return;
            }
            
        	if( _oListBox.getSelectedIndices().length > 1 ) 
        	{
        		_oMsgError.setVisible(true);
        		_oMsgError.setText("Must Select Only One Job");
        		return;
        	}
        	
            String strVal = _oListBox.getSelectedValue().toString();

            // text before the last "-"
            strVal = strVal.substring(0, strVal.lastIndexOf('-')-1);
            // Same lazy creation for the editrule card, using a ConfigSchedRulePanel.
            if (_oMainContainer.selectView("editrule") == null) {

                _oMainContainer.addView(new ConfigSchedRulePanel(_oSchedAppInstance, _oMainContainer), "editrule");
                _oMainContainer.selectView("editrule");
            }

        } 
        else if (e.getSource() == _oTrackBtn) {
            
            // Tracking only checks that something is selected; more than one selected job is
            // accepted here.
            if (_oListBox.getSelectedIndices().length == 0 || _oListModel.size() == 0)
            {
            	_oMsgError.setVisible(true);
            	_oMsgError.setText("Must Select Job First");
            	return;
            }
            
            if (_oMainContainer.selectView("track job") == null) {

                if (_oListBox.getSelectedIndices().length == 0 || _oListModel.size() == 0)
                {
                	_oMsgError.setVisible(true);
                	_oMsgError.setText("Must Select Job First");
                	return;
                }
                
                if (_oMainContainer.selectView("track job") == null) {

                    // go back returns to the search card
                    _oGoBackCrum = new BreadCrum() {
                        public void goBack(){
                            _oMainContainer.selectView("search");
                        }
                    };
                    
                    _oMainContainer.addView(new JobLogPanelTab(_oSchedAppInstance, _oGoBackCrum), "track job");
                    _oMainContainer.selectView("track job");
                }
            }
        }
        
        // Every event not stopped by a validation return also reaches the base search panel,
        // including clicks on the buttons above.
        super.actionPerformed(e);
        // Once the base panel shows results the padding strut is hidden, and nothing here shows it
        // again.
        if (_oPaddingContainer.isVisible() && _oSearchResultContainer.isVisible())
        {
            _oPaddingContainer.setVisible(false);
        }

        return;
    }

    /**
     * Widgets that go next to search button (non-Javadoc)
     */
    protected Component createWidgetsNextToSearchButton() {
        // The buttons are created when the base class asks for this widget, so the rights checks
        // run while the panel is being built.
        createWidgetsBelowList();
        return _oMainBtnPanel;
    }
    
    /**
     * create main run job, job tracker and edit job buttons
     * 
     */
    protected void createWidgetsBelowList() {
    	
        UserAccess oUA = new UserAccess();

        //  create buttons for window bottom
        try {
            // The editor right only chooses between the Edit Schedule and View Schedule labels, so
            // this button and its listener exist either way; the tracker and run buttons are added
            // only with their own rights.
            if (oUA.haveRightsToRegionCache(RegionView.REGION_SCHED_EDITOR)) {
    
                _oEditBtn = new PushButton("Edit Schedule");
            }
            else {
                _oEditBtn = new PushButton("View Schedule");
            }
            _oEditBtn.addActionListener(this);
            _oMainBtnPanel.add(_oEditBtn);
            _oMainBtnPanel.add(Filler.createHorizontalStrut(3));
            if (oUA.haveRightsToRegionCache(RegionView.REGION_SCHED_TRACK)) {
    
                _oTrackBtn = new PushButton("Job Tracker");
                _oTrackBtn.addActionListener(this);
                _oMainBtnPanel.add(_oTrackBtn);
            }
            if (oUA.haveRightsToRegionCache(RegionView.REGION_SCHED_RUNJOB)) {
    
                _oRunBtn = new PushButton("Run Job");
    
                _oRunBtn.addActionListener(this);
                _oMainBtnPanel.add(_oRunBtn);
                _oMainBtnPanel.add(Filler.createHorizontalStrut(3));
            }
        } 
        catch (ServerTxException e) {
            // A failed rights lookup aborts building the panel with an unchecked failure instead
            // of showing a partial button set.
            throw new WebAppFailureRuntimeException("Not able to setup Scheduler GUI", e);
        }
        return;
	}

}
