/*
 * Builds and drives a web form for a job's advanced scheduling rules: when it stops (never, after
 * a number of runs, or at a date), when it expires, its start and end date offsets, three yes/no
 * options and a seeded last run time. The constructor only lays out the widgets; populateDefaults
 * or populateFromDb must then fill them, the latter reading a JobModelRO. save copies the widget
 * state back into a JobModelW and throws AppErrorException on bad input. actionPerformed keeps
 * each radio group to one choice and enables the matching fields. Dates are shown and read back
 * with the one shared pattern in _oDateParse.
 */
package dranovel.jobserver.webapp.sched;

import echopoint.GroupBox;
import echopoint.HorizontalPanel;
import echopoint.Separator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import nextapp.echo.CheckBox;
import nextapp.echo.Container;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Insets;
import nextapp.echo.Label;
import nextapp.echo.RadioButton;
import nextapp.echo.TextField;
import nextapp.echo.event.ActionEvent;
import nextapp.echo.event.ActionListener;

import dranovel.jobserver.access.SchedulerAccess;
import dranovel.jobserver.access.ServerStateException;
import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.webapp.common.AppErrorException;
import dranovel.jobserver.webapp.common.JScriptDateTimeSecField;
import dranovel.jobserver.webapp.common.NameValueLabel;
import dranovel.wgf.base.AuthInstance;
import dranovel.wgf.base.HelpPanel;

public class AdvancedPatternContainer extends Container
                 implements  ActionListener
{

    /**
     * Used both to format dates into the date fields and to parse them back in save, so typed
     * dates must follow this pattern or save rejects them.
     */
    private SimpleDateFormat    _oDateParse  = 
            new SimpleDateFormat("MMM d, yyyy hh:mm:ss a");

    /**
     * Set by the constructor; populateFromDb() loads the job with this id.
     */
    private long                _lCurrentJobId      = -1; 
    private AuthInstance        _oAppInstance       = null;

    /**
     * Each option is stored as a 1/2 flag: save writes 2 when checked and 1 when cleared, and
     * populateFromDb clears the box only for a stored 1.
     */
    private CheckBox            _oSkipCheckBox      = new CheckBox("Skip-Ahead Rule");  
    private CheckBox            _oExpireLoggingCBox = new CheckBox("Expire Rule Logging");
    private CheckBox            _oOneAtTimeCBox     = new CheckBox("One-at-a-Time");
    private NameValueLabel      _oTotalRunLabel     = 
                    new NameValueLabel("Total Scheduled Runs Completed: ");
    /**
     * The three End By radios are not tied by a button group; actionPerformed and populateFromDb
     * deselect the others by hand.
     */
    private RadioButton        _oNoEndRadio         = new RadioButton("No End Date"); 
    private RadioButton        _oEndAfterRadio      = new RadioButton();
    private RadioButton        _oEndDateRadio       = new RadioButton();
    /**
     * The two expire radios are kept exclusive by hand in the same way.
     */
    private RadioButton           _oExpireNoneRadio         = new RadioButton("No Expire"); 
    private RadioButton           _oExpireIntervalRadio      = new RadioButton();
    /**
     * Holds dd:hh:mm text; save turns it into seconds and populateFromDb formats seconds back into
     * it.
     */
    private TextField            _oExpireIntervalVal          = new TextField("");
    /**
     * The offset fields take whole days; save stores 0 for blank or non-numeric text.
     */
    private TextField           _oPriorEffOffsetVal = new TextField();
    private TextField           _oEffOffsetVal      = new TextField();
    
    /**
     * Run limit, and next to it the run counter, which the user may edit to reset it.
     */
    private TextField            _oEndAfterDaysVal        = new TextField("0");
    private TextField            _oEndAfterDaysCurrentVal = new TextField("0");
    /**
     * Counter value last loaded or saved; save writes the counter only when the field differs from
     * this, so an untouched field never overwrites it.
     */
    private long              _lEndAfterDaysCurrentVal = 0; 
    private  JScriptDateTimeSecField _oEndDateVal      =
                                             new JScriptDateTimeSecField("");
    
    /**
     * Blank means leave the stored last run time as it is.
     */
    private JScriptDateTimeSecField _oSeedLastRunField =
                    new JScriptDateTimeSecField("");

    //----------------------------------------------------------------------
    //
    //    Constructor
    //
    //----------------------------------------------------------------------
    public  AdvancedPatternContainer(AuthInstance  instance, long jobId)
    {
        // Only the layout is built here; the fields show nothing real until populateFromDb or
        // populateDefaults runs.
        _lCurrentJobId = jobId;
        _oAppInstance  = instance; 
        myInit();
    } //Constructor

    //----------------------------------------------------------------------
    //
    //  myInit
    //
    //----------------------------------------------------------------------
    protected void    myInit()
    {
        add(new Separator());
        add(new HelpPanel("help-docs/jobSchedAdvancedSched-help.html", 580, 570));
            
        add(Filler.createVerticalStrut(5));
        
        Grid                grid = null; 
        grid = new Grid();
        grid.add(0,0, Filler.createHorizontalStrut(5));
        grid.add(1,0, _oTotalRunLabel);
        // Placeholder until populateFromDb sets the total run count.
        _oTotalRunLabel.setText(" ");
        add(grid);
        add(Filler.createVerticalStrut(12));
        
        // One row holding the three checkboxes, with struts between them.
        Grid                optionsGrid = new Grid();
        optionsGrid.add(0, 0, Filler.createHorizontalStrut(5));
        optionsGrid.add(1, 0,  _oSkipCheckBox);
        optionsGrid.add(2, 0, Filler.createHorizontalStrut(25));
        optionsGrid.add(3, 0,  _oExpireLoggingCBox);
        optionsGrid.add(4, 0, Filler.createHorizontalStrut(25));
        optionsGrid.add(5, 0,  _oOneAtTimeCBox);
        add(optionsGrid);
 
        GroupBox                endByBox     = new GroupBox();
        endByBox.setTitle("End By Rule");

        Grid                  endByGrid    = new Grid();
        endByGrid.setCellMargin(3);
        _oNoEndRadio.addActionListener(this);
        // No End starts selected, so the fields of the other two End By choices start disabled
        // (below) to match.
        _oNoEndRadio.setSelected(true);
        // Grid.add takes column then row: row 0 is No End across both columns, row 1 End After,
        // row 2 End Date.
        endByGrid.add(0,0, _oNoEndRadio).setColumnSpan(2);
        Grid.Cell  cell          = new Grid.Cell();
        cell.setVerticalAlignment(4);
        cell.add(_oEndAfterDaysVal);
        _oEndAfterDaysVal.setEnabled(false); 
        cell.add(new Label(" runs,")); 
        cell.add(Filler.createHorizontalStrut(10));
        cell.add(new Label("Currently at "));
        cell.add(_oEndAfterDaysCurrentVal);
        cell.add(new Label(" runs"));
        _oEndAfterDaysCurrentVal.setEnabled(false);
        cell.setLineWrap(false);
        // At most 4 digits for the limit (up to 9999 runs) and 5 for the counter.
        _oEndAfterDaysVal.setColumns(4);
        _oEndAfterDaysVal.setMaximumLength(4);
        _oEndAfterDaysCurrentVal.setColumns(5);
        _oEndAfterDaysCurrentVal.setMaximumLength(5);
        _oEndAfterRadio.addActionListener(this);
        HorizontalPanel    panel   = new HorizontalPanel();
        panel.add(_oEndAfterRadio);
        panel.add(new Label("End After"));
        endByGrid.add(0, 1, panel).setLineWrap(false);
        endByGrid.add(1,1, cell);
        
        _oEndDateRadio.addActionListener(this);
        _oEndDateVal.setEnabled(false);
        _oEndDateVal.setAllowEmpty(true);
        panel  = new HorizontalPanel();
        panel.add(_oEndDateRadio);
        panel.add(new Label("End Date"));
        endByGrid.add(0,2, panel).setLineWrap(false);
        endByGrid.add(1,2, _oEndDateVal).setLineWrap(false);
        
        endByBox.add(endByGrid);
        
        // Two-by-two layout: End By and Expire on the top row, Offsets and Seed on the bottom.
        Grid   ruleGrid = new Grid();
        ruleGrid.setCellMargin(7);
        ruleGrid.add(0,0, endByBox).setLineWrap(false);
        
        GroupBox    expireBox = new GroupBox();
        expireBox.setTitle("Expire Rule");
       
        _oExpireNoneRadio.setSelected(true);
        Grid       expireGrid = null;
        expireGrid = new Grid();
        expireGrid.setCellMargin(3);
        expireBox.add(expireGrid);

        _oExpireIntervalVal.setColumns(8);
        _oExpireIntervalVal.setMaximumLength(8);
        
        _oExpireIntervalRadio.addActionListener(this);
        _oExpireNoneRadio.addActionListener(this);
        
        _oExpireIntervalVal.setEnabled(false);
        Grid.Cell cCell = expireGrid.add(0, 0, _oExpireNoneRadio);
        cCell.setColumnSpan(2);
        cCell.setLineWrap(false);
        panel  = new HorizontalPanel();
        panel.add(_oExpireIntervalRadio);
        panel.add(new Label("Expire In"));
        expireGrid.add(0, 1, panel).setLineWrap(false);
        expireGrid.add(1, 1, _oExpireIntervalVal);
        // This hint is the format save splits on ':'; seconds are not entered.
        expireGrid.add(2, 1, new Label("dd:hh:mm (e.g. 02:10:00)")).setLineWrap(false);

        ruleGrid.add(1,0, expireBox);
            
        GroupBox       offsetBox = new GroupBox();
        offsetBox.setTitle("Start/End Date Offsets");
        
        Grid               offsetGrid = null;
        offsetGrid = new Grid();
        offsetGrid.setCellMargin(3);
        offsetBox.add(offsetGrid);
        
        _oEffOffsetVal.setColumns(5);
        _oEffOffsetVal.setMaximumLength(5);
        offsetGrid.add(0, 0, new Label("Start Offset")).setLineWrap(false);
        offsetGrid.add(1, 0, _oEffOffsetVal);
        offsetGrid.add(2, 0, new Label("days"));
       
        offsetGrid.add(0, 1, new Label("End Offset")).setLineWrap(false);
        offsetGrid.add(1, 1, _oPriorEffOffsetVal);
        _oPriorEffOffsetVal.setColumns(5);
        _oPriorEffOffsetVal.setMaximumLength(5);

        offsetGrid.add(2, 1, new Label("days"));
        ruleGrid.add(0,1, offsetBox);
        
        // Allowing empty lets the user leave the last run time unchanged.
        _oSeedLastRunField.setAllowEmpty(true);
        GroupBox  seedBox = new GroupBox();
        seedBox.setInsets(new Insets(5,5));
        seedBox.setTitle("Seed/Reset Last Run Time");
        seedBox.add(_oSeedLastRunField);
        ruleGrid.add(1, 1,  seedBox);

        add(Filler.createVerticalStrut(5));
        add(ruleGrid);
        
        add(Filler.createVerticalStrut(10));
        add(new Separator());
        add(Filler.createVerticalStrut(25));
    }
    
    //----------------------------------------------------------------------
    //
    //  populateDefaults
    //
    //----------------------------------------------------------------------
    public void  populateDefaults()
    {
        // Resets only the expire group; all other widgets keep their constructed state.
        _oExpireIntervalVal.setText("");
        _oExpireNoneRadio.setSelected(true);
        _oExpireIntervalRadio.setSelected(false);
        _oExpireIntervalVal.setEnabled(false);
    }
    //----------------------------------------------------------------------
    //
    //  populateFromDb
    //
    //----------------------------------------------------------------------
    public void  populateFromDb() throws ServerTxException 
    {
        SchedulerAccess  oServerAccess = new SchedulerAccess();
        JobModelRO              oRO = null;

        try
        {
            // A ServerStateException leaves the form as it was, with no error shown;
            // ServerTxException propagates to the caller.
            oRO = oServerAccess.getJobModelRO(_lCurrentJobId, 1);
            
        } catch (ServerStateException e)
        {
            return;
        }
        populateFromDb(oRO);


    } //populateFromDb
    
    //----------------------------------------------------------------------
    //
    //  populateFromDb
    //
    //----------------------------------------------------------------------
    public void  populateFromDb(JobModelRO ro)
    {
        // The counter is both shown and remembered so save can tell whether the user changed it.
        _oTotalRunLabel.setText(String.valueOf(ro.getSchedTotal())); 
        _oEndAfterDaysCurrentVal.setText(String.valueOf(ro.getSchedCounter()));
        _lEndAfterDaysCurrentVal = ro.getSchedCounter(); 
        // Reset first so that a stale limit from an earlier load never lingers; the branches below
        // then set or blank it.
        _oEndAfterDaysVal.setText("0");

        // The stored schedMax picks the End By choice: zero or more is a run limit, -2 is an end
        // date, and any other value means no end.
        if (ro.getSchedMax() >= 0)
        {
            _oNoEndRadio.setSelected(false);
            _oEndDateRadio.setSelected(false);
            _oEndAfterRadio.setSelected(true);
            _oEndDateVal.setEnabled(false);
            _oEndAfterDaysCurrentVal.setEnabled(true);
            _oEndAfterDaysVal.setEnabled(true);
            _oEndAfterDaysVal.setText(String.valueOf(ro.getSchedMax()));
            _oEndDateVal.setText("");
        }
        else
        if (ro.getSchedMax() == -2)
        {
            _oNoEndRadio.setSelected(false);
            _oEndDateRadio.setSelected(true);
            _oEndAfterRadio.setSelected(false);
            _oEndAfterDaysCurrentVal.setEnabled(false);
            _oEndAfterDaysVal.setEnabled(false);
            _oEndDateVal.setEnabled(true);
       
            Date endDate = ro.getEndBy();
            // With End Date chosen but no date stored, the current time is shown instead of a
            // blank field.
            if (endDate == null)
                endDate = Calendar.getInstance().getTime();
            String dateTime = _oDateParse.format(endDate);
            _oEndDateVal.setText(dateTime);
            _oEndAfterDaysVal.setText("");
        }
        else
        {
            _oNoEndRadio.setSelected(true);
            _oEndAfterRadio.setSelected(false);
            _oEndDateRadio.setSelected(false);
            _oEndDateVal.setEnabled(false);
            _oEndAfterDaysCurrentVal.setEnabled(false);
            _oEndAfterDaysVal.setEnabled(false);
            _oEndAfterDaysVal.setText("");
            _oEndDateVal.setText("");
        }
            
        // -1 means no expiry; any other value is treated as seconds.
        if (ro.getExpireInterval() != -1)
        {
            // interval is held in seconds, shown as dd:hh:mm
            String totalDuration = "";
            // Seconds are dropped when formatting. Example: 183600 gives 2 days, remainder 10800
            // gives 3 hours and 0 minutes, so "02:03:00".
            long   duration = ro.getExpireInterval();
            long   days = duration / 86400;
            String daysStr = "" + days;
            if (days < 10)
                daysStr = "0" + days;
            daysStr += ":";
            long remainder = duration % 86400;
            long hours     = 0;
            long minutes   = 0;
            long seconds   = 0;
            if (remainder > 0)
                hours = remainder / 3600;
            String hoursStr = "" + hours;
            if (hours < 10)
                hoursStr = "0" + hours;
            hoursStr += ":";
            remainder = remainder % 3600;
            if (remainder > 0)
                minutes = remainder / 60;
            String minutesStr = "" + minutes;
            if (minutes < 10)
                minutesStr = "0" + minutes;
                
            totalDuration = daysStr + hoursStr + minutesStr; 
            _oExpireIntervalVal.setText(totalDuration);
            _oExpireNoneRadio.setSelected(false);
            _oExpireIntervalRadio.setSelected(true);
            // Enabled to match the selected Expire In radio, so the user can edit the loaded
            // interval.
            if (!_oExpireIntervalVal.isEnabled())
                _oExpireIntervalVal.setEnabled(true);
        }
        else
        {
            _oExpireIntervalVal.setText("");
            _oExpireNoneRadio.setSelected(true);
            _oExpireIntervalRadio.setSelected(false);
            _oExpireIntervalVal.setEnabled(false);
        }

        _oEffOffsetVal.setText(String.valueOf(ro.getEffOffset()));
        _oPriorEffOffsetVal.setText(String.valueOf(ro.getPriorEffOffset()));

        // Stored 1 clears the box; 2, or any other value, checks it.
        if (ro.getSkip() == 1)
            _oSkipCheckBox.setSelected(false);
        else 
            _oSkipCheckBox.setSelected(true);

        if (ro.getExpireLogging() == 1)
            _oExpireLoggingCBox.setSelected(false);
        else 
            _oExpireLoggingCBox.setSelected(true);
        if (ro.getOneAtTime() == 1)
            _oOneAtTimeCBox.setSelected(false);
        else 
            _oOneAtTimeCBox.setSelected(true);
                 
        // No stored last run gives a blank field, which save then leaves unchanged.
        if (ro.getLast() == null)
            _oSeedLastRunField.setText("");
        else
            _oSeedLastRunField.setText(_oDateParse.format(ro.getLast()));
    }
    //----------------------------------------------------------------------
    //
    //  save
    //
    //----------------------------------------------------------------------
    public void   save(JobModelW update) throws AppErrorException
    {

        // With No End, only the end date is cleared here; schedMax is not set by this branch.
        if (_oNoEndRadio.isSelected())
            update.setEndBy(null);
        else 
        if (_oEndDateRadio.isSelected())
        {
            // Stores -1 as schedMax and a parsed end date; a blank field clears the date instead
            // of failing.
            update.setSchedMax(-1);
            if (   _oEndDateVal.getText() == null
                || (_oEndDateVal.getText().trim().equals("")))
                update.setEndBy(null);
            else
                try
                {
                    update.setEndBy(_oDateParse.parse(_oEndDateVal.getText()));
                } catch (ParseException e)
                {
                    throw new AppErrorException("End Date not in proper format");
                }
        }
        else
        {
            // The limit and counter are parsed and checked before any value is set, so bad input
            // here leaves schedMax and the counter unchanged on update.
            update.setEndBy(null);
            try
            {
                
                // Text is parsed untrimmed, so a value with spaces also fails as "not a number".
                long     endAfterDays = Long.parseLong(_oEndAfterDaysVal.getText());
                if (endAfterDays < 0)
                    throw new AppErrorException("End After value must be 0 or greater");
                long     endAfterDaysCur = 
                    Long.parseLong(_oEndAfterDaysCurrentVal.getText());
                if (endAfterDaysCur < 0)
                    throw new AppErrorException("End After Current value must be 0 or greater");
                
                update.setSchedMax(endAfterDays);
                // Example: loaded 7, user types 0, so the counter is reset to 0 and 0 becomes the
                // remembered value, and a second save with 0 does not write it again.
                if (endAfterDaysCur != _lEndAfterDaysCurrentVal)
                {   
                        update.setSchedCounter(endAfterDaysCur);
                        _lEndAfterDaysCurrentVal = endAfterDaysCur;
                }
            }
            catch (NumberFormatException e)
            {
                throw new AppErrorException("End After value not a number");
            }

            
        }

        // -1 is the same no-expiry value that populateFromDb tests for.
        if (_oExpireNoneRadio.isSelected())
            update.setExpireInterval(-1);
        else
        {
            StringTokenizer    token = 
                new StringTokenizer(_oExpireIntervalVal.getText(), ":");
            long               days  = 0;
            long               hours = 0;
            long               mins  = 0;

            // A missing token (NoSuchElementException) or a non-number (NumberFormatException)
            // stops parsing; parts already read are kept and the rest stay 0.
            try
            {
                days = Long.parseLong(token.nextToken());
                hours = Long.parseLong(token.nextToken());
                mins  = Long.parseLong(token.nextToken());
            } catch (RuntimeException e)
            {
                //use whatever fields we were able to fill
               
            }
           // Example: "02:10:00" gives 2*86400 + 10*3600 = 208800 seconds; "3" gives 3 days,
           // 259200; empty text gives 0, not -1.
           update.setExpireInterval((days * 86400)
                                  + (hours * 3600) 
                                  + (mins * 60));
        }

        long              effOffset = 0;
        // Blank means no offset; non-numeric text, including text with spaces around the number,
        // is stored as 0 rather than rejected.
        if (   _oEffOffsetVal.getText() == null
            || (_oEffOffsetVal.getText().trim().length() == 0))
            update.setEffOffset(0);
        else
        {
            try
            {
                effOffset = Long.parseLong(_oEffOffsetVal.getText());
            } catch (NumberFormatException e)
            {
                effOffset = 0;
            }
            update.setEffOffset(effOffset);
        }

        long              priorEffOffset = 0;
        // Same rule as the start offset: blank or non-numeric becomes 0.
        if (   _oPriorEffOffsetVal.getText() == null
            || (_oPriorEffOffsetVal.getText().trim().length() == 0))
            update.setPriorEffOffset(0);
        else
        {
            try
            {
                priorEffOffset = Long.parseLong(_oPriorEffOffsetVal.getText());
            } catch (NumberFormatException e)
            {
                priorEffOffset = 0;
            }
            update.setPriorEffOffset(priorEffOffset);
        }

        // Checked writes 2 and cleared writes 1, the reverse of the mapping populateFromDb reads.
        if (_oSkipCheckBox.isSelected())
            update.setSkip(2);
        else
            update.setSkip(1);

        if (_oExpireLoggingCBox.isSelected())
            update.setExpireLogging(2);
        else
            update.setExpireLogging(1);
        if (_oOneAtTimeCBox.isSelected())
            update.setOneAtTime(2);
        else
            update.setOneAtTime(1);
        
        
        // Blank leaves update's last run time as it was. Earlier setters have already run, so if
        // this parse fails update is left partly filled.
        if ( _oSeedLastRunField.getText() == null
            || (_oSeedLastRunField.getText().trim().length() == 0))
            {
            }
        else
            {
                try
                {
                    update.setLast(_oDateParse.parse(_oSeedLastRunField.getText()));
                } catch (ParseException e)
                {
                    throw new AppErrorException("Last run date not in proper format");
                }
            }
    }

    public void actionPerformed(ActionEvent  e)
    {
        // The radios carry no group, so picking one must clear the others and switch which input
        // fields are usable.
        if (e.getSource() == _oNoEndRadio)
        {
            _oEndAfterRadio.setSelected(false);
            _oEndDateRadio.setSelected(false);
            _oEndDateVal.setEnabled(false);
            _oEndAfterDaysCurrentVal.setEnabled(false);
            _oEndAfterDaysVal.setEnabled(false);
        }
        else
        if (e.getSource() == _oEndAfterRadio)
        {
            _oNoEndRadio.setSelected(false);
            _oEndDateRadio.setSelected(false);
            _oEndDateVal.setEnabled(false);
            _oEndAfterDaysCurrentVal.setEnabled(true);
            _oEndAfterDaysVal.setEnabled(true);
        }
        else
        if (e.getSource() == _oEndDateRadio)
        {
            _oNoEndRadio.setSelected(false);
            _oEndAfterRadio.setSelected(false);
            _oEndAfterDaysCurrentVal.setEnabled(false);
            _oEndAfterDaysVal.setEnabled(false);
            _oEndDateVal.setEnabled(true);
            // A blank End Date is pre-filled with the current time in the shared pattern, giving
            // the user a valid starting value to edit.
            if (   _oEndDateVal.getText() == null
                || (_oEndDateVal.getText().trim().equals("")))
                {
                     Date       currentDate = Calendar.getInstance().getTime();
                     String     curDate = _oDateParse.format(currentDate);
                     _oEndDateVal.setText(curDate);
                }
        }
        
        else
        if (e.getSource() == _oExpireNoneRadio)
        {
            // The interval text is kept but disabled; save ignores it while No Expire is selected.
            _oExpireIntervalRadio.setSelected(false);
            _oExpireIntervalVal.setEnabled(false);
        }
        else
        if (e.getSource() == _oExpireIntervalRadio)
        {
            _oExpireNoneRadio.setSelected(false);   
            _oExpireIntervalVal.setEnabled(true);
            
            // Always replaces any typed interval. "00:00:60" saves as 60 minutes, 3600 seconds,
            // which reloads as "00:01:00".
            _oExpireIntervalVal.setText("00:00:60");
        }
    }

}
