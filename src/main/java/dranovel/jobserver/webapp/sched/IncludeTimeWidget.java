package dranovel.jobserver.webapp.sched;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nextapp.echo.CheckBox;
import nextapp.echo.Color;
import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.SelectField;

import dranovel.jobserver.webapp.common.MyTimeSecField;

/**
 * In conjunction with Grid, this widget holds one include time row
 */
public class IncludeTimeWidget implements PropertyChangeListener
{
   // CONSTANTS
   private final String DAYS_WEEK_TYPE[] = { "All Days", "Mon-Fri", "Mon-Sat", "Sat&Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat", "Sun" };

   // MEMBER - PRIVATE

   // Record id of an existing row, or -1 for a blank row added by the user
   private long _lDateRecId = -1;

   // Check to see if anything changed
   private boolean _bChange = false;

   // All the GUI objects for each row
   private CheckBox _oRmvCheckBox = new CheckBox("Rmv");
   private SelectField _oDaysWeekSelect = new SelectField(new DefaultSelectFieldModel(DAYS_WEEK_TYPE));
   private MyTimeSecField _oStartField = new MyTimeSecField("", 9);

   // Utils to parse dates
   private SimpleDateFormat _oDateParse = new SimpleDateFormat("MMM d, yyyy hh:mm:ss a");
   /**
    * Same time part as _oDateParse, so text written by populateRowGUI parses back once _stYear is
    * prefixed.
    */
   private SimpleDateFormat _oDateFormat = new SimpleDateFormat("hh:mm:ss a");

   // Fixed date prefix so a time of day can be parsed with _oDateParse
   private static final String _stYear = "Jan 1, 1970 ";

   // Handle to the running grid that this widget write to
   private Grid _oGrid = null;

   private boolean _bIsSchedDateInPast = false;

   // MEMBER - ACCESSOR

   /** Get the user entered start days week type */
   public int getDaysWeekTypeIndex()
   {
      return _oDaysWeekSelect.getSelectedIndex();
   }

   /** Set the start days week type */
   public void setDaysWeekTypeIndex(int iIndex)
   {
      _oDaysWeekSelect.setSelectedIndex(iIndex);
   }

   /**
    * Get the user entered start time
    * 
    * @return the start time on the fixed date prefix
    */
   public Date getStartDate() throws ParseException
   {
      // For example 09:30:00 AM is parsed as Jan 1, 1970 09:30:00 AM in the default time zone.
      // Empty or malformed text throws ParseException.
      return _oDateParse.parse(_stYear + _oStartField.getText());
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

      oGridCell = _oGrid.add(iCol++, iRow, _oDaysWeekSelect);
      oGridCell.setHorizontalAlignment(4);

      Grid oGridA = new Grid();
      oGridA.setCellMargin(2);

      oGridCell = _oGrid.add(iCol++, iRow, oGridA);
      oGridCell.setHorizontalAlignment(4);
      oGridCell = oGridA.add(0, 0, _oStartField);
      oGridCell.setHorizontalAlignment(4);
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
    *           start time shown in the start field
    */
   private void populateRowGUI(Date dStart)
   {
      _oStartField.setText(_oDateFormat.format(dStart));
   }

   /** knows what to do - to be called each time save pressed */
   public boolean isDelete()
   {
      if (_lDateRecId != -1) // needs to be an existing row
      {
         // Existing rows are deleted when the start time is cleared or Rmv is ticked.
         if ((_oStartField.getText() == null) || _oStartField.getText().equals("") || _oRmvCheckBox.isSelected())
            return true; // if no starttime or user wants to delete then delete
      }

      return false;
   }

   /** knows what to do - to be called each time save pressed */
   public boolean isAdd()
   {
      if (_lDateRecId == -1) // needs to be a new row
      {
         // New rows are added only after a change event and with a start time, so an untouched Add
         // row is ignored.
         if (_bChange && (_oStartField.getText() != null) && !_oStartField.getText().equals("")) // there was a change and a Start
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

   /** Marks the row as changed and shows an unparsable time in red */
   public void propertyChange(PropertyChangeEvent e)
   {
      // Only text and list changes are of interest
      if ((e.getPropertyName() == null) || (!e.getPropertyName().equals("text") && !e.getPropertyName().equals("listData")))
         return;

      if (e.getSource() == _oStartField)
      {
         if ((_oStartField != null) && !_oStartField.getText().trim().equals(""))
         {
            try
            {
               _oDateParse.parse(_stYear + _oStartField.getText());
               _oStartField.setForeground(null);
            }
            catch (ParseException poe)
            {
               _oStartField.setForeground(Color.RED);
            }
         }
      }
      // A listData event from the day select also marks the row changed, so changing only the day
      // type still counts as an edit.
      _bChange = true;
   }

   /** Call from constructor */
   private void setupChangeHandler()
   {
      _oStartField.addPropertyChangeListener(this);
      _oDaysWeekSelect.addPropertyChangeListener(this);
   }

   // MEMBER - PUBLIC

   /** CTOR */
   public IncludeTimeWidget(Grid oGrid)
   {
      _oGrid = oGrid;
      myInitGUI();
      setupChangeHandler();
      // Start time is not mandatory
      _oStartField.setAllowEmpty(true);
   }

   // Populates the row from an existing record
   public IncludeTimeWidget(Grid oGrid, long lDateRecId, Date dStart)
   {
      _oGrid = oGrid;
      // _lDateRecId must be set before myInitGUI, which picks the Rmv checkbox or the Add label
      // from it.
      _lDateRecId = lDateRecId;
      myInitGUI();
      populateRowGUI(dStart);
      // Listeners are added after populating, so the loaded time does not mark the row changed.
      setupChangeHandler();
   }
}
