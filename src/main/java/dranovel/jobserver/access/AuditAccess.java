/*
 * Static facade over AuditView and AuditAction for reading and writing audit-trail entries. Each
 * method obtains its own DbConnection from RemoteAppResourceProxy, delegates the work and closes
 * the connection in finally, even after a return. A SQLException becomes a ServerTxException, so
 * callers see one checked exception type.
 */
package dranovel.jobserver.access;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.core.acl.AuditAction;
import dranovel.jobserver.core.acl.AuditView;
import dranovel.jobserver.util.DbPropUtil;

/**
*	AuditAccess provides access to events in the audit trail:
*	log actions and view the audit trail.
**/
public class AuditAccess
{
	/**
	 * Private constructor: the class has only static methods and is never instantiated.
	 */
	private AuditAccess() 
	{
	}

	public static ArrayList getAllActionsByUser( String sUser, Calendar sTime, Calendar eTime ) 
		throws ServerTxException
	{
		DbConnection con = null;
		try
		{	
			con = RemoteAppResourceProxy.getInstance().getDbConnection();
			// The list is produced while the connection is still open; finally closes the
			// connection only after this return value has been computed.
			return AuditView.getAllActionsByUser(con, sUser, sTime, eTime);
		}
		catch(SQLException sqle)
		{
			throw new ServerTxException(sqle);
		}
		finally
		{	
			if (con != null)
				con.close(); 
		}
	}	
	/**
	 * eActionID restricts the results to the given action ids, and sUser restricts them to one
	 * user.
	 */
	public static ArrayList getActionsByUser( String sUser, int []eActionID, Calendar sTime, Calendar eTime ) 
		throws ServerTxException
	{
		DbConnection con = null;
		try
		{	
			con = RemoteAppResourceProxy.getInstance().getDbConnection();
			return AuditView.getActionsByUser(con, sUser,eActionID, sTime, eTime);			
		}
		catch(SQLException sqle)
		{
			throw new ServerTxException(sqle);
		}
		finally
		{	
			if (con != null)
				con.close(); 
		}
	}	
	public static ArrayList getAllActions( Calendar sTime, Calendar eTime )
		throws ServerTxException
	{
		DbConnection con = null;
		try
		{	
			con = RemoteAppResourceProxy.getInstance().getDbConnection();
			return AuditView.getAllActions( con, sTime, eTime );
		}
		catch(SQLException sqle)
		{
			throw new ServerTxException(sqle);
		}
		finally
		{	
			if (con != null)
				con.close(); 
		}
	}	
	public static ArrayList getActions( int []eActionID, Calendar sTime, Calendar eTime )
		throws ServerTxException
	{
		DbConnection con = null;
		try
		{	
			con = RemoteAppResourceProxy.getInstance().getDbConnection();
			return AuditView.getActions( con, eActionID, sTime, eTime );			
		}
		catch(SQLException sqle)
		{
			throw new ServerTxException(sqle);
		}
		finally
		{	
			if (con != null)
				con.close(); 
		}
	}		
	/**
	 * Each detail string goes through DbPropUtil.trimField with a limit of 128 before it is
	 * written.
	 */
	public static void logAction( String sUser, int aActionID, String sDetail1, String sDetail2 ) 
		throws ServerTxException
	{
		DbConnection con = null;
		try
		{	
			con = RemoteAppResourceProxy.getInstance().getDbConnection();
			AuditAction.logAction(con, sUser, aActionID, DbPropUtil.trimField(sDetail1, 128), DbPropUtil.trimField(sDetail2, 128));
		}
		catch(SQLException sqle)
		{
			throw new ServerTxException(sqle);
		}
		finally
		{	
			if (con != null)
				con.close(); 
		}
	}
}
