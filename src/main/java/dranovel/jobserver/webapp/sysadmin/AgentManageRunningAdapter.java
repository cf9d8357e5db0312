/*
 * Shows one popup window listing the jobs running on an agent, or on an agent within one
 * partition, and in edit mode lets the user kill them. actionPerformed dispatches each click: a
 * job-list AgentViewRunningJobButton opens or reuses the popup through createPopupWindow,
 * "job_refresh" and "kill_job" clear the grid container and rebuild it with generateJpJobGrid, and
 * "job_close" closes the window. The target agent, partition and popup type are copied from the
 * clicked button into fields that the grid rebuild and killJob read. windowClosing drops the
 * window and its containers, so the next click builds a fresh popup, while the error label is
 * reused by every popup.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.ConfirmButton;
import echopoint.PushButton;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import nextapp.echo.Button;
import nextapp.echo.Color;
import nextapp.echo.Container;
import nextapp.echo.ContentPane;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Window;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;
import nextapp.echo.event.WindowEvent;
import nextapp.echo.event.WindowListener;

import dranovel.jobserver.access.AgentAccess;
import dranovel.jobserver.access.AgentContainerException;
import dranovel.jobserver.access.AgentServerStateException;
import dranovel.jobserver.access.DomainProcAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.WSStateException;
import dranovel.jobserver.core.flow.WbStateInfo;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.jobserver.webapp.common.NameValueLabel;
import dranovel.wgf.base.AuthInstance;

public class AgentManageRunningAdapter implements ActionListener, WindowListener {

	private AuthInstance _oAppInstance = null;
	/**
	 * Only used from generateJpJobGrid, which is reached only through the synchronized
	 * actionPerformed, so this shared SimpleDateFormat is never used by two threads at once.
	 */
	private SimpleDateFormat _oDateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm a");
	private Color _oOddColor = LookFeel.ODD_COLOR;
	private Color _oEvenColor = LookFeel.EVEN_COLOR;

	/**
	 * Also decides whether generateJpJobGrid adds the Action header and a kill or Kill Pending
	 * cell to each job row.
	 */
	private boolean _bEditMode = true; // Edit (kill jobs) or View mode: if
										// false will hide kill button
	
	private long _lAgent = -1;
	/**
	 * With _lAgent, these fields hold the target the popup currently shows; they start unset and
	 * are filled from the clicked button by createPopupWindow.
	 */
	private long _lPartition = -1;
	private String _stAgentHostname = null;
	private String _stPartitionName = null;
	/**
	 * Selects both the running-list query and the title in generateJpJobGrid; only the two
	 * job-list popup types are ever stored here.
	 */
	private int _iPopupWindowType = -1;

	// Popup window components.
	private Window _oAgentJobDetailPopup = null;
	private ContentPane _oTopPopupContentPane = null;
	private Container _oPopupGridContainer = null;
	/**
	 * Created once and added to each new popup's content pane; AppLog writes failure text into it,
	 * and actionPerformed hides it again at the start of the next action.
	 */
	private Label _oErrorMsg = new Label();
	private NameValueLabel _oTitle = new NameValueLabel();
	private AgentViewRunningJobButton _oButton = null;

	/**
	 * Not callable from outside the class, so every instance gets its application instance and
	 * mode through the public constructor.
	 */
	private AgentManageRunningAdapter() {
		super();
	}

	public AgentManageRunningAdapter(AuthInstance appInstance, boolean bEditMode) {
		super();
		_oAppInstance = appInstance;
		_bEditMode = bEditMode;
	}

	public synchronized void actionPerformed(ActionEvent e) {
		// Clears the message from a previous action before this one may report a new failure.
		if (_oErrorMsg.isVisible()) {
			_oErrorMsg.setVisible(false);
		}
		if (e.getSource() instanceof AgentViewRunningJobButton) {
			_oButton = (AgentViewRunningJobButton) e.getSource();
			// Log popup types 3 and 4 are not handled here, so their buttons do nothing in this
			// listener.
			if ((_oButton.getPopWindowType() == AgentViewRunningJobButton.POPUP_WIN_AGENT_BY_PARTITION_JOB_PROC)
					|| (_oButton.getPopWindowType() == AgentViewRunningJobButton.POPUP_WIN_AGENT_JOB_PROC)) {
				createPopupWindow(_oButton);
			}
		} else if (e.getActionCommand().equals("job_refresh")) {
			_oPopupGridContainer.removeAll();
			generateJpJobGrid();
		} else if (e.getActionCommand().equals("job_close")) {
			_oAgentJobDetailPopup.userClose();
		} else if (e.getActionCommand().equals("kill_job")) {
			// The run id comes from the KillButton of that row; the list is then reloaded so the
			// grid shows the state after the kill request.
			killJob(((KillButton) e.getSource()).getRunId());
			_oPopupGridContainer.removeAll();
			generateJpJobGrid();
		}
	}

	/**
	 * @param lRunId - Run Id of running job to be killed
	 */
	private void killJob(long lRunId) {
		try {
			// Kills on the current target's hostname, recording the logged-in user's name as the
			// requester; each of the four caught failures becomes a message in the error label
			// instead of being thrown.
			new AgentAccess().killRunningJob(_stAgentHostname, lRunId, _oAppInstance.getUser().getName());
		} catch (ServerTxException e) {
			AppLog.logMsg(_oErrorMsg, e);
		} catch (WSStateException e) {
			AppLog.logMsgError(_oErrorMsg, "Agent Server not responding");
		} catch (AgentContainerException e) {
			AppLog.logMsgError(_oErrorMsg, "Agent Server not responding");
		} catch (AgentServerStateException e) {
			AppLog.logMsgError(_oErrorMsg, "Agent Server is Idle: No jobs running");
		}
	}
	
	/**
	 * @see nextapp.echo.event.WindowListener#windowClosed(nextapp.echo.event.WindowEvent)
	 */
	public void windowClosed(WindowEvent e) {
		// NOOP
	}

	/**
	 * @see nextapp.echo.event.WindowListener#windowClosing(nextapp.echo.event.WindowEvent)
	 */
	public void windowClosing(WindowEvent e) {
		// Nulling the window makes isWindowClosed return true and makes the next job-list click
		// take the create branch of createPopupWindow; the target fields are kept.
		_oAgentJobDetailPopup = null;
		resetComponents();
	}

	/**
	 * @see nextapp.echo.event.WindowListener#windowOpened(nextapp.echo.event.WindowEvent)
	 */
	public void windowOpened(WindowEvent e) {
		// NOOP
	}

	/**
	 * Also true before any popup has been opened.
	 */
	public boolean isWindowClosed() {
		if (_oAgentJobDetailPopup == null) {
			return true;
		}
		return false;
	}

	public void closeWindow() {
		// Does nothing when no popup is open.
		if (_oAgentJobDetailPopup != null) {
			_oAgentJobDetailPopup.userClose();
		}
	}

	private void resetComponents() {
		_oTopPopupContentPane = null;
		_oPopupGridContainer = null;
	}

	/*
	 * To handle the button for a direct popup window (instead of popup to
	 * partition selection).
	 */
	private void createPopupWindow(AgentViewRunningJobButton oButton) {
		// No popup open: copy the target from the button, then build the window, its panes, the
		// grid and the buttons.
		if (_oAgentJobDetailPopup == null) {
			_lAgent = oButton.getAgentID();
			_lPartition = oButton.getPartitionID();
			_stAgentHostname = oButton.getAgentHostname();
			_stPartitionName = oButton.getPartitionName();
			_iPopupWindowType = oButton.getPopWindowType();

			// actionPerformed only passes the two job-list types, so one of these branches always
			// creates the window before it is configured below.
			if (oButton.getPopWindowType() == AgentViewRunningJobButton.POPUP_WIN_AGENT_JOB_PROC) {
				_oAgentJobDetailPopup = new Window("Agent: " + oButton.getAgentHostname());
			} else if (oButton.getPopWindowType() == AgentViewRunningJobButton.POPUP_WIN_AGENT_BY_PARTITION_JOB_PROC) {
				_oAgentJobDetailPopup = new Window("Agent/Partition: " + oButton.getAgentHostname() + "/"
						                           + oButton.getPartitionName());
			}
			_oAgentJobDetailPopup.setDefaultCloseOperation(3);
			_oAgentJobDetailPopup.setVisible(true);
			// Registering this adapter is what makes windowClosing reset the popup state.
			_oAgentJobDetailPopup.addWindowListener(this);
			_oAgentJobDetailPopup.setWidth(550);
			_oAgentJobDetailPopup.setHeight(450);

			// Create new main content pane.
			_oTopPopupContentPane = new ContentPane();
			_oAgentJobDetailPopup.setContent(_oTopPopupContentPane);
			_oTopPopupContentPane.setBackground(LookFeel.APP_BG_COLOR);

			// Create container for popup jp_job grid, this is for refresh
			// requests.
			_oPopupGridContainer = new Container();
			// The grid sits in its own container so refresh and kill can clear and rebuild just
			// the grid, leaving the error label and buttons in place.
			_oTopPopupContentPane.add(_oPopupGridContainer);
			// Added after the grid container, so error messages appear below the job grid.
			_oTopPopupContentPane.add(_oErrorMsg);
			_oErrorMsg.setVisible(false); // Don't show by default.

			// Must follow the field copies and the container creation above, because the grid
			// build reads both.
			generateJpJobGrid();

			// Add button to the popup: Close and Refresh
			PushButton oJpJobCloseB = new PushButton("Refresh");
			oJpJobCloseB.setActionCommand("job_refresh");
			oJpJobCloseB.addActionListener(this);
			PushButton oJpJobRefreshB = new PushButton("Close");
			oJpJobRefreshB.setActionCommand("job_close");
			oJpJobRefreshB.addActionListener(this);
			_oTopPopupContentPane.add(Filler.createVerticalStrut(20));
			// Close is added before Refresh, so it is shown first.
			_oTopPopupContentPane.add(oJpJobRefreshB);
			_oTopPopupContentPane.add(oJpJobCloseB);

			_oAppInstance.addWindow(_oAgentJobDetailPopup);
		} else {
			// Popup already open: reuse it for the selected agent/partition.
			if (oButton.getPopWindowType() == AgentViewRunningJobButton.POPUP_WIN_AGENT_JOB_PROC) {
				_oAgentJobDetailPopup.setTitle("Agent: " + oButton.getAgentHostname());
			} else if (oButton.getPopWindowType() == AgentViewRunningJobButton.POPUP_WIN_AGENT_BY_PARTITION_JOB_PROC) {
				_oAgentJobDetailPopup.setTitle("Agent/Partition: " + oButton.getAgentHostname() + "/"
						                       + oButton.getPartitionName());
			}
			// For example, an agent-only button leaves the partition at -1, so clicking it after a
			// partition button for the same agent differs in partition ID and switches the popup
			// type too.
			if ((oButton.getPartitionID() != _lPartition) || (oButton.getAgentID() != _lAgent)) {
				_lAgent = oButton.getAgentID();
				_lPartition = oButton.getPartitionID();
				_stAgentHostname = oButton.getAgentHostname();
				_stPartitionName = oButton.getPartitionName();
				_iPopupWindowType = oButton.getPopWindowType();
			}
			// The stale grid must be removed first, since generateJpJobGrid only appends.
			_oPopupGridContainer.removeAll();
			generateJpJobGrid();

			_oAgentJobDetailPopup.toFront();
		}
	}

	/**
	 * Adds the title label and a freshly built Grid to _oPopupGridContainer, so the container must
	 * exist and be emptied before each call.
	 */
	private void generateJpJobGrid() {
		WbStateInfo oWbStateInfo = null;
		List oJobList = null;
		boolean bAgentRunning = true; // Assume it's running unless get a
										// Exception.

		DomainProcAccess oProcCon = new DomainProcAccess();
		try {
			// The partition popup queries by partition, hostname and agent ID; any other type
			// queries by hostname alone.
			if (_iPopupWindowType == AgentViewRunningJobButton.POPUP_WIN_AGENT_BY_PARTITION_JOB_PROC) {
				oJobList = oProcCon.getRunningListFromAgentPartitionRO(_lPartition, _stAgentHostname, _lAgent);
			} else {
				oJobList = oProcCon.getRunningListFromAgentRO(_stAgentHostname); // Run
																					// list
																					// by
																					// Agent-Hostname
			}
		} catch (AgentContainerException e) {
			// On any of these failures oJobList stays null and the grid shows a not-running row
			// instead of job rows.
			bAgentRunning = false;
			AppLog.logMsgError(_oErrorMsg, "Not able to connect to remote Agent Server");
		} catch (AgentServerStateException e) {
			bAgentRunning = false;
			AppLog.logMsgError(_oErrorMsg, "Agent Server not Idle and not Running");
		} catch (WSStateException e) {
			bAgentRunning = false;
			AppLog.logMsgError(_oErrorMsg, "Not able to connect to Agent Server");
		}

		Grid oGrid = new Grid();
		oGrid.setCellMargin(5);
		oGrid.setBorderSize(1);
		int iDataColor = 1; // Shade by color one set, the next set, and so on.
		Iterator oDataIterator = null;
		int iRow = 0;
		int iCol = 0;
		Grid.Cell oCell = null;

		// The title text comes from the stored hostname and partition fields of the target the
		// popup currently shows.
		if (_iPopupWindowType == AgentViewRunningJobButton.POPUP_WIN_AGENT_BY_PARTITION_JOB_PROC) {
			_oTitle.setName("Agent/Partition:");
			_oTitle.setText(_stAgentHostname + " / " + _stPartitionName);
			// The same title label is re-added on every rebuild; it appears once because the
			// container was just emptied.
			_oPopupGridContainer.add(_oTitle);
			oCell = oGrid.add(iCol, iRow, new AppTitlePanel("Jobs Running in Agent / Partition"));
		} else {
			_oTitle.setName("Agent:");
			_oTitle.setText(_stAgentHostname);
			_oPopupGridContainer.add(_oTitle);
			oCell = oGrid.add(iCol, iRow, new AppTitlePanel("Jobs Running in Agent"));
		}
		oCell.setHorizontalAlignment(4);
		oCell.setColumnSpan(6);
		oCell.setInsets(new Insets(10));
		iRow++;
		iCol = 0;

		oCell = oGrid.add(iCol++, iRow, new Label("Job Name"));
		oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
		oCell.setHorizontalAlignment(4);
		oCell.setFont(LookFeel.TABLE_HEADER_FONT);

		oCell = oGrid.add(iCol++, iRow, new Label("Job ID"));
		oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
		oCell.setHorizontalAlignment(4);
		oCell.setFont(LookFeel.TABLE_HEADER_FONT);

		oCell = oGrid.add(iCol++, iRow, new Label("Run Id"));
		oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
		oCell.setHorizontalAlignment(4);
		oCell.setFont(LookFeel.TABLE_HEADER_FONT);

		oCell = oGrid.add(iCol++, iRow, new Label("Start Date"));
		oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
		oCell.setHorizontalAlignment(4);
		oCell.setFont(LookFeel.TABLE_HEADER_FONT);

		oCell = oGrid.add(iCol++, iRow, new Label("JVM"));
		oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
		oCell.setHorizontalAlignment(4);
		oCell.setFont(LookFeel.TABLE_HEADER_FONT);

		// Partition column only for non-standard products.
		if (!ResourceFactory.getInstance().getMuftah().isStandardProduct()) {
			oCell = oGrid.add(iCol++, iRow, new Label("Partition"));
			oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
			oCell.setHorizontalAlignment(4);
			oCell.setFont(LookFeel.TABLE_HEADER_FONT);
		}
		if (_bEditMode) {
			oCell = oGrid.add(iCol++, iRow, new Label("Action"));
			oCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
			oCell.setHorizontalAlignment(4);
			oCell.setFont(LookFeel.TABLE_HEADER_FONT);
		}

		if (!bAgentRunning) {
			iRow++;
			// Agent Server is not Running.
			Label oMsg = new Label("(Agent Server Not Running)");
			oMsg.setForeground(Color.BLUE);
			oCell = oGrid.add(0, iRow, oMsg);
			oCell.setColumnSpan(3);
			oCell.setInsets(new Insets(10));
		} else if (oJobList.size() == 0) {
			iRow++;
			// Agent Server is running, but no jobs running.
			Label oMsg = new Label("(No Jobs Running)");
			oMsg.setForeground(Color.BLUE);
			oCell = oGrid.add(0, iRow, oMsg);
			oCell.setColumnSpan(2);
			oCell.setInsets(new Insets(10));
		} else {
			oDataIterator = oJobList.iterator();
			while (oDataIterator.hasNext()) { // Iterate through each set of data.
				iRow++;
				Color oColor;
				// iDataColor starts at 1, so data rows 1, 2, 3 get even, odd, even colors.
				if (iDataColor == 1) {
					oColor = _oEvenColor; // Rows 1, 3, 5... show one color
					iDataColor = 0;
				} else {
					oColor = _oOddColor; // Rows 2, 4, 6... show a different
											// color.
					iDataColor = 1;
				}

				oWbStateInfo = (WbStateInfo) oDataIterator.next();
				int iRunCol = 0;

				oCell = oGrid.add(iRunCol++, iRow, new Label(oWbStateInfo.getName()));
				oCell.setHorizontalAlignment(4);
				oCell.setBackground(oColor);

				oCell = oGrid.add(iRunCol++, iRow, new Label(String.valueOf(oWbStateInfo.getJobId())));
				oCell.setHorizontalAlignment(4);
				oCell.setBackground(oColor);

				oCell = oGrid.add(iRunCol++, iRow, new Label(String.valueOf(oWbStateInfo.getRunId())));
				oCell.setHorizontalAlignment(4);
				oCell.setBackground(oColor);

				String s = _oDateFormat.format(oWbStateInfo.getStartDate());
				oCell = oGrid.add(iRunCol++, iRow, new Label(s));
				oCell.setHorizontalAlignment(4);
				oCell.setBackground(oColor);

				if (oWbStateInfo.isExtJVM()) {
					oCell = oGrid.add(iRunCol++, iRow, new Label("y"));
				} else {
					oCell = oGrid.add(iRunCol++, iRow, new Label(""));
				}
				oCell.setHorizontalAlignment(4);
				oCell.setBackground(oColor);

				// Same product check as the header row, so data cells stay under the matching
				// headers.
				if (!ResourceFactory.getInstance().getMuftah().isStandardProduct()) {
					oCell = oGrid.add(iRunCol++, iRow, new Label(oWbStateInfo.getPartitionName()));
					oCell.setHorizontalAlignment(4);
					oCell.setBackground(oColor);
				}

				// Display a button or message status for Running Job
				if (_bEditMode) {
					// A job already marked for death gets a plain button with no listener, whose
					// tooltip names the requester and kill time, so no second kill can be
					// requested from it.
					if (oWbStateInfo.isMarkedForDeath()) {
						Button oTemp = new Button("Kill Pending");
						oTemp.setToolTipText("Requested by: " + oWbStateInfo.getKillUsername() + ", on: "
								             + oWbStateInfo.getKillTime().toString());
						oCell = oGrid.add(iRunCol++, iRow, oTemp);
						oCell.setHorizontalAlignment(4);
						oCell.setForeground(Color.RED);
					} else {
						// The KillButton carries this row's run id, which actionPerformed reads
						// back when the confirmed "kill_job" action arrives.
						oCell = oGrid.add(iRunCol++, iRow, new KillButton(this,
								_lPartition,
								oWbStateInfo.getRunId()));
						oCell.setHorizontalAlignment(4);
					}
					oCell.setBackground(oColor);
				}
			}
		}
		// Added after the title label, so the grid appears below it.
		_oPopupGridContainer.add(oGrid);
	}

	// ////// Helper class: ConfirmButton to kill a job //////////////////////
	class KillButton extends ConfirmButton {
		private long _lPartitionId = -1;
		private long _lRunId = -1;

		/**
		 * Not callable from outside the class, so every KillButton gets its run id and listener
		 * through the other constructor.
		 */
		private KillButton() {
			super();
		}

		/**
		 * Sets the confirmation text and the "kill_job" command routed to actionPerformed; the
		 * partition is stored, but killJob uses only the run id.
		 */
		KillButton(ActionListener oAction, long lPartition, long lRunId) {
			super("kill");
			_lPartitionId = lPartition;
			_lRunId = lRunId;
			this.setMessage("Confirm killing this Job? Note that a job will only be terminated "
							+ "when it reaches a checkpoint, performs a logging call, or "
							+ "completes a Tasklet processing stage, so it may not respond "
							+ "immediately to this request.");
			this.setActionCommand("kill_job");
			this.addActionListener(oAction);
		}
		
		public long getPartition() {
			return _lPartitionId;
		}
		public long getRunId() {
			return _lRunId;
		}
	}

}
