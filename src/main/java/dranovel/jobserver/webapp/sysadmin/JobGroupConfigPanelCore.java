/*
 * Lets an admin add job groups by name and remove one chosen from a list, through UserAccess. The
 * constructor builds both boxes and a Refresh button, tagging each button with an action command
 * that actionPerformed dispatches on. generateJGroupList reloads the groups into the chooser's
 * model and into _arJGroupId, a parallel array of ids, so removeJGroup can map the chosen index to
 * a group id. The list is reloaded after each add or remove, and JobGroupConfigPanel calls
 * refreshUI to reload it whenever the panel is selected.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.ConfirmButton;
import echopoint.GroupBox;
import echopoint.PushButton;

import java.util.List;

import nextapp.echo.Color;
import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.SelectField;
import nextapp.echo.SelectFieldModel;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.core.acl.JobGroupModel;
import dranovel.jobserver.webapp.common.AppErrorException;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.wgf.base.AuthInstance;

class JobGroupConfigPanelCore extends Panel implements ActionListener
{
   private AuthInstance _oAppInstance = null;
   private SelectField  _oJGroupChooser = null;
   private SelectFieldModel _oSelectJGroupModel = null;

   /**
    * Same order as the chooser's model: the group at chooser index i has id _arJGroupId[i].
    * Replaced on every reload.
    */
   private long[] _arJGroupId = null;

   private TextField     _oJGroupNameField = null;
   private Label         _oRemoveErrorMsgLabel = null;
   private Label         _oAddErrorMsgLabel = null;
   private AppStatusLabel   _oStatusLabel = new AppStatusLabel();

   private JobGroupConfigPanelCore(){}

   /**
    * The chooser is created before generateJGroupList runs, so the first load also applies the
    * model and a selection; a ServerTxException there is shown on the add box's error label.
    */
   public JobGroupConfigPanelCore(AuthInstance oApp)
   {
      _oAppInstance = oApp;
      this.setHorizontalAlignment(2);

      add(Filler.createVerticalStrut(20));

      //
      // Add a new Group
      //
      _oJGroupNameField = new TextField();
      _oJGroupNameField.setColumns(20);

      ConfirmButton oAddBtn = new ConfirmButton("Add");
      oAddBtn.setMessage("Are you sure you want to add a new Group?");
      oAddBtn.setActionCommand("add");
      oAddBtn.addActionListener(this);

      _oAddErrorMsgLabel = new Label();

      Grid oAddGrid = new Grid();
      add(oAddGrid);

      GroupBox oGroupBox = new GroupBox();
      oAddGrid.add(0,0,oGroupBox);
      oGroupBox.setTitle("Add New Group");
      oGroupBox.setInsets(new Insets(25));
      oGroupBox.add(new Label("Name:"));
      add(Filler.createVerticalStrut(1));
      oGroupBox.add(_oJGroupNameField);
      oGroupBox.add(Filler.createHorizontalStrut(10));
      oGroupBox.add(oAddBtn);
      oGroupBox.add(Filler.createHorizontalStrut(5));
      _oAddErrorMsgLabel.setVisible(false);
      _oAddErrorMsgLabel.setForeground(Color.RED);
      oGroupBox.add(_oAddErrorMsgLabel);

      add(Filler.createVerticalStrut(20));

      //
      // Remove a Job Group
      //
      _oJGroupChooser = new SelectField();

      ConfirmButton oRemoveBtn = new ConfirmButton("Remove");
      oRemoveBtn.setMessage("Are you sure want to remove this Group?");
      oRemoveBtn.setActionCommand("remove");
      oRemoveBtn.addActionListener(this);

      _oRemoveErrorMsgLabel = new Label();
      _oRemoveErrorMsgLabel.setVisible(false);
      _oRemoveErrorMsgLabel.setForeground(Color.RED);

      Grid oRemoveGrid = new Grid();
      add(oRemoveGrid);

      GroupBox oRemoveBox = new GroupBox();
      oRemoveGrid.add(0,0,oRemoveBox);
      oRemoveBox.setTitle("Remove Group");
      oRemoveBox.setInsets(new Insets(25));
      oRemoveBox.add(new Label("Select Group:"));
      oRemoveBox.add(Filler.createVerticalStrut(1));
      oRemoveBox.add(_oJGroupChooser);
      oRemoveBox.add(Filler.createHorizontalStrut(10));
      oRemoveBox.add(oRemoveBtn);
      oRemoveBox.add(Filler.createHorizontalStrut(5));
      oRemoveBox.add(_oRemoveErrorMsgLabel);

      add(Filler.createVerticalStrut(25));

      PushButton oRefreshBtn = new PushButton("Refresh");
      oRefreshBtn.setActionCommand("refresh");
      oRefreshBtn.addActionListener(this);
      add(oRefreshBtn);
      
      add(Filler.createHorizontalStrut(5));
      add(_oStatusLabel);

      // Generate Job Group List
      try
      {
         generateJGroupList();
         _oJGroupChooser.setModel(_oSelectJGroupModel);
      }
      catch(ServerTxException dbE)
      {
         AppLog.logMsg(_oAddErrorMsgLabel,dbE);
      }
   }

   /**
    * Error labels and the status are cleared first so each click reports only its own outcome. The
    * status label is shown only when the add or remove and the reload that follows both succeed; a
    * failure is logged to the error label of the box that raised it.
    */
   public synchronized void actionPerformed(ActionEvent oEvent)
   {
      if(_oRemoveErrorMsgLabel.isVisible())
         _oRemoveErrorMsgLabel.setVisible(false);

      if(_oAddErrorMsgLabel.isVisible())
         _oAddErrorMsgLabel.setVisible(false);

      _oStatusLabel.hide();
      
      if(oEvent.getActionCommand().equals("refresh"))
         refreshUI();
      else if(oEvent.getActionCommand().equals("add"))
      {
         try
         {
            addJGroup();

            // Regenerate Job Group List
            generateJGroupList();

            _oStatusLabel.show();
         }
         catch(AppErrorException jErr)
         {
            AppLog.logMsg(_oAddErrorMsgLabel,jErr);
         }
         catch(ServerTxException dbE)
         {
            AppLog.logMsg(_oAddErrorMsgLabel,dbE);
         }
      }
      else if(oEvent.getActionCommand().equals("remove"))
      {
         try
         {
            // Clear out the _oJGroupNameField
            _oJGroupNameField.setText("");

            removeJGroup();

            // Regenerate Job Group List
            generateJGroupList();

            // Set group chooser back to the first entry
            _oJGroupChooser.setSelectedIndex(0);

            _oStatusLabel.show();
         }
         catch(AppErrorException jErr)
         {
            AppLog.logMsg(_oRemoveErrorMsgLabel,jErr);
         }
         catch(ServerTxException dbE)
         {
            AppLog.logMsg(_oRemoveErrorMsgLabel,dbE);
         }
      }
   }

   /**
    * Refresh the data
    */
   void refreshUI()
   {
      // Errors here are shown on the add box's label, since refresh has no label of its own.
      try
      {
         // Regenerate Job Group List
         generateJGroupList();

         // Clear out the _oJGroupNameField
         _oJGroupNameField.setText("");
      }
      catch(ServerTxException dbE)
      {
         AppLog.logMsg(_oAddErrorMsgLabel,dbE);
      }
   }

   /**
    * Fetches the groups, copies names and ids into two arrays of equal length, and builds a new
    * model from the names. If the chooser exists, the old selected index is kept when it still
    * fits: index 2 stays 2 in a list of 5, but becomes 0 when the list shrinks to 2 entries or
    * when nothing was selected (-1).
    */
   private void generateJGroupList()
      throws ServerTxException
   {
      String[] arJGroupName = null;
      long[] arJGroupId = null;
      int i = 0;

      UserAccess oUserAccessObj = new UserAccess();

      List<JobGroupModel> availableJobGroups = oUserAccessObj.getAvailableJobGroups(null);

      arJGroupName = new String[availableJobGroups.size()];
      arJGroupId = new long[availableJobGroups.size()];
      i = 0;

      JobGroupModel oJobGroup = null;

      for(i=0; i < availableJobGroups.size(); i++)
      {
         oJobGroup = availableJobGroups.get(i);

         arJGroupName[i] = oJobGroup.stName;
         arJGroupId[i] = oJobGroup.lId;
      }

      i = -1;

      // Create a new SelectFieldModel
      _oSelectJGroupModel  = new DefaultSelectFieldModel(arJGroupName);

      // Apply the new model to the chooser, keeping the selection where still valid
      if(_oJGroupChooser != null)
      {
         i = _oJGroupChooser.getSelectedIndex();
         _oJGroupChooser.setModel(_oSelectJGroupModel);

         // If selected index is now invalid then reset to default
         if(i >= _oSelectJGroupModel.size() || i == -1)
            i = 0;
         _oJGroupChooser.setSelectedIndex(i);
      }

      // Assigned last, so the id array changes only once the fetch has succeeded, and stays
      // aligned with the model just applied.
      _arJGroupId = arJGroupId;
   }

   /**
    * The name is trimmed before checking, so a name of only spaces is refused with an
    * AppErrorException and no server call. The field is cleared only after createJobGroup returns.
    */
   private void addJGroup()
      throws ServerTxException, AppErrorException
   {
      String stName = _oJGroupNameField.getText();

      if(stName != null)
         stName = stName.trim();

      if(stName == null || stName.equals(""))
         throw new AppErrorException("Must provide a name");

      UserAccess oUserAccessObj = new UserAccess();

      long lNewId = -1;

      oUserAccessObj.createJobGroup(stName,"");

      _oJGroupNameField.setText("");;
   }

   /**
    * Looks up the id by the chooser's selected index in _arJGroupId. A result of -1 (jobs or apps
    * still assigned to the group) or -2 (the DEFAULT group) becomes an AppErrorException; any
    * other value counts as success.
    */
   private void removeJGroup()
      throws ServerTxException, AppErrorException
   {
      long lSelJGroupId = _arJGroupId[_oJGroupChooser.getSelectedIndex()];
      int result = 0;

      UserAccess oUserAccessObj = new UserAccess();
      result = oUserAccessObj.removeJobGroup(lSelJGroupId);

      if (result == -1)
      {
         throw new AppErrorException("Can't delete Group, Jobs/Apps are assigned to Group");

      }
      else if (result == -2)
      {
         throw new AppErrorException("Can't delete DEFAULT Group");

      }
      else
      {
         return;
      }
   }

}
