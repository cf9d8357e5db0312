/*
 * Exposes a CustomDateModel's fields through getters only. The view holds the model itself, so
 * later changes to it show through, and the Date getters return the model's own Date objects.
 */
package dranovel.jobserver.core.flow.dba;

import java.io.Serializable;
import java.util.Date;

public class CustomDateModelRO implements Serializable {

  CustomDateModel _oModel = null;

  private CustomDateModelRO() {
  }

  CustomDateModelRO(CustomDateModel oModel) {
    _oModel = oModel;
  }

  public long getDateId() {
    return _oModel._lDateId;
  }

  public long getJobId() {
    return _oModel._lJobId;
  }

  public Date getScheduleDate() {
    return _oModel._dtScheduleDate;
  }

  public Date getEff() {
    return _oModel._dtEff;
  }

  public Date getEffPrior() {
    return _oModel._dtEffPrior;
  }

  public Date getExpireDate() {
    return _oModel._dtExpireDate;
  }
}
