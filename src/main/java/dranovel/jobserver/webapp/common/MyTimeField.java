/*
 * Time entry field that shows and parses times as "hh:mm a" in eight columns, with a clock icon,
 * and can accept an empty entry as valid.
 */
package dranovel.jobserver.webapp.common;

import echopoint.TimeField;

import java.text.SimpleDateFormat;

import nextapp.echo.HttpImageReference;

/**
 * This component extends the functionality of TimeField
 */
public class MyTimeField extends TimeField {

  private boolean _bAllowEmpty = false;

  public MyTimeField() {
    super();
    setColumns(8);
    setDropDownIcon(new HttpImageReference("images/clock.gif", 15, 16));
    setDateFormat(new SimpleDateFormat("hh:mm a"));
  }

  public MyTimeField(String sTime) {
    super(sTime);
    setColumns(8);
    setDropDownIcon(new HttpImageReference("images/clock.gif", 15, 16));
    setDateFormat(new SimpleDateFormat("hh:mm a"));
  }

  /**
   * Read only by isValidDateTime.
   */
  public void setAllowEmpty(boolean b) {
    _bAllowEmpty = b;
  }

  @Override
  public boolean isValidDateTime() {

    // With empty entries allowed, null or whitespace-only text such as "  " is valid. Any other
    // text, and all text when empty entries are not allowed, goes to the superclass check.
    if (_bAllowEmpty
        && (getText() == null || getText().trim().equals(""))) {
      return true;
    }

    return super.isValidDateTime();

  }
}
