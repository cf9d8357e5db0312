/*
 * Computes and tracks a job's run dates by delegating to a SchedRule chosen from the job model's
 * tSched value, while the job model itself holds dtNext, dtLast, status and the schedule counters.
 * Construction and setJobModel rebuild the rule. setJobModelSimple keeps the current rule when the
 * schedule type is unchanged and only marks its cache dirty. rollback undoes one scheduled run by
 * restoring the saved previous dates.
 */
package dranovel.jobserver.core.flow;

import java.util.Calendar;
import java.util.Date;

import dranovel.jobserver.core.flow.dba.JobModelRaw;

public class TimeKeeper
   {
   JobModelRaw    _oJob = null;

   Calendar       _calPreviousLastRun = null;
   Calendar       _calPreviousNextRun = null;

   private SchedRule _oRule = null;

   private boolean _bSchedulerAutoTest = false;

////////////////////////////////////////////////////////////////////////////////

   private TimeKeeper()
      {
      }

   public TimeKeeper( JobModelRaw oJob )
      {
      _oJob = oJob;
      configure();
      setSchedRule( _oJob.tSched );
      }

   public void setJobModelSimple( JobModelRaw oJob )
      {

   // If don't have to change SchedRule implementation only need to update it's cache.
      if( oJob.tSched != _oJob.tSched )
         setSchedRule( oJob.tSched );
      else
         _oRule.setCacheDirty( oJob );

      // _oJob is replaced only after the rule check, because that comparison needs the old tSched.
      _oJob = oJob;
      }

   // This is for when the whole job model is reloaded
   public void setJobModel( JobModelRaw oJob )
      {
      _oJob = oJob;
      configure();
      }


   private void configure()
      {
      setSchedRule( _oJob.tSched );
      }


   /**
    * Maps 1, 2, 3, 4 and 6 to rule classes, and each rule is given this keeper. Any other value
    * leaves _oRule as it was, which right after construction means null.
    */
   private void setSchedRule( int schedType )
      {
      switch( schedType )
	      {
	      case 1 :	_oRule = new DailySchedRule( this );		break;
	      case 2 :	_oRule = new WeeklySchedRule( this );		break;
	      case 3 :	_oRule = new MonthlySchedRule( this );		break;
	      case 4 :	_oRule = new CustomSchedRule( this );		break;
	      case 6 :	_oRule = new IntervalSchedRule( this );	break;
	      }
      }


   /**
    * Requires _calPreviousNextRun to be set. dtLast becomes null when no previous last run was
    * saved. The two decrements offset the +1 that the statement from
    * WbFacade.createJobSchedUpdateStatement adds to iSchedCounter and iSchedTotal.
    */
   public void rollback()
      {
      if( _calPreviousLastRun == null )
      	_oJob.dtLast = null;
      else if( _oJob.dtLast != null )
      	_oJob.dtLast.setTime( _calPreviousLastRun.getTimeInMillis() );

      _oJob.dtNext.setTime( _calPreviousNextRun.getTimeInMillis() );

   // 3 = enabled
      _oJob.tStatus = 3;
      _oJob.lSchedTotal--;
      _oJob.lSchedCounter--;
      }


   public void updateNextRun( Calendar calCurrent )
      throws SchedNextDateCalcException
      {

      _oRule.updateNextRun( calCurrent, false );
      }

   public void updateNextRun( Calendar calCurrent, boolean isForTestNextNextDate )
      throws SchedNextDateCalcException
      {

      _oRule.updateNextRun( calCurrent, isForTestNextNextDate );
      }

   public void updateNextRunFast( WbFacade oFacade )
      {
      _oRule.updateNextRunFast( oFacade );
      }

 
   /**
    * Equal times count as due. With dtNext at 5000 ms, a calOff of 5000 returns true and a calOff
    * of 4999 returns false.
    */
   public boolean simpleCheckTimeToRun( Calendar calOff )
      {
   // returns false if not time to run

      if( ( calOff.getTimeInMillis() < _oJob.dtNext.getTime() ) )
         return false;

      return true;
      }

   public boolean isExpired( Calendar calOff )
      {
      return _oRule.isExpired( calOff );
      }

   public Date getStartDateRange()
      {
      return _oRule.getStartDateRange();
      }

   public Date getEndDateRange()
      {
      return _oRule.getEndDateRange();
      }

   public Date getNextRunDate() { return _oJob.dtNext; }

   public boolean isActive()
      {
      if( _oJob.tStatus == 3 )
         return true;

      return false;
      }

////////////////////////////////////////////////////////////////////////////////

   public void enableForSchedulerAuthTest()
      {
      _bSchedulerAutoTest = true;
      }

   public boolean getEnableForSchedulerAuthTest()
      {
      return _bSchedulerAutoTest;
      }

   SchedRule getSchedRule()
      {
      return _oRule;
      }


   }
