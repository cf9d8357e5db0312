/*
 * Time entry field that shows and parses times as "hh:mm:ss a", with a clock icon, and can accept
 * an empty entry as valid.
 */
package dranovel.jobserver.webapp.common;

import echopoint.TimeField;

import java.text.SimpleDateFormat;

import nextapp.echo.HttpImageReference;

/**
 * This component extends the functionality of TimeField
 */
public class MyTimeSecField extends TimeField {

  private boolean _bAllowEmpty = false;

  public MyTimeSecField() {
    super();
    setColumns(8);
    setDropDownIcon(new HttpImageReference("images/clock.gif", 15, 16));
    setDateFormat(new SimpleDateFormat("hh:mm:ss a"));
  }

  public MyTimeSecField(String sTime) {
    super(sTime);
    setColumns(8);
    setDropDownIcon(new HttpImageReference("images/clock.gif", 15, 16));
    setDateFormat(new SimpleDateFormat("hh:mm:ss a"));
  }

  /**
   * Runs the single-argument constructor first, so its default of 8 columns is replaced by
   * iColumns.
   */
  public MyTimeSecField(String sTime, int iColumns) {
    this(sTime);
    setColumns(iColumns);
  }

  /**
   * Read only by isValidDateTime.
   */
  public void setAllowEmpty(boolean b) {
    _bAllowEmpty = b;
  }

  @Override
  public boolean isValidDateTime() {

    // With empty entries allowed, null or whitespace-only text is valid. Otherwise the superclass
    // decides.
    if (_bAllowEmpty
        && (getText() == null || getText().trim().equals(""))) {
      return true;
    }

    return super.isValidDateTime();

  }

}
