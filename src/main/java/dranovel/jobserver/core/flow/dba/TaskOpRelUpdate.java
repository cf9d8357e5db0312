/*
 * Changes the dependency type on one link between two tasks of a job in TASKBEAN_REL. For mapping
 * types that take no custom properties, it also drops that link's rows in TB_PROP_REL. The
 * constructor only stores ids. execute builds the SQL text from them and runs it on a single
 * Statement that is closed in finally.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.SQLException;
import java.sql.Statement;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

public class TaskOpRelUpdate implements DbAction {
		private DbConnection _oDbCon = null;
		private long _lInputTaskId = -1;
		private long _lJobId = -1;
		private StringBuffer _sbQuery = new StringBuffer();
		private Statement _oStmt = null;
		private long _lOutTaskId = -1;
		/**
		 * The default of 2 matters only for the private constructor. The public one always
		 * overwrites it.
		 */
		private int _iMappingType = 2;  

		public TaskOpRelUpdate(DbConnection oDbCon, long lJobId,long lTaskId, long lInTaskId, int iMappingType ) {
			super();
			_oDbCon = oDbCon;
			_lInputTaskId = lTaskId;
			_lJobId = lJobId;
			// lTaskId becomes the idopin match and lInTaskId the idopout match.
			_lOutTaskId = lInTaskId;
			_iMappingType=iMappingType;
		}
		private  TaskOpRelUpdate() {
		}
		
		/* (non-Javadoc)
		 * @see DbAction#execute()
		 */
		@Override
		public void execute() throws SQLException {
			// Created before the try, so if creation fails there is nothing to close.
			_oStmt = _oDbCon.getJdbcConnection().createStatement();
			try {
			//1 - update taskbean_rel
			_sbQuery.setLength(0);
			_sbQuery.append("UPDATE "+Schema.TASKBEAN_REL);
			//update dep
			_sbQuery.append(" SET dep="+_iMappingType);
			//where
			_sbQuery.append(" WHERE idwb="+_lJobId+" AND "+"idopin="+_lInputTaskId);
			_sbQuery.append(" AND idopout="+_lOutTaskId);
			// An UPDATE that matches no link changes zero rows without raising an error, and step
			// 2 still runs.
			_oStmt.execute(_sbQuery.toString());
			//2 - handle tb_prop delete, if dependency type is before all or none standard
			_sbQuery.setLength(0);
			// Type 1 or 2 deletes the pair's property mappings. Types 3 and 4 keep them; for
			// example, iMappingType 4 runs only the UPDATE.
			if (_iMappingType==TaskModelRaw.INPUT_FROM_NONE || _iMappingType==TaskModelRaw.INPUT_FROM_BEFORE_STANDARD) {
				_sbQuery.append("DELETE FROM "+Schema.TB_PROP_REL);
				_sbQuery.append(" WHERE idwb="+_lJobId);
				_sbQuery.append(" AND idopin="+_lInputTaskId);
				_sbQuery.append(" AND idopout="+_lOutTaskId);
				_oStmt.execute(_sbQuery.toString());
			}
			} finally {
			_oStmt.close();
			}
		}
}
