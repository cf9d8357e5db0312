/*
 * Replaces every property mapping for one input/output task pair of a job. It first deletes all
 * TB_PROP_REL rows for the job, in-task and out-task, then inserts one row per index of the paired
 * lists. Unlike TaskPropAddUpdate, no entry is skipped and no value is converted, so a null name
 * is bound as SQL NULL. Two statements are used, both closed in nested finally blocks.
 */
package dranovel.jobserver.core.flow.dba;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

public class TaskPropRefreshUpdate implements DbAction {
		private DbConnection _oDbCon = null;
		private long _lInputTaskId = -1;
		private long _lJobId = -1;
		private StringBuffer _sbQuery = new StringBuffer();
		private long _lOutTaskId = -1;
		private List _oOutList = null;
		private List _oInList = null;
		
	
		public TaskPropRefreshUpdate(DbConnection oDbCon, long lJobId,long lTaskId, long lOutTaskId,List oInList, List oOutList ) {
			super();
			_oDbCon = oDbCon;
			_lInputTaskId = lTaskId;
			_lJobId = lJobId;
			_lOutTaskId = lOutTaskId;	
			_oInList = oInList;
			_oOutList = oOutList;
		}
		private  TaskPropRefreshUpdate() {
			
		}
		/* (non-Javadoc)
		 * @see DbAction#execute()
		 */
		@Override
		public void execute() throws SQLException {
			//replace the property mappings in tb_prop_rel; values are bound as given
			Statement oStmt=null;
			PreparedStatement oInsStmt=null;
			try {
				// A plain statement serves the delete, whose text is built only from the numeric
				// ids.
				oStmt = _oDbCon.getJdbcConnection().createStatement();		
				_sbQuery.setLength(0);
				//first cleanse all old values
				_sbQuery.append("DELETE FROM "+Schema.TB_PROP_REL);
				_sbQuery.append(" WHERE idwb="+_lJobId);
				_sbQuery.append(" AND idopin="+_lInputTaskId);
				_sbQuery.append(" AND idopout="+_lOutTaskId);
				// The delete runs first, so the pair ends up with exactly the listed mappings. An
				// empty in-list leaves the pair with none.
				oStmt.execute(_sbQuery.toString());
				_sbQuery.setLength(0);
				_sbQuery.append("INSERT INTO "+Schema.TB_PROP_REL);
				_sbQuery.append(" (idwb,idopin,idopout,inname,outname)");
				_sbQuery.append(" VALUES (?,?,?,?,?)");
				oInsStmt = _oDbCon.getJdbcConnection().prepareStatement(_sbQuery.toString());
				// _oOutList must be at least as long as _oInList, or get throws
				// IndexOutOfBoundsException.
				for (int i=0;i<_oInList.size();i++) {	
					String stProp = (String) _oInList.get(i);
					String stOut  = (String) _oOutList.get(i);
					oInsStmt.setLong(1, _lJobId);
					oInsStmt.setLong(2, _lInputTaskId);
					oInsStmt.setLong(3, _lOutTaskId);
					oInsStmt.setString(4, stProp);
					oInsStmt.setString(5, stOut);
					oInsStmt.execute();
				}
			} finally {
				// The nested finally closes the plain statement even if closing the prepared one
				// throws.
				try {
					if (oInsStmt!=null) { oInsStmt.close();}
				} finally {
					if (oStmt!=null) { oStmt.close();}
				}
			}

		}
}
