/*
 * Runs one background thread that takes entries off a shared, synchronized list and sends alert
 * email for each EmailPack entry. Callers queue work through add, which wakes the thread. run
 * blocks in waitForMore until an entry or a close request arrives, then removes the head entry and
 * dispatches it. getInstance keeps a single shared instance; when the thread was started but has
 * died without being closed, it replaces the instance with a new thread that inherits the pending
 * list. close stops at once, gracefulClose lets the list drain first, and shutdown then waits for
 * the thread to end.
 */
package dranovel.jobserver.core.flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.mail.MessagingException;

import dranovel.common.util.Debug;
import dranovel.jobserver.core.log.SysLog;

public class LazyProcessor extends Thread
{
 /**
  * With the value 0, the failure handling in emailNotifyTask logs every send failure: the counter
  * is 0 when checked, becomes 1, and the >= test sets it back to 0.
  */
 private static final int MAX_ERROR_COUNT=0;
 private static LazyProcessor _oSelf=null;
 private List _arList=Collections.synchronizedList(new ArrayList());
 private boolean _bClose=false;
 private boolean _bGracefulClose=false;
 /**
  * This is static and shared by every instance: run sets it and close or gracefulClose clears it,
  * so getInstance can tell a dead thread from one that was never started.
  */
 private static boolean _bLazyLoaderStarted=false;
 private Object _oObject=null;
 private int _iErrorCounter=0;


 /**
  * A replacement is made only when the thread was started, is not closed and is no longer alive.
  * It takes over the entries still queued on the dead instance and is started here.
  */
 public static synchronized LazyProcessor getInstance()
 {
  // A first-time instance is returned unstarted, so the caller must call start before any queued
  // entry is processed.
  if(_oSelf==null)
   _oSelf=new LazyProcessor("LazyProcessor");
  else
  if(_bLazyLoaderStarted&&(!_oSelf.isClosed())&&(!_oSelf.isAlive()))
  {
   SysLog.getInstance().logWarnRaw("Restarting LazyProcessor - thread must have died");
   LazyProcessor oOld=_oSelf;
   _oSelf=new LazyProcessor("LazyProcessor");
   _oSelf._arList=oOld._arList;
   _oSelf.start();
  }
  return _oSelf;
 }

 private LazyProcessor()
 {

 }

 protected LazyProcessor(String name)
 {
  super(name);
 }

 public void start()
 {
  super.start();
 }

 /**
  * Entries can be added before start or after close; they just stay in the list. notifyAll wakes a
  * thread blocked in waitForMore.
  */
 public synchronized void add(Object p_oEntry)
 {
  _arList.add(p_oEntry);
  notifyAll();
 }

 private synchronized void waitForMore()
 {
  // The condition is checked again after each wake-up, and an interrupt is only logged, so the
  // thread goes back to waiting.
  while((_arList.size()==0)&&(!_bClose)&&(!_bGracefulClose))
  {
   try
     {
    wait();
     }
   catch (InterruptedException e)
    {
     SysLog.getInstance().logMsg("WARNING: LazyProcessor Thread interrupted");
    }
  }
 }

 public synchronized Object getNext()
 {
  return _arList.get(0);
 }

 public synchronized Object rmvNext()
 {
  return _arList.remove(0);
 }

 public void run()
 {
  _bLazyLoaderStarted=true;
  while(true)
  {
   try
    {
     waitForMore();
     // close ends the loop even when entries remain and leaves them in the list; gracefulClose
     // ends it only once the list is empty.
     if(((_bGracefulClose)&&(_arList.size()==0)) ||(_bClose))
      break;
     _oObject=rmvNext();
     // Null entries are skipped, and entries that are not EmailPack are removed and silently
     // dropped.
     if(_oObject==null)
      continue;

     if(_oObject instanceof EmailPack)
      emailNotifyTask(_oObject);
    }
   catch(Throwable t)
    {
     // A failure in one entry is logged and the loop moves on to the next entry, so one bad entry
     // does not end the thread.
     SysLog.getInstance().logErrorRaw("Problem with LazyProcessor task",t);
     continue;
    }
    }
 }

 public synchronized void close()
 {
  _bLazyLoaderStarted=false;
  _bClose=true;
  notifyAll();
  SysLog.getInstance().logMsg("LazyProcessor closing");
 }

 public synchronized void gracefulClose()
 {
  _bLazyLoaderStarted=false;
  _bGracefulClose=true;
  notifyAll();
 }

 public boolean isClosed()
 {
  return _bClose;
 }

 public void shutdown()
 {
  try
   {
    // This blocks until run returns, which happens only after close or gracefulClose, so one of
    // those must be called first.
    join();
   }
  catch (InterruptedException e)
   {
   SysLog.getInstance().logErrorRaw("Problem shutting down LazyProcessor", e);
   }

 }

 private void emailNotifyTask(Object p_oObject) throws Throwable
 {
   // With no mail server name set, the entry is dropped without sending; it has already been taken
   // off the list.
   if((SystemEmailCache.getInstance().getEmailServerName()==null)||
      (SystemEmailCache.getInstance().getEmailServerName().equals("")))
      return;

  EmailPack emailPackage = (EmailPack)p_oObject;

  String toAddress = null;
  emailPackage.buildEmail();
       if (emailPackage.getType() == EmailPack.JOB_ERROR_EMAIL)
       {
     Debug.print_3("emailNotifyTask: Got a Job Error Email",this);
     // The set merges system, group, partition and job addresses, so an address that appears on
     // several lists gets one mail.
     Set addressSet = new HashSet();

     addressSet.addAll(SystemEmailCache.getInstance().
      getJobErrorEmail());

     Debug.print_3("emailNotifyTask: Group ID=" + emailPackage.
      getGroupId(),this);

     List groupAddressList = GroupPartitionEmailCache.getInstance().
      getGroupEmail(emailPackage.getGroupId());
     if (groupAddressList != null)
     {
      if (groupAddressList.size() > 0)
      {

       Debug.print_3("emailNotifyTask: Group Alert",this);
      }

      addressSet.addAll(groupAddressList);
     }

     List partAddressList = GroupPartitionEmailCache.getInstance(
      ).getPartitionEmail(
      emailPackage.getPartitionId());

     if (partAddressList != null)
        {
      if (partAddressList.size() > 0)
      {
       Debug.print_3(
        "emailNotifyTask: Partition Alert",this);
      }

      addressSet.addAll(partAddressList);
     }

     List jobAddressList = emailPackage.getToAddressList();
     if (jobAddressList != null && jobAddressList.size() > 0)
     {
      if (jobAddressList.size() > 0)
      {

       Debug.print_3("emailNotifyTask: Job Alert",this);
      }

      addressSet.addAll(jobAddressList);
     }

     if (addressSet.isEmpty())
     {
      return;
     }

     Iterator addressIterator = addressSet.iterator();
     while (addressIterator.hasNext())
     {
      try
      {
       toAddress = (String)(addressIterator.next());

       Debug.print_3(
        "emailNotifyTask: sending email to: " +
        toAddress,this
        );

        SystemEmailCache.getInstance().sendMail(toAddress,
        SystemEmailCache.getInstance().getReplyAddress(),
        emailPackage.getSubject(),
        emailPackage.getBody());

       // A successful send resets the counter, so only failures in a row count toward it.
       _iErrorCounter = 0;
      }
      catch (MessagingException e)
      {
       if (_iErrorCounter == LazyProcessor.MAX_ERROR_COUNT)
       {
        SysLog.getInstance().logWarnRaw(
         "Failed to send alert email to: " + toAddress + " : "
         + e.getMessage());
       }

       _iErrorCounter++;

       if (_iErrorCounter >= LazyProcessor.MAX_ERROR_COUNT)
       {
        _iErrorCounter = 0;
       }
      }
     }
       }
       else
       {
     // Every type other than a job error goes only to the system error addresses.
     List sysAddressList = SystemEmailCache.getInstance().
      getSystemErrorEmail();
     if (sysAddressList.isEmpty())
     {
      return;
     }

     Iterator addressIterator = sysAddressList.iterator();
     while (addressIterator.hasNext())
     {
      try
      {
       toAddress = (String)(addressIterator.next());

        SystemEmailCache.getInstance().sendMail(
        toAddress,
        SystemEmailCache.getInstance().getReplyAddress(),
        emailPackage.getSubject(),
        emailPackage.getBody());

       _iErrorCounter = 0;
      }
      catch (MessagingException e)
      {
       if (_iErrorCounter == LazyProcessor.MAX_ERROR_COUNT)
       {
        SysLog.getInstance().logWarnRaw(
         "Failed to send alert email to: " + toAddress + " : "
         + e.getMessage());
       }

       _iErrorCounter++;

       if (_iErrorCounter >= LazyProcessor.MAX_ERROR_COUNT)
       {
        _iErrorCounter = 0;
       }
      }
     }

       }
  }
}
