/*
 * Echo component whose only own state is a width; the default -1 makes its peer omit the width
 * attribute.
 */
package dranovel.wgf.base;

import java.io.Serializable;

import nextapp.echo.Component;

public class CDataHTMLContainer extends Component implements Serializable {

    private int width = -1;

    public CDataHTMLContainer() {
        super();
    }

    public CDataHTMLContainer(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

}
