/*
 * Singleton background thread that, on each interval, reads this agent's engine heartbeat status
 * from the database. It then either records a fresh heartbeat or, on status 1, stops itself and
 * tells NodeInstance to shut down. initInstance must run before getInstance returns non-null and
 * before start. loop, doTheDeedNew and shutdownThread share the instance monitor, so
 * shutdownThread's notifyAll cuts the timed wait short.
 */
package dranovel.jobserver.server;

import java.sql.SQLException;

import dranovel.common.db.DbWrapper;
import dranovel.jobserver.core.flow.NodeEngineStatusTable;
import dranovel.jobserver.core.log.SysLog;

public class NodeHeartbeatCheckThread extends Thread {

	private static NodeHeartbeatCheckThread _oSelf = null;
	private boolean _bActive = true;
	private long _lSleepTime = 30 * 1000; // 30 seconds
	private long _idAgent = -1;
	private DbWrapper _oDbWrapRead = null;
	private DbWrapper _oDbWrapWrite = null;

	private NodeHeartbeatCheckThread() {
		super();

	}

	private NodeHeartbeatCheckThread(DbWrapper oDbWrapRead, DbWrapper oDbWrapWrite, long idAgent, int iSecondsSleep) {
		super();
		// Multiplying in long avoids int overflow: for example, 3,000,000 seconds gives
		// 3,000,000,000 ms.
		_lSleepTime = iSecondsSleep * 1000L;
		_oDbWrapRead = oDbWrapRead;
		_oDbWrapWrite = oDbWrapWrite;
		_idAgent = idAgent;

	}

	public static NodeHeartbeatCheckThread getInstance() {
		return (_oSelf);
	}

	public static void initInstance(DbWrapper oDbWrapRead, DbWrapper oDbWrapWrite, long idAgent, int iSecondsSleep) {
		// Later calls are ignored, so the first caller's connections, agent id and interval stay
		// in effect.
		if (_oSelf == null) {
			_oSelf = new NodeHeartbeatCheckThread(oDbWrapRead, oDbWrapWrite, idAgent, iSecondsSleep);
		}
	}

	@Override
	public void run() {

		while (_bActive) {
			loop();
		}
	}
	
	private synchronized void loop() {
		try { // do not exit loop when errors found, try/catch must be inside
			// run reads _bActive outside the lock, so this recheck under the monitor skips the
			// work if shutdownThread ran in between.
			if (_bActive == false) {
				return;
			}

			this.doTheDeedNew();

		} catch (Throwable e) {
			SysLog.getInstance().logError("Problem during Node Server Heartbeat check", e);
		}

		try {
			// wait releases the monitor so shutdownThread can enter. An interrupt only ends this
			// sleep early, and the loop continues while active.
			this.wait(_lSleepTime);
		} catch (InterruptedException e) {
		}
		
	} // end method

	private synchronized void doTheDeedNew() {
		int iEngineStatus = -1; // default bad return
		NodeEngineStatusTable oEngineTable = new NodeEngineStatusTable();

		try {
			iEngineStatus = oEngineTable.readAgentEngineHeartbeat(_oDbWrapRead.getCurrentCon(), _idAgent);

		} catch (SQLException e) {
			// After a read failure no heartbeat is written this round; a tested connection is
			// requested for the next pass.
			try {
				_oDbWrapRead.getTestedCon(); // get a fresh tested connection
			} catch (Exception e1) {
				SysLog.getInstance().logWarn("Problem during Node Server Heartbeat with bad db connection. Will attempt to get a new db con and try again", e);
			}
			return;
		}
	
		try {
			if (iEngineStatus == 1) { // node has been told to shut down
				shutdownThread();
				NodeInstance.getInstance().setShutdownNow();
				return;
			}

			// reset time for when we last checked engine heart beat
			oEngineTable.updateAgentHeartbeatRecord(_oDbWrapWrite.getCurrentCon(), _idAgent);
		
		} catch (SQLException e) {
			try {
				_oDbWrapWrite.getTestedCon(); // get a fresh tested connection
			} catch (Exception e1) {
				SysLog.getInstance().logWarn("Problem during Node Server Heartbeat with bad db connection. Will attempt to get a new db con and try again", e);
			}

		}
	}

	public synchronized void shutdownThread() {
		_bActive = false;
		// Wakes the timed wait in loop so the thread ends without sleeping the full interval.
		this.notifyAll();
	}

}
