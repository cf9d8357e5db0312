/*
 * Loads the task rows of one job from the task table and wraps each in a read-only TaskModelRO,
 * either as a list ordered by iBeanSeq or as a single task picked by id. Each read method sets the
 * shared mode fields (list or single, basic or full, job and task id) and then calls reader(),
 * which builds the query, walks the result set and leaves its result in _oList or _oTaskModel. In
 * full mode, rows whose tBlob is 2 also get their stored state loaded through BlobUtil. Because
 * every call overwrites these fields, one instance serves one read at a time.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.EpochWrapper;
import dranovel.jobserver.util.Schema;

public class TaskReader {

	private final String _stTaskTableName = Schema.TASKBEAN;
	private boolean _bGetList = false;
	private boolean _bBasic = false;
	/**
	 * Chooses how blob state is loaded in full mode: false stores a bean in oStateBean, true
	 * stores a char array in oStateBeanCharArray.
	 */
	private boolean _bReadInputBeanAsArray = false;
	private DbConnection _oDbCon;
	private ArrayList _oList = null;
	private TaskModelRO _oTaskModel = null;
	private TaskModelBasicRO _oTaskModelBasic = null;
	private long _lTaskId = -1;
	private long _lJobId=-1;
	/**
	 * Effective date passed to BlobUtil; when null, the first blob read sets it to the current
	 * time, and that same instant is then kept for later rows and later calls on this instance.
	 */
	private Calendar _calEff=null;

	// Prevent default construction
	private TaskReader() {

	}
	
	TaskReader(DbConnection oDbCon) {

		_oDbCon = oDbCon;

	}
	
	TaskReader(DbConnection oDbCon,Calendar calEff) {

		_oDbCon = oDbCon;
		_calEff=calEff;

	}
	
	TaskReader(DbConnection oDbCon,boolean bReadInputBeanAsArray) {

		_oDbCon = oDbCon;
		_bReadInputBeanAsArray= bReadInputBeanAsArray;

	}

	TaskReader(DbConnection oDbCon,boolean bReadInputBeanAsArray,Calendar calEff) {

		_oDbCon = oDbCon;
		_bReadInputBeanAsArray= bReadInputBeanAsArray;
		_calEff=calEff;

	}
	
	//Reads all Task
	ArrayList readAllTasks(long lJobId) throws SQLException {

		// List mode: reader() adds every row of the job to _oList, in iBeanSeq order.
		_bGetList = true;
		_bBasic = false;
		_lJobId=lJobId;
		reader();
		return _oList;
	}

	//Reads all Task without inputbean
	ArrayList readAllTasksBasic(long lJobId)
			throws SQLException {

		_bGetList = true;
		_bBasic = true;
		_lJobId=lJobId;
		reader();
		return _oList;
	}

	// Reads one task
		TaskModelRO readTask(long lJobId,long lTaskId) throws SQLException {

			// Single mode: the query also filters on the task id, so the result is null when no
			// row matches.
			_bGetList = false;
			_bBasic = false;
			_lTaskId = lTaskId;
			_lJobId=lJobId;
			reader();
			return _oTaskModel;
		}
		
		
		//Read one Task without inputbean
		TaskModelRO readTaskBasic(long lJobId,long lTaskId) throws SQLException {

			_bGetList = false;
			_bBasic = true;
			_lTaskId = lTaskId;
			_lJobId=lJobId;
			reader();
			return _oTaskModel;
		}
	

	private void reader() throws SQLException {

		Statement oStatement = null;
		// Reset before every query so a call that finds no rows does not return the previous
		// call's result.
		_oList = new ArrayList();
		_oTaskModel=null;
		_oTaskModelBasic=null;
		StringBuffer oSQLstringBuff = null;

		oSQLstringBuff = new StringBuffer();
		oSQLstringBuff.append("SELECT ");
		oSQLstringBuff
				.append("idJob, iBeanSeq, id, stName, stJarName, tBlob, stDescr, stType, bEnabled, bUseMuleApi, tInputType, tErrordep, tIOSave, stEndpoints, stHtmlInject, tThreadJoin");
		oSQLstringBuff.append(" FROM " + _stTaskTableName);
		oSQLstringBuff.append(" WHERE idJob="+_lJobId);
		// The single-task query needs no ORDER BY because at most the one matching id is wanted.
		if(!_bGetList)
		{
			oSQLstringBuff.append(" AND id = "+_lTaskId);
		}
		else
		{
		oSQLstringBuff.append(" ORDER BY iBeanSeq");

		}
		ResultSet oRS = null;

		TaskModelRaw oRaw = null;

		try {

			oStatement = _oDbCon.getJdbcConnection().createStatement();
			oRS = oStatement.executeQuery(oSQLstringBuff.toString());
			oRaw = null;
			int iStageLast;
			int iRS = 1;

			while (oRS.next()) {

				iStageLast = 0;

				oRaw = new TaskModelRaw();
				// Column labels are looked up in upper case, e.g. "stName" becomes "STNAME".
				oRaw.lTaskId = oRS.getLong("id".toUpperCase());
				oRaw.lJobId = oRS.getLong("idJob".toUpperCase());
				oRaw.stTaskName = oRS.getString("stName".toUpperCase());
				oRaw.stTaskType = oRS.getString("stType".toUpperCase());
				oRaw.stJarName = oRS.getString("stJarName".toUpperCase());
				oRaw.iEnabled = oRS.getInt("bEnabled".toUpperCase());
				oRaw.iUseMuleApi = oRS.getInt("bUseMuleApi".toUpperCase());
				oRaw.stDescription = oRS.getString("stDescr".toUpperCase());
				oRaw.iInputType = oRS.getInt("tInputType".toUpperCase());
				oRaw.iErrorDep = oRS.getInt("tErrordep".toUpperCase());
				oRaw.iTaskSeq = oRS.getInt("iBeanSeq".toUpperCase());
				oRaw.iIOSave = oRS.getInt("tIOSave".toUpperCase());
				oRaw.tBlob = oRS.getInt("tBlob".toUpperCase());
				oRaw.stMuleEndpoints = oRS.getString("stEndpoints".toUpperCase());
				oRaw.stHtmlInject = oRS.getString("stHtmlInject".toUpperCase());
                oRaw.tThreadJoin=oRS.getInt("tThreadJoin".toUpperCase());
				
				if(!_bBasic)
				{
			
					//Read Blob
					if(oRaw.tBlob==2)
					{
						if(!_bReadInputBeanAsArray)
						{
							try {
								if(_calEff==null){
									_calEff=Calendar.getInstance();
								}
								EpochWrapper oEpochWrapper=new EpochWrapper();
								// The EpochWrapper is filled by BlobUtil and then kept on the raw
								// model as its epoch information.
								oRaw.oStateBean = BlobUtil.readJavaBean(oRaw.lJobId,oRaw.lTaskId,oRaw.stTaskType,oRaw.stJarName,_calEff,oEpochWrapper);
								oRaw.oEpochInfo = oEpochWrapper; 
							} catch (Exception e) {
								SysLog.getInstance().logError(
										"Can't find/read tasklet blob for job id="+oRaw.lJobId, e);
								// Any failure, including a runtime one, is logged with its cause
								// and then reported to the caller as an SQLException carrying only
								// the job id.
								throw new SQLException(
										"Can't find/read tasklet blob for job id="+oRaw.lJobId);
							} 
						}else 
						{
							try {
								if(_calEff==null){
									_calEff=Calendar.getInstance();
								}
								EpochWrapper oEpochWrapper=new EpochWrapper();
								oRaw.oStateBeanCharArray= BlobUtil.writeJavaBeanToArray(oRaw.lJobId,oRaw.lTaskId,oRaw.stTaskType,oRaw.stJarName,_calEff,oEpochWrapper);
								oRaw.oEpochInfo = oEpochWrapper; 
							} catch (Exception e) {
								SysLog.getInstance().logError(
										"Can't find/read tasklet blob for job id="+oRaw.lJobId, e);
								throw new SQLException(
										"Can't find/read tasklet blob for job id="+oRaw.lJobId);
							} 
						}
								
					}
				}
						
				// In list mode this ends up as the last row read; in single mode it is the matched
				// task.
				_oTaskModel = new TaskModelRO(oRaw);

				if (_bGetList)
	    		{
	    			 _oList.add(_oTaskModel);    
	    		}

			}

		} finally {
			
			if(oStatement!=null)
			{
				 // Closing the Statement also closes its ResultSet under JDBC rules, even when
				 // reading a row or a blob has thrown.
				 oStatement.close();
			}
		}

	}
}
