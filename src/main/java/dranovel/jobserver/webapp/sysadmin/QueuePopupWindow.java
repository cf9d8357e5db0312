/*
 * Opens the queue table in a separate 600 by 550 window with a Close button, and selects a given
 * partition in it. _oPopupWindow also serves as the open flag: setupWindow sets it, and it is
 * cleared when the window is closing or closeWindow runs, which isWindowClosed reports.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.PushButton;

import nextapp.echo.ContentPane;
import nextapp.echo.Filler;
import nextapp.echo.Window;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;
import nextapp.echo.event.WindowEvent;
import nextapp.echo.event.WindowListener;

import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.wgf.base.AuthInstance;

public class QueuePopupWindow implements  
	WindowListener, ActionListener
{
	
	private AuthInstance _oAppInstance = null;
	private JobProcViewPanel _oParentWindow = null;
	private Window _oPopupWindow = null;
	private long _lPartitionId = -1;
	private String _stPartitionName = null;
	private QueuePanelTab _oQueuePanelTab = null;
	private PushButton _oCloseBtn = new PushButton("Close");
	private boolean _bEditMode = true;

	
	/**
	 * setupWindow must run before selectPartition because it creates the panel used there; the
	 * panel loads the partition's queue at once unless its index is already selected.
	 */
	public QueuePopupWindow(AuthInstance appInstance, JobProcViewPanel parentFrame, 
			long partitionId, String partitionName, boolean editMode)
	{
		// initialize variable
		_oAppInstance = appInstance;
		_oParentWindow = parentFrame;
		_lPartitionId = partitionId;
		_stPartitionName = partitionName;
		_bEditMode = editMode;

		// setup window
		setupWindow();

		// select partition
		_oQueuePanelTab.selectPartition(_lPartitionId);
		
	}

	/**
	 * True once windowClosing or closeWindow has cleared the window reference.
	 */
	public boolean isWindowClosed()
	{
		if( _oPopupWindow == null )
			return true;
		else
			return false;
	}
	
	/* (non-Javadoc)
	 * @see nextapp.echo.event.WindowListener#windowClosed(nextapp.echo.event.WindowEvent)
	 */
	public void windowClosed(WindowEvent event)
	{
	}

	/* (non-Javadoc)
	 * @see nextapp.echo.event.WindowListener#windowClosing(nextapp.echo.event.WindowEvent)
	 */
	public void windowClosing(WindowEvent event)
	{
		// remove window reference
		_oPopupWindow = null;

	}

	/* (non-Javadoc)
	 * @see nextapp.echo.event.WindowListener#windowOpened(nextapp.echo.event.WindowEvent)
	 */
	public void windowOpened(WindowEvent event)
	{
	}

	/**
	 * setup popup window
	 */
	private void setupWindow()
	{
		// setup console window
		_oPopupWindow = new Window("Queued Jobs");
		_oPopupWindow.setDefaultCloseOperation(3);
		_oPopupWindow.setVisible(true);
		_oPopupWindow.addWindowListener(this);
		_oPopupWindow.setWidth(600);
		_oPopupWindow.setHeight(550);		
		
		ContentPane contentPane = new ContentPane();
		_oPopupWindow.setContent(contentPane);
		contentPane.setBackground(LookFeel.APP_BG_COLOR);

		// add panel to window
		_oQueuePanelTab = new QueuePanelTab(_oAppInstance, _bEditMode);
		contentPane.add(_oQueuePanelTab);
		
		// add to application instance
		_oAppInstance.addWindow(_oPopupWindow);
		
		// add close button
		contentPane.add(Filler.createVerticalStrut(20));
		contentPane.add(Filler.createHorizontalStrut(10));
		contentPane.add(_oCloseBtn);
		_oCloseBtn.addActionListener(this);
	}
	
	/* (non-Javadoc)
	 * @see nextapp.echo.event.ActionListener#actionPerformed(nextapp.echo.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event)
	{
		// Registered only on the Close button, so any event asks the window to close; after the
		// reference is cleared this does nothing.
		if( _oPopupWindow != null )
			_oPopupWindow.userClose();
	}
	
	void closeWindow()
	{
		if( _oPopupWindow != null )
		{
			_oPopupWindow.userClose();
			// Cleared here too, so isWindowClosed is true straight after this call.
			_oPopupWindow = null;
		}
	}

}
