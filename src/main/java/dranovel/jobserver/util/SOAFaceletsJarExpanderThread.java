package dranovel.jobserver.util;

import dranovel.jobserver.access.TaskBeanAccess;
import dranovel.wgf.base.WebLog;

/**
 * Web server thread that every scan interval (NorteRaDirScanTime) expands the bundle files
 * (*.sfb) dropped into <root>/nortera, with their web parts, through
 * TaskBeanAccess.reloadTaskBeanRepository().
 */
public class SOAFaceletsJarExpanderThread extends Thread
{
	private boolean _bActive = true; // while true - keep going
	private long _lSleepTime;

	public SOAFaceletsJarExpanderThread(int iSleepSeconds)
	{
		_lSleepTime = iSleepSeconds * 1000L;
	}

	public void run()
	{
		while (_bActive)
		{
			loop();
		}
	}

	private synchronized void loop()
	{
		try
		{
			if (!_bActive)
				return;

			wait(_lSleepTime);

			if (!_bActive || ResourceFactory.getInstance().isWebServerPreStopFlag())
				return;

			new TaskBeanAccess().reloadTaskBeanRepository();
		} catch (InterruptedException e)
		{
			// woken up early - just go round again
		} catch (Throwable e)
		{
			WebLog.getInstance().logError("Problem during bundle expansion", e);
		}
	}

	public synchronized void shutdownThread()
	{
		_bActive = false;
		notifyAll();
	}
}
