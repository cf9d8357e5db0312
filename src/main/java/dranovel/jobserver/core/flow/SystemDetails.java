/*
 * Holds system-wide settings read from the single row of the Schema.JS_PROPS table: mail server
 * details, alert address lists, time zone and scheduler options. loadFromDb refreshes every field
 * from that row, and the getters then return the stored values.
 */
package dranovel.jobserver.core.flow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

public class SystemDetails
{
	private static SystemEmailCache _oSelf = null;
	
	private String _stEmailServerName = null;
	private String _stReplyAddress = null;
	private List _oSysErrorEmailList = new ArrayList();
	private List _oJobErrorEmailList = new ArrayList();
	private String _stTimeZone = "";
	private boolean _bMuleEnabled = true;
	private boolean _bSchedulerPerPartition = false;
	private boolean _bSchedulerSharedDB = false;
	/**
	 * Keeps 2 until loadFromDb reads a row; JDBC getInt then stores 0 for a NULL column.
	 */
	private int _iDefaultThreadSize = 2;
	private String _stCurrentSchedServer = null;
	private String _stEmailServerUser = null;
	private String _stEmailServerPass = null;
	/**
	 * -1 until loaded.
	 */
	private int _iMailPort = -1;
	private int _iMailSecurityType = 0;
	
	public boolean isSchedulerPerPartition()
	{
		return _bSchedulerPerPartition;
	}

	public boolean isSchedulerSharedDB()
	{
		return _bSchedulerSharedDB;
	}

	public int getDefaultThreadSize()
	{
		return _iDefaultThreadSize;
	}

	public boolean isMuleEnabled()
	{
		return _bMuleEnabled;
	}

	public String getCurrentSchedServer()
	{
		return _stCurrentSchedServer;
	}

	public String getTimeZone()
	{
		return _stTimeZone;
	}
	
	public String getReplyAddress()
	{
		return _stReplyAddress;
	}
	
	public String getEmailServerName()
	{
		return _stEmailServerName;
	}
	
	public String getEmailServerUser()
	{
		return _stEmailServerUser;
	}

	public String getEmailServerPass()
	{
		return _stEmailServerPass;
	}
	
	public int getMailSecurityType()
	{
		return _iMailSecurityType;
	}

	public int getMailPort()
	{
		return _iMailPort;
	}
	
	public List getSystemErrorEmail()
	{
		// Returns the live list; loadFromDb empties it and then swaps in a new one, so a caller
		// holding the old reference ends up with an empty list.
		return _oSysErrorEmailList;
	}
	
	public List getJobErrorEmail()
	{
		return _oJobErrorEmailList;
	}
	
	public void loadFromDb( DbConnection oDbCon ) throws SQLException
	{
		// Reset first, so that if the query returns no row, the server name, reply address and
		// lists end up empty or null, while the other fields keep their earlier values.
		_oJobErrorEmailList.clear();
		_oSysErrorEmailList.clear();
		_stEmailServerName = null;
		_stReplyAddress = null;
		
		Statement stmt = null;
		
		String stSysEmails = null;
		String stJobEmails = null;
		
		StringBuffer buf = new StringBuffer(200);
		
		buf.append("SELECT stMailServer, stReplyToAlertAddress, stSysAlertAddresses, stJobAlertAddresses, ");
		buf.append("stTimeZone, bMuleServerEnabled, bSchedPerPartition, bSchedSharedDB, ");
		buf.append("iSchedDefaultThreadSize, stCurrentSchedServer,stMailServerUser, stMailServerPass, iMailPort, tMailSecurity FROM ");
		buf.append(Schema.JS_PROPS);
		buf.append(" WHERE 1=1");
		
		String stSql = buf.toString();
		
		try
		{
			stmt = oDbCon.getJdbcConnection().createStatement();
			ResultSet rs = stmt.executeQuery( stSql );
			// Only the first row is read; any further rows are ignored.
			if ( rs.next() )
			{
				_stEmailServerName = rs.getString( 1 );
				_stReplyAddress = rs.getString( 2 );
				stSysEmails = rs.getString( 3 );
				stJobEmails = rs.getString( 4 );
				_stTimeZone = rs.getString( 5 );
				// Mule Dependency
				if ( rs.getInt( 6 ) == 0 )
					_bMuleEnabled = false;
				else
					_bMuleEnabled = true;
				
				// Configure Schedulers per partition ?
				if ( rs.getInt( 7 ) == 1 )
					_bSchedulerPerPartition = true;
				else
					_bSchedulerPerPartition = false;
				
				// Share the same DB with other instance ?
				if ( rs.getInt( 8 ) == 1 )
					_bSchedulerSharedDB = true;
				else
					_bSchedulerSharedDB = false;
				
				// Columns 7 and 8 above count as true only when they equal 1, while column 6
				// counts as true for any nonzero value.
				_iDefaultThreadSize = rs.getInt( 9 );
				_stCurrentSchedServer = rs.getString( 10 );
				_stEmailServerUser = rs.getString( 11 );
				_stEmailServerPass = rs.getString( 12 );
				_iMailPort = rs.getInt( 13 );
				_iMailSecurityType = rs.getInt( 14 );
			}
			
			//Refresh System emails
			ArrayList alst = new ArrayList();
			
			if( stSysEmails != null && stSysEmails.trim().length() > 0 )
			{
				// StringTokenizer drops empty tokens but does not trim them; for example "a,,b "
				// gives "a" and "b ".
				StringTokenizer tok = new StringTokenizer( stSysEmails, "," );
				while ( tok.hasMoreTokens() )
				{
					alst.add( tok.nextToken() );
				}
			}
			_oSysErrorEmailList = alst;
			
			//Refresh Job emails
			alst = new ArrayList();
			
			if( stJobEmails != null && stJobEmails.trim().length() > 0 )
			{
				StringTokenizer tok = new StringTokenizer( stJobEmails, "," );
				while ( tok.hasMoreTokens() )
				{
					alst.add( tok.nextToken() );
				}
			}
			_oJobErrorEmailList = alst;
		} finally
		{
			// Closing the Statement also closes its ResultSet under JDBC, on both success and
			// failure.
			if ( stmt != null )
				stmt.close();
		}
	}
}
