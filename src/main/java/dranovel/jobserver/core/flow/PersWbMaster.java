/*
 * Reads and writes partition rows in Schema.PARTITION, plus the user-to-partition links in
 * Schema.USER_PARTITION, through a DbConnection the caller supplies, and maps each row into
 * WbMgrInfo or WbMgrDetail objects. Each data method builds one SQL statement, runs it and closes
 * the statement in a finally block, leaving the connection open for the caller. All state lives in
 * the database as small integers: the two constants encode frozen and thawed for ifreeze and
 * ifreezelocal, and ischedenabled and bUseRemoteAgents treat 1 as on. The list readers filter by
 * user name unless it is null or "admin", in which case they return every partition ordered by id.
 * Deleting a partition is split into a check (isJpDeletable) and the delete itself (deleteJP).
 */
package dranovel.jobserver.core.flow;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.DbPropUtil;
import dranovel.jobserver.util.Schema;
import dranovel.jobserver.util.SeqKeeper;

public class PersWbMaster
{
	
	/**
	 * Written to ifreeze and ifreezelocal by freeze, freezeLocal and createJP; the readers test
	 * only for THAW, so any value other than 1 reads back as frozen.
	 */
	public static final int FROZEN=2;   // not same as THAW(i.e. 1)
	public static final int THAW=1;
	
	public PersWbMaster()
	{
	}
	
	/**
	 * Collects the ids of the partitions linked to userName, each boxed as a Long in a raw list,
	 * in the order the database returns them; a user with no links gives an empty list.
	 */
	public ArrayList getPartitionUserList(DbConnection dbConnection, String userName) throws SQLException
	{
		PreparedStatement stmt=null;
		long id;
		ResultSet rs=null;  
		ArrayList aoList=new ArrayList();  
		String query;

		query = "SELECT idpartition from " + Schema.USER_PARTITION + "  WHERE stusername=?";
		
		try {
			stmt=dbConnection.getJdbcConnection().prepareStatement(query);          
			stmt.setString(1, userName);
			rs=stmt.executeQuery();
			
			while (rs.next()) {
				id = rs.getLong(1);
				aoList.add(new Long(id));
			}
		} finally {
			if (stmt!=null)
				stmt.close();
		}
		
		return aoList;
	}
	/**
	 * Passing null selects the unfiltered query, so this returns every partition ordered by id.
	 */
	public ArrayList<WbMgrDetail> getWbMgrDetailList(DbConnection dbConnection ) throws SQLException
	{
		return getWbMgrDetailList(dbConnection, null);
	}
		
	/**
	 * Builds one WbMgrDetail per partition row visible to userName. The local size and local
	 * freeze columns are not selected, so unlike getWbMgrDetail this does not call setLocalMaxSize
	 * or setLocalFrozen.
	 */
	public ArrayList<WbMgrDetail> getWbMgrDetailList(DbConnection dbConnection, String userName) throws SQLException
	{
		PreparedStatement stmt=null;
		String stName, stAlertAddresses, stOtherJvmOptions;
		long id;
		// These initial values never reach the result, because each row overwrites them before
		// use.
		int extJvmMode = 1, extJvmMaxMem = 0, maxPoolSize,schedulerState = PersWbMaster.FROZEN, schedSize,freezeState = PersWbMaster.THAW;
		boolean bUseRemoteAgents = false;
		ResultSet rs=null;  
		
		String query=null;
		ArrayList<WbMgrDetail> aoList=new ArrayList<WbMgrDetail>();  
		
		// The test is case-sensitive, so "Admin" still goes through the join on the link table.
		// The joined query has no ORDER BY, so its row order is up to the database.
		if (userName!=null && !userName.equals("admin"))
		{
			
			query = "SELECT stname, id, isize, ischedsize, ischedenabled, ifreeze, stjobalertaddresses, tExtJvmMode, iExtJvmMaxMem, stOtherJvmOptions, bUseRemoteAgents"
				+ " FROM " + Schema.PARTITION+" p," + Schema.USER_PARTITION + " up";
			query = query + " WHERE up.idPartition=p.id AND up.stUsername=?";
		}	
		else
			query = "SELECT stname, id, isize, ischedsize, ischedenabled, ifreeze, stjobalertaddresses, tExtJvmMode, iExtJvmMaxMem, stOtherJvmOptions, bUseRemoteAgents"
				+ " FROM " + Schema.PARTITION + " ORDER BY id";
		
		try {
			stmt=dbConnection.getJdbcConnection().prepareStatement(query);          
			// This must repeat the test above: only the joined query has a ? placeholder, so
			// binding a parameter on the unfiltered query would fail.
			if (userName!=null && !userName.equals("admin"))
				stmt.setString(1, userName);
			rs=stmt.executeQuery();
			
			while (rs.next()) {
				
				stName = rs.getString(1);
				id = rs.getLong(2);
				maxPoolSize = rs.getInt(3);
				schedSize = rs.getInt(4);
				schedulerState = rs.getInt(5);
				
				boolean thawState;
				// Only the value 2 means disabled. Any other value, including 0, which getInt
				// returns for SQL NULL, yields true; for example, 1 gives thawState true and 2
				// gives false.
				if(schedulerState == 2)
					thawState = false;
				else
					thawState = true;
				
				freezeState = rs.getInt(6);
				boolean frState;
				// This flag has the opposite sense to the scheduler flag: only 1 (THAW) gives
				// false, so 2, 0 or NULL all mark the partition frozen.
				if(freezeState == THAW)
					frState = false;
				else
					frState = true;
				
				stAlertAddresses = rs.getString(7);
				
				extJvmMode = rs.getInt(8);
				extJvmMaxMem = rs.getInt(9);
				stOtherJvmOptions = rs.getString(10);
				// Only 1 means remote agents are used; setUseAgents stores 2 for off.
				bUseRemoteAgents = (rs.getInt(11)==1);
				aoList.add(new WbMgrDetail(stName,id,maxPoolSize,schedSize,thawState,frState,bUseRemoteAgents,stAlertAddresses,extJvmMode,extJvmMaxMem, stOtherJvmOptions));
				
			}
		} finally {
			if (stmt!=null)
				stmt.close();
		}
		
		return aoList;
	}


	public ArrayList<WbMgrInfo> getWbMgrInfoList(DbConnection dbConnection) throws SQLException
	{
		return getWbMgrInfoList(dbConnection, null);
	}
	
	/**
	 * Same filtering rule as getWbMgrDetailList, but it reads the lighter WbMgrInfo, including the
	 * local size and local freeze columns.
	 */
	public ArrayList<WbMgrInfo> getWbMgrInfoList(DbConnection dbConnection, String userName) throws SQLException
	{
		PreparedStatement stmt=null;
		String stName;
		long id;
		int  maxPoolSize, localSchedSize;
		boolean freeze, buseremoteagents, freezelocal;
		int schedulerState = PersWbMaster.FROZEN, schedulerSize, freezeState=PersWbMaster.THAW;
		ResultSet rs=null;
		WbMgrInfo wmInfo;

		
		ArrayList<WbMgrInfo> aoList=new ArrayList<WbMgrInfo>();  
		String query= null;
		
		if (userName!=null && !userName.equals("admin"))
		{
			query = "SELECT stname, id, isize, ischedsize, ischedenabled, ifreeze, ilocalschedsize, buseremoteagents ,ifreezelocal"
				+ " FROM " + Schema.PARTITION + " p," + Schema.USER_PARTITION + " up";
			query = query + " WHERE up.idPartition=p.id AND up.stUsername=?";
		}
		else
			query = "SELECT stname, id, isize, ischedsize, ischedenabled, ifreeze,  ilocalschedsize, buseremoteagents, ifreezelocal "
				+ " FROM " + Schema.PARTITION + " ORDER BY id";
		
		try {
			stmt=dbConnection.getJdbcConnection().prepareStatement(query);          
			if (userName!=null && !userName.equals("admin"))
				stmt.setString(1, userName);
			rs=stmt.executeQuery();

			
			while (rs.next()) {
				stName = rs.getString(1);
				id = rs.getLong(2);
				maxPoolSize = rs.getInt(3);
				schedulerSize = rs.getInt(4);
				
				int schedState = rs.getInt(5);
				boolean schedstate;
				// Same rule as the other readers: 2 means the scheduler is disabled and anything
				// else means enabled.
				if(schedState == 2)
					schedstate = false;
				else
					schedstate = true;
				
				freezeState = rs.getInt(6);
				if(freezeState == THAW)
					freeze = false;
				else
					freeze = true;
				
				localSchedSize = rs.getInt(7);
				
				buseremoteagents = (rs.getInt(8)==1);

				// Uses the same test as ifreeze: any value other than THAW, including NULL read as
				// 0, counts as locally frozen.
				freezelocal = (rs.getInt(9)!=THAW);
				
				// The constructor takes the local size before the scheduler size, while the query
				// selects ischedsize (column 4) before ilocalschedsize (column 7).
				wmInfo = new WbMgrInfo(stName,id,maxPoolSize,localSchedSize,schedulerSize,schedstate,freeze,buseremoteagents,freezelocal);

				// When the local side is frozen, the effective size is forced to 0 after
				// construction. getWbMgrInfo does not do this, so its result can differ from this
				// list's entry for the same row.
				if (freezelocal)
					wmInfo.setMaxEffSize(0);
				
				aoList.add(wmInfo);	
			}
		} finally {
			if (stmt!=null)
			stmt.close();
		}

		return aoList;
	}
		
	
	/**
	 * Returns one partition by id, or null if no row matches. jpId is a long concatenated into the
	 * SQL as a numeric literal. The column order differs from the list query: id, isize, stname.
	 */
	public WbMgrInfo getWbMgrInfo(DbConnection dbConnection, long jpId) throws SQLException
	{
		Statement stmt = null;
		WbMgrInfo jpInfo = null;
		ResultSet rs = null;
		long id;
		int  maxPoolSize , localSchedSize;
		boolean freeze, buseremoteagents, freezelocal;
		int schedulerState=PersWbMaster.FROZEN, freezeState=PersWbMaster.THAW;
		int schedulerSize;

		String stName, query = null;

		query = "SELECT id, isize, stname, ischedsize, ischedenabled, ifreeze, ilocalschedSize, buseremoteagents, ifreezelocal"
			+ " FROM " + Schema.PARTITION + " where id=" + jpId;
	   
		try {
			stmt = dbConnection.getJdbcConnection().createStatement();
			rs = stmt.executeQuery(query);

			// Only the first row is read; any further rows are ignored.
			if (rs.next()) {
				id = rs.getLong(1);
				maxPoolSize = rs.getInt(2);
				stName = rs.getString(3);
				schedulerSize = rs.getInt(4);
				schedulerState = rs.getInt(5);
				
				boolean thawState = false;
				if(schedulerState == 2)
					thawState = false;
				else
					thawState = true;
				
				freezeState = rs.getInt(6);
				if(freezeState == THAW)
					freeze = false;
				else
					freeze = true;
				
				localSchedSize = rs.getInt(7);
				
				buseremoteagents = false;
				if(rs.getInt(8) == 1)
					buseremoteagents = true;
				freezelocal = (rs.getInt(9)!=THAW);
				jpInfo = new WbMgrInfo(stName, id, maxPoolSize, localSchedSize, schedulerSize, thawState,freeze, buseremoteagents, freezelocal);
			}
		} finally {
			if (stmt != null)
				stmt.close();
		}

		return jpInfo;
	}
	
	/**
	 * Looks up one partition by exact name and returns null if there is none. Unlike the list
	 * reader, it also fills the local max size and local frozen flag through setters after
	 * construction.
	 */
	public WbMgrDetail getWbMgrDetail(DbConnection dbConnection, String wbMgrName) throws SQLException
	{
		PreparedStatement stmt = null;
		WbMgrDetail jpDetail = null;
		ResultSet rs = null;
		long id;
		int  maxPoolSize , localMaxPoolSize;
		boolean freeze = true, buseremoteagents, freezelocal;
		int schedulerState, schedulerSize, freezeState;
		
		String stName, stAlertAddresses, stOtherJvmOptions, query = null;
		int extJvmMode = 0, extJvmMaxMem = 0;

		query = "SELECT id, isize, stname, ischedsize,"
			+ " ischedenabled, ifreeze, stjobalertaddresses, tExtJvmMode, iExtJvmMaxMem, stOtherJvmOptions, bUseRemoteAgents, ilocalschedsize, ifreezelocal"
			+ " FROM " + Schema.PARTITION + " where stname=?";
		// Starts as true and is cleared only when ischedenabled is 2, which gives the same result
		// as the if/else in the list readers.
		boolean schedstate = true;

		try {
			stmt = dbConnection.getJdbcConnection().prepareStatement(query);
			stmt.setString(1, wbMgrName);
			rs = stmt.executeQuery();

			if (rs.next()) {
				id = rs.getLong(1);
				maxPoolSize = rs.getInt(2);
				stName = rs.getString(3);
				schedulerSize = rs.getInt(4);
				
				schedulerState = rs.getInt(5);
				if(schedulerState == 2)
					schedstate = false;
				freezeState = rs.getInt(6);
				if(freezeState == THAW)
					freeze = false;
				
				stAlertAddresses = rs.getString(7);
				extJvmMode = rs.getInt(8);
				extJvmMaxMem = rs.getInt(9);
				stOtherJvmOptions= rs.getString(10);
				buseremoteagents = false;
				if(rs.getInt(11) == 1)
					buseremoteagents = true;

				

				localMaxPoolSize = rs.getInt(12);
				
				freezelocal = true;
				if(rs.getInt(13)==THAW)
					freezelocal = false;
				
				// The constructor has no parameters for the local fields, so setLocalMaxSize and
				// setLocalFrozen must follow it before the object is returned.
				jpDetail = new WbMgrDetail(stName, id, maxPoolSize, 
											schedulerSize, schedstate, freeze, buseremoteagents,
											stAlertAddresses, extJvmMode, extJvmMaxMem, stOtherJvmOptions);
				jpDetail.setLocalMaxSize(localMaxPoolSize);
				jpDetail.setLocalFrozen(freezelocal);
			}
		} finally {
			if (stmt != null)
				stmt.close();
		}

		return jpDetail;
	}
	
	/**
	 * Same mapping as the by-name lookup, but keyed by id in a plain Statement. The column list
	 * and indexes must stay in step with that method.
	 */
	public WbMgrDetail getWbMgrDetail(DbConnection dbConnection, long jpId) throws SQLException
	{
		Statement stmt = null;
		WbMgrDetail jpDetail = null;
		ResultSet rs = null;
		long id;
		int  maxPoolSize , localMaxPoolSize;
		boolean freeze = true, buseremoteagents, freezelocal;
		int schedulerState, schedulerSize, freezeState;
		
		String stName, stAlertAddresses, stOtherJvmOptions, query = null;
		int extJvmMode = 0, extJvmMaxMem = 0;

		query = "SELECT id, isize, stname, ischedsize,"
			+ " ischedenabled, ifreeze, stjobalertaddresses, tExtJvmMode, iExtJvmMaxMem, stOtherJvmOptions, bUseRemoteAgents, ilocalschedsize, ifreezelocal"
			+ " FROM " + Schema.PARTITION + " where id=" + jpId;
		boolean schedstate = true;

		try {
			stmt = dbConnection.getJdbcConnection().createStatement();
			rs = stmt.executeQuery(query);

			if (rs.next()) {
				id = rs.getLong(1);
				maxPoolSize = rs.getInt(2);
				stName = rs.getString(3);
				schedulerSize = rs.getInt(4);
				
				schedulerState = rs.getInt(5);
				if(schedulerState == 2)
					schedstate = false;
				freezeState = rs.getInt(6);
				if(freezeState == THAW)
					freeze = false;
				
				stAlertAddresses = rs.getString(7);
				extJvmMode = rs.getInt(8);
				extJvmMaxMem = rs.getInt(9);
				stOtherJvmOptions= rs.getString(10);
				buseremoteagents = false;
				if(rs.getInt(11) == 1)
					buseremoteagents = true;

				

				localMaxPoolSize = rs.getInt(12);
				
				freezelocal = true;
				if(rs.getInt(13)==THAW)
					freezelocal = false;
				
				jpDetail = new WbMgrDetail(stName, id, maxPoolSize, 
											schedulerSize, schedstate, freeze, buseremoteagents,
											stAlertAddresses, extJvmMode, extJvmMaxMem, stOtherJvmOptions);
				jpDetail.setLocalMaxSize(localMaxPoolSize);
				jpDetail.setLocalFrozen(freezelocal);
			}
		} finally {
			if (stmt != null)
				stmt.close();
		}

		return jpDetail;
	}
	/**
	 * Stores 1 when agents are enabled and 2 otherwise; the readers treat only 1 as true. No check
	 * is made that a row with jpId exists.
	 */
	public void setUseAgents(DbConnection dbConnection, long jpId, boolean useAgents)
		throws SQLException
	{
		Statement stmt = null;
		int use = 2;
		
		if (useAgents)
			use = 1;
		
		String query ="UPDATE " + Schema.PARTITION + " SET bUseRemoteAgents="+ use +" where id=" + jpId;
		
		try {
			stmt = dbConnection.getJdbcConnection().createStatement();
			stmt.execute(query);
		} finally {
			if (stmt != null)
				stmt.close();
		}
	}
	
	/**
	 * Overwrites ischedsize for one partition; the value is concatenated unchecked, so a negative
	 * size is stored as given.
	 */
	public void setSchedulerSize(DbConnection dbConnection, long jpId, int schedSize)
		throws SQLException
	{
		Statement stmt = null;
		
		String query ="UPDATE " + Schema.PARTITION + " SET ischedsize="+ schedSize + " where id=" + jpId;
		
		try {
			stmt = dbConnection.getJdbcConnection().createStatement();
			stmt.execute(query);
		} finally {
			if (stmt != null)
				stmt.close();
		}
	}	
		
	/**
	 * true becomes 1 and false becomes 2, which matches the readers, where only 2 reads back as
	 * disabled.
	 */
	public void setSchedulerState(DbConnection dbConnection, long jpId, boolean state)
		throws SQLException
	{
		Statement stmt = null;
		int ithaw = 1;
		
		if(state == true)
			ithaw = 1;
		else
			ithaw = 2;
		
		String query ="UPDATE " + Schema.PARTITION + " SET ischedenabled="+ ithaw + " where id=" + jpId;
		
		try {
			stmt = dbConnection.getJdbcConnection().createStatement();
			stmt.execute(query);
		} finally {
			if (stmt != null)
				stmt.close();
		}
	}		
	
	/**
	 * The address string is bound as a parameter rather than concatenated, so quotes in it do not
	 * change the SQL.
	 */
	public void setAlertAddresses(DbConnection dbConnection, long jpId, String addresses)
		throws SQLException
	{
		PreparedStatement stmt = null;

		
		String query ="UPDATE " + Schema.PARTITION + " SET stjobalertaddresses=? where id=" + jpId;
		
		try {
			stmt = dbConnection.getJdbcConnection().prepareStatement(query);
			stmt.setString(1, addresses);
			stmt.execute();
		} finally {
			if (stmt != null)
				stmt.close();
		}
	}	
			
	/**
	 * Builds the SET clause from only the fields that jpDetail reports as set, adding a comma
	 * before every assignment after the first. For example, with addresses and max memory set to
	 * 512, the query becomes "UPDATE ... SET stjobalertaddresses=?, iExtJvmMaxMem=512 WHERE id=N".
	 */
	public void setAttributes(DbConnection dbConnection, WbMgrDetail jpDetail)
		throws SQLException
	{
		PreparedStatement stmt = null;
		String prefix = "";
		String   query = "UPDATE " + Schema.PARTITION + " SET";
		boolean bindAlertAddresses = false, bindOtherJvmOptions = false;
		String alertAddresses = null, cookedOtherJvmOptions = null;

		if (jpDetail.isSetAlertAddresses()) {
			alertAddresses = jpDetail.getAlertAddresses();
			bindAlertAddresses = true;
			query += " stjobalertaddresses=?";
			prefix = ",";
		}
		if (jpDetail.isSetExtJvMode()) {
			query += prefix + " tExtJvmMode=" + jpDetail.getExtJvmMode();
			prefix = ",";
		}
		if (jpDetail.isSetExtJvmMaxMem()) {
			query += prefix + " iExtJvmMaxMem=" + jpDetail.getExtJvmMaxMem();
			prefix = ",";
		}
		if (jpDetail.isSetOtherJvmOptions()) {
			// The stored value is the result of DbPropUtil.trimField with a limit of 128, not the
			// raw option string.
			cookedOtherJvmOptions = DbPropUtil.trimField(jpDetail.getOtherJvmOptions(), 128);
			bindOtherJvmOptions = true;
			// This is the last assignment, so the prefix is not updated.
			query += prefix + " stOtherJvmOptions=?";
		}
		query += " WHERE id=" + jpDetail.getGrpId(); 

		try {
			stmt = dbConnection.getJdbcConnection().prepareStatement(query);
			// bind the string fields in the order they appear in the SET clause
			int param = 1;
			if (bindAlertAddresses)
				stmt.setString(param++, alertAddresses);
			if (bindOtherJvmOptions)
				stmt.setString(param, cookedOtherJvmOptions);
			stmt.execute();
		} finally {
			if (stmt != null)
				stmt.close();
		}
	}
	
	/**
	 * freeze and thaw write the two constants to ifreeze; freezeLocal and thawLocal do the same to
	 * ifreezelocal, which is a separate column that changes independently.
	 */
	public void freeze(DbConnection dbConnection, long jpId)
	throws SQLException
	{
 		Statement stmt = null;
 		String query ="UPDATE " + Schema.PARTITION + " SET ifreeze=" + PersWbMaster.FROZEN + " where id=" + jpId;
 
 		try {
 			stmt=dbConnection.getJdbcConnection().createStatement();
 			stmt.execute(query); 
 		} finally {
 			if (stmt!=null)
 				stmt.close();
 		}
 	}
 	
 	public void thaw(DbConnection dbConnection, long jpId)
 		throws SQLException
 	{
 		Statement stmt=null;
 		String query = "UPDATE " + Schema.PARTITION + " SET ifreeze=" + PersWbMaster.THAW + " where id=" + jpId;
 
 		try {
 			stmt=dbConnection.getJdbcConnection().createStatement();
 			stmt.execute(query); 
 		} finally {
 			if (stmt!=null)
 				stmt.close();
 		}
 	}

	/**
	 * A locally frozen partition is reported by getWbMgrInfoList with an effective size of 0.
	 */
	public void freezeLocal(DbConnection dbConnection, long jpId)
	throws SQLException
	{
 		Statement stmt = null;
 		String query ="UPDATE " + Schema.PARTITION + " SET ifreezelocal=" + PersWbMaster.FROZEN + " where id=" + jpId;
 
 		try {
 			stmt=dbConnection.getJdbcConnection().createStatement();
 			stmt.execute(query); 
 		} finally {
 			if (stmt!=null)
 				stmt.close();
 		}
 	}
 	
 	public void thawLocal(DbConnection dbConnection, long jpId)
 		throws SQLException
 	{
 		Statement stmt=null;
 		String query = "UPDATE " + Schema.PARTITION + " SET ifreezelocal=" + PersWbMaster.THAW + " where id=" + jpId;
 
 		try {
 			stmt=dbConnection.getJdbcConnection().createStatement();
 			stmt.execute(query); 
 		} finally {
 			if (stmt!=null)
 				stmt.close();
 		}
 	}
	/**
	 * Writes the local size and the total size in a single UPDATE, so both change together or
	 * neither does.
	 */
	public void setMaxPoolSize(DbConnection dbConnection,
								long jpId, 
								int maxPoolSize,
								int localMaxPoolSize)
	throws SQLException
	{
		Statement stmt=null;
		String query = "UPDATE " + Schema.PARTITION 
			+ " SET ilocalschedsize="+localMaxPoolSize + ","
			+ " isize="+maxPoolSize
			+ " where id=" + jpId;
		
		try {
			stmt=dbConnection.getJdbcConnection().createStatement();
			stmt.execute(query); 
		} finally {
			if (stmt!=null)
				stmt.close();
		}
		
	}
	/**
	 * Inserts a partition and returns its new id. Columns not listed here take their database
	 * defaults; if a default is NULL, getInt reads it as 0, which the readers treat as scheduler
	 * enabled and locally frozen.
	 */
	public long createJP(DbConnection dbConnection,
						 String name, 
						 int maxSize,
						 int localMaxSize,
						 int schedMaxSize,
						 boolean freeze)
	throws SQLException
	{
		PreparedStatement stmt = null;
		long jpId = -1;		
		int frozen = THAW;
		
		if (freeze) frozen = FROZEN;
		
		// The id comes from SeqKeeper before the insert runs, so it is fetched even if the insert
		// then fails.
		jpId = SeqKeeper.getNextSeq(dbConnection, 6);
		
		String query = "INSERT INTO " + Schema.PARTITION 
			+ " (id,stname,isize, ilocalschedsize, iSchedSize,ifreeze) VALUES ("
			+ jpId + "," + "?" + ","
			+ maxSize + "," + localMaxSize + "," + schedMaxSize + "," + frozen + ")";
		
		try {
			stmt = dbConnection.getJdbcConnection().prepareStatement(query);
			stmt.setString(1, name);
			stmt.execute(); 
		} finally {
			if (stmt != null)
				stmt.close();
		}

        // This is the id used in the INSERT, and it is what callers pass to the id-based methods.
        return jpId;
		
	}
	
    /**
     * Removes the partition row without checking whether jobs still reference it; isJpDeletable is
     * the separate check.
     */
    public void deleteJP(DbConnection dbConnection, long jpId)
    	throws SQLException
    {
        Statement stmt = null;		
		String query = "DELETE FROM " + Schema.PARTITION +" WHERE id=" + jpId;
		
		try {
			stmt=dbConnection.getJdbcConnection().createStatement();
			stmt.execute(query);
		} finally {
			if (stmt!=null)
				stmt.close();
		}
    }
    
    /**
     * Returns false as soon as one row in Schema.JOB has iresourcegrp equal to jpId, and true when
     * there are none.
     */
    public boolean isJpDeletable(DbConnection dbConnection, long jpId) 
		throws SQLException
	{
		Statement stmt=null;
		boolean isDeletable = true;		
		ResultSet rs=null;  
		String query=null;
		
		query="SELECT idjob FROM " + Schema.JOB + " WHERE iresourcegrp=" + jpId;
		
		try {
			stmt=dbConnection.getJdbcConnection().createStatement();          
			rs=stmt.executeQuery(query);
			
			if (rs!=null && rs.next()) 
				isDeletable = false;
		} finally {
			if (stmt!=null)	stmt.close();
		}
		
		return isDeletable;
			
	}
}
