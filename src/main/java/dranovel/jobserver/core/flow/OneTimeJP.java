/*
 * A thread named after the job run id that, when started, hands itself back to the WbMaster
 * through exitOneTime; the WbState it was built with stays readable through getWbState.
 */
package dranovel.jobserver.core.flow;

import dranovel.common.db.DbConnection;

public class OneTimeJP extends Thread
{
	private WbState _oWbState = null;
	private DbConnection _oCon = null;
	private WbThread _oWbThread = null;
	private WbMaster _oMaster = null;

	private OneTimeJP()
	{
	}

	OneTimeJP(WbMaster oMaster, WbState wState, DbConnection oCon)
	{
		super("OneTimeJP_" + wState.getRunId());
		_oMaster = oMaster;
		_oWbState = wState;
		_oCon = oCon;
	}

	@Override
	public void run()
	{
		execute();
	}

	public WbState getWbState()
	{
		return _oWbState;
	}

	private void execute()
	{
		int iRetVal = 0;

		_oMaster.exitOneTime(this);
	}

}
