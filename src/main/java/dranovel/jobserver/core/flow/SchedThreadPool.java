package dranovel.jobserver.core.flow;

import java.util.Iterator;
import java.util.LinkedList;

import dranovel.common.util.Debug;
import dranovel.jobserver.core.log.SysLog;

/**
 * Pool of scheduler threads.
 */
public class SchedThreadPool {
	// Members
	// internal error counter to enable external look up, reset to zero on success
	int _iErrorCount = 0;
	
	// Variables to manage the size of the pool
	private int _iMaxPoolSize;
	
	// breakout flag
	private boolean _bBreakOut = false;
	
	// Linked list of available threads 
	private LinkedList _oSchedThreadPoolAvail = new LinkedList();

	// ref to scheduler
	private Scheduler _oScheduler = null;

	/**
	 * Construct a pool of workers/listeners, setting them to start.
	 */
	public SchedThreadPool(Scheduler oScheduler, int iPoolSize) {
		SchedThread oThreadTask = null;
		_oScheduler = oScheduler;
 
		// Fill the pool with new Workers
		for(int i = 0; i < iPoolSize; i++) {
			// Each thread is started at once and blocks in run until setWB hands it a workbench.
			oThreadTask = new SchedThread(_oScheduler, this);	 
			oThreadTask.start();			 
			_oSchedThreadPoolAvail.add(oThreadTask);			// Add to Queue
		} 		

		// Set Max Size
		_iMaxPoolSize = iPoolSize;
	}

	private SchedThreadPool() {
		
	}
	
	/**
	 * Adjust the maximum size of the pool. 
	 * If necessary, increase or decrease the pool size  immediately.
	 * @param inNewSize New maximum pool size
	 */
	public synchronized boolean setMaxPoolSize(int inNewSize) {
		SchedThread oThreadTask = null;
		boolean bSetOk = true;
		
		// Check to make sure that value is different
		if (inNewSize > _iMaxPoolSize ) {
			// Fill the pool with new Workers, place in front of queue
			for (int i = 0; i < (inNewSize - _iMaxPoolSize) ; i++) {
				oThreadTask = new SchedThread(_oScheduler, this);				
				
				oThreadTask.start();			 
				// New threads go to the front and are taken from the back, so they are handed out
				// after the idle threads already waiting.
				_oSchedThreadPoolAvail.addFirst(oThreadTask);		// Add to Queue
			} 		

			// Set the pool size
			_iMaxPoolSize = inNewSize;
			this.notifyAll();			// Notify any waiters...			
		} else if (inNewSize < _iMaxPoolSize) {
			
			// Check to make sure: we really can remove the threads.
			// If we cannot immediately lower the max pool size.
			if( _oSchedThreadPoolAvail.size() >= _iMaxPoolSize - inNewSize ) {
				// Only idle threads at the back are removed. When fewer threads are idle than are
				// to be removed, the method returns false and leaves the size unchanged.
				for( int i = 0; i < _iMaxPoolSize - inNewSize; i++ ) {
					oThreadTask = (SchedThread)_oSchedThreadPoolAvail.removeLast();
					oThreadTask.cleanup();
				}			
				_iMaxPoolSize = inNewSize;
			} else {
				bSetOk = false;
			}
		} 
			
		return bSetOk;
	}
	
	/**
	 * Get the value of current maximum pool size.
	 * @return iMaxPoolSize Maximum size of pool
	 */
	public synchronized int getMaxPoolSize() {
		return _iMaxPoolSize;
	}
	 
	/**
	 * Blocks until a thread is available in the pool, unless broken out.
	 * @return The first instance of a SchedThread in the LinkedList, or null when broken out
	 * while the pool is empty
	 */
	public synchronized SchedThread getSchedThread() {
		_bBreakOut = false;
		SchedThread oThreadTask = null;
		Debug.print_3("getSchedThread: enter", this);
 
		// Block if empty
		while( _oSchedThreadPoolAvail.size() == 0 ) {
			try {
			  	if (_bBreakOut) 
			  		break;
				wait();
			}
			catch ( InterruptedException ex) {
				SysLog.getInstance().logError(ex);
			}
		}
		
		// Get the first item in the queue
		if( _oSchedThreadPoolAvail.size() > 0 )
			oThreadTask = (SchedThread)_oSchedThreadPoolAvail.removeLast();

		Debug.print_3("getSchedThread: exit", this);
		return oThreadTask;
	}	

	/**
	 * Waits on all the threads to complete their work in order for this routine
	 * to continue and exit
	 */
	public synchronized void waitTillAllThreadsComplete() {
		// Every thread is idle once the available list is back to the maximum size.
		while(_oSchedThreadPoolAvail.size() < _iMaxPoolSize) {
			try {
				this.wait();
			} catch(InterruptedException e) {
				SysLog.getInstance().logError(e);
			}			
		}
	}
	
	/**
	 * Puts a thread back in the pool, notifies waiters by releasing the lock (ends synchronized)
	 * @param oThreadTask newly available thread to be reused again
	 */
	public synchronized void putBackSchedThread(SchedThread oThreadTask) {
		// Put it into the queue
		_oSchedThreadPoolAvail.addFirst(oThreadTask);   

		// Notify any blockers...
		this.notifyAll();
	}
	
	/**
	 * Gets the pool size of all the threads available
	*/
	public synchronized int getPoolSize() {
		return _oSchedThreadPoolAvail.size();	
	}

	/**
	 * Calls cleanup on each available thread.
	 */
	public synchronized void cleanup() {
		// This reaches only threads that are currently idle in the pool.
		Iterator oItor = null;
		SchedThread oWbThread = null;
		
		oItor = _oSchedThreadPoolAvail.iterator();		
		while(oItor.hasNext()) {
			oWbThread = (SchedThread)oItor.next();
			oWbThread.cleanup();
		}
	}	
	
	/**
	 * Instead of just breaking out of the scheduler threads, this
	 * one exits out and cleans up all the threads.  (This might
	 * be problematic when other threads are "stuck" running).
	 */
	public synchronized void shutdown() {
		_bBreakOut = true;
		Iterator oItor = null;
		SchedThread oWbThread = null;
		
		// Only idle threads are shut down; a thread still running a job is not in this list.
		oItor = _oSchedThreadPoolAvail.iterator();		
		while(oItor.hasNext()) {
			oWbThread = (SchedThread)oItor.next();
			oWbThread.shutdown();
		}
		this.notifyAll();
	}
	
	/**
	 * Break out and prevent all the threads from running, but doesn't
	 * actually cleans them up.
	 */
	public synchronized void breakOut() {
		_bBreakOut = true;
		Iterator oItor = null;
		SchedThread oWbThread = null;
		
		// Only idle threads get the breakout; busy threads are not in this list.
		oItor = _oSchedThreadPoolAvail.iterator();
		
		while(oItor.hasNext()) {
			oWbThread = (SchedThread)oItor.next();
			oWbThread.breakOut();
		}	
		this.notifyAll();
	}

}
