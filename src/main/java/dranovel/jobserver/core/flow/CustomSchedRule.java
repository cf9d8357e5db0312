/*
 * Chooses a job's next run time from its list of custom dates. updateNextRun scans for the first
 * entry after the previous next run, or after the given time for a non-scheduler job, and leaves
 * the pick in _oNextCal and _iTmpCustomIndex. updateState then writes next run, last run and
 * status onto the job. The expiry and date-range getters find the entry matching dtNext through
 * setCurrentIndex, which caches its index until setCacheDirty resets it.
 */
package dranovel.jobserver.core.flow;

import java.util.Calendar;
import java.util.Date;

import dranovel.jobserver.core.flow.dba.CustomDateModel;

public class CustomSchedRule extends SchedRule
{
	private int _iTmpCustomIndex = -1;
	/**
	 * -1 means unresolved, and setCurrentIndex searches only in that case.
	 */
	private int _iCustomIndex = -1;

	protected Calendar _oNextCal = null;
	protected Calendar _oPrevNextCal = null;
	private CustomDateModel _oModel = null;


	public CustomSchedRule(TimeKeeper oKeeper)
	{
		super(oKeeper);
	}

	
	private CustomSchedRule()
	{
	}

	
	public void updateNextRun(Calendar oCal)
	{
		updateNextRun(oCal, false);
	}

	
	/**
	 * With bFast the job is left untouched until updateNextRunFast commits the result. dtNext must
	 * already be set for a scheduler job, because its time is read without a null check.
	 */
	public void updateNextRun(Calendar oCal, boolean bFast)
	{
		boolean bCheckedSkip = false;
		_iTmpCustomIndex = -1;


		if (!_oJob.bScheduler)
		{
			if (_oJob.dtNext == null)
			{
				_oJob.dtNext = oCal.getTime();
			}
			if (_oJob.dtLast == null)
			{
				_oJob.dtLast = oCal.getTime();
			}
		} 

		if (_oKeeper._calPreviousNextRun == null)
		{
			_oKeeper._calPreviousNextRun = Calendar.getInstance();
		}
		_oKeeper._calPreviousNextRun.setTimeInMillis(_oJob.dtNext.getTime());

		if (_oNextCal == null)
		{
			_oNextCal = Calendar.getInstance();
		}
		_oNextCal.setTimeInMillis(_oKeeper._calPreviousNextRun.getTimeInMillis());

		if (_oPrevNextCal == null)
		{
			_oPrevNextCal = Calendar.getInstance();
		}
		_oPrevNextCal.setTimeInMillis(_oKeeper._calPreviousNextRun.getTimeInMillis());

		if (_oKeeper._calPreviousLastRun == null)
		{
			_oKeeper._calPreviousLastRun = Calendar.getInstance();
		}

		if (_oJob.dtLast == null)
		{
			_oKeeper._calPreviousLastRun = null;
		} 
		else
		{
			_oKeeper._calPreviousLastRun.setTimeInMillis(_oJob.dtLast.getTime());
		}

		// A non-scheduler job searches from the given time, not from its previous next run.
		if (!_oJob.bScheduler)
		{
			_oPrevNextCal.setTimeInMillis(oCal.getTimeInMillis());
			_oPrevNextCal.set(Calendar.MILLISECOND, 0);
		}

		boolean bLooping = true;
		while (bLooping)
		{
			_iTmpCustomIndex++;
			if (_oJob.arCustomDates == null || _oJob.arCustomDates.size() == 0 || _oJob.arCustomDates.size() <= _iTmpCustomIndex)
			{
				break;
			}

			while (bLooping && _oJob.arCustomDates.size() > _iTmpCustomIndex)
			{
				_oModel = (CustomDateModel)_oJob.arCustomDates.get(_iTmpCustomIndex);
				// Example: with dates 10:00, 11:00 and 12:00 and the threshold at 11:00, indices 0
				// and 1 are skipped and 12:00 is picked; a date equal to the threshold is skipped
				// too.
				if (_oModel.getScheduleDate().getTime() <= _oPrevNextCal.getTimeInMillis())
				{
					_iTmpCustomIndex++;
					continue;
				}
				
				_oNextCal.setTimeInMillis(_oModel.getScheduleDate().getTime());
				break;
			}

			// no custom date left after the previous run
			if (_oJob.arCustomDates.size() <= _iTmpCustomIndex)
			{
				break;
			}

			// This runs once per call. When tSkip is 2 and the pick is not after the given time,
			// the threshold moves to that time and the scan resumes past the rejected entry. If no
			// entry is left, _oNextCal keeps that time.
			if (!bCheckedSkip && _oJob.bScheduler)
			{
				bCheckedSkip = true;
				if (_oJob.tSkip == 2)
				{
					if (!_oNextCal.after(oCal))
					{
						_oNextCal.setTimeInMillis(oCal.getTimeInMillis());
						_oNextCal.set(Calendar.MILLISECOND, 0);
						_oPrevNextCal.setTimeInMillis(_oNextCal.getTimeInMillis());
						continue;
					}
				}
			}
			break;
		}	
		if (!bFast)
		{
			updateState(_oNextCal, _oKeeper._calPreviousNextRun);
		}
	}


	private void updateState(Calendar nextCal, Calendar lastCal)
	{
		// An index at or past the list's end means no date was left, so tStatus becomes 2.
		_iCustomIndex = _iTmpCustomIndex;

		if (_oJob.arCustomDates == null || _oJob.arCustomDates.size() == 0 || _oJob.arCustomDates.size() <= _iCustomIndex)
		{
			_oJob.tStatus = 2;
		}

		_oJob.dtNext.setTime(nextCal.getTimeInMillis());
		if (_oJob.bScheduler)
		{
			if (_oJob.dtLast == null)
			{
				_oJob.dtLast = new Date();
			}
			// Scheduler jobs record the replaced next run as their last run.
			_oJob.dtLast.setTime(lastCal.getTimeInMillis());
		}
	}


	/**
	 * Commits the index from the latest updateNextRun, taking oJob's next-next date as the next
	 * run and the current dtNext as the last run.
	 */
	public void updateNextRunFast(WbFacade oJob)
	{
		Calendar calTmp = Calendar.getInstance();
		calTmp.setTime(oJob.getNextNextDate());

		Calendar calTmpContInst = Calendar.getInstance();
		calTmpContInst.setTime(_oJob.dtNext);

		updateState(calTmp, calTmpContInst);
	}


	/**
	 * -1 never expires, and -2 uses the current entry's expire date. Any other value is seconds
	 * after dtNext, so 300 with dtNext at 10:00 expires once the given time passes 10:05.
	 */
	public boolean isExpired(Calendar oCal)
	{
		setCurrentIndex();
		if (_oJob.lExpireInterval == -1L)
		{
			return false;
		}
		long lExpire = 0;

		if (_oJob.lExpireInterval == -2L)
		{
			Date dt = getCurrentModel() == null ? null : getCurrentModel().getExpireDate();
			if (dt == null)
			{
				return false;
			}

			if (dt.getTime() < oCal.getTimeInMillis())
			{
				return true;
			}
			return false;
		}


		if ((_oJob.dtNext.getTime() + (_oJob.lExpireInterval * 1000)) < oCal.getTimeInMillis())
		{
			return true;
		}
		return false;
	}


	/**
	 * Integer.MAX_VALUE takes the current entry's prior date, falling back to a copy of dtLast.
	 * Any other offset adds whole days to dtLast, so -1 gives a day earlier.
	 */
	public Date getEndDateRange()
	{
		setCurrentIndex();
		if (_oJob.lPriorEffOffset == Integer.MAX_VALUE)
		{
			if (getCurrentModel() != null && getCurrentModel().getEffPrior() != null)
			{
				return getCurrentModel().getEffPrior();
			}

			if (_oJob.dtLast == null)
			{
				return null;
			} 
			else
			{
				return new Date(_oJob.dtLast.getTime());
			}
		} 
		else
		{
			if (_oJob.dtLast == null)
			{
				return null;
			}
			return new Date(_oJob.dtLast.getTime() + (_oJob.lPriorEffOffset * 86400000L));
		}
	}


	/**
	 * Same choice as getEndDateRange, but based on lEffOffset and dtNext.
	 */
	public Date getStartDateRange()
	{
		setCurrentIndex();
		if (_oJob.lEffOffset == Integer.MAX_VALUE)
		{
			if (getCurrentModel() != null && getCurrentModel().getEff() != null)
			{
				return getCurrentModel().getEff();
			} 
			else
			{
				return new Date(_oJob.dtNext.getTime());
			}
		} 
		else
		{
			return new Date(_oJob.dtNext.getTime() + (_oJob.lEffOffset * 86400000L));
		}
	}


	public void setCacheDirty()
	{
		_oNextCal = null;
		_oPrevNextCal = null;
		_iCustomIndex = -1;
	}


	private CustomDateModel getCurrentModel()
	{
		if (_oJob.arCustomDates == null || _oJob.arCustomDates.size() <= _iCustomIndex)
		{
			return null;
		}
		return (CustomDateModel)_oJob.arCustomDates.get(_iCustomIndex);
	}


	private void setCurrentIndex()
	{
		if (_iCustomIndex != -1)
		{
			return;
		}

		_iCustomIndex++;
		// The match against dtNext must be exact. With no match the index ends at the list size,
		// and getCurrentModel then returns null.
		while (_oJob.arCustomDates != null && _oJob.arCustomDates.size() != 0 && _oJob.arCustomDates.size() > _iCustomIndex)
		{
			_oModel = (CustomDateModel)_oJob.arCustomDates.get(_iCustomIndex);
			if (_oModel.getScheduleDate().getTime() == _oJob.dtNext.getTime())
			{
				break;
			}
			_iCustomIndex++;
		}
	}


	/**
	 * Valid only after updateNextRun has run since construction or setCacheDirty, because
	 * _oNextCal is null before that.
	 */
	public Date getTestNextNextDate()
	{
		return _oNextCal.getTime();
	}
}
