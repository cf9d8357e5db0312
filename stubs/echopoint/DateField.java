// Stand-in for the EchoPoint 1 class, written for this project.
package echopoint;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

import nextapp.echo.Color;
import nextapp.echo.ImageReference;
import nextapp.echo.TextField;

/**
 * A text field holding a date in its date format, with a drop-down calendar. Changing the format
 * rewrites a date already entered.
 */
public class DateField extends TextField {

    private final DatePicker datePicker = new DatePicker();
    private DateFormat dateFormat = DateFormat.getDateInstance();
    private Color invalidColor;
    private ImageReference dropDownIcon;

    public DateField(String text) {
        super(text);
    }

    public DateField(Calendar cal) {
        super("");
        if (cal != null) {
            setText(dateFormat.format(cal.getTime()));
        }
    }

    public void setDateFormat(DateFormat f) {
        String text = getText() == null ? "" : getText().trim();
        ParsePosition pos = new ParsePosition(0);
        Date d = dateFormat.parse(text, pos);
        dateFormat = f;
        if (d != null && pos.getIndex() == text.length()) {
            setText(f.format(d));
        }
    }

    public DatePicker getDatePicker() {
        return datePicker;
    }

    /** The text colour shown while the text is not a date (null: no marking). */
    public void setInvalidColor(Color c) {
        firePropertyChange("invalidColor", invalidColor, invalidColor = c);
    }

    public void setDropDownIcon(ImageReference icon) {
        firePropertyChange("dropDownIcon", dropDownIcon, dropDownIcon = icon);
    }
}
