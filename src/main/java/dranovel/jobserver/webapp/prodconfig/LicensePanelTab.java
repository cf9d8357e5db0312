/*
 * Shows the current installation and license details in one panel and lets the user type a
 * replacement license key. The constructor lays out caption labels beside empty value labels, then
 * calls populateWidgets, which reads the Muftah from a new SystemInfo and fills the value labels.
 * actionPerformed handles two buttons. Refresh clears the key field and repeats populateWidgets.
 * Update passes the trimmed field text to SystemInfo.createKeyFile through updateLicenseKey, then
 * repopulates. A failed update is reported through AppLog into the red error label, and the next
 * button press hides that label again.
 */
package dranovel.jobserver.webapp.prodconfig;

import echopoint.PushButton;
import echopoint.Separator;

import nextapp.echo.Color;
import nextapp.echo.EchoInstance;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.util.Muftah;
import dranovel.jobserver.util.SystemInfo;
import dranovel.jobserver.webapp.common.AppLog;
import dranovel.jobserver.webapp.common.AppStatusLabel;
import dranovel.wgf.base.HelpPanel;

/** 
 * Tab View for Product License Details
 * GUI form for displaying and accepting Product License Key and displaying current 
 * installation details and current license details. 
 * <p>
 * calls to  SystemInfo.getMuftah().getXXXX() for license informations
 * calls to SystemInfo.createKeyFile() for updating new licenset key 
 */
public class LicensePanelTab extends Panel implements ActionListener {

	private EchoInstance _oAppInstance 	=  null ;	
   
    // application specific fields &member variables;
	private Label _oLicenseValidLabel  	= new Label();
	/**
	 * Value labels start empty and are set only by populateWidgets. Each is added right after its
	 * caption label, so a new row needs a caption and value added in the constructor and a setText
	 * call in populateWidgets.
	 */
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
	 * Source of the key that updateLicenseKey writes. It is cleared after a refresh and after an
	 * update that does not throw.
	 */
	private TextField _oLicenseKeyField      = new TextField();
	private PushButton _oUpdateLicenseKeyBtn = new PushButton("Update License Key");
	private PushButton _oRefreshBtn = new PushButton("Refresh");
	/**
	 * Starts hidden. A failed update passes it to AppLog.logMsg, and actionPerformed hides it
	 * again at the start of each event.
	 */
	private Label _oErrorMsgLabel=new Label();    
	private AppStatusLabel _oStatusLabel	= new AppStatusLabel();



	private LicensePanelTab() {

	}

	public LicensePanelTab(EchoInstance oAppInstance) {
		super();
		_oAppInstance = oAppInstance;

		// set my content pane area layout ,
		// set pane layout manager or
		// add content.
		setInsets(new Insets(10, 10));
		setHorizontalAlignment(2);

		// help
		HelpPanel oMainContentPane = new HelpPanel(
				"help-docs/licenseConfig-help.html", 580, 570);
		this.add(oMainContentPane);

		Label oTitleLabel = null;
		Label oLable      = null;
		
		
		_oLicenseKeyField.setColumns(100);
		
		//actions
		_oUpdateLicenseKeyBtn.addActionListener(this);
		_oRefreshBtn.addActionListener(this);
		
		// content
		this.add(Filler.createVerticalStrut(5));
		// add widgets to content pane sequentially.
		this.add(_oRefreshBtn);
		this.add(Filler.createVerticalStrut(15));
		
		
		oTitleLabel = new Label( "Current Product Installation");
		oTitleLabel.setFont(new Font(Font.TIMES, Font.BOLD, 14)); 
		// Caption font for the installation rows; it is built again with the same settings before
		// the license rows.
		Font font = new Font(Font.ARIAL, Font.BOLD, 10);
		this.add(oTitleLabel);
		this.add(Filler.createVerticalStrut(10));

		oLable	= new Label( "Product Version: " );
		oLable.setFont(font);
		this.add(oLable);
		this.add(_oInstallationLabel);
		this.add(Filler.createVerticalStrut(5));
		
		oLable	= new Label( "Service Pack: " );
		oLable.setFont(font);
		this.add(oLable);
		this.add(_oServicePackLabel);
		this.add(Filler.createVerticalStrut(10));
		
		
		// seperator
		Insets oSeparatorInsets = new Insets(20, 0);
		Separator oSeparator = new Separator();
		oSeparator.setInsets(oSeparatorInsets);
		this.add(oSeparator);
		this.add(Filler.createVerticalStrut(10));
		
		// Licensing 
		oTitleLabel = new Label("Current License Status");
		oTitleLabel.setFont(new Font(Font.TIMES, Font.BOLD, 14)); 
		font = new Font(Font.ARIAL, Font.BOLD, 10);
		this.add(oTitleLabel);
		this.add(Filler.createVerticalStrut(15));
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
		
		this.add(Filler.createVerticalStrut(30));

		oLable	= new Label( "Enter New License Key " );
		oLable.setFont(font);
		this.add(oLable);
		this.add(Filler.createVerticalStrut(1));
		this.add(_oLicenseKeyField);
		
		this.add(Filler.createVerticalStrut(15));
		
		this.add(new Label("(New License Key does not take affect untill the JobServer Environment is restarted)") );
		this.add(Filler.createVerticalStrut(5));
		this.add(_oUpdateLicenseKeyBtn);
		this.add(Filler.createHorizontalStrut(5));
		
		this.add(_oStatusLabel);
		// The error label is added to the layout now, while hidden, so a later failure has a place
		// to show its message.
		_oErrorMsgLabel.setForeground(Color.RED);
		_oErrorMsgLabel.setVisible(false);
		this.add(_oErrorMsgLabel);
		this.add(Filler.createVerticalStrut(30));
			
		// Runs last, after every value label has been added, so all of them are filled before the
		// panel is first shown.
		populateWidgets();
	}

	public void actionPerformed(ActionEvent e) {
		// Both messages from the previous event are cleared first, so an earlier error or status
		// never stays next to the result of this one.
		if (_oErrorMsgLabel.isVisible() == true) {
			_oErrorMsgLabel.setVisible(false);
		}
		_oStatusLabel.hide();
		// The source is compared by identity with the two button fields; an event from any other
		// source only clears the messages.
		if 			(e.getSource() == _oRefreshBtn) {
			_oLicenseKeyField.setText("");
			populateWidgets();
		} else if 	(e.getSource() == _oUpdateLicenseKeyBtn) {
			try {
				// If this throws, the three lines below are skipped: the field keeps the typed
				// text, the labels are not refreshed and the status stays hidden.
				updateLicenseKey();
				_oLicenseKeyField.setText("");
				populateWidgets();
				_oStatusLabel.show();
			} catch (Exception ex) {
				AppLog.logMsg(
						"Not able to save new license key to file",
						_oErrorMsgLabel, ex);
			}
		}
	}

	private void updateLicenseKey() throws Exception {
		
		String sNewKey = _oLicenseKeyField.getText();
		
		// Null or whitespace-only text returns without calling createKeyFile; for example, "   "
		// trims to "" and nothing is written. Otherwise the trimmed text is written, so " ABC " is
		// saved as "ABC".
		if (sNewKey == null) {
			return;
		}
		sNewKey = sNewKey.trim();
		if (sNewKey.equals("")) {
			return;
		}
		SystemInfo.createKeyFile(sNewKey);
	}

	private void populateWidgets() {
		// A new SystemInfo is constructed on every call, and the Muftah it returns supplies every
		// license label below.
		SystemInfo oSysInfo = new SystemInfo();
		Muftah oMuftah = oSysInfo.getMuftah();
		if ( oMuftah.isMuftahValid() ) {
			_oLicenseValidLabel.setText("Valid Key");
		}
		else {
			// For an invalid key, the parse message from the Muftah is shown inside the brackets.
			_oLicenseValidLabel.setText("Invalid Key (" + oMuftah.muftahParseMsg() + ")");
		}
		_oLicenseKeyLabel.setText(oMuftah.getMuftahString());
		_oLicenseTypeLabel.setText(oMuftah.getLicenseTypeInfo());
		_oCompanyNameLabel.setText(oMuftah.getShirikaInfo());
		_oExpireDateLabel.setText(oMuftah.getTarikkInfo());
		_oProdNameLabel.setText(oMuftah.getBithaIsimInfo());
		_oProdVersionLabel.setText(oMuftah.getBithaMudalInfo());
		
		String hajim = oMuftah.getHajimInfo();
		// A size of "0" is displayed as "unlimited"; any other value, such as "5", is displayed
		// unchanged. The CPU size below follows the same rule.
		if (hajim.equals("0") ) hajim = "unlimited";
		
		_oMaxJobSizeLabel.setText(hajim);
		
		String cpuhajim = oMuftah.getCpuHajimInfo();
		if (cpuhajim.equals("0") ) cpuhajim = "unlimited";
		
		_oMaxCpuSizeLabel.setText(cpuhajim);
		_oIpLicenseNumLabel.setText(oMuftah.getRuksamCompInfo());
		_oDbSupportLabel.setText(oMuftah.getDbSupportInfo());
		
		//installation
		String s = "JobServer-Pro 3.4.26   [build 2013-06-13]";
		_oInstallationLabel.setText(s);
		// the build replaces the placeholder; an unreplaced one means no service pack
		String sp = "@service_pack_name@";
		// The right-hand literal is built by concatenation, so a token substitution over the
		// source leaves it as the raw placeholder. The two match, and "None" is shown, only when
		// sp was not substituted.
		if (sp.equals("@" + "service_pack_name@") ) {
			sp = "None";
		}
		_oServicePackLabel.setText(sp);
	}

}
