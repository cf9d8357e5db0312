/*
 * Builds a dashboard panel that lists each partition with its running-job count, processing state,
 * queued-job count and, when scheduling is per partition, its scheduling state and scan-path
 * count, plus optional per-agent sub-rows. Cells in that grid are ViewButton links that either
 * switch the owning JobProcPanelTab to its edit view or open popups. Running-job popups are
 * WindowActionAdapter instances, and queue popups are QueuePopupWindow instances; each kind is
 * kept in its own KeyValueLinkedList and capped by MAX_JP_POPUP or MAX_QUEUE_POPUP. The
 * constructor lays out the fixed controls and then calls updateUI. Afterwards selectionChange
 * reloads the grid only when setDirty has been called, while the Refresh button and the details
 * checkbox rebuild it at once. Every rebuild empties _oGridContainer before calling
 * generateJPHighLevelStatusInfo, so the old grid is replaced rather than stacked.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.ConfirmButton;
import echopoint.PushButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nextapp.echo.Button;
import nextapp.echo.CheckBox;
import nextapp.echo.Color;
import nextapp.echo.Container;
import nextapp.echo.ContentPane;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.Window;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;
import nextapp.echo.event.WindowEvent;
import nextapp.echo.event.WindowListener;

import dranovel.common.util.Debug;
import dranovel.jobserver.access.AgentAccess;
import dranovel.jobserver.access.AgentContainerException;
import dranovel.jobserver.access.AgentServerStateException;
import dranovel.jobserver.access.DomainProcAccess;
import dranovel.jobserver.access.QueueAccess;
import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.access.ServerAccess;
import dranovel.jobserver.access.ServerStateException;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.WSStateException;
import dranovel.jobserver.core.flow.AgentInfo;
import dranovel.jobserver.core.flow.WbMgrInfo;
import dranovel.jobserver.core.flow.WbState;
import dranovel.jobserver.core.flow.WbStateInfo;
import dranovel.jobserver.util.EJobServerProxy;
import dranovel.jobserver.util.KeyValueLinkedList;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.jobserver.webapp.common.NameValueLabel;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.SelectableViewListener;

/**
 * The panel handles its own buttons and checkbox through actionPerformed, and its tab host through
 * selectionChange, which is the SelectableViewListener callback.
 */
public class JobProcViewPanel extends Panel implements ActionListener,SelectableViewListener {
  //-------------------------------------------------------
  // link button that opens a partition edit view or a popup window
  class ViewButton extends Button implements ActionListener
  {
      /**
       * These action types pick the branch taken in actionPerformed; each constructor overload
       * fixes exactly one of them.
       */
      public final static int POPUP_WINDOW_JP_DETAIL = 1;
      public final static int POPUP_WINDOW_Q_DETAIL = 2;
      public final static int WINDOW_JP_EDIT = 3;
      public final static int POPUP_WINDOW_JP_AGENT_DETAIL = 4;

      /**
       * The partition id is the key used for queue popups and part of the key for running-job
       * popups, so two buttons for the same partition reuse the same popup slot.
       */
      private long _lPartitionId = -1;
      private int  _iActionType = POPUP_WINDOW_JP_DETAIL;
      private String _stPartitionName = null;
      private String _stAgentName = null;
      /**
       * The agent id defaults to -9 and is overwritten only by the five-argument constructor, so
       * it takes part in popup keys and grid lookups only for agent rows.
       */
      private  long   _lAgentId = -9;

      private  ViewButton()
      {
      }

      /**
       * The (name, id) overload makes the partition-name link in edit mode; clicking it opens the
       * edit view. Its tooltip shows the id, for example "Edit Partition [ID: 12]".
       */
      ViewButton(String stPartitionName, long lPartitionId)
      {
          super(stPartitionName);
          _iActionType = WINDOW_JP_EDIT;
          _lPartitionId = lPartitionId;
          _stPartitionName = stPartitionName;
          this.setForeground(Color.BLUE);
          this.addActionListener(this);
          setToolTipText("Edit Partition ["+"ID: " + lPartitionId+"]");
          this.setFont(LookFeel.LINK_TEXT);
      }
      /**
       * The (id, count, name) overload shows the queued-job count as its label. The argument order
       * is what tells it apart from the (name, id, label) overload used for running jobs.
       */
      ViewButton(long lPartitionId,  long lCount, String stPartitionName)
      {
          super(String.valueOf(lCount));
          _iActionType = POPUP_WINDOW_Q_DETAIL;
          _lPartitionId = lPartitionId;
          _stPartitionName = stPartitionName;
          this.setForeground(Color.BLUE);
          this.addActionListener(this);
          setToolTipText("View Queued Jobs");
          this.setFont(LookFeel.LINK_TEXT);
      }
      /**
       * The (name, id, label) overload opens the running-jobs popup for a whole partition; the
       * label is the "running / max" text built in generateJPHighLevelStatusInfo.
       */
      ViewButton( String stPartitionName, long lPartitionId,  String stLabel)
      {
          super(stLabel);
          _iActionType = POPUP_WINDOW_JP_DETAIL;
          _lPartitionId = lPartitionId;
          myInit();
          setToolTipText("View Running Jobs");
          _stPartitionName = stPartitionName;
      }
      /**
       * The five-argument overload opens the running-jobs popup limited to one agent in one
       * partition; the hostname goes into the window title and is passed on to the agent job
       * lookup.
       */
      ViewButton( String stPartitionName, long lPartitionId, String stAgentName, long lAgentId, String stLabel)
      {
          super(stLabel);
          _iActionType = POPUP_WINDOW_JP_AGENT_DETAIL;
          _lPartitionId = lPartitionId;
          myInit();
          setToolTipText("View Running Jobs");
          _stPartitionName = stPartitionName;
          _stAgentName = stAgentName;
          _lAgentId = lAgentId;
      }

      public long getPartitionId() { return _lPartitionId; }
      public String getPartitionName() { return _stPartitionName; }
      public int getActionType()  {return _iActionType; }
      public String getAgentName() { return _stAgentName; }
      public long getAgentId() { return _lAgentId; }

      /**
       * myInit gives a button the link look, and it registers the button as its own listener so
       * clicks reach ViewButton.actionPerformed.
       */
      private void myInit()
      {
          this.setForeground(Color.BLUE);
          this.setFont(LookFeel.LINK_TEXT);
          this.addActionListener(this);

      }

      /**
       * Synchronized on the button. Each popup branch opens a fresh popup for its key, closing any
       * earlier one still open for that key. If the shared list then holds more entries than its
       * cap, the first entry is removed and its window closed. With MAX_JP_POPUP at 2, opening a
       * third distinct partition pops the first entry.
       */
      public  synchronized  void actionPerformed(ActionEvent e)
      {
          if (_iActionType == POPUP_WINDOW_Q_DETAIL )
          {
              // Queue popups are looked up by the partition id alone, so one slot exists per
              // partition.
              QueuePopupWindow poQueuePopupWindow = _oQueuePopupWindowMap.get(_lPartitionId);
              if (poQueuePopupWindow == null)
                  {
                      // new one
                         poQueuePopupWindow = new QueuePopupWindow(_oAppInstance, getMainApp(), _lPartitionId, _stPartitionName, _bEditMode);
                      _oQueuePopupWindowMap.add(_lPartitionId, poQueuePopupWindow );
                  }
                  else
                  {
                      // already in map? close and open a new one
                        if (!poQueuePopupWindow.isWindowClosed())
                            poQueuePopupWindow.closeWindow();
                        // Even when a queue popup is already recorded for this partition, a new
                        // window is built so that it shows current queue contents; the stale one
                        // is closed first if still open.
                        poQueuePopupWindow = new QueuePopupWindow(_oAppInstance, getMainApp(), _lPartitionId, _stPartitionName, _bEditMode);
                        _oQueuePopupWindowMap.add(_lPartitionId, poQueuePopupWindow );
                  }
              // The cap test runs after the add, so the list briefly holds MAX_QUEUE_POPUP + 1
              // entries before the first is evicted.
              if (_oQueuePopupWindowMap.size() > MAX_QUEUE_POPUP)
                  {
                      QueuePopupWindow poQPW = _oQueuePopupWindowMap.removeFirst();
                      if (poQPW != null)
                        if (!poQPW.isWindowClosed())
                            poQPW.closeWindow();
                  }
          }
          else if (_iActionType == ViewButton.WINDOW_JP_EDIT )
          {
              // send the selected jp back to the main panel and switch
              // over to the Jp Edit.
              _oJobProcMain.setSelectedJP(_lPartitionId);
              // The partition id is handed over before the view switch so the edit view can open
              // on that partition; the view name string must match one known to JobProcPanelTab.
              _oJobProcMain.selectView("Edit Partitions");
          }
          else if (_iActionType == POPUP_WINDOW_JP_DETAIL )
          {
               WindowActionAdapter _oWindowActionAdapter = null;
               // Whole-partition popups use keys of the form "P-12", which cannot clash with the
               // "PA-" keys of agent popups.
               String stWaKey = "P-"+_lPartitionId;
               _oWindowActionAdapter =
                          _oWindowActionAdapterMap.get(stWaKey);

              if (_oWindowActionAdapter == null )
              {
                  _oWindowActionAdapter = new WindowActionAdapter();
                  _oWindowActionAdapterMap.add(stWaKey, _oWindowActionAdapter);
              }
              else
              {
                 // close the old window and open a new one.
                _oWindowActionAdapter.closeWindow();
                // closeWindow above is null-safe, so this path works whether or not the old popup
                // is still showing; the new adapter then takes the key.
                _oWindowActionAdapter = new WindowActionAdapter();
                _oWindowActionAdapterMap.add(stWaKey, _oWindowActionAdapter);
              }

              // delegate this to the WindowActionAdapter
              _oWindowActionAdapter.actionPerformed(e);

              // Here eviction uses the shared adapter list, so whole-partition and agent popups
              // count against the same MAX_JP_POPUP limit.
              if (_oWindowActionAdapterMap.size() > MAX_JP_POPUP)
              {
                  // remove the oldest and close the window too.
                  WindowActionAdapter poAdapter = _oWindowActionAdapterMap.removeFirst();
                  if (poAdapter != null)
                      if (!poAdapter.isWindowClosed())
                        poAdapter.closeWindow();
                  
              }
          }
          else if (_iActionType == POPUP_WINDOW_JP_AGENT_DETAIL )
          {
                   WindowActionAdapter _oWindowActionAdapter = null;
                   // The partition and agent ids are joined with a separator: partition 12
                   // with agent 3 gives "PA-12-3".
                   String stWaKey = "PA-"+_lPartitionId+"-"+_lAgentId;
                   _oWindowActionAdapter =
                              _oWindowActionAdapterMap.get(stWaKey);

                  // This branch mirrors the partition branch, except that it tests isWindowClosed
                  // before closing; both branches end with a new adapter under the key.
                  if (_oWindowActionAdapter == null )
                  {
                      _oWindowActionAdapter = new WindowActionAdapter();
                      _oWindowActionAdapterMap.add(stWaKey, _oWindowActionAdapter);
                  }
                  else
                  {
                        if (!_oWindowActionAdapter.isWindowClosed())
                            _oWindowActionAdapter.closeWindow();
                        _oWindowActionAdapter = new WindowActionAdapter();
                        _oWindowActionAdapterMap.add(stWaKey, _oWindowActionAdapter);
                  }

                  // delegate this to the WindowActionAdapter
                  _oWindowActionAdapter.actionPerformed(e);

                  if (_oWindowActionAdapterMap.size() > MAX_JP_POPUP)
                  {
                      // remove the oldest and close the window too.
                      WindowActionAdapter poAdapter = _oWindowActionAdapterMap.removeFirst();
                      if (poAdapter != null)
                          if (!poAdapter.isWindowClosed())
                            poAdapter.closeWindow();

                  }
              }
          }
  }

    //-------------------------------------------------------
    // class to represent a KillButton button
    class KillButton extends ConfirmButton
    {
       /**
        * These three values are read back by WindowActionAdapter when the confirmed kill arrives;
        * a null agent name sends the kill to the partition rather than to an agent.
        */
       private long _lPartitionId = -1;
       private long _lRunId = -1;
       private String _stAgentName = null;

       private  KillButton(){}

       KillButton(ActionListener poListener, long lPartitionId, long lRunId)
       {
         super("kill");
         _lPartitionId = lPartitionId;
         _lRunId = lRunId;
         // The ConfirmButton shows this text for confirmation; the action is expected to fire only
         // after the user confirms.
         this.setMessage("Confirm killing this Job? Note that a job will only be terminated when it reaches a checkpoint, performs a logging call, or completes a Tasklet processing stage, so it may not respond immediately to this request.");
         // WindowActionAdapter matches on this command string to route the event to killJob, so
         // the string must stay in step with that check.
         this.setActionCommand("kill_job");
         this.addActionListener(poListener);
       }

       /**
        * The agent-name overload is used for jobs whose agent id is zero or more, and it makes
        * killJob go through AgentAccess by hostname.
        */
       KillButton(ActionListener poListener, long lPartitionId, long lRunId, String stAgentName )
       {
         this(poListener, lPartitionId, lRunId);
         _stAgentName = stAgentName;
       }
       public long getPartition()
       {
         return _lPartitionId;
       }

       public long getRunId()
       {
         return _lRunId;
       }

       public String getAgentname()
       {
         return _stAgentName;
       }
    }

    // -------------------------------------------------------
    class WindowActionAdapter  implements ActionListener, WindowListener {
       	/**
       	 * One adapter owns one popup window. It keeps the partition and agent ids it shows, and
       	 * the window's container tree, so that Refresh and Kill can rebuild the grid in place.
       	 */
       	private long     _lCurrentJpId = -2;
       	private  long    _lAgentId = -5;
        private Window    _oJpDetailPopup = null;
        private ContentPane _oTopPopupContentPane = null;
        private Container    _oPopupGridContainer = null;
        /**
         * The ViewButton that last opened or retargeted this popup is kept because
         * generateJpJobGrid and killJob read the action type, partition name and agent from it.
         */
        private ViewButton button = null;

        /**
         * Errors from job lookups and kills are written into this label inside the popup, not into
         * the panel's own error label.
         */
        private Label _oErrorMsg = new Label();
        private Map<String, WindowActionAdapter> _oWindowActionAdapterMap = null;

       	private NameValueLabel _oTitle = new NameValueLabel();
        public WindowActionAdapter()
        {

        }
      	/**
      	 * Dispatch is by source first: a ViewButton event opens or retargets the popup. After
      	 * that, action commands from the popup's own Refresh, Close and kill buttons are matched.
      	 */
      	public  synchronized  void actionPerformed(ActionEvent e) {

           // clear the error display
          if (_oErrorMsg.isVisible())
              _oErrorMsg.setVisible(false);

           // show (popup) the running jobs of the selected partition
            if ( (e.getSource()) instanceof ViewButton) {
                button = (ViewButton)e.getSource();
                if (button.getActionType() == ViewButton.POPUP_WINDOW_JP_DETAIL
                   || button.getActionType() == ViewButton.POPUP_WINDOW_JP_AGENT_DETAIL
                   )
                {
                    // First use builds the window 600 by 550, fills its content pane in order with
                    // the grid container, the hidden error label, a spacer, and Close and Refresh
                    // buttons. The adapter is registered as the window's listener so closing can
                    // reset it.
                    if (_oJpDetailPopup == null) {
                        // create a new set
                        _lCurrentJpId = button.getPartitionId();
                        _lAgentId = button.getAgentId();
                        if (button.getActionType() == ViewButton.POPUP_WINDOW_JP_DETAIL)
                          _oJpDetailPopup = new Window("Partition: " + button.getPartitionName());
                        else
                          _oJpDetailPopup = new Window("Partition/Agent: " +
                              button.getPartitionName() + "/"  + button.getAgentName()   );

                        _oJpDetailPopup.setDefaultCloseOperation(3);
                        _oJpDetailPopup.setVisible(true);
                        _oJpDetailPopup.addWindowListener(this);
                        _oJpDetailPopup.setWidth(600);
                        _oJpDetailPopup.setHeight(550);
                        _oTopPopupContentPane = new ContentPane();
                        _oJpDetailPopup.setContent(_oTopPopupContentPane);
                        _oTopPopupContentPane.setBackground(LookFeel.APP_BG_COLOR);
                        _oPopupGridContainer = new Container();
                        _oTopPopupContentPane.add(_oPopupGridContainer);
                        _oTopPopupContentPane.add(_oErrorMsg);
                        _oErrorMsg.setVisible(false);

                        // The grid is generated before the buttons are added, so it sits in
                        // _oPopupGridContainer, which was placed ahead of the error label.
                        generateJpJobGrid();

                        PushButton pbRefresh = new PushButton("Refresh");
                        pbRefresh.setActionCommand("job_refresh");
                        pbRefresh.addActionListener(this);
                        PushButton pbClose = new PushButton("Close");
                        pbClose.setActionCommand("job_close");
                        pbClose.addActionListener(this);
                        _oTopPopupContentPane.add(Filler.createVerticalStrut(20));
                        _oTopPopupContentPane.add(pbClose);
                        _oTopPopupContentPane.add(pbRefresh);
                        // Adding the window to the application instance is what makes the popup
                        // appear for this user session.
                        _oAppInstance.addWindow(_oJpDetailPopup);
                    }
                    else {
                     // If the window still exists, it is retargeted instead of rebuilt: the title
                     // follows the same partition or partition/agent format as on creation.
                     if (button.getActionType() == ViewButton.POPUP_WINDOW_JP_DETAIL)
                           _oJpDetailPopup.setTitle("Partition: " + button.getPartitionName());
                     else
                           _oJpDetailPopup.setTitle("Partition/Agent: " +
                                   button.getPartitionName() + "/"  + button.getAgentName());

                      // The ids are updated only when they differ, but the grid is regenerated
                      // either way, so a repeat click still refreshes the job list.
                      if (button.getPartitionId() != _lCurrentJpId ||
                              button.getAgentId() != _lAgentId )
                      {
                         _lCurrentJpId = button.getPartitionId();
                         _lAgentId = button.getAgentId();
                      }
                      // Clearing the container first matters because generateJpJobGrid adds both
                      // the title and a new grid; without it each refresh would append another
                      // copy.
                      _oPopupGridContainer.removeAll();
                      generateJpJobGrid();
                      _oJpDetailPopup.toFront();
                    }
                }
            }
            else if (e.getActionCommand().equals("job_refresh") ) {
                // Refresh reloads the job list for the same partition and agent from the current
                // button.
                _oPopupGridContainer.removeAll();
                generateJpJobGrid();
            }
            else if (e.getActionCommand().equals("job_close") ) {
               // Close goes through userClose, as closeWindow does, rather than just hiding the
               // window.
               _oJpDetailPopup.userClose();
            }
            else if (e.getActionCommand().equals("kill_job") ) {
              // A kill_job event comes from a KillButton, whose stored run id and agent name
              // decide where the kill is sent.
              KillButton b = (KillButton)e.getSource();
              killJob(b.getRunId(), b);

              // The grid is rebuilt after the kill request so the row can show its "Kill Pending"
              // state if the server reports it.
              _oPopupGridContainer.removeAll();
              generateJpJobGrid();
            }
        }
        /**
         * After closeWindow the window field is null, so isWindowClosed reports true and a later
         * closeWindow does nothing.
         */
        public void closeWindow()
        {
           if (_oJpDetailPopup != null)
           {
               _oJpDetailPopup.userClose();
               _oJpDetailPopup = null;
           }

        }
        /**
         * "Closed" here means only that this adapter holds no window; it becomes true after
         * closeWindow or windowClosing.
         */
        public boolean isWindowClosed()
		{
		  if (_oJpDetailPopup == null)
			return true;
		  else
			return false;
		}

        /**
         * The kill request carries the current user's name. Failures are reported in the popup's
         * error label: a transaction error is logged as is, and agent state errors become short
         * messages.
         */
        private void killJob(long lRunId, KillButton b)
        {
          Debug.print_1("killJob(): enter: hostname="+button.getAgentName(), this );
          DomainProcAccess poProcAccess = new DomainProcAccess();
          // A KillButton made without a hostname belongs to a job with a negative agent id, so it
          // is killed through the partition using the adapter's current partition id.
          if (b.getAgentname() == null )
          {
            try {
              poProcAccess.killRunningJob(_lCurrentJpId, lRunId,
                      _oAppInstance.getUser().getName());
            }
            catch(ServerTxException e)
            {
              AppLog.logMsg(_oErrorMsg, e);
            }
          }
          else
          {
             // kill job running in agent
             try {
              // Agent jobs are killed by hostname and run id; the partition id is not passed on
              // this path.
              AgentAccess poAgentAccess = new AgentAccess();
              Debug.print_1("killJob(): killing agent/partition job hostname="+button.getAgentName(), this );
              poAgentAccess.killRunningJob(b.getAgentname(), lRunId, _oAppInstance.getUser().getName());
            }
            catch(ServerTxException e)
            {
              AppLog.logMsg(_oErrorMsg, e);
            }
          	catch(WSStateException e)
          	{
              // Both the WSStateException and the AgentContainerException are shown to the user as
              // the agent not responding.
              AppLog.logMsgError(_oErrorMsg, "Agent Server not responding");
          	}
          	catch(AgentContainerException e)
          	{
            	AppLog.logMsgError(_oErrorMsg, "Agent Server not responding");
          	}
          	catch(AgentServerStateException e)
          	{
            	// An AgentServerStateException is reported as an idle agent with no jobs running.
            	AppLog.logMsgError(_oErrorMsg, "Agent Server is Idle: No jobs running");
          	}
          }
        }
        public  void windowClosed(WindowEvent e) {
        }

        /**
         * When the window is closing, the adapter drops its window and containers, so
         * isWindowClosed becomes true and a later click builds a fresh window.
         */
        public  void windowClosing(WindowEvent e)
        {
            _oJpDetailPopup = null;
            resetComponents();
        }
        public  void windowOpened(WindowEvent e) {}

        /**
         * Only the container references are cleared; the title and error labels are kept for reuse
         * by the next window.
         */
        private void resetComponents() {
            _oTopPopupContentPane = null;
            _oPopupGridContainer = null;
        }

        /**
         * Builds one grid of running jobs and adds it, after a title label, into
         * _oPopupGridContainer. The caller must clear that container first. Row 0 is a title
         * spanning six columns, row 1 is the headers, and each later row is one job, unless a
         * single status row replaces them.
         */
        private void generateJpJobGrid()
        {

          List poList = null;
          boolean bTxOk = true;
          DomainProcAccess poProcAccess = new DomainProcAccess();
          try {
           // Whole-partition popups list every running job in the partition; agent popups list
           // either the local jobs or those held by the named agent.
           if (button.getActionType() == ViewButton.POPUP_WINDOW_JP_DETAIL)
            {
                poList = poProcAccess.getAllRunningJobListRO(_lCurrentJpId);
            }
            else
            {
             // Agent-side failures are caught here and leave poList null, which shows "(Server Not
             // Responding)". A ServerTxException still reaches the outer catch.
             try {
                 // An agent id of -77 selects the local running-job list instead of a call to the
                 // named agent.
                 if (button.getAgentId() == -77 )
                   poList = poProcAccess.getLocalRunningJobListRO(_lCurrentJpId);
                 else
                   poList = poProcAccess.getRunningListFromAgentPartitionRO(_lCurrentJpId, button.getAgentName(), button.getAgentId());
              }
              catch( WSStateException wse)
              {
              }
              catch(AgentContainerException e)
              {
              }
              catch( AgentServerStateException e)
              {
              }
            }
          }
          catch(ServerTxException e)
          {
            // A failed transaction is kept in bTxOk so the grid shows "(JobServer Not Running)"
            // instead of treating the null list as an unresponsive server.
            bTxOk = false;
            AppLog.logMsg(_oErrorMsg,  e);
          }

          Grid poGrid = new Grid();
          poGrid.setCellMargin(5);
          poGrid.setBorderSize(1);


          Color oColor = null;
          WbStateInfo poWbStateInfo = null;
          boolean bEvenRow = true;
          Label poLbl = null;
          Grid.Cell cell = null;

          int iStart = 0;
          int iGridRow = 0;

          // The name/value title above the grid and the grid's own title both follow the popup
          // type, so one method serves both popup kinds.
          if (button.getActionType() == ViewButton.POPUP_WINDOW_JP_AGENT_DETAIL )
          {
              _oTitle.setName("Partition/Agent:");
              _oTitle.setText(button.getPartitionName() + " / " + button.getAgentName());
            _oPopupGridContainer.add(_oTitle);

            cell = poGrid.add(0, 0, new AppTitlePanel("Jobs Running in Partition / Agent"));
            cell.setHorizontalAlignment(4);
          }
          else
          {
              _oTitle.setName("Partition:");
              _oTitle.setText(button.getPartitionName());
              _oPopupGridContainer.add(_oTitle);
             cell = poGrid.add(0, 0, new AppTitlePanel("Jobs Running in Partition"));
             cell.setHorizontalAlignment(4);
          }
          // The title cell spans six columns so it covers the widest header row, which has name,
          // id, run id, date, JVM and Action columns.
          cell.setColumnSpan(6);
          cell.setInsets(new Insets(10));

          // iStart numbers the header columns from 0 upwards; columns that are switched off shift
          // the later ones left.
          iGridRow++;
          cell = poGrid.add(iStart++, iGridRow, new Label("Job Name"));
          cell.setBackground(LookFeel.TABLE_HEADER_COLOR);
          cell.setHorizontalAlignment(4);
          cell.setFont(LookFeel.TABLE_HEADER_FONT);

          cell = poGrid.add(iStart++, iGridRow, new Label("Job ID"));
          cell.setBackground(LookFeel.TABLE_HEADER_COLOR);
          cell.setHorizontalAlignment(4);
          cell.setFont(LookFeel.TABLE_HEADER_FONT);

          cell = poGrid.add(iStart++, iGridRow, new Label("Run Id"));
          cell.setBackground(LookFeel.TABLE_HEADER_COLOR);
          cell.setHorizontalAlignment(4);
          cell.setFont(LookFeel.TABLE_HEADER_FONT);

          cell = poGrid.add(iStart++, iGridRow, new Label("Start Date"));
          cell.setBackground(LookFeel.TABLE_HEADER_COLOR);
          cell.setHorizontalAlignment(4);
          cell.setFont(LookFeel.TABLE_HEADER_FONT);

          cell = poGrid.add(iStart++, iGridRow, new Label("JVM"));
          cell.setBackground(LookFeel.TABLE_HEADER_COLOR);
          cell.setHorizontalAlignment(4);
          cell.setFont(LookFeel.TABLE_HEADER_FONT);

          // not shown in the standard product
          if (!ResourceFactory.getInstance().getMuftah().isStandardProduct())
          {
          	cell = poGrid.add(iStart++, iGridRow, new Label("Agent"));	
          }
          cell.setBackground(LookFeel.TABLE_HEADER_COLOR);
          cell.setHorizontalAlignment(4);
          cell.setFont(LookFeel.TABLE_HEADER_FONT);

          // The Action column and the kill buttons appear only in edit mode, so read-only views
          // cannot kill jobs.
          if (_bEditMode)
          {
              cell = poGrid.add(iStart++, iGridRow, new Label("Action"));
              cell.setBackground(LookFeel.TABLE_HEADER_COLOR);
              cell.setHorizontalAlignment(4);
              cell.setFont(LookFeel.TABLE_HEADER_FONT);
          }

          // At most one status row is shown, chosen in order: transaction failure first, then a
          // null list, then an empty list.
          if (!bTxOk  )
          {
            iGridRow++;
            poLbl = new Label("(JobServer Not Running)");
            poLbl.setForeground(Color.BLUE);
            cell = poGrid.add(0, iGridRow, poLbl);
            cell.setColumnSpan(3);
            cell.setInsets(new Insets(10));
          }
          else if (poList == null)
          {
              // A null list with no transaction error means the agent lookup failed in the nested
              // try above.
              iGridRow++;
              poLbl = new Label("(Server Not Responding)");
              poLbl.setForeground(Color.BLUE);
              cell = poGrid.add(0, iGridRow, poLbl);
              cell.setColumnSpan(3);
              cell.setInsets(new Insets(10));
          }
          else if (poList.size() == 0)
          {
            // An empty list is a normal answer and gets its own message rather than an empty grid.
            iGridRow++;
            poLbl = new Label("(No Jobs Running)");
            poLbl.setForeground(Color.BLUE);
            cell = poGrid.add(0, iGridRow, poLbl);
            cell.setColumnSpan(2);
            cell.setInsets(new Insets(10));
          }
          else
          {
            Iterator  poIterator = poList.iterator();

            while (  poIterator.hasNext() )
            {
              // The rows alternate colors starting with the even color; for example, jobs one, two
              // and three get even, odd and even.
              iGridRow++;

              // alternate table row colors
              if (bEvenRow)
              {
                oColor = _oEvenColor;
                bEvenRow = false;
              }
              else
              {
                oColor = _oOddColor;
                bEvenRow = true;
              }

              // iStart is reset so each job row starts at column 0, lining up with the headers.
              iStart = 0;

              poWbStateInfo = (WbStateInfo)poIterator.next();

              cell = poGrid.add(iStart++, iGridRow, new Label(poWbStateInfo.getName()));
              cell.setHorizontalAlignment(4);
              cell.setBackground(oColor);

              cell = poGrid.add(iStart++, iGridRow, new Label(String.valueOf(poWbStateInfo.getJobId())));
              cell.setHorizontalAlignment(4);
              cell.setBackground(oColor);

              cell = poGrid.add(iStart++, iGridRow, new Label(String.valueOf(poWbStateInfo.getRunId())));
              cell.setHorizontalAlignment(4);
              cell.setBackground(oColor);

              // The start date is formatted with the panel's shared pattern: abbreviated month,
              // day, four-digit year and a 12-hour time with an AM/PM marker.
              String stDate = _oDateFormat.format(poWbStateInfo.getStartDate());

              cell = poGrid.add(iStart++, iGridRow, new Label(stDate));
              cell.setHorizontalAlignment(4);
              cell.setBackground(oColor);

              // The JVM column shows "y" for jobs run in an external JVM and is blank otherwise.
              if (poWbStateInfo.isExtJVM())
              	cell = poGrid.add(iStart++, iGridRow, new Label("y"));
              else
              	cell = poGrid.add(iStart++, iGridRow, new Label(""));
              	
              cell.setHorizontalAlignment(4);
              cell.setBackground(oColor);

 			  // not shown in the standard product
              if (!ResourceFactory.getInstance().getMuftah().isStandardProduct())
              {
              	  String stAgent = null;
              	  // Agent ids -1 and -2 are shown as "Primary" and "Secondary"; any other id shows
              	  // the agent's hostname.
              	  if (poWbStateInfo.getAgentId() == -1)
              	  	stAgent = "Primary";
              	  else if (poWbStateInfo.getAgentId() == -2)
              	    stAgent = "Secondary";
              	  else
		   	          stAgent = poWbStateInfo.getAgentHostname();

              	  cell = poGrid.add(iStart++, iGridRow, new Label(stAgent));
              	  cell.setHorizontalAlignment(4);
              	  cell.setBackground(oColor);
              }

              if (_bEditMode)
              {
                  // A job already marked for death gets a plain red "Kill Pending" button with the
                  // requester and time in its tooltip, in place of another kill button.
                  if (poWbStateInfo.isMarkedForDeath())
                  {
                      Button b = new Button("Kill Pending");
                      b.setToolTipText("Requested by: " + poWbStateInfo.getKillUsername() + ", on: " + poWbStateInfo.getKillTime().toString());
                      cell = poGrid.add(iStart++, iGridRow, b);
                      cell.setHorizontalAlignment(4);
                      cell.setForeground(Color.RED);
                  }
                  else  if (poWbStateInfo.getAgentId() < 0 )
                  {
                      // A job with a negative agent id gets a KillButton without a hostname, so
                      // killJob sends its kill through the partition.
                      cell = poGrid.add(iStart++, iGridRow, new KillButton(this, _lCurrentJpId, poWbStateInfo.getRunId() ));
                      cell.setHorizontalAlignment(4);
                  }
                  else
                  {
                      // A job with an agent id of zero or more gets a KillButton carrying its
                      // hostname, so killJob routes the kill to that agent.
                      cell = poGrid.add(iStart++, iGridRow, new KillButton(this, _lCurrentJpId, poWbStateInfo.getRunId(), poWbStateInfo.getAgentHostname() ));
                      cell.setHorizontalAlignment(4);
                  }
                  cell.setBackground(oColor);
              }
            }
          }
          // The grid is added last, after the title label that was added earlier.
          _oPopupGridContainer.add(poGrid);
        }
    }

    /**
     * These caps bound how many popups of each kind stay tracked at once; exceeding one evicts and
     * closes the first tracked popup.
     */
    private static int MAX_QUEUE_POPUP = 2;
    private static int MAX_JP_POPUP  = 2;
    /**
     * The session instance is used to add popup windows and to get the user name sent with kill
     * requests.
     */
    private AuthInstance _oAppInstance = null;
    /**
     * The owning tab receives view switches by name and the partition chosen for editing.
     */
    private JobProcPanelTab _oJobProcMain = null;
    private PushButton  _oRefreshBtn = null;
    private PushButton  _oAddRmvBtn = null;
    private PushButton  _oAdvancedBtn = null;

    /**
     * This container holds only the status grid, so it can be emptied and refilled without
     * touching the buttons and labels around it.
     */
    private Container _oGridContainer = null;

    /**
     * This single format instance is shared by every running-job popup this panel opens.
     */
    private SimpleDateFormat _oDateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm a");
    private Color _oOddColor = LookFeel.ODD_COLOR;
    private Color _oEvenColor = LookFeel.EVEN_COLOR;

    /**
     * Keyed by "P-<partition>" or "PA-<partition>-<agent>". ViewButton relies on removeFirst to
     * pick which popup to evict.
     */
    private KeyValueLinkedList<String, WindowActionAdapter> _oWindowActionAdapterMap =
         new KeyValueLinkedList<String, WindowActionAdapter>();
    /**
     * The panel-level error label shows server errors from refreshes; actionPerformed hides it at
     * the start of each event.
     */
    private Label _oErrorMsg = new Label();
    /**
     * The dirty flag starts true, so the first selectionChange(true) reloads the grid even though
     * the constructor already filled it.
     */
    private boolean _bIsDirty = true;
    /**
     * Queue popups are keyed by partition id; ViewButton uses removeFirst on this list to evict
     * once MAX_QUEUE_POPUP is exceeded.
     */
    private KeyValueLinkedList<Long, QueuePopupWindow> _oQueuePopupWindowMap =
        new KeyValueLinkedList<Long, QueuePopupWindow>();

    /**
     * These footnotes explain the "*" and "**" suffixes that generateJPHighLevelStatusInfo appends
     * to status cells; it also sets their visibility.
     */
    private Label   _oJpMessageLabel = new Label("    * System Job Processing is suspended");
    private Label   _oSchedMessageLabel = new Label("    ** System Job Scheduling is suspended");
    /**
     * Shows the server state message fetched on each grid rebuild.
     */
    private NameValueLabel   _oServerStatusLabel = new NameValueLabel("Scheduling Engine: ");
    /**
     * The full view adds the Add/Remove and Advanced buttons and, with per-partition scheduling,
     * the scan-path column.
     */
    private boolean _bFullUIView = true;
    /**
     * Edit mode turns partition names into edit links, adds kill buttons to job popups, and is
     * passed to each QueuePopupWindow.
     */
    private boolean _bEditMode = true;
    /**
     * When checked, each partition row is followed by one sub-row per agent the partition uses.
     */
    private CheckBox _oShowDetailsBox = new CheckBox ("Show Partition details");

    private JobProcViewPanel()
    {

    }

  // ------------------------------------------------------------------------
  public JobProcViewPanel(AuthInstance poAppInstance, JobProcPanelTab poTabbedPanel,
                               boolean bFullUIView, boolean bEditMode )
  {
    // The flags are stored before any layout runs, because later steps read them, including the
    // updateUI call at the end.
    _bFullUIView = bFullUIView;
    _bEditMode = bEditMode;

    _oJobProcMain = poTabbedPanel;
    _oAppInstance = poAppInstance;
    this.setHorizontalAlignment(2);
    this.add(Filler.createVerticalStrut(5));

    // The main grid stacks the title, a spacer, the status line with checkbox, a spacer and the
    // data grid container in rows 0 to 4 of one column.
    Grid poMainTmpGrid = new Grid();
    this.add(poMainTmpGrid);
    AppTitlePanel penalTitle = new AppTitlePanel("Dashboard");
    penalTitle.setHorizontalAlignment(4);
    Grid.Cell pecellTmp = poMainTmpGrid.add(0, 0, penalTitle);
    pecellTmp.setHorizontalAlignment(4);
    poMainTmpGrid.add(0,1, Filler.createVerticalStrut(15));

    Grid poStatusLabelGrid = new Grid();
    poMainTmpGrid.add(0,2, poStatusLabelGrid);
    Grid.Cell poGridCell = poStatusLabelGrid.add(0,0, _oServerStatusLabel);
    _oServerStatusLabel.setFont(LookFeel.FOOTNOTE_FONT);
    poStatusLabelGrid.add(1,0, Filler.createHorizontalStrut(30));
    poGridCell = poStatusLabelGrid.add(2,0, _oShowDetailsBox);
    poGridCell.setVerticalAlignment(16);
    // In the standard product the details checkbox is hidden and no listener is attached, so agent
    // sub-rows cannot be shown there.
    if (!ResourceFactory.getInstance().getMuftah().isStandardProduct())
	    _oShowDetailsBox.addActionListener(this);
    else
	    _oShowDetailsBox.setVisible(false);
    
    poMainTmpGrid.add(0,3, Filler.createVerticalStrut(10));

    _oGridContainer = new Container();
    poMainTmpGrid.add(0,4, _oGridContainer);

    this.add(Filler.createVerticalStrut(10));

    _oJpMessageLabel.setFont(LookFeel.FOOTNOTE_FONT);
    this.add(_oJpMessageLabel);
    this.add(Filler.createVerticalStrut(3));
    this.add(_oSchedMessageLabel);
    _oSchedMessageLabel.setFont(new Font(Font.ARIAL,2,9));
    // The scheduling footnote is hidden when scheduling is not per partition; if the server call
    // fails, the error is logged and the label stays visible.
    try
    {
		if (!EJobServerProxy.getInstance().isSchedulerPerParition())		
		{
            _oSchedMessageLabel.setVisible(false);
		}
	}
	catch(ServerTxException e)
	{
		AppLog.logMsg(_oErrorMsg, e);
	}
    
    this.add(Filler.createVerticalStrut(20));
    _oRefreshBtn = new PushButton ("Refresh");
    _oRefreshBtn.addActionListener(this);
    this.add(_oRefreshBtn);

    // In the reduced view these two buttons stay null, so their identity checks in actionPerformed
    // never match.
    if (_bFullUIView)
    {
        this.add(Filler.createHorizontalStrut(5));
        _oAddRmvBtn = new PushButton ("Add/Remove Partitions");
        _oAddRmvBtn.addActionListener(this);
        this.add(_oAddRmvBtn);

        this.add(Filler.createHorizontalStrut(5));
        _oAdvancedBtn = new PushButton ("Advanced Options");
        _oAdvancedBtn.addActionListener(this);
        this.add(_oAdvancedBtn);
    }

    // The error label starts hidden; AppLog.logMsg is called with this label whenever a refresh
    // fails.
    _oErrorMsg.setVisible(false);
    _oErrorMsg.setForeground(Color.RED);
    this.add(_oErrorMsg);

     // populate the data grid
     updateUI();

  }

  //---------------------------------------------------
   public void selectionChange(boolean bSelected) {
        // Reloads only when the view becomes selected and setDirty has been called since the last
        // reload, which avoids a server round trip on every tab switch.
        if (bSelected)
        {
            if (_bIsDirty)
            {
                updateUI();
                _bIsDirty = false;
            }
        }
    }

 //---------------------------------------------------
 public void updateUI()
 {
    // A ServerTxException here leaves the container empty, because it was cleared before
    // generation began, and the error is shown in the panel's label.
    try
    {
        _oGridContainer.removeAll();
        generateJPHighLevelStatusInfo();
      }
    catch (ServerTxException e)
    {
       AppLog.logMsg(_oErrorMsg, e);
    }
 }

  //---------------------------------------------------
  public void setDirty()
  {
      // Marking the panel dirty defers the reload until the next time selectionChange(true)
      // arrives.
      _bIsDirty = true;
  }

  // ------------------------------------------------------------------------
  public  void actionPerformed(ActionEvent e)
  {

    // clear the error display
    if (_oErrorMsg.isVisible())
        _oErrorMsg.setVisible(false);

    // The Refresh button and the details checkbox both rebuild the grid, the checkbox so that
    // agent sub-rows appear or vanish at once.
    if (e.getSource() == _oRefreshBtn)
    {
        try
	    {
            _oGridContainer.removeAll();
            generateJPHighLevelStatusInfo();
        }
        catch (ServerTxException ex)
        {
           AppLog.logMsg(_oErrorMsg, ex);
        }
    }
    // select a new panel
    else if (e.getSource() == _oAddRmvBtn)
    {
        // The view names passed here must match the names the owning tab uses to register its
        // views.
        _oJobProcMain.selectView("Add/Rmv Partitions");
    }
    else if (e.getSource() == _oAdvancedBtn)
    {
        _oJobProcMain.selectView("Advanced Options");
    }
    else if (e.getSource() == _oShowDetailsBox)
    {
        // Toggling details rebuilds the whole grid, because agent rows are interleaved with
        // partition rows rather than kept apart.
        try
	    {
            _oGridContainer.removeAll();
            generateJPHighLevelStatusInfo();
        }
        catch (ServerTxException ex)
        {
           AppLog.logMsg(_oErrorMsg, ex);
        }
    }
  }


   //----------------------------------------------------------------------------
  private void generateJPHighLevelStatusInfo()
    throws ServerTxException {
    // Fetches the server status, partition list and queued jobs, then builds the status grid into
    // _oGridContainer, which the caller must empty first. A ServerTxException from the status,
    // partition or agent calls propagates to the caller, leaving the grid unbuilt.
    List poList = null;
    ArrayList poQueuedList = null;

    AgentInfo agent = null;

    int  iStart = 0;
    int  iGridRow = 0;

    String  stGroupJobStatus = "";
    String  stGroupSchedStatus = "";


    // get the server info
    ServerAccess.ServerStatusInfo poInfo = new ServerAccess().getServerStatusInfo();
    // The status line is updated before any other server call, so it shows the current state even
    // if later calls fail.
    _oServerStatusLabel.setText(poInfo.stServerStateMsg);

    QueueAccess poQueueAccess = new QueueAccess();
    SchedulerAccess poSchedulerAccess = new SchedulerAccess();
	// The per-partition flag is read once and decides both the extra header columns and the
	// per-row scheduling cells, keeping them aligned.
	boolean bPerPartitionScheduler = EJobServerProxy.getInstance().isSchedulerPerParition();

    // When the server is running, the "*" and "**" suffixes are set from the master queue and
    // scheduler states; when it is not, both footnotes are hidden and no suffix is added.
    if (poInfo.bServerRunning)
    {
    	// if server is running, check if the master queue is enabled/disabled
	    try
	    {
    	    // A disabled master queue adds "*" to every enabled partition's processing status and
    	    // shows the matching footnote.
    	    if (!poQueueAccess.isMasterQueueEnabled())
            {
                // mark jobs as disabled and display a message
                stGroupJobStatus = "*";
                if (!_oJpMessageLabel.isVisible())
                    _oJpMessageLabel.setVisible(true);
            }
            else
            {
                // make sure we do not show the "system job processing is suspended" message.
                if (_oJpMessageLabel.isVisible())
                    _oJpMessageLabel.setVisible(false);
            }
            if (bPerPartitionScheduler)
            {
                // A disabled super scheduler adds "**" to every enabled partition's scheduling
                // status; without per-partition scheduling the footnote is simply hidden.
                if (!poSchedulerAccess.isSuperSchedulerEnabled())
                {
                    // mark job schedules as disabled and display a message
                    stGroupSchedStatus = "**";
                    if (!_oSchedMessageLabel.isVisible())
                        _oSchedMessageLabel.setVisible(true);
                }
                else
                {
                    // make sure we do not show the "system job scheduling is suspended" message.
                    if (_oSchedMessageLabel.isVisible())
                        _oSchedMessageLabel.setVisible(false);
                }
            }
            else
            {
                if (_oSchedMessageLabel.isVisible())
                    _oSchedMessageLabel.setVisible(false);
            }

        }
        catch (ServerStateException ese)
        {
        	// If the state checks fail, both suffixes and both footnotes are shown, treating
        	// processing and scheduling as suspended.
        	stGroupSchedStatus = "**";
        	stGroupJobStatus = "*";
        	if (!_oSchedMessageLabel.isVisible())
        		_oSchedMessageLabel.setVisible(true);
	        if (!_oJpMessageLabel.isVisible())
                _oJpMessageLabel.setVisible(true);
        }
    }
    else
    {

        // With the server down, the footnotes are hidden even though partition rows may still be
        // listed.
        if (_oSchedMessageLabel.isVisible())
	    	_oSchedMessageLabel.setVisible(false);
	    if (_oJpMessageLabel.isVisible())
            _oJpMessageLabel.setVisible(false);
    }

     // get a list of current summary from each resource group
     DomainProcAccess poProcAccess = new DomainProcAccess();

     // Any ServerTxException from this call is not caught here and propagates to the caller.
     poList = poProcAccess.getDpInfoListWithAgentsRO();

     // The queued list is requested first with mode 2, which the existing comment says includes
     // the queued count; on failure it falls back to mode 1, and a failure there propagates.
     try {
        // try to get the list that includes the queued job count
        poQueuedList = poQueueAccess.getQueuedJobsRO(-1, 2);
     }
     catch( ServerTxException e)
     {
         // if failed, get the old way.
         poQueuedList = poQueueAccess.getQueuedJobsRO(-1, 1);
     }

     // The header row is row 0; data rows start at 1 after iGridRow is incremented past the
     // headers.
     Grid poGrid = new Grid();
     poGrid.setCellMargin(4);
     poGrid.setBorderSize(1);

     Color     oColor = null;
     Grid.Cell cell = null;

     boolean bEvenRow = true;
     Iterator poIterator = null;

     String stEnable = "Enabled";

     iStart = 0;

     // iStart ends the header pass at the column count: 4 columns, 5 with per-partition
     // scheduling, or 6 in the full view. The agent sub-rows later use that count to size their
     // padding cell.
     cell = poGrid.add(iStart++, iGridRow, new Label("Partition Name"));
     cell.setBackground(LookFeel.TABLE_HEADER_COLOR);
     cell.setHorizontalAlignment(4);
     cell.setFont(LookFeel.TABLE_HEADER_FONT);

     cell = poGrid.add(iStart++, iGridRow, new Label("Running Jobs"));
     cell.setBackground(LookFeel.TABLE_HEADER_COLOR);
     cell.setHorizontalAlignment(4);
     cell.setFont(LookFeel.TABLE_HEADER_FONT);

     cell = poGrid.add(iStart++, iGridRow, new Label("Job Processing"));
     cell.setBackground(LookFeel.TABLE_HEADER_COLOR);
     cell.setHorizontalAlignment(4);
     cell.setFont(LookFeel.TABLE_HEADER_FONT);

     cell = poGrid.add(iStart++, iGridRow, new Label("Queued Jobs"));
     cell.setBackground(LookFeel.TABLE_HEADER_COLOR);
     cell.setHorizontalAlignment(4);
     cell.setFont(LookFeel.TABLE_HEADER_FONT);

     // These two columns are added to the header only when scheduling is per partition; each row
     // repeats the same test so its cells line up.
     if (bPerPartitionScheduler)
     {
         cell = poGrid.add(iStart++, iGridRow, new Label("Job Scheduling"));
         cell.setBackground(LookFeel.TABLE_HEADER_COLOR);
         cell.setHorizontalAlignment(4);
         cell.setFont(LookFeel.TABLE_HEADER_FONT);

         if (_bFullUIView)
         {
            cell = poGrid.add(iStart++, iGridRow, new Label("Scan Paths"));
         }
         cell.setBackground(LookFeel.TABLE_HEADER_COLOR);
         cell.setHorizontalAlignment(4);
         cell.setFont(LookFeel.TABLE_HEADER_FONT);
     }
     // iGridRow now points at the first data row.
     iGridRow++;

    AgentAccess poAgentAccess;
    List poAgentInfoList;

   String stBarStyle = "Disabled";

    // display container info
    poIterator = poList.iterator();
    // Each partition takes one row, followed by its agent sub-rows when details are on; the row
    // colors alternate per partition, so sub-rows share their partition's color.
    while (  poIterator.hasNext() )
    {

      // alternate table row colors
      if (bEvenRow)
      {
        oColor = _oEvenColor;
        bEvenRow = false;
      }
      else
      {
        oColor = _oOddColor;
        bEvenRow = true;
      }

      // iStart is reset per partition and, once the row is built, again equals the header column
      // count; the agent padding cell relies on that.
      WbMgrInfo poInfo3 = (WbMgrInfo)poIterator.next();

      iStart = 0;

      // In edit mode the partition name is a ViewButton link to the edit view; otherwise it is
      // plain text.
      if (_bEditMode)
      {
          // partition name
          cell = poGrid.add(iStart++, iGridRow, new ViewButton(poInfo3.getName(), poInfo3.getGrpId()));
          cell.setHorizontalAlignment(4);
      }
      else
      {
          cell = poGrid.add(iStart++, iGridRow, new Label(poInfo3.getName()));
          cell.setHorizontalAlignment(4);
      }
      cell.setBackground(oColor);

      // A running size of -1 is shown as 0 and gets a plain label, so it has no running-jobs popup
      // link.
      if (poInfo3.getRunningSize() == -1)
      {
          String stSize;
          if (!ResourceFactory.getInstance().getMuftah().isStandardProduct() && poInfo3.getMaxEffSize() != poInfo3.getMaxPossibleSize())
          {
          	stSize = "0" + " / " + poInfo3.getMaxEffSize() + " (" + poInfo3.getMaxPossibleSize() + ")";
          }
          else
          {
	          stSize = "0" + " / " + poInfo3.getMaxPossibleSize();
          }
          cell = poGrid.add(iStart++, iGridRow, new Label(stSize));
          cell.setHorizontalAlignment(4);
      }
      else
      {
          String stSize;
          // The size text is "running / max". In the non-standard product, when the effective
          // maximum differs from the possible one, it is shown as running / effective (possible);
          // for example, 3 running with limits 4 and 6 shows "3 / 4 (6)".
          if (!ResourceFactory.getInstance().getMuftah().isStandardProduct() && poInfo3.getMaxEffSize() != poInfo3.getMaxPossibleSize())
          {
          	stSize = String.valueOf(poInfo3.getRunningSize()) + " / " + poInfo3.getMaxEffSize() + " (" + poInfo3.getMaxPossibleSize() + ")";
          }
          else
          {
	          stSize = String.valueOf(poInfo3.getRunningSize()) + " / " + poInfo3.getMaxPossibleSize();
          }
          cell = poGrid.add(iStart++, iGridRow, new ViewButton(poInfo3.getName(), poInfo3.getGrpId(), stSize));
          cell.setHorizontalAlignment(4);
      }
      cell.setBackground(oColor);

      String stGroupStatus;
      // A frozen partition shows "Disabled"; an enabled one shows "Enabled" plus any "*" suffix
      // set above, for example "Enabled*".
      if (poInfo3.isFrozen() == false)
      {
          stGroupStatus = "Enabled" + stGroupJobStatus;
      }
      else
          stGroupStatus = "Disabled";

      cell = poGrid.add(iStart++, iGridRow, new Label(stGroupStatus));
      cell.setHorizontalAlignment(4);
      cell.setBackground(oColor);

      // use ViewButton, so we can show/popup/view waiting queue
      cell = poGrid.add(iStart++, iGridRow,  new ViewButton(poInfo3.getGrpId(),
             getNumJobsInQueue(poQueuedList, poInfo3.getGrpId()),  poInfo3.getName() ));

      // The queued cell just added is a ViewButton whose label is the count from
      // getNumJobsInQueue; clicking it opens that partition's queue popup.
      cell.setHorizontalAlignment(4);
      cell.setBackground(oColor);

      // Scheduling status mirrors processing status, adding the "**" suffix to enabled schedulers;
      // the scan-path count follows only in the full view.
      if (bPerPartitionScheduler)
      {
          String stSchedStatus;
          if (poInfo3.isSchedulerEnabled())
            stSchedStatus = "Enabled" + stGroupSchedStatus;
          else
            stSchedStatus = "Disabled";

          cell = poGrid.add(iStart++, iGridRow, new Label(stSchedStatus));
          cell.setHorizontalAlignment(4);
          cell.setBackground(oColor);

          if (_bFullUIView)
          {
            cell = poGrid.add(iStart++, iGridRow, new Label(String.valueOf(poInfo3.getSchedulerSize())));
            cell.setHorizontalAlignment(4);
            cell.setBackground(oColor);
          }
      }

      // iGridRow is advanced before the agent rows so they start directly beneath their partition.
      iGridRow++;
      // agent information
      if (_oShowDetailsBox.isSelected())
      {
          // The agent list is fetched per partition on each rebuild, so checking details costs one
          // extra server call per partition.
          poAgentAccess  = new AgentAccess();
          poAgentInfoList = poAgentAccess.getAgentInfoUsedByPartitionList(poInfo3.getGrpId());

          Iterator poAgentsIterator = poAgentInfoList.iterator();
          int iCount = 0;
          int iTotal = poAgentInfoList.size();

          while (poAgentsIterator.hasNext())
          {
              int iCol = 0;
              agent = (AgentInfo)poAgentsIterator.next();
              // The first agent row holds an "Agents Used" cell spanning all of the partition's
              // agent rows; later rows skip column 0 so their cells stay under it.
              if (iCount == 0)
              {
                // 1st one.
              	cell = poGrid.add(iCol++, iGridRow, new Label("Agents Used"));
                cell.setHorizontalAlignment(8);
                cell.setVerticalAlignment(4);
                cell.setFont(LookFeel.TABLE_SUB_HEADER_FONT);
                cell.setRowSpan(iTotal);
                cell.setBackground(oColor);
              }
              else
              {
              	// Skipping column 0 here keeps hostname and status in columns 1 and 2 for every
              	// agent row under the spanning label.
              	iCol++;
              }
              
              // The agent's load is shown as "running / max", for example "2 / 5".
              int j = agent.getCurrentRunningSize();
              int k = agent.getMaxSize();
              String stLabel = j + " / " + k;
              
              cell = poGrid.add(iCol++, iGridRow, new Label(agent.getHostname()));
              cell.setBackground(oColor);
              cell.setHorizontalAlignment(8);
              cell.setFont(LookFeel.TABLE_SUB_ROW_FONT);

              cell.add(Filler.createHorizontalStrut(10));

              // A responding agent gets a link to its running-jobs popup; a non-responding one
              // gets the same text as a plain label, so no agent call is tried.
              if (agent.isResponding())
              {
                  ViewButton viewButton = new ViewButton(agent.getPartitionName(),
                	           agent.getPartitionID(), 
                			   agent.getHostname(),
			                   agent.getNodeID(),
                			   stLabel);		                        
                  
           	      cell.add(viewButton);
                  cell.setHorizontalAlignment(8);
                  cell.setVerticalAlignment(4);
                  cell.setFont(LookFeel.TABLE_SUB_ROW_FONT);
              }
              else
              {
                 cell.add(new Label(stLabel));
                 cell.setHorizontalAlignment(8);
                 cell.setVerticalAlignment(4);
                 cell.setFont(LookFeel.TABLE_SUB_ROW_FONT);
              }

			  cell.setBackground(oColor);              
              
              // master status
			  stEnable = "Enabled";
              // The status column shows whether the agent's master is active, using the same
              // Enabled/Disabled words as the partition rows.
              if (!agent.isMasterActive())
                stEnable = "Disabled";

			  // responding state
			  stBarStyle = "Down";
			  if (agent.isResponding())
                stBarStyle = "Running";
					
					
              cell = poGrid.add(iCol++, iGridRow, new Label(stEnable));
              cell.setBackground(oColor);
              cell.setHorizontalAlignment(8);
              cell.setFont(LookFeel.TABLE_SUB_ROW_FONT);
              cell.setBackground(oColor);

              // blank field for the remainder of the row
          	  cell = poGrid.add(iCol++, iGridRow, new Label(""));
          	  // The padding cell fills up to the partition row's last column. With six header
          	  // columns, iCol is 4 after the padding cell is added, so the span is 6 - 4 + 1 = 3,
          	  // covering columns 3 to 5; with four columns the span is 1.
          	  cell.setColumnSpan(iStart - iCol + 1);
              cell.setBackground(oColor);

              iGridRow++;
              iCount++;
          }
      }
    }

     // The finished grid is added in one step after all rows are built.
     _oGridContainer.add(poGrid);

  }

  /**
   * Counts queued entries whose resource group equals the partition id; a null list gives 0. For
   * example, groups [5, 7, 5] and id 5 give 2.
   */
  private int getNumJobsInQueue(ArrayList poArrayList, long lGroupId)
  {
       if (poArrayList == null)
              return 0;
      int iCount = 0;
      WbState poState = null;

      for (Iterator i = poArrayList.iterator() ; i.hasNext(); )
      {
          poState = (WbState)i.next();
          if (poState.getResourceGroup() == lGroupId)
              iCount++;
      }
      return iCount;

  }
  /**
   * Inner classes call getMainApp to pass this panel to QueuePopupWindow, because inside
   * ViewButton "this" refers to the button.
   */
  JobProcViewPanel getMainApp()
  {
    return this;
  }

}
