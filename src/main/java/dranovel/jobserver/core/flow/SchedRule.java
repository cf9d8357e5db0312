package dranovel.jobserver.core.flow;

import java.util.Calendar;
import java.util.Date;

import dranovel.jobserver.core.flow.dba.JobModelRaw;

/**
 * Base for all other rules that will be used by the scheduler
 * others algorithms will do the calculation and caching of the dates
 */
public abstract class SchedRule {
	
	// time keeper this belongs to
	protected TimeKeeper _oKeeper = null;
	
	// cache list in case the list needs to be recalculated
	protected JobModelRaw _oJob = null;
	
	// cache if the rule is at distributed to the second rule
	// for quick invalidation, this cache is always instance->instance only
	// not valid upwards or downwards
	protected boolean _bRuleCached = false;
	
	/**
	 * Dummy constructor so the hierarchy is complete
	 */
	protected SchedRule() {
	}
	
	/**
	 * Constructor
	 */
	public SchedRule(TimeKeeper oRefKeeper) {
		_oKeeper = oRefKeeper;
		// This starts with the keeper's job model; setCacheDirty can replace it later.
		_oJob = oRefKeeper._oJob;
	}
	
	//
	// Scheduler related functions
	//
	
	/**
	 * Update the next run date, but need a flag to tell the sub next level to up that next next code
	 * as well.
	 */
	public abstract void updateNextRun(Calendar oCal, boolean bNextNext) throws SchedNextDateCalcException;
	
	/**
	 * Top level routine for external users of this API.
	 * Expected that only the leafs will override.
	 * Assume, by default, you want the next next populate
	 * @throws SchedNextDateCalcException 
	 */
	public abstract void updateNextRun(Calendar oCal) throws SchedNextDateCalcException;

	/**
	 * Fast attempt for finding the next run date.  
	 * Implementations are not required to provide a
	 * valid value in all cases.
	 */
	public abstract void updateNextRunFast(WbFacade oFacade);
	
	/**
	 * Tells if the current day represent falls within an expired timeframe.
	 * @param oCal
	 * @return
	 */
	public abstract boolean isExpired(Calendar oCal);
	
	/**
	 * This allows the overall bounds of a rule to be known 
	 * @return first date this rule potentially applies for
	 */
	public abstract Date getStartDateRange();
	
	/**
	 * This allows the overall bounds of a rule to be known 
	 * @return last date this rule potentially applies for
	 */
	public abstract Date getEndDateRange();
	
	/**
	 * For test mode purposes only -- returns the next next date for future reference
	 * @return
	 */
	public abstract Date getTestNextNextDate();
	
	//
	// Cache methods
	//
	
	/**
	 * Method used to get the dates info staged.
	 * These values are cached for performance reasons.
	 */
	public void setCacheDirty(JobModelRaw oJob) {
		_oJob = oJob;
		// Only this instance's flag is cleared, so the next calculation rebuilds this rule's dates
		// from the new job model.
		_bRuleCached = false;
	}
}
