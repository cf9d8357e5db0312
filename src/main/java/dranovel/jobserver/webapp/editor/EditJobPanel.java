/*
 * Builds and drives a web form that edits one job's attributes, or one application's when the
 * editor instance is in app mode. The constructor lays out the widgets once, fills the group,
 * partition and priority lists, and checks retire rights. When the view is selected,
 * selectionChange loads the chosen id through generateModel. Save writes the form back through
 * saveJob and then reloads it. Choosers are read against parallel id arrays filled at
 * construction, so a list's selected index picks the stored id at the same position.
 */
package dranovel.jobserver.webapp.editor;

import echopoint.ConfirmButton;
import echopoint.GroupBox;
import echopoint.PushButton;

import nextapp.echo.ButtonGroup;
import nextapp.echo.CheckBox;
import nextapp.echo.Container;
import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.RadioButton;
import nextapp.echo.SelectField;
import nextapp.echo.TextArea;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.DomainProcAccess;
import dranovel.jobserver.access.InternalAppWarningException;
import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.access.ServerStateException;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.core.acl.RegionView;
import dranovel.jobserver.core.flow.WbMgrDetail;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.common.AppBaseException;
import dranovel.jobserver.webapp.common.AppErrorException;
import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.AppWarningException;
import dranovel.jobserver.webapp.common.JobGuiUtil;
import dranovel.jobserver.webapp.common.ListEditorBox;
import dranovel.jobserver.webapp.common.NameValueLabel;
import dranovel.jobserver.webapp.common.SearchMainPanel;
import dranovel.jobserver.webapp.common.TooltipLabel;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.SelectableViewListener;

/**
 * A single panel serves both modes; _stAppMode is fixed in the constructor, and most layout and
 * save branches test isAppMode() on the editor instance.
 */
public class EditJobPanel extends Panel implements ActionListener, SelectableViewListener {
	/**
	 * Mode tokens; one of them is stored in _stAppMode and spliced into titles, labels and the
	 * not-found message.
	 */
	private final static String APP = "App";
	private final static String JOB = "Job";

	/**
	 * Compared to JOB in generateModel to pick the job or app read call.
	 */
	private String _stAppMode = null;
	private EditorInstance _oEditorAppInstance = null;
	private SearchMainPanel _oSearchMainPanel = null;
	private Label _oUrlLabel = new Label();
		
	private PushButton _oSaveBtn = null;
	private PushButton _oRefreshBtn = null;
	private PushButton _oConfigBeanBtn = null;
	private PushButton _oMainBtn = null;
	
	/**
	 * Starts at -1 so the first selectionChange always differs from the selected id and triggers a
	 * load.
	 */
	private long _lCurrentJobId = -1;
	
	private NameValueLabel _oJobIdLabel = null;
	private AppErrorLabel _oErrorMsg = new AppErrorLabel();
	private AppStatusLabel _oStatusMsg = new AppStatusLabel();	
	
	private TextField _oJobName = new TextField(50);
	private TooltipLabel _oJobNameLabel = new TooltipLabel("Name:");
	
	private TooltipLabel _oJobDescLabel = new TooltipLabel("Description:");
	private TextArea _oJobDesc = new TextArea();
	
	private ListEditorBox _oAlertEmailBox = new ListEditorBox("(Alert Failure Email Addresses)", this);
	private SelectField _oPriorityChooser = new SelectField();	
	
	private Grid _oGridExtJvmBoxWrapper = null;
	private ConfirmButton _oRetiredBtn = new ConfirmButton("Retire Job");
	private ConfirmButton _oUnRetiredBtn = new ConfirmButton("Unretire Job");
	private NameValueLabel _oRetireStatusLabel = new NameValueLabel("Retired: ");
	/**
	 * Set once by the constructor's rights check; generateModel flips the retire buttons'
	 * visibility only when this is true, so hidden buttons stay hidden for users without rights.
	 */
	private boolean _bHasRetireRights = false;
	
	private TextField _oExtJvmMaxMemField = new TextField(4); // max memory in megabytes
	private CheckBox _oExtJvmUseContainerStartupListener =
		new CheckBox("Start JVM Job with Container Listener");
	
	private CheckBox _oExtJvmUseMuleApi = new CheckBox("Start JVM Job with Mule API");
	/**
	 * Created only outside app mode; saveJob and generateModel use it only in job mode, where it
	 * is non-null.
	 */
	private SelectField _oExtJvmModeChooser = null; // used in JobEditor only
	/**
	 * Labels of the run-option chooser; _arExtJvmModeLookup holds the stored code at the same
	 * index, so index 0 saves 1 and index 1 saves 2, and findExtModeIndex maps the codes back.
	 */
	private static String[] _arExtJvmModeVal = new String[] {"Shared JVM", "External JVM"};
	private static int[] _arExtJvmModeLookup = new int [] {1, 2};
	
	private RadioButton _oNoRetryRadio = new RadioButton("No retry");
	private RadioButton _oRetryFromStartRadio = new RadioButton("Retry from start");
	private RadioButton _oRetryFromStopRadio = new RadioButton("Retry from last aborted Tasklet");
	private TextField _oRetryCountField = new TextField(4);
	
	private RadioButton _oAppAuthNotAvailRadio = new RadioButton("Offline (Weblet Not Available to Users)");
	private RadioButton _oAppAuthReqRadio = new RadioButton("User Authentication Required (JobServer authentication enforced)");
	private RadioButton _oAppAuthOpenRadio = new RadioButton("Open to All Users (Weblet may implement its own authentication)");
			
	/**
	 * Written by generateModel from the loaded job's resource group before the partition detail is
	 * fetched.
	 */
	private long _lSelectedPartitionId = -1;
	private SelectField _oJpChooser = new SelectField(); 
    /**
     * Partition ids in the same order as the entries of _oJpChooser, so a selected index is turned
     * into an id by indexing this array.
     */
    private long[] _arJPId = null;
    
	private SelectField _oJobGroupChooser = new SelectField(); 
    /**
     * Job group ids in the same order as the entries of _oJobGroupChooser; filled in both modes.
     */
    private long[] _arJobGroupId = null;
	
	private EditJobPanel() {
	}
	
	/**
	 * Builds the whole layout up front; job mode adds partition, priority, retire controls, alert
	 * emails, advanced JVM options and retry rules, while app mode adds the weblet access radio
	 * group instead. No data is loaded here; fields stay empty until selectionChange calls
	 * generateModel.
	 */
	public EditJobPanel(EditorInstance inst, SearchMainPanel main) {

		_oEditorAppInstance = inst;
		_oSearchMainPanel = main;
		
		setHorizontalAlignment(2);
		HelpPanel help = null;
		// The help page and the mode token are both chosen from the same app-mode test.
		if (inst.isAppMode()) {
			help = new HelpPanel("help-docs/appEditorEditApp-help.html", 580, 570);
			_stAppMode = EditJobPanel.APP;
		} else {
			help = new HelpPanel("help-docs/jobEditorEditJob-help.html", 580, 570);
			_stAppMode = EditJobPanel.JOB;
		}
		add(help);
		add(Filler.createVerticalStrut(15));

		add(new AppTitlePanel("Edit " + _stAppMode + " Attributes"));
		add(Filler.createVerticalStrut(15));				
		
		_oMainBtn = new PushButton("<-- Back To Search");
		_oMainBtn.addActionListener(this);
		add(_oMainBtn);
		add(Filler.createHorizontalStrut(5));

		if (_oEditorAppInstance.isAppMode()) {
			_oConfigBeanBtn = new PushButton("Configure Application");
		} else {
			_oConfigBeanBtn = new PushButton("Edit Workflow");
		}
		_oConfigBeanBtn.addActionListener(this);
		add(_oConfigBeanBtn);
		add(Filler.createVerticalStrut(20));
		
		// First row holds column captions, second row the matching controls, so both rows must use
		// the same column numbers for each chooser.
		Grid gridPrimary = new Grid();
		gridPrimary.setBorderSize(0);
		add(gridPrimary);
		
		int gridPos = 0;
		gridPrimary.add(0, gridPos, Filler.createHorizontalStrut(5));
		gridPrimary.add(1, gridPos, Filler.createHorizontalStrut(10));
		gridPrimary.add(2, gridPos, new Label(" (Group)"));
		
		if (!_oEditorAppInstance.isAppMode()) {
			gridPrimary.add(3, gridPos, Filler.createHorizontalStrut(10));
			gridPrimary.add(4, gridPos, new Label(" (Partition)"));
			gridPrimary.add(5, gridPos, Filler.createHorizontalStrut(10));
			gridPrimary.add(6, gridPos, new Label(" (Priority)"));
		}

		_oJobIdLabel = new NameValueLabel(_stAppMode + " ID: ");
		gridPos++;
		gridPrimary.add(0, gridPos, _oJobIdLabel).setVerticalAlignment(16);
		gridPrimary.add(1, gridPos, Filler.createHorizontalStrut(10));
		gridPrimary.add(2, gridPos, _oJobGroupChooser).setVerticalAlignment(16);

		if (!_oEditorAppInstance.isAppMode()) {
			gridPrimary.add(3, gridPos, Filler.createHorizontalStrut(10));
			gridPrimary.add(4, gridPos, _oJpChooser).setVerticalAlignment(16);
			gridPrimary.add(5, gridPos, Filler.createHorizontalStrut(10));
			gridPrimary.add(6, gridPos, _oPriorityChooser).setVerticalAlignment(16);
			
			gridPrimary.add(7, gridPos, Filler.createHorizontalStrut(10));
			gridPrimary.add(8, gridPos, _oRetireStatusLabel).setVerticalAlignment(16);			

			gridPrimary.add(9, gridPos, Filler.createHorizontalStrut(10));
			Grid.Cell cell = gridPrimary.add(11, gridPos, _oRetiredBtn);
			cell.setLineWrap(false);
			cell.setVerticalAlignment(16);
			
			cell = gridPrimary.add(12, gridPos, _oUnRetiredBtn);
			cell.setLineWrap(false);
			cell.setVerticalAlignment(16);
						
			_oRetiredBtn.setMessage(" Are you sure you want to retire this job? Retired jobs can be deleted and can no longer be scheduled or run.");
			_oUnRetiredBtn.setMessage("Are you sure you want to unretire this job?");			
		}
		add(Filler.createVerticalStrut(15));
		
		// grid used to align name and description
		Grid jobNameDescGrid = new Grid();
		add(jobNameDescGrid);
		
		gridPos = 0;
		jobNameDescGrid.add(0, gridPos, _oJobNameLabel);
		jobNameDescGrid.add(1, gridPos, Filler.createHorizontalStrut(10));
		jobNameDescGrid.add(2, gridPos, _oJobDescLabel);
		gridPos++;
		jobNameDescGrid.add(0, gridPos, _oJobName);
		jobNameDescGrid.add(1, gridPos, Filler.createHorizontalStrut(10));
		jobNameDescGrid.add(2, gridPos, _oJobDesc);
		_oJobDesc.setColumns(30);
		_oJobDesc.setRows(3);
		
		// Only job mode prepares the alert list box, since saveJob reads it only in job mode.
		if (!_oEditorAppInstance.isAppMode()) {
			_oAlertEmailBox.initialize();
			add(Filler.createVerticalStrut(15));
			add(_oAlertEmailBox);
		} else {
			add(Filler.createVerticalStrut(15));
			
			// Grouping makes the three access radios mutually exclusive; generateModel still sets
			// all three explicitly for each launch code.
			ButtonGroup bg = new ButtonGroup();
			bg.add(_oAppAuthNotAvailRadio);
			bg.add(_oAppAuthOpenRadio);
			bg.add(_oAppAuthReqRadio);
						
			Grid gridUrl = new Grid();
			GroupBox gb = new GroupBox();
			gb.setInsets(new Insets(5, 5));
			gb.setTitle("Weblet User Access Permissions");
			gb.add(_oAppAuthNotAvailRadio);
			gb.add(_oAppAuthReqRadio);
			gb.add(_oAppAuthOpenRadio);
			Container cont = new Container();
			gb.add(cont);
			cont.add(Filler.createHorizontalStrut(30));
			_oUrlLabel.setFont(new Font(Font.ARIAL, 2, 10));
			cont.add(_oUrlLabel);
			gridUrl.add(0, 0, gb);
			add(gridUrl);
		}
			
		if (!_oEditorAppInstance.isAppMode()) {
			add(Filler.createVerticalStrut(20));
			
			_oGridExtJvmBoxWrapper = new Grid();
			add(_oGridExtJvmBoxWrapper);
			GroupBox gridExtJvmBox = new GroupBox();
			_oGridExtJvmBoxWrapper.add(0,0, gridExtJvmBox);
			gridExtJvmBox.setTitle("Advanced Options");
			gridExtJvmBox.setInsets(new Insets(10));
			Grid gridExtJvm = new Grid();
			gridExtJvmBox.add(gridExtJvm);

			// advanced options - external jvm options
			gridExtJvm.add(0, 0, new Label("JVM Run Option")).setLineWrap(false);
			// The run-option chooser shows the labels from _arExtJvmModeVal; its selected index is
			// later mapped through _arExtJvmModeLookup.
			_oExtJvmModeChooser = new SelectField(_arExtJvmModeVal);
			gridExtJvm.add(0, 1, _oExtJvmModeChooser).setLineWrap(false);
			
			gridExtJvm.add(1, 0, Filler.createHorizontalStrut(40));
			Grid.Cell cell = gridExtJvm.add(2, 0, new Label("JVM Max Memory"));
			cell.setLineWrap(false);
			cell.setHorizontalAlignment(2);
			
			cell = gridExtJvm.add(2, 1, _oExtJvmMaxMemField);
			cell.setHorizontalAlignment(2);
			cell.add(new Label("M"));
			cell.setLineWrap(false);
			_oExtJvmMaxMemField.setColumns(6);
			
			gridExtJvm.add(0, 2, Filler.createVerticalStrut(15));
			Grid gridCheck = new Grid();
			cell = gridExtJvm.add(0, 3, gridCheck);
			cell.setColumnSpan(3);
			cell.setLineWrap(false);
			cell.setVerticalAlignment(4);

			cell = gridCheck.add(0, 0, _oExtJvmUseContainerStartupListener);
			cell.setLineWrap(false);
			cell.setVerticalAlignment(4);
			
			cell = gridCheck.add(0, 1, _oExtJvmUseMuleApi);
			cell.setVerticalAlignment(4);
			cell.setLineWrap(false);
			
			_oGridExtJvmBoxWrapper.add(1, 0, Filler.createHorizontalStrut(15));
			
			// grouping for retry
			final GroupBox gridRetryBox = new GroupBox();
			gridRetryBox.setTitle("Retry Rule");
			gridRetryBox.setInsets(new Insets(10));
			_oGridExtJvmBoxWrapper.add(2, 0, gridRetryBox);
			final Grid gridRetry = new Grid();
			gridRetryBox.add(gridRetry);
			gridRetry.add(0, 0, _oNoRetryRadio);
			gridRetry.add(0, 1, _oRetryFromStartRadio);
			gridRetry.add(0, 2, _oRetryFromStopRadio);
			
			// Exclusive group for the retry rule; saveJob treats any state other than no-retry or
			// from-start as from-last-aborted.
			ButtonGroup bg = new ButtonGroup();
			bg.add(_oNoRetryRadio);
			bg.add(_oRetryFromStartRadio);
			bg.add(_oRetryFromStopRadio);
						
			Grid gridRetryCount = new Grid();
			cell = gridRetryCount.add(0, 0, new Label("Max retry attempts:"));
			cell.setVerticalAlignment(4);
			cell.setLineWrap(false);
		
			gridRetryCount.add(1, 0, _oRetryCountField);
			gridRetry.add(0, 3, Filler.createVerticalStrut(10));
			gridRetry.add(0, 4, gridRetryCount);
		
			// The Mule checkbox is hidden when the resource factory reports Mule unavailable, but
			// saveJob still reads its selected state.
			if (!ResourceFactory.getInstance().isMuleAvailable()) {
				_oExtJvmUseMuleApi.setVisible(false);
			}
		}
		
		add(Filler.createVerticalStrut(20));
		_oRefreshBtn = new PushButton("Refresh");
		_oRefreshBtn.addActionListener(this);
		add(_oRefreshBtn);
		add(Filler.createHorizontalStrut(5));

		_oSaveBtn = new PushButton("Save");
		_oSaveBtn.addActionListener(this);
		add(_oSaveBtn);
		add(Filler.createHorizontalStrut(5));
				
		add(_oErrorMsg);
		add(_oStatusMsg);

		try {
			// Priority entries are the strings 1 to 20; entry i shows i+1, so priority 7 sits at
			// index 6, and generateModel and saveJob convert with minus one and plus one.
			String[] arPriorityVal = new String[20];
			int i = 0;
		
			for (; i < arPriorityVal.length; i++) {
				arPriorityVal[i] = String.valueOf(i + 1);
			}
			
			DefaultSelectFieldModel model = new DefaultSelectFieldModel(arPriorityVal);
			_oPriorityChooser.setModel(model);
						
			if (!_oEditorAppInstance.isAppMode())
				_arJPId = JobGuiUtil.generateProcDomainModel(_oJpChooser, false);

			_arJobGroupId = JobGuiUtil.generateJobGroupModel(_oJobGroupChooser, false);
			
			// retire/unretire requires retire or delete rights
			if (!_oEditorAppInstance.isAppMode()) {
				// Either the retire right or the delete right is enough; listeners are attached
				// only when rights exist, so hidden buttons never reach actionPerformed.
				final UserAccess access = new UserAccess();
				if (
					access.haveRightsToRegion(_oEditorAppInstance.getUser().getName(), RegionView.REGION_JOB_EDITOR_RETIRE)
					||
					access.haveRightsToRegion(_oEditorAppInstance.getUser().getName(), RegionView.REGION_JOB_EDITOR_DELETE)
				) {
					_oRetiredBtn.addActionListener(this);
					_oUnRetiredBtn.addActionListener(this);
					
					_bHasRetireRights = true;
				} else {
					_oRetiredBtn.setVisible(false);
					_oUnRetiredBtn.setVisible(false);
					_bHasRetireRights = false;
				}				
			}		
		} catch (ServerTxException txe) {
			// A server failure here leaves the choosers or rights only partly set up; the message
			// is shown in the error label rather than thrown.
			AppLog.logMsg(_oErrorMsg, txe);				
		} 
	}

	/**
	 * Dispatches by event source. Both message labels are hidden first, so each action shows only
	 * its own outcome. Save, retire and unretire all reject a blank name first, then reload the
	 * form through generateModel so it shows what the server now holds before the status label is
	 * shown.
	 */
	public synchronized void actionPerformed(ActionEvent ev) {
		_oErrorMsg.hide();
		_oStatusMsg.hide();

		if (ev.getSource() == _oRefreshBtn) {
			try {
				generateModel();
			} catch (ServerTxException txe) {
				AppLog.logMsg(_oErrorMsg, txe);				
			} catch (AppErrorException appe) {
				AppLog.logMsg(_oErrorMsg, appe);
			} 
		} else if (ev.getSource() == _oSaveBtn) {
			try {
				// The name is trimmed before the check, so a name of only spaces is refused with a
				// warning and nothing is saved.
				if (_oJobName.getText().trim().length() == 0) {
					throw new AppWarningException("Must specify a name");
				}
				saveJob();
				generateModel();
				_oStatusMsg.show();
			} catch (ServerTxException txe) {
				AppLog.logMsg(_oErrorMsg, txe);				
			} catch (AppBaseException appbe) {
				AppLog.logMsg(_oErrorMsg, appbe);
			} 
		} else if (ev.getSource() == _oMainBtn) {
			_oEditorAppInstance.selectView("main");			
		} else if (ev.getSource() == _oConfigBeanBtn) {
			// The config view is created lazily: selectView returns null when no view of that name
			// exists yet, so the panel is added once and then selected.
			if (_oEditorAppInstance.selectView("config taskbean") == null) {
				_oEditorAppInstance.addView(new ConfigTaskBeanChainPanel(_oEditorAppInstance), 
							"config taskbean");
				_oEditorAppInstance.selectView("config taskbean");
			}
		} else if (ev.getSource() == _oRetiredBtn) {
			try {
				if (_oJobName.getText().trim().length() == 0) {
					throw new AppWarningException("Must specify a name");
				}
				retireJob();
				generateModel();
				_oStatusMsg.show();
			} catch (ServerTxException txe) {
				AppLog.logMsg(_oErrorMsg, txe);				
			} catch (AppBaseException appbe) {
				AppLog.logMsg(_oErrorMsg, appbe);
			}
		} else if (ev.getSource() == _oUnRetiredBtn) {
			try {
				if (_oJobName.getText().trim().length() == 0) {
					throw new AppWarningException("Must specify a name");
				}
				unretireJob();
				generateModel();
				_oStatusMsg.show();
			} catch (ServerTxException txe) {
				AppLog.logMsg(_oErrorMsg, txe);				
			} catch (AppBaseException appbe) {
				AppLog.logMsg(_oErrorMsg, appbe);
			}
		}
	}

	/**
	 * Runs when the view is shown or hidden; only selection does work. Buttons hidden by a failed
	 * load are shown again, and the form reloads only when the selected id differs from
	 * _lCurrentJobId, so returning to the same job keeps unsaved edits.
	 */
	public void selectionChange(boolean selected) {
		if (selected) {
			if (!_oSaveBtn.isVisible()) _oSaveBtn.setVisible(true);
			if (!_oRefreshBtn.isVisible()) _oRefreshBtn.setVisible(true);
			if (!_oConfigBeanBtn.isVisible()) _oConfigBeanBtn.setVisible(true);
			
			long selectedJob = _oEditorAppInstance.getSelectedJob();
			if (_lCurrentJobId != selectedJob) {
				_lCurrentJobId = selectedJob;
				
				try {
					generateModel();
				} catch (ServerTxException txe) {
					AppLog.logMsg(_oErrorMsg, txe);				
				} catch (AppErrorException appe) {
					AppLog.logMsg(_oErrorMsg, appe);
				} 				
			}
		} 
	}
		
	/**
	 * Fetches a read-only model for _lCurrentJobId and copies it into every widget. A missing
	 * record hides save, refresh and config and shows a not-found error. Partition or group ids
	 * absent from the user's chooser lists raise AppErrorException, which stops the fill partway.
	 */
	private void generateModel() throws ServerTxException, AppErrorException {
		final SchedulerAccess ulc = new SchedulerAccess();
		JobModelRO roModel = null;
		try {
			if (_stAppMode.equals(JOB)) {
				roModel = ulc.getJobModelRO(_lCurrentJobId, 1);
			} else {
				roModel = ulc.getAppModelRO(_lCurrentJobId);
			}
		} catch (ServerStateException sse) {
			// simply do nothing.  we handle null roModel below
		}
			
		// The id label and the external launch address are updated before the null check, so they
		// show the requested id even when the record is missing.
		_oUrlLabel.setText("( External URL:  http://<hostname>:<port>/jobserver/app?id=" + _lCurrentJobId + " )");
		_oJobIdLabel.setText(String.valueOf(_lCurrentJobId));
				
		if (roModel == null) {
			_oSaveBtn.setVisible(false);
			_oRefreshBtn.setVisible(false);
			_oConfigBeanBtn.setVisible(false);
			_oErrorMsg.setVisible(true);
			_oErrorMsg.setText("Error: " + _stAppMode + " not found");
			return;
		}
		
		if (roModel.getRetired() == 1) {
			if (_bHasRetireRights) {
				_oRetiredBtn.setVisible(true);
				_oUnRetiredBtn.setVisible(false);
			}
			_oRetireStatusLabel.setText("No");
		} else {
			if (_bHasRetireRights) {
				_oRetiredBtn.setVisible(false);
				_oUnRetiredBtn.setVisible(true);
			}
			_oRetireStatusLabel.setText("Yes");
		}
		
		// _oJobName
		String stName = roModel.getName();
		// Null name or description becomes an empty string; otherwise the value is trimmed, and
		// the same text is used for the field and its label tooltip.
		if (stName == null) {
			stName = "";
		} else {
			stName = stName.trim();
		}
		_oJobNameLabel.setTooltip(stName);
		_oJobName.setText(stName);
		
		// _oJobDesc
		String stDesc = roModel.getDescr();
		if (stDesc == null) {
			stDesc = "";
		} else {
			stDesc = stDesc.trim();
		}
		
		_oJobDesc.setText(stDesc);
		_oJobDescLabel.setTooltip(stDesc);
		
		int iIndex = 0;
		if (!_oEditorAppInstance.isAppMode()) {
			final DomainProcAccess ulcResp = new DomainProcAccess();
						
			// Reads the job's own partition; the chooser is set to it further down.
			_lSelectedPartitionId = roModel.getResourceGrp();
			// The partition's JVM mode decides which advanced options are shown and whether the
			// run-option chooser can be changed.
			final WbMgrDetail detailrodp = ulcResp.getDpDetailRO(_lSelectedPartitionId);
			
			// _oAlertBox
			_oAlertEmailBox.updateModel(roModel.getAlertAddresses(), ",");
						
			// advanced options are only shown for partition ext jvm modes 0 and 3
			if ((detailrodp.getExtJvmMode() == 0 ||
			    detailrodp.getExtJvmMode() == 3)
			) {				
				_oGridExtJvmBoxWrapper.setVisible(true);
				
				// A stored max memory of -1 shows as a blank field, which saveJob turns back into
				// -1.
				if (roModel.getExtJvmMaxMem() == -1) {
					_oExtJvmMaxMemField.setText("");
				} else {
					_oExtJvmMaxMemField.setText(String.valueOf(roModel.getExtJvmMaxMem()));
				}
				
				// selected: start jvm job with container listener
				if (roModel.getExtJvmUseContainerStartupListener() == 1) {
					_oExtJvmUseContainerStartupListener.setSelected(false);
				} else {
					_oExtJvmUseContainerStartupListener.setSelected(true);
				}
				
				// selected: use mule api
				if (roModel.getExtJvmUseMule() == 1) {
					_oExtJvmUseMuleApi.setSelected(false);
				} else {
					_oExtJvmUseMuleApi.setSelected(true);
				}
			} else {
				_oGridExtJvmBoxWrapper.setVisible(false);
			}

			// external jvm run option override
			if  (detailrodp.getExtJvmMode() == 0) {
				// let user choose job mode to override
				_oExtJvmModeChooser.setSelectedIndex(findExtModeIndex(roModel.getExternalJVM()));
				_oExtJvmModeChooser.setEnabled(true);
			} else if (detailrodp.getExtJvmMode() == 3) {
				// set selected job mode and disable user from overriding
				_oExtJvmModeChooser.setSelectedIndex(findExtModeIndex(roModel.getExternalJVM()));
				_oExtJvmModeChooser.setEnabled(false);
			}
				
			/* resourcegrp, JobsGrp */
			iIndex = indexSearch(_arJPId, roModel.getResourceGrp());
			if (iIndex == -99)
				throw new AppErrorException("User does not have rights to any Partitions");
			_oJpChooser.setSelectedIndex(iIndex);
		}

		iIndex = indexSearch(_arJobGroupId, roModel.getJobGroup());
		if (iIndex == -99)
			throw new AppErrorException("User does not have rights to any Groups");
		_oJobGroupChooser.setSelectedIndex(iIndex);
		
		// Stored priority p maps to index p-1, so priority 1 selects the first entry.
		_oPriorityChooser.setSelectedIndex(roModel.getPriority() - 1);
		
		// Launch codes 1, 2 and 3 select offline, authentication required and open; any other code
		// leaves the radios unchanged.
		switch (roModel.getAppLaunchEnabled()) {
			case 1: // offline
				_oAppAuthNotAvailRadio.setSelected(true);
				_oAppAuthOpenRadio.setSelected(false);
				_oAppAuthReqRadio.setSelected(false);
				break;
			case 2: // authentication required
				_oAppAuthNotAvailRadio.setSelected(false);
				_oAppAuthOpenRadio.setSelected(false);
				_oAppAuthReqRadio.setSelected(true);
				break;
			case 3: // open to all users
				_oAppAuthNotAvailRadio.setSelected(false);
				_oAppAuthOpenRadio.setSelected(true);
				_oAppAuthReqRadio.setSelected(false);
				break;
		}
		
		// Retry codes are 0 no retry, 1 from last aborted tasklet and 2 from start; saveJob writes
		// the same codes back.
		switch (roModel.getRetryConfig()) {
			case 0: // no retry
				_oNoRetryRadio.setSelected(true);
				_oRetryFromStartRadio.setSelected(false);
				_oRetryFromStopRadio.setSelected(false);
				break;
			case 1: // retry from last aborted tasklet
				_oNoRetryRadio.setSelected(false);
				_oRetryFromStartRadio.setSelected(false);
				_oRetryFromStopRadio.setSelected(true);
				break;
			case 2: // retry from start
				_oNoRetryRadio.setSelected(false);
				_oRetryFromStartRadio.setSelected(true);
				_oRetryFromStopRadio.setSelected(false);
				break;
		}
		
		// A limit of zero or less shows as blank; saveJob saves a blank field as 0.
		if (roModel.getRetryLimit() <= 0) {
			_oRetryCountField.setText("");
		} else {
			_oRetryCountField.setText(String.valueOf(roModel.getRetryLimit()));		
		}
	}

	/**
	 * Builds a write model for _lCurrentJobId from the form and sends it in one update call. The
	 * name is trimmed, the description is saved as typed, and choosers map to ids through the
	 * parallel arrays. Job-only fields are set only outside app mode, and app mode sets the launch
	 * code instead. After the update the search panel's row for this job is refreshed.
	 */
	private void saveJob() throws ServerTxException, AppWarningException {
		final JobModelW roModel = new JobModelW(_lCurrentJobId);		
		String stName = _oJobName.getText().trim();
		
		/* name */ 
		roModel.setName(stName); 		
		
		/* descr */ 
		roModel.setDescr(_oJobDesc.getText());

		/* jobgrp */ 
		roModel.setJobGroup(_arJobGroupId[_oJobGroupChooser.getSelectedIndex()]);
		
		if (!_oEditorAppInstance.isAppMode()) {
			// job
			/* resourcegrp */ 
			roModel.setResourceGrp(_arJPId[_oJpChooser.getSelectedIndex()]);
			
			/* priority */ 
			roModel.setPriority(_oPriorityChooser.getSelectedIndex() + 1);
			
			/* alertAddrs */
			if (_oAlertEmailBox.isChange()) {
				// Addresses are written only when the list box reports a change; otherwise the
				// write model's alert value is not set here.
				roModel.setAlertAddresses(_oAlertEmailBox.getModelAsBlobString(","));
			}			
			
			// Chooser index 0 saves code 1 and index 1 saves code 2.
			roModel.setExternalJVM(_arExtJvmModeLookup[_oExtJvmModeChooser.getSelectedIndex()]);

			// external JVM
			if (_oExtJvmUseContainerStartupListener.isSelected()) {
				roModel.setExtJvmUseContainerStartupListener(2);
			} else {
				roModel.setExtJvmUseContainerStartupListener(1);
			}
			
			// selected: use mule api
			if (_oExtJvmUseMuleApi.isSelected()) {
				roModel.setExtJvmUseMule(2);
			} else {
				roModel.setExtJvmUseMule(1);
			}
			
			String stMem = _oExtJvmMaxMemField.getText();
			int iMem = -1;
			// Blank saves -1. Below 8 is raised to 8 ("4" saves 8). Non-numeric text clears the
			// field and saves -1, because iMem is still -1 at line 672.
			if (stMem == null || stMem.trim().length() <= 0) {
				roModel.setExtJvmMaxMem(-1);
			} else {
				try {
					iMem = Integer.valueOf(stMem.trim()).intValue();
					if (iMem < 8) {
						iMem = 8;
					}
				} catch (NumberFormatException nfe) {
					_oExtJvmMaxMemField.setText("");
					roModel.setExtJvmMaxMem(-1);
				}

				roModel.setExtJvmMaxMem(iMem);
			}	
		} else {
			// app
			if (_oAppAuthNotAvailRadio.isSelected()) {
				roModel.setAppLaunchEnabled(1);
			} else if (_oAppAuthOpenRadio.isSelected()) {
				roModel.setAppLaunchEnabled(3);
			} else if (_oAppAuthReqRadio.isSelected()) {
				roModel.setAppLaunchEnabled(2);
			}
		}
		
		// Neither no-retry nor from-start selected, including no radio selected at all, saves code
		// 1.
		if (_oNoRetryRadio.isSelected()) {
			roModel.setRetryConfig(0);
		} else if (_oRetryFromStartRadio.isSelected()) {
			roModel.setRetryConfig(2);
		} else {
			roModel.setRetryConfig(1);
		}
		
		// A blank field saves 0. The text is parsed without trimming, so surrounding spaces make
		// it non-numeric, and non-numeric text clears the field and saves 0. A value of zero or
		// below clears the field but the parsed number is still what is saved.
		int iCount = 0;
		if (_oRetryCountField.getText() != null &&
			_oRetryCountField.getText().trim().length() > 0) {
			try {
				iCount = Integer.valueOf(_oRetryCountField.getText()).intValue();
				if (iCount <= 0) {
					_oRetryCountField.setText("");
				}
			} catch (NumberFormatException nfe) {
				iCount = 0;
				_oRetryCountField.setText("");
			}
		}
		
		roModel.setRetryLimit(iCount);
	    
		JobAccess iface = new JobAccess();
		
		// Apps and jobs use separate update calls; only the job call takes the extra argument and
		// can raise InternalAppWarningException, which is rethrown wrapped in AppWarningException.
		if (_oEditorAppInstance.isAppMode()) {
			iface.updateAppTX(roModel);
		} else {
			try {
				iface.updateJobTX(roModel, 1);
			} catch (InternalAppWarningException iaw) {
				throw new AppWarningException(iaw);
			}
		}
		
		// The search list is updated with the trimmed name and the written model, so it matches
		// without a new search.
		_oSearchMainPanel.updateSelectedJob(_oJobName.getText().trim(), _lCurrentJobId, roModel);
	}

	/**
	 * Retire and unretire act on the stored id alone, ignoring unsaved form edits; actionPerformed
	 * reloads the form afterwards.
	 */
	private void retireJob() throws ServerTxException {
		final JobAccess iface = new JobAccess();		
		iface.retireJobTX(_lCurrentJobId);
	}

	private void unretireJob() throws ServerTxException {
		final JobAccess iface = new JobAccess();		
		iface.unretireJobTX(_lCurrentJobId);
	}

	/**
	 * Linear scan returning the first position holding the target id, or -99 if none matches; an
	 * empty array always gives -99.
	 */
	private int indexSearch(long[] aiDestination, long iTarget) throws ServerTxException {
		for (int ii = 0; ii < aiDestination.length; ii++) {
			if (aiDestination[ii] == iTarget) return ii;
		}
		
		return -99;
	}

	/**
	 * Inverse of _arExtJvmModeLookup: code 1 gives index 0 and code 2 gives index 1, and any other
	 * code falls back to index 0.
	 */
	private int findExtModeIndex(int lookup) {
		int index = 0;
		switch (lookup) {
			case 1:
				index = 0;
				break;
			case 2:
				index = 1;
				break;
		}
		
		return index;
	}
}
