package dranovel.jobserver.server;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import dranovel.common.db.DbWrapper;
import dranovel.jobserver.core.flow.NodeEngineStatusTable;
import dranovel.jobserver.core.flow.OneAtTimeCache;
import dranovel.jobserver.core.log.SysLog;

/**
 * This class is a simple thread that periodically reads the one-at-time jobs on agents from the db
 * and removes jobs that are no longer active from the OneAtTimeCache.
 *
 */
public class NodeOneTimeScanThread extends Thread {
	/**
	 * Null until initInstance is called. getInstance returns null before that.
	 */
	private static NodeOneTimeScanThread _oSelf = null;
	
	private boolean _bActive = true;
	private long _lSleepTime = 30000;
	private int _iSecondsBack = 180;
	private DbWrapper _oDbWrapRead = null;

	private NodeOneTimeScanThread() {}
	
	private NodeOneTimeScanThread(DbWrapper oDbWrapRead, int iCheckFreqInSeconds, int iSecondsBack) {
		// For example, 30 gives 30000 ms. The multiply is done in long.
		_lSleepTime = iCheckFreqInSeconds * 1000L;
		_iSecondsBack = iSecondsBack;
		_oDbWrapRead = oDbWrapRead;
	}
	
	public static NodeOneTimeScanThread getInstance() {
		return(_oSelf);
	}
	
	/**
	 * Only the first call has effect. Later parameters are ignored.
	 */
	public static void initInstance(DbWrapper oDbWrapRead, int iCheckFreqInSeconds, int iSecondsBack) {
		if (_oSelf == null)
			_oSelf = new NodeOneTimeScanThread(oDbWrapRead, iCheckFreqInSeconds, iSecondsBack);
	}
		
	public void run() {
		while(_bActive)
			loop();
	}
	
	/**
	 * Synchronized so wait() can be used. shutdownThread's notifyAll ends the sleep early. Scan
	 * errors are logged and the loop continues.
	 */
	private synchronized void loop() {
		try {
			if (!_bActive)
				return;
		
			doTheDeedNew();
		} catch (Throwable t) {
			SysLog.getInstance().logError("Problem during JS Container OneAtTime scan", t);
		}
		
		try {
			// wait releases the monitor, which lets shutdownThread take the lock while this thread
			// sleeps.
			this.wait(_lSleepTime);
		} catch (InterruptedException oIE) {
		}
	}
	
	/**
	 * Drops every cached job id that is absent from the recent DB set. An empty result clears the
	 * whole cache. Iteration runs over a copy, so removeJob does not touch the list being walked.
	 */
	private synchronized void doTheDeedNew() {
		//get the one-at-time jobs that have been processed in the last _iSecondsBack seconds
		NodeEngineStatusTable oNodeEngIo = new NodeEngineStatusTable();
		
		try {
			Set<Long> oOnAtTimeActiveSet = oNodeEngIo.findOneAtTimeJobsOnAgents(_oDbWrapRead.getCurrentCon(), _iSecondsBack);
			
			OneAtTimeCache oOneAtTimeCache = OneAtTimeCache.getInstance();
			
			//clean up if they were determined from our checks not have been running recently
			Set<Long> oCacheList = oOneAtTimeCache.getCopyOfCache();
			Iterator<Long> oItr = oCacheList.iterator();
			Long oLJobID;
			while(oItr.hasNext()) {
				oLJobID = oItr.next();
				if (oOnAtTimeActiveSet.contains(oLJobID) == false)
					oOneAtTimeCache.removeJob(oLJobID);		

			}
			
		} catch (SQLException oSE) {
			// On an SQL error the cache is left as it is this round. The connection is re-tested,
			// and a warning is logged only if that also fails. The next pass retries.
			try {
				//See if problem is connection, if so get a new one
				_oDbWrapRead.getTestedCon();
			} catch (Exception oExIgnore) {
				SysLog.getInstance().logWarn("Problem during JS Container OneAtTime scan with bad db connection. Will attempt to get a new db con and try again", oSE);
			}
		}
	}
	
	public synchronized void shutdownThread() {
		_bActive = false;
		this.notifyAll();
	}	
}
