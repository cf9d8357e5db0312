/*
 * Holds the job server's mail and scheduler settings in one lazily created shared instance.
 * loadFromDb fills the instance from the properties table, and callers then read the settings
 * through getters. Each instance update method writes one group of columns to that table and, only
 * after the write succeeds, copies the new values into the cached fields. updateDatabase is static
 * and writes only the table, so its changes are seen only after a later loadFromDb. Each mail send
 * builds a fresh javax.mail Session from the cached server, port, security type and credentials,
 * so setting changes apply on the next send.
 */
package dranovel.jobserver.core.flow;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

import dranovel.common.db.DbConnection;
import dranovel.common.util.MailTool;
import dranovel.jobserver.core.view.AdvPartitionModel;
import dranovel.jobserver.util.PWShuffleException;
import dranovel.jobserver.util.PWShufflerUtil;
import dranovel.jobserver.util.Schema;

public class SystemEmailCache {

	/**
	 * Set on the first getInstance call and never reassigned, so every caller shares this one
	 * object.
	 */
	private static SystemEmailCache _oSelf = null;

	private String _stEmailServerName = null;
	private String _stReplyAddress = null;
	/**
	 * loadFromDb and updateSysErrorEmail replace this list as a whole rather than changing it in
	 * place, and the getter returns this same list object.
	 */
	private List _oSysErrorEmailList = new ArrayList();
	private List _oJobErrorEmailList = new ArrayList();

	private String _stTimeZone = "";
	private boolean _bMuleEnabled = true;	
	private boolean _bSchedulerPerPartition = false;
	private boolean _bSchedulerSharedDB = false;
	private int _iDefaultThreadSize = 2;

	private Session _oMailServerSession = null;
	
	private Authenticator _oSmtpAuthenticator = null;
	private String _stEmailServerUser = null;
	private String _stEmailServerPass = null;
	private String _stEmailServerPassClearCache = null;
	
	/**
	 * Stays -1 until loadFromDb reads iMailPort; a SQL NULL in that column arrives as 0 through
	 * getInt.
	 */
	private int _iMailPort = -1;
	private int _iMailSecurityType = 1;
	
	private SystemEmailCache(){
		_oSmtpAuthenticator = new SMTPAuthenticator();
	}

	/**
	 * Synchronized so two threads calling at the same moment cannot each build a separate
	 * instance.
	 */
	public static synchronized SystemEmailCache getInstance(){
		if(_oSelf == null){
			_oSelf = new SystemEmailCache();
		}		
		return _oSelf;
	}
		
	public boolean isSchedulerPerPartition(){
		return _bSchedulerPerPartition;
	}
	
	public boolean isSchedulerSharedDB(){
		return _bSchedulerSharedDB;
	}
	
	public int getDefaultThreadSize(){
		return _iDefaultThreadSize;
	}

	public boolean isMuleEnabled(){
		return _bMuleEnabled;
	}

	public String getTimeZone(){
		return _stTimeZone;
	}

	public String getEmailServerUser() {
		return _stEmailServerUser;
	}

	public void setEmailServerUser(String emailServerUser) {
		_stEmailServerUser = emailServerUser;
	}

	public String getEmailServerPass() {
		return _stEmailServerPass;
	}

	public void setEmailServerPass(String emailServerPass) {
		_stEmailServerPass = emailServerPass;
	}
	
	public int getMailPort() {
		return _iMailPort;
	}

	public void setMailPort(int port) {
		_iMailPort = port;
	}
	
	public int getMailSecurityType() {
		return _iMailSecurityType;
	}

	public void setMailSecurityType(int type) {
		_iMailSecurityType = type;
	}
	
	public void setReplyAddress(String replyAddress){ 
		_stReplyAddress = replyAddress;
	}
	
	public String getReplyAddress(){ 
		return _stReplyAddress;
	}

	public void setEmailServerName(String emailServerName) {
		_stEmailServerName = emailServerName;
	}

	public String getEmailServerName(){
		return _stEmailServerName;
	}

	public void updateSysErrorEmail(List emailAddresses){
		_oSysErrorEmailList = emailAddresses;
	}

	public void updateJobErrorEmail(List emailAddresses){
		_oJobErrorEmailList = emailAddresses;
	}

	public List getSystemErrorEmail(){
		return _oSysErrorEmailList;
	}

	public List getJobErrorEmail(){
		return _oJobErrorEmailList;
	}

	public void loadFromDb( DbConnection oDB) throws SQLException {

		Statement oStatement = null;
		ResultSet oResultSet = null;

		String stSysEmail = null;
		String stJobEmail = null;

		// WHERE 1=1 matches every row, but only the first row returned is read below; the column
		// order here fixes the indexes 1 to 13 used by the getters.
		String st = "SELECT stMailServer, stReplyToAlertAddress, stSysAlertAddresses, stJobAlertAddresses, stTimeZone, bMuleServerEnabled, bSchedPerPartition, bSchedSharedDB, iSchedDefaultThreadSize,"
				+ " stMailServerUser, stMailServerPass, iMailPort, tMailSecurity"
				+ " FROM " + Schema.JS_PROPS + " WHERE 1=1";

		try{
			oStatement = oDB.getJdbcConnection().createStatement();

			oResultSet = oStatement.executeQuery( st );
			// When no row comes back, every scalar field keeps its earlier value, but both email
			// lists are still replaced with empty lists below because the address strings stay
			// null.
			if( oResultSet.next() ){
				setEmailServerName(oResultSet.getString(1));
				_stReplyAddress = oResultSet.getString(2);
				stSysEmail = oResultSet.getString(3);
				stJobEmail = oResultSet.getString(4);
				_stTimeZone = oResultSet.getString(5);

				// Any nonzero value enables this flag, while columns 7 and 8 must equal exactly 1.
				// A NULL reads as 0 through getInt, so NULL disables this flag and leaves both
				// scheduler flags false.
				if(oResultSet.getInt(6) == 0 )
					_bMuleEnabled = false;
				else 
					_bMuleEnabled = true;

				if(oResultSet.getInt(7) == 1 )
					_bSchedulerPerPartition = true;
				else
					_bSchedulerPerPartition = false;

				if(oResultSet.getInt(8) == 1)
					_bSchedulerSharedDB = true;
				else
					_bSchedulerSharedDB = false;

				_iDefaultThreadSize = oResultSet.getInt(9);

				setEmailServerUser(oResultSet.getString(10));
				setEmailServerPass(oResultSet.getString(11));
				setMailPort(oResultSet.getInt(12));
				setMailSecurityType(oResultSet.getInt(13));
			}

			oResultSet = null;

			List oSysEmailAddresses = new ArrayList();
			// Splits on commas only and does no trimming: "a, b" yields "a" and " b". Adjacent
			// commas add no empty entry, because StringTokenizer skips empty tokens, and a blank
			// string gives an empty list.
			if(stSysEmail != null && stSysEmail.trim().length() > 0){
				StringTokenizer oToken = new StringTokenizer(stSysEmail, ",");
				while(oToken.hasMoreTokens()){
					oSysEmailAddresses.add(oToken.nextToken());
				}
			}
			_oSysErrorEmailList = oSysEmailAddresses;

			// job emails
			List oJobEmailAddresses = new ArrayList();
			if(stJobEmail != null && stJobEmail.trim().length() > 0){
				StringTokenizer oToken = new StringTokenizer(stJobEmail, ",");
				while(oToken.hasMoreTokens()){
					oJobEmailAddresses.add(oToken.nextToken());
				}
			}
			_oJobErrorEmailList = oJobEmailAddresses;

			oResultSet = null;
		}
		finally{
			// Under JDBC, closing the statement also closes any result set it produced.
			if( oStatement != null ) oStatement.close();
		}		
	}
	
	/**
	 * Changes only the table, never the cached fields. Port and security type are written into the
	 * SQL text, while the string values are bound as parameters.
	 */
	public static void updateDatabase( DbConnection oDB, String stMailServerName,
	        String stReplyToAddress, String stEmailServerUser, String stEmailServerPass, int iMailPort, int iMailSecurityType, String stSysEmail, boolean bUpdateSysAlerts,
			String stJobEmail, boolean bUpdateJobAlerts
			) throws SQLException {

		PreparedStatement oStatement =  null;

		String stUpdate = "UPDATE " + Schema.JS_PROPS + " SET "
				+ "stMailServer=?"
				+ ", stReplyToAlertAddress=?"
				+ ", stMailServerUser=?"
				+ ", stMailServerPass=?" 
				+ ", iMailPort=" + iMailPort
				+ ", tMailSecurity=" + iMailSecurityType ;

		if(bUpdateSysAlerts)
			stUpdate += ", stSysAlertAddresses=?" ; 

		if(bUpdateJobAlerts)
			stUpdate += ", stJobAlertAddresses=?" ;

		stUpdate +=	" WHERE 1=1";

		try{
			oStatement = oDB.getJdbcConnection().prepareStatement( stUpdate );
			// Placeholders are numbered in the order they appear, so each optional alert column
			// takes the next free index. With only bUpdateJobAlerts true, stJobEmail binds to 5;
			// with both flags true, sys is 5 and job is 6. A false flag leaves that column's
			// stored value as it was.
			int iParam = 1;
			oStatement.setString(iParam++, stMailServerName);
			oStatement.setString(iParam++, stReplyToAddress);
			oStatement.setString(iParam++, stEmailServerUser);
			oStatement.setString(iParam++, stEmailServerPass);
			if(bUpdateSysAlerts)
				oStatement.setString(iParam++, stSysEmail);
			if(bUpdateJobAlerts)
				oStatement.setString(iParam++, stJobEmail);
			oStatement.executeUpdate();
		}
		finally{
			if( oStatement != null ) oStatement.close();
		}	
	}

	
	/**
	 * Writes the column only; no cached field holds the current scheduler server.
	 */
	public void updateCurrentSchedServer( DbConnection oDB, String stCurrentSchedServer ) throws SQLException {

		PreparedStatement oStatement = null;		

		String stUpdate = "UPDATE " + Schema.JS_PROPS + " SET "
				+ "stCurrentSchedServer=?" ;
		stUpdate +=	" WHERE 1=1";
		
		try{
			oStatement = oDB.getJdbcConnection().prepareStatement( stUpdate );
			oStatement.setString(1, stCurrentSchedServer);
			oStatement.execute();
		}
		finally{
			if(oStatement != null) oStatement.close();
		}	
	}

	public void updateTimeZone( DbConnection oDB, String stTimeZone ) throws SQLException {

		PreparedStatement oStatement = null;		

		String stUpdate = "UPDATE " + Schema.JS_PROPS + " SET "
				+ "stTimeZone=?" ;
		stUpdate +=	" WHERE 1=1";

		try{
			oStatement = oDB.getJdbcConnection().prepareStatement( stUpdate );
			oStatement.setString(1, stTimeZone);
			oStatement.execute();
			// Assigned only after execute returns, so a failed update leaves the cached time zone
			// unchanged.
			_stTimeZone = stTimeZone;
		}
		finally{
			if(oStatement != null) oStatement.close();
		}	

	}

	public void updateMuleEnabled( DbConnection oDB, boolean bMuleOn ) throws SQLException {

		Statement oStatement = null;

		// Stored as 1 for true and 0 for false, which matches the nonzero test in loadFromDb.
		int iValue = 0;
		if(bMuleOn)
			iValue = 1;
		String stUpdate = "UPDATE " + Schema.JS_PROPS + " SET "
				+ "bMuleServerEnabled=" + iValue ;
		stUpdate +=	" WHERE 1=1";

		try{
			oStatement = oDB.getJdbcConnection().createStatement();
			oStatement.execute( stUpdate );
			_bMuleEnabled = bMuleOn;
		}
		finally{
			if(oStatement != null) oStatement.close();
		}
	}

	public void updatePartitionConfig( DbConnection oDB, AdvPartitionModel oPartition ) throws SQLException {

		Statement oStatement = null;

		// Each flag is stored as 1 or 0, the values loadFromDb compares with == 1.
		int bPerPartition = 0;
		if(oPartition.isSchedulerPerPartition())
			bPerPartition = 1;
		
		int bSharedDB= 0;
		if(oPartition.isSchedulerSharedDBCon())
			bSharedDB = 1;
		
		String stUpdate = "UPDATE " + Schema.JS_PROPS + " SET "
				+ "bSchedPerPartition=" + bPerPartition
				+ ", bSchedSharedDB=" + bSharedDB;
		stUpdate +=	" WHERE 1=1";

		try{
			oStatement = oDB.getJdbcConnection().createStatement();
			oStatement.execute( stUpdate);
			_bSchedulerPerPartition = oPartition.isSchedulerPerPartition();
			_bSchedulerSharedDB = oPartition.isSchedulerSharedDBCon();
		}
		finally{
			if(oStatement != null) oStatement.close();
		}
	}

	public void updateSchedDefaultThreadSize( DbConnection oDB, int iSize ) throws SQLException {

		Statement oStatement = null;	

		String stUpdate = "UPDATE " + Schema.JS_PROPS + " SET "
				+ "iSchedDefaultThreadSize=" + iSize;
		stUpdate +=	" WHERE 1=1";

		try{
			oStatement = oDB.getJdbcConnection().createStatement();
			oStatement.execute( stUpdate);
			_iDefaultThreadSize = iSize;
		}
		finally{
			if(oStatement != null) oStatement.close();
		}
	}


	/**
	 * Returns null when the user or password is null or only whitespace, so the session is created
	 * without authentication. Otherwise it returns a new authenticator on each call.
	 */
	private Authenticator getSmtpAuthenticator() {
	    if (_stEmailServerUser == null || _stEmailServerUser.trim().length() == 0)
	    {
	    	return null;
	    }
	    
	    if (_stEmailServerPass == null || _stEmailServerPass.trim().length() == 0)
	    {
	    	return null;
	    }
	   
	   return new SMTPAuthenticator();
	}
	
	/**
	 * Reads the user and password fields when authentication happens, not when the object is
	 * built, so later setter calls or reloads affect sessions that already hold it.
	 */
	private class SMTPAuthenticator extends javax.mail.Authenticator {
		public PasswordAuthentication getPasswordAuthentication() {
			String shuffledPass = "";
			try {
				// The stored password passes through PWShufflerUtil.unwackUsingDes before use; if
				// that throws PWShuffleException, the empty string assigned above is sent as the
				// password.
				shuffledPass = PWShufflerUtil.unwackUsingDes(_stEmailServerPass);
			}
			catch (PWShuffleException e) {}
		
			return new PasswordAuthentication(_stEmailServerUser, shuffledPass);
 		}
	}
	
	 /**
	  * Builds a new session for each message through getSession, so every send uses the settings
	  * cached at that moment.
	  */
	 public void sendMail(String to, String subject, String msg, String attachment) throws MessagingException {
		 MailTool.sendEmailRaw2(getSession(), to, subject, msg, attachment);
	 }
	 
	 	
	 public Session getSession() {
		// Passes the cached port and security type as they are; before loadFromDb has run, the
		// port is -1 and the server name is null.
		return MailTool.createSession(_stEmailServerName, getSmtpAuthenticator(), _iMailPort, _iMailSecurityType);
	 }

}
