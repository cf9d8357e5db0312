// Stand-in for the EchoPoint 1 class, written for this project.
package echopoint;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

import nextapp.echo.ImageReference;
import nextapp.echo.TextField;

/**
 * A text field holding a date in its date format, with a calendar popup run in the browser
 * (opened by a button or an icon, placed at an offset from the field).
 */
public class ClientDatePicker extends TextField {

    private DateFormat dateFormat = DateFormat.getDateInstance();
    private String buttonText = "...";
    private boolean buttonRendering = true;
    private ImageReference icon;
    private int offsetX;
    private int offsetY;

    public ClientDatePicker() {
    }

    public ClientDatePicker(String text) {
        super(text);
    }

    /** Changing the format rewrites a date already entered. */
    public void setDateFormat(DateFormat f) {
        Calendar c = getSelectedDate();
        dateFormat = f;
        if (c != null) {
            setSelectedDate(c);
        }
    }

    /** The date of the text, or null when it is not one. */
    public Calendar getSelectedDate() {
        String text = getText() == null ? "" : getText().trim();
        ParsePosition pos = new ParsePosition(0);
        Date d = dateFormat.parse(text, pos);
        if (d == null || pos.getIndex() != text.length()) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }

    public void setSelectedDate(Calendar c) {
        setText(c == null ? "" : dateFormat.format(c.getTime()));
    }

    /** Whether the text is a date. */
    public boolean isValid() {
        return getSelectedDate() != null;
    }

    public void setButtonText(String t) {
        firePropertyChange("buttonText", buttonText, buttonText = t);
    }

    /** False opens the popup from the icon instead of a button. */
    public void setButtonRendering(boolean b) {
        firePropertyChange("buttonRendering", buttonRendering, buttonRendering = b);
    }

    public void setIcon(ImageReference i) {
        firePropertyChange("icon", icon, icon = i);
    }

    public void setOffsetX(int x) {
        firePropertyChange("offsetX", offsetX, offsetX = x);
    }

    public void setOffsetY(int y) {
        firePropertyChange("offsetY", offsetY, offsetY = y);
    }
}
