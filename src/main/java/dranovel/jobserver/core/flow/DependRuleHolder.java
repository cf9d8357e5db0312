/*
 * Keeps dependency rules by name in a synchronized map. loadFromDb fills it from all database
 * rows, and add updates it one row at a time. Start and end dates become Calendars, or stay null
 * when absent.
 */
package dranovel.jobserver.core.flow;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.nortera.bundle.workflow.JobDependencyRule;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.core.flow.dba.DepRuleModel;
import dranovel.jobserver.core.flow.dba.DependencyRuleReader;

public class DependRuleHolder
{
	/**
	 * Keyed by rule name; findRule returns null for an unknown name.
	 */
	private Map _mapRules = Collections.synchronizedMap(new HashMap());


	public JobDependencyRule findRule(String stRuleName)
	{
		return (JobDependencyRule)_mapRules.get(stRuleName);
	}


	private Map getTheMap()
	{
		return _mapRules;
	}

	
	/**
	 * A new name creates a rule from the raw tState. A known name has its cached rule updated,
	 * enabled only when tState is 1. Any row with tState 1 makes the scheduler rehash its
	 * schedules.
	 */
	synchronized void add(DepRuleModel dModel)
	{
		DependRuleImp oRule = (DependRuleImp)getTheMap().get(dModel.stName);
		Calendar oStart = null;
		Calendar oEnd = null;


		if (dModel.dtStart != null)
		{
			oStart = Calendar.getInstance();
			oStart.setTime(dModel.dtStart);
		}

		
		if (dModel.dtEnd != null)
		{
			oEnd = Calendar.getInstance();
			oEnd.setTime(dModel.dtEnd);
		}

		if (oRule == null)
		{
			oRule = new DependRuleImp(dModel.stName, dModel.tState, oStart, oEnd);
			getTheMap().put(dModel.stName, oRule);
		} 
		else
		{
			
			boolean bEnabled = false;
			if (dModel.tState == 1)
			{
				bEnabled = true;
			}

			
			oRule.updateDependRuleCache(bEnabled, oStart, oEnd);
		}

		if (dModel.tState == 1)
		{
			SuperScheduler.getInstance().rehashSchedules();
		}
	}


	/**
	 * Each row replaces any cached rule of the same name. Unlike add, no rehash is triggered.
	 */
	public void loadFromDb(DbConnection oCon) throws SQLException
	{
		ArrayList arRules = (new DependencyRuleReader(oCon)).readAll();
		DepRuleModel dModel = null;
		DependRuleImp oRule = null;

		Calendar oStart = null;
		Calendar oEnd = null;

		for (Iterator it = arRules.iterator(); it.hasNext();)
		{
			dModel = (DepRuleModel)it.next();
			// Reset for each row so that a missing date is not carried over from the previous row.
			oStart = null;
			oEnd = null;


			if (dModel.dtStart != null)
			{
				oStart = Calendar.getInstance();
				oStart.setTime(dModel.dtStart);
			}

			
			if (dModel.dtEnd != null)
			{
				oEnd = Calendar.getInstance();
				oEnd.setTime(dModel.dtEnd);
			}

			oRule = new DependRuleImp(dModel.stName, dModel.tState, oStart, oEnd);
			getTheMap().put(dModel.stName, oRule);
		}
	}
}
