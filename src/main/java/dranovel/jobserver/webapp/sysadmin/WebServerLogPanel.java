/*
 * Shows the content of one log file under a hostname label, with a back button that returns
 * control to the master panel that created it.
 */
package dranovel.jobserver.webapp.sysadmin;

import echopoint.HtmlTemplatePanel;
import echopoint.PushButton;

import java.io.File;
import java.io.IOException;

import nextapp.echo.Filler;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.wgf.base.CDataHTMLContainer;

class WebServerLogPanel extends Panel
	implements ActionListener
	{
	private File _oFile = null;
	private WebServerLogMasterPanel	_oMasterPanel = null;
	private String _stWebServerHostname = null;
	private PushButton _oBack = new PushButton("<--Back");
	
	public WebServerLogPanel(File oFile,WebServerLogMasterPanel oMasterPanel,String stWebServerHostname)
		{
		_oFile = oFile;
		_oMasterPanel = oMasterPanel;
		_stWebServerHostname = stWebServerHostname;
		myInit();
		}
	
	private void myInit()
		{ 
		HtmlTemplatePanel oScroll = null;
		
		oScroll = new HtmlTemplatePanel();
		oScroll.setInsets(new Insets(10, 5));
		add(_oBack);
		_oBack.addActionListener(this);
		add(Filler.createVerticalStrut(10));
		add(new Label("Hostname: " + _stWebServerHostname));
		try {
			oScroll.setFileCacheSizeLimit(0);
			// For a missing file the message is shown and the method returns before the CData
			// container is added, so no content area appears.
			if(! getWebServerLogFile().exists())
				{	
				add(new Label("Web Server Log file does not exist"));
				return;
				}
			oScroll.setTemplate(getWebServerLogFile());
			}
		catch(IOException ioe)
			{
			// After a read failure the message is shown, and the template panel, which has no
			// template set, is still added below.
			add(new Label("Web Server Log file could not be read: " + ioe.getMessage()));
			}
		
		CDataHTMLContainer oCData = new CDataHTMLContainer();
		oCData.add(oScroll);
		add(oCData);
		}
		
	private File getWebServerLogFile()
		{
		return _oFile;
		}
	
	public void actionPerformed(ActionEvent e)
		{
		// The master panel removes this panel from its body container and shows the host list
		// again.
		_oMasterPanel.backToList();
		}
	}
