package dranovel.jobserver.core.flow;

import java.util.Calendar;
import java.util.Iterator;

import dranovel.jobserver.core.flow.dba.DateRangeModel;

/**
 * Interval schedule: runs fall on start plus whole intervals, pushed past skipped weekdays and
 * excluded time-of-day ranges.
 */
public class IntervalSchedRule extends PatternSched {
  private long _lIntervalXSeconds = 300L;

  private boolean[] _bDaysToSkipAr = null;
  private Calendar _oTmpNext = null;
  private Calendar _oTmpEndTimeRange = Calendar.getInstance();
  private Calendar _oTmpStartTimeRange = Calendar.getInstance();
  private final static char DAY_SELECTED = '2';
  private static long MIDNIGHT_SMALL = 0;
  private static long MIDNIGHT_BIG = 0;
  private long _lIntervals = 0;
  private DateRangeModel _oExRangeModel = null;

  static {
    // Local midnights of 1 and 2 January 1970, in the default time zone; exclusion ranges are
    // compared as times of day on that date.
    Calendar oIniCal = Calendar.getInstance();
    oIniCal.set(1970, 0, 1);
    oIniCal.set(Calendar.HOUR_OF_DAY, 0);
    oIniCal.set(Calendar.MINUTE, 0);
    oIniCal.set(Calendar.SECOND, 0);
    oIniCal.set(Calendar.MILLISECOND, 0);
    MIDNIGHT_SMALL = oIniCal.getTimeInMillis(); 
    
    oIniCal.set(1970, 0, 2);
    oIniCal.set(Calendar.HOUR_OF_DAY, 0);
    oIniCal.set(Calendar.MINUTE, 0);
    oIniCal.set(Calendar.SECOND, 0);
    oIniCal.set(Calendar.MILLISECOND, 0);
    MIDNIGHT_BIG = oIniCal.getTimeInMillis(); 
    
  }
 
  public IntervalSchedRule(TimeKeeper oTimeKeeper) {
    super(oTimeKeeper);
    _oTmpStartTimeRange.setTimeInMillis(MIDNIGHT_SMALL);
    _oTmpEndTimeRange.setTimeInMillis(MIDNIGHT_SMALL);
  }

  @Override
  protected void cache() {
    // Interval in seconds; zero or negative is replaced by 300 when the next date is computed.
    _lIntervalXSeconds = _oJob.iField0;
    _bDaysToSkipAr = null;
    if (_oJob.tRelative == 2){
        _bRelative = true;
    }
    String sTmp = String.valueOf(_oJob.iField2);
    
    // Seven digits, Monday first; a '2' marks a skipped day, e.g. 1111122 skips Saturday and
    // Sunday. Any other length, or -1, skips no day.
    if (_oJob.iField2 != -1L && sTmp.length() == 7) {
      _bDaysToSkipAr = new boolean[7];
      final int iA = 50;
      for (int ii = 0; ii < 7; ii++) {
        if (sTmp.charAt(ii) ==  DAY_SELECTED) { // the day at this position is skipped
          _bDaysToSkipAr[ii] = true;
        } else {
          _bDaysToSkipAr[ii] = false;
        }
      }
    } else {  // no day pattern set, no day is skipped
      _bDaysToSkipAr = new boolean[]{false, false, false, false, false, false, false} ;
    }
    _bRuleCached = true;
  }
  @Override
  protected void specialRule(Calendar newDate) throws SchedNextDateCalcException {

    nextCandidate:
    while (true) {
      // The counter covers passes of both loops; past 100 an infinite loop error is logged.
      _iInfiniteLoopCounter++;
      if (_iInfiniteLoopCounter > 100) {
        this.logInfiniteLoopError();
      }
    
      _lDiff = _oPrevNextCal.getTimeInMillis()- _oStartCal.getTimeInMillis(); 

      // Before the start, or exactly at it when bScheduler is false, the first run is the start
      // itself.
      if (_lDiff < 0 || (_lDiff == 0L && _oJob.bScheduler == false) ) {
        _oNextCal.setTimeInMillis( _oStartCal.getTimeInMillis()  );
        if (_bRelative) {
          _oPrevNextCal.setTimeInMillis( _oStartCal.getTimeInMillis()  );
        }
      } else if (_bRelative && _oJob.bScheduler) {
        if (_lIntervalXSeconds <= 0) {
          _lIntervalXSeconds = 300L;
        }
        // Relative scheduler mode chains from the previous run rather than from the start grid.
        _oNextCal.setTimeInMillis( _oPrevNextCal.getTimeInMillis() + _lIntervalXSeconds*1000L  );
      } else {
        if (_lIntervalXSeconds <= 0) {
          _lIntervalXSeconds = 300L;
        }
        // The +1 keeps the result strictly after the previous run. Start 10:00, previous 10:12,
        // interval 300 s: 720000/300000 = 2, +1 = 3, so next is 10:15; a previous run of 10:10
        // also gives 10:15.
        _lIntervals = _lDiff / (_lIntervalXSeconds*1000L);
        _lIntervals += 1;
        _oNextCal.setTimeInMillis( 
          _oStartCal.getTimeInMillis() + _lIntervals*_lIntervalXSeconds  * 1000L
        );
      }


      //add days (at most 6)
      int iDaySlipCount = 0;  
      // The count bounds the loop, so it ends even if every day is marked skipped.
      while (true) {
        _iInfiniteLoopCounter++;
        if (_iInfiniteLoopCounter > 100) {
          this.logInfiniteLoopError();
        }
        if (this.isDaysOfWeekNotAllowed(_oNextCal)) {  
          //increment day until next day is allowed  
          _oNextCal.add( Calendar.DAY_OF_YEAR, 1);
          if (iDaySlipCount != 6) {  
            iDaySlipCount++;
            continue;
          }
        }
        break;
      }  // while
      //Now reset HH:mm:ss
      if (iDaySlipCount != 0) {
        // A slipped candidate starts at midnight. Relative scheduler mode keeps that midnight;
        // otherwise the outer loop recomputes the first grid point after it.
        _oNextCal.set(Calendar.HOUR_OF_DAY, 0);
        _oNextCal.set(Calendar.MINUTE, 0);
        _oNextCal.set(Calendar.SECOND, 0);
        _oNextCal.set(Calendar.MILLISECOND, 0);
        if (_bRelative && _oJob.bScheduler) { 
        } else {
          // recalculate from the start of the allowed day
          _oPrevNextCal.setTimeInMillis(_oNextCal.getTimeInMillis());
          continue; 
        }
      }
    

      // check exclude dates
      if (_oJob.oSupSchedContainer == null || _oJob.oSupSchedContainer.getExTimeRange() == null) {
        break;
      }
      _oExRangeModel = null;

      // Moving the copy onto 1 January 1970 keeps only its time of day, matching how range bounds
      // are stored.
      _oTmpNext = (Calendar)_oNextCal.clone();
      _oTmpNext.set(1970, 0, 1);
      _oTmpNext.set(Calendar.MILLISECOND, 0); 

      Iterator iIter = _oJob.oSupSchedContainer.getExTimeRange().iterator();
      while (iIter.hasNext()) {
        _oExRangeModel = (DateRangeModel)iIter.next();
        // A range applies only when its day-of-week type matches the candidate's day.
        if (this.isDaysOfWeekExcludeTimeMatch(_oNextCal, _oExRangeModel.getDayWeekType()) == false) {
          continue;
        }
        _oTmpStartTimeRange.setTimeInMillis( _oExRangeModel.getStartDate().getTime());
        _oTmpStartTimeRange.set(Calendar.MILLISECOND, 0); 
        _oTmpEndTimeRange.setTimeInMillis( _oExRangeModel.getEndDate().getTime());
        _oTmpEndTimeRange.set(Calendar.MILLISECOND, 0); 
        // an end time of midnight means the end of the day
        if (_oTmpEndTimeRange.getTimeInMillis() == MIDNIGHT_SMALL) {
          _oTmpEndTimeRange.setTimeInMillis( MIDNIGHT_BIG );
        }
        
        // The range is half-open: a candidate exactly at its end time is not moved.
        if (_oTmpStartTimeRange.getTimeInMillis() <= _oTmpNext.getTimeInMillis() && 
          _oTmpEndTimeRange.getTimeInMillis() > _oTmpNext.getTimeInMillis()) {  // need some forward adjustment
            // A range ending at midnight pushes the candidate to 00:00 of the next day.
            if (_oTmpEndTimeRange.getTimeInMillis() == MIDNIGHT_BIG) {
              _oNextCal.add(Calendar.DAY_OF_YEAR, 1);
            }
            _oNextCal.set(Calendar.HOUR_OF_DAY, _oTmpEndTimeRange.get(Calendar.HOUR_OF_DAY));
            _oNextCal.set(Calendar.MINUTE, _oTmpEndTimeRange.get(Calendar.MINUTE));
            _oNextCal.set(Calendar.SECOND, _oTmpEndTimeRange.get(Calendar.SECOND));
          if (_bRelative && _oJob.bScheduler) {
            // The next run then lands one interval after the range end.
            _oPrevNextCal.setTimeInMillis( _oNextCal.getTimeInMillis()  );  // store slipped time for compensate if needed
          } else {
            // One second before the end makes the grid recomputation return the first grid point
            // at or after the end.
            _oPrevNextCal.setTimeInMillis( _oNextCal.getTimeInMillis()-1000L  );  // store slipped time for compensate if needed
          }

          // The moved time is checked again, as it may fall on a skipped day or in another range.
          continue nextCandidate;
        }
      }  // while
      //no time adjustment was made to range
      break;
    }

    return ;

  }

  /**
   * Returns true for a skipped day; depends on cache() having filled the skip array.
   */
  private boolean isDaysOfWeekNotAllowed(Calendar oDate) {
    int iDayIdx = -0x1;
    // Converting Calendar.DAY_OF_WEEK to our weekdays format,
    // Monday is index 0 and Sunday is index 6
    switch (oDate.get(Calendar.DAY_OF_WEEK)) {
    case 1:
      iDayIdx = 6;
      break;
    case 2:
      iDayIdx = 0;
      break;
    case 3:
      iDayIdx = 1;
      break;
    case 4:
      iDayIdx = 2;
      break;
    case 5:
      iDayIdx = 3;
      break;
    case 6:
      iDayIdx = 4;
      break;
    case 7:
      iDayIdx = 5;
      break;
    default: 
      return true;  // should never get here lets play on the safe side
    }
    return _bDaysToSkipAr[iDayIdx];
  }


}
