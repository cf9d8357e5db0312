/*
 * Builds the scheduler's main content: a tabbed pane whose tabs depend on which regions the
 * current user has rights to. The constructor checks each region through UserAccess with the
 * user's name. When a right is granted, it adds the Edit/View Schedules, Dashboard, Schedule
 * Forecasting and Schedule Statistics tabs in that order, and records whether any tab was added. A
 * ServerTxException during the checks is rethrown as a WebAppFailureRuntimeException, so the pane
 * is not built with only part of its tabs. When no tab is granted, a red notice is placed above
 * the empty tabbed pane.
 */
package dranovel.jobserver.webapp.sched;

import echopoint.TabbedPane;

import nextapp.echo.Color;
import nextapp.echo.ContentPane;
import nextapp.echo.Filler;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.core.acl.RegionView;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.jobserver.webapp.sysadmin.JobProcPanelTab;
import dranovel.wgf.base.TabbedLazyPane;
import dranovel.wgf.base.WebAppFailureRuntimeException;

/**
 * SchedAppPane - Main container tab panel for JobServer Scheduler Editor 
 * App.
 */
class SchedAppPane extends ContentPane implements ActionListener {
	private SchedInstance _oAppInstance = null;
	
	public SchedAppPane(SchedInstance oAppInstance) {
		super();
		setInsets(new Insets(10, 10));
		_oAppInstance = oAppInstance;
		setScrollBarPolicy(0);
		TabbedPane oJobTabbedPane = new TabbedLazyPane(1);
		oJobTabbedPane.setWidth(Integer.MAX_VALUE);
		oJobTabbedPane.setHeight(-1);
		oJobTabbedPane.setBackground(LookFeel.APP_BG_COLOR);
		oJobTabbedPane.setScrollBarPolicy(0);
		
		// Slight spacing
		add(Filler.createVerticalStrut(5));
		
		// Job Editor tab
		boolean bAllowed = false;
		try {
			UserAccess oUserAccess = new UserAccess();
			// Either the editor right or the viewer right is enough for this tab, and the tab is
			// created the same way for both.
			if (oUserAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_SCHED_EDITOR)
					|| oUserAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_SCHED_VIEWER)) {
				oJobTabbedPane.add(" Edit/View Schedules ", new ConfigSchedTab(_oAppInstance));
				bAllowed = true;
			}

			// Dashboard tab - edit rights take precedence over view rights; no rights means no tab
			Boolean bDashboardEditable = null;
			if (oUserAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_SCHED_DASH_VIEW) 
					&& oUserAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_SCHED_DASH_EDIT)) {
				// A user with the edit right gets TRUE whether or not the view right is also held,
				// while a user with only the view right gets FALSE and a dashboard that is not
				// editable.
				bDashboardEditable = Boolean.TRUE;
			}
			else if (oUserAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_SCHED_DASH_EDIT)) {
				bDashboardEditable = Boolean.TRUE;
			}
			else if (oUserAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_SCHED_DASH_VIEW)) {
				bDashboardEditable = Boolean.FALSE;
			}

			if (bDashboardEditable != null) {
				oJobTabbedPane.add(" Dashboard ", new JobProcPanelTab(_oAppInstance, false, bDashboardEditable.booleanValue()));
				bAllowed = true;
			}
			if (oUserAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_SCHED_FORECAST)) {
				oJobTabbedPane.add(" Schedule Forecasting ", new ReportSchedTab(_oAppInstance));
				bAllowed = true;
			}
			if (oUserAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_SCHED_STATS)) {
				oJobTabbedPane.add(" Schedule Statistics ", new SchedStatsPanelTab(_oAppInstance));
				bAllowed = true;
			}
		} catch (ServerTxException oEx) {
			throw new WebAppFailureRuntimeException("Not table to setup Scheduler GUI", oEx);
		}
			
		// bAllowed stays false only when none of the four tab checks passed.
		if (! bAllowed) {
			Label oLabel = new Label("You have not been granted rights to any of the modules in this application.");
			oLabel.setForeground(Color.RED);
			add(oLabel);
		}
		// The tabbed pane is added even when it has no tabs, below the notice.
		add(oJobTabbedPane);
	}
	
	/**
	 * Generic Echo Action Event Handler (for all events generated from this object's ui widgets)
	 */
	@Override
	public void actionPerformed(ActionEvent eventObject) {
	}


}
