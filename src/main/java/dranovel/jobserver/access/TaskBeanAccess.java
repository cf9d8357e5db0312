/*
 * Handles server-side edits and reads for tasklets in a job tree: their database rows, their dated
 * input-bean blobs, their module archives on disk and their cookies. Most database edits follow
 * one flow. They take a connection from RemoteAppResourceProxy, turn auto-commit off, run one dba
 * update object, commit, ask the job server to reload the affected task or job, and then log an
 * action. SQL, remote and container failures roll back and come back as ServerTxException, and a
 * RemoteException also flags the job server interface for reset. Blob and cookie work goes through
 * BlobUtil, while *.sfb module archives are unzipped by the inner Expander into a staging area,
 * moved into place and have their web folder moved into the jobserver www-gwt area. The static
 * type-match methods decide whether one class may feed another by assignment, primitive widening
 * or boxing.
 */
package dranovel.jobserver.access;

import com.google.gwt.user.client.rpc.IsSerializable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.Expand;
import org.nortera.bundle.client.rpc.AppCookie;
import org.nortera.bundle.client.rpc.TaskletStatus;
import org.nortera.bundle.client.rpc.impl.AppCookieImpl;
import org.nortera.bundle.client.rpc.impl.TaskletStatusImpl;
import org.nortera.bundle.workflow.TaskletFailureException;

import dranovel.common.db.DbConnection;
import dranovel.common.util.DirectoryUtil;
import dranovel.jobserver.core.flow.OpData;
import dranovel.jobserver.core.flow.dba.BlobUtil;
import dranovel.jobserver.core.flow.dba.RawTaskIOMappingModel;
import dranovel.jobserver.core.flow.dba.RawTaskIOModel;
import dranovel.jobserver.core.flow.dba.TaskCreator;
import dranovel.jobserver.core.flow.dba.TaskDelete;
import dranovel.jobserver.core.flow.dba.TaskFactory;
import dranovel.jobserver.core.flow.dba.TaskIOCreator;
import dranovel.jobserver.core.flow.dba.TaskIOMappingCreator;
import dranovel.jobserver.core.flow.dba.TaskInputTypeUpdate;
import dranovel.jobserver.core.flow.dba.TaskModelRO;
import dranovel.jobserver.core.flow.dba.TaskModelW;
import dranovel.jobserver.core.flow.dba.TaskOpRelUpdate;
import dranovel.jobserver.core.flow.dba.TaskOutBeanUpdate;
import dranovel.jobserver.core.flow.dba.TaskPropAddUpdate;
import dranovel.jobserver.core.flow.dba.TaskPropRefreshUpdate;
import dranovel.jobserver.core.flow.dba.TaskPropRmvUpdate;
import dranovel.jobserver.core.flow.dba.TaskSeqUpdate;
import dranovel.jobserver.core.flow.dba.TaskUpdate;
import dranovel.jobserver.core.flow.dba.TaskletIORemapException;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.core.view.OpStatusModel;
import dranovel.jobserver.server.EJServerInf;
import dranovel.jobserver.util.EJobServerProxy;
import dranovel.jobserver.util.EpochWrapper;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.TBCLCache;
import dranovel.jobserver.util.TBClassloadException;
import dranovel.jobserver.util.TBClassloadHandler;
import dranovel.jobserver.util.XStreamManager;
import dranovel.wgf.acl.UserThreadLocal;

/**
 * Instances hold no per-call state; the only instance field is sfbFileFilter. Every method that
 * calls getDbConnection closes that connection in its own finally block.
 */
public class TaskBeanAccess
{
  /**
   * Session attribute name under which a caller leaves an input bean for
   * createTaskBeanInputBeanFromCacheTX; the stored value is either the bean object itself or a
   * String that the method decodes with XStream.
   */
  private static final String TB_INPUTBEAN_CACHE = "TB_INPUTBEAN_CACHE";
  /**
   * Flag values: DB_READ_ONLY is the lock mode passed to ServerAccess.setDatabaseLock while
   * modules are redeployed, and SERVER_READ is the updateTaskBeanInputBeanTX flag that also makes
   * the job server reload the task.
   */
  public static final int DB_READ_ONLY = 1;
  public static final int SERVER_READ = 2;

  /**
   * Wrapper classes taken from boxed instances, so BYTE is Byte.class and so on; checkCoreRules
   * compares them by identity to pair a primitive with its wrapper. DOUBLE is built from a float
   * literal, but new Double still yields Double.class.
   */
  public static final Class BYTE = (new Byte((byte) 1)).getClass();
  public static final Class SHORT = (new Short((short) 1)).getClass();
  public static final Class INT = (new Integer(1)).getClass();
  public static final Class LONG = (new Long(1L)).getClass();
  public static final Class FLOAT = (new Float(1f)).getClass();
  public static final Class DOUBLE = (new Double(1f)).getClass();
  public static final Class STRING = (new String("")).getClass();
  /**
   * STRING and STRINGBUFFER are the target types that isExtendedTypeMatch accepts from any source
   * type.
   */
  public static final Class STRINGBUFFER = (new StringBuffer("")).getClass();

  /**
   * Selects which module directories getTaskBeanJarDirs reports: BOTH lists every module with a
   * manifest, TASKLET only those with a services class, APPLET only those with a customizer class
   * and no services class.
   */
  public static enum SFB_TYPE
  {
    BOTH, APPLET, TASKLET
  }

  
  
  /**
   * Ant's unzip task run outside any build file. Ant tasks normally receive their project and
   * owning target from a build, so the constructor supplies a freshly initialised Project and an
   * empty Target to let execute() be called directly. As a non-static inner class, each instance
   * is tied to a TaskBeanAccess.
   */
  final class Expander extends Expand
  {
    public Expander()
    {
      // Project.init() loads Ant's default task and type definitions, and the task logs through
      // this project when it runs.
      project = new Project();
      project.init();
      taskType = "unzip";
      taskName = "unzip";
      target = new Target();
    }
  }
  // ====================== Methods on Task Details


  public void moveParallelTX(long jobTreeId, long iSeqMinus, int type) throws ServerTxException
  {
    // Reorders tasks inside a job tree through TaskSeqUpdate with mode 4; moveBeforeTX passes 2
    // and moveAfterTX passes 3, otherwise with the same arguments. Afterwards the whole job tree
    // is reloaded on the job server, not a single task.
    DbConnection db = null;
    try
    {
      db = RemoteAppResourceProxy.getInstance().getDbConnection();
      TaskSeqUpdate u = new TaskSeqUpdate(db,jobTreeId,iSeqMinus,4,type,false);
      // Auto-commit is switched off before execute so every row the update writes belongs to one
      // transaction that the catch blocks can roll back.
      db.getJdbcConnection().setAutoCommit(false);
      u.execute();
      // get job server to do a hot refresh of task state
      EJServerInf server = RemoteAppResourceProxy.getInstance().getEJServerInf();
      // The job server interface is fetched before commit, so a failure to obtain it still reaches
      // a catch block while the update is uncommitted. reloadAllTasks runs only after commit, so
      // the job server reads the new sequence.
      db.getJdbcConnection().commit();
      server.reloadAllTasks(jobTreeId);
      // Action code 6 is recorded with the job tree id as its subject, and only after the reload
      // call has returned.
      RemoteAppResourceProxy.getInstance().logAction(6,String.valueOf(jobTreeId), null);
    }
    catch (SQLException ex)
    {
      // A rollback failure is only logged, so the ServerTxException thrown below carries the
      // original SQL error rather than the rollback error.
      try
      {
        db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    catch (RemoteException rex)
    {
      // A RemoteException means a job server call failed, so the proxy is told to reset its job
      // server interface before the transaction is undone.
      RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(rex);
    }
    catch (ContainerException ex)
    {
      try
      {
        // The null guard covers a failure raised before any connection was assigned to db.
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    finally
    {
      // Runs on success and on every exception path, so the connection is closed whether or not
      // the transaction committed.
      if (db != null)
        db.close();
    }
  }

  public void moveBeforeTX(long jobTreeId, long iSeqMinus, int type) throws ServerTxException
  {
    DbConnection db = null;
    try
    {
      db = RemoteAppResourceProxy.getInstance().getDbConnection();
      // Same flow as moveParallelTX, with sequence mode 2.
      TaskSeqUpdate u = new TaskSeqUpdate(db,jobTreeId,iSeqMinus,2,type,false);
      db.getJdbcConnection().setAutoCommit(false);
      u.execute();
      // get job server to do a hot refresh of task state
      EJServerInf server = RemoteAppResourceProxy.getInstance().getEJServerInf();
      db.getJdbcConnection().commit();
      server.reloadAllTasks(jobTreeId);
      RemoteAppResourceProxy.getInstance().logAction(6,String.valueOf(jobTreeId), null);
    }
    catch (SQLException ex)
    {
      try
      {
        db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    catch (RemoteException rex)
    {
      RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(rex);
    }
    catch (ContainerException ex)
    {
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    finally
    {
      if (db != null)
        db.close();
    }
  }

  
  public void moveAfterTX(long jobTreeId, long iSeqMinus, int type) throws ServerTxException
  {
    DbConnection db = null;
    try
    {
      db = RemoteAppResourceProxy.getInstance().getDbConnection();
      // Same flow as moveParallelTX, with sequence mode 3.
      TaskSeqUpdate u = new TaskSeqUpdate(db,jobTreeId,iSeqMinus,3,type,false);
      db.getJdbcConnection().setAutoCommit(false);
      u.execute();
      // get job server to do a hot refresh of task state
      EJServerInf server = RemoteAppResourceProxy.getInstance().getEJServerInf();
      db.getJdbcConnection().commit();
      server.reloadAllTasks(jobTreeId);
      RemoteAppResourceProxy.getInstance().logAction(6,String.valueOf(jobTreeId), null);
    }
    catch (SQLException ex)
    {
      try
      {
        db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    catch (RemoteException rex)
    {
      RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(rex);
    }
    catch (ContainerException ex)
    {
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    finally
    {
      if (db != null)
        db.close();
    }
  }



  /**
   * Convenience overload that always asks the job server to reload the job's tasks after the
   * insert.
   */
  public long createTaskBeanTX(TaskModelW model, int jobTreeId, int iSeqMinus) throws ServerTxException
  {
    return createTaskBeanTX(model, jobTreeId, iSeqMinus,true);
  }

  public long createTaskBeanTX(TaskModelW model, int jobTreeId, int iSeqMinus,boolean refreshJobServer) throws ServerTxException
  {
    DbConnection db = null;
    EJServerInf server = null;
    long taskId = -1;
    try
    {
      db = RemoteAppResourceProxy.getInstance().getDbConnection();
      // TaskCreator receives the job tree id and sequence value as int, while the model supplies
      // the job id used for the reload and the log entry.
      TaskCreator c = new TaskCreator(db, model, jobTreeId, iSeqMinus);
      db.getJdbcConnection().setAutoCommit(false);
      c.execute();
      // The new task id is read from the creator after execute and is what the method returns; for
      // job 12 and new task 345 the log subject is "12/345".
      taskId = c.getNewTaskID();

      // With refreshJobServer false the job server is not contacted at all: server stays null and
      // the same flag guards the reload below. A caller can then create several tasks and reload
      // once.
      if (refreshJobServer)
        server = RemoteAppResourceProxy.getInstance().getEJServerInf();

      db.getJdbcConnection().commit();

      if (refreshJobServer)
        server.reloadAllTasks(model.getJobId());
      RemoteAppResourceProxy.getInstance().logAction(
          8,
          String.valueOf(model.getJobId() + "/" + taskId),null);
      return taskId;
    }
    catch (SQLException ex)
    {
      try
      {
        db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    catch (RemoteException rex)
    {
      RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(rex);
    }
    catch (ContainerException ex)
    {
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    finally
    {
      if (db != null)
        db.close();
    }
  }

  /**
   * Defaults to reloading the job server after the delete.
   */
  public void deleteTaskBeanTX(long jobId, long taskId) throws ServerTxException
  {
    deleteTaskBeanTX(jobId,taskId,true);
  }
  
  public void deleteTaskBeanTX(long jobId, long taskId,boolean refreshJobServer) throws ServerTxException
  {
    DbConnection db = null;
    try
    {
      db = RemoteAppResourceProxy.getInstance().getDbConnection();
      TaskDelete delete = new TaskDelete(db, jobId, taskId);
      db.getJdbcConnection().setAutoCommit(false);
      delete.execute();
      EJServerInf server = null;
      if (refreshJobServer)
        server = RemoteAppResourceProxy.getInstance().getEJServerInf();
      db.getJdbcConnection().commit();
      // When refreshing, every task of the job is reloaded rather than only the deleted one.
      if (refreshJobServer)
        server.reloadAllTasks(jobId); // flush em all
      // Action code 9 with subject "jobId/taskId"; it is logged whether or not the job server was
      // refreshed.
      RemoteAppResourceProxy.getInstance().logAction(9,
          String.valueOf(jobId + "/" + taskId),null);
    }
    catch (SQLException ex)
    {
      try
      {
        db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    catch (RemoteException rex)
    {
      RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(rex);
    }
    catch (ContainerException ex)
    {
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    finally
    {
      if (db != null)
        db.close();
    }
  }

  /**
   * Defaults to refreshing the job server after the update.
   */
  public void updateTaskBeanTX(TaskModelW model) throws ServerTxException
  {
    updateTaskBeanTX(model,true);
  }

  public void updateTaskBeanTX(TaskModelW model,boolean refreshJobServer) throws ServerTxException
  {
    DbConnection db = null;
    try
    {
      db = RemoteAppResourceProxy.getInstance().getDbConnection();
      TaskUpdate u = new TaskUpdate(db, model);
      db.getJdbcConnection().setAutoCommit(false);
      u.execute();
      EJServerInf i = null;
      if (refreshJobServer)
        i = RemoteAppResourceProxy.getInstance().getEJServerInf();
      db.getJdbcConnection().commit();
      // Unlike create and delete, an update reloads only the one task named by the model's job id
      // and task id.
      if (refreshJobServer)
        i.reloadTask(model.getJobId(), model.getId());
      // Action code 10, with the same "jobId/taskId" subject form.
      RemoteAppResourceProxy.getInstance().logAction(
          10,
          String.valueOf(model.getJobId() + "/" + model.getId()),null);
    }
    catch (SQLException ex)
    {
      try
      {
        db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    catch (RemoteException rex)
    {
      RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(rex);
    }
    catch (ContainerException ex)
    {
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    finally
    {
      if (db != null)
        db.close();
    }
  }

  /**
   * Writes the same TaskUpdate as updateTaskBeanTX but never contacts the job server, and only
   * SQLException is caught. The log entry uses code 47 with the job id and a message naming the
   * task id.
   */
  public void updateAppTaskBeanTX(TaskModelW model) throws ServerTxException
  {
    DbConnection db = null;
    try
    {
      db = RemoteAppResourceProxy.getInstance().getDbConnection();
      TaskUpdate u = new TaskUpdate(db, model);
      db.getJdbcConnection().setAutoCommit(false);
      u.execute();
      db.getJdbcConnection().commit();
      RemoteAppResourceProxy.getInstance().logAction(
          47,
          String.valueOf(model.getJobId()), "edit weblet id=" + model.getId());
    }
    catch (SQLException ex)
    {
      try
      {
        db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    finally
    {
      if (db != null)
        db.close();
    }
  }

  public boolean moveTaskBeanInputBeanTX(long jobTreeId, long taskId, Object annotatedJavaBeanObj,
      Calendar calEpochBegin, Calendar calEpochEnd) throws ServerTxException
  {
    try
    {
      // Returns false without writing when neither the begin nor the end epoch lies in the future;
      // each comparison takes a fresh current time. For example, begin yesterday with end tomorrow
      // passes, and begin and end both yesterday return false.
      if (!calEpochBegin.after(Calendar.getInstance()) && !calEpochEnd.after(Calendar.getInstance()))
      {
        return false;
      }
      // BlobUtil decides whether the move happened; a false result returns early with no reload
      // and no log entry.
      if (!BlobUtil.moveJavaBean(jobTreeId, taskId, annotatedJavaBeanObj, calEpochBegin, calEpochEnd))
        return false;

      // Only after a successful move is the single task reloaded and action code 11 logged.
      RemoteAppResourceProxy.getInstance().getEJServerInf().reloadTask(jobTreeId, taskId);
      RemoteAppResourceProxy.getInstance().logAction(11,
          String.valueOf(jobTreeId), "Move epoch date for Tasklet id" + taskId);

      return true;
    }
    catch (RemoteException rex)
    {
      RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
      throw new ServerTxException(rex);
    }
    catch (ContainerException ex)
    {
      throw new ServerTxException(ex);
    }
    catch (Exception ex)
    {
      // Any other exception, including checked errors from BlobUtil, is wrapped so callers handle
      // a single exception type.
      throw new ServerTxException(ex);
    }
  }

  public void updateTaskBeanInputBeanTX(long jobTreeId, long taskId, Object annotatedJavaBeanObj,
      Calendar calEpochBegin) throws ServerTxException
  {
    // Defaults the flag to 2, which equals SERVER_READ, so this overload always reloads the task.
    updateTaskBeanInputBeanTX(jobTreeId, taskId, annotatedJavaBeanObj,calEpochBegin,2);
  }
  public void updateTaskBeanInputBeanTX(long jobTreeId, long taskId, Object annotatedJavaBeanObj,
      Calendar calEpochBegin,int flag) throws ServerTxException
  {
    try
    {
      // No date check is made here, unlike the create methods, so an epoch at or before now is
      // also written.
      BlobUtil.updateJavaBean(jobTreeId, taskId, annotatedJavaBeanObj, calEpochBegin);
      EJServerInf i = null;
      // Only SERVER_READ triggers a reload; any other flag, such as DB_READ_ONLY, writes the blob
      // and logs without contacting the job server.
      if (flag == SERVER_READ)
      {
        i = RemoteAppResourceProxy.getInstance().getEJServerInf();
        i.reloadTask(jobTreeId, taskId);
      }
      RemoteAppResourceProxy.getInstance().logAction(11,
          String.valueOf(jobTreeId), "Update Tasklet epoch date id=" + taskId);
    }
    catch (RemoteException rex)
    {
      RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
      throw new ServerTxException(rex);
    }
    catch (ContainerException ex)
    {
      throw new ServerTxException(ex);
    }
    catch (Exception ex)
    {
      throw new ServerTxException(ex);
    }
  }

  public boolean createTaskBeanInputBeanFromCacheTX(long jobTreeId, long taskId, String cacheKey,
      Calendar calEpochBegin) throws ServerTxException
  {
    try
    {
      // The cached bean is read from the HTTP session of the request that UserThreadLocal holds
      // for the current thread; a missing attribute fails the call.
      Object o = UserThreadLocal.getRequest().getSession().getAttribute(TB_INPUTBEAN_CACHE);
      if (o == null)
      {
        throw new ServerTxException("Cached input JavaBean not found");
      }
      else if (o instanceof String)
      {
        // A String value is XStream JSON text. It is decoded with the class loader of the module
        // named by cacheKey so the module's own bean classes resolve, and the result must
        // implement IsSerializable or the cast fails.
        TBClassloadHandler h = TBCLCache.getInstance().getHandler(cacheKey);
        ClassLoader cl = h.getClazzLoader();
        o = (IsSerializable) XStreamManager.getInstance().getJSONXStream(cl).fromXML((String) o);
      }
      // The epoch check comes after decoding, so a begin date that is not strictly after now
      // returns false even though the cached text was parsed.
      if (!calEpochBegin.after(Calendar.getInstance()))
      {
        return false;
      }
      // A non-String attribute value is stored as it is, and the session attribute is left in
      // place after use.
      BlobUtil.updateJavaBean(jobTreeId, taskId, o, calEpochBegin);
      RemoteAppResourceProxy.getInstance().getEJServerInf().reloadTask(jobTreeId, taskId);
      RemoteAppResourceProxy.getInstance().logAction(11,
          String.valueOf(jobTreeId), "Create Tasklet at given epoch for id=" + taskId);
      return true;
    }
    catch (RemoteException rex)
    {
      RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
      throw new ServerTxException(rex);
    }
    catch (ContainerException ex)
    {
      throw new ServerTxException(ex);
    }
    catch (Exception ex)
    {
      throw new ServerTxException(ex);
    }
  }

  public boolean createTaskBeanInputBeanTX(long jobTreeId, long taskId, Object annotatedJavaBeanObj,
      Calendar calEpochBegin) throws ServerTxException
  {
    try
    {
      // The begin epoch must be strictly in the future; a past or current time returns false
      // without writing anything.
      if (!calEpochBegin.after(Calendar.getInstance()))
      {
        return false;
      }
      BlobUtil.updateJavaBean(jobTreeId, taskId, annotatedJavaBeanObj, calEpochBegin);
      RemoteAppResourceProxy.getInstance().getEJServerInf().reloadTask(jobTreeId, taskId);
      RemoteAppResourceProxy.getInstance().logAction(11,
          String.valueOf(jobTreeId), "Create Tasklet at given epoch for id=" + taskId);
      return true;
    }
    catch (RemoteException rex)
    {
      RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
      throw new ServerTxException(rex);
    }
    catch (ContainerException ex)
    {
      throw new ServerTxException(ex);
    }
    catch (Exception ex)
    {
      throw new ServerTxException(ex);
    }
  }

  public boolean deleteTaskBeanInputBeanTX(long jobTreeId, long taskId, Calendar calEpochBegin)
      throws ServerTxException
  {
    try
    {
      // A false answer from BlobUtil skips the reload and the log entry and is returned to the
      // caller.
      if (!BlobUtil.deleteJavaBeanEpoch(jobTreeId, taskId, calEpochBegin))
      {
        return false;
      }
      RemoteAppResourceProxy.getInstance().getEJServerInf().reloadTask(jobTreeId, taskId);
      RemoteAppResourceProxy.getInstance().logAction(11,
          String.valueOf(jobTreeId), "Delete Tasklet epoch id=" + taskId);
      return true;
    }
    catch (RemoteException rex)
    {
      RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
      throw new ServerTxException(rex);
    }
    catch (ContainerException ex)
    {
      throw new ServerTxException(ex);
    }
    catch (Exception ex)
    {
      throw new ServerTxException(ex);
    }
  }

  public Object readOutputJavaBean(long iJobId, long jtaskId, long jproperty, String eff)
      throws ServerTxException
  {
    try
    {
      // Thin read wrapper: no connection is opened here, and any exception from BlobUtil becomes a
      // ServerTxException.
      return BlobUtil.readOutputJavaBean(iJobId, jtaskId, jproperty, eff);
    }
    catch (Exception ex)
    {
      throw new ServerTxException(ex);
    }
  }

  public Object readInputJavaBean(long iJobId, long jtaskId, long jproperty, String eff)
      throws ServerTxException
  {
    try
    {
      return BlobUtil.readInputJavaBean(iJobId, jtaskId, jproperty, eff);
    }
    catch (Exception ex)
    {
      throw new ServerTxException(ex);
    }

  }

  public void saveEpochSnapshotList(java.util.List list, long jobId, long taskId)
      throws ServerTxException
  {
    try
    {
      // Only IOException is caught, so unchecked errors from BlobUtil pass through unchanged.
      BlobUtil.writeSnapShotOfEpochs(list, jobId, taskId);
    }
    catch (IOException ex)
    {
      throw new ServerTxException(ex);
    }
  }

  public Object readInputBean(long iJobId, long jtaskId, String key, String beanClassInternal,
      Calendar calSnapShot) throws ServerTxException
  {
    try
    {
      // The key, internal bean class name and snapshot time go straight to BlobUtil.
      return BlobUtil.readJavaBean(iJobId, jtaskId, key, beanClassInternal, calSnapShot);
    }
    catch (Exception ex)
    {
      throw new ServerTxException(ex);
    }
  }

  public TaskModelRO getTaskModel(long taskId, long jobTreeId, boolean flagBasic)
      throws ServerTxException
  {
    DbConnection db = null;
    try
    {
      db = RemoteAppResourceProxy.getInstance().getDbConnection();
      // flagBasic picks TaskFactory.getTaskBasic; otherwise getTask loads the full model with its
      // boolean argument fixed at false.
      if (flagBasic)
      {
        return TaskFactory.getTaskBasic(db, taskId, jobTreeId);
      }
      else
      {
        return TaskFactory.getTask(db, taskId, jobTreeId, false);
      }
    }
    catch (SQLException ex)
    {
      throw new ServerTxException(ex);
    }
    finally
    {
      if (db != null)
        db.close();
    }
  }

  public Set getMuleEndpointsAsSet(long taskId, long jobTreeId) throws ServerTxException
  {
    DbConnection db = null;
    try
    {
      db = RemoteAppResourceProxy.getInstance().getDbConnection();
      TaskModelRO rotask = TaskFactory.getTaskBasic(db, taskId, jobTreeId);
      Set result = new HashSet();
      String endpoints = rotask.getMuleEndpoints();
      // A null or blank endpoint string yields an empty set rather than null.
      if (endpoints == null || endpoints.trim().length() == 0)
        return result;

      // endpoints are separated by spaces
      StringTokenizer st = new StringTokenizer(endpoints.trim()," ");
      // StringTokenizer skips runs of spaces and the set drops repeats, so "a  b a" becomes {a,
      // b}. Tabs are not treated as separators.
      while (st.hasMoreTokens())
      {
        String str = st.nextToken();
        result.add(str);
      }
      return result;
    }
    catch (SQLException ex)
    {
      throw new ServerTxException(ex);
    }
    finally
    {
      if (db != null)
        db.close();
    }
  }

  public TaskModelRO getTaskModel(long taskId, long jobTreeId, boolean flagBasic, Calendar calDate)
      throws ServerTxException
  {
    DbConnection db = null;
    try
    {
      db = RemoteAppResourceProxy.getInstance().getDbConnection();
      // calDate is used only for the full model; the basic model is the same as in the
      // three-argument overload.
      if (flagBasic)
      {
        return TaskFactory.getTaskBasic(db, taskId, jobTreeId);
      }
      else
      {
        return TaskFactory.getTask(db, taskId, jobTreeId, false, calDate);
      }
    }
    catch (SQLException ex)
    {
      throw new ServerTxException(ex);
    }
    finally
    {
      if (db != null)
        db.close();
    }
  }

  public List<String> getTaskBeanJarDirs(SFB_TYPE sfbx) throws ServerTxException
  {
    // Each subdirectory of the task bean repository that contains META-INF/MANIFEST.MF is reported
    // as "dirName -- moduleName" and filtered by sfbx. Plain files and directories without a
    // manifest are skipped.
    List toret = new ArrayList();
    File taskBeanRepo = EJobServerProxy.getInstance().getTaskBeanRepositoryDir();
    File[] ff = taskBeanRepo.listFiles();
    TBClassloadHandler h = null;

    for (int i = 0; i < ff.length; i++)
    {
      if (ff[i].isDirectory())
      {
        File x = new File(ff[i], "META-INF" + ResourceFactory.FILESEP + "MANIFEST.MF");
        if (x.exists())
        {
          String taskletCanonicalName = null;
          String moduleName = null;
          String guiCanonicalName = null;
          try
          {

            // getHandler loads the module through TBCLCache as a side effect of listing, and one
            // module that fails to load aborts the whole listing.
            h = TBCLCache.getInstance().getHandler(ff[i].getName()); // loads the module into memory
            taskletCanonicalName = h.getServicesClass();
            guiCanonicalName = h.getCustomizerClass();
            moduleName = h.getName();
            h.getVersion();
          }
          catch (TBClassloadException ex)
          {
            throw new ServerTxException(ex);
          }
          // Example: a module with a blank services class and customizer x.Gui appears for BOTH
          // and APPLET but not TASKLET, while one with both classes set appears for BOTH and
          // TASKLET only.
          if (sfbx == SFB_TYPE.BOTH)
          {
            toret.add(ff[i].getName() + " -- " + moduleName);
          }
          else if (sfbx == SFB_TYPE.TASKLET)
          {
            if (taskletCanonicalName != null && taskletCanonicalName.trim().length() > 0)
            {
              toret.add(ff[i].getName() + " -- " + moduleName);
            }
          }
          else
          { // APPLET
            if ((taskletCanonicalName == null || taskletCanonicalName.trim().length() == 0)
                && (guiCanonicalName != null && guiCanonicalName.trim().length() > 0))
            {
              toret.add(ff[i].getName() + " -- " + moduleName);
            }
          }
        }
      }
    }
    return toret;
  }

  public List getTaskInputBeanEpochs(long jid, long taskId) throws ServerTxException
  {
    try
    {
      return BlobUtil.getSnapShotOfEpochs(jid, taskId);
    }
    catch (IOException ex)
    {
      throw new ServerTxException(ex);
    }

  }

  public Calendar getTaskBeanCurrentEpochCalendar(long taskId, long jobTreeId, Calendar basis)
  {
    EpochWrapper ew = new EpochWrapper();
    // parseEpochHistory fills the wrapper instead of returning a value; the method returns its
    // calEff field and does not convert errors.
    BlobUtil.parseEpochHistory(taskId, jobTreeId, basis, ew);
    return ew.calEff;
  }

  public ArrayList getAllTaskModel(long jobTreeId, boolean flagBasic) throws ServerTxException
  {

    DbConnection db = null;
    try
    {
      db = RemoteAppResourceProxy.getInstance().getDbConnection();
      if (flagBasic)
      {
        return TaskFactory.getAllTasksBasic(db, jobTreeId);
      }
      else
      {
        return TaskFactory.getAllTasks(db, jobTreeId, false);
      }
    }
    catch (SQLException ex)
    {
      throw new ServerTxException(ex);
    }
    finally
    {
      if (db != null)
        db.close();
    }
  }

  public OpData getOpData(long taskId, long jobTreeId) throws ServerTxException
  {
    DbConnection db = null;
    try
    {
      db = RemoteAppResourceProxy.getInstance().getDbConnection();
      // The full OpData is always loaded, with TaskFactory's boolean argument fixed at false.
      return TaskFactory.getOpData(db, taskId, jobTreeId, false);
    }
    catch (SQLException ex)
    {
      throw new ServerTxException(ex);
    }
    finally
    {
      if (db != null)
        db.close();
    }
  }

  public void changeInputFromTypeTX(long jid, long taskid, int i) throws ServerTxException
  {
    DbConnection db = null;
    try
    {
      db = RemoteAppResourceProxy.getInstance().getDbConnection();
      // Changes how the task takes its input, then reloads the single task and logs action code
      // 12. The input and property mapping edits below use the same code.
      TaskInputTypeUpdate tit = new TaskInputTypeUpdate(db, jid, taskid, i);
      db.getJdbcConnection().setAutoCommit(false);
      tit.execute();
      EJServerInf server = RemoteAppResourceProxy.getInstance().getEJServerInf();
      db.getJdbcConnection().commit();
      server.reloadTask(jid, taskid);
      RemoteAppResourceProxy.getInstance().logAction(12,
          String.valueOf(jid + "/" + taskid), null);
    }
    catch (SQLException ex)
    {
      try
      {
        db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    catch (RemoteException rex)
    {
      RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(rex);
    }
    catch (ContainerException ex)
    {
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    finally
    {
      if (db != null)
        db.close();
    }
  }

  public void addInputFromBeanTX(long jid, long taskid, ArrayList a) throws ServerTxException
  {
    DbConnection db = null;
    try
    {
      db = RemoteAppResourceProxy.getInstance().getDbConnection();
      // The true flag makes TaskOutBeanUpdate add the listed entries; rmvInputFromBeanTX passes
      // false with the same kind of list.
      TaskOutBeanUpdate fo = new TaskOutBeanUpdate(db, jid, taskid, true, a);
      db.getJdbcConnection().setAutoCommit(false);
      fo.execute();
      EJServerInf server = RemoteAppResourceProxy.getInstance().getEJServerInf();
      db.getJdbcConnection().commit();
      server.reloadTask(jid, taskid);
      RemoteAppResourceProxy.getInstance().logAction(12,
          String.valueOf(jid + "/" + taskid), null);
    }
    catch (SQLException ex)
    {
      try
      {
        db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    catch (RemoteException rex)
    {
      RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(rex);
    }
    catch (ContainerException ex)
    {
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    finally
    {
      if (db != null)
        db.close();
    }
  }

  public void rmvInputFromBeanTX(long jid, long taskid, ArrayList a) throws ServerTxException
  {
    DbConnection db = null;
    try
    {
      db = RemoteAppResourceProxy.getInstance().getDbConnection();
      TaskOutBeanUpdate fo = new TaskOutBeanUpdate(db, jid, taskid, false, a);
      db.getJdbcConnection().setAutoCommit(false);
      fo.execute();
      EJServerInf server = RemoteAppResourceProxy.getInstance().getEJServerInf();
      db.getJdbcConnection().commit();
      server.reloadTask(jid, taskid);
      RemoteAppResourceProxy.getInstance().logAction(12,
          String.valueOf(jid + "/" + taskid), null);
    }
    catch (SQLException ex)
    {
      try
      {
        db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    catch (RemoteException rex)
    {
      RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(rex);
    }
    catch (ContainerException ex)
    {
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    finally
    {
      if (db != null)
        db.close();
    }
  }

  public void changeInputMapPropTypeTX(long jid, long taskid, long prop, int type)
      throws ServerTxException
  {
    DbConnection db = null;
    try
    {
      db = RemoteAppResourceProxy.getInstance().getDbConnection();
      // Sets the type of one property mapping, identified by prop, for the task.
      TaskOpRelUpdate fo = new TaskOpRelUpdate(db, jid, taskid, prop, type);
      db.getJdbcConnection().setAutoCommit(false);
      fo.execute();
      EJServerInf server = RemoteAppResourceProxy.getInstance().getEJServerInf();
      db.getJdbcConnection().commit();
      server.reloadTask(jid, taskid);
      RemoteAppResourceProxy.getInstance().logAction(12,
          String.valueOf(jid + "/" + taskid), null);
    }
    catch (SQLException ex)
    {
      try
      {
        db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    catch (RemoteException rex)
    {
      RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(rex);
    }
    catch (ContainerException ex)
    {
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    finally
    {
      if (db != null)
        db.close();
    }
  }

  public void loadTaskIOMapping(long jobTreeId, Map oldToNewIDMapping, List allTaskIOs,
      List allTaskIOMapping) throws ServerTxException, TaskletIORemapException
  {
      DbConnection db = null;
      try
      {
          // Each raw model has its task ids rewritten through oldToNewIDMapping before insertion,
          // all in one transaction. The job server is not reloaded and no action is logged.
          db = RemoteAppResourceProxy.getInstance().getDbConnection();
          db.getJdbcConnection().setAutoCommit(false);
          
          RawTaskIOModel model;
          // Every IO row is inserted before any mapping row. Elements must be RawTaskIOModel, or
          // the cast throws outside the SQL catch.
          for (Object o : allTaskIOs)
          {
              model = (RawTaskIOModel)o;
              // A TaskletIORemapException from remapping passes to the caller. Only an
              // SQLException triggers the explicit rollback, and the connection is closed in
              // either case.
              model.remapTaskIDs(oldToNewIDMapping);
              TaskIOCreator tio = new TaskIOCreator(db,jobTreeId,model);
              tio.execute();
          }
          
          RawTaskIOMappingModel mappingModel;
          for (Object o : allTaskIOMapping)
          {
              mappingModel = (RawTaskIOMappingModel)o;
              mappingModel.remapTaskIDs(oldToNewIDMapping);
              TaskIOMappingCreator tioc = new TaskIOMappingCreator(db,jobTreeId,mappingModel);
              tioc.execute();
          }
          
          db.getJdbcConnection().commit();
      }
      catch (SQLException ex)
      {
          try
          {
              db.getJdbcConnection().rollback();
          }
          catch (SQLException sqle)
          {
              SysLog.getInstance().logError(sqle);
          }
          throw new ServerTxException(ex);
      }
      finally
      {
          if (db != null)
              db.close();
      }

  }
  
  public void addInputMapPropsTX(long jid, long taskid, long cookiekey, List stagenames,
      List proptransform) throws ServerTxException
  {
    DbConnection db = null;
    try
    {
      db = RemoteAppResourceProxy.getInstance().getDbConnection();
      // Adds property mappings keyed by cookiekey; stagenames and proptransform are handed to
      // TaskPropAddUpdate as given, and the remove and refresh variants below take the same
      // arguments.
      TaskPropAddUpdate fo = new TaskPropAddUpdate(db, jid, taskid, cookiekey, stagenames,
          proptransform);
      db.getJdbcConnection().setAutoCommit(false);
      fo.execute();
      EJServerInf server = RemoteAppResourceProxy.getInstance().getEJServerInf();
      db.getJdbcConnection().commit();
      server.reloadTask(jid, taskid);
      RemoteAppResourceProxy.getInstance().logAction(12,
          String.valueOf(jid + "/" + taskid), null);
    }
    catch (SQLException ex)
    {
      try
      {
        db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    catch (RemoteException rex)
    {
      RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(rex);
    }
    catch (ContainerException ex)
    {
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    finally
    {
      if (db != null)
        db.close();
    }
  }

  public void rmvInputMapPropsTX(long jid, long taskid, long cookiekey, List stagenames,
      List proptransform) throws ServerTxException
  {
    DbConnection db = null;
    try
    {
      db = RemoteAppResourceProxy.getInstance().getDbConnection();
      TaskPropRmvUpdate fo = new TaskPropRmvUpdate(db, jid, taskid, cookiekey, stagenames,
          proptransform);
      db.getJdbcConnection().setAutoCommit(false);
      fo.execute();
      EJServerInf server = RemoteAppResourceProxy.getInstance().getEJServerInf();
      db.getJdbcConnection().commit();
      server.reloadTask(jid, taskid);
      RemoteAppResourceProxy.getInstance().logAction(12,
          String.valueOf(jid + "/" + taskid), null);
    }
    catch (SQLException ex)
    {
      try
      {
        db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    catch (RemoteException rex)
    {
      RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(rex);
    }
    catch (ContainerException ex)
    {
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    finally
    {
      if (db != null)
        db.close();
    }
  }

  public void refreshInputMapPropsTX(long jid, long taskid, long cookiekey, List stagenames,
      List proptransform) throws ServerTxException
  {
    DbConnection db = null;
    try
    {
      db = RemoteAppResourceProxy.getInstance().getDbConnection();
      TaskPropRefreshUpdate fo = new TaskPropRefreshUpdate(db, jid, taskid, cookiekey, stagenames,
          proptransform);
      db.getJdbcConnection().setAutoCommit(false);
      fo.execute();
      EJServerInf server = RemoteAppResourceProxy.getInstance().getEJServerInf();
      db.getJdbcConnection().commit();
      server.reloadTask(jid, taskid);
      RemoteAppResourceProxy.getInstance().logAction(12,
          String.valueOf(jid + "/" + taskid), null);
    }
    catch (SQLException ex)
    {
      try
      {
        db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    catch (RemoteException rex)
    {
      RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(rex);
    }
    catch (ContainerException ex)
    {
      try
      {
        if (db != null)
          db.getJdbcConnection().rollback();
      }
      catch (SQLException sqle)
      {
        SysLog.getInstance().logError(sqle);
      }
      throw new ServerTxException(ex);
    }
    finally
    {
      if (db != null)
        db.close();
    }
  }

  public static boolean isStandardTypeMatch(Class source, Class target)
  {
    // Arrays are compared by component type. A source array needs a target array, but a scalar
    // source may match an array target: int against long[] compares int with long and succeeds by
    // widening, while int[] against long fails at once.
    if (source.isArray() && !target.isArray())
      return false;
    if (source.isArray())
      source = source.getComponentType();
    if (target.isArray())
      target = target.getComponentType();

    if (checkCoreRules(source, target))
    {
      return true;
    }
    return false;
  }

  public static boolean isExtendedTypeMatch(Class source, Class target)
  {
    if (source.isArray() && !target.isArray())
      return false;
    if (source.isArray())
      source = source.getComponentType();
    if (target.isArray())
      target = target.getComponentType();

    // Any source, after array unwrapping, matches a String or StringBuffer target; double against
    // String is true here but false in isStandardTypeMatch.
    if (target == STRING || target == STRINGBUFFER)
    {
      return true;
    }
    if (checkCoreRules(source, target))
    {
      return true;
    }
    return false;
  }

  private static boolean checkCoreRules(Class source, Class target)
  {
    // Reference rule: true when target is the same class as source or a subtype of it, e.g. source
    // Number with target Integer, but not source Integer with target Number. For primitives it
    // holds only for the identical type.
    if (source.isAssignableFrom(target))
    {
      return true;
    }
    // Widening is checked from source to target only, so int to double is true and double to int
    // false. char and boolean have no entries, so they match only themselves.
    if (source.isPrimitive() && target.isPrimitive())
    {
      // widening primitive conversions
      if (source == byte.class)
      {
        if (target == short.class)
          return true;
        if (target == int.class)
          return true;
        if (target == long.class)
          return true;
        if (target == float.class)
          return true;
        if (target == double.class)
          return true;
      }
      else if (source == short.class)
      {
        if (target == int.class)
          return true;
        if (target == long.class)
          return true;
        if (target == float.class)
          return true;
        if (target == double.class)
          return true;
      }
      else if (source == int.class)
      {
        if (target == long.class)
          return true;
        if (target == float.class)
          return true;
        if (target == double.class)
          return true;
      }
      else if (source == long.class)
      {
        if (target == float.class)
          return true;
        if (target == double.class)
          return true;
      }
      else if (source == float.class)
      {
        if (target == double.class)
          return true;
      }
    }
    else if ((source.isPrimitive() && !target.isPrimitive())
        || (!source.isPrimitive() && target.isPrimitive()))
    {
      // primitive paired with its wrapper class
      Class primitive = target;
      Class wrapper = source;
      // Whichever side is primitive, the other must be exactly its wrapper. The pairing works in
      // both directions, so int matches Integer as source or target but never Long.
      if (source.isPrimitive())
      {
        primitive = source;
        wrapper = target;
      }
      if (primitive == byte.class && wrapper == BYTE)
      {
        return true;
      }
      if (primitive == short.class && wrapper == SHORT)
      {
        return true;
      }
      if (primitive == int.class && wrapper == INT)
      {
        return true;
      }
      if (primitive == long.class && wrapper == LONG)
      {
        return true;
      }
      if (primitive == float.class && wrapper == FLOAT)
      {
        return true;
      }
      if (primitive == double.class && wrapper == DOUBLE)
      {
        return true;
      }
    }
    // Everything else is rejected, including wrapper-to-wrapper widening such as Integer to Long.
    return false;
  }

  // ==========================================================================
  // ============== utility methods

  public void reloadTaskBeanRepository()
  {
    reloadTaskBeanRepository(null);
  }

  private void reloadTaskBeanRepository(String sfbName)
  {
    // Redeploys module archives. Each .sfb is unzipped into a unique staging directory under
    // nortera/tmp-far and renamed to nortera/<name>. On success the archive becomes <name>.sfb.bkp
    // and the module's www folder moves into the jobserver www-gwt area.
    ResourceFactory f = ResourceFactory.getInstance();
    File taskBeanRepo = new File(f.getRootPath() + ResourceFactory.FILESEP + "nortera");
    File[] ff = null;
    if (sfbName == null)
    {
      // A null name means every *.sfb in nortera; the method returns at once when there are none.
      ff = taskBeanRepo.listFiles(sfbFileFilter);
      if (ff.length == 0)
        return;
    }
    else
    {
      // A named reload looks only for nortera/<name>.sfb and returns quietly when that file is
      // absent.
      File f2 = new File(f.getRootPath() + ResourceFactory.FILESEP + "nortera"
          + ResourceFactory.FILESEP + sfbName + ".sfb");
      if (!f2.exists())
        return;
      ff = new File[1];
      ff[0] = f2;
    }

    // proceed to create a random temporary staging area
    File repoParent = new File(taskBeanRepo, "tmp-far");
    if (!repoParent.exists())
    {
      repoParent.mkdirs();
    }

    String resourceName = null;
    DbConnection db = null;
    ServerAccess a = new ServerAccess();
    try
    {
      if (db == null)
      {
        // When database locking is allowed, a read-only lock is taken and the archive list is
        // rebuilt from every .sfb present, so a named reload then also redeploys any other pending
        // archive. If the lock fails, the error is only logged and the earlier list is used
        // without a lock.
        if (ResourceFactory.getInstance().isDBLockingAllowed())
        {
          try
          {
            db = a.setDatabaseLock(TaskBeanAccess.DB_READ_ONLY);
            ff = taskBeanRepo.listFiles(sfbFileFilter);
            if (ff.length == 0)
              return;
          }
          catch (ServerTxException se)
          {
            SysLog.getInstance().logError(se);
          }
        }
      }
      for (int i = 0; i < ff.length; i++)
      {
        resourceName = ff[i].getName();
        // The trailing .sfb is stripped to get the module name, e.g. report.sfb gives report.
        resourceName = resourceName.replaceAll("\\.sfb$", "");
        // nanoTime plus the bits of a random double keep staging names distinct between runs, so
        // an earlier unzip left in tmp-far is never reused.
        File repoStagingArea = new File(repoParent, resourceName + "-"
            + String.valueOf(System.nanoTime()) + "-"
            + String.valueOf(Double.doubleToLongBits(Math.random())));

        // proceed to unzip to staging directory
        File targetDir = new File(taskBeanRepo, resourceName);
        // The old unpacked module is removed first so the rename from staging has a free target.
        if (targetDir.exists())
          DirectoryUtil.deleteDirList(targetDir);

        // need to clear out existing applet directory
        File www = new File(f.getRootPath() + ResourceFactory.FILESEP + "sys"
            + ResourceFactory.FILESEP + "app" + ResourceFactory.FILESEP + "webapps"
            + ResourceFactory.FILESEP + "jobserver" + ResourceFactory.FILESEP + "www-gwt"
            + ResourceFactory.FILESEP + resourceName);
        // Clearing with flagDeleteSfb false keeps the archive being deployed but removes its .bkp,
        // the www-gwt directory and the cached class-loading handler.
        if (www.exists())
        {
          // need to clear out old applets
          deleteTaskbeanInRepoRaw(resourceName, false);
        }
        // end applet cleanup
        Expander univ = new Expander();
        ff[i].setLastModified(System.currentTimeMillis());
        univ.setSrc(ff[i]);
        File tmp = new File(repoParent, repoStagingArea.getName());
        univ.setDest(tmp);
        univ.setOverwrite(false);
        univ.execute();

        // Only a successful rename continues; otherwise the staged copy stays in tmp-far and the
        // archive keeps its .sfb name.
        if (tmp.renameTo(targetDir)) // if staging is successful
        {
          File x53 = new File(targetDir, "META-INF" + ResourceFactory.FILESEP + "MANIFEST.MF"); // force
                                                                                             // recheck
          if (x53.exists())
          {
            x53.setLastModified(System.currentTimeMillis());
          }
          // move the file to indicate success
          File dst = new File(taskBeanRepo, resourceName + ".sfb" + ".bkp");
          // An existing backup is deleted first. If that fails, the archive is not renamed and the
          // www folder is not moved, so the .sfb remains for a later reload.
          if (!dst.exists() || dst.delete())
          {
            ff[i].renameTo(dst);
            File appletGUI = new File(targetDir, "www");
            if (appletGUI.exists())
            {
              // ...create applet GUI area
              if (www.exists())
              {
                DirectoryUtil.deleteDirList(www);
              }
              www.mkdirs();
              File appletDest = new File(www, "www");
              appletGUI.renameTo(appletDest);
            }
          }
        }
      }
    }
    finally
    {
      // The lock is released only when setDatabaseLock returned a connection, and a release
      // failure is logged, not thrown.
      if (db != null)
      {
        try
        {
          a.releaseDatabaseLock(db);
        }
        catch (ServerTxException se)
        {
          SysLog.getInstance().logError(se);
        }
      }
    }
  }

  FilenameFilter sfbFileFilter = new FilenameFilter()
  {
    public boolean accept(File dir, String name)
    {
      // Matches names ending in .sfb, case-sensitively. Deployed archives renamed to .sfb.bkp no
      // longer match, so they are not picked up again.
      if (name.endsWith(".sfb"))
        return true;
      return false;
    }
  };

  public void uploadMAR(String sfbName, InputStream sfbIS) throws FileNotFoundException,
      IOException
  {
    FileOutputStream fos = null;
    // The upload target is nortera/<sfbName> with the name used as given; no suffix is added.
    File toret = new File(ResourceFactory.getInstance().getRootPath() + ResourceFactory.FILESEP
        + "nortera" + ResourceFactory.FILESEP + sfbName);
    File norteraDir = new File(ResourceFactory.getInstance().getRootPath()
        + ResourceFactory.FILESEP + "nortera");
    // Rejects names that resolve outside nortera, e.g. "../x.sfb", before anything is deleted or
    // written.
    if (!isWithinDir(norteraDir, toret))
    {
      throw new IOException("Invalid module file name: " + sfbName);
    }
    try
    {
      // Existing artifacts under the given name are cleared before the new archive is written.
      deleteTaskbeanInRepoRaw(sfbName, true);
      fos = new FileOutputStream(toret);

      // Copies in 500-byte chunks until read returns -1; a zero-length read writes nothing and
      // loops. The input stream is left open for the caller.
      byte[] pb = new byte[500];
      int count = 1;
      while (true)
      {
        count = sfbIS.read(pb);
        if (count == -1)
          break;
        fos.write(pb, 0, count);
      }
    }
    finally
    {
      // A close failure is ignored, while an exception from the copy still propagates from the try
      // block.
      try
      {
        if (fos != null)
          fos.close();
      }
      catch (IOException ex)
      {
      }
    }

    TaskBeanAccess b = new TaskBeanAccess();
    // The reload uses the name without .sfb, so uploading mod.sfb reloads nortera/mod.sfb, the
    // file just written. Action code 41 is then logged with the uploaded name.
    b.reloadTaskBeanRepository(sfbName.replaceAll("\\.sfb$", ""));
    RemoteAppResourceProxy.getInstance().logAction(41, sfbName, null);
  }

  public void forceRecompileMarGWT(String sfbName)
  {
    ResourceFactory f = ResourceFactory.getInstance();
    File x = new File(f.getRootPath() + ResourceFactory.FILESEP + "sys" + ResourceFactory.FILESEP
        + "app" + ResourceFactory.FILESEP + "webapps" + ResourceFactory.FILESEP + "jobserver"
        + ResourceFactory.FILESEP + "www-gwt" + ResourceFactory.FILESEP + sfbName
        + ResourceFactory.FILESEP + "www-dynamic");
    File gwtDir = new File(f.getRootPath() + ResourceFactory.FILESEP + "sys"
        + ResourceFactory.FILESEP + "app" + ResourceFactory.FILESEP + "webapps"
        + ResourceFactory.FILESEP + "jobserver" + ResourceFactory.FILESEP + "www-gwt");
    // The deletion runs only when the module directory resolves inside www-gwt and its www-dynamic
    // folder exists; action 43 is logged either way.
    if (isWithinDir(gwtDir, x.getParentFile()) && x.exists())
    {
      File target = new File(x.getParentFile(), "www-dynamic");
      if (target.exists())
        DirectoryUtil.deleteDirList(target);
    }
    RemoteAppResourceProxy.getInstance().logAction(43, sfbName, null);
  }

  public void forceAllRecompileMarGWT()
  {
    ResourceFactory f = ResourceFactory.getInstance();
    File x = new File(f.getRootPath() + ResourceFactory.FILESEP + "sys" + ResourceFactory.FILESEP
        + "app" + ResourceFactory.FILESEP + "webapps" + ResourceFactory.FILESEP + "jobserver"
        + ResourceFactory.FILESEP + "www-gwt");

    // Every entry in www-gwt is treated as a module directory, and entries without www-dynamic are
    // skipped. Action 42 is logged once at the end.
    File[] ff = x.listFiles();
    for (int i = 0; i < ff.length; i++)
    {
      File tasklet = ff[i];
      if (tasklet.exists())
      {
        File target = new File(tasklet, "www-dynamic");
        if (target.exists())
          DirectoryUtil.deleteDirList(target);
      }
    }

    RemoteAppResourceProxy.getInstance().logAction(42, null, null);
  }

  public void deleteTaskbeanInRepo(String sfbName)
  {
    // Defaults to deleting the .sfb archive as well.
    deleteTaskbeanInRepo(sfbName, true);
  }

  public void deleteTaskbeanInRepo(String sfbName, boolean flagDeleteSfb)
  {
    deleteTaskbeanInRepoRaw(sfbName, flagDeleteSfb);
    // deleteTaskbeanInRepoRaw does the work; this public form only adds the action-40 log entry.
    RemoteAppResourceProxy.getInstance().logAction(40, sfbName, null);
  }

  /**
   * Canonical paths resolve ".." and links before comparing. The trailing separator stops a
   * sibling such as nortera2/x from matching nortera. The directory itself does not count as
   * within itself, and any IOException answers false.
   */
  private static boolean isWithinDir(File dir, File file)
  {
    try
    {
      // Example: dir /r/nortera and file /r/nortera/../x.sfb give base "/r/nortera/" and canonical
      // path /r/x.sfb, so the answer is false.
      String base = dir.getCanonicalPath();
      if (!base.endsWith(File.separator))
        base = base + File.separator;
      return file.getCanonicalPath().startsWith(base);
    }
    catch (IOException ex)
    {
      return false;
    }
  }

  private void deleteTaskbeanInRepoRaw(String sfbName, boolean flagDeleteSfb)
  {
    File norteraDir = new File(ResourceFactory.getInstance().getRootPath()
        + ResourceFactory.FILESEP + "nortera");
    // Returns silently for a null name or one that resolves outside nortera.
    if (sfbName == null || !isWithinDir(norteraDir, new File(norteraDir, sfbName)))
    {
      return;
    }
    File sfbElement = null;
    // With flagDeleteSfb false only the archive itself is kept; the backup, the unpacked directory
    // and the www-gwt directory are still removed.
    if (flagDeleteSfb)
    {
      sfbElement = new File(ResourceFactory.getInstance().getRootPath() + ResourceFactory.FILESEP
          + "nortera" + ResourceFactory.FILESEP + sfbName + ".sfb");
    }
    File sfbElementRoVI = new File(ResourceFactory.getInstance().getRootPath()
        + ResourceFactory.FILESEP + "nortera" + ResourceFactory.FILESEP + sfbName);
    File backupSfb = new File(ResourceFactory.getInstance().getRootPath()
        + ResourceFactory.FILESEP + "nortera" + ResourceFactory.FILESEP + sfbName + ".sfb"
        + ".bkp");
    if (flagDeleteSfb)
    {
      if (sfbElement.exists())
      {
        sfbElement.delete();
      }
    }
    if (backupSfb.exists())
    {
      backupSfb.delete();
    }

    // if we are just redeploying a new set of jar, no need to erase, the sfb
    // file so a hot deploy won't run away...
    DirectoryUtil.deleteDirList(sfbElementRoVI);

    // need to clear out existing applet directory
    ResourceFactory f = ResourceFactory.getInstance();
    File www = new File(f.getRootPath() + ResourceFactory.FILESEP + "sys" + ResourceFactory.FILESEP
        + "app" + ResourceFactory.FILESEP + "webapps" + ResourceFactory.FILESEP + "jobserver"
        + ResourceFactory.FILESEP + "www-gwt" + ResourceFactory.FILESEP + sfbName);
    // The class-loading handler is cleared only when the www-gwt directory existed and lay inside
    // www-gwt.
    if (isWithinDir(www.getParentFile(), www) && www.exists())
    {
      DirectoryUtil.deleteDirList(www);
      TBCLCache.getInstance().clearHandler(sfbName);
    }
  }

  public TaskletStatus readTaskletStatus(long jobTreeId, long opId, long taskId) throws ServerTxException
  {
    DbConnection db = null;
    // Builds a TaskletStatus for one run of a task. Times and user exit status come from the first
    // status row LogAccess returns, and the run-level and job-level cookies come from BlobUtil.
    LogAccess logAccess = new LogAccess();
    List toret = null;
    OpStatusModel ex = null;
    try
    {
      db = RemoteAppResourceProxy.getInstance().getDbConnection();
      toret = logAccess.getTaskBeanStatusModel(opId, jobTreeId, taskId);
      // No status row for this run returns null before any cookie is read.
      if (toret.size() == 0)
        return null;
      ex = (OpStatusModel) toret.get(0);
    }
    catch (SQLException ex2)
    {
      throw new ServerTxException(ex2);
    }
    finally
    {
      if (db != null)
        db.close();
    }

    // each cookie read is retried once before giving up
    Map runLevelCookie = null;
    try
    {
      runLevelCookie = BlobUtil.readTaskletRunCookie(jobTreeId, taskId, opId);
    }
    catch (Exception ex2)
    {
      try
      {
        runLevelCookie = BlobUtil.readTaskletRunCookie(jobTreeId, taskId, opId);
      }
      catch (Exception ex3)
      {
        throw new ServerTxException(ex3);
      }
    }

    Map jobLevelCookie = null;

    try
    {
      jobLevelCookie = BlobUtil.readTaskletJobCookie(jobTreeId, taskId);
    }
    catch (Exception ex2)
    {
      try
      {
        jobLevelCookie = BlobUtil.readTaskletJobCookie(jobTreeId, taskId);
      }
      catch (Exception ex3)
      {
        throw new ServerTxException(ex3);
      }
    }

    // ex holds the status row, not an exception; its fields are combined with both cookie maps.
    return new TaskletStatusImpl(ex.dtEnter, ex.dtExit, ex.iUserExitStatus, ex.stUserExitMsg,
        runLevelCookie, jobLevelCookie);
  }

  public AppCookie readAppCookie(long jobTreeId, long taskId) throws ServerTxException
  {
    // Reads only the job-level cookie, retrying once the way readTaskletStatus does.
    Map jobLevelCookie = null;

    try
    {
      jobLevelCookie = BlobUtil.readTaskletJobCookie(jobTreeId, taskId);
    }
    catch (Exception ex2)
    {
      try
      {
        jobLevelCookie = BlobUtil.readTaskletJobCookie(jobTreeId, taskId);
      }
      catch (Exception ex3)
      {
        throw new ServerTxException(ex3);
      }
    }
    return new AppCookieImpl(jobLevelCookie);
  }

  public AppCookie saveAppCookie(long jobTreeId, long taskId, Map<String, String> changes) throws ServerTxException
  {
    // Read-modify-write of the job-level cookie. A missing cookie starts as an empty map, each
    // change is applied, and the whole map is written back and returned.
    boolean readFlag = false;
    Map jobLevelCookie = null;
    try
    {
      jobLevelCookie = BlobUtil.readTaskletJobCookie(jobTreeId, taskId);
      if (jobLevelCookie == null)
        jobLevelCookie = new HashMap();

      if (changes != null && changes.size() > 0)
      {
        // a null value removes the key from the cookie
        Object key = null;
        Object value = null;
        Iterator it = changes.keySet().iterator();
        while (it.hasNext())
        {
          key = it.next();
          value = changes.get(key);
          // Example: cookie {a=1, b=2} with changes {b=null, c=3} becomes {a=1, c=3}.
          if (value == null)
          {
            jobLevelCookie.remove(key);
          }
          else
          {
            jobLevelCookie.put(key, value);
          }
        }
      }
      // readFlag is set after the merge but before the write. The catch can then tell a read or
      // merge failure, which fails at once, from a write failure, which is retried once with the
      // same merged map.
      readFlag = true;
      BlobUtil.writeTaskletJobCookie(jobTreeId, taskId, jobLevelCookie);
    }
    catch (Exception ex2)
    {
      if (readFlag == false)
      {
        throw new TaskletFailureException("Not able to access job cookie", ex2);
      }
      else
      {
        try
        {
          BlobUtil.writeTaskletJobCookie(jobTreeId, taskId, jobLevelCookie);
        }
        catch (Exception ex3)
        {
          throw new TaskletFailureException("Not able to access job cookie", ex3);
        }
      }
    }
    return new AppCookieImpl(jobLevelCookie);
  }

}
