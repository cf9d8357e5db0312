package dranovel.jobserver.webapp.editor;

import echopoint.PushButton;

import nextapp.echo.Container;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.NameValueLabel;
import dranovel.wgf.base.CSPushButton;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.SelectableViewListener;

/**
 * This is a panel for launching an app
 */
public class LaunchAppPanel extends Panel implements ActionListener, 
												   SelectableViewListener {
	
	private EditorInstance _oAppInstance = null;
	
	private NameValueLabel _oJobIdLabel = null;
	private NameValueLabel _oJobNameLabel = null;
	
	/**
	 * The button targets "_blank". Its URI is replaced on every selection.
	 */
	private CSPushButton _oRunBtn = new CSPushButton ("Launch App Now!", "_blank", null);
	private PushButton _oBackBtn = null;  //navigation path back to main panel
	
	/**
	 * Stays -1 until the panel is first selected.
	 */
	private long _lCurrentJobId = -1;
	
	private Label _oUrlLabel = new Label();
	
	private AppErrorLabel _oMsgErrorLabel = new AppErrorLabel();
	
	/**
	 * Constructor
	 */
	public LaunchAppPanel(EditorInstance oAppInstance) {
		
		_oAppInstance = oAppInstance;
		
		//main panel
		setHorizontalAlignment (2);
		
		//add the help panel
		HelpPanel oHelpPanel = new HelpPanel("help-docs/appLaunchApp-help.html", 580, 570);
		add (oHelpPanel);
		
		//add some space after the help panel
		add(Filler.createVerticalStrut(5));
		
		//create the container
		Grid oButtonGrid = new Grid();
		add(oButtonGrid);
		
		//add the back button
		_oBackBtn = new PushButton("<-- Back To Search");
		_oBackBtn.addActionListener(this);
		oButtonGrid.add(0, 0, _oBackBtn);
		
		//prepare the 'run job' button
		_oRunBtn.addActionListener(this);
		// The size and bar settings are applied once here; after that only the URI changes.
		_oRunBtn.setWidth(700);
		_oRunBtn.setHeight(750);
		_oRunBtn.setToolbar(true);
		_oRunBtn.setStatusbar(true);
		_oRunBtn.setMenubar(true);
		_oRunBtn.setScrollbar(true);
		
		oButtonGrid.add (1, 0, Filler.createHorizontalStrut(10));
		oButtonGrid.add (2, 0, _oRunBtn);
		
		//add some space
		add(Filler.createVerticalStrut(15));
		
		//add the job details
		//add a new container for job details
		_oJobIdLabel 	= new NameValueLabel ("App ID: ");
		_oJobNameLabel 	= new NameValueLabel ("App Name: ");
	
		Grid oJobInfoGrid = new Grid();
		add(oJobInfoGrid);
		
		oJobInfoGrid.add(0, 0, _oJobNameLabel);
		oJobInfoGrid.add(1, 0, Filler.createHorizontalStrut(10));
		oJobInfoGrid.add(2, 0, _oJobIdLabel);
		
		add(Filler.createHorizontalStrut(5));
		add(_oMsgErrorLabel);

		//add more space
		add(Filler.createVerticalStrut(20));
		
		//add the job URL label
		Container oUrlContainer = new Container();
		add(oUrlContainer);
		
		oUrlContainer.add(Filler.createHorizontalStrut(30));
		//add an empty URL label
        _oUrlLabel.setFont(new Font (Font.ARIAL, 2, 11));
        
        oUrlContainer.add(_oUrlLabel);

		//add a space at the end for neatness
		add(Filler.createVerticalStrut(30));
	}
	
	/**
	 * This is the action event handler.
	 */
	public synchronized void actionPerformed(ActionEvent oEv) {
		
		//the user choose an operation
		_oMsgErrorLabel.hide();
		
		if (oEv.getSource() == _oBackBtn) {
			_oAppInstance.selectView("main");
		}
		else if (oEv.getSource() == _oRunBtn) {
			//nothing to do yet for run button
		}
	}
	
	/**
	 * This is called to notify the user if this panel is selected.
	 */
	public void selectionChange(boolean bSelected) {
		
		if (bSelected) {
			
			//hide any previous error message
			if (_oMsgErrorLabel.isVisible()) {
				_oMsgErrorLabel.setVisible(false);
			}
			
			//refresh the job ID
			_lCurrentJobId = _oAppInstance.getSelectedJob();
			// The panel is reused for different apps, so the URI must be rebuilt on every
			// selection. For id 42 it becomes "app?id=42".
			_oRunBtn.setURI("app?id=" + _lCurrentJobId);
			
			// The ID, the name and the URL text below are all taken from the same selection.
			_oJobIdLabel.setText(String.valueOf (_lCurrentJobId));
			_oJobNameLabel.setText(_oAppInstance.getSelectedJobName());
			
			//update the external path label
			_oUrlLabel.setText("( External URL:  http://<hostname>:<port>/jobserver/app?id=" + _lCurrentJobId + " )");
		}
	}
}
