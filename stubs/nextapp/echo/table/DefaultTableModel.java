// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo.table;

import java.io.Serializable;

/** Table data given as rows of cells with column names. */
public class DefaultTableModel implements Serializable {

    private final String[][] data;
    private final String[] columnNames;

    public DefaultTableModel(String[][] data, String[] columnNames) {
        this.data = data;
        this.columnNames = columnNames;
    }

    public String[][] getData() {
        return data;
    }

    public String[] getColumnNames() {
        return columnNames;
    }
}
