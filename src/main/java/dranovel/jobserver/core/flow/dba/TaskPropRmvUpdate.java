/*
 * Deletes chosen property mappings for one input/output task pair of a job from TB_PROP_REL. It
 * runs one DELETE per index of the paired in/out lists. A null out-name widens that DELETE to
 * every mapping of the in-name for the pair. A non-null out-name limits it to the exact pair.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

public class TaskPropRmvUpdate implements DbAction {
		private DbConnection _oDbCon = null;
		private long _lInputTaskId = -1;
		private long _lJobId = -1;
		private StringBuffer _sbQuery = new StringBuffer();
		private long _lOutTaskId = -1;  
		private List _oOutList = null;
		private List _oInList = null;   

		public TaskPropRmvUpdate(DbConnection oDbCon, long lJobId,long lTaskId, long lOutTaskId,List oInList, List oOutList ) {
			super();
			_oDbCon = oDbCon;
			_lInputTaskId = lTaskId;
			_lJobId = lJobId;
			_lOutTaskId = lOutTaskId;	
			_oInList = oInList;
			_oOutList = oOutList;		
		}
		private  TaskPropRmvUpdate() {
			
		}

		/* (non-Javadoc)
		 * @see DbAction#execute()
		 */
		@Override
		public void execute() throws SQLException {
			//remove property mappings from tb_prop_rel
			Connection oConn = _oDbCon.getJdbcConnection();
			// The query is rebuilt on each pass because its shape depends on whether the out-name
			// is null. _oOutList must be at least as long as _oInList.
			for (int i=0;i<_oInList.size();i++) {
				_sbQuery.setLength(0);
				String stProp = (String) _oInList.get(i);
				String stOut  = (String) _oOutList.get(i);
				_sbQuery.append("DELETE FROM "+Schema.TB_PROP_REL);
				_sbQuery.append(" WHERE idwb="+_lJobId);
				_sbQuery.append(" AND idopin="+_lInputTaskId);
				_sbQuery.append(" AND idopout="+_lOutTaskId);
				//expand where
				_sbQuery.append(" AND inname=?");
				// Example: in "a" with out null deletes every row for the pair with inname 'a'.
				// Out "x" deletes only the row (a, x).
				if (stOut!=null) {
					_sbQuery.append(" AND outname=?");
				}
				// Prepared for each index and closed before the next one, so deletes that already
				// ran stay done if a later one fails.
				PreparedStatement oStmt = oConn.prepareStatement(_sbQuery.toString());
				try {
					// String.valueOf makes a null in-name match the text "null", the same value
					// TaskPropAddUpdate stores for it.
					oStmt.setString(1, String.valueOf(stProp));
					if (stOut!=null) {
						oStmt.setString(2, stOut);
					}
					oStmt.execute();
				} finally {
					oStmt.close();
				}
			}

		}
}
