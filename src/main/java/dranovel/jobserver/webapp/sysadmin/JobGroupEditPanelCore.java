/*
 * Lets an administrator pick a job group from a select field, edit its name, description and alert
 * email list, and save them through UserAccess. The id array `_arJGroupId` is filled by
 * generateJGroupList alongside the select field's entries. Both generateModel and save index that
 * array with the selected index, so the list must be generated before either runs. The constructor
 * loads the list and then the selected group's details. actionPerformed reloads the details when
 * the selection changes, reloads everything on Refresh, and on Save writes first and then reloads
 * the list and details. Server errors go to a red error label, which is hidden again at the start
 * of every event.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.GroupBox;
import echopoint.PushButton;

import nextapp.echo.Color;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.SelectField;
import nextapp.echo.TextArea;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.core.acl.JobGroupModel;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.JobGuiUtil;
import dranovel.jobserver.webapp.common.ListEditorBox;
import dranovel.wgf.base.AuthInstance;

/**
 * <p>
 * Core functionality of <code>JobGroupEditPanel</code>. See javadoc under JobGroupEditPanel for functional description
 * of the class. 
 * </p>
 *
 */
class JobGroupEditPanelCore
        extends
            Panel
        implements
            ActionListener
{  
    private AuthInstance _oAppInstance = null;
    
    private SelectField    _oJGroupChooser = null;
    /**
     * Group ids kept parallel to the chooser's entries: entry i in the chooser is the group whose
     * id is at index i. It is null until generateJGroupList runs.
     */
    private long[]              _arJGroupId = null;
    
    private ListEditorBox    _oAlertEmailBox = new ListEditorBox("(Alert Email Addresses)", this);
    private TextField        _oGroupNameField = new TextField();
    private TextArea         _oGroupDescField = new TextArea();
    
    /**
     * Red and hidden from the start (set in the constructor); AppLog.logMsg reports server errors
     * into it, and actionPerformed hides it again before handling each event.
     */
    private Label            _oErrorMsg = new Label();
    private AppStatusLabel   _oStatusLabel = new AppStatusLabel();

    /**
     * Private so the panel can't be built without an AuthInstance; the annotation silences the
     * warning that this constructor is never called.
     */
    @SuppressWarnings("unused")
    private JobGroupEditPanelCore() {}
    
    /**
     * Constructor - Store our AuthInstance and build
     * our GUI.
     * 
     * @param a_oAppInstance Our AuthInstance.
     */
    public JobGroupEditPanelCore(AuthInstance a_oAppInstance)
    {
        _oAppInstance = a_oAppInstance;

        setHorizontalAlignment(2);
        
        add(Filler.createVerticalStrut(20));
        
        // select group to edit
        
        Grid jGroupChooserOuterGrid = new Grid();
        add(jGroupChooserOuterGrid);
        
        GroupBox jGroupChooserBox = new GroupBox();
        jGroupChooserOuterGrid.add(0,0,jGroupChooserBox);
        jGroupChooserBox.setTitle("Edit Group");
        jGroupChooserBox.setInsets(new Insets(20));

        _oJGroupChooser = new SelectField();
        // The chooser reports to this panel, so picking a group reaches actionPerformed with the
        // chooser as the event source.
        _oJGroupChooser.addActionListener(this);
        jGroupChooserBox.add(new Label("Select Group:"));
        jGroupChooserBox.add(Filler.createVerticalStrut(2));
        jGroupChooserBox.add(_oJGroupChooser);
        
        jGroupChooserBox.add(Filler.createVerticalStrut(20));
        
        
        // setup model and ui for group name and description
        
        int row = 0;
        
        _oGroupDescField.setColumns(30);
        _oGroupDescField.setRows(3);
        
        Grid nameDescGrid = new Grid();
        nameDescGrid.setCellMargin(1);
        jGroupChooserBox.add(nameDescGrid);
        
        // Two-row grid: the labels sit on row 0 and the fields on row 1, with a strut in column 1
        // keeping name and description 8 apart.
        nameDescGrid.add(0,row,new Label("Name:"));
        nameDescGrid.add(1,row,Filler.createHorizontalStrut(8));
        nameDescGrid.add(2,row,new Label("Description:"));
        row++;
        nameDescGrid.add(0,row,_oGroupNameField);
        nameDescGrid.add(1,row,Filler.createHorizontalStrut(8));
        nameDescGrid.add(2,row,_oGroupDescField);
        
        // generate alert email list box
        
        _oAlertEmailBox.initialize();
        
        jGroupChooserBox.add(Filler.createVerticalStrut(20));
        
        jGroupChooserBox.add(_oAlertEmailBox);
        
        jGroupChooserBox.add(Filler.createVerticalStrut(30));
        
        // buttons and status lables
       
        PushButton refreshBtn = new PushButton("Refresh");
        // actionPerformed tells the buttons apart by these command strings, not by event source,
        // so the strings must match the ones tested there.
        refreshBtn.setActionCommand("refresh");
        refreshBtn.addActionListener(this);
        
        PushButton saveBtn = new PushButton("Save");
        saveBtn.setActionCommand("save");
        saveBtn.addActionListener(this);
        
        jGroupChooserBox.add(Filler.createVerticalStrut(20));
        jGroupChooserBox.add(refreshBtn);
        jGroupChooserBox.add(Filler.createHorizontalStrut(5));
        jGroupChooserBox.add(saveBtn);
        jGroupChooserBox.add(Filler.createHorizontalStrut(5));
        _oErrorMsg.setVisible(false);
        _oErrorMsg.setForeground(Color.RED);
        jGroupChooserBox.add(_oErrorMsg);
        jGroupChooserBox.add(_oStatusLabel);
        
        jGroupChooserBox.add(Filler.createVerticalStrut(20));
        
        // Order matters: generateModel reads `_arJGroupId`, which generateJGroupList fills. If
        // either step throws, the panel is still built and the error is shown in `_oErrorMsg`.
        try
        {
            generateJGroupList();
            generateModel();
        } catch (ServerTxException e) 
        {
            AppLog.logMsg(_oErrorMsg,e);
        }
    }

   /**
    * Chooser events are matched by source and button events by action command. The method is
    * synchronized, so events on this panel are handled one at a time.
    */
   public synchronized void actionPerformed(ActionEvent a_oEvent)
   {
       if(_oErrorMsg.isVisible()) _oErrorMsg.setVisible(false);
       _oStatusLabel.hide();

       if(a_oEvent.getSource() == _oJGroupChooser)
       {
           try 
           {
               generateModel();
               update();
           } catch (ServerTxException e) 
           {
               AppLog.logMsg(_oErrorMsg,e);
           }
           
       } else if((a_oEvent.getActionCommand() != null) && (a_oEvent.getActionCommand().equals("refresh")))
       {
           // generate JobGroupList and model
           
           refreshUI();
       } else if((a_oEvent.getActionCommand() != null) && (a_oEvent.getActionCommand().equals("save")))
       {
           try 
           {
               // Saves, then reloads the list and details so edited names reach both the chooser
               // and the fields. The status label is shown only if every step returns, because any
               // exception skips to the catch.
               save();
               generateJGroupList();
               generateModel();
               update();
               _oStatusLabel.show();
           } catch (ServerTxException e) 
           {
               AppLog.logMsg(_oErrorMsg,e);
           }
       }
   }
       
   /**
    * Refresh the list of job groups and models, clear out both our UI and data models and recreate.
    */
   void refreshUI()
   {
       try 
       {
           generateJGroupList();
           generateModel();
           update();
       } catch (ServerTxException e) 
       {
           AppLog.logMsg(_oErrorMsg,e);
       }
   }
   
    /**
    * Retrieve the Job Groups for this domain, refresh the ui list containing them
    * 
    * @throws ServerTxException
    */
   private void generateJGroupList() throws ServerTxException 
   {
       // Refills the chooser and replaces the id array with the one returned, keeping positions
       // aligned with the new entries.
       _arJGroupId = JobGuiUtil.generateJobGroupModel(_oJGroupChooser,false,true);
   }         

    private void save() throws ServerTxException
    {
        // The selected group's id, looked up by the chooser's index; this needs the list to be
        // generated and an entry to be selected.
        long selectedId = _arJGroupId[_oJGroupChooser.getSelectedIndex()];
        
        UserAccess access = new UserAccess();
        
        // Alert addresses are sent as one comma-joined string, together with the list box's own
        // flag saying whether its contents changed.
        access.updateJobGroup(
                selectedId,
                _oGroupNameField.getText(),
                _oGroupDescField.getText(),
                _oAlertEmailBox.getModelAsBlobString(","),
                _oAlertEmailBox.isChange());
    }
       
    /**
     * Retrieve the name, description and Alert Addresses for this group
     * 
     * @throws ServerTxException
     */        
    private void generateModel() throws ServerTxException
   {
        long selectedId = _arJGroupId[_oJGroupChooser.getSelectedIndex()];

        UserAccess access = new UserAccess();
        
        JobGroupModel model = null;
        model = access.getJobGroupInfo(selectedId);
        
        // the name of group 1 cannot be edited
        
        if(selectedId == 1)
        {
            // The group with id 1 keeps a fixed name, so its name field is disabled. Every other
            // group re-enables it, because one field is reused across selections.
            _oGroupNameField.setEnabled(false);
        } else
        {
            _oGroupNameField.setEnabled(true);
        }
        
        // name and description
        
        _oGroupNameField.setText(model.stName);
        _oGroupDescField.setText(model.stDescription);
        
        // alert addresses
        
        _oAlertEmailBox.updateModel(model.stAlertAddresses,",");
   }      
}
