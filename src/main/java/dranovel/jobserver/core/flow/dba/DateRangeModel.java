/*
 * Holds one date or time range attached to a job: a range type, a day-of-week type, start and end
 * dates, ids and a delete flag. Instances are mutable and serializable. clone copies the Dates,
 * and compareTo sorts ranges by day-of-week type and then by start time.
 */
package dranovel.jobserver.core.flow.dba;

import java.io.Serializable;
import java.util.Date;

public class DateRangeModel implements Serializable, Cloneable, Comparable{

  //range type
  public static final int EXCLUDE_DATE_RANGE = 4;
  /**
   * Range type values for _iType; EXCLUDE_DATE_RANGE is the default.
   */
  public static final int EXCLUDE_TIME_RANGE = 5;
  public static final int INCLUDE_TIME = 6;

  //day of week
  public static final int ALL_DAYS_WK = 1;
  /**
   * Day-of-week type values for _iDayType, with ALL_DAYS_WK as the default; compareTo orders
   * ranges by these numbers.
   */
  public static final int M_F_WK = 2;
  public static final int M_SAT_DAYS_WK = 3;
  public static final int SUN_SAT_DAYS_WK = 4;
  public static final int M_DAYS_WK = 5;
  public static final int T_DAYS_WK = 6;
  public static final int W_DAYS_WK = 7;
  public static final int TH_DAYS_WK = 8;
  public static final int F_DAYS_WK = 9;
  public static final int SAT_DAYS_WK = 10;
  public static final int SUN_DAYS_WK = 11;

  

  private int _iDayType = ALL_DAYS_WK;
  private long _lDateId = -1L;
  private long _lJobId = -1L;
  private int _iType = EXCLUDE_DATE_RANGE;
  private Date _dtStart = null;
  private Date _dtEnd = null;
  private boolean _bDeleteDate = false;

  /**
   * Copies the start and end Dates so edits to them in the copy do not reach this range; every
   * other field is copied by value.
   */
  public Object clone() throws CloneNotSupportedException {
    DateRangeModel d = null;
    d = (DateRangeModel) super.clone();
    if (_dtStart != null) {
      d._dtStart = (Date) _dtStart.clone();
    }
    if (_dtEnd != null) {
      d._dtEnd = (Date) _dtEnd.clone();
    }

    return d;
  }

  /**
   * Builds a delete request: only the ids are set and the delete flag is raised.
   */
  public DateRangeModel(long lJobId, long lDateId) {
    _lDateId = lDateId;
    _lJobId = lJobId;
    _bDeleteDate = true;
  }

  /**
   * Null dates stay null, and the type keeps its default EXCLUDE_DATE_RANGE.
   */
  public DateRangeModel(long lJobId, long lDateId, Date dtStart, Date dtEnd) {
    _lDateId = lDateId;
    _lJobId = lJobId;
    if (dtStart != null) {
      _dtStart = dtStart;
    } else {
      _dtStart = null;
    }
    if (dtEnd != null) {
      _dtEnd = dtEnd;
    } else {
      _dtEnd = null;
    }
  }

  public DateRangeModel(long lJobId, long lDateId, Date dtStart) {
    _lDateId = lDateId;
    _lJobId = lJobId;
    if (dtStart != null) {
      _dtStart = dtStart;
    } else {
      _dtStart = null;
    }
  }

  /**
   * Which overload runs depends on the second argument's static type. An int picks this type
   * constructor and a long picks the date-id one, so passing a long variable sets the id, not the
   * type. Here the date id stays -1.
   */
  public DateRangeModel(long lJobId, int iType, Date dtStart, Date dtEnd) {
    _lJobId = lJobId;
    if (dtStart != null) {
      _dtStart = dtStart;
    } else {
      _dtStart = null;
    }
    if (dtEnd != null) {
      _dtEnd = dtEnd;
    } else {
      _dtEnd = null;
    }
    _iType = iType;
  }

  public DateRangeModel(long lJobId, int iType, Date dtStart) {
    _lJobId = lJobId;
    if (dtStart != null) {
      _dtStart = dtStart;
    } else {
      _dtStart = null;
    }
    _iType = iType;
  }

  DateRangeModel() {
  }

  public int getDayWeekType() {
    return _iDayType;
  }

  public void setDayWeekType(int iDayWeekType) {
    _iDayType = iDayWeekType;
  }

  public int getType() {
    return _iType;
  }

  public void setType(int iType) {
    _iType = iType;
  }

  public long getDateId() {
    return _lDateId;
  }

  public long getJobId() {
    return _lJobId;
  }

  public Date getStartDate() {
    return _dtStart;
  }

  public Date getEndDate() {
    return _dtEnd;
  }

  boolean isDateToDelete() {
    return _bDeleteDate;
  }

  void setDeleteDate() {
    _bDeleteDate = true;
  }

  void setJobId(long lJobId) {
    _lJobId = lJobId;
  }

  void setDateId(long lDateId) {
    _lDateId = lDateId;
  }

  public void setStartDate(Date dtScheduleDate) {
    if (dtScheduleDate == null) {
      _dtStart = null;
    } else {
      _dtStart = dtScheduleDate;
    }
  }

  public void setEndDate(Date dtScheduleDate) {
    if (dtScheduleDate == null) {
      _dtEnd = null;
    } else {
      _dtEnd = dtScheduleDate;
    }
  }

  /**
   * For equal day types the start times are compared in milliseconds; otherwise the lower day type
   * comes first, so type 2 sorts before type 5 whatever the dates. Both start dates must be set,
   * and obj must be a DateRangeModel.
   */
  public int compareTo(Object obj) {
    DateRangeModel dateRange = (DateRangeModel)obj;
    if(this.getDayWeekType() == dateRange.getDayWeekType()){
      if(this.getStartDate().getTime() == dateRange.getStartDate().getTime()){
        return 0;
      }
      else  if(this.getStartDate().getTime() < dateRange.getStartDate().getTime()){
        return -1;
      }
      else{
        return 1;
      }
    }
    else if(this.getDayWeekType() < dateRange.getDayWeekType()){
      return -1;
    }
    else{
      return 1;
    }
  }
}
