/*
 * Adds or removes output-bean links from one input task of a job to a list of other task ids.
 * execute picks the branch from the add flag stored at construction. The add branch inserts one
 * TASKBEAN_REL row per id. The remove branch hands the open statement to
 * TaskUtilSql.clearRangeOutputBeans. Each branch opens one Statement and closes it in finally.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

public class TaskOutBeanUpdate implements DbAction {
		private DbConnection _oDbCon = null;
		private long _lInputTaskId = -1;
		/**
		 * Raw list. Each element's toString() is spliced into the INSERT text as idopout, so
		 * elements must print as numbers; for example, a Long 42 gives "42".
		 */
		private ArrayList _arOutBeanTaskIds = null;
		private long _lJobId = -1;
		private StringBuffer _sbQuery = new StringBuffer();
		private Statement _oStmt = null;
		private boolean _bIsAdd = true;

		public TaskOutBeanUpdate(DbConnection oDbCon, long lJobId,long lInputTaskId, boolean bIsAdd, ArrayList arOutBeanTaskIds ) {
			super();
			_oDbCon = oDbCon;
			_lInputTaskId = lInputTaskId;
			_lJobId = lJobId;
			_bIsAdd = bIsAdd;
			_arOutBeanTaskIds = arOutBeanTaskIds ;			
		}
		private  TaskOutBeanUpdate() {
			
		}
		/* (non-Javadoc)
		 * @see DbAction#execute()
		 */
		@Override
		public void execute() throws SQLException {
			
			// A null list does nothing. An empty list still opens and closes a statement but
			// inserts no row.
			if (_arOutBeanTaskIds==null) {
				return;
			}
			
			if (_bIsAdd) {
				addOutBeans();
			} else {
				rmvOutBeans();
			} 
				
		}
		
		private void addOutBeans() throws SQLException {
			// One statement is reused for every insert. They run one at a time, so if one fails,
			// the rows inserted before it have already been executed on this connection.
			_oStmt = _oDbCon.getJdbcConnection().createStatement();
			try {
			Iterator itIds = _arOutBeanTaskIds.iterator();
			while (itIds.hasNext()) {
				_sbQuery.setLength(0);
				_sbQuery.append("INSERT INTO "+Schema.TASKBEAN_REL);
				// dep is not listed, so new rows take the table's default for that column.
				_sbQuery.append(" (idwb,idopin,idopout)");
				_sbQuery.append(" VALUES ("+_lJobId+","+_lInputTaskId);
				String stTaskId = itIds.next().toString();
				_sbQuery.append(","+stTaskId+" )");
				_oStmt.execute(_sbQuery.toString());
			}
			} finally {
				_oStmt.close();
			}
		}
		
		private void rmvOutBeans() throws SQLException {
			_oStmt = _oDbCon.getJdbcConnection().createStatement();
			try {
			// The open statement is passed in and closed here once the helper returns or throws.
			TaskUtilSql.clearRangeOutputBeans(_oStmt,_lJobId,_lInputTaskId,_arOutBeanTaskIds);
			} finally {
				_oStmt.close();
			}
		}
}
