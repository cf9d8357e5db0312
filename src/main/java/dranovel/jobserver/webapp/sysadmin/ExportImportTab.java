/*
 * Builds a system-admin tab that imports jobs from another job server. The user enters the remote
 * server's URL and credentials, picks what to import (one job or app by id, a partition, or a
 * group) with an optional run status, and may give an address to mail a summary to. The widgets
 * are laid out only on the first selectionChange(true); after that, actionPerformed routes Import,
 * Clear and import-type events. importAction checks the fields and calls the matching JobAccess
 * remote import. It then hands the results to the display methods, which add one label row per
 * result to _oResultContainer and pass the same rows to emailResults.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.HorizontalPanel;
import echopoint.PushButton;

import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

import nextapp.echo.Container;
import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.PasswordField;
import nextapp.echo.SelectField;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.access.JobImportResult;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.SystemEmailCache;
import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.jobserver.wsi.RemoteJobActionException;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.SelectableViewListener;

public class ExportImportTab
    extends Panel
    implements ActionListener, SelectableViewListener
{

   private AuthInstance     _oAppInstance      = null;
   private AppErrorLabel    _oErrorLabel       = new AppErrorLabel("Error");
   /**
    * Guards initGUI so the widgets are added to this panel once; a second run would add every
    * component again.
    */
   private boolean          _bGuiInitialized   = false;
   private TextField        _oRemoteJSURLField = new TextField();
   private TextField        _oUsernameField    = new TextField();
   private TextField        _oPasswordField    = new PasswordField();
   private SelectField      _oImportTypeChooser= new SelectField();
   /**
    * Index order matters: the selected index of _oImportTypeChooser is used directly as nLoadType
    * in importAction (0 job id, 1 partition, 2 group) and to pick the argument label in
    * actionPerformed.
    */
   private String[]         _arImportTypes     = {"Single Job","Partition","Group"};
   private Label            _oImportArgLabel   = new Label("Job/App ID");
   private TextField        _oImportArgumentField = new TextField();
   private SelectField      _oRunStatusChooser = new SelectField();
   /**
    * Index 0, "default", is not sent as a status; importAction passes null for it and the item
    * text otherwise, e.g. index 2 sends "pause".
    */
   private String[]         _arRunStatusTypes  = {"default","stop","pause","active"};
   private TextField        _oEmailNotifyAddress = new TextField();

   
   private PushButton       _oImportBtn        = new PushButton("Import");
   private PushButton       _oClearBtn         = new PushButton("Clear");
   private Container        _oResultContainer  = new Container();
   private AppStatusLabel   _oStatusLabel      = new AppStatusLabel();

   /**
    * Hidden so the tab is always created with an AuthInstance.
    */
   private ExportImportTab(){}

   public ExportImportTab(AuthInstance oAppInst)
   {
      _oAppInstance = oAppInst;
   }

   /**
    * Called once, from selectionChange, so the tab's components are not built until it is first
    * selected. It ends with clear() so all inputs start empty and the run status starts at
    * "default"; a ServerTxException from that is logged to the error label rather than thrown.
    */
   private void initGUI()
   {
      setInsets(new Insets(10,10));
      setHorizontalAlignment(2);
      
      add(new HelpPanel("help-docs/exportImportView-help.html",580,570));

      add(new AppTitlePanel("Remote Job Export/Import"));

      // Registers the listeners and the select-field models before the choosers are placed in the
      // grids.
      setupWidgets();

      add(Filler.createVerticalStrut(15));

      // Rows 1 and 3 hold only vertical struts, spacing the URL, username and password rows apart;
      // column 1 holds the gap between each label and its field.
      Grid oGrid = new Grid();
      add(oGrid);
      oGrid.add(0,0,new Label("Remote JobServer URL:"));
      oGrid.add(1,0,Filler.createHorizontalStrut(5));
      oGrid.add(2,0,_oRemoteJSURLField);
      _oRemoteJSURLField.setColumns(30);

      oGrid.add(0,1,Filler.createVerticalStrut(5));
      oGrid.add(0,2,new Label("Username:"));
      oGrid.add(1,2,Filler.createHorizontalStrut(5));
      oGrid.add(2,2,_oUsernameField);
      _oUsernameField.setColumns(30);

      oGrid.add(0,3,Filler.createVerticalStrut(5));
      oGrid.add(0,4,new Label("Password:"));
      oGrid.add(1,4,Filler.createHorizontalStrut(5));
      oGrid.add(2,4,_oPasswordField);
      _oPasswordField.setColumns(30);

      add(Filler.createVerticalStrut(20));
      // Captions sit in row 0 and their inputs in row 1, so each chooser or field appears below
      // its caption; struts in columns 1 and 3 space the three pairs.
      Grid typeGrid = new Grid();
      typeGrid.add(0,0,new Label("Import Type"));
      typeGrid.add(0,1,_oImportTypeChooser);
      typeGrid.add(1,0,Filler.createHorizontalStrut(20));
      // The text of this label is swapped by actionPerformed to match the chosen import type.
      typeGrid.add(2,0,_oImportArgLabel);
      typeGrid.add(2,1,_oImportArgumentField);

      typeGrid.add(3,0,Filler.createHorizontalStrut(20));
      typeGrid.add(4,0,new Label("Run Status"));
      typeGrid.add(4,1,_oRunStatusChooser);

      add(typeGrid);

      add(Filler.createVerticalStrut(20));
      
      HorizontalPanel emailPanel = new HorizontalPanel();
      emailPanel.setVerticalAlignment(16);
      add(emailPanel);
      emailPanel.add(new Label("Email import results to:"));
      emailPanel.add(Filler.createHorizontalStrut(5));
      emailPanel.add(_oEmailNotifyAddress);
      _oEmailNotifyAddress.setColumns(30);

      add(Filler.createVerticalStrut(20));
      add(_oImportBtn);
      add(Filler.createHorizontalStrut(5));
      add(_oClearBtn);
      add(Filler.createHorizontalStrut(5));
      add(_oStatusLabel);
      add(_oErrorLabel);
      
      add(Filler.createVerticalStrut(10));

      add(_oResultContainer);

      try
      {
         clear();
      }
      catch (ServerTxException e)
      {
         AppLog.logMsg(_oErrorLabel,e);
      }
   }

   private void setupWidgets()
   {
      _oClearBtn.addActionListener(this);
      _oImportBtn.addActionListener(this);
      _oImportTypeChooser.addActionListener(this);
      _oImportTypeChooser.setModel(new DefaultSelectFieldModel(_arImportTypes));
      _oRunStatusChooser.setModel(new DefaultSelectFieldModel(_arRunStatusTypes));
   }

   /**
    * Builds the GUI on the first selection only; later selections and deselections leave the tab
    * as it is.
    */
   public void selectionChange(boolean bSelected)
   {
      if(bSelected && !_bGuiInitialized)
      {
         _bGuiInitialized = true;
         initGUI();
      }
   }

   /**
    * Both message labels are hidden first so only the outcome of this event is shown. Sources are
    * matched by identity against the three registered widgets. Server transaction errors go
    * through AppLog, while a RemoteJobActionException message is shown directly.
    */
   public synchronized void actionPerformed(ActionEvent event)
   {
      _oErrorLabel.hide();
      _oStatusLabel.hide();

      if(event.getSource() == _oImportBtn)
      {
         try
         {
            importAction();
         }
         catch (ServerTxException e1)
         {
            AppLog.logMsg(_oErrorLabel,e1);
         }
         catch (RemoteJobActionException e2)
         {
            _oErrorLabel.showText("Error: "+e2.getMessage());
         }
      }
      else if(event.getSource() == _oClearBtn)
      {
         try
         {
            clear();
         }
         catch (ServerTxException e1)
         {
            AppLog.logMsg(_oErrorLabel,e1);
         }
      }
      else if(event.getSource() == _oImportTypeChooser)
      {
         // Indexes match _arImportTypes; the label wording tells the user what importAction will
         // expect in the argument field.
         if (_oImportTypeChooser.getSelectedIndex() == 0)
         {
            _oImportArgLabel.setText("Job/App ID");
         }
         else if (_oImportTypeChooser.getSelectedIndex() == 1)
         {
            _oImportArgLabel.setText("Partition Name");
         }
         else if (_oImportTypeChooser.getSelectedIndex() == 2)
         {
            _oImportArgLabel.setText("Group Name");
         }
         
      }
   }

   /**
    * Resets every input and the results area, but leaves the import type chooser and its label as
    * they were.
    */
   private void clear() throws ServerTxException
   {
      _oRemoteJSURLField.setText("");
      _oUsernameField.setText("");
      _oPasswordField.setText("");
      _oImportArgumentField.setText("");
      _oEmailNotifyAddress.setText("");
      _oRunStatusChooser.setSelectedIndex(0);
      _oResultContainer.removeAll();
   }


   /**
    * Stops with one error message for the first missing value, checking URL, then username, then
    * password, before any remote call; text of only spaces counts as missing. Results are rendered
    * and the success status shown only if the import call returns, since its exceptions pass up to
    * actionPerformed.
    */
   private void importAction() 
      throws ServerTxException, RemoteJobActionException
   {
      // Clear the results
      _oResultContainer.removeAll();

      if(_oRemoteJSURLField.getText() == null || _oRemoteJSURLField.getText().trim().length() == 0)
      {
         _oErrorLabel.showText("Error: Remote URL required");
         return;
      }
      if(_oUsernameField.getText() == null || _oUsernameField.getText().trim().length() == 0)
      {
         _oErrorLabel.showText("Error: Remote Username required");
         return;
      }
      if(_oPasswordField.getText() == null || _oPasswordField.getText().trim().length() == 0)
      {
         _oErrorLabel.showText("Error: Remote Password required");
         return;
      }

      JobAccess oJobAccessObj = new JobAccess();
      long lJobId = -1;
      String stImportArg = _oImportArgumentField.getText();
      String stRemoteURL = _oRemoteJSURLField.getText();
      String stRemoteUsername = _oUsernameField.getText();
      String stRemotePassword = _oPasswordField.getText();
      
      // Stays null for the "default" entry at index 0; otherwise the chosen status text is sent.
      String stRunStatus = null;
      if(_oRunStatusChooser.getSelectedIndex() != 0)
      {
         stRunStatus = _oRunStatusChooser.getSelectedItem().toString();
      }
      
      int nLoadType = _oImportTypeChooser.getSelectedIndex();
      
      if (nLoadType == 0)
      {
         if (stImportArg == null || stImportArg.trim().length() == 0)
         {
            _oErrorLabel.showText("Error: Missing job/app id "+stImportArg);
            
            return;
         }

         try
         {
            // The untrimmed text is parsed, so "42" gives 42, while "abc", or "42" with
            // surrounding spaces, is reported as not a number and nothing is imported.
            lJobId = Long.parseLong(stImportArg);
         }
         catch (NumberFormatException nfe)
         {
            _oErrorLabel.showText("Error: job id is not a number: "+stImportArg);
            
            return;
         }

         JobImportResult result = 
            oJobAccessObj.remoteImportJob(
               lJobId,stRunStatus,
               stRemoteURL,
               stRemoteUsername,
               stRemotePassword);

         // The success message says Job or App according to result.isJob().
         String stAppOrJob = "App";
         
         if (result.isJob())
         {
            stAppOrJob = "Job";
         }
         
         displayJobImportResult(result);
         _oStatusLabel.showText("Success: Import "+stAppOrJob+" complete");
      }
      else if (nLoadType == 1)
      {
         if (stImportArg == null || stImportArg.trim().length() == 0)
         {
            _oErrorLabel.showText("Error: Missing partition name "+stImportArg);
            
            return;
         }

         List<JobImportResult> resultList =  
            oJobAccessObj.remoteImportPartition(
               stImportArg,
               stRunStatus,
               stRemoteURL,
               stRemoteUsername,
               stRemotePassword);
         
         // The type word and argument are used only for the email subject, e.g. "JobServer import
         // complete for Partition: nightly".
         displayJobImportResultList(resultList, "Partition", stImportArg);
         _oStatusLabel.showText("Success: Import partition complete");
      }
      else if (nLoadType == 2)
      {
         if (stImportArg == null || stImportArg.trim().length() == 0)
         {
            _oErrorLabel.showText("Error: Missing group name "+stImportArg);
            
            return;
         }

         List<JobImportResult> resultList =  
            oJobAccessObj.remoteImportGroup(
               stImportArg,
               stRunStatus,
               stRemoteURL,
               stRemoteUsername,
               stRemotePassword);
         
         displayJobImportResultList(resultList, "JobGroup", stImportArg);
         _oStatusLabel.showText("Success: Import group complete");
      }
   }

   /**
    * Emails the single result before rendering it, wrapping it in a one-element list so
    * emailResults builds the message the same way as for many results; the subject names the
    * source id, e.g. "JobServer import complete for Job: 12".
    */
   private void displayJobImportResult(JobImportResult result)
   {
      Grid jidGrid = new Grid();
      _oResultContainer.add(jidGrid);

      String stAppOrJob = "App";
      if (result.isJob())
      {
         stAppOrJob = "Job";
      }

      List<JobImportResult> resultList = new ArrayList<JobImportResult>();
      resultList.add(result);
      emailResults(resultList, "JobServer import complete for "+stAppOrJob+": "+result.getSourceJobID());
      
      renderRow(stAppOrJob, result, jidGrid, 0);
   }
   
   /**
    * Renders results in list order, one per grid row starting at row 0, choosing the Job/App word
    * afresh for each result, then emails the whole list. An empty list adds an empty grid and
    * still calls emailResults with an empty body.
    */
   private void displayJobImportResultList(List<JobImportResult> resultList, String stImportType, String stImportArg)
   {
      Grid jidGrid = new Grid();
      _oResultContainer.add(jidGrid);

      String stAppOrJob = "App";
      int nRow = 0;
      
      for (JobImportResult result:resultList)
      {
         if (result.isJob())
         {
            stAppOrJob = "Job";
         }
         else
         {
            stAppOrJob = "App";
         }
         
         renderRow(stAppOrJob, result, jidGrid, nRow++);
      }
      
      emailResults(resultList, "JobServer import complete for "+stImportType+": "+stImportArg);
   }

   /**
    * Does nothing when no address is entered, and shows a warning instead of sending when the
    * cached mail server name is blank. Each result becomes one line holding the same text
    * renderRow shows. A sending failure is shown as a warning on the error label and not thrown,
    * so the import's success status still appears alongside it.
    */
   private void emailResults(List<JobImportResult> resultList, String stSubject)
   {
      if (_oEmailNotifyAddress.getText() == null 
            || _oEmailNotifyAddress.getText().trim().length() <= 0)
      {
         return;
      }

      if (SystemEmailCache.getInstance().getEmailServerName() == null
            || SystemEmailCache.getInstance().getEmailServerName().trim().length() == 0)
      {
         _oErrorLabel.showText("Warning: Not able to send email. Check mail server settings in Alert tab");
         
         return;
      }
      
      Exception oException = null;
      StringBuffer oMsg = new StringBuffer();
      String stAppOrJob = "App";
      
      for (JobImportResult result:resultList)
      {
         if (result.isJob())
         {
            stAppOrJob = "Job";
         }
         else
         {
            stAppOrJob = "App";
         }
         
         oMsg.append(makeRowString(stAppOrJob, result));
         
         // Insert a line break so that email will format the returned string properly
         oMsg.append("\n");
      }

      try
      {
         SystemEmailCache.getInstance().sendMail(
            _oEmailNotifyAddress.getText(),
            SystemEmailCache.getInstance().getReplyAddress(),
            stSubject,
            oMsg.toString());
      }
      catch (MessagingException oMsgExc)
      {
         _oErrorLabel.showText(
            "Warning: Problem sending email: "+oMsgExc.getMessage());
      }
   }
   
   private void renderRow(String stAppOrJob, JobImportResult result, Grid jidGrid, int nRow)
   {
      jidGrid.add(0,nRow,new Label(makeRowString(stAppOrJob, result)));
   }

   /**
    * Example: source id 12 named Nightly, imported as id 40, gives "Imported Job [ 12/Nightly ] to
    * [ new id=40 ]".
    */
   private String makeRowString(String stAppOrJob, JobImportResult result)
   {
      return "Imported "+stAppOrJob+" ["+
         " "+result.getSourceJobID()+"/"+result.getJobName()+" ] to ["+
         " new id="+result.getJobID()+" ]";
   }
}
