package dranovel.jobserver.webapp.editor;

import echopoint.GroupBox;
import echopoint.PushButton;

import java.util.ArrayList;

import nextapp.echo.Color;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.TaskBeanAccess;
import dranovel.jobserver.core.flow.dba.TaskModelRO;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.jobserver.webapp.common.NameValueLabel;
import dranovel.jobserver.webapp.common.TooltipLabel;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.ProgButton;
import dranovel.wgf.base.SelectableViewListener;

/**
 * Generate tasks based on the current Job Id
 *
 */
public class ConfigTaskBeanChainPanel extends Panel implements ActionListener, SelectableViewListener {
	/**
	 * These labels fill the button texts and tooltips. The constructor picks APP with Weblet or
	 * JOB with Tasklet, and the two modes are never mixed.
	 */
	private static final String APP = "App";
	private static final String JOB = "Job";
	private static final String SOAAPPLET = "Weblet";
	private static final String SOATASKLET = "Tasklet";
	
	/**
	 * Stays null until the constructor sets it. JBeanButton.myInit calls _stLetMode.equals for
	 * EDIT buttons, so buttons must only be built after the constructor has chosen a mode.
	 */
	private String _stAppMode = null;
	private String _stLetMode = null;
	
	/** The editor instance */
	private EditorInstance _oAppInstance = null;
	
	private PushButton _oRefreshBtn = null;
	private PushButton _oEditJobBtn = null;
	private PushButton _oMainBtn = null;
	
	private NameValueLabel _oJobIdLabel = null;
	private NameValueLabel _oJobNameLabel = null;
	
	private Panel _oChainContainer = new Panel();
	/**
	 * Stays -1 until selectionChange reads the selected job, so the build run by the constructor
	 * uses -1.
	 */
	private long _lCurrentJobId = -1L;
	
	/**
	 * These three lists run in parallel: index i of each describes the same task, in server order.
	 * generateModel clears and refills all three together.
	 */
	private ArrayList _oTaskList = new ArrayList();
	private ArrayList _oTaskNameList = new ArrayList();
	private ArrayList _oTaskModelList = new ArrayList();
	
	private Label _oErrorMsg = new Label();
	
	private static final Font ADD_BTN = LookFeel.TEXT_FONT_8;
	private static final Font TASK_BTN = LookFeel.TEXT_FONT_10;
	private static final Font ENABLE_BTN = LookFeel.TEXT_FONT_8;
	/**
	 * Names longer than this are cut in job mode only. For example, a 25-character name shows as
	 * its first 18 characters plus "..", 20 characters in all.
	 */
	private static int TASKLET_NAME_DISPLAY_LENGTH = 18;
	
	private InOutMappingWindow _oIOWindowAdapter = null;
	
	protected class JBeanButton extends ProgButton implements ActionListener {
		
		public static final int LEFT_ARROW = 1;
		public static final int RIGHT_ARROW = 2;
		public static final int EDIT = 3;
		public static final int DELETE = 4;
		public static final int ADD = 5;
		public static final int IO = 6;
		
		private int __lType = -1;
		private long __lTaskId = -1l;	// the task this button acts on
		/**
		 * Holds the task's sequence when the button is built. The arrow buttons shift it before
		 * calling moveTask.
		 */
		private int __iStage = -1;		// used by LEFT_ARROW, RIGHT_ARROW and ADD
		private String __stTaskletName = "";	//contains TaskletName if JBeanButton is an EDIT for a Tasklet (need ToolTip)
		
		public JBeanButton(int c, long tid) {
			super();
			myInit(c, tid, -1, "");
			setComplexRendering(false);
		}
		
		public JBeanButton(int c, long tid, String taskletName) {
			super();
			myInit(c, tid, -1, taskletName);
			setComplexRendering(false);
		}
		
		public JBeanButton(int c, long tid, int stage) {
			super();
			myInit(c, tid, stage, "");
			setComplexRendering(false);
		}
		
		private void myInit(int c, long tid, int stage, String tasklet) {
			__lType = c;
			__lTaskId = tid;
			__iStage = stage;
			__stTaskletName = tasklet;
			
			switch(__lType) {
				case LEFT_ARROW:
					setText("<- ");
					setToolTipText("Move " + _stLetMode + " Left");
					break;
				case RIGHT_ARROW:
					setText(" ->");
					setToolTipText("Move " + _stLetMode + " Right");
					break;
				case EDIT:
					setText("Edit");
					String etip = null;
					// In Tasklet mode the tooltip is the full task name, because the box title may
					// have been shortened.
					if(_stLetMode.equals(SOATASKLET)) {
						etip = tasklet;
					}
					else {
						etip = "Edit " + _stLetMode;
					}
					setToolTipText(etip);
					break;
				case DELETE:
					setText("x");
					setToolTipText("Delete " + _stLetMode);
					break;
				case ADD:
					setText("--add--");
					setToolTipText("Add New " + _stLetMode);
					break;
				case IO:
					setText("I/O");	//for Weblets and Tasklets
					setToolTipText("Edit and view " + _stLetMode + " Input/Output Configurations");
					break;
				default:
					break;
			}
			addActionListener(this);
		}
		
		public void actionPerformed(ActionEvent e) {
			// Hiding the error first means a message only ever belongs to the latest click.
			if(_oErrorMsg.isVisible() == true) {
				_oErrorMsg.setVisible(false);
			}
			
			switch(__lType) {
				case DELETE:
					try {
						deleteTask(__lTaskId);
					}
					catch(ServerTxException se) {
						AppLog.logMsg(_oErrorMsg, se);
					}
					break;
				case EDIT:
					editTask(__lTaskId);
					break;
				case LEFT_ARROW:
					try {
						// The stage is changed in place. A successful move runs generateModel,
						// which replaces this button with one built from the new order.
						--__iStage;
						moveTask(__lTaskId, __iStage, false);
					}
					catch(ServerTxException se) {
						AppLog.logMsg(_oErrorMsg, se);
					}
					break;
				case RIGHT_ARROW:
					try {
						++__iStage;
						moveTask(__lTaskId, __iStage, true);
					}
					catch(ServerTxException se) {
						AppLog.logMsg(_oErrorMsg, se);
					}
					break;
				case ADD:
					addTask(__iStage);
					break;
				case IO:
					try {
						ioConfig(__lTaskId);
					}
					catch(ServerTxException se) {
						AppLog.logMsg(_oErrorMsg, se);
					}
					break;
				default:
					break;
			} //end switch
			// Any button other than I/O closes an open mapping window and drops the reference, so
			// the next I/O click builds a new window. This runs even when the action threw.
			if(__lType != IO) {
				if(_oIOWindowAdapter != null) {
					_oIOWindowAdapter.closeIOWindow();
					_oIOWindowAdapter = null;
				}
			}
		}
		
		public long getTaskId() {
			return __lTaskId;
		}
	} //end InnerClass/JBeanButton
	
	/** The private default constructor */
	private ConfigTaskBeanChainPanel() {
	}
	
	/**
	 * The only constructor that takes the editor instance
	 * @param appInstance The EditorInstance instance
	 */
	public ConfigTaskBeanChainPanel(final EditorInstance appInstance) {	
		_oAppInstance = appInstance;
		
		setHorizontalAlignment(2);
		
		String helpFile = null;
		// isAppMode() false is job mode (Tasklets, job help and title). True is application mode
		// (Weblets).
		if(_oAppInstance.isAppMode() == false) { //if true, it means JobMode.
			helpFile = "help-docs/jobEditorConfigWorkflow-help.html";
			_stAppMode = JOB;
			_stLetMode = SOATASKLET;
		}
		else {
			helpFile = "help-docs/appEditorConfig-help.html";
			_stAppMode = APP;
			_stLetMode = SOAAPPLET;
		}
		add(new HelpPanel(helpFile, 580, 570));
		
		add(Filler.createVerticalStrut(5));
		
		if(_oAppInstance.isAppMode() == false) { //if true, it means JobMode.
			add(new AppTitlePanel("Configure Job Workflow"));
		}
		else {
			add(new AppTitlePanel("Configure Application"));
		}
		
		add(Filler.createVerticalStrut(10));
		
		_oMainBtn = new PushButton("<<-- Back To Search"); // back to search
		_oMainBtn.addActionListener(this);
		add(_oMainBtn);
		
		add(Filler.createHorizontalStrut(5));
		
		_oEditJobBtn = new PushButton("<-- Back To Edit " + _stAppMode); 
		_oEditJobBtn.addActionListener(this);
		add(_oEditJobBtn);
		
		add(Filler.createVerticalStrut(20));
		
		_oJobIdLabel = new NameValueLabel(_stAppMode + " ID: ");
		_oJobNameLabel = new NameValueLabel(_stAppMode + " Name: ");
		
		Grid jobGrid = new Grid();
		add(jobGrid);
		
		jobGrid.add(0, 0, _oJobIdLabel);
		jobGrid.add(1, 0, Filler.createHorizontalStrut(10));
		jobGrid.add(2, 0, _oJobNameLabel);
		
		add(Filler.createVerticalStrut(20));
		
		_oChainContainer.setVerticalAlignment(4);
		_oChainContainer.setHorizontalAlignment(4);
		add(_oChainContainer);
		
		add(Filler.createVerticalStrut(30));
		
		_oRefreshBtn = new PushButton("Refresh");
		_oRefreshBtn.addActionListener(this);
		add(_oRefreshBtn);
		
		_oErrorMsg.setVisible(false);
		_oErrorMsg.setForeground(Color.RED);
		add(_oErrorMsg);
		
		// generate the initial task bean model
		try {
			// Server errors here only show in the error label, so building the panel never fails
			// on them.
			generateModel();
		}
		catch(ServerTxException se) {
			AppLog.logMsg(_oErrorMsg, se);
		}
	}
	
	/**
	 * @see nextapp.echo.event.ActionListener#actionPerformed(nextapp.echo.event.ActionEvent)
	 */
	public synchronized void actionPerformed(final ActionEvent e) {
		if(_oErrorMsg.isVisible() == true) {
			_oErrorMsg.setVisible(false);
		}
		
		if(e.getSource() == _oRefreshBtn) {
			try {
				generateModel();
			}
			catch(ServerTxException se) {
				AppLog.logMsg(_oErrorMsg, se);
			}
		}
		else if(e.getSource() == _oMainBtn) { // back to searching
			_oAppInstance.selectView("main");
		}
		else if(e.getSource() == _oEditJobBtn) { // back to edit job
			if(_oAppInstance.selectView("edit job") == null) {
				_oAppInstance.selectView("edit job");
			}
		}
	}
	
	/**
	 * Call by the container pane to notify this component of the selection
	 * state had changed
	 * @param appSelected If the app is selected
	 * Implementation of dranovel.wgf.base.SelectableViewListener
	 */
	public void selectionChange(final boolean appSelected) {
		if (appSelected == true) {
			// The selected job is read again each time the panel is shown, and the chain is always
			// rebuilt.
			if(_lCurrentJobId != _oAppInstance.getSelectedJob()) {
				_lCurrentJobId = _oAppInstance.getSelectedJob();
			}
			// generate the task bean model
			try {
				generateModel();
			}
			catch(ServerTxException se) {
				AppLog.logMsg(_oErrorMsg, se);
			}
		}
		else if(_oIOWindowAdapter != null) {
			_oIOWindowAdapter.closeIOWindow();
			_oIOWindowAdapter = null;
		}
	}
	
	/**
	 * Builds a single grid row whose columns alternate an ADD button and a task box, in sequence
	 * order. In job mode a final ADD button follows. For example, two tasks give columns 0 add, 1
	 * task, 2 add, 3 task, 4 end-add. The chain area is emptied before the server call, so if that
	 * call throws the area stays empty while the three lists keep their earlier contents.
	 */
	private void generateModel() throws ServerTxException {
		//Iterate through each task: an add button followed by a container with the task's controls
		_oChainContainer.removeAll();
		
		TaskBeanAccess bx = new TaskBeanAccess();
		ArrayList modelViewRO = bx.getAllTaskModel(_lCurrentJobId, true);
		
		Grid workflowPanel = new Grid(); //one row workflow
		int taskNumber = -1;
		
		JBeanButton addBtn = null;
		JBeanButton leftArrowBtn = null;
		JBeanButton rightArrowBtn = null;
		JBeanButton editBtn = null;
		JBeanButton deleteBtn = null;
		JBeanButton ioBtn = null;
		
		GroupBox taskContainer = null;
		Label enableButton = null;
		
		Grid taskPanel = null;
		Grid.Cell taskCell = null;
		
		long tid = -1l; //current TaskId
		int stage = -1; //current stage in the bean chain
		
		_oTaskList.clear();
		_oTaskNameList.clear();
		_oTaskModelList.clear();
		
		_oJobIdLabel.setText(String.valueOf(_lCurrentJobId));
		_oJobNameLabel.setText(_oAppInstance.getSelectedJobName());
		
		for(int i = 0; i < modelViewRO.size(); i++) {
			TaskModelRO model = (TaskModelRO)modelViewRO.get(i);
			tid = model.getId();
			stage = model.getSequence();
			_oTaskList.add(new Long(tid));
			_oTaskNameList.add(model.getName());
			_oTaskModelList.add(model);
			
			// This ADD button carries this task's sequence, which addTask passes to
			// AddTaskBeanPanel.setStage.
			addBtn = new JBeanButton(JBeanButton.ADD, tid, stage); //ADD Button
			addBtn.setForeground(Color.BLUE);
			addBtn.setFont(ADD_BTN);
			// In app mode the add buttons, on/off label, arrows and I/O button are hidden. Edit
			// and delete stay visible.
			if(_oAppInstance.isAppMode() == true) { //when job is an app, make buttons invisible
				addBtn.setVisible(false);
			}
			Grid.Cell addCell = workflowPanel.add(++taskNumber, 0, addBtn);
			addCell.setHorizontalAlignment(4);
			addCell.setVerticalAlignment(4);
			addCell.setLineWrap(false);
			
			taskPanel = new Grid(); //grid for one workflow container
			taskPanel.setWidth(90);
			taskPanel.setWidthUnits(2);
			taskPanel.setCellMargin(2);
			
			taskContainer = new GroupBox(); //groupbox for each task
			taskContainer.setFont(LookFeel.TEXT_FONT_8);
			taskContainer.setInsets(new Insets(2));
			
			String taskName = model.getName();
			// A null name gives an empty box title. The tooltip below concatenates getName()
			// directly, so a null name shows there as "null".
			if(taskName == null)
				taskName = "";
			if(_oAppInstance.isAppMode() == false) {
				if(taskName.length() > TASKLET_NAME_DISPLAY_LENGTH) {
					taskName = taskName.substring(0, TASKLET_NAME_DISPLAY_LENGTH) + "..";
				}
			}
			taskContainer.setTitle(taskName); //name of Tasklet
			String dsp = "on";
			// 2 marks a disabled task
			if(model.getEnabled() == 2) {
				dsp = "off";
			}
			
			TooltipLabel tip = new TooltipLabel("?");
			tip.setForeground(Color.BLUE);
			tip.setFont(LookFeel.TEXT_FONT_10);
			String tMsg = "Name: " + model.getName() + " | Type: " + model.getType() + 
						" | Desc: " + (model.getDescription() != null ? model.getDescription() : "");
			tip.setTooltip(tMsg);
			taskCell = taskPanel.add(0, 0, tip);
			taskCell.setHorizontalAlignment(2);
			
			enableButton = new Label(dsp); //shows whether the Tasklet is on or off
			enableButton.setFont(ENABLE_BTN);
			if(_oAppInstance.isAppMode() == true) { //when job is an app, make buttons invisible
				enableButton.setVisible(false);
			}
			taskCell = taskPanel.add(1, 0, enableButton);
			taskCell.setColumnSpan(2);
			taskCell.setHorizontalAlignment(8);
			
			leftArrowBtn = new JBeanButton(JBeanButton.LEFT_ARROW, tid, stage);
			leftArrowBtn.setFont(TASK_BTN);
			leftArrowBtn.setForeground(Color.BLUE);
			if(_oAppInstance.isAppMode() == true) { //when job is an app, make buttons invisible
				leftArrowBtn.setVisible(false);
			}
			taskCell = taskPanel.add(0, 1, leftArrowBtn);
			taskCell.setLineWrap(false);
			taskCell.setHorizontalAlignment(2);
			
			// Gets the full name, not the shortened title, for the Tasklet tooltip.
			editBtn = new JBeanButton(JBeanButton.EDIT, tid, model.getName()); //EDIT button
			editBtn.setFont(TASK_BTN);
			editBtn.setForeground(Color.BLUE);	
			taskCell = taskPanel.add(1, 1, editBtn);
			taskCell.setHorizontalAlignment(4);
			
			rightArrowBtn = new JBeanButton(JBeanButton.RIGHT_ARROW, tid, stage);
			rightArrowBtn.setForeground(Color.BLUE);
			rightArrowBtn.setFont(TASK_BTN);
			if(_oAppInstance.isAppMode() == true) { //when job is an app, make buttons invisible
				rightArrowBtn.setVisible(false);	
			}
			taskCell = taskPanel.add(2, 1, rightArrowBtn);
			taskCell.setLineWrap(false);
			taskCell.setHorizontalAlignment(8);
			
			deleteBtn = new JBeanButton(JBeanButton.DELETE, tid); //DELETE Text, allow user to remove Tasklet
			deleteBtn.setForeground(Color.RED);
			deleteBtn.setFont(TASK_BTN);
			taskCell = taskPanel.add(0, 2, deleteBtn);
			
			ioBtn = new JBeanButton(JBeanButton.IO, tid); //IO button
			ioBtn.setForeground(Color.BLUE);
			ioBtn.setFont(TASK_BTN);	
			if(_oAppInstance.isAppMode() == true) { //when job is an app, make buttons invisible
				ioBtn.setVisible(false);
			}
			taskCell = taskPanel.add(2, 2, ioBtn);
			taskCell.setColumnSpan(2);
			taskCell.setHorizontalAlignment(8);
			
			// add taskPanel to groupbox
			taskContainer.add(taskPanel);
			
			//add task to the workflow panel
			Grid.Cell ct = workflowPanel.add(++taskNumber, 0, taskContainer);
			ct.setHorizontalAlignment(4);
			ct.setVerticalAlignment(4);
			ct.setLineWrap(false);
		} 
		
		// In job mode the end-add button always appears. In app mode it appears only when there
		// are no tasks. Its task id is the last task's id, or -1 when there are none.
		if(modelViewRO.size() == 0 || _oAppInstance.isAppMode() == false) {
			// when zero tasks OR job is job, allow add to the end at anytime
			addBtn = new JBeanButton(JBeanButton.ADD, tid, -3);// -3 indicates end of workflow
			addBtn.setForeground(Color.BLUE);
			addBtn.setFont(ADD_BTN);
			Grid.Cell addCell = workflowPanel.add(++taskNumber, 0, addBtn);
			addCell.setHorizontalAlignment(4);
			addCell.setVerticalAlignment(4);
			addCell.setLineWrap(false);
		}
		
		_oChainContainer.add(workflowPanel);
	}
	
	////////////////////////////////////////
	// helper methods to manage taskbeans //
	////////////////////////////////////////
	
	/*
	 *	Allow user to add Tasklet/Weblet, User clicks on "--add--" and the add taskbean view is shown.
	 */
	private void addTask(int location) {
		//recreate the add taskbean panel
		_oAppInstance.removeView("add taskbean");
		// The view is removed and rebuilt on every add, so the panel always starts fresh with the
		// clicked stage.
		AddTaskBeanPanel taskPanel = new AddTaskBeanPanel(_oAppInstance);
		taskPanel.setStage(location);
		_oAppInstance.addView(taskPanel, "add taskbean");
		_oAppInstance.selectView("add taskbean");
	}
	
	/*
	 *	Remove Tasklet/Weblet that had been added to Job/App. User clicks on "delete" associated to the selected Task.
	 */
	private void deleteTask(long currentTaskId) throws ServerTxException {
		TaskBeanAccess taskBean = new TaskBeanAccess();
		if(_oAppInstance.isAppMode() == true) {
			//user is removing a Weblet
			taskBean.deleteTaskBeanTX(_lCurrentJobId, currentTaskId, false);
		}
		else {
			taskBean.deleteTaskBeanTX(_lCurrentJobId, currentTaskId);
		}
		// Not reached if the delete throws, so the old chain stays on screen.
		generateModel();
	}
	
	/*
	 * 	Edit the selected Task
	 */
	private void editTask(long suppliedTaskId) {
		// The edit panel is created once and then reused. Later clicks only change the current
		// task id and select the view again.
		_oAppInstance.setCurrentEditTaskId(suppliedTaskId);
		EditTaskBeanPanel editPanel = (EditTaskBeanPanel)_oAppInstance.selectView("edit taskbean");
		if(editPanel == null) {	
			// create the edit taskbean panel on first use
			EditTaskBeanPanel taskPanel = new EditTaskBeanPanel(_oAppInstance);
			_oAppInstance.addView(taskPanel, "edit taskbean");
			taskPanel = (EditTaskBeanPanel)_oAppInstance.selectView("edit taskbean");
		}
	}
	
	/*
	 *	Moving the selected Tasklet/Weblet left or right direction. 
	 *	User clicks on LeftArrow or Rightarrow and GUI refreshes model with selected TaskBean in new location (relative to its siblings)
	 */
	private void moveTask(long currentTaskId, int newStagePosition, boolean isAfterLocation) throws ServerTxException {
		TaskBeanAccess taskBean = new TaskBeanAccess();
		// Right arrow passes sequence+1 to moveAfterTX; left arrow passes sequence-1 to
		// moveBeforeTX. For example, a task at sequence 3 moved right calls moveAfterTX(job, task,
		// 4).
		if(isAfterLocation) {
			taskBean.moveAfterTX(_lCurrentJobId, currentTaskId, newStagePosition);
			generateModel();
		}
		else {
			taskBean.moveBeforeTX(_lCurrentJobId, currentTaskId, newStagePosition);
			generateModel();
		}
	}
	
	/*
	 *	Display the Input/Output mapping window for the selected task
	 */
	private void ioConfig(long currentTaskId) throws ServerTxException {
		// An existing window is reused only while getWindowUsed() is non-null. Otherwise a new one
		// is built and initialised.
		if(_oIOWindowAdapter != null && _oIOWindowAdapter.getWindowUsed() != null) {
			_oIOWindowAdapter.updateGUI(currentTaskId);
		}
		else {
			_oIOWindowAdapter = new InOutMappingWindow(currentTaskId, _lCurrentJobId, _oAppInstance, this);
			_oIOWindowAdapter.initGUI();
		}
		generateModel();
	}
	
	/**
	 * These getters return the live lists, not copies. Callers see them cleared and refilled on
	 * every generateModel.
	 */
	public ArrayList getTaskList() {
		return _oTaskList;
	}
	
	public ArrayList getTaskNameList() {
		return _oTaskNameList;
	}
	
	public ArrayList getTaskModelList() {
		return _oTaskModelList;
	}
}
