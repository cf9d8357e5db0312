/*
 * Builds a user-administration form with a dropdown of users, a grid of account fields, and
 * buttons that each call UserAccess to create, update, change the password of, enable or disable,
 * or delete the chosen account. The constructor loads the user list and then runs configWidgets.
 * Every widget event goes through actionPerformed, which dispatches on the event source and sends
 * any ServerTxException or AppErrorException to the error label through AppLog. Dropdown index 0
 * is the "Select User" prompt and index 1 is "Create New User"; configWidgets relies on those two
 * positions to decide which controls are shown. The rights buttons open further views through the
 * RightsInstance card container.
 */
package dranovel.jobserver.webapp.rights;

import echopoint.ConfirmButton;
import echopoint.PushButton;

import java.util.ArrayList;

import nextapp.echo.CheckBox;
import nextapp.echo.Container;
import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.PasswordField;
import nextapp.echo.SelectField;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.access.UserAccess;
import dranovel.jobserver.core.acl.UserModel;
import dranovel.jobserver.webapp.common.AppErrorException;
import dranovel.jobserver.webapp.common.AppErrorLabel;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.wgf.base.HelpPanel;

/** 
	Panel to manage users. 
*/
public class RightsMainPanel extends Panel implements ActionListener
{
	// -----------------------------------------------------------------------------------------
	// PRIVATE MEMBERS
	
	private RightsInstance _oAppInstance = null;
	
	// Left Column
	private PushButton _oSaveBtn = new PushButton("Save");
	/**
	 * Shown only while an existing user is selected; configWidgets hides and shows this group
	 * together with the delete, rights, refresh and change-password controls and the disable
	 * checkbox.
	 */
	private PushButton _oUpdateBtn = new PushButton("Update User Info");
	/**
	 * Its confirmation message is set in the constructor, before the delete action is handled.
	 */
	private ConfirmButton _oDeleteBtn = new ConfirmButton("Delete User");
	private PushButton _oJobRightsBtn = new PushButton("Job Rights");
	private PushButton _oAppRightsBtn = new PushButton("Application Rights");
		// Right Column
	private PushButton _oCancelBtn = new PushButton("Cancel");
	private PushButton _oRefreshBtn = new PushButton("Refresh");
	private PushButton _oChangePasswordBtn= new PushButton("Change Password");
	
	/**
	 * Items are two prompt strings followed by usernames, and getSelectedItem().toString() is used
	 * as the username by every server call in this class.
	 */
	private SelectField _oUserSelectField = null;
	/**
	 * Rebuilt by generateUserListModel; the delete handler also removes the deleted name from it
	 * directly.
	 */
	private DefaultSelectFieldModel _oUserSelectModel = null;
	
	private AppErrorLabel _oMsgError = new AppErrorLabel();
	private AppStatusLabel _oMsgStatus = new AppStatusLabel();

	private TextField _oUsernameField =  new TextField();
	/**
	 * Declared as TextField but built as PasswordField; the code only uses getText and setText on
	 * it.
	 */
	private	TextField _oPasswordField =  new PasswordField();
	private	TextField _oPasswordField2 =  new PasswordField();
	private	TextField _oLastNameField =  new TextField();
	private	TextField _oFirstNameField =  new TextField();
	private	TextField _oEmailField =  new TextField();
	private	TextField _oPhoneField =  new TextField();
	/**
	 * Checked means the account is disabled: populateUserModel checks it when iEnabled is not ON,
	 * and each click writes the new state to the server at once.
	 */
	private CheckBox _oDisableCheckBox = new CheckBox("Disable login");
	
	/**
	 * Holds all form content below the dropdown; it is hidden while the prompt entry is selected.
	 */
	private Container _oContainer = new Container();
	/**
	 * Used only in create mode; for an existing user the name comes from the dropdown instead.
	 */
	private Container _oUserNameContainer = new Container();
	
	private boolean _bNewUser = false;

	// -----------------------------------------------------------------------------------------
	// CONSTRUCTORS
	/**
		Private constructor - no-argument constructor not allowed.
	*/
	private RightsMainPanel() {}

	/**
		Constructor.
	*/
	public RightsMainPanel(RightsInstance oAppInstance) {
		_oAppInstance = oAppInstance;
		
		setHorizontalAlignment(2);
			// Add help panel
			add(new HelpPanel("help-docs/aclMain-help.html",580,570));

			add(Filler.createVerticalStrut(5));
			_oUserSelectField = new SelectField();
			_oUserSelectField.addActionListener(this);
			add(new Label("  (Choose Username)"));
			add(Filler.createVerticalStrut(1));
			add(_oUserSelectField);
			_oContainer.setVisible(true);
			
			
			add(_oContainer);
				_oContainer.add(Filler.createVerticalStrut(15));
					
				Object oCellData = null;	
				Grid grid = new Grid();
				grid.setCellMargin(3);
				int iBorder = 0;
				int y=0;

				_oUserNameContainer.add(_oUsernameField);
				_oUserNameContainer.add(new Label("Username"));
				_oContainer.add(_oUserNameContainer);
				_oContainer.add(Filler.createVerticalStrut(10));
				
				_oContainer.add(grid);

					// Password, Confirm Password,  List of Rights
					Grid.Cell oCellPassword = new Grid.Cell();
					oCellPassword.add(_oPasswordField);
					oCellPassword.add(new Label("Password"));
					// Row y=0 holds the password and, in column 1, the disable checkbox; row 1
					// holds the confirm field with the change-password button and, in column 2,
					// the rights buttons; rows 2 to 5 hold last name, first name, email and phone.
					grid.add(0,y,oCellPassword);

					// Disable Checkbox
					_oDisableCheckBox.addActionListener(this);
					Grid.Cell oCellDisable= new Grid.Cell();
					oCellDisable.add(Filler.createHorizontalStrut(35));
					oCellDisable.add(_oDisableCheckBox);
					grid.add(1,y,oCellDisable);

					y++;
					Grid.Cell oCellConfirm = new Grid.Cell();
					oCellConfirm.add(_oPasswordField2);
					oCellConfirm.add(new Label("Confirm Password"));
					oCellConfirm.add(Filler.createVerticalStrut(10));
					oCellConfirm.add(_oChangePasswordBtn);
					grid.add(0,y,oCellConfirm);
					
					// Job Rights / Application Rights buttons
					_oJobRightsBtn.addActionListener(this);
					_oAppRightsBtn.addActionListener(this);
					Grid.Cell oCellRights = new Grid.Cell();
					oCellRights.add(_oJobRightsBtn);
					oCellRights.add(Filler.createVerticalStrut(10));
					oCellRights.add(_oAppRightsBtn);
					grid.add(2,y,oCellRights);
					

					// Last Name
					y++;
					Grid.Cell oCellLastName = new Grid.Cell();
					oCellLastName.add(_oLastNameField);
					oCellLastName.add(new Label("Last Name"));
					grid.add(0,y,oCellLastName);
					
					// First Name 
					y++;
					Grid.Cell oCellFirstName = new Grid.Cell();
					oCellFirstName.add(_oFirstNameField);
					oCellFirstName.add(new Label("First Name"));
					grid.add(0,y,oCellFirstName);
					
					// Email
					y++;
					Grid.Cell oCellEmail = new Grid.Cell();
					oCellEmail.add(_oEmailField);
					oCellEmail.add(new Label("Email Address"));
					grid.add(0,y,oCellEmail);
					
					// Phone
					y++;
					Grid.Cell oCellPhone = new Grid.Cell();
					oCellPhone.add(_oPhoneField);
					oCellPhone.add(new Label("Phone"));
					grid.add(0,y,oCellPhone);
					
				
				_oSaveBtn.addActionListener(this);
				_oCancelBtn.addActionListener(this);
				_oUpdateBtn.addActionListener(this);
				_oChangePasswordBtn.addActionListener(this);
				
					
				_oDeleteBtn.addActionListener(this);
				// The delete branch of actionPerformed reads the selection as the name to remove.
				_oDeleteBtn.setMessage("Are you sure?");

				
				_oRefreshBtn.addActionListener(this);
				
					_oContainer.add(Filler.createVerticalStrut(5));
					_oContainer.add(_oUpdateBtn);
					_oContainer.add(Filler.createHorizontalStrut(5));
					_oContainer.add(_oSaveBtn);
					_oContainer.add(Filler.createHorizontalStrut(5));
					_oContainer.add(_oDeleteBtn);
					_oContainer.add(Filler.createHorizontalStrut(5));
					_oContainer.add(_oCancelBtn);
					_oContainer.add(Filler.createHorizontalStrut(5));
					_oContainer.add(_oRefreshBtn);
					_oContainer.add(Filler.createVerticalStrut(5));

					_oContainer.add(_oMsgError);
					_oContainer.add(_oMsgStatus);

		// If the user list cannot be loaded, configWidgets is skipped and the message goes to the
		// error label.
		try {
			generateUserListModel();
			configWidgets();	
		} catch (ServerTxException e) {AppLog.logMsg(_oMsgError,e);}
			
	}

	// -----------------------------------------------------------------------------------------
	// METHODS
	
	/** Handles actions from the panel's widgets. */
	public synchronized void actionPerformed(ActionEvent eActionEvent) {
		// Both labels are hidden first so that only the outcome of this action is shown.
		_oMsgError.hide(); _oMsgStatus.hide();
		if (eActionEvent.getSource() == _oSaveBtn) {
				try {
					createNewUser();
					generateUserListModel();
					// This must run before configWidgets, because changeSelection reads the
					// username field and configWidgets clears it; the list is rebuilt first so the
					// new name exists in the model.
					changeSelection();
					configWidgets();
					populateUserModel();
					_oPasswordField.setText("");
					_oPasswordField2.setText("");
					_oMsgStatus.show();
				} catch (AppErrorException e)  { AppLog.logMsg(_oMsgError,e); 
				} catch(ServerTxException e) { AppLog.logMsg(_oMsgError,e);	} 
				
		}
		else if (eActionEvent.getSource() == _oUserSelectField) {
				// A change of selection switches the form between prompt, create and edit modes
				// and reloads the fields.
				try { configWidgets(); } catch(ServerTxException e) {
					AppLog.logMsg(_oMsgError,e);
				}
		}
		else if (eActionEvent.getSource() == _oDisableCheckBox) {
				try { 
					// Sends only the username and enable flag.
					disableEnableUser(); 
					_oMsgStatus.show();
				} catch(ServerTxException e) {
					AppLog.logMsg(_oMsgError,e);
				}
		}
		else if (eActionEvent.getSource() == _oUpdateBtn) {
			try { 
				// The password is not sent here, but both password fields are cleared anyway.
				updateUserInfo(); 
				_oPasswordField.setText("");
				_oPasswordField2.setText("");
				_oMsgStatus.show();
			} catch(ServerTxException e) {
				AppLog.logMsg(_oMsgError,e);
			}
		}
		else if (eActionEvent.getSource() == _oDeleteBtn) {	
			try { 
		  		// The server delete runs first, so if it throws, the dropdown still lists the
		  		// user; on success the prompt is selected and the form hidden.
		  		deleteUser();
		  		_oUserSelectModel.remove(_oUserSelectField.getSelectedItem());
		  		_oUserSelectField.setSelectedIndex(0);
		  		_oContainer.setVisible(false);
			} catch(ServerTxException e) {
				AppLog.logMsg(_oMsgError,e);
			}
		}
		else if (eActionEvent.getSource() == _oJobRightsBtn) {	
			// A null result from selectView is treated as the view not existing yet, so the panel
			// is built and added once and later clicks only select it.
			if (_oAppInstance.selectView("job rights") == null) {
				_oAppInstance.addView(new JobRightsPanel(_oAppInstance),"job rights");
				_oAppInstance.selectView("job rights");
			}
		}
		else if (eActionEvent.getSource() == _oAppRightsBtn) {	
			if (_oAppInstance.selectView("app rights") == null) {
				_oAppInstance.addView(new AppRightsPanel(_oAppInstance),"app rights");
				_oAppInstance.selectView("app rights");
			}
		}
		else if (eActionEvent.getSource() == _oCancelBtn) {	
			// Cancel is visible only in create mode; it returns to the prompt and hides the form
			// without saving.
			_oUserSelectField.setSelectedIndex(0);
			_oContainer.setVisible(false);
		}
		else if (eActionEvent.getSource() == _oRefreshBtn) {	
			try { 
				// Reloads the fields from the server, discarding unsaved edits.
				populateUserModel();
				_oPasswordField.setText("");
				_oPasswordField2.setText("");
			} catch(ServerTxException e) {
				AppLog.logMsg(_oMsgError,e);
			}
			
		}
		else if (eActionEvent.getSource() == _oChangePasswordBtn) {
			try { 
				// Validation failures arrive as AppErrorException and leave the fields untouched.
				updateUserPasswordInfo(); 
				_oPasswordField.setText("");
				_oPasswordField2.setText("");
				_oMsgStatus.show();
			} catch(ServerTxException e) {
				AppLog.logMsg(_oMsgError,e);
			} catch (AppErrorException e)  { AppLog.logMsg(_oMsgError,e);}
		}
	}

	/**
	 * With a prompt selected, this returns the prompt text rather than a username.
	 */
	public String getSelectedUser() {
		return _oUserSelectField.getSelectedItem().toString();
	}
	
	/** generate a new list of users in the model */
	private void generateUserListModel() throws ServerTxException {
		Object[] oData = null; 
		ArrayList oUserList = null;
			UserAccess oUserAccess = new UserAccess();
			oUserList = oUserAccess.getAllUsers();
			// Both inserts go to index 0, so the second ends up first: users [admin, bob] become
			// [Select User, Create New User, admin, bob], which fixes the indices 0 and 1 that
			// configWidgets tests.
			oUserList.add(0,"-- Create New User --");
			oUserList.add(0,"-- Select User --");		
			oData = oUserList.toArray();

			_oUserSelectModel =
				new DefaultSelectFieldModel(oData);
			_oUserSelectField.setModel(_oUserSelectModel);
	}
	/** configures the GUI widgets **/
	private void configWidgets() throws ServerTxException {

		// Clear all fields
		clearFields();
		// 0 is the prompt, 1 is Create New User, and anything higher is a username.
		int iSelectedIndex = _oUserSelectField.getSelectedIndex();
		// hide certain fields if the prompt is selected
		if (iSelectedIndex == 0) {
			if(_oContainer.isVisible()) {
				_oContainer.setVisible(false);
			}
		}
		else {
			
			// if "Create New User"
			if (iSelectedIndex == 1) {

				clearFields();
				if(!_oContainer.isVisible()) {	
					_oContainer.setVisible(true);
				}
			
				if (!_oSaveBtn.isVisible()) {
					_oSaveBtn.setVisible(true);
					_oCancelBtn.setVisible(true);
					_oUserNameContainer.setVisible(true);	
				}
				// Each control group is always toggled together, so testing one member gives the
				// state of the whole group.
				if (_oUpdateBtn.isVisible()) {
					_oUpdateBtn.setVisible(false);
					_oDeleteBtn.setVisible(false);
					_oJobRightsBtn.setVisible(false);
					_oAppRightsBtn.setVisible(false);
					_oRefreshBtn.setVisible(false);
					_oChangePasswordBtn.setVisible(false);
					_oDisableCheckBox.setVisible(false);
				}
			}
			// else if a User is selected
			else {
				if(!_oContainer.isVisible()) {
					_oContainer.setVisible(true);
				}
				if (_oSaveBtn.isVisible()) {
					_oSaveBtn.setVisible(false);
					_oCancelBtn.setVisible(false);
					_oUserNameContainer.setVisible(false);
				}
				if (!_oUpdateBtn.isVisible()) {
					_oUpdateBtn.setVisible(true);
					_oDeleteBtn.setVisible(true);
					_oRefreshBtn.setVisible(true);
					_oChangePasswordBtn.setVisible(true);
					_oDisableCheckBox.setVisible(true);
					_oJobRightsBtn.setVisible(true);
					_oAppRightsBtn.setVisible(true);
				}
				
				// For the admin account the disable checkbox and rights buttons are hidden;
				// selecting any other user afterwards shows them again through the else branch.
				if (_oUserSelectField.getSelectedItem().toString().equals("admin")) {
					if (_oDisableCheckBox.isVisible()) {
						_oDisableCheckBox.setVisible(false);		
						_oJobRightsBtn.setVisible(false);
						_oAppRightsBtn.setVisible(false);
					}
				}
				else {
					if (!_oDisableCheckBox.isVisible()) {
						_oDisableCheckBox.setVisible(true);
						_oJobRightsBtn.setVisible(true);
						_oAppRightsBtn.setVisible(true); 
					}
				}
				// Fields were just cleared by clearFields, so this refills them from the server
				// for the selected name.
				populateUserModel();
			}
		}
	}

	/** populates the form fields with the 
		definition of the selected user 
	*/
	private void populateUserModel() throws ServerTxException {
		UserAccess oUserAccess = new UserAccess();
		UserModel oUser = null;
			// Null profile values from the server are shown as empty text.
			oUser = oUserAccess.getUser(_oUserSelectField.getSelectedItem().toString());
			if (oUser.stLastname != null) _oLastNameField.setText(oUser.stLastname);
			else _oLastNameField.setText("");
			
			if (oUser.stFirstname != null) _oFirstNameField.setText(oUser.stFirstname);
			else _oFirstNameField.setText("");
			
			if (oUser.stPhone != null) _oPhoneField.setText(oUser.stPhone);
			else _oPhoneField.setText("");
			
			if (oUser.stEmail != null) _oEmailField.setText(oUser.stEmail);
			else _oEmailField.setText("");
			
			// ON means enabled, so the disable box stays unchecked; any other value checks it.
			if (oUser.iEnabled.equals(UserModel.ON)) 
				_oDisableCheckBox.setSelected(false);
			else _oDisableCheckBox.setSelected(true);
			
	}
	
	/** generates a new user from the field values */
	private void createNewUser() throws ServerTxException, AppErrorException {
		UserModel oUser = new UserModel();
		UserAccess oUserAccess = null;
		String stErr = null;

		// confirm all fields exist before attempting insertion
		if (_oUsernameField.getText() == null) stErr = "Username not set";
		else if (_oUsernameField.getText().length() < 4) 
			stErr = "Username too short (must be at least 4 characters)";
		else {
			if (_oPasswordField.getText() == null || _oPasswordField2.getText()==null) {
				stErr = "Password not set";
			}
			else if (!_oPasswordField.getText().equals(_oPasswordField2.getText())) {
				stErr = "Passwords do not match";
			}
			else if (_oPasswordField.getText().length() < 5) {
				stErr = "Password to short (must be at least 5 characters)";
			}
		}

		if(stErr != null) {
			throw new AppErrorException(stErr);
		}
		else {
			oUser.stUsername = _oUsernameField.getText();
			oUser.stPassword = _oPasswordField.getText();
			oUser.stLastname = _oLastNameField.getText();
			oUser.stFirstname = _oFirstNameField.getText();
			oUser.stEmail = _oEmailField.getText();
			oUser.stPhone = _oPhoneField.getText();
			
			oUserAccess = new UserAccess();
			int iErr = -1;
			// A return of 0 means success; any other code becomes an AppErrorException, while a
			// ServerTxException passes straight to the caller.
			iErr = oUserAccess.createUser(oUser);
			if (iErr != 0) {
				throw new AppErrorException("Not able to create user");
			}
			
		}
	}
	/** selects the newly created user in the list */
	private void changeSelection() {
		// Looks up the just-created username in the rebuilt model and selects that entry.
		_oUserSelectField.setSelectedIndex(
			_oUserSelectModel.indexOf(_oUsernameField.getText()));			
	}
	/** clears all the fields on the form */
	private void clearFields() {
			_oUsernameField.setText("");
			_oLastNameField.setText("");
			_oFirstNameField.setText("");
			_oEmailField.setText("");
			_oPhoneField.setText("");
			_oPasswordField.setText("");
			_oPasswordField2.setText("");
			// Unchecked corresponds to an enabled account.
			_oDisableCheckBox.setSelected(false);
	}
	/** updates user GUI data, doesnt update password */
	private void updateUserInfo() throws ServerTxException {
		// Only the name and profile fields are filled; the password is left unset.
		UserModel oUser = new UserModel();
		UserAccess oUserAccess = null;

		oUser.stUsername = _oUserSelectField.getSelectedItem().toString();
		oUser.stLastname = _oLastNameField.getText();
		oUser.stFirstname = _oFirstNameField.getText();
		oUser.stEmail = _oEmailField.getText();
		oUser.stPhone = _oPhoneField.getText();
		oUserAccess = new UserAccess();
		oUserAccess.updateUser(oUser);
	}
	/** updates user password only */
	private void updateUserPasswordInfo() throws ServerTxException, AppErrorException  {
		UserModel oUser = new UserModel();
		UserAccess oUserAccess = null;
		String stErr = null;

		// The second check may overwrite this message: with the first field empty and the second
		// "abc", the mismatch branch runs and "Passwords do not match" is reported; with both
		// empty, "Must Confirm Password" wins.
		if (_oPasswordField.getText() == null || 
			_oPasswordField.getText().trim().length() == 0) {
				stErr = "Password not specified";
			}
		
		if (_oPasswordField2.getText() == null || 
			_oPasswordField2.getText().trim().length() == 0) {
				stErr = "Must Confirm Password";
			}
		else if (!_oPasswordField.getText().equals(_oPasswordField2.getText())) { 
			stErr = "Passwords do not match";
		}
		else if (_oPasswordField.getText().length() < 5) {
			// Length is counted untrimmed, so "ab   " passes both the blank check and the
			// five-character minimum.
			stErr = "Password to short (must be at least 5 characters)";
		}	

		if(stErr != null) {
			throw new AppErrorException(stErr);
		}
		else {
			oUser.stUsername = _oUserSelectField.getSelectedItem().toString();
			oUser.stPassword = _oPasswordField.getText();
			oUserAccess = new UserAccess();
			oUserAccess.updateUser(oUser);
		}
	}
	/** deletes the specified user */
	private void deleteUser() throws ServerTxException {
		UserAccess oUserAccess = null;
		// The dropdown text is used as the username to delete; the caller then removes that same
		// item from the list model.
		String stUsername = _oUserSelectField.getSelectedItem().toString();
		oUserAccess = new UserAccess();
		oUserAccess.deleteUser(stUsername);
	}
	/** enables or disables the specified user */
	private void disableEnableUser() throws ServerTxException {
		UserModel oUser = new UserModel();
		UserAccess oUserAccess = null;

		oUser.stUsername = _oUserSelectField.getSelectedItem().toString();
		// A checked box is sent as OFF, an unchecked one as ON.
		if(_oDisableCheckBox.isSelected())
			oUser.iEnabled = UserModel.OFF;
		else oUser.iEnabled = UserModel.ON;
		oUserAccess = new UserAccess();
		oUserAccess.updateUser(oUser);
	}
}
