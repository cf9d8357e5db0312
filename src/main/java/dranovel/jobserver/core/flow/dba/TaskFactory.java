package dranovel.jobserver.core.flow.dba;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.core.flow.OpData;
import dranovel.jobserver.core.flow.OpRelData;
import dranovel.jobserver.util.Schema;

/**
 * Static helpers only; the private constructor prevents instances.
 */
public class TaskFactory{
	private TaskFactory() {
	}

	/**
	 * Get all tasks for this job
	 */
	public static ArrayList getAllTasks(DbConnection anDbCon, long alJobId, boolean abLoadBlobs) throws SQLException {
		// abLoadBlobs decides whether the reader also loads stored beans.
		TaskReader model = new TaskReader(anDbCon, abLoadBlobs);
		return model.readAllTasks(alJobId);
	}

	/**
	 * Get all tasks basic information for this job
	 */
	public static ArrayList getAllTasksBasic(DbConnection anDbCon, long alJobId) throws SQLException {
		TaskReader model = new TaskReader(anDbCon);
		return model.readAllTasksBasic(alJobId);
	}

	/**
	 * Get task read only for input job id and task id
	 */
	public static TaskModelRO getTask(DbConnection anDbCon, long alJobId, long alTaskId, boolean abLoadBlobs) throws SQLException {
		TaskReader oModel = new TaskReader(anDbCon, abLoadBlobs);
		return oModel.readTask(alJobId, alTaskId);
	}

	/**
	 * Get task read only for input job id and task id
	 */
	public static TaskModelRO getTask(DbConnection anDbCon, long alJobId, long alTaskId, boolean abLoadBlobs, Calendar aoEpochCalendar) throws SQLException {
		TaskReader oModel = new TaskReader(anDbCon, abLoadBlobs, aoEpochCalendar);
		return oModel.readTask(alJobId, alTaskId);
	}

	/**
	 * Creates a basic read only task but does NOT retreive the blobs.
	 * @param anDbCon
	 * @param alJobId
	 * @param alTaskId
	 * @return
	 * @throws SQLException
	 */
	public static TaskModelRO getTaskBasic(DbConnection anDbCon, long alJobId, long alTaskId) throws SQLException {
		TaskReader oModel = new TaskReader(anDbCon);
		return oModel.readTaskBasic(alJobId, alTaskId);
	}

	/**
	 * This method returns a list of ALL tasks OpData for the given Job ID.
	 * This is a read-only type of Object used mainly by the Dependency Routines
	 * since this gets alot of infomation.
	 *
	 * @param anDbCon
	 * @param abLoadBlobs - when loading these is it necessary to load the BLOBs ?
	 * @param alJobId
	 *
	 * @return ArrayList opdata
	 * @throws SQLException
	 */
	public static ArrayList getAllOpDataList(DbConnection anDbCon, long alJobId, boolean abLoadBlobs) throws SQLException {
		// One OpData per task, in the order readAllTasks returns them. Relation data is filled
		// only for tasks with input type 4.
		OpData oOpData = null;

		TaskModelRO		oTaskRO	= null;
		ArrayList 		afOut 	= new ArrayList();
		ArrayList		afTask	= TaskFactory.getAllTasks(anDbCon,alJobId,abLoadBlobs);

		for(int i=0;i<afTask.size();i++) {
			oTaskRO	= (TaskModelRO) afTask.get(i);

			oOpData = new OpData(oTaskRO);
			TaskFactory.setOpRelData(anDbCon,oOpData);
			afOut.add(oOpData);
		}

		return afOut;
	}

	/**
	 * This method returns a list of SOME tasks OpData for the given Job ID.
	 * This is a read-only type of Object used mainly by the Dependency Routines
	 * since this gets alot of infomation.
	 *
	 * @param anDbCon
	 * @param abLoadBlobs - we often load without blobs since size can consume
	 * memory ?
	 * @param alJobId
	 * @param afTaskId - a list of tasks you want OpData for
	 *
	 * @return ArrayList opdata
	 * @throws SQLException
	 */
	public static ArrayList getOpDataList(DbConnection anDbCon, long alJobId, LinkedList afTaskId, boolean abLoadBlobs) throws SQLException {
		OpData 			oOpData		= null;
		ArrayList 		afOut 		= new ArrayList();
		TaskModelRO			oTaskRO		= null;
		Iterator		it	= afTaskId.iterator();
		long			lTaskId	= -1;

		while(it.hasNext()) {

			// Elements must be Long. Any other type throws ClassCastException and a null element
			// throws NullPointerException. Each id costs its own task read plus relation queries.
			lTaskId = ((Long) it.next()).longValue();
			oTaskRO = TaskFactory.getTask(anDbCon, alJobId, lTaskId, abLoadBlobs);

			oOpData = new OpData(oTaskRO);
			TaskFactory.setOpRelData(anDbCon,oOpData);
			afOut.add(oOpData);
		}

		return afOut;
	}

	/**
	 * This methods gets all of the operator relation information for
	 * a single task.
	 *
	 * @param anDbCon
	 * @param alTaskId
	 *
	 * @return OpData
	 * @throws SQLException
	 */
	public static OpData getOpData(DbConnection anDbCon, long alJobId, long alTaskId, boolean abLoadBlobs) throws SQLException {
		OpData 		oOpData		= null;
		TaskModelRO		oTaskRO 	= TaskFactory.getTask(anDbCon, alJobId, alTaskId, abLoadBlobs);

		oOpData = new OpData(oTaskRO);
		TaskFactory.setOpRelData(anDbCon,oOpData);
		return oOpData;
	}

	/**
	 * This methods sets all of the input information for a single task.
	 * The input information tells us whether the task is a BACKUP task
	 * and what tasks to run in order to get to the inputs for this task.
	 *
	 * @param anDbCon
	 * @param aoOpData
	 * @throws SQLException
	 */
	private static void readOpRelData(DbConnection anDbCon, OpData aoOpData) throws SQLException {
		// Each TASKBEAN_REL row where this task is idopin becomes one OpRelData, whatever its dep
		// value. The other task's id comes from idopout.
		int iDep = -1;
		long lOpIn = -1;
		Statement 	stmt			= null;
		ResultSet 	rset 			= null;

		PreparedStatement   oTxtPstmt = null;
		ResultSet			oTxtRSet = null;
		List				afTextIn = null;
		List				afTextOut = null;

		long 	lJobId = aoOpData.getTaskModelRO().getJobId();
		long 	lId = aoOpData.getTaskModelRO().getId();
		StringBuffer sbQuery = new StringBuffer();

		sbQuery.append("SELECT ");
		sbQuery.append(	"idopout"		+ ", ");
		sbQuery.append(	"dep"			);

		sbQuery.append(" FROM " + Schema.TASKBEAN_REL);
		sbQuery.append(" WHERE "+ "idwb"+ "=" + lJobId);
		sbQuery.append(" AND "  + "idopin"+ "=" + lId);

		try {
			stmt = anDbCon.getJdbcConnection().createStatement();
			rset = stmt.executeQuery(sbQuery.toString());
			while (rset.next())  {

				iDep = rset.getInt("dep".toUpperCase());
				lOpIn = rset.getLong("idopout".toUpperCase());
				afTextIn = null;
				afTextOut = null;
				switch(iDep)
				{
					// text match dependency: load the in/out property names
					case 3:
					{
						// Prepared lazily, only when a dep-3 row appears, then reused for later
						// dep-3 rows. Job and task are fixed into the text; only idopout is bound.
						if(oTxtPstmt == null) {
							oTxtPstmt = anDbCon.getJdbcConnection().prepareStatement(
								"SELECT " +
							 		"inname"+ ", "+
							 		"outname"+
							 	" FROM " + Schema.TB_PROP_REL+
								" WHERE "+ "idwb" + "=" + lJobId +
								" AND "+ "idopin" + "=" + lId +
								" AND "+ "idopout" + "=?"
							 );

						}

						oTxtPstmt.setLong(1, lOpIn);
						// Reset for each dep-3 row so earlier names do not carry over. A row with
						// no property rows leaves both lists null, not empty.
						afTextIn = null;
						afTextOut = null;
						oTxtRSet = oTxtPstmt.executeQuery();
						// The two lists grow together, so the same index in each holds one in/out
						// name pair.
						while(oTxtRSet.next()) {
							if(afTextIn == null) {
								afTextIn = new ArrayList();
								afTextOut = new ArrayList();
							}
							afTextIn.add(oTxtRSet.getString("inname".toUpperCase()));
							afTextOut.add(oTxtRSet.getString("outname".toUpperCase()));
						}
						// Closed before the next executeQuery on the same prepared statement.
						oTxtRSet.close();
						break;
					}
				}
				aoOpData.addOpRelData(new OpRelData(lOpIn,iDep,afTextIn,afTextOut));
			}
		} finally {
			// Closing each statement also closes its open result set.
			if (stmt != null) {
				stmt.close();
			}
			if(oTxtPstmt != null) {
				oTxtPstmt.close();
			}
		}
	}

	/**
	 * Only input type 4 loads relation rows. Types 1 to 3 and any other value leave the OpData
	 * without them.
	 */
	private static void setOpRelData(DbConnection anDbCon, OpData aoOpData) throws SQLException {

		TaskModelRO oTask 	= aoOpData.getTaskModelRO();

		if(oTask.getInputType() == 4) {
			readOpRelData(anDbCon, aoOpData);
		} else  if(       oTask.getInputType() == 3
				       || oTask.getInputType() == 1
                       || oTask.getInputType() == 2) {

		}

	}
}
