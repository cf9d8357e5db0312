/*
 * Runs GWT compiles on demand. Request threads add a name with its GWT class to a queue and block.
 * This thread's loop hands waiting entries to GWTHotCompilerThread workers, up to a pool size, and
 * each worker reports back through compileDone. All shared state is changed only in methods
 * synchronized on this instance, and wait/notifyAll on its monitor carries every hand-off.
 * initInstance must run, and the instance must be started as a thread, before any compile request.
 */
package dranovel.jobserver.webapp.sys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.TBClassloadHandler;
import dranovel.jobserver.webapp.common.TaskBeanLoadException;

public class GWTCompilerQueueThread extends Thread {
	/**
	 * Null until an initInstance overload runs; later calls keep the first instance.
	 */
	private static GWTCompilerQueueThread _oSelf = null;
	private boolean _bShutdown = false;
	/**
	 * The same index in this list and in _oValueCompileQueue is one entry, so both lists change
	 * together.
	 */
	private List<String> _oNameCompileQueue = new ArrayList();
	private List<String> _oValueCompileQueue = new ArrayList();
	private List<String> _oSFBCompilingList = new ArrayList();
	private int _iCompilePool = ResourceFactory.getInstance().getGWTCompilerQueueThreadSize();
	/**
	 * Last failure per name; a later successful compile of that name removes it.
	 */
	private Map<String,TaskBeanLoadException> _oErrorSFBMap = Collections.synchronizedMap(new HashMap());

	public GWTCompilerQueueThread() {}
	public GWTCompilerQueueThread(int iCompilePoolSize) {_iCompilePool = iCompilePoolSize;}
	public static void initInstance() {
		if (_oSelf==null) {
			_oSelf = new GWTCompilerQueueThread();
		}
	}
	public static void initInstance(int iCompilePoolSize) {
		if (_oSelf==null) {
			_oSelf = new GWTCompilerQueueThread(iCompilePoolSize);
		}
	}
	public static GWTCompilerQueueThread getInstance() {
		return _oSelf;
	}
	public synchronized void pleaseCompileApplet(TBClassloadHandler handler) throws TaskBeanLoadException {
		pleaseCompile(handler.getHandlerName(), handler.getCustomizerClass());
	}

	public synchronized void pleaseCompileInputViewer(TBClassloadHandler handler) throws TaskBeanLoadException {
		pleaseCompile(handler.getHandlerName(), handler.getInputViewerClass());
	}
	public synchronized void pleaseCompileOutputViewer(TBClassloadHandler handler) throws TaskBeanLoadException {
		pleaseCompile(handler.getHandlerName(), handler.getOutputViewerClass());
	}
	public synchronized void pleaseCompileRuntimeViewer(TBClassloadHandler handler) throws TaskBeanLoadException {
		pleaseCompile(handler.getHandlerName(), handler.getRuntimeViewerClass());
	}
	/**
	 * A name that is already queued is not added again, and its caller waits on the same entry.
	 * wait releases the monitor so doIt and compileDone can run. The caller returns once the name
	 * leaves the queue, or throws the failure recorded for it.
	 */
	private synchronized void pleaseCompile(String stName, String stGWTFQCN) throws TaskBeanLoadException {
		if (!_oNameCompileQueue.contains(stName)) {
			_oNameCompileQueue.add(stName);
			_oValueCompileQueue.add(stGWTFQCN);
			notifyAll();
		}

		boolean bRun=true;
		while (bRun) {
			// see if done
			try {wait();} catch (InterruptedException ie) {}
			if (!_oNameCompileQueue.contains(stName)) {
				if (_oErrorSFBMap.containsKey(stName)) {
					TaskBeanLoadException ie = _oErrorSFBMap.get(stName);
					if (ie!=null) {
						throw ie;
					}
				}
				else {
					bRun=false;
				}
			}
		}

	}
	public synchronized void compileDone(String stName, TaskBeanLoadException ie) {
		// remove stName from _oNameQueue, _oValueQueue, _oSFBCompilingList
		int iIndex = _oNameCompileQueue.indexOf(stName);
		_oNameCompileQueue.remove(iIndex);
		_oValueCompileQueue.remove(iIndex);
		_oSFBCompilingList.remove(stName);
		if (ie!=null) {
			_oErrorSFBMap.put(stName,ie);
		}
		else {
			_oErrorSFBMap.remove(stName);
		}
		// Wakes both the waiting requesters and doIt, which may be blocked on the pool limit.
		notifyAll();
	}
	private synchronized void doIt() {
		// if no jobs waiting, wait
		if (_oNameCompileQueue.size()<=_oSFBCompilingList.size()) {
			boolean bRun=true;
			while (bRun) {
				try {wait();} catch (InterruptedException ie) {}
				if (_oNameCompileQueue.size() > _oSFBCompilingList.size()) {
					bRun=false;
				}
			}
		}
		// make copy of SFB Name Queue
		String[] names = new String[_oNameCompileQueue.size()];
		_oNameCompileQueue.toArray(names);
		int iIndex=-1;
		String stName=null;
		String stValue=null;
		for (int i=0;i<names.length;i++) {
			stName = names[i];
			if (_oSFBCompilingList.contains(stName)) {
				continue;
			}
			iIndex = _oNameCompileQueue.indexOf(stName);
			stValue = _oValueCompileQueue.get(iIndex);
			// The worker starts while this thread holds the monitor, so its compileDone cannot run
			// before the name is in the in-progress list.
			GWTHotCompilerThread gwth = new GWTHotCompilerThread(stName,stValue,this);
			gwth.start();
			try {
				_oSFBCompilingList.add(stName);
				boolean bRun=true;
				while (bRun) {
					// With a pool of 2 and three queued names, the second start fills the pool,
					// and this waits for a compileDone before starting the third.
					if (_oSFBCompilingList.size()<_iCompilePool) {
						bRun=false;
					}
					else {
						wait();
					}
				}
			}
			catch (InterruptedException ee) {}
		}
	}
	public void shutdown() {

	}
	public void run() {
		while (!_bShutdown) {
			try {
				doIt();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
