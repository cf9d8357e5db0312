/*
 * Deletes one job and the rows tied to it in four other tables, in a fixed order on one Statement.
 * Custom dates go first by idjob, then the two relation tables by idwb, then task rows by idjob,
 * and the job row last. Only if all of these succeed is BlobUtil called for the job. An id with no
 * rows deletes nothing.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.SQLException;
import java.sql.Statement;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

public class JobDelete implements DbAction
{

	final String _stJobTableName = Schema.JOB;
	final String _stTaskTableName = Schema.TASKBEAN;
	final String _stCustDateTableName = Schema.JOBDATE;
    private final String _stOpBeanTable = Schema.TASKBEAN_REL;
	private final String _stOpPropTable = Schema.TB_PROP_REL;
	
	private DbConnection _oDbCon = null;
	private long _lJobId = -1;
	
	private JobDelete() { }
	public JobDelete(DbConnection dbCon,long lJobId)
	{
		_oDbCon = dbCon;
		_lJobId = lJobId;
	}
	
	public void execute() throws SQLException
	{
		deleteJob();

	}
	
	private void deleteJob() throws SQLException
	{
		Statement st = null;
		StringBuffer sbDel = new StringBuffer();
	
		try
		{
			st = _oDbCon.getJdbcConnection().createStatement();
			
			sbDel.append("DELETE FROM "+_stCustDateTableName);
			sbDel.append(" WHERE idjob = "+_lJobId);
			st.execute(sbDel.toString());
			
			
			// The buffer is cleared and reused for each statement. The relation tables key the job
			// by idwb rather than idjob.
			sbDel.setLength(0);
            sbDel.append("DELETE FROM "+_stOpBeanTable);
            sbDel.append(" WHERE idwb = "+_lJobId);
            st.execute(sbDel.toString());

			sbDel.setLength(0);
            sbDel.append("DELETE FROM "+_stOpPropTable);
            sbDel.append(" WHERE idwb = "+_lJobId);
            st.execute(sbDel.toString());					
			
			sbDel.setLength(0);
			sbDel.append("DELETE FROM "+_stTaskTableName);
			sbDel.append(" WHERE idjob = "+_lJobId);
			st.execute(sbDel.toString());
			
			sbDel.setLength(0);
			sbDel.append("DELETE FROM "+_stJobTableName);
			sbDel.append(" WHERE idjob = "+_lJobId);
			st.execute(sbDel.toString());
		}
		finally
		{
			if( st != null )
				st.close();
		}
		
		// Runs after the statement is closed and is skipped if any delete throws.
		BlobUtil.deleteJavaBeanJob(_lJobId);
	}

}
