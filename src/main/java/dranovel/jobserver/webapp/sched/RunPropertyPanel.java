/*
 * Holds an editable table of run-time properties, one row per property with a name field, a value
 * field and a type chooser, and turns the table into a typed map for a job run. Each row's three
 * widgets sit at the same index in three parallel lists, which getPropertyMap walks in step. The
 * grid holds the same widgets for display, with the headers in row 0. Each FIELD_ constant equals
 * the position of its entry in FIELD_NAMES, so a chooser's selected index picks the conversion.
 * addRow appends a row to the lists and the grid, and clearProperties empties every row but keeps
 * the row count.
 */
package dranovel.jobserver.webapp.sched;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nextapp.echo.DefaultSelectFieldModel;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.Panel;
import nextapp.echo.SelectField;
import nextapp.echo.TextField;

/**
 * RunPropertyPanel - Panel that contains properties that are passed to the JobContext at runtime  
 *
 */

class RunPropertyPanel extends Panel {

	// Field types
	private static final int FIELD_STRING = 0;
	private static final int FIELD_INTEGER = 1;
	private static final int FIELD_LONG = 2;
	private static final int FIELD_BOOLEAN = 3;
	private static final int FIELD_DATE = 4;
	private static final int FIELD_DATETIME = 5;
	
	// Field type names for select chooser
	private static final String[] FIELD_NAMES = {
		"String", "Integer", "Long", "Boolean","YYYY-MM-DD", "YYYY-MM-DD hh:mm:ss"
	};
	
	/**
	 * HH reads hours 0 to 23, so a value ending in 13:30:00 means half past one in the afternoon.
	 */
	private SimpleDateFormat _oDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat _oDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Index i in each of these three lists belongs to the same row, so the lists must grow
	 * together, as they do in the constructor and in addRow.
	 */
	private List<TextField> _oNameFieldList = new ArrayList<TextField>();
	private List<TextField> _oValueFieldList = new ArrayList<TextField>();
	private List<SelectField> _oSelectFieldList = new ArrayList<SelectField>();
	
	private Grid _oGrid = new Grid();

	public RunPropertyPanel() {
		this(1);
	}
	
	public RunPropertyPanel(int iRows) {
		
		// Values below 1 are raised to 1, so the panel always starts with at least one row.
		if (iRows < 1) {
			iRows = 1;
		}
		
		TextField oNameField = null;
		TextField oValueField = null;
		SelectField oSelectField = null;
		Grid.Cell oCell = null;
		
		add(_oGrid);
		
		// Header row, then the requested number of property rows
		oCell = null;
		oCell = _oGrid. add(0, 0, new Label("Name")); 
		oCell.setHorizontalAlignment(4);
		oCell = _oGrid. add(1, 0, new Label("Value")); 
		oCell.setHorizontalAlignment(4);
		oCell = _oGrid. add(2, 0, new Label("Type")); 
		oCell.setHorizontalAlignment(4);
		// Property rows start at grid row 1 because row 0 holds the headers.
		for (int iX = 0; iX < iRows; iX++) {
			oNameField = new TextField();
			oValueField = new TextField();
			oSelectField = new SelectField();
			oSelectField.setModel(new DefaultSelectFieldModel(FIELD_NAMES));
			_oNameFieldList.add(oNameField);
			_oValueFieldList.add(oValueField);
			_oSelectFieldList.add(oSelectField);
			_oGrid.add(0, iX + 1, oNameField);
			_oGrid.add(1, iX + 1, oValueField);
			_oGrid.add(2, iX + 1, oSelectField);			
			
		}
		
	}
	
	/**
	 * Add another row
	 */
	public void addRow() {
		TextField oNameField = new TextField();
		_oNameFieldList.add(oNameField);
		TextField oValueField= new TextField();
		_oValueFieldList.add(oValueField);
		SelectField oSelectField = new SelectField();
		oSelectField.setModel(new DefaultSelectFieldModel(FIELD_NAMES));
		_oSelectFieldList.add(oSelectField);
		// The grid's current height is taken as the next free row; with the header and one
		// property row it is 2, so the new row lands in row 2.
		int iNewRow = _oGrid.getSize().getHeight(); 
		_oGrid.add(0, iNewRow, oNameField);
		_oGrid.add(1, iNewRow, oValueField);
		_oGrid.add(2, iNewRow, oSelectField);	
	}
	
	/**
	 * Get a map of run-time properties that will be passed in to the JobContext object (used during runtime)
	 * @return Map
	 * @throws ProperyMapException
	 */
	public Map<String, Object> getPropertyMap() throws ProperyMapException {

		Map<String, Object> oRunTimeProperties = new HashMap<String, Object>();
		TextField oNameField = null;
		TextField oValueField = null;
		SelectField oSelectField = null;
		String sName = null;
		String sValue = null;
		
		int iVal = 0;
		long lVal = 0;
		Boolean bVal = null;
		Date oDateVal = null;
		
		for (int iX = 0; iX < _oNameFieldList.size(); iX++) {
			oNameField = _oNameFieldList.get(iX);
			oValueField = _oValueFieldList.get(iX);
			oSelectField = _oSelectFieldList.get(iX);
			sName = oNameField.getText();
			// Rows whose name is null or only blanks are skipped whatever their value or type, so
			// empty rows are allowed.
			if (sName == null || sName.trim().length() <= 0) {
				continue;
			}
			sName = sName.trim();
			sValue = oValueField.getText();
			// A null value becomes the empty string, which is kept as is for String but fails the
			// Integer, Long, Boolean and date conversions.
			if (sValue == null) {
				sValue = "";
			}
			else {
				sValue = sValue.trim();
			}
			
			switch (oSelectField.getSelectedIndex()) {
				// Deal with string type
				case FIELD_STRING:
					// A duplicate name overwrites the value from the earlier row, since put
					// replaces by key; the same holds in every case below.
					oRunTimeProperties.put(sName, sValue);
					break; 
					
				// Deal with integer type
				case FIELD_INTEGER:
					try {
						iVal = Integer.parseInt(sValue);
					}
					catch (NumberFormatException oEx) {
						// The first bad row aborts the whole call, and none of the properties
						// collected so far are returned.
						throw new ProperyMapException (sName + " field - number format error");
					}
					oRunTimeProperties.put(sName, iVal);
					break; 

				// Deal with long type
				case FIELD_LONG:
					try {
						lVal = Long.parseLong(sValue);
					}
					catch (NumberFormatException oEx) {
						throw new ProperyMapException (sName + " field - number format error");
					}
					oRunTimeProperties.put(sName, lVal);
					break;
				
				// Deal with Boolean type
				case FIELD_BOOLEAN:
					// Only an exact lowercase true or false passes; "True" or "yes" throws, even
					// though Boolean.parseBoolean alone would accept "True".
					if (sValue.equals("true") || sValue.equals("false"))  {

					}
					else {
						throw new ProperyMapException (sName + " field - must be true/false");
					}
					bVal = Boolean.parseBoolean(sValue);
					oRunTimeProperties.put(sName, bVal);
					break; 

				// Deal with Date YYYY-MM-DD type (will be set to timestamp of 00:00:00.000)
				case FIELD_DATE:
					try {
						// The date-only pattern yields that day at 00:00:00.000.
						oDateVal = _oDateFormat.parse(sValue);
					}
					catch (ParseException oEx) {
						throw new ProperyMapException (sName + " field - date format exception");
					}
					oRunTimeProperties.put(sName, oDateVal);
					break;

				// Deal with Date/Time YYYY-MM-DD hh:mm:ss type
				case FIELD_DATETIME:
					try {
						oDateVal = _oDateTimeFormat.parse(sValue);
					}
					catch (ParseException oEx) {
						throw new ProperyMapException (sName + " field - date/time format exception");
					}
					oRunTimeProperties.put(sName, oDateVal);
					break;

				// Reached when the chooser index lies outside 0 to 5.
				default:
					throw new ProperyMapException (sName + " unknown field type");
				
			}
			
		}
		return oRunTimeProperties;
	}
	
	/**
	 * Clear the field from all contents
	 */
	public void clearProperties() {
		for (TextField oField : _oNameFieldList) {
			oField.setText("");
		}
		for (TextField oField : _oValueFieldList) {
			oField.setText("");
		}
		// Types go back to index 0, the String type, and no rows are removed.
		for (SelectField oField : _oSelectFieldList) {
			oField.setSelectedIndex(0);
		}
		
	}

}
