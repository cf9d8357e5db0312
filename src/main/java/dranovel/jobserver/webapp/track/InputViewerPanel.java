/*
 * Shows the saved input JavaBean of one task run, identified by the job, run and task ids and the
 * bean name read from a ReportingAdapter. The ids are cached at construction and compared with the
 * adapter's current values when selectionChange runs, and only a change of task or run id rebuilds
 * the view. generateViewer always empties the view container before loading, so Refresh and the
 * refresh calls replace the view. The buttons send fixed action commands that actionPerformed
 * routes to back, refresh or close.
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

import org.nortera.bundle.client.ui.BaseIOViewer;

import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.TaskBeanAccess;
import dranovel.jobserver.util.EJobServerProxy;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.InputJavaBeanViewerPanel;
import dranovel.jobserver.webapp.common.NameValueLabel;
import dranovel.jobserver.webapp.common.TaskBeanLoadException;
import dranovel.wgf.base.SelectableViewListener;
import dranovel.wgf.base.WebLog;

public class InputViewerPanel extends Panel
	implements SelectableViewListener, ActionListener
	{
	private static final Font TITLE_FONT = new Font(Font.ARIAL, 1, 14);	
	
	/**
	 * These hold -1 only until the constructor copies the adapter's values; they hold the
	 * selection now on screen.
	 */
	private long	_lCurrentRunId = -1,  _lCurrentTaskId = -1,	_lCurrentJobId = -1;
	private String	_stBeanName = null;
	private Container _oViewContainer = new Container();
	private ReportingAdapter	_oAdapter = null;
	private NameValueLabel		_oJobRunIdLabel = null, _oJobNameLabel = null;
	/**
	 * Set by setDirty and cleared by the next selectionChange that gets past its guard.
	 */
	private boolean				_bDirty = false;
	private Label				_oErrorMsg = new Label();
	
	/**
	 * No-Arg Constructor not used
	 *
	 */
	private InputViewerPanel()
		{
		}

	/**
	 * Normal Constructor requiring business context reference
	 * 
	 * @param oAdapter business context to obtain parent data.
	 */
	public InputViewerPanel(ReportingAdapter oAdapter)
		{
		_oAdapter = oAdapter;
		
		_lCurrentRunId = _oAdapter.getRunId();
		_lCurrentJobId = _oAdapter.getJobId();
		_lCurrentTaskId = _oAdapter.getTaskId();		
		_stBeanName = _oAdapter.getBeanName();
		
		Panel oTitlePanel = new Panel();
		oTitlePanel.setHorizontalAlignment(4);
		Label oTitle = new Label("Tasklet Input Viewer");
		oTitle.setFont(TITLE_FONT);
		oTitlePanel.add(oTitle);
		add(oTitlePanel);
		add(Filler.createVerticalStrut(5));
 
		Grid oHdrGrid = new Grid();
		_oJobRunIdLabel = new NameValueLabel("Run ID:",String.valueOf(_oAdapter.getRunId()));
		_oJobNameLabel = new NameValueLabel("Job Name:",String.valueOf(_oAdapter.getJobName()));
		oHdrGrid.add(0,0,_oJobRunIdLabel);
		oHdrGrid.add(1,0,Filler.createHorizontalStrut(5));
		oHdrGrid.add(2,0,_oJobNameLabel);
		oHdrGrid.add(0,1,Filler.createVerticalStrut(3));
		add(oHdrGrid);
		add(Filler.createVerticalStrut(5));
 
		PushButton oBtn = new PushButton("<-- Back To Tasklet Summary");
		oBtn.setActionCommand("back_to_summary");
		oBtn.addActionListener(this);
		add(oBtn);				
		oBtn = new PushButton("Refresh");
		oBtn.setActionCommand("inview_refresh");
		oBtn.addActionListener(this);
		add(oBtn);				
		oBtn = new PushButton("Close");
		oBtn.setActionCommand("inview_close");
		oBtn.addActionListener(this);
		add(oBtn);
 
		_oErrorMsg.setForeground(Color.RED);
		_oErrorMsg.setVisible(false);
		add(_oErrorMsg);
		add(Filler.createVerticalStrut(10));
 
		add(_oViewContainer);
		add(Filler.createVerticalStrut(10));

		generateViewer();
		}

	/**
	 * Specifies that the view has changed in a background panel
	 * 
	 */
	public void setDirty()
		{ _bDirty = true;		}

	/**
	 * Method required by SelectableViewListener interface 
	 * to notify view to updated of change in selection 
	 * or a press a an action button.
	 */
	public void selectionChange(boolean bForce)
		{
		// With bForce false and _bDirty false nothing happens; if either is true the dirty flag is
		// cleared even when the ids have not changed.
		if ( !(bForce || _bDirty) )
			return;
			
		_bDirty = false;

		// A change of job id alone does not trigger a reload, but the job id is refreshed whenever
		// the task or run id changes.
		if (_lCurrentTaskId != _oAdapter.getTaskId() || _lCurrentRunId != _oAdapter.getRunId())
			{
			if(_oErrorMsg.isVisible())
				_oErrorMsg.setVisible(false);	
			_lCurrentRunId = _oAdapter.getRunId();
			_lCurrentJobId = _oAdapter.getJobId();
			_lCurrentTaskId = _oAdapter.getTaskId();
			_stBeanName = _oAdapter.getBeanName();
			_oJobRunIdLabel.setText(String.valueOf(_lCurrentRunId));
			_oJobNameLabel.setText(_oAdapter.getJobName());
			generateViewer();
			}			
		}

	private void generateViewer()
		{
		// Emptying first keeps Refresh from appending a second viewer below the old one.
		_oViewContainer.removeAll();
		
		File oPersistentDir = EJobServerProxy.getInstance().getTaskBeanPersistentDir(_lCurrentJobId);
		
		TaskBeanAccess oAccess = new TaskBeanAccess();
		Object oInBean = null;
		
		try //block to load InputJavaBean for viewing.
			{
			oInBean = oAccess.readInputJavaBean(_lCurrentJobId,_lCurrentRunId,
			 _lCurrentTaskId,_stBeanName);
			}			
		catch (ServerTxException oEx)
			{
			// On a read failure oInBean stays null, so the placeholder label below is shown.
			AppLog.logMsg(_oErrorMsg,oEx);
			}		
		
		if (oInBean == null)
			{
			Label oLbl = new Label("(No Input JavaBean Saved)");
			oLbl.setForeground(Color.BLUE);	
			_oViewContainer.add(oLbl);	
			}			

		// loadViewer still runs when oInBean is null, so the placeholder and the viewer can both
		// appear.
		InputJavaBeanViewerPanel oPanel = new InputJavaBeanViewerPanel();

		try //loading viewer based on oInBean specifications 
			{
			oPanel.loadViewer(_stBeanName,oInBean,oPersistentDir,
			 BaseIOViewer.Mode.NORMAL, _lCurrentJobId,_lCurrentRunId,_lCurrentTaskId);
			_oViewContainer.add(oPanel);
			}
		catch(TaskBeanLoadException tble)
			{
			// On a load failure no viewer is added; the error is shown in red and also written to
			// the web log.
			_oErrorMsg.setVisible(true);	
			_oErrorMsg.setText("Error: " + tble.getMessage());
			WebLog.getInstance().logError("Error: " + tble.getMessage(),tble);
			}
		
		}

	public void actionPerformed(ActionEvent oEvent)
		{
		// Each button press hides the previous error before acting.
		if(_oErrorMsg.isVisible())
			_oErrorMsg.setVisible(false);		

		// Commands must match the strings set in the constructor exactly; any other command does
		// nothing.
		if (oEvent.getActionCommand().equals("inview_close"))
			{
			_oAdapter.closeWindow();
			return;
			}

		if (oEvent.getActionCommand().equals("inview_refresh"))
			{
			generateViewer();
			return;
			}		
			
		if (oEvent.getActionCommand().equals("back_to_summary"))
			{
			_oAdapter.selectViewTaskBeanSummary();
			}		
		}
	 
	/**
	 * Reloads with the cached ids, not the adapter's current ones, the same way the Refresh button
	 * does.
	 */
	public void refreshUI() 
		{
		if(_oErrorMsg.isVisible())
			_oErrorMsg.setVisible(false);	
		generateViewer();
		}
	}
