package dranovel.wgf.base;

import java.util.List;

import nextapp.echo.ListBox;
import nextapp.echo.ListModel;

/**
 * A ListBox with one optional title string per item. The title list must always be the same size
 * as the model.
 */
public class ListBoxAdv extends ListBox {

    /**
     * Held by reference, not copied.
     */
    private List<String> titleValues = null;

    public ListBoxAdv() {
        super();
    }

    public ListBoxAdv(ListModel listModel) {
        super(listModel);
    }

    /**
     * Constructs a list box with the given model and a title for each item.
     *
     * @param listModel the model of the ListBox
     * @param titleValues one title per item of the model
     */
    public ListBoxAdv(ListModel listModel, List<String> titleValues) {
        super(listModel);
        // A null titleValues throws NullPointerException here.
        if (titleValues.size() != listModel.size()) {
            throw new RuntimeException("List model and titleValues not same size");
        }
        this.titleValues = titleValues;
    }


    /**
     * Constructs a list box with list data defined by an array of Objects. This
     * list model will be immutable from the perspective of the ListBox.
     *
     * @param alist an array of items which will be included in the ListBox
     */
    public ListBoxAdv(Object[] alist) {
        super(alist);
    }

    /**
     * Constructs a list box with list data defined by an array of Objects. This
     * list model will be immutable from the perspective of the ListBox.
     *
     * @param alist an array of items which will be included in the ListBox
     */
    public ListBoxAdv(Object[] alist, List<String> titleValues) {
        super(alist);
        if (titleValues.size() != alist.length) {
            throw new RuntimeException("List elements and titleValues not same size");
        }
        this.titleValues = titleValues;
    }

    public List<String> getTitleValues() {
        return this.titleValues;
    }

    /**
     * Refused once titles are set, so the titles never fall out of step with a new model.
     */
    public void setModel(ListModel alist) {
        if (this.titleValues != null) {
            throw new RuntimeException(
                "Must use alternative setModel method when titleValues have been used");
        }
        super.setModel(alist);
    }

    public void setModel(ListModel alist, List<String> titleValues) {
        if (titleValues.size() != alist.size()) {
            throw new RuntimeException("List model and titleValues not same size");
        }
        // Titles are stored before the model is replaced, so they already match when the new model
        // takes effect.
        this.titleValues = titleValues;
        super.setModel(alist);
    }
}
