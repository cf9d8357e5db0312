// Stand-in for the EchoPoint 1 class, written for this project.
package echopoint;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

import nextapp.echo.ImageReference;
import nextapp.echo.TextField;

/** A text field holding a time of day in its date format, with a drop-down chooser. */
public class TimeField extends TextField {

    private DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    private ImageReference dropDownIcon;

    public TimeField() {
    }

    public TimeField(String text) {
        super(text);
    }

    /** Changing the format rewrites a time already entered. */
    public void setDateFormat(DateFormat f) {
        Date d = parse();
        dateFormat = f;
        if (d != null) {
            setText(f.format(d));
        }
    }

    public void setTime(Calendar cal) {
        setText(cal == null ? "" : dateFormat.format(cal.getTime()));
    }

    /** Whether the whole text is a time in the date format. */
    public boolean isValidDateTime() {
        return parse() != null;
    }

    private Date parse() {
        String text = getText() == null ? "" : getText().trim();
        ParsePosition pos = new ParsePosition(0);
        Date d = dateFormat.parse(text, pos);
        return pos.getIndex() == text.length() ? d : null;
    }

    public void setDropDownIcon(ImageReference icon) {
        firePropertyChange("dropDownIcon", dropDownIcon, dropDownIcon = icon);
    }
}
