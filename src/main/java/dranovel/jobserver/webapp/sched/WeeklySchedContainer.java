/*
 * Builds the weekly schedule screen on top of PatternSchedContainer's common fields: an
 * every-N-weeks field and seven day checkboxes. The screen is filled by populateDefaults or
 * populateFromDb and written back by specializedSave. The week interval is stored in field0. The
 * days are stored in field1 as a seven-digit number, one digit per day from Monday to Sunday,
 * where 2 means selected and 1 means not.
 */
package dranovel.jobserver.webapp.sched;

import echopoint.GroupBox;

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

/**
 * This class provides GUI to create weekly schedules. It relies on the parent class for most of
 * the screen, only implementing the week interval and the days of the week.
 * 
 */
public class WeeklySchedContainer extends PatternSchedContainer {

	/**
	 * Week interval text, parsed by specializedSave into field0; a value below 1 is saved as 1.
	 */
	private TextField _oEveryXWeeks = new TextField();

	/**
	 * Each box maps to one digit of field1 by its day, Monday first, even though the grid shows
	 * Sunday first.
	 */
	private CheckBox _oBoxMon = new CheckBox();
	private CheckBox _oBoxTue = new CheckBox();
	private CheckBox _oBoxWed = new CheckBox();
	private CheckBox _oBoxThu = new CheckBox();
	private CheckBox _oBoxFri = new CheckBox();
	private CheckBox _oBoxSat = new CheckBox();
	private CheckBox _oBoxSun = new CheckBox();

	/**
	 * Creates the container and builds its GUI
	 */
	public WeeklySchedContainer(SchedInstance caller, Date timeToUse) {
		super(caller, timeToUse);
		myInit();
	}

	/**
	 * Intialize GUI components
	 */
	@Override
	protected void myInit() {
		super.myInit();

		add(Filler.createHorizontalStrut(5));
		add(new Label("Every"));
		// With three columns and at most three characters, the largest interval that can be typed
		// is 999.
		this._oEveryXWeeks.setColumns(3);
		this._oEveryXWeeks.setMaximumLength(3);
		add(this._oEveryXWeeks);

		add(new Label("Week(s)"));
		add(Filler.createVerticalStrut(10));

		// Draw days of the week box
		Grid oDayGrid = new Grid();
		oDayGrid.setCellMargin(5);
		int iGridCol = 0;
		int iGridRow = 0;

		// Row 0 holds Sun, Mon and Tues; row 1 holds Wed to Sat, so Sunday leads the grid.
		iGridCol = 0;
		this._oBoxSun.setText("Sun");
		oDayGrid.add(iGridCol++, iGridRow, this._oBoxSun);
		this._oBoxMon.setText("Mon");
		oDayGrid.add(iGridCol++, iGridRow, this._oBoxMon);
		this._oBoxTue.setText("Tues");
		oDayGrid.add(iGridCol++, iGridRow, this._oBoxTue);

		iGridCol = 0;
		iGridRow++;
		this._oBoxWed.setText("Wed");
		oDayGrid.add(iGridCol++, iGridRow, this._oBoxWed);
		this._oBoxThu.setText("Thur");
		oDayGrid.add(iGridCol++, iGridRow, this._oBoxThu);
		this._oBoxFri.setText("Fri");
		oDayGrid.add(iGridCol++, iGridRow, this._oBoxFri);
		this._oBoxSat.setText("Sat");
		oDayGrid.add(iGridCol++, iGridRow, this._oBoxSat);

		GroupBox oDayBox = new GroupBox();
		oDayBox.setTitle("Days of the Week");
		oDayBox.add(oDayGrid);

		Grid oDayGridOuter = new Grid();
		oDayGridOuter.add(0, 0, oDayBox);

		this.add(oDayGridOuter);

		initAdvancedGui();
	}

	public void propertyChange(PropertyChangeEvent oEvent) {
		// do nothing - nothing to propagate
	}

	@Override
	public void populateDefaults(boolean bResume) throws ServerTxException {
		super.populateDefaults(bResume);
		// Only the interval and Monday are set here; the other day boxes keep whatever state they
		// already had.
		this._oEveryXWeeks.setText("1");
		this._oBoxMon.setSelected(true);
	}

	/**
	 * Overriding this method from parent allows specialization of the fields
	 * 
	 * @param oModel
	 *            - model bean
	 */
	@Override
	public void populateFromDb(JobModelRO oModel) throws ServerTxException {
		super.populateFromDb(oModel);

		this._oEveryXWeeks.setText(String.valueOf(oModel.getField0()));

		// Evaluate the day of the week: one digit per day starting Monday, '2' means selected
		boolean[] arBox = { true, false, false, false, false, false, false };
		String sDate = String.valueOf(oModel.getField1());
		int iSelectedChar = '2';
		// Falls back to Monday only when field1 is -1 or is not exactly seven digits long, for
		// example a stored value of 211 or one with an eighth digit.
		if (oModel.getField1() == -1 || sDate.length() != 7) {

			this._oBoxMon.setSelected(true);
			this._oBoxTue.setSelected(false);
			this._oBoxWed.setSelected(false);
			this._oBoxThu.setSelected(false);
			this._oBoxFri.setSelected(false);
			this._oBoxSat.setSelected(false);
			this._oBoxSun.setSelected(false);
		} else {

			// Position 0 is Monday and position 6 is Sunday. For example, 2121111 selects Mon and
			// Wed and clears the rest.
			if (sDate.charAt(0) == iSelectedChar) {
				this._oBoxMon.setSelected(true);
			} else {
				this._oBoxMon.setSelected(false);
			}

			if (sDate.charAt(1) == iSelectedChar) {
				this._oBoxTue.setSelected(true);
			} else {
				this._oBoxTue.setSelected(false);
			}

			if (sDate.charAt(2) == iSelectedChar) {
				this._oBoxWed.setSelected(true);
			} else {
				this._oBoxWed.setSelected(false);
			}

			if (sDate.charAt(3) == iSelectedChar) {
				this._oBoxThu.setSelected(true);
			} else {
				this._oBoxThu.setSelected(false);
			}

			if (sDate.charAt(4) == iSelectedChar) {
				this._oBoxFri.setSelected(true);
			} else {
				this._oBoxFri.setSelected(false);
			}

			if (sDate.charAt(5) == iSelectedChar) {
				this._oBoxSat.setSelected(true);
			} else {
				this._oBoxSat.setSelected(false);
			}

			if (sDate.charAt(6) == iSelectedChar) {
				this._oBoxSun.setSelected(true);
			} else {
				this._oBoxSun.setSelected(false);
			}
		}
	}

	/**
	 * Overriding this method from parent allows specialization of the fields
	 * 
	 * @param oModel
	 *            - current db model
	 */
	@Override
	public void specializedSave(JobModelW oModel) throws AppBaseException {
		oModel.setSched(2);

		long lEveryXWeeksValue = -1;
		try {
			// Inputs such as "0" or "-4" become 1. Text that does not parse, such as "" or "x",
			// throws AppErrorException before field0 or field1 is set.
			lEveryXWeeksValue = Long.parseLong(this._oEveryXWeeks.getText());
			if (lEveryXWeeksValue < 1L) {
				lEveryXWeeksValue = 1;
			}
			oModel.setField0(lEveryXWeeksValue);
		} catch (NumberFormatException oNfe) {
			throw new AppErrorException("Every X Weeks not valid number");
		}

		long lWeeksValue = 2111111L;
		String sWeeksValue = "";
		// Appends one digit per day in Monday-to-Sunday order. For example, Tue and Sun selected
		// gives "1211112". Using 1 instead of 0 for an unselected day keeps the leading digit
		// nonzero, so the long keeps all seven digits and passes populateFromDb's length check
		// when read back.
		if (this._oBoxMon.isSelected()) {
			sWeeksValue += "2";
		} else {
			sWeeksValue += "1";
		}

		if (this._oBoxTue.isSelected()) {
			sWeeksValue += "2";
		} else {
			sWeeksValue += "1";
		}

		if (this._oBoxWed.isSelected()) {
			sWeeksValue += "2";
		} else {
			sWeeksValue += "1";
		}

		if (this._oBoxThu.isSelected()) {
			sWeeksValue += "2";
		} else {
			sWeeksValue += "1";
		}

		if (this._oBoxFri.isSelected()) {
			sWeeksValue += "2";
		} else {
			sWeeksValue += "1";
		}

		if (this._oBoxSat.isSelected()) {
			sWeeksValue += "2";
		} else {
			sWeeksValue += "1";
		}

		if (this._oBoxSun.isSelected()) {
			sWeeksValue += "2";
		} else {
			sWeeksValue += "1";
		}

		// If no days of the week selected, default to Monday
		if (sWeeksValue.indexOf("2") == -1) {
			// With nothing selected, all seven digits are 1, so the day set is replaced with
			// Monday only.
			sWeeksValue = "2111111";
		}

		// The string is always seven digits of 1 or 2, so this parse cannot fail.
		lWeeksValue = Long.parseLong(sWeeksValue);
		oModel.setField1(lWeeksValue);
	}
}
