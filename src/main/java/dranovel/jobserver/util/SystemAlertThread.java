package dranovel.jobserver.util;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;

import javax.mail.MessagingException;

import dranovel.jobserver.access.ContainerException;
import dranovel.jobserver.access.RemoteAppResourceProxy;
import dranovel.jobserver.core.flow.SystemEmailCache;
import dranovel.jobserver.server.EJServerInf;
import dranovel.wgf.base.WebLog;

/**
 * Web server thread that pings the JobServer container and mails the system alert addresses
 * while it cannot be reached. Started only on the primary or secondary scheduler server; the
 * twin of NodeSystemAlertThread.
 */
public class SystemAlertThread extends Thread
{
	private static String _stEmailBody = "JobServer could not be found running. Check server at: " ;
	private static String _stSubject = "JS App Warning Alert: JobServer not detected running" ;
	
	private boolean _bActive = true; // while true - keep going
	private long _lSleepTime = (30) * 1000;
    private String _stEmailServer = null ;
	private List _oEmailAddressList = null ;
	private String _stReplyAddress = null ;

	public SystemAlertThread(int iSleepSeconds)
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
			
			doTheDeed();

		} catch (InterruptedException e)
		{
			// woken up early - just go round again
		} catch (Throwable e)
		{
			WebLog.getInstance().logError("Problem during system alert processing", e);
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
			EJServerInf oEJServerInf = RemoteAppResourceProxy.getInstance().getEJServerInfSimple();
			oEJServerInf.ping();
			bFound = true ;
			return ;
			
		} // end-try
		catch (RemoteException | ContainerException e)
		{
			// not going to attempt to recover connection 
			RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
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
											, _stEmailBody + ResourceFactory.getInstance().getCurrentSchedServer());
								}
								catch (MessagingException e)
								{
									WebLog.getInstance().logError("Problem during system alert processing", e);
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
