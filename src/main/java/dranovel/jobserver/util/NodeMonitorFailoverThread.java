package dranovel.jobserver.util;

import java.rmi.RemoteException;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.access.ContainerException;
import dranovel.jobserver.access.RemoteAppResourceProxy;
import dranovel.jobserver.access.RemoteNodeResourceProxy;
import dranovel.jobserver.core.view.NodeEngineReader;
import dranovel.jobserver.server.NodeServerInf;
import dranovel.wgf.base.WebLog;

/**
 * Thread to monitor the NodeServer
 * 
 * This task is run on a continuous basis while the Web Server ( the JobServer )
 * is up.
 * 
 * <ul>
 * <li>only acts when this host is listed in the Node table
 * <li>checks that the NodeServer is responding, resetting the connection otherwise
 * </ul>
 */
public class NodeMonitorFailoverThread extends Thread
{
	private static NodeMonitorFailoverThread _oSelf = null;

	private boolean _bActive = true; // while true - keep going
	private long _lSleepTime = (30) * 1000;

	private NodeMonitorFailoverThread()
	{

	}

	private NodeMonitorFailoverThread(int iSleepSeconds)
	{
		_lSleepTime = iSleepSeconds * 1000;
	}

	public static NodeMonitorFailoverThread getInstance()
	{
		return _oSelf ;
	}
	
	public static void initInstance(int iSleepSeconds)
	{
		if (_oSelf == null)
			_oSelf = new NodeMonitorFailoverThread(iSleepSeconds);
	}

	public void run()
	{
		while (_bActive)
		{
			loop();
		} // end-while
	}

	private synchronized void loop()
	{
		DbConnection conn = null ;
		try
		{
			if (!_bActive)
				return;
			
			conn = RemoteAppResourceProxy.getInstance().getDbConnection();
			
			// only do something if the host is listed in the Node table
			if ( NodeEngineReader.checkForNode(conn, ResourceFactory.getInstance().getHostName()) )
			{
				doTheDeedNew();
			}

		} catch (Throwable e)
		{
			WebLog.getInstance().logError("Problem during Node Server detection processing", e);
		} finally
		{
			if ( conn != null )
				conn.close() ;
		}

		try
		{
			wait(_lSleepTime);
		} catch (InterruptedException e)
		{
			// woken up early - just go round again
		}
	}
	
	public synchronized void externalDoTheDeed()
	{
		doTheDeedNew() ;
	}

	private synchronized void doTheDeedNew() 
	{
		
		if ( ResourceFactory.getInstance().isWebServerPreStopFlag() )
			return ;
		
		// 1st just check if NodeServerInf already exists
		try
		{
			NodeServerInf oNodeServerInf = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
			if ( oNodeServerInf != null )
			{
				// ok already exists, check it and exit
				oNodeServerInf.checkContainerResponding();
				return ;
			} // end-if
			
		} // end-try
		catch (RemoteException | ContainerException e)
		{
			RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
		} // end-catch
		
		// 2nd go and check if exists otherwise forcer creation
		try
		{
			NodeServerInf oNodeServerInf = RemoteNodeResourceProxy.getInstance().getNodeServerInf();
			if ( oNodeServerInf == null )
				return ; // not sure how this can be the case
			
			oNodeServerInf.checkContainerResponding();
			
		} // end-try
		catch (RemoteException e)
		{
			RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
			WebLog.getInstance().logError("Still not able to talk with Agent server", e) ;
		} // end-catch
		catch (ContainerException e)
		{
			RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
			WebLog.getInstance().logError("Agent monitor not able to start Agent server", e) ;
		} // end-catch
		

	}
	
	@SuppressWarnings("unused")
	private synchronized void doTheDeedXXXXX()
	{
		try
		{
			NodeServerInf oNodeServerInf = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
			if (oNodeServerInf == null)
			{
				if (RemoteNodeResourceProxy.getInstance().remoteLaunchStartupScript() == 0)
				{
					oNodeServerInf = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
					if (oNodeServerInf == null)
					{
						WebLog.getInstance().logError("Does not look like Node Server Container started");
						return;
					}
					return;
				} else
				{
					WebLog.getInstance().logError("Problem starting Node Server Container");
					return;
				}

			} else
			{
				try
				{
					oNodeServerInf.checkContainerResponding();
					return;
				} catch (RemoteException e2)
				{
					RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
					return;
				}
			} // end-else

		} // end-try
		catch (ContainerException e)
		{
			RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
			WebLog.getInstance().logError("Not able to start Node Server Container");
			return;
		} // end-catch

	}

	public synchronized void shutdownThread()
	{
		_bActive = false;
		notifyAll();
	}

}
