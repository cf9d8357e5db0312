package dranovel.jobserver.webapp.editor;

import echopoint.PushButton;

import nextapp.echo.Filler;
import nextapp.echo.Panel;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;
import nextapp.echo.filetransfer.Download;

import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.access.JobNotFoundException;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.webapp.common.NameValueLabel;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.SelectableViewListener;

/**
 * This panel allows the user to export a job/app.
 */
public class ExportJobPanel extends Panel implements ActionListener, 
													 SelectableViewListener {
	
	private static final String APP = "App";
	private static final String JOB = "Job";
	
	/**
	 * Text "Job" or "App", used in the title, the label captions and the error messages. It is
	 * fixed once in the constructor from the instance mode.
	 */
	private String _stAppMode = JOB;
	
	private EditorInstance _oAppInstance = null;
	private EditorMainPanel _oEditorMainPanel = null;
	
	private PushButton _oMainBtn = null;  //navigation path back to main panel
	private PushButton _oStartBtn = new PushButton ("Start Download");
	
	
	private NameValueLabel _oJobNameLabel = null;   //stores the current app/job name
	private NameValueLabel _oJobIDLabel   = null;   //stores the current job id
	
	private String _stSelectedJobName = null;
	/**
	 * Stays -1 until it is read from the main panel, and is shown as is in the ID label.
	 */
	private long   _lSelectedJobID = -1;
	
	/**
	 * At most one download widget is attached at a time. It is dropped when the panel is selected
	 * again and before each new download.
	 */
	private Download _oDownloadWidget = null;
	
	private AppErrorLabel _oMsgError = new AppErrorLabel();
	private AppStatusLabel _oStatusLabel = new AppStatusLabel();

	private ExportJobPanel() {
		//this class cannot be created directly
	}
	
	/**
	 * Constructor
	 * 
	 * @param oEditorMainPanel  is the main panel for point nav
	 */
	public ExportJobPanel (EditorInstance appInstance, EditorMainPanel oEditorMainPanel) {
		
		//first call the super's constructor
		super();
		
		//save object refs
		_oAppInstance = appInstance;
		_oEditorMainPanel = oEditorMainPanel;
		
		//check the app/job mode
		if (_oAppInstance.isAppMode()) {
			// Must be set before the title and labels below are built, because they copy this text
			// only once.
			_stAppMode = APP;
		}
		
		//main panel 
		setHorizontalAlignment (2);
		
		//add the help panel
		HelpPanel oHelpPanel = null;
		if (appInstance.isAppMode()) {
			oHelpPanel = new HelpPanel("help-docs/appEditorJobExport-help.html", 580, 570);
		}
		else {
			oHelpPanel = new HelpPanel("help-docs/jobEditorJobExport-help.html", 580, 570);
		}
		add (oHelpPanel);
		
		//add a small amount of space before the title panel
		add(Filler.createVerticalStrut(5));
		
		//main title panel
		add (new AppTitlePanel ("Export " + _stAppMode));
		
		//add some space after the title panel
		add(Filler.createVerticalStrut(20));
		
		//add the navigation buttons
		_oMainBtn = new PushButton("<-- Back");
		_oMainBtn.addActionListener(this);
		
		add (_oMainBtn);
		add(Filler.createHorizontalStrut(5));
		
		add (_oStartBtn);
		
		add (_oMsgError);
		
		add (_oStatusLabel);
		
		//add more space
		add(Filler.createVerticalStrut(20));
		
		_oStartBtn.addActionListener(this);
		
		//add space before job name section
		add(Filler.createVerticalStrut(20));

		//get the currently selected job name (if any)
		_stSelectedJobName = _oEditorMainPanel.getSelectedJobName();
		// Read here for the first display. selectionChange reads both values again each time the
		// panel is shown.
		_lSelectedJobID    = _oEditorMainPanel.getSelectedJob(); 
		
		//display the currently selected job name
		_oJobNameLabel = new NameValueLabel ("Selected " + _stAppMode + " Name: ", _stSelectedJobName);
		_oJobIDLabel = new NameValueLabel ("Selected " + _stAppMode + " ID: ", String.valueOf(_lSelectedJobID));
		
		//add to the main panel
		add (_oJobIDLabel);
		add (Filler.createVerticalStrut(10));
		add (_oJobNameLabel);
		
	}
	
	/**
	 * This is the action event handler.
	 */
	public synchronized void actionPerformed(ActionEvent oEv) {
		
		//the user choose an operation
		_oMsgError.hide();
		// Clearing both labels first leaves only the outcome of this click on screen.
		_oStatusLabel.hide();
		
		if (oEv.getSource() == _oMainBtn) {
			_oAppInstance.selectView("main");
		}
		else if (oEv.getSource() == _oStartBtn) {
			 startDownload();
		}
	}
	
	/**
	 * This is called to notify the user if this panel is selected.
	 */
	public void selectionChange(boolean bSelected) {
		
		if (bSelected) {
			//refresh the name and ID values
			_stSelectedJobName = _oEditorMainPanel.getSelectedJobName();
			_lSelectedJobID    = _oEditorMainPanel.getSelectedJob(); 
			
			_oJobNameLabel.setText(_stSelectedJobName);
			_oJobIDLabel.setText(String.valueOf(_lSelectedJobID));
			
			//remove any previous download button
			if (_oDownloadWidget != null) {
				// A widget built for the previous selection would still serve that job's file, so
				// it is removed when the panel is shown again.
				remove (_oDownloadWidget);
				_oDownloadWidget = null;
			}

		}
		
	}
	
	/**
	 * This method is used to start the file download to a user's
	 * system.
	 */
	private void startDownload() {
		
		//remove any previous download button
		if (_oDownloadWidget != null) {
			remove (_oDownloadWidget);
			_oDownloadWidget = null;
		}
		
		JobAccess _oJobAccess = new JobAccess();
		String stDownloadFile = null;
		
		// If either exception is thrown, no widget is added and only the error text is shown.
		try {
			//attempt to get the download file
			stDownloadFile = _oJobAccess.downloadJob(_lSelectedJobID, _stSelectedJobName);
			
			//create the resource download provider
			JSDownloadProvider oDownloadProvider = new JSDownloadProvider(stDownloadFile, "text/xml");
			
			// The widget serves the file path returned by downloadJob, with the content type fixed
			// to text/xml.
			_oDownloadWidget = new Download(oDownloadProvider, true);
			
			//add the new buttons at the end
			add (_oDownloadWidget);
			
		} 
		catch (JobNotFoundException oEx) {
			//log error to user
			_oMsgError.showText("Error: " + _stAppMode+ " not found: " + oEx.getMessage());
		} 
		catch (ServerTxException oEx) {
			//log error to user
			_oMsgError.showText("Error: Problem with " + _stAppMode + " download: " + oEx.getMessage());
		}
	}

}
