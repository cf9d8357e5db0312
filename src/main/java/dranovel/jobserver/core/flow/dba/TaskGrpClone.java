/*
 * Copies every task, task relation and property mapping of a source job into a target job with
 * INSERT ... SELECT, then copies the source job's bean blobs. Task ids, relation ids and sequence
 * values are copied unchanged, so only the job id column differs between a source row and its
 * copy. The three inserts share one statement and run in order, and the blob copy starts only
 * after all three succeed.
 */
package dranovel.jobserver.core.flow.dba;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

/**
 * This is the db class responsible for cloning the entire workbook.
 */
public class TaskGrpClone implements DbAction {
	private final String _stTaskTable = Schema.TASKBEAN;
	private final String _stOpBeanTable = Schema.TASKBEAN_REL;
	private final String _stOpPropTable = Schema.TB_PROP_REL;
	private DbConnection _oDbCon = null;
	private long _lWbTargetId = -1;
	private long _lWbSrcId = -1;

	private TaskGrpClone() {}

	public TaskGrpClone(DbConnection anDbCon, long alWorkBookTargetId,long alWorkBookSrcID) {
		this._oDbCon = anDbCon;
		this._lWbTargetId  = alWorkBookTargetId;
		this._lWbSrcId = alWorkBookSrcID;
	}

	public void execute() throws SQLException {
		// The target id goes into each SELECT list as a quoted literal, while the source id is
		// used unquoted in each WHERE clause.
		String stWbIdTgt = "'"+_lWbTargetId+"'";
		String stWbIdSrc = "'"+_lWbSrcId+"'";
		StringBuffer sbQuery = null;
		Statement stmt = null;

		// clone the Task references
		try {
			stmt = this._oDbCon.getJdbcConnection().createStatement();
			sbQuery = new StringBuffer();
			sbQuery.append("INSERT INTO " + _stTaskTable);
			sbQuery.append(" (idJob,id,stType,stJarName,stName,stDescr,iBeanseq,tErrordep,tInputtype,tBlob,bEnabled,bUseMuleApi,tIOSave,stEndpoints,stHtmlInject,tthreadjoin)");
			// Column order in the SELECT matches the INSERT list, with the target id first so it
			// fills idJob.
			sbQuery.append(" SELECT " + stWbIdTgt + ",id,sttype,stJarName,stName,stDescr,ibeanseq,tErrordep,tInputtype,tBlob,bEnabled,bUseMuleApi,tIOSave,stEndpoints,stHtmlInject,tthreadjoin");
			sbQuery.append(" FROM " + _stTaskTable);
			sbQuery.append(" WHERE idJob=" + _lWbSrcId);
			stmt.execute(sbQuery.toString());

			// clone the op relations
			sbQuery.setLength(0);
			sbQuery.append("INSERT INTO " + _stOpBeanTable);
			sbQuery.append(" (idwb,idopin,idopout,dep)");
			// idopin and idopout keep the source task ids, which still name the copied tasks
			// because those ids were copied unchanged.
			sbQuery.append(" SELECT " + stWbIdTgt + ",idopin,idopout,dep");
			sbQuery.append(" FROM " + _stOpBeanTable);
			sbQuery.append(" WHERE idwb=" + _lWbSrcId);
			stmt.execute(sbQuery.toString());

			// clone the op properties
			sbQuery.setLength(0);
			sbQuery.append("INSERT INTO " + _stOpPropTable);
			sbQuery.append(" (idwb,idopin,idopout,inname,outname)");
			sbQuery.append(" SELECT " + stWbIdTgt + ",idopin,idopout,inname,outname");
			sbQuery.append(" FROM " + _stOpPropTable);
			sbQuery.append(" WHERE idwb=" + _lWbSrcId);
			stmt.execute(sbQuery.toString());

		}  finally {
			if (stmt != null) stmt.close();
		}

		try {
			BlobUtil.copyJavaBeanJob(_lWbSrcId, _lWbTargetId);
		} catch(IOException e) {
			// An IOException from the blob copy is rethrown as SQLException with the original
			// text; the table rows are already inserted by then.
			throw new SQLException(e.toString());
		}
	}

}
