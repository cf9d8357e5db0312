/*
 * Echo component carrying a title and an instance display name, both fixed at construction and
 * drawn by AbsoluteTextUI as a banner.
 */
package dranovel.wgf.base;

import java.io.Serializable;

import nextapp.echo.Component;

public class AbsoluteText extends Component implements Serializable {

    private String title = "";

    private String instanceDisplayName = "";

    /**
     * Private, so every instance gets both strings from the public constructor.
     */
    private AbsoluteText() {
        super();
    }

    public AbsoluteText(String _title, String _instanceDisplayName) {
        title = _title;
        instanceDisplayName = _instanceDisplayName;
    }

    public String getTitle() {
        return title;
    }

    public String getInstanceDisplayName() {
        return instanceDisplayName;
    }

}
