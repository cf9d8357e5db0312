/*
 * Computes the next run time of a weekly schedule that repeats every N weeks on chosen weekdays.
 * cache() turns the job's two integer fields into the week interval and a Monday-first array of
 * selected days. specialRule() then works on the inherited calendars: it measures whole weeks from
 * _oStartCal to _oPrevNextCal, moves _oNextCal into the right week, scans forward to a selected
 * weekday later than _oPrevNextCal, and copies the start hour. When the job has include times, it
 * consults dailyIncludeTimes and repeats the loop. isDaysOfWeekInList needs cache() to have filled
 * the array first.
 */
package dranovel.jobserver.core.flow;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import dranovel.wgf.base.WebLog;

public class WeeklySchedRule extends PatternSched {

  private SimpleDateFormat _oDateFormat = new SimpleDateFormat("MMM d, yyyy hh:mm:ss a");
  
  private static final char DAY_SELECTED='2';
  /**
   * Shared by all instances. -777 marks it unset, and the first constructor fills it from the
   * default locale's Calendar, so week rollover follows that locale's first day.
   */
  private static int FIRST_DAY_OF_WEEK = -777;
  private int _iEveryXWeeks = 1;
  /**
   * Index 0 is Monday and index 6 is Sunday, matching the mapping in isDaysOfWeekInList.
   */
  private boolean[] _bDaysToRunAr = null;
  private boolean _bMatchFound = false;
  private int _i = 0;
  private int _iWeekOfMonth = 0;
  private int _iVal = 0;
  /**
   * When true, the day scan also accepts a candidate equal to _oPrevNextCal, not only one after
   * it.
   */
  private boolean _bSpecial = false;


  public WeeklySchedRule(TimeKeeper oTimeKeeper) {
    super(oTimeKeeper);
    if ((FIRST_DAY_OF_WEEK == -777)) {
      Calendar oCal = Calendar.getInstance();
      FIRST_DAY_OF_WEEK = oCal.getFirstDayOfWeek();
    }
  }

  protected void cache() {
    // A zero or negative interval falls back to every week.
    _iEveryXWeeks = (int) _oJob.iField0;
    if (_iEveryXWeeks <= 0) {
      _iEveryXWeeks = 1;
    }

    _bDaysToRunAr = null;
    // The days arrive as a 7-digit decimal number, one digit per day from Monday, and the digit 2
    // selects a day; for example 2111112 selects Monday and Sunday. Any other length, or -1,
    // selects Monday only.
    String stDaysOfWeek = String.valueOf(_oJob.iField1);
    if (!(_oJob.iField1 == -1) && stDaysOfWeek.length() == 7) {
      _bDaysToRunAr = new boolean[7];    
      int iSelectedDays = 50;
      for(int i=0; i< 7; i++){
        if(stDaysOfWeek.charAt(i)==DAY_SELECTED){
          _bDaysToRunAr[i] = true;
          
        } else {
          _bDaysToRunAr[i] = false;
        }
      }
    }
    else {
      _bDaysToRunAr = new boolean[] {true,false,false,false,false,false,false};
    }

    _bRuleCached = true;
  }

  protected void specialRule(Calendar oStartCal) throws SchedNextDateCalcException {
    _bSpecial = false;
    while (true) {
      _iInfiniteLoopCounter++;
      // The counter grows in both loops, and once it passes 100 iterations the error is reported
      // through logInfiniteLoopError.
      if (_iInfiniteLoopCounter > 100) {
        logInfiniteLoopError();
      }
      _lDiff = _oPrevNextCal.getTimeInMillis() - _oStartCal.getTimeInMillis();
      _iMultiple = 0;
      // The weekly computation runs when the previous run is after the start, when it equals the
      // start for a scheduler job, or on any pass after the first; otherwise the else branch uses
      // the start itself.
      if ((_lDiff >= 0L && (_lDiff != 0L || _oJob.bScheduler)) || _bFirstTime == false) {

        //this is for includeTimes
        if (_oJob.oSupSchedContainer != null && _oJob.oSupSchedContainer.getIncludeTimes() != null) {
          // On the first pass the include-time search begins from the previous run. A null result
          // means no include time fits, so the search base moves forward and the weekly step runs;
          // a result found on a later pass is returned directly.
          if(_bFirstTime)
            _oNextCal.setTimeInMillis(_oPrevNextCal.getTimeInMillis());
          Calendar calTemp = dailyIncludeTimes(_oPrevNextCal, _oNextCal, _bFirstTime);
          if (calTemp == null) {
            _bFirstTime = false;
            _oPrevNextCal.setTimeInMillis(_oNextCal.getTimeInMillis());
          }
          else {
            _oNextCal.setTimeInMillis(calTemp.getTimeInMillis());
            if(!_bFirstTime)
              return;

            _bFirstTime = false;
          }
        }
        // end includeTimes

        // determine difference in days between start and prev times
        _lDiff += _oPrevNextCal.get(Calendar.DST_OFFSET) - _oStartCal.get(Calendar.DST_OFFSET);

        _iDays = (int) (_lDiff / (24 * 60 * 60 * 1000));
        _iWeeks = _iDays / 7;
        // Example: every 2 weeks with a 23-day gap gives 3 weeks and multiple 1, so the candidate
        // below is the start plus 14 days.
        _iMultiple = _iWeeks / _iEveryXWeeks;

        // Still inside the start's own week, so scanning begins from the start itself.
        if ((_iWeeks == 0) && (_oStartCal.get(Calendar.WEEK_OF_YEAR) == _oPrevNextCal.get(Calendar.WEEK_OF_YEAR))) {
          _oNextCal.setTimeInMillis(_oStartCal.getTimeInMillis());
        } else {
          if (_iMultiple == 0) {
            _oNextCal.setTimeInMillis(_oStartCal.getTimeInMillis());
            _oNextCal.add(Calendar.DAY_OF_MONTH, _iEveryXWeeks * 7);
          } else {
            // must determine the week number after which to jump
            // add (_iMultiple * _iEveryXWeeks * 7) to "_oStartCal"
            _oNextCal.setTimeInMillis(_oStartCal.getTimeInMillis());
            _oNextCal.add(Calendar.DAY_OF_MONTH, _iMultiple * _iEveryXWeeks * 7);
          }

          // If the jump lands in the previous run's week, the scan resumes from the previous
          // weekday. Otherwise it tries one more interval, and if that is still another week it
          // begins at that week's first day.
          if (_oPrevNextCal.get(Calendar.WEEK_OF_YEAR) == _oNextCal.get(Calendar.WEEK_OF_YEAR)) {
            // set weekday to prevWeekDay because we are in the same week
            _oNextCal.set(Calendar.DAY_OF_WEEK, _oPrevNextCal.get(Calendar.DAY_OF_WEEK));
          } else {
            if (_iMultiple > 0) {
              _oNextCal.add(Calendar.DAY_OF_MONTH, _iEveryXWeeks * 7);
            }

            if (_oPrevNextCal.get(Calendar.WEEK_OF_YEAR) == _oNextCal.get(Calendar.WEEK_OF_YEAR)) {
              // set weekday to prevWeekDay because we are in the same week
              _oNextCal.set(Calendar.DAY_OF_WEEK, _oPrevNextCal.get(Calendar.DAY_OF_WEEK));
            } else {
              _oNextCal.set(Calendar.DAY_OF_WEEK, FIRST_DAY_OF_WEEK);
            }
          }
        }
        // The scan walks day by day to a selected weekday past the previous run. If it reaches the
        // week's first day instead, it skips the remaining N-1 weeks of the interval and stops
        // without a match.
        _bMatchFound = false;

        // check each day starting from next Cal to prevNextCal
        while (true) {
          _iInfiniteLoopCounter++;
          if (_iInfiniteLoopCounter > 100) {
            logInfiniteLoopError();
          }
          if ((_oNextCal.after(_oPrevNextCal) || (_bSpecial && _oPrevNextCal.getTimeInMillis() == _oNextCal.getTimeInMillis()))
              && isDaysOfWeekInList(_oNextCal)) {
            _bMatchFound = true;
            break;
          } else {
            // not in list so add 1 day
            _oNextCal.add(Calendar.DAY_OF_MONTH, 1);
            // if at end of week, then add weeks to date
            if (_oNextCal.get(Calendar.DAY_OF_WEEK) == FIRST_DAY_OF_WEEK) {
              _oNextCal.add(Calendar.DAY_OF_MONTH, (_iEveryXWeeks * 7) - 7);
              break;
            }
          }
        }

        // After an unmatched scan, the date advances at most 7 days to a selected weekday, so the
        // limit is reached only when no day is selected at all.
        _i = 0;
        // check if a day has been selected
        while (!_bMatchFound) {
          _i++;
          if (_i > 7 ) {
            WebLog.getInstance().logError("WeeklySchedRule exceeded day of week check limit");
            break;
          }
          if (isDaysOfWeekInList(_oNextCal)) {
            break;
          }
          _oNextCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        _oNextCal.set(Calendar.HOUR_OF_DAY, _oStartCal.get(Calendar.HOUR_OF_DAY));
        // With include times, the loop repeats so dailyIncludeTimes can refine the newly computed
        // date.
        if (_oJob.oSupSchedContainer == null || _oJob.oSupSchedContainer.getIncludeTimes() == null) {
          return;
        }
      } else {
        // The previous run is not yet past the start on the first pass. The start itself is then
        // the next run, or with include times the first include time found from the start; if none
        // fits, both calendars move to the start and the loop repeats with _bSpecial set so the
        // scan can accept the start.
        _bSpecial = true;
        _bFirstTime = false;
        if (_oJob.oSupSchedContainer == null || _oJob.oSupSchedContainer.getIncludeTimes() == null) {
          _oNextCal.setTimeInMillis(_oStartCal.getTimeInMillis());
          return;
        }
        Calendar calTemp = dailyIncludeTimes(_oPrevNextCal, _oStartCal, true);
        if (calTemp == null) {
          _oPrevNextCal.setTimeInMillis(_oStartCal.getTimeInMillis());
          _oNextCal.setTimeInMillis(_oPrevNextCal.getTimeInMillis());
        }
        else{
          _oNextCal.setTimeInMillis(calTemp.getTimeInMillis());
          return;
        }
      }
    }
  }

  /**
   * Maps Calendar's Sunday-first constants to the Monday-first array index; any unknown value
   * counts as selected.
   */
  private boolean isDaysOfWeekInList(Calendar oCal) {
    int iCalDayOfWeek = oCal.get(Calendar.DAY_OF_WEEK);
    int iDayOfWeek = 0;
    switch (iCalDayOfWeek) {
      case Calendar.MONDAY:
        iDayOfWeek = 0;
        break;
      case Calendar.TUESDAY:
        iDayOfWeek = 1;
        break;
      case Calendar.WEDNESDAY:
        iDayOfWeek = 2;
        break;
      case Calendar.THURSDAY:
        iDayOfWeek = 3;
        break;
      case Calendar.FRIDAY:
        iDayOfWeek = 4;
        break;
      case Calendar.SATURDAY:
        iDayOfWeek = 5;
        break;
      case Calendar.SUNDAY:
        iDayOfWeek = 6;
        break;
      default:
        return true; // trigger the defaults of everyday
    }
    return _bDaysToRunAr[iDayOfWeek]; 
  }

  /**
   * Writes the message and then _oNextCal and _oPrevNextCal, formatted with _oDateFormat, to the
   * web log.
   */
  private void logTestInfo(String stMsg){
    WebLog.getInstance().logMsg(stMsg);
    WebLog.getInstance().logMsg("nextCal="+_oDateFormat.format(_oNextCal.getTime()));
    WebLog.getInstance().logMsg("prevNextCal="+_oDateFormat.format(_oPrevNextCal.getTime()));
    
  }
}
