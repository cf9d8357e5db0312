/*
 * Provides the edit panel for a job's custom schedule: expire mode, start and end offsets, three
 * job flags and a table of individual schedule dates. populateDefaults or populateFromDb loads a
 * JobModelRO, sets the controls and builds the date table. Clicks on the mode radios rebuild the
 * table. save reads the controls and every row back into a JobModelW and sends it through
 * JobAccess. The table grid is shared state: it is replaced on each rebuild, and each
 * DateRowHolder appends its own row to it and reads the outer radios when built, so a row's
 * columns follow the modes selected at that moment.
 */
package dranovel.jobserver.webapp.sched;

import echopoint.GroupBox;
import echopoint.HorizontalPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import nextapp.echo.CheckBox;
import nextapp.echo.Color;
import nextapp.echo.Container;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.RadioButton;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.InternalAppWarningException;
import dranovel.jobserver.access.JobAccess;
import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.access.ServerStateException;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.dba.CustomDateModel;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.webapp.common.AppErrorException;
import dranovel.jobserver.webapp.common.AppWarningException;
import dranovel.jobserver.webapp.common.JScriptDateField;
import dranovel.jobserver.webapp.common.JScriptDateTimeField;
import dranovel.jobserver.webapp.common.JScriptDateTimeSecField;
import dranovel.jobserver.webapp.common.NameValueLabel;

/**
 * Adds its controls after the base layout from super.myInit, and is the action listener for its
 * own five radio buttons.
 */
public class CustomSchedContainer extends SchedContainer implements ActionListener {
  
  /**
   * Each pattern both formats loaded dates and parses typed text, so shown values always parse
   * back: run time carries seconds and an AM/PM marker, expire time stops at minutes, and
   * effective dates have no time part.
   */
  private SimpleDateFormat _oDateParse = new SimpleDateFormat("MMM d, yyyy hh:mm:ss a");
  private SimpleDateFormat _oDateParseExpire = new SimpleDateFormat("MMM d, yyyy hh:mm a");
  
  private SimpleDateFormat _oDateParseEff = new SimpleDateFormat("MMM d, yyyy");
  
  /**
   * Set once by the constructor; loading and saving both address the job through this id.
   */
  private long _lJobId = -1;
  
  /**
   * The expire radios share no group; actionPerformed and populateVariousSettings deselect the
   * others by hand, and save maps the choice to -1, -2 or a seconds count.
   */
  private RadioButton _oExpireNoneRadio = new RadioButton("None"); // -1
  private RadioButton _oExpireCustomRadio = new RadioButton("Custom"); // -2
  private RadioButton _oExpireIntervalRadio = new RadioButton("Interval"); // >= 0
  private TextField _oExpireIntervalText = new TextField();
  
  /**
   * Custom adds per-row start and end date columns; Offset instead enables the two day-count
   * fields, which save sends when Custom is not selected.
   */
  private RadioButton _oEffCustomRadio = new RadioButton("Custom");
  private RadioButton _oEffOffsetRadio = new RadioButton("Offset");
  private TextField _oEffOffsetText = new TextField();
  private TextField _oPriorEffOffsetText = new TextField();
  
  
  
  private CheckBox _oSkipCheckBox = new CheckBox("Skip-Ahead Rule");
  private CheckBox _oExpireLoggingCBox = new CheckBox("Expire Rule Logging");
  private CheckBox _oOneAtTimeCBox = new CheckBox("One-at-a-Time");
  private NameValueLabel _oTotalRunLabel = new NameValueLabel("Total Scheduled Runs Completed: ");
  private Label _oErrorMsgLabel = new Label();
  
  /**
   * Kept so a radio click can rebuild the table without reloading the job.
   */
  private JobModelRO _oJobModelRO = null;
  
  /**
   * Only this container stays fixed; the grid inside it is replaced on every rebuild, so code
   * reaches the grid through the field instead of holding its own reference.
   */
  private Container _oRunDateGridContainer = new Container();
  private Grid _oRunDateGrid = new Grid();
  /**
   * Number of blank rows offered for new dates on each rebuild.
   */
  private int _iNumOfAddRows = 5;
  /**
   * Blank add rows, kept apart from the loaded rows so save can tell inserts from edits and
   * removals.
   */
  private DateRowHolder[] _oAddDateRowHolderAr = null; 
  
  /**
   * One holder per loaded custom date, in the order of the model's list.
   */
  private DateRowHolder[] _oDateRowHolderAr = null;
  
  /**
   * One row of the date table. Being an inner class, it adds its widgets to the outer grid at
   * construction and reads the outer radios then, so it must be rebuilt when a mode changes.
   */
  protected class DateRowHolder implements PropertyChangeListener {
    
    /**
     * Stays -1 for a blank add row; loaded rows carry the stored date id.
     */
    private long _lDateRecId = -1;
    /**
     * Set by the first text event after listeners are attached, which save uses to skip rows that
     * were not edited.
     */
    private boolean _bChange = false;
    
    private CheckBox _oRmvCheckBox = new CheckBox("Rmv");
    
    private JScriptDateTimeSecField _oRunField  = new JScriptDateTimeSecField();
    
    /**
     * Stays null when Custom expire is not selected; _oExpireDate then keeps the loaded value so
     * save writes it back unchanged.
     */
    private JScriptDateTimeField _oExpireField = null;
    private java.util.Date _oExpireDate = null;
    
    /**
     * Same pattern for the start and end dates: a null field means the plain Date field holds the
     * value from the model.
     */
    private JScriptDateField _oEffField = null;
    private java.util.Date _oEffDate = null;
    
    private JScriptDateField _oPriorEffField = null;
    private java.util.Date _oPriorEffDate = null;
    

    private boolean _bDateFormatError = false;
    private boolean _bIsSchedDateInPast = false;
    
    /**
     * Blank add row; an empty run field is allowed so unused add rows are not flagged.
     */
    public DateRowHolder() {
      myInitGUI();
      setupChangeHandler();
      _oRunField.setAllowEmpty(true);
    }
    
    /**
     * The id is set before myInitGUI so the row gets a Rmv checkbox instead of an Add label, and
     * the row is filled before listeners are attached so loading its text does not mark it
     * changed.
     */
    public DateRowHolder(long pDateId, java.util.Date pNext, java.util.Date pSched, java.util.Date pExpire, java.util.Date pEff, java.util.Date pPriorEff) {
      _lDateRecId = pDateId;
      myInitGUI();
      populateRowGUI(pSched, pNext, pExpire, pEff, pPriorEff);
      setupChangeHandler();
    }
    
    
    /**
     * Parses the run field with the seconds pattern; blank or malformed text throws
     * ParseException, which save turns into an AppErrorException.
     */
    public java.util.Date getRunDate() throws ParseException {
      java.util.Date oDate = null;
      oDate = _oDateParse.parse(_oRunField.getText());
      return oDate;
    }
    
    /**
     * Returns the stored date when no expire column exists, null for a blank field, or the parsed
     * minute-level time.
     */
    public java.util.Date getExpire() throws ParseException {
      java.util.Date oDate = null;
      if (_oExpireField == null) {
        oDate = _oExpireDate;
      } else {
        if (_oExpireField.getText() != null && !_oExpireField.getText().trim().equals("")) {
          oDate = _oDateParseExpire.parse(_oExpireField.getText());
        }
      }
      return oDate;
    }
    

    /**
     * Same three cases as getExpire, using the date-only pattern.
     */
    public java.util.Date getEff() throws ParseException {
      java.util.Date oDate = null;
      if (_oEffField == null) {
        oDate = _oEffDate;
      } else {
        if (_oEffField.getText() != null && !_oEffField.getText().trim().equals("")) {
          oDate = _oDateParseEff.parse(_oEffField.getText());
        }
      }
      return oDate;
    }
    
    public java.util.Date getPriorEff() throws ParseException {
      java.util.Date oDate = null;
      if (_oPriorEffField == null) {
        oDate = _oPriorEffDate;
      } else {
        if (_oPriorEffField.getText() != null && !_oPriorEffField.getText().trim().equals("")) {
          oDate = _oDateParseEff.parse(_oPriorEffField.getText());
        }
      }
      return oDate;
    }
    
    
    private void myInitGUI() {
	    
    	// The row index is the grid's current height, so each new holder appends one row below the
    	// header and any rows built earlier.
    	int oThisRow = _oRunDateGrid.getSize().getHeight();
    	
    	int iColCount = 0;
    	// Existing rows get a removal checkbox; blank add rows only a label.
    	if (_lDateRecId != -1) {
    		_oRmvCheckBox.setHorizontalStatePosition(8);
    		_oRunDateGrid.add(iColCount++, oThisRow, _oRmvCheckBox).setHorizontalAlignment(4);
    	} else {
    		_oRunDateGrid.add(iColCount++, oThisRow, new Label("Add")).setHorizontalAlignment(4);
    		
    	} 
    	
    	
    	// Schedule Date
    	Grid nestGrid1 = new Grid();
    	nestGrid1.setCellMargin(2);
    	nestGrid1.add(0, 0, _oRunField);
    	_oRunDateGrid.add(iColCount++, oThisRow, nestGrid1);
    	
    	// Expire Date
    	if (_oExpireCustomRadio.isSelected()) {
    		Grid nestGrid = new Grid();
    		nestGrid.setCellMargin(2);
    		_oExpireField = new JScriptDateTimeField();
    		
    		_oExpireField.setAllowEmpty(true);
        	nestGrid.add(0, 0, _oExpireField);
        	_oRunDateGrid.add(iColCount++, oThisRow, nestGrid);
    	}
    	
    	// Eff and prior Date
    	if (_oEffCustomRadio.isSelected()) {
    		Grid nestGrid = new Grid();
    		nestGrid.setCellMargin(2);
    		_oEffField = new JScriptDateField();
    		_oEffField.setAllowEmpty(true);
    		nestGrid.add(0, 0, _oEffField);
    		_oRunDateGrid.add(iColCount++, oThisRow, nestGrid);
    		
    		Grid nestGrid2 = new Grid();
    		nestGrid2.setCellMargin(2);
    		_oPriorEffField = new JScriptDateField();
    		_oPriorEffField.setAllowEmpty(true);
    		nestGrid2.add(0, 0, _oPriorEffField);
    		_oRunDateGrid.add(iColCount++, oThisRow, nestGrid2);
    	}
    	

    }
    
    public long getDateId() {
      return _lDateRecId;
    }
    
    /**
     * pSched must be non-null; it is compared with the current time before use.
     */
    private void populateRowGUI(java.util.Date pSched, java.util.Date pNext, java.util.Date pExpire, java.util.Date pEff, java.util.Date pPriorEff) {
      
      

      // A schedule time earlier than now marks the row as past; its fields are then disabled and
      // greyed so they cannot be edited.
      if (new java.util.Date().getTime() > pSched.getTime()) {
        _bIsSchedDateInPast = true;
      }
      _oRunField.setText(_oDateParse.format(pSched));
      
      
      if (_bIsSchedDateInPast) {
	      _oRunField.setEnabled(false);
	      _oRunField.setForeground(Color.DARKGRAY);
      }
      
      
      // With Custom expire the value goes into the visible field; otherwise it is only remembered
      // so save can return it unchanged.
      if (_oExpireCustomRadio.isSelected()) {
	      // expire
	      if (pExpire != null) {
	    	  _oExpireField.setText(_oDateParseExpire.format(pExpire));
	      }
	      
	      if (_bIsSchedDateInPast) {
	    	  _oExpireField.setEnabled(false);
			  _oExpireField.setForeground(Color.DARKGRAY);
	      }
      } else {
    	  _oExpireDate = pExpire;
      }
      
      
      // Null start or end dates leave the field blank, which getEff and getPriorEff read back as
      // null.
      if (_oEffCustomRadio.isSelected()) {
    	// eff date/prior eff date 
          if (pEff != null) {
        	  _oEffField.setText(_oDateParseEff.format(pEff));
          }
          
          if (pPriorEff != null) {
        	  _oPriorEffField.setText(_oDateParseEff.format(pPriorEff));
          }
          
          
          if (_bIsSchedDateInPast) {
    	      _oEffField.setEnabled(false);
  			  _oEffField.setForeground(Color.DARKGRAY);
  			  _oPriorEffField.setEnabled(false);
  			  _oPriorEffField.setForeground(Color.DARKGRAY);
          }
      } else {
    	  _oEffDate = pEff;
    	  _oPriorEffDate = pPriorEff;
      } 
      
      
    }
    
    
    
    public boolean isFormatError() {
      if (_bDateFormatError) {
        return true;
      } else {
        return false;
      }
    }
    
    /**
     * Only loaded rows can be deleted; clearing the run field or ticking Rmv both count as
     * removal.
     */
    public boolean isDelete() {
      if (_lDateRecId != -1) {
    	  
        if (_oRunField.getText() == null || _oRunField.getText().equals("") || _oRmvCheckBox.isSelected()) {
          return true;
        }
      }
      return false;
    }
    
    /**
     * A blank add row becomes an insert only after a text event and only if its run field is
     * non-empty.
     */
    public boolean isAdd() {
      if (_lDateRecId == -1 && _bChange) {
        if (_oRunField.getText() != null && !_oRunField.getText().equals("")) {
		  return true;
        }
      } 
      return false;
    }
    
    public boolean isChange() {
      return _bChange;
    }
    
    /**
     * Reacts only to text changes; the changed field turns red when its text does not parse with
     * that field's pattern and back to black otherwise, while blank text stays black.
     */
    public void propertyChange(PropertyChangeEvent evt) {
      if (evt.getPropertyName() != null && evt.getPropertyName().equals("text")) {
    	// check date format field for errors
    	if (evt.getSource() == _oRunField) {
    		_oRunField.setForeground(Color.BLACK);
        	if ( _oRunField != null && !_oRunField.getText().trim().equals("")) {
	    	       try {
	    	    	 _oDateParse.parse(_oRunField.getText());
	    	       } catch (ParseException pe) {
	    	    	 _oRunField.setForeground(Color.RED);
	    	       }
	        }
    	} else if (evt.getSource() == _oExpireField) {
    		_oExpireField.setForeground(Color.BLACK);
        	if ( _oExpireField != null && !_oExpireField.getText().trim().equals("")) {
	    	       try {
	    	    	  _oDateParseExpire.parse(_oExpireField.getText());
	    	       } catch (ParseException pe) {
	    	    	 _oExpireField.setForeground(Color.RED);
	    	       }
	        }
    	} else if (evt.getSource() == _oEffField) {
    		_oEffField.setForeground(Color.BLACK);
        	if ( _oEffField != null && !_oEffField.getText().trim().equals("")) {
	    	       try {
	    	    	 _oDateParseEff.parse(_oEffField.getText());
	    	       } catch (ParseException pe) {
	    	    	 _oEffField.setForeground(Color.RED);
	    	       }
	        }
    	} else if (evt.getSource() == _oPriorEffField) {
    		_oPriorEffField.setForeground(Color.BLACK);
        	if ( _oPriorEffField != null && !_oPriorEffField.getText().trim().equals("")) {
	    	       try {
	    	    	 _oDateParseEff.parse(_oPriorEffField.getText());
	    	       } catch (ParseException pe) {
	    	    	 _oPriorEffField.setForeground(Color.RED);
	    	       }
	        }
    	}
        // Any text event from a watched field marks the row changed, even when the text is
        // unparseable.
        _bChange = true;
      }
    }
    
    /**
     * Listens only on fields that exist, checking the same radios as myInitGUI, so both must see
     * the same radio state within one construction.
     */
    private void setupChangeHandler() {
    	
    	_oRunField.addPropertyChangeListener(this);
    	
    	if (_oExpireCustomRadio.isSelected()) {
    		_oExpireField.addPropertyChangeListener(this);
    	}
    	
    	if (_oEffCustomRadio.isSelected()) {
    		_oEffField.addPropertyChangeListener(this);
    		_oPriorEffField.addPropertyChangeListener(this);
    	}
    	
    }
    
    
  }
     
  /**
   * The job id is stored before myInit runs, though the controls are only filled by a later
   * populate call.
   */
  public CustomSchedContainer(SchedInstance pSchedInstance, long pJobId) {
    super(pSchedInstance);
    _lJobId = pJobId;
    myInit();
  }
  
  
  /**
   * Runs the base layout first, then wires the mode radios to actionPerformed and lays out the
   * expire box, offset box, flag checkboxes, run total and date table.
   */
  protected void myInit() {
    super.myInit();
    
    _oExpireNoneRadio.addActionListener(this);
    _oExpireCustomRadio.addActionListener(this);
    _oExpireIntervalRadio.addActionListener(this);
    
    _oEffCustomRadio.addActionListener(this);
    _oEffOffsetRadio.addActionListener(this);
    
    this.add(Filler.createVerticalStrut(10));
    Grid oMasterGrid = new Grid();
    oMasterGrid.setCellMargin(2);
    
    GroupBox oExpireModeBox = new GroupBox();
    oExpireModeBox.setTitle("Exipre Mode");
    // The interval box takes eight characters, enough for dd:hh:mm.
    _oExpireIntervalText.setColumns(8);
    _oExpireIntervalText.setMaximumLength(8);
    
    Grid oExpireGrid = new Grid();
    oExpireGrid.setCellMargin(3);
    oExpireGrid.add(0, 0, _oExpireNoneRadio);
    oExpireGrid.add(0, 1, _oExpireCustomRadio);
    oExpireGrid.add(0, 2, _oExpireIntervalRadio);
    oExpireGrid.add(1, 2, _oExpireIntervalText);
    oExpireGrid.add(2, 2, new Label("dd:hh:mm"));
    
    oExpireModeBox.add(oExpireGrid);
    
    
    GroupBox oEffBox = new GroupBox();
    oEffBox.setTitle("Start/End Offset");
    // Offsets are limited to four characters each; save parses them as whole day counts.
    _oEffOffsetText.setColumns(4);
    _oEffOffsetText.setMaximumLength(4);
    _oPriorEffOffsetText.setColumns(4);
    _oPriorEffOffsetText.setMaximumLength(4);
    
    
    Grid oEffGrid = new Grid();
    oEffGrid.setCellMargin(3);
    oEffGrid.add(0, 0, _oEffCustomRadio);
    oEffGrid.add(0, 1, _oEffOffsetRadio);
    oEffGrid.add(1, 1, new Label("Start Offset ")).setLineWrap(false);
    oEffGrid.add(2, 1, _oEffOffsetText);
    oEffGrid.add(3, 1, new Label(" days"));
    oEffGrid.add(1, 2, new Label("End Offset ")).setLineWrap(false);
    oEffGrid.add(2, 2, _oPriorEffOffsetText);
    oEffGrid.add(3, 2, new Label(" days"));
    
    oEffBox.add(oEffGrid);
    
    
    _oRunDateGridContainer.add(_oRunDateGrid);
    

    
    Grid oCheckBoxGrid = new Grid();
    
    oCheckBoxGrid.add(0, 0, Filler.createVerticalStrut(5));
    oCheckBoxGrid.add(0, 1, _oSkipCheckBox);
    oCheckBoxGrid.add(0, 2, Filler.createVerticalStrut(15));
    oCheckBoxGrid.add(0, 3, _oExpireLoggingCBox);
    oCheckBoxGrid.add(0, 4, Filler.createVerticalStrut(15));
    oCheckBoxGrid.add(0, 5, _oOneAtTimeCBox);
    // Placeholder until populateVariousSettings shows the completed run count.
    _oTotalRunLabel.setText(" ");
    HorizontalPanel row3 = new HorizontalPanel();
    row3.add(Filler.createHorizontalStrut(3));
    row3.add(_oTotalRunLabel);
    this.add(row3);
    this.add(Filler.createVerticalStrut(10));
    
    // The top row holds, left to right, the expire box, the offset box and the checkbox column,
    // separated by fixed struts.
    oMasterGrid.add(0, 0, oExpireModeBox);
    oMasterGrid.add(1, 0, Filler.createHorizontalStrut(10));
    oMasterGrid.add(2, 0, oEffBox);
    oMasterGrid.add(3, 0, Filler.createHorizontalStrut(10));
    oMasterGrid.add(4, 0, oCheckBoxGrid);
    
    this.add(oMasterGrid);
  
    
    
    this.add(Filler.createVerticalStrut(15));
    
    
    HorizontalPanel row5 = new HorizontalPanel();

    
    row5.add(Filler.createHorizontalStrut(3));
    row5.add(_oRunDateGridContainer);
    this.add(row5);
    
    this.add(row5);
    this.add(Filler.createVerticalStrut(20));
    

    
  }
  


  /**
   * Keeps the expire and offset radio groups mutually exclusive and
   * rebuilds the date table so its columns follow the selected modes.
   */
  public synchronized void actionPerformed(ActionEvent e) {
    if (e.getSource() == _oExpireNoneRadio) {
      _oExpireCustomRadio.setSelected(false);
      _oExpireIntervalRadio.setSelected(false);
      _oExpireIntervalText.setEnabled(false);
    } else if (e.getSource() == _oExpireCustomRadio) {
      _oExpireNoneRadio.setSelected(false);
      _oExpireIntervalRadio.setSelected(false);
      _oExpireIntervalText.setEnabled(false);
    } else if (e.getSource() == _oExpireIntervalRadio) {
      _oExpireIntervalText.setEnabled(true);
      // Each click on Interval resets the text to this default, which save reads as 60 minutes, or
      // 3600 seconds.
      _oExpireIntervalText.setText("00:00:60");
      _oExpireNoneRadio.setSelected(false);
      _oExpireCustomRadio.setSelected(false);
    } else if (e.getSource() == _oEffCustomRadio) {
    	_oEffOffsetRadio.setSelected(false);
        _oEffOffsetText.setEnabled(false);
        _oPriorEffOffsetText.setEnabled(false);
    } else if (e.getSource() == _oEffOffsetRadio) {
    	_oEffOffsetText.setEnabled(true);
        _oPriorEffOffsetText.setEnabled(true);
        _oEffCustomRadio.setSelected(false);
    }
    
    // Rebuilds from the stored model, so populateDefaults or populateFromDb must have run first,
    // and any unsaved edits in the date rows are replaced by the loaded values.
    rebuildDateTable();
    
  }
  
  /**
   * Loads the job, builds the table from the radio state as it stands, then applies the defaults:
   * None expire and Offset mode with both offsets set to zero.
   */
  public void populateDefaults(boolean p_bForValueChange) throws ServerTxException {
    // get job model info from db
    SchedulerAccess jobAccess = new SchedulerAccess();
    
    JobModelRO oJobModelRO = null;
    
    try {
      // If the server state lookup fails, the failure is passed on to the caller.
      oJobModelRO = jobAccess.getJobModelRO(_lJobId, 1);
    } catch (ServerStateException oEx){
    	// The server state failure is wrapped so callers handle a single exception type.
    	throw new ServerTxException(oEx);
    }
    
    // Stored before the rebuild so later radio clicks rebuild from the same model.
    _oJobModelRO = oJobModelRO;
    
    // populate gui with db info
    rebuildDateTable(oJobModelRO);
    
    _oExpireNoneRadio.setSelected(true);
    _oExpireIntervalText.setEnabled(false);
    
    _oEffOffsetRadio.setSelected(true);
    _oEffOffsetText.setText("0");
    _oPriorEffOffsetText.setText("0");
  }
  
  
  /**
   * Replaces the grid, writes the header row for the selected modes, then creates one holder per
   * loaded date followed by the blank add rows; each holder's constructor appends its own row.
   */
  private void rebuildDateTable(JobModelRO pJobModelRO) {
	// reset dates container before readding 
	_oRunDateGridContainer.removeAll();
	// A fresh grid is needed because holders compute their row from the grid height; reusing the
	// old one would stack new rows under stale ones.
	_oRunDateGrid = new Grid();
	_oRunDateGrid.setCellMargin(4);
	_oRunDateGrid.setBorderSize(1);
	_oRunDateGrid.setBorderColor(Color.LIGHTGRAY);
	
	_oRunDateGridContainer.add(_oRunDateGrid);
	
	int iColCount = 0;
	Label oHeader = null;

	// hdr row
	oHeader = new Label(" ");
	_oRunDateGrid.add(iColCount++, 0, oHeader).setHorizontalAlignment(4);
    
    oHeader = new Label("Schedule Time");
    _oRunDateGrid.add(iColCount++, 0, oHeader).setHorizontalAlignment(4);
    
    if (_oExpireCustomRadio.isSelected()) {
        oHeader = new Label("Expire Time");
        _oRunDateGrid.add(iColCount++, 0, oHeader).setHorizontalAlignment(4);
    } 
    
    
    if (_oEffCustomRadio.isSelected()) {
        oHeader = new Label("Start Eff Date");
        _oRunDateGrid.add(iColCount++, 0, oHeader).setHorizontalAlignment(4);
        oHeader = new Label("End Eff Date");
        _oRunDateGrid.add(iColCount++, 0, oHeader).setHorizontalAlignment(4);
    } 
	
    
    // The job's next run time is passed to each row holder along with that row's dates.
    java.util.Date oNext = pJobModelRO.getNext();
    ArrayList oCDateModelList = pJobModelRO.getCustomDateModel();
    CustomDateModel oCDateModel = null;
    int iRowIdx = 0;
    
    
    // A null list leaves an empty array so save's loop still runs safely.
    if (oCDateModelList != null) {
    	_oDateRowHolderAr = new DateRowHolder[oCDateModelList.size()];
        for (Iterator oIter = oCDateModelList.iterator(); oIter.hasNext(); iRowIdx++) {
    
	      
          
          // When at least one loaded row exists, the top-left header cell is labelled Add/Rmv.
          if (iRowIdx == 0) {
        	_oRunDateGrid.add(0, 0, new Label("Add/Rmv")).setHorizontalAlignment(4);  
          }
            
	      oCDateModel = (CustomDateModel) oIter.next();
	      DateRowHolder oRowHolder = new DateRowHolder(oCDateModel.getDateId(), oNext, oCDateModel.getScheduleDate(), oCDateModel.getExpireDate(), oCDateModel.getEff(), oCDateModel.getEffPrior());
	    
	      _oDateRowHolderAr[iRowIdx] = oRowHolder;
	      
	      
	    }
    } else {
    	_oDateRowHolderAr = new DateRowHolder[0];
    }
    
	// Add rows are created after loaded rows so they appear at the bottom of the table.
	_oAddDateRowHolderAr = new DateRowHolder[_iNumOfAddRows];
	
    for (int i = 0; i < _oAddDateRowHolderAr.length; i++) {
    	DateRowHolder oRowHolder = new DateRowHolder();
    	
    	_oAddDateRowHolderAr[i] = oRowHolder;
   
    }  
  }
  
  private void rebuildDateTable() {
	  rebuildDateTable(_oJobModelRO);
  }

  /**
   * Settings are applied before the rebuild because row columns depend on the expire and offset
   * radios chosen there.
   */
  public void populateFromDb(JobModelRO pJobModelRO) {
    JobModelRO oJobModelRO = pJobModelRO;
    _oJobModelRO = oJobModelRO;
    
    // populate top table
    populateVariousSettings(oJobModelRO);
    
    rebuildDateTable(oJobModelRO);
  }
  
 
  /**
   * Collects flags, expire mode, offsets and all row changes into one JobModelW and sends it in a
   * single update; any parse failure raises before anything is sent.
   */
  public void save(long pJobId) throws ServerTxException, AppErrorException, AppWarningException {

	  
	    JobAccess jobAccess = new JobAccess();
	    JobModelW oJobModelW = new JobModelW(_lJobId);
	    
	    // add/store adjusted fields
	    oJobModelW.setSched(4);
	   
	    // Each checkbox maps to 2 when ticked and 1 when not, the same encoding
	    // populateVariousSettings reads back.
	    if (_oSkipCheckBox.isSelected()) {
	      oJobModelW.setSkip(2);
	    } else {
	      oJobModelW.setSkip(1);
	    }
	    
	    if (_oExpireLoggingCBox.isSelected()) {
	      oJobModelW.setExpireLogging(2);
	    } else {
	      oJobModelW.setExpireLogging(1);
	    }
	    
	    if (_oOneAtTimeCBox.isSelected()) {
	      oJobModelW.setOneAtTime(2);
	    } else {
	      oJobModelW.setOneAtTime(1);
	    }
	    
	    if (_oExpireCustomRadio.isSelected()) {
	      oJobModelW.setExpireInterval(-2);
	    } else if (_oExpireNoneRadio.isSelected()) {
	      oJobModelW.setExpireInterval(-1);
	    } else {
	      long lInterval = 0;
	      // dd:hh:mm
	      long dd = 0;
	      long hh = 0;
	      long mm = 0;
	      // Splits dd:hh:mm on colons; empty text or a missing token throws, and that exception is
	      // caught.
	      StringTokenizer time = new StringTokenizer(_oExpireIntervalText.getText(), ":");
  	   
	      // Parsing stops at the first bad token, keeping earlier parts and leaving later ones
	      // zero; for 01:xx:05 the result is one day, 86400 seconds.
	      try {
	        dd = Long.parseLong(time.nextToken());
	        hh = Long.parseLong(time.nextToken());
		    mm = Long.parseLong(time.nextToken());
	      }catch (RuntimeException oExp){
	    	//ignore
	      }
 
	  
	      // Converts to seconds; 00:00:60 gives 60 × 60 = 3600, and 01:02:03 gives 86400 + 7200 +
	      // 180 = 93780.
	      lInterval = ((dd * 24) * 3600) + (hh * 3600) + (mm * 60);
	      
	      oJobModelW.setExpireInterval(lInterval);
	      
	      oJobModelW.setExpireInterval(lInterval);
	    }
	    
	    // Both offsets set to Integer.MAX_VALUE mark Custom mode; populateVariousSettings selects
	    // Custom only when both hold that value.
	    if (_oEffCustomRadio.isSelected()) {
	      oJobModelW.setEffOffset(Integer.MAX_VALUE);
	      oJobModelW.setPriorEffOffset(Integer.MAX_VALUE);
	    } else {
	      try {
	        oJobModelW.setEffOffset(Long.parseLong(_oEffOffsetText.getText()));
	        oJobModelW.setPriorEffOffset(Long.parseLong(_oPriorEffOffsetText.getText()));
	      } catch (NumberFormatException oNfe) {
	        throw new AppErrorException("Start and End Offset must be whole numbers of days");
	      }
	    } 
	    

	    ArrayList oCusModelList = new ArrayList();
	    CustomDateModel oCusModel = null;
	    
	    try {
	    // edited date model rows
	    for (int i = 0; i < _oDateRowHolderAr.length; i++) {
		   DateRowHolder oRowHolder = _oDateRowHolderAr[i];
		   
	       // Deletion is tested first, so an edited row with Rmv ticked is sent as a removal
	       // carrying only its ids.
	       if (oRowHolder.isDelete()) {
	    	   oCusModel = new CustomDateModel(_lJobId, oRowHolder.getDateId());
	    	   oCusModelList.add(oCusModel);
	       } else if (oRowHolder.isChange()) {
	    	   oCusModel = new CustomDateModel(_lJobId, oRowHolder.getDateId(), oRowHolder.getRunDate());
		       oCusModel.setExpireDate(oRowHolder.getExpire());
		       
			   oCusModel.setEff(oRowHolder.getEff());
			   oCusModel.setEffPrior(oRowHolder.getPriorEff());
			   oCusModelList.add(oCusModel);
	       }     
	    }
	    
	    // new date model rows
	    for (int i = 0; i < _oAddDateRowHolderAr.length; i++) {
			   DateRowHolder oRowHolder = _oAddDateRowHolderAr[i];
			   
		       if (oRowHolder.isAdd()) {
		    	   oCusModel = new CustomDateModel(_lJobId, oRowHolder.getRunDate());
				   oCusModel.setExpireDate(oRowHolder.getExpire());
		    	   oCusModel.setEff(oRowHolder.getEff());
				   oCusModel.setEffPrior(oRowHolder.getPriorEff());
				   
				   oCusModelList.add(oCusModel);
		       }
		         
		}
	  } catch (ParseException oEx) {
		  throw new AppErrorException("Dates not formatted properly - Bad dates fields marked red");
	  }
	    
	    oJobModelW.setCustomDateModel(oCusModelList);
	    
	    try {
	    	// Server warnings are wrapped in the web layer's warning type for the caller.
	    	jobAccess.updateJobTX(oJobModelW, 3);
	    } catch (InternalAppWarningException ix) {
	    	throw new AppWarningException(ix);
	    }
  }
  
  
  /**
   * Mirrors save's encodings: flag value 1 unticks a box, any other value ticks it, expire -2 and
   * -1 select Custom and None, and any other value is shown as dd:hh:mm.
   */
  private void populateVariousSettings(JobModelRO pJobModelRO) {
	    if (pJobModelRO.getSkip() == 1) {
	      _oSkipCheckBox.setSelected(false);
	    } else {
	      _oSkipCheckBox.setSelected(true);
	    }
	    
	    if (pJobModelRO.getExpireLogging() == 1) {
	      _oExpireLoggingCBox.setSelected(false);
	    } else {
	      _oExpireLoggingCBox.setSelected(true);
	    }
	    
	    if (pJobModelRO.getOneAtTime() == 1) {
	      _oOneAtTimeCBox.setSelected(false);
	    } else {
	      _oOneAtTimeCBox.setSelected(true);
	    }

	    
	    // Shows the job's total of completed scheduled runs.
	    _oTotalRunLabel.setText(String.valueOf(pJobModelRO.getSchedTotal()));
	    
	    // expire interval shown as zero-padded dd:hh:mm
	    
	    if (pJobModelRO.getExpireInterval() == -2) {
	      // Custom expire selected; the interval text is disabled but keeps whatever it held.
	      _oExpireCustomRadio.setSelected(true);
	      _oExpireNoneRadio.setSelected(false);
	      _oExpireIntervalRadio.setSelected(false);
	      _oExpireIntervalText.setEnabled(false);
	      
	    } else if (pJobModelRO.getExpireInterval() == -1) {
	      _oExpireNoneRadio.setSelected(true);
	      _oExpireCustomRadio.setSelected(false);
	      _oExpireIntervalRadio.setSelected(false);
	      _oExpireIntervalText.setEnabled(false);
	      
	    } else {
	      _oExpireIntervalRadio.setSelected(true);
	      _oExpireIntervalText.setEnabled(true);
	      _oExpireNoneRadio.setSelected(false);
	      _oExpireCustomRadio.setSelected(false);
	      
	        // Splits seconds into days, hours and minutes, padding values under 10 with a zero;
	        // 90061 seconds gives 1 day, then 3661 left gives 1 hour, then 61 left gives 1 minute,
	        // shown as 01:01:01.
	        String sInterval = "";
	    	long lValue = pJobModelRO.getExpireInterval();
	        long lRemainder = 0;
	    	// dd
	        long lDivisor = (24 * 60 * 60);
		    long lMathResult = lValue / lDivisor;
		    String sDateVal = "" + lMathResult;
		    if (lMathResult < 10) {
		      sDateVal = "0" + lMathResult;
		    } 
		    sInterval += sDateVal + ":"; 
		    lRemainder = lValue % lDivisor;
	    	
		    lDivisor = 0;
		    // hh
		    if (lRemainder > 0) {
		    	lDivisor = 60 * 60;
			    lMathResult = lRemainder / lDivisor;
		    } else {
		    	lDivisor = 0;
			    lMathResult = 0;
		    }
		    
	        sDateVal = "" + lMathResult;
		    if (lMathResult < 10) {
			    sDateVal = "0" + lMathResult;
		    }  
		    
		    sInterval += sDateVal + ":"; 
		    // Seconds below one minute are dropped; 3659 seconds shows as 00:01:00.
		    lRemainder = lRemainder % ((60*60));
		    lDivisor = 0;
		    
		    // mm
		    if (lRemainder > 0) {
			    lDivisor = 60;
			    lMathResult = lRemainder / lDivisor;
		    } else {
		    	lDivisor = 0;
			    lMathResult = 0;
		    }
		    
	        sDateVal = "" + lMathResult;
		    if (lMathResult < 10) {
			    sDateVal = "0" + lMathResult;
		    }  
		    sInterval += sDateVal; 
		    
		    _oExpireIntervalText.setText(sInterval);
	    }

	    // Only when both offsets hold the MAX_VALUE marker is Custom chosen; the fields are reset
	    // to 0 so switching back to Offset shows a number.
	    if (pJobModelRO.getPriorEffOffset() == Integer.MAX_VALUE 
	    		&& pJobModelRO.getEffOffset() == Integer.MAX_VALUE) {
	      _oEffCustomRadio.setSelected(true);
	      _oEffOffsetRadio.setSelected(false);
	      
	      _oEffOffsetText.setEnabled(false);
	      _oPriorEffOffsetText.setEnabled(false);
	      _oEffOffsetText.setText("0");
	      _oPriorEffOffsetText.setText("0");

	    } else {
	      // Offset mode shows the stored day counts as plain numbers.
	      _oEffOffsetRadio.setSelected(true);
	      _oEffOffsetText.setEnabled(true);
	      _oPriorEffOffsetText.setEnabled(true);
	      _oEffCustomRadio.setSelected(false);
	      
  	      _oEffOffsetText.setText(String.valueOf(pJobModelRO.getEffOffset()));
  	      _oPriorEffOffsetText.setText(String.valueOf(pJobModelRO.getPriorEffOffset()));
	    }
  }
  
  /**
   * Reads the interval text as one plain long with no dd:hh:mm splitting, so text containing
   * colons makes Long.parseLong throw NumberFormatException.
   */
  private long parseExpiredIntervalText() {
	  long lInterval = 0;
      lInterval = Long.parseLong(_oExpireIntervalText.getText());
      return lInterval;
  }

}
