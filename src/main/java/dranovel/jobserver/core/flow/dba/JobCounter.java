/*
 * Counts the rows of the job table with one SELECT count(idjob), which the constructor runs once;
 * getCount returns the stored result, which is 0 for an empty table.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

public class JobCounter
{
	private static String stJobTableName = Schema.JOB;
	private DbConnection _oDbCon = null;
	private int _iCount = 0;
	
	public JobCounter(DbConnection dbCon) throws SQLException
	{
		_oDbCon = dbCon;
		executeSql();
	}
	public int getCount() { return _iCount; }
	private void executeSql() throws SQLException
	{
		String stSelect = "SELECT count(idjob) FROM "+stJobTableName;
		Statement st = _oDbCon.getJdbcConnection().createStatement();
		try
		{
		ResultSet rs = st.executeQuery(stSelect);
		// An aggregate query without GROUP BY returns exactly one row, so the result of next() is
		// not checked.
		rs.next();
		_iCount = rs.getInt(1);
		
		}
		finally
		{
			if( st != null )
				st.close();
		}
	}
}
