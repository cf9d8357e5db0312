/*
 * Keeps the queued jobs of one group in memory, with a PersistentQueue record for each job, and
 * hands them out in priority order. Jobs sit in twenty lists indexed by priority minus one. pop
 * takes the head of the lowest-numbered non-empty list, and within a list the order values grow
 * from front to back. push first tries to run a job directly through the WbManager and queues it
 * only when that fails or the queue is busy. Methods that change both stores update the database
 * before moving list entries, so a failed SQL step leaves the lists as they were.
 */
package dranovel.jobserver.core.flow;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import dranovel.common.db.DbConnection;
import dranovel.common.util.Debug;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.util.ResourceFactory;

public class MiniQueue implements SimpleQueueInf
{
 public final static int PRIORITY_TOP=1;
 public final static int PRIORITY_BOTTOM=2;
 public final static int PRIORITY_UP=3;
 public final static int PRIORITY_DOWN=4;
 /**
  * Index i holds priority i+1, so valid priorities are 1 to 20.
  */
 private ArrayList[] _arPriorityQ=new ArrayList[20];
 /**
  * Both lock and freeze hold back pop and force push to queue the job instead of running it
  * directly.
  */
 private boolean _bLock=false;
 private boolean _bFreeze=false;
 private StatusTable _oStatusTable=new StatusTable();
 private PersistentQueue _oPQueue=null;
 private boolean _bExit=false;
 private long _lGrpId=-1;


 /**
  * Set by associateProcessor; pop and push both use it, so it must be set before either is called.
  */
 private WbManager _oWbManager=null;

 public MiniQueue(long p_lGrpId)
 {
  _lGrpId=p_lGrpId;
  _oPQueue=new PersistentQueue(_lGrpId);
  for(int i=0;i<_arPriorityQ.length;i++)
   _arPriorityQ[i]=new ArrayList();
 }

 private MiniQueue()
 {

 }


 void associateProcessor(WbManager p_oWbManager)
 {
  _oWbManager=p_oWbManager;
 }

 synchronized void lock()
 {
  _bLock=true;
 }

 public long getGrpId()
 {
  return _lGrpId;
 }

 synchronized void unLock()
 {
  _bLock=false;
  notifyAll();
 }

 public synchronized void freeze()
 {
  _bFreeze=true;
 }

 public synchronized void thaw()
 {
  _bFreeze=false;
  notifyAll();
 }

 public synchronized void close()
 {
  _bExit=true;
  notifyAll();
 }

 /**
  * Only the list is new; it holds the same WbState objects, in the order pop would return them.
  */
 public synchronized LinkedList getClonedList()
 {
  LinkedList list=new LinkedList();
  for(int i=0;i<_arPriorityQ.length;i++)
  {
   if(_arPriorityQ[i].size()>0)
    list.addAll((Collection)_arPriorityQ[i].clone());
  }
  return list;
 }



 public synchronized WbState pop(DbConnection p_oMgdbc)
                                           throws NoCapacityException,
                                   SQLException
 {
  // Thread.interrupted() is static, so this tests and clears the interrupt flag of the calling
  // thread.
  if(_oWbManager.getThread().interrupted())
   return null;

  RawRunThread thread=null;

  // The loop waits again after each wake-up until a job is available and the queue is neither
  // locked nor frozen; _bExit is checked only after a wait returns.
  while(isEmpty()||_bLock||_bFreeze)
  {
   try
    {
     wait();
     if(_oWbManager.getThread().isInterrupted())
      return null;

     if(_bExit)
      return null;
    }
   catch (InterruptedException e)
    {
     return null;
    }
  }


  Debug.print_1("MiniQueue.pop 3",this);

  WbState wbState=getFirstWb();

  // The head is only read here and removed last, so if incPoolSize or rmvNextToRun throws
  // SQLException the job stays at the head in memory.
  thread=_oWbManager.incPoolSize(wbState,p_oMgdbc);

  _oPQueue.rmvNextToRun(p_oMgdbc,wbState,null);

  // When no thread is returned, the job is not marked as started, but it is still removed from
  // memory and returned.
  if(thread!=null)
  {
   if(ResourceFactory.getInstance().isClientOnPrimarySchedServer())
    wbState.setNodeID(-1); //not on PQ
   else
    wbState.setNodeID(-2); //not on PQ
   _oStatusTable.jpStartingViaQueue(wbState,p_oMgdbc,_lGrpId);
  }


  removeFirstWb();


  return wbState;
 }



 synchronized void simplePush(WbState p_oWbState)
 {
  // This changes memory only and writes nothing to the database; a priority outside 1 to 20 throws
  // ArrayIndexOutOfBoundsException.
  _arPriorityQ[p_oWbState.getPriority()-1].add(p_oWbState);
  notifyAll();
 }

 public void push(DbConnection p_dbc,WbState p_oWbState)
               throws SQLException, IOException
 {
        // Delegates with p_bNoCommit false, so the connection is committed.
        push(p_dbc, p_oWbState, false);
 }

 public synchronized void push(DbConnection p_oDbc,WbState p_oWbState,boolean p_bNoCommit)
                               throws SQLException, IOException
 {
  Debug.print_1("MiniQueue.push 1",this);

  // An expired job is recorded in the status table but is never queued or run.
  if(p_oWbState.isExpired())
  {
   _oStatusTable.scheduledWbStarting(p_oWbState,p_oDbc);
          if(!p_bNoCommit)
          {
       p_oDbc.getJdbcConnection().commit();
          }
   return;
  }

  //check if can go direct first
  if(_bLock||_bFreeze||(!isEmpty())||!_oWbManager.pushJobDirectly(p_oDbc,p_oWbState,p_bNoCommit))
  {
   // Because the || short-circuits, pushJobDirectly is tried only when the queue is unlocked,
   // unfrozen and empty, so a new job never overtakes queued ones.
   Debug.print_1("MiniQueue.push 2",this);
   //can't go direct - put on the Q

   long lOrder=getNextMaxOrder(p_oWbState.getPriority());
   p_oWbState.setOrder(lOrder);
   _oPQueue.addWbToPerQueue(p_oDbc,p_oWbState,lOrder);
   _oStatusTable.scheduledWbStarting(p_oWbState,p_oDbc);

            if(!p_bNoCommit)
            {
       p_oDbc.getJdbcConnection().commit();
            }

   // The job is appended only after the database write and commit succeed; if either throws,
   // memory is unchanged.
   appendWb(p_oWbState);
   notifyAll();
  }

 }

 public synchronized int delete(DbConnection p_oDbc,long p_lSingleRunId)
 {

  int iRetValue=0;

  try
  {
   // runid==-1 means remove all
   if(p_lSingleRunId==-1)
    {
    _oPQueue.deleteAllWb(p_oDbc);
    StatusTable statusTable=new StatusTable();
    statusTable.cleanUpOnQueuedDelete(p_oDbc,_lGrpId,-1);
    }
   else
    {
    _oPQueue.deleteWb(p_oDbc,p_lSingleRunId);
   StatusTable statusTable=new StatusTable();
    statusTable.cleanUpOnQueuedDelete(p_oDbc,_lGrpId,p_lSingleRunId);
    }
   // Memory is changed only after this commit. On SQLException the method rolls back, returns -1
   // and leaves the lists untouched. It returns 0 even when no job matched the run id.
   p_oDbc.getJdbcConnection().commit();

   if(p_lSingleRunId!=-1)
   {
    WbState removedJob=null;
    for(int i=0,iStop=0; (i<_arPriorityQ.length)&&(iStop==0);i++)
    {

     Iterator iterator=_arPriorityQ[i].iterator();
     while(iterator.hasNext())
     {
      WbState wbState=(WbState)iterator.next();
      if(wbState.getRunId()==p_lSingleRunId)
      {
       iterator.remove();
       iStop=1;
       removedJob=wbState;
       break;
      }
     }
    }

    // The removed job gets the same oneAtTimeJobFinishCheck that clearAllWb gives to each job it
    // removes.
    if(removedJob!=null)
     removedJob.oneAtTimeJobFinishCheck();
   }
   else
    clearAllWb();
  }
 catch(SQLException e)
 {
  iRetValue=-1;
  SysLog.getInstance().logError(e);
  try
   {
    p_oDbc.getJdbcConnection().rollback();
   }
  catch (SQLException ex)
   {
    SysLog.getInstance().logError(ex);
   }
 }

  return iRetValue;
 }

 public synchronized int editPriority(DbConnection p_oDbc,long p_lSingleRunId,int p_iPriority)
 {
  // An out-of-range priority returns 0, the same code as success.
  if(((p_iPriority-1)<0)||((p_iPriority-1)>=_arPriorityQ.length))
   return 0;

  int iPriority=-1;
  long lOrder=-1;
  int iIdx=-1;
  int iStop=0;
  WbState wbState=null;


  for(int i=0;(i<_arPriorityQ.length)&&(iStop==0);i++)
  {
   for(int j=0;j<_arPriorityQ[i].size();j++)
   {
    wbState=(WbState)_arPriorityQ[i].get(j);
    if(wbState.getRunId()==p_lSingleRunId)
    {
     iPriority=i+1;

     iIdx=j;
     lOrder=wbState.getOrder();
     iStop=1;
     break;
    }
   }
  }

  // A return of 1 means no queued job has this run id.
  if(iPriority==-1)
   return 1;


  if(p_iPriority==iPriority)
   return 0;

  // The order comes from the target list: if the last job at priority 3 has order 7, the moved job
  // gets 8 and is appended to the end of that list.
  long lNewOrder=getNextMaxOrder(p_iPriority);
  wbState.setOrder(lNewOrder);
  wbState.setPriority(p_iPriority);

  try
  {
   _oPQueue.editPriority(p_oDbc,wbState.getRunId(),p_iPriority,lNewOrder);
  }
  catch(SQLException e)
  {
   try
    {
     p_oDbc.getJdbcConnection().rollback();
   }
  catch (SQLException ex)
   {
     SysLog.getInstance().logError("MiniQueue: job run id: "+wbState.getRunId(),ex);
   }

    // The in-memory order and priority are restored so they match the database after the rollback;
    // 2 signals the failure.
    wbState.setOrder(lOrder);
    wbState.setPriority(iPriority);
    SysLog.getInstance().logError("MiniQueue: job run id: "+wbState.getRunId(),e);
    return 2;
   }


    // iIdx is still valid here because the whole method holds the queue's lock.
    _arPriorityQ[iPriority-1].remove(iIdx);
     appendWb(wbState);

  return 0;
 }

 public synchronized int editOrder(DbConnection p_oDbc,long p_lSingleRunId,boolean p_bToFront)
 {

  int iPriority=-1;
  long lOrder=-1;
  int iIdx=-1;
  int iStop=0;
  WbState wbState=null;


  for(int i=0;(i<_arPriorityQ.length)&&(iStop==0);i++)
  {
   for(int j=0;j<_arPriorityQ[i].size();j++)
   {
    wbState=(WbState)_arPriorityQ[i].get(j);
    if(wbState.getRunId()==p_lSingleRunId)
    {
     iPriority=i+1;

     iIdx=j;
     lOrder=wbState.getOrder();
     iStop=1;
     break;
    }
   }
  }

  if(iPriority==-1)
   return 1;

  long lNewOrder;
     if(p_bToFront)
  {
   // For orders [5,6,9], moving to the front gives 4 and moving to the back gives 10, which keeps
   // each list sorted.
   lNewOrder=getNextMinOrder(iPriority);
  }
  else
  {
   lNewOrder=getNextMaxOrder(iPriority);
  }

  wbState.setOrder(lNewOrder);

  try
  {
   _oPQueue.editOrder(p_oDbc,wbState.getRunId(),lNewOrder);
  }
  catch(SQLException e)
  {
   try
    {
     p_oDbc.getJdbcConnection().rollback();
    }
  catch (SQLException ex)
    {
     SysLog.getInstance().logError("MiniQueue: job run id: "+wbState.getRunId(),ex);
   }
    wbState.setOrder(lOrder);
    SysLog.getInstance().logError("MiniQueue: job run id: "+wbState.getRunId(),e);
    return 2;
   }

     _arPriorityQ[iPriority-1].remove(iIdx);

  if(p_bToFront)
  {
       _arPriorityQ[iPriority-1].add(0,wbState);
  }
  else
  {
       _arPriorityQ[iPriority-1].add(wbState);
  }
  return 0;
 }




    /**
     * An empty list gives 0; a list whose last order is 7 gives 8.
     */
    private long getNextMaxOrder(int p_iPriority)
    {
  long lOrder=-1;

  if(_arPriorityQ[p_iPriority-1].size()>0)
  {
   lOrder=((WbState)_arPriorityQ[p_iPriority-1].get(_arPriorityQ[p_iPriority-1].size()-1)).getOrder();
  }

  return (++lOrder);
    }

 /**
  * An empty list gives -2; a list whose first order is 5 gives 4.
  */
 private long getNextMinOrder(int p_iPriority)
 {
  long lOrder=-1;

  if(_arPriorityQ[p_iPriority-1].size()>0)
  {
   lOrder=((WbState)_arPriorityQ[p_iPriority-1].get(0)).getOrder();
  }

  return (--lOrder);
 }

    private void appendWb(WbState p_oWbState)
    {
  _arPriorityQ[p_oWbState.getPriority()-1].add(p_oWbState);
    }


    private boolean isEmpty()
    {
  for(int i=0;i<_arPriorityQ.length;i++)
  {
   if(_arPriorityQ[i].size()>0)
    return false;
  }
  return true;
    }

  /**
   * Only the positions strictly between the two indexes change: with top 2 and bottom 5, positions
   * 3 and 4 get setOrderDelta(1). When p_bReverse is true, the bounds are swapped and the delta is
   * -1.
   */
  private void updateWbIncAwayOrder(WbState p_oTopWbState,long p_lTopIdx,long p_lBottomIdx,boolean p_bReverse)
  {
   int iStart=(int)p_lTopIdx;
   int iInc=1;
   int iEnd=(int)p_lBottomIdx;
   if(p_bReverse)
   {
    iStart=(int)p_lBottomIdx;
    iEnd=(int)p_lTopIdx;
    iInc=-1;
   }

   for(int i=iStart+1;i<iEnd;i++)
   {
      WbState wbState=(WbState)_arPriorityQ[p_oTopWbState.getPriority()-1].get(i);
     wbState.setOrderDelta(iInc);
   }
  }


  /**
   * The result lists run ids in pop order, such as "12,7,30", or is null when every list is empty.
   */
  private String getMemoryRunList()
  {
   StringBuffer buf=null;
   for(int i=0;i<_arPriorityQ.length;i++)
   {
    Iterator ite=_arPriorityQ[i].iterator();
    while(ite.hasNext())
    {
     if(buf==null)
     {
      buf=new StringBuffer();
      buf.append(((WbState)ite.next()).getRunId());
     }
     else
      buf.append(",").append(((WbState)ite.next()).getRunId());
    }
   }

   if(buf==null)
    return null;

   return buf.toString();
  }

    /**
     * The result is null when every list is empty; pop calls this only after its wait loop has
     * seen a job.
     */
    private WbState getFirstWb()
    {
  for(int i=0;i<_arPriorityQ.length;i++)
   {
    if(_arPriorityQ[i].size()>0)
    return (WbState)_arPriorityQ[i].get(0);
    }
  return null;
    }

    private void removeFirstWb()
    {
  for(int i=0;i<_arPriorityQ.length;i++)
   {
    if(_arPriorityQ[i].size()>0)
    {
    _arPriorityQ[i].remove(0);
     return;
    }
    }
    }

    private void clearAllWb()
    {
  WbState wbState=null;
  for(int i=0;i<_arPriorityQ.length;i++)
   {
    Iterator ite=_arPriorityQ[i].iterator();
    while(ite.hasNext())
    {
     wbState=(WbState)ite.next();
     wbState.oneAtTimeJobFinishCheck();
    }
    _arPriorityQ[i].clear();
   }

    }
}
