package dranovel.jobserver.webapp.sysadmin;

import java.io.File;

import nextapp.echo.Button;

/**
 * Used for listing files recognized as Web server log.  Servers just as container
 * for the file and hostname.
 */
public class WebServerFileButton extends Button 
{
	/**
	 * The hostname is both the button label and the stored value. The file is only held for the
	 * getters.
	 */
	private String _oWebServerHostname = null;
	private File   _oWebServerFile = null;

	/**
	 * Keeps buttons from being created without a hostname and a file.
	 */
	private WebServerFileButton()
	{
	}
	
	
	WebServerFileButton(String oHostname, File oFile)
	{
		super(oHostname);
		_oWebServerHostname = oHostname;
		_oWebServerFile = oFile;
	}
	
	
	public File getWebServerFile()
	{
		return(_oWebServerFile);
	}
	
	
	public String getWebServerHostname()
	{
		return(_oWebServerHostname);
	}
}
