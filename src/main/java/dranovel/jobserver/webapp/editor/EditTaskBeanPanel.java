/*
 * Builds and drives an editor page for one task, in job mode or in app mode, where the mode is
 * read once from the editor instance at construction. Selecting the view loads the task's stored
 * model through TaskBeanAccess into the form and loads the bean customizer for the task's type.
 * Save checks the customizer, copies the form into a TaskModelW, writes it back and then reloads.
 * Shared fields hold the current job and task ids, the loaded input bean, the effective epoch and
 * a load-error flag. That flag blocks saving and version editing until a load succeeds.
 */
package dranovel.jobserver.webapp.editor;

import echopoint.GroupBox;
import echopoint.HorizontalPanel;
import echopoint.PushButton;
import echopoint.Separator;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import nextapp.echo.ButtonGroup;
import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.Filler;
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

import org.nortera.bundle.client.ui.Weblet;

import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.TaskBeanAccess;
import dranovel.jobserver.core.flow.dba.TaskModelRO;
import dranovel.jobserver.core.flow.dba.TaskModelW;
import dranovel.jobserver.util.EJobServerProxy;
import dranovel.jobserver.util.EpochWrapper;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.TBCLCache;
import dranovel.jobserver.util.TBClassloadException;
import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.AppWarningException;
import dranovel.jobserver.webapp.common.GWTSaveInputBeanBtn;
import dranovel.jobserver.webapp.common.InputTaskBeanCustomizerPanel;
import dranovel.jobserver.webapp.common.ListEditorBox;
import dranovel.jobserver.webapp.common.NameValueLabel;
import dranovel.jobserver.webapp.common.TaskBeanLoadException;
import dranovel.jobserver.webapp.common.TooltipLabel;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.ProgButton;
import dranovel.wgf.base.SelectableViewListener;
import dranovel.wgf.base.WebLog;

public class EditTaskBeanPanel extends Panel implements ActionListener, SelectableViewListener {

	/**
	 * Mode words used to build labels and messages: APP and JOB prefix the id and name labels, and
	 * the Weblet and Tasklet words go into validation and save messages.
	 */
	private static final String APP = "App";

	private static final String JOB = "Job";

	private static final String SOAAPPLET = "Weblet";

	private static final String SOATASKLET = "Tasklet";

	/**
	 * Source of the mode flag, the selected job and task ids, the job name and view switching; it
	 * is set once in the public constructor.
	 */
	private EditorInstance _oAppInstance;

	/*
	 * UI components
	 */
	private NameValueLabel _oJobNameLabel = null;

	private NameValueLabel _oJobIdLabel = null;

	private NameValueLabel _oTaskBeanIdLabel;

	private TextField _oNameField = new TextField(50);

	private TooltipLabel _oTaskNameLabel = new TooltipLabel("Name:");

	private TooltipLabel _oTaskDescLabel = new TooltipLabel("Description:");

	private TextArea _oDescField = new TextArea();

	/**
	 * Shown only in app mode, but still cleared, loaded and saved in both modes, so it must exist
	 * even when it is never added to the page.
	 */
	private TextArea _oHtmlInjectTextField;

	private RadioButton _oEnableRadio;

	private RadioButton _oDisableRadio;

	private RadioButton _oContinueRadio;

	private RadioButton _oStopRadio;

	/**
	 * The four save-IO radios map to the stored values 1 to 4 in the same order in both
	 * saveTaskBean and generateModel; keep the two mappings in step.
	 */
	private RadioButton _oNoSaveIORadio;

	private RadioButton _oOutOnlySaveIORadio;

	private RadioButton _oInOnlySaveIORadio;

	private RadioButton _oAllSaveIORadio;

	private RadioButton _oThreadWaitRadio;

	private RadioButton _oThreadContinueRadio;

	/*
	 * Epoch Editing components
	 */

	private Grid _oEpochWidgetLayout = null;

	private InputTaskBeanCustomizerPanel _oInputBeanContainer = null;

	/**
	 * Bundle type of the loaded task, taken from the model's type in generateModel and passed to
	 * the customizer loader; it is null until the first successful load.
	 */
	private String _stBeanDirName = null;

	private PushButton _oRefreshBtn = null;

	private GWTSaveInputBeanBtn _oSaveBtn = null;

	private PushButton _oBackEditJobChainBtn = null;

	/*
	 * Database
	 */
	private long _lCurrentJobId = -1;

	/**
	 * Both ids start at -1 so that the first selection of any other job or task triggers a full
	 * load in selectionChange.
	 */
	private long _lTaskId = -1;

	/**
	 * Input bean of the effective epoch, or null when the task has no epoch; it is handed to the
	 * customizer on each load.
	 */
	private Object _oInputTaskBean = null;

	private int _iDefaultBeanIndex = -1;

	private NameValueLabel _oTaskBeanTypeName = null;

	private AppErrorLabel _oMsgError = new AppErrorLabel();

	private AppStatusLabel _oMsgStatus = new AppStatusLabel();

	private SelectField _oSelectEpoch = new SelectField();

	private PushButton _oEditEpochBtn = new PushButton("Go to Edit/View Versions");

	/**
	 * The string and Date forms of the effective epoch are always set together and cleared
	 * together; the string uses _oDateFormat so it can be matched against the version list
	 * entries.
	 */
	private String _stCurrentEpoch = null;

	private Date _dtCurrentEpoch = null;

	/*
	 * Date formats
	 */
	private final SimpleDateFormat _oDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");

	/**
	 * Used only to turn key-format epochs into the labels shown in the version select field.
	 */
	private final SimpleDateFormat _oDisplayDateFormat = new SimpleDateFormat("MMM dd, yyyy  hh:mm a");

	/*
	 * Epoch window
	 */
	private EpochEditWindow _oEpochEditWindow = null;

	private String _stAppMode = null;

	private String _stLetMode = null;

	private ListEditorBox _oEndpointListBox;

	/**
	 * Starts true so that Save and version editing refuse to act until generateModel has run
	 * without error; each load failure sets it back to true.
	 */
	private boolean _bLoadError = true;

	/**
	 * Creates the radios, the endpoint box and the HTML area that the public constructor lays out;
	 * it runs first through this() so none of them is null during layout.
	 */
	private EditTaskBeanPanel() {
		_oTaskBeanIdLabel = new NameValueLabel("Tasklet ID: ");
		_oEnableRadio = new RadioButton("Enable");
		_oDisableRadio = new RadioButton("Disable");
		_oContinueRadio = new RadioButton("Continue Job on Tasklet Failure");
		_oStopRadio = new RadioButton("Stop Job on Tasklet Failure");
		_oNoSaveIORadio = new RadioButton("None");
		_oOutOnlySaveIORadio = new RadioButton("Output Only");
		_oInOnlySaveIORadio = new RadioButton("Input Only");
		_oAllSaveIORadio = new RadioButton("Input and Output");
		_oThreadWaitRadio = new RadioButton("Yes");
		_oThreadContinueRadio = new RadioButton("No");
		_oEndpointListBox = new ListEditorBox("(Weblet Authorized Mule Endpoints)", this);
		_oHtmlInjectTextField = new TextArea();
	}

	/**
	 * @param instance
	 *            the editor this panel belongs to
	 */
	public EditTaskBeanPanel(EditorInstance instance) {
		this();
		_oAppInstance = instance;
		// The customizer panel is told the mode up front, because it is created before any task is
		// known.
		_oInputBeanContainer = new InputTaskBeanCustomizerPanel(instance.isAppMode());

		setHorizontalAlignment(2);

		final String stHelpPath;
		if (_oAppInstance.isAppMode()) {
			stHelpPath = "help-docs/appEditorEditTaskBean-help.html";
			_stAppMode = APP;
			_stLetMode = SOAAPPLET;
		} else {
			stHelpPath = "help-docs/jobEditorEditTaskBean-help.html";
			_stAppMode = JOB;
			_stLetMode = SOATASKLET;
		}
		add(new HelpPanel(stHelpPath, 580, 570));
		add(Filler.createVerticalStrut(5));

		// The mode picks the title, the label prefixes and the message wording; the same flag
		// decides below which widget groups are built at all.
		if (_oAppInstance.isAppMode()) {
			add(new AppTitlePanel("Edit Weblet"));
		} else {
			add(new AppTitlePanel("Edit Tasklet"));
		}
		add(Filler.createVerticalStrut(10));

		/*
		 * Back, Refresh and Save buttons
		 */
		_oBackEditJobChainBtn = new PushButton("<-- Back");
		_oBackEditJobChainBtn.addActionListener(this);
		add(_oBackEditJobChainBtn);
		add(Filler.createHorizontalStrut(5));

		_oRefreshBtn = new ProgButton("Refresh");
		_oRefreshBtn.addActionListener(this);
		add(_oRefreshBtn);

		add(Filler.createHorizontalStrut(5));

		_oSaveBtn = new GWTSaveInputBeanBtn("Save");
		_oSaveBtn.addActionListener(this);
		add(_oSaveBtn);
		add(Filler.createHorizontalStrut(10));
		add(_oMsgStatus);
		add(_oMsgError);
		add(Filler.createVerticalStrut(20));

		/*
		 * Panel for taskbean id, job id and job name
		 */
		Grid oButtonGrid = null;
		oButtonGrid = new Grid();
		add(oButtonGrid);
		_oJobIdLabel = new NameValueLabel(_stAppMode + " ID: ");
		_oJobNameLabel = new NameValueLabel(_stAppMode + " Name: ");

		int iRow = 0;
		int iCol = 0;
		oButtonGrid.add(iCol++, iRow, _oTaskBeanIdLabel);
		oButtonGrid.add(iCol++, iRow, Filler.createHorizontalStrut(10));

		oButtonGrid.add(iCol++, iRow, _oJobIdLabel);
		// The job name label is placed only in job mode, yet generateModel still sets its text in
		// both modes.
		if (!_oAppInstance.isAppMode()) {
			oButtonGrid.add(iCol++, iRow, Filler.createHorizontalStrut(10));
			oButtonGrid.add(iCol++, iRow, _oJobNameLabel);
		}

		add(Filler.createVerticalStrut(20));

		/*
		 * Panel for taskbean name, description
		 */
		Grid oGrid = null;
		oGrid = new Grid();
		iRow = 0;
		iCol = 0;

		oGrid.add(iCol++, iRow, _oTaskNameLabel);
		oGrid.add(iCol++, iRow, Filler.createHorizontalStrut(5));
		oGrid.add(iCol++, iRow, _oTaskDescLabel);

		iCol = 0;
		++iRow;
		oGrid.add(iCol++, iRow, _oNameField);
		oGrid.add(iCol++, iRow, Filler.createHorizontalStrut(10));
		// The description spans three grid columns so that it lines up under the wider row of
		// headings.
		oGrid.add(iCol++, iRow, _oDescField).setColumnSpan(3);

		_oDescField.setRows(3);
		_oDescField.setColumns(35);

		add(oGrid);

		// State, error dependency, save-IO and thread-wait choices exist only for jobs; in app
		// mode the radios stay unplaced but still feed saveTaskBean.
		if (!_oAppInstance.isAppMode()) {
			add(Filler.createVerticalStrut(15));

			/*
			 * Panel for Enable, Dependency, Save IO, Thread join
			 */
			Grid oButton2Grid = null;
			oButton2Grid = new Grid();
			int iButton2Col = 0;
			int iButton2Row = 0;
			ButtonGroup oEnableGrp = null;
			oEnableGrp = new ButtonGroup();
			oEnableGrp.add(_oEnableRadio);
			oEnableGrp.add(_oDisableRadio);

			final GroupBox oEnableFrame = new GroupBox();
			oEnableFrame.setInsets(new Insets(5, 5));
			oEnableFrame.setTitle("State");
			oEnableFrame.add(_oEnableRadio);
			_oEnableRadio.setText("enable");
			// Defaults before any load: enabled and stop-on-failure are preselected; generateModel
			// overwrites them with stored values.
			_oEnableRadio.setSelected(true);
			oEnableFrame.add(_oDisableRadio);
			_oDisableRadio.setText("disable");

			oButton2Grid.add(iButton2Col++, iButton2Row, oEnableFrame);
			oButton2Grid.add(iButton2Col++, iButton2Row, Filler.createHorizontalStrut(10));

			GroupBox oErrorFrame = new GroupBox();
			final ButtonGroup oErrorDepGrp = new ButtonGroup();
			oErrorDepGrp.add(_oStopRadio);
			oErrorDepGrp.add(_oContinueRadio);
			oErrorFrame.setTitle("Error Dependency");
			oErrorFrame.setInsets(new Insets(5, 5));
			oErrorFrame.add(_oStopRadio);
			_oStopRadio.setSelected(true);
			oErrorFrame.add(_oContinueRadio);

			oButton2Grid.add(iButton2Col++, iButton2Row, oErrorFrame);
			oButton2Grid.add(iButton2Col++, iButton2Row, Filler.createHorizontalStrut(10));

			/*
			 * Panel for Save IO of JavaBeans
			 */
			ButtonGroup oRBGrpIO = null;

			oRBGrpIO = new ButtonGroup();
			oRBGrpIO.add(_oNoSaveIORadio);
			oRBGrpIO.add(_oOutOnlySaveIORadio);
			oRBGrpIO.add(_oInOnlySaveIORadio);
			oRBGrpIO.add(_oAllSaveIORadio);

			final GroupBox oIOFrame = new GroupBox();
			oIOFrame.setInsets(new Insets(5, 5));
			oIOFrame.setTitle("Save Input/Output JavaBean");
			oIOFrame.add(_oNoSaveIORadio);
			oIOFrame.add(_oOutOnlySaveIORadio);
			oIOFrame.add(_oInOnlySaveIORadio);
			oIOFrame.add(_oAllSaveIORadio);
			oButton2Grid.add(iButton2Col++, iButton2Row, oIOFrame);
			oButton2Grid.add(iButton2Col++, iButton2Row, Filler.createHorizontalStrut(10));

			ButtonGroup oThreadGrp = null;
			oThreadGrp = new ButtonGroup();
			oThreadGrp.add(_oThreadWaitRadio);
			oThreadGrp.add(_oThreadContinueRadio);
			final GroupBox oThreadFrame = new GroupBox();
			oThreadFrame.setInsets(new Insets(5, 5));
			oThreadFrame.setTitle("Wait on background threads?");

			oThreadFrame.add(_oThreadWaitRadio);
			oThreadFrame.add(_oThreadContinueRadio);

			oButton2Grid.add(iButton2Col++, iButton2Row, oThreadFrame);

			add(oButton2Grid);
		}
		add(Filler.createVerticalStrut(10));

		_oEndpointListBox.setEnableHideShowCheckBox(true);
		_oEndpointListBox.setBoxMaxRowsVisible(3);
		// The endpoint box is initialized in every mode, even when Mule is unavailable and it is
		// never shown, because load and save always read and write its model.
		_oEndpointListBox.initialize();

		HorizontalPanel oListHorPanel = new HorizontalPanel();

		GroupBox oHtmlInjectGroupBox = null;
		if (_oAppInstance.isAppMode()) {
			_oHtmlInjectTextField.setRows(3);
			_oHtmlInjectTextField.setColumns(45);
			oHtmlInjectGroupBox = new GroupBox();
			oHtmlInjectGroupBox.setTitle("Inject HTML");
			oHtmlInjectGroupBox.setInsets(new Insets(5, 5));
			oHtmlInjectGroupBox.add(_oHtmlInjectTextField);
			oListHorPanel.add(oHtmlInjectGroupBox);
		}

		if (ResourceFactory.getInstance().isMuleAvailable()) {
			oListHorPanel.add(_oEndpointListBox);
		}

		add(oListHorPanel);

		add(Filler.createVerticalStrut(20));
		String stTypeName = null;

		if (_oAppInstance.isAppMode()) {
			stTypeName = "Weblet Bundle Type: ";
		} else {
			stTypeName = "Tasklet Bundle Type: ";
		}

		_oTaskBeanTypeName = new NameValueLabel(stTypeName);
		add(_oTaskBeanTypeName);
		add(Filler.createVerticalStrut(15));

		if (!_oAppInstance.isAppMode()) {
			/*
			 * Panel for the list of input bean versions
			 */
			_oEpochWidgetLayout = new Grid();
			add(_oEpochWidgetLayout);

			int iTabCol = 0;
			int iTabRow = 0;
			_oEpochWidgetLayout.add(iTabCol, iTabRow, new Label("List of Past/Future Versions"));
			++iTabRow;
			_oEpochWidgetLayout.add(iTabCol, iTabRow, _oSelectEpoch);

			iTabRow = 0;
			++iTabCol;
			_oEpochWidgetLayout.add(iTabCol, iTabRow, Filler.createHorizontalStrut(30));

			++iTabCol;
			_oEditEpochBtn.addActionListener(this);
			// The Edit button spans both rows so that it sits beside the caption and the select
			// field.
			final Grid.Cell oEditEpochBtnCell = _oEpochWidgetLayout.add(iTabCol, iTabRow, _oEditEpochBtn);
			oEditEpochBtnCell.setRowSpan(2);
			oEditEpochBtnCell.setVerticalAlignment(16);
		}

		add(Filler.createVerticalStrut(20));

		/*
		 * Display what customizer this is
		 */
		Panel _oCustomizerLabelPanel = new Panel();
		_oCustomizerLabelPanel.setHorizontalAlignment(4);
		if (_oAppInstance.isAppMode()) {
			_oCustomizerLabelPanel.add(new Label("(Weblet GUI)"));
		} else {
			_oCustomizerLabelPanel.add(new Label("(Tasklet Customizer)"));
		}

		add(_oCustomizerLabelPanel);

		add(new Separator());
		add(Filler.createVerticalStrut(3));
		// The customizer is added last, below the separator; its content is replaced on each load
		// by updateTaskBeanCustomizer.
		add(_oInputBeanContainer);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see nextapp.echo.event.ActionListener#actionPerformed(nextapp.echo.event.ActionEvent)
	 */
	public synchronized void actionPerformed(ActionEvent evt) {

		_oMsgError.hide();
		_oMsgStatus.hide();

		/*
		 * A click on 'Edit' epoch button
		 */
		if (evt.getSource() == _oEditEpochBtn) {
			// Blocked while the last load failed, since the window needs valid job and task ids
			// and epoch data.
			if (_bLoadError) {
				return;
			}

			// An already open window is brought to the front instead of opening a second one.
			if ((_oEpochEditWindow != null) && (_oEpochEditWindow.getWindowUsed() != null)) {
				_oEpochEditWindow.getWindowUsed().toFront();
				return;
			}

			_oEpochEditWindow = new EpochEditWindow(_lTaskId, _lCurrentJobId, _oAppInstance, this);
			_oEpochEditWindow.initGUI();

			/*
			 * A click on 'Save' button
			 */
		} else if (evt.getSource() == _oSaveBtn) {
			// Customizer validation runs before any form field is read; on failure nothing is
			// written.
			if (!_oInputBeanContainer.customizerSaveState()) {
				_oMsgError.showText("Check " + _stLetMode + ": Validation error");
				return;
			}

			try {
				saveTaskBean();
			} catch (AppWarningException e) {
				AppLog.logMsg(_oMsgError, e);
				return;
			}

			// The reload comes before showing the status, because refreshScreen hides the status
			// label first.
			refreshScreen();
			_oMsgStatus.show();

		} else if (evt.getSource() == _oBackEditJobChainBtn) {
			// Returns to the view keyed "config taskbean" on the editor instance; this view's form
			// is left as it is.
			this._oAppInstance.selectView("config taskbean");

		} else if (evt.getSource() == _oEnableRadio) {
			// Keeps each enable/disable and stop/continue pair exclusive when a radio event
			// reaches this listener.
			_oDisableRadio.setSelected(false);

		} else if (evt.getSource() == _oDisableRadio) {
			_oEnableRadio.setSelected(false);

		} else if (evt.getSource() == _oContinueRadio) {
			_oStopRadio.setSelected(false);

		} else if (evt.getSource() == _oStopRadio) {
			_oContinueRadio.setSelected(false);

			/*
			 * A click on 'Refresh' button
			 */
		} else if (evt.getSource() == _oRefreshBtn) {
			refreshScreen();
		}
	}

	/**
	 * Reloads the edited task when the view gets selected and it changed; closes the epoch window when the view
	 * gets deselected.
	 * 
	 * @param bSelected
	 *            whether the view is selected
	 */
	public void selectionChange(boolean bSelected) {
		// Reloads only when the selected job or task differs from the one held, so returning to
		// the same task keeps any unsaved edits in the form.
		if (bSelected) {
			if ((_lCurrentJobId != _oAppInstance.getSelectedJob()) || (_oAppInstance.getCurrentEditTaskId() != _lTaskId)) {
				_lCurrentJobId = _oAppInstance.getSelectedJob();
				_lTaskId = _oAppInstance.getCurrentEditTaskId();

				if (!_oAppInstance.isAppMode()) {
					// The version grid may have been hidden by an earlier load of a task with no
					// epochs; it is shown again before generateModel decides anew.
					if (!_oEpochWidgetLayout.isVisible()) {
						_oEpochWidgetLayout.setVisible(true);
					}
				}

				try {
					// Order matters: the form is cleared, then refilled from storage, then the
					// customizer is loaded with the bean type and epoch that generateModel just
					// set.
					resetUI();
					generateModel();
					updateTaskBeanCustomizer(_stBeanDirName);

				} catch (ServerTxException e) {
					_bLoadError = true;
					WebLog.getInstance().logError("SFB Edit: Not able to read SFB", e); //$NON-NLS-1$
					_oMsgError.showText("Error: Not able to read InputBean from DB"); //$NON-NLS-1$

				} catch (TaskBeanLoadException e) {
					_bLoadError = true;
					WebLog.getInstance().logError("SFB Edit: Not able to read InputBean", e); //$NON-NLS-1$
					_oMsgError.showText("Error: Not able to read InputBean"); //$NON-NLS-1$
				}
			}

			// Runs on every selection, not only after a reload, so the endpoint box's hide/show
			// state is reset each time the view appears.
			_oEndpointListBox.resetUIHideState();

		} else {
			// Deselecting the view closes the version window so that it cannot edit a task the
			// page no longer shows.
			if (_oEpochEditWindow != null) {
				_oEpochEditWindow.closeWindow();
				_oEpochEditWindow = null;
			}
		}
	}

	/**
	 * @return true if the version list is empty
	 * @throws AppWarningException
	 */
	private boolean saveTaskBean() throws AppWarningException {
		if (_bLoadError) {
			throw new AppWarningException("Can't save changes, since the load had errors. Try refreshing the UI.");
		}

		boolean bNoEpochs = false;
		// Read before any change, from the select model left by the last load.
		if (_oSelectEpoch.getModel().size() == 0) {
			bNoEpochs = true;
		}
		if (_oEpochEditWindow != null) {
			// Any open version window is closed before writing, since the save may change the
			// versions it shows.
			_oEpochEditWindow.closeWindow();
			_oEpochEditWindow = null;
		}

		final TaskBeanAccess taskBeanAccess = new TaskBeanAccess();
		/*
		 * Ok save changes
		 */
		final TaskModelW oSaveFlowModel = new TaskModelW(_lCurrentJobId, _lTaskId);
		// The name is trimmed before the check, so a name of only spaces counts as missing and
		// nothing is saved.
		String stTaskName = _oNameField.getText();
		if (stTaskName != null) {
			stTaskName = stTaskName.trim();
		}

		if ((stTaskName == null) || (stTaskName.length() == 0)) {
			throw new AppWarningException(_stLetMode + " name required");
		}

		oSaveFlowModel.setName(stTaskName);
		final String stDesc = _oDescField.getText();
		oSaveFlowModel.setDescription(stDesc);

		// 1 = enabled, 2 = disabled
		if (_oEnableRadio.isSelected()) {
			oSaveFlowModel.setEnabled(1);
		} else {
			oSaveFlowModel.setEnabled(2);
		}

		// 1 = stop on error, 2 = continue on error
		if (_oContinueRadio.isSelected()) {
			oSaveFlowModel.setErrorDep(2);
		} else {
			oSaveFlowModel.setErrorDep(1);
		}

		// 1 = none, 2 = output only, 3 = input only, 4 = input and output
		if (_oNoSaveIORadio.isSelected()) {
			oSaveFlowModel.setIOSave(1);
		} else if (_oOutOnlySaveIORadio.isSelected()) {
			oSaveFlowModel.setIOSave(2);
		} else if (_oInOnlySaveIORadio.isSelected()) {
			oSaveFlowModel.setIOSave(3);
		} else {
			oSaveFlowModel.setIOSave(4);
		}

		// 1 = wait on threads, 2 = don't wait
		if (_oThreadWaitRadio.isSelected()) {
			oSaveFlowModel.setThreadJoin(1);
		} else {
			oSaveFlowModel.setThreadJoin(2);
		}

		// Endpoints are written only when the box reports a change, joined with single spaces,
		// which is the separator generateModel uses to split them.
		if (_oEndpointListBox.isChange()) {
			oSaveFlowModel.setMuleEndpoints(_oEndpointListBox.getModelAsBlobString(" "));
		}

		// HTML inject
		if (_oHtmlInjectTextField.getText() == null) {
			oSaveFlowModel.setHtmlInject("");
		} else {
			oSaveFlowModel.setHtmlInject(_oHtmlInjectTextField.getText().trim());
		}

		/*
		 * Save taskbean[dirName] inputBean
		 */
		final String strModelDirName = _stBeanDirName;
		final Object oModel = _oInputBeanContainer.getInputTaskBean();

		Date dateEpoch = null;
		try {
			// The epoch string came from _oDateFormat in generateModel, so the parse returns the
			// effective epoch cut to the minute, for example 14:30:45 becomes 14:30; with no epoch
			// the current time is used.
			if (_stCurrentEpoch != null) {
				dateEpoch = _oDateFormat.parse(_stCurrentEpoch);
			} else {
				dateEpoch = new Date();
			}
		} catch (final ParseException e1) {
			WebLog.getInstance().logError("Error: Problem saving SFB epoch", e1); //$NON-NLS-1$
			_oMsgError.showText("Error: Problem saving InputBean epoch"); //$NON-NLS-1$

			return bNoEpochs;
		}

		/*
		 * Construct the Epoch
		 */
		if (!_oInputBeanContainer.isGWTCustomizer()) {
			final Calendar curTime = Calendar.getInstance();
			curTime.setTime(dateEpoch);
			oSaveFlowModel.setInputBean(oModel, curTime);
		}

		try {
			// App mode calls the two-argument update with false; job mode calls the one-argument
			// form.
			if (_oAppInstance.isAppMode()) {
				taskBeanAccess.updateTaskBeanTX(oSaveFlowModel, false);
			} else {
				taskBeanAccess.updateTaskBeanTX(oSaveFlowModel);
			}
		} catch (ServerTxException e) {
			// A server failure is logged with its cause and turned into an AppWarningException,
			// which actionPerformed shows in the error label.
			WebLog.getInstance().logError("Error: Not able to Save InputBean", e); //$NON-NLS-1$
			throw new AppWarningException("Problem saving InputBean"); //$NON-NLS-1$
		}

		return bNoEpochs;
	}

	/**
	 * @throws ServerTxException
	 */
	private void generateModel() throws ServerTxException {
		// Cleared at the start; if anything below throws, the caller sets it back to true, so the
		// flag stays false only after a complete load.
		_bLoadError = false;
		TaskModelRO oSimpleFlowModel = null;

		_oTaskBeanIdLabel.setText(String.valueOf(_lTaskId));
		_oJobIdLabel.setText(String.valueOf(_lCurrentJobId));

		// Reads the stored model for the current job and task ids; the third argument is false on
		// every load.
		oSimpleFlowModel = new TaskBeanAccess().getTaskModel(_lCurrentJobId, _lTaskId, false);

		// The name and description labels carry the stored values as tooltips as well as in the
		// fields.
		_oTaskNameLabel.setTooltip(oSimpleFlowModel.getName());
		_oTaskDescLabel.setTooltip(oSimpleFlowModel.getDescription());
		_oNameField.setText(oSimpleFlowModel.getName());
		_oDescField.setText(oSimpleFlowModel.getDescription());
		_oJobNameLabel.setText(_oAppInstance.getSelectedJobName());

		// Only 1 means enabled; any other stored value selects Disable.
		if (oSimpleFlowModel.getEnabled() == 1) {
			_oEnableRadio.setSelected(true);
			_oDisableRadio.setSelected(false);
		} else {
			_oEnableRadio.setSelected(false);
			_oDisableRadio.setSelected(true);
		}

		// Only 1 means stop on failure; any other stored value selects Continue.
		if (oSimpleFlowModel.getErrorDep() == 1) {
			_oStopRadio.setSelected(true);
			_oContinueRadio.setSelected(false);
		} else {
			_oStopRadio.setSelected(false);
			_oContinueRadio.setSelected(true);
		}

		// Values 1 to 3 select their own radio; any other value falls through to Input and Output.
		if (oSimpleFlowModel.getIOSave() == 1) {
			_oNoSaveIORadio.setSelected(true);
			_oOutOnlySaveIORadio.setSelected(false);
			_oInOnlySaveIORadio.setSelected(false);
			_oAllSaveIORadio.setSelected(false);
		} else if (oSimpleFlowModel.getIOSave() == 2) {
			_oNoSaveIORadio.setSelected(false);
			_oOutOnlySaveIORadio.setSelected(true);
			_oInOnlySaveIORadio.setSelected(false);
			_oAllSaveIORadio.setSelected(false);
		} else if (oSimpleFlowModel.getIOSave() == 3) {
			_oNoSaveIORadio.setSelected(false);
			_oOutOnlySaveIORadio.setSelected(false);
			_oInOnlySaveIORadio.setSelected(true);
			_oAllSaveIORadio.setSelected(false);
		} else {
			_oNoSaveIORadio.setSelected(false);
			_oOutOnlySaveIORadio.setSelected(false);
			_oInOnlySaveIORadio.setSelected(false);
			_oAllSaveIORadio.setSelected(true);
		}

		// 0 = use the server default
		if (oSimpleFlowModel.getThreadJoin() == 0) {
			final boolean waitValue = ResourceFactory.getInstance().getTaskBeanThreadJoin();
			if (waitValue) {
				_oThreadContinueRadio.setSelected(false);
				_oThreadWaitRadio.setSelected(true);
			} else {
				_oThreadContinueRadio.setSelected(true);
				_oThreadWaitRadio.setSelected(false);
			}

		} else if (oSimpleFlowModel.getThreadJoin() == 2) {
			_oThreadContinueRadio.setSelected(true);
			_oThreadWaitRadio.setSelected(false);
		} else {
			_oThreadContinueRadio.setSelected(false);
			_oThreadWaitRadio.setSelected(true);
		}

		_stBeanDirName = oSimpleFlowModel.getType();
		String stBundleName = null;
		try {
			// A class-load failure is wrapped in ServerTxException, so callers report it as a read
			// error and set the load-error flag.
			stBundleName = TBCLCache.getInstance().getHandler(_stBeanDirName).getName();
			TBCLCache.getInstance().getHandler(_stBeanDirName).getVersion();
		} catch (TBClassloadException ex) {
			throw new ServerTxException(ex);
		}

		// Shown as the type, then " -- ", then the handler's name.
		_oTaskBeanTypeName.setText(_stBeanDirName + " -- " + stBundleName);

		// The stored endpoint string is split on single spaces, matching the separator
		// saveTaskBean joins with.
		_oEndpointListBox.updateModel(oSimpleFlowModel.getMuleEndpoints(), " ");

		if (oSimpleFlowModel.getHtmlInject() == null) {
			_oHtmlInjectTextField.setText("");
		} else {
			_oHtmlInjectTextField.setText(oSimpleFlowModel.getHtmlInject());
		}

		/*
		 * Epoch for InputBean taskbean[dirName]
		 */
		EpochWrapper oSFBEWrapper = oSimpleFlowModel.getBeanEpochWrapper();
		// Versions load only when both the wrapper and an effective epoch exist. Otherwise the
		// version grid is hidden and the input bean and current epoch are cleared. The select
		// model is not reset here, so it keeps what the previous load left.
		if ((oSFBEWrapper != null) && (oSimpleFlowModel.getEffBeanEpoch() != null)) {
			final ArrayList<String> oEpochList = oSFBEWrapper.calEffList;

			_stCurrentEpoch = _oDateFormat.format(oSimpleFlowModel.getEffBeanEpoch().getTime());
			_dtCurrentEpoch = oSimpleFlowModel.getEffBeanEpoch().getTime();

			final String[] oListData = new String[oEpochList.size()];
			String stNewEpoch = null;

			int iDefaultEpoch = 0;
			int i = 0;
			// Each version is relabelled for display, and the one equal to the effective epoch
			// gets " (Current)" and becomes the default choice. For example, with entries A, B, C
			// and the current epoch equal to B, index 1 is selected; if none matches, index 0 is
			// selected.
			for (String stEpoch : oEpochList) {
				if (stEpoch.equals(_stCurrentEpoch)) {
					iDefaultEpoch = i;
					stNewEpoch = reformatCalendar(stEpoch) + " (Current)";

				} else {
					stNewEpoch = reformatCalendar(stEpoch);
				}
				oListData[i++] = stNewEpoch;
			}

			final DefaultSelectFieldModel oListModel = new DefaultSelectFieldModel(oListData);
			_oSelectEpoch.setModel(oListModel);

			_oSelectEpoch.setSelectedIndex(iDefaultEpoch);

			_oInputTaskBean = oSimpleFlowModel.getInputBean();

		} else {
			if (!_oAppInstance.isAppMode()) {
				if (_oEpochWidgetLayout.isVisible()) {
					_oEpochWidgetLayout.setVisible(false);
				}
			}
			_oInputTaskBean = null;
			_stCurrentEpoch = null;
			_dtCurrentEpoch = null;
		}
	}

	/**
	 * Clears every form field and message and sets the thread choice back to Wait, so no value
	 * from the previous task shows while the new one loads.
	 */
	private void resetUI() {
		_oMsgStatus.hide();
		_oMsgError.hide();
		_oTaskBeanIdLabel.setText("");
		_oJobIdLabel.setText("");
		_oNameField.setText("");
		_oDescField.setText("");
		_oJobNameLabel.setText("");
		_oTaskNameLabel.setTooltip("");
		_oTaskDescLabel.setTooltip("");
		_oTaskBeanTypeName.setText("");
		_oHtmlInjectTextField.setText("");

		// The customizer's GUI is cleared too, because a failed load must not leave the last
		// task's bean on screen.
		_oInputBeanContainer.clearGui();

		_oEndpointListBox.resetUIHideState();

		_oThreadContinueRadio.setSelected(false);
		_oThreadWaitRadio.setSelected(true);
	}

	/**
	 * Update _oInputBeanContainer
	 * 
	 * @param strModelDirName
	 * @throws TaskBeanLoadException
	 */
	private void updateTaskBeanCustomizer(String strModelDirName) throws TaskBeanLoadException {
		/*
		 * dynamically load & instantiate InputBean
		 */

		/*
		 * persistent directory of the job
		 */
		File fPersistentTaskPath = EJobServerProxy.getInstance().getTaskBeanPersistentDir(_lCurrentJobId);
		// The job's persistent directory is created if missing before the customizer is given it.
		if (!fPersistentTaskPath.exists()) {
			fPersistentTaskPath.mkdir();
		}

		// Loads the customizer for the bundle type in design mode, with the bean and epoch from
		// the last generateModel; a null bean and date mean the task has no epoch.
		_oInputBeanContainer.loadCustomizer(strModelDirName, _oInputTaskBean, fPersistentTaskPath, Weblet.Mode.DESIGN, _lCurrentJobId, _lTaskId,
				_dtCurrentEpoch, _oAppInstance.isAppMode());
	}

	/**
	 * @param strEpoch
	 * @return the epoch in display format, or null if it can't be parsed
	 */
	private String reformatCalendar(String strEpoch) {
		// Parses with the key format and re-formats for display; a parse failure is swallowed and
		// gives null.
		String strRetCal = null;
		try {
			Date oEpochDate = _oDateFormat.parse(strEpoch);
			strRetCal = _oDisplayDateFormat.format(oEpochDate);
		} catch (ParseException e) {

		}
		return strRetCal;
	}

	/**
	 * Reloads the held task without calling resetUI, so fields are overwritten in place; errors
	 * set the load-error flag and show a message instead of being thrown.
	 */
	public void refreshScreen() {
		_oMsgStatus.hide();
		_oMsgError.hide();
		try {
			generateModel();
			updateTaskBeanCustomizer(this._stBeanDirName);
		} catch (ServerTxException e) {
			_bLoadError = true;
			WebLog.getInstance().logError("SFB Edit: Not able to read SFB", e); //$NON-NLS-1$
			_oMsgError.showText("Error: Not able to read from DB");
		} catch (TaskBeanLoadException e) {
			_bLoadError = true;
			WebLog.getInstance().logError("SFB Edit: Not able to read SFB InputBean", e); //$NON-NLS-1$
			_oMsgError.showText("Error: Not able to read InputBean");
		}
	}
}
