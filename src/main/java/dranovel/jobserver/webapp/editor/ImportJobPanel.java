package dranovel.jobserver.webapp.editor;

import echopoint.PushButton;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import nextapp.echo.Color;
import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.SelectField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;
import nextapp.echo.filetransfer.UploadSelect;
import nextapp.echo.filetransfer.event.UploadEvent;
import nextapp.echo.filetransfer.event.UploadListener;

import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.access.JobImportException;
import dranovel.jobserver.access.JobImportResult;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.SelectableViewListener;

/**
 * This panel allows the user to import a job/app.
 */
public class ImportJobPanel extends Panel implements ActionListener, 
													 SelectableViewListener,
													 UploadListener {
	
	private static final String APP = "App";
	private static final String JOB = "Job";
	
	/**
	 * Text "Job" or "App", used in the title and set once from the instance mode.
	 */
	private String _stAppMode = JOB;
	
	private EditorInstance _oAppInstance = null;
	private EditorMainPanel _oEditorMainPanel = null;
	
	private PushButton _oMainBtn = null;  //navigation path back to main panel
	
	//run status choices; the first entry keeps the server's default
	private SelectField _oRunStatusChooser = new SelectField();
	/**
	 * Order matters: fileUpload treats index 0 as "keep the server's default" and sends null for
	 * it. Every other entry is sent as its own text.
	 */
	private String[] _arRunStatusTypes = {"default",
			                              "stop",
			                              "pause",
			                              "active"};
	
	private AppErrorLabel _oMsgError = new AppErrorLabel();
	private AppStatusLabel _oStatusLabel = new AppStatusLabel();

	private ImportJobPanel() {
		//this class cannot be created directly
	}
	
	/**
	 * Constructor
	 * 
	 * @param oEditorMainPanel  is the main panel for point nav
	 */
	public ImportJobPanel (EditorInstance appInstance, EditorMainPanel oEditorMainPanel) {
		
		//first call the super's constructor
		super();
		
		//save object refs
		_oAppInstance = appInstance;
		_oEditorMainPanel = oEditorMainPanel;
		
		//check the app/job mode
		if (_oAppInstance.isAppMode()) {
			_stAppMode = APP;
		}
		
		//main panel 
		setHorizontalAlignment (2);
		
		//add the help panel
		HelpPanel oHelpPanel = null;
		if (appInstance.isAppMode()) {
			oHelpPanel = new HelpPanel("help-docs/appEditorJobImport-help.html", 580, 570);
		}
		else {
			oHelpPanel = new HelpPanel("help-docs/jobEditorJobImport-help.html", 580, 570);
		}
		add (oHelpPanel);
		
		//add some space
		add(Filler.createVerticalStrut(5));
		
		//main title panel
		add (new AppTitlePanel ("Import " + _stAppMode));
		
		//add some space after the title panel
		add(Filler.createVerticalStrut(20));
		
		//add the navigation button
		_oMainBtn = new PushButton("<-- Back");
		_oMainBtn.addActionListener(this);
		add (_oMainBtn);

		add (_oMsgError);
		
		add (_oStatusLabel);
		
		//add more space
		add(Filler.createVerticalStrut(20));
		
		// Listener and model are set up whether or not the chooser is shown below.
		_oRunStatusChooser.addActionListener(this);
		_oRunStatusChooser.setModel (new DefaultSelectFieldModel (_arRunStatusTypes));
		
		//-------------------- run status selection field ---------------
		add(Filler.createVerticalStrut(20));
		
		// In app mode the chooser is built but never shown, yet fileUpload still reads its
		// selected index.
		if (!_oAppInstance.isAppMode()) {
			//create container
			Grid oOutputTaskGrid = new Grid();
			add(oOutputTaskGrid);
			
			//add the label and the status selection field to the job chooser panel
			oOutputTaskGrid.add(0, 0, new Label ("Job Run Status"));
			oOutputTaskGrid.add(0, 1, _oRunStatusChooser);
		}
		
		//-------------------- import file upload -------------------------------
		//add space
		add(Filler.createVerticalStrut(20));
		
		//create the upload button
		UploadSelect oUploadSelect = new UploadSelect();
		oUploadSelect.setBackground(new Color(0xdfdfdf));
		oUploadSelect.setForeground(Color.BLACK);
		oUploadSelect.setUploadListener(this);
		oUploadSelect.setSendButtonDisplayed(false);
		
		//add the upload button and a label
		oUploadSelect.add(new Label ("Select jobx file to import (must have extension .jobx)"));
		
		//add the upload button and space 
		add(Filler.createVerticalStrut(1));
		add(oUploadSelect);
		
	}
	
	/**
	 * This is the action event handler.
	 */
	public synchronized void actionPerformed(ActionEvent oEv) {
		
		//the user choose an operation
		_oMsgError.hide();
		_oStatusLabel.hide();
		
		if (oEv.getSource() == _oMainBtn) {
			_oAppInstance.selectView("main");
		}
	}
	
	/**
	 * This is called to notify the user if this panel is selected.
	 */
	public void selectionChange(boolean bSelected) {
		
		//not implemented
	}
	
	/**
	 * This method is used to process a file that is uploaded into
	 * the application. 
	 */
	public void fileUpload(UploadEvent oUploadEvent) {
		
		JobAccess oJobAccess = null;
		InputStream oUploadStream = null;
		Reader oUploadStreamReader = null;
		
		JobImportResult oJobInsertResult = null;
		
		try {
			
			_oMsgError.hide();
			_oStatusLabel.hide();
			
			//first check if the file is an export file that ends with .jobx
			if (!oUploadEvent.getFileName().endsWith(".jobx")) {
				_oMsgError.showText("Error: File must be end with \".jobx\" and be a job/app import file");
				return; //we are done!
			}
			
			//get the input stream
			oUploadStream = oUploadEvent.getInputStream();
			
			//wrap in a reader
			oUploadStreamReader = new InputStreamReader(oUploadStream);
			
			//import it the data
			oJobAccess = new JobAccess();
			
			//check if a default job run status was select and use it
			//in case a default selection is used, leave as null
			String stJobRunStatus = null;
			// Index 0 is "default", which leaves stJobRunStatus null. Picking "pause" sends the
			// string "pause".
			if (_oRunStatusChooser.getSelectedIndex() != 0) {
				stJobRunStatus = _oRunStatusChooser.getSelectedItem().toString();
			}
			
			//ask the server to import the job/app
			oJobInsertResult = null;
			
			// The import kind follows the main panel's isApp(), while the list update further down
			// compares against the instance's isAppMode().
			if (_oEditorMainPanel.isApp()) {
				//import for app mode
				oJobInsertResult = oJobAccess.importAppTx(oUploadStreamReader, stJobRunStatus);	
			}
			else {
				//import for job mode
				oJobInsertResult = oJobAccess.importJobTx(oUploadStreamReader, stJobRunStatus);
			}
			
			//we finished the import, report the result to the user
			String jobType = JOB;
			// The reported kind comes from what the file held, not from the current editor mode.
			if (!oJobInsertResult.isJob()) {
				//imported an app
				jobType = APP;
			}
			_oStatusLabel.showText("Success: Imported " 
								   + jobType 
								   + ": " 
								   + oJobInsertResult.getJobName()
								   + " [" 
								   + oJobInsertResult.getJobID() 
								   + "]");
			
			
			//addjob to current list if needed
			//check if the import was an app/job type that matches the current selection
			if (_oAppInstance.isAppMode() == !oJobInsertResult.isJob()) {
				_oEditorMainPanel.importNewJob(oJobInsertResult.getJobID(), oJobInsertResult.getJobName());
			}
			
		}
		catch (ServerTxException oSrvEx) {
			// When an exception is caught, no success text is shown and the list is left
			// unchanged.
			_oMsgError.showText("Error: Problem viewing results of importing jobx file: " + oSrvEx.getMessage());
		} 
		catch (JobImportException oImpEx) {
			_oMsgError.showText("Error: Problem importing jobx file: " + oImpEx.getMessage());
		}
		finally {
			// The streams are released on every path, after the import call returns. A failure
			// while closing is ignored because the import has already finished.
			try {
				if (oUploadStreamReader != null) {
					oUploadStreamReader.close();
				}
				
				if (oUploadStream != null) {
					oUploadStream.close();
				}
			}
			catch (IOException oIOEx) {
				//ignore this error
			}
		}
	}
	
	/**
	 * This method is called when a user attempts to upload a file
	 * that is not allowed or recognized in the application.    
	 */
	public void invalidFileUpload(UploadEvent oUploadEvent) {
		
		_oMsgError.hide();
		_oStatusLabel.hide();
		
		//notify the user of the invalid file
		_oStatusLabel.showText("Invalid file imported: " + oUploadEvent.getFileName());
	}

}
