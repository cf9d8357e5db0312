/*
 * Renumbers a job's tasks in the iBeanSeq column of the task table, where tasks that share a
 * number form one stage, and deletes relation rows from the two relation tables that the new order
 * would leave pointing the wrong way. A caller creates one instance per change, calls execute(),
 * and can then read getNewTaskPosition(). execute() opens one Statement, locks the job's records,
 * and dispatches on the sequence type. Each branch computes the target number, shifts neighbouring
 * stages to open or close a slot, and writes the task's own number in moveTask(). The current
 * position, the highest number and the stage size are read lazily once and then cached, and they
 * are never reset, so they always hold the values from before any row was renumbered.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import dranovel.common.db.DbConnection;
import dranovel.common.util.Debug;
import dranovel.jobserver.util.Schema;

public class TaskSeqUpdate implements DbAction {

	public static final int APPEND = 1;
	public static final int INSERT_BEFORE = 2;
	public static final int INSERT_AFTER = 3;
	public static final int PARALLEL = 4;
	public static final int DELETE=5;
	private final String _stTaskTableName = Schema.TASKBEAN;
	private final String _stOpBeanTable = Schema.TASKBEAN_REL;
	private final String _stOpPropTable = Schema.TB_PROP_REL;

	private DbConnection _oDbCon = null;

	private long _lTaskId = -1;
	private long _lJobId=-1;
	/**
	 * Shared buffer: each helper clears it before building its statement, so no helper may call
	 * another helper while it is appending.
	 */
	private StringBuffer _sbQuery = new StringBuffer();
	private Statement _oStmt = null;
	private int _iSeqNewPosition = -1;
	private int _iSeqType = TaskSeqUpdate.APPEND;
	private int _iCurrentSeqPosition = -1;
	private boolean _bCurrentSeqPosCalculated = false;
	private int _iCurrentMaxSeq = -1;
	private boolean _bCurrentMaxSeqCalculated = false;
	private boolean _bNewTask = false;
	private boolean _bCurrentSeqCountCalculated = false;
	private int _iCurrentSeqCount = 0;
	/**
	 * Result of execute(); stays -1 for DELETE and whenever a branch returns early because no move
	 * is needed.
	 */
	private int _iNewTaskPosition = -1;

	// Prevent default construction
	@SuppressWarnings("unused")
	private TaskSeqUpdate() {

	}

	/**
	 * Deletion constructor: the type is fixed to DELETE and no target position is used.
	 */
	public TaskSeqUpdate(DbConnection oDbCon, long lJobId, long lTaskId) {
		super();
		_oDbCon = oDbCon;
		_lTaskId = lTaskId;
		_lJobId = lJobId;
		_iSeqType=5;
	}
	
	public TaskSeqUpdate(DbConnection oDbCon, long lJobId, long lTaskId,
			int iSeqType, int iSeqNewPosition, boolean bNewTask) {
		super();
		_oDbCon = oDbCon;
		_lTaskId = lTaskId;
		// Positions below 1 are clamped to 1, e.g. 0 or -3 become 1.
		if (iSeqNewPosition < 1) {
			iSeqNewPosition = 1;
		}

		_iSeqNewPosition = iSeqNewPosition;

		_lJobId = lJobId;
		_iSeqType = iSeqType;
		_bNewTask = bNewTask;

	}

	public int getNewTaskPosition() {
		return _iNewTaskPosition;
	}

	private int getCurrentMaxSeq() throws SQLException {

		if (!_bCurrentMaxSeqCalculated) {
			_sbQuery.setLength(0);

			// MAX always returns one row; when the job has no tasks the value is SQL NULL, which
			// getInt reads as 0.
			_sbQuery.append("SELECT MAX(ibeanseq) AS maxseq ");
			_sbQuery.append("FROM " + _stTaskTableName);
			_sbQuery.append(" WHERE idJob = " + _lJobId);
			ResultSet oRS = _oStmt.executeQuery(_sbQuery.toString());

			if (oRS.next()) {

				_iCurrentMaxSeq = oRS.getInt("maxseq".toUpperCase());

			} else {
				_iCurrentMaxSeq = 0;

			}

			_bCurrentMaxSeqCalculated = true;
			oRS.close();
		}

		return _iCurrentMaxSeq;

	}

	private int getCurrentSeqCount() throws SQLException {

		if (!_bCurrentSeqCountCalculated) {
			// Uses a local buffer because getCurrentSeqPosition(), called while this query is
			// being built, clears and reuses _sbQuery.
			StringBuffer sbQuery = new StringBuffer();

			sbQuery.append("SELECT count(*) AS stagesize ");
			sbQuery.append("FROM " + _stTaskTableName);
			sbQuery.append(" WHERE idJob = " + _lJobId);
			sbQuery.append(" AND ibeanseq = " + getCurrentSeqPosition());
			ResultSet oRS = _oStmt.executeQuery(sbQuery.toString());
			Debug.print_2("getCurrentSeqCount sql=" + sbQuery.toString(), this);

			if (oRS.next()) {

				_iCurrentSeqCount = oRS.getInt("stagesize".toUpperCase());

			}

			_bCurrentSeqCountCalculated = true;
			oRS.close();
		}

		return _iCurrentSeqCount;

	}

	private int getCurrentSeqPosition() throws SQLException {

		if (!_bCurrentSeqPosCalculated) {
			_sbQuery.setLength(0);

			_sbQuery.append("SELECT ibeanseq AS seq ");
			_sbQuery.append("FROM " + _stTaskTableName);
			_sbQuery.append(" WHERE idJob = " + _lJobId);
			_sbQuery.append(" AND id=" + _lTaskId);
			ResultSet oRS = _oStmt.executeQuery(_sbQuery.toString());

			if (oRS.next()) {

				_iCurrentSeqPosition = oRS.getInt("seq".toUpperCase());

				oRS.close();
			} else {

				// The task must already have a row in this job; otherwise every operation that
				// needs its position fails here.
				throw new SQLException("idJob=" + _lJobId + " and id=" + _lTaskId
						+ " not found");
			}

			_bCurrentSeqPosCalculated = true;

		}

		return _iCurrentSeqPosition;

	}

	@Override
	public void execute() throws SQLException {

		_oStmt = _oDbCon.getJdbcConnection().createStatement();

		try {
		// Try to lock all wb recs during the sequence move/update
		// if this fails a exception will be thrown , no point to
		// carry on..
		TaskUtilSql.lockAllWbRecs(_oStmt,_lJobId);

		if (_iSeqType == APPEND) {

			append();

		} else if (_iSeqType == INSERT_BEFORE) {

			insert();

		} else if (_iSeqType == INSERT_AFTER) {

			insert();

		} else if (_iSeqType == PARALLEL) {

			parallel();

		}
		else if(_iSeqType==DELETE)
		{
			delete();
			
		} else {

			throw new SQLException("sequence type not of known type="
					+ _iSeqType);

		}

	} finally {
		if(_oStmt!=null)
		{
		_oStmt.close();
		}
	}
}
	/*
	 * If the orig task is already alone in the last sequence then exit. A new
	 * task is placed at max seq + 1. Otherwise the links from the orig task
	 * to later tasks are cleared; if it is alone in its sequence the following
	 * tasks are moved forward and it takes the max seq, else it is moved to
	 * max seq + 1.
	 */

	private void append() throws SQLException {

		if (_bNewTask) {
			_iNewTaskPosition = getCurrentMaxSeq() + 1;
		} else {

			if ((getCurrentSeqPosition() == getCurrentMaxSeq())
					&& (getCurrentSeqCount() == 1)) {
				return;
			}

			clearInputLinks(getCurrentSeqPosition(), getCurrentMaxSeq());

			// Determine new task position
			if (getCurrentSeqCount() == 1) {

				_iNewTaskPosition = getCurrentMaxSeq();
				reorderTasksToFront(getCurrentSeqPosition(), getCurrentMaxSeq());

			} else {
				_iNewTaskPosition = getCurrentMaxSeq() + 1;

			}

		}

		// Example: stages 1..5, task alone at 2. The links to stages 3..5 are cleared, stages 3..5
		// shift down to 2..4, and the task takes 5. If the task shares stage 2 with another task,
		// it goes to 6 instead.
		moveTask();

	}

	private void insert() throws SQLException {

		int iExtra = 0;

		// INSERT_AFTER places the task one number higher than INSERT_BEFORE for the same target.
		if (_iSeqType == INSERT_AFTER) {
			iExtra = 1;
		}

		if (_bNewTask) {
			if (getCurrentMaxSeq() < _iSeqNewPosition) {
				_iNewTaskPosition = getCurrentMaxSeq() + iExtra;
			} else {
				_iNewTaskPosition = _iSeqNewPosition + iExtra;

			}
			// Opens a slot by shifting stages pos..max up by one. Example: max 4 and INSERT_AFTER
			// 2 give pos 3, stages 3..4 become 4..5, and the task takes 3. With a target of 9,
			// INSERT_BEFORE gives 4 and INSERT_AFTER gives 5, which needs no shift.
			reorderTasksToEnd(_iNewTaskPosition, getCurrentMaxSeq());
		} else {

			if ((getCurrentSeqPosition() == _iSeqNewPosition)) {
				return;
			}

			// Determine correct pos number

			if (_iSeqNewPosition > getCurrentMaxSeq()) {
				_iSeqNewPosition = getCurrentMaxSeq();
				if (getCurrentSeqPosition() == _iSeqNewPosition) {
					return;
				}
			}

			// When the task shares its stage, the old stage stays occupied, so only a slot at the
			// destination has to be opened.
			if (getCurrentSeqCount() > 1) {

				_iNewTaskPosition = _iSeqNewPosition + iExtra;
				if (_iSeqNewPosition > getCurrentSeqPosition()) {
					// Example: task at 2 with another task, INSERT_BEFORE 4. Links to stage 3 are
					// cleared, stage 4 moves to 5, and the task takes 4.
					clearInputLinks(getCurrentSeqPosition(), _iNewTaskPosition - 1);
					reorderTasksToEnd(_iNewTaskPosition, getCurrentMaxSeq());
				} else {
					clearTaskLinks(_iNewTaskPosition - 1, getCurrentSeqPosition()- 1);
					reorderTasksToEnd(_iNewTaskPosition, getCurrentMaxSeq());
				}

			} else {
				if (_iSeqNewPosition > getCurrentSeqPosition()) {

					// The task's own slot closes when the later stages shift down, so the
					// destination is one lower. Example: stages 1..5, task alone at 2,
					// INSERT_BEFORE 5: stages 3..4 become 2..3 and the task takes 4, just before
					// stage 5.
					_iNewTaskPosition = _iSeqNewPosition - 1 + iExtra;
					reorderTasksToFront(getCurrentSeqPosition(), _iNewTaskPosition);
					// Runs after the shift so the subquery sees the new numbering.
					clearAllTaskIOTargetsNowBeforeMe();

				} else {
					// Moving earlier: stages pos..cur-1 shift up into the task's old slot.
					// Example: task alone at 4, INSERT_BEFORE 2: stages 2..3 become 3..4 and the
					// task takes 2.
					_iNewTaskPosition = _iSeqNewPosition + iExtra;

					reorderTasksToEnd(_iNewTaskPosition, getCurrentSeqPosition() -1);
					clearAllTaskIOSourceNowAfterMe();
				}
			}

		}

		moveTask();

	}

	private void parallel() throws SQLException {

		if (_bNewTask) {

			if (getCurrentMaxSeq() < _iSeqNewPosition) {
				_iNewTaskPosition = getCurrentMaxSeq();

			} else {
				_iNewTaskPosition = _iSeqNewPosition;

			}

		} else {

			if ((getCurrentSeqPosition() == _iSeqNewPosition)) {
				return;
			}

			// Determine correct pos number

			if (_iSeqNewPosition > getCurrentMaxSeq()) {
				_iSeqNewPosition = getCurrentMaxSeq();
			}

			// Joining a stage needs no slot; the task only drops the links that cross its move.
			if (getCurrentSeqCount() > 1) {

				_iNewTaskPosition = _iSeqNewPosition;

				if (_iSeqNewPosition > getCurrentSeqPosition()) {
					clearInputLinks(getCurrentSeqPosition(), _iNewTaskPosition);
				} else {
					clearTaskLinks(_iNewTaskPosition-1, getCurrentSeqPosition()-1);
				}
			} else {

				if (_iSeqNewPosition > getCurrentSeqPosition()) {
					// Example: task alone at 2, target 4, max 5. Stages 3..5 shift to 2..4, so the
					// old stage 4 is now 3, and the task joins it at 3.
					_iNewTaskPosition = _iSeqNewPosition - 1;
					reorderTasksToFront(getCurrentSeqPosition(), getCurrentMaxSeq());

				} else {
					_iNewTaskPosition = _iSeqNewPosition;
					// Example: task alone at 4, target 2. Links from the task to stages 2..3 are
					// cleared, stages 5 and later shift down by one, and the task takes 2.
					clearTaskLinks(_iSeqNewPosition-1,getCurrentSeqPosition() -1);
					reorderTasksToFront(getCurrentSeqPosition(), getCurrentMaxSeq());
				}
			}
		}

		moveTask();

	}
	
	private void delete() throws SQLException {

		if(getCurrentSeqCount()==1)
		{
			//Reorder stages to avoid gaps
			reorderTasksToFront(getCurrentSeqPosition(),getCurrentMaxSeq());
		}
		
		//Delete TB rels
		_sbQuery.setLength(0);
		_sbQuery.append("DELETE FROM "+_stOpBeanTable); 
		_sbQuery.append(" WHERE idwb="+_lJobId); 
		// Removes every relation in which the task is either idopin or idopout, in both relation
		// tables.
		_sbQuery.append(" AND (idopin="+_lTaskId+" OR "+"idopout="+_lTaskId+")");
		_oStmt.execute(_sbQuery.toString());
		
		//Delete TB Prop rels
		_sbQuery.setLength(0);
		_sbQuery.append("DELETE FROM "+_stOpPropTable); 
		_sbQuery.append(" WHERE idwb="+_lJobId); 
		_sbQuery.append(" AND (idopin="+_lTaskId+" OR "+"idopout="+_lTaskId+")");
		_oStmt.execute(_sbQuery.toString());
			
		
	}

	/**
	 * Deletes relations where this task is idopin and idopout is a task with iBeanSeq in
	 * (iStartSeq, iEndSeq]; an empty range, such as (3, 3], does nothing.
	 */
	private void clearTaskLinks(int iStartSeq, int iEndSeq) throws SQLException {

		if( iEndSeq <= iStartSeq)
		{
			return;
		}
		
		_sbQuery.setLength(0);
		_sbQuery.append("DELETE FROM "+_stOpBeanTable); 
		_sbQuery.append(" WHERE idwb="+_lJobId); 
		_sbQuery.append(" AND idopin="+_lTaskId);
		_sbQuery.append(" AND idopout IN (SELECT id FROM "+_stTaskTableName+" WHERE idJob="+_lJobId+" AND iBeanseq>"+iStartSeq+" AND iBeanseq<="+iEndSeq+")"); 
		_oStmt.execute(_sbQuery.toString());
		
		_sbQuery.setLength(0);
		_sbQuery.append("DELETE FROM "+_stOpPropTable); 
		_sbQuery.append(" WHERE idwb="+_lJobId); 
		_sbQuery.append(" AND idopin="+_lTaskId);
		_sbQuery.append(" AND idopout IN (SELECT id FROM "+_stTaskTableName+" WHERE idJob="+_lJobId+" AND iBeanseq>"+iStartSeq+" AND iBeanseq<="+iEndSeq+")"); 
		_oStmt.execute(_sbQuery.toString());
	

	}

	/**
	 * Mirror of clearTaskLinks: deletes relations where this task is idopout and idopin lies in
	 * (iStartSeq, iEndSeq].
	 */
	private void clearInputLinks(int iStartSeq, int iEndSeq) throws SQLException {

		if( iEndSeq  > iStartSeq)
		{
		_sbQuery.setLength(0);
		_sbQuery.append("DELETE FROM "+_stOpBeanTable); 
		_sbQuery.append(" WHERE idwb="+_lJobId); 
		_sbQuery.append(" AND idopout="+_lTaskId);
		_sbQuery.append(" AND idopin IN (SELECT id FROM "+_stTaskTableName+" WHERE idJob="+_lJobId+" AND iBeanseq>"+iStartSeq+" AND iBeanseq<="+iEndSeq+")"); 
		_oStmt.execute(_sbQuery.toString());
		
		_sbQuery.setLength(0);
		_sbQuery.append("DELETE FROM "+_stOpPropTable); 
		_sbQuery.append(" WHERE idwb="+_lJobId); 
		_sbQuery.append(" AND idopout="+_lTaskId);
		_sbQuery.append(" AND idopin IN (SELECT id FROM "+_stTaskTableName+" WHERE idJob="+_lJobId+" AND iBeanseq>"+iStartSeq+" AND iBeanseq<="+iEndSeq+")"); 
		_oStmt.execute(_sbQuery.toString());
		}

	}

	/**
	 * Writes only this task's number; every shift of the other tasks has already been done by the
	 * branch.
	 */
	private void moveTask() throws SQLException {

		_sbQuery.setLength(0);
		_sbQuery.append("UPDATE " + _stTaskTableName + " SET iBeanseq="
				+ _iNewTaskPosition);
		_sbQuery.append(" WHERE idJob=" + _lJobId);
		_sbQuery.append(" AND id=" + _lTaskId);
		_oStmt.execute(_sbQuery.toString());
		
	}

	/**
	 * The lower bound is exclusive, so the task's own old slot iStartSeq is not shifted. Example:
	 * (2, 5] turns 3, 4, 5 into 2, 3, 4.
	 */
	private void reorderTasksToFront(int iStartSeq, int iEndSeq)
			throws SQLException {

		if ((iStartSeq >= iEndSeq ))
			{
			return;
			}
		_sbQuery.setLength(0);
		_sbQuery.append("UPDATE " + _stTaskTableName
				+ " SET iBeanseq=iBeanseq-1");
		_sbQuery.append(" WHERE idJob=" + _lJobId);
		_sbQuery.append(" AND iBeanseq > " + iStartSeq);
		_sbQuery.append(" AND iBeanseq <=" + iEndSeq);
		_oStmt.execute(_sbQuery.toString());

	}

	/**
	 * Both bounds are inclusive, so a slot opens at iStartSeq. Example: [3, 4] turns 3, 4 into 4,
	 * 5; with iStartSeq greater than iEndSeq nothing is shifted.
	 */
	private void reorderTasksToEnd(int iStartSeq, int iEndSeq)
			throws SQLException {

		if (iStartSeq > iEndSeq)
		{
			return;
		}
		_sbQuery.setLength(0);
		_sbQuery.append("UPDATE " + _stTaskTableName + " SET iBeanseq=iBeanseq+1");
		_sbQuery.append(" WHERE idJob=" + _lJobId);
		_sbQuery.append(" AND iBeanseq >= " + iStartSeq);
		_sbQuery.append(" AND iBeanseq <=" + iEndSeq);
		_oStmt.execute(_sbQuery.toString());

	}

	// Removes the relations where this task is idopout and the idopin task
	// now lies at or before its new position.
	private void clearAllTaskIOTargetsNowBeforeMe() throws SQLException {

		_sbQuery.setLength(0);
		
		_sbQuery.append("DELETE FROM "+_stOpBeanTable); 
		_sbQuery.append(" WHERE idwb="+_lJobId);
		_sbQuery.append(" AND idopout="+_lTaskId);
		// Uses _iNewTaskPosition, so the caller must set it and finish any shift first.
		_sbQuery.append(" AND idopin IN (SELECT id FROM "+_stTaskTableName+" WHERE idJob="+_lJobId+" AND iBeanseq<="+_iNewTaskPosition+")"); 
		_oStmt.execute(_sbQuery.toString());
		
		_sbQuery.setLength(0);
		_sbQuery.append("DELETE FROM "+_stOpPropTable); 
		_sbQuery.append(" WHERE idwb="+_lJobId);
		_sbQuery.append(" AND idopout="+_lTaskId);
		_sbQuery.append(" AND idopin IN (SELECT id FROM "+_stTaskTableName+" WHERE idJob="+_lJobId+" AND iBeanseq<="+_iNewTaskPosition+")"); 
		_oStmt.execute(_sbQuery.toString());
		

	}

	// Removes the relations where this task is idopin and the idopout task
	// now lies after its new position.
	private void clearAllTaskIOSourceNowAfterMe() throws SQLException {

		_sbQuery.setLength(0);
		_sbQuery.append("DELETE FROM "+_stOpBeanTable); 
		_sbQuery.append(" WHERE idwb="+_lJobId);
		_sbQuery.append(" AND idopin="+_lTaskId);
		// Relies on _iNewTaskPosition and on the numbering after the branch's shift, the same as
		// the method above.
		_sbQuery.append(" AND idopout IN (SELECT id FROM "+_stTaskTableName+" WHERE idJob="+_lJobId+" AND iBeanseq>"+_iNewTaskPosition+")"); 
		_oStmt.execute(_sbQuery.toString());
		
		_sbQuery.setLength(0);
		_sbQuery.append("DELETE FROM "+_stOpPropTable); 
		_sbQuery.append(" WHERE idwb="+_lJobId);
		_sbQuery.append(" AND idopin="+_lTaskId);
		_sbQuery.append(" AND idopout IN (SELECT id FROM "+_stTaskTableName+" WHERE idJob="+_lJobId+" AND iBeanseq>"+_iNewTaskPosition+")"); 
		_oStmt.execute(_sbQuery.toString());
		
		

	}

}
