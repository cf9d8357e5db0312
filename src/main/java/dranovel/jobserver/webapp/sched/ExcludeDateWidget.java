/*
 * Builds one row in a grid of exclusion date ranges and reports what the caller should do with it.
 * In columns 0 to 2, each row gets a Rmv checkbox for a stored range or an Add label for a new
 * one, then start and end date-time fields. The listener recolours the fields as their text parses
 * or fails and records that the row changed. isAdd, isDelete and the date getters then tell the
 * caller whether to insert or remove the range and with which bounds.
 */
package dranovel.jobserver.webapp.sched;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nextapp.echo.CheckBox;
import nextapp.echo.Color;
import nextapp.echo.Grid;
import nextapp.echo.Label;

import dranovel.jobserver.webapp.common.JScriptDateTimeSecField;

/**
 * Exclude date row
 */
public class ExcludeDateWidget implements PropertyChangeListener {

    /**
     * -1 marks a row that is not stored yet; any other value is the stored record's id and makes
     * the first cell a remove checkbox.
     */
    private long _lDateRecId = -1;
    /**
     * Set by propertyChange on any text event from either field; it starts false for stored rows
     * because their listeners are attached after the text is filled.
     */
    private boolean _bChange = false;

    private CheckBox _oRmvCheckBox = new CheckBox("Rmv");
    private JScriptDateTimeSecField _oStartField = new JScriptDateTimeSecField();
    private JScriptDateTimeSecField _oEndField = new JScriptDateTimeSecField();
    /**
     * Both fields are parsed and formatted with this one pattern, so text in any other layout
     * fails to parse.
     */
    private SimpleDateFormat _oDateParse = new SimpleDateFormat(
            "MMM d, yyyy hh:mm:ss a");

    private Grid _oGrid= null;
    /**
     * True when the stored end time is already before now; such rows are drawn in dark gray.
     */
    private boolean _bIsSchedDateInPast = false;

    /**
     * add constructor
     * 
     */
    public ExcludeDateWidget(Grid oGrid) {
        
        _oGrid = oGrid;

        myInitGUI();
        setupChangeHandler();
        
        // A blank add row is allowed; isAdd reports it only once its start field has text.
        _oStartField.setAllowEmpty(true);
        _oEndField.setAllowEmpty(true);        
        return;
    }

    /**
     * Main constructor
     * 
     */
    public ExcludeDateWidget(Grid oGrid, long lDateRecId, 
            Date oSchedDate, Date oStartDate, Date oEndDate) {
        
        _oGrid = oGrid;
        // The id is set before myInitGUI because that method picks the checkbox or the Add label
        // from it.
        _lDateRecId = lDateRecId;

        myInitGUI();
        populateRowGUI(oSchedDate, oStartDate, oEndDate);
        // Listeners are attached after the stored dates are written, so filling the row does not
        // mark it as changed.
        setupChangeHandler();
        return;
    }

    /**
     * start date
     */
    public Date getStartDate() throws ParseException {

        Date oStartDate = null;

        // Blank or badly formatted text throws ParseException to the caller.
        oStartDate = _oDateParse.parse(_oStartField.getText());

        return oStartDate;
    }

    /**
     * end date
     */
    public Date getEndDate() throws ParseException {

        Date oStartDate = null;
        Date oEndDate = null;

        // The start is parsed first, so a bad start fails even when an end is given; a blank end
        // becomes start plus 86,400,000 ms, which is one day later.
        oStartDate = getStartDate();

        if( _oEndField.getText() == null || 
            _oEndField.getText().trim().equals("") ) {

            // default to one day after start
            oEndDate = new Date(oStartDate.getTime() + 
                86400000L);
        }
        else {

            oEndDate = _oDateParse.parse(_oEndField.getText());
        }

        return oEndDate;
    }

    /**
     * ini row stuff
     * 
     */
    private void myInitGUI() {

        Grid oSubGrid = null;
        Grid.Cell oCell = null;
        int iColumnCount = 0;
        // The grid's current height is used as the row index, so each new widget appends a row
        // below the existing ones.
        int iRowCount = _oGrid.getSize().getHeight();

        // add remove selection
        if( _lDateRecId != -1 ) {

            _oRmvCheckBox.setHorizontalStatePosition(8);
            oCell = _oGrid.add(iColumnCount++, iRowCount,_oRmvCheckBox); 
            oCell.setHorizontalAlignment(4);
            oCell.setVerticalAlignment(4);
        }
        else {

            oCell = _oGrid.add(iColumnCount++,iRowCount,new Label("Add")); 
            oCell.setHorizontalAlignment(4);
            oCell.setVerticalAlignment(4);
        }

        // add start date
        oSubGrid = new Grid();
        // Each field sits in its own sub-grid with a cell margin of 2.
        oSubGrid.setCellMargin(2);
        oSubGrid.add(0,0,_oStartField);
        _oGrid.add(iColumnCount++,iRowCount,oSubGrid); 
        
        // add end date
        oSubGrid = new Grid();
        oSubGrid.setCellMargin(2);
        oSubGrid.add(0,0,_oEndField);
        _oGrid.add(iColumnCount++,iRowCount,oSubGrid); 

        return;
    }

    /**
     * Dateid
     */
    public long getDateId() {

        return _lDateRecId;
    }

    /**
     Populate the row GUI
     */
    private void populateRowGUI(Date oSchedDate, 
            Date oStartDate, Date oEndDate) {

        // if current date is after end date ? past date : future date
        if (System.currentTimeMillis() > oEndDate.getTime()) {

            _bIsSchedDateInPast = true;
        }

        _oStartField.setText(_oDateParse.format(oStartDate));
        _oEndField.setText(_oDateParse.format(oEndDate));

        // setup gui
        if (_bIsSchedDateInPast) {

            _oStartField.setForeground(Color.DARKGRAY);
            _oEndField.setForeground(Color.DARKGRAY);
        }

        return;
    }

    /**
     * is it a delete ?
     */
    public boolean isDelete() {

        // A stored row counts as a delete when its start is cleared or Rmv is ticked, and new rows
        // never do; for example, a stored row whose start text is emptied returns true even with
        // Rmv unticked.
        if( _lDateRecId != -1 && 
            (_oStartField.getText() == null || _oStartField.getText().equals("") || _oRmvCheckBox.isSelected() == true)) {

            return true;
        }

        return false;
    }

    /**
     * add / bad add
     */
    public boolean isAdd() {

        // if exlcude date id is -1 and has value == add
        if( _lDateRecId == -1 && _bChange == true &&
            (_oStartField.getText() != null && !_oStartField.getText().equals("")) ) {

            // A new row counts as an add only after a text change and with a non-empty start; the
            // end may stay blank and then defaults in getEndDate.
            return true;
        }
        // else return false
        return false;
    }

    /**
     * check if there has been a value change
     */
    public boolean isChange() {

        return _bChange;
    }

    /**
     * prop change
     */
    public void propertyChange(PropertyChangeEvent e) {

        // Only "text" property events count; other properties neither recolour the fields nor mark
        // a change.
        if (e.getPropertyName() != null && e.getPropertyName().equals("text"))  {

            if (e.getSource() == _oStartField) {
                
                // Blank text keeps its colour. Text that parses goes back to dark gray for past
                // rows or to the default colour, and text that does not parse turns red.
                if (_oStartField != null && !_oStartField.getText().trim().equals("") ) {
                    try {
                        _oDateParse.parse(_oStartField.getText()); 
                        _oStartField.setForeground(_bIsSchedDateInPast ? Color.DARKGRAY : null);
                    }
                    catch (ParseException e1) {
    
                        _oStartField.setForeground(Color.RED);
                    }
                }
            }
            else if (e.getSource() == _oEndField) {
                
                if ( _oEndField != null && !_oEndField.getText().trim().equals("") ) {
                    try {
                        _oDateParse.parse(_oEndField.getText());
                        _oEndField.setForeground(_bIsSchedDateInPast ? Color.DARKGRAY : null);
                    }
                    catch (ParseException e1) {
    
                        _oEndField.setForeground(Color.RED);
                    }
                }
            }
            // Any text event sets the change flag, even when the new text does not parse.
            _bChange = true;
        }
        
        return;
    }

    /**
     * set change handler
     */
    private void setupChangeHandler() {

        _oStartField.addPropertyChangeListener(this);
        _oEndField.addPropertyChangeListener(this);

        return;
    }
}
