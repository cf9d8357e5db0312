package dranovel.jobserver.core.flow;

import java.util.Calendar;

/**
 * Monthly schedule, as the web MonthlySchedContainer stores it: iField0 every X months counted
 * from the start month; iField1 a leading 1 bit then 31 day bits, day 1 first (not 32 digits
 * means day 1 only); iField2 "1" followed by two-digit rules, -1 for none. Rule r (1-50): group
 * (r-1)/10 is week 1-4 (days 7n-6 to 7n) or, for 4, the whole month; item (r-1)%10 is Sunday to
 * Saturday, weekday, weekend day, any day. A rule matches the first such day of its week, or the
 * last such day of the month. Runs take the start's time of day.
 */
public class MonthlySchedRule extends PatternSched
{
	private int _iEveryXMonths = 1;
	private boolean[] _bDaysAr = new boolean[31];
	private int[] _iRulesAr = new int[0];


	public MonthlySchedRule(TimeKeeper oKeeper)
	{
		super(oKeeper);
	}


	protected void cache()
	{
		_iEveryXMonths = (int)_oJob.iField0;
		if (_iEveryXMonths <= 0)
		{
			_iEveryXMonths = 1;
		}

		String stDays = Long.toBinaryString(_oJob.iField1);
		if (stDays.length() != 32)
		{
			stDays = "11";
		}
		_bDaysAr = new boolean[31];
		for (int i = 1; i < stDays.length(); i++)
		{
			_bDaysAr[i - 1] = stDays.charAt(i) == '1';
		}

		_iRulesAr = new int[0];
		if (_oJob.iField2 > 0)
		{
			String stRules = Long.toString(_oJob.iField2);
			_iRulesAr = new int[(stRules.length() - 1) / 2];
			for (int i = 0; i < _iRulesAr.length; i++)
			{
				_iRulesAr[i] = Integer.parseInt(stRules.substring(1 + i * 2, 3 + i * 2));
			}
		}
		_bRuleCached = true;
	}


	/**
	 * Like the daily and weekly rules, the first run is the start itself (or its first include
	 * time); after that the first matching day after the previous run in a month of the interval.
	 */
	protected void specialRule(Calendar oStartTime) throws SchedNextDateCalcException
	{
		boolean bIncludeTimes = _oJob.oSupSchedContainer != null && _oJob.oSupSchedContainer.getIncludeTimes() != null;

		_lDiff = _oPrevNextCal.getTimeInMillis() - _oStartCal.getTimeInMillis();
		if ((_lDiff < 0 || (_lDiff == 0 && !_oJob.bScheduler)) && _bFirstTime)
		{
			_bFirstTime = false;
			if (!bIncludeTimes)
			{
				_oNextCal.setTimeInMillis(_oStartCal.getTimeInMillis());
				return;
			}
			Calendar oCal = dailyIncludeTimes(_oPrevNextCal, _oStartCal, true);
			if (oCal != null)
			{
				_oNextCal.setTimeInMillis(oCal.getTimeInMillis());
				return;
			}
			// No include time on the start day: search on from the start.
			_oPrevNextCal.setTimeInMillis(_oStartCal.getTimeInMillis());
		}
		_bFirstTime = false;

		Calendar oDay = (Calendar)_oPrevNextCal.clone();
		if (oDay.before(_oStartCal))
		{
			oDay.setTimeInMillis(_oStartCal.getTimeInMillis());
		}
		oDay.set(Calendar.HOUR_OF_DAY, _oStartCal.get(Calendar.HOUR_OF_DAY));
		oDay.set(Calendar.MINUTE, _oStartCal.get(Calendar.MINUTE));
		oDay.set(Calendar.SECOND, _oStartCal.get(Calendar.SECOND));
		oDay.set(Calendar.MILLISECOND, 0);

		while (true)
		{
			// Each month of the interval searched counts, so a pattern that never matches (day 30
			// every 12 months from February) fails instead of looping.
			_iInfiniteLoopCounter++;
			if (_iInfiniteLoopCounter > 100)
			{
				logInfiniteLoopError();
			}

			_iMultiple = ((oDay.get(Calendar.YEAR) - _oStartCal.get(Calendar.YEAR)) * 12
					+ oDay.get(Calendar.MONTH) - _oStartCal.get(Calendar.MONTH)) % _iEveryXMonths;
			if (_iMultiple != 0)
			{
				oDay.set(Calendar.DAY_OF_MONTH, 1);
				oDay.add(Calendar.MONTH, _iEveryXMonths - _iMultiple);
			}

			int iLast = oDay.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int iDay = oDay.get(Calendar.DAY_OF_MONTH); iDay <= iLast; iDay++)
			{
				oDay.set(Calendar.DAY_OF_MONTH, iDay);
				oDay.set(Calendar.HOUR_OF_DAY, _oStartCal.get(Calendar.HOUR_OF_DAY));
				if (!isDayInRule(oDay))
				{
					continue;
				}
				if (bIncludeTimes)
				{
					Calendar oCal = dailyIncludeTimes(_oPrevNextCal, oDay);
					if (oCal != null)
					{
						_oNextCal.setTimeInMillis(oCal.getTimeInMillis());
						return;
					}
				}
				else if (oDay.after(_oPrevNextCal) && !oDay.before(_oStartCal))
				{
					_oNextCal.setTimeInMillis(oDay.getTimeInMillis());
					return;
				}
			}
			oDay.set(Calendar.DAY_OF_MONTH, 1);
			oDay.add(Calendar.MONTH, 1);
		}
	}


	private boolean isDayInRule(Calendar oCal)
	{
		int iDay = oCal.get(Calendar.DAY_OF_MONTH);
		if (_bDaysAr[iDay - 1])
		{
			return true;
		}
		int iDow = oCal.get(Calendar.DAY_OF_WEEK);
		int iLast = oCal.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < _iRulesAr.length; i++)
		{
			if (_iRulesAr[i] < 1 || _iRulesAr[i] > 50)
			{
				continue;
			}
			int iGroup = (_iRulesAr[i] - 1) / 10;
			int iItem = (_iRulesAr[i] - 1) % 10;
			boolean bMatch;
			if (iGroup == 4)
			{
				// last day of the kind in the month
				bMatch = isKind(iDow, iItem);
				for (int d = iDay + 1, iD = iDow; bMatch && d <= iLast; d++)
				{
					iD = iD % 7 + 1;
					bMatch = !isKind(iD, iItem);
				}
			}
			else
			{
				// first day of the kind in days 7*group+1 to 7*group+7
				bMatch = (iDay - 1) / 7 == iGroup && isKind(iDow, iItem);
				for (int d = iDay - 1, iD = iDow; bMatch && d > iGroup * 7; d--)
				{
					iD = iD == 1 ? 7 : iD - 1;
					bMatch = !isKind(iD, iItem);
				}
			}
			if (bMatch)
			{
				return true;
			}
		}
		return false;
	}


	// Item 0-6 Sunday to Saturday, 7 Monday to Friday, 8 Saturday or Sunday, 9 any day.
	private static boolean isKind(int iDow, int iItem)
	{
		if (iItem < 7)
		{
			return iDow == iItem + 1;
		}
		if (iItem == 7)
		{
			return iDow >= Calendar.MONDAY && iDow <= Calendar.FRIDAY;
		}
		if (iItem == 8)
		{
			return iDow == Calendar.SATURDAY || iDow == Calendar.SUNDAY;
		}
		return true;
	}
}
