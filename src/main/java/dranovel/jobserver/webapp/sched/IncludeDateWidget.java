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
 * In conjunction with Grid, this widget holds one include date row
 */
public class IncludeDateWidget implements PropertyChangeListener
{

   // MEMBER - PRIVATE

   // Record id of an existing row, or -1 for a blank row added by the user
   private long _lDateRecId = -1;

   // Check to see if anything changed
   private boolean _bChange = false;

   // All the GUI objects for each row
   private CheckBox _oRmvCheckBox = new CheckBox("Rmv");
   private JScriptDateTimeSecField _oRunField = new JScriptDateTimeSecField();

   // Utils to parse dates
   private SimpleDateFormat _oDateParse = new SimpleDateFormat("MMM d, yyyy hh:mm:ss a");

   // Handle to the running grid that this widget write to
   private Grid _oGrid = null;

   // MEMEBER - ACCESSOR

   /**
    * Get the user entered run date
    * 
    * @return the parsed run date
    */
   public Date getRunDate() throws ParseException
   {
      // The field must match the whole "MMM d, yyyy hh:mm:ss a" pattern; unlike the time widgets,
      // no date prefix is added. Empty or malformed text throws ParseException.
      return _oDateParse.parse(_oRunField.getText());
   }

   /** Lays out this row's components in the next row of the grid */
   private void myInitGUI()
   {
      // The current grid height is the next free row index, so each widget appends below the rows
      // built before it.
      int iRow = _oGrid.getSize().getHeight();
      int iCol = 0;
      Grid.Cell oGridCell = null;

      // Only existing rows have a remove checkbox
      if (_lDateRecId != -1)
      {
         _oRmvCheckBox.setHorizontalStatePosition(8);
         oGridCell = _oGrid.add(iCol++, iRow, _oRmvCheckBox);
         oGridCell.setHorizontalAlignment(4);
         oGridCell.setVerticalAlignment(4);
      }
      else
      {
         oGridCell = _oGrid.add(iCol++, iRow, new Label("Add"));
         oGridCell.setHorizontalAlignment(4);
         oGridCell.setVerticalAlignment(4);
      }

      Grid oGridA = new Grid();
      oGridA.setCellMargin(2);
      _oGrid.add(iCol++, iRow, oGridA);
      oGridA.add(0, 0, _oRunField);
   }

   // Returns -1L for a new row that has no record yet
   public long getDateId()
   {
      return _lDateRecId;
   }

   // MEMBER METHODS - PRIVATE

   /**
    * Populates a row of the grid
    * 
    * @param dStart
    *           reference date, the run date is greyed out if it lies before this
    * @param dEnd
    *           run date shown in the field
    */
   private void populateRowGUI(Date dStart, Date dEnd)
   {
      // A null reference date never greys the row. dEnd must be non-null because it is formatted
      // below.
      boolean bRunDateInPast = false;
      if (dStart != null)
      {
         if (dStart.getTime() > dEnd.getTime())
            bRunDateInPast = true;
      }

      // Formatted with the parse pattern, so an untouched field parses back to the same second.
      _oRunField.setText(_oDateParse.format(dEnd));

      if (bRunDateInPast)
         _oRunField.setForeground(Color.DARKGRAY);
   }

   /** knows what to do - to be called each time save pressed */
   public boolean isDelete()
   {
      if (_lDateRecId != -1) // needs to be an existing row
      {
         // Existing rows are deleted when the run date is cleared or Rmv is ticked.
         if ((_oRunField.getText() == null) || _oRunField.getText().equals("") || _oRmvCheckBox.isSelected())
            return true; // if no run date or user wants to delete then delete
      }

      return false;
   }

   /** knows what to do - to be called each time save pressed */
   public boolean isAdd()
   {
      if (_lDateRecId == -1) // needs to be a new row
      {
         // New rows are added only after a change event and with a run date, so an untouched Add
         // row is ignored.
         if (_bChange && (_oRunField.getText() != null) && !_oRunField.getText().equals("")) // there was a change and
                                                                                             // a run date
            return true;
      }

      return false;
   }

   /** knows what to do - to be called each time save pressed */
   public boolean isChange()
   {
      return _bChange;
   }

   // LISTENERS

   /** Marks the row as changed and shows an unparsable date in red */
   public void propertyChange(PropertyChangeEvent e)
   {
      // Only text changes are of interest
      if ((e.getPropertyName() == null) || !e.getPropertyName().equals("text"))
         return;

      if (e.getSource() == _oRunField)
      {
         if ((_oRunField != null) && !_oRunField.getText().trim().equals(""))
         {
            try
            {
               _oDateParse.parse(_oRunField.getText());
               _oRunField.setForeground(null);
            }
            catch (ParseException poe)
            {
               _oRunField.setForeground(Color.RED);
            }
         }
      }

      // Any text event marks the row changed, even when the date did not parse.
      _bChange = true;
   }

   /** Call from constructor */
   private void setupChangeHandler()
   {
      _oRunField.addPropertyChangeListener(this);
   }

   // MEMBER - PUBLIC

   /** CTOR */
   public IncludeDateWidget(Grid oGrid)
   {
      _oGrid = oGrid;
      myInitGUI();
      setupChangeHandler();
      _oRunField.setAllowEmpty(true);
   }

   // Populates the row from an existing record
   public IncludeDateWidget(Grid oGrid, long lDateRecId, Date dStart, Date dEnd)
   {
      _oGrid = oGrid;
      // _lDateRecId must be set before myInitGUI, which picks the Rmv checkbox or the Add label
      // from it.
      _lDateRecId = lDateRecId;
      myInitGUI();
      populateRowGUI(dStart, dEnd);
      // Listeners are added after populating, so the loaded date does not mark the row changed.
      setupChangeHandler();
   }
}
