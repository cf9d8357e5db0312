/*
 * Edits one user's access rights to partitions and to job groups, each granted either wholesale by
 * a radio button or item by item through a two-list picker. When this view is selected,
 * selectionChange picks up the selected user and populateWidgets sets each radio pair and picker
 * from the stored user record. Radio clicks write the all-or-nothing flag to the server
 * immediately. The save buttons compare the picker's right list with the names last loaded or
 * saved, and send separate add and delete calls by id. The name-to-id maps and selected-name
 * snapshots are filled by the populate methods and read by the save handlers, so a save needs the
 * picker to have been populated first.
 */
package dranovel.jobserver.webapp.rights;

import echopoint.GroupBox;
import echopoint.PickList;
import echopoint.PushButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import nextapp.echo.DefaultListModel;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.ListBox;
import nextapp.echo.ListModel;
import nextapp.echo.Panel;
import nextapp.echo.RadioButton;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.DomainProcAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.core.acl.JobGroupModel;
import dranovel.jobserver.core.acl.UserModel;
import dranovel.jobserver.core.flow.WbMgrInfo;
import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.wgf.base.HelpPanel;
import dranovel.wgf.base.SelectableViewListener;

//
// Class: JobRightsPanel
//
// Description: provides user's access rights for job groups and partitions
//
public class JobRightsPanel extends Panel implements ActionListener,
    SelectableViewListener {

  /**
   * Used to navigate back to the main view and to read which user is being edited.
   */
  private RightsInstance _oAppInstance = null;

  private PushButton _oBackBtn = new PushButton("<--Back");

  private PushButton _oRefreshBtn = new PushButton("Refresh");

  private RadioButton _oAllPartitionsRadio = new RadioButton(
      "Grant rights to all Partitions");

  private RadioButton _oSpecifyPartitionsRadio = new RadioButton(
      "Select Partition rights");

  private PickList _oPartitionPickList = new PickList();

  private PushButton _oUpdatePartitionBtn = new PushButton(
      "Save Selection Changes");

  private RadioButton _oAllGroupsRadio = new RadioButton(
      "Grant rights to all Groups");

  private RadioButton _oSpecifyGroupsRadio = new RadioButton(
      "Select Group rights");

  private PickList _oGroupPickList = new PickList();

  private PushButton _oUpdateGroupBtn = new PushButton("Save Selection Changes");

  /**
   * Job group name to id, rebuilt by populateGroupPickList; the save handler turns picker names
   * back into ids through it.
   */
  private HashMap _oJobGroupNameIdMap = new HashMap();

  /**
   * Partition name to id as a Long from getGrpId, rebuilt by populatePartitionPickList and read by
   * the partition save.
   */
  private HashMap _oPartitionNameIdMap = new HashMap();

  /**
   * Job group names on the allowed side as of the last load or successful save; the save handler
   * diffs against it and removes entries from it while doing so.
   */
  private List _oSelectedJobGroupName = new ArrayList();

  /**
   * Partition names on the allowed side as of the last load or successful save, used and changed
   * by the partition save in the same way.
   */
  private List _oSelectedPartitionName = new ArrayList();

  /**
   * Set by selectionChange; the user-specific server calls below all pass it.
   */
  private String _stUsername = null;

  private AppErrorLabel _oErrorMsg = new AppErrorLabel();

  /**
   * Shown after each successful change and hidden again at the start of the next event.
   */
  private AppStatusLabel _oStatusMsg = new AppStatusLabel(
      "Changes applied! - Active users must log off for changes to take effect");

  private JobRightsPanel() {

  }

  public JobRightsPanel(RightsInstance oAppInstance) {

    _oAppInstance = oAppInstance;
    setHorizontalAlignment(2);

    add(new HelpPanel("help-docs/aclJobRights-help.html", 580, 570));

    // set title for pickListBox
    _oPartitionPickList.setLeftTitle("Restricted Partitions");
    _oPartitionPickList.setRightTitle("Allowed Partitions");
    ListBox oListBoxL = new ListBox();
    oListBoxL.setWidth(190);
    _oPartitionPickList.setLeftListBox(oListBoxL);
    ListBox oListBoxR = new ListBox();
    oListBoxR.setWidth(190);
    _oPartitionPickList.setRightListBox(oListBoxR);

    _oGroupPickList.setLeftTitle("Restricted Groups");
    _oGroupPickList.setRightTitle("Allowed Groups");
    ListBox oGroupListBoxL = new ListBox();
    oGroupListBoxL.setWidth(190);
    _oGroupPickList.setLeftListBox(oGroupListBoxL);
    ListBox oGroupListBoxR = new ListBox();
    oGroupListBoxR.setWidth(190);
    _oGroupPickList.setRightListBox(oGroupListBoxR);

    // All eight controls report to the one actionPerformed, which branches on the event source.
    _oAllPartitionsRadio.addActionListener(this);
    _oSpecifyPartitionsRadio.addActionListener(this);
    _oAllGroupsRadio.addActionListener(this);
    _oSpecifyGroupsRadio.addActionListener(this);
    _oBackBtn.addActionListener(this);
    _oRefreshBtn.addActionListener(this);
    _oUpdatePartitionBtn.addActionListener(this);
    _oUpdateGroupBtn.addActionListener(this);
    add(_oBackBtn);
    add(Filler.createHorizontalStrut(5));
    add(_oRefreshBtn);
    add(Filler.createHorizontalStrut(5));
    add(_oErrorMsg);
    add(_oStatusMsg);
    add(Filler.createVerticalStrut(20));

    //
    // layout for the partition and job group rights areas
    //
    Grid oGrid = new Grid();
    add(oGrid);

    //
    // Build Partition Rights area
    //
    GroupBox oPartitionGroup = new GroupBox();
    oPartitionGroup.setInsets(new Insets(10));
    oPartitionGroup.setTitle("Partition Rights");
    oPartitionGroup.add(_oAllPartitionsRadio);
    oPartitionGroup.add(Filler.createVerticalStrut(10));
    oPartitionGroup.add(_oSpecifyPartitionsRadio);
    oPartitionGroup.add(_oPartitionPickList);
    oPartitionGroup.add(_oUpdatePartitionBtn);

    // The partition box and the job group box are stacked with a strut between them.
    oGrid.add(0, 0, oPartitionGroup);
    oGrid.add(0, 1, Filler.createVerticalStrut(20));

    //
    // build Groups rights area
    //
    GroupBox oGroupBox = new GroupBox();
    oGroupBox.setInsets(new Insets(10));
    oGroupBox.setTitle("Job Group Rights");
    oGroupBox.add(_oAllGroupsRadio);
    oGroupBox.add(Filler.createVerticalStrut(10));
    oGroupBox.add(_oSpecifyGroupsRadio);
    oGroupBox.add(_oGroupPickList);
    oGroupBox.add(_oUpdateGroupBtn);
    oGrid.add(0, 2, oGroupBox);
  }

  //
  // ActionListener
  //
  public synchronized void actionPerformed(ActionEvent e) {
    // Both messages are cleared first, so each event shows only the outcome of its own action.
    _oErrorMsg.hide();
    _oStatusMsg.hide();

    Object oSource = e.getSource();
    if (oSource == _oRefreshBtn) {
      try {
        // Rereads the user record from the server, which discards unsaved moves in either picker.
        populateWidgets();
        update();
      } catch (ServerTxException se) {
        AppLog.logMsg(_oErrorMsg, se);
      }
    }
    else if (oSource == _oBackBtn) {
      _oAppInstance.selectView("main");
    }

    else if (oSource == _oAllPartitionsRadio) {
      // Only the click that checks the radio acts. The server grant runs first and the widgets
      // change only if it succeeds, so after an error the screen still matches the stored rights.
      if (_oAllPartitionsRadio.isSelected()) {
        try {
          giveRightsToAllPartitions();

          _oSpecifyPartitionsRadio.setSelected(false);
          _oPartitionPickList.setVisible(false);
          _oUpdatePartitionBtn.setVisible(false);
          _oStatusMsg.show();
        } catch (ServerTxException se) {
          AppLog.logMsg(_oErrorMsg, se);
        }
      }
    }
    else if (oSource == _oSpecifyPartitionsRadio) {
      //
      // uncheck all partitions option to redirect users to select specific
      // partitions from list
      //
      if (_oSpecifyPartitionsRadio.isSelected()) {
        try {
          // The all-partitions flag is cleared on the server before the picker is reloaded, so the
          // lists show the user's individual partition rights.
          clearRightsToPartitions();
          populatePartitionPickList();

          _oAllPartitionsRadio.setSelected(false);
          _oPartitionPickList.setVisible(true);
          _oUpdatePartitionBtn.setVisible(true);
          _oStatusMsg.show();
        } catch (ServerTxException se) {
          AppLog.logMsg(_oErrorMsg, se);
        }
      }
    }

    else if (oSource == _oAllGroupsRadio) {
      if (_oAllGroupsRadio.isSelected()) {
        try {
          // Same order as for partitions: server first, widgets only after success.
          giveRightsToAllGroups();

          _oSpecifyGroupsRadio.setSelected(false);
          _oGroupPickList.setVisible(false);
          _oUpdateGroupBtn.setVisible(false);
          _oStatusMsg.show();
        } catch (ServerTxException se) {
          AppLog.logMsg(_oErrorMsg, se);
        }
      }
    }
    else if (oSource == _oSpecifyGroupsRadio) {

      if (_oSpecifyGroupsRadio.isSelected()) {
        try {
          // Clears the all-groups flag on the server, then reloads the group picker from the
          // user's stored job group rows.
          clearRightsToAllGroups();
          populateGroupPickList();

          _oAllGroupsRadio.setSelected(false);
          _oGroupPickList.setVisible(true);
          _oUpdateGroupBtn.setVisible(true);
          _oStatusMsg.show();
        } catch (ServerTxException se) {
          AppLog.logMsg(_oErrorMsg, se);
        }
      }
    }
    else if (oSource == _oUpdatePartitionBtn) {

      // Snapshot of the allowed names as currently displayed, kept for the diff and for the
      // rollback below.
      List oRightListValue = new ArrayList();
      ListModel oRightList = _oPartitionPickList.getRightListBox().getModel();
      for (int i = 0; i < oRightList.size(); i++) {
        oRightListValue.add(oRightList.get(i).toString());
      }
      String stName = null;
      Long lId = null;
      // Copy taken before the diff loop removes entries, so a failed save with no adds can restore
      // the snapshot.
      List oPrevSelected = new ArrayList(_oSelectedPartitionName);
      boolean bAdded = false;
      ArrayList oAddId = new ArrayList();
      ArrayList oDelId = new ArrayList();

      for (Iterator itr = oRightListValue.iterator(); itr.hasNext(); ) {
        stName = (String) itr.next();

        // New names become adds; names already saved are removed from the snapshot. E.g. snapshot
        // [A, B] and right list [B, C]: C's id is added and the snapshot shrinks to [A].
        if (_oSelectedPartitionName.indexOf(stName) == -1) {
          lId = (Long) _oPartitionNameIdMap.get(stName);
          oAddId.add(lId);
        }

        else {
          _oSelectedPartitionName.remove(stName);
        }
      }

      // Whatever is left in the snapshot was moved off the allowed side, so its ids are deleted;
      // in the example that is A.
      Iterator itr = _oSelectedPartitionName.iterator();
      while (itr.hasNext()) {
        stName = (String) itr.next();
        lId = (Long) _oPartitionNameIdMap.get(stName);
        oDelId.add(lId);
      }

      try {

        // Adds run before deletes. bAdded records that the adds reached the server in case the
        // delete then fails.
        if (oAddId.size() > 0) {
          UserAccess oUserAcc = new UserAccess();
          oUserAcc.addUserPartitionAssocation(_stUsername, oAddId);
          bAdded = true;
        }
        if (oDelId.size() > 0) {
          UserAccess oUserAcc = new UserAccess();
          oUserAcc.deleteUserPartitionAssocation(_stUsername, oDelId);
        }

      } catch (ServerTxException se) {
        AppLog.logMsg(_oErrorMsg, se);
        // If the adds went through, the displayed names are appended to the snapshot; otherwise
        // the pre-save copy is restored. Either way the picker is left as the user arranged it.
        if (bAdded) {
          _oSelectedPartitionName.addAll(oRightListValue);
        }
        else {
          _oSelectedPartitionName.clear();
          _oSelectedPartitionName.addAll(oPrevSelected);
        }
        return;
      }
      // After a successful save the snapshot is rebuilt from the right list, so the next save
      // diffs against what is now displayed.
      _oSelectedPartitionName.clear();
      ListModel oListPartitionName = _oPartitionPickList.getRightListBox()
          .getModel();
      for (int i = 0; i < oListPartitionName.size(); i++) {
        _oSelectedPartitionName.add(oListPartitionName.get(i).toString());
      }

      _oStatusMsg.show();

    }
    else if (oSource == _oUpdateGroupBtn) {
      // Same diff and rollback as the partition save, using the job group snapshot, map and
      // association calls.
      List oRightListValue = new ArrayList();
      ListModel oRightList = _oGroupPickList.getRightListBox().getModel();
      for (int i = 0; i < oRightList.size(); i++) {
        oRightListValue.add(oRightList.get(i).toString());
      }

      Long lId = null;
      String stName = null;
      List oPrevSelected = new ArrayList(_oSelectedJobGroupName);
      boolean bAdded = false;
      ArrayList oAddId = new ArrayList();
      ArrayList oDelId = new ArrayList();

      for (Iterator itr = oRightListValue.iterator(); itr.hasNext(); ) {
        stName = (String) itr.next();

        // Example: snapshot [X] and right list [X, Y] give one add for Y, an empty snapshot and
        // therefore no delete call.
        if (_oSelectedJobGroupName.indexOf(stName) == -1) {
          lId = (Long) _oJobGroupNameIdMap.get(stName);
          oAddId.add(lId);
        }

        else {
          _oSelectedJobGroupName.remove(stName);
        }
      }

      Iterator itr = _oSelectedJobGroupName.iterator();
      while (itr.hasNext()) {
        stName = (String) itr.next();
        lId = (Long) _oJobGroupNameIdMap.get(stName);
        oDelId.add(lId);
      }

      try {

        if (oAddId.size() > 0) {
          UserAccess oUserAcc = new UserAccess();
          oUserAcc.addUserJobGroupAssocation(_stUsername, oAddId);
          bAdded = true;
        }
        if (oDelId.size() > 0) {
          UserAccess oUserAcc = new UserAccess();
          oUserAcc.deleteUserJobGroupAssocation(_stUsername, oDelId);

        }

      } catch (ServerTxException se) {
        AppLog.logMsg(_oErrorMsg, se);
        // Handles a failure the same way as the partition save.
        if (bAdded) {
          _oSelectedJobGroupName.addAll(oRightListValue);
        }
        else {
          _oSelectedJobGroupName.clear();
          _oSelectedJobGroupName.addAll(oPrevSelected);
        }
        return;
      }
      _oSelectedJobGroupName.clear();
      ListModel oGroupName = _oGroupPickList.getRightListBox().getModel();
      for (int i = 0; i < oGroupName.size(); i++) {
        _oSelectedJobGroupName.add(oGroupName.get(i).toString());
      }

      _oStatusMsg.show();
    }
  }

  //
  // SelectableViewListener
  //
  public void selectionChange(boolean bSelect) {
    //
    // reload the panel when a different user has been selected
    //

    if (bSelect) {

      // Reloads only when no user has been loaded yet or a different user is selected; coming back
      // to the same user keeps any unsaved picker edits.
      String stTempUser = _oAppInstance.getSelectedUser();

      if (((_stUsername == null)) || (!stTempUser.equals(_stUsername))) {
        _stUsername = stTempUser;

        try {
          populateWidgets();
        } catch (ServerTxException se) {
          AppLog.logMsg(_oErrorMsg, se);
        }
      }

    }

  }

  private void giveRightsToAllPartitions() throws ServerTxException {

    //
    // add rights to access all future and current partitions for the given
    // user
    //
    UserAccess oUserAcc = new UserAccess();
    oUserAcc.addRightToAllPartitions(_stUsername);
  }

  private void clearRightsToPartitions() throws ServerTxException {
    //
    // remove rights to access all future and current partitions for the given
    // users
    //
    UserAccess oUserAcc = new UserAccess();
    oUserAcc.removeRightToAllPartitions(_stUsername);
  }

  private void giveRightsToAllGroups() throws ServerTxException {
    //
    // add rights to access all future and current groups for the given user
    //
    UserAccess oUserAcc = new UserAccess();
    oUserAcc.addRightToAllJobGroups(_stUsername);

  }

  private void clearRightsToAllGroups() throws ServerTxException {
    //
    // remove rights to access all future and current groups for the given
    // users
    //
    UserAccess oUserAcc = new UserAccess();
    oUserAcc.removeRightToAllJobGroups(_stUsername);

  }

  private void populateWidgets() throws ServerTxException {
    //
    // get user's from database.
    //
    UserAccess oUserAcc = new UserAccess();
    UserModel oUserModel = null;
    // The record's iAllPartitions and iAllJobGroups flags decide which radio in each pair is on. A
    // picker is only fetched from the server when its flag is not ON, so its map and snapshot
    // otherwise keep whatever an earlier load left.
    oUserModel = oUserAcc.getUser(_stUsername);

    //
    // populate partition options
    //
    if ((oUserModel.iAllPartitions.equals(UserModel.ON))) {
      //
      // set user partition rights mutually exclusive on option
      //
      _oAllPartitionsRadio.setSelected(true);
      _oSpecifyPartitionsRadio.setSelected(false);

      _oPartitionPickList.setVisible(false);
      _oUpdatePartitionBtn.setVisible(false);
    }

    //
    // user rights must be manually specified from the partition list
    //
    else {
      populatePartitionPickList();
      _oAllPartitionsRadio.setSelected(false);
      _oSpecifyPartitionsRadio.setSelected(true);

      _oPartitionPickList.setVisible(true);
      _oUpdatePartitionBtn.setVisible(true);
    }

    //
    // populate job group options
    //
    if (oUserModel.iAllJobGroups.equals(UserModel.ON)) {
      //
      // set user job group rights mutually exclusive on option
      //

      _oAllGroupsRadio.setSelected(true);
      _oSpecifyGroupsRadio.setSelected(false);

      _oGroupPickList.setVisible(false);
      _oUpdateGroupBtn.setVisible(false);
    }

    //
    // user rights must be manually specified from the job group list
    //
    else {

      populateGroupPickList();
      _oAllGroupsRadio.setSelected(false);
      _oSpecifyGroupsRadio.setSelected(true);

      _oGroupPickList.setVisible(true);
      _oUpdateGroupBtn.setVisible(true);
    }

  }

  private void populateGroupPickList() throws ServerTxException {

    //
    // get the list of available job groups on hand in db
    //
    ArrayList oAvailableItems = null;
    UserAccess oUserAcc = new UserAccess();
    // Fetches all job groups with a null argument. Names become map keys, so two groups with the
    // same name keep only the later id.
    oAvailableItems = oUserAcc.getAvailableJobGroups(null);

    _oJobGroupNameIdMap.clear();

    for (Iterator itr = oAvailableItems.iterator(); itr.hasNext(); ) {
      JobGroupModel oGroupModel = (JobGroupModel) itr.next();
      _oJobGroupNameIdMap.put(oGroupModel.stName, oGroupModel.lId);
    }

    //
    // get the list of jobs groups for the given user
    //
    ArrayList oAssociatedId = null;
    UserAccess oJobGroupAcc = new UserAccess();
    // The ids of the job groups this user is associated with; a group counts as allowed when its
    // lId is in this list.
    oAssociatedId = oJobGroupAcc.getUserJobGroups(_stUsername);

    _oSelectedJobGroupName.clear();

    //
    // find the name of job group to populate the list box
    //
    List oLeftList = new ArrayList();

    for (Iterator itr = oAvailableItems.iterator(); itr.hasNext(); ) {
      JobGroupModel oGroupModel = (JobGroupModel) itr.next();

      // indexOf compares with equals, so a group is allowed when its lId equals an entry. Both
      // sides keep the order of the available list.
      if (oAssociatedId.indexOf(oGroupModel.lId) == -1) {
        oLeftList.add(oGroupModel.stName);
      }

      else {
        _oSelectedJobGroupName.add(oGroupModel.stName);
      }
    }

    ListModel oModel;
    ListModel oLModel;
    // An empty name list gets a no-argument model instead of one built from an empty array.
    if (_oSelectedJobGroupName.isEmpty()) {
      oModel = new DefaultListModel();
    }
    else {
      oModel = new DefaultListModel(_oSelectedJobGroupName.toArray());
    }

    _oGroupPickList.getRightListBox().setModel(oModel);

    if (oLeftList.isEmpty()) {
      oLModel = new DefaultListModel();
    }
    else {
      oLModel = new DefaultListModel(oLeftList.toArray());
    }

    _oGroupPickList.getLeftListBox().setModel(oLModel);

  }

  private void populatePartitionPickList() throws ServerTxException {

    //
    // get the list of available Partitions on hand in db
    //
    ArrayList oAvailableItems = null;
    DomainProcAccess oDomainProcAcc = new DomainProcAccess();
    oAvailableItems = oDomainProcAcc.getDpInfoListRO(1);

    _oPartitionNameIdMap.clear();

    for (Iterator itr = oAvailableItems.iterator(); itr.hasNext(); ) {
      WbMgrInfo oPartitonModel = (WbMgrInfo) itr.next();
      // Boxed as Long, so the ids the save handler reads from this map are Long values.
      _oPartitionNameIdMap.put(oPartitonModel.getName(), new Long(oPartitonModel
          .getGrpId()));
    }

    //
    // get the list of partition rights for the given user
    //
    ArrayList oAssociatedId = null;
    DomainProcAccess oDomainProcAcc1 = new DomainProcAccess();

    // The user's partition ids; matching below succeeds only for entries that are Long values
    // equal to a partition's id.
    oAssociatedId = oDomainProcAcc1.getPartitionUserList(_stUsername);

    _oSelectedPartitionName.clear();

    //
    // find the name of partition to populate the list box
    //
    List oLeftList = new ArrayList();

    for (Iterator itr = oAvailableItems.iterator(); itr.hasNext(); ) {
      WbMgrInfo oPartition = (WbMgrInfo) itr.next();

      // A partition is allowed when its boxed id equals an entry of the user's list; otherwise its
      // name goes to the restricted side, in the order of the available list.
      if (oAssociatedId.indexOf(new Long(oPartition.getGrpId())) == -1) {
        oLeftList.add(oPartition.getName());
      }

      else {
        _oSelectedPartitionName.add(oPartition.getName());
      }
    }

    // The models are built directly from the arrays, so an empty side gets an empty model.
    ListModel oModel = new DefaultListModel(_oSelectedPartitionName.toArray());
    _oPartitionPickList.getRightListBox().setModel(oModel);

    ListModel oLModel = new DefaultListModel(oLeftList.toArray());
    _oPartitionPickList.getLeftListBox().setModel(oLModel);

  }

}
