/*
 * Runs one GWT compile for a name and module on its own thread and reports the outcome to the
 * queue: null on success, or the TaskBeanLoadException on failure.
 */
package dranovel.jobserver.webapp.sys;

import dranovel.jobserver.webapp.common.GWTHotCompiler;
import dranovel.jobserver.webapp.common.TaskBeanLoadException;

public class GWTHotCompilerThread extends Thread {
	private String _stSFBName = null;
	private String _stGWTModuleName = null;
	private GWTCompilerQueueThread _oQueueThread = null;
	/**
	 * Private, so every worker is built with its name, module and queue.
	 */
	private GWTHotCompilerThread() {}
	public GWTHotCompilerThread(String stSFBName, String stGWTModuleName, GWTCompilerQueueThread qt) {
		_stSFBName = stSFBName;
		_stGWTModuleName = stGWTModuleName;
		_oQueueThread = qt;
	}

	public void run() {
		GWTHotCompiler gwtc = new GWTHotCompiler(_stSFBName,_stGWTModuleName);
		try {
			gwtc.execute();
			_oQueueThread.compileDone(_stSFBName, null);
		}
		catch (TaskBeanLoadException e) {
			_oQueueThread.compileDone(_stSFBName, e);
		}
	}

}
