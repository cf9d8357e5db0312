/*
 * Loads all property mappings of one job into a list; call execute first, then getResultList.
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
 * This is the db class responsible for reading TaskIOMapping.
 */
public class TaskIOMappingReader implements DbAction {
	private DbConnection _oDbCon = null;
	private long _lJobId = -1;
	/**
	 * Not cleared by execute, so running it twice on one instance adds every row again.
	 */
	private List _oList = new ArrayList();

	private TaskIOMappingReader() {};
	
	public TaskIOMappingReader(DbConnection oDbCon, long alJobId) { 
		this._oDbCon = oDbCon;
		this._lJobId  = alJobId;
	}

	public List getResultList() { return _oList; } 	
	
	public void execute() throws SQLException {
		Statement stmt = null;
		ResultSet rset = null;
		RawTaskIOMappingModel oModel = null;
		try {
			stmt = this._oDbCon.getJdbcConnection().createStatement();
			StringBuffer sbQuery = new StringBuffer();
			sbQuery.append("SELECT ");
			sbQuery.append("idwb,idopin,idopout,inname,outname");
			sbQuery.append(" FROM " + Schema.TB_PROP_REL);
			sbQuery.append(" WHERE idwb=" + _lJobId);
			rset = stmt.executeQuery(sbQuery.toString());
			while (rset.next()) {
				// Columns are read by position: 2 is idopin, 3 idopout, 4 inname and 5 outname;
				// column 1, the job id, is not kept.
				_oList.add(new RawTaskIOMappingModel(rset.getLong(2),rset.getLong(3),rset.getString(4),rset.getString(5)));				
			}
		} finally {
			// Under JDBC, closing the statement also closes its result set.
			if(stmt != null) stmt.close();
		}
	}	
}
