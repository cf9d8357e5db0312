// Stand-in for the EchoPoint 1 class, written for this project.
package echopoint;

import nextapp.echo.Container;

/** A container drawn inside a titled border. */
public class GroupBox extends Container {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String t) {
        firePropertyChange("title", title, title = t);
    }
}
