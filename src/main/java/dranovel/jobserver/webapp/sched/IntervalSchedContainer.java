package dranovel.jobserver.webapp.sched;

import java.beans.PropertyChangeEvent;
import java.util.Date;

import nextapp.echo.CheckBox;
import nextapp.echo.Filler;
import nextapp.echo.Grid;
import nextapp.echo.Label;
import nextapp.echo.TextField;

import dranovel.jobserver.access.ServerTxException;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.webapp.common.AppBaseException;
import dranovel.jobserver.webapp.common.AppErrorException;
import dranovel.jobserver.webapp.common.AppWarningException;

/**
 * Container for an interval schedule: the job runs every given number of hours, minutes and seconds
 */
public class IntervalSchedContainer extends PatternSchedContainer
{

   // MEMBERS - PRIVATE

   private TextField _oEveryXSeconds = new TextField();
   private TextField _oEveryXMinutes = new TextField();
   private TextField _oEveryXHours = new TextField();

   // Indicates if specializedSave has already been called once
   private boolean _bDefaultSave = false;

   private CheckBox _oAbsoluteBox = new CheckBox("Use Absolute Scheduling");

   public IntervalSchedContainer(SchedInstance oSchedInstance, Date dFirstRunTime)
   {
      super(oSchedInstance, dFirstRunTime);
      myInit();
   }

   // GUI INIT
   // Get the screen ready to run
   protected void myInit()
   {
      super.myInit();

      Grid oGrid = new Grid();
      add(oGrid);
      int iCol = 0;

      oGrid.add(iCol++, 0, Filler.createHorizontalStrut(5));
      Grid.Cell oCell = oGrid.add(iCol++, 0, new Label("Every"));
      oCell.setVerticalAlignment(4);

      _oEveryXHours.setColumns(4);
      // Max is 9999 hours
      _oEveryXHours.setMaximumLength(4);
      oCell = oGrid.add(iCol++, 0, _oEveryXHours);
      oCell.setVerticalAlignment(4);

      oCell = oGrid.add(iCol++, 0, new Label("Hour(s)"));
      oCell.setVerticalAlignment(4);
      oCell = oGrid.add(iCol++, 0, Filler.createHorizontalStrut(4));

      oCell = oGrid.add(iCol++, 0, new Label("and "));
      oCell.setVerticalAlignment(4);
      oCell = oGrid.add(iCol++, 0, Filler.createHorizontalStrut(4));

      oCell = oGrid.add(iCol++, 0, _oEveryXMinutes);
      oCell.setVerticalAlignment(4);
      _oEveryXMinutes.setColumns(3);
      // Max is 999 minutes
      _oEveryXMinutes.setMaximumLength(3);
      oCell = oGrid.add(iCol++, 0, new Label("Minute(s)"));
      oCell.setVerticalAlignment(4);
      oCell = oGrid.add(iCol++, 0, Filler.createHorizontalStrut(4));

      oCell = oGrid.add(iCol++, 0, new Label("and "));
      oCell.setVerticalAlignment(4);
      oCell = oGrid.add(iCol++, 0, Filler.createHorizontalStrut(4));

      oCell = oGrid.add(iCol++, 0, _oEveryXSeconds);
      oCell.setVerticalAlignment(4);
      _oEveryXSeconds.setColumns(3);
      // Max is 999 seconds
      _oEveryXSeconds.setMaximumLength(3);
      oCell = oGrid.add(iCol++, 0, new Label("Second(s)"));
      oCell.setVerticalAlignment(4);

      oGrid.add(iCol++, 0, Filler.createHorizontalStrut(40));

      oCell = oGrid.add(iCol++, 0, _oAbsoluteBox);
      oCell.setLineWrap(false);
      oCell.setVerticalAlignment(4);

      add(Filler.createVerticalStrut(10));
      // Call last to make sure the stuff i'm going to manipulate already exists
      initAdvancedGui();
   }

   /** Property changes are not used by this container */
   public void propertyChange(PropertyChangeEvent e)
   {
   }

   // METHODS-PUBLIC - from PatternSchedContainer
   // Fill the GUI with the default interval of one hour
   public void populateDefaults(boolean bForce) throws ServerTxException
   {
      super.populateDefaults(bForce);
      // Saved as 3600 s with absolute scheduling.
      _oEveryXHours.setText("1");
      _oEveryXMinutes.setText("0");
      _oEveryXSeconds.setText("0");
      _oAbsoluteBox.setSelected(true);
   }

   // Want to add the data that is specific to this seed
   public void populateFromDb(JobModelRO oJobModel) throws ServerTxException
   {
      super.populateFromDb(oJobModel);

      // Read this class related attributes and fill in the correct GUI objects
      // field0 holds the interval in seconds
      long l = oJobModel.getField0();
      // field0 is split into hours, minutes and seconds, so 3725 s becomes 1, 2 and 5.
      long lRemain = l;

      long lHour = lRemain / 3600;
      lRemain = lRemain % 3600;
      long lMinute = lRemain / 60;
      lRemain = lRemain % 60;
      long lSecond = lRemain;

      _oEveryXHours.setText(String.valueOf(lHour));
      _oEveryXMinutes.setText(String.valueOf(lMinute));
      _oEveryXSeconds.setText(String.valueOf(lSecond));

      // Only the value 2 shows relative scheduling; every other value shows absolute.
      if (oJobModel.getRelative() == 2) // relative
         _oAbsoluteBox.setSelected(false);
      else
         // absolute
         _oAbsoluteBox.setSelected(true);
   }

   /** Saves the interval settings to the job model */
   public void specializedSave(JobModelW oJobModel) throws AppBaseException
   {
      oJobModel.setSched(6);

      try
      {
         long lHours = Long.parseLong(_oEveryXHours.getText());
         long lMinutes = Long.parseLong(_oEveryXMinutes.getText());
         long lSeconds = Long.parseLong(_oEveryXSeconds.getText());

         // The largest value the fields allow to be typed, 9999 h 999 m 999 s, is 36,057,339 s,
         // well inside a long. Minutes and seconds above 59 simply add up, so 0 h 90 m 0 s saves
         // 5400.
         long lTotalSeconds = lHours * 60 * 60 + lMinutes * 60 + lSeconds;

         // Each part must be non-negative and the sum positive, so 1 h with -5 m is rejected, and
         // so is all zeros.
         if ((lHours < 0) || (lMinutes < 0) || (lSeconds < 0) || (lTotalSeconds <= 0))
            throw new AppWarningException("Hours/Minutes/Seconds must be greater than zero");

         oJobModel.setField0(lTotalSeconds);
      }
      catch (NumberFormatException nfe)
      {
         // Blank or non-numeric text in any of the three fields ends up here.
         throw new AppErrorException("Hours/Minutes/Seconds not valid format");
      }

      // 1 is saved for absolute and 2 for relative, matching the check in populateFromDb.
      if (_oAbsoluteBox.isSelected())
         oJobModel.setRelative(1);
      else
         oJobModel.setRelative(2);

      // field2 gets this default at most once per container, and only when the model has none set.
      if (!_bDefaultSave && !oJobModel.isField2Set())
         oJobModel.setField2(1111111L);

      _bDefaultSave = true; // indicate so we know in the future
   }

   // Label shown for the start time
   protected String getTimeLabelName()
   {
      return "Start Time:";
   }
}
