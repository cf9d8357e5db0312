package dranovel.jobserver.core.flow.dba;

import java.io.Serializable;
import java.util.Date;

/**
 * Single include or exclude date of a job. _iType is the stored record type, 3 for an include
 * date.
 */
public class DateSchedModel implements Serializable {

	private long _lDateId = -1L;
	private long _lJobId = -1L;
	int _iType = 3;
	private Date _dtSched = null;
	private boolean _bDeleteDate = false;

	/**
	 * Delete marker that carries only the ids.
	 */
	public DateSchedModel(long lJobId, long lDateId) {
		_lJobId = lJobId;
		_lDateId = lDateId;
		_bDeleteDate = true;
	}

	public DateSchedModel(long lJobId, long lDateId, Date dtSched) {
		_lJobId = lJobId;
		_lDateId = lDateId;
		_dtSched = dtSched;
	}

	/**
	 * New date: an int second argument picks this constructor, a long the one above.
	 */
	public DateSchedModel(long lJobId, int iType, Date dtSched) {
		_lJobId = lJobId;
		_iType = iType;
		_dtSched = dtSched;
	}

	public long getDateId() {
		return _lDateId;
	}

	void setDateId(long lDateId) {
		_lDateId = lDateId;
	}

	public Date getScheduleDate() {
		return _dtSched;
	}

	public int getType() {
		return _iType;
	}

	boolean isDateToDelete() {
		return _bDeleteDate;
	}
}
