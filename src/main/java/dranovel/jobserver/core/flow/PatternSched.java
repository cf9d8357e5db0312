package dranovel.jobserver.core.flow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import dranovel.jobserver.core.flow.dba.DateRangeModel;
import dranovel.jobserver.core.flow.dba.DateSchedModel;
import dranovel.jobserver.core.flow.dba.JobModelRaw;

public abstract class PatternSched extends SchedRule
{
	protected int _iInfiniteLoopCounter		= 0;
	protected Calendar _oNextCal			= null;
	protected Calendar _oPrevNextCal		= null;
	protected Calendar _oStartCal			= null;
	protected boolean _bFirstTime			= true;
	protected boolean _bRelative			= false;

	private DateRangeModel _oIncludeTimeModel = null;
	// Include time entry currently tested by dailyIncludeTimes().

	long _lDiff			= 0;

	int _iYears			= 0;
	int _iWeeks			= 0;
	int _iDays			= 0;
	int _iHours			= 0;
	int _iMin			= 0;
	int _iSec			= 0;
	int _iMultiple		= 0;
	int _iDST			= 0;

	public PatternSched(TimeKeeper oKeeper)
	{
		super(oKeeper);
	}

	private PatternSched()	// Hide default constructor.
	{
	}

	//xxxxxxxxxxxxxxx - Generic Scheduling Rule Calculation xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx

	// oGivenTime - the current time; jobs without a schedule search from it, and schedule skipping jumps to it.
	@Override
	public void updateNextRun(Calendar oGivenTime) throws SchedNextDateCalcException 
   {
		this.updateNextRun(oGivenTime, false);
	}
	
	// When bSimulate is set, the next run is calculated but the job is left unchanged.
	@Override
	public void updateNextRun(Calendar oGivenTime, boolean bSimulate)
	throws SchedNextDateCalcException 
	{
		boolean bSchedCheckSkipped = false;
		// Flag wether the schedule skip check has been done.
		// We don't care after we have done it once or if not applicable (non-scheduler)

		_iInfiniteLoopCounter = 0;

		_bFirstTime = true;

		if (!_bRuleCached)
		{
			this.cache();
		}

		if (_oStartCal == null)
		{
			_oStartCal  = Calendar.getInstance();
			_oStartCal.setTimeInMillis(_oJob.dtStart.getTime());
			_oStartCal.set(Calendar.MILLISECOND, 0);
		}


		if (!_oJob.bScheduler)
		{
			// Jobs without a schedule default their next and last run to the start date.
			if (_oJob.dtNext == null)
				_oJob.dtNext = (Date)_oJob.dtStart.clone();
			if (_oJob.dtLast == null)
				_oJob.dtLast = (Date)_oJob.dtStart.clone();
		}

		if (_oKeeper._calPreviousNextRun == null)
			_oKeeper._calPreviousNextRun = Calendar.getInstance();
		_oKeeper._calPreviousNextRun.setTimeInMillis(_oJob.dtNext.getTime());

		if (_oNextCal == null)
			_oNextCal = Calendar.getInstance();
		_oNextCal.setTimeInMillis(_oKeeper._calPreviousNextRun.getTimeInMillis());
		_oNextCal.set(Calendar.MILLISECOND, 0);
		// This is our starting place: the previous next run.

		if (_oPrevNextCal == null)
			_oPrevNextCal = Calendar.getInstance();
		_oPrevNextCal.setTimeInMillis(_oKeeper._calPreviousNextRun.getTimeInMillis());
		_oPrevNextCal.set(Calendar.MILLISECOND, 0);
		// This guy gets updated and tested for exdate and included dates.

		if (_oKeeper._calPreviousLastRun == null)
			_oKeeper._calPreviousLastRun = Calendar.getInstance();
		if (_oJob.dtLast == null)
			_oKeeper._calPreviousLastRun = null;
		else
			_oKeeper._calPreviousLastRun.setTimeInMillis(_oJob.dtLast.getTime());
		// This is our last run

		if (!_oJob.bScheduler)
		{
			_oPrevNextCal.setTimeInMillis(oGivenTime.getTimeInMillis());
			_oPrevNextCal.set(Calendar.MILLISECOND, 0);
			if (_oJob.dtStart.getTime() > _oPrevNextCal.getTimeInMillis())
			{
				_oPrevNextCal.setTimeInMillis(_oJob.dtStart.getTime());
				_oPrevNextCal.set(Calendar.MILLISECOND, 0);
			}
		}
		// Jobs that don't have a schedule start at the given time, but never before the start date.

		while (true)
		{
			_iInfiniteLoopCounter++;

			// Each pass of the outer loop counts; more than 100 passes throws
			// SchedNextDateCalcException, so a rule whose exclude ranges or skip handling never
			// settle fails instead of hanging.
			if (_iInfiniteLoopCounter > 100)
				this.logInfiniteLoopError();

			this.specialRule(oGivenTime);
			// Rule specific calculation of the next run.

			// Move the next run back to the first include date between the previous and the next run.
			while(true)
			{
				if (_oJob.oSupSchedContainer != null)
				{
					if (_oJob.oSupSchedContainer.getIncludeDates() != null)
					{
						boolean bMatchNextDateStartHit = false;
						for(Iterator it = _oJob.oSupSchedContainer.getIncludeDates().iterator();it.hasNext();)
						{
							DateSchedModel oDate = (DateSchedModel)it.next();
							// Both bounds are strict: an include date equal to the previous next
							// run or to the calculated next run is not taken. Only the first
							// matching entry in list order is used, not necessarily the earliest.
							if ( (oDate.getScheduleDate().getTime() > _oPrevNextCal.getTimeInMillis()) && (oDate.getScheduleDate().getTime() < _oNextCal.getTimeInMillis()) )
							{
								_oNextCal.setTimeInMillis(oDate.getScheduleDate().getTime());
								bMatchNextDateStartHit = true;
							}
							if (bMatchNextDateStartHit == true)
								break;
						}
						if (bMatchNextDateStartHit == true)
							break;
					}
				}
				break;
			}

			if (bSchedCheckSkipped == false)
				if (_oJob.bScheduler==true) 
				{
					bSchedCheckSkipped = true;
					// With skip type 2, a next run at or before the given time jumps to the given
					// time and the rule is run again from there. bSchedCheckSkipped limits this to
					// one jump per call.
					if (_oJob.tSkip == 2)
					{	// This lets me get the next valid next so don't keep increasing until I get to now for schedule skip situations
						if (_oNextCal.after(oGivenTime) == false)
						{
							_oNextCal.setTimeInMillis(oGivenTime.getTimeInMillis()); 
							_oNextCal.set(Calendar.MILLISECOND, 0);
							_oPrevNextCal.setTimeInMillis(_oNextCal.getTimeInMillis());
							/* try again */
							continue;
						}
					}
				}

			// A next run inside an exclude range is moved to the end of the range and searched again.
            if (_oJob.oSupSchedContainer != null)
            {
				ArrayList<DateRangeModel> oExcludeDates = (ArrayList<DateRangeModel>)_oJob.oSupSchedContainer.getExDateRange();
				if (oExcludeDates != null)
				{
					boolean bMatchNextDateStartHit = false;
					for(Iterator<DateRangeModel> it = oExcludeDates.iterator();it.hasNext();)
					{
						DateRangeModel oExDate = it.next();
						// The range covers its start but not its end, so a next run equal to the
						// end date is kept.
						if ( (oExDate.getStartDate().getTime() <= _oNextCal.getTimeInMillis()) && (oExDate.getEndDate().getTime() > _oNextCal.getTimeInMillis()) )
						{
							_oNextCal.setTimeInMillis(oExDate.getEndDate().getTime());
							if (_bRelative && _oJob.bScheduler)
							{
								_oPrevNextCal.setTimeInMillis(oExDate.getEndDate().getTime());
							}
							else
								_oPrevNextCal.setTimeInMillis(oExDate.getEndDate().getTime() - 1000);
							bMatchNextDateStartHit = true;
						}
						if (bMatchNextDateStartHit == true)
							break;
					}
					if (bMatchNextDateStartHit == true)
						continue;
				}
            }  
 
            		break;
		}

		if (!bSimulate)	
			updateState(_oNextCal, _oKeeper._calPreviousNextRun);	
	}

	private void updateState(Calendar oNextCal, Calendar oPreviousNextRun)
	{
		if (_oJob.lSchedMax >= 0)
		{
			if (_oJob.bScheduler)
			{
				// The scheduler counter is incremented later in this same call, hence the +1. For
				// example, with lSchedMax 3 and lSchedCounter 2, status becomes 2 now and the
				// counter ends at 3.
				if (_oJob.lSchedMax <= _oJob.lSchedCounter + 1)
   				_oJob.tStatus = 2;
			}
			else
			{
				if (_oJob.lSchedMax <= _oJob.lSchedCounter)
					_oJob.tStatus = 2;
			}
		}
   	else if (_oJob.lSchedMax == -2)
   	{	// End by date
   		if (_oJob.dtEndBy != null)
   		{
   			if (oNextCal.getTimeInMillis() > _oJob.dtEndBy.getTime())
   			{
	  				_oJob.tStatus = 2;
   			}
   		}
   	}
  		if (_oJob.bScheduler)
   	{
   		if (_oJob.dtLast == null)
   			_oJob.dtLast = new Date();
   		_oJob.dtLast.setTime(oPreviousNextRun.getTimeInMillis());
   		_oJob.lSchedTotal++;

   		_oJob.lSchedCounter++;
		}
		// Scheduler jobs mark the previous next run as the last run

		_oJob.dtNext.setTime(oNextCal.getTimeInMillis());
		// Always update our next time
	}

	@Override
	public Date getStartDateRange() 
	{
		// -1 is treated as no offset and stored back as 0.
		if (_oJob.lPriorEffOffset  == -1) 
			_oJob.lPriorEffOffset = 0;
			
		if (_oJob.dtLast == null)
			return null;
		// 86400000 ms is one day, so an offset of 2 adds 172800000 ms.
		return new Date(_oJob.dtLast.getTime()+(_oJob.lPriorEffOffset *86400000));
	}
	// Start of the effective range: the last run plus the prior offset in days

	@Override
	public Date getEndDateRange() 
	{
		if (_oJob.lEffOffset == -1) 
			_oJob.lEffOffset = 0;
			
		if (_oJob.dtNext == null)
			return null;
		return new Date(_oJob.dtNext.getTime()+(_oJob.lEffOffset *86400000));
	}
	// End of the effective range: the next run plus the offset in days

	@Override
	public boolean isExpired(Calendar oCurrentTime) 
	{
		// -1 means the job never expires.
		if (_oJob.lExpireInterval == -1)
		{
			return false;
		}
		else
		{
			// The interval is in seconds; with 60, the job is expired once the current time is
			// more than 60000 ms past the next run.
			if (_oJob.dtNext.getTime() + (_oJob.lExpireInterval * 1000) < oCurrentTime.getTimeInMillis())
				return true;
			return false;
		}

	}

	@Override
	public void updateNextRunFast(WbFacade oFacade) 
	{
		Calendar oNextCal = Calendar.getInstance();
		// The next date is taken from the facade as is; no include, exclude or skip check is done
		// here.
		oNextCal.setTime(oFacade.getNextNextDate());
		Calendar oPreviousNextRun = Calendar.getInstance();
		oPreviousNextRun.setTime(_oJob.dtNext);
		updateState(oNextCal, oPreviousNextRun);
	}

	@Override
	public void setCacheDirty(JobModelRaw oJob)
	{
		// Dropped so the next updateNextRun rebuilds them from the job; getTestNextNextDate needs
		// updateNextRun to run again before it can be called.
		_oNextCal = null;
		_oPrevNextCal = null;
		_oStartCal = null;
		super.setCacheDirty(oJob);
	}


	//xxxxxxxxxxxxxxx - Hooks for adjusting / controlling the basic signature of how this works xxxxxxxxxxxxxxxxxxxxxxxxxx

	protected abstract void cache();
	// Loads the rule parameters.

	protected abstract void specialRule(Calendar oStartTime) throws SchedNextDateCalcException;
	// Rule specific calculation of the next run.

	@Override
	public Date getTestNextNextDate()
	{	// See the next date without updating the job
		return _oNextCal.getTime();
	}

	protected void logInfiniteLoopError()
	throws SchedNextDateCalcException 
	{
		throw new SchedNextDateCalcException("Invalid scheduling rule: Try adjusting the scheduling rules to find a valid schedule for job id="+_oJob.lJobId);
	}


	//xxxxxxxxxxxxxxx - Time of Day sub-services xxxxxxxxxxxxxxxxxxxxxxx

	// Determine if the day of the given calendar matches the given day of week type
	protected boolean isDaysOfWeekExcludeTimeMatch(Calendar oCal, int iDayWeekType)
	{
		switch (oCal.get(Calendar.DAY_OF_WEEK))
		{
			// Type 1 matches every day, 2 Monday to Friday, 3 Monday to Saturday, 4 Saturday and
			// Sunday, and 5 to 11 a single day from Monday to Sunday.
			case Calendar.SUNDAY:		// 1
				if ((iDayWeekType == 1)||(iDayWeekType == 4)||(iDayWeekType == 11))
					return true;
				break;
			case Calendar.MONDAY:		// 2
				if ((iDayWeekType == 1)||(iDayWeekType == 2)||(iDayWeekType == 3)||(iDayWeekType == 5))
					return true;
				break;
			case Calendar.TUESDAY:		// 3
				if ((iDayWeekType == 1)||(iDayWeekType == 2)||(iDayWeekType == 3)||(iDayWeekType == 6))
					return true;
				break;
			case Calendar.WEDNESDAY:		// 4
				if ((iDayWeekType == 1)||(iDayWeekType == 2)||(iDayWeekType == 3)||(iDayWeekType == 7))
					return true;
				break;
			case Calendar.THURSDAY:		// 5
				if ((iDayWeekType == 1)||(iDayWeekType == 2)||(iDayWeekType == 3)||(iDayWeekType == 8))
					return true;
				break;
			case Calendar.FRIDAY:		// 6
				if ((iDayWeekType == 1)||(iDayWeekType == 2)||(iDayWeekType == 3)||(iDayWeekType == 9))
					return true;
				break;
			case Calendar.SATURDAY:	// 7
				if ((iDayWeekType == 1)||(iDayWeekType == 3)||(iDayWeekType == 4)||(iDayWeekType == 10))
					return true;
				break;
		}
		return false;		// No match for this day.
	}

	protected Calendar dailyIncludeTimes(Calendar oStartTime, Calendar oNextTimeCal)
	{
		return this.dailyIncludeTimes(oStartTime, oNextTimeCal, false);
	}
	
	// Returns the first include time on the day of oNextTimeCal that matches its day of week and is later than oStartTime
	// (with bGreaterEqual, later than one second before oStartTime), or null if there is none.
	protected Calendar dailyIncludeTimes(Calendar oStartTime, Calendar oNextTimeCal, boolean bGreaterEqual)
	{
		long lStartTimeOffset = 0;

		Calendar oTime = Calendar.getInstance();
		Calendar oNextTime = (Calendar)oNextTimeCal.clone();	// Must be a clone, the given calendar stays unchanged

		if (bGreaterEqual == true)
			lStartTimeOffset = 1000;

		for(Iterator iter = _oJob.oSupSchedContainer.getIncludeTimes().iterator();iter.hasNext();)
		{
			_oIncludeTimeModel = (DateRangeModel)iter.next();
			// The day of week comes from oNextTimeCal, not from oStartTime.
			if (!isDaysOfWeekExcludeTimeMatch(oNextTimeCal, _oIncludeTimeModel.getDayWeekType()))
				continue;
			oTime.setTimeInMillis(_oIncludeTimeModel.getStartDate().getTime());
			oTime.set(Calendar.MILLISECOND, 0);
			// Ignore milliseconds of the include time.

			oNextTime.set(Calendar.HOUR_OF_DAY,   oTime.get(Calendar.HOUR_OF_DAY));
			oNextTime.set(Calendar.MINUTE,        oTime.get(Calendar.MINUTE));
			oNextTime.set(Calendar.SECOND,        oTime.get(Calendar.SECOND));

			// Include times are tried in list order, so the first one that qualifies is returned
			// even if a later entry is earlier in the day.
			if (oNextTime.getTimeInMillis() > oStartTime.getTimeInMillis() - lStartTimeOffset)
			{
				// The same clone is reused and overwritten for each entry, so it is only returned
				// once it matches.
				return oNextTime;
			}

		}
		return null;
	}
}
