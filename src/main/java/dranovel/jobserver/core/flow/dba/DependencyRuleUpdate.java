package dranovel.jobserver.core.flow.dba;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

/**
 * Updates a dependency rule by name. The state is always written, since every caller sets it
 * (DependRuleImp without bState); description, type and dates only when their flag is set, so a
 * null date with its flag clears the column.
 */
public class DependencyRuleUpdate implements DbAction {

	private final String _stTableName = Schema.DEPRULE;
	private DbConnection _oDbCon = null;
	private DepRuleModel _oModel = null;

	public DependencyRuleUpdate(DbConnection oDbCon, DepRuleModel oModel) {
		_oDbCon = oDbCon;
		_oModel = oModel;
	}

	public void execute() throws SQLException {
		StringBuffer sb = new StringBuffer("UPDATE " + _stTableName + " SET tState=?");
		if (_oModel.bDescr)
			sb.append(", stDescr=?");
		if (_oModel.bType)
			sb.append(", stType=?");
		if (_oModel.bStart)
			sb.append(", dtStart=?");
		if (_oModel.bEnd)
			sb.append(", dtEnd=?");
		sb.append(" WHERE stName=?");

		PreparedStatement oStmt = null;
		try {
			oStmt = _oDbCon.getJdbcConnection().prepareStatement(sb.toString());
			int i = 1;
			oStmt.setInt(i++, _oModel.tState);
			if (_oModel.bDescr)
				oStmt.setString(i++, _oModel.stDescr);
			if (_oModel.bType)
				oStmt.setString(i++, _oModel.stType);
			if (_oModel.bStart)
				DependencyRuleCreator.setDate(oStmt, i++, _oModel.dtStart);
			if (_oModel.bEnd)
				DependencyRuleCreator.setDate(oStmt, i++, _oModel.dtEnd);
			oStmt.setString(i, _oModel.stName);
			oStmt.executeUpdate();
		} finally {
			if (oStmt != null)
				oStmt.close();
		}
	}
}
