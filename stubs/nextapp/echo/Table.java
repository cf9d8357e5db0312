// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

import nextapp.echo.table.DefaultTableModel;

/** Shows the rows of a table model. */
public class Table extends Component {

    private DefaultTableModel model;
    private int width = -1;
    private int widthUnits;

    public DefaultTableModel getModel() {
        return model;
    }

    public void setModel(DefaultTableModel m) {
        firePropertyChange("model", model, model = m);
    }

    public void setWidth(int w) {
        firePropertyChange("width", width, width = w);
    }

    /** 0 pixels, 2 percent. */
    public void setWidthUnits(int u) {
        firePropertyChange("widthUnits", widthUnits, widthUnits = u);
    }
}
