/*
 * Builds a panel that shows the runtime JavaBean of one tasklet run, laid out and driven the same
 * way as the output viewer. Ids and bean name are copied from a ReportingAdapter, and the
 * constructor builds a caption, status labels, buttons, a hidden error label and a container that
 * generateViewer fills. Unlike the output viewer, it reads no bean itself and hands a null bean to
 * RuntimeJavaBeanViewerPanel along with the bean name, task bean directory and ids.
 * selectionChange reloads only on a changed task or run id, while Refresh and refreshUI always
 * reload.
 */
package dranovel.jobserver.webapp.track;

import echopoint.PushButton;

import java.io.File;

import nextapp.echo.Color;
import nextapp.echo.Container;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import org.nortera.bundle.client.ui.RuntimeViewer;

import dranovel.jobserver.util.EJobServerProxy;
import dranovel.jobserver.webapp.common.NameValueLabel;
import dranovel.jobserver.webapp.common.RuntimeJavaBeanViewerPanel;
import dranovel.jobserver.webapp.common.TaskBeanLoadException;
import dranovel.wgf.base.SelectableViewListener;
import dranovel.wgf.base.WebLog;

/**
 * Separates the viewing of runtime javabeans
 * 
 *
 */

public class RuntimeViewerPanel extends Panel implements
		SelectableViewListener, ActionListener {

	private static final Font TITLE_FONT = new Font(Font.ARIAL, 1, 14);

	// Model attributes
	private long _lCurrentRunId = -1;
	/**
	 * The ids start at -1 and keep the snapshot last taken from the adapter, which selectionChange
	 * compares against to decide on a reload.
	 */
	private long _lCurrentTaskId = -1;
	private long _lCurrentJobId = -1;
	private String _stBeanName = null;

	// UI Comp
	private Container _oViewContainer = new Container();
	/**
	 * Read in the constructor before any layout, so it must not be null.
	 */
	private ReportingAdapter _oAdapter = null;

	// UI Status Comp
	private NameValueLabel _oJobRunIdLabel = null;
	private NameValueLabel _oJobNameLabel = null;

	// Controller
	private boolean _bDirty = false;

	private Label _oErrorMsg = new Label();

	// ----------------------------------------------------------

	private RuntimeViewerPanel() {
	};

	public RuntimeViewerPanel(ReportingAdapter oAdapter) {
		super();

		// Model attributes
		_oAdapter = oAdapter;
		_lCurrentRunId = _oAdapter.getRunId();
		_lCurrentJobId = _oAdapter.getJobId();
		_lCurrentTaskId = _oAdapter.getTaskId();
		_stBeanName = _oAdapter.getBeanName();

		Panel oCaptionPanel = new Panel();
		oCaptionPanel.setHorizontalAlignment(4);
		Label lblCaption = new Label("Tasklet Runtime Viewer");
		lblCaption.setFont(TITLE_FONT);
		oCaptionPanel.add(lblCaption);
		add(oCaptionPanel);

		add(Filler.createVerticalStrut(5));

		// Status labels
		Grid gridStatus = new Grid();
		_oJobRunIdLabel = new NameValueLabel("Run ID:", String.valueOf(oAdapter
				.getRunId()));
		_oJobNameLabel = new NameValueLabel("Job Name:", String
				.valueOf(oAdapter.getJobName()));

		gridStatus.add(0, 0, _oJobRunIdLabel);
		gridStatus.add(1, 0, Filler.createHorizontalStrut(5));
		gridStatus.add(2, 0, _oJobNameLabel);

		// separator
		gridStatus.add(0, 1, Filler.createVerticalStrut(3));

		add(gridStatus);

		add(Filler.createVerticalStrut(5));

		// Buttons
		PushButton btnBackToSummary = new PushButton(
				"<-- Back To Tasklet Summary");
		btnBackToSummary.setActionCommand("back_to_summary");
		btnBackToSummary.addActionListener(this);
		add(btnBackToSummary);

		PushButton btnRefresh = new PushButton("Refresh");
		btnRefresh.setActionCommand("inview_refresh");
		btnRefresh.addActionListener(this);
		add(btnRefresh);

		PushButton btnClose = new PushButton("Close");
		btnClose.setActionCommand("inview_close");
		btnClose.addActionListener(this);
		add(btnClose);

		_oErrorMsg.setForeground(Color.RED);
		_oErrorMsg.setVisible(false);
		this.add(_oErrorMsg);

		add(Filler.createVerticalStrut(10));

		this.add(_oViewContainer);

		this.add(Filler.createVerticalStrut(10));

		generateViewer();
	}

	// ----------------------------------------------------------

	public void setDirty() {
		// Forces the next selectionChange to compare ids even without its force flag; the mark is
		// cleared there whether or not a reload happens.
		_bDirty = true;
	}

	// ----------------------------------------------------------

	public void selectionChange(boolean forceFlag) {
		// If user selects the java bean viewer view
		if (forceFlag || _bDirty) {
			_bDirty = false;
			// Only a changed task or run id reloads; for example, run 12 task 3 to run 12 task 4
			// reloads, but the same pair again does nothing.
			if (_lCurrentTaskId != _oAdapter.getTaskId()
					|| _lCurrentRunId != _oAdapter.getRunId()) {
				// Clear the user selection status
				if (_oErrorMsg.isVisible()) {
					_oErrorMsg.setVisible(false);
				}

				// Read model attributes
				_lCurrentRunId = _oAdapter.getRunId();
				_lCurrentJobId = _oAdapter.getJobId();
				_lCurrentTaskId = _oAdapter.getTaskId();
				_stBeanName = _oAdapter.getBeanName();

				// set label
				_oJobRunIdLabel.setText(String.valueOf(_lCurrentRunId));
				_oJobNameLabel.setText(_oAdapter.getJobName());

				// generate the viewer
				generateViewer();
			}
		}
	}

	// ----------------------------------------------------------

	private void generateViewer() {

		// generate the viewer
		_oViewContainer.removeAll();

		// The directory is looked up by job id alone.
		File oTbDir = EJobServerProxy.getInstance().getTaskBeanPersistentDir(
				_lCurrentJobId);

		// There is no read step here, so the bean stays null and no no-bean notice is ever added.
		Object oJavaBean = null;

		RuntimeJavaBeanViewerPanel oViewer = new RuntimeJavaBeanViewerPanel();

		try {
			// On success the viewer is added to the cleared container; on TaskBeanLoadException
			// the container stays empty and the message is shown in red and logged.
			oViewer.loadViewer(_stBeanName, oJavaBean, oTbDir,
					RuntimeViewer.Mode.NORMAL, _lCurrentJobId, _lCurrentRunId,
					_lCurrentTaskId);
			_oViewContainer.add(oViewer);

		} catch (TaskBeanLoadException e) {
			// Display to user
			_oErrorMsg.setVisible(true);
			_oErrorMsg.setText("Error: " + e.getMessage());
			WebLog.getInstance().logError("Error: " + e.getMessage(), e);
		}
	}

	// ----------------------------------------------------------

	public void actionPerformed(ActionEvent e) {

		// Clear the user selection status
		if (_oErrorMsg.isVisible()) {
			_oErrorMsg.setVisible(false);
		}

		// Strings match the action commands given to the three buttons; anything else only hides
		// the error label.
		if (e.getActionCommand().equals("inview_close")) {
			_oAdapter.closeWindow();
		} else if (e.getActionCommand().equals("inview_refresh")) {
			generateViewer();

		} else if (e.getActionCommand().equals("back_to_summary")) {
			_oAdapter.selectViewTaskBeanSummary();
		}
	}

	// ----------------------------------------------------------
	/**
	 * Re generates the view
	 */
	public void refreshUI() {
		// Hides an earlier error before reloading, as the button handler does.
		if (_oErrorMsg.isVisible()) {
			_oErrorMsg.setVisible(false);
		}
		generateViewer();
	}

	// ----------------------------------------------------------

}
