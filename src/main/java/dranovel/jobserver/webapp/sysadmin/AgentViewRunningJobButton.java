/*
 * Link-styled button that carries an agent, optionally a partition, and a popup type for its
 * listener to read. Each of the three constructors sets the popup type and action command, then
 * calls myInit, which applies the blue link look and attaches the listener.
 * AgentManageRunningAdapter opens its popup only for the two job-list types.
 */
package dranovel.jobserver.webapp.sysadmin;

import nextapp.echo.Button;
import nextapp.echo.Color;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.webapp.common.LookFeel;

public class AgentViewRunningJobButton extends Button {

	/**
	 * Types 1 and 2 are job-list popups; 3 and 4 are agent log popups.
	 */
	public static final int POPUP_WIN_AGENT_BY_PARTITION_JOB_PROC = 1;
	public static final int POPUP_WIN_AGENT_JOB_PROC              = 2;
	public static final int POPUP_WIN_AGENT_START_LOG             = 3;
	public static final int POPUP_WIN_AGENT_RUN_LOG               = 4;

	private long _lAgent = -1;
	private long _lPartition = -1;
	private String _stAgentHostname = null;
	private String _stPartitionName = null;
	/**
	 * Every constructor overwrites this default.
	 */
	private int _iPopupWindowType = POPUP_WIN_AGENT_BY_PARTITION_JOB_PROC;

	AgentViewRunningJobButton(	long lAgentID,
			                	String stAgentHostname, 
			                	int iLogWindowType,
			                	ActionListener oAction) {
		super("view");
		_lAgent = lAgentID;
		_stAgentHostname = stAgentHostname;

		_iPopupWindowType= POPUP_WIN_AGENT_START_LOG;
		// Any value other than POPUP_WIN_AGENT_START_LOG selects the runtime log, for example 2
		// gives POPUP_WIN_AGENT_RUN_LOG with "agent_runtime_popup"; the partition stays -1 and its
		// name null.
		if (iLogWindowType == POPUP_WIN_AGENT_START_LOG) {
			this.setActionCommand("agent_startup_popup");
			_iPopupWindowType= POPUP_WIN_AGENT_START_LOG;
		} else {
			this.setActionCommand("agent_runtime_popup");
			_iPopupWindowType= POPUP_WIN_AGENT_RUN_LOG;
		}

		myInit(oAction);
	}

	// Popup directly to Agent/Partition View.
	AgentViewRunningJobButton(String stText, 
							  long lPartitionID,
							  long lAgentID,
							  String stAgentHostname,
							  String stPartitionName,
							  ActionListener oAction) {
		super(stText);

		_lAgent          = lAgentID;
		_lPartition      = lPartitionID;
		_stAgentHostname = stAgentHostname;
		_stPartitionName = stPartitionName;

		_iPopupWindowType = POPUP_WIN_AGENT_BY_PARTITION_JOB_PROC;
		this.setActionCommand("agent_partition_popup");

		myInit(oAction);
	}

	// Popup directly to Agent View.
	AgentViewRunningJobButton(String stText, 
							  long lAgentID, 
							  String stAgentHostname,
							  ActionListener oAction) {
		super(stText);

		_lAgent              = lAgentID;
		_stAgentHostname     = stAgentHostname;

		// The partition ID stays -1 and its name null for this agent-only popup.
		_iPopupWindowType= POPUP_WIN_AGENT_JOB_PROC;
		this.setActionCommand("agent_popup");

		myInit(oAction);
	}

	public int getPopWindowType() {
		return _iPopupWindowType;
	}

	public String getAgentHostname() {
		return _stAgentHostname;
	}

	public String getPartitionName() {
		return _stPartitionName;
	}

	public long getAgentID() {
		return _lAgent;
	}

	public long getPartitionID() {
		return _lPartition;
	}

	// Method to be called from each constructor to set up common
	// characteristics.
	private void myInit(ActionListener oAction) {
		// Blue text in the link font makes the button look like a link.
		this.setForeground(Color.BLUE);
		this.setFont(LookFeel.LINK_TEXT);
		this.addActionListener(oAction);
	}
}
