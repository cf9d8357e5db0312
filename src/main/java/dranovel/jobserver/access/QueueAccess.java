package dranovel.jobserver.access;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.core.flow.PersistentQueue;
import dranovel.jobserver.core.flow.StatusTable;
import dranovel.jobserver.core.flow.dba.QueueDelete;
import dranovel.jobserver.core.flow.dba.QueueEdit;
import dranovel.jobserver.core.log.SysLog;

/**
 * This class grants access to the persistent queues.
 *
 * The operations are routed to the EJServer, unless the server is not
 * running, then direct database access is used
 */
public class QueueAccess {

    /**
     * Modes for getQueuedJobsRO. Only SERVER_READ goes to the server; any other value reads the
     * database.
     */
    public static final int DB_READ =1;
    public static final int SERVER_READ =2;

    /**
     * Changes a queued job's priority through the server, or directly in the database when the
     * server call throws ServerStateException.
     */
    public int editJobPriorityTX(final long queueId, final long jobId, final int priority)
    throws ServerTxException {

        boolean done = false; //Server processing completed
        try {

            /**
             * First try to contact the EJServer.
             */
            int l_rc = RemoteAppResourceProxy.getInstance().getEJServerInf().editQueuedJobPriority(queueId, jobId, priority);

            final String title = "Priority change to " + priority;

            final String objectid = String.valueOf(queueId);
            RemoteAppResourceProxy.getInstance().logAction(35, objectid, title);

            // The action is logged before this check, so a return code of 2 is logged and then
            // reported as a failure; other codes are passed back.
            if(l_rc==2)
                throw new ServerTxException("Problem processing request");
            return l_rc;

        }
        catch(RemoteException rEx) {
            // Flag the server interface for reset before failing; a RemoteException does not fall
            // back to the database.
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(rEx);
        }
        catch(ServerStateException sEx) {
            /**
             * We have to continue doing a direct db update
             */
        }
        catch(ContainerException cEx) {
            throw new ServerTxException(cEx);
        }

       // The database path below is reached only after ServerStateException; every other server
       // outcome returns or throws.
       if(done)
           return 0;

       DbConnection dbConn = null;

        /**
         * If we got here without returning, we must have failed to get a connection to
         * the EJServer, due to its not running.  We need to do the edit directly
         * against the database.
         */
       try {
           dbConn = RemoteAppResourceProxy.getInstance().getDbConnection();

          // Autocommit is off, so the edit takes effect only at the explicit commit below.
          dbConn.getJdbcConnection().setAutoCommit(false);

          final QueueEdit qEdit = new QueueEdit(dbConn, queueId, jobId);
          qEdit.changePriority(priority);

          qEdit.execute();
          // The action is logged only after the commit, and the database path always returns 0.
          dbConn.getJdbcConnection().commit();

          final String title = "Priority change to " + priority;

          final String objectid = String.valueOf(queueId);
          RemoteAppResourceProxy.getInstance().logAction(35, objectid, title);


       } catch (SQLException e){
            throw new ServerTxException(e);
       } finally {
           if(dbConn != null)
               dbConn.close();
       }
       return 0;
    }

    /**
     * Moves a job to the top or bottom of its queue, using the same server-then-database scheme as
     * editJobPriorityTX.
     */
    public int editJobOrderTX(final long queueId, final long jobId, final boolean top)
            throws ServerTxException {
        boolean done = false; //Server processing completed
        try {
            /**
             * First: Try to contact the EJServer.
             */
            int l_rc =  RemoteAppResourceProxy.getInstance().getEJServerInf().editQueuedJobOrder(queueId, jobId, top);

            String title = null;
            if(top)
                title =  "Move to top of order";
            else title =  "Move to bottom of order";

            final String objectid = String.valueOf(queueId);
            RemoteAppResourceProxy.getInstance().logAction(35, objectid, title);
            // As with priority edits, a return code of 2 has already been logged when it is turned
            // into a failure.
            if(l_rc==2)
                throw new ServerTxException("Problem processing request");

            return l_rc;

        }
        catch(RemoteException rEx) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(rEx);
        }
        catch(ServerStateException sEx) {
             /**
             * We have to continue doing a direct db update
             */
        }
        catch(ContainerException cEx) {
            throw new ServerTxException(cEx);
        }

        if(done)
            return 0;

        DbConnection dbConn = null;

        /**
         * If we got here without returning, we must have failed to get a connection to
         * the EJServer, due to its not running.  We need to do the edit directly
         * against the database.
         */
       try {
           
          dbConn = RemoteAppResourceProxy.getInstance().getDbConnection();

          dbConn.getJdbcConnection().setAutoCommit(false);

          final QueueEdit qEdit = new QueueEdit(dbConn, queueId, jobId);

          qEdit.changeOrder(top);

          qEdit.execute();
          dbConn.getJdbcConnection().commit();

          String title = null;
          if(top)
              title =  "Move to top of order";
          else title =  "Move to bottom of order";

          final String objectid = String.valueOf(queueId);
          RemoteAppResourceProxy.getInstance().logAction(35, objectid, title);


       } catch (SQLException e){
            throw new ServerTxException(e);
       } finally {
           if(dbConn != null)
               dbConn.close();
       }

       return 0;
    }

    /**
     * Delete the specified queued job.  If jobid == -1, delete all queued jobs
     */
    public void deleteQueuedJobTX(final long queueId, final long jobId)
            throws ServerTxException {

        boolean done = false; //Server processing completed
        try {
            /**
             * First: Try to contact the EJServer.
             */
            RemoteAppResourceProxy.getInstance().getEJServerInf().deleteQueuedJob(queueId, jobId);

            // done is set only after the server call returns, so the database delete runs only
            // after ServerStateException.
            done = true;
            String title = null;
            String objectid = null;
            // For jobId -1 the logged action carries a title and no object id; for a single job it
            // carries the queue id and no title.
            if(jobId == -1) {
                title = "All queued jobs deleted";
            }
            else
                objectid = String.valueOf(queueId);

            RemoteAppResourceProxy.getInstance().logAction(34, objectid, title);

        }
        catch(RemoteException rEx) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(rEx);
        }
        catch(ServerStateException sEx) {
             /**
             * We have to continue doing a direct db update
             */
        }
        catch(ContainerException cEx) {
            throw new ServerTxException(cEx);
        }

        if(done)
            return;

        DbConnection dbConn = null;


        /**
         * If we got here, we must have failed to get a connection to the EJServer,
         * due to its not running.  We need to do the delete directly against the database.
         */
       try {
          dbConn = RemoteAppResourceProxy.getInstance().getDbConnection();

          dbConn.getJdbcConnection().setAutoCommit(false);

          QueueDelete qDel = null;
          // With queueId -1 the delete is by job id alone, and the status-table cleanup is given
          // -1 as the queue id.
          if (queueId == -1) {
              qDel = new QueueDelete(dbConn, jobId);
              final StatusTable stable = new StatusTable();

              //We need to check if this job is orphaned in the status table.
              stable.cleanUpOnQueuedDelete(
                      dbConn, jobId, -1);

          } else {
              qDel = new QueueDelete(dbConn, queueId, jobId);
              final StatusTable stable = new StatusTable();

              //We need to check if  this job is orphaned in the status table.
              stable.cleanUpOnQueuedDelete(
                      dbConn, jobId, queueId);

          }

          // The status-table cleanup and the delete share one transaction and are committed
          // together.
          qDel.execute();
          dbConn.getJdbcConnection().commit();


            String objectid = null;
            String title = null;

            if(jobId == -1) {

                title = "All queued jobs deleted";
            }
            else
                objectid = String.valueOf(queueId);

           RemoteAppResourceProxy.getInstance().logAction(34, objectid, title);

        } catch (SQLException e){
            try {
                // If the rollback itself fails, that error is only logged, so the caller sees the
                // original SQLException.
                dbConn.getJdbcConnection().rollback();
            } catch (SQLException sqlEx) {
                SysLog.getInstance().logError(sqlEx);
            }
            throw new ServerTxException(e);
        } finally {
            if(dbConn != null)
                dbConn.close();
       }


    }

    /**
     * This method returns a list of the jobs in a persistent queue.
     * A server read asks the running server; any other mode reads
     * the queue from the database.
     * @return the queued jobs
     */
    public ArrayList getQueuedJobsRO(final long queueId, final int mode)
    throws ServerTxException {
        DbConnection dbConn = null;
        ArrayList jobList = null;

        /**
         * This will read from persistence unless it is a server read.
         *
         * This will not modify anything in the db.
         */
        if(mode != SERVER_READ) {

            final PersistentQueue pq = new PersistentQueue();

            try {

                // Any mode other than SERVER_READ reads the queue from the database and changes
                // nothing.
                dbConn = RemoteAppResourceProxy.getInstance().getDbConnection();

                jobList = PersistentQueue.getQueuedJobsFromDB(dbConn, queueId);
            }catch (SQLException e){
                throw new ServerTxException(e);
            }
            finally {
                if(dbConn != null)
                    dbConn.close();
            }

       }

       else {
           try {
               jobList = RemoteAppResourceProxy.getInstance().getEJServerInf().getQueuedJobs(queueId);

           }
           catch(RemoteException rEx) {
               RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
               throw new ServerTxException(rEx);
           }
           catch(ServerStateException sEx) {
               // In server mode a ServerStateException is not answered from the database; it fails
               // the call.
               throw new ServerTxException(sEx);
           }
           catch(ContainerException cEx) {
               throw new ServerTxException(cEx);
           }
       }


        return jobList;


    }

    /**
     * Server only: ServerStateException reaches the caller, and the logged action uses a different
     * code for enabling and disabling.
     */
    public void setMasterQueueState(final boolean state)
    throws ServerTxException, ServerStateException {
        try {
            RemoteAppResourceProxy.getInstance().getEJServerInf().setMasterQueueState( state);
            if (state)
                RemoteAppResourceProxy.getInstance().logAction(38,
                        null, null);
            else
                RemoteAppResourceProxy.getInstance().logAction(36,
                        null, null);

        }
        catch (RemoteException rEx) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(rEx);

        } catch (ContainerException cEx) {
            throw new ServerTxException(cEx);
        }

    }

    /**
     * Asks the running server only, with no database fallback; ServerStateException reaches the
     * caller.
     */
    public boolean isMasterQueueEnabled()
    throws ServerTxException, ServerStateException {

        boolean enabled = false;
        try {
            enabled =  RemoteAppResourceProxy.getInstance().getEJServerInf().isMasterQueueEnabled();

        }
        catch (RemoteException rEx) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(rEx);
        } catch (ContainerException cEx) {
            throw new ServerTxException(cEx);
        }

        return enabled;
    }


}
