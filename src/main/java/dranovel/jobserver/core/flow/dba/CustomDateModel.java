/*
 * Holds one custom schedule date of a job, with its effective dates, expiry and a delete flag, as
 * a mutable serializable record. A date id of -1 marks a record not yet stored, which
 * CustomDateUpdate inserts; a stored id is updated, or deleted when flagged. CustomDateModelRO
 * reads the package-private fields directly.
 */
package dranovel.jobserver.core.flow.dba;

import java.io.Serializable;
import java.util.Date;

import dranovel.jobserver.core.log.SysLog;

public class CustomDateModel implements Serializable, Cloneable {

  long _lDateId = -1L;
  Date _dtScheduleDate = null;
  Date _dtEffPrior = null;
  Date _dtEff = null;
  long _lJobId = -1L;
  private boolean _bDeleteDate = false;
  Date _dtExpireDate = null;

  /**
   * Copies each non-null Date so that changing a Date in the copy leaves this record untouched.
   */
  @Override
  public Object clone() {
    CustomDateModel d = null;
    try {
      d = (CustomDateModel) super.clone();
    } catch (CloneNotSupportedException e) {
      SysLog.getInstance().logError(e);
    }
    if (_dtScheduleDate != null) {
      d._dtScheduleDate = (Date) _dtScheduleDate.clone();
    }
    if (_dtEffPrior != null) {
      d._dtEffPrior = (Date) _dtEffPrior.clone();
    }
    if (_dtEff != null) {
      d._dtEff = (Date) _dtEff.clone();
    }
    if (_dtExpireDate != null) {
      d._dtExpireDate = (Date) _dtExpireDate.clone();
    }
    return d;
  }

  /**
   * Builds a delete request: only the ids are set and the delete flag is raised.
   */
  public CustomDateModel(long lJobId, long lDateId) {
    _lDateId = lDateId;
    _lJobId = lJobId;
    _bDeleteDate = true;
  }

  public CustomDateModel(long lJobId, long lDateId, Date dtScheduleDate) {
    _lDateId = lDateId;
    _lJobId = lJobId;
    if (dtScheduleDate != null) {
      _dtScheduleDate = dtScheduleDate;
    } else {
      _dtScheduleDate = null;
    }
  }

  /**
   * Leaves the date id at -1, so CustomDateUpdate inserts this record.
   */
  public CustomDateModel(long lJobId, Date dtScheduleDate) {
    _lJobId = lJobId;
    if (dtScheduleDate != null) {
      _dtScheduleDate = dtScheduleDate;
    } else {
      _dtScheduleDate = null;
    }
  }

  CustomDateModel() {

  }

  public long getDateId() {
    return _lDateId;
  }

  public long getJobId() {
    return _lJobId;
  }

  public Date getScheduleDate() {
    return _dtScheduleDate;
  }

  public Date getEffPrior() {
    return _dtEffPrior;
  }

  public Date getEff() {
    return _dtEff;
  }

  public Date getExpireDate() {
    return _dtExpireDate;
  }

  public void setExpireDate(Date dtExpire) {
    _dtExpireDate = dtExpire;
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

  public void setScheduleDate(Date dtScheduleDate) {
    _dtScheduleDate = dtScheduleDate;
  }

  public void setEff(Date dtEff) {
    _dtEff = dtEff;
  }

  public void setEffPrior(Date dtEffPrior) {
    _dtEffPrior = dtEffPrior;
  }

  /**
   * Sets the id back to -1 so the next CustomDateUpdate inserts this record under a fresh sequence
   * id instead of updating the old row.
   */
  public void resetForInsert() {
    _lDateId = -1;
  }
}
