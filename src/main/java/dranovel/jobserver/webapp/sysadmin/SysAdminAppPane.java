/*
 * Builds the system-administration content pane as a tabbed pane. Each tab is added only when
 * UserAccess grants the logged-in user's name the matching region. A running counter tracks each
 * added tab's position, so the Start/Stop and System Log positions can be recorded for later
 * selection through gotoStartStopTab and gotoSystemLogTab. A ServerTxException during the rights
 * checks aborts construction as a WebAppFailureRuntimeException. When no tab is granted, a red
 * notice is placed above the empty tab pane.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.TabbedPane;

import nextapp.echo.Color;
import nextapp.echo.ContentPane;
import nextapp.echo.Filler;
import nextapp.echo.Insets;
import nextapp.echo.Label;

import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.core.acl.RegionView;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.wgf.base.TabbedLazyPane;
import dranovel.wgf.base.WebAppFailureRuntimeException;

class SysAdminAppPane extends ContentPane
{
	private SysAdminInstance _oAppInstance = null;

	/**
	 * Tab positions are recorded while tabs are added; each keeps its initial 0 when its tab is
	 * not granted.
	 */
	private int _iIndexSysLog	= 0;
	private int _iIndexStartStop = 0;

	private TabbedPane _oTabPane = null;
	
	
	/**
	 * Creates a new SysAdminAppPane object
	 *
	 * @param oAppInstance Reference to application wrapper
	 */
	public SysAdminAppPane(SysAdminInstance oAppInstance)
	{
		super();
		
		setInsets(new Insets(10, 10));
		
		_oAppInstance = oAppInstance;
		setScrollBarPolicy(0);
		
		// Position the next added tab will take. Every branch that adds a tab must advance it, or
		// the recorded Start/Stop and System Log positions drift. Example: with Start/Stop,
		// Dashboard and System Log granted, they get 0, 1 and 2.
		int iCurrentIndex = 0;		
		
		_oTabPane = new TabbedLazyPane(1);
		_oTabPane.setWidth(Integer.MAX_VALUE);
		_oTabPane.setHeight(660);
		_oTabPane.setScrollBarPolicy(0);
		_oTabPane.setBackground(LookFeel.APP_BG_COLOR);

		add(Filler.createVerticalStrut(10));
		
		boolean bAnyTab = false;

		try
		{
			UserAccess oAccess = new UserAccess();
			
			if (oAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_SERVERCONTROL))
			{
				_oTabPane.add(" Start/Stop ", new StartStopPanelTab(_oAppInstance));
				bAnyTab = true;
				_iIndexStartStop = iCurrentIndex++;
			}

			
			// check is user has rights to view Dashboards
			Boolean oEdit = null;
			boolean bAdvancedInfo = false;
			
			// Dashboard rights resolve into bAdvancedInfo and oEdit. The advanced region or any
			// edit right makes oEdit true, and the plain partition region alone makes it false.
			// With no partition right at all, oEdit stays null and no Dashboard tab is added.
			if (oAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_PARTITION_ADV))
			{
				bAdvancedInfo = true;
				oEdit = new Boolean(true);
			}
			
			if (oAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_PARTITION) &&
				oAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_PARTITION_EDIT))
			{
			   	oEdit = new Boolean(true);
			}
			else if (oAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_PARTITION_EDIT))
			{
				oEdit = new Boolean(true);
			}
			else
			{
				if (!bAdvancedInfo && oAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_PARTITION))
				   oEdit = new Boolean(false);
			}

			// oEdit cannot be null inside this block, because bAdvancedInfo being true always set
			// it to true above.
			if (bAdvancedInfo || oEdit != null)
			{
			   _oTabPane.add(" Dashboard ", 
				   new JobProcPanelTab(_oAppInstance, bAdvancedInfo, oEdit.booleanValue()));
				bAnyTab = true;
				iCurrentIndex++;
			}
			
			
			boolean bAgentSelf  = false;
			boolean bAgentAdmin = false;

			// Agent rights are only checked when isStandardProduct() is false. The edit region
			// grants both flags, while the view region grants only bAgentSelf.
			if (!ResourceFactory.getInstance().getMuftah().isStandardProduct())
			{
				if (oAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_AGENT_EDIT))
				{
					bAgentAdmin = true;
					bAgentSelf  = true;
				}
				else
				if (oAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_AGENT_VIEW))
				{
					bAgentSelf = true;
				}
			}
			
			if (bAgentAdmin || bAgentSelf)
			{
			   _oTabPane.add(" Agents ", new AgentPanelTab(_oAppInstance, bAgentAdmin));
				bAnyTab = true;
				iCurrentIndex++;
			}
			
			if (oAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_SCHEDULER_ADMIN))
			{
			    _oTabPane.add(" Scheduling/Processing ", new SchedulerTab(_oAppInstance));
				bAnyTab = true;
				iCurrentIndex++;
			}
			
			if (oAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_JOBGROUP))
			{
				_oTabPane.add(" Groups ", new JobGroupPanelTab(_oAppInstance));
				bAnyTab = true;
				iCurrentIndex++;
			}
				
			if (oAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_DEPENDRULE))
			{
				_oTabPane.add(" Dependency Rules ", new DependRulePanelTab(_oAppInstance));
				bAnyTab = true;
				iCurrentIndex++;
			}
				
			if (oAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_EXPORT_IMPORT))
			{
				_oTabPane.add(" Export/Import ", new ExportImportTab(_oAppInstance));
				bAnyTab = true;
				iCurrentIndex++;
			}
				
			if (oAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_TIMEZONE))
			{
				_oTabPane.add(" TimeZone ", new TimeZoneTab(_oAppInstance));
				bAnyTab = true;
				iCurrentIndex++;
			}
				
			if (oAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_ALERTS))
			{
				_oTabPane.add(" Alerts ", new AlertTab(_oAppInstance));
				bAnyTab = true;
				iCurrentIndex++;
			}
				
			if (oAccess.haveRightsToRegion(oAppInstance.getUser().getName(), RegionView.REGION_SYSLOG))
			{
				_oTabPane.add(" System Log ", new SyslogPanelTab(_oAppInstance));
				bAnyTab = true;
				_iIndexSysLog = iCurrentIndex++;
			}
				
				
		}
		catch(ServerTxException oTxEx)
		{
			// Any failed rights lookup ends construction, so no partially built pane is returned.
			throw new WebAppFailureRuntimeException(
				 "Not table to setup SysAdmin GUI", oTxEx);
		}
		

		// The tab pane is still added below this notice, even when it holds no tabs.
		if (!bAnyTab)
		{
			Label oLabel = new Label("You have not been granted rights to any of the modules in this application.");
			oLabel.setForeground(Color.RED);
			add(oLabel);
		}

		add(_oTabPane);
		
	}
	
	

	/**
	 * Use this method to display the System Log View
	 *
	 */
	public void gotoSystemLogTab()
	{
		_oTabPane.setSelectedIndex(_iIndexSysLog);
	}
	
	
	
	/**
	 * Use this method to display the Start/Stop View
	 *
	 */
	public void gotoStartStopTab()
	{
		_oTabPane.setSelectedIndex(_iIndexStartStop);
	}
}
