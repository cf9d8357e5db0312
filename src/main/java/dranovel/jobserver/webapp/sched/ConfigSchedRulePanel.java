/*
 * Implements a web panel that shows and edits the schedule rule and run state of one job, the one
 * selected in the owning ConfigSchedTab. When the tab is shown, selectionChange picks up the
 * selected job id. generateModel then loads the job's JobModelRO, maps its schedule type code to
 * the type selector, builds a matching SchedContainer and fills the labels and run-mode selector.
 * Button and selector events all arrive at actionPerformed, which dispatches by event source.
 * Picking a different schedule type builds a temporary container that replaces the displayed one
 * until Save writes it or Refresh reloads the stored rule. _bSchedChangeInProgress records which
 * of the two containers save() must use.
 */
package dranovel.jobserver.webapp.sched;

import echopoint.PushButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import nextapp.echo.Button;
import nextapp.echo.Color;
import nextapp.echo.Container;
import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.SelectField;
import nextapp.echo.SelectFieldModel;
import nextapp.echo.Window;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.access.ServerStateException;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.core.acl.RegionView;
import dranovel.jobserver.core.flow.SchedNextDateCalcException;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.core.view.JobGroupPartitionNameModel;
import dranovel.jobserver.webapp.common.AppBaseException;
import dranovel.jobserver.webapp.common.AppErrorException;
import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppMsgControlException;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppWarningException;
import dranovel.jobserver.webapp.common.NameValueLabel;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.SelectableViewListener;
import dranovel.wgf.base.WebAppFailureRuntimeException;

/**
 * Receives its own widget events through actionPerformed and tab show/hide notices through
 * selectionChange; it loads nothing until the first selectionChange(true).
 */
public class ConfigSchedRulePanel extends Panel implements ActionListener, SelectableViewListener
{
    /**
     * The selector lists these labels in this order, so indices 0 to 4 stand for the stored type
     * codes 1, 2, 3, 6 and 4 in generateModel and changeSchedType.
     */
    private static final String DAILY="Daily";
    private static final String WEEKLY="Weekly";
    private static final String MONTHLY="Monthly";
    private static final String INTERVAL="Interval";
    private static final String CUSTOM="Custom";

    /**
     * Passed to every non-custom and custom schedule container, and used to find and remove the
     * include/exclude popup window.
     */
    SchedInstance   _oAppInstance=null;
    /**
     * Owning tab: supplies the selected job id and switches back to the "search" view.
     */
    private ConfigSchedTab    _oMainContainer=null;

    private PushButton        _oSaveBtn=null;
    private PushButton        _oRefreshBtn=null;
    private PushButton        _oMainBtn=null;
    private PushButton        _oCalViewBtn=new PushButton("Forecast");
    /**
     * Both window adapters are created on the first button press, then reopened or brought to the
     * top on later presses, and have their windows removed when the tab is deselected.
     */
    private ViewCalendarWindowAdapter _oViewCalendarWindowAdapter=null;
    private DependencyWindowAdapter _oDependencyWindowAdapter=null;

    /**
     * Stays -1 until the first selection; selectionChange compares it with the tab's selected job
     * so data is only reloaded when the job changes.
     */
    private long               _lCurrentJobId=-1;

    private NameValueLabel    _oJobId=new NameValueLabel("Job ID: ");
    private NameValueLabel    _oJobName=new NameValueLabel("Job Name: ");
    private NameValueLabel    _oJobPartition=new NameValueLabel("Partition: ");
    private NameValueLabel    _oJobGroup=new NameValueLabel("JobGroup: ");
    private NameValueLabel    _oJobPriority=new NameValueLabel("Priority: ");
    private AppErrorLabel     _oErrorMsg=new AppErrorLabel();
    private AppStatusLabel    _oStatusMsg=new AppStatusLabel();
    private NameValueLabel    _oLastDateValue=new NameValueLabel("Last Run Time: ");
    private NameValueLabel    _oNextDateValue=new NameValueLabel("Next Run Time: ");

    /**
     * Last model loaded successfully; generatePartitionGroupModel reads its partition and group
     * ids, so it must run after generateModel.
     */
    private JobModelRO        _oJobModel=null;

    /**
     * Holds the one schedule container on screen, either the current or the temporary one.
     */
    private Container         _oSchedInfoContainer=new Container();
    /**
     * Built for the stored schedule type; the temporary one exists only while an unsaved type
     * change is on screen, and the flag below is true for exactly that time.
     */
    private SchedContainer    _oCurrentSchedContainer=null;
    private SchedContainer    _oTempSchedContainer=null;
    private boolean           _bSchedChangeInProgress=false;
    /**
     * Stored type code of the displayed job; -1 before the first load, so the first generateModel
     * always builds a container.
     */
    private int               _iCurrentFreqType=-1;

    private boolean           _bAdvancedDisplay=false;
    private PushButton        _oAddRmvDependBtn=new PushButton("Add/Rmv Dependency");
    /**
     * A button used as a red notice: hidden until dependencyRuleGuiRefresh receives a message,
     * which it puts in the tooltip.
     */
    private Button            _oSuspendMsg=new Button("Schedule Suspended\n by Dependency Rule");

    /**
     * Start date of the loaded job, handed to the daily, weekly, monthly and interval containers
     * that createGUI builds.
     */
    private Date              _oDefaultStartDate=null;
    private SelectField           _oSelectSchedType=null;
    private SelectFieldModel      _oSelectSchedTypeModel=null;
    private SelectField           _oRunModeSelector=null;
    private SelectFieldModel      _oSelectRunModeModel=null;
    /**
     * Formats last and next run times as abbreviated month, day, year and 12-hour time with an
     * AM/PM marker.
     */
    private SimpleDateFormat  _oDateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm:ss a");

    /**
     * Holds the job's non-null dependency names, at most three, and is rebuilt on every
     * generateModel.
     */
    ArrayList  _oDependencyList=new ArrayList();


    /**
     * Being private, it stops construction without an app instance and an owning tab.
     */
    private ConfigSchedRulePanel()
    {}

    /**
     * Builds the whole layout top to bottom; job data is filled in later by generateModel, not
     * here.
     */
    public ConfigSchedRulePanel(SchedInstance app, ConfigSchedTab appcont)
    {
        _oAppInstance=app;
        _oMainContainer=appcont;
        setHorizontalAlignment(2);
        add(new HelpPanel("help-docs/jobSchedEdit-help.html", 580,570));
        add(Filler.createVerticalStrut(5));


        // if this pushbutton is pressed, return to the search view
        _oMainBtn=new PushButton("<-- Back To Search");
        _oMainBtn.addActionListener(this);
        add(_oMainBtn);
        add(Filler.createHorizontalStrut(5));

        _oRefreshBtn=new PushButton("Refresh");
        _oRefreshBtn.addActionListener(this);
        add(_oRefreshBtn);
        add(Filler.createHorizontalStrut(5));

		
		// The edit right is checked three times below; a ServerTxException from any check becomes
		// a runtime failure, so construction fails outright.
		UserAccess oUserInfo = new UserAccess();
		try
		{
			// Without the right, _oSaveBtn stays null, which is why selectionChange and
			// generateModel test it before use.
			if (oUserInfo.haveRightsToRegionCache(RegionView.REGION_SCHED_EDITOR) == true)
			{
				_oSaveBtn=new PushButton("Save");
				_oSaveBtn.addActionListener(this);
				add(_oSaveBtn);
			}
		}
		catch (ServerTxException e)
		{
			throw new WebAppFailureRuntimeException("Problem accessing rights info",e);
		}
		
        add(Filler.createHorizontalStrut(5));
        _oCalViewBtn.addActionListener(this);
        add(_oCalViewBtn);
        add(Filler.createHorizontalStrut(5));

        _oAddRmvDependBtn.addActionListener(this);
        add(_oAddRmvDependBtn);
        add(Filler.createVerticalStrut(5));

        add(new Label(" "));
        add(_oErrorMsg);
        add(_oStatusMsg);
        add(Filler.createVerticalStrut(5));

        // display key data of the job
        Grid  labelGrid0=new Grid();
        labelGrid0.setCellMargin(5);
        add(labelGrid0);
        labelGrid0.add(0,0,_oJobId).add(Filler.createHorizontalStrut(10));
        labelGrid0.add(1,0,_oJobName);
        add(Filler.createVerticalStrut(5));

        Grid  labelGrid=new Grid();
        labelGrid.setCellMargin(5);
        add(labelGrid);
        labelGrid.add(0,0,_oJobPartition).add(Filler.createHorizontalStrut(10));
        labelGrid.add(1,0,_oJobGroup).add(Filler.createHorizontalStrut(10));
        labelGrid.add(2,0,_oJobPriority);
        add(Filler.createVerticalStrut(5));

        Grid schedGrid=new Grid();
        schedGrid.setCellMargin(5);
        add(schedGrid);
        // Grid.add returns the cell, so the selector and strut added to tempCell share the label's
        // cell.
        Grid.Cell tempCell=schedGrid.add(0,0,new Label("Schedule Type: "));
        tempCell.setVerticalAlignment(4);
        String [] tempSelData={DAILY,WEEKLY, MONTHLY,INTERVAL, CUSTOM};
        _oSelectSchedTypeModel=new DefaultSelectFieldModel(tempSelData);
        _oSelectSchedType=new SelectField(_oSelectSchedTypeModel);
		
		try
		{
			// Without the edit right the selector is still shown but has no listener, so changing
			// it triggers nothing.
			if (oUserInfo.haveRightsToRegionCache(RegionView.REGION_SCHED_EDITOR) == true)
			{		
				_oSelectSchedType.addActionListener(this);
			}
		}
		catch (ServerTxException e)
		{
			throw new WebAppFailureRuntimeException("Problem accessing rights info",e);
		}
		
        tempCell.add(_oSelectSchedType);
        tempCell.add(Filler.createHorizontalStrut(10));

        tempCell=schedGrid.add(1,0,new Label("Schedule Status: "));
        tempCell.setVerticalAlignment(4);
        // Order matters: indices 0, 1 and 2 are what populateGUIFromDb sets for statuses 3, 1 and
        // 2, and what changeRunMode reads.
        String [] tempSelData2={"ACTIVE","PAUSED", "STOPPED"};
        _oSelectRunModeModel=new DefaultSelectFieldModel(tempSelData2);
        _oRunModeSelector=new SelectField(_oSelectRunModeModel);
		
		try
		{
			if (oUserInfo.haveRightsToRegionCache(RegionView.REGION_SCHED_EDITOR) == true)
			{		
				_oRunModeSelector.addActionListener(this);
			}
		}
		catch (ServerTxException e)
		{
			throw new WebAppFailureRuntimeException("Problem accessing rights info",e);
		}
        tempCell.add(_oRunModeSelector);
		
        add(Filler.createVerticalStrut(10));

        // display next Date && run state data
        Grid diGrid=new Grid();
        diGrid.setCellMargin(5);
        add(diGrid);
        diGrid.add(0,0,_oLastDateValue).add(Filler.createHorizontalStrut(10));
        diGrid.add(1,0,_oNextDateValue);

        // tell user the schedule can't be executed because of the job dependency rule
        _oSuspendMsg.setVisible(false);
        _oSuspendMsg.setForeground(Color.RED);
        tempCell=diGrid.add(2,0,_oSuspendMsg);
        tempCell.setHorizontalAlignment(4);
        tempCell.setVerticalAlignment(4);

        add(Filler.createVerticalStrut(1));
        // Added last; changeSchedType and resetSchedChangeInProgress swap the container inside it.
        add(_oSchedInfoContainer);
    }

    /**
     * Reads the selector, not the stored type, so an unsaved switch to INTERVAL (index 3, code 6)
     * already answers true.
     */
    public boolean isIntervalSchedType()
    {
        if (_oSelectSchedType.getSelectedIndex()==3)
        {
            return(true);
        }
        else
        {
            return(false);
        }
    }


    // handle actions from buttons
    public synchronized void actionPerformed(ActionEvent e)
    {
        // Both message labels are cleared first, so after any event only that event's outcome is
        // visible.
        _oErrorMsg.hide();
        _oStatusMsg.hide();

        if (e.getSource() == _oAddRmvDependBtn)
        {
            // No adapter yet: create one; window closed: reopen it for the current job; otherwise
            // bring the open window forward.
            if(_oDependencyWindowAdapter==null)
            {
                _oDependencyWindowAdapter=new DependencyWindowAdapter(this,_lCurrentJobId);
            }
            else if(_oDependencyWindowAdapter.isWindowClosed()==true)
            {
                _oDependencyWindowAdapter.reopen(_lCurrentJobId);
            }
            else
            {
                _oDependencyWindowAdapter.popToTop();
            }
        }
        else if (e.getSource() == _oCalViewBtn)
        {
            if(_oViewCalendarWindowAdapter==null)
            {
                _oViewCalendarWindowAdapter=new ViewCalendarWindowAdapter(this,_lCurrentJobId);
            }
            else if(_oViewCalendarWindowAdapter.isWindowClosed()==true)
            {
                _oViewCalendarWindowAdapter.reopen(_lCurrentJobId);
            }
            else
            {
                _oViewCalendarWindowAdapter.popToTop();
            }
        }
        else if(e.getSource() == _oRefreshBtn)
        {
            try
            {
                // Order matters: generatePartitionGroupModel reads the model stored by
                // generateModel and is skipped when that throws; an unsaved type change is
                // discarded because generateModel rebuilds the container while the change flag is
                // set.
                generateModel();
                generatePartitionGroupModel();
            }
            catch(AppBaseException ee)
            {
				AppLog.logMsg(_oErrorMsg,ee);
            }
            catch (ServerTxException ex)
            {
				AppLog.logMsg(_oErrorMsg,ex);
            }
        }
        else if (e.getSource() == _oSaveBtn)
        {
            try
            {
                // Index 1 is PAUSED: nothing is written, and the reload replaces any edits on
                // screen with the stored values.
                if(_oRunModeSelector.getSelectedIndex()!=1)
                {
                    save();
                    generateModel();
                    _oStatusMsg.show();
                }
                else
                {
                    _oErrorMsg.showText("Warning: Can't make changes to the Job when in Paused state");
                    generateModel();
                }
            }
            catch (AppBaseException eee)
            {
				AppLog.logMsg(_oErrorMsg,eee);
            }
            catch (ServerTxException ex)
            {
				AppLog.logMsg(_oErrorMsg,ex);
            }

            // after a save, remove any open forecast Window
            if(_oViewCalendarWindowAdapter!=null)
            {
                _oViewCalendarWindowAdapter.removeWindow();
            }

        }
        else if (e.getSource() == _oMainBtn)
        {
            _oMainContainer.selectView("search");
        }
        else if (e.getSource() == _oSelectSchedType)
        {
            // check if there is an Include Exclude Popup
            // associated with the scheduler Tab Instance
            // if there is, remove it
            Window oProbableIncludeExcludePopup=_oAppInstance.getSavedIncludeExcludePopupWindow();

            if(oProbableIncludeExcludePopup!=null)
            {
                oProbableIncludeExcludePopup.userClose();
                _oAppInstance.removeWindow(oProbableIncludeExcludePopup);
            }

            // change the frequency type selection
            // if the currently selected type was changed
            try
            {
                changeSchedType();
            }
            catch (ServerTxException ex)
            {
				AppLog.logMsg(_oErrorMsg,ex);
            }
        }
        else if (e.getSource() == _oRunModeSelector)
        {
            // one of the job run states was changed
            try
            {
                changeRunMode();
                // The status label is shown only if changeRunMode returns normally; every failure
                // goes to the error label instead.
                _oStatusMsg.show();
            }
            catch(AppMsgControlException ee)
            {
				AppLog.logMsg(_oErrorMsg,ee);
            }
            catch(AppErrorException eee)
            {
				AppLog.logMsg(_oErrorMsg,eee);
            }
            catch (ServerTxException ex)
            {
				AppLog.logMsg(_oErrorMsg,ex);
            }
            catch(AppWarningException ex)
            {
				AppLog.logMsg(_oErrorMsg,ex);
            }
        }
    }

    // called whenever tab "selected" status is changes
    public void selectionChange(boolean changeTo)
    {
        // On true the panel is being shown; on false it closes every popup window it may have
        // opened.
        if(changeTo==true)
        {
            // show the action buttons again if they were hidden
            if(_oRefreshBtn.isVisible()==false)
            {
                _oRefreshBtn.setVisible(true);
                if(_oSaveBtn!=null)
                {
                    _oSaveBtn.setVisible(true);
                }
                _oCalViewBtn.setVisible(true);
                _oAddRmvDependBtn.setVisible(true);
                _oSelectSchedType.setVisible(true);
                _oRunModeSelector.setVisible(true);

            }

            // refresh the job GUI because the selected job has changed
            if(_lCurrentJobId!=_oMainContainer.getSelectedJob())
            {
                _lCurrentJobId=_oMainContainer.getSelectedJob();
                try
                {

                    generateModel();
                    generatePartitionGroupModel();
                }
                catch(AppErrorException ee)
                {
                    // display error message created on model building
					AppLog.logMsg(_oErrorMsg,ee);
                }
                catch(ServerTxException eee)
                {
					AppLog.logMsg(_oErrorMsg,eee);
                }
            }
        }
        else
        {
            // check if there is an Include Exclude Popup
            // associated with the scheduler Tab Instance
            // if there is, remove it
            Window oProbableIncludeExcludePopup=_oAppInstance.getSavedIncludeExcludePopupWindow();

            if(oProbableIncludeExcludePopup!=null)
            {
                oProbableIncludeExcludePopup.userClose();
                _oAppInstance.removeWindow(oProbableIncludeExcludePopup);
            }

            // if there is a active Window associated with the
            // ViewCalendarAdapter remove it
            if(_oViewCalendarWindowAdapter!=null)
            {
                _oViewCalendarWindowAdapter.removeWindow();
            }

            // if there is a active Window associated with the
            // DependencyAdapter remove it
            if(_oDependencyWindowAdapter!=null)
            {
                _oDependencyWindowAdapter.removeWindow();
            }

        }
    }

    // save the given job model and refresh the display

    void generateModelAndSave(JobModelW model) throws ServerTxException,AppBaseException
    {
        _oErrorMsg.hide();
        save(model);
        generateModel();
        _oStatusMsg.show();
    }


    // generate currently configured scheduling-rule/run-mode
    // stored on the database

    void generateModel() throws ServerTxException, AppErrorException
    {
        // Reloads the job and rebuilds or refreshes the display; the later steps depend on the
        // order in which fields are set.
        SchedulerAccess access=new SchedulerAccess();
        JobModelRO newModel=null;

        try
        {
            // A ServerStateException leaves newModel null and is handled below exactly like a
            // missing job; _oJobModel is replaced only when a model comes back.
            newModel=access.getJobModelRO(_lCurrentJobId, 1);
            _oJobModel=newModel;
        }
        catch (ServerStateException ee)
        {
        }

        // Hides every action widget and throws; selectionChange makes them visible again on the
        // next selection.
        if(newModel==null)
        {
            // if can't get a model that means the job can't be found
            // in the database. in this case, hide refresh button and actions buttons
            if(_oSaveBtn!=null)
            {
                _oSaveBtn.setVisible(false);
            }
            _oRefreshBtn.setVisible(false);
            _oCalViewBtn.setVisible(false);
            _oAddRmvDependBtn.setVisible(false);
            _oSelectSchedType.setVisible(false);
            _oRunModeSelector.setVisible(false);

			throw new AppErrorException("Job not found id: "+_lCurrentJobId);
		}

        // build dependency list
        _oDependencyList.clear();

        if (newModel.getDepend1()!=null)
        {
            _oDependencyList.add(newModel.getDepend1());
        }

        if (newModel.getDepend2()!=null)
        {
            _oDependencyList.add(newModel.getDepend2());
        }

        if (newModel.getDepend3()!=null)
        {
            _oDependencyList.add(newModel.getDepend3());

        }

        // Set before createGUI below, so a rebuilt container receives this job's start date.
        _oDefaultStartDate=newModel.getStart();
        _oJobName.setText(newModel.getName());
        _oJobId.setText(String.valueOf(_lCurrentJobId));

        // Maps stored codes to selector indices: 1→0 Daily, 2→1 Weekly, 3→2 Monthly, 6→3 Interval,
        // 4→4 Custom; any other code leaves the selection as it was.
        int schedType=newModel.getSched();

        if (schedType==1)
        {
            _oSelectSchedType.setSelectedIndex(0);
        }
        else if (schedType==2)
        {
            _oSelectSchedType.setSelectedIndex(1);
        }
        else if (schedType==3)
        {
            _oSelectSchedType.setSelectedIndex(2);
        }
        else if (schedType==6)
        {
            _oSelectSchedType.setSelectedIndex(3);
        }
        else if (schedType==4)
        {
            _oSelectSchedType.setSelectedIndex(4);
        }

        // A container is rebuilt only when the stored type differs from the displayed one or a
        // temporary one is on screen; e.g. stored 2 with 2 displayed and no change pending only
        // repopulates the existing container.
        if(_iCurrentFreqType!=schedType || _bSchedChangeInProgress==true)
        {
            createGUI(false,schedType);
            resetSchedChangeInProgress();
        }

        // Runs on every load so dates, run mode and fields match the database; _iCurrentFreqType
        // is updated afterwards so the test above compares with the previous type.
        populateGUIFromDb(_oCurrentSchedContainer,newModel);
        _iCurrentFreqType=schedType;
        _oJobPriority.setText(String.valueOf(newModel.getPriority()));
    }


    // save the values shown on the GUI to the database
    private void save() throws ServerTxException, AppBaseException
    {
        // Writes through the temporary container while a type change is pending, so Save stores
        // the newly chosen type for the current job id.
        if(_bSchedChangeInProgress==true)
        {
            _oTempSchedContainer.save(_lCurrentJobId);
        }
        else
        {
            _oCurrentSchedContainer.save(_lCurrentJobId);
        }
    }


    /**
     * Same choice of container as save(), but the values go into the given model instead of being
     * written by job id.
     */
    private void save(JobModelW model) throws ServerTxException, AppBaseException
    {
        if(_bSchedChangeInProgress==true)
        {
            _oTempSchedContainer.save(model);
        }
        else
        {
            _oCurrentSchedContainer.save(model);
        }
    }


    // reconfigure GUI because the job's schedule
    // type was changed by the user
    private synchronized void changeSchedType() throws ServerTxException
    {
        // Inverse of the mapping in generateModel; with no selection (index -1) newType stays -1
        // and counts as a change.
        int newType=-1;
        int selectedIndex=_oSelectSchedType.getSelectedIndex();

        if (selectedIndex==0)
        {
            newType=1;
        }
        else if (selectedIndex==1)
        {
            newType=2;
        }
        else if (selectedIndex==2)
        {
            newType=3;
        }
        else if (selectedIndex==3)
        {
            newType=6;
        }
        else if (selectedIndex==4)
        {
            newType=4;
        }

        // user didn't really change the schedule type from
        // what is displayed
        if (newType==_iCurrentFreqType)
        {
            _oSchedInfoContainer.removeAll();
            _oSchedInfoContainer.add(_oCurrentSchedContainer);
            _bSchedChangeInProgress=false;
            _oTempSchedContainer=null;
        }
        else
        {
            // need to show that schedule has changed and is no longer the same as saved on the database
            _oStatusMsg.showText("Click Save to have changes take effect or Refresh to revert to prior scheduling type");
            // Builds the temporary container for the new type; the flag set at the end makes
            // save() write it.
            createGUI(true,newType);

            // replace the old schedule function GUI with the
            // new one and populate it with defaults
            _oSchedInfoContainer.removeAll();
            _oSchedInfoContainer.add(_oTempSchedContainer);

            // Compares with the stored type, not the type last picked: stored Custom, then Weekly,
            // then Monthly passes true both times.
            if(_iCurrentFreqType==4)
            {
                // change was from a CUSTOM type

                populateGuiDefault(_oTempSchedContainer, true);
            }
            else
            {
                populateGuiDefault(_oTempSchedContainer, false);
            }

            _bSchedChangeInProgress=true;
        }
    }


    // drop any unsaved schedule type change and show the current schedule GUI

    private void resetSchedChangeInProgress()
    {
        // The null check covers a stored type code createGUI does not know, which leaves the
        // current container null.
        _oSchedInfoContainer.removeAll();
        if(_oCurrentSchedContainer!=null)
        {
            _oSchedInfoContainer.add(_oCurrentSchedContainer);
        }
        _oTempSchedContainer=null;
        _bSchedChangeInProgress=false;
    }

    // create GUI with the fields for the appropriate schedule
    private void createGUI(boolean bTemporaryGui, int type)
    {
        SchedContainer schedCont=null;

        switch(type)
        {
            case 1:
                schedCont=new DailySchedContainer(_oAppInstance,_oDefaultStartDate);
                break;
            case 2:
                schedCont=new WeeklySchedContainer(_oAppInstance,_oDefaultStartDate);
                break;
            case 3:
                schedCont=new MonthlySchedContainer(_oAppInstance,_oDefaultStartDate);
                break;
            case 6:
                schedCont=new IntervalSchedContainer(_oAppInstance,_oDefaultStartDate);
                break;
            case 4:
                schedCont=new CustomSchedContainer(_oAppInstance,_lCurrentJobId);
                break;
            default:
                break;
        }

        if(bTemporaryGui==true)
        {
            _oTempSchedContainer=schedCont;
        }
        else
        {
            _oCurrentSchedContainer=schedCont;
        }
    }

    // populate the GUI from the given job model
    private void populateGUIFromDb(SchedContainer schedCont, JobModelRO latestModel) throws ServerTxException
    {
        // index of the run mode shown in the selector
        int selectedIndex=-1;

        // display last datetime
        if(latestModel.getLast()==null)
        {
            _oLastDateValue.setText("NA");
        }
        else
        {
            _oLastDateValue.setText(_oDateFormat.format(latestModel.getLast()));
        }

        // display next datetime
        if(latestModel.getNext()==null)
        {
            _oNextDateValue.setText("NA");
        }
        else
        {
            _oNextDateValue.setText(_oDateFormat.format(latestModel.getNext()));
        }

        // display and set the scheduling runmode and modify GUI to show whether
        // or not it is suspended due to dependency rules
        if (latestModel.getStatus()==3)
        {
            selectedIndex=0;
            dependencyRuleGuiRefresh(latestModel.getNext(),latestModel.getDepend1(),latestModel.getDepend2(),latestModel.getDepend3());
        }
        else if (latestModel.getStatus()==1)
        {
            selectedIndex=1;
            dependencyRuleGuiRefresh(latestModel.getNext(),latestModel.getDepend1(),latestModel.getDepend2(),latestModel.getDepend3());
        }
        else if (latestModel.getStatus()==2)
        {
            selectedIndex=2;

            if(_oSuspendMsg.isVisible()==true)
            {
                _oSuspendMsg.setVisible(false);
            }
        }

        _oRunModeSelector.setSelectedIndex(selectedIndex);

        // Filled last, after the shared labels, from the same model.
        schedCont.populateFromDb(latestModel);
    }

    // configure the GUI fields for a Schedule with default values;
    // copyCustomSchedule is true when changing away from a custom schedule

    private void populateGuiDefault(SchedContainer schedCont, boolean copyCustomSchedule) throws ServerTxException
    {
        schedCont.populateDefaults(copyCustomSchedule);
    }


    // changing runtime state of the job
    private void changeRunMode() throws ServerTxException,AppErrorException,AppMsgControlException,AppWarningException
    {
        JobAccess access=new JobAccess();
        int pauseResult=0;
        int selectedIndex=_oRunModeSelector.getSelectedIndex();

        try
        {
            if (selectedIndex==0)
            {
                // change job to ACTIVE state
                access.activateJobTX(_lCurrentJobId);
                // Only activation reloads the model here; pause and stop leave the date labels as
                // they were.
                generateModel();
            }
            else if (selectedIndex==1)
            {
                // the user wants to change the runmode of the job TO PAUSED
                // this operation is ILLEGAL when moving FROM a STOPPED state
                pauseResult=access.pauseJobTX(_lCurrentJobId);

                // if was showing customization for another frequency, go back
                // to system of record
                if(_bSchedChangeInProgress==true)
                {
                    resetSchedChangeInProgress();
                }

                // A result of 1 is treated as the job being stopped: the selector is moved back to
                // STOPPED (index 2) before throwing, so the display matches the job's state.
                if (pauseResult==1)
                {
                    _oRunModeSelector.setSelectedIndex(2);

                    // the runmode selector has to be "reset" before this
                    throw new AppMsgControlException("Can't change a Stopped job to Paused state");
                }
            }
            else
            {
                // Job Stopped
                access.stopJobTX(_lCurrentJobId);

                if(_bSchedChangeInProgress==true)
                {
                    resetSchedChangeInProgress();
                }
            }
        }
        catch(SchedNextDateCalcException ee)
        {
            throw new AppWarningException(ee.getMessage());
        }
    }


    // change the scheduling GUI to show whether the job is suspended
    // by its dependency rules

    private void dependencyRuleGuiRefresh(Date nextRunTime,String d1,String d2,String d3) throws ServerTxException
    {
        // ask the scheduler whether the dependencies suspend the job
        String inputMessage=null;
        SchedulerAccess access=new SchedulerAccess();
        inputMessage=access.isSuspended(nextRunTime,d1,d2,d3);

        if(inputMessage==null)
        {
            if(_oSuspendMsg.isVisible()==true)
            {
                _oSuspendMsg.setVisible(false);
            }
            // Clearing the tooltip keeps an earlier suspension message from showing when the
            // notice appears again.
            _oSuspendMsg.setToolTipText("");
        }
        else
        {
            if(_oSuspendMsg.isVisible()==false)
            {
                _oSuspendMsg.setVisible(true);
            }
            _oSuspendMsg.setToolTipText(inputMessage);
        }
    }
	
	
	
	// set the partiton and jobgroup names
    private void generatePartitionGroupModel() throws ServerTxException
    {
		JobAccess access=new JobAccess();
		JobGroupPartitionNameModel oJobGroupPartitionNameModel=access.getJobGroupPartitionName(_oJobModel.getResourceGrp(),_oJobModel.getJobGroup());
		
		String stPartitionName=null;
		String stGroupName=null;
		
		// Without name data the raw ids are shown as text, e.g. resource group 7 shows as "7".
		if (oJobGroupPartitionNameModel==null)
		{
			stPartitionName=String.valueOf(_oJobModel.getResourceGrp());
			stGroupName=String.valueOf(_oJobModel.getJobGroup());
		}
		else
		{
			stPartitionName=oJobGroupPartitionNameModel.stPartitionName;
			stGroupName=oJobGroupPartitionNameModel.stJobGroupName;
		}
		_oJobPartition.setText(stPartitionName);
		_oJobGroup.setText(stGroupName);
	}
}
