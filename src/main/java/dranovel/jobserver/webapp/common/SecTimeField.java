/*
 * Time entry field that shows and parses times as hours, minutes, seconds and AM/PM, is ten
 * columns wide with a clock drop-down icon, and can optionally accept blank input as valid.
 */
package dranovel.jobserver.webapp.common;

import echopoint.TimeField;

import java.text.SimpleDateFormat;

import nextapp.echo.HttpImageReference;

public class SecTimeField extends TimeField
{
    private boolean _bAllowEmpty = false;
    
    public SecTimeField()
    {
        super("");
        setColumns(10);
        setDateFormat(new SimpleDateFormat("hh:mm:ss a"));
        setDropDownIcon(new HttpImageReference("images/clock.gif",15,16));
    }

    public SecTimeField(String stString) {
        super(stString);
        setColumns(10);
        setDateFormat(new SimpleDateFormat("hh:mm:ss a"));
        setDropDownIcon(new HttpImageReference("images/clock.gif", 15, 16));
    }

    public void setAllowEmpty(boolean bAllowEmpty)
    {
        _bAllowEmpty = bAllowEmpty;
    }
    
    public boolean isValidDateTime() 
    {
        // When blanks are allowed, null or whitespace-only text passes without being parsed;
        // otherwise the parent's check decides.
        if (_bAllowEmpty && (getText() == null || getText().trim().equals("")))
            return true;
        
        return super.isValidDateTime();
    }

}
