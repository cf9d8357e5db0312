/*
 * Runs a popup window of checkboxes that chooses which columns the parent JobLogPanelTab's report
 * shows. Apply copies every checkbox state into the parent's DisplayFieldsConfig and then closes
 * the popup. The window listener clears the popup reference on closing, so isWindowClosed reports
 * true and the caller can use reopen. The checkbox objects belong to the adapter rather than to a
 * window, so their states carry over from one opening to the next.
 */
package dranovel.jobserver.webapp.track;

import echopoint.PushButton;

import nextapp.echo.CheckBox;
import nextapp.echo.ContentPane;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.Window;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;
import nextapp.echo.event.WindowEvent;
import nextapp.echo.event.WindowListener;

import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.webapp.common.LookFeel;

public class DisplayWindowAdapter
	implements ActionListener, WindowListener
	{
	private JobLogPanelTab	_oParentWindow = null;
	private PushButton 		_oApplyBtn = new PushButton("Apply");
	/**
	 * Non-null while a popup exists; windowClosing sets it back to null.
	 */
	private Window 			_oPopupWindow = null;
	private CheckBox 
		_oJobIDBox = new CheckBox("Job ID"), 
		_oUserNameBox = new CheckBox("Username"),
		_oScheduledDateBox = new CheckBox("Scheduled Date"),
		_oEnterQueueDateBox = new CheckBox("Enter Queue Date"),
		_oBeginExecutionDateBox = new CheckBox("Execution Start Date"),
		_oStartModeBox = new CheckBox("Start Mode"),
		_oDomainRunIn = new CheckBox("Partition Name"),
		_oAgentRunIn = new CheckBox("Agent Name"),
		_oExternalJvmStatus = new CheckBox("JVM Run Option"),
		_oUserExitStatus = new CheckBox("Custom Status Code"),
		_oUserExitMsg = new CheckBox("Custom Status Message"),
		_oKillMsg = new CheckBox("Kill Details");
	
	public DisplayWindowAdapter(JobLogPanelTab oParent)
		{
		_oParentWindow = oParent;
		_oApplyBtn.addActionListener(this);
		
		// Only these three flags are copied into checkboxes at construction; every other box
		// starts unselected even if its flag is already true.
		if(_oParentWindow._oDisplayFieldsConfig.bExternalJVM) {
			_oExternalJvmStatus.setSelected(true);
		}
		if(_oParentWindow._oDisplayFieldsConfig.bUserExitMsg) {
			_oUserExitMsg.setSelected(true);
		}
		if(_oParentWindow._oDisplayFieldsConfig.bUserExitStatus) {
			_oUserExitStatus.setSelected(true);
		}
		
		setupWindow();
		}
	
	/**
	 * Builds a fresh Window around the same checkbox instances, so the selections from the last
	 * use still show.
	 */
	public void reopen ()
		{
		setupWindow();
		}
	
	public boolean isWindowClosed()
		{
		if (_oPopupWindow == null)
			return true;
			
		return false;
		}
		
	/**
	 * Call only while isWindowClosed is false, since the reference is null after the window
	 * closes.
	 */
	public void popToTop()
		{
		_oPopupWindow.toFront();
		}
	
	public synchronized void actionPerformed(ActionEvent e)
		{
		// Events from any source other than Apply are ignored.
		if (e.getSource() == _oApplyBtn)
			{
			// Each flag is set from its box in both directions, so unchecking a box clears a flag
			// that was on.
			if (_oJobIDBox.isSelected())				
				_oParentWindow._oDisplayFieldsConfig.bJobID = true;
			else 			
				_oParentWindow._oDisplayFieldsConfig.bJobID = false;			
			
			if (_oUserNameBox.isSelected())
				_oParentWindow._oDisplayFieldsConfig.bUserName = true;
			else 
				_oParentWindow._oDisplayFieldsConfig.bUserName = false;			
			
			if (_oScheduledDateBox.isSelected())			
				_oParentWindow._oDisplayFieldsConfig.bSchedDate = true;
			else 
				_oParentWindow._oDisplayFieldsConfig.bSchedDate = false;
						
			if (_oEnterQueueDateBox.isSelected())			
				_oParentWindow._oDisplayFieldsConfig.bEnterQueueDate = true;
			else
				_oParentWindow._oDisplayFieldsConfig.bEnterQueueDate = false;
			
			if (_oBeginExecutionDateBox.isSelected())			
				_oParentWindow._oDisplayFieldsConfig.bBeginExecutionDate = true;
			else 
				_oParentWindow._oDisplayFieldsConfig.bBeginExecutionDate = false;
			
			if (_oStartModeBox.isSelected())
				_oParentWindow._oDisplayFieldsConfig.bStartMode = true;
			else 
				_oParentWindow._oDisplayFieldsConfig.bStartMode = false;			
				
			if (_oDomainRunIn.isSelected())				
				_oParentWindow._oDisplayFieldsConfig.bDomainRunIn = true;
			else					 	
				_oParentWindow._oDisplayFieldsConfig.bDomainRunIn = false;
			
			// With the standard product the agent box is never added to the window and never
			// preselected, so it cannot be checked and this always stores false.
			if (_oAgentRunIn.isSelected())				
				_oParentWindow._oDisplayFieldsConfig.bAgentRunIn = true;
			else					 	
				_oParentWindow._oDisplayFieldsConfig.bAgentRunIn = false;
									
			if (_oExternalJvmStatus.isSelected())				
				_oParentWindow._oDisplayFieldsConfig.bExternalJVM = true;
			else					 	
				_oParentWindow._oDisplayFieldsConfig.bExternalJVM = false;
				
			if (_oUserExitStatus.isSelected())				
				_oParentWindow._oDisplayFieldsConfig.bUserExitStatus = true;
			else					 	
				_oParentWindow._oDisplayFieldsConfig.bUserExitStatus = false;
				
			if (_oUserExitMsg.isSelected())				
				_oParentWindow._oDisplayFieldsConfig.bUserExitMsg = true;
			else					 	
				_oParentWindow._oDisplayFieldsConfig.bUserExitMsg = false;
							
			// bFailMsg has no checkbox here, so Apply leaves it unchanged.
			if (_oKillMsg.isSelected())				
				_oParentWindow._oDisplayFieldsConfig.bKillMsg = true;
			else					 	
				_oParentWindow._oDisplayFieldsConfig.bKillMsg = false;
							
			_oPopupWindow.userClose();
			}			
		}
	
	public void windowClosed(WindowEvent e)
		{
		windowEvent(e);
		}
	
	/**
	 * Clearing the reference here is what makes isWindowClosed return true afterwards.
	 */
	public void windowClosing(WindowEvent e)
		{
		windowEvent(e);
		_oPopupWindow = null;		
		}
	
	public void windowEvent(WindowEvent e)
		{
		e = null;
		}
	
	public void windowOpened(WindowEvent e)
		{
		windowEvent(e);			
		}
	
	private void setupWindow()
		{
		Panel oTmp = null;
		Label oHeaderLbl = new Label("(Select Columns to Show in Report Table)");
		
		_oPopupWindow = new Window("Edit Report Columns");
		_oPopupWindow.setDefaultCloseOperation(3);
		_oPopupWindow.setVisible(true);
		_oPopupWindow.addWindowListener(this);		
		
		_oPopupWindow.setWidth(300);
		_oPopupWindow.setHeight(300);
		
		ContentPane oWindowContent = new ContentPane();
		oWindowContent.setBackground(LookFeel.APP_BG_COLOR);	
		_oPopupWindow.setContent(oWindowContent);		
		
		oTmp = new Panel();
		oTmp.setHorizontalAlignment(4);	
		oWindowContent.add(oTmp);

		oTmp.add(Filler.createVerticalStrut(20));		
		oTmp.add(oHeaderLbl);		
		
		Grid oChkBxGrid = new Grid();
		oChkBxGrid.setCellMargin(5);
		oChkBxGrid.setBorderSize(2);
		oTmp.add(oChkBxGrid);
		
		// All the checkboxes share one grid cell at column 0, row 0, stacked with small vertical
		// struts between them.
		Grid.Cell oCell = new Grid.Cell();
		oCell.add(_oJobIDBox); oCell.add(Filler.createVerticalStrut(2));
		oCell.add(_oUserNameBox); oCell.add(Filler.createVerticalStrut(2));
		oCell.add(_oScheduledDateBox); oCell.add(Filler.createVerticalStrut(2));
		oCell.add(_oEnterQueueDateBox); oCell.add(Filler.createVerticalStrut(2));
		oCell.add(_oBeginExecutionDateBox); oCell.add(Filler.createVerticalStrut(2));
		oCell.add(_oStartModeBox);	oCell.add(Filler.createVerticalStrut(2));	
		oCell.add(_oDomainRunIn); oCell.add(Filler.createVerticalStrut(2));
		// The agent checkbox is offered only when the product is not the standard one.
		if(!ResourceFactory.getInstance().getMuftah().isStandardProduct())
		{
			oCell.add(_oAgentRunIn); oCell.add(Filler.createVerticalStrut(2));
		}
		oCell.add(_oExternalJvmStatus);	oCell.add(Filler.createVerticalStrut(2));
		oCell.add(_oUserExitStatus); oCell.add(Filler.createVerticalStrut(2));
		oCell.add(_oUserExitMsg); oCell.add(Filler.createVerticalStrut(2));
		oCell.add(_oKillMsg);
		
		oChkBxGrid.add(0,0,oCell);
				
		oWindowContent.add(Filler.createVerticalStrut(20));
		oWindowContent.add(_oApplyBtn);		
		
		// Each call registers a new Window with the parent's application instance.
		_oParentWindow._oAppInstance.addWindow(_oPopupWindow);			
		}	
	
	}
