/*
 * Inserts one task row for a job under a freshly drawn id, then places the task in the job's task
 * order and stores its state bean. Unset fields in the task model (-1 or null) get defaults, and
 * most of those defaults are written back into the model. The id is drawn before the insert.
 * TaskSeqUpdate runs after the insert and reports the final position, and the bean blob is written
 * last, so a failure at any step leaves the earlier steps done. On success the model also carries
 * the new id and its position.
 */
package dranovel.jobserver.core.flow.dba;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;
import dranovel.jobserver.util.SeqKeeper;

/**
 * This is the db class responsible for creating Task.
 */

public class TaskCreator implements DbAction {

	private final String _stTaskTableName = Schema.TASKBEAN;
	private DbConnection _oDbCon = null;
	private TaskModelW _oTask = null;
	/**
	 * Stays -1 when the two-argument constructor is used, and is passed to TaskSeqUpdate
	 * unchanged.
	 */
	private int _iSeqPosition = -1;
	private int _iSeqType = 1;
	/**
	 * Stays -1 until execute draws a sequence value, which happens before the insert.
	 */
	private long _lNewTaskID = -1;

	private TaskCreator() {
	}

	public TaskCreator(DbConnection anDbCon, TaskModelW aoTask) {
		this._oDbCon = anDbCon;
		this._oTask = aoTask;
	}

	/**
	 * @param aiSeqType
	 *            sequence type handed to TaskSeqUpdate.
	 * @param aiSeqPosition
	 *            position handed to TaskSeqUpdate for the new task.
	 */
	public TaskCreator(DbConnection anDbCon, TaskModelW aoTask, int aiSeqType,
			int aiSeqPosition) {
		this._oDbCon = anDbCon;
		this._oTask = aoTask;
		this._iSeqPosition = aiSeqPosition;
		this._iSeqType = aiSeqType;
	}

	public long getNewTaskID() {
		return _lNewTaskID;
	}

	@Override
	public void execute() throws SQLException {
		// NOTE: Even though we insert the task at a specified position,
		// the value may change depending either on the size of the list.
		// or if "tasks" are being passed in with values that have already
		// been used.
		long lnewtaskid = SeqKeeper.getNextSeq(_oDbCon, 3);
		// Recorded before the insert, so getNewTaskID returns this value even if a later step
		// throws.
		_lNewTaskID = lnewtaskid;

		int iIsset = 0;
		StringBuffer sbQuery = new StringBuffer();
		sbQuery.append("INSERT INTO " + _stTaskTableName);
		sbQuery
				.append(" (id, idJob, stType, stName, bEnabled, bUseMuleApi, tBlob, iBeanSeq, stDescr, tInputtype, tErrordep, stjarname, tiosave, stendpoints, sthtmlinject, tthreadjoin)");
		// The id is written into the SQL text, leaving 15 placeholders, so parameter 1 binds idJob
		// and each later index is one less than its column's place in the list.
		sbQuery
				.append(" VALUES ("+lnewtaskid+",?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		PreparedStatement pstmt = this._oDbCon.getJdbcConnection()
				.prepareStatement(sbQuery.toString());
		try {

		pstmt.setLong(1, _oTask.model.lJobId);
		// Thrown before executeUpdate, so no row is inserted; the finally block still closes the
		// statement.
		if (_oTask.model.stTaskType == null) {
			throw new RuntimeException("TaskCreator stTaskType must be set");
		} else {
			pstmt.setString(2, _oTask.model.stTaskType);
		}
		if (_oTask.model.stTaskName == null) {
			_oTask.model.stTaskName = "No Name";
		}
		pstmt.setString(3, _oTask.model.stTaskName);
		// -1 means unset; enabled defaults to 1, and this default is bound but not stored back in
		// the model.
		if (_oTask.model.iEnabled == -1) {
			pstmt.setInt(4, 1);
		} else {
			pstmt.setInt(4, _oTask.model.iEnabled);
		}

		//Set api run.
		if(_oTask.model.iUseMuleApi == -1) {
			// Defaults to 2 in the same way, without updating the model.
			pstmt.setInt(5, 2);
		}
		else {
			pstmt.setInt(5, _oTask.model.iUseMuleApi);
		}

		//set bIsJavaBeanStored
		if (_oTask.model.oStateBean == null
				&& _oTask.model.oStateBeanCharArray == null) {
			// tBlob is 1 when the model holds neither a bean nor its char-array form, and 2 when
			// it holds either.
			iIsset = 1;
		} else {
			iIsset = 2;
		}
		pstmt.setInt(6, iIsset);
		// iBeanSeq is always inserted as 0; the real position comes from TaskSeqUpdate below.
		pstmt.setInt(7, 0);
		if (_oTask.model.stDescription == null) {
			_oTask.model.stDescription = "No Description";
		}
		pstmt.setString(8, _oTask.model.stDescription);
		if (_oTask.model.iInputType == -1) {
			_oTask.model.iInputType = 1;
		}
		pstmt.setInt(9, _oTask.model.iInputType);
		if (_oTask.model.iErrorDep == -1) {
			_oTask.model.iErrorDep = 2;
		}
		pstmt.setInt(10, _oTask.model.iErrorDep);

		// Bound as given, so a null jar name is stored as SQL NULL.
		pstmt.setString(11, _oTask.model.stJarName);
		if (_oTask.model.iIOSave == -1) {
			_oTask.model.iIOSave = 1;
		}
		pstmt.setInt(12, _oTask.model.iIOSave);
		if (_oTask.model.stMuleEndpoints == null) {
			_oTask.model.stMuleEndpoints = "";
		}
		pstmt.setString(13, _oTask.model.stMuleEndpoints);

		if (_oTask.model.stHtmlInject == null) {
			_oTask.model.stHtmlInject = "";
		}
		pstmt.setString(14, _oTask.model.stHtmlInject);

		if(_oTask.model.tThreadJoin == -1) {
			_oTask.model.tThreadJoin = 0;
		}
		pstmt.setInt(15, _oTask.model.tThreadJoin);

		pstmt.executeUpdate();
		} finally {
			pstmt.close();
		}

		// set the task with the new ID and update sequences.
		TaskSeqUpdate oTsu = new TaskSeqUpdate(this._oDbCon,
				_oTask.model.lJobId, lnewtaskid, _iSeqType, _iSeqPosition, true);
		// Runs only after the insert succeeds, so the new row exists during the sequence update;
		// the position it reports can differ from the one requested.
		oTsu.execute();
		int iNewPosition = oTsu.getNewTaskPosition();

		_oTask.model.lTaskId = lnewtaskid;

		_oTask.model.iTaskSeq = iNewPosition;
		// Only oStateBean triggers a blob write; when it is present, oEpochInfo must be non-null
		// because its calEff is passed along.
		if (_oTask.model.oStateBean != null) {
			try {
				BlobUtil.updateJavaBean(_oTask.model.lJobId, lnewtaskid, _oTask.model.oStateBean,_oTask.model.oEpochInfo.calEff);
			} catch (Exception e) {
				// Any failure while storing the bean is rethrown as SQLException with the original
				// exception's text; the insert and sequence update have already run by then.
				throw new SQLException(e.toString());
			}

		}
	}

	/**
	 * Reads the id from the model, where it is set only after the insert and the sequence update
	 * succeed; getNewTaskID is set earlier, when the id is drawn.
	 */
	public long getNewTaskId() {
		return _oTask.model.lTaskId;
	}

	/*
	 * serializes an object into a byte array
	 */
	private byte[] objectToBytesNew(Object fromObj) throws IOException {
		byte[] bstream = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(fromObj);
		oos.flush();
		// Closing flushes the object stream into baos before its bytes are taken.
		oos.close();
		bstream = baos.toByteArray();
		return bstream;
	}
}
