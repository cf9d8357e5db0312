/*
 * Provides the admin panel for adding and removing partitions. Its widgets are built lazily, the
 * first time selectionChange reports the panel shown. actionPerformed dispatches on the command
 * strings add, remove, refresh and back. generateJpList loads the partition list from
 * DomainProcAccess, fills the chooser with "name - id" labels, and keeps a parallel array of ids
 * so that a chooser index maps to a partition id. Add and remove both mark the owner's view panel
 * dirty first, report errors in the red label beside their group box, and show the status label
 * only on success.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.ConfirmButton;
import echopoint.GroupBox;
import echopoint.PushButton;

import java.util.Iterator;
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

import dranovel.jobserver.access.DomainProcAccess;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.WbMgrInfo;
import dranovel.jobserver.webapp.common.AppErrorException;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.AppTitlePanel;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.SelectableViewListener;

/**
 * This panel will allow the user to add and remove partitions.
 *
 */
class JobProcConfigPanel extends Panel implements ActionListener, SelectableViewListener {

	private AuthInstance _oAppInstance = null;
	private JobProcPanelTab _oJobProcMain = null;
	private SelectField _oJpChooser = null;
	private SelectFieldModel _oSelectJpModel = null;
	/**
	 * Parallel to the chooser model: entry i of the model describes the partition whose id is
	 * _arJPId[i]. Both are replaced together in generateJpList, and removeJP depends on that
	 * alignment.
	 */
	private long[] _arJPId = null;
	/**
	 * Makes selectionChange build the widgets only once, since a second generateGUI would add
	 * every widget to the panel again.
	 */
	private boolean _bGUIGenerated = false;
	private TextField _oJpNameField = null;
	private Label _oRemoveErrorMsgLabel = null;
	private Label _oAddErrorMsgLabel = null;
	private AppStatusLabel _oStatusLabel = new AppStatusLabel();  

	/**Private no-argument constructor; not used.
	 */
	private JobProcConfigPanel()
	{
	}

	/**Constructor accepting an appInstance and an owner component - no GUI is generated
	 * in the constructor, rather it is generated when the tab is first selected/painted
	 * upon.
	 */
	public JobProcConfigPanel(AuthInstance appInstance, JobProcPanelTab owner)
	{
		_oAppInstance = appInstance;
		_oJobProcMain  = owner;

		// Only this spacer is added at construction. Every other widget, and every field that
		// actionPerformed reads, is created in generateGUI.
		add(Filler.createVerticalStrut(5));
	}

	private void generateGUI()
	{
		setHorizontalAlignment(2);
		nextapp.echo.Label label = null;
		ConfirmButton removeButton = null;
		ConfirmButton addButton = null;
		add(Filler.createVerticalStrut(10));
		add(new AppTitlePanel("Add and Remove Partitions"));
		add(Filler.createVerticalStrut(25));
		Grid selectionGrid = new Grid();
		add(selectionGrid);
		GroupBox newJpGroupBox = new GroupBox();
		selectionGrid.add(0, 0, newJpGroupBox);
		newJpGroupBox.setTitle("Add New Partition");
		newJpGroupBox.setInsets(new Insets(20));
		label = new Label("Partition Name:");
		newJpGroupBox.add(label);
		add(Filler.createVerticalStrut(2));
		_oJpNameField = new TextField();
		_oJpNameField.setColumns(20);		
		addButton = new ConfirmButton("Add");
		addButton.setMessage("Are you sure you want to add a new Partition?");
		addButton.setActionCommand("add");
		addButton.addActionListener(this);
		_oAddErrorMsgLabel = new Label();
		_oAddErrorMsgLabel.setForeground(Color.RED);
		_oAddErrorMsgLabel.setVisible(false);
		newJpGroupBox.add(_oJpNameField);
		newJpGroupBox.add(Filler.createHorizontalStrut(10));
		newJpGroupBox.add(addButton);
		newJpGroupBox.add(Filler.createHorizontalStrut(5));
		newJpGroupBox.add(_oAddErrorMsgLabel);
		add(Filler.createVerticalStrut(25));
		Grid addRmvGrid = new Grid();
		add(addRmvGrid);
		GroupBox rmvJpGroupBox = new GroupBox();
		addRmvGrid.add(0, 0, rmvJpGroupBox);
		rmvJpGroupBox.setTitle("Remove Partition");
		rmvJpGroupBox.setInsets(new Insets(20));
		_oJpChooser = new SelectField();
		removeButton = new ConfirmButton("Remove");
		removeButton.setMessage("Are you sure you want to remove this Partition?");
		removeButton.setActionCommand("remove");
		removeButton.addActionListener(this);
		_oRemoveErrorMsgLabel = new Label();
		label = new Label("Select Partition:");
		//Add remove widgets to the group box
		rmvJpGroupBox.add(label);
		rmvJpGroupBox.add(Filler.createVerticalStrut(1));
		rmvJpGroupBox.add(_oJpChooser);
		rmvJpGroupBox.add(Filler.createHorizontalStrut(10));
		rmvJpGroupBox.add(removeButton);

		rmvJpGroupBox.add(Filler.createHorizontalStrut(5));
		_oRemoveErrorMsgLabel.setVisible(false);
		_oRemoveErrorMsgLabel.setForeground(Color.RED);
		rmvJpGroupBox.add(_oRemoveErrorMsgLabel);
		add(Filler.createVerticalStrut(25));

		PushButton refreshButton    = new PushButton("Refresh");
		PushButton backButton = new PushButton("<--Back");

		refreshButton.setActionCommand("refresh");
		refreshButton.addActionListener(this);
		backButton.setActionCommand("back");
		backButton.addActionListener(this);

		//Add back button, refresh button and status label
		add(backButton);
		add(Filler.createHorizontalStrut(5));
		add(refreshButton);
		add(Filler.createHorizontalStrut(5));
		add(_oStatusLabel);

		// This flag is set before the list is loaded, so a ServerTxException below still leaves
		// the GUI marked built and the next selection does not rebuild it.
		_bGUIGenerated = true;

		//Populate partition list
		try{
			// _oJpChooser already exists at this point, so generateJpList installs the model
			// itself. The next line sets the same model again.
			generateJpList();
			_oJpChooser.setModel(_oSelectJpModel);
		} catch(ServerTxException e){
			// A failure to load the list on first display is reported on the add-section error
			// label.
			AppLog.logMsg(_oAddErrorMsgLabel, e);
		}
	}

	/*======================================
	 * Selectable View Interface Methods
	 =======================================*/
	/**Generates the GUI when this tab is first selected.*/
	public void selectionChange(boolean isShown) {
		if(isShown && !_bGUIGenerated)
			generateGUI();
	}

	public synchronized void actionPerformed(ActionEvent ae) {
		
		// Earlier error messages and the status label are cleared first, so only the outcome of
		// this action is visible.
		if(_oRemoveErrorMsgLabel.isVisible())
			_oRemoveErrorMsgLabel.setVisible(false);
		if(_oAddErrorMsgLabel.isVisible())
			_oAddErrorMsgLabel.setVisible(false);

		_oStatusLabel.hide();

		// Refresh reloads the list and clears the name field. A load failure goes to the
		// add-section label, as on first display.
		if(ae.getActionCommand().equals("refresh")) {
			try{
				generateJpList();
				_oJpNameField.setText("");
			} catch(ServerTxException e){
				AppLog.logMsg(_oAddErrorMsgLabel, e);
			}
		} else if(ae.getActionCommand().equals("add")) {
			// The view panel is flagged dirty before the add is attempted, so it is flagged even
			// when the add fails.
			_oJobProcMain.setJobProvViewDirty();
			try{
				addJP();
				generateJpList();
				_oJpNameField.setText("");
				// Reached only when the create and the reload both succeed without throwing.
				_oStatusLabel.show();
			} catch(AppErrorException e){
				AppLog.logMsg(_oAddErrorMsgLabel, e);
			} catch(ServerTxException e){
				AppLog.logMsg(_oAddErrorMsgLabel, e);
			}
		} else if(ae.getActionCommand().equals("remove")) {
			_oJobProcMain.setJobProvViewDirty();
			try{
				// The name field is cleared before removal, so it is emptied even if the removal
				// then fails.
				_oJpNameField.setText("");
				removeJP();
				generateJpList();
				// After a removal the selection is reset to the first entry, overriding the index
				// that generateJpList tried to keep.
				_oJpChooser.setSelectedIndex(0); 
				_oStatusLabel.show();
			} catch(AppErrorException e){
				AppLog.logMsg(_oRemoveErrorMsgLabel, e);
			} catch(ServerTxException e){
				AppLog.logMsg(_oRemoveErrorMsgLabel, e);
			}
		} else if(ae.getActionCommand().equals("back")) {
			// Back switches the owner's card layout to the partition view card.
			_oJobProcMain.selectView(JobProcPanelTab.VIEW_DOMAIN);
		}
	}


	/**Builds the partition chooser model and the matching list of partition IDs
	 * @throws ServerTxException
	 */
	private void generateJpList() throws ServerTxException
	{
		int cnt = 0;
		List yjobProcListData = null;
		// The value 1 here is the same value addJP passes as parentId when creating a partition.
		yjobProcListData = (new DomainProcAccess()).getDpInfoListRO(1);
		String[] jobProcArr = new String[yjobProcListData.size()];
		long[] jobPrList = new long[yjobProcListData.size()];
		cnt = 0;
		Object[] temparr = null;
		for (Iterator iter = yjobProcListData.iterator(); iter.hasNext();) {
			WbMgrInfo oWbMgrInfo = (WbMgrInfo) iter.next();
			// For example, a partition named Batch with group id 7 gets the label "Batch - 7", and
			// 7 is stored at the same index in jobPrList.
			jobProcArr[cnt] = oWbMgrInfo.getName() + " - " + oWbMgrInfo.getGrpId();
			jobPrList[cnt] = oWbMgrInfo.getGrpId();
			cnt++;
		}
		// The selection is kept by index, not by partition id. Old index 4 with a new list of 3
		// entries becomes 0, and -1 (nothing selected) becomes 0. If entries shift, the kept index
		// can land on a different partition.
		int selectedItem = -1;
		_oSelectJpModel = new DefaultSelectFieldModel(jobProcArr);
		// The chooser is still null whenever this runs before generateGUI has created it. Only the
		// model and the id array are built then.
		if(_oJpChooser != null) {
			selectedItem = _oJpChooser.getSelectedIndex();
			_oJpChooser.setModel(_oSelectJpModel);
			if((selectedItem >= _oSelectJpModel.size()) || (selectedItem == -1))
				selectedItem = 0;
			_oJpChooser.setSelectedIndex(selectedItem);
		}
		// The id array is swapped in last, after the new model, keeping the two aligned for
		// removeJP.
		_arJPId = jobPrList;
	}

	/**Reads the name of the new partition and creates it*/
	private void addJP() throws ServerTxException, AppErrorException
	{
		String name = _oJpNameField.getText();
		// Trimming means a name made only of spaces is rejected below, just like an empty or null
		// one.
		if(name != null)
			name = name.trim();
		if(name == null || name.equals(""))
			throw new AppErrorException("Must provide a name");

		DomainProcAccess dpAccess = new DomainProcAccess();
		int parentId = 1;
		dpAccess.createTX(name, parentId, true); //true=is partition
	}

	/**Deletes the selected partition; the root partition can't be deleted
	 */
	private void removeJP() throws ServerTxException, AppErrorException
	{
		if(_arJPId == null)
			throw new AppErrorException("Partition list is not loaded");
		// The selected chooser index is used directly as a position in _arJPId, the array built
		// alongside the current model.
		long pri = _arJPId[_oJpChooser.getSelectedIndex()];
		int removeReturn = -1;
		// The root partition is rejected with an exception, so actionPerformed shows it on the
		// remove label and does not report success.
		if(pri == 1L){
			throw new AppErrorException("Can't delete Root Partition");
		} else {
			DomainProcAccess dpAccess = new DomainProcAccess();
			// Going by the messages below, -1 means jobs are still assigned and -2 means the
			// server is running. Any other return value is treated as a successful delete.
			removeReturn = dpAccess.deleteTX(pri);
			if(removeReturn == -1){
				throw new AppErrorException("Not able to delete Partition - jobs are assigned to it");
			} else {
				if(removeReturn == -2){
					throw new AppErrorException("Server must NOT be running to delete Partition");
				}
			}
		}
	}
}
