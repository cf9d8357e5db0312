/*
 * Builds and drives a pop-up window for viewing and editing the dated versions of one task's input
 * bean. initGUI lays out the controls, then resetToCurrentEff, generateEpochModel and
 * generateTaskBean fill the version list from the stored epoch history and load the selected
 * version into the customizer panel. actionPerformed routes each selection change or button press:
 * a selection change calls one of the resetTo methods, which sets the mode and shows or hides
 * buttons and date fields, and then reloads the bean. Save, Update and Delete call TaskBeanAccess,
 * then rebuild the list, reload the bean and refresh the parent panel. The mode field, the two
 * index-aligned epoch arrays and the select field's index are shared state that each path must
 * leave in step.
 */
package dranovel.jobserver.webapp.editor;

import echopoint.PushButton;
import echopoint.Separator;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import nextapp.echo.Container;
import nextapp.echo.ContentPane;
import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.SelectField;
import nextapp.echo.Window;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;
import nextapp.echo.event.WindowEvent;
import nextapp.echo.event.WindowListener;

import org.nortera.bundle.client.ui.Weblet;

import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.TaskBeanAccess;
import dranovel.jobserver.core.flow.dba.BlobUtil;
import dranovel.jobserver.core.flow.dba.TaskModelRO;
import dranovel.jobserver.util.EJobServerProxy;
import dranovel.jobserver.util.EpochWrapper;
import dranovel.jobserver.webapp.common.AppBaseException;
import dranovel.jobserver.webapp.common.AppErrorException;
import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.AppFailureException;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.GWTCacheInputBeanBtn;
import dranovel.jobserver.webapp.common.GWTSaveInputBeanBtn;
import dranovel.jobserver.webapp.common.InputTaskBeanCustomizerPanel;
import dranovel.jobserver.webapp.common.JScriptDateField;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.jobserver.webapp.common.MyTimeField;
import dranovel.jobserver.webapp.common.TaskBeanLoadException;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.JSButton;
import dranovel.wgf.base.WebLog;

public class EpochEditWindow implements ActionListener, WindowListener
{
	// the following are used by version window
	private static final int EPOCH_PAST = 0;
	private static final int EPOCH_CURRENT = 1;
	private static final int EPOCH_FUTURE = 2;
	/**
	 * Marks the trailing "Create New Version" entry; in this mode no stored bean is read and the
	 * customizer opens empty.
	 */
	private static final int EPOCH_NEWFUTURE = 3;

	/**
	 * Storage key format with minute precision and a 24-hour clock; every _arEpoch entry except
	 * the last uses it, and every parse of a selected entry relies on it.
	 */
	private final SimpleDateFormat _oDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
	/**
	 * Display format with a 12-hour clock, AM/PM and two spaces before the time; Save and Update
	 * rebuild this form by joining the date and time field texts with two spaces.
	 */
	private final SimpleDateFormat _oDisplayDateFormat = 
									new SimpleDateFormat("MMM dd, yyyy  hh:mm a");
	
	/**
	 * Session instance the window is added to at the end of initGUI.
	 */
	AuthInstance _oAppInstance = null;
	/**
	 * Task and job ids passed to every TaskBeanAccess and BlobUtil call.
	 */
	private long _lTaskId = -1;
	private long _lCurrentJobId = -1;

	private Window _oVersionWindow = null;
	private AppErrorLabel _oMsgError = new AppErrorLabel();
	private AppStatusLabel _oMsgStatus = new AppStatusLabel();
	
	// used to refresh the parent screen after changes
	private EditTaskBeanPanel _oRootWindowParent = null;

	/**
	 * Current mode; it decides which buttons show, whether generateTaskBean reads a bean, and
	 * which Weblet mode the customizer uses.
	 */
	private int _iEpochType = EPOCH_CURRENT;
	private Container _oTopContainer = new Container();
	private SelectField _oSelectEpoch = new SelectField();
	/**
	 * Storage keys, one per stored version plus a final "Create New Version" slot; index-aligned
	 * with _arEpochDisplay and the select field, so the selected index indexes this array
	 * directly.
	 */
	private String [] _arEpoch = null;
	private String [] _arEpochDisplay = null;
	private PushButton _oCloseBtn = new PushButton("Close");
	private PushButton _oRefreshBtn = new PushButton("Refresh");
	private PushButton _oDeleteBtn = new PushButton("Delete");
	/**
	 * Both GWT buttons share the "_epoch" argument with _oInputBeanContainer.
	 */
	private JSButton _oUpdateBtn = new GWTSaveInputBeanBtn("Update","_epoch");
	private JSButton _oSaveBtn = new GWTCacheInputBeanBtn("Save", "_epoch");
	private JScriptDateField _oEffDateField = new JScriptDateField(Calendar.getInstance());
	private MyTimeField _oEffTimeField = new MyTimeField();
	private Label _oEffLabel = new Label("(Change Effective Date)");
	private Label _oTaskBeanTypeName = new Label();
	private String _stTaskType = null;
	private String _stTaskVersion = null;
	private Object _oInputTaskBean = null;
	private InputTaskBeanCustomizerPanel _oInputBeanContainer = 
		new InputTaskBeanCustomizerPanel("_epoch");
	/**
	 * Set from the task model type in generateEpochModel; used as the customizer name and as the
	 * cache name when Save copies from the cache.
	 */
	private String _stBeanDirName = null;
	/**
	 * Index of the current version in _arEpoch; lower indices are handled as past versions, higher
	 * stored ones as future.
	 */
	private int _iActiveEpochIndex = 0;
	private Label _oTitleLabel = new Label();
	/**
	 * One-shot key, in _oDateFormat form, telling generateEpochModel which entry to select after a
	 * save or move; it is cleared at the end of each rebuild.
	 */
	private String _stGoToEpoch = null;
	/**
	 * Effective date of the bean last read, passed to the customizer with it.
	 */
	private Date _dtInputBeanEffDate = null;

	/**
	 * Keeps instances from being built without ids, session and parent.
	 */
	@SuppressWarnings("unused")
	private EpochEditWindow ()
	{
	}

	/**
	 * Only stores its arguments; no window exists until initGUI is called.
	 */
	public EpochEditWindow(long lTaskId, long lCurrentJobId,
			AuthInstance oApp, EditTaskBeanPanel oRootWindowParent)
	{
		_oAppInstance = oApp;
		_lTaskId = lTaskId;
		_lCurrentJobId = lCurrentJobId;
		_oRootWindowParent = oRootWindowParent;
	}

	public void initGUI ()
	{
		_oVersionWindow = new Window("Edit/View Tasklet Versions");
		_oVersionWindow.setDefaultCloseOperation(3);
		_oVersionWindow.setVisible(true);
		_oVersionWindow.addWindowListener(this);
		_oVersionWindow.setWidth(650);
		_oVersionWindow.setHeight(525);
		ContentPane contentPane = null;
		AppTitlePanel gridPanel = null;
		contentPane = new ContentPane();
		contentPane.setBackground(LookFeel.APP_BG_COLOR);
		_oVersionWindow.setContent(contentPane);

		// ADD THE HELP PANEL
		contentPane.add(new HelpPanel(
					"help-docs/jobEditorVersionEditor-help.html", 580, 570));

		contentPane.add(Filler.createVerticalStrut(5));
		// ADD THE TITLE PANEL
		gridPanel = new AppTitlePanel("Edit/View Tasklet Versions");
		contentPane.add(gridPanel);
		contentPane.add(Filler.createVerticalStrut(10));

		// Choosing a version routes back to actionPerformed through this listener.
		_oSelectEpoch.addActionListener(this);

		Grid grid = new Grid();
		grid.setBorderSize(3);
		contentPane.add(grid);

		grid.add(0,0,new Label("(Choose Past/Future Version)"))
			.setHorizontalAlignment(4);
		grid.add(0,1,_oSelectEpoch)
			.setHorizontalAlignment(4);
		grid.add(1,0,Filler.createHorizontalStrut(15)).setRowSpan(2);

		Grid.Cell effLabelCell = grid.add(2,0,_oEffLabel);
		effLabelCell.setColumnSpan(2);
		effLabelCell.setHorizontalAlignment(4);
		grid.add(2,1,_oEffDateField)
			.setHorizontalAlignment(4);
		grid.add(3,1,_oEffTimeField)
			.setHorizontalAlignment(4);

		contentPane.add(Filler.createVerticalStrut(15));
		_oCloseBtn.addActionListener(this);
		contentPane.add(_oCloseBtn);
		contentPane.add(Filler.createHorizontalStrut(5));
		_oRefreshBtn.addActionListener(this);
		contentPane.add(_oRefreshBtn);
		contentPane.add(Filler.createHorizontalStrut(5));
		_oDeleteBtn.addActionListener(this);
		contentPane.add(_oDeleteBtn);
		contentPane.add(Filler.createHorizontalStrut(5));
		_oUpdateBtn.addActionListener(this);
		contentPane.add(_oUpdateBtn);
		contentPane.add(Filler.createHorizontalStrut(5));
		_oSaveBtn.addActionListener(this);
		contentPane.add(_oSaveBtn);
		contentPane.add(Filler.createHorizontalStrut(5));
		contentPane.add(Filler.createVerticalStrut(5));
		contentPane.add(Filler.createHorizontalStrut(10));
		contentPane.add(_oMsgStatus);
		contentPane.add(_oMsgError);
		contentPane.add(Filler.createVerticalStrut(10));
		contentPane.add(_oTopContainer);

		Panel holder = new Panel();
		holder.setHorizontalAlignment(4);
		holder.add(_oTitleLabel);
		contentPane.add(holder);
		contentPane.add(new Separator());
		contentPane.add(Filler.createVerticalStrut(3));
		contentPane.add(_oInputBeanContainer);

		// resetToCurrentEff runs first so the mode is CURRENT and generateEpochModel selects the
		// active version; with no stored history generateEpochModel switches to the new-version
		// mode itself, and generateTaskBean then loads the selection.
		try {
			resetToCurrentEff ();
			generateEpochModel ();
			generateTaskBean ();
		} catch (AppFailureException aEx) {
			AppLog.logMsg(_oMsgError, aEx);
		}
		// Reached even when loading failed, so the window opens with the error shown.
		_oAppInstance.addWindow (_oVersionWindow);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Messages from the previous action are hidden before each new one.
		_oMsgError.hide();
		_oMsgStatus.hide();
		if (e.getSource() == _oSelectEpoch) {
			try {
				// The active index is tested first and the last slot before the past/future
				// compares, because the "Create New Version" index is always greater than the
				// active one. With three stored versions and the active one at 1: index 0 is past,
				// 1 current, 2 future, 3 new.
				if (_oSelectEpoch.getSelectedIndex() == _iActiveEpochIndex) {
					resetToCurrentEff ();
				} else if (_oSelectEpoch.getSelectedIndex() == 
					_arEpoch.length - 1) {
					resetToNewFutureEff ();
				} else if (_oSelectEpoch.getSelectedIndex() < _iActiveEpochIndex) {
					resetToPastEff ();
				} else if (_oSelectEpoch.getSelectedIndex() > _iActiveEpochIndex) {
					resetToFutureEff ();
				}
				// Reads the newly selected version (skipped in new mode) and reloads the
				// customizer.
				generateTaskBean ();
			} catch (AppBaseException aEx) {
				AppLog.logMsg(_oMsgError, aEx);
			}
			return;
		}
		// Deletes the version whose key is selected; mode is reset to current before the list
		// rebuild so the selection lands on the active version.
		if (e.getSource() == _oDeleteBtn) {
			ServerTxException txEx = null;
			try {
				TaskBeanAccess beanAccess = new TaskBeanAccess ();
				Calendar calendar = Calendar.getInstance();
				Date date = _oDateFormat.parse(_arEpoch[_oSelectEpoch.getSelectedIndex()]);
				calendar.setTime(date);
				if (beanAccess.deleteTaskBeanInputBeanTX(_lCurrentJobId,_lTaskId,calendar)) {
					resetToCurrentEff ();
					generateEpochModel ();
					generateTaskBean ();
					_oRootWindowParent.refreshScreen ();
					_oMsgStatus.show();
				} else {
					_oMsgError.showText("Error: Not able to Delete Version");
				}
				// Both the success and the refusal outcomes end here; a ServerTxException skips
				// this return and is logged below.
				return;
			} catch (ServerTxException ex) {
				txEx = ex;
			} catch (ParseException ex) {
				AppLog.logMsg(_oMsgError, ex);
				return;
			} catch (AppFailureException ex) {
				AppLog.logMsg(_oMsgError, ex);
				return;
			}
			AppLog.logMsg(_oMsgError, txEx);
			return;
		}
		if (e.getSource() == _oSaveBtn) {
			// Validation runs before any parsing or server call; on failure the parent is still
			// refreshed.
			if ( ! _oInputBeanContainer.customizerSaveState()) {
				_oMsgError.showText("Check Tasklet: Validation error");
				_oRootWindowParent.refreshScreen ();
				return;
			}
			try {
				TaskBeanAccess beanAccess = new TaskBeanAccess ();

				// The date must follow _oDisplayDateFormat, and a ParseException yields the format
				// message below.
				Date date = _oDisplayDateFormat.parse(_oEffDateField.getText() + "  " +
										_oEffTimeField.getText());
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				// The new effective date must be strictly after the current moment, to the minute
				// the fields allow.
				if ( calendar.after(Calendar.getInstance())) {
					// A GWT customizer's bean is copied from its cache under _stBeanDirName;
					// otherwise the bean object is taken from the panel.
					if (_oInputBeanContainer.isGWTCustomizer()) {
						if ((beanAccess.createTaskBeanInputBeanFromCacheTX(_lCurrentJobId,
							_lTaskId, _stBeanDirName, calendar))) {
							// The saved date is stored as the key to select; resetToFutureEff then
							// parses that selected entry back into the date and time fields before
							// the bean is read.
							_stGoToEpoch = _oDateFormat.format(date);	
							generateEpochModel ();
							// force right eff date
							resetToFutureEff ();
							generateTaskBean ();
							_oRootWindowParent.refreshScreen ();
							_oMsgStatus.show();
						} else {
							_oMsgError.showText("Error: Not able to create new version");
						}
					} else {

						Object taskBean = _oInputBeanContainer.getInputTaskBean();
						if ((beanAccess.createTaskBeanInputBeanTX(_lCurrentJobId,
							_lTaskId, taskBean, calendar))) {
							_stGoToEpoch = _oDateFormat.format(date);	
							generateEpochModel ();
							// force right eff date
							resetToFutureEff ();
							generateTaskBean ();
							_oRootWindowParent.refreshScreen ();
							_oMsgStatus.show();
						} else {
							_oMsgError.showText("Error: Not able to create new version");
						}

					}
				} else {
					_oMsgError.showText(
							"Error: Version effective date must be in the future");
				}
				return;
			} catch (ServerTxException ex) {
				WebLog.getInstance().logError("Error: Not able to create version", ex);
				_oMsgError.setVisible(true);
				_oMsgError.setText("Error: Not able to create version");
			} catch (ParseException ex) {
				WebLog.getInstance().logError("Error: Not able to create version", ex);
				_oMsgError.setVisible(true);
				_oMsgError.setText("Error: Version Effective Date not in proper format");
			} catch (AppBaseException ex) {
				WebLog.getInstance().logError("Error: Not able to create version", ex);
				_oMsgError.setVisible(true);
				_oMsgError.setText("Error: Not able to access created version");
			}
			return;
		}
		if (e.getSource() == _oUpdateBtn) {
			// Update also requires the customizer to validate, but does not refresh the parent on
			// failure.
			if ( ! _oInputBeanContainer.customizerSaveState()) {
				_oMsgError.showText("Check Tasklet: Validation error");
				return;
			}
			try {
				// For a GWT customizer no TaskBeanAccess call is made here; only the status and
				// parent are refreshed.
				if (_oInputBeanContainer.isGWTCustomizer()) {
					_oMsgStatus.show();
					// refresh page to indicate change
					_oRootWindowParent.refreshScreen ();
				} else {
					TaskBeanAccess beanAccess = new TaskBeanAccess ();

					Object taskBean = _oInputBeanContainer.getInputTaskBean();
					Date date = null;
					Calendar calendar = null;
					
					// date and calendar are parsed from the fields only in future mode and stay
					// null in the others.
					if (_iEpochType == EPOCH_FUTURE) {
						// changing the effective date
						date = _oDisplayDateFormat.parse(_oEffDateField.getText() + "  " +
										_oEffTimeField.getText());
						calendar = Calendar.getInstance();
						calendar.setTime(date);
					}
					// The old effective date always comes from the selected stored key, not from
					// the fields.
					Date oldEffDate = _oDateFormat.parse(_arEpoch[_oSelectEpoch.getSelectedIndex()]);
					Calendar oldEffCal = Calendar.getInstance();
					oldEffCal.setTime(oldEffDate);	

					// A future version whose field date differs from its key is moved; otherwise
					// the bean is written back under its existing date. The new date must still be
					// after now, as for Save.
					if ((_iEpochType != EPOCH_CURRENT) &&
						 (date.getTime() != oldEffDate.getTime())) {
						// moving a future version to new eff date
						if (calendar.after(Calendar.getInstance())) {
							if ( ! beanAccess.moveTaskBeanInputBeanTX(_lCurrentJobId,
								_lTaskId, taskBean, calendar, oldEffCal)) {
								_oMsgError.showText("Error: Not able to update version");
								return;
							}
							// Selecting the moved version by its new key keeps the user on it
							// after the rebuild.
							_stGoToEpoch = _oDateFormat.format(date);	
							generateEpochModel ();
							// force right eff date
							resetToFutureEff ();
							generateTaskBean ();
							_oRootWindowParent.refreshScreen ();
						} else {
							_oMsgError.showText(
									"Error: Version effective date must be in the future");
							return;
						}
					} else {
						// Writes the edited bean back at the selected version's existing date.
						beanAccess.updateTaskBeanInputBeanTX(_lCurrentJobId,
							_lTaskId, taskBean, oldEffCal);
						generateTaskBean ();
						_oRootWindowParent.refreshScreen ();
					}
					_oMsgStatus.show();
				}
				return;
			} catch (ServerTxException ex) {
				WebLog.getInstance().logError("Error: Not able to update version", ex);
				_oMsgError.setVisible(true);
				_oMsgError.setText("Error: Not able to update version");
			} catch (ParseException ex) {
				WebLog.getInstance().logError("Error: Not able to update version", ex);
				_oMsgError.setVisible(true);
				_oMsgError.setText("Error: Version Effective Date not in proper format");
			} catch (AppBaseException ex) {
				WebLog.getInstance().logError("Error: Not able to update version", ex);
				_oMsgError.setVisible(true);
				_oMsgError.setText("Error: Not able to access updated version");
			}
			return;
			
		}
		// Rereads the selected version from storage and reloads the customizer.
		if (e.getSource() == _oRefreshBtn) {
			try {
				generateTaskBean ();
			} catch (AppFailureException aEx) {
				AppLog.logMsg(_oMsgError, aEx);
			}
			return;
		}
		if (e.getSource() == _oCloseBtn) {
			// Closes through the window itself, which reports the close to this listener.
			_oVersionWindow.userClose();
			return;
		}

	}
	
	/**
	 * @see nextapp.echo.event.WindowListener#windowClosed(nextapp.echo.event.WindowEvent)
	 */
	public void windowClosed(WindowEvent e)
	{
		windowEvent (e);
	}

	/**
	 * @see nextapp.echo.event.WindowListener#windowClosing(nextapp.echo.event.WindowEvent)
	 */
	public void windowClosing(WindowEvent e)
	{
		windowEvent (e);
		// Clearing the reference makes closeWindow do nothing and getWindowUsed return null
		// afterwards.
		_oVersionWindow = null;
	}

	/**
	 * @see nextapp.echo.event.WindowListener#windowEvent(nextapp.echo.event.WindowEvent)
	 */
	public void windowEvent(WindowEvent e)
	{
		WindowEvent we = e;
	}

	/**
	 * @see nextapp.echo.event.WindowListener#windowOpened(nextapp.echo.event.WindowEvent)
	 */
	public void windowOpened(WindowEvent e)
	{
		windowEvent (e);
	}
	
	/**
	 * Disposes the window only while it is still open; a second call finds null and does nothing.
	 */
	public void closeWindow()
	{
		if (_oVersionWindow != null) {
			_oVersionWindow.dispose();
			_oVersionWindow = null;
		}
	}
	
	public Window getWindowUsed () {
		return _oVersionWindow;
	}
	
	/**
	 * Reads the task model and epoch history, rebuilds the two arrays and the select model, and
	 * picks the selection; any exception is wrapped in AppFailureException.
	 */
	private void generateEpochModel ()
									throws AppFailureException {

		TaskBeanAccess beanAccess = new TaskBeanAccess ();
		try {
			TaskModelRO taskModel = beanAccess.getTaskModel (
													_lCurrentJobId, _lTaskId, true);
			_stBeanDirName = taskModel.getType();
			_oTaskBeanTypeName.setText(_stBeanDirName);
			// save off data for task bean actions
			_stTaskType = taskModel.getType();
			_stTaskVersion = taskModel.getVersion();
			EpochWrapper wrapper = new EpochWrapper();
			// Fills wrapper with the stored version keys and the version effective at the current
			// moment.
			BlobUtil.parseEpochHistory(_lCurrentJobId, _lTaskId,
				Calendar.getInstance(), wrapper);				 
			ArrayList eList = null;
			String currEff = null;
			// With no stored list the window switches to new-version mode, and the arrays hold
			// only the "Create New Version" slot.
			if (wrapper.calEffList != null) {
				eList = wrapper.calEffList;
				currEff = _oDateFormat.format(wrapper.calEff.getTime());
			} else {
				eList = new ArrayList();
				// no active yet, set up to create first entry
				resetToNewFutureEff ();
			}
			// extra slot for the 'Create New Version' option
			_arEpoch = new String [eList.size() + 1];
			_arEpochDisplay = new String [eList.size() + 1];
			Iterator iter = null;
			String stEpoch = null;
			int iIdx = 0;
			String tmpEpoch = null;
			String stVersion = null;
			iter = eList.iterator();
			while (iter.hasNext())
			{
				stVersion = null;
				stEpoch = (String) iter.next();
				// The current version is found by matching its formatted key; if none matches,
				// _iActiveEpochIndex keeps its earlier value.
				if (stEpoch.equals(currEff)) {
					tmpEpoch = reformatCalendar (stEpoch);
					stVersion = tmpEpoch + " (Current)";
					_iActiveEpochIndex = iIdx;
				} else {
					stVersion = reformatCalendar (stEpoch);
				}
				_arEpoch[iIdx] = stEpoch;
				_arEpochDisplay[iIdx++] = stVersion;
			}
			_arEpoch[iIdx] = "Create New Version";
			_arEpochDisplay[iIdx] = "Create New Version";

			// Read before setModel replaces the model, so the old selection can be kept.
			int iPrevVal = _oSelectEpoch.getSelectedIndex();
			DefaultSelectFieldModel oModel = 
								new DefaultSelectFieldModel(_arEpochDisplay);
			_oSelectEpoch.setModel(oModel);	
			if (_iEpochType == EPOCH_CURRENT) {
				_oSelectEpoch.setSelectedIndex(_iActiveEpochIndex);
			} else if (_stGoToEpoch != null) {
				// binarySearch needs _arEpoch in ascending order; the numeric keys sort by time,
				// and the final slot starts with a letter, which sorts after digits.
				int iResult = Arrays.binarySearch (_arEpoch, _stGoToEpoch);
				if (iResult < 0) {
					resetToCurrentEff ();
					iResult = _iActiveEpochIndex;
				}
				_oSelectEpoch.setSelectedIndex(iResult);
			// retain selection
			} else if (iPrevVal >= (_arEpoch.length - 2) ) {
				_oSelectEpoch.setSelectedIndex(_iActiveEpochIndex);
			} else {
				_oSelectEpoch.setSelectedIndex(iPrevVal);
			}
			_stGoToEpoch = null;
			return;
		} catch (Exception ex) {
			throw new AppFailureException("Problem reading Tasklet data", ex);
		}
	}
	
	/**
	 * Reads the selected version's bean, except in new-version mode where the customizer is loaded
	 * empty, then reloads the customizer.
	 */
	private void generateTaskBean ()
									throws AppFailureException {

		try {
			if (_iEpochType != EPOCH_NEWFUTURE) {
				Date date = _oDateFormat.parse(_arEpoch[_oSelectEpoch.getSelectedIndex()]);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				_oInputTaskBean = BlobUtil.readJavaBean(_lCurrentJobId,
														_lTaskId, _stTaskType, _stTaskVersion,
														calendar);
				// save off eff date of input bean
				_dtInputBeanEffDate = calendar.getTime();
			}
			updateTaskBeanCustomizer ();

			return;
		} catch (Exception ex) {
			throw new AppFailureException("Problem reading Tasklet data", ex);
		}
	}
	
	/**
	 * Current mode: only Update is shown; Delete, Save and the date fields are hidden.
	 */
	private void resetToCurrentEff ()
	{
		_iEpochType = EPOCH_CURRENT;
		_oInputBeanContainer.clearGui();
		_oTitleLabel.setText("(Tasklet Customizer)");
		if (! _oUpdateBtn.isVisible()) {
			_oUpdateBtn.setVisible(true);
		}
		if (_oDeleteBtn.isVisible()) {
			_oDeleteBtn.setVisible(false);
		}
		if (_oSaveBtn.isVisible()) {
			_oSaveBtn.setVisible(false);
		}
		if (_oEffDateField.isVisible()) {
			_oEffDateField.setVisible(false);
		}
		if (_oEffTimeField.isVisible()) {
			_oEffTimeField.setVisible(false);
		}
		if (_oEffLabel.isVisible()) {
			_oEffLabel.setVisible(false);
		}
	}
	
	/**
	 * Future mode: Update and Delete are shown, and the date fields are editable and filled from
	 * the selected key. The selection must point at a stored version, or the parse fails with
	 * AppErrorException.
	 */
	private void resetToFutureEff ()
									throws AppErrorException {
		_iEpochType = EPOCH_FUTURE;
		_oInputBeanContainer.clearGui();
		_oTitleLabel.setText("(Tasklet Customizer)");
		if (! _oUpdateBtn.isVisible()) {
			_oUpdateBtn.setVisible(true);
		}
		if (! _oDeleteBtn.isVisible()) {
			_oDeleteBtn.setVisible(true);
		}
		if (! _oEffDateField.isVisible()) {
		_oEffDateField.setVisible(true);
		}
		if (! _oEffTimeField.isVisible()) {
			_oEffTimeField.setVisible(true);
		}
		if (! _oEffLabel.isVisible()) {
			_oEffLabel.setVisible(true);
		}
		if (_oSaveBtn.isVisible()) {
			_oSaveBtn.setVisible(false);
		}
		try {
			Date date = _oDateFormat.parse(_arEpoch[_oSelectEpoch.getSelectedIndex()]);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			_oEffDateField.setSelectedDate(calendar);
			_oEffTimeField.setTime(calendar);

		} catch (ParseException ex) {
			throw new AppErrorException("Not able to parse date/time");
		}
	}

	
	/**
	 * Past mode is view-only: Delete is the only action button shown.
	 */
	private void resetToPastEff ()
	{
		_iEpochType = EPOCH_PAST;
		_oInputBeanContainer.clearGui();
		_oTitleLabel.setText("(Tasklet Customizer - VIEW ONLY MODE)");
		if (! _oDeleteBtn.isVisible()) {
			_oDeleteBtn.setVisible(true);
		}
		if (_oSaveBtn.isVisible()) {
			_oSaveBtn.setVisible(false);
		}
		if (_oUpdateBtn.isVisible()) {
			_oUpdateBtn.setVisible(false);
		}
		if (_oEffDateField.isVisible()) {
			_oEffDateField.setVisible(false);
		}
		if (_oEffTimeField.isVisible()) {
			_oEffTimeField.setVisible(false);
		}
		if (_oEffLabel.isVisible()) {
			_oEffLabel.setVisible(false);
		}
	}
	
	/**
	 * New-version mode shows Save and presets the date fields to now; Save then rejects that time
	 * unless it is moved later.
	 */
	private void resetToNewFutureEff () 
	{
		_iEpochType = EPOCH_NEWFUTURE;
		_oInputBeanContainer.clearGui();
		_oTitleLabel.setText("(Tasklet Customizer)");
		if (! _oSaveBtn.isVisible()) {
			_oSaveBtn.setVisible(true);
		}
		if (! _oEffDateField.isVisible()) {
		_oEffDateField.setVisible(true);
		}
		if (! _oEffTimeField.isVisible()) {
			_oEffTimeField.setVisible(true);
		}
		if (! _oEffLabel.isVisible()) {
			_oEffLabel.setVisible(true);
		}
		if (_oUpdateBtn.isVisible()) {
			_oUpdateBtn.setVisible(false);
		}
		if (_oDeleteBtn.isVisible()) {
			_oDeleteBtn.setVisible(false);
		}
		Calendar calendar = Calendar.getInstance();
		_oEffDateField.setSelectedDate(calendar);
		_oEffTimeField.setTime(calendar);
	}

	/**
	 * Creates the job's bean directory if needed, then loads the customizer: read-only for past
	 * versions, design mode with no bean or date for a new version, and design mode otherwise.
	 */
	private void updateTaskBeanCustomizer ()
								throws TaskBeanLoadException {

		File taskBeanDir = EJobServerProxy.getInstance().getTaskBeanPersistentDir(_lCurrentJobId);
		if (! taskBeanDir.exists()) {
			taskBeanDir.mkdir();
		}
		if (_iEpochType == EPOCH_PAST) {
			_oInputBeanContainer.loadCustomizer(_stBeanDirName,_oInputTaskBean, 
					taskBeanDir, Weblet.Mode.READONLY,
					_lCurrentJobId, _lTaskId, _dtInputBeanEffDate);
		} else if (_iEpochType == EPOCH_NEWFUTURE) {
			_oInputBeanContainer.loadCustomizer(_stBeanDirName,null, 
					taskBeanDir, Weblet.Mode.DESIGN,
					_lCurrentJobId, _lTaskId, null);
		} else {
			_oInputBeanContainer.loadCustomizer(_stBeanDirName,_oInputTaskBean, 
					taskBeanDir, Weblet.Mode.DESIGN,
					_lCurrentJobId, _lTaskId, _dtInputBeanEffDate);
		}
	}

	/**
	 * Converts a storage key to display form; returns null when the key does not parse.
	 */
	private String reformatCalendar (String stDate)
	{
		String                     stDisplay = null;
		try {
			Date date = _oDateFormat.parse(stDate);
			stDisplay = _oDisplayDateFormat.format(date);
		} catch (ParseException ex) {
		}
		return stDisplay;
	}
}
