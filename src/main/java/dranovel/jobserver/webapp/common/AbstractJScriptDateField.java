/*
 * Base for client-side calendar date pickers. Every constructor sets up the same calendar icon,
 * popup offsets and plain icon button, then lets the subclass customise the formatter. An optional
 * allow-empty flag lets blank text pass validation instead of going to the picker's own check.
 */
package dranovel.jobserver.webapp.common;

import echopoint.ClientDatePicker;

import java.util.Calendar;

import nextapp.echo.HttpImageReference;

public abstract class AbstractJScriptDateField extends ClientDatePicker
{

    private boolean _bAllowEmpty = false;

    public AbstractJScriptDateField()
    {
        super();
        initWidget();
    }

    public AbstractJScriptDateField(Calendar cal)
    {
        super();
        initWidget();
        setSelectedDate(cal);
    }

    public AbstractJScriptDateField(String stDate)
    {
        super(stDate);
        initWidget();
    }

    public void setDisplayAbove()
    {
        setOffsetY(-150);
        setOffsetX(90);
    }

    private void initWidget()
    {
        final HttpImageReference icon = new HttpImageReference(
                "images/calendar.gif", 16, 16);

        setButtonText(null);
        setOffsetY(-50);
        setOffsetX(90);

        setIcon(icon);
        setButtonRendering(false);

        // This runs from the constructor, so a subclass override executes before that subclass's
        // own field initialisers have run.
        customizeFormatter();
    }

    protected abstract void customizeFormatter();

    public void setAllowEmpty(boolean bVal)
    {
        _bAllowEmpty = bVal;
    }

    public boolean isValid()
    {
        // Text that is null or only whitespace counts as valid only when allow-empty was set.
        if (_bAllowEmpty && (getText() == null || getText().trim().equals("")))
        {
            return true;
        } else
        {
            return super.isValid();
        }
    }
}
