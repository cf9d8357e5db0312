package dranovel.jobserver.webapp.common;

import nextapp.echo.Button;

/**
 * A Label with a tool tip popup on mouse hover.
 * 
 */
public class TooltipLabel extends Button
{
    public TooltipLabel(String text, String tool)
    {
        super(text);
        setToolTipText(tool);
    }

    /**
     * Create a Label.
     * 
     * @param text
     *            the text to display
     */
    public TooltipLabel(String text)
    {
        super(text);
    }
    
    public void setTooltip(String t)
    {
    	setToolTipText(t);
    }
    
    /**
     * Private so that every label is created with its text.
     */
    private TooltipLabel()
    {
    	// Hide me
    }
}
