/*
 * Builds a wizard form for adding a Tasklet to the selected job or a Weblet to the selected app,
 * switching labels, help page and which controls are shown by the editor's app mode. When the view
 * is selected for a job other than the one remembered, it creates a placeholder task on the server
 * and reloads the bundle list, then resetGuiFields restores defaults. Choosing a bundle loads its
 * customizer into the container. Save validates the customizer and writes the form onto the
 * placeholder, while Cancel deletes it. Both clear the remembered job and task IDs, so the next
 * selection creates a fresh placeholder.
 */
package dranovel.jobserver.webapp.editor;

import echopoint.GroupBox;
import echopoint.HorizontalPanel;
import echopoint.PushButton;
import echopoint.Separator;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import nextapp.echo.ButtonGroup;
import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.RadioButton;
import nextapp.echo.SelectField;
import nextapp.echo.SelectFieldModel;
import nextapp.echo.TextArea;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import org.nortera.bundle.client.ui.Weblet;

import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.TaskBeanAccess;
import dranovel.jobserver.core.flow.dba.TaskModelW;
import dranovel.jobserver.util.EJobServerProxy;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.AppFailureException;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.AppWarningException;
import dranovel.jobserver.webapp.common.GWTSaveInputBeanBtn;
import dranovel.jobserver.webapp.common.InputTaskBeanCustomizerPanel;
import dranovel.jobserver.webapp.common.ListEditorBox;
import dranovel.jobserver.webapp.common.NameValueLabel;
import dranovel.jobserver.webapp.common.TaskBeanLoadException;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.SelectableViewListener;

/**
 * A wizard that helps users add a new Tasklet or Weblet to the selected Job or App.
 * <p>
 * This panel lets the user set the TaskBean modes, choose a TaskBean bundle and
 * edit its input bean with the bundle's customizer.
 * 
 */
public class AddTaskBeanPanel extends Panel implements ActionListener, SelectableViewListener
{
	/**
	 * Label words only: APP or JOB prefixes the ID and name labels, and Weblet or Tasklet appears
	 * in the title, default name and error messages.
	 */
	private final static String APP = "App";
	private final static String JOB = "Job";
	private final static String SOAAPPLET = "Weblet";
	private final static String SOATASKLET = "Tasklet";

	private String _stAppMode = null;   // takes on JOB if ! isAppMode, else APP
	private String _stLetMode = null;   // takes on SOATASKLET if ! isAppMode, else SOAAPPLET
	
	// Parent editor this view belongs to
	private EditorInstance _oAppInstance = null;
	
	/**
	 * Refreshed from the editor's selected job by resetGuiFields each time the view is selected.
	 */
	private NameValueLabel _oJobNameLabel = null;
	private NameValueLabel _oJobIdLabel = null;
	
	/**
	 * Created in the constructor because its default text depends on mode, for example
	 * "NewTasklet" in job mode.
	 */
	private TextField _oNameField = null;
	private TextArea _oDescField = new TextArea();
	
	// For AppEditor, custom HTML for injection into the Weblet
	private TextArea _oHtmlInjectTextField = new TextArea();  

	/**
	 * In app mode these radios are never added to the panel but saveTaskBean still reads them, so
	 * the resetGuiFields defaults are saved: enabled 1, error dependency 1, IO save 1, thread join
	 * 2.
	 */
	private RadioButton _oEnableRadio = new RadioButton("enable");
	private RadioButton _oDisableRadio = new RadioButton("disable");
	private RadioButton _oContinueRadio = new RadioButton("continue");
	private RadioButton _oStopRadio = new RadioButton("stop");

	private RadioButton _oNoSaveIORadio  = new RadioButton("None");
	private RadioButton _oOutOnlySaveIORadio  = new RadioButton("Output Only");
	private RadioButton _oInOnlySaveIORadio  = new RadioButton("Input Only");
	private RadioButton _oAllSaveIORadio  = new RadioButton("Input and Output");

	/**
	 * Not preselected in the constructor; resetGuiFields makes "No" the default.
	 */
	private RadioButton _oThreadWaitRadio = new RadioButton("Yes");
	private RadioButton _oThreadContinueRadio = new RadioButton("No");
	
	/**
	 * Built in the constructor with the app-mode flag; holds the bundle customizer that
	 * updateTaskBeanCustomizer loads.
	 */
	private InputTaskBeanCustomizerPanel _oInputBeanContainer = null;

	// Select dropdown list used to select a particular TaskBean type
	private SelectField _oSelectType = new SelectField();
	/**
	 * Replaced by generateTypeModel each time the bundle list is rebuilt.
	 */
	private SelectFieldModel _oSelectTypeModel = null;
	
	// This list stores the task bean types in index position consistent with the select field model
	private List _oTaskBeanDirNameList = new LinkedList();

	/**
	 * Its action runs the customizer's saveState and then saveTaskBean.
	 */
	private GWTSaveInputBeanBtn _oSaveBtn = null;
	
	/**
	 * Labelled Cancel; its action deletes the placeholder task and returns to the "config
	 * taskbean" view.
	 */
	private PushButton _oBackEditJobChainBtn = null;
	
	// The position this TaskBean will be added to in the Job Chain
	private int _iStage = -1;
	
	// Job ID of currently selected job
	private long _lCurrentJobId = -1;

	// ID of the TaskBean placed in wizard
	private long _lTaskId = -1;

	// Used for logging error messages
	private AppErrorLabel _oMsgError = new AppErrorLabel();
	/**
	 * Shown only after saveTaskBean returns without an exception.
	 */
	private AppStatusLabel _oMsgStatus = new AppStatusLabel();
	
	// List Editor User Interface Component
	private ListEditorBox _oEndpointListBox = new ListEditorBox("(Weblet Authorized Mule Endpoints)", this);
	
	/**
	 * Keeps the panel from being built without an editor, which every method below dereferences.
	 */
	private AddTaskBeanPanel()
	{
		// Don't allow access
	}
	
	/**
	 * Lays out the help panel, buttons, messages, ID and name labels, the name and description
	 * grid, the job-only option boxes, HTML inject and endpoint boxes, the bundle selector and
	 * finally the customizer container, in that order. appInstance must not be null, since it is
	 * used at once.
	 */
	public AddTaskBeanPanel(EditorInstance appInstance)
	{
		super();

		_oAppInstance = appInstance;
		
		_oInputBeanContainer = new InputTaskBeanCustomizerPanel(appInstance.isAppMode());
		
		// Left alignment
		setHorizontalAlignment(2);

		String helpFile = null;
		// Picks the help page and the APP/JOB and Weblet/Tasklet words once; later labels and
		// messages reuse them.
		if (_oAppInstance.isAppMode())
		{
			helpFile = "help-docs/appEditorAddTaskBean-help.html";
			_stAppMode = APP;
			_stLetMode = SOAAPPLET;
		}
		else
		{
			helpFile = "help-docs/jobEditorAddTaskBean-help.html";
			_stAppMode = JOB;
			_stLetMode = SOATASKLET;
		}
		
		// 50 is the field's column width.
		_oNameField = new TextField("New" + _stLetMode, 50);
		
		HelpPanel helpPanel = new HelpPanel(helpFile, 580, 570);
		add(helpPanel);
		add(Filler.createVerticalStrut(5));
		
		AppTitlePanel subHead = new AppTitlePanel("Add " + _stLetMode);
		add(subHead);

		add(Filler.createVerticalStrut(10));

		_oBackEditJobChainBtn = new PushButton("Cancel");
		_oBackEditJobChainBtn.addActionListener((ActionListener) this);
		add(_oBackEditJobChainBtn);

		add(Filler.createHorizontalStrut(5));
		
		_oSaveBtn = new GWTSaveInputBeanBtn("Save");
		_oSaveBtn.addActionListener((ActionListener) this);
		add(_oSaveBtn);
		
		add(Filler.createHorizontalStrut(10));
		add(_oMsgStatus);
		add(_oMsgError);
		
		add(Filler.createVerticalStrut(15));
		Grid gridx = new Grid();
		add(gridx);
		_oJobIdLabel = new NameValueLabel(_stAppMode + " ID: ");
		_oJobNameLabel = new NameValueLabel(_stAppMode + " Name: ");
		gridx.add(0, 0, _oJobIdLabel);
		gridx.add(1, 0, Filler.createHorizontalStrut(10));
		gridx.add(2, 0, _oJobNameLabel);
		
		add(Filler.createVerticalStrut(15));
		
		// Row 0 holds the captions and row 1 the inputs; the description spans three columns.
		Grid grid = new Grid();
		int row = 0;
		grid.add(0, row, new Label("Name: "));
		grid.add(1, row, Filler.createHorizontalStrut(10));
		grid.add(2, row, new Label("Description: "));
		row++;
		grid.add(0, row, _oNameField);
		grid.add(1, row, Filler.createHorizontalStrut(10));
		grid.add(2, row, _oDescField).setColumnSpan(3);
		
		_oDescField.setRows(3);
		_oDescField.setColumns(30);
		
		add(grid);

		// The state, error dependency, IO save and thread-wait boxes are built only in job mode.
		if (!_oAppInstance.isAppMode())
		{
		
			// Add the main form
			add(Filler.createVerticalStrut(15));
			Grid gridy = new Grid();
			row = 0;
			
			// The ButtonGroup makes Enable and Disable mutually exclusive.
			ButtonGroup bgroup1 = new ButtonGroup();
			bgroup1.add(_oEnableRadio);
			bgroup1.add(_oDisableRadio);
			GroupBox box = new GroupBox();
			box.setInsets(new Insets(5,5));
			box.setTitle("State");
			box.add(_oEnableRadio);
			_oEnableRadio.setText("Enable");
			_oEnableRadio.setSelected(true);
			box.add(_oDisableRadio);
			_oDisableRadio.setText("Disable");
			gridy.add(0, row, box);
			gridy.add(1, row, Filler.createHorizontalStrut(10));
		
			ButtonGroup bgroup2 = new ButtonGroup();
			bgroup2.add(_oStopRadio);
			bgroup2.add(_oContinueRadio);
			box = new GroupBox();
			box.setInsets(new Insets(5,5));
			box.setTitle("Error Dependency");
			box.add(_oStopRadio);
			_oStopRadio.setText("Stop Job on Tasklet Failure");
			_oStopRadio.setSelected(true);
			box.add(_oContinueRadio);
			_oContinueRadio.setText("Continue Job on Tasklet Failure");
			gridy.add(2, row, box);
			gridy.add(3, row, Filler.createHorizontalStrut(10));

			ButtonGroup bgroup3 = new ButtonGroup();
			bgroup3.add(_oNoSaveIORadio);
			bgroup3.add(_oOutOnlySaveIORadio);
			bgroup3.add(_oInOnlySaveIORadio);
			bgroup3.add(_oAllSaveIORadio);
			// "None" is the default IO save choice, which resetGuiFields sets again on every
			// selection.
			_oNoSaveIORadio.setSelected(true);
		
			box = new GroupBox();
			box.setInsets(new Insets(5,5));
			box.setTitle("Save Input/Output JavaBean");
			box.add(_oNoSaveIORadio);
			box.add(_oOutOnlySaveIORadio);
			box.add(_oInOnlySaveIORadio);
			box.add(_oAllSaveIORadio);
			gridy.add(4, row, box);
			gridy.add(5, row, Filler.createHorizontalStrut(10));

			ButtonGroup bgroup4 = new ButtonGroup();
			bgroup4.add(_oThreadWaitRadio);
			bgroup4.add(_oThreadContinueRadio);
			box = new GroupBox();
			box.setInsets(new Insets(5,5));
			box.setTitle("Wait on background threads?");
			box.add(_oThreadWaitRadio);
			box.add(_oThreadContinueRadio);
			gridy.add(6, row, box);

			add(gridy);
		}

		add(Filler.createVerticalStrut(10));

		// Configured and initialized here, but added to the layout only when Mule is available.
		_oEndpointListBox.setEnableHideShowCheckBox(true);
		_oEndpointListBox.setBoxMaxRowsVisible(3);
		_oEndpointListBox.initialize();
		
		// Add the container for multiple panels involved in customizing or viewing GUI state
		HorizontalPanel gui = new HorizontalPanel();
		// The HTML inject box appears only in app mode; in job mode the field stays empty and
		// saveTaskBean sends an empty string.
		if (_oAppInstance.isAppMode())
		{
			_oHtmlInjectTextField.setRows(3);
			_oHtmlInjectTextField.setColumns(45);
			GroupBox box = new GroupBox();
			box.setTitle("Inject HTML");
			box.setInsets(new Insets(5,5));
			box.add(_oHtmlInjectTextField);
			
			gui.add(box);
		}
		
		if (ResourceFactory.getInstance().isMuleAvailable())
		{
			gui.add(_oEndpointListBox);
		}
		
		add(gui);

		add(Filler.createVerticalStrut(20));
		String groupName = "Choose Job/Tasklet Bundle: ";
		if (_oAppInstance.isAppMode())
		{
			groupName = "Choose App/Weblet Bundle: ";
		}
		add(new Label(groupName));
		add(Filler.createVerticalStrut(1));
		
		// Registering the panel as listener makes a bundle choice reach actionPerformed, which
		// loads that bundle's customizer.
		add(_oSelectType);
		_oSelectType.addActionListener(this);
		
		add(Filler.createVerticalStrut(20));
		Panel line = new Panel();
		// Right alignment
		line.setHorizontalAlignment(4);
		if (_oAppInstance.isAppMode())
		{
			line.add(new Label("(Weblet GUI)"));
		}
		else
		{
			line.add(new Label("(Tasklet Customizer)"));
		}
		add(line);
		
		add(new Separator());
		add(Filler.createVerticalStrut(3));
		
		add(_oInputBeanContainer);
	}

	/**
	 * Dispatches on the event source. Both message labels are hidden first, so only the outcome of
	 * this event is displayed.
	 */
	public synchronized void actionPerformed(ActionEvent ev)
	{
		_oMsgError.hide();
		_oMsgStatus.hide();

	    if (ev.getSource() == _oSaveBtn)
	    {
	    	// Saving needs a loaded customizer whose saveState accepts its GUI state; either
	    	// failure stops before any server call.
	    	if (!_oInputBeanContainer.isTaskBeanCustomizerPresent())
	    	{
	        	_oMsgError.showText("Check " + _stLetMode + ": No " + _stLetMode + " selected");
	    		return;
	    	}
        	if (!_oInputBeanContainer.customizerSaveState())
	    	{
	        	_oMsgError.showText("Check " + _stLetMode + ": Validation error");
	    		return;
	    	}
	    	
	    	try
			{
	    		// On success saveTaskBean has already switched the view, and the status label is
	    		// shown.
	    		saveTaskBean();
	    		_oMsgStatus.show();
			}
	    	catch (ServerTxException e)
			{
				AppLog.logMsg(_oMsgError, e);
			}
			catch (AppWarningException e)
			{
				AppLog.logMsg(_oMsgError, e);
			}
	    }
	    else if (ev.getSource() == _oBackEditJobChainBtn)
	    {
	    	try
			{
	    		// The placeholder is deleted only when both IDs are set, so Cancel after a save or
	    		// a failed pre-create deletes nothing.
	    		TaskBeanAccess access = new TaskBeanAccess();
		    	// Delete pre task if it was created
		    	if (_lCurrentJobId != -1 && 
		    		_lTaskId != -1)
		    	{
		    		// App mode calls the overload with an extra false argument, matching the
		    		// create and update calls.
		    		if (_oAppInstance.isAppMode())
		    		{
		    			access.deleteTaskBeanTX(_lCurrentJobId, _lTaskId, false);
		    		}
		    		else
		    		{
		    			access.deleteTaskBeanTX(_lCurrentJobId, _lTaskId);
		    		}
		    		// Clearing both IDs makes the next selectionChange see a different job and
		    		// create a new placeholder.
		    		_lTaskId = -1;
		    		_lCurrentJobId = -1;
		    	}
		    	// The view switches whether or not anything was deleted.
		    	_oAppInstance.selectView("config taskbean");
			}
	    	catch (ServerTxException e)
			{
				AppLog.logMsg(_oMsgError, e);
			}
	    }
	    else if (ev.getSource() == _oEnableRadio)
	    {
		   // These handlers clear the opposite radio by hand as well as through the ButtonGroup.
		   _oDisableRadio.setSelected(false);
	    }
	    else if (ev.getSource() == _oDisableRadio)
	    {
			   _oEnableRadio.setSelected(false);
	    }
	    else if (ev.getSource() == _oContinueRadio)
	    {
			   _oStopRadio.setSelected(false);
	    }
	    else if (ev.getSource() == _oStopRadio)
	    {
			   _oContinueRadio.setSelected(false);
	    }
	    else if (ev.getSource() == _oSelectType)
	    {
	    	// Index 0 is the "--Not Selected--" entry that generateTypeModel inserts, and -1 means
	    	// no selection, so both clear the customizer.
	    	if (_oSelectType.getSelectedIndex() <= 0)
	    	{
	    		_oInputBeanContainer.clearGui();
	    		return;
	    	}
	    	// The list and the select model share indices, so the selected index picks the
	    	// matching entry; only its text before the first " -- " is used as the type.
	    	String typeStr = (String)_oTaskBeanDirNameList.get(_oSelectType.getSelectedIndex());
	    	
	    	// Cut off everything from ' -- ' on to get type string
	    	int index = typeStr.indexOf(" -- ");
	    	typeStr = typeStr.substring(0, index);

	    	try
			{
				updateTaskBeanCustomizer(typeStr);
			}
	    	catch (AppFailureException e)
			{
	        	AppLog.logMsg(_oMsgError, e);
			}
	    }
	}

	/**
	 * Runs when the view is shown or hidden; work is done only when it is shown.
	 */
	public void selectionChange(boolean onOff)
	{
		if (onOff)
		{
			// A new placeholder task is created and the bundle list rebuilt only when the selected
			// job changed or the previous one was saved or cancelled. Otherwise the previous
			// _lTaskId is reused.
			if (_lCurrentJobId != _oAppInstance.getSelectedJob())
			{
				// Remembered first, because preSaveTaskBean creates the placeholder under this job
				// ID.
				_lCurrentJobId = _oAppInstance.getSelectedJob();
				
				try
				{
					// A failure here is only logged, so the bundle list is still rebuilt and
					// _lTaskId keeps its previous value.
					preSaveTaskBean();
				}
				catch (ServerTxException e)
				{
					AppLog.logMsg(_oMsgError, e);
				}
				catch (AppWarningException e)
				{
					AppLog.logMsg(_oMsgError, e);
				}
				
				try
				{
					generateTypeModel();
				}
				catch (ServerTxException e)
				{
					AppLog.logMsg(_oMsgError, e);
				}
			}
			
			// Runs on every selection, even when the placeholder is reused, so the form always
			// starts from defaults.
			resetGuiFields();
		}
	}
	
	/**
	 * preSaveTaskBean reads the stage, so it takes effect only if set before the view is selected
	 * for a new job.
	 */
	public void setStage(int stage)
	{
		_iStage = stage;
	}
	
	/**
	 * Adds a TaskBean to the system.
	 * 
	 */
	private void saveTaskBean() throws ServerTxException, AppWarningException
	{
		// Index 0 or below means no bundle was chosen.
		if (_oSelectType.getSelectedIndex() <= 0)
		{
			throw new AppWarningException("You must select a " + _stLetMode + " before saving");
		}
		
		TaskBeanAccess access = new TaskBeanAccess();
		// Built with the placeholder's task ID, so the update fills in the task created by
		// preSaveTaskBean.
		TaskModelW input = new TaskModelW(_lCurrentJobId, _lTaskId);

		// The text is trimmed before the empty check, so a name of only spaces is rejected.
		String name = _oNameField.getText().trim();
		if (name == null ||
			name.length() == 0)
		{
			throw new AppWarningException(_stLetMode + " name required");
		}
		input.setName(name);
		input.setDescription(_oDescField.getText());
		// 1 = enabled, 2 = disabled
		if (_oEnableRadio.isSelected())
		{
			input.setEnabled(1);
		}
		else
		{
			input.setEnabled(2);
		}
		// 2 = continue on failure, 1 = stop on failure
		if (_oContinueRadio.isSelected())
		{
			input.setErrorDep(2);
		}
		else
		{
			input.setErrorDep(1);
		}
		
		// 1 = none, 2 = output only, 3 = input only, 4 = input and output
		if (_oNoSaveIORadio.isSelected())
		{
			input.setIOSave(1);
		}
		else if (_oOutOnlySaveIORadio.isSelected())
		{
			input.setIOSave(2);
		}
		else if (_oInOnlySaveIORadio.isSelected())
		{
			input.setIOSave(3);
		}
		else 
		{
			// _oAllSaveIORadio.isSelected() == true
			input.setIOSave(4);
		}
		
		// 1 = wait on background threads, 2 = don't wait
		if (_oThreadWaitRadio.isSelected())
		{
			input.setThreadJoin(1);
		}
		else
		{
			input.setThreadJoin(2);
		}
		
		String typeStr = (String)_oTaskBeanDirNameList.get(_oSelectType.getSelectedIndex());
		
    	// Cut off everything from ' -- ' on to get type string
    	int index = typeStr.indexOf(" -- ");
    	typeStr = typeStr.substring(0, index);
		
		// Endpoints are sent only when the list box reports a change, joined into one string with
		// spaces.
		if (_oEndpointListBox.isChange())
		{
			input.setMuleEndpoints(_oEndpointListBox.getModelAsBlobString(" "));
		}
		
		// A null field becomes an empty string; otherwise the text is trimmed.
		if (_oHtmlInjectTextField.getText() == null)
		{
			input.setHtmlInject("");
		}
		else
		{
			input.setHtmlInject(_oHtmlInjectTextField.getText().trim());
		}
		
		input.setType(typeStr);
		input.setVersion("");
		
		// Add the input JavaBean to the TaskModelW object 
		if (!_oInputBeanContainer.isGWTCustomizer())
		{
			input.setInputBean(
				_oInputBeanContainer.getInputTaskBean(), 
				Calendar.getInstance());
		}
		
		if (_oAppInstance.isAppMode())
		{
			access.updateTaskBeanTX(input, false);
		}
		else
		{
			access.updateTaskBeanTX(input);
		}
		// Cleared after a successful update so the next selection creates a new placeholder.
		_lTaskId = -1;
		_lCurrentJobId = -1;
		
		_oAppInstance.selectView("config taskbean");
	}

	// This method precreates placeholder entry for TaskBean
	private void preSaveTaskBean() throws ServerTxException, AppWarningException
	{
		TaskBeanAccess access = new TaskBeanAccess();
		// Built with the job ID only; the server assigns the task ID.
		TaskModelW input = new TaskModelW(_lCurrentJobId);

		// Blank by default
		input.setName("");
		input.setDescription("");
		// Placeholder values: enabled, stop on failure, no IO save, with an empty name, type and
		// version until Save.
		input.setEnabled(1);
		input.setErrorDep(1);
		input.setIOSave(1);
		input.setType("");
		input.setVersion("");
		
		// Stage -3 creates a type 1 task, any other stage a type 2 task
		int type = -1;
		// With the default stage of -1 the type is 2; only a stage of -3 gives type 1.
		if (_iStage == -3)
		{
			type = 1;
		}
		else
		{
			type = 2;
		}
		
		if (_oAppInstance.isAppMode())
		{
			// The returned ID is kept so Save can update the placeholder and Cancel can delete it.
			_lTaskId = access.createTaskBeanTX(input, type, _iStage, false);
		}
		else
		{
			_lTaskId = access.createTaskBeanTX(input, type, _iStage);
		}
	}
	
	/**
	 * Fetches the Weblet bundle dirs in app mode and the Tasklet dirs otherwise.
	 */
	private void generateTypeModel() throws ServerTxException
	{
		_oTaskBeanDirNameList.clear();
		TaskBeanAccess access = new TaskBeanAccess();
		
        TaskBeanAccess.SFB_TYPE sfbType = TaskBeanAccess.SFB_TYPE.TASKLET;
		if (_oAppInstance.isAppMode())
		{
			sfbType = TaskBeanAccess.SFB_TYPE.APPLET;
		}
		
    	// The server list replaces the old one, is sorted, and then gets the placeholder at index
    	// 0, so model index 1 is the first sorted bundle.
    	_oTaskBeanDirNameList = access.getTaskBeanJarDirs(sfbType);
		Collections.sort(_oTaskBeanDirNameList);
		_oTaskBeanDirNameList.add(0, "--Not Selected--");
		Object [] objs = _oTaskBeanDirNameList.toArray();

		_oSelectTypeModel = new DefaultSelectFieldModel(objs);
		_oSelectType.setModel(_oSelectTypeModel);
	}

	/**
	 * Restores every form control to its default and shows the selected job's ID and name.
	 */
	private void resetGuiFields()
	{
		_oNoSaveIORadio.setSelected(true);
		_oOutOnlySaveIORadio.setSelected(false);
		_oInOnlySaveIORadio.setSelected(false);
		_oAllSaveIORadio.setSelected(false);

		_oEnableRadio.setSelected(true);
		_oDisableRadio.setSelected(false);
		
		_oStopRadio.setSelected(true);
		_oContinueRadio.setSelected(false);
		
		_oNameField.setText("New" + _stLetMode);
		_oDescField.setText("");
		
		// Selecting index 0 and clearing the container keeps the selector and customizer
		// consistent.
		_oSelectType.setSelectedIndex(0);
		_oInputBeanContainer.clearGui();
		
		_oThreadContinueRadio.setSelected(true);
		_oThreadWaitRadio.setSelected(false);
		
		_oJobNameLabel.setText(_oAppInstance.getSelectedJobName());
		_oJobIdLabel.setText(String.valueOf(_oAppInstance.getSelectedJob()));
		
		_oEndpointListBox.resetUIHideState();
	}

	/**
	 * Loads the named bundle's customizer for the current job and placeholder task, with a
	 * persistent directory for it.
	 */
	private void updateTaskBeanCustomizer(String taskBeanNameNoPathNoJar) throws AppFailureException
	{
		try
		{
			// Get the persistent directory of the task beans of the current job
			File pathWUri = EJobServerProxy.getInstance().getTaskBeanPersistentDir(_lCurrentJobId);
			
			// If the persistent dir does not yet exist, make a directory in the file system
			if (!pathWUri.exists())
	    	{
				pathWUri.mkdir();
	    	}
			
			// The customizer is loaded in design mode; the two null arguments pass no further
			// values.
			_oInputBeanContainer.loadCustomizer(
				taskBeanNameNoPathNoJar, 
				null,
				pathWUri,
				Weblet.Mode.DESIGN,
				_lCurrentJobId, 
				_lTaskId,
				null,
				_oAppInstance.isAppMode());
		}
		catch (TaskBeanLoadException e)
		{
			// Wraps the load failure with a message that names the Tasklet or Weblet.
			throw new AppFailureException("Not able to select " + _stLetMode + " - " + e.getMessage());
		}
	}
}
