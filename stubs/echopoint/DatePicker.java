// Stand-in for the EchoPoint 1 class, written for this project.
package echopoint;

import nextapp.echo.Color;
import nextapp.echo.Component;
import nextapp.echo.Font;

/** The drop-down calendar of a DateField: its look. */
public class DatePicker extends Component {

    private Color navigationBackground;
    private Font selectedFont;

    public void setNavigationBackground(Color c) {
        firePropertyChange("navigationBackground", navigationBackground, navigationBackground = c);
    }

    public void setSelectedFont(Font f) {
        firePropertyChange("selectedFont", selectedFont, selectedFont = f);
    }
}
