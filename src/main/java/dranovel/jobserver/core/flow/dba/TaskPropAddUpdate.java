/*
 * Inserts property mappings for one input/output task pair of a job into TB_PROP_REL. One row is
 * written per index, pairing the in-name and out-name at that position. One prepared statement is
 * rebound for each row and closed in finally. Rows already executed stay executed if a later row
 * fails.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

public class TaskPropAddUpdate implements DbAction {
		private DbConnection _oDbCon = null;
		private long _lInputTaskId = -1;
		private long _lJobId = -1;
		private StringBuffer _sbQuery = new StringBuffer();
		private long _lOutTaskId = -1;
		private List _oOutList = null;
		/**
		 * Paired with _oOutList by index. The out list must be at least as long, or get throws
		 * IndexOutOfBoundsException.
		 */
		private List _oInList = null;   

		private  TaskPropAddUpdate() {
			
		}
		
		public TaskPropAddUpdate(DbConnection oDbCon, long lJobId,long lTaskId, long lOutTaskId,List oInList, List oOutList ) {
			super();
			_oDbCon = oDbCon;
			_lInputTaskId = lTaskId;
			_lJobId = lJobId;
			_lOutTaskId = lOutTaskId;	
			_oInList = oInList;
			_oOutList = oOutList;
		}

		/* (non-Javadoc)
		 * @see DbAction#execute()
		 */
		@Override
		public void execute() throws SQLException {
			//insert property mappings into tb_prop_rel, skipping entries without an out property
			PreparedStatement oStmt=null;
			try {
				_sbQuery.setLength(0);
				_sbQuery.append("INSERT INTO "+Schema.TB_PROP_REL);
				_sbQuery.append(" (idwb,idopin,idopout,inname,outname)");
				_sbQuery.append(" VALUES (?,?,?,?,?)");
				oStmt = _oDbCon.getJdbcConnection().prepareStatement(_sbQuery.toString());
				// Example: in ["a","b"] with out [null,"x"] inserts only the row (b, x).
				for (int i=0;i<_oInList.size();i++) {
					String stProp = (String) _oInList.get(i);
					String stOut  = (String) _oOutList.get(i);
					if (stOut==null) {
						continue;
					}
					oStmt.setLong(1, _lJobId);
					oStmt.setLong(2, _lInputTaskId);
					oStmt.setLong(3, _lOutTaskId);
					// String.valueOf turns a null in-name into the text "null" rather than SQL
					// NULL.
					oStmt.setString(4, String.valueOf(stProp));
					oStmt.setString(5, stOut);
					oStmt.execute();
				}
			} finally {
				// Closed only if prepareStatement succeeded.
				if (oStmt!=null) { oStmt.close();}
			}

		}
}
