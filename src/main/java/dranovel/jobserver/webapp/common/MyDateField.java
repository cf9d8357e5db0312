/*
 * Date entry field that shows and parses dates as "Jul 4, 2000" in ten columns, with a calendar
 * icon that opens the picker. Both constructors apply the same format, icon and picker styling.
 */
package dranovel.jobserver.webapp.common;

import echopoint.DateField;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import nextapp.echo.Color;
import nextapp.echo.Font;
import nextapp.echo.HttpImageReference;

/**
 * This component extends the functionality of a DateField, formatting dates as:
 * "Jul 4, 2000"
 */
public class MyDateField extends DateField {

  private boolean _bAllowEmpty = false;

  /**
   * Starts with empty text.
   */
  public MyDateField() {
    super("");
    setColumns(10);
    setDropDownIcon(new HttpImageReference("images/calendar.gif", 15, 16));
    setDateFormat(new SimpleDateFormat("MMM d, yyyy"));
    getDatePicker().setSelectedFont(new Font(Font.ARIAL, Font.PLAIN, 8));
    getDatePicker().setNavigationBackground(Color.LIGHTGRAY);
  }

  /**
   * Starts with the given calendar's date.
   */
  public MyDateField(Calendar cal) {
    super(cal);
    setColumns(10);
    setDropDownIcon(new HttpImageReference("images/calendar.gif", 15, 16));
    setDateFormat(new SimpleDateFormat("MMM d, yyyy"));
    getDatePicker().setSelectedFont(new Font(Font.ARIAL, Font.PLAIN, 8));
    getDatePicker().setNavigationBackground(Color.LIGHTGRAY);
  }

  /**
   * Stores the flag and clears the invalid-entry color.
   */
  public void setAllowEmpty(boolean b) {
    _bAllowEmpty = b;
    setInvalidColor(null);
  }
}
