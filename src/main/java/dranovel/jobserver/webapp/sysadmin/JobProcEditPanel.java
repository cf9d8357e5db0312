/*
 * Builds and drives an Echo admin panel that edits one partition at a time. It covers the
 * partition's enabled state, maximum concurrent jobs, per-partition scheduler state and thread
 * count, external JVM settings and alert addresses, and, outside the standard product, the remote
 * agents linked to it. The widgets are built once, when the parent tab first activates the panel
 * through selectionChange. After that, every edit calls DomainProcAccess, AgentAccess or
 * SchedulerAccess directly, and the view is redrawn from server data by generateGridContent
 * followed by generateAgentContent. generateGridContent also records baseline values that handlers
 * compare against so unchanged input is not sent, and it writes the partition ID label that every
 * handler parses.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.GroupBox;
import echopoint.PushButton;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import nextapp.echo.CheckBox;
import nextapp.echo.Color;
import nextapp.echo.Container;
import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.SelectField;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.AgentAccess;
import dranovel.jobserver.access.DomainProcAccess;
import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.AgentInfo;
import dranovel.jobserver.core.flow.WbMgrDetail;
import dranovel.jobserver.core.flow.WbMgrInfo;
import dranovel.jobserver.util.EJobServerProxy;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.JobGuiUtil;
import dranovel.jobserver.webapp.common.ListEditorBox;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.SelectableViewListener;

/**
 * Partition edit panel.
 */
class JobProcEditPanel extends Panel implements ActionListener, SelectableViewListener
{
    /** Holds handle to application hook. */
    private AuthInstance _oAppInstance = null;

	/** Holds reference to Job Proc (super screen) panel. */
	private JobProcPanelTab _oJobProcMain = null;

	/** Holds partition chooser. */
	private SelectField _oJpChooser = null;

	/** Holds hook for invoking external jvm mode. */
	private SelectField _oExtJvmModeChooser = null;
	
	/** Holds hook for Agent List. */
	private SelectField _oAgentChooser = null;	

	/** Holds JVM Max memory size. */
	private TextField _oExtJvmMemSizeField = new TextField();

	/** Holds JVM options. */
	private TextField _oExtJvmOptionsField = new TextField();

	/** Holds external JVM display values. */
	private static String[] _arJvmModelVal = {"Shared or External JVM", "Shared JVM Only", "External JVM Only"};

	/** Link to DB look up for settings. */
	private static int[] _arExtJvmModeLookup = 
    {
        0, 
        2, 
        3
    };

	/** Holds selected Job Processing. */
	private long[] _arJPId = null;

	/** Holds hook to grid content container. */
	private Container _oGridContent = null;

	/** Holds hook to grid content for Agents. */
	private Container _oAgentContainer = null;
	
	/** List of all available Agents. */
	private long[] _oAvailAgentIDs = null;

	/** List of all available Agents. */
	private String[] _oAvailAgentDisplay = null;
	
	/** Flag indicating if GUI has been generated. */
	private boolean _bGUIGenerated = false;

	/** Holds handle to editor widget. */
	private ListEditorBox _oAlertEmailBox = new ListEditorBox("(Alert Email Addresses)", this);

	/** Holds component fields local to panel since panel is cached. */
	private Label _oJpIdLabel = null;

	/** Holds component fields local to panel since panel is cached. */
	private Label _oJpNameLabel = null;

	/** Holds component fields local to panel since panel is cached. */
	private SelectField _oJpStatusSelect = null;

    /** Holds stored Job Prov Active/Frozen state (0=Active/Selected, 1=Frozen). */
    private int _iJpStatusSelectChange = 1;
    
    /** Holds stored Job Prov local Active/Frozen state (1=Frozen, 2=Active). */
    private int _iJpLocalStatusSelectChange = 1;
    
	/** Holds component concurrent size. */
	private TextField _oLocalSizeTextField = null;
	
	/** Holds local enable/disable chooser. */
	private SelectField _oLocalEnableChooser = null;

	/** Holds size save button. */
	private PushButton _oLocalSizeSaveBtn = null;

	/** Holds button used to update max size. */
	private PushButton _oUpdatePartitionMaxSizeBtn = new PushButton("Update");

	/** Holds Job Prov attributes. */
	private TextField _oSizeField = null;

	/** Holds handle to jobprov use agent. */
	private CheckBox _oUseAgentsBox = new CheckBox("Use remote agents");
	
	/** Keeps track if max size changed. */
    private String _stSizeFieldChange = null;

    /** Holds Job Prov scheduler Enable/Disable state (0=Active/Selected, 1=Disabled). */
    private SelectField _oSchedThreadStateSelect = null;

    /** Holds stored Job Prov scheduler Active/Disabled state (0=Active/Selected, 1=Disabled). */
    private int iSchedThreadStateSelectChange = 1;

    /** Holds Job Prov scheduler attributes. */
    private TextField _oThreadSizeField = null;

    /** Keeps track if thread size changed. */
    private String _stThreadSizeFieldChange = null;

	/** Error label. */
	private Label _oError2Msg = new Label();

	/** Status label. */
	private AppStatusLabel _oStatus2Label = new AppStatusLabel();
	
	/** Flag used to indicate if admin access. */
	private boolean _bFullUIView = true;

	/** State values. */
	private String[] _arStateVal = {"Enabled", "Disabled"};
	
    /** Holds handle to values color. */
    private Color _oOddColor = LookFeel.ODD_COLOR;
    
    /** Holds handle to values color. */
    private Color _oEvenColor = LookFeel.EVEN_COLOR;

	/**
	 * Empty constructor (should not be invoked).
	 */
	private JobProcEditPanel()
	{
	}

	/**
	 * Primary constructor.
	 */
	public JobProcEditPanel(
		AuthInstance iApplication, 
		JobProcPanelTab iJobProcMain,
		boolean bFullView)
	{
		// Only references are stored here; no widgets are built and no server call is made until
		// generateGUI runs on first activation.
		_oAppInstance = iApplication;
		// When false, generateGridContent leaves out the Scan Paths header and the scheduler
		// thread size field from the partition table.
		_bFullUIView = bFullView;		// sets view UI

		// The parent tab supplies the selected partition ID through getSelectedJP and receives the
		// setJobProvViewDirty and selectView calls from the save and back actions.
		_oJobProcMain = iJobProcMain;

		// -------------------------------
		// Setup layout
		// -------------------------------
		add(Filler.createVerticalStrut(5));
		setHorizontalAlignment(2);
	}

	/**
	 * Generate GUI
	 */
	private void generateGUI()
	{
		// -------------------------------
		// Create title.
		// -------------------------------
		add(new AppTitlePanel("Edit Partitions"));
		add(Filler.createVerticalStrut(10));

		// -------------------------------
		// Add event listeners
		// -------------------------------
		_oUpdatePartitionMaxSizeBtn.addActionListener(this);

		// -------------------------------
		// Generate partition chooser combo.
		// -------------------------------
		_oJpChooser = new SelectField();
		// Changing the chosen partition makes actionPerformed redraw both tables for the new
		// selection; the chooser's items are filled later by generateJpList.
		_oJpChooser.addActionListener(this);
		add(new Label("(Partition to Edit)"));
		add(Filler.createVerticalStrut(2));
		add(_oJpChooser);
		
		add(Filler.createHorizontalStrut(5));
		
		// -------------------------------
		// Add refresh, save and back buttons.
		// -------------------------------
		PushButton lRefreshBtn = new PushButton("Refresh");
		// Refresh, save and back are recognised in actionPerformed by these action command strings
		// rather than by event source, so the strings here and there must match.
		lRefreshBtn.setActionCommand("refresh");
		lRefreshBtn.addActionListener(this);

		PushButton lSaveBtn = new PushButton("Save");
		lSaveBtn.setActionCommand("save");
		lSaveBtn.addActionListener(this);

		PushButton lBackButton = new PushButton("<--Back");
		lBackButton.setActionCommand("back");
		lBackButton.addActionListener(this);

		add(Filler.createVerticalStrut(10));
		add(lBackButton);
		add(Filler.createHorizontalStrut(5));
		add(lRefreshBtn);
		add(Filler.createHorizontalStrut(5));
		add(lSaveBtn);
		add(Filler.createHorizontalStrut(5));

		// These two labels are shared by every handler, including the inner agent widgets, which
		// hide them at the start of an action and show one of them at the end.
		add(_oError2Msg);
		add(_oStatus2Label);
		add(Filler.createVerticalStrut(30));

		// -------------------------------
		// Generate view
		// -------------------------------
		_oGridContent = new Container();
		// This container holds only the partition table; each redraw empties it with removeAll
		// before generateGridContent adds a new Grid, so tables do not pile up.
		add(_oGridContent);

		// -------------------------------
		// Create Job Prov fields
		// -------------------------------
		_oJpIdLabel = new Label();
		_oJpNameLabel = new Label();
		String[] aStatusVal = {"Enabled", "Disabled"};
		_oJpStatusSelect = new SelectField(aStatusVal);
		_oJpStatusSelect.addActionListener(this);

		_oSizeField = new TextField();
		_oSizeField.setColumns(4);		// set size
		
	    // setup scheduler
        String[] aEnabledVal = {"Enabled", "Disabled"};
	    // The scheduler widgets are always created but are placed in the table only when the
	    // server runs a scheduler per partition.
	    _oSchedThreadStateSelect = new SelectField(aEnabledVal);
	    
	    _oThreadSizeField = new TextField();
	    _oThreadSizeField.setColumns(4);		// set size

		add(Filler.createVerticalStrut(20));

		// Agent widgets exist only when isStandardProduct() returns false; otherwise
		// _oAgentContainer and the agent fields stay null, generateAgentContent returns at once,
		// and source comparisons against them in actionPerformed never match.
		if (!ResourceFactory.getInstance().getMuftah().isStandardProduct())
		{
			_oUseAgentsBox.addActionListener(this);
	
			_oAgentContainer = new Container();
			// The container stays hidden until generateAgentContent finds the use-agents box
			// ticked.
			_oAgentContainer.setVisible(false);
	
			// -------------------------------
			// Agent management
			// -------------------------------
			_oLocalSizeTextField = new TextField();
			_oLocalSizeTextField.setColumns(4);		// set size
	
			_oLocalSizeSaveBtn = new PushButton("Update");
			_oLocalSizeSaveBtn.addActionListener(this);
	
			// This chooser uses the same list as the status chooser: index 0 is "Enabled" and
			// index 1 is "Disabled".
			_oLocalEnableChooser = new SelectField(aStatusVal);
			_oLocalEnableChooser.addActionListener(this);
	
			// The chooser gets its items from populateAddAgentWidget on every agent redraw.
			_oAgentChooser = new SelectField();
			_oAgentChooser.addActionListener(this);
	
			// The container is added before the JVM box, so the agent section appears above it.
			add(_oAgentContainer);
		}

		// -------------------------------
		// Create JVM component fields
		// -------------------------------
		Grid lJvmGrid = null;
		{
			Grid lGrid = new Grid();
			add(lGrid);
			
			{
				GroupBox lJvmLabel = new GroupBox();
				lJvmLabel.setInsets(new Insets(10));
				lGrid.add(0, 0, lJvmLabel);
				lJvmLabel.setTitle("Partition JVM Configuration Options");
				
				lJvmGrid = new Grid();
				lJvmLabel.add(lJvmGrid);
				{
	
					Label lModeLabel = new Label("JVM Run Option");
					lJvmGrid.add(0, 0, lModeLabel);

					// Positions in this list line up with _arExtJvmModeLookup, which save uses to
					// turn the chosen index into the stored mode; findExtModeIndex does the
					// reverse when loading.
					_oExtJvmModeChooser = new SelectField(_arJvmModelVal);
					lJvmGrid.add(0, 1, _oExtJvmModeChooser);

					lJvmGrid.add(1, 0, Filler.createHorizontalStrut(30));

					Label lMaxMemSize = new Label("JVM Max Memory");
					lJvmGrid.add(2, 0, lMaxMemSize);
					_oExtJvmMemSizeField.setColumns(6);
					// Grid.add returns the cell, so the "M" label is placed in the same cell as a
					// unit suffix after the field.
					lJvmGrid.add(2, 1, _oExtJvmMemSizeField).add(new Label("M"));
	
					lJvmGrid.add(3, 0, Filler.createHorizontalStrut(30));

					Label lJvmOptions = new Label("JVM Options");
					lJvmGrid.add(4, 0, lJvmOptions);
					_oExtJvmOptionsField.setColumns(25);
					lJvmGrid.add(4, 1, _oExtJvmOptionsField);
				}
			}
		}

		// -------------------------------
		// Create editor widget.
		// -------------------------------
		_oAlertEmailBox.initialize();
		add(Filler.createVerticalStrut(30));
		add(_oAlertEmailBox);

		// -------------------------------
		// Set error msg display
		// -------------------------------
		_oError2Msg.setForeground(Color.RED);


		// The flag is set before any server call, so a ServerTxException below keeps the built
		// widgets and selectionChange does not build them a second time.
		_bGUIGenerated = true;		// indicates GUI been generated

		try
		{
			// Order matters: generateJpList fills _arJPId and the chooser that generateGridContent
			// indexes, and generateGridContent sets the use-agents box that generateAgentContent
			// reads.
			generateJpList();		// generate list of Job Processing
			generateGridContent();
			generateAgentContent();
		}
		catch (ServerTxException e)
		{
			// A failure is shown in the error label instead of being thrown, so the panel stays
			// up, possibly with only part of its content filled.
			AppLog.logMsg(_oError2Msg, e);
		}
	}

	/**
	 * Update view - used by parent.
	 */
	public void selectionChange(boolean bActive)
	{
		// Deactivation is ignored; nothing is torn down when the user leaves the tab.
		if (bActive)
		{
			if (!_bGUIGenerated)
				generateGUI();		// generate GUI

			int lJpIdx = 0;

			// The list is reloaded only when it was never loaded or the parent's selected ID is
			// missing from it. Arrays.binarySearch expects _arJPId in ascending order and returns
			// a negative value for an absent ID; a non-negative result is the chooser position.
			try
			{
				// If Job Proc loaded DB changed behind the scenes.
				if (_arJPId == null || (lJpIdx = Arrays.binarySearch(_arJPId, _oJobProcMain.getSelectedJP())) < 0)
				{
					generateJpList();		// generate list of Job Processing

					// If the ID is still missing after a reload, the method shows an error and
					// returns, leaving the previous table on screen.
					if ((lJpIdx = Arrays.binarySearch(_arJPId, _oJobProcMain.getSelectedJP())) < 0)
					{
						if (!_oError2Msg.isVisible())
							_oError2Msg.setVisible(true);
	
						_oError2Msg.setText("Error: Partition not found");
	
						return;
					}
				}

				// generateProcDomainModel fills _arJPId and the chooser items together, so the
				// array position is also the chooser index; with IDs {3, 7, 12} and selected ID 7
				// the index is 1.
				_oJpChooser.setSelectedIndex(lJpIdx);

				// The table is rebuilt even when the partition is unchanged, so values edited
				// elsewhere are shown on return to the tab.
				_oGridContent.removeAll();
				generateGridContent();
				generateAgentContent();
	
				update();
			}
			catch (ServerTxException e)
			{
				AppLog.logMsg(_oError2Msg, e);
			}
		}
	}

	/**
	 * Listen for actions.
	 */
	public synchronized void actionPerformed(ActionEvent e)
	{
		if (_oError2Msg.isVisible())		// remove error message
		{
			_oError2Msg.setVisible(false);
		}

		// Each action first clears the previous error and success indicators, so only the outcome
		// of this action is shown.
		_oStatus2Label.hide();
		
		if (_oError2Msg.isVisible())		// remove error message
		{
			_oError2Msg.setVisible(false);
		}

		_oStatus2Label.hide();

		// The handler is chosen by event source for widgets and by action command for the three
		// buttons that set one; only the first matching branch runs.
		if ((e.getSource() == _oJpChooser))
		{
			try
			{
				// A new chooser selection redraws both tables without reloading the partition
				// list.
				_oGridContent.removeAll();

				generateGridContent();
				generateAgentContent();
			}
			catch (ServerTxException ex)
			{
				AppLog.logMsg(_oError2Msg, ex);
			}
		}
		else if (e.getActionCommand() != null && e.getActionCommand().equals("refresh"))
		{
			try
			{
				// Refresh also reloads the partition list, so partitions added or removed
				// elsewhere appear in the chooser.
				generateJpList();
				_oGridContent.removeAll();
				generateGridContent();
				generateAgentContent();
			}
			catch (ServerTxException ex)
			{
				AppLog.logMsg(_oError2Msg, ex);
			}
		}
		else if (e.getActionCommand() != null && e.getActionCommand().equals("save"))
		{
			try
			{
				// The parent is marked dirty before save runs, so the call happens even when save
				// throws.
				_oJobProcMain.setJobProvViewDirty();
				
				save();
				// Redrawing after save reloads the stored values and resets the baselines that
				// save compared against.
				_oGridContent.removeAll();
				generateGridContent();
				generateAgentContent();
				// The success label is reached only when neither save nor the redraw threw.
				_oStatus2Label.show();
			}
			catch (ServerTxException ex)
			{
				AppLog.logMsg(_oError2Msg, ex);
			}
		}
		else if (e.getActionCommand() != null && e.getActionCommand().equals("back"))
		{
			// The parent is marked dirty before it switches to the "View Partitions" view.
			_oJobProcMain.setJobProvViewDirty();
			_oJobProcMain.selectView("View Partitions");
		}
		else if (e.getSource() == _oUseAgentsBox)
		{
			// The ID comes from the label written by generateGridContent, so it names the
			// partition whose table is on screen rather than a newer chooser position.
			long lId = Long.parseLong(_oJpIdLabel.getText());
			
			// The checkbox has already changed state when this runs, so an unticked box means the
			// user has just turned agents off.
			if (!_oUseAgentsBox.isSelected())
			{
				DomainProcAccess lDpAccess = new DomainProcAccess();
				
				AgentAccess lAgentAccess = new AgentAccess();
				
				List lAgents = null;
				
				try
				{
					// Agents cannot be turned off while any agent is still linked; the box is
					// ticked again so it matches the stored setting.
					lAgents = lAgentAccess.getAgentInfoForPartitionDB(lId);
					
					if (lAgents.size() > 0)
					{
						AppLog.logMsgWarn(_oError2Msg, "Still have Agents associated to this Partition");
						_oUseAgentsBox.setSelected(true);
						return;
					}
				}
				catch (ServerTxException ex)
				{
					AppLog.logMsg(_oError2Msg, ex);
					return;
				}
							
				// With agents off, the local limit is set to the primary size. Blank, non-numeric,
				// zero or negative input becomes 1; for example, "0" leads to updateSizeTX(id, 1,
				// 1).
				int lNewSize = 1;
				
				try
				{
					lNewSize = Integer.parseInt(_oSizeField.getText());
		
					if (lNewSize <= 0)
						lNewSize = 1;
				}
				catch (NumberFormatException ex)
				{
					lNewSize = 1;
				}
			
				try
				{
					// Sizes are written before the flag is cleared, and both calls must succeed
					// before the view is redrawn.
					lDpAccess.updateSizeTX(lId, lNewSize, lNewSize);

					lDpAccess.updateUseAgentTX(lId, false);
	
					_oGridContent.removeAll();
					generateGridContent();
					generateAgentContent();
					_oStatus2Label.show();
				}
				catch (ServerTxException ex)
				{
					AppLog.logMsg(_oError2Msg, ex);
				}
			}
			else
			{
				DomainProcAccess lDpAccess = new DomainProcAccess();

				try
				{
					// Turning agents on stores the flag and draws the agent section;
					// generateGridContent is not called again, so the partition table keeps its
					// current values.
					lDpAccess.updateUseAgentTX(lId, true);

					generateAgentContent();
				}
				catch (ServerTxException ex)
				{
					AppLog.logMsg(_oError2Msg, ex);
				}
			}
		}
		else if (e.getSource() ==  _oLocalSizeSaveBtn)
		{
			long lId = Long.parseLong(_oJpIdLabel.getText());
			
			DomainProcAccess lDpAccess = new DomainProcAccess();

			//------------------------------------
			// Save partition primary and local size
			//------------------------------------

			int lPrimarySize = 1;

			// The primary size is sent again with the local size. It is read from the main size
			// field, and anything other than a positive number becomes 1.
			try {
				lPrimarySize = Integer.parseInt(_oSizeField.getText());

				if (lPrimarySize <= 0)
					lPrimarySize = 1;
			}
			catch (NumberFormatException ex)
			{
				lPrimarySize = 1;
			}

			// The local size falls back differently: zero or negative input becomes 0, and
			// non-numeric text becomes 1. For example, "-3" sends 0 and "abc" sends 1.
			int lNewSize = lPrimarySize;

			try
			{
				lNewSize = Integer.parseInt(_oLocalSizeTextField.getText());

				if (lNewSize <= 0)
					lNewSize = 0;
			}
			catch (NumberFormatException ex)
			{
				lNewSize = 1;
			}

			try
			{
				lDpAccess.updateSizeTX(lId, lPrimarySize, lNewSize);

				_oGridContent.removeAll();
				generateGridContent();
				generateAgentContent();
				_oStatus2Label.show();
			}
			catch (ServerTxException ex)
			{
				AppLog.logMsg(_oError2Msg, ex);
			}
		}
		else if (e.getSource() ==  _oAgentChooser)
		{
			long lId = Long.parseLong(_oJpIdLabel.getText());
			
			long lNodeId = 0;
			long lAgentId = 0;
			String lStAgentHostname = "";

			// Position 0 is the placeholder entry written by populateAddAgentWidget, so choosing
			// it does nothing.
			if (_oAgentChooser.getSelectedIndex() == 0)		// do nothing since no agent selected (message).
				return;
			else
			{
				// _oAvailAgentIDs has no placeholder slot but _oAvailAgentDisplay does, so only
				// the ID lookup subtracts one; choosing position 2 takes ID [1] and hostname [2],
				// the second listed agent.
				lAgentId = _oAvailAgentIDs[_oAgentChooser.getSelectedIndex() - 1]; 
				lStAgentHostname = _oAvailAgentDisplay[_oAgentChooser.getSelectedIndex()]; 
			}

			AgentAccess lAgentAccess = new AgentAccess();

			try
			{
				// The link is created with the chooser's current item text as the partition name
				// and the fixed values 1 and false as the last two arguments.
				int lCode = lAgentAccess.createAgentPartitionTX(lAgentId, 
					lStAgentHostname, 
					lId,
					(String)_oJpChooser.getSelectedItem(),
					1,
					false);
	
				// The tables are redrawn before the result is reported, so the chooser no longer
				// offers an agent that was just linked.
				_oGridContent.removeAll();
				generateGridContent();
				generateAgentContent();

				// Return code 1 is shown as an existing link; any other code counts as success
				// here.
				if (lCode == 1)
				{
					AppLog.logMsgWarn(_oError2Msg, "Agent already associated with this Partition");
				}
				else
					_oStatus2Label.show();
			}
			catch (ServerTxException ex)
			{
				AppLog.logMsg(_oError2Msg, ex);
			}
		}
		else if (e.getSource() == _oUpdatePartitionMaxSizeBtn)
		{
		    DomainProcAccess lDpAccess = new DomainProcAccess();

			long lId = Long.parseLong(_oJpIdLabel.getText());

			// only update if size changed
			if (_oSizeField.getText() == null || _oSizeField.getText().trim().equals(""))
			{
			    // A blank field is first reset to "1", so a blank entry is compared as "1" against
			    // the loaded value.
			    _oSizeField.setText("1");
			}
			
            // _stSizeFieldChange holds the size text from the last generateGridContent, and
            // identical text skips the update. Loaded "5" with "5" entered does nothing, while
            // "05" differs as text and is sent as 5.
            if (!_stSizeFieldChange.equals(_oSizeField.getText()))
            {
    			// Non-numeric, zero or negative input becomes 1.
    			int lNewSize = 1;

                try
                {
        			lNewSize = Integer.parseInt(_oSizeField.getText());
        
        			if (lNewSize <= 0)
        				lNewSize = 1;
                }
                catch (NumberFormatException ex)
                {
                    lNewSize = 1;
                }

                int lPrimarySize = lNewSize;

				//------------------------------------
				// Check if remote agents enabled
				//------------------------------------
				if (_oUseAgentsBox.isSelected())
				{
					// With agents on, the local size comes from the agent table's local field, and
					// zero, negative or invalid input becomes 1; otherwise the local size equals
					// the primary size.
					lNewSize = 1;
					
					try
					{
						lNewSize = Integer.parseInt(_oLocalSizeTextField.getText());
			
						if (lNewSize <= 0)
							lNewSize = 1;
					}
					catch (NumberFormatException ex)
					{
						lNewSize = 1;
					}
				}

                try
                {
    				// Both sizes are written in one call, then the tables are redrawn, which also
    				// refreshes the baseline used by the check above.
    				lDpAccess.updateSizeTX(lId, lPrimarySize, lNewSize);
    
    				_oGridContent.removeAll();
    				generateGridContent();
    				generateAgentContent();
    				_oStatus2Label.show();
                }
                catch (ServerTxException ex)
                {
					AppLog.logMsg(_oError2Msg, ex);
                }
            }
		}
		else if (e.getSource() == _oJpStatusSelect)
		{
		    DomainProcAccess lDpAccess = new DomainProcAccess();

			long lId = Long.parseLong(_oJpIdLabel.getText());

            // _iJpStatusSelectChange is the index that generateGridContent loaded, so choosing the
            // loaded state again sends nothing.
            if (_iJpStatusSelectChange != _oJpStatusSelect.getSelectedIndex())
            {
                try
                {
                    // Index 0 ("Enabled") sends 1 to updateStateTX, and index 1 ("Disabled") sends
                    // 2.
                    if (_oJpStatusSelect.getSelectedIndex() == 0)
                    {
						lDpAccess.updateStateTX(lId, 1);
                    }
                    else
                    {
						lDpAccess.updateStateTX(lId, 2);
                    }

    				_oGridContent.removeAll();
    				generateGridContent();
    				generateAgentContent();
    				_oStatus2Label.show();
                }
                catch (ServerTxException ex)
                {
					AppLog.logMsg(_oError2Msg, ex);
                }
            }
		}
		else if (e.getSource() == _oLocalEnableChooser)
		{
		    DomainProcAccess lDpAccess = new DomainProcAccess();

			long lId = Long.parseLong(_oJpIdLabel.getText());

            // An update is sent only when the selected index differs from the value that
            // generateAgentContent stored in _iJpLocalStatusSelectChange.
            if (_iJpLocalStatusSelectChange != _oLocalEnableChooser.getSelectedIndex())
            {
                try
                {
                    // Index 0 sends 1 to updateLocalStateTX, and index 1 sends 2.
                    if (_oLocalEnableChooser.getSelectedIndex() == 0)
                    {
						lDpAccess.updateLocalStateTX(lId, 1);
                    }
                    else
                    {
						lDpAccess.updateLocalStateTX(lId, 2);
                    }

    				_oGridContent.removeAll();
    				generateGridContent();
    				generateAgentContent();
    				_oStatus2Label.show();
                }
                catch (ServerTxException ex)
                {
					AppLog.logMsg(_oError2Msg, ex);
                }
            }
		}
	}

	/**
	 * Generate list of Job Processing providers.
	 */
	private void generateJpList()
		throws ServerTxException
	{
		// The chooser items are refilled and the partition IDs are returned in the same order;
		// later lookups index _arJPId with the chooser's selected index, so this one call keeps
		// the two aligned.
		_arJPId = JobGuiUtil.generateProcDomainModel(_oJpChooser, false, true);
	}

	/**
	 * Generate content view for selected Job Proc.
	 */
	private void generateGridContent()
    	throws ServerTxException
	{
		WbMgrDetail lWbMgrDetail = null;
        long lJobProcId = -1;

		DomainProcAccess lDpAccess = new DomainProcAccess();
        // The detail is read for the partition at the chooser's selected position, so
        // generateJpList must have filled _arJPId first.
        lWbMgrDetail = lDpAccess.getDpDetailRO(_arJPId[_oJpChooser.getSelectedIndex()]);

		EJobServerProxy lWbProxy = EJobServerProxy.getInstance();

		// When the server runs one scheduler per partition, extra scheduler columns are drawn
		// here, and save later writes the scheduler settings.
		boolean lIsSchedThreadPerDpEnabled = lWbProxy.isSchedulerPerParition();

			//------------------------------------
			// Setup Alert list
			//------------------------------------
			_oAlertEmailBox.updateModel(lWbMgrDetail.getAlertAddresses(), ",");
	
			//------------------------------------
			// Get Job Proc JVM max memory
			//------------------------------------
			if (lWbMgrDetail.getExtJvmMaxMem() == -1)
				_oExtJvmMemSizeField.setText("");
			else
				_oExtJvmMemSizeField.setText(String.valueOf(lWbMgrDetail.getExtJvmMaxMem()));
	
			//------------------------------------
			// Get Job Proc options
			//------------------------------------
			_oExtJvmOptionsField.setText(lWbMgrDetail.getOtherJvmOptions());
	
			//------------------------------------
			// Get Job Proc external JVM mode (default).
			//------------------------------------
			_oExtJvmModeChooser.setSelectedIndex(findExtModeIndex(lWbMgrDetail.getExtJvmMode()));
	
			// -------------------------------
			// Create HTML table grid
			// -------------------------------
			Grid lComponentGrid = new Grid();
			// Row 0 holds the headers and row 1 the values. lColIdx advances with each added cell,
			// so every conditional header must be matched by a value cell added under the same
			// condition and in the same order below.
			Color lComponentRowColor1 = LookFeel.EVEN_COLOR;
			Color lComponentRowColor2 = LookFeel.ODD_COLOR;
	
			lComponentGrid.setBorderColor(lComponentRowColor1);
			lComponentGrid.setCellMargin(5);
			lComponentGrid.setBorderSize(1);
	
			Grid.Cell lCell = null;
			Grid.Cell lActionCell = null;
	
			int lColIdx = 0;
			int lRowIdx = 0;
	
			//------------------------------------
			// Create component header
			//------------------------------------
			lCell = lComponentGrid.add(lColIdx++, lRowIdx, new Label("Partition ID"));
			lCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
			lCell.setHorizontalAlignment(4);
			lCell.setFont(LookFeel.TABLE_HEADER_FONT);
			
			lCell = lComponentGrid.add(lColIdx++, lRowIdx, new Label("Partition Name"));
			lCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
			lCell.setHorizontalAlignment(4);
			lCell.setFont(LookFeel.TABLE_HEADER_FONT);
	
			lCell = lComponentGrid.add(lColIdx++, lRowIdx, new Label("Job Processing"));
			lCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
			lCell.setHorizontalAlignment(4);
			lCell.setFont(LookFeel.TABLE_HEADER_FONT);
	
			lCell = lComponentGrid.add(lColIdx++, lRowIdx, new Label("Max Concurrent Jobs"));
			lCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
			lCell.setHorizontalAlignment(4);
			lCell.setFont(LookFeel.TABLE_HEADER_FONT);
	
			// The scheduler columns appear only in scheduler-per-partition mode, and the second of
			// them appears only in the full view.
			if (lIsSchedThreadPerDpEnabled)
            {
				lCell = lComponentGrid.add(lColIdx++, lRowIdx, new Label("Job Scheduling"));
				lCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
				lCell.setHorizontalAlignment(4);
				lCell.setFont(LookFeel.TABLE_HEADER_FONT);

				if (_bFullUIView)
				{
					lCell = lComponentGrid.add(lColIdx++, lRowIdx, new Label("Scan Paths"));
				}

				lCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
				lCell.setHorizontalAlignment(4);
				lCell.setFont(LookFeel.TABLE_HEADER_FONT);
            }

			// The Agents column, which holds the use-agents checkbox, appears only when
			// isStandardProduct() returns false.
			if (!ResourceFactory.getInstance().getMuftah().isStandardProduct())
			{
				lCell = lComponentGrid.add(lColIdx++, lRowIdx, new Label("Agents"));
			}

			lCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
			lCell.setHorizontalAlignment(4);
			lCell.setFont(LookFeel.TABLE_HEADER_FONT);
	
			// Column counting starts again at 0 for the value row.
			lRowIdx += 1;
			lColIdx = 0;
	
			//------------------------------------
			// Create component value
			//------------------------------------
			_oJpIdLabel.setText(String.valueOf(lWbMgrDetail.getGrpId()));
			// The ID label set just above is the value every handler parses as the current
			// partition ID.
			lCell = lComponentGrid.add(lColIdx++, lRowIdx, _oJpIdLabel);
			lCell.setHorizontalAlignment(4);
			
			_oJpNameLabel.setText(lWbMgrDetail.getName());
			lCell = lComponentGrid.add(lColIdx++, lRowIdx, _oJpNameLabel);
			lCell.setHorizontalAlignment(4);
	
            // A frozen partition shows "Disabled" (index 1); any other partition shows "Enabled"
            // (index 0).
            if (lWbMgrDetail.isFrozen())
                _oJpStatusSelect.setSelectedIndex(1);
            else
                _oJpStatusSelect.setSelectedIndex(0);

            // This index becomes the baseline that the status chooser handler compares with the
            // new selection.
            _iJpStatusSelectChange = _oJpStatusSelect.getSelectedIndex();
	
			lCell = lComponentGrid.add(lColIdx++, lRowIdx, _oJpStatusSelect);
			lCell.setHorizontalAlignment(4);
	
			//------------------------------------
			// Create size cell.
			//------------------------------------
			_stSizeFieldChange = String.valueOf(lWbMgrDetail.getSize());
			// _stSizeFieldChange keeps the loaded size as text, so the Update button can tell
			// whether the user changed it.
			_oSizeField.setText(String.valueOf(lWbMgrDetail.getSize()));
			lCell = lComponentGrid.add(lColIdx++, lRowIdx, _oSizeField);
			lCell.setHorizontalAlignment(4);
			lCell.add(Filler.createHorizontalStrut(5));
			// The Update button sits in the same cell as the size field it submits.
			lCell.add(_oUpdatePartitionMaxSizeBtn);
			
		    if (lIsSchedThreadPerDpEnabled)
		    {
				//------------------------------------
				// Create scheduler state
				//------------------------------------
	            // set selected scheduler state
	            if (lWbMgrDetail.isSchedulerEnabled())
	                _oSchedThreadStateSelect.setSelectedIndex(0);
	            else
	                _oSchedThreadStateSelect.setSelectedIndex(1);

	            // save compares this baseline index before calling setSchedulerState.
	            iSchedThreadStateSelectChange = _oSchedThreadStateSelect.getSelectedIndex();
	    
	            lCell = lComponentGrid.add(lColIdx++, lRowIdx, _oSchedThreadStateSelect);
	            lCell.setHorizontalAlignment(4);
	
	            //------------------------------------
				// Set scheduler size
				//------------------------------------
				_stThreadSizeFieldChange = String.valueOf(lWbMgrDetail.getSchedulerSize());
				// save compares _stThreadSizeFieldChange to skip an unchanged thread size. The
				// field is filled even when it is not shown, so in the reduced view the loaded
				// value is compared with itself.
				_oThreadSizeField.setText(String.valueOf(lWbMgrDetail.getSchedulerSize()));

				if (_bFullUIView)
				{
				    lCell = lComponentGrid.add(lColIdx++, lRowIdx, _oThreadSizeField);
				}
	
				lCell.setHorizontalAlignment(4);
			}

			if (!ResourceFactory.getInstance().getMuftah().isStandardProduct())
			{
				//------------------------------------
				// Create use agent box
				//------------------------------------
				if (lWbMgrDetail.isUseRemoteAgents())
					_oUseAgentsBox.setSelected(true);
				else
					_oUseAgentsBox.setSelected(false);
		
				lCell = lComponentGrid.add(lColIdx++, lRowIdx, _oUseAgentsBox);		// set use remote agent check box
				lCell.setHorizontalAlignment(4);
			}

			lRowIdx += 1;

		// The new table goes into the container that the caller emptied just before.
		_oGridContent.add(lComponentGrid);
	}

	/**
	 * Save Job Proc changes.
	 */
	private void save()
    	throws ServerTxException
	{
    	// The ID comes from the label, so save writes to the partition shown on screen.
    	long lId = Long.parseLong(_oJpIdLabel.getText());
    	
    	DomainProcAccess lDpAccess = new DomainProcAccess();
    	
		// A fresh detail carrying only the ID and the values set below is passed to
		// updateAttributesTX; alert addresses are set only when the editor reports a change.
		WbMgrDetail lWbMgrDetail = new WbMgrDetail(lId);

		//------------------------------------
		// Check if alert addresses changed
		//------------------------------------
		if (_oAlertEmailBox.isChange())
		{
			lWbMgrDetail.setAlertAddresses(_oAlertEmailBox.getModelAsBlobString(","));
		}

		// Set JVM options
		lWbMgrDetail.setOtherJvmOptions(_oExtJvmOptionsField.getText());
		
		String lMemSize = _oExtJvmMemSizeField.getText();
			
		int lSize = -1;
			
		if (lMemSize == null && lMemSize.trim().length() <= 0)
		{
			lWbMgrDetail.setExtJvmMaxMem(-1);
		}
		else
		{
			try
			{
				// A value below 8 is raised to 8, so "4" is stored as 8 and "512" as 512;
				// non-numeric text stores -1 and clears the field, and -1 shows as an empty field
				// on the next load.
				lSize = Integer.valueOf(lMemSize.trim());
					
				if (lSize < 8)
					lSize = 8;		// minimum of 8M
			}
			catch (NumberFormatException ee)
			{
				lSize = -1;
				_oExtJvmMemSizeField.setText("");
				lWbMgrDetail.setExtJvmMaxMem(lSize);
			}
	
			lWbMgrDetail.setExtJvmMaxMem(lSize);
		}
			
		// The chosen JVM option index is turned into the stored mode through _arExtJvmModeLookup:
		// indexes 0, 1 and 2 become 0, 2 and 3.
		lWbMgrDetail.setExtJvmMode(_arExtJvmModeLookup[_oExtJvmModeChooser.getSelectedIndex()]);

		lDpAccess.updateAttributesTX(lId, lWbMgrDetail);

		//------------------------------------
		// Check scheduler state and size.
		//------------------------------------
		EJobServerProxy lWbProxy = EJobServerProxy.getInstance();

		boolean lIsSchedThreadPerDpEnabled = lWbProxy.isSchedulerPerParition();
		
        // Scheduler state and size are written only in scheduler-per-partition mode, matching the
        // columns drawn by generateGridContent.
        if (lIsSchedThreadPerDpEnabled)
        {
            SchedulerAccess lSchedAccess = new SchedulerAccess();

            // check if scheduler state changed
            if (iSchedThreadStateSelectChange != _oSchedThreadStateSelect.getSelectedIndex())
            {
                // This runs only when the selection differs from the loaded index; index 1 passes
                // false to setSchedulerState, and index 0 passes true.
                boolean lFrozen = true;
                
                if  (_oSchedThreadStateSelect.getSelectedIndex() == 1)
                    lFrozen = false;
                
                lSchedAccess.setSchedulerState(lId, lFrozen);
            }
    
            // A blank thread size becomes "2" before it is compared with the loaded value.
            if (_oThreadSizeField.getText() == null || _oThreadSizeField.getText().trim().equals(""))
                _oThreadSizeField.setText("2");
    
            // The thread size is sent only when its text differs from the loaded text.
            if (!_stThreadSizeFieldChange.equals(_oThreadSizeField.getText()))
            {
                int lMaxThreads = 2;
                
                try
                {
                    lMaxThreads = Integer.parseInt(_oThreadSizeField.getText());
        
                    // Values below 1 become 2, and values above the ResourceFactory maximum are
                    // capped and written back; with a maximum of 10, entering 25 stores 10 and
                    // shows "10". Non-numeric text stores 2.
                    if (lMaxThreads < 1)
                        lMaxThreads = 2;

					if (lMaxThreads > ResourceFactory.getInstance().getMaxSchedScanThreads())
					{
						lMaxThreads = ResourceFactory.getInstance().getMaxSchedScanThreads();
						_oThreadSizeField.setText(String.valueOf(lMaxThreads));
					}
                }
                catch (NumberFormatException ex)
                {
                     lMaxThreads = 2;
                    _oThreadSizeField.setText("2");
                }
        
                lSchedAccess.setSchedulerThreadSize(lId, lMaxThreads);
            }
        }
	}

	/**
	 * Find Job Proc external Settings.
	 */
	private int findExtModeIndex(int iValue)
	{
	    // This reverses _arExtJvmModeLookup: stored values 0, 2 and 3 map to list positions 0, 1
	    // and 2, and any other value, such as 1, falls back to position 0, "Shared or External
	    // JVM".
	    int lIdx = 0;
	    
	    switch (iValue)
	    {
	        case 0: 
	            lIdx = 0;
	            break;
	        case 2: 
	            lIdx = 1;
	            break;
	        
	        case 3: 
	            lIdx = 2;
	            break;
	        default:
	            break;
	     }
	    
	    return lIdx;
	}
	
	
	/**
	 * Generate content for agent panel.
	 */
	private void generateAgentContent()
    	throws ServerTxException
	{
		if (_oAgentContainer == null)
			return;			// panel wasn't loaded due to standard product being enabled

		//------------------------------------
		// Check if Agent panel is visible
		//------------------------------------
		if (!_oUseAgentsBox.isSelected() && _oAgentContainer.isVisible())
		{
			// Unticking agents hides the section and discards its widgets; while the box stays
			// unticked, later calls return at once.
			_oAgentContainer.setVisible(false);
			_oAgentContainer.removeAll();
			return;
		}
		else if (!_oUseAgentsBox.isSelected())
			return;

		//------------------------------------
		// Check if agent container is visible
		//------------------------------------
		if (_oUseAgentsBox.isSelected() && !_oAgentContainer.isVisible())
		{
			// The first showing after the box is ticked finds the container empty, because it was
			// created empty or cleared when it was hidden.
			_oAgentContainer.setVisible(true);		// show container
		}
		else
		{
			// An already visible section is cleared before drawing, so each call leaves exactly
			// one chooser and one grid in it.
			_oAgentContainer.removeAll();		// clear out values to redraw
		}
	
		AgentAccess lAgentAccess = new AgentAccess();
		DomainProcAccess lDpAccess = new DomainProcAccess();

		// The partition is taken from the chooser position, which generateGridContent has just
		// used for the same lookup.
		long lPartId = _arJPId[_oJpChooser.getSelectedIndex()];		// get Job Proc
	
		List lAgentInfo = lAgentAccess.getAgentInfoForPartitionDB(lPartId);
	
		// This info supplies the local capacity and the local frozen flag for the first row.
		WbMgrInfo lWbInfo = lDpAccess.getDpInfoRO(lPartId, 1);

		Grid lComponentGrid = null;
	
		// The local row always uses the odd color; agent rows alternate, starting with the even
		// color.
		Color lLocalRowColor = LookFeel.ODD_COLOR;
		

		// -------------------------------
		// Create HTML table grid
		// -------------------------------
		lComponentGrid = new Grid();
		lComponentGrid.setCellMargin(5);
		lComponentGrid.setBorderSize(1);
	
		Grid.Cell lCell = null;	
		Grid.Cell lActionCell = null;	
	
		int lColIdx = 0;
		int lRowIdx = 0;
		boolean lRowColor1 = true;
	
		//------------------------------------
		// Create component header
		//------------------------------------
		lCell = lComponentGrid.add(lColIdx++, lRowIdx, new Label("Agent"));
		lCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
		lCell.setHorizontalAlignment(4);
		lCell.setFont(LookFeel.TABLE_HEADER_FONT);
	
		lCell = lComponentGrid.add(lColIdx++, lRowIdx, new Label("Max Capacity"));
		lCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
		lCell.setHorizontalAlignment(4);
		lCell.setFont(LookFeel.TABLE_HEADER_FONT);
	
		lCell =  lComponentGrid.add(lColIdx++, lRowIdx, new Label("Job Processing"));
		lCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
		lCell.setHorizontalAlignment(4);
		lCell.setFont(LookFeel.TABLE_HEADER_FONT);

		lCell =  lComponentGrid.add(lColIdx++, lRowIdx, new Label("Actions"));
		lCell.setBackground(LookFeel.TABLE_HEADER_COLOR);
		lCell.setHorizontalAlignment(4);
		lCell.setFont(LookFeel.TABLE_HEADER_FONT);
	
		lRowIdx += 1;
		lColIdx = 0;


		// ------------------------------------
		// Add local record
		// ------------------------------------
		lCell =  lComponentGrid.add(lColIdx++, lRowIdx, new Label("(Primary/Secondary)"));
		lCell.setHorizontalAlignment(4);
		lCell.setBackground(lLocalRowColor);

		// The local row reuses the panel's single local size field, Update button and enable
		// chooser, so actionPerformed handles them; agent rows get new widgets on every redraw.
		_oLocalSizeTextField.setText(String.valueOf(lWbInfo.getMaxLocalSize()));
		lCell = lComponentGrid.add(lColIdx++, lRowIdx, _oLocalSizeTextField);
		lCell.setHorizontalAlignment(4);
		lCell.add(Filler.createHorizontalStrut(5));
		lCell.add(_oLocalSizeSaveBtn);
		lCell.setBackground(lLocalRowColor);

		// Frozen local processing shows "Disabled" and stores 1 as the baseline; otherwise the
		// chooser shows "Enabled" and stores 2. The local chooser handler compares these values
		// with the selected index.
		if (lWbInfo.isFrozenLocal())
		{
		    _oLocalEnableChooser.setSelectedIndex(1);
	        _iJpLocalStatusSelectChange = 1;
		}
		else
		{
		    _oLocalEnableChooser.setSelectedIndex(0);
	        _iJpLocalStatusSelectChange = 2;
		}

		lCell = lComponentGrid.add(lColIdx++, lRowIdx, _oLocalEnableChooser);
		lCell.setHorizontalAlignment(4);
		lCell.setBackground(lLocalRowColor);
		
		//------------------------------------
		// Display actions.
		//------------------------------------
		lCell = lComponentGrid.add(lColIdx++, lRowIdx, new Label("-"));
		lCell.setHorizontalAlignment(4);
		lCell.setBackground(lLocalRowColor);
	
	
		
	
		// Each linked agent adds one row below the local row.
		for (Iterator<AgentInfo> lIShow = lAgentInfo.iterator(); lIShow.hasNext(); )
		{
			AgentInfo lInfo = lIShow.next();
	
			lRowIdx += 1;
			lColIdx = 0;
	
			//------------------------------------
			// Create row using progressive colors.
			//------------------------------------
			Color lCurrentRowColor = (lRowColor1) ? _oEvenColor : _oOddColor;
			// Flipping after each row alternates the even and odd colors, starting with even for
			// the first agent.
			lRowColor1 = !lRowColor1;		// invert color for next row
	
			//------------------------------------
			// Display agent hostname
			//------------------------------------
			lCell =  lComponentGrid.add(lColIdx++, lRowIdx, new Label(lInfo.getHostname()));
			lCell.setHorizontalAlignment(4);
			lCell.setBackground(lCurrentRowColor);
			
			//------------------------------------
			// Display agent max size.
			//------------------------------------
			TextField lField = new TextField(String.valueOf(lInfo.getMaxSize()));
			lField.setColumns(4);		// set size
			// Each Update button holds its row's node ID, hostname and size field, so it sends the
			// typed size for that agent only.
			AgentChangeButton lBtn = new AgentChangeButton("Update", lInfo.getNodeID(), lInfo.getHostname(), lField);

			lCell = lComponentGrid.add(lColIdx++, lRowIdx, lField);
			lCell.setHorizontalAlignment(4);
			lCell.add(Filler.createHorizontalStrut(5));
			lCell.add(lBtn);
			lCell.setBackground(lCurrentRowColor);

			//------------------------------------
			// Display Agent Job Processing status.
			//------------------------------------
			SelectField lSizeChooser = new AgentSelectField(_arStateVal, lInfo.getNodeID(), lInfo.getHostname());

			// The per-agent chooser shows "Disabled" when the agent-partition link is frozen; its
			// own listener writes any change.
			if (lInfo.isFrozenAgentPartitionRel())
			{
				lSizeChooser.setSelectedIndex(1);
			}
			else
			{
				lSizeChooser.setSelectedIndex(0);
			}

			lCell = lComponentGrid.add(lColIdx++, lRowIdx, lSizeChooser);

			lCell.setHorizontalAlignment(4);
			lCell.setBackground(lCurrentRowColor);

			//------------------------------------
			// Display actions.
			//------------------------------------
			lBtn = new AgentChangeButton("Delete", lInfo.getNodeID(), lInfo.getHostname());

			// Delete buttons use the three-argument constructor and carry no size field.
			lCell = lComponentGrid.add(lColIdx++, lRowIdx, lBtn);

			lCell.setHorizontalAlignment(4);
			lCell.setBackground(lCurrentRowColor);

		}

		_oAgentContainer.add(new Label("(Add Agents)"));
		_oAgentContainer.add(Filler.createVerticalStrut(2));
		_oAgentContainer.add(_oAgentChooser);

		_oAgentContainer.add(Filler.createVerticalStrut(5));

	
		// The chooser's items are rebuilt on every redraw, so an agent that was just linked or
		// unlinked drops out of the list or appears in it.
		populateAddAgentWidget(lPartId);
	
		_oAgentContainer.add(lComponentGrid);
	
		_oAgentContainer.add(Filler.createVerticalStrut(20));
	}


	/**
	 * Generate Add Agent Widget
	 */
	private void populateAddAgentWidget(long iPartitionId)
		throws ServerTxException
	{
		AgentAccess lAgentAccess = new AgentAccess();

		// Only agents not yet linked to this partition are offered for adding.
		List lList = lAgentAccess.getAvailableAgentsNotAssociatedToPartitionDB(iPartitionId);
	
		_oAvailAgentIDs = new long[lList.size()];
		// The display array has one extra leading slot for the placeholder. With two available
		// agents, the ID array has length 2 and the display array length 3, and display entries
		// [1] and [2] pair with IDs [0] and [1].
		_oAvailAgentDisplay = new String[lList.size() + 1];

		// The placeholder text depends on whether any agent is available; when none is, the
		// placeholder is the only item.
		if (lList.size() > 0)
		{
			_oAvailAgentDisplay[0] = "-- Select Agent --"; 
		}
		else
		{
			_oAvailAgentDisplay[0] = "-- No Agents Available --"; 
		}
	
		int lIdx = 0;
	
		for (Iterator<AgentInfo> lIShow = lList.iterator(); lIShow.hasNext(); )		// generate list of available agents
		{
			AgentInfo lInfo = lIShow.next();
	
			_oAvailAgentIDs[lIdx] = lInfo.getNodeID();
			_oAvailAgentDisplay[lIdx + 1] = lInfo.getHostname();
	
			lIdx++;
		}
	
		DefaultSelectFieldModel lModel = 
			new DefaultSelectFieldModel(_oAvailAgentDisplay);
	
		// Setting a new model replaces the chooser's previous items.
		_oAgentChooser.setModel(lModel);	
	}

	/**
	 * Class used for removing/updating an agent used by a partition.
	 */
	class AgentChangeButton extends PushButton implements ActionListener
	{
		/** Holds Node id for Agent Change button. */
		private long __idNode = -1;
		
		/** Holds Node id's hostname. */
		private String __stAgentHostname;
	
		/** Holds Update text field attached to button (optional). */
		private TextField _oUpdateTextField = null;

		/**
		 * Empty constructor (should not be invoked).
		 */
		private AgentChangeButton()
		{
		}

		/**
		 * Constructor used to create button widget. 
		 */
		AgentChangeButton(String iLabel, long iNodeId, String iAgentHostname)
		{
			super(iLabel);
	
			__idNode = iNodeId;
	
			__stAgentHostname = iAgentHostname;
	
			// The button handles its own clicks; as an inner class, its handler reaches the
			// panel's labels and redraw methods directly.
			addActionListener(this);			// turn on event listener
		}

		/**
		 * Constructor used to create button widget. 
		 */
		AgentChangeButton(String iLabel, long iNodeId, String iAgentHostname, TextField iTextField)
		{
			// This form is used for the Update buttons, whose handler reads the attached size
			// field.
			super(iLabel);
	
			__idNode = iNodeId;
	
			__stAgentHostname = iAgentHostname;
	
			_oUpdateTextField = iTextField;
	
			addActionListener(this);			// turn on event listener
		}

		/**
		 * Retreive hook to node id.
		 */
		public long getNodeID()
		{
			return __idNode;
		}
	
		/**
		 * Retreive Node hostname.
		 */
		public String getHostname()
		{
			return __stAgentHostname;
		}
	
		/**
		 * Listen for button actions. 
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (_oError2Msg.isVisible())		// remove error message
			{
				_oError2Msg.setVisible(false);
			}
	
			_oStatus2Label.hide();
	
			if (_oError2Msg.isVisible())		// remove error message
			{
				_oError2Msg.setVisible(false);
			}
	
			_oStatus2Label.hide();
	
			// The action is chosen by the button's label text, so the labels given in
			// generateAgentContent must be exactly "Delete" or "Update".
			if ( getText().equals("Delete") )
			{
				AgentAccess lAgentAccess = new AgentAccess();
	
				try
				{
					long lPartId = Long.parseLong(_oJpIdLabel.getText());
	
					// Result 0 counts as success, and 1 and 2 are shown as the warnings below; the
					// tables are redrawn first in every case.
					int lResult = lAgentAccess.deleteAgentPartitionTX(__idNode, __stAgentHostname, lPartId);
	
					_oGridContent.removeAll();
	
					generateGridContent();
					generateAgentContent();
	
					if (lResult == 0)
						_oStatus2Label.show();
					else if (lResult == 1)
					{
						AppLog.logMsgWarn(_oError2Msg, "Not able to delete Agent: Agent still has jobs running on it");
					}
					else if (lResult == 2)
					{
						AppLog.logMsgWarn(_oError2Msg, "Not able to delete Agent: Disable Agent (from Agent tab) before you can remove it");
					}
				}
				catch (ServerTxException ex)
				{
					AppLog.logMsg(_oError2Msg, ex);
				}
			}
			else if ( getText().equals("Update") )
			{
				int lSize = 0; 
				long lPartId = Long.parseLong(_oJpIdLabel.getText());
					
				AgentAccess lAgentAccess = new AgentAccess();

				try
				{
					// Negative sizes become 0, and non-numeric text becomes 1.
					lSize = Integer.parseInt(_oUpdateTextField.getText());
					
					if (lSize < 0)
					{
						lSize = 0;
					}
				}
				catch (NumberFormatException ex)
				{
					lSize = 1;
				}
	
				try
				{
					// The size applies only to this agent's link with the partition shown in the
					// ID label.
					lAgentAccess.updateAgentPartitionSizeTX(__idNode, __stAgentHostname, lPartId, lSize);
	
					_oGridContent.removeAll();
	
					generateGridContent();
					generateAgentContent();
	
					_oStatus2Label.show();
				}
				catch (ServerTxException ex)
				{
					AppLog.logMsg(_oError2Msg, ex);
				}
			}
		}
	}

	/**
	 * Select field used for enabling/disabling an agent for a partition.
	 */
	class AgentSelectField extends SelectField implements ActionListener
	{
		/** Holds Node id for Agent Change rej. */
		private long __idNode = -1;
		
		/** Holds Node id's hostname. */
		private String __stAgentHostname;

		/**
		 * Empty constructor (should not be invoked).
		 */
		private AgentSelectField()
		{
		}
	
		/**
		 * Constructor used to create widget. 
		 */
		@SuppressWarnings("unused")
		AgentSelectField(Object[] iSelectionModel, long iNodeId, String iAgentHostname)
		{
			super(iSelectionModel);
	
			__idNode = iNodeId;
	
			__stAgentHostname = iAgentHostname;
	
			// The chooser handles its own selection events, using the node ID and hostname
			// captured when its row was drawn.
			addActionListener(this);			// turn on event listener
		}
		
		/**
		 * Retreive hook to node id.
		 */
		public long getNodeID()
		{
			return __idNode;
		}
	
		/**
		 * Retreive Node hostname.
		 */
		public String getHostname()
		{
			return __stAgentHostname;
		}
	
		/**
		 * Listen for value changes. 
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (_oError2Msg.isVisible())		// remove error message
			{
				_oError2Msg.setVisible(false);
			}
	
			_oStatus2Label.hide();
	
			if (_oError2Msg.isVisible())		// remove error message
			{
				_oError2Msg.setVisible(false);
			}
	
			_oStatus2Label.hide();
	
			AgentAccess lAgentAccess = new AgentAccess();
	
			try
			{
				boolean lEnabled = true; 
				
				// Index 0 ("Enabled") sends true, and index 1 ("Disabled") sends false.
				if (getSelectedIndex() == 0)
					lEnabled = true; 
				else
					lEnabled = false; 
	
				long lPartId = Long.parseLong(_oJpIdLabel.getText());
	
				// No baseline is kept here, unlike the panel's status choosers, so every selection
				// event sends the chosen state.
				lAgentAccess.updateAgentPartitionStateTX(__idNode, __stAgentHostname, lPartId, lEnabled);
	
				//------------------------------------
				// Refresh view so that user can see changes
				//------------------------------------
				_oGridContent.removeAll();
	
				// The tables are rebuilt from the server, so the chooser shows the state that was
				// stored.
				generateGridContent();
				generateAgentContent();
	
				_oStatus2Label.show();
			}
			catch (ServerTxException ex)
			{
				AppLog.logMsg(_oError2Msg, ex);
			}
		}
	}


}
