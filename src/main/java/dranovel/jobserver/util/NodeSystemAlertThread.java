package dranovel.jobserver.util;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

import javax.mail.MessagingException;

import dranovel.jobserver.access.ContainerException;
import dranovel.jobserver.access.RemoteNodeResourceProxy;
import dranovel.jobserver.core.flow.SystemEmailCache;
import dranovel.jobserver.server.NodeServerInf;
import dranovel.wgf.base.WebLog;

/**
 * Thread to monitor the NodeServer and that will imediately start sending alerts of it is not running.
 * 
 * This task is run on a continuous basis while the Web Server ( the JobServer )
 * is up and is for nodes only.
 * 
 * <ul>
 * <li>verify that the NodeServer is up
 * <li>else imediately start alert emails if configuration has been set to send out alerts
 * </ul>
 */
public class NodeSystemAlertThread extends Thread
{
	private static String _stEmailBody = "JobServer node could not be found running. Check node at: " ;
	private static String _stSubject = "JS App Warning Alert: Node not detected running" ;
	
	private boolean _bActive = true; // while true - keep going
	private long _lSleepTime = (30) * 1000;
    private String _stEmailServer = null ;
	private List _oEmailAddressList = null ;
	private String _stReplyAddress = null ;

	/**
	 * Don't allow this to get called on it's own
	 */
	@SuppressWarnings("unused")
	private NodeSystemAlertThread()
	{

	}


	public NodeSystemAlertThread(int iSleepSeconds)
	{
		_lSleepTime = iSleepSeconds * 1000;
		_stEmailServer = SystemEmailCache.getInstance().getEmailServerName() ;
		_oEmailAddressList =  SystemEmailCache.getInstance().getSystemErrorEmail() ;
		_stReplyAddress = SystemEmailCache.getInstance().getReplyAddress() ;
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
		try
		{
			if (!_bActive)
				return;
			
			wait(_lSleepTime);
			
			if ( ResourceFactory.getInstance().isNode() == false )
				return ; // test only when used on node
			
			doTheDeed();

		} catch (InterruptedException e)
		{
			// woken up early - just go round again
		} catch (Throwable e)
		{
			WebLog.getInstance().logError("Problem during node alert processing", e);
		}

	}

	private void doTheDeed() 
	{
		if ( ResourceFactory.getInstance().isWebServerPreStopFlag() )
			return ;
		
		_stEmailServer = SystemEmailCache.getInstance().getEmailServerName() ;
		_oEmailAddressList =  SystemEmailCache.getInstance().getSystemErrorEmail() ;
		_stReplyAddress = SystemEmailCache.getInstance().getReplyAddress() ;
		
		if ( (_oEmailAddressList.size() == 0 )
		|| (_stEmailServer == null)
		|| (_stEmailServer.trim().length() == 0) )
		{
			return ; // nothing to do
		} // end-if
		
		if ( _stReplyAddress == null )
			_stReplyAddress = "" ;
			
		
		// check status
		boolean bFound = false ;
		
		try
		{
			NodeServerInf oNodeServerInf = RemoteNodeResourceProxy.getInstance().getNodeServerInfSimple();
			if ( oNodeServerInf != null )
			{
				oNodeServerInf.checkContainerResponding();
				bFound = true ;
				return ;
			} // end-if
			
		} // end-try
		catch (RemoteException | ContainerException e)
		{
			// not going to attempt to recover connection 
			RemoteNodeResourceProxy.getInstance().flagNodeServerInfReset();
		} // end-catch

		// email alert
		if ( ! bFound )
		{
			if ( _stEmailServer != null )
			{
				if ( _stEmailServer.trim().length() > 0 )
				{
					if ( _stSubject != null )
					{
						if ( _stSubject.trim().length() > 0 )
						{
							Iterator oIT = _oEmailAddressList.iterator() ;
							
							while ( oIT.hasNext() )
							{
								try
								{
									SystemEmailCache.getInstance().sendMail((String) oIT.next()
											, _stReplyAddress
											, _stSubject
											, _stEmailBody + ResourceFactory.getInstance().getNodeName());
								}
								catch (MessagingException e)
								{
									WebLog.getInstance().logError("Problem during Node alert processing", e);
								}
							} // end-while
							
						} // end-if
					} // end-if
				} // end-if
			} // end-if
		} // end-if not found

	}

	public synchronized void shutdownThread()
	{
		_bActive = false;
		notifyAll();
	}

}
