/*
 * Looks up one node's row in Schema.NODE by host name, considering only rows whose bdeleteflag is
 * 2. checkForNode only reports whether such a row exists. findNode maps the first matching row
 * into a NodeEngineModel and returns null when there is none. Both use the caller's open
 * DbConnection and bind the host name as a statement parameter. Both close the statement in a
 * finally block, so it is released whether the query returns or throws.
 */
package dranovel.jobserver.core.view;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

public class NodeEngineReader {
   
    public static final int IDLING                 = 99;
    public static final int RUNNING                = 0;    
    public static final int SHUTDOWN_GRACE         = 1;
    public static final int SHUTDOWN_ABRUPT        = 2;
    public static final int CLEANUP                = 3;
    public static final int SHUTDOWN_HOOK_CALLED   = 4;
    
	/**
	 * Private constructor to prevent instantiation of this class
	 */
	private NodeEngineReader()
	{
	}

	/**
	 * Returns true as soon as the query yields at least one row; the row's contents are never
	 * read, so several rows for the same host name give the same answer as one.
	 */
	public static boolean checkForNode(DbConnection oCon, String stHostname) throws SQLException
	{
		PreparedStatement  st = null;
		ResultSet  rs = null;			
				
		String stSel = "SELECT idnode FROM " + Schema.NODE +
					   " WHERE bdeleteflag=2"+
					   " AND sthostname=?";

		try{
			st = oCon.getJdbcConnection().prepareStatement(stSel);
			st.setString(1, stHostname);
			rs = st.executeQuery();
			if(!rs.next())
			{
				return false;			
			}
			else
			{
				return true;
			}
		}			
		finally
		{
			if(st!=null)
			{
				st.close();
			}
		}		
	}
	public static NodeEngineModel findNode(DbConnection oCon, String stHostname) throws SQLException
	{
		PreparedStatement  st = null;
		ResultSet  rs = null;
		long lIdNode = 0;
		long lIdJvmArgKvList = 0;
		String stJvmOptions = null;
		
		NodeEngineModel oNodeEngine = null;
				
		String stSel = "SELECT * FROM " + Schema.NODE +
					   " WHERE bdeleteflag=2"+
					   " AND sthostname=?";

		try{
			st = oCon.getJdbcConnection().prepareStatement(stSel);
			st.setString(1, stHostname);
			rs = st.executeQuery();
			// Only the first row is mapped; if several rows share the host name, the rest are
			// ignored.
			if(rs.next())
			{
				oNodeEngine = new NodeEngineModel();			
				oNodeEngine.idNode   = rs.getLong("IDNODE");
				oNodeEngine.stName   = rs.getString("STNAME");
				oNodeEngine.iPort    = rs.getInt("IPORT");
				// The host name is taken from the argument rather than the row, because the query
				// already matched on it.
				oNodeEngine.stHostname = stHostname;
				oNodeEngine.iMaxJvmMem = rs.getInt("IJVMMAXMEM");
				oNodeEngine.stOtherJvmOptions = rs.getString("STOTHERJVMOPTIONS");
				
				// Flag columns are stored as ints: only the value 1 gives true, while 0 or any
				// other number gives false.
				if(rs.getInt("BACTIVE") == 1)
				{
					oNodeEngine.bActive = true;
				}
				else
				{
					oNodeEngine.bActive = false;
				}
				if(rs.getInt("BNODEONLY") == 1)
				{
					oNodeEngine.bNodeOnly = true;
				}
				else
				{
					oNodeEngine.bNodeOnly = false;
				}
			}
		}			
		finally
		{
			if(st!=null)
			{
				st.close();
			}
		}
		
		return oNodeEngine;
	}	
}
