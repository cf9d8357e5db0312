package dranovel.jobserver.core.flow.dba;

import java.sql.SQLException;
import java.util.Date;

import dranovel.common.db.DbConnection;

/**
 * Checks a job's three dependency rules (null or unknown names are skipped) against a run date,
 * the way DependRuleImp.isJobSchedulingAllowed does: the rule must be in state 1 and the date
 * strictly inside its window.
 */
public class DependencyRuleMatchReader {

	private DbConnection _oDbCon = null;
	private Date _dtRun = null;
	private String[] _arRules = null;

	public DependencyRuleMatchReader(DbConnection oDbCon, Date dtRun, String stRule1, String stRule2, String stRule3) {
		_oDbCon = oDbCon;
		_dtRun = dtRun;
		_arRules = new String[] {stRule1, stRule2, stRule3};
	}

	/**
	 * Returns null when no rule suspends the run, else the reason for each rule that does.
	 */
	public String isSuspended() throws SQLException {
		DependencyRuleReader oReader = new DependencyRuleReader(_oDbCon);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < _arRules.length; i++) {
			if (_arRules[i] == null)
				continue;
			DepRuleModel oRule = oReader.read(_arRules[i]);
			if (oRule == null)
				continue;
			String stWhy = null;
			if (oRule.tState != 1)
				stWhy = " is suspended";
			else if ((oRule.dtStart != null && oRule.dtStart.getTime() >= _dtRun.getTime())
					|| (oRule.dtEnd != null && oRule.dtEnd.getTime() <= _dtRun.getTime()))
				stWhy = " does not allow this date";
			if (stWhy != null) {
				if (sb.length() > 0)
					sb.append("; ");
				sb.append("Dependency rule ").append(oRule.stName).append(stWhy);
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}
}
