/*
 * Lazily creates a single process-wide DependRuleHolder and exposes its add publicly, synchronized
 * on the finder.
 */
package dranovel.jobserver.core.flow;

import dranovel.jobserver.core.flow.dba.DepRuleModel;

public class DependRuleFinder extends DependRuleHolder
{
	private static DependRuleFinder _oSelf = null;


	
	protected DependRuleFinder()
	{
		super();
	}


	public static synchronized DependRuleFinder getInstance()
	{
		if (_oSelf == null)
		{
			_oSelf = new DependRuleFinder();
		}
		return _oSelf;
	}

	
	public synchronized void add(DepRuleModel depRuleModel)
	{
		super.add(depRuleModel);
	}

}
