package dranovel.jobserver.core.flow.dba;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.util.Schema;

/**
 * Reads the date rows of one job and splits them by tRecType: no type gives custom dates (as
 * CustomDateUpdate writes them), 3 include dates, 4/5/6 the ranges SupSchedUpdate writes. A kind
 * without rows stays null, and so does the container when the job has no such rows at all, since
 * the rules take a non-null list as configured.
 */
public class DateReader implements DbAction {

	private static final String _stDateTableName = Schema.JOBDATE;
	private DbConnection _oDbCon = null;
	private long _lJobId = -1L;
	private ArrayList _arCustom = null;
	private SupSchedContainer _oSupSched = null;

	public DateReader(long lJobId, DbConnection oDbCon) {
		_lJobId = lJobId;
		_oDbCon = oDbCon;
	}

	/**
	 * Rows come in schedule date order, which CustomSchedRule relies on.
	 */
	public void execute() throws SQLException {
		ArrayList arInDate = null;
		ArrayList arExDateRange = null;
		ArrayList arExTimeRange = null;
		ArrayList arIncludeTimes = null;
		_arCustom = null;
		_oSupSched = null;

		PreparedStatement oStmt = null;
		ResultSet oRs = null;
		try {
			oStmt = _oDbCon.getJdbcConnection().prepareStatement("SELECT idRec, dtSched, dtEffPrior, dtEff, dtExpire, tRecType, tDaysWeek FROM "
					+ _stDateTableName + " WHERE idJob=? ORDER BY dtSched, idRec");
			oStmt.setLong(1, _lJobId);
			oRs = oStmt.executeQuery();
			while (oRs.next()) {
				long lDateId = oRs.getLong(1);
				Timestamp dtSched = oRs.getTimestamp(2);
				int iType = oRs.getInt(6);
				if (iType == 0) {
					CustomDateModel oDate = new CustomDateModel(_lJobId, lDateId, dtSched);
					oDate.setEffPrior(oRs.getTimestamp(3));
					oDate.setEff(oRs.getTimestamp(4));
					oDate.setExpireDate(oRs.getTimestamp(5));
					if (_arCustom == null)
						_arCustom = new ArrayList();
					_arCustom.add(oDate);
				} else if (iType == 3) {
					DateSchedModel oDate = new DateSchedModel(_lJobId, lDateId, dtSched);
					if (arInDate == null)
						arInDate = new ArrayList();
					arInDate.add(oDate);
				} else if (iType >= DateRangeModel.EXCLUDE_DATE_RANGE && iType <= DateRangeModel.INCLUDE_TIME) {
					DateRangeModel oRange = new DateRangeModel(_lJobId, lDateId, dtSched, oRs.getTimestamp(5));
					oRange.setType(iType);
					int iDays = oRs.getInt(7);
					if (iDays > 0)
						oRange.setDayWeekType(iDays);
					if (iType == DateRangeModel.EXCLUDE_DATE_RANGE) {
						if (arExDateRange == null)
							arExDateRange = new ArrayList();
						arExDateRange.add(oRange);
					} else if (iType == DateRangeModel.EXCLUDE_TIME_RANGE) {
						if (arExTimeRange == null)
							arExTimeRange = new ArrayList();
						arExTimeRange.add(oRange);
					} else {
						if (arIncludeTimes == null)
							arIncludeTimes = new ArrayList();
						arIncludeTimes.add(oRange);
					}
				}
			}
		} finally {
			if (oRs != null)
				oRs.close();
			if (oStmt != null)
				oStmt.close();
		}

		if (arInDate != null || arExDateRange != null || arExTimeRange != null || arIncludeTimes != null)
			_oSupSched = new SupSchedContainer(null, arInDate, arExDateRange, arExTimeRange, arIncludeTimes);
	}

	public ArrayList getCustomDateModel() {
		return _arCustom;
	}

	public SupSchedContainer getSupSchedContainer() {
		return _oSupSched;
	}
}
