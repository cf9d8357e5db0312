/*
 * Deletes one task of a job: it runs TaskSeqUpdate for the job and task first, then removes the
 * row matching both ids, then deletes the task's stored bean.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.SQLException;
import java.sql.Statement;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

/**
 * This is the db class responsible for deleting the task.
 */
public class TaskDelete implements DbAction {
	private static final String _stTaskTableName = Schema.TASKBEAN;
	private long _lTaskId = -1;
	private long _lJobId = -1;
	private DbConnection _oDbCon = null;

	public TaskDelete(DbConnection anDbCon, long alJobId, long alTaskId) {
		_oDbCon = anDbCon;
		_lTaskId = alTaskId;
		_lJobId = alJobId;
	}

	private TaskDelete() {

	};

	public void execute() throws SQLException {
		// The sequence update runs while the row still exists; if it throws, nothing is deleted.
		TaskSeqUpdate oMsu = new TaskSeqUpdate(_oDbCon, _lJobId, _lTaskId);
		oMsu.execute();
		StringBuffer sbQuery = new StringBuffer();
		sbQuery.append("DELETE FROM " + _stTaskTableName);
		sbQuery.append(" WHERE id = " + this._lTaskId);
		// Both ids must match; a mismatched pair deletes no rows and raises no error.
		sbQuery.append(" AND idJob = " + this._lJobId);
		Statement stmt = null;
		try {
			stmt = this._oDbCon.getJdbcConnection().createStatement();
			stmt.execute(sbQuery.toString());
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
		// Reached only after the DELETE succeeds.
		BlobUtil.deleteJavaBean(_lJobId, _lTaskId);
	}
}
