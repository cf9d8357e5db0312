package dranovel.jobserver.core.flow;

import java.sql.SQLException;
import java.util.LinkedList;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.core.log.SysLog;

/**
 * Agent side queue: holds the job runs relayed by the JS container, once the agent partition has
 * accepted them, until the node manager thread pops and launches them.
 */
public class NodeQueue implements SimpleQueueInf
{
 private LinkedList<WbState> _oList=new LinkedList<WbState>();
 private boolean _bFreeze=false;
 private boolean _bExit=false;
 private NodeWbManager _oNodeWbManager=null;

 public NodeQueue(NodeWbManager p_oNodeWbManager)
 {
  _oNodeWbManager=p_oNodeWbManager;
 }

 /**
  * Returns the codes of NodeWbManager.addRemoteNodeJobToAgent (>=0 running size, -1 dispatch
  * failed, -2 frozen, -3 rejected), -2 while this queue is frozen and -4 once it is closed.
  */
 public synchronized int addRemoteNodeJob(WbState p_oWbState)
 {
  if(_bExit)
   return -4;
  if(_bFreeze)
   return -2;

  int iRet=_oNodeWbManager.addRemoteNodeJobToAgent(p_oWbState);
  if(iRet>=0)
  {
   _oList.add(p_oWbState);
   notifyAll();
  }
  return iRet;
 }

 /**
  * Waits for a relayed run, gives it a thread and records this node on its run log. Accepted runs
  * are handed out even while frozen. Null on interrupt or close.
  */
 public synchronized WbState pop(DbConnection p_oDbc)
                                           throws NoCapacityException,
                                   SQLException
 {
  while(_oList.isEmpty())
  {
   if(_bExit)
    return null;
   try
    {
     wait();
    }
   catch (InterruptedException e)
    {
     return null;
    }
  }

  // peek first, so a failing incPoolSize leaves the run queued
  WbState wbState=_oList.getFirst();
  _oNodeWbManager.incPoolSize(wbState,p_oDbc);
  _oList.removeFirst();

  wbState.setNodeID(_oNodeWbManager.getNodeID());
  wbState.setUpdateNodeID();
  try
  {
   _oNodeWbManager.updateNodeName(wbState);
  }
  catch(InternalJobFailureException e)
  {
   _oNodeWbManager.removeWb(wbState.getRunId());
   SysLog.getInstance().logError("Not able to update agent node id",e);
   return null;
  }
  return wbState;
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
}
