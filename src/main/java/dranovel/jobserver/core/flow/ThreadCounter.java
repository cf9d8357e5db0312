/*
 * Tracks how many job threads this job server node has in use against a local limit, a partition
 * limit and an effective maximum that adds the capacity of responding remote nodes to local
 * capacity. Callers block in isMaxPoolSize until a slot frees. incPoolSize then either runs the
 * job locally on a new or cached RawRunThread or lets the remote handler send it to another node.
 * decPoolSize records the exit and releases the slot, keeping the thread in a small cache when
 * that looks possible. Most other methods write task and job status through one shared writer
 * connection, retrying database errors until they succeed or shutdown is requested; counters and
 * the cache are guarded by this object's monitor.
 */
package dranovel.jobserver.core.flow;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.nortera.bundle.workflow.TaskletProcessingError;

import dranovel.common.db.DbConnection;
import dranovel.common.db.DbWrapper;
import dranovel.common.util.Debug;
import dranovel.jobserver.access.ContainerException;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.core.view.OpStatusModel;
import dranovel.jobserver.util.ResourceFactory;

public class ThreadCounter {
	
	/**
	 * Local thread limit; getMaxLocalSize reports 0 instead of this value while the manager is
	 * frozen locally.
	 */
	private int _iMaxLocalSize = 0;
	/**
	 * Upper bound applied to the effective maximum by both recalc methods.
	 */
	private int _iMaxPossiblePartitionSize = 0;
	/**
	 * Effective maximum of used slots; isMaxPoolSize blocks while the used count is at or above
	 * it.
	 */
	private int _iMaxEffPoolSize = 0;
	/**
	 * Used slots across local and remote runs; recalcOverallPoolSize rebuilds it as local used
	 * plus remote used.
	 */
	private int _iUsedPoolSize;
	/**
	 * Local threads only, changed together with _iUsedPoolSize when a job starts or ends here.
	 */
	private int _iUsedLocalPoolSize = 0;
	private StatusTable _oStatusTable = new StatusTable();
	private OpStatusTable _oOpStatusTable = new OpStatusTable();
	/**
	 * Writer wrapper whose current connection is used for every status write in this class.
	 */
	private DbWrapper _oDbWrapJpExit = null;
	//set to true when a shutdown of the job server is requested
	private boolean _bExit = false;
	/**
	 * Idle RawRunThreads kept for reuse; threads are taken from the tail and returned at the head.
	 */
	private LinkedList<RawRunThread> _oThreadPoolCache = new LinkedList<RawRunThread>();
	/**
	 * Capacity of the thread cache; the public constructor replaces this default with the
	 * configured value.
	 */
	private int _iMaxThreadPoolCache = 5;
	private WbManager _oWbMgr = null;
	/**
	 * The configured retry time is multiplied by 1000 for wait(), so a setting of 5 gives a 5000
	 * ms pause between retries once the error threshold is passed.
	 */
	private long REPEATING_ERROR_WAIT = 1000L * ResourceFactory.getInstance().getDBErrorRetryTime();
	/**
	 * Number of consecutive database errors retried without a pause; later retries each wait
	 * REPEATING_ERROR_WAIT first.
	 */
	private int MAX_REPEATING_ERRORS = ResourceFactory.getInstance().getDBErrorRetryCount();


	/**
	 * The used counts start at zero and the cache starts empty, so the first local jobs always
	 * create new threads.
	 */
	public ThreadCounter(WbManager wbMgr, 
			int iMaxPoolSize, 
			int iMaxLocalSize,
			int iMaxPossiblePartitionSize,
			boolean bPartition) {
		_oWbMgr = wbMgr;
		_iUsedPoolSize = 0;
		_iMaxEffPoolSize = iMaxPoolSize;
		_iMaxLocalSize = iMaxLocalSize;
		_iMaxPossiblePartitionSize = iMaxPossiblePartitionSize; 
		_oDbWrapJpExit = SharedDbCon.getInstance().getDbWrapperWriter();
		_iMaxThreadPoolCache = ResourceFactory.getInstance().getPartitionThreadCache();
	}
	
	private ThreadCounter() {
		super();
	}
	
		
	/**
	 * Wakes every thread waiting on this monitor: isMaxPoolSize then returns, and the retry loops
	 * throw on their next error instead of retrying.
	 */
	public synchronized void close() {
		_bExit = true;
		notifyAll();
	}

	//we need to be able to change these max sizes after the fact
	//and we need to be able to get values without calculating them
	//part of the partitioning functionality
	int getLocalUsed() {
		// Unlike the other getters, this read does not take the monitor.
		return _iUsedLocalPoolSize;
	}

	synchronized void setMaxLocalSize(int iMaxLocalSize) {
		_iMaxLocalSize = iMaxLocalSize;
	}
	
	synchronized int getMaxLocalSize() {
		// A frozen manager reports zero local capacity, so the recalc methods count only remote
		// capacity and processJobRemoteOrLocal sees no local room.
		if ( _oWbMgr.isFrozenLocal() ) return 0;
		return _iMaxLocalSize;
	}
	
	public int getMaxLocalSizeNonCalc() {
		// Returns the stored limit, ignoring the frozen state.
		return _iMaxLocalSize;
	}

	synchronized void setMaxPossiblePartitionSize(int iMaxPossiblePartitionSize) {
		_iMaxPossiblePartitionSize = iMaxPossiblePartitionSize;
		// Wakes callers blocked in isMaxPoolSize so they re-check their condition.
		notifyAll();
	}
	
	synchronized int getMaxPossiblePartitionSize() {
		return _iMaxPossiblePartitionSize;
	}

	synchronized void setMaxPoolSize(int iMaxPoolSize) {
		_iMaxEffPoolSize = iMaxPoolSize;
		// Raising the limit lets waiters in isMaxPoolSize proceed; lowering it only makes them
		// wait longer.
		notifyAll();
	}
	
	synchronized int getMaxEffPoolSize() {
		return _iMaxEffPoolSize;
	}

	/**
	 * Blocks until a slot is free and returns false, or returns true when close() ended the wait
	 * while the pool was still full. Interrupts are ignored and the wait continues. Example: with
	 * 4 used and a maximum of 4 it waits; after a release drops the count to 3 and calls
	 * notifyAll, the loop ends and false is returned.
	 */
	public synchronized boolean isMaxPoolSize() {
		Debug.print_3("isMaxPoolSize: enter " + _oWbMgr.getName(), this);
		while (_iUsedPoolSize >= _iMaxEffPoolSize) {
			try {
				Debug.print_3("isMaxPoolSize: check " + _oWbMgr.getName() + ": localused=" + _iUsedLocalPoolSize + "localmax=" + _iMaxLocalSize + "totalused=" + _iUsedPoolSize + "totaleffmax=" + _iMaxEffPoolSize, this);
				// Checking before waiting keeps a caller from blocking after close() has already
				// run.
				if (_bExit) break;
				this.wait();
				if (_bExit) break;
			} catch (InterruptedException e) {
			}
		}
		Debug.print_3("isMaxPoolSize: exit " + _oWbMgr.getName() + ": localused=" + _iUsedLocalPoolSize + "localmax=" + _iMaxLocalSize + "totalused=" + _iUsedPoolSize + "totaleffmax=" + _iMaxEffPoolSize, this);
		// True only when the loop was left through the exit flag.
		if (_iUsedPoolSize >= _iMaxEffPoolSize) return true;
		return false;
	}	

	/**
	 * Waits until every used slot, local or remote, has been released. The exit flag is not
	 * checked here, so only a count of zero ends the wait; interrupts are logged and waiting
	 * resumes.
	 */
	public synchronized void isPoolSizeZero() {
		while (_iUsedPoolSize > 0) {
			try {
				this.wait();
			} catch (InterruptedException e) {
				SysLog.getInstance().logError(e);
			}
		}
	}	
	
	
	public synchronized boolean isEmpty() {
		if (_iUsedPoolSize == 0){
			return true;
		}
		return false;
	}

	/**
	 * Does not check the effective maximum itself. With no remote node statuses the job always
	 * runs locally; otherwise the remote handler decides, and null is returned when the job was
	 * sent away. Because this method is synchronized, the remote dispatch also runs under this
	 * monitor.
	 */
	public synchronized RawRunThread incPoolSize(WbState state, DbConnection con) throws NoCapacityException, SQLException {

		Map<String, RemoteWbManagerStatus> mapRemoteWbMgrStatus = _oWbMgr.getRemoteWbManagerStatusMap();
		
		if ( mapRemoteWbMgrStatus == null || mapRemoteWbMgrStatus.size() == 0)
			return nativeIncPoolSize(state);

		return processJobRemoteOrLocal(state, mapRemoteWbMgrStatus, con);
		
	}

	/**
	 * A node that stops responding counts with size 0, and the recalculation then drops its
	 * capacity and its used slots from the totals.
	 */
	private void makeNodeUnavailable(RemoteWbManagerStatus rmSt) {
		rmSt.setNodeResponding(false);
		rmSt.setCurrentSize(0);
		recalcOverallPoolSize();
	}
	
	/**
	 * Effective maximum = min(local max + responding node size, partition max); for example 4
	 * local + 6 remote with a partition max of 8 gives 8. Returns true only when the maximum grew,
	 * since only growth can free waiters.
	 */
	synchronized boolean recalcMaxEffPoolSize() {
		boolean bChange = false;
		int iNewMaxEffPoolSize = getMaxLocalSize() + _oWbMgr.getRespondingNodeSize();
		if (iNewMaxEffPoolSize > getMaxPossiblePartitionSize()) {
			iNewMaxEffPoolSize = getMaxPossiblePartitionSize();
		}
		int iOldMaxEffPoolSize = getMaxEffPoolSize();
		setMaxPoolSize(iNewMaxEffPoolSize);
		if (iNewMaxEffPoolSize > iOldMaxEffPoolSize) bChange = true;
		return bChange;
	}
	
	/**
	 * Uses element 0 of the node details as remote capacity and element 1 as remote used slots.
	 * Example: local max 4, details {6, 2}, partition max 8 and 3 local used give a maximum of 8
	 * and a used count of 5. Returns true if the maximum grew or the used count changed.
	 */
	synchronized boolean recalcOverallPoolSize() {
		boolean bChange = false;
		int[] iaInfo = _oWbMgr.getRespondingNodeDetails();
		int iNewMaxEffPoolSize = getMaxLocalSize() + iaInfo[0];
		if (iNewMaxEffPoolSize > getMaxPossiblePartitionSize()) {
			iNewMaxEffPoolSize = getMaxPossiblePartitionSize();
		}
		int iOldMaxEffPoolSize = getMaxEffPoolSize();
		setMaxPoolSize(iNewMaxEffPoolSize);
		if (iNewMaxEffPoolSize > iOldMaxEffPoolSize) bChange = true;
		int iOldUsedPoolSize = getUsedPoolSize();
		_iUsedPoolSize = _iUsedLocalPoolSize + iaInfo[1];
		if (_iUsedPoolSize != iOldUsedPoolSize) bChange = true;
		return bChange;
	}
	
	/**
	 * Counts the slot before creating any thread, with no capacity check. Each call builds a fresh
	 * JobJumpStarter linked both ways with the state; only the RawRunThread that carries it is new
	 * or reused.
	 */
	private synchronized RawRunThread nativeIncPoolSize(WbState state) {
		JobJumpStarter jpStarter = null;
		RawRunThread rawRunThread = null;
		_iUsedPoolSize++;
		_iUsedLocalPoolSize++;
		
		// An empty cache means a new RawRunThread in its own thread group, started here.
		if (_oThreadPoolCache.size() == 0) {
			jpStarter = _oWbMgr.createWbThread(state);
			state.setWbThread(jpStarter);
			jpStarter.setWbState(state);
			ThreadGroup oGroup = _oWbMgr.createNewThreadGroup();
			rawRunThread = new RawRunThread(oGroup);
			rawRunThread.setJobJumpStarter(jpStarter);
			rawRunThread.startThread();
			Debug.print_3("incPoolSize: created new thread", this);
		} else {
			// A cached thread is already running, so it only receives the new starter and is not
			// started again.
			rawRunThread = _oThreadPoolCache.removeLast();
			jpStarter = _oWbMgr.createWbThread(state);
			state.setWbThread(jpStarter);
			jpStarter.setWbState(state);
			rawRunThread.setJobJumpStarter(jpStarter);
			Debug.print_3("incPoolSize: reusingthread", this);
		}
		return rawRunThread;
	}

	/**
	 * Releases the slot and the thread exactly as decPoolSize does, but writes no exit status.
	 */
	public void decPoolSizeNoDatabaseLogging(JobJumpStarter jpStarter){
		internDecPoolSize(jpStarter);
	}
	
	/**
	 * The run is always removed from the manager and both counts are always decremented, whatever
	 * happens to the thread. A thread is cached only when the cache has room and
	 * Thread.activeCount(), an estimate for the calling thread's group, is exactly 1. A count
	 * above 1 resets the thread and marks it for destruction. A count of 0 only logs a warning. A
	 * full cache resets the thread and marks it for destruction.
	 */
	private synchronized void internDecPoolSize(JobJumpStarter jpStarter){
		long lRunId = jpStarter.getWbState().getRunId();
		if (_oThreadPoolCache.size() < _iMaxThreadPoolCache) {
			Thread oThread = (Thread) jpStarter;
			int iActiveCount = Thread.activeCount();
			//can't just check if thread is dead here.  Within our -master- thread process (spawned thread)
			//we may have spawned a rouge thread and continued execution of our -master- thread.  In this case
			//we want to check if this spawned thread is still active.  If so, we can't reuse this thread.
			if ( iActiveCount == 1 ) {
				((JobThreadGroup)jpStarter.getThreadGroup()).destroySubThreadGroups();
				jpStarter.getRawRunThread().resetThread();
				_oThreadPoolCache.addFirst(jpStarter.getRawRunThread());
				Debug.print_3("internDPoolSize: one thread active", this);
			} else if ( iActiveCount > 1 ) {
				//can't reuse this thread
				jpStarter.getRawRunThread().resetThread();
				SysLog.getInstance().logWarn("ThreadCounter.internDecPoolSize: Main Thread has a rouge thread that is still running - thus can't reuse this thread in cache" );
				jpStarter.markThreadForDestruction();
				Debug.print_3("internDPoolSize: more than one thread active", this);
			}  else {				
				SysLog.getInstance().logWarn("ThreadCounter.internDecPoolSize: Thread died" );
			}
		} else {
			jpStarter.getRawRunThread().resetThread();
			jpStarter.markThreadForDestruction();
			Debug.print_3("internDPoolSize: no threads active", this);
		}
		_oWbMgr.removeWb(lRunId);
		_iUsedPoolSize--;
		_iUsedLocalPoolSize--;
		// Wakes waiters in isMaxPoolSize and isPoolSizeZero now that a slot is free.
		notifyAll();
	}

	//exits the job and then queues the local job run for retry
	public void decPoolSizeRetry(JobJumpStarter jpStarter, WbState wbState, int iExitStatus,
			int iExitReason, String sExitMsg) throws InternalJobFailureException {
		// Writes the exit and frees the slot first; an exception there propagates and the retry is
		// never queued. The run is then queued as a one-element list on the writer's current
		// connection. Queueing failures are only logged, so the job stays exited without a retry.
		decPoolSize(jpStarter, wbState, iExitStatus, iExitReason, sExitMsg, null, "");
		try {
			List<StatusTable.JobRunRetryStruct> localJobRunRetryList = new ArrayList<StatusTable.JobRunRetryStruct>();
			StatusTable.JobRunRetryStruct retryJobRunStruct = new StatusTable.JobRunRetryStruct(wbState.getRunId(), wbState.getRetryConfig(), wbState.getRetryConfig());
			localJobRunRetryList.add(retryJobRunStruct);
			PersistentQueue.processRetryJobRuns(_oDbWrapJpExit.getCurrentCon(), PersistentQueue.RETRY_CALL_FROM.MAIN_NODE_JVM, localJobRunRetryList);
		} catch (ContainerException e1) {
			SysLog.getInstance().logError("Problem retrying JVM job runid: " + wbState.getRunId(), e1 );
		} catch (RetryJobException e) {
			//log the error and continue on
			SysLog.getInstance().logError("Problem retrying JVM job runid: " + wbState.getRunId(), e );
		} catch (SQLException e) {
			SysLog.getInstance().logError("Problem retrying JVM job runid: " + wbState.getRunId(), e );
		}

	}

	public void decPoolSize(JobJumpStarter jpStarter, WbState wbState, int iExitStatus,
			int iExitReason, String sExitMsg) throws InternalJobFailureException {
		// Same as the seven-argument form with no custom exit value and an empty custom message.
		decPoolSize(jpStarter, wbState, iExitStatus, iExitReason, sExitMsg, null, "");
	}

	/**
	 * Writes only the run's source node fields with the same retry loop as decPoolSize; the pool
	 * counts are left unchanged.
	 */
	public void updateNodeName(long lJobId, long lRunId, long overrideNode,
			long targetNode, String nodeName)
			throws InternalJobFailureException
	{
		Debug.print_3("updateNodeName: enter", this);
		
		int iNumErrors = 0;
		boolean bMaxErrorsLogged = false;
		
		// The first attempt runs at once. After each SQLException the next pass throws if shutdown
		// was requested; once errors exceed MAX_REPEATING_ERRORS it pauses before every attempt,
		// warning only once, and then waits for a valid connection. With a limit of 3, errors 1 to
		// 3 retry without a pause and the fourth onward pause. Any notifyAll on this object can
		// end a pause early.
		while(true) {
			try {
				if (iNumErrors > 0) {
					if (_bExit) {
						throw new InternalJobFailureException("Shutdown requested but still getting errors - Job must terminate");
					}

					if (iNumErrors > MAX_REPEATING_ERRORS) {
						if (!bMaxErrorsLogged) {
							SysLog.getInstance().logWarn("Maximum repeating database error threashold hit when trying to exit jobs - will retry after pause: run id: " + lRunId + ", job id: " + lJobId );
							bMaxErrorsLogged = true;
						}
						synchronized(this) {
							this.wait(REPEATING_ERROR_WAIT);
						}
					}

					_oDbWrapJpExit.waitTillValidCon();
				}
				
				Debug.print_3("decPoolSize: before jpExit", this);
				_oStatusTable.updateSourceNode(lRunId, _oDbWrapJpExit.getCurrentCon(), overrideNode, targetNode, nodeName);
				
				Debug.print_3("decPoolSize: after jpExit", this);

				iNumErrors = 0;
				
				break;
			} catch (SQLException sqlEx) {
				iNumErrors++;
				Debug.print_3("decPoolSize:", sqlEx, this);
				SysLog.getInstance().logWarn("Database problem when exiting job - will retry: run id: " + lRunId + ", job id: " + lJobId, sqlEx);
			} catch (InternalJobFailureException injfe) {
				SysLog.getInstance().logError("Problem trying to exit job - will terminate: run id: " + lRunId + ", job id: " + lJobId, injfe);
				// Covers the shutdown exception thrown above, which is rethrown unwrapped.
				throw injfe;
			} catch (Throwable t) {
				iNumErrors++;
				Debug.print_3("decPoolSize:", t, this);
				SysLog.getInstance().logError("Problem trying to exit job - will terminate: run id: " + lRunId + ", job id: " + lJobId, t);
				// Any non-SQL failure ends the loop at once, wrapped.
				throw new InternalJobFailureException("Probleming trying to exit Job", t);
			}
		}
		
		Debug.print_3("decPoolSize: exit", this);
	}
	
	/**
	 * Uses the same retry loop as updateNodeName, but writes the job exit and then releases the
	 * slot.
	 */
	public void decPoolSize(JobJumpStarter jpStarter, WbState wbState, int iExitStatus,
			int iExitReason, String sExitMsg, Integer nCustomExitValue, String sCustomExitMsg) 
	throws InternalJobFailureException {
		Debug.print_3("decPoolSize: enter", this);
		
		int iNumErrors = 0;
		boolean bMaxErrorsLogged = false;
		
		while(true) {
			try {
				if (iNumErrors > 0) {
					if (_bExit) {
						throw new InternalJobFailureException("Shutdown requested but still getting errors - Job must terminate");
					}

					if (iNumErrors > MAX_REPEATING_ERRORS) {
						if (!bMaxErrorsLogged) {
							SysLog.getInstance().logWarn("Maximum repeating database error threashold hit when trying to exit jobs - will retry after pause: run id: " + wbState.getRunId() + ", job id: " + wbState.getId() );
							bMaxErrorsLogged = true;
						}
						synchronized(this) {
							this.wait(REPEATING_ERROR_WAIT);
						}
					}

					_oDbWrapJpExit.waitTillValidCon();
				}
				
				Debug.print_3("decPoolSize: before jpExit", this);
				_oStatusTable.jpExiting(wbState, _oDbWrapJpExit.getCurrentCon(), iExitStatus, iExitReason, sExitMsg, nCustomExitValue, sCustomExitMsg);
				
				Debug.print_3("decPoolSize: after jpExit", this);

				// The slot is released only after the exit row is written, so a failed write never
				// frees capacity; an SQLException retries the write before any release.
				internDecPoolSize(jpStarter);
				iNumErrors = 0;
				
				break;
			} catch (SQLException sqlEx) {
				iNumErrors++;
				Debug.print_3("decPoolSize:", sqlEx, this);
				SysLog.getInstance().logWarn("Database problem when exiting job - will retry: run id: " + wbState.getRunId() + ", job id: " + wbState.getId(), sqlEx);
			} catch (InternalJobFailureException injfe) {
				SysLog.getInstance().logError("Problem trying to exit job - will terminate: run id: " + wbState.getRunId() + ", job id: " + wbState.getId(), injfe);
				throw injfe;
			} catch (Throwable t) {
				iNumErrors++;
				Debug.print_3("decPoolSize:", t, this);
				SysLog.getInstance().logError("Problem trying to exit job - will terminate: run id: " + wbState.getRunId() + ", job id: " + wbState.getId(), t);
				throw new InternalJobFailureException("Probleming trying to exit Job", t);
			}
		}
		
		Debug.print_3("decPoolSize: exit", this);
	}

	public void updateTaskCustomExitValueMsg(long lJobId, long lRunId, long lTaskId,
			Integer nCustomExitValue, String sCustomExitMsg) throws SQLException {
		// A single attempt: an SQLException goes straight to the caller, unlike the retrying
		// methods.
		_oOpStatusTable.updateTaskCustomValueMsg(lJobId, lRunId, lTaskId, _oDbWrapJpExit.getCurrentCon(), 
				nCustomExitValue, sCustomExitMsg);
	}

	public void updateJobCustomExitValueMsg(long lJobId,
			Integer nCustomExitValue, String sCustomExitMsg) throws SQLException {
		// A single attempt with no retry, like updateTaskCustomExitValueMsg.
		_oStatusTable.updateJobCustomValueMsg(lJobId, _oDbWrapJpExit.getCurrentCon(), 
				nCustomExitValue, sCustomExitMsg);
	}

	/**
	 * Writes the task exit through the op status table with the shared retry loop; bLock and the
	 * custom values are passed on unchanged.
	 */
	public void exitTask(OperationContextImp oipOpCon, RunContextImp ripRunCon,
			int iExitStatus, int iExitReason, String sExitMessage, boolean bLock, 
			Integer customExitValue, String customExitMessage) throws InternalOpFailureException {
		
		Debug.print_3("exitTask: enter", this);
		
		int iNumErrors = 0;
		boolean bMaxErrorsLogged = false;
		
		while(true) {
			try {
				if (iNumErrors > 0) {
					if (_bExit) {
						throw new InternalOpFailureException("Shutdown requested but still getting errors - Tasklet must terminate");
					}

					if (iNumErrors > MAX_REPEATING_ERRORS) {
						if (!bMaxErrorsLogged) {
							SysLog.getInstance().logWarn("Maximum repeating database error threashold hit when trying to exit Tasklet - will retry after pause: run id: " + ripRunCon.getRunID() + " job id: " + ripRunCon.getID() + " task id: " + oipOpCon.getID());
							bMaxErrorsLogged = true;
						}
						synchronized(this) {
							this.wait(REPEATING_ERROR_WAIT);
						}
					}

					_oDbWrapJpExit.waitTillValidCon();
				}
				
				_oOpStatusTable.exitTask(oipOpCon, ripRunCon, _oDbWrapJpExit.getCurrentCon(), iExitStatus, iExitReason, sExitMessage, bLock,
							customExitValue, customExitMessage);
				
				iNumErrors = 0;
				
				break;
			} catch (SQLException sqlEx) {
				iNumErrors++;
				
				SysLog.getInstance().logWarn("Database problem when exiting Tasklet - will retry: run id: " + ripRunCon.getRunID() + " job id: " + ripRunCon.getID() + " task id: " + oipOpCon.getID(), sqlEx);
			} catch (InternalOpFailureException injfe) {
				SysLog.getInstance().logError("Problem trying to exit Tasklet - will terminate: run id: " + ripRunCon.getRunID() + " job id: " + ripRunCon.getID() + " task id: " + oipOpCon.getID(), injfe);
				throw injfe;
			} catch (Throwable t) {
				iNumErrors++;
				
				SysLog.getInstance().logError("Problem trying to exit Tasklet - will terminate: run id: " + ripRunCon.getRunID() + " job id: " + ripRunCon.getID() + " task id: " + oipOpCon.getID(), t);
				throw new InternalOpFailureException("Problem trying to exit Tasklet", t);
			}
		}
		
		Debug.print_3("exitTask: exit", this);
	}

	public void exitShutdownTaskBlind(long lRunId, long lJobId) throws InternalOpFailureException {
		// The blind exits differ only in fixed status and reason codes: shutdown uses 4/7, kill
		// 4/6 and failure 2/5. None of them passes a message.
		exitTaskBlind(lRunId, lJobId, 4, 7, null);
	}

	public void exitKillTaskBlind(long lRunId, long lJobId, String sReason, Date dtExpiration) throws InternalOpFailureException {
		exitTaskBlind(lRunId, lJobId, 4, 6, null);
	}

	public void exitFailureTaskBlind(long lRunId, long lJobId) throws InternalOpFailureException {
		exitTaskBlind(lRunId, lJobId, 2, 5, null);
	}

	/**
	 * Identifies the task only by run and job id, using the shared retry loop.
	 */
	private void exitTaskBlind(long lRunId, long lJobId, int iExitStatus,
			int iExitReason, String sExitMessage) throws InternalOpFailureException {
		
		Debug.print_3("exitTaskBlind: enter", this);
		
		int iNumErrors = 0;
		boolean bMaxErrorsLogged = false;
		
		while(true) {
			try {
				if (iNumErrors > 0) {
					if (_bExit) {
						throw new InternalOpFailureException("Shutdown requested but still getting errors - Tasklet must terminate");
					}

					if (iNumErrors > MAX_REPEATING_ERRORS) {
						if (!bMaxErrorsLogged) {
							SysLog.getInstance().logWarn("Maximum repeating database error threashold hit when trying to exit Tasklet - will retry after pause: run id: " + lRunId + " job id: " + lJobId );
							bMaxErrorsLogged = true;
						}
						synchronized(this) {
							this.wait(REPEATING_ERROR_WAIT);
						}
					}

					_oDbWrapJpExit.waitTillValidCon();
				}
				
				_oOpStatusTable.exitTaskBlind(lRunId, lJobId, _oDbWrapJpExit.getCurrentCon(), iExitStatus, iExitReason, sExitMessage);
				
				iNumErrors = 0;
				
				break;
			} catch (SQLException sqlEx) {
				iNumErrors++;
				
				SysLog.getInstance().logWarn("Database problem when exiting Tasklet - will retry: run id: " + lRunId + " job id: " + lJobId, sqlEx);
			} catch (InternalOpFailureException injfe) {
				SysLog.getInstance().logError("Problem trying to exit Tasklet - will terminate: run id: " + lRunId + " job id: " + lJobId, injfe);
				throw injfe;
			} catch (Throwable t) {
				iNumErrors++;
				
				SysLog.getInstance().logError("Problem trying to exit Tasklet - will terminate: run id: " + lRunId + " job id: " + lJobId, t);
				throw new InternalOpFailureException("Problem trying to exit Tasklet", t);
			}
		}
		
		Debug.print_3("exitTask: exit", this);
	}

	/**
	 * Writes the event to the task status and, when bLock is set, to the job run status as well.
	 * Both writes sit in one attempt, so a failure in the second repeats the first on retry. The
	 * shutdown error is thrown inside the try, so the Throwable handler catches it and rethrows it
	 * wrapped in a second TaskletProcessingError.
	 */
	public void logTaskErrorWarning(OperationContextImp oipOpCon, RunContextImp ripRunCon, int iEvent, boolean bLock) {
		
		Debug.print_3("exitTask: enter", this);
		
		int iNumErrors = 0;
		boolean bMaxErrorsLogged = false;
		
		while(true) {
			try {
				if (iNumErrors > 0) {
					if (_bExit) {
						throw new TaskletProcessingError("Shutdown requested but still getting errors - Job must terminate");
					}

					if (iNumErrors > MAX_REPEATING_ERRORS) {
						if (!bMaxErrorsLogged) {
							SysLog.getInstance().logWarn("Max repeating database error threashold is hit when trying to get log error/warning messages.");
							bMaxErrorsLogged = true;
						}
						synchronized(this) {
							this.wait(REPEATING_ERROR_WAIT);
						}
					}

					_oDbWrapJpExit.waitTillValidCon();
				}
				
				// Task status is written before the job run status.
				_oOpStatusTable.errorWarnUpdate(oipOpCon, ripRunCon, _oDbWrapJpExit.getCurrentCon(), iEvent);
				
				if (bLock) {
					_oStatusTable.errorWarnUpdate(ripRunCon, _oDbWrapJpExit.getCurrentCon(), iEvent);
				}
				
				iNumErrors = 0;
				
				break;
			} catch (SQLException sqlEx) {
				iNumErrors++;
				
				SysLog.getInstance().logWarn("Database problem logging error/warning - will retry: run id: " + ripRunCon.getRunID() + " job id: " + ripRunCon.getID() + " task id: " + oipOpCon.getID(), sqlEx);
			} catch (Throwable t) {
				iNumErrors++;
				
				SysLog.getInstance().logError("Problem trying to log error/warning - will terminate: run id: " + ripRunCon.getRunID() + " job id: " + ripRunCon.getID() + " task id: " + oipOpCon.getID(), t);
				throw new TaskletProcessingError("Not able to log error/warning messages", t);
			}
		}
		
		Debug.print_3("logTaskErrorWarning: exit", this);
	}
	
	/**
	 * Unlike the exit methods, non-SQL failures are counted and logged but not rethrown, so the
	 * loop retries them too. Only a shutdown request after an error ends it with an exception.
	 */
	public void enterTask(OpData od, RunContextImp ripRunCon, long lJobId) throws InternalOpFailureException {
		
		Debug.print_3("enterTask: enter", this);
		
		int iNumErrors = 0;
		boolean bMaxErrorsLogged = false;
		
		while(true) {
			try {
				if (iNumErrors > 0) {
					if (_bExit) {
						throw new InternalOpFailureException("Shutdown requested but still getting errors - Job must terminate");
					}

					if (iNumErrors > MAX_REPEATING_ERRORS) {
						if (!bMaxErrorsLogged) {
							SysLog.getInstance().logWarn("Maximum repeating database error threashold hit when trying to begin Tasklet - will retry after pause: run id: " + ripRunCon.getRunID() + " job id: " + ripRunCon.getID() + " task id: " + od.getTaskModelRO().getId());
							bMaxErrorsLogged = true;
						}
						synchronized(this) {
							this.wait(REPEATING_ERROR_WAIT);
						}
					}

					_oDbWrapJpExit.waitTillValidCon();
				}
				
				_oOpStatusTable.enteringTask(od, ripRunCon, lJobId, _oDbWrapJpExit.getCurrentCon());
				
				iNumErrors = 0;
				
				break;
			} catch (SQLException sqlEx) {
				iNumErrors++;
				
				SysLog.getInstance().logError("Database problem when beginning Tasklet - will retry: run id: " + ripRunCon.getRunID() + " job id: " + ripRunCon.getID() + " task id: " + od.getTaskModelRO().getId(), sqlEx);
			} catch (InternalOpFailureException injfe) {
				SysLog.getInstance().logError("Problem trying to begin Tasklet:  run id: " + ripRunCon.getRunID() + " job id: " + ripRunCon.getID() + " task id: " + od.getTaskModelRO().getId(), injfe);
				throw injfe;
			} catch (Throwable t) {
				iNumErrors++;
				
				SysLog.getInstance().logError("Problem trying to begin Tasklet: run id: " + ripRunCon.getRunID() + " job id: " + ripRunCon.getID() + " task id: " + od.getTaskModelRO().getId(), t);
			}
		}
		
		Debug.print_3("enterTask: exit", this);
	}

	/**
	 * Enters the task for retry, then updates the job run's warning and error flags in the same
	 * attempt, with the same non-SQL retry behaviour as enterTask.
	 */
	public void enterTaskRetry(OpData opData, RunContextImp ripRunCon, long lJobId, OpStatusModel oStatusModel) throws InternalOpFailureException {
		
		Debug.print_3("enterTaskRetry: enter", this);
		
		int iNumErrors = 0;
		boolean bMaxErrorsLogged = false;
		
		while(true) {
			try {
				if (iNumErrors > 0) {
					if (_bExit) {
						throw new InternalOpFailureException("Shutdown requested but still getting errors - Job must terminate");
					}

					if (iNumErrors > MAX_REPEATING_ERRORS) {
						if (!bMaxErrorsLogged) {
							SysLog.getInstance().logWarn("Maximum repeating database error threashold hit when trying to begin Tasklet - will retry after pause: run id: " + ripRunCon.getRunID() + " job id: " + ripRunCon.getID() + " task id: " + opData.getTaskModelRO().getId());
							bMaxErrorsLogged = true;
						}
						synchronized(this) {
							this.wait(REPEATING_ERROR_WAIT);
						}
					}

					_oDbWrapJpExit.waitTillValidCon();
				}
				
				_oOpStatusTable.enteringTaskRetry(opData, ripRunCon, lJobId, _oDbWrapJpExit.getCurrentCon(), oStatusModel);
				
				//perform errorWarnUpdate for job run only after the task has been entered for retry
				boolean bError = oStatusModel.bError;
				// An exit status of 2 forces the error flag; for example a model with bError false
				// and iExitStatus 2 passes true.
				if ( oStatusModel.iExitStatus == 2) bError = true;
				
				_oStatusTable.retryErrorWarnUpdate(ripRunCon, _oDbWrapJpExit.getCurrentCon(), oStatusModel.bWarn, bError);
				
				iNumErrors = 0;
				
				break;
			} catch (SQLException sqlEx) {
				iNumErrors++;
				
				SysLog.getInstance().logError("Database problem when beginning Tasklet - will retry: run id: " + ripRunCon.getRunID() + " job id: " + ripRunCon.getID() + " task id: " + opData.getTaskModelRO().getId(), sqlEx);
			} catch (InternalOpFailureException injfe) {
				SysLog.getInstance().logError("Problem trying to begin Tasklet:  run id: " + ripRunCon.getRunID() + " job id: " + ripRunCon.getID() + " task id: " + opData.getTaskModelRO().getId(), injfe);
				throw injfe;
			} catch (Throwable t) {
				iNumErrors++;
				
				SysLog.getInstance().logError("Problem trying to begin Tasklet: run id: " + ripRunCon.getRunID() + " job id: " + ripRunCon.getID() + " task id: " + opData.getTaskModelRO().getId(), t);
			}
		}
		
		Debug.print_3("enterTask: exit", this);
	}

	public synchronized int getUsedPoolSize() {
		return _iUsedPoolSize;
	}

	public synchronized int getAvailableSize() {
		// Can be negative after the maximum is lowered below the used count; for example a maximum
		// cut from 8 to 5 with 7 used gives -2.
		return _iMaxEffPoolSize - _iUsedPoolSize;
	}


	/**
	 * Runs under the monitor when called from incPoolSize.
	 */
	RawRunThread processJobRemoteOrLocal(WbState wbState, Map<String, RemoteWbManagerStatus> mapRemoteWbMgrStatus, DbConnection con) throws NoCapacityException, SQLException
	{

		// A frozen manager gives a local maximum of 0, so the capacity is at or below zero.
		// Likewise a maximum of 4 with 4 used reports no local capacity.
		int iCurrentLocalCapacity = getMaxLocalSize() - _iUsedLocalPoolSize;
		boolean hasLocalCapacity = false;
		if (iCurrentLocalCapacity > 0) {
			hasLocalCapacity = true;
		}
		
		int iResult = RemoteNodeJobHandler.processJobRemoteOrLocal(_oWbMgr.getRemoteJobSendThread(), 
				wbState, mapRemoteWbMgrStatus, hasLocalCapacity, con); 
				
		//0: run locally, 1: sent to a remote node
		if ( iResult == 0) {
			return nativeIncPoolSize(wbState);
		} else if ( iResult == 1) { 
			// A remote run holds no local thread, so the counts are rebuilt from the node details
			// and null tells the caller there is nothing to start.
			recalcOverallPoolSize();
			return null;
		} else {
			// Any result other than 0 or 1 means no node could take the job.
			throw new NoCapacityException();
		}
		
	}

}
