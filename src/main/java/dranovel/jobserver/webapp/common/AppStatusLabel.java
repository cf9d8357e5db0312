/*
 * Blue status label that starts hidden and remembers a default message: the stock success text, or
 * the text given to the constructor. showText puts up a temporary message and marks it. The next
 * show restores the remembered message before revealing the label, while hide leaves the text as
 * it is.
 */
package dranovel.jobserver.webapp.common;

import nextapp.echo.Color;
import nextapp.echo.Font;
import nextapp.echo.Label;

/**
 * Label control default blue color font.
 * <BR>
 * Can be set visible or invisible.
 */
public class AppStatusLabel extends Label
{
    public static final Font APP_STATUS_MSG_FONT  = new Font(Font.ARIAL, 2, 10);
    public static final Color APP_STATUS_MSG_COLOR = Color.BLUE;
    public static final String APP_STATUS_MSG = "Success - Changes applied!";
    
    private String _stMsg = APP_STATUS_MSG;
    /**
     * Set only by showText and cleared only by show, which uses it to decide whether to restore
     * _stMsg.
     */
    private boolean _bIsTmpMsgSet = false;
    
    public AppStatusLabel()
    {
        setVisible(false);
        setForeground(APP_STATUS_MSG_COLOR);
        setFont(APP_STATUS_MSG_FONT);
        setText(APP_STATUS_MSG);
    }
    
    public AppStatusLabel(String stErrorMsg)
    {
        setVisible(false);
        setForeground(APP_STATUS_MSG_COLOR);
        setFont(APP_STATUS_MSG_FONT);
        setText(stErrorMsg);
        _stMsg = stErrorMsg;
    }
    
    public void hide()
    {
        if(isVisible() == true)
        {
            setVisible(false);
        }
    }
    
    // Revert back to requested text
    public void show()
    {
        if(_bIsTmpMsgSet == true)
        {
            setText(_stMsg);
            _bIsTmpMsgSet = false;
        }
        
        if(isVisible() == false)
        {
            setVisible(true);
        }
    }
    
    public void showText(String stMsg)
    {
        setText(stMsg);
        setVisible(true);
        _bIsTmpMsgSet = true;
    }
    
}
