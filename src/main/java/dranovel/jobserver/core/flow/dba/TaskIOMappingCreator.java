/*
 * Inserts one property-name mapping for a pair of tasks in a job; the ids are written into the SQL
 * text and the two names are bound as parameters.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

/**
 * This is the db class responsible for creating TaskIOMapping.
 */
public class TaskIOMappingCreator implements DbAction {
	private DbConnection _oDbCon = null;

	private long _lJobId = -1;

	private RawTaskIOMappingModel _oModel = null;
	
	private TaskIOMappingCreator() {};

	public TaskIOMappingCreator(DbConnection oDbCon, long alJobId, RawTaskIOMappingModel oModel) { 
		this._oDbCon = oDbCon;
		this._oModel = oModel;
		this._lJobId  = alJobId;
	}
	
	public void execute() throws SQLException {
		StringBuffer sbQuery = null;
		PreparedStatement stmt = null;
		try {
			sbQuery = new StringBuffer();
			sbQuery.append("INSERT INTO " + Schema.TB_PROP_REL);
			sbQuery.append(" (idwb,idopin,idopout,inname,outname)");
			sbQuery.append(" VALUES (");
			sbQuery.append(_lJobId	+ ",");
			// Uses the same id order as the relation table, in task to idopin and out task to
			// idopout, so TaskFactory's dependency-type-3 lookup finds this row by that pair.
			sbQuery.append(_oModel.getInTaskID()+ ",");
			sbQuery.append(_oModel.getOutTaskID()+ ",");
			sbQuery.append("?,");
			sbQuery.append("?");			
			sbQuery.append(")");
			stmt = this._oDbCon.getJdbcConnection().prepareStatement(sbQuery.toString());
			// Parameter 1 is inname and parameter 2 is outname, matching the column list.
			stmt.setString(1, _oModel.getInName());
			stmt.setString(2, _oModel.getOutName());
			stmt.execute();
		} finally {
			if(stmt != null) stmt.close();
		}
	}	
}
