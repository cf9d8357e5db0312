// Stand-in for the Echo 1 framework class, written for this project.
package nextapp.echo;

import java.util.HashMap;
import java.util.Map;

/** A table of cells placed by (column, row); the cells are its children. */
public class Grid extends Component {

    private final Map<Integer, Integer> columnWidths = new HashMap<>();
    private final Map<Integer, Integer> rowHeights = new HashMap<>();
    private int width = -1;
    private int height = -1;
    private int widthUnits;
    private int heightUnits;
    private int cellMargin;
    private int borderSize;
    private Color borderColor;

    /** A cell of a Grid: a container with its own layout properties. */
    public static class Cell extends Component {

        private int column;
        private int row;
        private int horizontalAlignment = 2;
        private int verticalAlignment = 4;
        private int columnSpan = 1;
        private int rowSpan = 1;
        private boolean lineWrap = true;
        private int flow;
        private int flowPriority;

        public int getColumn() {
            return column;
        }

        public int getRow() {
            return row;
        }

        public int getHorizontalAlignment() {
            return horizontalAlignment;
        }

        public int getVerticalAlignment() {
            return verticalAlignment;
        }

        public int getColumnSpan() {
            return columnSpan;
        }

        public int getRowSpan() {
            return rowSpan;
        }

        public boolean isLineWrap() {
            return lineWrap;
        }

        public void setHorizontalAlignment(int a) {
            firePropertyChange("horizontalAlignment", horizontalAlignment, horizontalAlignment = a);
        }

        public void setVerticalAlignment(int a) {
            firePropertyChange("verticalAlignment", verticalAlignment, verticalAlignment = a);
        }

        public void setColumnSpan(int n) {
            firePropertyChange("columnSpan", columnSpan, columnSpan = n);
        }

        public void setRowSpan(int n) {
            firePropertyChange("rowSpan", rowSpan, rowSpan = n);
        }

        public void setLineWrap(boolean b) {
            firePropertyChange("lineWrap", lineWrap, lineWrap = b);
        }

        public void setFlow(int f) {
            firePropertyChange("flow", flow, flow = f);
        }

        public void setFlowPriority(int p) {
            firePropertyChange("flowPriority", flowPriority, flowPriority = p);
        }
    }

    /**
     * Puts c at (col, row), replacing what was there. A Cell is placed as it is; any other
     * component is wrapped in a new Cell. Returns the cell.
     */
    public Cell add(int col, int row, Component c) {
        Cell cell;
        if (c instanceof Cell) {
            cell = (Cell) c;
        } else {
            cell = new Cell();
            cell.add(c);
        }
        remove(col, row);
        cell.column = col;
        cell.row = row;
        add(cell);
        return cell;
    }

    private Cell getCell(int col, int row) {
        for (Component c : getComponents()) {
            if (c instanceof Cell && ((Cell) c).column == col && ((Cell) c).row == row) {
                return (Cell) c;
            }
        }
        return null;
    }

    /** Empties the cell at (col, row). */
    public void remove(int col, int row) {
        Cell cell = getCell(col, row);
        if (cell != null) {
            remove(cell);
        }
    }

    /** Removes a row; the rows below move up by one. */
    public void deleteRow(int row) {
        for (Component c : getComponents()) {
            if (c instanceof Cell) {
                Cell cell = (Cell) c;
                if (cell.row == row) {
                    remove(cell);
                } else if (cell.row > row) {
                    cell.row--;
                }
            }
        }
        update();
    }

    /** Columns and rows in use (the highest index plus one, spans included). */
    public Dimension getSize() {
        int w = 0;
        int h = 0;
        for (Component c : getComponents()) {
            if (c instanceof Cell) {
                Cell cell = (Cell) c;
                w = Math.max(w, cell.column + cell.columnSpan);
                h = Math.max(h, cell.row + cell.rowSpan);
            }
        }
        return new Dimension(w, h);
    }

    public void setWidth(int w) {
        firePropertyChange("width", width, width = w);
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int h) {
        firePropertyChange("height", height, height = h);
    }

    /** 0 pixels, 2 percent. */
    public void setWidthUnits(int u) {
        firePropertyChange("widthUnits", widthUnits, widthUnits = u);
    }

    public int getWidthUnits() {
        return widthUnits;
    }

    public void setHeightUnits(int u) {
        firePropertyChange("heightUnits", heightUnits, heightUnits = u);
    }

    public void setColumnWidth(int col, int w) {
        columnWidths.put(col, w);
        update();
    }

    /** The width set for column col, or -1. */
    public int getColumnWidth(int col) {
        return columnWidths.getOrDefault(col, -1);
    }

    public void setRowHeight(int row, int h) {
        rowHeights.put(row, h);
        update();
    }

    public void setCellMargin(int m) {
        firePropertyChange("cellMargin", cellMargin, cellMargin = m);
    }

    public int getCellMargin() {
        return cellMargin;
    }

    public void setBorderSize(int s) {
        firePropertyChange("borderSize", borderSize, borderSize = s);
    }

    public int getBorderSize() {
        return borderSize;
    }

    public void setBorderColor(Color c) {
        firePropertyChange("borderColor", borderColor, borderColor = c);
    }

    public Color getBorderColor() {
        return borderColor;
    }
}
