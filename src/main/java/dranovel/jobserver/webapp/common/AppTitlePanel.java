/*
 * Panel showing one title label in 14-point Times. setTitle changes that label's text in place
 * without rebuilding the panel.
 */
package dranovel.jobserver.webapp.common;

import nextapp.echo.Font;
import nextapp.echo.Label;
import nextapp.echo.Panel;

public class AppTitlePanel extends Panel
{
    private Label _oTitle = new Label();
    
    public AppTitlePanel(String stTitle)
    {
        setHorizontalAlignment(4);
        _oTitle.setText(stTitle);
        _oTitle.setFont(new Font(Font.TIMES, 1, 14));
        add(_oTitle);
    }
    
    public void setTitle(String stTitle)
    {
        _oTitle.setText(stTitle);
    }
}
