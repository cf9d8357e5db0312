/*
 * Lists the host license keys from SystemInfo.getAvailableLicenses in an editable list and in a
 * host selector, shows parsed details for the chosen host, and writes the edited list back to the
 * key file. The constructor fills the installation labels once, lays out the detail labels and the
 * ListEditorBox, then calls populateWidgets to load the keys. _oKeyList and _oIPKeyList are
 * rebuilt together, so selector entry i names the key at _oKeyList index i-1. Choosing a host
 * calls populateDetail for that key. The leb-add and leb-remove commands call updateLicenseKey,
 * which saves the editor's whole list, and then reload both widgets.
 */
package dranovel.jobserver.webapp.prodconfig;

import echopoint.PushButton;
import echopoint.Separator;

import java.util.ArrayList;
import java.util.List;

import nextapp.echo.Color;
import nextapp.echo.DefaultListModel;
import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.EchoInstance;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.SelectField;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.util.Muftah;
import dranovel.jobserver.util.SystemInfo;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.jobserver.webapp.common.ListEditorBox;
import dranovel.jobserver.webapp.common.LookFeel;
import dranovel.wgf.base.HelpPanel;

/** 
 * Tab View for Product License Details
 * GUI form for displaying and accepting Product License Key and displaying current 
 * installation details and current license details. 
 * <p>
 * calls to  SystemInfo.getAvailableLicenses() for the host licenses
 * calls to SystemInfo.createKeyFile() for updating new licenset key 
 */
public class LicenseProPanelTab extends Panel implements ActionListener {

	private EchoInstance _oAppInstance 	=  null ;	
   
    // application specific fields &member variables;
	private Label _oLicenseValidLabel  	= new Label();
	private Label _oLicenseKeyLabel    	= new Label();
	private Label _oLicenseTypeLabel   	= new Label();
	private Label _oCompanyNameLabel   	= new Label();
	private Label _oExpireDateLabel    	= new Label();
	private Label _oProdNameLabel      	= new Label();
	private Label _oProdVersionLabel   	= new Label();
	private Label _oMaxJobSizeLabel    	= new Label();
	private Label _oMaxCpuSizeLabel    	= new Label();
	private Label _oIpLicenseNumLabel  	= new Label();
	private Label _oDbSupportLabel  		= new Label();
	private Label _oInstallationLabel	= new Label();
	private Label _oServicePackLabel	= new Label();
	
	/**
	 * Host selector. Each populateWidgets call replaces its model with the prompt entry followed
	 * by one display name per key.
	 */
	private SelectField _oLicKeySelector 	 = new SelectField();

	/**
	 * Created in the constructor before populateWidgets runs, because populateWidgets pushes the
	 * key list into it with updateModel.
	 */
	private ListEditorBox 	_oLicenseListEditor  = null;
	/**
	 * Full keys in the order getAvailableLicenses returned them. actionPerformed looks a key up
	 * here at selector index minus one.
	 */
	private List<String> 	_oKeyList = null;
	/**
	 * Display names for the selector with the prompt at index 0, so this list is always one entry
	 * longer than _oKeyList.
	 */
	private List<String> 	_oIPKeyList = null;
	
	

	private TextField _oLicenseKeyField      = new TextField();
	private PushButton _oRefreshBtn = new PushButton("Refresh");
	private Label _oErrorMsgLabel=new Label();    
	private AppStatusLabel _oStatusLabel	= new AppStatusLabel();



	@SuppressWarnings("unused")
	private LicenseProPanelTab() {

	}

	public LicenseProPanelTab(EchoInstance oAppInstance) {
		super();
		_oAppInstance = oAppInstance;

		// set my content pane area layout ,
		// set pane layout manager or
		// add content.
		setInsets(new Insets(10, 10));
		setHorizontalAlignment(2);

		// help
		HelpPanel oMainContentPane = new HelpPanel(
				"help-docs/licenseProConfig-help.html", 580, 570);
		this.add(oMainContentPane);

		Label oLable      = null;
		
		
		_oLicenseKeyField.setColumns(100);
		
		//actions
		_oRefreshBtn.addActionListener(this);
		
		// content
		this.add(Filler.createVerticalStrut(5));
		// add widgets to content pane sequentially.
		this.add(_oRefreshBtn);
		// add fixed selector for no selction option
		// model will be overritten in populateWidget() for ip's
		this.add(_oLicKeySelector);
		// Selector choices arrive in actionPerformed, which maps the chosen index onto _oKeyList.
		_oLicKeySelector.addActionListener(this);
		this.add(Filler.createVerticalStrut(5));
		this.add(_oStatusLabel);
		_oErrorMsgLabel.setForeground(Color.RED);
		_oErrorMsgLabel.setVisible(false);
		this.add(_oErrorMsgLabel);
		this.add(Filler.createVerticalStrut(10));
		
		Font font = new Font(Font.ARIAL, Font.BOLD, 10);
		oLable	= new Label( "Installed Product Version: " );
		oLable.setFont(font);
		this.add(oLable);
		this.add(_oInstallationLabel);
		this.add(Filler.createHorizontalStrut(10));
		
		this.add(new Label("Service Pack: " ));
		this.add(_oServicePackLabel);
		this.add(Filler.createVerticalStrut(5));
		
		// The installation labels are filled only here; Refresh does not call this again.
		loadBasicInstallationInfo();
		
		
		
		// seperator
		this.add(Filler.createVerticalStrut(10));
		Insets oSeparatorInsets = new Insets(20, 0);
		Separator oSeparator = new Separator();
		oSeparator.setInsets(oSeparatorInsets);
		this.add(oSeparator);
		this.add(Filler.createVerticalStrut(10));
		
		// Licensing 
		Label oTitleLabel = new Label("Selected Host License Details");
		oTitleLabel.setFont(new Font(Font.TIMES, Font.BOLD, 14)); 
		font = new Font(Font.ARIAL, Font.BOLD, 10);
		this.add(oTitleLabel);
		this.add(Filler.createVerticalStrut(10));
		oLable	= new Label( "License status: " );
		oLable.setFont(font);
		this.add(oLable);
		this.add(_oLicenseValidLabel);
		this.add(Filler.createVerticalStrut(5));
		oLable	= new Label( "License Key: " );
		oLable.setFont(font);
		this.add(oLable);
		this.add(_oLicenseKeyLabel);
		this.add(Filler.createVerticalStrut(5));
		oLable	= new Label( "License Type: " );
		oLable.setFont(font);
		this.add(oLable);
		this.add(_oLicenseTypeLabel);
		this.add(Filler.createVerticalStrut(5));
		oLable	= new Label( "Company: " );
		oLable.setFont(font);
		this.add(oLable);
		this.add(_oCompanyNameLabel);
		this.add(Filler.createVerticalStrut(5));
		oLable	= new Label( "Expire Date: " );
		oLable.setFont(font);
		this.add(oLable);
		this.add(_oExpireDateLabel);
		this.add(Filler.createVerticalStrut(5));
		oLable	= new Label( "Product Name: " );
		oLable.setFont(font);
		this.add(oLable);
		this.add(_oProdNameLabel);
		this.add(Filler.createVerticalStrut(5));
		oLable	= new Label( "Product Version: " );
		oLable.setFont(font);
		this.add(oLable);
		this.add(_oProdVersionLabel);
		this.add(Filler.createVerticalStrut(5));
		oLable	= new Label( "Max Job Size: " );
		oLable.setFont(font);
		this.add(oLable);
		this.add(_oMaxJobSizeLabel);
		this.add(Filler.createVerticalStrut(5));
		oLable	= new Label( "Max CPU Size: " );
		oLable.setFont(font);
		this.add(oLable);
		this.add(_oMaxCpuSizeLabel);
		this.add(Filler.createVerticalStrut(5));
		oLable	= new Label( "License IP Number: " );
		oLable.setFont(font);
		this.add(oLable);
		this.add(_oIpLicenseNumLabel);
		this.add(Filler.createVerticalStrut(5));
		oLable	= new Label( "Database Support: " );
		oLable.setFont(font);
		this.add(oLable);
		this.add(_oDbSupportLabel);
		
		this.add(Filler.createVerticalStrut(20));

		
		// This panel is passed to the editor, and actionPerformed handles the leb-add and
		// leb-remove commands by saving the editor's list.
		_oLicenseListEditor = new ListEditorBox("Available Host Licenses", this);
		_oLicenseListEditor.setBoxMaxRowsVisible(7);
		_oLicenseListEditor.setAddTextFieldColumnCount(100);
		_oLicenseListEditor.setBoxWidth(95);		
		_oLicenseListEditor.setListBoxFont(LookFeel.FONT_LIST_BOX_SMALL);
		// initialize runs after the row count, column count, width and font are set, and before
		// populateWidgets calls updateModel.
		_oLicenseListEditor.initialize();
		this.add(_oLicenseListEditor);
		
		// Loads host names and keys only; the detail labels stay empty until a host is chosen in
		// the selector.
		populateWidgets();
	}

	public void actionPerformed(ActionEvent e) {
		if (_oErrorMsgLabel.isVisible() == true) {
			_oErrorMsgLabel.setVisible(false);
		}
		_oStatusLabel.hide();
		if 			(e.getSource() == _oRefreshBtn) {
			_oLicenseKeyField.setText("");
			populateWidgets();
		} else if (e.getSource() == _oLicKeySelector){
			// Index 0 is the prompt. The key field is cleared and editor row 0 is deselected,
			// while the detail labels keep whatever the last selection put there.
			if ( _oLicKeySelector.getSelectedIndex() == 0 ) {
				_oLicenseKeyField.setText("");
				_oLicenseListEditor.getListBox().setSelectedIndex(0, false);
			}
			else {
				// selector index 0 is the "select" entry, so keys are shifted by one
				_oLicenseKeyField.setText("");
				_oLicenseListEditor.getListBox().setSelectedIndex(  _oLicKeySelector.getSelectedIndex() - 1  );
				// The selector's displayed text is passed as the host argument for parsing. That
				// text is the host name or key prefix built in populateWidgets. For example,
				// choosing entry 3 loads _oKeyList index 2.
				populateDetail(  _oKeyList.get(  _oLicKeySelector.getSelectedIndex() - 1   ), _oLicKeySelector.getSelectedItem().toString()  );
			}
		} else if (e.getActionCommand().equals("leb-remove")){
			try {
				updateLicenseKey();
				_oLicenseKeyField.setText("");
				populateWidgets();
				_oStatusLabel.show();
			} catch (Exception ex) {
				AppLog.logMsg(
						"Not able to save new license key to file",
						_oErrorMsgLabel, ex);
			}
		}else if (e.getActionCommand().equals("leb-add")){
			try {
				updateLicenseKey();
				_oLicenseKeyField.setText("");
				populateWidgets();
				_oStatusLabel.show();
			} catch (Exception ex) {
				AppLog.logMsg(
						"Not able to save new license key to file",
						_oErrorMsgLabel, ex);
			}
		} else if (e.getSource() == _oLicenseListEditor ) {
		
		}
	}

	/*
	 * saves the license key list back to the key file
	 */
	private void updateLicenseKey() throws Exception {
		
		// getModelAsBlobString is given "\n" as its separator. An empty or whitespace-only result
		// returns without calling createKeyFile, so no file is written in that case.
		String sNewKey = _oLicenseListEditor.getModelAsBlobString("\n");
		
		if (sNewKey == null) {
			return;
		}
		sNewKey = sNewKey.trim();
		if (sNewKey.equals("")) {
			return;
		}
		SystemInfo.createKeyFile(sNewKey);
	}

	/*
	 *  populates the ListEditor & Selector Box
	 *  without Key specific information --- host names only
	 */
	private void populateWidgets() {
		SystemInfo oSysInfo = new SystemInfo();
		Muftah  oMuftah = oSysInfo.getMuftah();
		
		/* _oKeyList is list only looked up by index
		   _oIPKeyList is the host name only list
		*/
		List<String>oIPKeyList = new ArrayList<String>();
		List<String>oKeyList   = SystemInfo.getAvailableLicenses();
		String oIpLine = null;
		for (String oKey:oKeyList) {
			oIpLine = Muftah.getHostMachineName(oKey);
			
			// When getHostMachineName returns null, the key itself is shown. A key longer than 15
			// characters is cut to its first 14, so a 20-character key shows 14 characters; a key
			// of 15 characters or fewer is shown whole.
			if ( oIpLine == null) {
				if ( oKey.length() > 15 ) oIpLine = oKey.substring(0,14);
				else oIpLine = oKey;
			}
			oIPKeyList.add( oIpLine );
		}
		
		_oIPKeyList = oIPKeyList;
		// Inserting the prompt at 0 shifts every host name up by one relative to oKeyList, which
		// the minus-one lookups in actionPerformed rely on.
		_oIPKeyList.add(0, "---- Select Host/Key ----");
		
		DefaultSelectFieldModel oSelectModel = new DefaultSelectFieldModel( _oIPKeyList.toArray() );  
		_oLicKeySelector.setModel(  oSelectModel );
		
		
		// The editor receives the keys without the prompt, so editor row i matches selector entry
		// i+1. That is why actionPerformed selects row index minus one.
		_oKeyList = oKeyList;
		DefaultListModel oModel = new DefaultListModel ( _oKeyList.toArray() );
		_oLicenseListEditor.updateModel( oModel);
		
		
	}

	private void populateDetail(String sKey, String sIpAddr) {
		// Builds a Muftah from the chosen key alone and parses it against the given host text,
		// rather than reading through SystemInfo.
		Muftah oMuftah = new Muftah(sKey);
		
		oMuftah.parseMuftah(sIpAddr);
		
		if ( oMuftah.isMuftahValid() ) {
			_oLicenseValidLabel.setText("Valid Key");
		}
		else {
			// For an invalid key, the parse message for this key and host is shown inside the
			// brackets.
			_oLicenseValidLabel.setText("Invalid Key (" + oMuftah.muftahParseMsg() + ")");
		}
		_oLicenseKeyLabel.setText(oMuftah.getMuftahString());
		_oLicenseTypeLabel.setText(oMuftah.getLicenseTypeInfo());
		_oCompanyNameLabel.setText(oMuftah.getShirikaInfo());
		_oExpireDateLabel.setText(oMuftah.getTarikkInfo());
		_oProdNameLabel.setText(oMuftah.getBithaIsimInfo());
		_oProdVersionLabel.setText(oMuftah.getBithaMudalInfo());
		
		String hajim = oMuftah.getHajimInfo();
		// "0" is displayed as "unlimited" for both the job size and the CPU size; any other value
		// is displayed as returned.
		if (hajim.equals("0") ) hajim = "unlimited";
		
		_oMaxJobSizeLabel.setText(hajim);
		
		String cpuhajim = oMuftah.getCpuHajimInfo();
		if (cpuhajim.equals("0") ) cpuhajim = "unlimited";
		
		_oMaxCpuSizeLabel.setText(cpuhajim);
		_oIpLicenseNumLabel.setText(oMuftah.getRuksamCompInfo());
		_oDbSupportLabel.setText(oMuftah.getDbSupportInfo());
	}
	
	private void loadBasicInstallationInfo() {
		//installation
		String s = "JobServer-Pro 3.4.26   [build 2013-06-13]";
		_oInstallationLabel.setText(s);
		// the build replaces the placeholder; an unreplaced one means no service pack
		String sp = "@service_pack_name@";
		// This is the same placeholder check as in the standard license tab: "None" is shown
		// unless sp was substituted.
		if (sp.equals("@" + "service_pack_name@") ) {
			sp = "None";
		}
		_oServicePackLabel.setText(sp);
	}

}
