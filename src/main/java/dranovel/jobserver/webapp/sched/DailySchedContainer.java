/*
 * Daily pattern schedule that adds an "Every N Day(s)" text field to the inherited pattern
 * container. The field shows 1 for a new job and the job's field0 when editing. On save it sets
 * schedule type 1 and stores N in field0. Values below 1 become 1 both when loading and when
 * saving.
 */
package dranovel.jobserver.webapp.sched;

import java.beans.PropertyChangeEvent;
import java.util.Date;

import nextapp.echo.CheckBox;
import nextapp.echo.Filler;
import nextapp.echo.Label;
import nextapp.echo.TextField;

import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.webapp.common.AppErrorException;

/** Daily schedule container.
 */
public class DailySchedContainer extends PatternSchedContainer {

    private TextField _oEveryXDays = new TextField();

    private CheckBox _oBoxMon = new CheckBox();
    private CheckBox _oBoxTue = new CheckBox();
    private CheckBox _oBoxWed = new CheckBox();

    private CheckBox _oBoxThu = new CheckBox();
    private CheckBox _oBoxFri = new CheckBox();
    private CheckBox _oBoxSat = new CheckBox();
    private CheckBox _oBoxSun = new CheckBox();

    public DailySchedContainer(SchedInstance oInstance, Date day)
    {
        super(oInstance, day);
        myInit();
    }

    /**
     * Runs the base myInit first so the day field is added after the inherited widgets, then
     * builds the advanced GUI.
     */
    protected void myInit()
    {
        super.myInit();

        //  setup every x day panels

        add(Filler.createHorizontalStrut(5));

        add(new Label("Every"));

        _oEveryXDays.setColumns(3);
        // Three characters cap the interval at 999 days.
        _oEveryXDays.setMaximumLength(3);
        add(_oEveryXDays);

        add(new Label("Day(s)"));

        add(Filler.createVerticalStrut(10));
        //  setup advanced gui
        initAdvancedGui();
    }

    /**
     * prop change
     */
    public void propertyChange(PropertyChangeEvent e) {

    }

    public void populateDefaults(boolean bIsAdvanced) throws ServerTxException
    {
        super.populateDefaults(bIsAdvanced);
        _oEveryXDays.setText("1");
    }

    /**
     * Populate the fields with things that are sched dependent
     */
    public void populateFromDb(JobModelRO oJob) throws ServerTxException
    {
        super.populateFromDb(oJob);

        // on edit check for negative values
        long value = oJob.getField0();

        // default to 1
        if( value < 1 ) {
            // A stored field0 of 0 or below is shown as 1.
            value = 1;
        }

        _oEveryXDays.setText(String.valueOf(value));
    }

    public void specializedSave(JobModelW oJob) throws AppErrorException
    {
        // Type 1 is set before parsing, so it is already on oJob even when the text turns out to
        // be invalid.
        oJob.setSched(1);

        try {
            // Blank or non-numeric text such as "abc" raises NumberFormatException and becomes an
            // AppErrorException; "0" or "-4" parse and are saved as 1.
            long value = Long.parseLong(_oEveryXDays.getText());

            // default to 1
            if( value < 1 ) {
                value = 1;
            }

            oJob.setField0(value);
        }
        catch( NumberFormatException e ) {
            throw new AppErrorException("Every X Days not valid number");
        }
    }

}
