/*
 * Computes the next run of an every-N-days schedule. The next run is the start date plus the
 * smallest multiple of N days lying beyond the previous next run, optionally refined by include
 * times within a day.
 */
package dranovel.jobserver.core.flow;

import java.util.Calendar;

public class DailySchedRule extends PatternSched
{
	private int _iEveryXDays = 1;


	public DailySchedRule(TimeKeeper oKeeper)
	{
		super(oKeeper);
	}

	
	protected void cache()
	{
		// iField0 is the day interval; zero or a negative value falls back to every day.
		_iEveryXDays = (int)_oJob.iField0;
		if (_iEveryXDays <= 0)
		{
			_iEveryXDays = 1;
		}
		_bRuleCached = true;
	}


	
	protected void specialRule(Calendar cal) throws SchedNextDateCalcException
	{
		while (true)
		{

			// After 100 passes the loop calls logInfiniteLoopError.
			_iInfiniteLoopCounter++;
			if (_iInfiniteLoopCounter > 100)
			{
				logInfiniteLoopError();
			}


			
			_lDiff = _oPrevNextCal.getTimeInMillis() - _oStartCal.getTimeInMillis();
			
			// First pass only: a previous next run before the start, or equal to it for a
			// non-scheduler job, yields the start itself or the first include time from it.
			if ((_lDiff < 0 || (_lDiff == 0 && !_oJob.bScheduler)) && _bFirstTime)
			{
				_bFirstTime = false;
				if (_oJob.oSupSchedContainer != null && _oJob.oSupSchedContainer.getIncludeTimes() != null)
				{

					Calendar oCal = dailyIncludeTimes(_oPrevNextCal, _oStartCal, true);
					if (oCal == null)
					{
						_oPrevNextCal.setTimeInMillis(_oStartCal.getTimeInMillis());
						_oNextCal.setTimeInMillis(_oPrevNextCal.getTimeInMillis());

						continue;
					} 
					else
					{
						_oNextCal.setTimeInMillis(oCal.getTimeInMillis());
					}
				} 
				else
				{
					_oNextCal.setTimeInMillis(_oStartCal.getTimeInMillis());
				}

				break;
			}

			if (_oJob.oSupSchedContainer != null && _oJob.oSupSchedContainer.getIncludeTimes() != null)
			{

				if (_bFirstTime)
				{
					_oNextCal.setTimeInMillis(_oPrevNextCal.getTimeInMillis());
				}

				Calendar oCal = dailyIncludeTimes(_oPrevNextCal, _oNextCal, _bFirstTime);
				if (oCal == null)
				{
					_bFirstTime = false;
					_oPrevNextCal.setTimeInMillis(_oNextCal.getTimeInMillis());
				} 
				else
				{
					_oNextCal.setTimeInMillis(oCal.getTimeInMillis());

					if (_bFirstTime)
					{
						_bFirstTime = false;
					} 
					else
					{
						break;
					}
				}
			}

			// compensate for daylight saving differences between the two dates
			_lDiff += _oPrevNextCal.get(Calendar.DST_OFFSET) - _oStartCal.get(Calendar.DST_OFFSET);

			// Example: start on day 0 at 09:00, N = 3, previous next run on day 4 at 09:00. That
			// gives 4 days, 4 / 3 = 1, plus 1 = 2, so the next run is on day 6 at 09:00.
			_iDays = (int)(_lDiff / 86400000L);


			_iMultiple = _iDays / _iEveryXDays;
			_iMultiple++;

			_oNextCal.setTimeInMillis(_oStartCal.getTimeInMillis());
			_oNextCal.add(Calendar.DAY_OF_YEAR, _iMultiple * _iEveryXDays);
			// Pins the hour to the start's hour of day.
			_oNextCal.set(Calendar.HOUR_OF_DAY, _oStartCal.get(Calendar.HOUR_OF_DAY));

			// Without include times one pass is enough. With them the loop repeats until
			// dailyIncludeTimes yields a time after the first pass.
			if (_oJob.oSupSchedContainer == null || _oJob.oSupSchedContainer.getIncludeTimes() == null)
			{
				break;
			}

		}
	}
}
