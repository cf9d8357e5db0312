/*
 * Inserts one relation row that links an input task and an output task of a job under a dependency
 * type.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.SQLException;
import java.sql.Statement;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

/**
 * This is the db class responsible for creating TaskIO.
 */
public class TaskIOCreator implements DbAction {
	private DbConnection _oDbCon = null;
	private long _lJobId = -1;
	private RawTaskIOModel _oModel = null;

	private TaskIOCreator() {};

	public TaskIOCreator(DbConnection oDbCon, long alJobId, RawTaskIOModel oModel) {
		this._oDbCon = oDbCon;
		this._oModel = oModel;
		this._lJobId  = alJobId;
	}

	public void execute() throws SQLException {
		StringBuffer sbQuery = null;
		Statement stmt = null;
		try {
			stmt = this._oDbCon.getJdbcConnection().createStatement();
			sbQuery = new StringBuffer();
			sbQuery.append("INSERT INTO " + Schema.TASKBEAN_REL);
			sbQuery.append(" (idwb,idopin,idopout,dep)");
			sbQuery.append(" VALUES (");
			sbQuery.append(_lJobId	+ ",");
			// The in task id goes to idopin and the out task id to idopout; TaskFactory reads
			// these rows by idopin and, for dependency type 3, also loads the property mappings
			// for that pair.
			sbQuery.append(_oModel.getInTaskID()+ ",");
			sbQuery.append(_oModel.getOutTaskID()+ ",");
			sbQuery.append(_oModel.getDepType());
			sbQuery.append(")");
			stmt.execute(sbQuery.toString());
		} finally {
			if(stmt != null) stmt.close();
		}
	}
}
