/*
 * Sets the input type of one task. For types 1, 2 and 3 it first clears the task's output beans
 * through TaskUtilSql, then runs the UPDATE on the same statement; type 4 and any other value only
 * run the UPDATE.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.SQLException;
import java.sql.Statement;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

/**
 * This is the db class responsible for updating the input type of a Task.
 */
public class TaskInputTypeUpdate implements DbAction {
	private DbConnection _oDbCon = null;
	private long _lTaskId = -1;
	private long _lJobId = -1;
	private StringBuffer _sbQuery = new StringBuffer();	
	private Statement _oStmt = null;
	private int _iInputType = 1;

	public TaskInputTypeUpdate(DbConnection anDbCon, long alJobId, long lTaskId, int iInputType) {
		this._oDbCon = anDbCon;
		this._lTaskId = lTaskId;
		this._lJobId = alJobId;
		this._iInputType = iInputType;
	}

	private TaskInputTypeUpdate() {}

	public void execute() throws SQLException {
		// Created outside the try, so a failure here leaves nothing to close.
		_oStmt = _oDbCon.getJdbcConnection().createStatement();
		try {
		
		// Resets the shared buffer so execute can run again on the same instance.
		_sbQuery.setLength(0);
		_sbQuery.append("UPDATE " + Schema.TASKBEAN + " SET " + "tInputtype=" +this._iInputType);
		switch(_iInputType) {
		
			case 4:
			{
				break;
			}
			case 1:
			case 2:
			case 3:
			{
				// Clears the output beans before the UPDATE runs, using the same statement.
				TaskUtilSql.clearOutputBeans(_oStmt,_lJobId,_lTaskId);
				
				break;
			}
		};

		_sbQuery.append(" WHERE "+ "idJob"+ "=" + _lJobId + " AND "+ "id"+ "=" + _lTaskId);
		_oStmt.execute(_sbQuery.toString());
		} finally {
		_oStmt.close();		
		}
	}
}
