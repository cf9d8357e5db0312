/*
 * Error label in red 10-point Arial that starts hidden. Callers reveal it with show, replace its
 * text and reveal it in one step with showText, and hide it again with hide.
 */
package dranovel.jobserver.webapp.common;

import nextapp.echo.Color;
import nextapp.echo.Font;
import nextapp.echo.Label;

/**
 * Label control default red color font.
 * Can be set visible or invisible.
 */
public class AppErrorLabel extends Label
{
public static final Font APP_ERROR_MSG_FONT  = new Font(Font.ARIAL, 0, 10);
public static final Color APP_ERROR_MSG_COLOR = Color.RED;

     
    public AppErrorLabel()
    {
        setVisible(false);
        setForeground(APP_ERROR_MSG_COLOR);
        setFont(APP_ERROR_MSG_FONT);
    }
    
    public AppErrorLabel(String stErrorMsg)
    {
        setVisible(false);
        setForeground(APP_ERROR_MSG_COLOR);
        setFont(APP_ERROR_MSG_FONT);
        setText(stErrorMsg);
    }
    
    public void hide()
    {
        if(isVisible() == true)
        {
            setVisible(false);
        }
    }
    
    public void show()
    {
        if(isVisible() == false)
        {
            setVisible(true);
        }
    }
    
    /**
     * Unlike show, this replaces the text, and a later show keeps the new message.
     */
    public void showText(String stMsg)
    {
        setText(stMsg);
        setVisible(true);
    }
}
