/*
 * Loads all task relation rows of one job into a list; call execute first, then getResultList.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

/**
 * This is the db class responsible for reading TaskIO.
 */
public class TaskIOReader implements DbAction {
	private DbConnection _oDbCon = null;
	private long _lJobId = -1;
	/**
	 * Holds the results; execute appends without clearing, so repeated calls duplicate rows.
	 */
	private List _oList = new ArrayList();

	private TaskIOReader() {};
	
	public TaskIOReader(DbConnection oDbCon, long alJobId) { 
		this._oDbCon = oDbCon;
		this._lJobId  = alJobId;
	}

	public List getResultList() { return _oList; } 	
	
	public void execute() throws SQLException {
		Statement stmt = null;
		ResultSet rset = null;
		RawTaskIOModel oModel = null;
		try {
			stmt = this._oDbCon.getJdbcConnection().createStatement();
			StringBuffer sbQuery = new StringBuffer();
			sbQuery.append("SELECT ");
			sbQuery.append("idwb,idopin,idopout,dep");
			sbQuery.append(" FROM " + Schema.TASKBEAN_REL);
			sbQuery.append(" WHERE idwb=" + _lJobId);
			rset = stmt.executeQuery(sbQuery.toString());
			while (rset.next()) {
				// Reads by position: 2 is idopin, 3 idopout and 4 dep; column 1, the job id, is
				// skipped.
				_oList.add(new RawTaskIOModel(rset.getLong(2),rset.getLong(3),rset.getInt(4)));				
			}
		} finally {
			// Under JDBC, closing the statement also closes its result set.
			if(stmt != null) stmt.close();
		}
	}	
}
