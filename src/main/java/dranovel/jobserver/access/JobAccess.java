/*
 * Coordinates changes to jobs and apps between the relational database and the running job server
 * reached through RemoteAppResourceProxy. Most job operations open a DbConnection with auto-commit
 * off, write the change with a dba helper such as JobUpdate, check with the server, commit, and
 * only then push the change to the server. On SQLException, RemoteException or ContainerException
 * they roll back and rethrow as ServerTxException, and a RemoteException also flags the server
 * interface for reset. App operations touch only the database. Import and export move a
 * JobExportContainer through XStream, either locally or through a Hessian proxy to another server,
 * and an action log entry is written once a step has got far enough.
 */
package dranovel.jobserver.access;

import com.caucho.hessian.client.HessianProxyFactory;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import dranovel.common.db.DbConnection;
import dranovel.jobserver.core.acl.JobGroupModel;
import dranovel.jobserver.core.flow.SchedNextDateCalcException;
import dranovel.jobserver.core.flow.WbFacade;
import dranovel.jobserver.core.flow.WbMgrInfo;
import dranovel.jobserver.core.flow.dba.BlobUtil;
import dranovel.jobserver.core.flow.dba.CustomDateModel;
import dranovel.jobserver.core.flow.dba.JobClone;
import dranovel.jobserver.core.flow.dba.JobCreator;
import dranovel.jobserver.core.flow.dba.JobDelete;
import dranovel.jobserver.core.flow.dba.JobDeleteRuntime;
import dranovel.jobserver.core.flow.dba.JobFactory;
import dranovel.jobserver.core.flow.dba.JobModelRO;
import dranovel.jobserver.core.flow.dba.JobModelRaw;
import dranovel.jobserver.core.flow.dba.JobModelW;
import dranovel.jobserver.core.flow.dba.JobUpdate;
import dranovel.jobserver.core.flow.dba.TaskFactory;
import dranovel.jobserver.core.flow.dba.TaskIOMappingReader;
import dranovel.jobserver.core.flow.dba.TaskIOReader;
import dranovel.jobserver.core.flow.dba.TaskModelRO;
import dranovel.jobserver.core.flow.dba.TaskModelW;
import dranovel.jobserver.core.log.SysLog;
import dranovel.jobserver.core.view.JobGroupPartitionNameModel;
import dranovel.jobserver.core.view.JobUtilReader;
import dranovel.jobserver.server.EJServerInf;
import dranovel.jobserver.util.FilenameCleaner;
import dranovel.jobserver.util.JobServerService;
import dranovel.jobserver.util.ResourceFactory;
import dranovel.jobserver.util.XStreamManager;
import dranovel.jobserver.wsi.JobExportInfo;
import dranovel.jobserver.wsi.RemoteJobActionException;
import dranovel.wgf.acl.UserThreadLocal;

/**
 * JobAccess manages the transactional operations on jobs and apps.
 * 
 * <p>For each transactional operation the job is updated in the relational
 * database; for jobs the change is in most cases also communicated to the
 * running server.
 */
public class JobAccess {

    /**
     * no scheduling impact, no custom dates involved
     */
    public static final int UPDATE_NO_SCHED_IMPACT_NO_DATES = 1;

    /**
     * scheduling impact, no custom dates involved
     */
    public static final int UPDATE_SCHED_IMPACT_NO_DATES = 2;

    /**
     * scheduling impact, includes read of custom dates
     */
    public static final int UPDATE_SCHED_IMPACT_WITH_DATES = 3;

    /**
     * Shared by every instance and read only through getNextFileNameID, so each download directory
     * made in this JVM gets its own number. It starts at 0, so the first id handed out is 1. It is
     * not persisted, so numbering restarts at 1 after a restart, and past Integer.MAX_VALUE the
     * int increment wraps to negative values.
     */
    private static int _iFileNameCounter = 0;

    /**
     * Locks on JobAccess.class rather than on this instance, because the counter is static and
     * callers each create their own JobAccess. Locking on the instance would let two instances
     * increment at once. The pre-increment returns the new value: the first call gives 1, the next
     * gives 2.
     */
    private int getNextFileNameID() {
        synchronized (JobAccess.class) {
            return ++_iFileNameCounter;
        }
    }
    
    /**
     * Creates a new job in the database and the server.
     * 
     * @param jobModel
     *            JobModelW with specifics of the job to be created.
     * @return the new jobid
     * @throws ServerTxException
     */
    public long createJobTX(JobModelW jobModel) throws ServerTxException {
        // Passes deployToServer as true, so the job is committed to the database and then created
        // in the running server unless the pre-commit check returns -1.
        return createJobTX(jobModel, true);
    }

    /**
     * only loads new workunit into the server, skipped when the server does
     * not answer the ping
     */
    public void loadNewJobTX(JobModelW jobModel) throws ServerTxException {
        // Gets the server interface before the ping, so a ContainerException from the lookup is
        // reported even when the server would not have answered.
        EJServerInf ejServer = null;
        
        // A ping result other than 1 returns without error and without loading the job. The job
        // then exists only in the database, and the caller cannot tell this from a successful
        // load.
        ServerAccess sa = new ServerAccess();
        try {
            ejServer = RemoteAppResourceProxy.getInstance().getEJServerInf();
            
            if ( sa.ping() != 1 ) return;

            // Sends the raw model held by the JobModelW. The import path calls this method after
            // createJobTX(model, false) and after the tasks and the task io mapping are written,
            // so the server receives a job that is already complete in the database.
            ejServer.createJob(jobModel.getModel());
            
        } catch (RemoteException re) {
            // Every RemoteException handler in this class flags the server interface for reset
            // before rethrowing, so the next operation asks the proxy for a fresh interface.
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(re);
        } catch (ContainerException ce) {
            throw new ServerTxException(ce);
        }
    }

    /**
     * 
     * @param jobModel
     *            JobModelW with specifics of the job to be created.
     * @param deployToServer
     *            true if job is to be deployed to running server
     * @return the new jobid
     * @throws ServerTxException
     */

    public long createJobTX(JobModelW jobModel, boolean deployToServer)
            throws ServerTxException {

        // Holds the id that JobCreator assigns. It is returned unchanged on both early exits after
        // the commit.
        long jobId = -1;
        DbConnection conn = null;
        // -2 is a sentinel meaning that the pre-commit step was not reached. The finally block
        // tests it so that no creation is logged when the method fails before the server was
        // asked.
        int preCommitState = -2;
        
        try {
            EJServerInf ejServer = null;
            if (deployToServer) {
                // With deployment on, the server interface is obtained before anything is written,
                // so a missing server fails the call while the database is still untouched.
                ejServer = RemoteAppResourceProxy.getInstance().getEJServerInf();
            }
            
            conn = RemoteAppResourceProxy.getInstance().getDbConnection();
            // Turning auto-commit off makes all the inserts done by JobCreator one transaction,
            // which the catch blocks can roll back as a whole.
            conn.getJdbcConnection().setAutoCommit(false);

            new JobCreator(conn, jobModel).execute();
        
            jobId = jobModel.getJobId();// this is set by JobCreator

	        if (deployToServer) {
	            // Asks the server before the commit, with -1L as the job id. A return of -1 means
	            // no server create is done after the commit.
	            preCommitState = ejServer.updateJobPreCommit(-1L);
	        } else {
	            // server not touched, -1 skips the server create below
	            preCommitState = -1;
	        }

            // The commit comes before createJob. If the server call below fails, the job stays in
            // the database, and the rollback in the catch block then has nothing left to undo.
            conn.getJdbcConnection().commit();

            // Taken when deployment is off or when the pre-commit returned -1. Example:
            // createJobTX(model, false) sets preCommitState to -1, commits, and returns the new id
            // here without calling the server.
            if (preCommitState == -1) {
                return jobId;
            }

            if (deployToServer) {
                ejServer.createJob(jobModel.getModel());
            }
            return jobId;

        } catch (SQLException se) {
            try {
                conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(se);
        } catch (RemoteException re) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();

            try {
                if (conn != null)
                    conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(re);
        } catch (ContainerException ce) {
            
            try {
                if (conn != null)
                    conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(ce);
        } finally {
            // Closing in finally covers the early returns as well as every exception path.
            if (conn != null) {
                conn.close();
            }
            
            // Logs whenever the pre-commit state was set, even if a later commit or createJob
            // threw. A work type of 2 marks an app, the same value updateAppTX forces, and it is
            // logged under a different action code from jobs.
            if (preCommitState != -2) {// failed before precommit
                if (jobModel.getModel().iWorkType == 2) {
                    RemoteAppResourceProxy.getInstance().logAction(44, String.valueOf(jobModel.getJobId()), null);
                } else {
                    RemoteAppResourceProxy.getInstance().logAction(1, String.valueOf(jobModel.getJobId()), null);
                }
            }
        }
    }

    public void retireJobTX(long jobId) throws ServerTxException
    {
        EJServerInf ejServer = null;
        DbConnection conn = null;
        // Stays -2 unless the server answers. The finally block uses it to skip logging when the
        // server was never reached or did not find the job.
        int state = -2;

        try {
            ejServer = RemoteAppResourceProxy.getInstance().getEJServerInf();
            conn = RemoteAppResourceProxy.getInstance().getDbConnection();
            conn.getJdbcConnection().setAutoCommit(false);
            
            JobModelW jobW = new JobModelW(jobId);
            // Status 2 is the stopped status, the value pauseJobTX treats as stopped, and retired
            // 2 is the value activateJobTX refuses. The job is stopped and retired in one update.
            jobW.setStatus(2);
            jobW.setRetired(2);
            
            // DB first
            new JobUpdate(conn, jobW).execute();
            
            // The database update is pending while the server stops and retires the job. A result
            // of -2 means the server does not know the job, so the pending update is rolled back
            // before throwing.
            state = ejServer.stopAndRetireJob(jobId);
            if ( state == -2 ) {
                try {
                    conn.getJdbcConnection().rollback();
                } catch (SQLException sro) {
                    SysLog.getInstance().logError(sro);
                }
                throw new ServerTxException(
                        "Job not found in server during stop - rolling back db - job id: "
                                + jobId);
            }
            // Commits only after the server accepted the stop. A commit failure lands in the
            // SQLException handler, but state is already set by then, so the retirement is still
            // logged.
            conn.getJdbcConnection().commit();
            
        } catch (SQLException se) {
            try {
                conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(se);
        } catch (RemoteException re) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();

            try {
                if (conn != null)
                    conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(re);
        } catch (ContainerException ce) {
            try {
                if (conn != null)
                    conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(ce);
        } finally {
            if (conn != null)
                conn.close();
            
            if (state != -2) {
                RemoteAppResourceProxy.getInstance().logAction(55, String.valueOf(jobId), "");
            }            
        }
    }
    
    /**
     * Unretire a job
     * 
     * @param jobId
     * @throws ServerTxException
     */
    public void unretireJobTX(long jobId) throws ServerTxException
    {
        EJServerInf ejServer = null;
        DbConnection conn = null;
        int state = -2;

        try {
            ejServer = RemoteAppResourceProxy.getInstance().getEJServerInf();
            conn = RemoteAppResourceProxy.getInstance().getDbConnection();
            conn.getJdbcConnection().setAutoCommit(false);

            JobModelW jobW = new JobModelW(jobId);

            // Sets only the retired flag, to 1. The status is left unchanged, so an unretired job
            // keeps the stopped status it got at retirement until it is activated.
            jobW.setRetired(1);

            // DB first
            new JobUpdate(conn, jobW).execute();

            // Same protocol as retireJobTX: the server is asked while the update is uncommitted,
            // and a -2 answer rolls the database back.
            state = ejServer.unretireJob(jobId);
            if (state == -2) {
                try {
                    conn.getJdbcConnection().rollback();
                } catch (SQLException sro) {
                    SysLog.getInstance().logError(sro);
                }
                throw new ServerTxException(
                        "Job not found in server during stop - rolling back db - job id: "
                                + jobId);
            }
            
            conn.getJdbcConnection().commit();

        } catch (SQLException se) {
            try {
                conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(se);
        } catch (RemoteException re) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();

            try {
                if (conn != null)
                    conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(re);
        } catch (ContainerException ce) {
            try {
                if (conn != null)
                    conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(ce);
        } finally {
            if (conn != null)
                conn.close();

            if (state != -2) {
                RemoteAppResourceProxy.getInstance().logAction(
                        56, String.valueOf(jobId), "");
            }
        }
    }

    /**
     * Stops a job.
     * 
     * Updates the database with a status of stop and then tries 
     * to update the server.
     * 
     * @param jobId
     *            The jobid of the job to be stopped.
     * @throws ServerTxException
     */
    public void stopJobTX(long jobId) throws ServerTxException {
        EJServerInf ejServer = null;
        DbConnection conn = null;
        int state = -2;

        try {
            ejServer = RemoteAppResourceProxy.getInstance().getEJServerInf();
            conn = RemoteAppResourceProxy.getInstance().getDbConnection();
            conn.getJdbcConnection().setAutoCommit(false);
            
            JobModelW jobW = new JobModelW(jobId);
            // Only the status is set to 2. The retired flag is left as it is.
            jobW.setStatus(2);
            
            // DB first
            new JobUpdate(conn, jobW).execute();
            
            // The server stops the job while the update is uncommitted. Any result other than -2
            // is accepted, and the update is then committed.
            state = ejServer.stopJob(jobId);
            if ( state == -2 ) {
                try {
                    conn.getJdbcConnection().rollback();
                } catch (SQLException sro) {
                    SysLog.getInstance().logError(sro);
                }
                throw new ServerTxException(
                        "Job not found in server during stop - rolling back db - job id: "
                                + jobId);
            }
            conn.getJdbcConnection().commit();
            
        } catch (SQLException se) {
            try {
                conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(se);
        } catch (RemoteException re) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();

            try {
                if (conn != null)
                    conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(re);
        } catch (ContainerException ce) {
            try {
                if (conn != null)
                    conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }
            
            throw new ServerTxException(ce);
        } finally {
            if ( conn != null ) conn.close();
            
            if ( state != -2 ) {
                // Action code 5 is shared by stop, pause, activate, reload and scheduling updates.
                // The text argument is what tells these apart in the log.
                RemoteAppResourceProxy.getInstance().logAction(5, String.valueOf(jobId), "Stopped");          
            }
        }
    }

    /**
     * Pauses a running job.
     *
     * Updates the database with a status of paused,
     * then tries to update the server with the new state.
     * 
     * @param jobId
     * @return 0 for success, 1 if the job is stopped, -2 if the job was not found. 
     * @throws ServerTxException
     */
    public int pauseJobTX(long jobId) throws ServerTxException {
        JobModelRO jobO = null;
        EJServerInf ejServer = null;
        DbConnection conn = null;
        int state = -2;

        try {
            
            // read the state without the custom dates
            JobFactory jobFactory = new JobFactory(JobFactory.WITHOUT_DATES);
            conn = RemoteAppResourceProxy.getInstance().getDbConnection();
            // This read uses the connection's default commit mode, before auto-commit is switched
            // off, so the checks are not part of the transaction that follows.
            jobO = jobFactory.readJobFromDb(conn, jobId);
            if ( jobO == null ) {
                // Returns from inside the try, so finally still closes the connection. State is
                // still -2, so nothing is logged for a missing job or a stopped one.
                return -2;
            }
            // a stopped job is not paused
            if (jobO.getStatus() == 2) {
                // A stopped job (status 2) is left untouched and reported as 1. A job that is
                // already paused is not short-circuited and goes through the update and server
                // call again.
                return 1;
            }
            
            // Taken only after the checks, so a missing or stopped job never contacts the server.
            ejServer = RemoteAppResourceProxy.getInstance().getEJServerInf();
            conn.getJdbcConnection().setAutoCommit(false);

            JobModelW jobW = new JobModelW(jobId);
            // Status 1 is the paused status, the same value the import maps "pause" to.
            jobW.setStatus(1);

            // DB first
            new JobUpdate(conn, jobW).execute();

            // The server pauses the job while the status update is uncommitted. A -2 answer rolls
            // the update back and throws.
            state = ejServer.pauseJob(jobId);
            if (state == -2) {
                try {
                    conn.getJdbcConnection().rollback();
                } catch (SQLException sro) {
                    SysLog.getInstance().logError(sro);
                }
                throw new ServerTxException(
                        "Job not found in server during pause - rolling back db - job id: "
                                + jobId);
            }
            

            conn.getJdbcConnection().commit();

        } catch (SQLException se) {
            try {
                conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(se);
        } catch (RemoteException re) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();

            try {
                if (conn != null)
                    conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(re);
        } catch (ContainerException ce) {
            try {
                if (conn != null)
                    conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(ce);
        } finally {
            if (conn != null)
                conn.close();

            if (state != -2) {
                RemoteAppResourceProxy.getInstance().logAction(
                        5, String.valueOf(jobId), "Pause");
            }
        }
        // Reached only after the commit. Every failure path throws, so a caller that gets 0 knows
        // both the database and the server were updated.
        return 0;
    }

    
    /**
     * Clones a job.  
     * 
     * Updates the database and then the server. 
     * 
     * @param sourceId
     *            The jobid of the job to be cloned.
     * @return the job id of the clone or -1 if failed to clone
     * @throws ServerTxException
     */
    public long cloneJobTX(long sourceId) throws ServerTxException {
        EJServerInf ejServer = null;
        DbConnection conn = null;
        // Returned as -1 when JobClone produced no copy. In that case preCommit stays -2, so
        // nothing is logged.
        long jobId = -1;

        int preCommit = -2;
        try {

            ejServer = RemoteAppResourceProxy.getInstance().getEJServerInf();
            conn = RemoteAppResourceProxy.getInstance().getDbConnection();
            conn.getJdbcConnection().setAutoCommit(false);

            // JobClone copies the source job inside the open transaction and exposes the new id
            // through getClonedJobId.
            JobClone clone = new JobClone(conn, sourceId);
            clone.execute();
            jobId = clone.getClonedJobId();
            if (jobId == -1) {
                return jobId;
            }

            // Reads the clone back on the same connection, so the uncommitted copy is visible. The
            // raw model taken from it is what the server receives after the commit.
            JobModelRO modelRO = new JobFactory().readJobFromDb(conn, jobId);
            if ( modelRO == null ) {
                return -1;
            }
            JobModelRaw jobExtension = modelRO.getJobModelRaw();

            // Same pre-commit, commit and create sequence as createJobTX. A -1 from the server
            // ends the method after the commit and returns the new id without a server create.
            preCommit = ejServer.updateJobPreCommit(-1L);
            conn.getJdbcConnection().commit();
            if (preCommit == -1) {
                return jobId;
            }
            
            // DB updated now update server
            ejServer.createJob(jobExtension);
            
        } catch (SQLException se) {
            try {
                conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(se);
        } catch (RemoteException re) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();

            try {
                if (conn != null)
                    conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(re);
        } catch (ContainerException ce) {

            try {
                if (conn != null)
                    conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(ce);
        } finally {
            if (conn != null)
                conn.close();

            if (preCommit != -2) {// failed before precommit
                // Logged whenever the pre-commit ran, using the new id as key and naming the
                // source id in the text, e.g. key "87" with "Copy from jobid=12".
                RemoteAppResourceProxy.getInstance().logAction(3, String.valueOf(jobId), "Copy from jobid=" + sourceId);
            }
        }
        return jobId;
    }

    /**
     * Clones an application.  Only the database is updated,
     * the server is not touched. 
     * 
     * @param sourceId
     *            The jobid of the app to be cloned.
     * @return long
     *            the job id of the clone or -1 if failed to clone
     * @throws ServerTxException
     */
    public long cloneAppTX(long sourceId) throws ServerTxException {
        DbConnection conn = null;
        long appId = -1;

        int preCommit = -2;
        try {
            conn = RemoteAppResourceProxy.getInstance().getDbConnection();
            // Auto-commit is on, so each statement JobClone issues is committed on its own, and
            // there is no single transaction around the copy.
            conn.getJdbcConnection().setAutoCommit(true);

            JobClone clone = new JobClone(conn, sourceId);
            clone.execute();
            appId = clone.getClonedJobId();
            if (appId == -1) {
                return appId;
            }
            // Marks success for the finally block. The -1 early return skips this line, so a
            // failed clone is not logged.
            preCommit =0;
        } catch (SQLException se) {
            try {
                conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(se);
        } finally {
            if (conn != null)
                conn.close();

            if (preCommit != -2) {
                RemoteAppResourceProxy.getInstance()
                        .logAction(46, String.valueOf(appId),
                                "Copy from app id=" + sourceId);
            }
        }
        return appId;
    }
    
    /**
     * Imports an app from its jobx export.
     * 
     * @param in 
     * @param runStatus
     *            the state of the job after import
     * @return JobImportResult
     * @throws JobImportException
     *             thrown when an error occurs that aborts the entire import
     */
    public JobImportResult importAppTx(Reader in, String runStatus)
            throws JobImportException 
    {
        // appOnly true makes the shared import reject a file whose work type is 1, the job type.
        return importJobAppInternalTx(in, runStatus, true);    
    }

    /**
     * Imports a job from its jobx export.
     *  
     * @param in 
     * @param runStatus
     *            the state of the job after import
     * @return JobImportResult
     * @throws JobImportException
     *             thrown when an error occurs that aborts the entire import
     */
    public JobImportResult importJobTx(Reader in, String runStatus)
            throws JobImportException 
    {
        // appOnly false makes the shared import reject any file whose work type is not 1.
        return importJobAppInternalTx(in, runStatus, false);
    }    

    /**
     * Imports a job or an app from its jobx export.
     *  
     * @param in 
     * @param runStatus
     *            the state of the job after import
     * @return JobImportResult
     * @throws JobImportException
     *             thrown when an error occurs that aborts the entire import
     */
    public JobImportResult importJoborAppTx(Reader in, String runStatus)
            throws JobImportException 
    {
        // A null appOnly skips the type check, so the export is imported as whatever work type it
        // carries.
        return importJobAppInternalTx(in, runStatus, null);
    }    
    
    /**
     * Imports a job or app. If the import fails after the job/app was
     * written to the database, the new job/app is deleted again.
     * 
     *  appOnly == null then assumes importing a job or app 
     * 
     * @param in
     * @param runStatus
     * @param appOnly
     * @return JobImportResult
     * @throws JobImportException
     */
    
    private JobImportResult importJobAppInternalTx(Reader in, String runStatus, Boolean appOnly)
            throws JobImportException {
        // Collects messages across the whole import. On failure, the messages become the text of
        // the thrown JobImportException.
        JobImportResult importResult = new JobImportResult();
        
        boolean jobExists = false;
        ObjectInputStream input = null;
        // The DOM XStream instance comes from XStreamManager, the same source exportJobToWriter
        // uses, so the exported object stream and this reader match.
        XStream xstream = XStreamManager.getInstance().getDomXStream();

        long newJobId = -1;
        
        JobModelRaw jobModel = null;
        JobExportContainer container;
        try {
            input = xstream.createObjectInputStream(in);
            // The stream must hold a JobExportContainer. Any other object causes a
            // ClassCastException, which is not caught here and propagates unwrapped.
            container = (JobExportContainer) input.readObject();
        } catch (ClassNotFoundException e) {
            throw new JobImportException(e);
        } catch (IOException e) {
            throw new JobImportException(e);
        } finally {
            // An IOException on close throws a new JobImportException from the finally block. That
            // replaces any exception already leaving the try block.
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                throw new JobImportException(e);
            }
        }

        JobAccess jobAccess = new JobAccess();
        TaskBeanAccess taskBeanAccess = new TaskBeanAccess();
        // Every step from here on runs under the catch-all Throwable handler below. That includes
        // the JobImportException from the type check, which is therefore rewrapped with the
        // collected messages.
        try {
            jobModel = container.getJobModel();

            // Work type 1 is the job type: with appOnly true a job file is refused, and with
            // appOnly false anything that is not a job is refused.
            if (appOnly != null)
            {
                if (appOnly == true)
                {
                    if ( jobModel.iWorkType == 1 ) {
                        throw new JobImportException("Selected jobx file is not an app type");
                    }
                } else
                {
                    if ( jobModel.iWorkType != 1 ) {
                        throw new JobImportException("Selected jobx file is not a job type");
                    }
                    
                }
            }
            
            long sourceJobId = jobModel.lJobId;
            
            importResult.setSourceJobID(sourceJobId);
            importResult.setJobName(jobModel.stName);

            DomainProcAccess da = new DomainProcAccess();

            // Clears the schedule total carried over from the source system, so the imported job
            // starts counting from 0.
            jobModel.lSchedTotal = 0;
            // a job whose partition is unknown goes to the root partition
            if ( jobModel.iWorkType == 1 && da.getDpInfoRO(jobModel.lResourceGrp, 1) == null ) {
                jobModel.lResourceGrp = 1;
                importResult.addResultMsg("Partition not found for job id: " + jobModel.lJobId);
                importResult.addResultMsg("Putting job id: " + jobModel.lJobId +" into root partition");
                importResult.setUseDefaultPartition();
            }
                
            // a job/app whose group is unknown goes to the default group
            if (new UserAccess().getJobGroupInfo(jobModel.lJobGroup) == null) {
                jobModel.lJobGroup = 1;
                importResult.addResultMsg("Group not found for job/app id: " + jobModel.lJobId);
                importResult.addResultMsg("Putting job/app id: " + jobModel.lJobId 
                        +" into default Group");        
                importResult.setUseDefaultGroup();
            }
            
            JobModelW jobModelW = new JobModelW(jobModel);
            
            // reset data for insert
            if ( jobModel.oSupSchedContainer != null )  jobModel.oSupSchedContainer.resetForInsert();
            if ( jobModel.arCustomDates != null )  {
                for (CustomDateModel cm : (ArrayList<CustomDateModel>) jobModel.arCustomDates) {
                    cm.resetForInsert();
                }            
            }
            
            // run status applies to jobs only
            if ( runStatus != null ) {
                if (jobModelW.getModel().iWorkType == 1) { 
                    if ( runStatus.equals("pause") ) {
                        jobModelW.getModel().tStatus = 1;
                    } else if ( runStatus.equals("stop") ) {
                        jobModelW.getModel().tStatus = 2;
                    } else if ( runStatus.equals("active") ) {
                        jobModelW.getModel().tStatus = 3;                    
                    }
                }
            }
            
            // Deploy is off, so the job exists only in the database until the tasks and the io
            // mapping are written. loadNewJobTX then loads it into the server.
            newJobId = jobAccess.createJobTX(jobModelW, false);//false to prevent updating server
            // Set right after the row is created. The catch block uses it to decide whether a
            // half-imported job or app has to be deleted again.
            jobExists = true;
            importResult.setJobID(newJobId);
            
            // map old task ids to the new ones for the task io mapping
            List taskExports = container.getTaskExportPackList();
            Iterator taskI = null;
            long oldTaskId = -1;
            long newTaskId = -1;
            // Maps each task id from the export to the id of the task newly created for it.
            // Example: exported task 501 becomes task 7730, and loadTaskIOMapping uses the pair to
            // redirect the io mapping rows.
            Map taskMap = new HashMap();
            taskI = taskExports.iterator();
            while (taskI.hasNext()) 
            {
                TaskExportPack pack = (TaskExportPack) taskI.next();
                TaskModelRO model = pack.getTaskModelRO();
                boolean instruction = false;
                // A task counts as an instruction when its input bean char array is present. Only
                // such tasks get their epoch snapshots written after creation.
                if (model.getInputBeanCharArray() != null) {
                    instruction = true;
                }
                oldTaskId = model.getId();
                TaskModelW taskW = new TaskModelW(model, newJobId, instruction);
                newTaskId = taskBeanAccess.createTaskBeanTX(taskW, 1, -1, false);
                
                taskMap.put(new Long(oldTaskId), new Long(newTaskId));
                
                if (instruction) 
                {
                    taskBeanAccess.saveEpochSnapshotList(
                            pack.getEpochSnapshot(), newJobId, newTaskId);
                }                 
            }
            
            // Only jobs get the task io mapping and a server load. Apps stay database-only,
            // matching cloneAppTX and deleteAppTX.
            if ( jobModel.iWorkType == 1 ) {
                importResult.setJobType(true);
                taskBeanAccess.loadTaskIOMapping(
                        newJobId, 
                        taskMap, 
                        container.getRawTaskIOModelList(), 
                        container.getRawTaskIOMappingModelList());
                // This server load is skipped without error when the server does not answer the
                // ping, so a successful import does not guarantee the server has the job.
                jobAccess.loadNewJobTX(jobModelW);
            }
            
            String jobType = "app";
            if ( importResult.getJobType() ) {
                jobType = "job";
            } 
            // The log key joins the new and the source id, e.g. "930/41", and the text names the
            // type and the job name.
            RemoteAppResourceProxy.getInstance().logAction(57, newJobId + "/" + sourceJobId,
                    jobType + " name=" + jobModelW.getModel().stName);
            
            return importResult;
        } 
        catch (Throwable ex) 
        {
            // remove a new job/app already written to db during import
            String jobName = "";
            // Both values come from the exported model, so the id reported here is the source id,
            // not the newly assigned one.
            String jobId = "";
            if (jobModel != null) {
                jobName = jobModel.stName;
                jobId = String.valueOf(jobModel.lJobId);
            }
            importResult.addResultMsg("Error: import terminating due to low level error: name: "
                    + jobName + " id: " + jobId);            
            importResult.addResultMsg(ex.getMessage());

            // Cleanup runs only once the job or app row exists. Jobs are deleted with the retired
            // check off, because a freshly imported job is not retired.
            if (jobExists) {
                JobAccess cleanupAccess = new JobAccess();
                try {
                    if (jobModel.iWorkType == 1) {
                        cleanupAccess.deleteJobTX(newJobId, false);                        
                    } else {
                        cleanupAccess.deleteAppTX(newJobId);
                    }

                    importResult.addResultMsg("Clean up of failed job/app import completed: Job Name: "
                                    + jobName + " id: " + jobId);
                } catch (Throwable t) {
                    // A cleanup failure is only recorded as a message. The original cause is still
                    // the one thrown below.
                    importResult.addResultMsg("Error: Failure during cleaned up of unsuccessful job/app import. Failed new imported job id=" + newJobId + ". May need manual cleanup.");
                    importResult.addResultMsg(t.getMessage());
                }
            }
            
            // Every failure, including a type-check rejection, leaves as a JobImportException
            // carrying all the collected messages and the original throwable.
            throw new JobImportException(importResult.getResultMsg(), ex);
        } 
    }
    

    public JobImportResult remoteImportJob(long jobId, String runStatus, String url, String username, String passwd)
            throws ServerTxException, RemoteJobActionException
    {
        JobImportResult importResult = null;
        String resultMessage = "";

        // A fixed service path is appended, so url must be the bare base address of the remote
        // server.
        String remoteUrl = url + "/jobserver/simplesoa";

        HessianProxyFactory factory = new HessianProxyFactory();
        JobServerService service = null;
        JobExportInfo info = null;
        
        try {
            // The Hessian proxy reports a malformed address as MalformedURLException. Runtime
            // failures of the remote call are reduced to REMOTE_RUNTIME_ERROR, and the original
            // exception is not passed on.
            service = (JobServerService) factory.create(JobServerService.class, remoteUrl);
            // The credentials are sent to the remote server, which performs the export and returns
            // the job as jobx text.
            info = service.exportJob(username, passwd, jobId);
        } catch (MalformedURLException glu) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.URL_PROBLEM);
        } catch (RuntimeException re) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.REMOTE_RUNTIME_ERROR);
        }
        
        JobAccess jm = new JobAccess();
        try {
            // Accepts a job or an app, with the same run status rules as a local import.
            importResult = jm.importJoborAppTx(new StringReader(info
                    .getJobxml()), runStatus);
            
            // Only the address and the user name go into the log; the password does not.
            String sourceUrl = "URL=" + url
            + ", " + "user=" + username;
            RemoteAppResourceProxy.getInstance().logAction(
                    57, importResult.getJobID() + "/"
                            + jobId, "Remote import from: " + sourceUrl);              

        } catch (JobImportException ie)
        {
            resultMessage += "Error during import: " + ie.getMessage();
            throw new ServerTxException(resultMessage);
        }

        return importResult;
    }
    
    /**
     * imports into current session (db) all jobs of a specified job group from remote system
     * @param jobGroupName - a valid group name for remote system
     * @param runStatus
     * @param url
     * @param username
     * @param passwd
     * @return
     * @throws ServerTxException
     * @throws RemoteJobActionException
     */
    public List<JobImportResult> remoteImportGroup(String jobGroupName, String runStatus, String url, String username, String passwd)
            throws ServerTxException, RemoteJobActionException
    {
        List<JobImportResult> importResults = new ArrayList<JobImportResult>(); 
        
        if ( runStatus != null ) {
            // A run status starting with "http" is taken as the URL, and url and username move one
            // place along. Example: (g, "http…", "u", "p", extra) ends with url "http…", username
            // "u", password "p". runStatus keeps its value, which the import ignores because it
            // matches none of the status words.
            if (runStatus.startsWith("http")) {
                // runStatus omitted, shift the remaining arguments
                passwd = username;
                username = url;
                url = runStatus;
            } else if ( !(
                            runStatus.equals("active") 
                            ||
                            runStatus.equals("pause")
                            ||
                            runStatus.equals("stop")
                            )
                       )
            {
                String err = "Error: Not a valid job run status to import job with: " + runStatus + "\n";
                err+= "Valid values are: active | pause | stop";
                throw new ServerTxException(err);
            }
        }

        String remoteUrl = url + "/jobserver/simplesoa";

        HessianProxyFactory factory = new HessianProxyFactory();
        JobServerService service = null;
        List<JobExportInfo> info = null;
        
        try {
            service = (JobServerService) factory.create(JobServerService.class, remoteUrl);
            
            info = service.exportJobGroup(username, passwd, jobGroupName);
        } catch (MalformedURLException glu) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.URL_PROBLEM);
        } catch (RuntimeException re) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.REMOTE_RUNTIME_ERROR);
        }
        
        JobAccess jm = new JobAccess();
        JobImportResult importResult = null;
        JobExportInfo jei = null;
        try {
            // Imports run one after another, and each one commits on its own. A failure throws
            // ServerTxException, discarding the result list, while the jobs imported before it
            // stay in the database.
            Iterator<JobExportInfo> it = info.iterator();
            while (it.hasNext()) {
                jei = it.next();
                importResult = jm.importJoborAppTx(new StringReader(jei.getJobxml()), runStatus);
                importResults.add(importResult);
            }
            // Keeps the requested name for the log key. Only the result of the last import decides
            // whether the second half of the key becomes "DEFAULT".
            String srcDesc = jobGroupName;
            if ( importResult != null && importResult.isUseDefaultGroup() ) {
                jobGroupName = "DEFAULT";
            }
            String sourceUrl = "URL=" + url
            + ", " + "user=" + username;
            // Written once for the whole group, even when the export list is empty, e.g. key
            // "Nightly/DEFAULT" when the last import fell back to the default group.
            RemoteAppResourceProxy.getInstance().logAction(
                    59,
                    srcDesc + "/" + jobGroupName,
                    "Remote import from: " + sourceUrl);              
        } catch (JobImportException ie)
        {
            throw new ServerTxException("Error during import: " + ie.getMessage());
        }

        return importResults;
    }
    
    /**
     * imports into current session (db) all jobs of a specified Partition from remote system
     * @param jobPartitionName - a valid partition name for remote system
     * @param runStatus
     * @param url
     * @param username
     * @param passwd
     * @return
     * @throws ServerTxException
     * @throws RemoteJobActionException
     */
    public List<JobImportResult> remoteImportPartition(String jobPartitionName, String runStatus,
                                           String url, String username, String passwd)
            throws ServerTxException, RemoteJobActionException
    {
        List<JobImportResult> importResults = new ArrayList<JobImportResult>(); 
        
        if ( runStatus != null ) {
            if (runStatus.startsWith("http")) {
                // runStatus omitted, shift the remaining arguments
                passwd = username;
                username = url;
                url = runStatus;
            } else if ( !(
                            runStatus.equals("active") 
                            ||
                            runStatus.equals("pause")
                            ||
                            runStatus.equals("stop")
                            )
                       )
            {
                String err = "Error: Not a valid job run status to import job with: " + runStatus + "\n";
                err+= "Valid values are: active | pause | stop";
                throw new ServerTxException(err);
            }
        }


        String remoteUrl = url + "/jobserver/simplesoa";

        HessianProxyFactory factory = new HessianProxyFactory();
        JobServerService service = null;
        List<JobExportInfo> info = null;
        
        try {
            service = (JobServerService) factory.create(JobServerService.class, remoteUrl);
            
            info = service.exportJobPartition(username, passwd, jobPartitionName);
        } catch (MalformedURLException glu) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.URL_PROBLEM);
        } catch (RuntimeException re) {
            throw new RemoteJobActionException(RemoteJobActionException.ActionErrorType.REMOTE_RUNTIME_ERROR);
        }
        
        JobAccess jm = new JobAccess();
        JobImportResult importResult = null;
        JobExportInfo jei = null;
        try {
            Iterator<JobExportInfo> it = info.iterator();
            while (it.hasNext()) {
                jei = it.next();
                // Uses the job-only import, so an app in the export fails the type check and stops
                // the loop.
                importResult = jm.importJobTx(new StringReader(jei.getJobxml()), runStatus);
                importResults.add(importResult);
            }
            String srcDesc = jobPartitionName;
            // Unlike the group import, here the first half of the log key is replaced. A fallback
            // on the last import gives a key such as "RootPartition/Sales".
            if ( importResult != null && importResult.isUseDefaultPartition() ) {
                srcDesc = "RootPartition";
            }
            String sourceUrl = "URL=" + url
            + ", " + "user=" + username;
            RemoteAppResourceProxy.getInstance().logAction(
                    58,
                    srcDesc + "/" + jobPartitionName,
                    "Remote import from: " + sourceUrl);              
        } catch (JobImportException ie)
        {
            throw new ServerTxException("Error during import: " + ie.getMessage());
        }

        return importResults;
    }
    
    /**
     * Fetches the entire state of a job or app, its tasks and the task io
     * mapping for export.
     * 
     * @param jobId
     * @return JobExportContainer
     * @throws JobNotFoundException
     * @throws ServerTxException
     */
    private JobExportContainer exportJobTX(long jobId) throws JobNotFoundException,
            ServerTxException {
        DbConnection conn = null;
        JobModelRO jobRO = null;
        try {
            conn = RemoteAppResourceProxy.getInstance().getDbConnection();
            // Auto-commit is on because the export only reads; no transaction is needed.
            conn.getJdbcConnection().setAutoCommit(true);

            // Reads with the custom dates and accepts apps as well as jobs, so the container holds
            // everything an import needs to recreate either one.
            jobRO = new JobFactory(JobFactory.WITH_DATES)
                    .readJobandAppFromDb(conn, jobId);
            
            if (jobRO == null) {
                throw new JobNotFoundException("id: " + jobId);
            }
            
            JobModelRaw jobModel = jobRO.getJobModelRaw();
            
            // Each task is paired with its epoch snapshots. The import writes the snapshots back
            // only for tasks whose input bean char array is set.
            List allTasks = TaskFactory.getAllTasks(conn, jobId, true);
            List taskPackList = new ArrayList();
            TaskModelRO m = null;
            Iterator taskI = allTasks.iterator();
            List snapShots = null;
            while (taskI.hasNext()) {
                m = (TaskModelRO) taskI.next();
                // Snapshots are fetched through the static BlobUtil call by job and task id, not
                // through this connection. Its IOException is turned into ServerTxException below.
                snapShots = BlobUtil.getSnapShotOfEpochs(jobId, m.getId());
                taskPackList.add(new TaskExportPack(m, snapShots));
            }

            // The task io rows and their mapping are stored with the old task ids. The import
            // translates them through its old-to-new task map.
            TaskIOReader tir = new TaskIOReader(conn, jobId);
            tir.execute();
            List taskIOList = tir.getResultList();

            TaskIOMappingReader tm = new TaskIOMappingReader(conn, jobId);
            tm.execute();
            List mappingList = tm.getResultList();
            
            JobExportContainer container = new JobExportContainer(jobModel,
                    taskPackList,
                    taskIOList,
                    mappingList);
            
            // Every successful export is logged here, including each one made for a group or
            // partition export.
            RemoteAppResourceProxy.getInstance().logAction(60, String.valueOf(container.getJobModel().lJobId), null);
            return container;
        } catch (IOException ie)
        {
            SysLog.getInstance().logError(ie);
            throw new ServerTxException(ie);
        } catch (SQLException se) {
            SysLog.getInstance().logError(se);
            throw new ServerTxException(se);
        }
         finally
        {
            if ( conn != null )
                conn.close();
        }
    }

    public String exportJobToWriter(long jobId, Writer w)
            throws JobNotFoundException, ServerTxException {
        JobAccess jm = new JobAccess();
        // exportJobTX throws JobNotFoundException for an unknown id, so the container used below
        // is the full export.
        JobExportContainer container = jm.exportJobTX(jobId);
        if (container == null) {
            throw new JobNotFoundException("job/app id: " + jobId + " not found");
        }
        ObjectOutputStream out = null;
        XStream xstream = XStreamManager.getInstance().getDomXStream();

        try {
            // Writes the container as one XStream object stream onto the caller's writer. The
            // stream is flushed before the name is returned.
            out = xstream.createObjectOutputStream(w);
            out.writeObject(container);
            out.flush();
            // Returns the job name so callers can label the export without reading the model
            // again.
            return container.getJobModel().stName;
        } catch (IOException e) {
            throw new ServerTxException("IO problem with export of job: "
                    + jobId, e);
        } finally {
            try {
                // The stream is closed in finally, so whatever the close writes is already in the
                // writer by the time a caller reads a StringWriter after this method returns.
                if (out != null)
                    out.close();
            } catch (IOException ioe) {
                // low priority if fails on close
            }
        }
    }

    /**
     * Exports all jobs and apps of a jobgroup to strings
     * <br>
     * returned List may be empty
     * 
     */
    public List<JobExportInfo> exportJobByGroupToStringList(String groupName)
            throws JobGroupNotFoundException, ServerTxException {
        long groupId = -1;
        List<JobExportInfo> jobXmlList = new ArrayList<JobExportInfo>();

        UserAccess ua = new UserAccess();
        // The scan does not stop at a match, so if several available groups share the name, the
        // last one wins. The name comparison is exact and case-sensitive.
        Iterator groups = ua.getAvailableJobGroups(null).iterator();
        JobGroupModel group = null;
        while (groups.hasNext()) {
            group = (JobGroupModel) groups.next();
            if (group.stName.equals(groupName)) {
                groupId = group.lId;
            }
        }
        if (groupId == -1) {
            throw new JobGroupNotFoundException("No Job Group found with name: "
                    + groupName);
        }

        SchedulerAccess sa = new SchedulerAccess();
        // get a list of all jobs and apps in the jobGroup as RO

        List jobROList = sa.getJobAppModelListRO(groupId);

        Iterator jros = jobROList.iterator();
        JobModelRO jro = null;
        StringWriter sw = null;
        JobExportInfo jei = null;
        int count = 0;
        try {
            while (jros.hasNext()) {
                jro = (JobModelRO) jros.next();
                sw = new StringWriter();
                // Each job gets its own StringWriter, so each JobExportInfo holds exactly one jobx
                // document.
                String name = exportJobToWriter(jro.getJobId(), sw);
                jei = new JobExportInfo();
                jei.setJobName(name);
                jei.setJobId(jro.getJobId());
                jei.setJobxml(sw.toString());
                jobXmlList.add(jei);
                count++;
            }
        } catch (JobNotFoundException jnf) {
            throw new ServerTxException(
                    "Problem exporting at least one job from Group: "
                            + groupName, jnf);
        }

        finally {
            try {
                if (sw != null)
                    sw.close();
            } catch (IOException ioe) {
            }

        }

        // The count covers only exports that completed, which on this path means every job and app
        // in the group.
        RemoteAppResourceProxy.getInstance().logAction(
                62, groupName, count
                        + " jobs/apps exported");
        return jobXmlList;
    }
    
    /**
     * Exports all jobs in a Partition to strings
     * <br>
     * returned List may be empty
     * 
     */
    public List<JobExportInfo> exportJobByParitionToStringList(String partitionName)
            throws JobPartitionNotFoundException, ServerTxException {
        long groupId = -1;
        List<JobExportInfo> jobXmlList = new ArrayList<JobExportInfo>();

        try {

            DomainProcAccess da = new DomainProcAccess();
            List<WbMgrInfo> groups = new ArrayList<WbMgrInfo>();
            // The partition is found by exact name among all partition records, and the last match
            // wins, as in the group export.
            groups = da.getDpInfoListRO();
            Iterator<WbMgrInfo> iter = groups.iterator();
            WbMgrInfo procG = null;
            while (iter.hasNext()) {
                procG = iter.next();
                if (procG.getName().equals(partitionName)) {
                    groupId = procG.getGrpId();
                }
            }

            if (groupId == -1) {
                throw new JobPartitionNotFoundException(
                        "No Partition found with name: " + partitionName);
            }

            SchedulerAccess sa = new SchedulerAccess();
            // get a list of all jobs in the partition as RO

            List jobROList = sa.getJobModelListRO(groupId, -1L, 1);

            Iterator jros = jobROList.iterator();
            JobModelRO jro = null;
            StringWriter sw = null;
            JobExportInfo jei = null;
            int count = 0;
            try {
                while (jros.hasNext()) {
                    jro = (JobModelRO) jros.next();
                    sw = new StringWriter();
                    String name = exportJobToWriter(jro.getJobId(), sw);
                    jei = new JobExportInfo();
                    jei.setJobName(name);
                    jei.setJobId(jro.getJobId());
                    jei.setJobxml(sw.toString());
                    jobXmlList.add(jei);
                    count++;
                }
            } catch (JobNotFoundException jnf) {
                throw new ServerTxException(
                        "Problem exporting at least one job from Partition: "
                                + partitionName, jnf);
            }

            finally {
                try {
                    if (sw != null)
                        sw.close();
                } catch (IOException ioe) {
                }

            }

            RemoteAppResourceProxy.getInstance().logAction(
                    61, partitionName,
                    count + " jobs exported");
            return jobXmlList;
        } catch (ServerStateException se) {
            throw new ServerTxException(se);
        }
    }    

    /**
     * Deletes a retired job.
     * 
     * @param jobId
     *            The jobid of the job to be deleted.
     * @return 0 if the job was deleted, -1 if the job was not retired.
     * @throws ServerTxException
     */
    public int deleteJobTX(long jobId) throws ServerTxException {
        // The one-argument form always requires the job to be retired first.
        return deleteJobTX(jobId, true);
    }

    /**
     * Deletes a job.
     * @param jobId
     *            The jobid of the job to be deleted.
     * @param confirmRetired
     *            true to delete the job only if it is retired
     * @return
     *           0 - job deleted
     *          -1 - job not in retired state
     * @throws ServerTxException
     * @see #deleteJobTX(long)
     */
    public int deleteJobTX(long jobId, boolean confirmRetired)
            throws ServerTxException {

        int state = -2;
        DbConnection conn = null;

        try {
            conn = RemoteAppResourceProxy.getInstance().getDbConnection();
            // The retired check comes before the server is contacted. A job that is not retired
            // returns -1 with nothing written and nothing logged.
            if (confirmRetired) {
                boolean retired = new JobFactory().isJobRetired(conn, jobId);
                if (retired == false) {
                    return -1;
                }
            }
            
            EJServerInf ejServer = RemoteAppResourceProxy.getInstance().getEJServerInf();
            conn.getJdbcConnection().setAutoCommit(false);

            // delete the runtime data related to the job
            new JobDeleteRuntime(conn, jobId).execute();
            // delete the job itself
            new JobDelete(conn, jobId).execute();
            // Only a -1 from the pre-commit check changes the path: the method then returns 0
            // after the commit without asking the server to delete.
            state = ejServer.updateJobPreCommit(jobId);

            conn.getJdbcConnection().commit();
            if ( state == -1 ) {
                return 0;
            }
            // The server delete runs after the commit, and its result only decides the logging in
            // finally. The method still returns 0.
            state = ejServer.deleteJob(jobId);
        } catch (SQLException se) {
            try {
                conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(se);
        } catch (RemoteException re) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();

            try {
                if (conn != null)
                    conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(re);
        } catch (ContainerException ce) {
            try {
                if (conn != null) {
                    conn.getJdbcConnection().rollback();
                }
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(ce);
        } finally {
            if (conn != null) {
                conn.close();
            }

            // Logged when the pre-commit ran and the server delete did not return -2.
            if (state != -2) {
                RemoteAppResourceProxy.getInstance().logAction(2, String.valueOf(jobId), null);
            }

        }
        return 0;
    }

    /**
     * Deletes an application.  Only the database is updated.
     * 
     * @param appId
     *            The jobid of the app to be deleted.
     * @throws ServerTxException
     */
    public void deleteAppTX(long appId) throws ServerTxException {

        int state = -2;
        DbConnection conn = null;

        try {
            conn = RemoteAppResourceProxy.getInstance().getDbConnection();
            // An app has no server side and no runtime data here, so a single auto-committed
            // JobDelete removes it.
            conn.getJdbcConnection().setAutoCommit(true);
            new JobDelete(conn, appId).execute();
            state = 0;
        } catch (SQLException se) {
            try {
                conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(se);
        } finally {
            if (conn != null) {
                conn.close();
            }

            if (state != -2) {
                RemoteAppResourceProxy.getInstance().logAction(45, String.valueOf(appId), null);
            }
        }
    }

    /**
     * Updates the attributes of a job in the database and the server.
     * For an active job with scheduling impact the next run is recalculated.
     * 
     * @param jobModel
     *            JobModelW with the new attributes of the job.
     * @param updateType
     *            one of the UPDATE_* modes
     * @throws ServerTxException
     */
    public void updateJobTX(JobModelW jobModel, int updateType)
            throws ServerTxException, InternalAppWarningException {
        DbConnection conn = null;
        JobModelRO jobO = null;
        int state = -2;
        PreparedStatement psJobSchedUpdate = null;
        // The custom dates are loaded only in the mode that says dates take part. The other modes
        // read the job without them.
        int jobAccessKind = JobFactory.WITHOUT_DATES;
        
        try {

            EJServerInf ejServer = RemoteAppResourceProxy.getInstance().getEJServerInf();
            conn = RemoteAppResourceProxy.getInstance().getDbConnection();
            conn.getJdbcConnection().setAutoCommit(false);

			// The update is written first and read back on the same connection below. The read
			// therefore sees the uncommitted new values used for the schedule calculation.
			new JobUpdate(conn, jobModel).execute();

            if (updateType == UPDATE_SCHED_IMPACT_WITH_DATES) {
                jobAccessKind = JobFactory.WITH_DATES;
            }

            JobFactory jobF = new JobFactory(jobAccessKind);

            jobO = jobF.readJobFromDb(conn, jobModel.getJobId());
            if ( jobO == null ) {
                throw new ServerTxException(
                "Job not found during update - job id: "
                        + jobModel.getJobId());
            }
            // The read-back model is used for offline calculation with bScheduler false. The flag
            // is set to true only just before the model is sent to the server.
            jobO.getJobModelRaw().bScheduler = false;

            // recalculate the next run of an active job on scheduling changes
            if ((updateType != UPDATE_NO_SCHED_IMPACT_NO_DATES) && (jobO.getJobModelRaw().tStatus == 3) ) {
                
                WbFacade fa = new WbFacade(jobO.getJobModelRaw(), true);
                // The next run is computed from the current time, and the schedule is written
                // through the offline statement inside the same transaction as the update.
                Calendar refCal = Calendar.getInstance();
                fa.getTimeKeeper().updateNextRun(refCal);
                psJobSchedUpdate = WbFacade.createJobSchedUpdateStatementOffline(conn.getJdbcConnection());
                fa.syncWithDbOffline(psJobSchedUpdate);
                psJobSchedUpdate.executeUpdate();
                psJobSchedUpdate.close();
                // Set to null so that the finally block does not close the statement a second
                // time.
                psJobSchedUpdate = null;// don't want to close again in finally block
            }
            
            // The server is asked about the job before the commit. -2 rolls back and throws, and
            // -1 commits but skips the server update.
            state = ejServer.updateJobPreCommit(jobModel.getJobId());
            if ( state == -2) 
            {
                try {
                    conn.getJdbcConnection().rollback();
                } catch (SQLException sro) {
                    SysLog.getInstance().logError(sro);
                }
                throw new ServerTxException(
                        "Job not found in server during update - rolling back db - job id: "
                                + jobModel.getJobId());
            } 
            conn.getJdbcConnection().commit();
            if (state == -1) {
                return;
            }
            jobO.getJobModelRaw().bScheduler = true;
            // The server receives the read-back model, which includes any recalculated next run,
            // together with the update mode.
            state = ejServer.updateJob(jobO.getJobModelRaw(), updateType);
        } catch (SchedNextDateCalcException sro) {
            // A failed next-date calculation is reported as a warning carrying only its message,
            // without a rollback in this handler.
            throw new InternalAppWarningException(sro.getMessage());
        } catch (SQLException se) {
            try {
                conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(se);
        } catch (RemoteException re) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();

            try {
                if (conn != null)
                    conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(re);
        } catch (ContainerException ce) {
            try {
                if (conn != null) {
                    conn.getJdbcConnection().rollback();
                }
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(ce);
        } finally {
            try {
                if (psJobSchedUpdate != null) {
                    psJobSchedUpdate.close();                
                }
            }
            catch (SQLException se) {
                SysLog.getInstance().logError(se);
            }
            
            if (conn != null) {
                conn.close();
            }
            
            // Logs after a completed server update (0) or a committed update with the server
            // skipped (-1). Mode 1 and the scheduling modes use different action codes.
            if ((state == 0) || (state == -1)) {
                if (updateType == UPDATE_NO_SCHED_IMPACT_NO_DATES) {
                    RemoteAppResourceProxy.getInstance().logAction(
                            4, String
                                    .valueOf(jobModel.getJobId()), null);
                } else {
                    RemoteAppResourceProxy.getInstance().logAction(
                            5, String
                                    .valueOf(jobModel.getJobId()), null);
                }
            }
        }
    }

    /**
     * Updates the attributes of an application in the database only.
     * 
     * @param jobModel
     *            JobModelW target object holding update fields
     * @throws ServerTxException
     */
    public void updateAppTX(JobModelW jobModel) throws ServerTxException {
        DbConnection conn = null;
        int state = -1;
        PreparedStatement psJobSchedUpdate = null;
        
        try {
            conn = RemoteAppResourceProxy.getInstance().getDbConnection();
            conn.getJdbcConnection().setAutoCommit(true);
            // Forces work type 2 before the update, so the row written through this method is
            // always stored as an app.
            jobModel.setWorkType(2);
            
            new JobUpdate(conn, jobModel).execute();
            
            state = 0;
        } catch (SQLException se) {
            try {
                conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(se);
        } finally {
            try {
                if (psJobSchedUpdate != null) {
                    psJobSchedUpdate.close();                
                }
            }
            catch (SQLException se) {
                SysLog.getInstance().logError(se);
            }
            
            if (conn != null) {
                conn.close();
            }
            
            // state starts at -1 and becomes 0 only after JobUpdate succeeds, so only successful
            // app updates are logged.
            if (state == 0) {
                    RemoteAppResourceProxy.getInstance().logAction(
                            48, String
                                    .valueOf(jobModel.getJobId()), null);
            }
        }
    }    
    
    /**
     * Activates a job in the database and the server.
     * A paused job is resumed in the server, otherwise the next run is
     * recalculated and the job updated in the server.
     * 
     * @param jobId
     *            The job id of the job.
     * @return 0 on success or if already active, -1 if the job is retired, -2 if not found
     * @throws ServerTxException
     */
    public int activateJobTX(long jobId) throws ServerTxException, SchedNextDateCalcException {
        DbConnection conn = null;
        JobModelW jobO = null;
        JobModelRO jobModelRO = null;
        int state = -2;
        int successType = 0;
        PreparedStatement psJobSchedUpdate = null;

        try {

            EJServerInf ejServer = RemoteAppResourceProxy.getInstance().getEJServerInf();
            conn = RemoteAppResourceProxy.getInstance().getDbConnection();

            // The dates are loaded because the stopped-job path recalculates the next run, which
            // uses the custom dates.
            JobFactory jf = new JobFactory(JobFactory.WITH_DATES);
            jobModelRO = jf.readJobFromDb(conn, jobId);
            if (jobModelRO == null) {
                return -2;
            }

            // A retired job (retired flag 2) is refused with -1. An already active job returns 0
            // below; both exits leave state at -2, so neither writes anything or logs anything.
            if (jobModelRO.getJobModelRaw().tRetired == 2) {
                return -1;
            }
            if (jobModelRO.getJobModelRaw().tStatus == 3) {
                return successType;
            }

            jobO = new JobModelW(jobId);
            jobO.setStatus(3);
            
            conn.getJdbcConnection().setAutoCommit(false);

            new JobUpdate(conn, jobO).execute();

            // a paused job is resumed in the server
            if (jobModelRO.getJobModelRaw().tStatus == 1) {
                state = ejServer.updateJobPreCommit(jobId);
                if ( state == -2 ) {
                    try {
                        conn.getJdbcConnection().rollback();
                    } catch (SQLException sro) {
                        SysLog.getInstance().logError(sro);
                    }
                    throw new ServerTxException(
                            "Job not found in server during activate - rolling back db - job id: "
                                    + jobId);
                }
                conn.getJdbcConnection().commit();
                if ( state == -1 ) {
                    return successType;
                }
                
                state = ejServer.activateJobFromPaused(jobId);
                if ( state == -2 ) {
                	// db already committed
                    throw new ServerTxException(
                    "Job not found in server during activate - server and db maybe out of sync now - job id: "
                            + jobId);
                }
            } else {
                // Any status other than 1 or 3, such as stopped, is handled here by recalculating
                // the next run from now before the server update.
                JobModelRaw jobX = jobModelRO.getJobModelRaw();

                jobX.bScheduler = false;
                // The model read earlier still has the old status. Setting it to 3 in memory makes
                // the calculation treat the job as active, matching the status just written.
                jobX.tStatus = 3;
                WbFacade fa = new WbFacade(jobX, true);
                Calendar refCal = Calendar.getInstance();
                fa.getTimeKeeper().updateNextRun(refCal);
                psJobSchedUpdate = WbFacade.createJobSchedUpdateStatementOffline(conn.getJdbcConnection());
                fa.syncWithDbOffline(psJobSchedUpdate);
                psJobSchedUpdate.executeUpdate();
                psJobSchedUpdate.close();
                psJobSchedUpdate = null;// don't want to close again in finally block

                // The dates and the supplemental schedule are cleared from the model before it is
                // sent. The server update is then made in the no-dates scheduling mode.
                jobX.arCustomDates = null;
                jobX.oSupSchedContainer = null;

                jobX.bScheduler = true;
                state = ejServer.updateJobPreCommit(jobId);
                if ( state == -2) 
                {
                    try {
                        conn.getJdbcConnection().rollback();
                    } catch (SQLException sro) {
                        SysLog.getInstance().logError(sro);
                    }
                    throw new ServerTxException(
                            "Job not found in server during activate - rolling back db - job id: "
                                    + jobId);
                } 
                conn.getJdbcConnection().commit();
                if ( state == -1 ) {
                    return successType;
                }
                
                // Runs after the commit, so a -2 here means the database says active while the
                // server did not find the job.
                state = ejServer.updateJob(jobX, UPDATE_SCHED_IMPACT_NO_DATES);
                if ( state == -2) 
                {
                    throw new ServerTxException(
                            "Job not found in server during activate - server and db maybe out of sync now - job id: "
                                    + jobId);
                } 
            }


        } catch (SQLException se) {
            try {
                conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(se);
        } catch (RemoteException re) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();

            try {
                if (conn != null)
                    conn.getJdbcConnection().rollback();
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(re);
        } catch (ContainerException ce) {
            try {
                if (conn != null) {
                    conn.getJdbcConnection().rollback();
                }
            } catch (SQLException sro) {
                SysLog.getInstance().logError(sro);
            }

            throw new ServerTxException(ce);
        }
        finally {
            try {
                if (psJobSchedUpdate != null) {
                    psJobSchedUpdate.close();                
                }
            }
            catch (SQLException se) {
                SysLog.getInstance().logError(se);
            }
            
            if (conn != null) {
                conn.close();
            }
            
            // Logged for every path that reached a server call without a -2 result, including a -1
            // pre-commit that skipped the server activation.
            if (state != -2) {
                RemoteAppResourceProxy.getInstance().logAction(5, String.valueOf(jobId), "Activate");
            }
        }
        return successType;
    }

    /**
     * Reloads a job into the server, optionally also reloading all of its tasks.
     * 
     * @param jobId
     * @param forceTaskReload
     * @return the state returned by the server
     * @throws ServerTxException
     */
    public int reloadJobTX(long jobId, boolean forceTaskReload)
            throws ServerTxException {
        int state = -2;
        DbConnection conn = null;

        try {
            conn = RemoteAppResourceProxy.getInstance().getDbConnection();
            JobFactory jf = new JobFactory(JobFactory.WITH_DATES);
            // Reads with custom dates, and no transaction is opened, because the reload only reads
            // from the database.
            JobModelRO jobModelRO = jf.readJobFromDb(conn, jobId);
            if ( jobModelRO == null ) {
                throw new ServerTxException(
                "Job not found during reload - job id: " + jobId);
            }
            JobModelRaw jobX = jobModelRO.getJobModelRaw();

            EJServerInf ejServer = RemoteAppResourceProxy.getInstance().getEJServerInf();
            // The full model is pushed in the mode that includes dates. When forceTaskReload is
            // set, state is overwritten by reloadAllTasks, so the returned value reflects the last
            // call.
            state = ejServer.updateJob(jobX, UPDATE_SCHED_IMPACT_WITH_DATES);
            if (forceTaskReload) {
                state = ejServer.reloadAllTasks(jobId);
            }

        } catch (SQLException se) {
            throw new ServerTxException(se);
        } catch (RemoteException re) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();

            throw new ServerTxException(re);
        } catch (ContainerException ce) {
            throw new ServerTxException(ce);
        } finally {

            if (conn != null) {
                conn.close();
            }
        }
        
        // Logged only for 0, after the connection is closed. Example: the job update returns 0 but
        // reloadAllTasks returns -2, so -2 is returned and nothing is logged.
        if (state == 0) {
                RemoteAppResourceProxy.getInstance().logAction(5, String.valueOf(jobId), "Reloaded");            
        }
        return state;
    }    

    /**
     * Creates a run for a job
     * 
     * @param jobId
     * @param scheduledDate
     * @param scheduledDateEnd
     * @param username
     * @param type
     * @return the value returned by the server for the run
     * @throws ServerTxException
     * @throws ServerStateException
     */
    public long runJobTX(long jobId, Date scheduledDate, Date scheduledDateEnd, String username, int type)
            throws ServerTxException, ServerStateException {
        // Passes null as the run parameters.
        return runJobTX(jobId,scheduledDate,scheduledDateEnd,username,type,null);
    }

    /**
     * Creates a run for a job
     * 
     * @param jobId
     * @param scheduledDate
     * @param scheduledDateEnd
     * @param username
     * @param type
     * @param params  user key values passed to the job run
     * @return the value returned by the server for the run
     * @throws ServerTxException
     * @throws ServerStateException
     */
    public long runJobTX(long jobId, Date scheduledDate, Date scheduledDateEnd, String username, int type, Map<String, Object> params)
            throws ServerTxException, ServerStateException {
        long iBatchId = 0;
        
        try {
            EJServerInf ejServer = RemoteAppResourceProxy.getInstance().getEJServerInf();
            // The server creates the run and returns a value. No database connection is opened
            // here.
            iBatchId = ejServer.runJob(jobId,scheduledDate,scheduledDateEnd,username,type, params);
        } catch (RemoteException re) {
            RemoteAppResourceProxy.getInstance().flagEJServerInfReset();
            throw new ServerTxException(re);
        } catch (ContainerException ce) {
            throw new ServerTxException(ce);
        }
        
        // The run is logged only when the returned value is 0, keyed by job id with the user name
        // in the text.
        if (iBatchId == 0) {
            RemoteAppResourceProxy.getInstance().logAction(7, String.valueOf(jobId), "Username: " + username);    
        }

        return iBatchId;
    }

  
    public JobGroupPartitionNameModel getJobGroupPartitionName(long jobGroupId, long partitionId)
            throws ServerTxException {
        DbConnection conn = null;        
        JobUtilReader u = new JobUtilReader();
        try {
            conn = RemoteAppResourceProxy.getInstance().getDbConnection();
            // The connection stays open until the reader returns, and finally closes it after the
            // result has been built.
            return u.getJobGroupPartitionName(conn, jobGroupId, partitionId);
        } catch (SQLException se) {
            throw new ServerTxException("Problem reading Partition/JobGroup Names", se);
        } finally {
            if (conn != null) {
                conn.close();
            }           
        }
    }
   
 
    /**
     * Exports a job into a session specific download file and returns its path.
     */
    public String downloadJob(long jobId, String jobName) throws ServerTxException, JobNotFoundException {
        // Needs a current request on this thread. Servlet getSession() creates a session when none
        // exists, so the id always names a session directory.
        String HID = UserThreadLocal.getRequest().getSession().getId();
        ResourceFactory rf = ResourceFactory.getInstance();
        // create the dir for download of job data
        String FSEP = ResourceFactory.FILESEP;
        String LM = rf.getRootPath();
        // Each call gets its own numbered directory, so two downloads of the same job in one
        // session never write to the same file.
        long randomN = getNextFileNameID();
        // Builds the path root/sys/app/webapps/jobserver/tmp-dwnld/host/session/n, joined with the
        // platform file separator from ResourceFactory.
        String BAP = LM + FSEP + "sys" + FSEP + "app" + FSEP + "webapps"
                + FSEP + "jobserver" + FSEP;
        String BA = BAP + "tmp-dwnld" + FSEP + rf.getHostName()
        + FSEP + HID + FSEP + randomN;
        File dir = null;
        // Spaces become underscores before FilenameCleaner replaces any remaining characters with
        // underscores. Example: job "Daily load" with id 42 is written as Daily_load-42.jobx.
        jobName = jobName.replace(" ", "_");
        // job names are user input, clean them for use as a file name
        jobName = FilenameCleaner.cleanFileName(jobName, '_');
        String fileName = BA + FSEP + jobName + "-" + jobId + ".jobx";

        dir = new File(BA);
        // The result of mkdirs is not checked. If the directory cannot be made, createNewFile
        // throws an IOException, which is rethrown as ServerTxException.
        if (dir.exists() == false) {
            dir.mkdirs();
        }

        File outputFile = new File(fileName);
        Writer fileOutputWriter = null;
        try {
            // createNewFile returns false for an existing file, and FileWriter then truncates it,
            // so a stale file at this path is overwritten.
            outputFile.createNewFile();
            fileOutputWriter = new FileWriter(outputFile);
            // exportJobToWriter closes its object stream in its own finally block, and the
            // FileWriter is closed again here.
            exportJobToWriter(jobId, fileOutputWriter);
            return fileName;
        } catch (IOException ioe) {
            throw new ServerTxException(ioe);
        } finally {
            try {
                if ( fileOutputWriter != null ) {
                    fileOutputWriter.close();
                }
            } catch (IOException ioee) {
            }
        }
    }


	 /**
	  * creates a user specific report export file and returns a path to it
	  * 
	  * @param sb
	  * @return String of file location
	  */
    public String createReportDownloadFile(StringBuffer sb) throws ServerTxException {
        // The report always uses the fixed name js-report.txt. The numbered directory from the
        // counter keeps repeated reports in one session apart.
        String JSSL = "js";
        String HID = UserThreadLocal.getRequest().getSession().getId();
        ResourceFactory rf = ResourceFactory.getInstance();
        // create the dir for download of the report
        String FSEP = ResourceFactory.FILESEP;
        String LM = rf.getRootPath();
        long randomN = getNextFileNameID();
        String BAP = LM + FSEP + "sys" + FSEP + "app" + FSEP + "webapps"
                + FSEP + "jobserver" + FSEP;
        String BA = BAP + "tmp-dwnld" + FSEP + rf.getHostName()
        + FSEP + HID + FSEP + randomN;
        File dir = null;
        String fileName = BA + FSEP + JSSL + "-report.txt";

        dir = new File(BA);
        if (dir.exists() == false) {
            dir.mkdirs();
        }

        File outputFile = new File(fileName);
        Writer fileOutputWriter = null;
        try {
            outputFile.createNewFile();
            fileOutputWriter = new FileWriter(outputFile);
            fileOutputWriter.write(sb.toString());
            fileOutputWriter.flush();
            // Closed here so that a write or close failure becomes ServerTxException. It is then
            // set to null so the finally block does not close it again.
            fileOutputWriter.close();
            fileOutputWriter = null;
            return fileName;
        } catch (IOException ioe) {
            throw new ServerTxException(ioe);
        } finally {
            try {
                if ( fileOutputWriter != null ) {
                    fileOutputWriter.close();
                }
            } catch (IOException ioee) {
            }
        }
    }
 }
