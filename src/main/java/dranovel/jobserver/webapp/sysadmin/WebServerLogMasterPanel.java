/*
 * Builds an admin panel that lists, for each host subdirectory under the application's
 * sys/app/logs directory, one button for that host's newest dated jobserver log, and switches
 * between that list and a detail view. findWebserverLog scans the directories and returns
 * hostname/file pairs. myInit turns each pair into a button with this panel as its listener. A
 * click hides the list and puts a WebServerLogPanel into the body container, and that panel calls
 * backToList to empty the body and show the list again, so only one of the two containers is
 * visible at a time.
 */
package dranovel.jobserver.webapp.sysadmin;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import nextapp.echo.Button;
import nextapp.echo.Color;
import nextapp.echo.Container;
import nextapp.echo.Filler;
import nextapp.echo.Font;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.util.ResourceFactory;
import dranovel.wgf.base.HelpPanel;

class WebServerLogMasterPanel extends Panel
	implements ActionListener
	{
	/**
	 * Parses the yyyy-MM-dd text cut from each log file name; this one instance is reused for
	 * every file.
	 */
	private SimpleDateFormat _oDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static final String JS_WEBSERVER_LOG_FILE_PATH = "help-docs/webServerLog-help.html";
	private Container _oLogListContainer = new Container();
	private Container _oLogBodyContainer = new Container();
	
	public WebServerLogMasterPanel()
		{
		myInit();
		}
		
	private void myInit()
		{
		// The help panel comes first, so it sits above the title and the host list.
		add(new HelpPanel(JS_WEBSERVER_LOG_FILE_PATH, 580, 570));
		
		List oList = findWebserverLog();
		Button oBtn = null;
		Object[] oArr = null;
		
		for (Iterator iter=oList.iterator(); iter.hasNext(); )
			{
			oArr = (Object[])iter.next();
			oBtn = new WebServerFileButton((String)oArr[0], (File)oArr[1]);
			oBtn.addActionListener(this);
			oBtn.setForeground(Color.BLUE);	
			_oLogListContainer.add(oBtn);		
			}
							
		Label oLbl = null;
		oLbl = new Label("Tomcat Logs By Hostname");
		oLbl.setFont(new Font(Font.TIMES, 1, 14));
		add(oLbl);		
		add(Filler.createVerticalStrut(5));		
		add(_oLogListContainer);
		add(_oLogBodyContainer);
		// The body stays hidden until a host button is clicked.
		_oLogBodyContainer.setVisible(false);
		}
	
	private List<Object[]> findWebserverLog()
		{
		
		String	stFilesep = ResourceFactory.FILESEP;
		List<Object[]> oList = new ArrayList<Object[]>();
		String stDirectoryPath = ResourceFactory.getInstance().getRootPath() + stFilesep + 
		 "sys" + stFilesep + "app" + stFilesep + "logs" + stFilesep;

		//oFile contains the entries of the logs directory, one directory per host
		File[] oFile = new File(stDirectoryPath).listFiles();
		// listFiles returns null when the path is missing or is not a directory, so no buttons are
		// built.
		if ( oFile == null )
			return oList;
		List<File> oDirContens = new ArrayList<File>();
		Date oMaxDate = null;
		File oMaxFile = null;
		
		for ( int i = 0 ; i < oFile.length; i++ )
			{
			oDirContens.clear();
			File[] oActivefreight = null ;
			if ( oFile[i].isDirectory() )
				{
				String stHostname = oFile[i].getName();
				oActivefreight = oFile[i].listFiles();
				// A host directory that cannot be listed is skipped without an entry.
				if ( oActivefreight == null )
					continue;
				for ( int j = 0 ; j < oActivefreight.length; j++ )
					oDirContens.add(oActivefreight[j]);
				Date oDate = null;
				// Reset for each host so one host's newest file never carries over to the next.
				oMaxDate = null;
				oMaxFile = null;
				for ( int k = 0 ; k < oDirContens.size() ; k++ )
					{
					if ( (! oDirContens.get(k).isDirectory()) && (oDirContens.get(k).getName().startsWith("jobserver_log.")))
						{
						// file name carries the date right after the "jobserver_log." prefix
						if ( oDirContens.get(k).getName().length() < 24 )
							continue;
						// The prefix "jobserver_log." is 14 characters, so indices 14 to 23 hold
						// the ten characters of yyyy-MM-dd; the length check above keeps substring
						// from throwing on short names.
						String stDate = (oDirContens.get(k).getName()).substring(14,24); 
						try 
							{
							oDate = _oDateFormat.parse(stDate);
							}
						catch (ParseException e)
							{
							// Names whose date text does not parse are ignored rather than failing
							// the scan.
							continue;
							}
						
						if ( oMaxDate == null )
							{
							oMaxDate = oDate;
							oMaxFile = oDirContens.get(k);
							}
						// Only a strictly later date replaces the current best, so of two files
						// with the same date the one listed first wins; listFiles gives no fixed
						// order.
						if ( oMaxDate.getTime() < oDate.getTime() )
							{
							oMaxDate = oDate;
							oMaxFile = oDirContens.get(k);
							}
						}
					}

				// Hosts with no file that matched and parsed get no button.
				if ( oMaxDate != null )
					oList.add(new Object[]{stHostname,oMaxFile});						
				}
			}
		return oList;
		}
	
	public void actionPerformed(ActionEvent e)
		{
		File oFile = null;
		// The cast holds because only WebServerFileButton instances register this panel as
		// listener in myInit.
		WebServerFileButton oBtn = (WebServerFileButton)e.getSource();
		oFile = oBtn.getWebServerFile();
		_oLogListContainer.setVisible(false);
		_oLogBodyContainer.setVisible(true);		
		_oLogBodyContainer.add(new WebServerLogPanel(
		 oBtn.getWebServerFile(),this,oBtn.getWebServerHostname()));
		}
	
	public void backToList()
		{
		// Removing the old detail panel keeps the next selection from stacking a second one in the
		// body.
		_oLogBodyContainer.removeAll();
		_oLogListContainer.setVisible(true);
		_oLogBodyContainer.setVisible(false);
		}
	}
